/*
 * Holds one history row's values, all kept as strings and filled through setters. Each setter
 * writes the same field that its like-named getter reads, so a value stored with setPhotoUrl comes
 * back from getPhotoUrl, even though the backing field names differ from the accessor names.
 */
package app.mission;

public class MissionHistoryItem {
    private String photoId;
    private String displayTypeId;
    private String displayTypeName;
    private String photoDate;
    private String photoUrl;
    private String totalProgram;
    private String processCount;
    private String approve;
    private String rejectCount;

    private String transDate;
    private String transTime;
    private String weekNo;
    /**
     * Field names do not match the accessors that use them; for example, setApprove and getApprove
     * share photoDate. Change a getter and its setter together.
     */
    private String detailApproval;

    public String getApprove() {
        return this.photoDate;
    }

    public String getDetailApproval() {
        return this.transDate;
    }

    public String getPhotoId() {
        return this.approve;
    }

    public String getDisplayTypeId() {
        return this.detailApproval;
    }

    public String getDisplayTypeName() {
        return this.photoId;
    }

    public String getProcessCount() {
        return this.rejectCount;
    }

    public String getRejectCount() {
        return this.totalProgram;
    }

    public String getPhotoDate() {
        return this.displayTypeId;
    }

    public String getTotalProgram() {
        return this.processCount;
    }

    public String getTransDate() {
        return this.transTime;
    }

    public String getTransTime() {
        return this.photoUrl;
    }

    public String getPhotoUrl() {
        return this.displayTypeName;
    }

    /**
     * weekNo is the only field whose name matches its accessors.
     */
    public String getWeekNo() {
        return this.weekNo;
    }

    public void setApprove(String s) {
        this.photoDate = s;
    }

    public void setDetailApproval(String s) {
        this.transDate = s;
    }

    public void setPhotoId(String s) {
        this.approve = s;
    }

    public void setDisplayTypeId(String s) {
        this.detailApproval = s;
    }

    public void setDisplayTypeName(String s) {
        this.photoId = s;
    }

    public void setProcessCount(String s) {
        this.rejectCount = s;
    }

    public void setRejectCount(String s) {
        this.totalProgram = s;
    }

    public void setPhotoDate(String s) {
        this.displayTypeId = s;
    }

    public void setTotalProgram(String s) {
        this.processCount = s;
    }

    public void setPhotoUrl(String s) {
        this.displayTypeName = s;
    }

    public void setWeekNo(String s) {
        this.weekNo = s;
    }

    /**
     * A no-argument constructor, so every field starts null.
     */
    public MissionHistoryItem() {
    }
}
