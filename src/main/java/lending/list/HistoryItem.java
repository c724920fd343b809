/*
 * Holds one history row as a mutable bean of eight string fields, each with its own getter and
 * setter. HistoryAdapter reads the fields to fill the row's text views and to build the QR text.
 */
package lending.list;

public class HistoryItem {
    /**
     * A field that is never set stays null. transNo, custNo and reference are joined into the QR
     * text, where Java string concatenation turns a null into the word null.
     */
    private String date,amount,reference,custNo,lendingType,transNo,paymentStatus,filterType;

    public String getDate()
    {
        return date;

    }
    public String getAmount()
    {
        return amount;
    }
    public String getTransNo()
    {
        return transNo;
    }
    public String getPaymentStatus()
    {
        return paymentStatus;
    }
    public String getCustNo()
    {
        return custNo;
    }
    public String getFilterType()
    {
        return filterType;
    }
    public String getLendingType()
    {
        return lendingType;
    }
    public String getReference()
    {
        return reference;
    }
    public void setDate(String date)
    {
        this.date=date;
    }
    /**
     * HistoryAdapter passes the amount to MerchantHelper.formatRupiah, so it is stored as the text
     * that formatter receives.
     */
    public void setAmount(String amount)
    {
        this.amount=amount;
    }

    public void setTransNo(String transNo)
    {
        this.transNo=transNo;
    }
    public void setPaymentStatus(String paymentStatus)
    {
        this.paymentStatus=paymentStatus;
    }
    public void setCustNo(String custNo)
    {
        this.custNo=custNo;
    }

    public void setFilterType(String filterType)
    {
        this.filterType=filterType;
    }
    public void setLendingType(String lendingType)
    {
        this.lendingType=lendingType;
    }
    /**
     * The reference is the third part of the QR text and the subtitle passed to showQRCode.
     */
    public void setReference(String reference)
    {
        this.reference=reference;
    }

}
