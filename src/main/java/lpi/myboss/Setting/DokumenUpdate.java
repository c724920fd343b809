/*
 * Shows the current merchant's documents as a pull-to-refresh list fetched from a remote service.
 * loadData empties the shared items list, posts a request through TpRequest and, in its callback,
 * turns each returned entry into a DokumenUpdateItem before binding a new adapter to the ListView.
 * Tapping a row reads the values back from that row's text views and opens a follow-up screen
 * picked by the row's category and status. Both the first load in onCreate and every swipe gesture
 * go through the same loadData path.
 */
package lpi.myboss.Setting;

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

import lpi.myboss.R;
import lpi.myboss.Setting.UserAccount.UserAccountUpdate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.TpRequest;
import app.payment.DokumenUpdateAdapter;
import app.payment.DokumenUpdateItem;
import app.util2.MerchantHelper;
import maintenance.MaintenanceChecker;

public class DokumenUpdate extends AppCompatActivity {
    String logTag = "DOK_UPDATE";
    ListView listView;
    DokumenUpdateAdapter adapter;
    /**
     * Reused across loads and handed to each new adapter, so it must be cleared before a reload to
     * avoid duplicate rows.
     */
    List<DokumenUpdateItem> items = new ArrayList<>();
    SwipeRefreshLayout swipeRefresh;

