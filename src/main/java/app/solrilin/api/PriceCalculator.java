/*
 * Prices a cart item held as JSON from its price_level tiers. Each public calculator first
 * converts the ordered quantity with getTotalQuantity and then follows the item's calculation
 * mode. Mode 1 fills the quantity greedily from the last tier down to the first; mode 2 picks the
 * one tier whose threshold the quantity falls in and prices the whole quantity there; any other
 * mode gives 0. The calculators differ only in the per-tier helper they call, and so in which tier
 * field they read. Totals come back as decimal strings of a long, which sumTotals parses again.
 */
package app.solrilin.api;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceCalculator {

    /**
     * Adds the discount total of every product, so an empty array gives "0". Each product must
     * produce a parsable number, or Long.parseLong throws.
     */
    public static String sumTotals(JSONArray products) {
        long sum = 0;
        for (int a = 0; a < products.length(); a++) {
            sum += Long.parseLong(calculateDiscountPrice(products.optJSONObject(a)));
        }
        return "" + sum;
    }

    public static int getTotalQuantity(JSONObject item) {
        int quantity = item.optInt("quantity");
        JSONArray unit_levels = item.optJSONArray("unit_level");
        // Only an item ordered in the last unit level is converted: quantity 3 with convert 12
        // becomes 36. unit_level must be non-empty, or the lookup at length minus one returns
        // null.
        if (item.optString("unitID").equals(unit_levels.optJSONObject(unit_levels.length() - 1).optString("id"))) {
            quantity *= item.optInt("convert");
        }
        return quantity;
    }

    public static int getBaseQuantity(JSONObject item) {
        int quantity = item.optInt("quantity");
        JSONArray unit_levels = item.optJSONArray("unit_level");
        int convert = item.optInt("convert");
        // In the first unit level the quantity is multiplied by convert; otherwise it is divided
        // with integer division. For example, 25 with convert 12 gives 2, and convert 0 throws
        // ArithmeticException.
        if (item.optString("unitID").equals(unit_levels.optJSONObject(0).optString("id"))) {
            quantity *= convert;
        } else {
            quantity /= convert;
        }
        return quantity;
    }

    public static String calculatePrice(JSONObject item) {
        long total = 0;
        JSONArray levels = item.optJSONArray("price_level");
        int total_quantity = getTotalQuantity(item);
        switch (item.optInt("calculation")) {
            case 1:
                // Walks the tiers from last to first, taking as many whole packs of each tier's
                // quantity as fit and leaving the remainder for lower tiers. Each tier used adds
                // its price_kredit through unitCreditPrice.
                for (int i = levels.length() - 1; i >= 0; i--) {
                    int max;
                    if (total_quantity > 0) {
                        max = total_quantity / levels.optJSONObject(i).optInt("quantity");

                    } else {
                        max = 0;
                    }
                    if (max > 0) {
                        total += unitCreditPrice(item, i, max);

                        total_quantity -= max * levels.optJSONObject(i).optInt("quantity");
                    }
                }
                break;
            case 2:
                for (int i = (levels.length() - 1); i >= 0; i--) {

                    if (i == (levels.length() - 1) && total_quantity >= levels.optJSONObject(i).optInt("quantity")) {
                        total += unitCreditPrice(item, i, total_quantity);
                        break;
                    } else if (levels.optJSONObject(i).optInt("quantity") <= total_quantity && total_quantity < levels.optJSONObject(i + 1).optInt("quantity")) {
                        total += unitCreditPrice(item, i, total_quantity);

                        break;
                    }
                }
        }
        return "" + total;
    }

    public static String calculateDiscountPrice(JSONObject item) {

        long total = 0;
        JSONArray levels = item.optJSONArray("price_level");
        int total_quantity = getTotalQuantity(item);
        switch (item.optInt("calculation")) {
            case 1:

                // Greedy fill: with tier quantities 1 and 12 and 30 units, index 1 takes 2 packs
                // (24 units) and index 0 takes the remaining 6. A tier whose quantity exceeds what
                // is left gives max 0 and is skipped.
                for (int i = levels.length() - 1; i >= 0; i--) {
                    int max;
                    if (total_quantity > 0) {
                        max = total_quantity / levels.optJSONObject(i).optInt("quantity");

                    } else {
                        max = 0;
                    }
                    if (max > 0) {
                        total += unitDiscount(item, i, max);
                        total_quantity -= max * levels.optJSONObject(i).optInt("quantity");
                    }
                }
                break;
            case 2:
                // Single tier choice: with thresholds 1, 10 and 50 and 30 units, index 2 fails
                // both tests and index 1 matches because 10 <= 30 < 50, so all 30 units are priced
                // at index 1. Below the first threshold nothing matches and the total stays 0.
                for (int i = (levels.length() - 1); i >= 0; i--) {

                    if (i == (levels.length() - 1) && total_quantity >= levels.optJSONObject(i).optInt("quantity")) {
                        total += unitDiscount(item, i, total_quantity);
                        break;
                    } else if (levels.optJSONObject(i).optInt("quantity") <= total_quantity && total_quantity < levels.optJSONObject(i + 1).optInt("quantity")) {
                        total += unitDiscount(item, i, total_quantity);

                        break;
                    }
                }
        }
        return "" + total;
    }

    /**
     * Same tier walk as calculateDiscountPrice, priced from each tier's price_kredit_up.
     */
    public static String calculateCreditUpPrice(JSONObject item) {
        long total = 0;
        Log.d("dataproduk", item.toString());
        JSONArray levels = item.optJSONArray("price_level");
        int total_quantity = getTotalQuantity(item);
        switch (item.optInt("calculation")) {
            case 1:

                for (int i = levels.length() - 1; i >= 0; i--) {
                    int max;
                    if (total_quantity > 0) {
                        max = total_quantity / levels.optJSONObject(i).optInt("quantity");

                    } else {
                        max = 0;
                    }
                    if (max > 0) {
                        total += unitCreditUpPrice(item, i, max);
                        total_quantity -= max * levels.optJSONObject(i).optInt("quantity");
                    }

                }
                break;
            case 2:
                for (int i = (levels.length() - 1); i >= 0; i--) {
                    if (i == (levels.length() - 1) && total_quantity >= levels.optJSONObject(i).optInt("quantity")) {
                        total += unitCreditUpPrice(item, i, total_quantity);
                        break;
                    } else if (levels.optJSONObject(i).optInt("quantity") <= total_quantity && total_quantity < levels.optJSONObject(i + 1).optInt("quantity")) {
                        total += unitCreditUpPrice(item, i, total_quantity);

                        break;
                    }
                }
        }
        return "" + total;
    }

    /**
     * Same tier walk, priced as units times each tier's price_kredit through unitCreditDownPrice.
     */
    public static String calculateCreditPrice(JSONObject item) {

        long total = 0;
        Log.d("dataproduk", item.toString());
        JSONArray levels = item.optJSONArray("price_level");
        int total_quantity = getTotalQuantity(item);
        switch (item.optInt("calculation")) {
            case 1:

                for (int i = levels.length() - 1; i >= 0; i--) {
                    int max;
                    if (total_quantity > 0) {
                        max = total_quantity / levels.optJSONObject(i).optInt("quantity");

                    } else {
                        max = 0;
                    }
                    if (max > 0) {
                        total += unitCreditDownPrice(item, i, max);

                        total_quantity -= max * levels.optJSONObject(i).optInt("quantity");
                    }

                }
                break;
            case 2:
                for (int i = (levels.length() - 1); i >= 0; i--) {

                    if (i == (levels.length() - 1) && total_quantity >= levels.optJSONObject(i).optInt("quantity")) {
                        total += unitCreditDownPrice(item, i, total_quantity);
                        break;
                    } else if (levels.optJSONObject(i).optInt("quantity") <= total_quantity && total_quantity < levels.optJSONObject(i + 1).optInt("quantity")) {
                        total += unitCreditDownPrice(item, i, total_quantity);

                        break;
                    }
                }
        }
        return "" + total;
    }

    /**
     * Returns the tier's price_kredit as it stands, without scaling it by a count.
     */
    private static long unitCreditPrice(JSONObject item, int i, int max) {
        long price = 0;
        JSONArray levels = item.optJSONArray("price_level");
        switch (item.optInt("calculation")) {
            case 1:
                max *= levels.optJSONObject(i).optInt("quantity");
                break;
        }
        price = Long.parseLong(levels.optJSONObject(i).optString("price_kredit"));
        return (price);
    }

    /**
     * Turns a tier count into a line price. In mode 1, max arrives as a pack count and is
     * multiplied by the tier's quantity to get units; in mode 2 it already holds units.
     */
    private static long unitDiscount(JSONObject item, int i, int max) {

        long price = 0;
        JSONArray levels = item.optJSONArray("price_level");
        switch (item.optInt("calculation")) {
            case 1:
                max *= levels.optJSONObject(i).optInt("quantity");
                break;
        }
        // When price and discount hold the same text, either gives the same number; otherwise the
        // discount value is used. A missing field reads as an empty string, which Long.parseLong
        // rejects with NumberFormatException.
        if (levels.optJSONObject(i).optString("price").equals(levels.optJSONObject(i).optString("discount"))) {
            price = Long.parseLong(levels.optJSONObject(i).optString("price"));
        } else {
            price = Long.parseLong(levels.optJSONObject(i).optString("discount"));
        }
        return (max * price);
    }

    private static long unitCreditUpPrice(JSONObject item, int i, int max) {
        long price = 0;
        JSONArray levels = item.optJSONArray("price_level");
        switch (item.optInt("calculation")) {
            case 1:
                max *= ((levels != null) ? levels.optJSONObject(i).optInt("quantity") : 0);
                break;
        }
        // With no price_level array the value parsed is null, so Long.parseLong throws
        // NumberFormatException.
        price = Long.parseLong((levels != null) ? levels.optJSONObject(i).optString("price_kredit_up") : null);
        return (max * price);
    }

    private static long unitCreditDownPrice(JSONObject item, int i, int max) {
        long price = 0;
        JSONArray levels = item.optJSONArray("price_level");
        switch (item.optInt("calculation")) {
            case 1:
                max *= levels.optJSONObject(i).optInt("quantity");
                break;
        }
        price = Long.parseLong(levels.optJSONObject(i).optString("price_kredit"));
        return (max * price);
    }
}
