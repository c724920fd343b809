/*
 * Holds a filter's display name, fixed at construction, and a changeable selected flag that
 * FilterAdapter toggles.
 */
package app.product;

public class FilterItem {
    private String name;
    private boolean isSelected;

    public FilterItem(String name, boolean isSelected) {
        this.name = name;
        this.isSelected = isSelected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
