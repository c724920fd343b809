/*
 * Lets a customer list, add and remove linked bank account numbers on one screen, and every change
 * first asks for a PIN that must match the value stored under pn. The list comes from a JSON POST
 * sent through a Volley queue that is created on first use; tapping a row asks for the PIN, posts
 * a delete and then reloads the list. Adding an account takes two stages. RequestOtpTask posts an
 * XML request for the typed number and, when the reply is OK, reveals the owner name field, the
 * OTP field and the insert button. VerifyOtpTask then posts the OTP with the trxCode and transNo
 * saved by the first stage, writes the returned balance to the local settings table and calls
 * addAccount, which registers the account and reloads the list. All requests share one loading
 * dialog reference, so each flow hides that dialog before it starts the next request.
 */
package lpi.myboss.Setting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import app.payment.BankAccount;
import app.payment.NorekAdapter;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import app.util2.MerchantHelper;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that opens in the first add stage, where only the account number field and the request
 * button are visible. The JSON calls run through Volley. The two OTP calls are made with
 * HttpURLConnection inside AsyncTasks.
 */
public class NorekList extends AppCompatActivity {
    /**
     * Backing list for every NorekAdapter that loadAccounts builds. It is cleared in place rather
     * than replaced, so the adapter on screen sees the change once notifyDataSetChanged is called.
     */
    List<BankAccount> arrayList = new ArrayList();
    /**
     * Stays null until a load returns at least one account. loadAccounts checks it before clearing
     * the list, and each load that returns accounts replaces it with a new adapter over arrayList.
     */
    NorekAdapter listAdapter;
    ListView listView;
    /**
     * Holds only the loading dialog shown most recently. showLoading overwrites it, so a dialog
     * that was shown earlier and is still on screen can no longer be dismissed through this field.
     */
    Dialog loadingDialog;
    Button btn_request, btn_insert;
    EditText ed_norek_bank, ed_nama_pemilik, ed_no_otp;
    MerchantHelper config;
    SQLiteDatabase db;
    DatabaseHelper dbHelper;
    /**
     * response holds the raw body from whichever OTP task ran last and is reset to null at the
     * start of each run. trxCode and transNo are written by RequestOtpTask and read by
     * VerifyOtpTask. btn_insert only becomes visible after they have been set.
     */
    String response, pin, trxCode, transNo;
    String logTag = "NorekList";
    int timeout = 60000;
    DataSyncHelper dataSyncHelper;
    RequestQueue requestQueue;

