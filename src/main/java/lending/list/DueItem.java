/*
 * Holds one due-list record as a mutable bean of fifteen string fields, each with its own getter
 * and setter. DueListAdapter reads these getters when it fills a row. Every value therefore
 * reaches the screen as the text it was set to, with no parsing, checking or default other than
 * null.
 */
package lending.list;

public class DueItem {
    /**
     * Amounts such as disbursed and admin are kept as strings, and the adapter passes them to
     * MerchantHelper.formatRupiah at display time, so that formatter receives whatever text is
     * stored here.
     */
    private String dueDate,category,disbursed,admin;
    /**
     * A field that is never set stays null. category must be set before the item is shown, because
     * the adapter calls equals on it and a null would throw.
     */
    private String plafonCode,plafon,totalPaid,paymentStatus,transDate,transNo,custNo,penalty;
    /**
     * In the row, disbursement is shown in the view named for the disbursement arrangement, while
     * penalty is shown in the view whose local name mentions disbursement.
     */
    private String lendingSource,disbursement,transTime;


    public void setDueDate(String dueDate)
    {
        this.dueDate=dueDate;
    }
    public void setTotalPaid(String totalPaid)
    {
        this.totalPaid=totalPaid;
    }

    public void setDisbursed(String disbursed)
    {
        this.disbursed=disbursed;
    }
    /**
     * transTime is kept apart from transDate, and the adapter puts the two in separate text views.
     */
    public void setTransTime(String transTime)
    {
        this.transTime=transTime;
    }
    public String getDisbursement()
    {
        return disbursement;
    }

    public String getAdmin()
    {
        return admin;
    }
    public String getCustNo()
    {
        return custNo;
    }
    public String getPlafonCode()
    {
        return plafonCode;
    }
    public String getLendingSource()
    {
        return lendingSource;
    }
    public String getTransNo()
    {
        return transNo;
    }
    public String getPenalty()
    {
        return penalty;
    }
    public String getPlafon()
    {
        return plafon;
    }
    public String getPaymentStatus()
    {
        return paymentStatus;
    }
    public String getCategory()
    {
        return category;
    }
    public String getTransDate()
    {
        return transDate;
    }
    public String getDueDate()
    {
        return dueDate;
    }
    public String getTotalPaid()
    {
        return totalPaid;
    }
    public String getDisbursed()
    {
        return disbursed;
    }
    public String getTransTime()
    {
        return transTime;
    }
    public void setDisbursement(String disbursement)
    {
        this.disbursement=disbursement;
    }
    public void setAdmin(String admin)
    {
        this.admin=admin;
    }
    public void setCustNo(String custNo)
    {
        this.custNo=custNo;
    }
    public void setPlafonCode(String plafonCode)
    {
        this.plafonCode=plafonCode;
    }
    public void setLendingSource(String lendingSource)
    {
        this.lendingSource=lendingSource;
    }
    public void setTransNo(String transNo)
    {
        this.transNo=transNo;
    }
    public void setPenalty(String penalty)
    {
        this.penalty=penalty;
    }
    public void setPlafon(String plafon)
    {
        this.plafon=plafon;
    }
    /**
     * The adapter shows this text as it is, with no mapping to labels.
     */
    public void setPaymentStatus(String paymentStatus)
    {
        this.paymentStatus=paymentStatus;
    }
    public void setCategory(String category)
    {
        this.category=category;
    }
    public void setTransDate(String transDate)
    {
        this.transDate=transDate;
    }

}
