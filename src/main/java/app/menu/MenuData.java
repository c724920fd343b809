/*
 * A plain holder for one menu cell. Its eleven text values can come in through the all-arguments
 * constructor or through the no-argument constructor followed by the setters. Nothing here parses,
 * checks or defaults any value, so a missing value stays null. Any meaning of statusClick,
 * initialData or additionalData is decided by the code that fills and reads the object.
 */
package app.menu;

/** One menu cell from /api/v1/android/menu/filter: its texts, icon and what a tap opens. */
public class MenuData {
    /**
     * Every field is a String, including ones that may hold flags or structured data, so comparing
     * or converting them is left to the caller.
     */
    private String menuName;
    private String menuDetail;
    private String menuIcon;
    private String layoutView;
    private String productType;
    private String inputType;
    private String background;
    private String apiWhitelist;
    private String statusClick;
    private String initialData;
    private String additionalData;

    public MenuData() {
    }

    /**
     * All eleven parameters are Strings taken by position in the same order as the fields.
     * Swapping two arguments still compiles and silently stores each value in the other's slot.
     */
    public MenuData(String menuName, String menuDetail, String menuIcon, String layoutView, String productType, String inputType, String background, String apiWhitelist, String statusClick, String initialData, String additionalData) {
        this.menuName = menuName;
        this.menuDetail = menuDetail;
        this.menuIcon = menuIcon;
        this.layoutView = layoutView;
        this.productType = productType;
        this.inputType = inputType;
        this.background = background;
        this.apiWhitelist = apiWhitelist;
        this.statusClick = statusClick;
        this.initialData = initialData;
        this.additionalData = additionalData;
    }

    public String getMenuName() {
        return menuName;
    }

    /**
     * Setters store the value as given, null included, with no trimming or validation.
     */
    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuDetail() {
        return menuDetail;
    }

    public void setMenuDetail(String menuDetail) {
        this.menuDetail = menuDetail;
    }

    public String getMenuIcon() {
        return menuIcon;
    }

    public void setMenuIcon(String menuIcon) {
        this.menuIcon = menuIcon;
    }

    public String getLayoutView() {
        return layoutView;
    }

    public void setLayoutView(String layoutView) {
        this.layoutView = layoutView;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getApiWhitelist() {
        return apiWhitelist;
    }

    public void setApiWhitelist(String apiWhitelist) {
        this.apiWhitelist = apiWhitelist;
    }

    public String getStatusClick() {
        return statusClick;
    }

    public void setStatusClick(String statusClick) {
        this.statusClick = statusClick;
    }

    public String getInitialData() {
        return initialData;
    }

    public void setInitialData(String initialData) {
        this.initialData = initialData;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(String additionalData) {
        this.additionalData = additionalData;
    }
}
