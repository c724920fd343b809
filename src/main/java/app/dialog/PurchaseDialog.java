/*
 * Lets the user set a quantity and unit for one product, see the discounted total, toggle the
 * product as a favourite and hand the edited product to a callback on purchase. setData must run
 * before show, and the context must be a PurchaseActivity. onCreate reads the product JSON and
 * writes each change to quantity, unitID and is_favourite back into that same object, which is
 * also what onPurchase receives. Setting the unit field's text runs a TextWatcher that parses,
 * caps and stores the quantity and refreshes the total, so the plus, minus and unit handlers also
 * pass through that path.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.checkout.PriceTableAdapter;
import app.solrilin.api.ApiClient;
import app.solrilin.api.CartHelper;
import app.solrilin.api.NumberFormatter;
import app.solrilin.api.PriceCalculator;
import app.purchase.ProductFragment;

import com.squareup.picasso.Picasso;

import java.util.HashMap;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseDialog extends Dialog {
    /**
     * Shared mutable product object; the keys read here include quantity, img_tiny, name,
     * is_favourite, product_id, max_purchase, price_level, unit_level and unitID.
     */
    private JSONObject product;
    private PurchaseCallback listener;
    /**
     * Working copy of the product's "quantity"; every handler that changes it also puts it back
     * into the product.
     */
    private int quantity;
    private boolean favouriteHidden;
    /**
     * Cast to PurchaseActivity for the loading state, member ids, messages and fragment manager.
     */
    private Context context;
    /**
     * Assigned in onCreate and updated by updateFavourite's response callbacks.
     */
    private ImageView favouriteView;

    public PurchaseDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        this.context = context;
    }

    /**
     * Sends the favourite flag for one product code to "/post/favourite" with the member's retail
     * and wholesaler ids, and shows the activity's loading state until a response arrives. On
     * success the icon and message match the requested state and the callback hears of the change.
     * On error the server's "message" is shown in an InformationDialog and the icon stays as it
     * was.
     */
    private void updateFavourite(final boolean favourite, String pcode) {
        ((PurchaseActivity) this.context).setLoading(true);
        HashMap<String, String> params = new HashMap<>();
        params.put("retail_id", ((PurchaseActivity) this.context).getMember().getId());
        params.put("wholesaler_id", ((PurchaseActivity) this.context).getMember().getWholesalerId());
        params.put("pcode", pcode);
        // The server receives the flag as "1" or "0".
        params.put("is_favourite", favourite ? "1" : "0");
        ApiClient.send(this.context, "/post/favourite", params, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                ((PurchaseActivity) PurchaseDialog.this.context).setLoading(false);
                if (favourite) {
                    ((PurchaseActivity) PurchaseDialog.this.context).showInfoMessage("Produk berhasil dimasukkan ke dalam daftar favorit anda");
                    PurchaseDialog.this.favouriteView.setImageResource(R.drawable.gp_ic_baseline_favorite_orange);
                } else {
                    ((PurchaseActivity) PurchaseDialog.this.context).showInfoMessage("Produk berhasil dihapus dari daftar favorit anda");
                    PurchaseDialog.this.favouriteView.setImageResource(R.drawable.gp_ic_baseline_favorite_gray);
                }
                // The caller is notified only after the server confirms the change.
                PurchaseDialog.this.listener.onFavouriteChanged();
            }

            @Override
            public void onError(JSONObject response) {
                ((PurchaseActivity) PurchaseDialog.this.context).setLoading(false);
                InformationDialog information = new InformationDialog(PurchaseDialog.this.getContext());
                information.showMessage(response.optString("message"), new InformationDialog.Callback() {
                    @Override
                    public void onClose() {
                    }
                });
                information.show();
            }
        });
    }

    /**
     * The product needs a "unit_level" array with at least one object, since onCreate reads its
     * first entry without a check.
     */
    public void setData(JSONObject product, boolean favouriteHidden, PurchaseCallback purchaseCallback) {
        this.product = product;
        this.favouriteHidden = favouriteHidden;
        this.listener = purchaseCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gp_dialog_purchase);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // optInt gives 0 when "quantity" is missing.
        this.quantity = this.product.optInt("quantity");
        TextView productTitle = (TextView) findViewById(R.id.product_title);
        View productPlus = (TextView) findViewById(R.id.purchase_add);
        View productMinus = (TextView) findViewById(R.id.purchase_remove);
        View productBuy = (TextView) findViewById(R.id.product_buy);
        TextView productTotal = (TextView) findViewById(R.id.purchase_total);
        LinearLayout productPriceContainer = (LinearLayout) findViewById(R.id.purchase_total_container);
        EditText productUnit = (EditText) findViewById(R.id.purchase_unit);
        ImageView productImage = (ImageView) findViewById(R.id.product_image);
        this.favouriteView = (ImageView) findViewById(R.id.product_favourite);
        Picasso.get().load(this.product.optString("img_tiny")).fit().placeholder(R.drawable.gp_ic_baseline_placeholder).into(productImage);
        productTitle.setText(this.product.optString("name"));
        // Hiding the parent removes the whole favourite area, not only the icon.
        if (this.favouriteHidden) {
            ((View) this.favouriteView.getParent()).setVisibility(View.GONE);
        } else {
            this.favouriteView.setVisibility(View.VISIBLE);
            if (this.product.optBoolean("is_favourite")) {
                this.favouriteView.setImageResource(R.drawable.gp_ic_baseline_favorite_orange);
            } else {
                this.favouriteView.setImageResource(R.drawable.gp_ic_baseline_favorite_gray);
            }
        }
        this.favouriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The flag is flipped in the product before the request is sent, and
                    // product_id is sent as the pcode.
                    boolean isFavourite = !PurchaseDialog.this.product.optBoolean("is_favourite");
                    PurchaseDialog.this.product.putOpt("is_favourite", isFavourite);
                    PurchaseDialog.this.updateFavourite(isFavourite, PurchaseDialog.this.product.optString("product_id"));
                    // Keeps the favourites list of the product screen in sync.
                    ProductFragment fragment = (ProductFragment) ((PurchaseActivity) PurchaseDialog.this.context).getSupportFragmentManager().findFragmentByTag("product");
                    // Only the product screen in mode "INIT-3" gets its list changed; other modes
                    // and a missing fragment are left alone.
                    if (fragment != null && fragment.getMode().equals("INIT-3")) {
                        if (isFavourite) {
                            fragment.addProduct(PurchaseDialog.this.product);
                        } else {
                            fragment.removeProduct(PurchaseDialog.this.product);
                        }
                        // The count is read after the add or remove, so it reflects the updated
                        // list.
                        int lengthProduct = fragment.products.length();
                        Log.d("Jumlah Produk", String.valueOf(lengthProduct));
                        if (fragment.buyAllContainer != null) {
                            // An empty list shows the empty view and hides buy-all with INVISIBLE,
                            // which keeps its space in the layout.
                            if (lengthProduct == 0) {
                                fragment.showEmptyView();
                                fragment.buyAllContainer.setVisibility(View.INVISIBLE);
                            } else {
                                fragment.buyAllContainer.setVisibility(View.VISIBLE);
                            }
                        }
                        // The adapter is refreshed after the list changes, so the screen shows the
                        // added or removed product.
                        fragment.productAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        productPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PurchaseDialog.this.quantity++;
                    // For flash-sale products a step past max_purchase is undone: with
                    // max_purchase 5 and quantity 5, quantity goes to 6 and back to 5. Other
                    // products have no upper limit here.
                    if (CartHelper.isFlashSale(PurchaseDialog.this.product) && PurchaseDialog.this.quantity > PurchaseDialog.this.product.optInt("max_purchase")) {
                        PurchaseDialog.this.quantity--;
                    }
                    // Setting the text runs the TextWatcher, which parses, caps and stores the new
                    // quantity before the total below is computed.
                    productUnit.setText(NumberFormatter.formatThousands("" + PurchaseDialog.this.quantity));
                    productTotal.setText("Rp. " + NumberFormatter.formatThousands(PriceCalculator.calculateDiscountPrice(PurchaseDialog.this.product)));
                    PurchaseDialog.this.product.putOpt("quantity", PurchaseDialog.this.quantity);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        productMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the quantity at zero or above: at 0 a tap changes nothing.
                if (PurchaseDialog.this.quantity - 1 >= 0) {
                    try {
                        PurchaseDialog.this.quantity--;
                        productUnit.setText(NumberFormatter.formatThousands("" + PurchaseDialog.this.quantity));
                        productTotal.setText("Rp. " + NumberFormatter.formatThousands(PriceCalculator.calculateDiscountPrice(PurchaseDialog.this.product)));
                        PurchaseDialog.this.product.putOpt("quantity", PurchaseDialog.this.quantity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // The initial total uses the product's stored quantity.
        productTotal.setText("Rp. " + NumberFormatter.formatThousands(PriceCalculator.calculateDiscountPrice(this.product)));
        // Set before the watcher is attached, so this text is neither parsed nor reformatted.
        productUnit.setText("" + this.quantity);
        productUnit.addTextChangedListener(new TextWatcher() {
            // Last handled text, so the reformatting below does not loop.
            private String lastText = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Setting the text below re-enters this method. The loop ends as soon as a pass
                // finds the same text it handled last, which happens once the formatted quantity
                // has been written twice in a row.
                if (!this.lastText.equals(editable.toString())) {
                    try {
                        this.lastText = editable.toString();

                        TextView textView;
                        String totalPrice;

                        if (editable.length() > 0) {
                            // Commas are stripped so that text the watcher has already reformatted
                            // can be parsed back.
                            String value = editable.toString().replace(",", "");
                            PurchaseDialog.this.quantity = Integer.parseInt(value);

                            // Typed values above max_purchase on a flash sale are clamped: with
                            // max_purchase 10, typing 25 stores 10.
                            if (CartHelper.isFlashSale(PurchaseDialog.this.product) && PurchaseDialog.this.quantity > PurchaseDialog.this.product.optInt("max_purchase")) {

                                PurchaseDialog.this.quantity = PurchaseDialog.this.product.optInt("max_purchase");
                            }
                            PurchaseDialog.this.product.putOpt("quantity", PurchaseDialog.this.quantity);
                            productUnit.setText(NumberFormatter.formatThousands("" + PurchaseDialog.this.quantity));
                            // setText moves the caret to the start, so it is put back at the end
                            // for further typing.
                            productUnit.setSelection(productUnit.getText().length());
                            textView = productTotal;
                            totalPrice = "Rp. " + NumberFormatter.formatThousands(PriceCalculator.calculateDiscountPrice(PurchaseDialog.this.product));

                        } else {
                            // An emptied field counts as zero; setting "0" runs the watcher once
                            // more, which parses it as 0.
                            PurchaseDialog.this.quantity = 0;
                            PurchaseDialog.this.product.putOpt("quantity", PurchaseDialog.this.quantity);
                            productUnit.setText("0");
                            textView = productTotal;
                            totalPrice = "Rp. 0";
                        }
                        textView.setText(totalPrice);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        RecyclerView productTableRecycler = (RecyclerView) findViewById(R.id.price_recycler);
        productTableRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        // The price tiers come from "price_level".
        productTableRecycler.setAdapter(new PriceTableAdapter(getContext(), this.product.optJSONArray("price_level")));
        RadioGroup productUnitGroup = (RadioGroup) findViewById(R.id.unit_set_group);
        // The first "unit_level" entry labels the lower button and the second the upper one; with
        // a single entry the upper button is hidden.
        JSONArray productUnitArr = this.product.optJSONArray("unit_level");
        ((RadioButton) productUnitGroup.findViewById(R.id.unit_lower)).setText(productUnitArr.optJSONObject(0).optString("text"));
        if (productUnitArr.length() == 1) {
            productUnitGroup.findViewById(R.id.unit_upper).setVisibility(View.GONE);
        } else {
            ((RadioButton) productUnitGroup.findViewById(R.id.unit_upper)).setText(productUnitArr.optJSONObject(1).optString("text"));
        }
        // The lower button is checked only when unitID matches the first unit's id; any other
        // value checks the upper one.
        if (this.product.optString("unitID").equals(this.product.optJSONArray("unit_level").optJSONObject(0).optString("id"))) {
            productUnitGroup.check(R.id.unit_lower);
        } else {
            productUnitGroup.check(R.id.unit_upper);
        }
        // Attached after the initial check, so that preselection does not reset the quantity.
        productUnitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                try {
                    TextView textView;
                    String totalPrice;
                    if (checkedId == R.id.unit_lower) {
                        PurchaseDialog.this.product.putOpt("unitID", PurchaseDialog.this.product.optJSONArray("unit_level").optJSONObject(0).optString("id"));
                        // Switching units stores the new unitID before getBaseQuantity reads the
                        // product, then replaces the current quantity with its result.
                        PurchaseDialog.this.quantity = PriceCalculator.getBaseQuantity(PurchaseDialog.this.product);
                        PurchaseDialog.this.product.putOpt("quantity", PurchaseDialog.this.quantity);
                        // This also runs the TextWatcher, which may clamp the new quantity for a
                        // flash sale.
                        productUnit.setText(NumberFormatter.formatThousands("" + PurchaseDialog.this.quantity));
                        textView = productTotal;
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("Rp. ");
                        stringBuilder.append(NumberFormatter.formatThousands(PriceCalculator.calculateDiscountPrice(PurchaseDialog.this.product)));
                        totalPrice = stringBuilder.toString();
                    } else if (checkedId == R.id.unit_upper) {
                        PurchaseDialog.this.product.putOpt("unitID", PurchaseDialog.this.product.optJSONArray("unit_level").optJSONObject(1).optString("id"));
                        PurchaseDialog.this.quantity = PriceCalculator.getBaseQuantity(PurchaseDialog.this.product);
                        PurchaseDialog.this.product.putOpt("quantity", PurchaseDialog.this.quantity);
                        productUnit.setText(NumberFormatter.formatThousands("" + PurchaseDialog.this.quantity));
                        textView = productTotal;
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("Rp. ");
                        stringBuilder.append(NumberFormatter.formatThousands(PriceCalculator.calculateDiscountPrice(PurchaseDialog.this.product)));
                        totalPrice = stringBuilder.toString();
                    } else {
                        // Any other id, such as -1 when the group is cleared, is only logged and
                        // leaves the quantity and total unchanged.
                        StringBuilder logMessage = new StringBuilder();
                        logMessage.append("HASIL = ");
                        logMessage.append(checkedId);
                        logMessage.append(", VISIBLE = ");
                        logMessage.append(2131299274);
                        Log.d("ERROR", logMessage.toString());
                        return;
                    }
                    textView.setText(totalPrice);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        productBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A purchase is passed on only for a positive quantity, but the dialog closes
                // either way.
                if (PurchaseDialog.this.quantity > 0) {
                    PurchaseDialog.this.listener.onPurchase(PurchaseDialog.this.product);
                }
                PurchaseDialog.this.dismiss();
            }
        });
        findViewById(R.id.dialog_purchase_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the outer area cancel the dialog without a purchase.
                PurchaseDialog.this.cancel();
            }
        });
        // Swallows clicks so they do not reach the outer area that cancels the dialog.
        findViewById(R.id.dialog_container_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Tapping the price total opens a PriceInfoDialog for the current product, placed from the
        // container's position.
        productPriceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PriceInfoDialog dialog = new PriceInfoDialog(PurchaseDialog.this.getContext());
                int[] anchor = new int[]{0, 0};
                // getLocationInWindow fills the array with the container's x and y in the window,
                // which PriceInfoDialog gets as its anchor.
                productPriceContainer.getLocationInWindow(anchor);
                dialog.setAnchor(anchor);
                dialog.setOrder(PurchaseDialog.this.product);
                dialog.show();
            }
        });
    }

    /**
     * onFavouriteChanged follows a successful favourite request; onPurchase receives the same
     * product object this dialog edited.
     */
    public interface PurchaseCallback {
        void onFavouriteChanged();

        void onPurchase(JSONObject jSONObject);
    }
}
