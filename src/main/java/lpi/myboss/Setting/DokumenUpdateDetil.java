/*
 * Shows one document's details and lets the user approve or reject it. onCreate reads the document
 * number, title, date, status, reason text and a JSON detail string from the launching intent,
 * fills the header views, and calls loadDetails to turn the JSON into list rows. The approve
 * button asks for confirmation before approveDocument runs, and the reject button collects a
 * reason before rejectDocument runs. Both send noDoc to the server through TpRequest and close the
 * screen when the reply status is "OK". The keterangan field is shared: it starts as the intent
 * value and is replaced by the typed reason before a reject is sent.
 */
package lpi.myboss.Setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.TpRequest;
import app.payment.DokumenDetailAdapter;
import app.payment.DokumenDetailItem;
import app.util2.MerchantHelper;
import maintenance.MaintenanceChecker;

public class DokumenUpdateDetil extends AppCompatActivity {
    String logTag = "DOC_UP";

    ListView listView;
    SwipeRefreshLayout refreshLayout;
    Button btnReject, btnApprove;
    /**
     * Backing list for the adapter. loadDetails clears and refills this same instance on every
     * call, so it never holds rows from an earlier parse.
     */
    List<DokumenDetailItem> items = new ArrayList<>();
    DokumenDetailAdapter adapter;

    /**
     * Filled once from intent extras in onCreate. keterangan is also overwritten by the reject
     * dialog, so rejectDocument always sends the text typed there, not the original extra.
     */
    String noDoc, itemName, date, status, detail, keterangan;

    TextView tanggalView, statusView, keteranganView;

