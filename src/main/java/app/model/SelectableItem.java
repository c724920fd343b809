/*
 * Mutable holder for a value, a display label and a selected flag, read and written only through
 * plain getters and setters.
 */
package app.model;

public class SelectableItem {

	String value;
	String label;
	boolean selected;

	public String getValue() {
		return value;
	}

	public String getLabel() {
		return label;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
}
