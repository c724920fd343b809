/*
 * Lists order products so a user can record how much of each was processed and then confirm
 * delivery. buildItems turns the response's data array into rows: a header, one product row per
 * element, then a final confirmation row, each tagged with a "type" that getItemViewType returns
 * and onCreateViewHolder switches on. Product rows edit processed quantities in place in their
 * data objects through plus and minus buttons, or through an input dialog opened by
 * QtyAClickListener and QtyBClickListener. Each change calls notifyItemChanged so the row rebinds
 * and shows the new value. The confirmation row calls the DeliveryConfirmListener only once its
 * checkbox is ticked.
 */
package app.order.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.InformationDialog;
import app.solrilin.api.NumberFormatter;

public class ProcessOrderAdapter extends RecyclerView.Adapter<ProcessOrderAdapter.ProcessBaseHolder> {

    /**
     * Example: a data array of three products gives five rows, with the header at 0, products at 1
     * to 3 and the confirmation row at 4.
     */
    private JSONArray items;
    /**
     * Package-visible because QtyAClickListener and QtyBClickListener read it through
     * holder.adapter.context to build their dialogs.
     */
    Context context;
    private DeliveryConfirmListener listener;

    /**
     * Literal initializers keep these constant expressions so they can serve as switch case labels
     * in onCreateViewHolder.
     */
    private final int typeHeader = 1;
    private final int typeProcess = 2;
    private final int typeDelivery = 3;

    abstract class ProcessBaseHolder extends RecyclerView.ViewHolder {

        ProcessBaseHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(int pos);

    }

    private class ProcessHeaderHolder extends ProcessBaseHolder {

        ProcessHeaderHolder(View view) {
            super(view);
        }

        @Override
        void bind(int pos) {
            ((TextView) itemView.findViewById(R.id.default_header_title))
                    .setText(R.string.gp_header_process_order);
        }
    }

    private class ProcessEmptyHolder extends ProcessBaseHolder {

        ProcessEmptyHolder(View view) {
            super(view);
        }

        @Override
        void bind(int pos) {

        }
    }

    /**
     * Not private so QtyAClickListener and QtyBClickListener can name this type and keep a
     * reference to it.
     */
    class ProcessItemHolder extends ProcessBaseHolder {

        // Owning adapter, used by the quantity click listeners
        final ProcessOrderAdapter adapter = ProcessOrderAdapter.this;

        private ImageView productImage;
        private TextView productName;
        private TextView productQtyA;
        private TextView productQtyB;
        private TextView unitA;
        private TextView unitB;
        private TextView unitARemove;
        private TextView unitBRemove;
        private TextView unitAQty;
        private TextView unitBQty;
        private TextView unitAAdd;
        private TextView unitBAdd;

        private LinearLayout rootB;

        ProcessItemHolder(View view) {
            super(view);

            productImage = itemView.findViewById(R.id.process_product_image);
            productName = itemView.findViewById(R.id.process_product_name);
            productQtyA = itemView.findViewById(R.id.process_product_a);
            productQtyB = itemView.findViewById(R.id.process_product_b);
            unitA = itemView.findViewById(R.id.process_unit_a);
            unitB = itemView.findViewById(R.id.process_unit_b);
            unitARemove = itemView.findViewById(R.id.process_unit_a_remove);
            unitBRemove = itemView.findViewById(R.id.process_unit_b_remove);
            unitAQty = itemView.findViewById(R.id.process_unit_a_qty);
            unitBQty = itemView.findViewById(R.id.process_unit_b_qty);
            unitAAdd = itemView.findViewById(R.id.process_unit_a_add);
            unitBAdd = itemView.findViewById(R.id.process_unit_b_add);
            rootB = itemView.findViewById(R.id.process_root_b);
        }

