/*
 * An immutable table row: name, count, total, value, plafon and utilization, all fixed by the
 * constructor. Every value is a String, so the numbers arrive already formatted for display and no
 * arithmetic or rounding happens here.
 */
package app.sales;

/** One data row of LkTableAdapter: kind, count, total, value per item, credit limit and utilisation. */
public class LkRow {
    private final String name;
    private final String count;
    private final String total;
    private final String value;
    private final String plafon;
    private final String utilization;

    /**
     * The six Strings are taken by position in the same order as the fields, so mixing up two of
     * them compiles without error.
     */
    public LkRow(String name, String count, String total, String value, String plafon, String utilization) {
        this.name = name;
        this.count = count;
        this.total = total;
        this.value = value;
        this.plafon = plafon;
        this.utilization = utilization;
    }

    public String getName() { return name; }
    public String getCount() { return count; }
    public String getTotal() { return total; }
    public String getValue() { return value; }
    public String getPlafon() { return plafon; }
    public String getUtilization() { return utilization; }
}
