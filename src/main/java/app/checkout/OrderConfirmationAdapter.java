/*
 * Turns one order JSON into a confirmation screen, shown as a RecyclerView of typed rows, and then
 * places the order. buildItems flattens the order into the items array, one JSONObject per row.
 * Each row's "type" key drives getItemViewType and onCreateViewHolder. buildItems also works out
 * the product total, the payable total and the loyalty points. Holders read their row at bind time
 * and write user edits back into items or into order; choosing a delivery method mutates order and
 * rebuilds every row. Ordering runs from the price button or the payment list through
 * showPinDialog, showConfirmDialog and submitOrder, or through openCheckout for payment "3" and
 * "31". submitOrder rereads the rows to build request parameters and sends them as multipart with
 * a photo when setFilePath gave a path, or through ApiClient otherwise.
 */
package app.checkout;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import app.dialog.ConfirmationDialog;
import app.dialog.InformationDialog;
import app.dialog.PopupInfoV2Dialog;
import app.delivery.DeliveryScannerFragment;
import app.solrilin.api.ApiClient;
import app.solrilin.api.CartHelper;
import app.solrilin.api.CircleTransform;
import app.solrilin.api.MultipartRequest;
import app.solrilin.api.NumberFormatter;
import app.solrilin.api.PriceCalculator;
import app.purchase.PurchaseConfirmationFragment;
import app.util2.MerchantHelper;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;
import lpi.myboss.Reward.RewardDetail;
import pindialog.PinDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the PhotoSavedListener of the purchase confirmation fragment. The host is
 * expected to call setFilePath and setFaceStatus before ordering when a photo is involved.
 */
public class OrderConfirmationAdapter extends RecyclerView.Adapter<OrderConfirmationAdapter.BaseViewHolder> implements PurchaseConfirmationFragment.PhotoSavedListener {

    /**
     * Row type codes stored under each row's "type" key. getItemViewType returns the code and
     * onCreateViewHolder switches on it, so any code not matched there falls through to
     * EmptyViewHolder.
     */
    private final int TYPE_MEMBER = 1, TYPE_ADDRESS = 2, TYPE_PRODUCT = 3, TYPE_ADDITIONAL = 4, TYPE_PRICE = 6, TYPE_NOTIFICATION = 7, TYPE_VOUCHER = 9, TYPE_LOYALTY = 10, TYPE_PAYMENT = 11;
    private final int TYPE_ACTION = 12, TYPE_FREEBIE = 13, TYPE_SALES = 14, TYPE_DISPLAY = 15, TYPE_LOYALTY_WS = 16;
    Context context;
    /**
     * The order object passed in, kept by reference. buildItems, selectPaymentOption and the sales
     * scanner write into it in place, and later rebuilds reread it, so those edits persist.
     */
    JSONObject order;
    /**
     * items holds the flattened rows and is replaced wholesale by each buildItems call.
     * extraPayments receives the secondary payment array when submitOrder splits a payment.
     */
    private JSONArray items, extraPayments;
    private PurchaseConfirmationFragment listener;
    private OrderListener orderListener;
    /**
     * halfChecked is null until the half checkbox is first clicked, and it is later forwarded to
     * loadCreditConfirmation. faceStatus comes from setFaceStatus and must be non-null whenever a
     * file path is set, because submitOrder calls toString on it.
     */
    private Boolean halfChecked, faceStatus;
    /**
     * note mirrors the additional row's "info" text and is forwarded by openCheckout. totalPrice
     * and productTotal are decimal strings cached by buildItems for routePayment and openCheckout.
     */
    private String note = "", totalPrice, productTotal;
    /**
     * Static, so it is shared by all instances. It is assigned only inside loadBaseUrl, which
     * submitOrder calls before building the upload URL.
     */
    private static String baseUrl;
    /**
     * A non-null value selects the multipart upload path in submitOrder. That method also turns
     * the value into photoFile.
     */
    private String filePath;
    File photoFile;

    /**
     * Rows are built at once, so passing a null order throws UnsupportedOperationException from
     * the constructor itself.
     */
    public OrderConfirmationAdapter(Context context, PurchaseConfirmationFragment listener, JSONObject object, OrderConfirmationAdapter.OrderListener orderListener) {
        this.context = context;
        this.listener = listener;
        this.orderListener = orderListener;
        this.order = object;
        buildItems(object);
    }

