/*
 * Holds one reward point card's data as strings. RewardPointAdapter shows the banner, name and
 * total, parses detail as a JSON array of point entries, and passes detail unchanged to
 * RewardPointDetil on the info tap.
 */
package app.reward2;

public class RewardPointItem {
    private String banner;
    private String detailCode;
    private String name;
    private String total;
    private String detail;

    public String getDetail() {
        return this.detail;
    }

    public String getBanner() {
        return this.banner;
    }

    public String getName() {
        return this.name;
    }

    public String getTotal() {
        return this.total;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDetailCode(String detailCode) {
        this.detailCode = detailCode;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
