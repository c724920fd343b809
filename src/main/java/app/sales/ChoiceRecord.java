/*
 * Mutable holder with the same four members as ChoiceItem: a label, a code, a note and a selected
 * flag that starts false. Its package-private fields and accessors do no checks.
 */
package app.sales;

public class ChoiceRecord {

    String label;
    String code;
    String note;
    boolean selected;

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

    public String getNote() {
        return note;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
