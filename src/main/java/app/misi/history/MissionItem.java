/*
 * Holds the string fields of one mission history entry. Setters fill it, and RewardMissionAdapter
 * reads the getters to fill one list row. No field has a default value, so any field that is never
 * set reads back as null.
 */
package app.misi.history;

public class MissionItem {
    /**
     * Every field starts as null. RewardMissionAdapter calls getImageEvidence().length() and
     * getStatus().contains(), so imageEvidence and status must be set before an item is shown, or
     * the row throws.
     */
    private String custNo, description, detailApproval, idProgram, itemName, imgBanner, idTrxMst, imageEvidence, idTrxDet, keterangan, programMethod, programType;
    private String transDate, transTime, status, weekNo;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setProgramType(String progType) {this.programType = progType;}

    public void setTransDate(String transDate) {this.transDate = transDate;}

    public void setTransTime(String transTime) {this.transTime = transTime;}

    public void setWeekNo(String weekNo) {this.weekNo = weekNo;}

    public void setCustNo(String custNo) { this.custNo = custNo;}

    public void setDescription(String description) { this.description = description;}

    public void setDetailApproval(String detailApproval) { this.detailApproval = detailApproval;}

    public void setIdProgram(String idProgram) { this.idProgram = idProgram;}

    public void setImgBanner(String imgBanner) { this.imgBanner = imgBanner;}

    public void setIdTrxMst(String idTrxMst) { this.idTrxMst = idTrxMst;}

    public void setImageEvidence(String imageEivdence) { this.imageEvidence = imageEivdence;}

    public void setIdTrxDet(String idTrxDet) { this.idTrxDet = idTrxDet;}

    public void setKeterangan(String keterangan) { this.keterangan = keterangan;}

    public void setItemName(String itemName) { this.itemName = itemName;}

    public void setProgramMethod(String programMethod) { this.programMethod = programMethod;}



    /**
     * Each getter returns the stored reference unchanged, or null if the matching setter was never
     * called.
     */
    public String getCustNo() { return custNo;}

    public String getDescription() { return description;}

    public String getDetailApproval() { return detailApproval;}

    public String getIdProgram() { return idProgram;}

    public String getImgBanner() { return imgBanner;}

    public String getIdTrxMst() { return idTrxMst;}

    public String getImageEvidence() { return imageEvidence;}

    public String getIdTrxDet() { return idTrxDet;}

    public String getKeterangan() { return keterangan;}

    public String getItemName() { return itemName;}

    public String getProgramMethod() { return programMethod;}

    public String getStatus() {return status;}

    public String getTransDate() {return transDate;}

    public String getTransTime() {return transTime;}

    public String getWeekNo() {return weekNo;}
}