    /**
     * Builds a new input dialog on each call. The reject request is only sent from the positive
     * button, so cancelling or dismissing it sends nothing.
     */
    private void showRejectDialog(){
        inputDialogBuilder = new AlertDialog.Builder(this);
        inflater = getLayoutInflater();
        dialogView = inflater.inflate(R.layout.alert_dialog_input_text, null);
        inputDialogBuilder.setView(dialogView);

        inputDialogBuilder.setCancelable(true);
        inputDialogBuilder.setIcon(R.mipmap.ic_launcher);
        inputDialogBuilder.setTitle("Keterangan");
        // The EditText is looked up in the freshly inflated dialogView, so it always belongs to
        // the dialog being shown.
        keteranganInput = dialogView.findViewById(R.id.txt_keterangan);

        inputDialogBuilder.setPositiveButton("Kirim", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The reason must be stored in the field before rejectDocument runs, because that
                // method reads this.keterangan rather than taking a parameter.
                keterangan = keteranganInput.getText().toString();
                rejectDocument();
                dialog.dismiss();
            }
        });

        inputDialogBuilder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        inputDialogBuilder.show();
    }

    /**
     * Sends the approve request with the merchant value stored under "idm" and this screen's
     * noDoc. The reply arrives in the callback, which shows the server message and closes the
     * screen only on "OK".
     */
    private void approveDocument(){
        HashMap<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(DokumenUpdateDetil.this, "idm"));
        params.put("noDoc", this.noDoc);
        // The same fixed versionkey string is sent by both approveDocument and rejectDocument.
        params.put("versionkey", "3.0.250219.0");
        TpRequest.send(DokumenUpdateDetil.this, MerchantHelper.victoryDocumentApproveUrl, params, MerchantHelper.getMerchantData(DokumenUpdateDetil.this, "tn"), "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Stops the spinner before handling the reply. Any exception from that call is
                // ignored so the reply is still processed.
                try { refreshLayout.setRefreshing(false); } catch (Exception ign) {}
                try {
                    String statusSuccess = response.getString("status");
                    // On "OK", a message beginning with "[" is parsed as a JSON array and shown
                    // through showErrorArray; any other message is shown as a toast. finish() runs
                    // in both cases.
                    if (statusSuccess.equals("OK")) {
                        String message = response.getString("message");
                        // a message starting with an array holds a list of entries to show
                        if (message.startsWith("[")) {
                            JSONArray results = new JSONArray(message);
                            new MerchantHelper(DokumenUpdateDetil.this).showErrorArray(results);
                        } else {
                            Toast.makeText(DokumenUpdateDetil.this, message, Toast.LENGTH_LONG).show();
                        }
                        finish();
                    } else if (statusSuccess.equals("ERR")) {
                        String message = response.getString("message");
                        // Unlike the "OK" branch, any "[" anywhere in the message sends it to the
                        // array parser. If that parse throws, the exception is only printed and
                        // nothing is shown.
                        if (message.contains("[")) {
                            JSONArray results = new JSONArray(message);
                            new MerchantHelper(DokumenUpdateDetil.this).showErrorArray(results);
                        } else {
                            Toast.makeText(DokumenUpdateDetil.this, message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(DokumenUpdateDetil.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject response) {
                // The error path uses the same status and message handling as onSuccess, but never
                // finishes the activity, so the user can retry.
                try { refreshLayout.setRefreshing(false); } catch (Exception ign) {}
                Log.d(logTag, "errorData saldo " + response.toString());
                try {
                    String status = response.getString("status");
                    if (status.equals("ERR")) {
                        String message = response.getString("message");
                        if (message.contains("[")) {
                            JSONArray results = new JSONArray(message);
                            new MerchantHelper(DokumenUpdateDetil.this).showErrorArray(results);
                        } else {
                            Toast.makeText(DokumenUpdateDetil.this, message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(DokumenUpdateDetil.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // optString returns an empty string when "message" is missing, so the toast
                    // then shows no text.
                    String raw = response.optString("message");
                    Toast.makeText(DokumenUpdateDetil.this, raw, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Same request and reply handling as approveDocument. It uses the reject URL and adds the
     * keterangan entered in the dialog.
     */
    private void rejectDocument(){
        HashMap<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(DokumenUpdateDetil.this, "idm"));
        params.put("noDoc", this.noDoc);
        params.put("keterangan", this.keterangan);
        params.put("versionkey", "3.0.250219.0");
        TpRequest.send(DokumenUpdateDetil.this, MerchantHelper.victoryDocumentRejectUrl, params, MerchantHelper.getMerchantData(DokumenUpdateDetil.this, "tn"), "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try { refreshLayout.setRefreshing(false); } catch (Exception ign) {}
                try {
                    String statusSuccess = response.getString("status");
                    if (statusSuccess.equals("OK")) {
                        String message = response.getString("message");
                        if (message.startsWith("[")) {
                            JSONArray results = new JSONArray(message);
                            new MerchantHelper(DokumenUpdateDetil.this).showErrorArray(results);
                        } else {
                            Toast.makeText(DokumenUpdateDetil.this, message, Toast.LENGTH_LONG).show();
                        }
                        // A successful reject closes the screen just as an approve does, returning
                        // to the previous activity.
                        finish();
                    } else if (statusSuccess.equals("ERR")) {
                        String message = response.getString("message");
                        if (message.contains("[")) {
                            JSONArray results = new JSONArray(message);
                            new MerchantHelper(DokumenUpdateDetil.this).showErrorArray(results);
                        } else {
                            Toast.makeText(DokumenUpdateDetil.this, message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(DokumenUpdateDetil.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject response) {
                try { refreshLayout.setRefreshing(false); } catch (Exception ign) {}
                // Logs the raw error reply under logTag before parsing it, so the full response is
                // visible even if parsing fails below.
                Log.d(logTag, "errorData saldo " + response.toString());
                try {
                    String status = response.getString("status");
                    if (status.equals("ERR")) {
                        String message = response.getString("message");
                        if (message.contains("[")) {
                            JSONArray results = new JSONArray(message);
                            new MerchantHelper(DokumenUpdateDetil.this).showErrorArray(results);
                        } else {
                            Toast.makeText(DokumenUpdateDetil.this, message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(DokumenUpdateDetil.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Falls back to the raw message when status or message cannot be read as
                    // expected, so the user still sees some text.
                    String raw = response.optString("message");
                    Toast.makeText(DokumenUpdateDetil.this, raw, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Rebuilds the rows from the detail string captured in onCreate. No network call is made here,
     * so a swipe refresh shows the same data again.
     */
    private void loadDetails(){
        // When an adapter exists, the list is emptied and the view told at once, so stale rows
        // disappear even if parsing below fails or finds no entries.
        if(adapter != null){
            Log.d(logTag, "adapter != null");
            items.clear();
            adapter.notifyDataSetChanged();
        }else{
            Log.d(logTag, "adapter == null");
        }
        try { refreshLayout.setRefreshing(false); } catch (Exception ign) {}
        try {
            // If detail is not a valid JSON array, the outer catch only prints the error and the
            // list stays empty.
            JSONArray arrayData = new JSONArray(detail);
            // An empty array returns early with the list cleared and the previous adapter left in
            // place.
            if(arrayData.length()<1){
                return;
            }
            for (int i = 0; i < arrayData.length(); i++) {
                JSONObject data = null;
                // Each element needs detail_img, detail_type and data_type. A missing key skips
                // only that element. For example, in a three-element array whose second element
                // lacks data_type, two rows are added.
                try {
                    data = arrayData.getJSONObject(i);
                    String value = data.getString("detail_img");
                    String itemName = data.getString("detail_type");
                    String type = data.getString("data_type");
                    DokumenDetailItem item = new DokumenDetailItem();
                    item.setValue(value);
                    item.setItemName(itemName);
                    item.setType(type);
                    items.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try { refreshLayout.setRefreshing(false); } catch (Exception ign) {}
            // A new adapter is created on every load instead of reusing the old one, and it is
            // bound to the same items list.
            adapter = new DokumenDetailAdapter(this, items);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialog builders and views are kept as fields but recreated on each button press, so no
     * dialog state carries over between presses.
     */
    AlertDialog.Builder confirmDialogBuilder;
    LayoutInflater confirmInflater;
    RelativeLayout btnBottom;
    AlertDialog.Builder inputDialogBuilder;
    LayoutInflater inflater;
    View dialogView;
    EditText keteranganInput;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dokumen_update_detil_main);
        // The maintenance check is started before any view setup in this method.
        MaintenanceChecker maintenanceChecker = new MaintenanceChecker(this);
        maintenanceChecker.checkMaintenance();

        Toolbar myToolbar = findViewById(R.id.toolbar);
        // Every extra is read as a string. keterangan and status must be non-null, because equals
        // is called on them below.
        this.noDoc = getIntent().getStringExtra("nodoc");
        this.itemName = getIntent().getStringExtra("item_name");
        this.date = getIntent().getStringExtra("tanggal");
        this.status = getIntent().getStringExtra("status");
        this.detail = getIntent().getStringExtra("detil");
        this.keterangan = getIntent().getStringExtra("keterangan");

        myToolbar.setTitle(this.itemName);
        setSupportActionBar(myToolbar);

        tanggalView = findViewById(R.id.tv_tanggal);
        statusView = findViewById(R.id.tv_status);
        keteranganView = findViewById(R.id.tv_keterangan);

        tanggalView.setText(date);
        statusView.setText(status);
        // The reason view is hidden only when the extra is exactly the literal text "nulll". The
        // text is set either way.
        if(keterangan.equals("nulll")){
            keteranganView.setVisibility(View.GONE);
        }
        keteranganView.setText(keterangan);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sw_refresh);

        listView = (ListView) findViewById(R.id.lv_data);

        btnBottom = findViewById(R.id.btn_btm);

        // approve/reject buttons only for documents still in process
        btnBottom.setVisibility(status.equals("PROSES")?View.VISIBLE:View.GONE);

        // The row text is read back from the clicked view rather than from items, so this depends
        // on the row layout having item_name, detail_one and detail_two views.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView itemNameTv = view.findViewById(R.id.item_name);
                String itemName = itemNameTv.getText().toString();
                String detail1 = ((TextView) view.findViewById(R.id.detail_one)).getText().toString();
                String detail2 = ((TextView) view.findViewById(R.id.detail_two)).getText().toString();

                Log.d("DATA_MAPS", "detail_one " + detail1);

                // Only rows whose detail_two text is "map_location" react to a click. All others
                // do nothing.
                if(detail2.equals("map_location")){
                    // detail_one is placed directly into a navigation URI. For example,
                    // "-6.2,106.8" becomes "google.navigation:q=-6.2,106.8", which is opened with
                    // the maps package named in setPackage.
                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + detail1);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                }
            }
        });

        btnReject = findViewById(R.id.btn_tolak);
        btnApprove = findViewById(R.id.btn_setuju);

        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRejectDialog();
            }
        });

        btnApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Approval needs explicit confirmation. approveDocument runs only from the "YA"
                // button, and the request is sent after that tap.
                confirmDialogBuilder = new AlertDialog.Builder(DokumenUpdateDetil.this);
                confirmInflater = getLayoutInflater();
                confirmDialogBuilder.setCancelable(true);
                confirmDialogBuilder.setTitle("Konfirmasi");
                confirmDialogBuilder.setMessage("Anda yakin update data?");
                confirmDialogBuilder.setPositiveButton("YA", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        approveDocument();
                        dialog.dismiss();
                    }
                });
                confirmDialogBuilder.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                confirmDialogBuilder.show();
            }
        });

        // The first load runs once all views are bound, because loadDetails uses refreshLayout and
        // listView.
        loadDetails();

        // Swipe refresh re-runs loadDetails, which stops the spinner itself through
        // setRefreshing(false).
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDetails();
            }
        });
    }
}
