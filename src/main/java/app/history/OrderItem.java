/*
 * Holds one order row as six strings, each with a plain getter and setter and no checks, so every
 * field stays null until it is set.
 */
package app.history;

/** One wholesale order row of DaftarOrder, shown by OrderAdapter. */
public class OrderItem {
    private String wholesalerName;
    private String orderNo;
    private String orderDate;
    private String retailCode;
    private String retailName;
    /**
     * Status text as supplied by the caller; nothing here maps or checks status values.
     */
    private String statusDescription;

    /**
     * The accessors never convert or validate; a getter returns exactly what was last set, null
     * included.
     */
    public String getWholesalerName() { return wholesalerName; }
    public void setWholesalerName(String wholesalerName) { this.wholesalerName = wholesalerName; }
    public String getOrderNo() { return orderNo; }
    public void setOrderNo(String orderNo) { this.orderNo = orderNo; }
    public String getOrderDate() { return orderDate; }
    public void setOrderDate(String orderDate) { this.orderDate = orderDate; }
    public String getRetailCode() { return retailCode; }
    public void setRetailCode(String retailCode) { this.retailCode = retailCode; }
    public String getRetailName() { return retailName; }
    public void setRetailName(String retailName) { this.retailName = retailName; }
    public String getStatusDescription() { return statusDescription; }
    public void setStatusDescription(String statusDescription) { this.statusDescription = statusDescription; }
}
