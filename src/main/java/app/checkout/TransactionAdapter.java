/*
 * Shows one transaction's details as a flat RecyclerView list. The constructor turns a JSON
 * response into a single JSONArray, and each element of that array carries an integer "type".
 * getItemViewType reads that type so onCreateViewHolder can pick a layout and holder, and each
 * holder's bind reads its own element back out of the shared items array by position. Type 1 is
 * the header, which holds the whole response. Types 2 and 4 are product rows that share
 * ProductHolder but use different layouts. Type 3 is the price block, and type 5 is an
 * accept/reject row. Header taps open dialogs, a rating fragment or PurchaseActivity, and the
 * action row reports to the listener passed at construction.
 */
package app.checkout;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import app.dialog.QrCodeDialog;
import app.dialog.RatingDialog;
import app.dialog.TrackingDialog;
import app.solrilin.api.NumberFormatter;
import app.purchase.PurchaseRatingFragment;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being the outer class of every holder, it lets each holder reach items, context and listener
 * directly, so all rows read from the one array built here.
 */
public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder> {

    /**
     * Used to inflate layouts and build dialogs; several header click handlers cast it to
     * PurchaseActivity, so those taps need that activity as the context.
     */
    private Context context;

    /**
     * Backing list for every position, in fixed order: header, products, price, then the optional
     * action row; each element's "type" doubles as its view type.
     */
    private JSONArray items;

    /**
     * Receives the taps from the type 5 row's two buttons.
     */
    private TransactionActionListener listener;

    /**
     * Items are built eagerly here, so param must already contain its "data" object with a
     * "product" array when the adapter is created.
     */
    public TransactionAdapter(Context context, JSONObject param, TransactionActionListener listener){
        this.context = context;
        this.listener = listener;
        this.items = new JSONArray();
        buildItems(param);
    }

    /**
     * Appends to items in display order. For example, two products with status_id -1 give types 1,
     * 2 or 4, 2 or 4, 3, 5 at positions 0 to 4. The header and price entries are new wrapper
     * objects, while product entries are the response's own product objects with "type" written
     * into them in place.
     */
    private void buildItems(JSONObject param){

        try {
            //header
            JSONObject header = new JSONObject();
            header.putOpt("type",1);
            // The header keeps the whole response, so its holder must go down "data" and then
            // "data" again to reach the transaction fields.
            header.putOpt("data",param);
            items.put(header);

            //products
            JSONArray products = param.optJSONObject("data").optJSONArray("product");
            Integer type;
            for (int a = 0; a < products.length(); a++){
                // isNull is true both for a missing key and for JSON null, so only a product with
                // a real freebies_id value becomes type 4 and uses the alternate layout.
                if (products.optJSONObject(a).isNull("freebies_id")){//not freebies
                    type = 2;
                    products.optJSONObject(a).putOpt("type",type);
                } else {
                    type = 4;
                    products.optJSONObject(a).putOpt("type",type);
                }
                // The same product object is stored, so later changes to it also show up in the
                // original response.
                items.put(products.optJSONObject(a));
            }

            JSONObject price = new JSONObject();
            price.putOpt("type",3);
            // Unlike the header, the price row stores only the inner "data" object, so PriceHolder
            // reads its fields one level down.
            price.putOpt("data",param.optJSONObject("data"));
            items.put(price);

            // optInt yields 0 for a missing status_id, so the action row appears only for an
            // explicit -1.
            if (param.optJSONObject("data").optInt("status_id") == -1){
                JSONObject action = new JSONObject();
                action.putOpt("type",5);
                items.put(action);
            }

        } catch (JSONException e) {
            // A failure here leaves items holding whatever was appended before it.
            e.printStackTrace();
        }

    }

    @NonNull
    @Override
    public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TransactionViewHolder holder;
        // Each type from buildItems has its own case; any other value, including the 0 that a
        // missing "type" gives, falls back to the header layout and holder.
        switch (viewType){
            case 1:
                holder = new TransactionHeaderHolder(LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_transaction_header,parent,false));
                break;
            case 2:
                holder = new ProductHolder(LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_confirmation_product,parent,false));
                break;
            case 3:
                holder = new PriceHolder(LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_transaction_price,parent,false));
                break;
            case 4:
                holder = new ProductHolder(LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_confirmation_product_b,parent,false));
                break;
            case 5:
                holder = new ActionHolder(LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_transaction_action,parent,false));
                break;
            default:
                holder = new TransactionHeaderHolder(LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_transaction_header,parent,false));
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionViewHolder holder, int position) {
        // Each holder looks up its own element by position, so items must not change between
        // getItemCount and binding.
        holder.bind(position);

    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public int getItemViewType(int position) {
        // optInt gives 0 when "type" is absent, which onCreateViewHolder treats as a header.
        return items.optJSONObject(position).optInt("type");
    }

    /**
     * Common base so onBindViewHolder can call bind without knowing which kind of row it holds.
     */
    abstract class TransactionViewHolder extends RecyclerView.ViewHolder {

        public TransactionViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        abstract void bind(int position);
    }

    private class TransactionHeaderHolder extends TransactionViewHolder {

        private ImageView statusImage, scanImage;
        private TextView statusText, orderText, accText,
                invoiceText, dateText, halfText, priceText,
                quantityText,membershipText,paymentText;
        private LinearLayout detailLayout,membershipContainer;
        private View dividerView;

        TransactionHeaderHolder(@NonNull View itemView) {
            super(itemView);

            statusText = itemView.findViewById(R.id.transaction_status);
            accText = itemView.findViewById(R.id.transaction_acc);
            invoiceText = itemView.findViewById(R.id.transaction_invoice);
            dateText = itemView.findViewById(R.id.transaction_date);
            halfText = itemView.findViewById(R.id.transaction_half);
            priceText = itemView.findViewById(R.id.transaction_price);
            quantityText = itemView.findViewById(R.id.transaction_quantity);
            detailLayout = itemView.findViewById(R.id.transaction_detail);
            dividerView = itemView.findViewById(R.id.dividerBottom);
            orderText = itemView.findViewById(R.id.transaction_order);
            statusImage = itemView.findViewById(R.id.transaction_status_img);
            membershipContainer = itemView.findViewById(R.id.transaction_membership_container);
            membershipText = itemView.findViewById(R.id.transaction_membership);
            scanImage = itemView.findViewById(R.id.transaction_scan);
            paymentText = itemView.findViewById(R.id.transaction_payment);

        }

        @Override
        void bind(int position) {
            // At this position the element's "data" is the full response; its nested "data" is the
            // transaction and "member" the buyer, both captured for the click handlers below.
            final JSONObject transaction = items.optJSONObject(position).optJSONObject("data").optJSONObject("data");
            final JSONObject member = items.optJSONObject(position).optJSONObject("data").optJSONObject("member");
            statusText.setText(transaction.optString("status_text"));
            // Defaults are set before the status switch, so any status_id outside 1 to 5 keeps the
            // bag icon and a hidden accText.
            statusImage.setImageResource(R.drawable.gp_ic_shopping_bag);
            accText.setVisibility(View.GONE);

            // Only statuses 3 and 4 can reveal accText; for status 4 it appears just while the
            // transaction is not yet rated.
            switch (transaction.optInt("status_id")){
                case 1:
                    statusImage.setImageResource(R.drawable.gp_ic_time);
                    break;
                case 2:
                    statusImage.setImageResource(R.drawable.gp_ic_cancel);
                    break;
                case 3:
                    statusImage.setImageResource(R.drawable.gp_ic_delivery);
                    accText.setText(R.string.gp_transaction_acc);
                    accText.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    statusImage.setImageResource(R.drawable.gp_ic_delivered);
                    // optBoolean returns false for a missing is_rated, so the rating prompt shows
                    // in that case too.
                    if (!transaction.optBoolean("is_rated")){
                        accText.setVisibility(View.VISIBLE);
                        accText.setText(R.string.gp_transaction_rate);
                    }
                    break;
                case 5:
                    statusImage.setImageResource(R.drawable.gp_ic_cancel);
                    break;
            }

            // When invoice is missing or blank, the placeholder string resource is shown instead
            // of an underlined number.
            if (!transaction.optString("invoice").equals("")) {
                SpannableString mSpannableString = new SpannableString(transaction.optString("invoice"));
                mSpannableString.setSpan(new UnderlineSpan(), 0,
                        transaction.optString("invoice").length(), 0);
                invoiceText.setText(mSpannableString);
            } else {
                invoiceText.setText(R.string.gp_transaction_invoice_null);
            }

            // The order id is underlined to signal it can be tapped; a tap opens the tracking
            // dialog set up below.
            SpannableString mSpannableString2 = new SpannableString(transaction.optString("id"));
            mSpannableString2.setSpan(new UnderlineSpan(), 0,
                    transaction.optString("id").length(), 0);
            orderText.setText(mSpannableString2);

            dateText.setText(transaction.optString("date"));
            halfText.setText(transaction.optString("isHalf"));

            SpannableString mSpannableString3 = new SpannableString(transaction.optString("payment_desc"));
            mSpannableString3.setSpan(new UnderlineSpan(), 0,
                    transaction.optString("payment_desc").length(), 0);
            paymentText.setText(mSpannableString3);


            // For example, total_items 3 produces "3 Item"; a missing value produces "0 Item".
            String quantity = transaction.optInt("total_items") + " Item";
            quantityText.setText(quantity);

            String nominal;
            try {
                // The credit total wins only when it parses to a nonzero integer. If it is
                // missing, decimal or otherwise not a plain integer, parseInt throws and the catch
                // falls back to total_amount, the same as a value of 0.
                if (Integer.parseInt(transaction.optString("total_amount_credit")) != 0){
                    nominal = "Rp. "+ NumberFormatter.formatThousands(transaction.optString("total_amount_credit"));
                } else {
                    nominal = "Rp. "+ NumberFormatter.formatThousands(transaction.optString("total_amount"));
                }
            } catch (Exception e){
                nominal = "Rp. "+ NumberFormatter.formatThousands(transaction.optString("total_amount"));
            }
            priceText.setText(nominal);

            // The detail block and bottom divider are hidden on every bind in this adapter.
            detailLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);

            //tampilin membership kalo datanya ada
            if(transaction.isNull("member_number")){
                membershipContainer.setVisibility(View.GONE);
            }else{
                membershipContainer.setVisibility(View.VISIBLE);
                SpannableString string = new SpannableString(transaction.optString("member_number"));
                string.setSpan(new UnderlineSpan(),0,transaction.optString("member_number").length(),0);
                membershipText.setText(string);
            }

            //preview membership number
            membershipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QrCodeDialog qrCodeDialog = new QrCodeDialog(context);
                    // The QR dialog encodes the raw member_number string, not the underlined copy
                    // shown in the row.
                    qrCodeDialog.setContent(transaction.optString("member_number"));
                    qrCodeDialog.show();
                }
            });

            scanImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String buyerId = member.optString("id");
                    String wholesalerId = transaction.optString("wholesaler_id");
                    String transactionId = transaction.optString("id");
                    // The code joins a fixed prefix, the buyer id, the wholesaler id and the
                    // transaction id with underscores. For example, buyer 7, wholesaler 12 and
                    // transaction 345 give "9996_7_12_345", which is handed to PurchaseActivity.
                    final String membershipNumber = "9996_" + buyerId + "_" + wholesalerId + "_" + transactionId;
                    ((PurchaseActivity) context).showProgressMessage(membershipNumber);
                }
            });

            orderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrackingDialog dialog = new TrackingDialog(context);
                    // optJSONArray gives null when "tracking" is absent, and that value is passed
                    // to the dialog unchanged.
                    dialog.setTrackingItems(transaction.optJSONArray("tracking"));
                    dialog.show();
                }
            });

            accText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Branch order matters: status 4 always opens the rating fragment even if
                        // is_delivery is true. For other statuses, is_delivery chooses
                        // RatingDialog, and otherwise the order process screen opens.
                        if (transaction.optInt("status_id") == 4) {
                            // Same buyer, wholesaler and transaction ids as the scan code, but
                            // without the numeric prefix.
                            String transactionCode = member.optString("id") + "_" +
                                    transaction.optString("wholesaler_id") + "_" +
                                    transaction.optString("id");
                            // The fragment replaces the purchase frame's content and is added to
                            // the back stack so Back returns here; commitAllowingStateLoss lets
                            // the commit go through even after the activity has saved its state.
                            PurchaseRatingFragment rating = new PurchaseRatingFragment();
                            rating.setTransactionCode(transactionCode);
                            ((PurchaseActivity)context).getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.purchase_main_frame, rating,"action_rating")
                                    .addToBackStack(null).commitAllowingStateLoss();
                        } else if (transaction.optBoolean("is_delivery")){
                            // The dialog gets a fresh wrapper with the same member and data shape
                            // that the header row itself uses.
                            JSONObject param = new JSONObject();
                            RatingDialog dialog = new RatingDialog(context);
                            param.putOpt("member",member);
                            param.putOpt("data",transaction);
                            dialog.setTransaction(param);
                            dialog.show();
                        } else {
                            // The tag is written into the shared transaction object, so it also
                            // stays in this adapter's data after the hand-off.
                            transaction.putOpt("tag", "detail_transaction");
                            ((PurchaseActivity) context).loadOrderProcess(transaction);
                        }
                    } catch (JSONException e){
                        // Only putOpt calls in this handler can throw here; on failure the tap
                        // does nothing further.
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    private class ActionHolder extends TransactionViewHolder {

        private TextView acceptButton, rejectButton;

        public ActionHolder(@NonNull View itemView) {
            super(itemView);
            rejectButton = itemView.findViewById(R.id.trx_reject);
            acceptButton = itemView.findViewById(R.id.trx_accept);
        }

        /**
         * This row carries nothing but its type, so bind only wires the two buttons to the
         * listener.
         */
        @Override
        void bind(int position) {
            rejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onReject();
                }
            });

            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAccept();
                }
            });
        }
    }

    private class PriceHolder extends TransactionViewHolder {

        private TextView noteText;
        private RecyclerView itemsRecycler;

        PriceHolder(@NonNull View itemView) {
            super(itemView);

            noteText = itemView.findViewById(R.id.trx_detail_note);
            itemsRecycler = itemView.findViewById(R.id.trx_detail_recycler);

        }

        @Override
        void bind(int position) {
            // The price element's "data" is the inner response object, which holds the note and
            // the fields the nested list needs.
            final JSONObject data = items.optJSONObject(position).optJSONObject("data");

            noteText.setText(data.optString("note"));

            // A new layout manager and a nested ConfirmationAdapter in "transaction" mode are
            // created on each bind, given this same data object.
            itemsRecycler.setLayoutManager(new LinearLayoutManager(context));
            ConfirmationAdapter adapter = new ConfirmationAdapter(
                    "transaction",
                    context,
                    data);
            itemsRecycler.setAdapter(adapter);

        }
    }

    private class ProductHolder extends TransactionViewHolder {

        private TextView nameText, priceText, unitText;
        private ImageView productImage;

        ProductHolder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.confirmation_product_name);
            priceText = itemView.findViewById(R.id.confirmation_product_price);
            unitText = itemView.findViewById(R.id.confirmation_product_unit);
            productImage = itemView.findViewById(R.id.confirmation_product_image);

        }

        @Override
        void bind(int position) {

            // A product element is the product JSON object itself, carrying the "type" that
            // buildItems added.
            final JSONObject data = items.optJSONObject(position);

            // fit() scales the image to the ImageView's size, and the placeholder shows until
            // loading finishes.
            Picasso.get()
                    .load(data.optString("imgtiny_url"))
                    .fit()
                    .placeholder(R.drawable.gp_ic_baseline_placeholder)
                    .into(productImage);
            nameText.setText(data.optString("name"));

            // Equal ordered and processed quantities mean the line was fulfilled as ordered, so a
            // single price and quantity are shown; otherwise both the ordered and processed values
            // appear.
            if (data.optInt("quantity") == data.optInt("quantity_processed")){
                String nominal = "";
                try {
                    // With a nonzero credit amount the text reads as the credit total followed by
                    // the per-unit credit price and satuan_credit in brackets. For example, 30000,
                    // 10000 and "pcs" give "Rp. " and formatted 30000, then " (Rp. " and formatted
                    // 10000, then "/pcs)". The whole string is bolded.
                    if (Integer.parseInt(data.optString("amount_sales_order_credit")) != 0){
                        nominal = "Rp. " + NumberFormatter.formatThousands(data.optString("amount_sales_order_credit"))
                                +" (Rp. "+ NumberFormatter.formatThousands(data.optString("product_detail_credit"))
                                + "/"+data.optString("satuan_credit") +")";
                    } else {
                        nominal = "Rp. " + NumberFormatter.formatThousands(data.optString("amount"));
                    }

                } catch (Exception e){
                    nominal = "Rp. " + NumberFormatter.formatThousands(data.optString("amount"));
                }

                Log.d("produk history",nominal);
                Spannable spannable = new SpannableStringBuilder(nominal);
                spannable.setSpan(
                        new StyleSpan(Typeface.BOLD), 0, nominal.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceText.setText(spannable);


                // The ordered quantity is formatted and followed by uom_b, for example 12 and
                // "box" give the formatted 12 followed by " box".
                String unit = NumberFormatter.formatThousands(data.optString("quantity"))
                        + " " + data.optString("uom_b");
                unitText.setText(unit);
            } else {
                String nominal = "";
                try {
                    // A nonzero credit amount is shown alone here; otherwise the text joins amount
                    // and amount_processed around the literal " menjadi" and an "&" marker.
                    if (Integer.parseInt(data.optString("amount_sales_order_credit")) != 0){
                        nominal = "Rp. " + NumberFormatter.formatThousands(data.optString("amount_sales_order_credit"));
                    } else {
                        nominal = "Rp. " + NumberFormatter.formatThousands(data.optString("amount"))
                                + " menjadi" + "&Rp. "
                                + NumberFormatter.formatThousands(data.optString("amount_processed"));
                    }

                } catch (Exception e){
                    nominal = "Rp. " + NumberFormatter.formatThousands(data.optString("amount"))
                            + " menjadi" + "&Rp. "
                            + NumberFormatter.formatThousands(data.optString("amount_processed"));
                }

                Log.d("produk history",nominal);
                // The "&" marks where the processed amount starts: the bold span runs from it to
                // the end, and the marker is then overwritten with a space so it never appears on
                // screen.
                int thePos = nominal.indexOf("&");
                SpannableStringBuilder spannable = new SpannableStringBuilder(nominal);
                // the credit price has no "&" marker, so there is nothing to bold or replace
                if (thePos >= 0) {
                    spannable.setSpan(
                            new StyleSpan(Typeface.BOLD), thePos, nominal.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.replace(thePos,thePos+1," ");
                }
                priceText.setText(spannable);

                // Same marker scheme as the price, italicising the processed part. For example,
                // quantity 10, processed 8 and "box" read as the ordered amount, " dikirim", a
                // space, then the processed amount in italics.
                String unit = NumberFormatter.formatThousands(data.optString("quantity"))
                        + " " + data.optString("uom_b")
                        + " dikirim" + "&"
                        + NumberFormatter.formatThousands(data.optString("quantity_processed"))
                        + " " + data.optString("uom_b");
                // The marker is a literal in unit, so indexOf always finds it here.
                thePos = unit.indexOf("&");
                SpannableStringBuilder spannable2 = new SpannableStringBuilder(unit);
                spannable2.setSpan(
                        new StyleSpan(Typeface.ITALIC), thePos, unit.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable2.replace(thePos,thePos+1," ");
                unitText.setText(spannable2);

            }

        }
    }

    /**
     * Returns the live backing array, so changes made through it affect what the list shows.
     */
    public JSONArray getItems() {
        return items;
    }

    /**
     * Replaces the backing array without any change notification from here; the new elements need
     * the same "type" and shape that buildItems produces.
     */
    public void setItems(JSONArray items) {
        this.items = items;
    }

    /**
     * Implemented by whoever hosts the list; the type 5 row calls onAccept or onReject once per
     * tap of its buttons.
     */
    public interface TransactionActionListener {
        void onAccept();
        void onReject();
    }

}
