/*
 * Holds one offer shown by MenuAdapter as a mutable bean of seventeen string fields, each with its
 * own getter and setter. No value is parsed or checked here. MenuAdapter formats the two amount
 * fields and shows the rest as raw text. provider and imageUrl decide which image is loaded.
 */
package lending.list;

public class MenuItem2 {
    /**
     * A field that is never set stays null. provider and imageUrl must be set before display,
     * because MenuAdapter calls equals and length on them.
     */
    private String availableAmount,disbursedAmount,startDate,endDate,status,plafon,tenor,note,fee,limit,minAmount,maxAmount,description,imageUrl,name,interest,provider;

    /**
     * Shown under the "Tersedia" label after MerchantHelper.formatRupiah, so it must be text that
     * formatter accepts.
     */
    public void setAvailableAmount(String availableAmount)
    {
        this.availableAmount=availableAmount;
    }

    public void setStatus(String status)
    {
        this.status=status;
    }

    public void setMinAmount(String minAmount)
    {
        this.minAmount=minAmount;
    }
    public void setMaxAmount(String maxAmount)
    {
        this.maxAmount=maxAmount;
    }
    /**
     * One exact provider value makes the adapter show the fixed default icon whatever imageUrl
     * holds.
     */
    public void setProvider(String provider)
    {
        this.provider=provider;
    }
    public void setEndDate(String endDate)
    {
        this.endDate=endDate;
    }
    /**
     * Shown under the "Dicairkan" label after MerchantHelper.formatRupiah.
     */
    public void setDisbursedAmount(String disbursedAmount)
    {
        this.disbursedAmount=disbursedAmount;
    }
    public void setDescription(String description)
    {
        this.description=description;
    }
    public String getStartDate()
    {
        return startDate;
    }
    public String getFee()
    {
        return fee;
    }
    public String getLimit()
    {
        return limit;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }
    public String getName()
    {
        return name;
    }
    public String getInterest()
    {
        return interest;
    }
    public String getTenor()
    {
        return tenor;
    }
    public String getPlafon()
    {
        return plafon;
    }
    public String getNote()
    {
        return note;
    }
    public String getAvailableAmount()
    {
        return availableAmount;
    }
    public String getStatus()
    {
        return status;
    }
    public String getMinAmount()
    {
        return minAmount;
    }
    public String getMaxAmount()
    {
        return maxAmount;
    }
    public String getProvider()
    {
        return provider;
    }

    public String getEndDate()
    {
        return endDate;
    }
    public String getDisbursedAmount()
    {
        return disbursedAmount;
    }
    public String getDescription()
    {
        return description;
    }

    public void setStartDate(String startDate)
    {
        this.startDate=startDate;
    }
    public void setFee(String fee)
    {
        this.fee=fee;
    }
    public void setLimit(String limit)
    {
        this.limit=limit;
    }
    /**
     * The adapter loads this value only when it is longer than five characters; an empty or short
     * string shows the default icon.
     */
    public void setImageUrl(String imageUrl)
    {
        this.imageUrl=imageUrl;
    }

    /**
     * Shown as the row's name heading, next to the provider label.
     */
    public void setName(String name)
    {
        this.name=name;
    }

    public void setNote(String note)
    {
        this.note=note;
    }

    public void setTenor(String tenor)
    {
        this.tenor=tenor;
    }
    public void setPlafon(String plafon)
    {
        this.plafon=plafon;
    }
    /**
     * Shown as plain text in the last detail line, with no formatting.
     */
    public void setInterest(String interest)
    {
        this.interest=interest;
    }

}
