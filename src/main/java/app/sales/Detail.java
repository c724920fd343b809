package app.sales;

/**
 * Plain holder for one row of DetailAdapter. Every field stays null until its setter runs.
 */
public class Detail {
    private String status;
    private String amount;
    private String name;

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
