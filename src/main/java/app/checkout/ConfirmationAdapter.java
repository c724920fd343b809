/*
 * Builds a flat list of display rows from an order or transaction JSON object and shows them in a
 * RecyclerView. The constructor picks one builder by its type string, and that builder appends row
 * objects to the shared items array in on-screen order. Each row carries a type code for a price
 * line, a divider or an info text. getItemViewType reads that code so onCreateViewHolder inflates
 * the matching layout, and each holder's bind reads its row back from items by position. Only the
 * confirmation path sets the status/message object that callers read through getResult.
 */
package app.checkout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.solrilin.api.NumberFormatter;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmationAdapter extends RecyclerView.Adapter<ConfirmationAdapter.ConfirmationViewHolder> {
    /**
     * Row type codes stored under "type" in each row and returned as RecyclerView view types; any
     * other value, including the 0 that optInt yields for a missing key, falls through to
     * EmptyHolder.
     */
    private final int TYPE_PRICE_LIST = 1;
    private final int TYPE_DIVIDER = 2;
    private final int TYPE_INFO = 3;
    private Context context;
    /**
     * Rows in display order; the adapter position is the index into this array.
     */
    private JSONArray items;
    /**
     * Stays null until setResult runs; buildConfirmation seeds it with success, and a payment
     * branch may later replace it with a failure message.
     */
    private JSONObject result;
    /**
     * Package-visible amount: total_price for a confirmation, or the sum of payment amounts for a
     * transaction; the COD and credit branches format it as the pay-later amount.
     */
    long totalPrice;
    
    /**
     * An unrecognised type matches neither case, so items stays empty and the list shows zero
     * rows.
     */
    ConfirmationAdapter (String type, Context context, JSONObject data) {
        this.context = context;
        this.items = new JSONArray();
    
        switch (type) {
            case "confirm":
                buildConfirmation(data);
                break;
            case "transaction":
                buildTransaction(data);
                break;
        }
    }
    
    /**
     * Divider rows carry only the type code; DividerHolder binds nothing.
     */
    private JSONObject newDividerItem () {
        JSONObject item = new JSONObject();
        try {
            item.putOpt("type", TYPE_DIVIDER);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    
        return item;
    }
    
    /**
     * Info rows are shown by PriceInfoHolder, which sets the whole item view's text to this value.
     */
    private JSONObject newTextItem (String text) {
        JSONObject item = new JSONObject();
        try {
            item.putOpt("type", TYPE_INFO);
            item.putOpt("text", text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return item;
    }
    
    /**
     * color is a resource id resolved to an ARGB int here, at build time, so PriceListHolder can
     * pass the stored int straight to setTextColor.
     */
    private JSONObject newPriceItem (String text, String price, int color) {
        JSONObject item = new JSONObject();
        try {
            item.putOpt("type", TYPE_PRICE_LIST);
            item.putOpt("text", text);
            item.putOpt("price", price);
            item.putOpt("color", context.getResources().getColor(color));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    
        return item;
    }
    
    /**
     * Replaces the previous result object entirely, so the last call wins.
     */
    private void setResult (boolean status, String message) {
        result = new JSONObject();
        try {
            result.putOpt("status", status);
            result.putOpt("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private void buildConfirmation (JSONObject order) {
        // Defaults to success; only the credit and balance branches below can turn it into a
        // failure.
        setResult(true, "");
    
        String price = "Rp. " + NumberFormatter.formatThousands(order.optString("total_price_product"));
        items.put(newPriceItem(context.getResources().getString(R.string.gp_confirmation_price_total), price, R.color.gp_dark_gray));
        
        // The delivery row appears only when price is above 0, and optLong gives 0 for a missing
        // or non-numeric value; the delivery discount is checked inside this block, so it is never
        // shown without a delivery row.
        if (order.optJSONObject("delivery").optLong("price") > 0) {
            price = "Rp. " + NumberFormatter.formatThousands(order.optJSONObject("delivery").optString("price"));
            items.put(newPriceItem(context.getResources().getString(R.string.gp_confirmation_delivery), price, R.color.gp_dark_gray));
    
            if (order.optJSONObject("delivery").optLong("delivery_discount") > 0) {
                price = "-Rp. " + NumberFormatter.formatThousands(order.optJSONObject("delivery").optString("delivery_discount"));
                items.put(newPriceItem(context.getResources().getString(R.string.gp_confirmation_delivery_voucher), price, R.color.gp_colorPrimary));
            }
        }
        
        // No voucher row when status is missing or JSON null; status 1 adds a negative amount
        // titled from data.title, and any other status shows the voucher message as an info row.
        if (!order.optJSONObject("data_voucher").isNull("status")) {
            if (order.optJSONObject("data_voucher").optInt("status") == 1) {
                price = "-Rp. " + NumberFormatter.formatThousands(order.optJSONObject("data_voucher").optString("voucher_price"));
                items.put(newPriceItem(order.optJSONObject("data_voucher").optJSONObject("data").optString("title"), price, R.color.gp_colorPrimary));
            } else {
                String info = order.optJSONObject("data_voucher").optString("message");
                items.put(newTextItem(info));
            }
        }
    
        // Only loyalty entries with used above 0 become rows, each shown as a negative amount with
        // its description as the title.
        for (int i=0; i<order.optJSONArray("loyalty").length(); i++) {
            JSONObject points = order.optJSONArray("loyalty").optJSONObject(i);
            if (points.optLong("used") > 0) {
                price = "-Rp. " + NumberFormatter.formatThousands(points.optString("used"));
                String title = points.optString("description");
                items.put(newPriceItem(title, price, R.color.gp_colorPrimary));
            }
        }
    
        // Same filter and formatting as the loyalty loop, applied to the loyalty_ws array.
        for (int i=0; i<order.optJSONArray("loyalty_ws").length(); i++) {
            JSONObject points = order.optJSONArray("loyalty_ws").optJSONObject(i);
            if (points.optLong("used") > 0) {
                price = "-Rp. " + NumberFormatter.formatThousands(points.optString("used"));
                String title = points.optString("description");
                items.put(newPriceItem(title, price, R.color.gp_colorPrimary));
            }
        }
        
        // Separates the itemised adjustments above from the grand total below.
        items.put(newDividerItem());
    
        price = "Rp. " + NumberFormatter.formatThousands(order.optString("total_price"));
        // totalPrice must be set here, before the payment switch, because addCodPayment and
        // addCreditPayment format it.
        totalPrice = Long.parseLong(order.optString("total_price"));
        // Payment ids "3" and "31" get the credit-total label; every other id gets the plain
        // payment-total label.
        if (order.optString("payment_id").equals("3") || order.optString("payment_id").equals("31")) {
            items.put(newPriceItem(context.getResources().getString(R.string.gp_confirmation_payment_kredit_total), price, R.color.gp_dark_gray));
        } else {
            items.put(newPriceItem(context.getResources().getString(R.string.gp_confirmation_payment_total), price, R.color.gp_dark_gray));
        }
    
        // Ids other than "3", "2" and "31" add no payment rows and leave the result as success.
        switch (order.optString("payment_id")) {
            case "3":
                addCreditPayment(order);
                break;
            case "2":
                addBalancePayment(order);
                break;
            case "31":
                addCodPayment(order);
                break;
        }
    }
    
    /**
     * Remaining limit is credit_plafon minus total_price plus total_price_admin. Example: limit
     * 100000, total 150000, admin 5000 gives remain -45000, so a cash row shows 45000 and the
     * pay-later row shows 100000 + 5000 = 105000. When remain is 0 or more, the pay-later row
     * shows totalPrice. The due date is always appended, and this branch never marks the result as
     * failed.
     */
    private void addCodPayment (JSONObject order) {
        long credit = Long.parseLong(order.optJSONObject("member").optString("credit_plafon"));
        long remain = credit - order.optLong("total_price") + order.optLong("total_price_admin");
        
        String nominal;
        nominal = "Rp. " + NumberFormatter.formatThousands(String.valueOf(totalPrice));
        if (remain < 0) {
            // the part not covered by the credit limit is paid in cash on delivery
            String price = "Total Bayar Tunai (COD)";
            String amount = "Rp. " + NumberFormatter.formatThousands(String.valueOf(Math.abs(remain)));
            items.put(newPriceItem(price, amount, R.color.gp_light_green));
            nominal = "Rp. " + NumberFormatter.formatThousands(String.valueOf(order.optJSONObject("member").optLong("credit_plafon") + order.optLong("total_price_admin")));
        }
        
        items.put(newPriceItem(context.getResources().getString(R.string.gp_confirmation_bayar_nanti), nominal, R.color.gp_red));
    
        String info = order.optJSONObject("member").optString("due_date");
        items.put(newTextItem(info));
    }
    
    /**
     * Shows the credit limit, then totalPrice as the pay-later amount, then computes remain with
     * the same formula as addCodPayment. Example: limit 200000, total 150000, admin 5000 gives
     * remain 55000, shown in green after a divider and followed by the due date. A negative remain
     * replaces the due date with the not-enough message and sets the result to failure.
     */
    private void addCreditPayment (JSONObject order) {
        String price = "Rp. " + NumberFormatter.formatThousands(order.optJSONObject("member").optString("credit_plafon"));
        String nominal = "Rp. " + NumberFormatter.formatThousands(String.valueOf(totalPrice));
        items.put(newPriceItem(context.getResources().getString(R.string.gp_confirmation_credit), price, R.color.gp_dark_gray));
        items.put(newPriceItem(context.getResources().getString(R.string.gp_confirmation_bayar_nanti), nominal, R.color.gp_red));
        
        String info;
        long credit = Long.parseLong(order.optJSONObject("member").optString("credit_plafon"));
        long remain = credit - order.optLong("total_price") + order.optLong("total_price_admin");
        if (remain >= 0) {
            items.put(newDividerItem());
            price = "Rp. " + NumberFormatter.formatThousands(remain + "");
            items.put(newPriceItem(context.getResources().getString(R.string.gp_confirmation_credit_remain), price, R.color.gp_light_green));
    
            info = order.optJSONObject("member").optString("due_date");
        } else {
            info = context.getResources().getString(R.string.gp_confirmation_credit_not_enough);
            setResult(false, info);
        }
    
        items.put(newTextItem(info));
    }
    
    /**
     * The remaining balance is balance minus total_price, with no admin term. Example: balance
     * 100000 and total 80000 add a divider and a 20000 remaining row. A negative remain adds the
     * not-enough text and sets the result to failure.
     */
    private void addBalancePayment (JSONObject order) {
        String amount = "Rp. " + NumberFormatter.formatThousands(order.optJSONObject("member").optString("balance"));
        items.put(newPriceItem(context.getResources().getString(R.string.gp_confirmation_balance), amount, R.color.gp_red));
    
        String info;
        long balance = Long.parseLong(order.optJSONObject("member").optString("balance"));
        long remain = balance - order.optLong("total_price");
        if (remain >= 0) {
            items.put(newDividerItem());
    
            amount = "Rp. " + NumberFormatter.formatThousands(remain + "");
            items.put(newPriceItem(context.getResources().getString(R.string.gp_confirmation_balance_remain), amount, R.color.gp_light_green));
            
        } else {
            info = context.getResources().getString(R.string.gp_confirmation_not_enough);
            setResult(false, info);
            
            items.put(newTextItem(info));
        }
    }
    
    /**
     * Lays out quantity, products total, delivery, an optional voucher, every loyalty entry, a
     * divider, the grand total, one row per payment and an optional trailing info text; the
     * delivery row is always added here, even for zero.
     */
    private void buildTransaction (JSONObject trans) {
        String title;
        String info;
    
        info = trans.optString("total_items") + " Item";
        title = context.getResources().getString(R.string.gp_transaction_quantity);
        items.put(newPriceItem(title, info, R.color.gp_dark_gray));
    
        try {
            // The credit-adjusted value is used only when it parses as a non-zero int; zero, or an
            // empty or non-numeric string (parseInt throws and the catch handles it), falls back
            // to total_amount_products.
            if (Integer.parseInt(trans.optString("value_amount_credit")) != 0) {
                info = "Rp. " + NumberFormatter.formatThousands(trans.optString("value_amount_credit"));
            } else {
                info = "Rp. " + NumberFormatter.formatThousands(trans.optString("total_amount_products"));
            }
        } catch (Exception e) {
            info = "Rp. " + NumberFormatter.formatThousands(trans.optString("total_amount_products"));
        }
        title = context.getResources().getString(R.string.gp_confirmation_price_total);
        items.put(newPriceItem(title, info, R.color.gp_dark_gray));
    
        info = "Rp. " + NumberFormatter.formatThousands(trans.optString("delivery"));
        title = context.getResources().getString(R.string.gp_confirmation_delivery);
        items.put(newPriceItem(title, info, R.color.gp_dark_gray));
        
        // Voucher row only when its price is above 0, titled from the voucher's own title.
        if (trans.optJSONObject("voucher").optLong("price") > 0) {
            info = "-Rp. " + NumberFormatter.formatThousands(trans.optJSONObject("voucher").optString("price"));
            String voucher = trans.optJSONObject("voucher").optString("title");
            items.put(newPriceItem(voucher, info, R.color.gp_colorPrimary));
        }
        
        // Unlike the confirmation path, every loyalty entry is listed, with no check that its
        // amount is above 0.
        for (int i=0; i<trans.optJSONArray("loyalty").length(); i++) {
            info = "-Rp. " + NumberFormatter.formatThousands(trans.optJSONArray("loyalty").optJSONObject(i).optString("amount_sales"));
            String loyalty = trans.optJSONArray("loyalty").optJSONObject(i).optString("description");
            items.put(newPriceItem(loyalty, info, R.color.gp_colorPrimary));
        }
    
        items.put(newDividerItem());
    
        try {
            // Same fallback rule as the products total: total_amount_credit if it parses as
            // non-zero, otherwise total_amount.
            if (Integer.parseInt(trans.optString("total_amount_credit")) != 0) {
                info = "Rp. " + NumberFormatter.formatThousands(trans.optString("total_amount_credit"));
            } else {
                info = "Rp. " + NumberFormatter.formatThousands(trans.optString("total_amount"));
            }
        } catch (Exception e) {
            info = "Rp. " + NumberFormatter.formatThousands(trans.optString("total_amount"));
        }
        title = context.getResources().getString(R.string.gp_confirmation_payment_kredit_total);
        items.put(newPriceItem(title, info, R.color.gp_dark_gray));
    
        long total = 0;
        // Each payment's amount_sales is summed into total. Rows with payment_method "3" are drawn
        // in red and show real_value_credit when it parses as non-zero, or total_amount when it
        // fails to parse, while the sum still adds amount_sales.
        for (int i=0; i<trans.optJSONArray("payment").length(); i++) {
            long price =  Long.parseLong(trans.optJSONArray("payment").optJSONObject(i).optString("amount_sales"));
            total += price;
    
            info = "Rp. " + NumberFormatter.formatThousands(price + "");
            title = trans.optJSONArray("payment").optJSONObject(i).optString("description");
            int color = R.color.gp_light_green;
            if (trans.optJSONArray("payment").optJSONObject(i).optString("payment_method").equals("3")) {
                try {
                    if (Integer.parseInt(trans.optString("real_value_credit")) != 0) {
                        info = "Rp. " + NumberFormatter.formatThousands(trans.optString("real_value_credit"));
                    }
                } catch (Exception e) {
                    info = "Rp. " + NumberFormatter.formatThousands(trans.optString("total_amount"));
                }
                color = R.color.gp_red;
            }
            items.put(newPriceItem(title, info, color));
        }
    
        // totalPrice for a transaction is the sum of the listed payment amounts, not the displayed
        // grand total.
        totalPrice = total;
        info = "" + total;
        info = NumberFormatter.formatThousands(info);
        
        try {
            info = trans.optString("info_jttmp");
            // The info text gets a divider and its own row only when it is non-empty and not "-".
            if (!trans.optString("info_jttmp").isEmpty() && !trans.optString("info_jttmp").equals("-")) {
                items.put(newDividerItem());
                items.put(newTextItem(info));
            }
        } catch (Exception ignored) {
        }
    }
    
    /**
     * Returns null for the "transaction" type, because only buildConfirmation calls setResult.
     */
    JSONObject getResult () {
        return result;
    }
    
    @NonNull
    @Override
    public ConfirmationViewHolder onCreateViewHolder (@NonNull ViewGroup parent, int viewType) {
        View view;
        // Any view type without a case gets the empty layout, so an untagged row still produces a
        // holder.
        switch (viewType) {
            case TYPE_PRICE_LIST:
                view = LayoutInflater.from(context).inflate(R.layout.gp_item_confirmation_price_list, parent, false);
                return new PriceListHolder(view);
            
            case TYPE_DIVIDER:
                view = LayoutInflater.from(context).inflate(R.layout.gp_item_divider_top, parent, false);
                return new DividerHolder(view);
            
            case TYPE_INFO:
                view = LayoutInflater.from(context).inflate(R.layout.gp_item_confirmation_price_info, parent, false);
                return new PriceInfoHolder(view);
            
            default:
                view = LayoutInflater.from(context).inflate(R.layout.gp_item_empty_viewholder, parent, false);
                return new EmptyHolder(view);
        }
    }
    
    @Override
    public int getItemViewType (int position) {
        // A row with no "type" key yields 0 here and is rendered by EmptyHolder.
        return items.optJSONObject(position).optInt("type");
    }
    
    @Override
    public void onBindViewHolder (@NonNull ConfirmationViewHolder holder, int position) {
        holder.bind(position);
    }
    
    @Override
    public int getItemCount () {
        return items.length();
    }
    
    /**
     * Inner, not static, so every subclass can read the enclosing adapter's items array in bind.
     */
    abstract class ConfirmationViewHolder extends RecyclerView.ViewHolder {
        public ConfirmationViewHolder (@NonNull View itemView) {
            super(itemView);
        }
        
        abstract void bind (int position);
    }
    
    private class EmptyHolder extends ConfirmationViewHolder {
        EmptyHolder (View itemView) {
            super(itemView);
        }
        
        @Override
        void bind (int position) {
        }
    }
    
    private class DividerHolder extends ConfirmationViewHolder {
        DividerHolder (View itemView) {
            super(itemView);
        }
        
        @Override
        void bind (int position) {
        }
    }
    
    private class PriceInfoHolder extends ConfirmationViewHolder {
        PriceInfoHolder (View itemView) {
            super(itemView);
        }
        
        @Override
        void bind (int position) {
            // The info layout's root view must be a TextView, because itemView is cast directly.
            JSONObject item = items.optJSONObject(position);
    
            ((TextView) itemView).setText(item.optString("text"));
        }
    }

    private class PriceListHolder extends ConfirmationViewHolder {
        private TextView titleView, priceView;
    
        PriceListHolder (View itemView) {
            super(itemView);
            
            titleView = itemView.findViewById(R.id.confirmation_text_price_list);
            priceView = itemView.findViewById(R.id.confirmation_info_price_list);
        }
        
        @Override
        void bind (int position) {
            // The color value is already a resolved ARGB int from newPriceItem, not a resource id.
            JSONObject item = items.optJSONObject(position);
            
            titleView.setText(item.optString("text"));
            priceView.setText(item.optString("price"));
            priceView.setTextColor(item.optInt("color"));
        }
    }
}
