/*
 * A plain holder for one document update record: seven strings set through setters and read by
 * DokumenUpdateAdapter. Nothing is checked on set, so any field may stay null. detailOne is the
 * sort key in that adapter, where a null value fails the sort, and the other fields are only shown
 * as text.
 */
package app.payment;

public class DokumenUpdateItem{
	private String nodoc; 
	private String detailOne; 
	private String detailThree; 
	private String detailFour; 
	private String keterangan; 
	private String itemName; 
	private String detailTwo; 
	
	public String getDetailOne() {
		return detailOne;
	}
	public String getDetailThree() {
		return detailThree;
	}
	public String getDetailFour() {
		return detailFour;
	}
	public String getKeterangan() {
		return keterangan;
	}
	public String getItemName() {
		return itemName;
	}
	public String getNodoc() {
		return nodoc;
	}
	
	public String getDetailTwo() {
		return detailTwo;
	}
	public void setDetailOne(String detailOne) {
		this.detailOne = detailOne;
	}
	
	public void setDetailThree(String detailThree) {
		this.detailThree = detailThree;
	}
	public void setDetailFour(String detailFour) {
		this.detailFour = detailFour;
	}
	public void setKeterangan(String keterangan) {
		this.keterangan = keterangan;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public void setNodoc(String nodoc) {
		this.nodoc = nodoc;
	}
	public void setDetailTwo(String detailTwo) {
		this.detailTwo = detailTwo;
	}
}
