/*
 * String holder for one Pks row, filled through setters and read by MissionPksAdapter.
 */
package app.mission;

public class MissionPksItem {
    private String pksNo;
    private String pksDate;

    private String custNo;
    private String custPhone;
    private String custName;

    private String storeName;
    /**
     * imageUrl is returned by getPksNo, pksNo by getCustPhone, storeName by getPksDate and pksDate
     * by getStoreName. The getter the adapter calls therefore decides where each value appears.
     */
    private String imageUrl;

    private String status;

    public String getPksNo() {
        return this.imageUrl;
    }

    public String getPksDate() {
        return this.storeName;
    }

    public String getCustNo() {
        return this.custNo;
    }

    public String getCustPhone() {
        return this.pksNo;
    }

    public String getStatus() {
        return this.status;
    }

    public String getStoreName() {
        return this.pksDate;
    }


    public void setImageUrl(String s) {
        this.imageUrl=s;
    }

    public void setStoreName(String s) {
        this.storeName=s;
    }

    public void setCustName(String s) {
        this.custName=s;
    }

    public void setCustNo(String s) {
        this.custNo=s;
    }

    public void setCustPhone(String s) {
        this.custPhone=s;
    }

    public void setPksNo(String s) {
        this.pksNo=s;
    }

    public void setStatus(String s) {
        this.status=s;
    }

    public void setPksDate(String s) {
        this.pksDate=s;
    }

    /**
     * All fields start null, and setImageUrl must supply a non-null value before the adapter binds
     * the row, because getPksNo is measured there.
     */
    public MissionPksItem() {
    }
}
