/*
 * Shows one stored bill transaction from tabel_riwayat_tagihan, looked up by the trace code passed
 * in the launching intent. From there the user can check its status with the server, share it as
 * text, or send it to a print screen. The row's values go into fields that the share text,
 * printReceipt and updateStatus all use. A status check rewrites both the database rows and those
 * fields, so later shares and prints show the new result. Only the "transaksi" mode loads data.
 * Printing needs Bluetooth on, and a receiver registered in onCreate and removed in onDestroy asks
 * again when Bluetooth turns off; onDestroy also stops the request queue.
 */
package lpi.myboss.Riwayat.Transaksi.MasBro;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;
import lpi.myboss.Transfer.MasBroLoans.PrintMasBroLoans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

public class RiwayatMasBroDetail extends Activity {

    /**
     * Value of the "copy" extra; only "transaksi" fills the fields, and any other value leaves
     * them null and the views as laid out.
     */
    String copyMode;
    /**
     * status and responseCode are what the screen shows, shares and prints. They start from the
     * table row and are replaced by updateStatus after a check.
     */
    String traceCode,status,responseCode,transactionDate;
    /**
     * statusText and responseCodeText hold the latest server check result until updateStatus
     * copies them into status and responseCode.
     */
    String statusText,responseCodeText,customerName,customerPhone,product,nominal,senderName,senderPhone,additionalData,adminFee;
    Button checkButton,shareButton,printButton;
    MerchantHelper preferenceHelper;
    DatabaseHelper databaseHelper;
    private DataSyncHelper sessionManager;
    SQLiteDatabase database;
    Cursor cursor;
    String storeName,storeAddress;
    TextView dateView,phoneView,nominalView,statusView,nameView,productView;
    /**
     * Created on the first check and reused by later ones; stopped in onDestroy.
     */
    RequestQueue queue;

