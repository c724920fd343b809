/*
 * Carries one transaction as seven strings with plain getters and setters and no validation; any
 * field left unset stays null.
 */
package app.history;

/** One server transaction row of RiwayatTransaksi (a day's transactions), shown by TransactionAdapter. */
public class TransactionItem {
    private String customerNo;
    private String productName;
    private String transactionNo;
    private String productId;
    private String status;
    private String statusCode;
    /**
     * Date and time are kept as one string, exactly as set; nothing here parses or formats them.
     */
    private String dateTime;

    /**
     * Each getter returns exactly the last value set, so parsing or formatting is up to the code
     * that sets the values.
     */
    public String getCustomerNo() { return customerNo; }
    public void setCustomerNo(String customerNo) { this.customerNo = customerNo; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public String getTransactionNo() { return transactionNo; }
    public void setTransactionNo(String transactionNo) { this.transactionNo = transactionNo; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getStatusCode() { return statusCode; }
    public void setStatusCode(String statusCode) { this.statusCode = statusCode; }
    public String getDateTime() { return dateTime; }
    public void setDateTime(String dateTime) { this.dateTime = dateTime; }
}
