/*
 * Lays out a delivery confirmation screen as a list built from one JSON object. The list starts
 * with a header row carrying "data", then has one row per "products_change" element, and ends with
 * an action row carrying the same "data" object. Product rows with a null or missing "freebies_id"
 * use one layout and the rest use an alternate layout; both bind through ProductViewHolder. The
 * action row requires its checkbox to be ticked, then posts the delivery fields to
 * "/show/start_assignment". On a successful response it replaces the current PurchaseActivity with
 * the delivery view, and on an error it shows a dialog. The context must be a PurchaseActivity,
 * because it is cast to one for the loading state and for finish.
 */
package app.assignment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.InformationDialog;
import app.solrilin.api.ApiClient;
import app.solrilin.api.NumberFormatter;

import com.squareup.picasso.Picasso;

import java.util.HashMap;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmationAdapter extends RecyclerView.Adapter<ConfirmationAdapter.BaseConfirmationViewHolder> {
    private Context context;
    private JSONArray items;

    // view types
    private final int typeHeader = 1;
    /**
     * These codes are stored in each row's "type" and read back by getItemViewType and
     * onCreateViewHolder.
     */
    private final int typeProduct = 2;
    private final int typeAction = 3;
    private final int typeProductAlt = 4;

    public ConfirmationAdapter(Context context, JSONObject products) {
        this.context = context;

        buildItems(products);
    }

    private void buildItems(JSONObject products) {
        items = new JSONArray();
        try {
            // header
            JSONObject mHeader = new JSONObject();
            mHeader.putOpt("type", typeHeader);
            // The header and the action row are given the same object from optJSONObject, so an
            // "is_checked" flag written by the action row is stored in the object the header also
            // reads.
            mHeader.putOpt("data", products.optJSONObject("data"));

            items.put(mHeader);

            // Row order is fixed. For example, two products give four rows: the header at 0, the
            // products at 1 and 2, and the action row at 3.
            for (int i = 0; i < products.optJSONArray("products_change").length(); i++) {
                JSONObject mData = new JSONObject();
                // isNull is true when "freebies_id" is absent or JSON null, and that selects
                // typeProduct; any other value selects typeProductAlt.
                mData.putOpt("type", products.optJSONArray("products_change").optJSONObject(i).isNull("freebies_id") ? typeProduct : typeProductAlt);
                mData.putOpt("data", products.optJSONArray("products_change").optJSONObject(i));

                items.put(mData);
            }

            // set delivery action
            JSONObject mAction = new JSONObject();
            mAction.putOpt("type", typeAction);
            mAction.putOpt("data", products.optJSONObject("data"));

            items.put(mAction);
        } catch (JSONException e) {
            // If an exception is thrown, the rows added so far remain and the action row may be
            // missing.
            e.printStackTrace();
        }
    }

    /**
     * Returns "quantity unit" only when key_a reads as an integer above zero, otherwise an empty
     * string. For example, "3" and "Box" give "3 Box", while 0, a missing key or a non-number give
     * "".
     */
    private String formatQuantity(String key_a, String key_b, JSONObject data) {
        String mResult;
        if (data.optInt(key_a) > 0) {
            mResult = data.optString(key_a) + " " + data.optString(key_b);
        } else {
            mResult = "";
        }

        return mResult;
    }

    /**
     * All four request values are read from the shared "data" object; a missing key is sent as an
     * empty string because optString returns "" for it.
     */
    private void startAssignment(final JSONObject item) {
        ((PurchaseActivity) context).setLoading(true);

        // set data
        HashMap<String, String> params = new HashMap<>();
        params.put("driver_code", item.optString("driver_code"));
        params.put("doc_delivery", item.optString("doc_delivery"));
        params.put("wholesaler_id", item.optString("wholesaler_id"));
        params.put("set_order", item.optString("set_order"));

        ApiClient.send(context, "/show/start_assignment", params, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                ((PurchaseActivity) context).setLoading(false);
                // Navigation happens only when the response view equals ApiClient.view. The
                // current activity is finished first, then a fresh PurchaseActivity opens on
                // "purchase_delivery". Any other view just clears the loading state.
                if (ApiClient.view.equals(response.optString("view"))) {
                    ((PurchaseActivity) context).finish();
                    // navigate to purchase delivery
                    Intent intent = new Intent(context, PurchaseActivity.class);
                    intent.putExtra("purchase_view", "purchase_delivery");
                    context.startActivity(intent);
                }
            }

            @Override
            public void onError(JSONObject response) {
                ((PurchaseActivity) context).setLoading(false);
                // A message is shown only for the ApiClient.view or "/unknown" views; other errors
                // only turn loading off. The dialog's close callback does nothing.
                if (ApiClient.view.equals(response.optString("view")) || response.optString("view").equals("/unknown")) {
                    InformationDialog dialog = new InformationDialog(context);
                    dialog.showMessage(response.optString("message"), new InformationDialog.Callback() {
                        @Override
                        public void onClose() {

                        }
                    });

                    dialog.show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public int getItemViewType(int position) {
        return items.optJSONObject(position).optInt("type");
    }

    @Override
    public void onBindViewHolder(BaseConfirmationViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public BaseConfirmationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case typeProduct:
                return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_confirmation_product, parent, false));

            case typeHeader:
                return new AddressViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_confirmation_address, parent, false));

            case typeAction:
                return new ProductActionViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_delivery_prod_action, parent, false));

            case typeProductAlt:
                return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_confirmation_product_b, parent, false));

            default:
                return new EmptyConfirmationViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_empty_viewholder, parent, false));
        }
    }

    // --------------------------------------------------------------------------------------------
    // BaseConfirmationViewHolder
    abstract class BaseConfirmationViewHolder extends RecyclerView.ViewHolder {
        BaseConfirmationViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(int position);
    }

    // --------------------------------------------------------------------------------------------
    // AddressViewHolder
    private class AddressViewHolder extends BaseConfirmationViewHolder {
        private TextView headerText, descriptionText;

        AddressViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.address_header);
            descriptionText = itemView.findViewById(R.id.address_description);
        }

        @Override
        void bind(int position) {
            // The header reads only "driver_name" from the shared data object and greets that
            // driver in a fixed message.
            final JSONObject data = items.optJSONObject(position).optJSONObject("data");

            // hide header and set description
            headerText.setVisibility(View.GONE);

            String mDescription = "Dear Admin Driver " + data.optString("driver_name") + ",\n" +
                    "Berikut daftar produk yang harus disiapkan berdasarkan nomor pesanan, pada pengiriman ini.";
            descriptionText.setText(mDescription);
        }
    }

    // --------------------------------------------------------------------------------------------
    // ProductViewHolder
    private class ProductViewHolder extends BaseConfirmationViewHolder {
        private ImageView productImage;
        private TextView productName, productUnit, productPrice;

        ProductViewHolder(View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.confirmation_product_name);
            productUnit = itemView.findViewById(R.id.confirmation_product_unit);
            productPrice = itemView.findViewById(R.id.confirmation_product_price);
            productImage = itemView.findViewById(R.id.confirmation_product_image);
        }

        @Override
        void bind(int position) {
            final JSONObject data = items.optJSONObject(position).optJSONObject("data");
            // set data
            Picasso.get().load(data.optString("imgtiny_url")).fit().placeholder(R.drawable.gp_ic_baseline_placeholder).into(productImage);
            productName.setText(data.optString("pcode_name"));

            // Quantities are combined as follows: A only gives "2 Box", both give "2 Box & 5 Pcs",
            // B only gives "5 Pcs", and neither gives an empty string.
            String mQtyA = formatQuantity("qty_real_a_processed", "uom_a", data);
            if (!(mQtyA.length() > 0)) {
                mQtyA = formatQuantity("qty_real_b_processed", "uom_b", data);
            } else {
                String mQtyB = formatQuantity("qty_real_b_processed", "uom_b", data);
                if (mQtyB.length() > 0) {
                    mQtyA += " & " + mQtyB;
                }
            }

            productUnit.setText(mQtyA);

            // The price string is grouped by NumberFormatter.formatThousands and then prefixed
            // with "Rp. ".
            String mPrice = "Rp. " + NumberFormatter.formatThousands(data.optString("price"));
            productPrice.setText(mPrice);
        }
    }

    // --------------------------------------------------------------------------------------------
    // ProductActionViewHolder
    private class ProductActionViewHolder extends BaseConfirmationViewHolder {
        private TextView actionText;
        private CheckBox checkBox;

        ProductActionViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.prod_delivery_check);
            actionText = itemView.findViewById(R.id.prod_delivery_action);
        }

        @Override
        void bind(int position) {
            final JSONObject data = items.optJSONObject(position).optJSONObject("data");
            // The ticked state lives in the shared data object as "is_checked", so it survives
            // rebinding; the listener below writes each change back to it.
            checkBox.setChecked(data.optBoolean("is_checked"));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        data.putOpt("is_checked", isChecked);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The check reads the checkbox widget itself rather than the stored flag, then
                    // either starts the assignment or asks the user to tick the box first.
                    if (checkBox.isChecked()) {
                        startAssignment(data);
                    } else {
                        InformationDialog dialog = new InformationDialog(context);
                        dialog.showMessage("Silahkan centang checkbox di atas terlebih dahulu!", new InformationDialog.Callback() {
                            @Override
                            public void onClose() {
                            }
                        });

                        dialog.show();
                    }
                }
            });
        }
    }

    // --------------------------------------------------------------------------------------------
    // EmptyConfirmationViewHolder

    private class EmptyConfirmationViewHolder extends BaseConfirmationViewHolder {

        /**
         * Fallback holder for unknown view types; it inflates a blank layout and binds nothing.
         */
        EmptyConfirmationViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(int position) {

        }
    }
}
