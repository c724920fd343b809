/*
 * Holds one category's code, name, detail, image, provider code and product array, all fixed at
 * construction. The array reference is kept as passed, so later changes made to that JSONArray by
 * the caller show through here.
 */
package app.product;

import org.json.JSONArray;

/**
 * One master-product category as CategoryParser flattens it, with its (initially empty) products.
 */
public class CategoryItem {
    private final String code;
    private final String name;
    private final String detail;
    private final String image;
    private final String providerCode;
    private final JSONArray products;

    public CategoryItem(String code, String name, String detail, String image, String providerCode, JSONArray products) {
        this.code = code;
        this.name = name;
        this.detail = detail;
        this.image = image;
        this.providerCode = providerCode;
        this.products = products;
    }
}
