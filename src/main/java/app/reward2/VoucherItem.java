/*
 * A plain holder for one voucher record. It stores the voucher's ids, value, dates, texts, banner
 * URL, type, QR data and addInfo2. Every field is a String set and read through one-line accessors
 * with no parsing or checks.
 */
package app.reward2;

/** One voucher of the customer (RewardVoucherFragment), shown by VoucherAdapter. */
public class VoucherItem {
    private String voucherCustomerId;
    private String voucherId;
    /**
     * The value is kept as text, so any amount arithmetic happens in the caller.
     */
    private String value;
    /**
     * The given date and time are separate strings in whatever format the source supplied, and
     * nothing here combines or parses them.
     */
    private String givenDate;
    private String givenTime;
    /**
     * The expiration length is text too, and it is stored independently of expiredDate. Nothing
     * here keeps the two consistent.
     */
    private String totalExpirationDay;
    private String title;
    private String bannerUrl;
    private String description;
    private String howToUse;
    private String termsConditions;
    private String expiredDate;
    private String voucherType;
    /**
     * The QR payload is held as given. Turning it into an image is left to the code that displays
     * the voucher.
     */
    private String qrData;
    private String addInfo2;

    /**
     * Setters accept null and store it as is.
     */
    public String getVoucherCustomerId() { return voucherCustomerId; }
    public void setVoucherCustomerId(String voucherCustomerId) { this.voucherCustomerId = voucherCustomerId; }
    public String getVoucherId() { return voucherId; }
    public void setVoucherId(String voucherId) { this.voucherId = voucherId; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getGivenDate() { return givenDate; }
    public void setGivenDate(String givenDate) { this.givenDate = givenDate; }
    public String getGivenTime() { return givenTime; }
    public void setGivenTime(String givenTime) { this.givenTime = givenTime; }
    public String getTotalExpirationDay() { return totalExpirationDay; }
    public void setTotalExpirationDay(String totalExpirationDay) { this.totalExpirationDay = totalExpirationDay; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getBannerUrl() { return bannerUrl; }
    public void setBannerUrl(String bannerUrl) { this.bannerUrl = bannerUrl; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getHowToUse() { return howToUse; }
    public void setHowToUse(String howToUse) { this.howToUse = howToUse; }
    public String getTermsConditions() { return termsConditions; }
    public void setTermsConditions(String termsConditions) { this.termsConditions = termsConditions; }
    public String getExpiredDate() { return expiredDate; }
    public void setExpiredDate(String expiredDate) { this.expiredDate = expiredDate; }
    public String getVoucherType() { return voucherType; }
    public void setVoucherType(String voucherType) { this.voucherType = voucherType; }
    public String getQrData() { return qrData; }
    public void setQrData(String qrData) { this.qrData = qrData; }
    public String getAddInfo2() { return addInfo2; }
    public void setAddInfo2(String addInfo2) { this.addInfo2 = addInfo2; }
}
