/*
 * Holds one detail row as three strings: a display name, a value and a type that
 * DokumenDetailAdapter switches on, such as image or map_location.
 */
package app.payment;

public class DokumenDetailItem {
	private String itemName, value, type;
	
	public String getType() {
		return type;
	}
	
	public String getValue() {
		return value;
	}
	
	public String getItemName() {
		return itemName;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
}
