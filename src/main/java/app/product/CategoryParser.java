package app.product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flattens categories into one CategoryItem per master product, each with an empty product array.
 */
public class CategoryParser {

    private List<CategoryItem> categories = new ArrayList<>();
    private List<Object> extraItems = new ArrayList<>();
    private List<Object> otherItems = new ArrayList<>();

    // Parses the JSON data and returns a list of categories
    public List<CategoryItem> parseCategories(JSONArray data) {
        List<CategoryItem> categoryItems = new ArrayList<>();

        try {
            // Parse each JSONObject in the data array
            for (int i = 0; i < data.length(); i++) {
                JSONObject categoryObj = data.getJSONObject(i);
                // The value is discarded. The call only requires the key, and a missing one throws
                // and ends parsing.
                categoryObj.getString("kode_provider");

                JSONArray masterProducts = categoryObj.getJSONArray("master_product");

                // Parse each master product within the category
                for (int j = 0; j < masterProducts.length(); j++) {
                    JSONObject productObj = masterProducts.getJSONObject(j);

                    // Extract product details
                    String kodeKategori = productObj.getString("kode_kategori");
                    String namaKategori = productObj.getString("nama_kategori");
                    String detailKategori = productObj.getString("detail_kategori");
                    String imgKategori = productObj.getString("img_kategori");
                    // kode_provider is read from the product object, so each master product must
                    // carry its own.
                    String kodeProvider = productObj.getString("kode_provider");

                    // Products are left empty here
                    JSONArray products = new JSONArray();

                    // Create a CategoryItem for the master product
                    CategoryItem item = new CategoryItem(kodeKategori, namaKategori, detailKategori, imgKategori, kodeProvider, products);
                    categoryItems.add(item);
                }
            }

        } catch (JSONException e) {
            // Any missing key stops parsing, and the items built so far are still returned.
            e.printStackTrace();
        }

        return categoryItems;
    }
}
