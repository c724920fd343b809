package app.sales;

/**
 * Plain holder for one row of DetailAdapter. Every field stays null until its setter runs.
 */
public class Detail {
    private String status;
    private String amount;
    private String name;
    private String value;

    public Detail() {
    }

    /**
     * One row of TransactionTableAdapter, which shows getStatus() as the kind, getAmount() as the
     * count, getName() as the total and getValue() as the value per transaction.
     */
    public Detail(String item, String count, String total, String value) {
        this.amount = item;
        this.status = count;
        this.name = total;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getAmount() {
        return status;
    }

    public String getStatus() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setName(String name) {
        this.name = name;
    }
}
