/*
 * Turns a JSON array of orders into a flat list of typed rows and shows them in a RecyclerView.
 * With at least one order, the list is a header row (type 3) followed by one type-1 row per order,
 * each holding the order under "data". With no orders, the list is a single type-2 empty-state
 * row. getItemViewType reads each row's "type", onCreateViewHolder maps it to a holder, and each
 * holder's bind reads its row back from the shared items array by position. Expansion is stored as
 * an "is_expand" flag inside the order object itself, and clicks on order rows are passed to
 * AssignmentListener with that order object.
 */
package app.assignment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.solrilin.api.NumberFormatter;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentAdapter2 extends RecyclerView.Adapter<AssignmentAdapter2.BaseAssignmentViewHolder> {
    private Context context;
    private JSONArray items;
    private AssignmentListener listener;

    /**
     * Fixed for the adapter's lifetime and read only in AssignmentViewHolder.bind: 9999 hides the
     * admin action area and 9998 hides the assign action area, each with its own icon; any other
     * value leaves the inflated layout as it is.
     */
    private int mode;

    public AssignmentAdapter2(int mode, Context context, JSONArray driverOrder, AssignmentListener listener) {
        this.mode = mode;
        this.context = context;
        this.listener = listener;

        buildItems(driverOrder);
    }

    private void buildItems(JSONArray assignment) {
        try {
            items = new JSONArray();

            // The header row is added only when orders exist, so order rows start at position 1.
            // For example, 3 orders give 4 rows, with the orders at positions 1 to 3.
            if(assignment.length() > 0) {
                // init wholesaler
                JSONObject mWholesaler = new JSONObject();
                mWholesaler.putOpt("type", 3);
                items.put(mWholesaler);
                for (int i = 0; i < assignment.length(); i++) {
                    JSONObject mData = new JSONObject();
                    mData.putOpt("type", 1);
                    mData.putOpt("data", assignment.optJSONObject(i));

                    items.put(mData);
                }
            }else {
                JSONObject mEmptyViewHolder = new JSONObject();
                mEmptyViewHolder.putOpt("type", 2);
                items.put(mEmptyViewHolder);
            }
        }catch (JSONException e) {
            // If putOpt throws, items keeps only the rows added before the failure, and
            // getItemCount reports that shorter length.
            e.printStackTrace();
        }
    }

    // -----------------------------------------------------------------------------------------------
    // toggle detail body
    private void toggleExpand(int pos) {
        try {
            // optBoolean returns false when "is_expand" is absent, so the first tap on a fresh
            // order expands it. Only type-1 rows carry "data", and this is reached only from their
            // header click.
            JSONObject data = items.optJSONObject(pos).optJSONObject("data");
            data.putOpt("is_expand", !data.optBoolean("is_expand"));

            // Rebinds just this row, so bind rereads the flipped flag and shows or hides the body.
            notifyItemChanged(pos);
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONArray getItems() {
        // Returns the live array held by the adapter, so any change a caller makes shows up in the
        // rows the next time they are bound.
        return items;
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public int getItemViewType(int position) {
        // optInt gives 0 when "type" is missing; onCreateViewHolder sends 0 to its default blank
        // holder. Every row built by buildItems sets a type.
        return items.optJSONObject(position).optInt("type");
    }

    @Override
    public void onBindViewHolder(BaseAssignmentViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public BaseAssignmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Codes 1 to 3 match the types written in buildItems, and each code gets its own layout
        // and holder.
        switch (viewType) {
            case 1:
                return new AssignmentViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_assign_order, parent, false));

            case 2:
                return new EmptyAssignmentViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_empty_view, parent, false));

            case 3:
                return new WholesalerHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_wholesaler_header, parent, false));

            default:
                return new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_empty_viewholder, parent, false));
        }
    }
    // --------------------------------------------------------------------------------------------
    // @ViewHolder

    private class EmptyViewHolder extends BaseAssignmentViewHolder {

        /**
         * Fallback holder for unknown view types; it inflates a blank layout and binds nothing.
         */
        EmptyViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(int pos) {

        }
    }

    private class WholesalerHeaderViewHolder extends BaseAssignmentViewHolder {

        /**
         * The header row has no data of its own; its content comes entirely from the inflated
         * layout.
         */
        WholesalerHeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(int pos) {

        }
    }

    private class EmptyAssignmentViewHolder extends BaseAssignmentViewHolder {
        private ImageView emptyImage;
        private TextView emptyTitle;

        EmptyAssignmentViewHolder(View itemView) {
            super(itemView);
            emptyImage = itemView.findViewById(R.id.empty_image);
            emptyTitle = itemView.findViewById(R.id.empty_title);
        }

        @Override
        void bind(int pos) {
            // The image and text are fixed, so the position is not used.
            emptyImage.setImageResource(R.drawable.gp_ic_baseline_visibility_off);
            emptyTitle.setText(R.string.gp_delivery_empty_assignment);
        }
    }

    private class AssignmentViewHolder extends BaseAssignmentViewHolder {
        private TextView retailName, orderNo, headerItem, referenceText, scanText, priceText, bodyItemText, addressText, noteText, locationText, adminMessageText;
        private LinearLayout headerLayout, bodyLayout, assignActionLayout, adminActionLayout;
        private ImageView iconImage;

        AssignmentViewHolder(View itemView) {
            super(itemView);
            retailName = itemView.findViewById(R.id.assign_retail);
            orderNo = itemView.findViewById(R.id.assign_order);
            headerItem = itemView.findViewById(R.id.assign_header_item);

            bodyLayout = itemView.findViewById(R.id.assign_body);
            referenceText = itemView.findViewById(R.id.assign_reference);
            priceText = itemView.findViewById(R.id.assign_price);
            bodyItemText = itemView.findViewById(R.id.assign_body_item);
            addressText = itemView.findViewById(R.id.assign_address);
            noteText = itemView.findViewById(R.id.assign_note);
            headerLayout = itemView.findViewById(R.id.assign_header_layout);
            locationText = itemView.findViewById(R.id.assign_location);
            scanText = itemView.findViewById(R.id.assign_scan);
            adminMessageText = itemView.findViewById(R.id.admin_message);
            iconImage = itemView.findViewById(R.id.assign_icon);
            assignActionLayout = itemView.findViewById(R.id.assign_root_action);
            adminActionLayout = itemView.findViewById(R.id.admin_root_action);
        }

        @Override
        void bind(int pos) {
            // Only type-1 rows reach this holder, and those rows always wrap an order under
            // "data".
            final JSONObject data = items.optJSONObject(pos).optJSONObject("data");

            // Each branch sets visibility only one way. This stays consistent across recycled
            // holders only because mode never changes for this adapter.
            switch (mode) {
                case 9999:
                    adminActionLayout.setVisibility(View.GONE);
                    iconImage.setImageResource(R.drawable.gp_ic_car);
                    break;

                case 9998:
                    iconImage.setImageResource(R.drawable.gp_ic_pending_order_b);
                    locationText.setText(R.string.gp_header_process_order); // the admin's row opens Proses Pesanan, the courier's the map (Lokasi)
                    assignActionLayout.setVisibility(View.GONE);
                    break;
            }

            retailName.setText(data.optString("retail_name"));
            orderNo.setText(data.optString("order_no"));

            // For example, total_items "5" gives "5 Item". If the key is missing, optString gives
            // an empty string and the result is " Item".
            String mHeaderItems = data.optString("total_items") + " Item";
            headerItem.setText(mHeaderItems);
            // check if type is expand
            if (data.optBoolean("is_expand")) {
                // Visibility is set in both branches because a recycled holder may still show the
                // body of the row it displayed before.
                bodyLayout.setVisibility(View.VISIBLE);
                // set body item
                bodyItemText.setText(mHeaderItems);
                referenceText.setText(data.optString("inv_ref"));

                // The amount string is grouped by NumberFormatter.formatThousands and then
                // prefixed with "Rp. ".
                String mPrice = "Rp. " + NumberFormatter.formatThousands(data.optString("amount"));
                priceText.setText(mPrice);

                addressText.setText(data.optString("address"));
                noteText.setText(data.optString("note"));
            }else {
                bodyLayout.setVisibility(View.GONE);
            }

            // Listeners are attached again on every bind so each one captures this row's data
            // rather than the data of an earlier row this holder showed.
            locationText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onRetailClick(data);
                }
            });

            adminMessageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onMessageClick(data);
                }
            });

            scanText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onScanClick(data);
                }
            });

            headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position passed to this bind call; toggleExpand then flips that
                    // row's flag and rebinds it.
                    toggleExpand(pos);
                }
            });
        }
    }

    // --------------------------------------------------------------------------------------------
    // base viewholder
    abstract class BaseAssignmentViewHolder extends RecyclerView.ViewHolder {
        BaseAssignmentViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Implementations look up their row in items by adapter position.
         */
        abstract void bind(int position);
    }

    // --------------------------------------------------------------------------------------------
    // AssignmentListener
    public interface AssignmentListener {
        /**
         * Receives the same order object stored under "data", so any flags the adapter has set on
         * it, such as "is_expand", are visible to the listener.
         */
        void onRetailClick(JSONObject item);

        void onMessageClick(JSONObject item);

        void onScanClick(JSONObject item);
    }
}
