/*
 * Plain string holder for one photo row, filled through setters and read by MissionPhotoAdapter
 * when binding.
 */
package app.mission;

public class MissionPhotoItem {
    private String areaName;
    private String photoDetail;
    private String fotoTitle;
    private String fotoKind;
    private String storeCode;
    private String storeName;
    private String fotoDate;
    private String status;
    private String imageUrl;
    /**
     * status, fotoKind, storeCode, photoCount, fotoDate and imageUrl each round-trip through their
     * like-named setter and getter. The other four getters read fields written by differently
     * named setters; for example, the value given to setAreaName comes back from getFotoTitle.
     */
    private String photoCount;

    public String getFotoTitle() {
        return this.areaName;
    }

    public String getStatus() {
        return this.status;
    }

    public String getFotoKind() {
        return this.fotoKind;
    }

    public String getStoreCode() {
        return this.storeCode;
    }

    public String getPhotoCount() {
        return this.photoCount;
    }

    public String getAreaName() {
        return this.photoDetail;
    }

    public String getFotoDate() {
        return this.fotoDate;
    }

    public String getStoreName() {
        return this.fotoTitle;
    }

    public String getPhotoDetail() {
        return this.storeName;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setAreaName(String s) {
        this.areaName=s;
    }

    public void setStatus(String s) {
        this.status=s;
    }

    public void setFotoKind(String s) {
        this.fotoKind=s;
    }

    public void setStoreCode(String s) {
        this.storeCode=s;
    }

    public void setPhotoCount(String s) {
        this.photoCount=s;
    }

    public void setPhotoDetail(String s) {
        this.photoDetail=s;
    }

    public void setFotoDate(String s) {
        this.fotoDate=s;
    }

    public void setFotoTitle(String s) {
        this.fotoTitle=s;
    }

    public void setStoreName(String s) {
        this.storeName=s;
    }

    public void setImageUrl(String s) {
        this.imageUrl=s;
    }

    /**
     * Every field starts null. getStatus then returns null, which the adapter binds as closed.
     */
    public MissionPhotoItem() {
    }
}
