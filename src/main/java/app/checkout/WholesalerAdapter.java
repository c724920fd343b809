/*
 * Shows wholesalers from JSON rows in a RecyclerView, with a name search and an in-place
 * membership number update. setRows turns input into the rows array that binding and view types
 * read, tagging each object with an item type or adding one placeholder row when there is nothing
 * to show. allRows keeps the full list so filter can search and restore it, and filteredRows holds
 * the current matches and drives getItemCount. Tapping a row's membership area leads through the
 * membership listeners to postMembership; tapping the row itself hands off to the hosting
 * PurchaseActivity.
 */
package app.checkout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dialog.InformationDialog;
import app.dialog.MessageListDialog;
import app.solrilin.api.ApiClient;
import app.solrilin.api.CircleTransform;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WholesalerAdapter extends RecyclerView.Adapter<WholesalerAdapter.WholesalerBaseViewHolder> {
    /**
     * Must be a PurchaseActivity, because loading state, the retail member, page state and
     * authentication are all reached by casting it.
     */
    Context context;
    /**
     * rows is what gets bound and typed; allRows is the full list kept for filtering, replaced by
     * setRows only when there are no active matches and the input is non-empty.
     */
    private JSONArray rows, allRows;
    /**
     * Current search matches; while empty the adapter shows rows as they are, and while non-empty
     * their count is the item count.
     */
    private List<JSONObject> filteredRows;
    /**
     * View types are stored in each row's "type" field; getItemViewType returns that value and
     * onCreateViewHolder picks the layout from it, with any other value falling to the
     * empty-wholesaler holder.
     */
    private final int TYPE_ITEM = 1;
    private final int TYPE_HEADER = 2;
    private final int TYPE_FOOTER = 3;
    private final int TYPE_EMPTY = 0;

    public WholesalerAdapter(Context context, JSONArray rows) {
        this.context = context;
        filteredRows = new ArrayList<>();
        setRows(rows);
    }

    /**
     * Rebuilds rows from the input and drops entries that are not objects. Each object is tagged
     * in place, so the caller's objects carry the "type" field afterwards.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void setRows(JSONArray rows) {
        try {
            // A null input is handled like an empty one and ends as the single placeholder row.
            if (rows == null) rows = new JSONArray();
            if (this.filteredRows == null) this.filteredRows = new ArrayList<>();
            JSONArray tempRows = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            if (rows.length() > 0) {
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject obj = rows.optJSONObject(i);
                    if(obj != null){
                        obj.put("type", TYPE_ITEM);
                        tempRows.put(obj);
                    }
                }

                // With no active search, the tagged input also becomes the full list. With
                // matches, the input is set aside and rows is rebuilt from filteredRows instead,
                // leaving allRows untouched.
                if(filteredRows.isEmpty()) {
                    this.allRows = tempRows;
                    notifyDataSetChanged();
                } else {
                    tempRows = new JSONArray();
                    for (int i = 0; i < filteredRows.size(); i++) {
                        JSONObject obj = filteredRows.get(i);
                        if(obj != null){
                            obj.put("type", TYPE_ITEM);
                            tempRows.put(obj);
                        }
                    }
                }
            } else {
                // The placeholder's type for an empty input is chosen here; type 9999 falls to the
                // default case of onCreateViewHolder, which shows the empty-wholesaler message.
                if(rows.length() > 0 && this.allRows != null && this.filteredRows.isEmpty()) {
                    jsonObject.put("type", TYPE_EMPTY);
                } else {
                    jsonObject.put("type", 9999);
                }
                // Example: a search with no match leaves rows holding only this object, so
                // getItemCount returns 1 and the empty message shows.
                tempRows.put(jsonObject);
            }
            this.rows = tempRows;
            notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the membership number for one wholesaler and, on success, writes it into the row at
     * position and rebinds only that row. The loading indicator is turned on first and off again
     * in both callbacks.
     */
    final void postMembership(String number, String id, int position){
        ((PurchaseActivity)context).setLoading(true);
        HashMap<String, String> params = new HashMap<>();
        // An empty entry is sent as "0", so clearing a number posts 0 for that wholesaler.
        if(number.equals("")) params.put("membership", "0");
        else params.put("membership", number);
        params.put("retail_id", ((PurchaseActivity)context).getMember().getId());
        params.put("wholesaler_id", id);
        ApiClient.send(context, "/post/membership", params, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                ((PurchaseActivity)context).setLoading(false);
                try {
                    // The number is stored as typed, so a cleared number becomes "" rather than
                    // null, and bind then shows an empty white field instead of the membership
                    // prompt.
                    rows.optJSONObject(position).putOpt("member_number", number);
                    notifyItemChanged(position);
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject errorResponse) {
                ((PurchaseActivity)context).setLoading(false);
                InformationDialog dialog = new InformationDialog(context);
                // Uses the server's message and falls back to a fixed text when it is empty or
                // absent.
                dialog.showMessage(errorResponse.optString("message").isEmpty() ? "Terjadi Kesalahan saat mengirim data" : errorResponse.optString("message"), new InformationDialog.Callback() {
                    @Override
                    public void onClose() {}
                });
                dialog.show();
            }
        });
    }

    /**
     * Keeps rows whose name, stripped of non-alphanumerics and lowercased, contains the query
     * normalized the same way. Example: the query "Toko-A" becomes "tokoa" and matches the name
     * "TOKO A Jaya", which becomes "tokoajaya".
     */
    @SuppressLint("NotifyDataSetChanged")
    public void filter(String query) {
        JSONArray newRows = new JSONArray();
        if (this.filteredRows == null) {
            this.filteredRows = new ArrayList<>();
        }

        this.filteredRows.clear();
        String normalizedQuery = query.trim().replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
        // The emptiness check uses the raw query, so a query of only spaces or symbols normalizes
        // to "" and matches every row, while an empty query restores allRows.
        if (!TextUtils.isEmpty(query) && allRows != null) {
            // Each search starts from the full list, so editing a query re-filters everything
            // rather than the previous matches.
            this.rows = allRows;
            for (int i = 0; i < this.rows.length(); i++) {
                try {
                    JSONObject item = this.rows.getJSONObject(i);
                    if (item != null) {
                        String name = item.optString("name", "");
                        if (name.replaceAll("[^a-zA-Z0-9]", "").toLowerCase().contains(normalizedQuery)) {
                            filteredRows.add(item);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Because filteredRows is now non-empty, setRows rebuilds rows from these same matched
            // objects.
            newRows = new JSONArray(filteredRows);
        } else {
            if(this.allRows == null) this.allRows = new JSONArray();
            for (int i = 0; i < rows.length(); i++) {
                try {
                    JSONObject item = this.rows.getJSONObject(i);
                    if (item != null) {
                        newRows.put(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // With no query the shown rows go back to allRows, and since filteredRows was cleared
            // above, setRows also takes that list as the full one again.
            newRows = this.allRows;
        }
        this.setRows(newRows);
        notifyDataSetChanged();
    }

    /**
     * Every branch ends in the holder's own bind with the adapter position, so item data comes
     * from rows; the filteredRows lookup only chooses between two calls that reach the same bind.
     */
    @Override
    public void onBindViewHolder(@NonNull WholesalerBaseViewHolder holder, int position) {
        if (holder instanceof WholesalerViewHolder) {
            if (filteredRows == null ||filteredRows.isEmpty()) {
                holder.bind(position);
                Log.e("AdapterWholesaler", "JSONObject is null at position: " + position);
                return;
            }

            JSONObject pendingItem = null;
            if(position > 0) pendingItem = filteredRows.get(position);

            if(pendingItem != null){
                ((WholesalerViewHolder) holder).bind(position);
            } else {
                holder.bind(position);
            }
        } else {
            holder.bind(position);
        }
    }


    @Override
    public int getItemCount() {
        // Counts matches while a search has results, otherwise the rows array, which holds at
        // least the placeholder once setRows has run.
        return filteredRows.isEmpty() ? (rows != null ? rows.length() : 0) :  filteredRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the type that setRows wrote onto each row.
        return rows.optJSONObject(position).optInt("type");
    }

    @NonNull
    @Override
    public WholesalerBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the appropriate layout based on the view type
        View itemView;
        switch (viewType) {
            case TYPE_HEADER:
                itemView = LayoutInflater.from(context).inflate(R.layout.gp_item_wholesaler_header, parent, false);
                return new HeaderViewHolder(itemView);
            case TYPE_ITEM:
                itemView = LayoutInflater.from(context).inflate(R.layout.gp_item_wholesaler, parent, false);
                return new WholesalerViewHolder(itemView);
            case TYPE_EMPTY:
                itemView = LayoutInflater.from(context).inflate(R.layout.gp_item_empty_view, parent, false);
                return new EmptyViewHolder(itemView);
            default:
                itemView = LayoutInflater.from(context).inflate(R.layout.gp_item_empty_view, parent, false);
                return new EmptyWholesalerViewHolder(itemView);
        }
    }

    /**
     * Holder for the TYPE_EMPTY placeholder; it sets only the image and leaves the title as the
     * layout defines it.
     */
    private class EmptyViewHolder extends WholesalerBaseViewHolder {
        private ImageView image;
        private TextView title;
        EmptyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.empty_image);
            title = view.findViewById(R.id.empty_title);
        }

        @Override
        void bind(int position) {
            image.setImageResource(R.drawable.gp_ic_baseline_visibility_off);
        }
    }

    /**
     * The header holder binds nothing, so its layout shows as inflated.
     */
    private class HeaderViewHolder extends WholesalerBaseViewHolder {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(int position) {

        }
    }

    /**
     * Holder for any unrecognised type, including the 9999 placeholder that setRows adds for an
     * empty list; it shows the image and the empty-wholesaler text.
     */
    private class EmptyWholesalerViewHolder extends WholesalerBaseViewHolder {
        private ImageView image;
        private TextView title;
        EmptyWholesalerViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.empty_image);
            title = view.findViewById(R.id.empty_title);
        }

        @Override
        void bind(int position) {
            image.setImageResource(R.drawable.gp_ic_baseline_visibility_off);
            title.setText(R.string.gp_empty_wholesaler);
        }
    }

    // ViewHolder untuk item Wholesaler
    class WholesalerViewHolder extends WholesalerBaseViewHolder {
        // Enclosing adapter, used by the membership listeners
        final WholesalerAdapter adapter = WholesalerAdapter.this;
        private ImageView image;
        private TextView name, address, distance, phone;
        private LinearLayout container, divider;
        private LinearLayout statusBar, membershipContainer, mainMembershipContainer;
        private TextView membershipText;

        WholesalerViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.wholesaler_image);
            name = view.findViewById(R.id.wholesaler_name);
            address = view.findViewById(R.id.wholesaler_address);
            distance = view.findViewById(R.id.wholesaler_distance);
            phone = view.findViewById(R.id.wholesaler_phone);
            statusBar = view.findViewById(R.id.wholesaler_status);
            membershipContainer = view.findViewById(R.id.membership_container);
            membershipText = view.findViewById(R.id.wholesaler_membership);
            divider = view.findViewById(R.id.wholesaler_divider);
            container = view.findViewById(R.id.wholesaler_container);
            mainMembershipContainer = view.findViewById(R.id.main_membership_container);
        }

        /**
         * Fills one wholesaler row from rows at position and wires both click targets. A missing
         * img_url falls back to a fixed logo image, loaded through Picasso and cropped by
         * CircleTransform.
         */
        @Override
        void bind(int position) {
            JSONObject item = rows.optJSONObject(position);

            String wholesalerImgUrl;
            if(item.optString("img_url").isEmpty()) wholesalerImgUrl = "https://dashboard.example/img/logo-transparent.png";
            else wholesalerImgUrl = item.optString("img_url");

            Picasso.get()
                    .load(wholesalerImgUrl)
                    .transform(new CircleTransform())
                    .into(image);
            name.setText(item.optString("name").isEmpty() ? "" : item.optString("name"));
            address.setText(item.optString("address").isEmpty() ? "" : item.optString("address"));
            distance.setText(item.optString("distance").isEmpty() ? "" : item.optString("distance"));
            phone.setText(item.optString("phone").isEmpty() ? "" : item.optString("phone"));

            int statusBarBg, dividerBg;
            // The main membership container is hidden on every bind, whatever the data holds.
            mainMembershipContainer.setVisibility(View.GONE);

            // A true status gives the primary-colour bar and orange divider, while false or
            // missing gives gray ones. Both are set on each bind, so recycled views drop the
            // previous row's colours.
            if (item.optBoolean("status")) {
                statusBarBg = R.color.gp_colorPrimary;
                dividerBg = R.drawable.gp_orange_rectangle;
            } else {
                statusBarBg = R.color.gp_divider_gray;
                dividerBg = R.drawable.gp_divider_gray_rectangle_full;
            }

            statusBar.setBackgroundResource(statusBarBg);
            divider.setBackgroundResource(dividerBg);

            // A null or absent member_number shows the membership prompt on light gray; any other
            // value, even "", is shown as text on white.
            if (item.isNull("member_number")) {
                membershipText.setText(R.string.gp_wholesaler_member);
                membershipText.setBackgroundResource(R.color.gp_light_gray);
            } else {
                membershipText.setText(!item.optString("member_number").isEmpty() ? item.optString("member_number") : "");
                membershipText.setBackgroundResource(android.R.color.white);
            }

            // A new listener on each bind captures this row's item and position, so after
            // recycling the dialog edits the current row's data.
            membershipContainer.setOnClickListener(new MembershipClickListener(this, item, position));

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the page as viewed first, then passes the wholesaler's id to
                    // authenticateRetail, either right away or only after a non-empty message list
                    // dialog is closed.
                    try {
                        ((PurchaseActivity)context).getPageState().putOpt("is_view", true);
                        if(item.optJSONArray("message") != null && item.optJSONArray("message").length() > 0){
                            MessageListDialog messageDialog = new MessageListDialog(context);
                            messageDialog.setData(context, "PEMBERITAHUAN", item.optJSONArray("message"), new MessageListDialog.MessageListCallback() {
                                @Override
                                public void onClosed() {
                                    ((PurchaseActivity)context).authenticateRetail("purchase_view", item.optString("id").isEmpty() ? "" : item.optString("id"));
                                }
                            });
                            messageDialog.show();
                        } else {
                            ((PurchaseActivity)context).authenticateRetail("purchase_view", item.optString("id").isEmpty() ? "" : item.optString("id"));
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Common base, so the adapter can call bind on any holder type.
     */
    abstract class WholesalerBaseViewHolder extends RecyclerView.ViewHolder {
        public WholesalerBaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        abstract void bind(int position);
    }
}
