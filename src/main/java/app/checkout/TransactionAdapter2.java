/*
 * Builds a RecyclerView list from a JSON response: a member header row, then one row per
 * transaction, or a divider and an empty placeholder when there are none. Every row is a
 * JSONObject in one shared JSONArray, and its "type" key drives getItemViewType,
 * onCreateViewHolder and the holder that binds it; holders read back into that array by position.
 * addReloadItem appends a single trailing loading row, and replaceTransactions rebuilds the array
 * to append a further page. Transaction rows attach click handlers that open dialogs or fragments
 * through the hosting PurchaseActivity, including a scan flow that checks the scanned id in
 * verifyAndOpen.
 */
package app.checkout;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.delivery.DeliveryScannerFragment;
import app.dialog.InformationDialog;
import app.dialog.RatingDialog;
import app.dialog.TrackingDialog;
import app.solrilin.api.CircleTransform;
import app.solrilin.api.NumberFormatter;
import app.purchase.OrderDetailFragment;
import app.purchase.PurchaseRatingFragment;
import com.squareup.picasso.Picasso;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionAdapter2 extends RecyclerView.Adapter<TransactionAdapter2.BaseHolder> {

    /**
     * Used for inflating layouts and dialogs, and cast to PurchaseActivity in every click handler,
     * so those handlers need the adapter to be created with that activity.
     */
    Context context;
    /**
     * Every list row in display order; each object carries a "type" key holding one of the
     * constants below, which is also the RecyclerView view type.
     */
    private JSONArray items;

    /**
     * These values are written into each row's "type" key and returned unchanged by
     * getItemViewType; optInt yields 0 for a row without the key, which onCreateViewHolder treats
     * as a member header.
     */
    private final int TYPE_MEMBER = 1;
    private final int TYPE_TRANSACTION = 2;
    private final int TYPE_RELOAD = 3;
    private final int TYPE_EMPTY = 4;
    private final int TYPE_DIVIDER = 5;

    public TransactionAdapter2(Context context, JSONObject data) {
        this.context = context;

        // The list is fully built before the RecyclerView first asks for a count, so items is
        // never null after construction.
        buildItems(data);
    }

    /**
     * The result is always assigned in the finally block, so a partly built array is kept even
     * when an exception stops the build part way.
     */
    private void buildItems(JSONObject data){
        JSONArray items = new JSONArray();
        try {
            JSONObject member = new JSONObject();
            JSONObject empty = new JSONObject();

            // With a null response only an empty row is added and the thrown exception is logged;
            // the adapter then shows just the placeholder.
            if(data != null){
                // The member header is always row 0 when data is present; findMemberData later
                // relies on finding this row by type.
                member.putOpt("data", data.optJSONObject("member"));
                member.putOpt("type", TYPE_MEMBER);
                items.put(member);

                // If "result" is absent, optJSONArray returns null and length() throws; the catch
                // logs it and the list keeps only the member row.
                if(data.optJSONArray("result").length() > 0){
                    JSONArray transactions = data.optJSONArray("result");
                    for(int i = 0; i < transactions.length(); i++){
                        // The "type" key is added to the caller's own transaction objects, which
                        // are then inserted directly rather than copied.
                        transactions.optJSONObject(i).putOpt("type", TYPE_TRANSACTION);
                        items.put(transactions.optJSONObject(i));
                    }
                }else{
                    // An empty result gives three rows: member, divider, empty placeholder.
                    JSONObject divider = new JSONObject();
                    divider.putOpt("type", TYPE_DIVIDER);
                    items.put(divider);

                    empty.putOpt("type", TYPE_EMPTY);
                    items.put(empty);
                }
            }else{
                empty.putOpt("type", TYPE_EMPTY);
                items.put(empty);

                // Thrown only so the catch logs it; items has already been filled with the
                // placeholder and is still assigned in finally.
                throw new Exception("INVALID DATA");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            this.items = items;
        }
    }

    /**
     * Called from the delivery scanner with the scanned text; a match hands the transaction to the
     * activity tagged as a detail view, any mismatch or exception ends in an information dialog.
     */
    final void verifyAndOpen(String id, final JSONObject item){
        try{
            // The scanned id must equal the transaction's wholesaler_id exactly; for example
            // scanning "12" passes only when the row holds wholesaler_id "12".
            if(id.equals(item.optString("wholesaler_id"))){
                item.putOpt("tag", "detail_transaction");
                ((PurchaseActivity)context).loadOrderProcess(item);
            }
            else{
                // The exception carries the user-facing message that the catch below shows in the
                // dialog.
                throw new Exception("Solrilin yang anda pindai tidak sesuai dengan nomor pesanan yang tersimpan di Mitra Solrilin kami!");
            }
        } catch (Exception e) {
            // Any exception from the try, including a failed cast of context, reaches this dialog
            // with its message; closing it does nothing further.
            InformationDialog dialog = new InformationDialog(context);
            dialog.showMessage(e.getMessage(),
                    new InformationDialog.Callback() {
                        @Override
                        public void onClose() {}
            });

            dialog.show();
        }
    }

    /**
     * Appends at most one loading row at the end; the scan stops at the first existing reload row,
     * so repeated calls while a page loads add nothing.
     */
    public void addReloadItem(){
        try {
            boolean flag = false;

            for (int i = 0; i < items.length(); i++) {
                if(items.optJSONObject(i).optInt("type") == TYPE_RELOAD){
                    flag = true;
                    break;
                }
            }

            if(!flag){
                JSONObject item = new JSONObject();
                item.putOpt("type", TYPE_RELOAD);
                this.items.put(item);
                // The new row is the last index, so only that position is announced instead of
                // refreshing the whole list.
                this.notifyItemInserted(items.length() - 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Despite replacing the array, existing transactions are kept and the new page is appended
     * after them, so calling this for each page builds a cumulative list.
     */
    public void replaceTransactions(JSONArray data){
        try {
            JSONArray items = new JSONArray();

            // Keep the member header and existing transactions, drop reload/empty/divider rows
            for (int i = 0; i < this.items.length(); i++) {
                switch (this.items.optJSONObject(i).optInt("type")){
                    case TYPE_MEMBER:
                        items.put(this.items.optJSONObject(i));
                        break;
                    case TYPE_TRANSACTION:
                        items.put(this.items.optJSONObject(i));
                        break;
                }
            }

            // Each new object gets a "type" key in place, just as in buildItems.
            for(int j = 0; j < data.length(); j++){
                data.optJSONObject(j).putOpt("type", TYPE_TRANSACTION);
                items.put(data.optJSONObject(j));
            }

            this.items = items;

            // A full refresh is needed because removed reload, divider or empty rows shift
            // positions in ways a single insert notice cannot describe.
            this.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount(){
        return this.items.length();
    }

    @Override
    public int getItemViewType(int position){
        // Rows are objects built by this class, so every position holds a type constant.
        return this.items.optJSONObject(position).optInt("type");
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Inflates the layout for the view type with attachToRoot false, as RecyclerView attaches
     * views itself.
     */
    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        switch (viewType){
            case TYPE_MEMBER:
                view = LayoutInflater.from(context).inflate(R.layout.gp_item_member_header, parent, false);
                return new MemberHolder(view);
            case TYPE_TRANSACTION:
                view = LayoutInflater.from(context).inflate(R.layout.gp_item_transaction_header, parent, false);
                return new TransactionHolder(view);
            case TYPE_RELOAD:
                view = LayoutInflater.from(context).inflate(R.layout.gp_item_reload, parent, false);
                return new ReloadHolder(view);
            case TYPE_EMPTY:
                view = LayoutInflater.from(context).inflate(R.layout.gp_item_empty_view, parent, false);
                return new EmptyHolder(view);
            case TYPE_DIVIDER:
                view = LayoutInflater.from(context).inflate(R.layout.gp_item_divider_high, parent, false);
                return new DividerHolder(view);
            // Unknown view types, including 0 from a row without "type", fall back to a member
            // header.
            default:
                view = LayoutInflater.from(context).inflate(R.layout.gp_item_member_header, parent, false);
                return new MemberHolder(view);
        }
    }

    /**
     * Common holder so onBindViewHolder can delegate by position to whichever row class was
     * created for the view type.
     */
    abstract class BaseHolder extends RecyclerView.ViewHolder {
        BaseHolder(View view) {
            super(view);
        }

        abstract void bind(int position);
    }

    /**
     * Loading row with a fixed layout, so binding has nothing to set.
     */
    private class ReloadHolder extends BaseHolder {
        ReloadHolder(View view) {
            super(view);
        }

        @Override
        void bind(int position) {}
    }

    private class EmptyHolder extends BaseHolder {
        private ImageView icon;
        private TextView title;

        EmptyHolder(View view) {
            super(view);

            this.icon = view.findViewById(R.id.empty_image);
            this.title = view.findViewById(R.id.empty_title);
        }

        @Override
        void bind(int position) {
            // Icon and text are fixed resources, so every empty row looks the same whatever its
            // position.
            this.icon.setImageResource(R.drawable.gp_ic_baseline_visibility_off);
            this.title.setText(R.string.gp_empty_transaction);
        }
    }

    /**
     * Spacer row shown above the empty placeholder; it has no data to bind.
     */
    private class DividerHolder extends BaseHolder {
        DividerHolder(View view) {
            super(view);
        }

        @Override
        void bind(int position) {
        }
    }

    /**
     * Header showing the member's name, phone, balance and round photo from the row's "data"
     * object.
     */
    private class MemberHolder extends BaseHolder {

        private TextView name;
        private TextView phone;
        private TextView balance;
        private ImageView image;

        MemberHolder(View view){
            super(view);

            this.name = view.findViewById(R.id.member_name);
            this.phone = view.findViewById(R.id.member_phone);
            this.balance = view.findViewById(R.id.member_balance);
            this.image = view.findViewById(R.id.member_image);
        }

        @Override
        void bind(int position) {
            JSONObject member = items.optJSONObject(position);

            name.setText(member.optJSONObject("data").optString("name"));
            // The raw phone string is passed through NumberFormatter before display.
            phone.setText(NumberFormatter.toLocalPhone(member.optJSONObject("data").optString("phone")));

            // Balance is shown as "Rp. " followed by NumberFormatter.formatThousands of the raw
            // value.
            String balance = "Rp. " + NumberFormatter.formatThousands(member.optJSONObject("data").optString("balance"));
            this.balance.setText(balance);

            // Picasso loads the image URL asynchronously and CircleTransform crops it before it is
            // set on the ImageView.
            Picasso.get()
                    .load(member.optJSONObject("data").optString("image"))
                    .transform(new CircleTransform())
                    .into(image);
        }
    }

    /**
     * Binds one transaction row and attaches its click handlers, which use the row object and
     * member data captured at bind time.
     */
    class TransactionHolder extends BaseHolder {

        private TextView order;
        private TextView invoice;
        private TextView date;
        private TextView status;
        private TextView half;
        private TextView price;
        private TextView quantity;
        private ImageView statusImage;
        private LinearLayout membershipContainer;
        private TextView membership;
        private TextView accButton;
        private LinearLayout detailContainer;
        private TextView payment;
        private ImageView scanButton;

        TransactionHolder(View view){
            super(view);

            this.status         = view.findViewById(R.id.transaction_status);
            this.accButton      = view.findViewById(R.id.transaction_acc);
            this.invoice        = view.findViewById(R.id.transaction_invoice);
            this.date           = view.findViewById(R.id.transaction_date);
            this.half           = view.findViewById(R.id.transaction_half);
            this.price          = view.findViewById(R.id.transaction_price);
            this.quantity       = view.findViewById(R.id.transaction_quantity);
            this.detailContainer= view.findViewById(R.id.transaction_detail);
            this.order          = view.findViewById(R.id.transaction_order);
            this.statusImage    = view.findViewById(R.id.transaction_status_img);
            this.membershipContainer = view.findViewById(R.id.transaction_membership_container);
            this.membership     = view.findViewById(R.id.transaction_membership);
            this.scanButton     = view.findViewById(R.id.transaction_scan);
            this.payment        = view.findViewById(R.id.transaction_payment);
        }

        /**
         * Returns the "data" object of the first member row, or null when the list has none; used
         * for ids in scan and rating codes.
         */
        private JSONObject findMemberData(){
            JSONObject memberData = null;
            for(int i = 0; i < items.length(); i++){
                if(items.optJSONObject(i).optInt("type") == TYPE_MEMBER){
                    memberData = items.optJSONObject(i).optJSONObject("data");
                    break;
                }
            }
            return memberData;
        }

        /**
         * Holders are recycled, so every view and listener is set on each bind to avoid showing a
         * previous row's state.
         */
        @Override
        void bind(int position) {
            final JSONObject item = items.optJSONObject(position);
            final JSONObject member = findMemberData();

            status.setText(item.optString("status_text"));
            statusImage.setImageResource(R.drawable.gp_ic_shopping_bag);
            // Default icon and hidden action button are set first so a recycled holder keeps
            // nothing from a previous status; the switch then overrides them.
            accButton.setVisibility(View.GONE);

            // Only status 3, and status 4 when not yet rated, show the action button; other or
            // unknown status ids keep the shopping bag icon.
            switch(item.optInt("status_id")){
                case 1:
                    statusImage.setImageResource(R.drawable.gp_ic_time);
                    break;
                case 2:
                    statusImage.setImageResource(R.drawable.gp_ic_cancel);
                    break;
                case 3:
                    statusImage.setImageResource(R.drawable.gp_ic_delivery);
                    accButton.setText(R.string.gp_transaction_acc);
                    accButton.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    statusImage.setImageResource(R.drawable.gp_ic_delivered);
                    if(!item.optBoolean("is_rated")){
                        accButton.setVisibility(View.VISIBLE);
                        accButton.setText(R.string.gp_transaction_rate);
                    }
                break;
                case 5:
                    statusImage.setImageResource(R.drawable.gp_ic_cancel);
                break;
            }

            // An empty invoice string shows a fixed placeholder text instead of an underlined
            // empty span.
            if(!item.optString("invoice").equals("")){
                SpannableString spannableString = new SpannableString(item.optString("invoice"));
                spannableString.setSpan(new UnderlineSpan(), 0, item.optString("invoice").length(), 0);
                this.invoice.setText(spannableString);
            }else{
                this.invoice.setText(R.string.gp_transaction_invoice_null);
            }

            // The order id is underlined because tapping it opens the tracking dialog below.
            SpannableString spannableString = new SpannableString(item.optString("id"));
            spannableString.setSpan(new UnderlineSpan(), 0, item.optString("id").length(), 0);
            order.setText(spannableString);

            this.date.setText(item.optString("date"));
            this.half.setText(item.optString("isHalf"));

            SpannableString pString = new SpannableString(item.optString("payment_desc"));
            pString.setSpan(new UnderlineSpan(), 0, item.optString("payment_desc").length(), 0);
            this.payment.setText(pString);

            // The local name shadows the items field only inside this method; the text is, for
            // example, "3 Item".
            String items = item.optString("total_items") + " Item";
            this.quantity.setText(items);

            String amount;
            // Credit amount wins when it parses to a nonzero integer, e.g. "25000" shows "Rp. "
            // plus formatted 25000; "0", an empty string or a non-integer such as "1500.50" falls
            // back to total_amount.
            try{
                if(Integer.parseInt(item.optString("total_amount_credit")) != 0){
                    amount = "Rp. " + NumberFormatter.formatThousands(item.optString("total_amount_credit"));
                }else{
                    amount = "Rp. " + NumberFormatter.formatThousands(item.optString("total_amount"));
                }
            }catch (Exception e){
                amount = "Rp. " + NumberFormatter.formatThousands(item.optString("total_amount"));
            }

            this.price.setText(amount);

            // isNull is true both for a missing key and an explicit JSON null, and either hides
            // the membership block.
            if(item.isNull("member_number")){
                membershipContainer.setVisibility(View.GONE);
            }else{
                membershipContainer.setVisibility(View.VISIBLE);

                SpannableString memberString = new SpannableString(item.optString("member_number"));
                memberString.setSpan(new UnderlineSpan(), 0, item.optString("member_number").length(), 0);
                membership.setText(memberString);
            }

            // The listener is set even when the block is hidden; it passes the member number to
            // the activity's progress message.
            membership.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PurchaseActivity)context).showProgressMessage(item.optString("member_number"));
                }
            });

            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Joins a fixed prefix, member id, wholesaler id and order id with
                    // underscores; for example 7, 12 and 345 give "9996_7_12_345".
                    String code = "9996_"+member.optString("id")+"_"+item.optString("wholesaler_id")+"_"+item.optString("id");

                    ((PurchaseActivity)context).showProgressMessage(code);
                }
            });

            // Shows the row's "tracking" array in a TrackingDialog.
            order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TrackingDialog dialog = new TrackingDialog(context);
                    dialog.setTrackingItems(item.optJSONArray("tracking"));

                    dialog.show();
                }
            });

            // Opens the order detail fragment with an object holding both the member data and this
            // transaction.
            detailContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Wrapping member and item together lets the detail screen read both from
                        // one object.
                        JSONObject data = new JSONObject();
                        data.putOpt("member", member);
                        data.putOpt("data", item);

                        OrderDetailFragment f = new OrderDetailFragment();
                        f.setData(data);

                        ((PurchaseActivity)context)
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.purchase_main_frame, f, "transaction_detail")
                            .addToBackStack(null)
                        .commitAllowingStateLoss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // The action depends on state: status 4 opens rating, a delivery order opens a rating
            // dialog, otherwise the delivery scanner opens.
            accButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(item.optInt("status_id") == 4){
                            // Same id sequence as the scan code but without the prefix, e.g.
                            // "7_12_345".
                            String transaction = member.optString("id")+"_"+item.optString("wholesaler_id")+"_"+item.optString("id");

                            PurchaseRatingFragment f = new PurchaseRatingFragment();
                            f.setTransactionCode(transaction);

                            ((PurchaseActivity)context)
                                    .getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.purchase_main_frame, f, "action_rating")
                                    .addToBackStack(null)
                                    .commitAllowingStateLoss();
                        }else if(item.optBoolean("is_delivery")){
                            // The dialog receives the same member-plus-item object used by the
                            // detail screen.
                            JSONObject data = new JSONObject();
                            RatingDialog dialog = new RatingDialog(context);

                            data.putOpt("member", member);
                            data.putOpt("data", item);

                            dialog.setTransaction(data);

                            dialog.show();
                        }else{
                            // The scanner calls back once with the scanned id, which verifyAndOpen
                            // checks against this row; commit() here, unlike the other
                            // transactions, throws if the activity state is already saved.
                            DeliveryScannerFragment f = new DeliveryScannerFragment();
                            f.configureOnce(
                                R.string.gp_delivery_takeaway,
                                new DeliveryScannerFragment.ScanResultListener() {
                                    @Override
                                    public void onResult(String id) {
                                        // The item captured at bind time is the one verified, even
                                        // if the list has changed since.
                                        verifyAndOpen(id, item);
                                    }
                                });

                            ((PurchaseActivity)context)
                            .getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.purchase_main_frame, f, "delivery_scanner")
                                .addToBackStack(null)
                            .commit();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