        @Override
        void bind(final int pos) {
            // The product object that buildItems stored in this row; the listeners below capture
            // it, so their edits land in that object and survive rebinding.
            final JSONObject data = items.optJSONObject(pos).optJSONObject("data");

            String img = data.optString("image");
            // fit() resizes the image to the ImageView's measured bounds, and the placeholder
            // shows while it loads.
            Picasso.get().load(img)
                    .fit()
                    .placeholder(R.drawable.gp_ic_baseline_placeholder)
                    .into(productImage);

            productName.setText(data.optString("pcode_name"));
            // The top lines show the ordered quantity with its unit; the counters below show the
            // processed amounts that the buttons and dialog edit.
            productQtyA.setText(data.optString("qty_real_a") + " " + data.optString("uom_a"));
            productQtyB.setText(data.optString("qty_real_b") + " " + data.optString("uom_b"));
            unitA.setText(data.optString("uom_a"));
            unitB.setText(data.optString("uom_b"));
            unitAQty.setText(NumberFormatter.formatThousands(data.optString("qty_real_a_processed")));
            unitBQty.setText(NumberFormatter.formatThousands(data.optString("qty_real_b_processed")));

            // The second unit is hidden when both units are the same
            if (data.optString("uom_a").equals(data.optString("uom_b"))) {
                rootB.setVisibility(View.GONE);
                productQtyB.setVisibility(View.GONE);
            } else {
                rootB.setVisibility(View.VISIBLE);
                productQtyB.setVisibility(View.VISIBLE);
            }

            // Listeners are replaced on every bind and capture this pos and data, so a recycled
            // holder acts on the row it currently shows.
            unitAAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    increment(pos, "qty_real_a_processed", data);
                }
            });

            unitBAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    increment(pos, "qty_real_b_processed", data);
                }
            });

            unitARemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    decrement(pos, "qty_real_a_processed", data);
                }
            });

            unitBRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    decrement(pos, "qty_real_b_processed", data);
                }
            });

            // Tapping a counter opens an input dialog for typing the processed amount directly
            // instead of stepping by one.
            unitAQty.setOnClickListener(new QtyAClickListener(this, data, pos));
            unitBQty.setOnClickListener(new QtyBClickListener(this, data, pos));
        }
    }

    private class DeliveryActionHolder extends ProcessBaseHolder {

        private CheckBox checkBox;
        private TextView actionButton;

        DeliveryActionHolder(View view) {
            super(view);

            checkBox = view.findViewById(R.id.prod_delivery_check);
            actionButton = view.findViewById(R.id.prod_delivery_action);
        }

        @Override
        void bind(int pos) {
            // Reads the row itself rather than a data child, since the checked flag is stored on
            // the confirmation row.
            final JSONObject item = items.optJSONObject(pos);

            checkBox.setText(R.string.gp_prod_confirmation);
            actionButton.setText(R.string.gp_delivery_stop);

            // Restores the tick from the row so it persists when the row scrolls away and back;
            // the listener below writes every change back to is_checked.
            checkBox.setChecked(item.optBoolean("is_checked"));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    try {
                        item.putOpt("is_checked", b);
                    } catch (JSONException err) {
                        err.printStackTrace();
                    }
                }
            });

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks the CheckBox itself, which matches is_checked because the change
                    // listener keeps them in step. When it is unticked, an information dialog with
                    // a no-op close callback is shown and the listener is not called.
                    if (checkBox.isChecked()) {
                        listener.onDeliveryConfirmed();
                    } else {
                        InformationDialog dialog = new InformationDialog(context);
                        dialog.showMessage("Silahkan centang checkbox di atas terlebih dahulu!", new InformationDialog.Callback() {
                            @Override
                            public void onClose() {}
                        });
                        dialog.show();
                    }
                }
            });
        }
    }

    public interface DeliveryConfirmListener {

        void onDeliveryConfirmed();

    }

    /**
     * optInt reads a missing or non-numeric value as 0, so the first tap on an empty field stores
     * 1. A numeric string left by updateField, such as "12", becomes 13 and is stored as a number.
     */
    private void increment(int pos, String key, JSONObject data) {
        try {
            int value = data.optInt(key);
            value += 1;
            data.putOpt(key, value);
            notifyItemChanged(pos);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    /**
     * Stores the dialog's text as given, as a string, then rebinds the row so the counter shows
     * it; package-visible so QtyAInputCallback and QtyBInputCallback can call it.
     */
    final void updateField(int pos, String key, JSONObject data, String value) {
        try {
            data.putOpt(key, value);
            notifyItemChanged(pos);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    // Never goes below zero
    private void decrement(int pos, String key, JSONObject data) {
        try {
            int value = data.optInt(key);
            value -= 1;
            // Example: 0 becomes -1 and is clamped back to 0, and the row is still rebound.
            if (value < 0) { value = 0; }
            data.putOpt(key, value);
            notifyItemChanged(pos);
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }

    public ProcessOrderAdapter(Context context, JSONObject response, DeliveryConfirmListener listener) {
        this.context = context;
        this.listener = listener;
        buildItems(response);
    }

    // Header, one row per product, then the delivery confirmation row
    private void buildItems(JSONObject response) {
        items = new JSONArray();

        try {
            JSONObject header = new JSONObject();
            header.putOpt("type", typeHeader);
            items.put(header);

            // Each element becomes its own product row, in response order; an empty data array
            // leaves only the header and the confirmation row.
            for (int i=0; i<response.optJSONArray("data").length(); i++) {
                JSONObject item = new JSONObject();
                item.putOpt("type", typeProcess);
                item.putOpt("data",
                        response.optJSONArray("data").optJSONObject(i));
                items.put(item);
            }

            JSONObject item = new JSONObject();
            item.putOpt("type", typeDelivery);
            // The confirmation row starts unticked; its holder keeps this flag in step with the
            // checkbox.
            item.putOpt("is_checked", false);
            items.put(item);
        } catch (JSONException err) {
            // On failure the error is printed and items keeps only the rows added before it.
            err.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public int getItemViewType(int pos) {
        return items.optJSONObject(pos).optInt("type");
    }

    @Override
    public void onBindViewHolder(ProcessBaseHolder holder, int pos) {
        holder.bind(pos);
    }

    @Override
    public ProcessBaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case typeHeader:
                View headerView = LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_default_header, parent, false);
                return new ProcessHeaderHolder(headerView);
            case typeProcess:
                View processView = LayoutInflater.from(context)
                        .inflate(R.layout.gp_adm_item_process, parent, false);
                return new ProcessItemHolder(processView);
            case typeDelivery:
                View deliveryView = LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_delivery_prod_action, parent, false);
                return new DeliveryActionHolder(deliveryView);
            // Any type other than the three known ones gets an empty placeholder holder.
            default:
                View emptyView = LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_empty_viewholder, parent, false);
                return new ProcessEmptyHolder(emptyView);
        }
    }
}
