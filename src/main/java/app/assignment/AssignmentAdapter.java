/*
 * Turns an order JSON object into a flat list of RecyclerView rows: an optional welcome row built
 * from "data", one document row per entry of "assignment", or a single empty-state row when there
 * are no assignments. Each row is a small JSONObject whose "type" picks the holder in
 * onCreateViewHolder and whose "data" that holder reads in bind. Tapping a document row posts its
 * delivery document, wholesaler id and the driver name to the server. When the response view
 * matches, it swaps an AssignOrderFragment into the hosting PurchaseActivity. The context must be
 * a PurchaseActivity, because the click path and both callbacks cast it.
 */
package app.assignment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import app.delivery.AssignOrderFragment;
import app.solrilin.api.ApiClient;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentAdapter extends RecyclerView.Adapter<AssignmentAdapter.AssignmentBaseHolder> {

    private  Context context;
    private  JSONArray items;
    /**
     * Kept whole so openAssignment can read the driver name from its "data" object when a document
     * row is tapped.
     */
    private JSONObject driverInfo;
    /**
     * View-type codes written into each row's "type"; they must stay distinct and match the cases
     * in onCreateViewHolder, and any other value falls through to the blank holder.
     */
    private final int titleType=1;
    private final int documentType=2;
    private final int emptyType=3;

    public AssignmentAdapter(Context context,JSONObject orderJSONObject){
        this.context=context;
        this.items=new JSONArray();
        this.driverInfo=orderJSONObject;
        buildItems(orderJSONObject);
    }

    private  void buildItems(JSONObject orderJsonObject){
        boolean hasItem;

        try {
            hasItem=false;

            // Rows are added only when "assignment" is non-empty, and the welcome row only then
            // too, so a payload with "data" but no assignments shows just the empty row. Example:
            // three assignments plus "data" give four rows, with the welcome row at 0 and
            // documents at 1 to 3.
            if (orderJsonObject.has("assignment") && orderJsonObject.optJSONArray("assignment").length()>0){
                if (orderJsonObject.has("data")){
                    JSONObject welcomeObject=new JSONObject();
                    welcomeObject.putOpt("type",titleType);
                    welcomeObject.putOpt("data",orderJsonObject.optJSONObject("data"));
                    items.put(welcomeObject);
                }

                for (int i=0;i<orderJsonObject.optJSONArray("assignment").length();i++){
                    JSONObject orderObject=new JSONObject();
                    orderObject.putOpt("type",documentType);
                    orderObject.putOpt("data",orderJsonObject.optJSONArray("assignment").optJSONObject(i));
                    items.put(orderObject);
                    hasItem=true;
                }
            }

            // hasItem can only turn true inside the loop, so an empty or absent "assignment"
            // yields exactly one emptyType row and the list shows a message instead of nothing.
            if (! hasItem){
                JSONObject emptyObject=new JSONObject();
                emptyObject.putOpt("type",emptyType);
                items.put(emptyObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * position is an adapter index into items, so "data" here is the assignment object stored for
     * that row; the driver name falls back to an empty string when the order had no "data" object.
     */
    private void openAssignment(int position){
        ((PurchaseActivity)context).showLoadingFragment();
        HashMap<String,String> param=new HashMap<>();
        JSONObject orderObject=items.optJSONObject(position).optJSONObject("data");
        param.put("doc_delivery",orderObject.optString("doc_delivery"));
        param.put("wholesaler_id",orderObject.optString("wholesaler_id"));
        JSONObject driverData=driverInfo.optJSONObject("data");
        param.put("driver_name",driverData==null?"":driverData.optString("driver_name"));
        ApiClient.send(context, "/show/order_assignment", param, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject object) {
                ((PurchaseActivity)context).showLoadingFragment();
                // The response is acted on only when its "view" equals ApiClient.view; any other
                // success response is dropped after the loading call.
                if (ApiClient.view.equals(object.optString("view"))){
                    AssignOrderFragment assignOrderFragment=new AssignOrderFragment();
                    // addToBackStack lets Back return to this list, and commitAllowingStateLoss
                    // keeps the commit from throwing if the callback arrives after the activity
                    // saved its state.
                    assignOrderFragment.setData(object.optJSONObject("result"));

                    ((PurchaseActivity)context).getSupportFragmentManager().beginTransaction()
                            .replace(R.id.purchase_main_frame,assignOrderFragment,"order_assignment")
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            }

            @Override
            public void onError(JSONObject object) {
                ((PurchaseActivity)context).showLoadingFragment();

                // The error view is shown for a matching view or for "/unknown"; other errors are
                // not shown.
                if (ApiClient.view.equals(object.optString("view")) || object.optString("view").equals("/unknown")){
                    ((PurchaseActivity)context).showErrorView(object);
                }

            }
        });



    }

    @Override
    public void onBindViewHolder(@NonNull AssignmentBaseHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public AssignmentBaseHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // i is the value getItemViewType read from the row's "type".
        switch (i){
            case titleType:
                return new WelcomeHolder(LayoutInflater.from(context)
                              .inflate(R.layout.gp_item_delivery_title,viewGroup,false));
            case documentType:
                return new DocumentHolder(LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_delivery_document,viewGroup,false));
            case emptyType:
                return  new AssignmentEmptyHolder(LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_empty_view,viewGroup,false));
                default:
                return  new  AssignmentBlankHolder(LayoutInflater.from(context)
                        .inflate(R.layout.gp_item_empty_viewholder,viewGroup,false));
        }

    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public int getItemViewType(int position) {
        return items.optJSONObject(position).optInt("type");
    }

    abstract  class  AssignmentBaseHolder extends  RecyclerView.ViewHolder{

        AssignmentBaseHolder(View view){
            super(view);
        }
        abstract  void bind(int position);

    }

    private class WelcomeHolder extends AssignmentBaseHolder{

        WelcomeHolder(View view){
            super(view);
        }

        @Override
        void bind(int position) {
            // The welcome row carries the order's "data" object, so optString yields an empty name
            // rather than null when "driver_name" is missing.
            JSONObject orderObject=items.optJSONObject(position).optJSONObject("data");
            String title="SELAMAT DATANG "+orderObject.optString("driver_name")+"."+
                    "\n\n"+"Silahkan pilih dokumen pengiriman berikut untuk melihat rute " +
                    "pengiriman pesanan yang akan anda antarkan.";

            TextView titleView=(TextView)itemView.findViewById(R.id.delivery_title);
            titleView.setText(title);
        }
    }

    private  class DocumentHolder extends AssignmentBaseHolder{
        private TextView wholesalerView;
        private TextView documentView;
        private TextView countView;
        private TextView addressView;
        private TextView timeView;

        /**
         * Views are looked up once here and reused each time the recycled holder is rebound.
         */
        DocumentHolder(View view){
            super(view);
            wholesalerView=(TextView)view.findViewById(R.id.delivery_wholesaler);
            documentView=(TextView)view.findViewById(R.id.delivery_document);
            countView=(TextView)view.findViewById(R.id.delivery_count_order);
            addressView=(TextView)view.findViewById(R.id.delivery_address);
            timeView=(TextView)view.findViewById(R.id.delivery_time);
        }
        @Override
        void bind(int position) {
            JSONObject orderObject = items.optJSONObject(position).optJSONObject("data");
            wholesalerView.setText(orderObject.optString("wholesaler_name"));
            documentView.setText(orderObject.optString("doc_delivery"));

            // Example: a "c_order" of 5 shows as "5 Pesanan".
            String orderCount = orderObject.optString("c_order") + " Pesanan";
            countView.setText(orderCount);
            addressView.setText(orderObject.optString("address"));
            timeView.setText(orderObject.optString("time_delivery"));

            // The listener is replaced on every bind and captures the position given to that bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAssignment(position);
                }
            });
        }
    }

    private  class  AssignmentEmptyHolder extends  AssignmentBaseHolder{

        private TextView titleView;
        private ImageView imageView;

        AssignmentEmptyHolder(View view){
            super(view);
            imageView=(ImageView)view.findViewById(R.id.empty_image);
            titleView=(TextView)view.findViewById(R.id.empty_title);

        }
        @Override
        void bind(int position) {
            // The empty row ignores position and always shows the same image and text.
            imageView.setImageResource(R.drawable.gp_ic_delivery_success);
            titleView.setText(R.string.gp_delivery_empty);
        }
    }

    private  class  AssignmentBlankHolder extends AssignmentBaseHolder{

        AssignmentBlankHolder(View view){
            super(view);
        }

        /**
         * Used for unknown type codes, so it shows its layout with nothing bound.
         */
        @Override
        void bind(int position) {

        }
    }
}
