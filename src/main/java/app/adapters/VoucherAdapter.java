/*
 * Builds one RecyclerView list from a voucher response: the user's own vouchers, then vouchers
 * that can be claimed, each group under its own header, or a single empty row when both groups are
 * empty. Rows are JSON objects tagged with a type, which getItemViewType returns and
 * onCreateViewHolder maps to a layout. Own and claimable vouchers share one holder that switches
 * its texts and its click action on the tag. A tap on a voucher's action is passed to the
 * VoucherListener as a use or as a claim.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.VoucherBaseViewHolder> {
    private Context context;
    private JSONArray items;
    /**
     * Called without a null check when a voucher action is tapped.
     */
    private VoucherListener listener;

    /**
     * Tags stored in rows and used as view types. A tag of 0 from a missing field, or any unknown
     * value, gets the fallback holder.
     */
    private final int typeVoucher = 1;
    private final int typeEmpty = 2;
    private final int typeHeader = 3;
    private final int typeExplore = 4;

    public VoucherAdapter(Context context, JSONObject response, VoucherListener listener) {
        this.context = context;
        this.listener = listener;
        buildItems(response);
    }

    /**
     * onVoucherUse fires for the user's own vouchers and onVoucherClaim for claimable ones; both
     * receive the voucher's data object.
     */
    public interface VoucherListener {
        void onVoucherClaim(JSONObject obj);
        void onVoucherUse(JSONObject obj);
    }

    /**
     * Row order is header "VOUCHER ANDA", own vouchers, header "KLAIM VOUCHER ANDA", then
     * claimable vouchers. A header is added only before the first item of its group, so an empty
     * group has no header. For example, 2 own vouchers and 1 claimable give 5 rows: header,
     * voucher, voucher, header, explore.
     */
    private void buildItems(JSONObject response) {
        items = new JSONArray();

        try {
            // The vouchers array and additional.data_explore are both read without checks, so the
            // response must contain both.
            for (int i = 0; i < response.optJSONArray("vouchers").length(); i++) {
                JSONObject voucher = response.optJSONArray("vouchers").optJSONObject(i);

                if (i == 0) {
                    JSONObject header = new JSONObject();
                    header.putOpt("type", typeHeader);
                    header.putOpt("title", "VOUCHER ANDA");
                    items.put(header);
                }

                JSONObject item = new JSONObject();
                item.putOpt("type", typeVoucher);
                item.putOpt("data", voucher);

                items.put(item);
            }

            for (int i = 0; i < response.optJSONObject("additional").optJSONArray("data_explore").length(); i++) {
                JSONObject voucher = response.optJSONObject("additional").optJSONArray("data_explore").optJSONObject(i);

                if (i == 0) {
                    JSONObject header = new JSONObject();
                    header.putOpt("type", typeHeader);
                    header.putOpt("title", "KLAIM VOUCHER ANDA");
                    items.put(header);
                }

                JSONObject item = new JSONObject();
                item.putOpt("type", typeExplore);
                item.putOpt("data", voucher);

                items.put(item);
            }

            // Reached with zero rows only when both groups are empty.
            if (items.length() == 0) {
                JSONObject item = new JSONObject();
                item.putOpt("type", typeEmpty);

                items.put(item);
            }
        } catch (JSONException e) {
            // A JSONException keeps the rows built before it.
            e.printStackTrace();
        }
    }

    @Override
    public VoucherAdapter.VoucherBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case typeVoucher:
            case typeExplore:
                return new VoucherAdapter.VoucherViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_voucher, parent, false));
            case typeHeader:
                return new VoucherAdapter.VoucherHeaderViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_default_header, parent, false));
            case typeEmpty:
                return new VoucherAdapter.VoucherEmptyViewHolder(LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_empty_view, parent, false));
        }

        // Reached for any type not handled by the switch above.
        return new VoucherAdapter.VoucherFallbackViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.gp_item_empty_viewholder, parent, false));
    }

    @Override
    public void onBindViewHolder(VoucherAdapter.VoucherBaseViewHolder viewHolder, int i) {
        viewHolder.bind(i);
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public int getItemViewType(int position) {
        return items.optJSONObject(position).optInt("type");
    }

    private class VoucherViewHolder extends VoucherAdapter.VoucherBaseViewHolder {
        private ImageView imageView;
        private TextView titleText;
        private TextView descriptionText;
        private TextView expiredText;
        private TextView actionText;

        VoucherViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.voucher_image);
            titleText = itemView.findViewById(R.id.voucher_title);
            descriptionText = itemView.findViewById(R.id.voucher_description);
            expiredText = itemView.findViewById(R.id.voucher_expired_date);
            actionText = itemView.findViewById(R.id.voucher_selected_action);
        }

        @Override
        void bind(int position) {
            // The row itself is kept, alongside its data, because its type tag decides the texts
            // and which listener method runs.
            final JSONObject item = items.optJSONObject(position);
            final JSONObject data = item.optJSONObject("data");

            Picasso.get().load(data.optString("banner_url")).fit().placeholder(R.drawable.gp_ic_baseline_placeholder).into(imageView);
            descriptionText.setText(data.optString("v_description"));

            // An own voucher shows its title with the customer voucher id in brackets (title
            // "Diskon" and id "123" give "Diskon (123)") and a validity range from given_date to
            // expired_date. A claimable voucher shows the plain title and a terms note.
            if (item.optInt("type") == typeVoucher) {
                String title = data.optString("title");
                title += " (" + data.optString("voucher_customer_id") + ")";

                titleText.setText(title);
                expiredText.setText("Berlaku pada " + data.optString("given_date") + " - " + data.optString("expired_date"));
            } else {
                titleText.setText(data.optString("title"));
                expiredText.setText("*Syarat dan ketentuan berlaku");
            }

            // The label comes from the data, but the listener method is chosen by the row type,
            // not by the label.
            actionText.setText(data.optString("action"));
            actionText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (item.optInt("type") == typeVoucher) {
                        listener.onVoucherUse(data);
                    } else {
                        listener.onVoucherClaim(data);
                    }
                }
            });
        }
    }

    private class VoucherHeaderViewHolder extends VoucherAdapter.VoucherBaseViewHolder {
        private TextView headerText;

        VoucherHeaderViewHolder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.default_header_title);
        }

        @Override
        void bind(int position) {
            JSONObject item = items.optJSONObject(position);
            // The background is cleared to transparent on every bind.
            headerText.setBackgroundResource(android.R.color.transparent);
            headerText.setText(item.optString("title"));
        }
    }

    private class VoucherEmptyViewHolder extends VoucherAdapter.VoucherBaseViewHolder {
        private TextView emptyText;

        VoucherEmptyViewHolder(View itemView) {
            super(itemView);
            emptyText = itemView.findViewById(R.id.empty_title);
        }

        @Override
        void bind(int position) {
            emptyText.setText(R.string.gp_voucher_empty);
        }
    }

    private class VoucherFallbackViewHolder extends VoucherAdapter.VoucherBaseViewHolder {
        VoucherFallbackViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Nothing to bind for an unknown row type.
         */
        @Override
        void bind(int position) {

        }
    }

    abstract class VoucherBaseViewHolder extends RecyclerView.ViewHolder {
        VoucherBaseViewHolder(View view) {
            super(view);
        }

        abstract void bind(int position);
    }
}