    /**
     * Precondition: the order must contain freebies, products and loyalty_ws arrays, plus delivery
     * (with selected_action), voucher, additional, loyalty (with master, rule and user_rule) and
     * payments objects. The opt getters return null for missing keys, and only JSONException is
     * caught here. Row order is: member, address, freebies, products, additional, sales, then
     * optional notification and payment, voucher, visible loyalty, loyalty_ws, optional display,
     * price and action.
     */
    public void buildItems(JSONObject object) {
        if (object != null) {
            // try to process the result array
            try {
                // prepare output container
                JSONObject item;
                // A fresh array each call means a rebuild from selectPaymentOption replaces every
                // row rather than appending to the old ones.
                items = new JSONArray();

                // add member data
                item = new JSONObject();
                item.putOpt("type", TYPE_MEMBER);
                item.putOpt("data", object.optJSONObject("member"));
                items.put(item);

                // add address data
                item = new JSONObject();
                item.putOpt("type", TYPE_ADDRESS);
                item.putOpt("data", object.optJSONObject("address"));
                items.put(item);

                // add product data
                long delivery, productTotal = 0;

                // add freebies
                JSONArray freebies = object.optJSONArray("freebies");
                for (int i = 0; i < freebies.length(); i++) {
                    // The freebie objects themselves become rows, tagged in place. Freebies are
                    // not added to productTotal.
                    freebies.optJSONObject(i).putOpt("type", TYPE_FREEBIE);
                    items.put(freebies.optJSONObject(i));
                }

                // process products
                JSONArray products = object.optJSONArray("products");
                for (int i = 0; i < products.length(); i++) {
                    // Product objects are also reused as rows, so the "type" key is written into
                    // the order's own product entries.
                    products.optJSONObject(i).putOpt("type", TYPE_PRODUCT);
                    // Sums each product's discounted price as returned by PriceCalculator, parsed
                    // as a long; a non-numeric string throws NumberFormatException. Example:
                    // discounted prices 10000 and 5000 give productTotal 15000.
                    productTotal += Long.parseLong(PriceCalculator.calculateDiscountPrice(products.optJSONObject(i)));
                    items.put(products.optJSONObject(i));
                }

                // process delivery
                delivery = object.optJSONObject("delivery").optLong("price") - object.optJSONObject("delivery").optLong("delivery_discount");
                if (delivery < 0) {
                    delivery = 0;
                }

                // Running payable total. The voucher and loyalty deductions below are subtracted
                // from it in turn.
                long total = productTotal + delivery;

                // isNull is true for both a missing status and a JSON null, so the voucher is only
                // considered when it has a status.
                if (!object.optJSONObject("voucher").isNull("status")) {
                    // A delivery voucher with temp_status 1 is re-evaluated on every build against
                    // the selected delivery action. Switching the delivery method therefore turns
                    // the voucher on or off at the next rebuild.
                    if (object.optJSONObject("voucher").optJSONObject("data").optString("identity_code").contains("delivery") && object.optJSONObject("voucher").optInt("temp_status") == 1) {
                        // delivery voucher with an active temporary status
                        if (!object.optJSONObject("delivery").optJSONObject("selected_action").optBoolean("key")) {
                            // metode pengantaran bukan kirim ke toko
                            object.optJSONObject("voucher").putOpt("status", 0);
                            // Inactive: the voucher is worth 0, and the message tells the user it
                            // applies only to the deliver-to-store method.
                            object.optJSONObject("voucher").putOpt("voucher_price", 0);
                            object.optJSONObject("voucher").putOpt("message", "Voucher ini hanya valid untuk pesanan dengan metode pengambilan KIRIM KE TOKO.");
                        } else {
                            // metode ngirim success
                            object.optJSONObject("voucher").putOpt("status", 1);
                            // Active: the temporary price becomes the effective voucher_price.
                            object.optJSONObject("voucher").putOpt("voucher_price", object.optJSONObject("voucher").optLong("temp_price"));
                            object.optJSONObject("voucher").putOpt("message", "success");
                        }
                    }

                    if (object.optJSONObject("voucher").optInt("status") == 1) {
                        // Only an active voucher reduces the total. Example: 15000 of products, 0
                        // delivery and a 3000 voucher give 12000.
                        total -= object.optJSONObject("voucher").optLong("voucher_price");
                    }
                }

                // add additional data
                item = object.optJSONObject("additional");
                item.putOpt("type", TYPE_ADDITIONAL);
                items.put(item);

                // add sales data
                item = new JSONObject();
                // The sales row wraps the same additional object, so a scanned sales_phone written
                // into order.additional shows up here.
                item.putOpt("data", object.optJSONObject("additional"));
                item.putOpt("type", TYPE_SALES);
                items.put(item);

                // add notification data
                if (!object.isNull("notification")) {
                    item = new JSONObject();
                    item.putOpt("type", TYPE_NOTIFICATION);
                    // The notification row exists only when the order has a non-null notification.
                    item.putOpt("data", object.optString("notification"));
                    items.put(item);
                }

                // condition if show action is true
                if (object.optJSONObject("delivery").optBoolean("show_action")) {
                    item = new JSONObject();
                    item.putOpt("type", TYPE_PAYMENT);
                    item.putOpt("show_action", object.optJSONObject("delivery").optBoolean("show_action"));
                    // The delivery's action array itself is stored. selectPaymentOption later
                    // marks options in it by index.
                    item.putOpt("payments", object.optJSONObject("delivery").optJSONArray("action"));
                    items.put(item);
                }

                // add voucher data
                item = new JSONObject();
                item.putOpt("type", TYPE_VOUCHER);
                if (!object.isNull("voucher_list")) {
                    // The text between the two # markers and between the two $ markers is
                    // underlined by VoucherViewHolder. The counts are the lengths of the usable
                    // and exchangeable voucher lists.
                    item.putOpt("information", "Terdapat#" + object.optJSONObject("voucher_list").optJSONArray("result").length() + " voucher#yang bisa anda gunakan dan$" + object.optJSONObject("voucher_list").optJSONObject("additional_result").optJSONArray("data_explore").length() + " voucher$yang bisa anda tukarkan.");
                } else {
                    // putOpt stores nothing when the value is null. The key stays absent, so
                    // VoucherViewHolder's isNull check hides the information view.
                    item.putOpt("information", null);
                }

                // This is the voucher object as adjusted above, so it reflects the status and
                // price chosen for the current delivery method.
                item.putOpt("data_voucher", object.optJSONObject("voucher"));
                items.put(item);

                // add loyalty data

                JSONArray masters = object.optJSONObject("loyalty").optJSONArray("master");

                for (int i = 0; i < masters.length(); i++) {
                    // Only visible loyalty entries get a row, but every entry's "used" amount is
                    // deducted from the total below.
                    if (masters.optJSONObject(i).optBoolean("is_visible")) {
                        item = new JSONObject();
                        item.putOpt("type", TYPE_LOYALTY);
                        item.putOpt("data", masters.optJSONObject(i));
                        items.put(item);
                    }

                    // subtract the used loyalty amount
                    total -= masters.optJSONObject(i).optLong("used");
                }

                // add loyalty_ws data
                JSONArray loyalty_ws = object.optJSONArray("loyalty_ws");
                // Each loyalty_ws entry gets a row, and each entry's used amount is deducted.
                for (int i = 0; i < loyalty_ws.length(); i++) {
                    item = new JSONObject();
                        item.putOpt("type", TYPE_LOYALTY_WS);
                        item.putOpt("data", loyalty_ws.optJSONObject(i));
                        items.put(item);
                    total -= loyalty_ws.optJSONObject(i).optLong("used");
                }

                // Check is display data available
                if (object.optJSONObject("additional").optBoolean("is_display")) {
                    item = new JSONObject();
                    item.putOpt("type", TYPE_DISPLAY);
                    item.putOpt("data", object.optJSONObject("additional"));
                    items.put(item);
                }

                // add price data
                item = new JSONObject();
                // The price row carries everything ConfirmationAdapter, the order button and
                // submitOrder's price branch need. routePayment later overwrites its payment_id.
                item.putOpt("type", TYPE_PRICE);
                item.putOpt("data_voucher", object.optJSONObject("voucher"));
                item.putOpt("payment_id", object.optJSONObject("payments").optString("payment_id"));
                item.putOpt("member", object.optJSONObject("member"));
                item.putOpt("delivery", object.optJSONObject("delivery"));
                item.putOpt("total_price_product", productTotal);
                item.putOpt("total_price", total);
                // Both values are cached as strings after all deductions, so routePayment and
                // openCheckout do not recompute them.
                totalPrice = String.valueOf(total);
                this.productTotal = String.valueOf(productTotal);
                item.putOpt("loyalty", object.optJSONObject("loyalty").optJSONArray("master"));
                item.putOpt("loyalty_rule", object.optJSONObject("loyalty").optJSONArray("rule"));
                item.putOpt("loyalty_ws", object.optJSONArray("loyalty_ws"));

                items.put(item);

                // Get Loyalty data
                long pointLoyalty = 0;
                JSONArray rules = object.optJSONObject("loyalty").optJSONArray("rule");
                JSONArray userRules = object.optJSONObject("loyalty").optJSONArray("user_rule");
                for (int i = 0; i < rules.length(); i++) {
                    if (rules.optJSONObject(i).optInt("id_loyalty") == 1001) {
                        // Calculate total based on rules
                        if (rules.optJSONObject(i).optString("type").equals("all")) {
                            // A rule of type "all" takes the already-deducted total minus delivery
                            // as its base. Any other type sums the discounted prices of products
                            // whose field named by the rule's type equals the rule's data.
                            pointLoyalty = total - delivery;
                        } else {
                            for (int j = 0; j < products.length(); j++) {
                                if (products.optJSONObject(j).optString(rules.optJSONObject(i).optString("type")).equals(rules.optJSONObject(i).optString("data"))) {
                                    // Get total price
                                    pointLoyalty += Long.parseLong(PriceCalculator.calculateDiscountPrice(products.optJSONObject(j)));
                                }
                            }
                        }

                        // Check delivery action
                        if (!object.optJSONObject("delivery").optJSONObject("selected_action").optBoolean("key")) {
                            // When the selected delivery action's key is false, no points are
                            // earned.
                            pointLoyalty = 0;
                        }

                        if (pointLoyalty > 0) {
                            // check for total point loyalty value
                            pointLoyalty = pointLoyalty * rules.optJSONObject(i).optLong("persentase") / 100;

                            // check the received limit
                            if (pointLoyalty > rules.optJSONObject(i).optLong("limit_received")) {
                                pointLoyalty = rules.optJSONObject(i).optLong("limit_received");
                            }

                            for (int j = 0; j < userRules.length(); j++) {
                                if (userRules.optJSONObject(j).optString("id_loyalty").equals(rules.optJSONObject(i).optString("id_loyalty"))) {
                                    // check monthly usage
                                    if (userRules.optJSONObject(j).optLong("monthly_use") + pointLoyalty > rules.optJSONObject(i).optLong("limit_monthly")) {
                                        // Monthly cap. Example: monthly_use 9800 plus 500 exceeds
                                        // limit_monthly 10000, so points become 200. A monthly_use
                                        // already above the limit yields a negative value, which
                                        // is clamped to 0 below.
                                        pointLoyalty = rules.optJSONObject(i).optLong("limit_monthly") - userRules.optJSONObject(j).optLong("monthly_use");
                                    }

                                    // check for daily usage
                                    if (userRules.optJSONObject(j).optInt("daily_count") >= rules.optJSONObject(i).optLong("limit_daily_count")) {
                                        // Reaching the daily count limit removes the points
                                        // entirely.
                                        pointLoyalty = 0;
                                    }

                                    break;
                                }
                            }

                            // Stops after the first matching rule with a positive base. A zero
                            // base lets the loop continue to later rules.
                            break;
                        }
                    }
                }

                // Keeps the points non-negative after the monthly subtraction.
                if (pointLoyalty < 0) {
                    pointLoyalty = 0;
                }


                // add action data
                item = new JSONObject();
                // The action row feeds PaymentAdapter with the payment options, the final total
                // and the earned points.
                item.putOpt("type", TYPE_ACTION);
                item.putOpt("payment", object.optJSONObject("payments"));
                item.putOpt("total_price", total);
                item.putOpt("point_loyalty", pointLoyalty);
                item.putOpt("member", object.optJSONObject("member"));

                items.put(item);
            } catch (JSONException e) {
                // The exception is only logged, so items keeps whatever rows were added before the
                // failure.
                e.printStackTrace();
            }
        } else {
            // no order data
            throw new UnsupportedOperationException("DATA TIDAK VALID!");
        }

    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // detect layout
        BaseViewHolder holder;

        // Holds the empty layout by default for unknown types. Some types share layouts:
        // notification with display, both loyalty kinds, and voucher with sales.
        int layout = R.layout.gp_item_empty_viewholder;
        switch (viewType) {
            case TYPE_MEMBER:
                layout = R.layout.gp_item_member_header;
                holder = new MemberViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
                break;
            case TYPE_ADDRESS:
                layout = R.layout.gp_item_confirmation_address;
                holder = new AddressViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
                break;
            case TYPE_PRODUCT:
                layout = R.layout.gp_item_confirmation_product;
                holder = new ProductViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
                break;
            case TYPE_ADDITIONAL:
                layout = R.layout.gp_item_confirmation_additional;
                holder = new AdditionalViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
                break;
            case TYPE_NOTIFICATION:
            case TYPE_DISPLAY:
                layout = R.layout.gp_item_confirmation_notification;
                holder = new NotificationViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
                break;
            case TYPE_LOYALTY:
                layout = R.layout.gp_item_confirmation_loyalty;
                holder = new LoyaltyViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
                break;
            case TYPE_LOYALTY_WS:
                layout = R.layout.gp_item_confirmation_loyalty;
                holder = new LoyaltyWsViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
                break;
            case TYPE_VOUCHER:
                layout = R.layout.gp_item_confirmation_voucher;
                holder = new VoucherViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
                break;
            case TYPE_PAYMENT:
                layout = R.layout.gp_item_confirmation_payment;
                holder = new PaymentViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
                break;
            case TYPE_PRICE:
                layout = R.layout.gp_item_confirmation_price;
                holder = new PriceViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
                break;
            case TYPE_ACTION:
                layout = R.layout.gp_item_confirmation_action;
                holder = new ActionViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
                break;
            case TYPE_FREEBIE:
                layout = R.layout.gp_item_confirmation_product_b;
                holder = new ProductBViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
                break;
            case TYPE_SALES:
                layout = R.layout.gp_item_confirmation_voucher;
                holder = new SalesVoucherViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
                break;
            default:
                holder = new EmptyViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
                break;
        }

        // create holder
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Holders receive only the position and read their row from items themselves, so they
        // always bind against the latest rebuild.
        holder.bind(position);
    }
    @Override
    public void onPhotoSaved(String path) {
        // The path is only logged here. The upload file comes from setFilePath; this method just
        // redraws every row.
        Log.d("Adapter", "File path received: " + path);

        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public int getItemViewType(int position) {
        return items.optJSONObject(position).optInt("type");
    }

    /**
     * Assigns the static baseUrl that submitOrder's multipart branch joins with the form path. It
     * must run before that URL is built.
     */
    private static void loadBaseUrl(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("TokoPintar", Context.MODE_PRIVATE);
        preferences.getBoolean("url_access", true);
        baseUrl = "https://orders.example";
    }

    /**
     * Callbacks the host implements: one opens the voucher picker, one receives a loyalty master
     * entry, and onOrderEdit receives a loyalty_ws entry.
     */
    public interface OrderListener {
        void onVoucherClick();

        void onLoyaltyClick(JSONObject data);

        void onOrderEdit(JSONObject data);
    }

    // confirmation viewholder
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View view) {
            super(view);
        }

