/*
 * Holds one product line of a recap as plain strings; the setters fill it and RecapAdapter reads
 * it to bind a row and to filter by product name.
 */
package app.history;

public class ProductDetailDialog
{
	private String storePrice;
	private String productName;
	private String transactionNo;
	private String quantity;
	private String dataType;
	private String mutationType;
	private String subType;
	private String productCode;
	private String extraInfo;

	public String getStorePrice()
	{
		return storePrice;
	}
	
	public String getQuantity()
	{
		return quantity;
	}
	
	/**
	 * Must be non-null before RecapAdapter filters, because it lowercases this name.
	 */
	public String getProductName()
	{
		return productName;
	}
	
	public String getTransactionNo()
	{
		return transactionNo;
	}
	
	/**
	 * RecapAdapter calls equals on this value, so it must be set before the row is shown; a value
	 * of "-" makes the row show "-" for both quantity and data type.
	 */
	public String getSubType()
	{
		return subType;
	}
	
	public String getDataType()
	{
		return dataType;
	}
	
	public String getMutationType()
	{
		return mutationType;
	}

	public void setStorePrice(String storePrice)
	{
		this.storePrice = storePrice;
	}
	
	public void setProductCode(String productCode)
	{
		this.productCode = productCode;
	}
	
	public void setQuantity(String quantity)
	{
		this.quantity = quantity;
	}
	
	public void setProductName(String productName)
	{
		this.productName = productName;
	}
	
	public void setTransactionNo(String transactionNo)
	{
		this.transactionNo = transactionNo;
	}
	
	public void setExtraInfo(String extraInfo)
	{
		this.extraInfo = extraInfo;
	}
	
	public void setSubType(String subType)
	{
		this.subType = subType;
	}
	
	public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}
	
	public void setMutationType(String mutationType)
	{
		this.mutationType = mutationType;
	}
}
