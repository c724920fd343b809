/*
 * Shows a credit order confirmation as a RecyclerView and submits the order once the user
 * confirms. The constructor merges payment, loyalty, address, delivery and voucher data into the
 * order JSON. buildItems then flattens that JSON into the items array of typed rows and computes
 * the grand total kept in totalPriceText. Tapping the subtotal row's button opens a PIN dialog,
 * then a yes/no dialog, then submitOrder, which turns the rows into form parameters. With a photo
 * path set beforehand through setPhotoPath, the order is sent as a Volley multipart upload;
 * otherwise it goes through ApiClient, and on success the cart is reset and PurchaseActivity
 * restarted.
 */
package app.checkout;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.solrilin.api.ApiClient;
import app.solrilin.api.CartHelper;
import app.solrilin.api.CircleTransform;
import app.solrilin.api.MultipartRequest;
import app.solrilin.api.NumberFormatter;
import app.solrilin.api.PriceCalculator;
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
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import pindialog.CreditPinDialog;
import app.purchase.SelfieCaptureFragment;
import app.util2.MerchantHelper;
/**
 * Every row is read from the items array by position. The context must be a PurchaseActivity,
 * because loading state, cart, location and the restart are all reached by casting it.
 */
public class CreditConfirmAdapter extends RecyclerView.Adapter<CreditConfirmAdapter.BaseHolder> {
    private Context context;

    /**
     * These numbers are the same values buildItems stores under "type" and onCreateViewHolder
     * switches on. Only 1, 3, 6, 17 and 18 get their own holder.
     */
    private final int viewTypeMember = 1;
    private final int viewType2 = 2;
    private final int viewTypeProduct = 3;
    private final int viewType4 = 4;
    private final int viewTypePayment = 6;
    private final int viewType7 = 7;
    private final int viewType9 = 9;
    private final int viewTypeLoyalty = 10;
    private final int viewType11 = 11;
    private final int viewType12 = 12;
    private final int viewType13 = 13;
    private final int viewTypeSalesPhone = 14;
    private final int viewType15 = 15;
    private final int viewType16 = 16;
    private final int viewTypeInfo = 17;
    private final int viewTypeSubtotal = 18;


    /**
     * Static, so it is shared by all instances. It is assigned only in loadBaseUrl, which
     * submitOrder calls just before buildUploadRequest. Building the request before that call
     * would concatenate "null" into the URL.
     */
    private static String baseUrl;
    private OrderListener listener;
    /**
     * Rows in display order: member (1), header text (17), one row per product (3), one per
     * visible loyalty entry (10), the payment summary (6) and the subtotal with the buy button
     * (18).
     */
    private JSONArray items;
    /**
     * The caller's object is changed in place: the constructor adds keys, and buildItems rewrites
     * voucher status and marks each product with a type.
     */
    private JSONObject orderData;
    private JSONObject address;
    private JSONObject payments;
    private JSONObject loyalty;
    private String creditPlafon;
    private JSONObject delivery;
    private JSONObject description;
    private JSONObject voucher;
    private String note;
    private String paymentId;
    /**
     * Holds the constructor's totalPrize and is sent as the amount used from the primary payment.
     * For payment id 31 it is parsed with Long.parseLong, so there it must be a plain integer
     * string.
     */
    private String usedCredit;
    /**
     * Null counts as not accepted; the value is sent as "1" or "0".
     */
    private Boolean acceptHalf;
    /**
     * Grand total computed by buildItems and shown in the PIN dialog.
     */
    private String totalPriceText;
    private String confirmationCode;
    /**
     * May be null; it is only used to retake the photo from the PIN dialog.
     */
    private SelfieCaptureFragment dialogHost;
    /**
     * Set from outside. Whenever photoPath is set, submitOrder calls toString on this, so it must
     * be non-null by then.
     */
    private Boolean faceDetected;
    /**
     * A non-null path switches submitOrder to the multipart upload route.
     */
    private String photoPath;
    /**
     * Created from photoPath at submit time and sent as the "foto" part of the upload.
     */
    File photoFile;