        abstract void bind(int position);
    }

    // viewholder start here------------------------------------------------------------------------
    private class MemberViewHolder extends BaseViewHolder {

        private TextView nameView, phoneView, balanceView;
        private ImageView imageView;

        MemberViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.member_name);
            phoneView = view.findViewById(R.id.member_phone);
            balanceView = view.findViewById(R.id.member_balance);
            imageView = view.findViewById(R.id.member_image);
        }

        @Override
        void bind(int position) {
            // The row's data is the order's member object. Balance is shown with thousands
            // separators after "Rp. ", and the photo is cropped to a circle.
            JSONObject data = items.optJSONObject(position);
            String text;

            nameView.setText(data.optJSONObject("data").optString("name"));

            text = NumberFormatter.toLocalPhone(data.optJSONObject("data").optString("phone"));
            phoneView.setText(text);

            text = "Rp. " + NumberFormatter.formatThousands(data.optJSONObject("data").optString("balance"));
            balanceView.setText(text);

            Picasso.get().load(data.optJSONObject("data").optString("image")).transform(new CircleTransform()).into(imageView);
        }
    }

    private class AddressViewHolder extends BaseViewHolder {

        private TextView descriptionView;

        AddressViewHolder(View view) {
            super(view);
            descriptionView = view.findViewById(R.id.address_description);
        }

        @Override
        void bind(int position) {
            JSONObject data = items.optJSONObject(position);

            // Shows only the address description from the address object.
            descriptionView.setText(data.optJSONObject("data").optString("description"));
        }
    }

    private class ProductViewHolder extends BaseViewHolder {

        private TextView nameView, priceView, unitView;
        private ImageView imageView;

        ProductViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.confirmation_product_name);
            priceView = view.findViewById(R.id.confirmation_product_price);
            unitView = view.findViewById(R.id.confirmation_product_unit);
            imageView = view.findViewById(R.id.confirmation_product_image);
        }

        @Override
        void bind(int position) {
            String text;
            JSONObject data = items.optJSONObject(position);
            Log.d("ADAPTER_RAW"," data "+data.toString());
            // show image
            Picasso.get().load(data.optString("img_tiny")).fit().placeholder(R.drawable.gp_ic_baseline_placeholder).into(imageView);

            // show name
            text = data.optString("name");
            nameView.setText(text);

            // show price
            text = "Rp. " + NumberFormatter.formatThousands(PriceCalculator.calculateDiscountPrice(data));

            SpannableString string = new SpannableString(text);
            string.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            priceView.setText(string);

            // show unit & quantity
            text = "Error";
            // unit_level must be an array. When it is empty the text stays "Error"; otherwise it
            // shows the total quantity followed by the first unit's text.
            if (data.optJSONArray("unit_level").length() > 0) {
                text = NumberFormatter.formatThousands("" + PriceCalculator.getTotalQuantity(data)) + " " + data.optJSONArray("unit_level").optJSONObject(0).optString("text");
            }
            unitView.setText(text);
        }
    }

    private class ProductBViewHolder extends BaseViewHolder {

        private TextView nameView, priceView, unitView;
        private ImageView imageView;

        ProductBViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.confirmation_product_name);
            priceView = view.findViewById(R.id.confirmation_product_price);
            unitView = view.findViewById(R.id.confirmation_product_unit);
            imageView = view.findViewById(R.id.confirmation_product_image);
        }

        @Override
        void bind(int position) {
            String text;
            JSONObject data = items.optJSONObject(position);

            // show image
            Picasso.get().load(data.optString("img_tiny")).fit().placeholder(R.drawable.gp_ic_baseline_placeholder).into(imageView);

            // show name
            text = data.optString("name");
            nameView.setText(text);

            // show price
            text = "Rp. " + NumberFormatter.formatThousands(data.optString("price"));

            SpannableString string = new SpannableString(text);
            string.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            priceView.setText(string);

            // show unit & quantity
            text = NumberFormatter.formatThousands(data.optString("quantity")) + " " + data.optString("uom_b");
            // The quantity is shown with thousands separators followed by the uom_b unit text.
            unitView.setText(text);
        }
    }

    private class AdditionalViewHolder extends BaseViewHolder {

        private EditText infoEdit;
        private CheckBox halfCheck;
        private LinearLayout halfContainer;
        private String lastText = "";

        AdditionalViewHolder(View view) {
            super(view);
            halfContainer = view.findViewById(R.id.additional_ctn_half);
            infoEdit = view.findViewById(R.id.additional_text);
            halfCheck = view.findViewById(R.id.additional_half);
        }

        @Override
        void bind(int position) {
            JSONObject data = items.optJSONObject(position);
            // The row here is order.additional, so its "info" text is the note that submitOrder
            // sends.
            infoEdit.setText(data.optString("info"));

            infoEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        if (!lastText.equals(s.toString())) {
                            // Writes into the row, which is order.additional itself, so the text
                            // survives rebuilds and reaches submitOrder.
                            items.optJSONObject(position).putOpt("info", s.toString());
                        }

                        // data is the same object just written, so note receives the latest text
                        // for openCheckout.
                        note = data.optString("info");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // check for accept half
            halfContainer.setVisibility(data.optBoolean("accept_half") ? View.VISIBLE : View.GONE);

            // check for isHalf value
            halfCheck.setChecked(data.optBoolean("isHalf"));
            halfCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean check = data.optBoolean("isHalf");

                    // update items value
                    try {
                        // Toggles the stored value. A bundle forces true, so half stays checked.
                        // Example: isHalf false and no id_bundle gives true; isHalf true with an
                        // id_bundle stays true.
                        check = !check;
                        // bundles always stay half
                        if (!data.isNull("id_bundle")) {
                            check = true;
                        }

                        items.optJSONObject(position).putOpt("isHalf", check);

                        // Kept for openCheckout. notifyItemChanged rebinds the row so the checkbox
                        // shows the stored value.
                        halfChecked = check;
                        notifyItemChanged(position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    private class PaymentViewHolder extends BaseViewHolder {

        private TextView titleView;
        private RecyclerView paymentList;

        PaymentViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.payment_title);
            paymentList = view.findViewById(R.id.payment_recycler);
        }

        @Override
        void bind(int position) {
            JSONObject item = items.optJSONObject(position);

            // check type
            if (item.optInt("type") == TYPE_PAYMENT) {
                titleView.setText(R.string.gp_confirmation_delivery_method);
            }

            // generate list of items
            paymentList.setLayoutManager(new LinearLayoutManager(context));
            // The nested radio list gets the delivery's action array. A pick passes this row's
            // position and the option index to selectPaymentOption, which rebuilds every row.
            paymentList.setAdapter(new PaymentRadioAdapter(context, item.optJSONArray("payments"), new PaymentRadioAdapter.OnPaymentSelectListener() {
                @Override
                public void onSelect(int index) {
                    if (item.optInt("type") == TYPE_PAYMENT) {
                        selectPaymentOption(position, index);
                    }
                }
            }));
        }
    }

    private class VoucherViewHolder extends BaseViewHolder {

        private TextView voucherCode, voucherInfo;
        private LinearLayout voucherAction;

        VoucherViewHolder(View view) {
            super(view);
            voucherAction = view.findViewById(R.id.voucher_action);
            voucherCode = view.findViewById(R.id.voucher_code);
            voucherInfo = view.findViewById(R.id.voucher_information);
        }

        @Override
        void bind(int position) {
            JSONObject data = items.optJSONObject(position);

            // condition for voucher data
            if (!data.optJSONObject("data_voucher").isNull("data")) {
                voucherCode.setText(data.optJSONObject("data_voucher").optJSONObject("data").optString("voucher_customer_id"));
            }

            if (!data.isNull("information")) {
                // underline the parts marked with # and $
                String value = data.optString("information");
                // Marker offsets are taken before the markers are replaced. Each marker becomes
                // one space, so the length and offsets do not change. Example: "A#12 voucher#B"
                // gives a span from 2 to 12, covering "12 voucher".
                int start1 = value.indexOf("#") + 1;
                int end1 = value.lastIndexOf("#");
                int start2 = value.indexOf("$") + 1;
                int end2 = value.lastIndexOf("$");

                value = value.replace("$", " ");
                value = value.replace("#", " ");

                SpannableString string = new SpannableString(value);
                string.setSpan(new UnderlineSpan(), start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                string.setSpan(new UnderlineSpan(), start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                voucherInfo.setText(string);
            } else {
                // Hidden when buildItems stored no information text.
                voucherInfo.setVisibility(View.GONE);
            }

            voucherAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Voucher selection is handled by the host through OrderListener.
                    orderListener.onVoucherClick();
                }
            });
        }
    }

    class SalesVoucherViewHolder extends BaseViewHolder {

        private TextView voucherCode;
        private ImageView voucherImage;
        private LinearLayout voucherAction;

        SalesVoucherViewHolder(View view) {
            super(view);
            voucherAction = view.findViewById(R.id.voucher_action);
            voucherCode = view.findViewById(R.id.voucher_code);
            voucherImage = view.findViewById(R.id.voucher_img_action);

            // Reuses the voucher layout with the information line hidden, and the action icon
            // becomes a camera.
            View info = view.findViewById(R.id.voucher_information);
            info.setVisibility(View.GONE);
        }

        @Override
        void bind(int position) {
            // condition for voucher data
            JSONObject item = items.optJSONObject(position).optJSONObject("data");

            // check available data
            if (item.optString("sales_phone").length() == 0) {
                voucherCode.setText(R.string.gp_confirmation_salesman);
            } else {
                String[] phones = item.optString("sales_phone").split("\\|");
                voucherCode.setText(NumberFormatter.toLocalPhone(phones[0]));
            }

            voucherImage.setImageResource(R.drawable.gp_ic_camera);
            voucherAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a scanner that replaces the purchase frame and is added to the back
                    // stack. The context must be a PurchaseActivity.
                    Fragment fragment = new DeliveryScannerFragment();
                    ((DeliveryScannerFragment) fragment).configure(true, R.string.gp_confirmation_scan_salesman, new DeliveryScannerFragment.ScanResultListener() {
                        @Override
                        public void onResult(String value) {
                            // back to confirmation fragment
                            ((PurchaseActivity) context).onBackPressed();

                            try {
                                MerchantHelper helper = new MerchantHelper((PurchaseActivity) context);
                                // The decrypted scan is stored in order.additional, the object
                                // this row wraps, so notifyItemChanged displays it. submitOrder
                                // reads it from there too.
                                order.optJSONObject("additional").putOpt("sales_phone", helper.decryptPhoneWithKey(value, "2", "QR_KEY_PLACEHOLDER"));
                                notifyItemChanged(position);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    ((PurchaseActivity) context).getSupportFragmentManager().beginTransaction().replace(R.id.purchase_main_frame, fragment, "delivery_scanner").addToBackStack(null).commit();
                }
            });
        }
    }

    private class PriceViewHolder extends BaseViewHolder {

        private TextView orderButton;
        private RecyclerView priceList;

        PriceViewHolder(View view) {
            super(view);
            orderButton = view.findViewById(R.id.confirmation_order);
            priceList = view.findViewById(R.id.confirmation_price_recycler);
        }

        @Override
        void bind(int position) {
            JSONObject object = items.optJSONObject(position);

            // build price lists
            priceList.setLayoutManager(new LinearLayoutManager(context));
            // ConfirmationAdapter in "confirm" mode lists the price lines from the price row. Its
            // getResult status and message gate the order button.
            final ConfirmationAdapter confirmation = new ConfirmationAdapter("confirm", context, object);
            priceList.setAdapter(confirmation);

            // give order button function
            orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InformationDialog dialog;

                    // A failed validation only shows its message. The dialog is displayed by the
                    // show call at the end.
                    if (!confirmation.getResult().optBoolean("status")) {
                        dialog = new InformationDialog(context);
                        dialog.showMessage(confirmation.getResult().optString("message"), new InformationDialog.Callback() {
                            @Override
                            public void onClose() {
                            }
                        });
                    } else {
                        // process order
                        String paymentId = object.optString("payment_id");
                        // "1" and "2" go through the PIN check, then confirmation, then
                        // submitOrder. "3" opens the credit checkout. return skips the final show
                        // because no information dialog was created on those paths.
                        switch (paymentId) {
                            case "1":
                            case "2":
                                showPinDialog(object);
                                return;
                            case "3":
                                openCheckout(paymentId);
                                return;
                            default:
                                // Any other payment_id, including an empty one, shows a
                                // not-available message.
                                dialog = new InformationDialog(context);
                                dialog.showMessage("Anda belum memilih/Anda telah memilih metode yang masih dalam tahap pengembangan!", new InformationDialog.Callback() {
                                    @Override
                                    public void onClose() {

                                    }
                                });
                                break;
                        }
                    }

                    dialog.show();
                }
            });
        }
    }

    private class NotificationViewHolder extends BaseViewHolder {

        private TextView titleView, descriptionView, actionView;

        NotificationViewHolder(View view) {
            super(view);
            descriptionView = view.findViewById(R.id.notification_description);
            actionView = view.findViewById(R.id.notification_action);
            titleView = view.findViewById(R.id.notification_title);
        }

        @Override
        void bind(int position) {
            JSONObject data = items.optJSONObject(position);

            // set data by type
            if (data.optInt("type") == TYPE_NOTIFICATION) {
                titleView.setText(R.string.gp_confirmation_notification);
                descriptionView.setText(data.optString("data"));
                actionView.setVisibility(View.GONE);
            } else {
                titleView.setText(R.string.gp_confirmation_notification_warning);
                descriptionView.setText(R.string.gp_confirmation_notification_display);

                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, RewardDetail.class);
                        // Passes a fixed reward key to the detail screen.
                        intent.putExtra("reward", "testuploadphoto");
                        context.startActivity(intent);
                    }
                });
            }


        }
    }

    private class LoyaltyViewHolder extends BaseViewHolder {
        private TextView nameView, valueView;
        private CheckBox checkBox;

        LoyaltyViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.confirmation_point_name);
            valueView = v.findViewById(R.id.confirmation_point_value);
            checkBox = v.findViewById(R.id.confirmation_point_checkbox);
        }

        @Override
        void bind(int position) {
            JSONObject data = items.optJSONObject(position).optJSONObject("data");

            // update check box
            checkBox.setChecked(data.optBoolean("is_checked"));

            // set loyalty name
            nameView.setText(data.optString("description_v2"));
            valueView.setText(data.optString("percentage_description"));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // data is the loyalty master object from the order, so edits the host makes to
                    // it are seen at the next rebuild.
                    orderListener.onLoyaltyClick(data);
                }
            });
        }
    }

    private class LoyaltyWsViewHolder extends BaseViewHolder {
        private TextView nameView, valueView;
        private CheckBox checkBox;

        LoyaltyWsViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.confirmation_point_name);
            valueView = v.findViewById(R.id.confirmation_point_value);
            checkBox = v.findViewById(R.id.confirmation_point_checkbox);
        }

        @Override
        void bind(int position) {
            JSONObject data = items.optJSONObject(position).optJSONObject("data");

            // update check box
            checkBox.setChecked(data.optBoolean("is_checked"));

            // set loyalty name
            nameView.setText(data.optString("text_desc"));
            valueView.setText(data.optString("point_desc"));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // loyalty_ws rows report through onOrderEdit rather than onLoyaltyClick.
                    orderListener.onOrderEdit(data);
                }
            });
        }
    }

    private class ActionViewHolder extends BaseViewHolder {

        private RecyclerView actionList;

        ActionViewHolder(View view) {
            super(view);
            actionList = view.findViewById(R.id.action_payment_root);
        }

        @Override
        void bind(int position) {
            JSONObject data = items.optJSONObject(position);

            actionList.setLayoutManager(new LinearLayoutManager(context));
            // PaymentAdapter receives the whole action row, with the payment, total and point
            // values. A selection whose status_error is true goes to routePayment; any other
            // selection shows its message_error.
            actionList.setAdapter(new PaymentAdapter(context, data, new PaymentAdapter.PaymentListener() {
                @Override
                public void onPaymentSelected(JSONObject data) {
                    if (data.optBoolean("status_error")) {
                        routePayment(data);
                    } else {
                        InformationDialog dialog = new InformationDialog(context);
                        dialog.showMessage(data.optString("message_error"), new InformationDialog.Callback() {
                            @Override
                            public void onClose() {

                            }
                        });
                        dialog.show();
                    }
                }
            }));
        }
    }

    private class EmptyViewHolder extends BaseViewHolder {

        EmptyViewHolder(View view) {
            super(view);
        }

        @Override
        void bind(int position) {

        }
    }

    // supporting method
    private void routePayment(JSONObject data) {
        // Stores the chosen payment_id in the price row so the order button and submitOrder's
        // price branch use it.
        try {
            for (int i = 0; i < items.length(); i++) {
                if (items.optJSONObject(i).optInt("type") == TYPE_PRICE) {
                    items.optJSONObject(i).putOpt("payment_id", data.optString("payment_id"));
                    break;
                }
            }
            Log.d("GP_ANDROID", "GP CONFIRM showPinConfirmation err 3");
            String paymentId = data.optString("payment_id");
            // "3" opens the credit checkout. "31" is split only when the total exceeds the order's
            // credit_plafon; for example 12000 against 10000 leaves 2000, so "31" is used. Any
            // other id goes to the PIN dialog.
            switch (paymentId) {
                case "3":
                    openCheckout("3");
                    break;
                case "31":
                    // credit_plafon is read from the order's top level and must be numeric.
                    // Long.parseLong throws NumberFormatException, which is not a JSONException.
                    if (Long.parseLong(totalPrice) - Long.parseLong(order.optString("credit_plafon")) > 0) {
                        openCheckout("31");
                        break;
                    }
                    openCheckout("3");
                    break;
                default:
                    // The selected payment object must carry total_price and payment_id for the
                    // PIN and confirmation steps.
                    showPinDialog(data);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns on the activity's loading state. Every exit (upload success or error, API success or
     * error, or the outer catch) turns it off again.
     */
    private void submitOrder(String payment) {
        ((PurchaseActivity) context).setLoading(true);

        if (this.filePath != null) {
            // photoFile follows filePath. The "3" and "31" branches below attach it as the foto
            // part.
            this.photoFile = new File(filePath);
            Log.d("1111111111111111111",faceStatus.toString());
        }

        // parse order
        try {
            HashMap<String, String> params = new HashMap<>();
            HashMap<String, File> file = new HashMap<>();

            //Set json order
            params.put("wholesaler_id", "");
            params.put("retail_id", "");
            params.put("accept_half", "");
            params.put("note", "");
            params.put("products", CartHelper.toCartPayload(order.optJSONArray("products")).toString());
            params.put("delivery", "0");
            params.put("payment_type", payment);
            params.put("delivery_action", "");
            params.put("wa_session", ((PurchaseActivity) context).getCart().getWaSession());

            if (!order.optJSONObject("additional").isNull("id_bundle")) {
                params.put("id_bundle", order.optJSONObject("additional").optString("id_bundle"));
            }

            // A known location is required. The exception's message reaches the user through the
            // outer catch dialog.
            if (((PurchaseActivity) context).getLocation() != null) {
                params.put("latitude", ((PurchaseActivity) context).getLocation().getLatitude() + "");
                params.put("longitude", ((PurchaseActivity) context).getLocation().getLongitude() + "");
            } else {
                throw new Exception("Anda perlu mengaktifkan GPS untuk melanjutkan proses belanja!");
            }

            // Gathers parameters by row type, so edits stored in the rows (half flag, note, chosen
            // payment) are what get sent.
            for (int i = 0; i < items.length(); i++) {
                JSONObject object = items.optJSONObject(i);
                switch (object.optInt("type")) {
                    case TYPE_VOUCHER:
                        // A voucher is sent only when it has a status, matching the condition
                        // buildItems used to apply it.
                        if (!object.isNull("data_voucher") && !object.optJSONObject("data_voucher").isNull("status")) {
                            params.put("voucher", object.optJSONObject("data_voucher").toString());
                        }
                        break;
                    case TYPE_ADDITIONAL:
                        // The half flag is sent as "1" or "0" and the free text as the note.
                        params.put("accept_half", object.optBoolean("isHalf") ? "1" : "0");
                        params.put("note", object.optString("info"));
                        break;
                    case TYPE_PAYMENT:
                        // The chosen delivery action is the one selectPaymentOption stored in
                        // order.delivery.
                        if (!order.optJSONObject("delivery").isNull("selected_action")) {
                            params.put("delivery_action", order.optJSONObject("delivery").optJSONObject("selected_action").toString());
                        }
                        break;
                    case TYPE_MEMBER:
                        params.put("wholesaler_id", object.optJSONObject("data").optString("wholesaler_id"));
                        params.put("retail_id", object.optJSONObject("data").optString("id"));
                        break;
                    case TYPE_PRICE:
                        JSONObject jsonPrimary = new JSONObject();
                        JSONArray jsonSecondary = new JSONArray();

                        // Without a split, the primary payment is the price row's payment_id for
                        // the whole total, and the secondary array stays empty.
                        jsonPrimary.putOpt("key", object.optString("payment_id"));
                        jsonPrimary.putOpt("used", object.optString("total_price"));

                        // if payment is split
                        if (object.optString("payment_id").equals("31")) {
                            jsonPrimary.putOpt("key", "3");
                            // For "31" the primary key becomes "3", and the credit headroom is the
                            // member's credit_plafon minus the total.
                            long creditMinPrice = Long.parseLong(object.optJSONObject("member").optString("credit_plafon")) - object.optLong("total_price");

                            if (creditMinPrice < 0) { // total exceeds the credit limit, the rest is paid with method 1

                                // Example: plafon 10000 and total 12000 give -2000. The primary
                                // uses 10000, and a secondary entry of key "1" covers 2000. When
                                // the total fits within the plafon, the primary keeps the full
                                // total.
                                jsonPrimary.putOpt("used", object.optJSONObject("member").optString("credit_plafon")); // set credit_plafond
                                JSONObject data = new JSONObject();
                                data.putOpt("key", "1");
                                data.putOpt("used", Math.abs(creditMinPrice)); // remaining amount as a positive value
                                jsonSecondary.put(data);

                                extraPayments = jsonSecondary;
                            }
                        }

                        params.put("payment_primary", jsonPrimary.toString());
                        params.put("payment_secondary", jsonSecondary.toString());

                        // delivery price after discount
                        long delivery = object.optJSONObject("delivery").optLong("price") - object.optJSONObject("delivery").optLong("delivery_discount");

                        // no negative delivery price
                        delivery = delivery < 0 ? 0 : delivery;

                        params.put("delivery", Long.toString(delivery));

                        //Loyalty data
                        params.put("data_loyalty", object.optJSONArray("loyalty").toString());
                        params.put("rule_loyalty", object.optJSONArray("loyalty_rule").toString());

                        // loyalty_ws data
                        params.put("data_loyalty_ws", object.optJSONArray("loyalty_ws").toString());
                        break;
                    case TYPE_SALES:
                        // Only sent when a salesman phone was scanned into order.additional.
                        if (order.optJSONObject("additional").optString("sales_phone").length() > 0) {
                            // additional salesman here
                            String[] values = order.optJSONObject("additional").optString("sales_phone").split("\\|");

                            // The first pipe part becomes sales_phone in Indonesian format. The
                            // remaining parts are joined by pipes, and latitude and longitude are
                            // appended to them. Example: "A|B|C" gives additional_sales
                            // "B|C|lat|lng", and a single part gives "|lat|lng".
                            params.put("sales_phone", NumberFormatter.toIndonesianPhone(values[0]));

                            StringBuilder phoneBuilder = new StringBuilder();
                            for (int j = 1; j < values.length; j++) {
                                phoneBuilder.append(values[j]);

                                // add separator
                                if (j != values.length - 1) {
                                    phoneBuilder.append("|");
                                }
                            }

                            // add latitude & longitude
                            if (((PurchaseActivity) context).getLocation() != null) {
                                phoneBuilder.append("|").append(((PurchaseActivity) context).getLocation().getLatitude()).
                                        append("|").append(((PurchaseActivity) context).getLocation().getLongitude());
                            }

                            params.put("additional_sales", phoneBuilder.toString());
                        }
                        break;
                }

                // mother's name and face recognition data per payment type
                switch (payment) {
                    case "3":
                        try {
                            // get current time
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            String date = sdf.format(new Date());

                            // get the respective actual name
                            String actualName = ((PurchaseActivity) context).getCart().getMember().optString("nama_ibu");
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                            String storedNamaIbu = preferences.getString("nama_ibu", "-");
                            // Logs only whether a stored value exists, not the value itself.
                            Log.d("nama_ibu_new", storedNamaIbu.equals("-") ? "-" : "<set>");

                            // A non-empty value on the cart's member sends "-". Otherwise the
                            // stored preference value is sent, with "-" as its default.
                            if (actualName.length() != 0) {
                                params.put("nama_ibu", "-");
                            } else {
                                params.put("nama_ibu", storedNamaIbu);
                            }

                            // face recognition
                            params.put("time_policy_lk", date);
                            // The photo and the face flag are attached only when a file was set.
                            if (photoFile != null) {
                                file.put("foto", photoFile);
                                params.put("isface", faceStatus.toString());
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case "31":
                        try {
                            // get current time
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            String date = sdf.format(new Date());

                            // get the respective actual name
                            String actualName = ((PurchaseActivity) context).getCart().getMember().optString("nama_ibu");
                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                            String storedNamaIbu = preferences.getString("nama_ibu", "-");
                            Log.d("nama_ibu_new", (storedNamaIbu.equals("-") ? "-" : "<set>") + ", 2");

                            if (actualName.length() != 0) {
                                params.put("nama_ibu", "-");
                            } else {
                                params.put("nama_ibu", storedNamaIbu);
                            }

                            // face recognition
                            params.put("time_policy_lk", date);

                            // filePath and photoFile are non-null together, because photoFile was
                            // built from filePath at the top.
                            if (filePath != null) {
                                file.put("foto", photoFile);
                                params.put("isface", faceStatus.toString());
                            }
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        // Methods other than "3" and "31" send dashes for both fields.
                        params.put("nama_ibu", "-");
                        params.put("time_policy_lk", "-");
                }
            }

            // With a photo, the order goes to the form endpoint as a multipart request carrying
            // the merchant token header. Without one, it goes through ApiClient below.
            if (filePath != null) {
                loadBaseUrl(context);
                String url = baseUrl + "/grosirpintar/post/order/form";
                Log.d("PREFERRED_URL", baseUrl);
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("token", MerchantHelper.getMerchantData(context, "tn"));
                params.put("version", "1.5");
                params.put("view_id", "/post/order/form");
                // Each upload gets its own queue, stopped once its request finishes.
                final RequestQueue requestQueue = Volley.newRequestQueue(context);
                requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                    @Override
                    public void onRequestFinished(Request<Object> request) {
                        requestQueue.stop();
                    }
                });

                Request<String> multipartRequest = new MultipartRequest(url, photoFile, "foto", params,
                        headerMap,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                ((PurchaseActivity) context).setLoading(false);
                                PopupInfoV2Dialog dialog = new PopupInfoV2Dialog(context);

                                try {
                                    // The result popup's close resets the cart, finishes the
                                    // activity and starts a new PurchaseActivity. A non-JSON
                                    // response becomes a RuntimeException.
                                    dialog.setData(context,
                                            new JSONObject(response).optJSONObject("result"),
                                            new PopupInfoV2Dialog.PopupV2CloseListener() {

                                                @Override
                                                public void onClose() {
                                                    ((PurchaseActivity) context).resetCart();
                                                    ((PurchaseActivity) context).finish();
                                                    Intent intent
                                                            = new Intent(context, PurchaseActivity.class);
                                                    context.startActivity(intent);
                                                }
                                            });
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }


                                dialog.show();
                                Log.d("Upload", "Response: " + response);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Handle the error
                                ((PurchaseActivity) context).setLoading(false);
                                InformationDialog dialog = new InformationDialog(context);
                                // Prefers the "message" field from the error body. getJsonString
                                // returns null when the body is not JSON or lacks that field.
                                NetworkResponse response = error.networkResponse;
                                String message = error.getMessage();
                                if (response != null) {
                                    message = getJsonString(new String(response.data), "message");
                                }
                                dialog.showMessage(message, new InformationDialog.Callback() {
                                    @Override
                                    public void onClose() {

                                    }
                                });
                                dialog.show();
                            }
                        }
                );
                // Set the timeout and retry policy of this request
                multipartRequest.setRetryPolicy(
                        new DefaultRetryPolicy(
                                60000,                    // set the new timeout msec
                                0, // set the new retry count
                                1.0f                       // set the backoff multiplier
                        )
                );

                // Add the request to the RequestQueue
                requestQueue.add(multipartRequest);
            } else {
                // Plain order submission when there is no photo. Success and failure are handled
                // the same way as in the upload branch.
                ApiClient.send(context, "/post/order", params, new ApiClient.ResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Log.d("PostORDERBODY", params.keySet().toString());
                        Log.d("PostORDERResult", response.optJSONObject("result").toString());
                        ((PurchaseActivity) context).setLoading(false);
                        PopupInfoV2Dialog dialog = new PopupInfoV2Dialog(context);
                        dialog.setData(context,
                                response.optJSONObject("result"),
                                new PopupInfoV2Dialog.PopupV2CloseListener() {

                                    @Override
                                    public void onClose() {
                                        ((PurchaseActivity) context).resetCart();
                                        ((PurchaseActivity) context).finish();
                                        Intent intent
                                                = new Intent(context, PurchaseActivity.class);
                                        context.startActivity(intent);
                                    }
                                });

                        dialog.show();
                    }

                    @Override
                    public void onError(JSONObject error) {
                        // Handle the error
                        ((PurchaseActivity) context).setLoading(false);
                        InformationDialog dialog = new InformationDialog(context);
                        Log.d("qqqqqqqqq",error.optString("message"));
                        dialog.showMessage(error.optString("message"), new InformationDialog.Callback() {
                            @Override
                            public void onClose() {

                            }
                        });
                        dialog.show();
                    }
                });
            }

        } catch (Exception e) {
            ((PurchaseActivity) context).setLoading(false);
            InformationDialog dialog = new InformationDialog(context);
            dialog.showMessage(e.getMessage(), new InformationDialog.Callback() {
                @Override
                public void onClose() {

                }
            });
            dialog.show();
        }
    }

    private void showConfirmDialog(String paymentId) {
        ConfirmationDialog dialog = new ConfirmationDialog(context);

        // Only onNext submits. The other two choices just close the dialog, leaving the order
        // unsent.
        dialog.setMessage("Apakah barang yang anda pesan sudah sesuai dengan kebutuhan anda?", new ConfirmationDialog.Callback() {
            @Override
            public void onNext() {
                submitOrder(paymentId);
            }

            @Override
            public void onParent() {

            }

            @Override
            public void onDenied() {

            }
        });


        dialog.show();
    }

    private void showPinDialog(JSONObject data) {
        Log.d("GP_ANDROID", "GP CONFIRM showPinConfirmation 3");
        PinDialog dialog = new PinDialog(context);
        // The PIN dialog displays the total from data. On confirm, the order question follows,
        // using data's payment_id.
        dialog.configure(context, data.optString("total_price"), new PinDialog.Callback() {
            @Override
            public void onConfirm() {
                showConfirmDialog(data.optString("payment_id"));
            }

            @Override
            public void onCancel() {
                // do nothing
            }
        });
        dialog.show();
    }

    private void openCheckout(String payment) {
        Log.d("payment_id", payment);
        try {

            JSONArray cart = ((PurchaseActivity) context).getCart().getCart();

            Log.d("ADAPTER_KREDIT", " showSummaryData cartArray " + cart.toString());

            try {
                JSONObject item;
                JSONArray cartData = new JSONArray();

                boolean flag = false;
                // Every cart item must have a positive quantity, and the first empty one aborts
                // with its name in the message. Example: one item at quantity 0 forwards nothing.
                for (int i = 0; i < cart.length(); i++) {
                    item = cart.optJSONObject(i);

                    if (item.optInt("quantity") <= 0) {
                        // show error
                        throw new UnsupportedOperationException("Produk " + item.optString("name") + " tidak boleh kosong!");
                    }

                    // add to array
                    cartData.put(item);
                    flag = true;
                }

                // At least one item is required. The credit confirmation receives the cart, the
                // delivery, the cached totals, the half flag and the note.
                if (flag) {
                    ((PurchaseActivity) context).loadCreditConfirmation(null, cartData, order.optJSONObject("delivery"), order.optJSONObject("data_voucher"), payment, halfChecked, note, totalPrice, productTotal, payment);
                } else {
                    // show error
                    throw new UnsupportedOperationException("Tidak ada produk di dalam keranjang anda, silahkan melakukan pembelian di halaman yang disediakan.");
                }
            } catch (Exception e) {
                // show error dialog
                InformationDialog dialog = new InformationDialog(context);
                dialog.showMessage(e.getMessage(), new InformationDialog.Callback() {
                    @Override
                    public void onClose() {

                    }
                });
                dialog.show();
            }

            // Outer exceptions, including a context that is not a PurchaseActivity, are dropped.
            Log.d("ADAPTER_KREDIT", " AdapterConfirmation confirmationData " + ((PurchaseActivity) context).getCart().getCart().toString());
        } catch (Exception e) {

        }
    }

    /**
     * index is the payment row's position, and key is the chosen option's index within that row's
     * payments.
     */
    private void selectPaymentOption(int index, int key) {
        // show payment option
        try {
            // reset
            for (int i = 0; i < order.optJSONObject("loyalty").optJSONArray("master").length(); i++) {
                if (order.optJSONObject("loyalty").optJSONArray("master").optJSONObject(i).optInt("id_loyalty") == 1001) {
                    order.optJSONObject("loyalty").optJSONArray("master").optJSONObject(i).putOpt("is_checked", false);
                    order.optJSONObject("loyalty").optJSONArray("master").optJSONObject(i).putOpt("used", 0);
                    break;
                }
            }

            // change values
            for (int i = 0; i < items.optJSONObject(index).optJSONArray("payments").length(); i++) {
                JSONObject data = items.optJSONObject(index).optJSONArray("payments").optJSONObject(i);
                String text;
                boolean flag = false;

                // Marks the pick, stores it as the order's selected_action, and sets the delivery
                // price: "0" when its key is false, otherwise the delivery's temp_price. Every
                // other option is unmarked.
                if (i == key) {
                    data.putOpt("is_selected", true);
                    order.optJSONObject("delivery").putOpt("selected_action", data);

                    if (!data.optBoolean("key")) {
                        text = "0";
                        data = order.optJSONObject("delivery");
                    } else {
                        data = order.optJSONObject("delivery");
                        text = order.optJSONObject("delivery").optString("temp_price");
                    }

                    data.putOpt("price", text);
                } else {
                    data.putOpt("is_selected", flag);
                }
            }

            // rebuild items and update view
            buildItems(order);
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent as isface with the photo. It must be set whenever a file path is set.
     */
    public void setFaceStatus(Boolean faceStatus) {
        this.faceStatus = faceStatus;
    }
    /**
     * A non-null path makes submitOrder upload that file as multipart.
     */
    public void setFilePath(String path) {
        this.filePath = path;
    }
    /**
     * Returns the named field as a string, or null when the text is not JSON or lacks that field.
     */
    public String getJsonString(String responseString, String targetString) {
        try {
            JSONObject jsonObject = new JSONObject(responseString);
            return jsonObject.getString(targetString);
        } catch (JSONException e) {
            e.printStackTrace();
            return null; // Return null in case of an error
        }
    }

}
