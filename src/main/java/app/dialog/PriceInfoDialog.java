/*
 * Shows the price breakdown of an order in a bubble placed at a screen anchor. setOrder and
 * setAnchor must both run before show: onCreate reads the order's "price_level" array and
 * "calculation" mode, and a one-time layout listener reads the anchor. Mode 1 splits the total
 * quantity from PriceCalculator across several levels, and mode 2 prices all of it at a single
 * level. Each level used adds a line through appendItemPrice, and the sum of their subtotals
 * becomes the bottom total. Any other mode leaves the lines empty and the total 0.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import app.solrilin.api.NumberFormatter;
import app.solrilin.api.PriceCalculator;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PriceInfoDialog extends Dialog {
    private JSONObject order;
    private int[] anchor;

    public PriceInfoDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
    }

    /**
     * Takes the unit price from the level's "discount" string, or from its "price" string when the
     * two match, appends "quantity x unit = Rp. subtotal" and returns the subtotal. For 12 at a
     * discount of 1500 the subtotal is 18000. A unit string that is not a number, or is empty,
     * makes parseLong throw.
     */
    private long appendItemPrice(StringBuilder builder, JSONObject order, int price, int quantity) {
        JSONArray levels = order.optJSONArray("price_level");
        boolean empty = levels.optJSONObject(price).optString("price").equals(levels.optJSONObject(price).optString("discount"));

        long total;

        // append
        builder.append(quantity)
                .append(" x ");

        if (empty) {
            builder.append(NumberFormatter.formatThousands(levels.optJSONObject(price).optString("price")))
                    .append(" = ");
            // The int quantity is widened to long before multiplying, so large subtotals do not
            // overflow int.
            total = quantity * Long.parseLong(levels.optJSONObject(price).optString("price"));
            builder.append("Rp. " + NumberFormatter.formatThousands(total + ""));
        } else {
            builder.append(NumberFormatter.formatThousands(levels.optJSONObject(price).optString("discount")))
                    .append(" = ");
            total = quantity * Long.parseLong(levels.optJSONObject(price).optString("discount"));
            builder.append("Rp. " + NumberFormatter.formatThousands(total + ""));
        }

        builder.append("\n");

        return total;
    }

    public void setOrder(JSONObject item) {
        this.order = item;
    }

    public void setAnchor(int[] position) {
        this.anchor = position;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gp_dialog_price_info);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Placement waits for the first layout so the container's height is known, and the
        // listener removes itself so it runs once.
        findViewById(R.id.layout_container).getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        DisplayMetrics metrics = new DisplayMetrics();
                        PriceInfoDialog.this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        // An anchor below the middle of the screen puts the bubble above it with
                        // the bottom pointer; otherwise the bubble starts at the anchor with the
                        // top pointer. On a 1920 px screen, half is 960; an anchor y of 1200 with
                        // a 300 px container gives translationY 900. The anchor needs at least two
                        // entries, x then y.
                        int half = metrics.heightPixels / 2;

                        if (half < anchor[1]) {
                            findViewById(R.id.layout_container).setTranslationY(
                                    anchor[1] - findViewById(R.id.layout_container).getHeight());

                            findViewById(R.id.pointer_top_container).setVisibility(View.INVISIBLE);
                            findViewById(R.id.pointer_bottom_container).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.pointer_top_container).setVisibility(View.VISIBLE);
                            findViewById(R.id.pointer_bottom_container).setVisibility(View.GONE);

                            findViewById(R.id.layout_container).setTranslationY(anchor[1]);
                        }

                        findViewById(R.id.layout_container).setTranslationX(anchor[0]);
                        findViewById(R.id.layout_container).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        StringBuilder items = new StringBuilder();

        JSONArray levels = order.optJSONArray("price_level");
        int totalQuantity = PriceCalculator.getTotalQuantity(order);
        int mode = order.optInt("calculation");

        long total = 0;

        switch (mode) {
            // split the quantity over the price levels, highest level first
            case 1: {

                // Walks from the last level and takes as many whole multiples of each level's
                // "quantity" as still fit. With levels of 1, 6 and 12 and 20 items, level 12 takes
                // 12 and leaves 8, level 6 takes 6 and leaves 2, and level 1 takes 2. A remainder
                // smaller than every level's quantity gets no line. Each level's quantity must be
                // nonzero while items remain.
                for (int i = levels.length() - 1; i >= 0; i--) {
                    int v = 0;

                    if (totalQuantity > 0) {
                        v = totalQuantity / levels.optJSONObject(i).optInt("quantity");
                    }

                    if (v > 0) {
                        int used = v * levels.optJSONObject(i).optInt("quantity");
                        total = total + appendItemPrice(items, order, i, used);
                        totalQuantity = totalQuantity - used;
                    }
                }

                break;
            }

            // the whole quantity at the single level whose range contains it
            case 2: {

                // The last level applies when the total reaches its quantity; an earlier level i
                // applies when its quantity is at most the total and the total is below level
                // i+1's. With levels 1, 6 and 12 and 8 items, level 6 prices all 8. A total below
                // the first level gets no line and a total of 0.
                for (int i = levels.length() - 1; i >= 0; i--) {

                    if (i == levels.length() - 1) {
                        if (totalQuantity >= levels.optJSONObject(i).optInt("quantity")) {
                            total = total + appendItemPrice(items, order, i, totalQuantity);
                            break;
                        }
                    } else {
                        if (levels.optJSONObject(i).optInt("quantity") <= totalQuantity) {
                            if (totalQuantity < levels.optJSONObject(i + 1).optInt("quantity")) {
                                total = total + appendItemPrice(items, order, i, totalQuantity);
                                break;
                            }
                        }
                    }
                }

                break;
            }
        }

        TextView itemBuilder = findViewById(R.id.price_info_top);
        itemBuilder.setText(items.toString());

        String messageFormat = "Total Harga = Rp. " + NumberFormatter.formatThousands(total + "");

        TextView price = findViewById(R.id.price_info_bottom);
        price.setText(messageFormat);

        findViewById(R.id.price_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();
            }
        });
    }
}