    /**
     * Builds a multipart POST of the form params, with photoFile as the "foto" part and the given
     * headers, aimed at the order form path under baseUrl. A success shows the result popup; a
     * failure shows the server's message.
     */
    private MultipartRequest buildUploadRequest(HashMap<String, String> params, Map<String, String> headers) {
        MultipartRequest request = new MultipartRequest(baseUrl + "/grosirpintar/post/order/form", photoFile, "foto",
                params, headers, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("PostResponse", response.toString());
                ((PurchaseActivity) context).setLoading(false);
                PopupInfoV2Dialog popup = new PopupInfoV2Dialog(context);
                try {
                    // The popup receives the body's "result" object. Closing it clears the cart,
                    // finishes this activity and starts a fresh PurchaseActivity.
                    popup.setData(context, new JSONObject(response).optJSONObject("result"),
                            new PopupInfoV2Dialog.PopupV2CloseListener() {
                        @Override
                        public void onClose() {
                            ((PurchaseActivity) context).resetCart();
                            ((PurchaseActivity) context).finish();
                            Intent intent = new Intent(context, PurchaseActivity.class);
                            context.startActivity(intent);
                        }
                    });
                } catch (JSONException e) {
                    // A success body that is not valid JSON is rethrown unchecked, so popup.show
                    // is never reached.
                    throw new RuntimeException(e);
                }
                popup.show();
                Log.d("Upload", "Response: " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ((PurchaseActivity) context).setLoading(false);
                InformationDialog dialog = new InformationDialog(context);
                NetworkResponse networkResponse = error.networkResponse;
                // Errors such as timeouts carry no response body
                String message = networkResponse != null
                        ? getJsonValue(new String(networkResponse.data), "message")
                        : error.getMessage();
                dialog.showMessage(message, new InformationDialog.Callback() {
                    @Override
                    public void onClose() {}
                });
                dialog.show();
            }
        });
        // Uses a 60-second timeout, zero retries and a backoff multiplier of 1.0, so Volley never
        // resends the order form after a timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        return request;
    }


    /**
     * Stores the inputs and attaches them to orderData before building the rows. delivery must be
     * non-null, since it is logged with toString here and read again in submitOrder and
     * SubtotalHolder.
     */
    public CreditConfirmAdapter(Context context, SelfieCaptureFragment dialog, JSONObject orderData, JSONObject payments, JSONObject loyalty, String creditPlafon, JSONObject address, JSONObject description, JSONObject delivery, JSONObject voucher,
                                String paymentId, Boolean isHalfData, String note, String totalPrize, String confirmationCode, OrderListener listener) {
        this.context = context;
        this.dialogHost = dialog;
        this.listener = listener;
        this.orderData = orderData;
        this.payments = payments;
        this.loyalty = loyalty;
        this.creditPlafon = creditPlafon;
        this.address = address;
        this.description = description;
        this.delivery = delivery;
        this.voucher = voucher;
        this.paymentId = paymentId;
        this.acceptHalf = isHalfData;
        this.note = note;
        this.usedCredit = totalPrize;
        this.confirmationCode = confirmationCode;

        Log.d("delivery","Delivery: "+delivery.toString()+" payment_id: "+paymentId+" isHalfdata :"+isHalfData
                + " total_price :"+totalPrize+", note :"+note);
        try {
            // putOpt does nothing when the value is null, so a null argument leaves any entry
            // already in orderData under that key untouched.
            orderData.putOpt("payments", payments);
            orderData.putOpt("loyalty", loyalty);
            orderData.putOpt("credit_plafon", creditPlafon);
            orderData.putOpt("address", address);
            orderData.putOpt("description", description);
            orderData.putOpt("delivery", delivery);
            // The same voucher object goes under both keys; buildItems reads "voucher".
            orderData.putOpt("data_voucher", voucher);
            orderData.putOpt("voucher", voucher);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        // Rows are built once here. getItemCount and getItemViewType depend on items being
        // non-null.
        buildItems(orderData);
    }

    /**
     * Collects the form fields by walking every row, then sends them. Fields written inside the
     * loop are overwritten on each pass, so the last row's values are the ones sent.
     */
    private void submitOrder(String paymentType) {
        Log.d("payment_id", paymentType);
        ((PurchaseActivity) context).setLoading(true);
        JSONArray products = orderData.optJSONArray("products");
        // photoFile is only created when a path is set. faceDetected is dereferenced here, so it
        // must already be set.
        if (photoPath != null) {
            this.photoFile = new File(photoPath);
            Log.d("HasilDeteksi", this.faceDetected.toString());
        }
        try {
            final HashMap<String, String> params = new HashMap<>();
            HashMap<String, File> files = new HashMap<>();
            // Placeholders keep these keys present even when no row overwrites them. The member
            // row fills both IDs, and the loop fills accept_half and note.
            params.put("wholesaler_id", "");
            params.put("retail_id", "");
            params.put("accept_half", "");
            params.put("note", "");
            // The product list is converted by CartHelper; if products are missing, "[]" is sent.
            params.put("products", products != null ? CartHelper.toCheckoutPayload(products).toString() : new JSONArray().toString());
            // Starts at "0" and is replaced by the payment row's clamped delivery cost.
            params.put("delivery", "0");
            params.put("payment_type", paymentId);
            params.put("delivery_action", "");
            params.put("wa_session", ((PurchaseActivity) context).getCart().getWaSession());
            // orderData must hold an "additional" object, since it is dereferenced here. id_bundle
            // is sent only when present and non-null.
            if (!orderData.optJSONObject("additional").isNull("id_bundle")) {
                params.put("id_bundle", orderData.optJSONObject("additional").optString("id_bundle"));
            }
            // Without a location fix this throws. The outer catch then clears loading and shows
            // the message, and no request is sent.
            if (((PurchaseActivity) context).getLocation() == null) {
                throw new Exception("Anda perlu mengaktifkan GPS untuk melanjutkan proses belanja!");
            }
            params.put("latitude", "" + ((PurchaseActivity) context).getLocation().getLatitude());
            params.put("longitude", "" + ((PurchaseActivity) context).getLocation().getLongitude());

            // Types 1, 6 and 14 add their own fields. The fields after those branches are
            // rewritten for every row. With buildItems' order the last row is the subtotal row, so
            // credit_amount ends up as that row's total_price, the product total.
            for (int i = 0; i < this.items.length(); i++) {
                JSONObject item = this.items.optJSONObject(i);
                int type = item.optInt("type");
                if (type == 1) {
                    params.put("wholesaler_id", item.optJSONObject("data").optString("wholesaler_id"));
                    params.put("retail_id", item.optJSONObject("data").optString("id"));
                } else if (type == 6) {
                    // The primary payment starts as the row's payment id, with usedCredit as the
                    // amount.
                    JSONObject primaryPayment = new JSONObject();
                    JSONArray secondaryPayments = new JSONArray();
                    primaryPayment.putOpt("key", item.optString("payment_id"));
                    primaryPayment.putOpt("used", usedCredit);
                    JSONObject secondaryPayment = new JSONObject();
                    long deliveryPrice = 0L;
                    // For "31" the key becomes "3". Example: creditPlafon "500000" and usedCredit
                    // "650000" give remaining -150000, so primary used becomes 500000 and a key
                    // "1" entry with 150000 is added. With usedCredit "400000", remaining is
                    // 100000 and no secondary entry is added.
                    if (item.optString("payment_id").equals("31")) {
                        // Whatever exceeds the credit limit is paid with payment key 1
                        primaryPayment.putOpt("key", "3");
                        long remaining = Long.parseLong(creditPlafon) - Long.parseLong(usedCredit);
                        if (remaining < 0L) {
                            primaryPayment.putOpt("used", creditPlafon);
                            secondaryPayment.putOpt("key", "1");
                            secondaryPayment.putOpt("used", Math.abs(remaining));
                            secondaryPayments.put(secondaryPayment);
                        }
                    }
                    // For "31", optLong on an empty secondary object gives 0. So a total of 700000
                    // with a 150000 secondary gives 550000, and with no secondary it stays 700000.
                    // Other ids parse the total_price string.
                    primaryPayment.putOpt("credit_amount",
                            item.optString("payment_id").equals("31")
                            ? item.optLong("total_price") - secondaryPayment.optLong("used")
                            : Long.parseLong(item.optString("total_price")));
                    Log.d("primaryPayment", primaryPayment.toString());
                    params.put("payment_primary", primaryPayment.toString());
                    params.put("payment_secondary", secondaryPayments.toString());
                    // The cost is clamped at zero: price 20000 with discount 25000 gives -5000,
                    // which is sent as "0".
                    long deliveryCost = delivery.optLong("price") - delivery.optLong("delivery_discount");
                    if (deliveryCost >= 0L) {
                        deliveryPrice = deliveryCost;
                    }
                    params.put("delivery", Long.toString(deliveryPrice));
                    // All three arrays must be on the payment row. A missing one makes toString
                    // throw, and the outer catch turns that into an error dialog.
                    params.put("data_loyalty", item.optJSONArray("loyalty").toString());
                    params.put("rule_loyalty", item.optJSONArray("loyalty_rule").toString());
                    params.put("data_loyalty_ws", item.optJSONArray("loyalty_ws").toString());
                } else if (type == 14 && orderData.optJSONObject("additional").optString("sales_phone").length() > 0) {
                    // The first part is the sales phone, the rest plus the location goes to additional_sales
                    String[] salesParts = orderData.optJSONObject("additional").optString("sales_phone").split("\\|");
                    params.put("sales_phone", NumberFormatter.toIndonesianPhone(salesParts[0]));
                    StringBuilder builder = new StringBuilder();
                    for (int j = 1; j < salesParts.length; j++) {
                        builder.append(salesParts[j]);
                        if (j != salesParts.length - 1) {
                            builder.append("|");
                        }
                    }
                    if (((PurchaseActivity) context).getLocation() != null) {
                        builder.append("|");
                        builder.append(((PurchaseActivity) context).getLocation().getLatitude());
                        builder.append("|");
                        builder.append(((PurchaseActivity) context).getLocation().getLongitude());
                    }
                    params.put("additional_sales", builder.toString());
                }
                // Sent only for a row whose data_voucher has a non-null status; buildItems puts
                // data_voucher only on the payment row.
                if (!item.isNull("data_voucher") && !item.optJSONObject("data_voucher").isNull("status")) {
                    params.put("voucher", item.optJSONObject("data_voucher").toString());
                }
                // A null acceptHalf is treated as not accepted.
                Boolean halfAccepted = acceptHalf;
                if (halfAccepted != null && halfAccepted) {
                    params.put("accept_half", "1");
                } else {
                    params.put("accept_half", "0");
                }
                params.put("note", note);
                params.put("credit_amount", item.optString("total_price"));
                Log.d("credit_amount", item.optString("total_price"));
                // Sent only when delivery has a non-null selected_action.
                if (!delivery.isNull("selected_action")) {
                    params.put("delivery_action", delivery.optJSONObject("selected_action").toString());
                }
                // paymentType is the paymentId passed on through showConfirmation. "3" and "31"
                // send the current local time as yyyy-MM-dd HH:mm:ss, nama_ibu, and isface when
                // there is a photo. Every other type sends "-" for nama_ibu and time_policy_lk.
                switch (paymentType) {
                    case "3":
                        try {
                            String policyTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                    .format(new Date());
                            String motherName = ((PurchaseActivity) context).getCart().getMember().optString("nama_ibu");
                            String savedMotherName = PreferenceManager.getDefaultSharedPreferences(context)
                                    .getString("nama_ibu", "-");
                            // The stored preference (default "-") is used only when the member's
                            // own nama_ibu is empty; otherwise "-" is sent.
                            if (motherName.isEmpty()) {
                                params.put("nama_ibu", savedMotherName);
                            } else {
                                params.put("nama_ibu", "-");
                            }
                            params.put("time_policy_lk", policyTime);
                            File file = this.photoFile;
                            if (file != null) {
                                files.put("foto", file);
                                Boolean face = this.faceDetected;
                                params.put("isface", face.toString());
                            }
                        } catch (Exception ignored) {
                        }
                        break;
                    case "31":
                        try {
                            String policyTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                                    .format(new Date());
                            String motherName = ((PurchaseActivity) context).getCart().getMember().optString("nama_ibu");
                            String savedMotherName = PreferenceManager.getDefaultSharedPreferences(context)
                                    .getString("nama_ibu", "-");
                            Log.d("nama_ibu_new", savedMotherName + ", 2");
                            if (motherName.isEmpty()) {
                                params.put("nama_ibu", savedMotherName);
                            } else {
                                params.put("nama_ibu", "-");
                            }
                            params.put("time_policy_lk", policyTime);
                            // Unlike case "3", this branch tests photoPath rather than photoFile;
                            // both are set together earlier in this method.
                            if (photoPath != null) {
                                files.put("foto", this.photoFile);
                                Boolean face = this.faceDetected;
                                params.put("isface", face.toString());
                            }
                        } catch (Exception ignored) {
                        }
                        break;
                    default:
                        params.put("nama_ibu", "-");
                        params.put("time_policy_lk", "-");
                        break;
                }
            }

            // The photo route loads the base URL first, takes the token header from merchant data,
            // and adds the version and view_id fields that the multipart endpoint receives.
            if (photoPath != null) {
                loadBaseUrl(context);
                Log.d("PREFERRED_URL", baseUrl);
                Map<String, String> headers = new HashMap<>();
                headers.put("token", MerchantHelper.getMerchantData(context, "tn"));
                params.put("version", "1.5");
                params.put("view_id", "/post/order/form");
                // A new queue is made for each upload and stopped once its request finishes,
                // whether it succeeded or failed.
                final RequestQueue queue = Volley.newRequestQueue(context);
                queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
                    @Override
                    public void onRequestFinished(Request<Object> request) {
                        queue.stop();
                    }
                });
                Log.d("BODYREQUEST", params.toString());
                queue.add(buildUploadRequest(params, headers));
                // Returning here keeps the ApiClient route from also sending the order.
                return;
            }
            // Without a photo, the same params are posted through ApiClient to "/post/order".
            // Success and error are handled the same way as in buildUploadRequest.
            ApiClient.send(context, "/post/order", params, new ApiClient.ResponseListener() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.d("PostORDERBODY", params.toString());
                    Log.d("PostORDERResult", response.optJSONObject("result").toString());
                    ((PurchaseActivity) context).setLoading(false);
                    PopupInfoV2Dialog popup = new PopupInfoV2Dialog(context);
                    popup.setData(context, response.optJSONObject("result"), new PopupInfoV2Dialog.PopupV2CloseListener() {
                        @Override
                        public void onClose() {
                            ((PurchaseActivity) context).resetCart();
                            ((PurchaseActivity) context).finish();
                            Intent intent = new Intent(context, PurchaseActivity.class);
                            context.startActivity(intent);
                        }
                    });
                    popup.show();
                }

                @Override
                public void onError(JSONObject response) {
                    ((PurchaseActivity) context).setLoading(false);
                    InformationDialog dialog = new InformationDialog(context);
                    Log.d("qqqqqqqqq", response.optString("message"));
                    dialog.showMessage(response.optString("message"), new InformationDialog.Callback() {
                        @Override
                        public void onClose() {}
                    });
                    dialog.show();
                }
            });
        } catch (Exception e) {
            ((PurchaseActivity) context).setLoading(false);
            InformationDialog dialog = new InformationDialog(context);
            dialog.showMessage(e.getMessage(), new InformationDialog.Callback() {
                @Override
                public void onClose() {}
            });
            dialog.show();
        }
    }

    /**
     * Assigns the static baseUrl read by buildUploadRequest, so it must run before that method.
     */
    private static void loadBaseUrl(Context context) {
        context.getSharedPreferences("TokoPintar", Context.MODE_PRIVATE).getBoolean("url_access", true);
        baseUrl = "https://api.shop.example";
    }

    /**
     * Only onNext submits the order; denying or choosing the parent option just closes the dialog.
     */
    private void showConfirmation(String paymentType) {
        ConfirmationDialog dialog = new ConfirmationDialog(context);
        dialog.setMessage("Apakah barang yang anda pesan sudah sesuai dengan kebutuhan anda?", new ConfirmationDialog.Callback() {
            @Override
            public void onDenied() {}

            @Override
            public void onParent() {}

            @Override
            public void onNext() {
                submitOrder(paymentType);
            }
        });
        dialog.show();
    }

    /**
     * Shows totalPriceText, creditPlafon and confirmationCode. Confirming leads to
     * showConfirmation with the stored paymentId; data is only logged.
     */
    private void showPinDialog(JSONObject data) {
        Log.d("dataaaaaa", data.toString());
        // A one-element final array lets the photo callback, created inside the constructor call,
        // reach the dialog once it is assigned. The null check covers a callback made before
        // assignment.
        final CreditPinDialog[] pinDialog = new CreditPinDialog[1];
        pinDialog[0] = new CreditPinDialog(context, new CreditPinDialog.PhotoCallback() {
            @Override
            public void onTakePhoto() {
                if (dialogHost != null && pinDialog[0] != null) {
                    dialogHost.retakePhoto(pinDialog[0]);
                }
            }
        });
        pinDialog[0].setup(context, totalPriceText, creditPlafon, confirmationCode, new CreditPinDialog.ResultCallback() {
            @Override
            public void onConfirm() {
                try {
                    showConfirmation(paymentId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {}
        });
        // Back and outside touches cannot dismiss it; it closes only through its own callbacks.
        pinDialog[0].setCancelable(false);
        pinDialog[0].show();
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's "type" field is the view type. A missing type gives 0, which
        // onCreateViewHolder maps to EmptyHolder.
        return items.optJSONObject(position).optInt("type");
    }

    /**
     * Rebuilds items from data and computes the totals. Null data throws
     * UnsupportedOperationException, which the JSONException catch does not handle, so it reaches
     * the caller. delivery, voucher, products and loyalty.master are dereferenced directly and
     * must be present.
     */
    public void buildItems(JSONObject data) {
        try {
            if (data == null) {
                throw new UnsupportedOperationException("DATA TIDAK VALID!");
            }
            this.items = new JSONArray();
            JSONObject memberItem = new JSONObject();
            memberItem.putOpt("type", 1);
            memberItem.putOpt("data", data.optJSONObject("member"));
            this.items.put(memberItem);
            JSONObject infoItem = new JSONObject();
            infoItem.putOpt("type", 17);
            infoItem.putOpt("text", "Summary Harga Produk Dengan Pembayaran Tempo");
            this.items.put(infoItem);
            // The delivery cost is clamped at zero before it is added to the order's total_price.
            long deliveryCost = data.optJSONObject("delivery").optLong("price")
                    - data.optJSONObject("delivery").optLong("delivery_discount");
            long deliveryPrice = deliveryCost < 0L ? 0L : deliveryCost;
            long totalPrice = data.optLong("total_price") + deliveryPrice;
            // A null voucher status leaves the total unchanged.
            if (!data.optJSONObject("voucher").isNull("status")) {
                // Delivery vouchers only apply when the order is sent to the shop
                if (data.optJSONObject("voucher").optJSONObject("data").optString("identity_code")
                        .contains("delivery") && data.optJSONObject("voucher").optInt("temp_status") == 1) {
                    String message;
                    // When selected_action.key is false, the voucher is cleared and given a
                    // message. When it is true, voucher_price is restored from temp_price.
                    if (!data.optJSONObject("delivery").optJSONObject("selected_action").optBoolean("key")) {
                        data.optJSONObject("voucher").putOpt("status", 0);
                        data.optJSONObject("voucher").putOpt("voucher_price", 0);
                        message = "Voucher ini hanya valid untuk pesanan dengan metode pengambilan KIRIM KE TOKO.";
                    } else {
                        data.optJSONObject("voucher").putOpt("status", 1);
                        data.optJSONObject("voucher")
                                .putOpt("voucher_price", data.optJSONObject("voucher").optLong("temp_price"));
                        message = "success";
                    }
                    data.optJSONObject("voucher").putOpt("message", message);
                }
                if (data.optJSONObject("voucher").optInt("status") == 1) {
                    totalPrice -= data.optJSONObject("voucher").optLong("voucher_price");
                }
            }
            JSONArray products = data.optJSONArray("products");
            Log.d("products", products.toString());
            long productTotal = 0L;
            // Each product is marked type 3 in place and its credit price is summed. A non-numeric
            // price throws NumberFormatException, which the JSONException catch does not handle.
            for (int i = 0; i < products.length(); i++) {
                products.optJSONObject(i).putOpt("type", 3);
                productTotal += Long.parseLong(PriceCalculator.calculateCreditPrice(products.optJSONObject(i)));
                this.items.put(products.optJSONObject(i));
            }
            JSONArray loyaltyMaster = data.optJSONObject("loyalty").optJSONArray("master");
            // Every master entry's "used" is subtracted whether or not it is visible. Only visible
            // entries get a type-10 row, and that row renders through EmptyHolder.
            for (int i = 0; i < loyaltyMaster.length(); i++) {
                if (loyaltyMaster.optJSONObject(i).optBoolean("is_visible")) {
                    JSONObject loyaltyItem = new JSONObject();
                    loyaltyItem.putOpt("type", 10);
                    loyaltyItem.putOpt("data", loyaltyMaster.optJSONObject(i));
                    this.items.put(loyaltyItem);
                }
                totalPrice -= loyaltyMaster.optJSONObject(i).optLong("used");
            }
            // Example: total_price 100000, delivery 20000 minus 5000, a 10000 voucher and 5000
            // loyalty used give 100000. Adding a product credit sum of 80000 makes the grand total
            // 180000.
            long grandTotal = totalPrice + productTotal;
            totalPriceText = String.valueOf(grandTotal);
            JSONObject paymentItem = new JSONObject();
            paymentItem.putOpt("type", 6);
            paymentItem.putOpt("data_voucher", data.optJSONObject("voucher"));
            paymentItem.putOpt("payment_id", paymentId);
            paymentItem.putOpt("member", data.optJSONObject("member"));
            paymentItem.putOpt("delivery", delivery);
            paymentItem.putOpt("total_price_product", productTotal);
            paymentItem.putOpt("total_price", grandTotal);
            long adminTotal = 0L;
            // A second pass sums each product's credit markup. The admin fields are set only when
            // that sum is non-zero: 8000 out of 180000 gives total_price_non_admin 172000.
            for (int i = 0; i < products.length(); i++) {
                products.optJSONObject(i).putOpt("type", 3);
                adminTotal += Long.parseLong(PriceCalculator.calculateCreditUpPrice(products.optJSONObject(i)));
            }
            if (adminTotal != 0L) {
                paymentItem.putOpt("total_price_admin", adminTotal);
                paymentItem.putOpt("total_price_non_admin", grandTotal - adminTotal);
            }
            paymentItem.putOpt("loyalty", data.optJSONObject("loyalty").optJSONArray("master"));
            paymentItem.putOpt("loyalty_rule", data.optJSONObject("loyalty").optJSONArray("rule"));
            paymentItem.putOpt("loyalty_ws", data.optJSONArray("loyalty_ws"));
            this.items.put(paymentItem);
            Log.d("ADAPTER_KREDIT", " viewArray.put " + this.items.toString());
            // The subtotal row carries only the product total. Delivery is added when the row is
            // bound, and the member comes from the cart.
            JSONObject subtotalItem = new JSONObject();
            subtotalItem.putOpt("type", 18);
            subtotalItem.putOpt("total_price", productTotal);
            subtotalItem.putOpt("member", ((PurchaseActivity) context).getCart().getMember());
            this.items.put(subtotalItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // Each holder reads its own row from items by position.
        holder.bind(position);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 10 and any unknown type fall to EmptyHolder, whose bind does nothing.
        switch (viewType) {
            case 1:
                return new MemberHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_member_header, parent, false));
            case 3:
                return new ProductHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_confirmation_product_kredit, parent, false));
            case 6:
                return new PriceHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_confirmation_price, parent, false));
            case 17:
                return new InfoHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_confirmation_kredit, parent, false));
            case 18:
                return new SubtotalHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_cart_subtotal_kredit, parent, false));
            default:
                return new EmptyHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_empty_viewholder, parent, false));
        }
    }

    /**
     * Must be set before the buy flow whenever a photo path is set, since submitOrder calls
     * toString on it.
     */
    public void setFaceDetected(Boolean faceDetected) {
        this.faceDetected = faceDetected;
    }

    /**
     * Must be set before the buy flow. A non-null path makes submitOrder use the multipart upload.
     */
    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    /**
     * Returns null when the text is not a JSON object or has no such key.
     */
    public String getJsonValue(String json, String key) {
        try {
            return new JSONObject(json).getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Has no methods; the adapter only stores the instance it is given.
     */
    public interface OrderListener {}

    /**
     * Binds the member row's "data" object: name, local-format phone, balance as "Rp. " with
     * thousands grouping, and a circular Picasso image.
     */
    private class MemberHolder extends BaseHolder {
        private TextView name;
        private TextView phone;
        private TextView balance;
        private ImageView image;

        MemberHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.member_name);
            phone = (TextView) view.findViewById(R.id.member_phone);
            balance = (TextView) view.findViewById(R.id.member_balance);
            image = (ImageView) view.findViewById(R.id.member_image);
        }

        @Override
        void bind(int position) {
            JSONObject item = items.optJSONObject(position);
            name.setText(item.optJSONObject("data").optString("name"));
            phone.setText(NumberFormatter.toLocalPhone(item.optJSONObject("data").optString("phone")));
            String balanceText = "Rp. " + NumberFormatter.formatThousands(item.optJSONObject("data").optString("balance"));
            balance.setText(balanceText);
            Picasso.get().load(item.optJSONObject("data").optString("image")).transform(new CircleTransform()).into(image);
        }
    }

    private class InfoHolder extends BaseHolder {
        private TextView header;

        InfoHolder(View view) {
            super(view);
            header = (TextView) view.findViewById(R.id.info_header);
        }

        @Override
        void bind(int position) {
            JSONObject item = items.optJSONObject(position);
            header.setText(item.optString("text"));
        }
    }

    private class ProductHolder extends BaseHolder {
        private TextView name;
        private TextView price;
        private TextView creditPrice;
        private TextView unit;
        private ImageView image;

        ProductHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.confirmation_product_name);
            price = (TextView) view.findViewById(R.id.confirmation_product_price);
            creditPrice = (TextView) view.findViewById(R.id.confirmation_product_price_kredit);
            unit = (TextView) view.findViewById(R.id.confirmation_product_unit);
            image = (ImageView) view.findViewById(R.id.confirmation_product_image);
        }

        /**
         * The price view shows the bold credit price. The second view shows calculatePrice per the
         * first unit level in parentheses.
         */
        @Override
        void bind(int position) {
            JSONObject item = items.optJSONObject(position);
            Log.d("ADAPTER_KREDIT", " data " + item.toString());
            Picasso.get().load(item.optString("img_tiny")).fit().placeholder(R.drawable.gp_ic_baseline_placeholder)
                    .into(image);
            name.setText(item.optString("name"));
            String priceText = "Rp. " + NumberFormatter.formatThousands(PriceCalculator.calculateCreditPrice(item));
            SpannableString priceSpan = new SpannableString(priceText);
            priceSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, priceText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            price.setText(priceSpan);
            String creditText = "Rp. " + NumberFormatter.formatThousands(PriceCalculator.calculatePrice(item));
            SpannableString creditSpan = new SpannableString(creditText);
            creditSpan.setSpan(new StyleSpan(Typeface.ITALIC), 0, creditText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            // unit_level must be present. An empty array shows "Error" instead of a unit name.
            creditPrice.setText(" (" + creditSpan + "/ " + (item.optJSONArray("unit_level").length() > 0
                    ? item.optJSONArray("unit_level").optJSONObject(0).optString("text") : "Error") + ")");
            // The quantity comes from PriceCalculator.getTotalQuantity and is joined with the
            // first unit level's text.
            String unitText = item.optJSONArray("unit_level").length() > 0
                    ? NumberFormatter.formatThousands("" + PriceCalculator.getTotalQuantity(item)) + " "
                    + item.optJSONArray("unit_level").optJSONObject(0).optString("text") : "Error";
            unit.setText(unitText);
        }
    }

    private class PriceHolder extends BaseHolder {
        private RecyclerView recycler;

        PriceHolder(View view) {
            super(view);
            recycler = (RecyclerView) view.findViewById(R.id.confirmation_price_recycler);
        }

        /**
         * A new layout manager and a ConfirmationAdapter in "confirm" mode over the payment row
         * are set on each bind.
         */
        @Override
        void bind(int position) {
            JSONObject item = items.optJSONObject(position);
            recycler.setLayoutManager(new LinearLayoutManager(context));
            ConfirmationAdapter adapter = new ConfirmationAdapter("confirm", context, item);
            recycler.setAdapter(adapter);
        }
    }

    private class SubtotalHolder extends BaseHolder {
        private TextView totalLabel;
        private TextView totalPrice;
        private TextView buyButton;

        /**
         * The total label and amount are hidden here, and the shared cart layout's buy button is
         * relabelled.
         */
        SubtotalHolder(View view) {
            super(view);
            totalLabel = (TextView) view.findViewById(R.id.text_cart_total_price);
            totalPrice = (TextView) view.findViewById(R.id.cart_total_price);
            totalLabel.setVisibility(View.GONE);
            totalPrice.setVisibility(View.GONE);
            buyButton = (TextView) view.findViewById(R.id.product_buy);
            buyButton.setText("KONFIRMASI PESANAN");
        }

        @Override
        void bind(int position) {
            final JSONObject item = items.optJSONObject(position);
            Log.d("apa aja", item.toString());
            // Product total plus delivery price minus discount, with no clamp: 80000 + 20000 -
            // 5000 gives "Rp. " and 95000 formatted, set on the hidden total view.
            String totalText = "Rp. " + NumberFormatter.formatThousands(String.valueOf(item.optLong("total_price")
                    + (delivery.optLong("price")
                    - delivery.optLong("delivery_discount"))));
            totalPrice.setText(totalText);
            // The click starts the PIN, confirmation and submit chain; exceptions thrown while
            // opening it are ignored.
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        showPinDialog(item);
                    } catch (Exception ignored) {}
                }
            });
        }
    }

    /**
     * Placeholder row for view types without their own layout.
     */
    private class EmptyHolder extends BaseHolder {
        EmptyHolder(View view) {
            super(view);
        }

        @Override
        void bind(int position) {}
    }

    /**
     * Every row holder binds from items at the position it is given, not from data stored in the
     * holder.
     */
    abstract class BaseHolder extends RecyclerView.ViewHolder {
        BaseHolder(View view) {
            super(view);
        }

        abstract void bind(int position);
    }
}