    private void loadData() {
        // On the first call the adapter is still null and items is still empty, so there is
        // nothing to clear. Later calls empty the list right away, so the old rows vanish while
        // the request is pending.
        if (adapter != null) {
            Log.d(logTag, "adapter != null");
            items.clear();
            adapter.notifyDataSetChanged();
        } else {
            Log.d(logTag, "adapter == null");
        }
        // The customer number and token come from stored merchant data under the keys "idm" and
        // "tn".
        HashMap<String, String> params = new HashMap<>();
        params.put("transactioncode", "cek-list-customer-solrilin");
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("versionkey", "3.0.250219.0");
        TpRequest.send(this, MerchantHelper.victoryDocumentListUrl, params, MerchantHelper.getMerchantData(this, "tn"), "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Stops the refresh spinner whatever the outcome.
                    swipeRefresh.setRefreshing(false);
                }catch (Exception e){}
                try {
                    String status = response.getString("status");
                    if(status.equals("OK")) {
                        JSONArray messageArray = response.getJSONArray("message");
                        // With an empty array no new adapter is built, so the list keeps the state
                        // left by the clear above, an empty list after a reload.
                        if(messageArray.length() != 0) {
                            for(int i=0; i < messageArray.length(); i++) {
                                try {
                                    // A malformed entry throws here and is skipped alone, so the
                                    // rest of the array is still read.
                                    JSONObject itemObj = messageArray.getJSONObject(i);
                                    String id_kategori = itemObj.getString("id_kategori");
                                    String nomorDoc = itemObj.getString("no_doc");
                                    String createdAt = itemObj.getString("created_at");
                                    String namaKategori = itemObj.getString("nama_kategori");
                                    String statusDoc = itemObj.getString("status");
                                    String detil = itemObj.getString("detil");
                                    String keterangan = itemObj.getString("keterangan");
                                    // org.json returns a JSON null as the text "null", so it is
                                    // turned into an empty note here.
                                    if(keterangan.equals("null")) {
                                        keterangan = "";
                                    }
                                    // Entries with status "UPGRADEX" are left out of the list
                                    // entirely, so they can never be tapped.
                                    if(statusDoc.equals("UPGRADEX")) {
                                        Log.d(logTag, "UPGRADEX tidak ditambahkan");
                                    } else {
                                        DokumenUpdateItem item = new DokumenUpdateItem();
                                        item.setNodoc(nomorDoc);
                                        item.setDetailOne(createdAt);
                                        // The category id goes into detailFour, which the click
                                        // handler later reads back from the detail_four view to
                                        // choose the target screen.
                                        item.setDetailFour(id_kategori);
                                        item.setItemName(namaKategori);
                                        item.setDetailTwo(statusDoc);
                                        item.setKeterangan(keterangan);
                                        item.setDetailThree(detil);
                                        items.add(item);
                                    }
                                } catch(JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A fresh adapter is built over the same items list on each successful
                            // load with entries, not a refresh of the old adapter.
                            adapter = new DokumenUpdateAdapter(DokumenUpdate.this, items);
                            listView.setAdapter(adapter);
                        }
                    }else if(status.equals("ERR")) {
                        String error = response.getString("message");
                        // A message containing "[" is treated as a JSON array of errors and shown
                        // through MerchantHelper. Otherwise it is shown as plain text. If that
                        // array text fails to parse, the JSONException is caught below and only
                        // logged.
                        if (error.contains("[")) {
                            JSONArray errorArray = new JSONArray(error);
                            MerchantHelper merchantHelper = new MerchantHelper(DokumenUpdate.this);
                            merchantHelper.showErrorArray(errorArray);
                        } else {
                            Toast.makeText(DokumenUpdate.this, error, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(DokumenUpdate.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject response) {
                try {
                    swipeRefresh.setRefreshing(false);
                }catch (Exception e){}
                Log.d(logTag, "errorData saldo " + response.toString());
                try {
                    if (response.getString("status").equals("ERR")) {
                        String error = response.getString("message");
                        if (error.contains("[")) {
                            JSONArray errorArray = new JSONArray(error);
                            MerchantHelper merchantHelper = new MerchantHelper(DokumenUpdate.this);
                            merchantHelper.showErrorArray(errorArray);
                        } else {
                            Toast.makeText(DokumenUpdate.this, error, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(DokumenUpdate.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(DokumenUpdate.this, response.optString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dokumen_update_main);
        // Runs the maintenance check before the rest of the screen is set up.
        new MaintenanceChecker(this).checkMaintenance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Dokumen Update");
        setSupportActionBar(toolbar);
        // swipeRefresh must be assigned before loadData runs, since both callbacks stop its
        // spinner.
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.sw_refresh);
        listView = (ListView) findViewById(R.id.lv_data);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // Values come from the tapped row's views, not from items, so they depend on the
                // adapter writing each field into these view ids.
                String nodoc = ((TextView) v.findViewById(R.id.nodoc)).getText().toString();
                String itemName = ((TextView) v.findViewById(R.id.item_name)).getText().toString();
                String detailOne = ((TextView) v.findViewById(R.id.detail_one)).getText().toString();
                String detailTwo = ((TextView) v.findViewById(R.id.detail_two)).getText().toString();
                String detailThree = ((TextView) v.findViewById(R.id.detail_three)).getText().toString();
                String idKategori = ((TextView) v.findViewById(R.id.detail_four)).getText().toString();
                String keterangan = ((TextView) v.findViewById(R.id.detail_eleven)).getText().toString();
                // For example, a row whose detail_four shows "101" opens DokumenUpdateDetil with
                // the row's values and request code 100. A row showing "102" opens
                // UserAccountUpdate only when its status is "UPGRADE". Any other category does
                // nothing.
                if(idKategori.equals("101")) {
                    Intent intent = new Intent(DokumenUpdate.this, DokumenUpdateDetil.class);
                    intent.putExtra("nodoc", nodoc);
                    intent.putExtra("item_name", itemName);
                    intent.putExtra("tanggal", detailOne);
                    intent.putExtra("status", detailTwo);
                    intent.putExtra("detil", detailThree);
                    intent.putExtra("keterangan", keterangan);
                    startActivityForResult(intent, 100);
                } else if(idKategori.equals("102")) {
                    if(detailTwo.equals("UPGRADE")) {
                        Intent intent = new Intent(DokumenUpdate.this, UserAccountUpdate.class);
                        intent.putExtra("tipe", "1");
                        intent.putExtra("title", "Informasi Pengguna");
                        intent.putExtra("description", "-");
                        intent.putExtra("req_data", "0");
                        startActivity(intent);
                    }
                }
            }
        });
        // Loads once on creation. After that, only the swipe listener below triggers a reload.
        loadData();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    @Override
    protected void onResume() {
        // Does not reload, so returning from a detail screen keeps the current list until the user
        // pulls to refresh.
        super.onResume();
    }
}
