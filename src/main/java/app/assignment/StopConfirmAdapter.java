/*
 * Shows a stop-confirmation list: one notes row per entry of "orders", followed by one action row
 * built from the "data" object. buildItems writes a "type" into those JSON objects before storing
 * them. The notes and selection flags set in the rows are written into the objects held in items,
 * and confirmStop later sends those objects. Each notes row picks a preset comment through a
 * nested PaymentRadioAdapter or takes a typed note from an InputDialog, and both paths go through
 * selectComment. Tapping the action row posts every notes row and, on a matching response,
 * restarts PurchaseActivity on the delivery view.
 */
package app.assignment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import app.checkout.PaymentRadioAdapter;
import app.dialog.InformationDialog;
import app.dialog.InputDialog;
import app.solrilin.api.ApiClient;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StopConfirmAdapter extends RecyclerView.Adapter<StopConfirmAdapter.StopBaseHolder>{

    private JSONArray items;
    private final int typeNotes=1;
    private final int typeAction=2;
    Context context;

    public StopConfirmAdapter(Context context,JSONObject orderJsonObject){
        this.context=context;
        buildItems(orderJsonObject);
    }

    /**
     * Rows 0 to n-1 are the orders and row n is the action row. Example: two orders give three
     * items, with the button at position 2.
     */
    private void  buildItems(JSONObject orderJsonObject){
        items=new JSONArray();

        try {
            JSONArray orders=orderJsonObject.optJSONArray("orders");

            for (int i=0;i<orders.length();i++){
                // This writes "type" into the caller's own order objects rather than into copies
                // made here.
                orders.optJSONObject(i).putOpt("type",typeNotes);
                items.put(orders.optJSONObject(i));
            }

            orderJsonObject.optJSONObject("data").putOpt("type",typeAction);
            items.put(orderJsonObject.optJSONObject("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * jsonObject is the action row, that is the order's "data" object, which supplies the driver,
     * document and wholesaler ids.
     */
    private  void  confirmStop(JSONObject jsonObject){
        ((PurchaseActivity)context).setLoading(true);

        HashMap<String,String> param=new HashMap<>();
        param.put("driver_code",jsonObject.optString("driver_code"));
        param.put("doc_delivery",jsonObject.optString("doc_delivery"));
        param.put("wholesaler_id",jsonObject.optString("wholesaler_id"));
        JSONArray array=new JSONArray();
        // Only notes rows are collected, so the action row's fields are not repeated inside
        // "set_order". Each collected row goes out with its current "notes", "other_notes" and
        // "comment_data" flags.
        for (int i=0;i<items.length();i++){
            JSONObject orderObject=items.optJSONObject(i);
            if (orderObject.optInt("type")==typeNotes){
                array.put(orderObject);
            }
        }
        param.put("set_order",array.toString());
        param.put("ignore_checking","1");

        ApiClient.send(context, "/show/stop_assignment", param, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject object) {
                ((PurchaseActivity)context).setLoading(false);
                // finish() only asks the activity to close, so the same context can still start
                // the fresh PurchaseActivity opened on the delivery view.
                if (ApiClient.view.equals(object.optString("view"))){
                    ((PurchaseActivity)context).finish();

                    Intent intent=new Intent(StopConfirmAdapter.this.context, PurchaseActivity.class);
                    intent.putExtra("purchase_view","purchase_delivery");
                    context.startActivity(intent);
                }
            }

            @Override
            public void onError(JSONObject object) {
                ((PurchaseActivity)context).setLoading(false);

                // A message dialog appears only for a matching view or "/unknown"; closing it does
                // nothing else.
                if (ApiClient.view.equals(object.optString("view")) || object.optString("view").equals("/unknown")){
                    InformationDialog informationDialog=new InformationDialog(context);
                    informationDialog.showMessage(object.optString("message"), new InformationDialog.Callback() {
                        @Override
                        public void onClose() {

                        }
                    });
                    informationDialog.show();
                }

            }
        });

    }

    /**
     * Sets "is_selected" true only on entry i of the row's "comment_data" and false on the rest.
     * Selecting copies that entry's "text" into "notes" and clears "other_notes". Example: three
     * comments and i = 1 give false, true, false. An index past the end, such as the 9999 used
     * after typing a note, clears every flag and leaves "notes" as it was.
     */
    final void selectComment(int position,int i){

        try {
            JSONObject orderObject=items.optJSONObject(position);
            for (int j=0;j<orderObject.optJSONArray("comment_data").length();j++){
                if (j != i) {
                    orderObject.optJSONArray("comment_data").optJSONObject(j).putOpt("is_selected", false);
                } else {
                    orderObject.optJSONArray("comment_data").optJSONObject(j).putOpt("is_selected", true);
                    orderObject.putOpt("other_notes","");
                    orderObject.putOpt("notes",orderObject.optJSONArray("comment_data").optJSONObject(j).optString("text"));
                }
            }

            // Rebinding the row rebuilds its nested list and note text from the updated JSON.
            notifyItemChanged(position);

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
    @Override
    public void onBindViewHolder(@NonNull StopBaseHolder viewHolder, int i) {
        viewHolder.bind(i);
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from buildItems, so orders map to notes rows and the "data" object to the
        // action row.
        return items.optJSONObject(position).optInt("type");
    }

    @NonNull
    @Override
    public StopBaseHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        switch (i){
            case typeNotes:
                return new StopConfirmAdapter
                        .NotesHolder(LayoutInflater.from(context).
                          inflate(R.layout.gp_item_delivery_conf_notes,viewGroup,false));
            case typeAction:
                return new StopConfirmAdapter.ActionHolder(LayoutInflater.from(context).
                       inflate(R.layout.gp_item_delivery_conf_action,viewGroup,false));
                default :
                    return new StopConfirmAdapter.StopBlankHolder(LayoutInflater.from(context).
                          inflate(R.layout.gp_item_empty_viewholder,viewGroup,false));
        }

    }

    abstract class StopBaseHolder extends  RecyclerView.ViewHolder{
        StopBaseHolder(View itemView) {
           super(itemView);
        }
        abstract void bind(int position);
    }


    class NotesHolder extends StopBaseHolder{
        private TextView orderNoView;
        private TextView itemsView;
        private TextView notesView;
        private RecyclerView commentsView;

        NotesHolder(View view){
           super(view);
            orderNoView=(TextView)view.findViewById(R.id.conf_order_no);
            itemsView=(TextView)view.findViewById(R.id.conf_items);
            notesView=(TextView)view.findViewById(R.id.conf_notes);
            commentsView=(RecyclerView)view.findViewById(R.id.conf_recycler);
        }

        @Override
        void bind(int position) {
            // Held final so both listeners below edit this same row object.
            final JSONObject orderObject=items.optJSONObject(position);
            orderNoView.setText(orderObject.optString("order_no"));

            String itemsLabel=orderObject.optString("c_items")+" Jenis Barang";
            itemsView.setText(itemsLabel);

            // A new layout manager and adapter are made on every bind, so the nested list always
            // reflects the row's current "comment_data".
            commentsView.setLayoutManager(new LinearLayoutManager(context));
            commentsView.setAdapter(new PaymentRadioAdapter(context,
                    orderObject.optJSONArray("comment_data"),
                    new PaymentRadioAdapter.OnPaymentSelectListener() {
                        @Override
                        public void onSelect(int i) {
                            // The nested adapter reports the chosen index, which selectComment
                            // applies to this row's position.
                            selectComment(position,i);
                        }
                    }));

            notesView.setText(orderObject.optString("other_notes"));
            notesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputDialog dialog=new InputDialog(context);
                    // The dialog opens prefilled with the current typed note.
                    dialog.setup(4,orderObject.optString("other_notes"),new InputDialog.Callback() {
                        @Override
                        public void onConfirm(String value) {
                            try {
                                // Empty input is ignored, so the earlier note and selection
                                // remain. Both note fields are set before selectComment, whose
                                // out-of-range index then only clears the preset flags and
                                // rebinds.
                                if (value.length()>0){
                                    orderObject.putOpt("notes",value);
                                    orderObject.putOpt("other_notes",value);
                                    selectComment(position,9999);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                }
            });


        }
    }


    private  class ActionHolder extends StopBaseHolder{
        ActionHolder(View view){
            super(view);
        }

        @Override
        void bind(int position) {
            // The action row's object is passed as is, so confirmStop reads its ids from the
            // order's "data" object.
            final JSONObject object=items.optJSONObject(position);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmStop(object);
                }
            });
        }
    }

    private class StopBlankHolder extends StopBaseHolder{
        StopBlankHolder(View view){
            super(view);
        }

        /**
         * Unknown type codes land here and bind nothing.
         */
        @Override
        void bind(int position) {

        }
    }
 }