    /**
     * Same Bluetooth handling as the print button. On shows a notice; off shows a notice plus a
     * request to enable under code 1000; a missing state extra falls back to ERROR and does
     * nothing.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        Toast.makeText(RiwayatMasBroDetail.this,"Bluetooth aktif",Toast.LENGTH_SHORT).show();
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        Toast.makeText(RiwayatMasBroDetail.this,"Silahkan aktifkan Bluetooth terlebih dahulu",Toast.LENGTH_SHORT).show();
                        Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(turnOn, 1000);
                        break;
                }
            }
        }
    };

    /**
     * Queries the server status for traceCode, sending the merchant value "tn" in the
     * x-toko-pintar-key header, on the screen's one request queue, stopped in onDestroy.
     */
    private void checkStatus() {

        // Built once from the application context, so repeated checks share one queue.
        if (queue == null)
            queue = Volley.newRequestQueue(this.getApplicationContext());
        // The trace code is appended to the end of masbroStatusUrl, and the GET carries an empty
        // JSON object as its body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, MerchantHelper.masbroStatusUrl+ traceCode,
                new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            //cek status request
                            String resp = response.getString("status");

                            // OK means success and is recorded with code "000"; a status other
                            // than OK or ERR leaves the rows, fields and view unchanged.
                            if (resp.equals("OK")) {
                                statusText = "SUKSES";
                                responseCodeText = "000";
                                Toast.makeText(RiwayatMasBroDetail.this, "Transaksi Anda " + statusText, Toast.LENGTH_LONG).show();
                                updateStatus();

                            } else if (resp.equals("ERR")) {
                                // Each element of the message array sets GAGAL with its own code,
                                // shows a toast and rewrites the rows, so with several elements
                                // the last one's code remains. An element that is not an object
                                // with a code throws inside the loop, and its updateStatus call is
                                // skipped.
                                JSONArray arr = response.getJSONArray("message");
                                if (arr.length() != 0) {
                                    for (int i = 0; i < arr.length(); i++) {
                                        try {
                                            JSONObject jData = arr.getJSONObject(i);
                                            statusText = "GAGAL";
                                            responseCodeText = jData.getString("code");
                                            Toast.makeText(RiwayatMasBroDetail.this, "Transaksi Anda " + statusText, Toast.LENGTH_LONG).show();

                                            updateStatus();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                } else {
                                    // An ERR with an empty message array changes nothing besides
                                    // this notice.
                                    Toast.makeText(RiwayatMasBroDetail.this, "Invalid Data", Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (JSONException e) {
                            // A missing status field, or a missing message array under ERR, ends
                            // here and changes nothing.
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("error nih ",error.toString());
                        // Only errors that carry a server response show a toast; timeouts and lost
                        // connections reach only the log above.
                        if(error.networkResponse != null) {
                            Toast.makeText(RiwayatMasBroDetail.this, error.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            if (error.getClass().equals(TimeoutError.class)) {
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                            }
                        }
                    }
                }
        )
        {
            @Override
            public Map<String, String> getHeaders(){
                Map<String, String> headers = new HashMap<>();
                // Read each time Volley asks for headers, so the request uses the merchant value
                // stored at send time.
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(RiwayatMasBroDetail.this, "tn"));
                return headers;
            }
        };

        // Caching is off, so every check reaches the server instead of reusing an earlier answer.
        request.setShouldCache(false);
        queue.add(request);

    }

    private void loadTransaction(){
        // Reads the first matching row by column name, so column order does not matter. Values are
        // shown as stored: the nominal with no prefix and the status as e.g. "SUKSES (000)". With
        // no row only the toast appears, and the fields stay null.
        cursor = database.rawQuery("SELECT * FROM tabel_riwayat_tagihan WHERE tracecode =?", new String[]{String.valueOf(traceCode)});

        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            status = cursor.getString(cursor.getColumnIndex("status"));
            responseCode = cursor.getString(cursor.getColumnIndex("responsecode"));
            customerName = cursor.getString(cursor.getColumnIndex("accname"));
            customerPhone = cursor.getString(cursor.getColumnIndex("accnumber1"));
            nominal = cursor.getString(cursor.getColumnIndex("nominal"));
            adminFee = cursor.getString(cursor.getColumnIndex("adminfee"));
            additionalData = cursor.getString(cursor.getColumnIndex("additionaldata"));
            transactionDate = cursor.getString(cursor.getColumnIndex("tanggal_transaksi"));
            product = cursor.getString(cursor.getColumnIndex("display_product"));

            dateView.setText(transactionDate);
            productView.setText(product);
            phoneView.setText(customerPhone);
            nameView.setText(customerName);
            nominalView.setText(nominal);
            statusView.setText(status+" ("+responseCode+")");
        } else {
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
    }

    private void loadStoreInfo(){
        // These feed the store name and address on shared and printed receipts; onCreate reads
        // them before the mode branch.
        senderName = MerchantHelper.getDatabaseString(this,"nama");
        senderPhone = MerchantHelper.getDatabaseString(this,"hp");
        storeName = MerchantHelper.getDatabaseString(this,"nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this,"alamat_toko");
    }

    /**
     * Sends status and responseCode as read from the table at load time, or as a later check
     * stored them.
     */
    private void printReceipt() {
        Intent setupIntent = new Intent(this, PrintMasBroLoans.class);
        setupIntent.putExtra("nama_toko", storeName);
        setupIntent.putExtra("alamat_toko", storeAddress);
        setupIntent.putExtra("copy", "yes");
        setupIntent.putExtra("wkt_transaksi_proses", transactionDate);
        setupIntent.putExtra("provider", product);
        setupIntent.putExtra("status", status);
        setupIntent.putExtra("status_kode", responseCode);
        setupIntent.putExtra("customerFullname", customerName);
        setupIntent.putExtra("customerPhoneNumber", customerPhone);
        setupIntent.putExtra("nominal", nominal);
        startActivityForResult(setupIntent, 100);
        // The detail screen closes as soon as the print screen starts.
        finish();
    }

    private void updateStatus() {
        // Writes the check result for every row with this trace code in both history tables:
        // tabel_riwayat (status, transactionstatus) and tabel_riwayat_tagihan (status,
        // responsecode). It then updates the view and the fields that share and print read.
        // Example: an OK response leaves "SUKSES (000)" on screen, with status SUKSES and
        // responseCode 000.
        database.execSQL("UPDATE tabel_riwayat SET status=? WHERE tracecode =?", new Object[]{statusText, String.valueOf(traceCode)});
        database.execSQL("UPDATE tabel_riwayat SET transactionstatus=? WHERE tracecode =?", new Object[]{responseCodeText, String.valueOf(traceCode)});
        database.execSQL("UPDATE tabel_riwayat_tagihan SET status=? WHERE tracecode =?", new Object[]{statusText, String.valueOf(traceCode)});
        database.execSQL("UPDATE tabel_riwayat_tagihan SET responsecode=? WHERE tracecode =?", new Object[]{responseCodeText, String.valueOf(traceCode)});
        statusView.setText(statusText + " (" + responseCodeText + ")");
        status = statusText;
        responseCode = responseCodeText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.riwayat_detail_masbro);

        preferenceHelper = new MerchantHelper(this);
        databaseHelper = new DatabaseHelper(this);
        sessionManager = new DataSyncHelper(this);
        sessionManager.open();

        database = databaseHelper.getReadableDatabase();

        dateView = (TextView) findViewById(R.id.ds_tanggal);
        productView = (TextView) findViewById(R.id.ds_tipe);
        phoneView = (TextView) findViewById(R.id.ds_hp);
        nameView = (TextView) findViewById(R.id.ds_nama);
        nominalView = (TextView) findViewById(R.id.ds_nominal);
        statusView = (TextView) findViewById(R.id.ds_status);

        // Runs before the mode branch so the store header is ready in any mode.
        loadStoreInfo();

        copyMode = getIntent().getStringExtra("copy");

        // The launching intent must supply "copy"; calling equals on a missing extra throws
        // NullPointerException.
        if (copyMode.equals("transaksi")) {
            // Must be set before loadTransaction and checkStatus, since both look up by it.
            traceCode = getIntent().getStringExtra("tracecode");
            Log.d("Trace", "code" + traceCode);
            loadTransaction();

        } else if (copyMode.equals("mutasi")) {

        }

        checkButton = (Button) findViewById(R.id.check);
        shareButton = (Button) findViewById(R.id.share);
        printButton = (Button) findViewById(R.id.print);

        // Mengatur warna background menggunakan getBackground() + setColorFilter
        checkButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        shareButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);


// Tombol shareButton
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the status loaded from the table or stored by a check, with the response
                // code in brackets, e.g. "SUKSES(000)".
                String details = "Elektronik Struk " + storeName +
                        "\n" + product + " (" + transactionDate + ")" +
                        "\nNama Pelanggan : " + customerName +
                        "\nNo.HP : " + customerPhone +
                        "\nNilai : " + nominal +
                        "\nStatus : " + status + "(" + responseCode + ")\n"
                        ;
                preferenceHelper.shareText(details);

            }
        });

// Checking Status
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request runs asynchronously while the button is disabled at once. Nothing in
                // this class re-enables it, so each opening of the screen allows one check, even a
                // failed one.
                checkStatus();
                checkButton.setEnabled(false);
            }

        });

// Bluetooth Receiver
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // A failed registration is only printed, yet onDestroy still unregisters the receiver.
            registerReceiver(bluetoothReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

// Tombol printButton
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an enabled adapter prints. A disabled one triggers the enable request under
                // code 1000, and the user must tap again afterwards.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter == null) {
                    Toast.makeText(RiwayatMasBroDetail.this, "Device anda tidak support Bluetooth", Toast.LENGTH_SHORT).show();
                } else if (!mBluetoothAdapter.isEnabled()) {
                    Toast.makeText(RiwayatMasBroDetail.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(i, 1000);
                } else {
                    printReceipt();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // queue is null when no check was made. Stopping it halts its dispatchers so a pending
        // check is not processed after the screen is gone.
        if (queue != null) queue.stop();
        unregisterReceiver(bluetoothReceiver);
        super.onDestroy();
    }

}
