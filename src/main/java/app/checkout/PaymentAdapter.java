/*
 * Turns a checkout JSON object into a list of selectable payment option cards. The constructor
 * calls buildPayments, which walks checkout.payment.payments and builds a view model for each
 * recognised key. The model holds a background colour string, an ordered list of typed labels,
 * status_error and message_error, the total price and the payment id; unrecognised keys produce no
 * card. Each card binds a nested PaymentLabelAdapter over its labels and passes the whole view
 * model to PaymentListener when its mask view is tapped.
 */
package app.checkout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.solrilin.api.NumberFormatter;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.PaymentViewHolder> {
    private JSONArray payments;
    private Context context;
    private PaymentListener listener;
    /**
     * Every built card gets this type, so PaymentActionViewHolder is the holder for all of them.
     */
    private final int actionType = 1;

    PaymentAdapter(Context context, JSONObject checkout, PaymentListener listener) {
        this.context = context;
        this.listener = listener;
        // The card list is built once here; later changes to checkout are not reflected.
        buildPayments(checkout);
    }

    /**
     * Status fields for a card. As used below, true comes with an empty message and false with the
     * same text shown in the card's label.
     */
    private void putStatus(JSONObject payment, boolean error, String message) {
        try {
            payment.putOpt("status_error", error);
            payment.putOpt("message_error", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ResourceType")
    private void buildPayments(JSONObject checkout) {
        // The list is reset, so every build starts empty.
        payments = new JSONArray();

        try {
            // A checkout without "payment" or "payments" throws a NullPointerException here, which
            // the JSONException catch does not handle.
            JSONArray listPayments = checkout.optJSONObject("payment").optJSONArray("payments");

            for (int i = 0; i < listPayments.length(); i++) {
                JSONObject payment = new JSONObject();
                payment.putOpt("type", actionType);
                payment.putOpt("labels", new JSONArray());
                // The total price is copied onto every card as a string.
                payment.putOpt("total_price", checkout.optString("total_price"));
                payment.putOpt("payment_id", listPayments.optJSONObject(i).optString("key"));

                // Unknown payment keys are skipped
                switch (listPayments.optJSONObject(i).optString("key")) {
                    case "31":
                        // The colour resource is read in its string form so bind can pass it to
                        // Color.parseColor; the ResourceType lint warning for these calls is
                        // suppressed on the method.
                        payment.putOpt("background", context.getResources().getString(R.color.gp_colorPrimary_d));

                        addLabel(payment, PaymentLabelAdapter.LABEL_TITLE, listPayments.optJSONObject(i).optString("text"));
                        // Plafon minus total. For example, plafon 500000 and total 650000 give
                        // -150000, so the label states the plafon and a cash part of 150000; a
                        // total of 300000 would leave 200000. A missing or non-numeric plafon
                        // makes parseLong throw NumberFormatException.
                        long creditRemaining = Long.parseLong(checkout.optJSONObject("member").optString("credit_plafon")) - checkout.optLong("total_price");
                        String cod;
                        if (creditRemaining < 0) {
                            long cash = Math.abs(creditRemaining);
                            cod = "Limit kredit sebesar Rp. " + NumberFormatter.formatThousands(checkout.optJSONObject("member").optString("credit_plafon"))
                                    + ", COD sebesar Rp. " + NumberFormatter.formatThousands(Long.toString(cash));
                        } else {
                            cod = "Sisa limit kredit menjadi Rp. " + NumberFormatter.formatThousands(Long.toString(creditRemaining));
                        }
                        addLabel(payment, PaymentLabelAdapter.LABEL_DESC, cod);
                        addLabel(payment, PaymentLabelAdapter.LABEL_DESC, "Loyalty bertambah " + NumberFormatter.formatThousands(checkout.optString("point_loyalty")) + " POIN");
                        // This card is always marked true, because a shortfall becomes a cash part
                        // instead of an error.
                        putStatus(payment, true, "");
                        break;
                    case "2":
                        payment.putOpt("background", context.getResources().getString(R.color.gp_colorPrimary_b));

                        addLabel(payment, PaymentLabelAdapter.LABEL_TITLE, listPayments.optJSONObject(i).optString("text"));

                        // Balance minus total. A negative result, for example balance 100000
                        // against total 120000, marks the card false and uses
                        // gp_confirmation_not_enough as both its label and its message.
                        long balanceRemaining = Long.parseLong(checkout.optJSONObject("member").optString("balance")) - checkout.optLong("total_price");
                        String balance;
                        if (balanceRemaining >= 0) {
                            balance = "Sisa saldo menjadi Rp. " + NumberFormatter.formatThousands(balanceRemaining + "");
                            putStatus(payment, true, "");
                        } else {
                            balance = context.getResources().getString(R.string.gp_confirmation_not_enough);
                            putStatus(payment, false, balance);
                        }
                        addLabel(payment, PaymentLabelAdapter.LABEL_DESC, balance);
                        addLabel(payment, PaymentLabelAdapter.LABEL_DESC, "Loyalty bertambah " + NumberFormatter.formatThousands(checkout.optString("point_loyalty")) + " POIN");

                        break;
                    case "3":
                        payment.putOpt("background", context.getResources().getString(R.color.gp_colorPrimary_c));

                        addLabel(payment, PaymentLabelAdapter.LABEL_TITLE, listPayments.optJSONObject(i).optString("text"));

                        // The same rule is applied against credit_plafon. Exactly zero remaining
                        // still counts as true because the check is >= 0.
                        long creditPlafonRemaining = Long.parseLong(checkout.optJSONObject("member").optString("credit_plafon")) - checkout.optLong("total_price");
                        String creditPlafon;
                        if (creditPlafonRemaining >= 0) {
                            creditPlafon = "Sisa limit kredit menjadi Rp. " + NumberFormatter.formatThousands(Long.toString(creditPlafonRemaining));
                            putStatus(payment, true, "");
                        } else {
                            creditPlafon = context.getResources().getString(R.string.gp_confirmation_credit_not_enough);
                            putStatus(payment, false, creditPlafon);
                        }
                        addLabel(payment, PaymentLabelAdapter.LABEL_DESC, creditPlafon);
                        // The member's due_date is added as its own description line.
                        addLabel(payment, PaymentLabelAdapter.LABEL_DESC, checkout.optJSONObject("member").optString("due_date"));
                        addLabel(payment, PaymentLabelAdapter.LABEL_DESC, "Loyalty bertambah " + NumberFormatter.formatThousands(checkout.optString("point_loyalty")) + " POIN");

                        break;
                    case "1":
                        payment.putOpt("background", context.getResources().getString(R.color.gp_colorPrimary));

                        addLabel(payment, PaymentLabelAdapter.LABEL_TITLE, listPayments.optJSONObject(i).optString("text"));
                        addLabel(payment, PaymentLabelAdapter.LABEL_DESC, "Loyalty bertambah " + NumberFormatter.formatThousands(checkout.optString("point_loyalty")) + " POIN");
                        putStatus(payment, true, "");

                        break;
                    default:
                        // continue skips payments.put, so an unknown key produces no card and
                        // leaves no gap in the list.
                        continue;
                }

                payments.put(payment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends a {type, label} object to the "labels" array that buildPayments created on the
     * parent; labels show in the order they are added.
     */
    private void addLabel(JSONObject parent, int type, String label) {
        try {
            JSONObject payment = new JSONObject();
            payment.putOpt("type", type);
            payment.putOpt("label", label);
            parent.optJSONArray("labels").put(payment);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return payments.length();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns actionType for every card that buildPayments produced.
        return payments.optJSONObject(position).optInt("type");
    }

    @NonNull
    @Override
    public PaymentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == actionType) {
            return new PaymentActionViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_action_payment, parent, false));
        } else {
            return new EmptyPaymentViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_empty_viewholder, parent, false));
        }
    }

    abstract class PaymentViewHolder extends RecyclerView.ViewHolder {
        public PaymentViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        abstract void bind(int position);
    }


    private class PaymentLabelAdapter extends RecyclerView.Adapter<PaymentLabelAdapter.PaymentLabelBaseViewHolder> {
        /**
         * Label kinds. buildPayments adds one title first and then the descriptions.
         */
        private final static int LABEL_TITLE = 1;
        private final static int LABEL_DESC = 2;
        private JSONArray labels;

        PaymentLabelAdapter(JSONArray labels) {
            this.labels = labels;
        }

        @Override
        public void onBindViewHolder(@NonNull PaymentLabelBaseViewHolder holder, int position) {
            holder.bind(position);
        }

        @NonNull
        @Override
        public PaymentLabelBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == LABEL_TITLE) {
                return new PaymentLabelViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_action_label_a, parent, false));
            } else if (viewType == LABEL_DESC) {
                return new PaymentLabelViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_action_label_b, parent, false));
            } else {
                // A label with an unknown type is shown with the empty layout.
                return new PaymentEmptyLabelViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_empty_viewholder, parent, false));
            }
        }

        @Override
        public int getItemCount() {
            return labels.length();
        }

        @Override
        public int getItemViewType(int position) {
            return labels.optJSONObject(position).optInt("type");
        }

        abstract class PaymentLabelBaseViewHolder extends RecyclerView.ViewHolder {
            PaymentLabelBaseViewHolder(@NonNull View itemView) {
                super(itemView);
            }

            abstract void bind(int position);
        }

        private class PaymentLabelViewHolder extends PaymentLabelBaseViewHolder {
            PaymentLabelViewHolder(@NonNull View itemView) {
                super(itemView);
            }

            @Override
            void bind(int position) {
                // The root view of both label layouts is a TextView, so it is cast directly.
                JSONObject item = labels.optJSONObject(position);
                ((TextView)itemView).setText(item.optString("label"));
            }
        }

        private class PaymentEmptyLabelViewHolder extends PaymentLabelBaseViewHolder {
            PaymentEmptyLabelViewHolder(@NonNull View itemView) {
                super(itemView);
            }

            @Override
            void bind(int position) {
            }
        }
    }

    private class PaymentActionViewHolder extends PaymentAdapter.PaymentViewHolder {
        private View mask;
        private RecyclerView recycler;

        PaymentActionViewHolder(@NonNull View itemView) {
            super(itemView);
            mask = (View)itemView.findViewById(R.id.action_payment_mask);
            recycler = (RecyclerView)itemView.findViewById(R.id.action_payment_recycler);
        }

        @Override
        void bind(int position) {
            final JSONObject payment = payments.optJSONObject(position);

            // mutate() gives this view its own drawable state, so setting the colour does not
            // recolour other views that share the background resource. The cast requires the
            // background to be a GradientDrawable.
            GradientDrawable background = (GradientDrawable)recycler.getBackground().mutate();
            // Color.parseColor throws IllegalArgumentException if the stored string is not a
            // parseable colour.
            background.setColor(Color.parseColor(payment.optString("background")));

            recycler.setLayoutManager(new LinearLayoutManager(context));
            recycler.setAdapter(new PaymentLabelAdapter(payment.optJSONArray("labels")));

            // Taps are taken on the mask view. The listener receives the full card, including
            // status_error and message_error; this holder does not block taps on cards marked
            // false.
            mask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPaymentSelected(payment);
                }
            });
        }
    }

    private class EmptyPaymentViewHolder extends PaymentAdapter.PaymentViewHolder {
        EmptyPaymentViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        void bind(int position) {
        }
    }

    /**
     * Receives the view model of the tapped payment card.
     */
    public interface PaymentListener {
        void onPaymentSelected(JSONObject payment);
    }
}
