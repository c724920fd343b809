/*
 * Checks how CartHelper turns cart lines into server payloads and how it tells flash-sale lines
 * apart. line builds product P9 of wholesaler W1, with units "pcs" and "dus", convert 12 and a
 * single price tier.
 */
package app.solrilin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartHelperTest {

    private static JSONObject line(String unit, int quantity, Object flashsale) throws Exception {
        JSONArray units = new JSONArray().put(new JSONObject().put("id", "pcs")).put(new JSONObject().put("id", "dus"));
        // One tier from quantity 1 upward, with price and discount both 1500 and credit price
        // 1600, so every quantity here is priced from it.
        JSONArray tiers = new JSONArray().put(new JSONObject().put("quantity", 1).put("price", "1500").put("discount", "1500").put("price_kredit", "1600"));
        return new JSONObject().put("product_id", "P9").put("wholesaler_id", "W1").put("convert", 12).put("calculation", 2)
                .put("unitID", unit).put("quantity", quantity).put("flashsale_id", flashsale)
                .put("unit_level", units).put("price_level", tiers);
    }

    @Test
    public void cartLinesGoToTheServerInBaseUnits() throws Exception {
        JSONArray payload = CartHelper.toCartPayload(new JSONArray().put(line("dus", 2, JSONObject.NULL)).put(line("pcs", 5, JSONObject.NULL)));
        // Two "dus" at convert 12 become 24 base units.
        assertEquals(24, payload.getJSONObject(0).getInt("change_quantity"));
        // The "pcs" line is already in base units and keeps its 5.
        assertEquals(5, payload.getJSONObject(1).getInt("change_quantity"));
        assertEquals("P9", payload.getJSONObject(0).getString("product_id"));
        // the credit checkout also sends each line's credit price: 24 x 1600
        assertEquals("38400", CartHelper.toCheckoutPayload(new JSONArray().put(line("dus", 2, JSONObject.NULL))).getJSONObject(0).getString("credit_price"));
    }

    @Test
    public void onlyALineWithAFlashSaleIdIsAFlashSale() throws Exception {
        assertTrue(CartHelper.isFlashSale(line("pcs", 1, "FS1")));
        // A JSON null flashsale_id, given as JSONObject.NULL, is not a flash sale; a string id
        // such as "FS1" is.
        assertFalse(CartHelper.isFlashSale(line("pcs", 1, JSONObject.NULL)));
    }
}
