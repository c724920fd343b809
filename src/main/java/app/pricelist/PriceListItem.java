/*
 * A plain holder for one price-list row: the provider's id and name, a prefix text, a product type
 * and a user level. All five values are Strings stored and returned exactly as set, with no
 * checks, so unset values read back as null.
 */
package app.pricelist;

/** One provider row of the price list: which provider, which product type, for which user level. */
public class PriceListItem {
    private String providerId;
    private String providerName;
    private String prefixText;
    private String type;
    private String userLevel;

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public String getProviderName() {
        return providerName;
    }

    public void setProviderName(String providerName) {
        this.providerName = providerName;
    }

    public String getPrefixText() {
        return prefixText;
    }

    public void setPrefixText(String prefixText) {
        this.prefixText = prefixText;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }
}
