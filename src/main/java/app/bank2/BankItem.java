/*
 * Mutable holder for one bank entry as nine strings, each with a plain getter and setter and no
 * checks; unset fields stay null. BankAdapter shows every field as text and uses imageUrl to load
 * the logo.
 */
package app.bank2;

public class BankItem {
    private String name, id, imageUrl, enable, tipeInput, tipeInfo, jenisTopup;
    private String rekeningNo, rekeningNama;

    public String getEnable() {
        return enable;
    }

    public String getJenisTopup() {
        return jenisTopup;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRekeningNama() {
        return rekeningNama;
    }

    public String getRekeningNo() {
        return rekeningNo;
    }

    public String getTipeInfo() {
        return tipeInfo;
    }

    public String getTipeInput() {
        return tipeInput;
    }

    /**
     * BankAdapter calls length() on this value, so it must be non-null by the time the item
     * reaches that adapter.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setJenisTopup(String jenisTopup) {
        this.jenisTopup = jenisTopup;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRekeningNama(String rekeningNama) {
        this.rekeningNama = rekeningNama;
    }

    public void setRekeningNo(String rekeningNo) {
        this.rekeningNo = rekeningNo;
    }

    public void setTipeInfo(String tipeInfo) {
        this.tipeInfo = tipeInfo;
    }

    public void setTipeInput(String tipeInput) {
        this.tipeInput = tipeInput;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
