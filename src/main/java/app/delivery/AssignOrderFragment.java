/*
 * Shows a driver's assigned orders and moves a delivery trip through its states, using the JSON
 * passed to setData before the view is built. The status under data.data chooses the UI: 1 offers
 * a start action, 2 offers stop plus scanning, and any other value hides both. Starting posts the
 * listed orders to /print/product_delivery and opens DeliveryProductFragment. Stopping posts to
 * /show/stop_assignment and then either restarts PurchaseActivity or opens
 * DeliveryConfirmationFragment. Scans go through DeliveryScannerFragment, with the expected code
 * kept in scanKey until handleScanResult checks it; the host activity must be a PurchaseActivity,
 * since the request and scan paths cast to it.
 */
package app.delivery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.solrilin.api.ApiClient;
import app.assignment.AssignmentAdapter2;
import app.dialog.ConfirmationDialog;
import app.dialog.InformationDialog;

import java.util.HashMap;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssignOrderFragment extends Fragment
{

    /**
     * Both fields are final and given constant initialisers, so they are constant expressions;
     * this is what lets confirmAction's switch use them as case labels.
     */
    private final int startAction=1;
    private final int stopAction=2;
    private FragmentActivity activity;
    /**
     * Server object from setData. Its "data" object holds the status plus driver and document
     * fields, and "orders" fills the list; it is read afresh on each use.
     */
    private JSONObject data;
    private AssignmentAdapter2 adapter;
    /**
     * Code that the next scan must match; an empty value accepts any scanned code.
     */
    private String scanKey;

    public AssignOrderFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the expected code, then pushes the scanner over purchase_main_frame onto the back
     * stack so that handleScanResult can remove it with a back press.
     */
    private void showScanner(String key)
    {
        scanKey = key;
        DeliveryScannerFragment scannerFragment = new DeliveryScannerFragment();
        scannerFragment.configureOnce(R.string.gp_delivery_scanner, new DeliveryScannerFragment.ScanResultListener() {
            @Override
            public void onResult(String result) {
                handleScanResult(result);
            }
        });
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.purchase_main_frame,scannerFragment,"delivery_scanner")
                .addToBackStack(null)
                .commit();
    }

    private View createAssignOrderView(LayoutInflater inflater, ViewGroup container)
    {
        View root = inflater.inflate(R.layout.gp_fragment_assign_order, container,false);
        RecyclerView recyclerView = root.findViewById(R.id.assign_order_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter field is assigned inside this expression, before the status switch below.
        // That order lets stopAssignment read the adapter's items while the view is still being
        // created.
        recyclerView.setAdapter(adapter=new AssignmentAdapter2(9999,activity, data.optJSONArray("orders"), new AssignmentAdapter2.AssignmentListener()
        {
            @Override
            public void onRetailClick(JSONObject retail)
            {
                // Starts navigation to the retail's latitude,longitude, restricted to the Google
                // Maps package.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + retail.optString("latitude") + "," + retail.optString("longitude"));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                activity.startActivity(mapIntent);
            }

            @Override
            public void onMessageClick(JSONObject item) {

            }

            @Override
            public void onScanClick(JSONObject item) {
                // Per-order scanning is allowed only while the trip is running (status 2);
                // otherwise an explanatory dialog is shown.
                if(data.optJSONObject("data").optInt("status")==2)
                {
                    // The expected code is the fixed prefix 9996 followed by retail_id,
                    // wholesaler_id and order_no, joined with underscores. handleScanResult splits
                    // on underscores in the same order.
                    String key = "9996_"+item.optString("retail_id")+"_"+item.optString("wholesaler_id")+"_"+item.optString("order_no");
                    showScanner(key);
                }else{
                    InformationDialog dialog = new InformationDialog(activity);
                    dialog.showMessage(
                            "Silahkan tekan tombol mulai perjalanan terlebih dahulu untuk dapat mengkonfirmasi pengiriman order yang ingin dituju.",
                            new InformationDialog.Callback() {
                                @Override
                                public void onClose()
                                {

                                }
                            });
                    dialog.show();

                }
            }
        }));

        TextView action = root.findViewById(R.id.assign_action);
        ImageView scanner= root.findViewById(R.id.delivery_scanner);

        int status = data.optJSONObject("data").optInt("status");
        switch(status)
        {
            case 1:
            {
                scanner.setVisibility(View.GONE);
                action.setText(R.string.gp_delivery_start);
                break;
            }
            case 2:
            {
                scanner.setVisibility(View.VISIBLE);
                action.setText(R.string.gp_delivery_stop);
                // A running trip with no orders left is stopped at once, which sends the stop
                // request while the view is being built.
                if(data.optJSONArray("orders").length()==0)
                {
                    stopAssignment();
                }
                break;
            }
            default:{
                scanner.setVisibility(View.GONE);
                action.setVisibility(View.GONE);
                break;
            }
        }


        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The status is read again at click time so the prompt matches the current data.
                // Other statuses do nothing here, and the button is hidden for them anyway.
                int status = data.optJSONObject("data").optInt("status");
                switch(status)
                {
                    case 1: {
                        confirmAction(startAction,"Apakah anda siap memulai perjalanan pengiriman anda?");
                        break;
                    }
                    case 2:
                    {
                        confirmAction(stopAction,"Apakah anda yakin ingin menghentikan perjalanan saat ini?");
                        break;
                    }
                }
            }
        });

        scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar scanner passes an empty key, so any code with enough parts is
                // accepted.
                showScanner("");
            }
        });
        return root;
    }

    /**
     * Sends the driver and document fields, plus the "data" object of every list item whose type
     * is 1, as a JSON array in set_order. A success whose view equals ApiClient.view opens
     * DeliveryProductFragment with the result.
     */
    private void submitDeliveryPrint()
    {
        ((PurchaseActivity)activity).showLoadingFragment();

        HashMap<String, String> parameter = new HashMap<>();

        parameter.put("driver_code",data.optJSONObject("data").optString("driver_code"));
        parameter.put("driver_name",data.optJSONObject("data").optString("driver_name"));
        parameter.put("doc_delivery",data.optJSONObject("data").optString("doc_delivery"));
        parameter.put("wholesaler_id",data.optJSONObject("data").optString("wholesaler_id"));

        JSONArray array = new JSONArray();
        for(int counter=0;counter<adapter.getItems().length();counter++)
        {
          if(adapter.getItems().optJSONObject(counter).optInt("type")==1)
          {
              array.put(adapter.getItems().optJSONObject(counter).optJSONObject("data"));
          }
        }

        parameter.put("set_order",array.toString());

        ApiClient.send(activity, "/print/product_delivery", parameter, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject object)
            {
                ((PurchaseActivity)activity).showLoadingFragment();
                if(ApiClient.view.equals(object.optString("view"))) {
                   DeliveryProductFragment fragment = new DeliveryProductFragment();
                   fragment.setOrderData(object.optJSONObject("result"));
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.purchase_main_frame,fragment,"delivery_product")
                            .addToBackStack(null)
                            .commit();
                }
            }

            @Override
            public void onError(JSONObject object) {
                ((PurchaseActivity)activity).showLoadingFragment();
                // An error dialog appears only for responses tied to ApiClient.view or to
                // "/unknown"; all other errors are ignored.
                if (ApiClient.view.equals(object.optString("view")) || (object.optString("view").equals("/unknown"))) {
                    InformationDialog dialog = new InformationDialog(activity);
                    dialog.showMessage(object.optString("message"), new InformationDialog.Callback() {
                        @Override
                        public void onClose() {

                        }
                    });
                    dialog.show();
                }


            }
        });
    }

    /**
     * Removes the scanner, then validates and parses the code. For example, "9996_R1_W2_SO3"
     * splits into four parts: part[0] is ignored, and R1, W2 and SO3 become retail_id,
     * wholesaler_id and id. A code with fewer than four parts throws
     * ArrayIndexOutOfBoundsException, which the catch reports in a dialog just like a mismatch.
     */
    private void handleScanResult(String result)
    {
        activity.onBackPressed();

        try{
            // When scanKey is set, the scanned code must equal it exactly.
            if(!(result.equals(scanKey)) && scanKey.length()>0)
            {
                throw new Exception("Pesanan yang anda pindai/scan tidak sesuai dengan Sales Order pada daftar pesanan yang anda pilih.");
            }

            String[] part = result.split("_");

            JSONObject item = new JSONObject();

            item.putOpt("retail_id",part[1]);
            item.putOpt("wholesaler_id",part[2]);
            item.putOpt("id",part[3]);
            item.putOpt("tag","order_assignment");

             /// process scan
            ((PurchaseActivity)activity).loadOrderProcess(item);

        }catch(Exception e)
        {

            e.printStackTrace();

            InformationDialog dialog = new InformationDialog(activity);
            dialog.showMessage(e.getMessage(), new InformationDialog.Callback() {
                @Override
                public void onClose() {

                }
            });
            dialog.show();
        }
    }

    /**
     * Runs the chosen action only when the user confirms through onNext; the other two callbacks
     * do nothing.
     */
    private void confirmAction(int action,String msg)
    {
        ConfirmationDialog dialog = new ConfirmationDialog(activity);
        dialog.setMessage(msg, new ConfirmationDialog.Callback() {
            @Override
            public void onParent()
            {

            }

            @Override
            public void onNext() {
                switch(action)
                {
                    case startAction: {
                        submitDeliveryPrint();
                        break;
                    }
                    case stopAction:
                    {
                        stopAssignment();
                        break;
                    }
                }
            }

            @Override
            public void onDenied() {

            }
        });
        dialog.show();

    }


    /**
     * Ends the trip using the same set_order payload as submitDeliveryPrint, with ignore_checking
     * set to "0", and keeps loading shown until a response arrives. Result code 1 finishes this
     * activity and starts a new PurchaseActivity on the purchase_delivery view. Code 0 opens
     * DeliveryConfirmationFragment with the result, and any other code changes nothing.
     */
    private void stopAssignment()
    {
        ((PurchaseActivity)activity).setLoading(true);

        HashMap<String, String> parameter = new HashMap<>();

        parameter.put("driver_code",data.optJSONObject("data").optString("driver_code"));
        parameter.put("doc_delivery",data.optJSONObject("data").optString("doc_delivery"));
        parameter.put("wholesaler_id",data.optJSONObject("data").optString("wholesaler_id"));
        parameter.put("ignore_checking","0");

        JSONArray array = new JSONArray();
        for(int counter=0;counter<adapter.getItems().length();counter++)
        {
            if(adapter.getItems().optJSONObject(counter).optInt("type")==1)
            {
                array.put(adapter.getItems().optJSONObject(counter).optJSONObject("data"));
            }
        }

        parameter.put("set_order",array.toString());

        ApiClient.send(activity, "/show/stop_assignment", parameter, new ApiClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject object)
            {
                ((PurchaseActivity)activity).setLoading(false);
                if(ApiClient.view.equals(object.optString("view"))) {

                    if(object.optJSONObject("result").optInt("code")==1) {
                        activity.finish();

                        Intent intent = new Intent(activity, PurchaseActivity.class);
                        intent.putExtra("purchase_view", "purchase_delivery");
                        activity.startActivity(intent);

                   }else if(object.optJSONObject("result").optInt("code")==0)
                   {
                       DeliveryConfirmationFragment confirmationFragment = new DeliveryConfirmationFragment();
                       confirmationFragment.setOrderData(object.optJSONObject("result"));

                       activity.getSupportFragmentManager().beginTransaction()
                               .replace(R.id.purchase_main_frame,confirmationFragment,"order_delivery_confirmation")
                               .addToBackStack(null)
                               .commit();
                   }
                }
            }

            @Override
            public void onError(JSONObject object)
            {
                ((PurchaseActivity)activity).setLoading(false);

                if (ApiClient.view.equals(object.optString("view")) || (object.optString("view").equals("/unknown"))) {
                    InformationDialog dialog = new InformationDialog(activity);
                    dialog.showMessage(object.optString("message"), new InformationDialog.Callback() {
                        @Override
                        public void onClose() {

                        }
                    });
                    dialog.show();
                }

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        activity = getActivity();

        View root;
        // If setData was not called before the view is created, a generic error page replaces the
        // list.
        if (data == null)
        {
            root = inflater.inflate(R.layout.gp_fragment_error_page,container,false);
            TextView errorTitle = (TextView) root.findViewById(R.id.error_title);
            errorTitle.setText(R.string.gp_error_title);

            ImageView errorImage = (ImageView) root.findViewById(R.id.error_image);
            errorImage.setImageResource(R.drawable.gp_ic_baseline_visibility_off);
        }else{
            root = createAssignOrderView(inflater, container);
        }

        return root;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
