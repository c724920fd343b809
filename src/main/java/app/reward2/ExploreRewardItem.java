/*
 * Holds the strings for one explore reward; they are filled through the setters and read by
 * ExploreRewardAdapter through the getters. Every field stays null until it is set.
 */
package app.reward2;

public class ExploreRewardItem {

	private String voucherCustomerId, idVoucher, title, terms, value, givenDate, givenTime,totalExpirationDay, checkCam;
	/**
	 * Must be set to a non-null string before the adapter binds this item, because the adapter
	 * calls length on it.
	 */
	private String imgBanner;

	public String getImgBanner() {
		return imgBanner;
	}

	public String getCheckCam() {
		return checkCam;
	}

	public String getGivenDate() {
		return givenDate;
	}

	public String getGivenTime() {
		return givenTime;
	}

	public String getIdVoucher() {
		return idVoucher;
	}

	public String getTotalExpirationDay() {
		return totalExpirationDay;
	}

	public String getTitle() {
		return title;
	}

	public String getValue() {
		return value;
	}

	public String getVoucherCustomerId() {
		return voucherCustomerId;
	}


	/**
	 * Accepts any string; ExploreRewardAdapter treats a value of four characters or fewer as no
	 * banner and clears the image.
	 */
	public void setImgBanner(String imgBanner) {
		this.imgBanner = imgBanner;
	}

	public void setCheckCam(String checkCam) {
		this.checkCam = checkCam;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public void setGivenDate(String givenDate) {
		this.givenDate = givenDate;
	}

	public void setGivenTime(String givenTime) {
		this.givenTime = givenTime;
	}

	public void setIdVoucher(String idVoucher) {
		this.idVoucher = idVoucher;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalExpirationDay(String totalExpirationDay) {
		this.totalExpirationDay = totalExpirationDay;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setVoucherCustomerId(String voucherCustomerId) {
		this.voucherCustomerId = voucherCustomerId;
	}
}
