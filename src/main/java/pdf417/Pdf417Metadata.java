/*
 * Mutable holder for a label, a compact flag, a column count and an int array, each written
 * through its own setter. setValues keeps the caller's array itself.
 */
package pdf417;

public final class Pdf417Metadata {

    private boolean compact;
    private int columns;
    private String label;
    private int[] values;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setValues(int[] values) {
        this.values = values;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

}
