/*
 * Read-only banner, name and total strings shown by RewardPointCardAdapter, one instance per card.
 */
package app.reward2;

public class RewardPointSummary {
    private String banner;
    private String name;
    private String total;

    public String getBanner() {
        return this.banner;
    }

    public String getTotal() {
        return this.total;
    }

    public String getName() {
        return this.name;
    }
}
