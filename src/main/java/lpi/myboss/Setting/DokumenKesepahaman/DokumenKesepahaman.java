/*
 * Fetches the current merchant's agreement documents from a server, lists them, and opens a detail
 * screen for the tapped row. onCreate wires the row click and pull-to-refresh, then calls
 * loadDocuments, which both paths reuse. loadDocuments empties the shared dokumens list and posts
 * a request through TpRequest. Its callback either fills the list and attaches a fresh
 * DokumenAdapter, or reports the server's error. The detail screen receives only text read from
 * the row's views as intent extras, so it depends on what the adapter puts into each row.
 */
package lpi.myboss.Setting.DokumenKesepahaman;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.network.TpRequest;
import app.util2.MerchantHelper;
import lpi.myboss.R;
import maintenance.MaintenanceChecker;
import dokumen.Dokumen;
import dokumen.DokumenAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DokumenKesepahaman extends AppCompatActivity {

    SwipeRefreshLayout refreshLayout;
    ListView listView;
    DokumenAdapter adapter;

    String logTag = "DOK_UPDATE";

    /**
     * Backing list for the adapter. loadDocuments clears it before each request, and the success
     * callback appends to it.
     */
    List<Dokumen> dokumens = new ArrayList<Dokumen>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dokumen_ksp_main);
        new MaintenanceChecker(this).checkMaintenance();
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("Dokumen Kesepahaman");

        setSupportActionBar(mToolbar);


        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.sw_refresh);
        listView = (ListView)findViewById(R.id.lv_data);
        // Values are read from the tapped row's TextViews, not from dokumens, so they are whatever
        // the adapter rendered into each view.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // getting values from selected ListItem
                String no_dok = ((TextView) view.findViewById(R.id.nodoc)).getText().toString();
                String dok = ((TextView) view.findViewById(R.id.item_name)).getText().toString();
                String json_dok = ((TextView) view.findViewById(R.id.detail_one)).getText().toString();
                String cr_date = ((TextView) view.findViewById(R.id.detail_two)).getText().toString();
                String cr_time = ((TextView) view.findViewById(R.id.detail_three)).getText().toString();
                String descript = ((TextView) view.findViewById(R.id.detail_four)).getText().toString();
                String title = ((TextView) view.findViewById(R.id.detail_keterangan)).getText().toString();


                // Only three values are forwarded. The detail screen parses the detil extra as a
                // JSON array of objects with detail_img, so the detail_one view must hold that
                // text for any images to appear.
                Intent detil_dok = new Intent ( DokumenKesepahaman.this, DokumenKesepahamanDetil.class);
                detil_dok.putExtra("dokumen", dok);
                detil_dok.putExtra("deskripsi", title);
                detil_dok.putExtra("detil", json_dok);

                startActivity(detil_dok);
            }
        });

        loadDocuments();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDocuments();
            }
        });
    }

    /**
     * Runs on create and on each pull-to-refresh. Results arrive later through the callback, which
     * is where the list and the spinner are updated.
     */
    private void loadDocuments(){

        // On a reload the old rows are dropped and the adapter is told at once, so they disappear
        // while the request is in flight. On the first call no adapter exists yet, so nothing is
        // cleared.
        if (adapter != null){
            Log.d(logTag, "adapter != null");
            dokumens.clear();
            adapter.notifyDataSetChanged();
        }
        else
            Log.d(logTag, "adapter == null");

        // The request body holds the merchant id stored under idm, sent as custNo, plus a fixed
        // versionkey value.
        final HashMap<String, String> pdata = new HashMap<>();
        pdata.put("custNo", MerchantHelper.getMerchantData(DokumenKesepahaman.this, "idm"));
        pdata.put("versionkey", "3.0.250219.0");

        String pin = MerchantHelper.getMerchantData(DokumenKesepahaman.this, "tn");


        TpRequest.send(DokumenKesepahaman.this, MerchantHelper.agreementDocumentUrl, pdata, pin, "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Wrapped so that a failure while stopping the spinner cannot block handling
                    // of the response.
                    refreshLayout.setRefreshing(false);
                }catch (Exception ignored){}

                try {
                    String recap = response.getString("status");

                    // status selects one of three outcomes. OK carries an array under message. ERR
                    // carries a text message. Any other value shows a generic short toast.
                    if (recap.equals("OK")){
                        JSONArray recap_json = response.getJSONArray("message");
                        // An empty array builds no adapter. Any previous rows were already removed
                        // at the start of loadDocuments.
                        if(recap_json.length() == 0){

                        }else{
                            for (int i = 0; i < recap_json.length(); i++) {
                                // Each entry must have all eight keys, because getString throws on
                                // a missing one and this per-entry catch then skips only that
                                // entry. For three entries where the second lacks detil, two
                                // Dokumen objects are added.
                                try {
                                    JSONObject recap_data = recap_json.getJSONObject(i);
                                    String s_doc_mst_id = recap_data.getString("doc_mst_id");
                                    String s_tipe_doc = recap_data.getString("tipe_doc");
                                    String s_doc_created_date = recap_data.getString("doc_created_date");
                                    String s_doc_created_time = recap_data.getString("doc_created_time");
                                    String s_keterangan = recap_data.getString("keterangan");
                                    String s_dokumen = recap_data.getString("dokumen");
                                    String s_deskripsi = recap_data.getString("deskripsi");
                                    String s_detil = recap_data.getString("detil");



                                    Dokumen dokumens_data = new Dokumen();
                                    dokumens_data.setDocMstId(s_doc_mst_id);
                                    dokumens_data.setTipeDoc(s_tipe_doc);
                                    dokumens_data.setDocCreatedDate(s_doc_created_date);
                                    dokumens_data.setDocCreatedTime(s_doc_created_time);
                                    dokumens_data.setKeterangan(s_keterangan);
                                    dokumens_data.setDokumen(s_dokumen);
                                    dokumens_data.setDeskripsi(s_deskripsi);
                                    dokumens_data.setDetil(s_detil);

                                    dokumens.add(dokumens_data);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A new adapter is created on every successful load, over the same
                            // list.
                            adapter = new DokumenAdapter(DokumenKesepahaman.this, dokumens);
                            listView.setAdapter(adapter);
                        }
                    }else if (recap.equals("ERR")) {
                        Toast toast;
                        String message = response.getString("message");
                        // A message containing a bracket is treated as a serialized JSON array and
                        // handed to showErrorArray, and the return skips the toast. If the text is
                        // not a valid array, the outer catch only logs it.
                        if (message.contains("[")) {
                            JSONArray serial_json = new JSONArray(message);
                            new MerchantHelper(DokumenKesepahaman.this).showErrorArray(serial_json);
                            return;
                        } else
                            toast = Toast.makeText(DokumenKesepahaman.this, message, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(DokumenKesepahaman.this, "Error", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject errorData) {
                try {
                    refreshLayout.setRefreshing(false);
                }catch (Exception ignored){}
                Log.d(logTag, "errorData saldo " + errorData.toString());

                // Handles status the same way as the ERR branch of onSuccess. A missing status or
                // bad array text lands in the catch, which falls back to a short toast of whatever
                // message value is present.
                try {
                    Toast toast;
                    String recap = errorData.getString("status");
                    if (recap.equals("ERR")) {
                        String message = errorData.getString("message");
                        if (message.contains("[")) {
                            JSONArray serial_json = new JSONArray(message);
                            new MerchantHelper(DokumenKesepahaman.this).showErrorArray(serial_json);
                            return;
                        } else
                            toast = Toast.makeText(DokumenKesepahaman.this, message, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        toast = Toast.makeText(DokumenKesepahaman.this, "Error", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    Toast.makeText(DokumenKesepahaman.this, errorData.optString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Only defers to the superclass, so loading is not repeated when returning to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

}