    /**
     * Builds a new dialog on every call. Because it is not cancelable, neither the back button nor
     * a touch outside it closes it, so every response path and every error path has to call
     * hideLoading.
     */
    private void showLoading() {
        View loadingView = LayoutInflater.from(this).inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(loadingView);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Shows a long toast in the centre of the screen. It is used for the input prompts and for the
     * TIME OUT! message from the OTP tasks.
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Dismisses whichever dialog loadingDialog points to. The empty catch absorbs the
     * NullPointerException when nothing has been shown yet. Calling this twice has no further
     * effect because the dialog is already gone.
     */
    private void hideLoading() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned analytics instance is not kept, and no event is logged in this class.
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.noreklist_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Daftar Rekening");
        setSupportActionBar(toolbar);

        config = new MerchantHelper(NorekList.this);
        dbHelper = new DatabaseHelper(this);
        dataSyncHelper = new DataSyncHelper(this);
        dataSyncHelper.open();
        // VerifyOtpTask later uses db to write the new balance into tabel_setting.
        db = dbHelper.getReadableDatabase();
        // Read once here and compared against by all three PIN dialogs. If the stored value
        // changes, this screen does not see the change until the activity is created again.
        pin = MerchantHelper.getMerchantData(this, "pn");

        // Uses the platform id android.R.id.list, so noreklist_main must declare its ListView with
        // that id.
        listView = (ListView) findViewById(android.R.id.list);
        ed_norek_bank = (EditText) findViewById(R.id.norek_bank);
        ed_nama_pemilik = (EditText) findViewById(R.id.nama_pemilik);
        ed_no_otp = (EditText) findViewById(R.id.no_otp);
        btn_request = (Button) findViewById(R.id.btn_request);
        btn_insert = (Button) findViewById(R.id.btn_insert);

        // Starts in the first add stage. The owner name field, the OTP field and the insert button
        // stay hidden until RequestOtpTask gets an OK reply, and VerifyOtpTask hides them again
        // after it succeeds.
        ed_nama_pemilik.setVisibility(View.GONE);
        ed_no_otp.setVisibility(View.GONE);
        btn_insert.setVisibility(View.GONE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's values are read back from the item views, not from arrayList. This
                // only works if NorekAdapter's row layout uses the ids norek, kode_bank and
                // nama_pemilik.
                String norek = ((TextView) view.findViewById(R.id.norek)).getText().toString();
                // The text under kode_bank is held in nama_bank and passed as deleteAccount's
                // kode_bank argument, so the delete request sends whatever that view shows.
                String nama_bank = ((TextView) view.findViewById(R.id.kode_bank)).getText().toString();
                String nama_pemilik = ((TextView) view.findViewById(R.id.nama_pemilik)).getText().toString();
                Log.d(logTag, "onclick " + nama_bank + " " + norek + " " + nama_pemilik);

                AlertDialog.Builder dialog = new AlertDialog.Builder(NorekList.this);
                LayoutInflater inflater = getLayoutInflater();
                View dialogLayout = inflater.inflate(R.layout.pin_confirmation, null);
                dialog.setView(dialogLayout);
                dialog.setCancelable(true);
                dialog.setTitle("Hapus Data");
                final EditText ed_pin = (EditText) dialogLayout.findViewById(R.id.pin);
                final TextView info = (TextView) dialogLayout.findViewById(R.id.info);
                info.setText("Silahkan masukkan pin dan tekan Hapus untuk menghapus " + norek + " atas nama " + nama_pemilik);
                ed_pin.setHint("PIN");

                dialog.setPositiveButton("Hapus", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The typed text must equal the cached pin exactly; the comparison is
                        // case-sensitive and spaces are not trimmed. On a mismatch only a toast
                        // appears, and the positive button still closes the dialog, so the user
                        // has to tap the row again.
                        String pass = ed_pin.getText().toString();
                        // check pin dgn pin yg ada di hp
                        if (pass.equals(pin)) {
                            deleteAccount(nama_bank, norek, nama_pemilik);
                        }
                        // kalo salah, beri peringatan
                        else {
                            Toast.makeText(getApplicationContext(), "Pin Anda Salah", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();

            }
        });

        btn_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String no_rek = ed_norek_bank.getText().toString();
                // Any text that is not empty, including spaces only, passes this check.
                // RequestOtpTask reads the number from the field again when it runs, so an edit
                // made while the PIN dialog is open is the value that gets sent.
                if (!no_rek.isEmpty() && !no_rek.equals("") && no_rek.length() != 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(NorekList.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.pin_confirmation, null);
                    dialog.setView(dialogLayout);
                    dialog.setCancelable(true);
                    dialog.setTitle("Tambah Rekening");
                    final EditText ed_pin = (EditText) dialogLayout.findViewById(R.id.pin);
                    final TextView info = (TextView) dialogLayout.findViewById(R.id.info);
                    info.setText("Silahkan masukkan pin dan tekan Kirim untuk permintaan menambah nomor rekening");
                    ed_pin.setHint("PIN");

                    dialog.setPositiveButton("Kirim", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            String pass = ed_pin.getText().toString();
                            // check pin dgn pin yg ada di hp
                            if (pass.equals(pin)) {
                                // A new task object is created for each run, because an AsyncTask
                                // instance can only be executed once.
                                new RequestOtpTask().execute();
                            }
                            // kalo salah, beri peringatan
                            else {
                                Toast.makeText(getApplicationContext(), "Pin Anda Salah", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();


                } else {
                    showToast("Silahkan Isi No Rekening");
                }
            }
        });
        btn_insert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second stage. Both the OTP and the owner name must be filled in before the
                // confirmation dialog appears. The OTP is checked first, so if both are empty only
                // the OTP prompt is shown.
                String no_otp = ed_no_otp.getText().toString();
                String nama_pemilik = ed_nama_pemilik.getText().toString();
                if (!no_otp.isEmpty() && !no_otp.equals("") && no_otp.length() != 0) {

                    if (!nama_pemilik.isEmpty() && !nama_pemilik.equals("") && nama_pemilik.length() != 0) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(NorekList.this);
                        LayoutInflater inflater = getLayoutInflater();
                        View dialogLayout = inflater.inflate(R.layout.pin_confirmation, null);
                        dialog.setView(dialogLayout);
                        dialog.setCancelable(true);
                        dialog.setTitle("Verifikasi");
                        final EditText ed_pin = (EditText) dialogLayout.findViewById(R.id.pin);
                        final TextView info = (TextView) dialogLayout.findViewById(R.id.info);
                        info.setText("Penambahan No. Rekening akan menggunakan saldo Anda sebesar Rp. 1 pada Rekening Bank dan akan menjadi saldo Bersama");
                        ed_pin.setHint("PIN");

                        dialog.setPositiveButton("Setuju", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String pass = ed_pin.getText().toString();
                                // check pin dgn pin yg ada di hp
                                if (pass.equals(pin)) {
                                    // VerifyOtpTask reads the OTP field itself and does not send
                                    // the owner name. addAccount reads the owner name later, after
                                    // verification succeeds.
                                    new VerifyOtpTask().execute();
                                }
                                // kalo salah, beri peringatan
                                else {
                                    Toast.makeText(getApplicationContext(), "Pin Anda Salah", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        dialog.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        dialog.show();

                    } else {
                        showToast("Silahkan Isi Nama Pemilik");

                    }
                } else {
                    showToast("Silahkan Isi No OTP");

                }
            }
        });
        // First list load. It runs after all listeners are attached and keeps the loading dialog
        // up until a reply or an error arrives.
        loadAccounts();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so queued requests are no longer sent. Setting
        // the field to null lets getRequestQueue build a new queue if it is called again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Creates one queue the first time it is needed; addAccount, deleteAccount and loadAccounts
     * all share it.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    /**
     * Registers the account whose number and owner name are still in the input fields.
     * VerifyOtpTask only hides those fields before calling here, so their text is still there to
     * read. kodeBank is always sent as the literal 553, whatever number was typed.
     */
    private void addAccount() {
        String norek = ed_norek_bank.getText().toString();
        String nama_pemilik = ed_nama_pemilik.getText().toString();
        showLoading();
        RequestQueue queue = getRequestQueue();
        String url = MerchantHelper.customerBankInsertUrl;
        url = MerchantHelper.replaceBaseUrl(this, url);
        HashMap<String, String> params = new HashMap<String, String>();
        // custNo is the stored value under idm, and zxcvcode is a fixed literal. deleteAccount and
        // loadAccounts send the same pair.
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("zxcvcode", "ZXCV_CODE_PLACEHOLDER");
        params.put("kodeBank", "553");
        params.put("rekBank", norek);
        params.put("namaPemilik", nama_pemilik);

        // The map becomes the JSON request body with five string members: custNo, zxcvcode,
        // kodeBank, rekBank and namaPemilik. JSONObject does not guarantee the order of keys in
        // its output.
        JSONObject jsonObj = new JSONObject(params);

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url,
                jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            // getString throws JSONException when status or message is missing.
                            // That lands in the catch below, which hides the dialog and shows no
                            // toast.
                            String status = result.getString("status");
                            String message = result.getString("message");
                            Toast toast;
                            if (status.equals("OK")) {
                                // berhasil
                                hideLoading();
                                // Clearing all three fields and restoring their hints returns the
                                // form to a blank first stage, ready for another account.
                                ed_norek_bank.setText(null);
                                ed_norek_bank.setHint("Nomor Rekening Baru");
                                ed_nama_pemilik.setText(null);
                                ed_nama_pemilik.setHint("Nama Pemilik");
                                ed_no_otp.setText(null);
                                ed_no_otp.setHint("OTP");
                                // Hiding the dialog before this call matters. loadAccounts calls
                                // showLoading, which replaces loadingDialog, so hiding afterwards
                                // would close the new dialog and leave this one on screen.
                                loadAccounts();
                                toast = Toast.makeText(NorekList.this, message, Toast.LENGTH_SHORT);
                                toast.show();
                            } else if (status.equals("ERR")) {
                                // gagal
                                hideLoading();
                                toast = Toast.makeText(NorekList.this, message, Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                // Any status other than OK or ERR gets a generic failure toast,
                                // and the server's message text is ignored.
                                hideLoading();
                                toast = Toast.makeText(NorekList.this, "Gagal request Data.", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } catch (JSONException js) {
                            hideLoading();
                            js.printStackTrace();
                        }
                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        Log.d("error nih ", error.toString());
                        // When there is no HTTP response, only a timeout or a no-connection error
                        // produces a toast; any other such error just hides the dialog.
                        // getClass().equals matches the exact class, so a subclass of either error
                        // gets no toast.
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                Toast.makeText(NorekList.this, "TIME OUT!", Toast.LENGTH_SHORT).show();
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                Toast.makeText(NorekList.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Any error that carries an HTTP response, such as a non-2xx status,
                            // gets the generic failure toast.
                            Toast.makeText(NorekList.this, "Gagal request Data.", Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(NorekList.this, "tn"));
                return headers;
            }
        };
        // The response is not cached, so each call reaches the server and a reload reflects an add
        // or delete that was just made.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Posts the values read from the tapped row. On OK the list is reloaded so the removed account
     * disappears; on ERR the server's message is shown as a toast.
     */
    private void deleteAccount(final String kode_bank, final String norek, final String nama_pemilik) {
        showLoading();
        RequestQueue queue = getRequestQueue();
        String url = MerchantHelper.customerBankDeleteUrl;
        url = MerchantHelper.replaceBaseUrl(this, url);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("zxcvcode", "ZXCV_CODE_PLACEHOLDER");
        params.put("kodeBank", kode_bank);
        params.put("rekBank", norek);
        params.put("namaPemilik", nama_pemilik);

        JSONObject jsonObj = new JSONObject(params);

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url,
                jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            String status = result.getString("status");
                            String message = result.getString("message");
                            Toast toast;
                            if (status.equals("OK")) {
                                // berhasil
                                hideLoading();
                                // hideLoading runs first for the same reason as in addAccount:
                                // loadAccounts replaces the shared dialog reference.
                                loadAccounts();
                                toast = Toast.makeText(NorekList.this, message, Toast.LENGTH_SHORT);
                                toast.show();
                            } else if (status.equals("ERR")) {
                                // gagal
                                hideLoading();
                                toast = Toast.makeText(NorekList.this, message, Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                hideLoading();
                                toast = Toast.makeText(NorekList.this, "Gagal request Data.", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } catch (JSONException js) {
                            hideLoading();
                            js.printStackTrace();
                        }
                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        Log.d("error nih ", error.toString());
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                Toast.makeText(NorekList.this, "TIME OUT!", Toast.LENGTH_SHORT).show();
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                Toast.makeText(NorekList.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(NorekList.this, "Gagal request Data.", Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(NorekList.this, "tn"));
                return headers;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    private void loadAccounts() {
        String url;
        // If an adapter already exists, the rows on screen are cleared at once so old entries
        // vanish while the request is pending. On the first load there is nothing to clear.
        if (listAdapter != null) {
            Log.d(logTag, "adapter != null");
            arrayList.clear();
            listAdapter.notifyDataSetChanged();
        } else {
            Log.d(logTag, "adapter == null");
        }
        showLoading();
        RequestQueue queue = getRequestQueue();
        url = MerchantHelper.customerBankAccountsUrl;
        url = MerchantHelper.replaceBaseUrl(this, url);
        final HashMap<String, String> params = new HashMap<String, String>();

        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("zxcvcode", "ZXCV_CODE_PLACEHOLDER");
        JSONObject jsonObj = new JSONObject(params);

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url,
                jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        try {
                            String status = result.getString("status");
                            // For OK the message member is an array of account objects; for ERR it
                            // is a plain string. That is why message is read separately inside
                            // each branch.
                            if (status.equals("OK")) {
                                hideLoading();
                                JSONArray mainArray = result.getJSONArray("message");
                                if (mainArray.length() != 0) {
                                    for (int i = 0; i < mainArray.length(); i++) {
                                        // Each element is parsed on its own. If one entry lacks
                                        // kode_bank, nomor_rekening or nama_pemilik, only that
                                        // entry is skipped and the rest still appear.
                                        try {
                                            JSONObject child = mainArray.getJSONObject(i);
                                            BankAccount ba = new BankAccount();
                                            ba.setKodeBank(child.getString("kode_bank"));
                                            ba.setNomorRekening(child.getString("nomor_rekening"));
                                            ba.setNamaPemilik(child.getString("nama_pemilik"));
                                            arrayList.add(ba);
                                            Log.d("NOREK", child.getString("kode_bank") + " " + child.getString("nomor_rekening"));
                                        } catch (JSONException js) {
                                            js.printStackTrace();
                                        }
                                    }
                                    // A new adapter is set on every load that returns accounts,
                                    // even if one already exists; it wraps the same arrayList
                                    // filled above.
                                    listAdapter = new NorekAdapter(NorekList.this, arrayList);
                                    listView.setAdapter(listAdapter);

                                } else {
                                    // hideLoading already ran above, so this second call changes
                                    // nothing. The list stays empty, and the view is refreshed
                                    // only if an adapter already exists.
                                    hideLoading();
                                    if (listAdapter != null) {
                                        Log.d(logTag, "adapter != null");
                                        arrayList.clear();
                                        listAdapter.notifyDataSetChanged();
                                    } else {
                                        Log.d(logTag, "adapter == null");
                                    }
                                }
                            } else if (status.equals("ERR")) {
                                // The message is read only on this path. If it is missing, the
                                // outer catch hides the dialog and no toast appears.
                                String message = result.getString("message");
                                hideLoading();
                                Toast toast = Toast.makeText(NorekList.this, message, Toast.LENGTH_SHORT);
                                toast.show();
                            } else {
                                hideLoading();
                                Toast toast = Toast.makeText(NorekList.this, "Gagal request Data.", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } catch (JSONException js) {
                            hideLoading();
                            js.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        Log.d("error nih ", error.toString());
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                Toast.makeText(NorekList.this, "TIME OUT!", Toast.LENGTH_SHORT).show();
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                Toast.makeText(NorekList.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(NorekList.this, "Gagal request Data.", Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(NorekList.this, "tn"));
                return headers;
            }
        };
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Sends the typed account number to the OTP endpoint on a background thread. On OK it stores
     * trxCode and transNo for VerifyOtpTask and reveals the second-stage inputs. Results are
     * passed through the field response; the return value is always null.
     */
    private class RequestOtpTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the shared loading dialog on the main thread before the network call starts;
            // onPostExecute hides it again.
            showLoading();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Reset first, so that any failure below leaves response null, which onPostExecute
                // reports as TIME OUT!.
                response = null;
                String url = MerchantHelper.directTopupOtpUrl;
                url = MerchantHelper.replaceBaseUrl(NorekList.this, url);
                String enterlog = "direct_topup";
                String custno = MerchantHelper.getMerchantData(NorekList.this, "idm");
                String msisdn = MerchantHelper.getMerchantData(NorekList.this, "nh");
                String imei = MerchantHelper.getMerchantData(NorekList.this, "imei");
                String guid = MerchantHelper.getUniqueId(NorekList.this, "-");
                // This local pin is read from storage and shadows the field of the same name; it
                // goes into the XML as custpin.
                String pin = MerchantHelper.getMerchantData(NorekList.this, "pn");
                String versikey = "3.0.250219.0";
                // htmlEncode escapes characters such as < and &, so the typed number cannot break
                // the structure of the XML document.
                String any = TextUtils.htmlEncode(ed_norek_bank.getText().toString());

                // For a typed number 123, the body runs from transactioncode direct_topup through
                // the stored customer values and the version key, then accountno 123 and trxamount
                // 1, all wrapped in one transaction element.
                String all = "<transaction><transactioncode>" + enterlog + "</transactioncode><custno>" + custno + "</custno><custnohp>" + msisdn + "</custnohp><custimei>" + imei + "</custimei><guid>" + guid + "</guid><custpin>" + pin + "</custpin><versionkey>" + versikey + "</versionkey><accountno>" + any + "</accountno><trxamount>1</trxamount></transaction>";

                StringBuilder sb = new StringBuilder();
                URL u = null;
                HttpURLConnection h = null;
                HttpsURLConnection hs = null;

                try {
                    u = new URL(url);
                    // timeout_ is 180, so the read timeout is 180000 ms. Connecting may take at
                    // most 10000 ms, after which an IOException is thrown.
                    int timeout_ = Integer.parseInt("180");
                    // The connection class is chosen by whether the URL text contains https
                    // anywhere. Both branches set the same headers and handle the body and reply
                    // the same way.
                    if (url.contains("https")) {
                        hs = (HttpsURLConnection) u.openConnection();
                        hs.setReadTimeout(timeout_ * 1000);
                        hs.setConnectTimeout(10000);
                        hs.setRequestMethod("POST");
                        hs.setRequestProperty("Content-Type", "application/xml");
                        hs.setRequestProperty("charset", "utf-8");
                        hs.setRequestProperty("Content-Length", String.valueOf(all.length()));
                        hs.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(NorekList.this, "tn"));
                        hs.setUseCaches(false);
                        hs.setDoInput(true);
                        hs.setDoOutput(true);

                        // The body is written and flushed before getInputStream, which completes
                        // the request and blocks until the reply arrives. The writer is closed
                        // only after the whole reply has been read.
                        OutputStream os = new BufferedOutputStream(hs.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        writer.write(all);
                        writer.flush();
                        //Get Response
                        InputStream is = hs.getInputStream();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;
                        // readLine drops line breaks, so a reply spread over several lines is
                        // joined into one string. JSON parsing below is unaffected, because
                        // whitespace between tokens carries no meaning.
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }
                        rd.close();
                        writer.close();
                    } else {
                        h = (HttpURLConnection) u.openConnection();
                        //set the parameters of the connection
                        //like method, header, properties ect..
                        h.setReadTimeout(timeout_ * 1000);
                        h.setConnectTimeout(10000);
                        h.setRequestMethod("POST");
                        h.setRequestProperty("Content-Type", "application/xml");
                        h.setRequestProperty("charset", "utf-8");
                        h.setRequestProperty("Content-Length", String.valueOf(all.length()));
                        h.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(NorekList.this, "tn"));
                        h.setUseCaches(false);
                        h.setDoInput(true);
                        h.setDoOutput(true);

                        OutputStream os = new BufferedOutputStream(h.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        writer.write(all);
                        writer.flush();
                        //Get Response
                        InputStream is = h.getInputStream();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }
                        rd.close();
                        writer.close();
                    }

                    // Set only after the whole reply has been read. Any IOException, including one
                    // that getInputStream throws for an error HTTP status, leaves response null.
                    response = sb.toString();
                } catch (IOException e) {
                    e.printStackTrace();

                } finally {
                    // Whichever connection was opened is disconnected, even when writing or
                    // reading failed.
                    if (hs != null) {
                        hs.disconnect();
                    }
                    if (h != null) {
                        h.disconnect();
                    }
                }

            } catch (Exception e) {
            }
            // The return value is ignored; onPostExecute reads the field response instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, and the order of the checks matters. A body containing the
            // exact text of an ERR status is shown before any parsing. Next, a null or empty body
            // is reported as TIME OUT!, even when the real cause was a network error or an HTTP
            // error.
            hideLoading();
            if (response != null && response.contains("{\"status\":\"ERR\"")) {
                // A [ anywhere in the body selects the array style of error display, otherwise the
                // single-message display. Both calls pass no_finish as their first argument.
                if (response.contains("[")) {
                    config.showJsonErrorArray("no_finish", response);
                } else {
                    config.showJsonMessage("no_finish", response);
                }
            } else if (response == null || response.equals("")) {
                showToast("TIME OUT!");
            } else {
                try {
                    JSONObject jsSaldo = new JSONObject(response);
                    String status = jsSaldo.getString("status");

                    // On OK, message is expected to be an array of objects. Each object has a code
                    // and a text array, and each object in text holds trxCode and transNo.
                    if (status.equals("OK")) {
                        JSONArray mainArray = jsSaldo.getJSONArray("message");
                        // If the message array is empty, the method ends here with nothing shown,
                        // and the form stays in its first stage.
                        if (mainArray.length() == 0) return;
                        for (int i = 0; i < mainArray.length(); i++) {
                            try {
                                JSONObject dataMain = mainArray.getJSONObject(i);
                                String code = dataMain.getString("code");
                                JSONArray textArray = dataMain.getJSONArray("text");
                                if (textArray.length() == 0) continue;
                                for (int j = 0; j < textArray.length(); j++) {
                                    try {

                                        JSONObject dataText = textArray.getJSONObject(j);
                                        // If there are several text entries, the last one's
                                        // trxCode and transNo win, and the alert asking for the
                                        // OTP is raised once for each entry.
                                        trxCode = dataText.getString("trxCode");
                                        transNo = dataText.getString("transNo");
                                        Log.d("DIRECTTOPUP", trxCode + " " + transNo);
                                        // Switches to the second stage: the name field, the OTP
                                        // field and the insert button become visible and the
                                        // request button is hidden. No new OTP can be requested
                                        // from this screen until verification succeeds.
                                        ed_nama_pemilik.setVisibility(View.VISIBLE);
                                        ed_no_otp.setVisibility(View.VISIBLE);
                                        btn_insert.setVisibility(View.VISIBLE);
                                        btn_request.setVisibility(View.GONE);
                                        config.showMessageAlert("Silahkan isi OTP yang Anda terima melalui WhatsApp dan tekan tombol Tambah Rekening");


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (status.equals("ERR")) {
                        // Reached only when status equals ERR but the body does not contain the
                        // exact text checked at the top, for example because the JSON has extra
                        // spaces. The same display rule based on [ is then applied.
                        if (response.contains("[")) {
                            String error = "no_finish";
                            config.showJsonErrorArray(error, response);
                        } else {
                            config.showJsonMessage("no_finish", response);
                        }
                    }
                } catch (JSONException e) {
                    // A body that cannot be parsed, or one missing status, message, code or text,
                    // ends here, and the user sees no message.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the OTP together with the trxCode and transNo from RequestOtpTask. On OK it stores the
     * returned balance, returns the form to its first stage and calls addAccount.
     */
    private class VerifyOtpTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Shares response with RequestOtpTask. Resetting it means a failed call reads as a
                // timeout instead of reusing the earlier reply.
                response = null;
                String url = MerchantHelper.directTopupProcessUrl;
                url = MerchantHelper.replaceBaseUrl(NorekList.this, url);
                String enterlog = "direct_topup";
                String custno = MerchantHelper.getMerchantData(NorekList.this, "idm");
                String msisdn = MerchantHelper.getMerchantData(NorekList.this, "nh");
                String imei = MerchantHelper.getMerchantData(NorekList.this, "imei");
                String guid = MerchantHelper.getUniqueId(NorekList.this, "-");
                String pin = MerchantHelper.getMerchantData(NorekList.this, "pn");
                String versikey = "3.0.250219.0";
                // Only the OTP is escaped. trxCode and transNo are inserted exactly as the earlier
                // reply supplied them, and the account number is not part of this body.
                String otp = TextUtils.htmlEncode(ed_no_otp.getText().toString());

                // The body carries the same customer values as the OTP request, then trxcode,
                // transno and otp in place of accountno and trxamount.
                String all = "<transaction><transactioncode>" + enterlog + "</transactioncode><custno>" + custno + "</custno><custnohp>" + msisdn + "</custnohp><custimei>" + imei + "</custimei><guid>" + guid + "</guid><custpin>" + pin + "</custpin><versionkey>" + versikey + "</versionkey><trxcode>" + trxCode + "</trxcode><transno>" + transNo + "</transno><otp>" + otp + "</otp></transaction>";

                StringBuilder sb = new StringBuilder();
                URL u = null;
                HttpURLConnection h = null;
                HttpsURLConnection hs = null;

                try {
                    u = new URL(url);
                    // Uses the same timeouts as RequestOtpTask: a 180000 ms read timeout and a
                    // 10000 ms connect timeout.
                    int timeout_ = Integer.parseInt("180");
                    if (url.contains("https")) {
                        hs = (HttpsURLConnection) u.openConnection();
                        hs.setReadTimeout(timeout_ * 1000);
                        hs.setConnectTimeout(10000);
                        hs.setRequestMethod("POST");
                        hs.setRequestProperty("Content-Type", "application/xml");
                        hs.setRequestProperty("charset", "utf-8");
                        hs.setRequestProperty("Content-Length", String.valueOf(all.length()));
                        hs.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(NorekList.this, "tn"));
                        hs.setUseCaches(false);
                        hs.setDoInput(true);
                        hs.setDoOutput(true);

                        // As in the first task, the body is sent and flushed before the reply is
                        // read, and the lines of the reply are joined without line breaks.
                        OutputStream os = new BufferedOutputStream(hs.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        writer.write(all);
                        writer.flush();
                        //Get Response
                        InputStream is = hs.getInputStream();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }
                        rd.close();
                        writer.close();
                    } else {
                        h = (HttpURLConnection) u.openConnection();
                        //set the parameters of the connection
                        //like method, header, properties ect..
                        h.setReadTimeout(timeout_ * 1000);
                        h.setConnectTimeout(10000);
                        h.setRequestMethod("POST");
                        h.setRequestProperty("Content-Type", "application/xml");
                        h.setRequestProperty("charset", "utf-8");
                        h.setRequestProperty("Content-Length", String.valueOf(all.length()));
                        h.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(NorekList.this, "tn"));
                        h.setUseCaches(false);
                        h.setDoInput(true);
                        h.setDoOutput(true);

                        OutputStream os = new BufferedOutputStream(h.getOutputStream());
                        PrintWriter writer = new PrintWriter(os);
                        writer.write(all);
                        writer.flush();
                        //Get Response
                        InputStream is = h.getInputStream();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                        String line;
                        while ((line = rd.readLine()) != null) {
                            sb.append(line);
                        }
                        rd.close();
                        writer.close();
                    }

                    // Stays null if any IOException occurs, which turns into the TIME OUT! toast
                    // in onPostExecute.
                    response = sb.toString();
                } catch (IOException e) {
                    e.printStackTrace();

                } finally {
                    // Whichever connection was opened is disconnected, even when writing or
                    // reading failed.
                    if (hs != null) {
                        hs.disconnect();
                    }
                    if (h != null) {
                        h.disconnect();
                    }
                }

            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            hideLoading();
            // Uses the same order of checks as RequestOtpTask: the exact ERR text first, then a
            // null or empty body reported as a timeout, then JSON parsing.
            if (response != null && response.contains("{\"status\":\"ERR\"")) {
                if (response.contains("[")) {
                    config.showJsonErrorArray("no_finish", response);
                } else {
                    config.showJsonMessage("no_finish", response);
                }
            } else if (response == null || response.equals("")) {
                showToast("TIME OUT!");
            } else {
                try {
                    JSONObject jsSaldo = new JSONObject(response);
                    String status = jsSaldo.getString("status");

                    // On OK, each text entry is expected to hold msgText and a balance string. For
                    // example, a balance of 12500.5 parses to the double 12500.5, while the
                    // original string 12500.5 is what gets stored.
                    if (status.equals("OK")) {
                        JSONArray mainArray = jsSaldo.getJSONArray("message");
                        if (mainArray.length() == 0) return;
                        for (int i = 0; i < mainArray.length(); i++) {
                            try {
                                JSONObject dataMain = mainArray.getJSONObject(i);
                                String code = dataMain.getString("code");
                                JSONArray textArray = dataMain.getJSONArray("text");
                                // An entry whose text array is empty is skipped, so a reply with
                                // no text entries at all changes nothing and does not call
                                // addAccount.
                                if (textArray.length() == 0) continue;
                                for (int j = 0; j < textArray.length(); j++) {
                                    try {
                                        JSONObject dataText = textArray.getJSONObject(j);
                                        String msg = dataText.getString("msgText");
                                        String saldo = dataText.getString("balance");
                                        double jum_saldo = Double.parseDouble(saldo);
                                        DecimalFormat deci = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                                        String jum_s = deci.format(jum_saldo);
                                        // Updates the tabel_setting row whose kode is saldo,
                                        // putting the balance text into text1. The value is bound
                                        // as a parameter, so it is not read as part of the SQL.
                                        db.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='saldo'", new Object[]{saldo});
                                        // Back to the first stage. The fields are hidden but not
                                        // cleared, which lets addAccount read the number and owner
                                        // name next.
                                        ed_nama_pemilik.setVisibility(View.GONE);
                                        ed_no_otp.setVisibility(View.GONE);
                                        btn_insert.setVisibility(View.GONE);
                                        btn_request.setVisibility(View.VISIBLE);
                                        // Called once for each text entry, so a reply with two
                                        // entries posts two inserts. addAccount shows its own
                                        // loading dialog after the one hidden at the top of this
                                        // method.
                                        addAccount();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (status.equals("ERR")) {
                        // Same display rule as the ERR branch of RequestOtpTask, for bodies whose
                        // status is ERR but did not match the exact text checked at the top.
                        if (response.contains("[")) {
                            String error = "no_finish";
                            config.showJsonErrorArray(error, response);
                        } else {
                            config.showJsonMessage("no_finish", response);
                        }
                    }
                } catch (JSONException e) {
                    // A body that cannot be parsed, or one missing any expected key, ends here.
                    // The form stays in the second stage, so the user can try the OTP again.
                    e.printStackTrace();
                }
            }
        }
    }
}
