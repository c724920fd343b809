/*
 * Holds one transaction history record as plain strings, filled through the setters and read by
 * HistoryAdapter and HistoryDetailAdapter when they bind a row and filter by sender phone. Every
 * field starts as null, and no setter checks or converts its input, so the row shows exactly the
 * text the caller stored. Two getters return fields that differ from their names:
 * getStatusDescription returns billingPeriod and getStatusDescription2 returns statusDescription.
 */
package app.history;

public class HistoryItem 
{ 
    /**
     * Kept as text; the adapters look for a minus sign in it on M2M rows to choose which number
     * the id field shows, so it must be non-null when a row is bound.
     */
    private String price;
    private String balance;
    private String product; 
    /**
     * The adapters filter on this value and call toLowerCase on it, so it must be set before any
     * filter runs.
     */
    private String senderPhone;
    private String destinationNo;
    private String transactionNo;
    private String date;
    private String type;
    private String serialNumber;
    /**
     * The adapters compare this with "000" to "003" and check its length, so it must be non-null
     * before a row is bound.
     */
    private String statusCode;
    private String reference;
    /**
     * Read back only through getStatusDescription.
     */
    private String billingPeriod;
    /**
     * Read back through getStatusDescription2, not getStatusDescription.
     */
    private String statusDescription;
    private String customerNo;
    private String providerName;
    private String monthCount;
    private String adminFee;
    private String totalPayment;
    private String powerTariff;
    private String traceCode;
    private String productType;
    private String customerName;
    private String denomination;
    private String senderName;
    private String receiverName;
    private String senderStore;
    private String receiverStore;
    private String storePrice;

	public void setCustomerNo(String customerNo)
    {
    	this.customerNo = customerNo;
    }
    
    public void setProduct(String product)
    {
    	this.product = product;
    }
    
    public void setPrice(String price)
    {
    	this.price = price;
    }
    
    public void setSenderPhone(String senderPhone)
    {
    	this.senderPhone = senderPhone;
    }
    
    public void setBalance(String balance)
    {
    	this.balance = balance;
    }
    
    public void setTransactionNo(String transactionNo)
    {
    	this.transactionNo = transactionNo;
    }
    
    public void setDate(String date)
    {
    	this.date = date;
    }
    
    public void setType(String type)
    {
    	this.type = type;
    }
    
    public void setSerialNumber(String serialNumber)
    {
    	this.serialNumber = serialNumber;
    }
    
    public void setStatusCode(String statusCode)
    {
    	this.statusCode = statusCode;
    }
    
    public void setReference(String reference)
    {
    	this.reference = reference;
    }
    
    public void setBillingPeriod(String billingPeriod)
    {
    	this.billingPeriod = billingPeriod;
    }
    
    public void setReceiverStore(String receiverStore)
    {
    	this.receiverStore = receiverStore;
    }

    public void setStatusDescription(String statusDescription)
    {
    	this.statusDescription = statusDescription;
    }
    
    public void setDestinationNo(String destinationNo)
    {
    	this.destinationNo = destinationNo;
    }
    
    public void setSenderStore(String senderStore)
    {
    	this.senderStore = senderStore;
    }
    
    public void setProviderName(String providerName)
    {
    	this.providerName = providerName;
    }

    public void setMonthCount(String monthCount)
    {
    	this.monthCount = monthCount;
    }
    
    public void setAdminFee(String adminFee)
    {
    	this.adminFee = adminFee;
    }
    
    public void setTotalPayment(String totalPayment)
    {
    	this.totalPayment = totalPayment;
    }
    
    public void setPowerTariff(String powerTariff)
    {
    	this.powerTariff = powerTariff;
    }
    
    public void setTraceCode(String traceCode)
    {
    	this.traceCode = traceCode;
    }
    
    public void setProductType(String productType)
    {
    	this.productType = productType;
    }
    
    public void setCustomerName(String customerName)
    {
    	this.customerName = customerName;
    }
    
    public void setDenomination(String denomination)
    {
    	this.denomination = denomination;
    }
    
    public void setReceiverName(String receiverName)
    {
    	this.receiverName = receiverName;
    }
    
    public void setSenderName(String senderName)
    {
    	this.senderName = senderName;
    }
    
    public void setStorePrice(String storePrice)
    {
    	this.storePrice = storePrice;
    }

    public String getTotalPayment()
    {
    	return totalPayment;
    }
    
    public String getSerialNumber()
    {
    	return serialNumber;
    }

    /**
     * Returns billingPeriod, not statusDescription; the adapters put this value in the
     * periode_tagihan field.
     */
    public String getStatusDescription()
    {
    	return billingPeriod;
    }

    public String getDenomination()
    {
    	return denomination;
    }
    
    public String getAdminFee()
    {
    	return adminFee;
    }
    
    public String getTraceCode()
    {
    	return traceCode;
    }

    public String getReference()
    {
    	return reference;
    }
    
    public String getDate()
    {
    	return date;
    }
    
    public String getStatusCode()
    {
    	return statusCode;
    }

    /**
     * Returns the value stored by setStatusDescription.
     */
    public String getStatusDescription2()
    {
    	return statusDescription;
    }
    
    public String getCustomerNo()
    {
    	return customerNo;
    }
    
    /**
     * Shown in the row and compared with "M2M" by the adapters, so it must be non-null when a row
     * is bound.
     */
    public String getProduct()
    {
    	return product;
    }
    
    public String getPrice()
    {
    	return price;
    }
    
    public String getSenderPhone()
    {
    	return senderPhone;
    }
   
    public String getBalance()
    {
    	return balance;
    }
    
    public String getTransactionNo()
    {
    	return transactionNo;
    }
    
    public String getType()
    {
    	return type;
    }
    
    public String getPowerTariff()
    {
    	return powerTariff;
    }
    
    public String getDestinationNo()
    {
    	return destinationNo;
    }
    
    public String getReceiverStore()
    {
    	return receiverStore;
    }
    
    public String getSenderStore()
    {
    	return senderStore;
    }
    
    public String getProviderName()
    {
    	return providerName;
    }
 
    public String getMonthCount()
    {
    	return monthCount;
    }
 
    public String getCustomerName()
    {
    	return customerName;
    }
 
    public String getReceiverName()
    {
    	return receiverName;
    }
    
    public String getSenderName()
    {
    	return senderName;
    }
    
    public String getProductType()
    {
    	return productType;
    }
    
    public String getStorePrice()
    {
    	return storePrice;
    }
} //end class
