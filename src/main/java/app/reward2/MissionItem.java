/*
 * Holds the strings for one mission row; they are filled through the setters and read by
 * MissionAdapter. Every field stays null until it is set.
 */
package app.reward2;

public class MissionItem {

	private String misiId, misiDescription, itemName, imgIcon, itemDetail,
				txtImgBanner, txtImgAds, syaratKetentuan, status, tipe;

	public void setMisiDescription(String newsDescription) {
		this.misiDescription = newsDescription;
	}

	public String getItemDetail() {
		return itemDetail;
	}

	public String getMisiId() {
		return misiId;
	}

	public String getTxtImgAds() {
		return txtImgAds;
	}

	public String getTxtImgBanner() {
		return txtImgBanner;
	}

	/**
	 * MissionAdapter calls length on this value, so it must be set to a non-null string before the
	 * item is shown. The text fields may stay null, since TextView.setText shows null as empty.
	 */
	public String getImgIcon() {
		return imgIcon;
	}

	public String getItemName() {
		return itemName;
	}

	public String getStatus() {
		return status;
	}

	public String getSyaratKetentuan() {
		return syaratKetentuan;
	}

	public String getTipe() {
		return tipe;
	}

	public void setItemDetail(String itemDetail) {
		this.itemDetail = itemDetail;
	}

	public void setMisiId(String misiId) {
		this.misiId = misiId;
	}

	public void setTxtImgAds(String txtImgAds) {
		this.txtImgAds = txtImgAds;
	}

	public void setTxtImgBanner(String txtImgBanner) {
		this.txtImgBanner = txtImgBanner;
	}

	public void setImgIcon(String imgIcon) {
		this.imgIcon = imgIcon;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSyaratKetentuan(String syaratKetentuan) {
		this.syaratKetentuan = syaratKetentuan;
	}

	public void setTipe(String tipe) {
		this.tipe = tipe;
	}
}
