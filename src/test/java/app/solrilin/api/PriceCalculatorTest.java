/*
 * Checks PriceCalculator against a product with two quantity tiers, from 1 and from 10 units, with
 * "pcs" as the base unit and "dus" counting 12 of them. Calculation 2 prices the whole quantity at
 * the highest tier it reaches, calculation 1 splits it across tiers, and the totals add up the
 * lines.
 */
package app.solrilin.api;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriceCalculatorTest {

    private static JSONObject product(int calculation, String unitId, int quantity) throws Exception {
        JSONArray units = new JSONArray().put(new JSONObject().put("id", "pcs")).put(new JSONObject().put("id", "dus"));
        // Each tier applies from its quantity upward; prices go in as strings and the results come
        // back as strings.
        JSONArray tiers = new JSONArray()
                .put(new JSONObject().put("quantity", 1).put("price", "1500").put("discount", "1400").put("price_kredit", "1600").put("price_kredit_up", "100"))
                .put(new JSONObject().put("quantity", 10).put("price", "1300").put("discount", "1300").put("price_kredit", "1450").put("price_kredit_up", "50"));
        return new JSONObject().put("calculation", calculation).put("unitID", unitId).put("quantity", quantity)
                .put("convert", 12).put("unit_level", units).put("price_level", tiers);
    }

    @Test
    public void wholeQuantityIsPricedAtTheTierItReaches() throws Exception {
        // 2 dus of 12 = 24 units, tier "10 and more": 24 x 1300 (price equals discount there).
        assertEquals("31200", PriceCalculator.calculateDiscountPrice(product(2, "dus", 2)));
        // 5 pcs stay on the first tier, at its discount price.
        assertEquals("7000", PriceCalculator.calculateDiscountPrice(product(2, "pcs", 5)));
        // The credit price uses price_kredit of the same tier: 5 × 1600 = 8000.
        assertEquals("8000", PriceCalculator.calculateCreditPrice(product(2, "pcs", 5)));
        // calculatePrice gives the tier's credit price for one unit.
        assertEquals("1600", PriceCalculator.calculatePrice(product(2, "pcs", 5)));
    }

    @Test
    public void tieredCalculationSplitsTheQuantityAcrossTiers() throws Exception {
        // 23 units: 2 x 10 at 1300, then 3 x 1 at 1400.
        assertEquals("30200", PriceCalculator.calculateDiscountPrice(product(1, "pcs", 23)));
        assertEquals("1300", PriceCalculator.calculateCreditUpPrice(product(1, "pcs", 23)));
    }

    @Test
    public void cartTotalAddsEveryLine() throws Exception {
        JSONArray cart = new JSONArray().put(product(2, "pcs", 5)).put(product(2, "dus", 1));
        // 7000 + 12 x 1300
        assertEquals("22600", PriceCalculator.sumTotals(cart));
        // One "dus" counts as 12 base units.
        assertEquals(12, PriceCalculator.getTotalQuantity(product(2, "dus", 1)));
        // formatThousands groups the digits of the string total with commas: 22600 becomes 22,600.
        assertEquals("22,600", NumberFormatter.formatThousands(PriceCalculator.sumTotals(cart)));
    }
}
