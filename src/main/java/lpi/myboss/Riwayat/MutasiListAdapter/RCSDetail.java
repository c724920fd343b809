/*
 * Shows the details of one prepaid transaction whose fields arrive as Intent extras. From this
 * screen the user can look up an explanation of the status code in a local SQLite table, ask the
 * server for the current status by trace code, and share a text receipt. onCreate reads the
 * extras, fills the views, wires the buttons, and then resolves the provider name from the
 * customer number's prefix. A server check overwrites the status, statusCode, statusDescription
 * and serialNumber fields, so later info and share actions use the refreshed values. The helpers
 * opened in onCreate and the request queue are released in onDestroy.
 */
package lpi.myboss.Riwayat.MutasiListAdapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

public class RCSDetail extends Activity {
    TextView phoneView, productView, nominalView, dateView, statusView, serialView;
    /**
     * Both cursors are created and closed inside the lookup methods and are not kept open between
     * calls.
     */
    Cursor prefixCursor, statusCursor;
    SQLiteDatabase database;
    String traceCode, serialNumber, customerId,providerCode, providerName, product, status;
    String storeName, storeAddress, date, transactionDate,nominal, statusDescription, statusCode;

    int requestType;
    DatabaseHelper databaseHelper;
    private DataSyncHelper setupHelper;
    MerchantHelper sharer;
    Button infoButton, checkButton,shareButton, printButton;
    RequestQueue queue;


    /**
     * Reacts to Bluetooth adapter state changes: a toast when the adapter turns on, and when it
     * turns off a toast plus a system prompt to enable it (request code 1000).
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_ON){
                    Toast.makeText(RCSDetail.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                }
                else if (state == BluetoothAdapter.STATE_OFF){
                    Toast.makeText(RCSDetail.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();
                    Intent enableBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBluetooth,1000);
                }
            }
        }
    };


    private void requestStatus(){
        // The queue is created on the first check and reused for later checks; onDestroy stops it.
        if (queue == null)
            queue = Volley.newRequestQueue(getApplicationContext());
        JSONObject jsonData = new JSONObject();

        // If the put fails, the failure is only printed and the request is still sent.
        try {
            jsonData.put("traceCode", traceCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sends a POST whose body is {"traceCode": traceCode} to the pulsa trace-code URL, after
        // MerchantHelper has rewritten its base. Responses are handled on the main thread, so the
        // views can be set directly.
        Request<JSONObject> sR = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(getApplicationContext(), MerchantHelper.pulsaTraceCodeUrl), jsonData, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try
                {
                    String responseStatus = response.getString("status");

                    // Only "OK" and "ERR" are handled; any other status value leaves the screen
                    // unchanged.
                    if (responseStatus.equals("OK")){

                        JSONObject messageJson = response.getJSONObject("message");
                        String statusCode = messageJson.getString("statusCode");
                        String serialNumber = messageJson.getString("serialNumber");

                        // Maps server codes to labels: "000" is SUKSES, "001" to "003" are
                        // PENDING, and anything else is GAGAL. For example, "002" shows "PENDING
                        // (002)" and "004" shows "GAGAL (004)".
                        if (statusCode.equals("000")){
                            status = "SUKSES";
                            statusView.setText(status + " (" + statusCode + ")");
                            serialView.setText(serialNumber);


                        }
                        else if (statusCode.equals("001")){
                            status = "PENDING";
                            statusView.setText(status + " (" + statusCode + ")");
                            serialView.setText(serialNumber);

                        }
                        else if (statusCode.equals("002")){
                            status = "PENDING";
                            statusView.setText(status + " (" + statusCode + ")");
                            serialView.setText(serialNumber);

                        }
                        else if (statusCode.equals("003")){
                            status = "PENDING";
                            statusView.setText(status + " (" + statusCode + ")");
                            serialView.setText(serialNumber);

                        }
                        else {
                            status = "GAGAL";
                            statusView.setText(status + " (" + statusCode + ")");
                            serialView.setText(serialNumber);

                        }

                        // Saving the results in the fields lets showStatusDialog and the share
                        // text use the new code and serial. statusDescription becomes the label
                        // word rather than any text from the server.
                        statusDescription = status;
                        // The local statusCode and serialNumber hide the fields of the same name,
                        // so the qualifier is required here.
                        RCSDetail.this.statusCode = statusCode;
                        RCSDetail.this.serialNumber = serialNumber;

                    }
                    else if (responseStatus.equals("ERR")){

                        // On "ERR", the message array is shown to the user through
                        // MerchantHelper.showErrorArray.
                        JSONArray messageArray = response.getJSONArray("message");
                        MerchantHelper alertHelper = new MerchantHelper(RCSDetail.this);
                        alertHelper.showErrorArray(messageArray);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error nih ", error.toString());
                // Failures of every kind, including timeouts and lost connections, are only logged
                // here, and the screen keeps the old status.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                    }

                    else if (error.getClass().equals(NoConnectionError.class)){
                    }
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Each request carries the merchant value stored under "tn" as this header.
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(RCSDetail.this, "tn"));
                return headers;
            }
        };
        // Caching is disabled so that each check reaches the server instead of returning an
        // earlier status.
        sR.setShouldCache(false);
        queue.add(sR);
    }

    private void showStatusDialog(){
        // Queries by the statusCode field, which is either the code from the Intent or the code
        // from the last successful server check.
        statusCursor = database.rawQuery("SELECT * FROM tabel_status_pasti WHERE kode_status=?", new String[]{String.valueOf(statusCode)});
        if (statusCursor.getCount()>0){
            statusCursor.moveToPosition(0);
            // Columns 0, 1 and 2 are read as the code, the description and the solution.
            final String statusCode = statusCursor.getString(0);
            String statusMessage = statusCursor.getString(1);
            String statusSolution = statusCursor.getString(2);
            LayoutInflater infl = RCSDetail.this.getLayoutInflater();

            final View customDialog = infl.inflate(R.layout.status_transaksi_dialog, null);
            final TextView code = customDialog.findViewById(R.id.code);
            final TextView deskripsi = customDialog.findViewById(R.id.deskripsi);
            final TextView solusi = customDialog.findViewById(R.id.solusi);

            code.setText(statusCode);
            deskripsi.setText(statusMessage);
            solusi.setText(statusSolution);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(RCSDetail.this);
            dialogBuilder.setView(customDialog);
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
        else {
            // When no row matches the code, only a toast is shown.
            Toast.makeText(this, "Data tidak ada", Toast.LENGTH_LONG).show();
        }
        // The cursor is closed on both paths.
        statusCursor.close();
    }

    private void lookupProvider(){
        // The first four digits of the customer number form the provider prefix
        char[] prefix = customerId.toCharArray();
        // customerId must be non-null and at least four characters long, or this loop throws.
        String[] prefInt = new String[4];
        for (int i=0; i<4; i++) {
            prefInt[i] = String.valueOf(prefix[i]);

        }
        // Arrays.toString gives something like "[0, 8, 1, 2]"; removing the brackets, commas and
        // spaces leaves "0812".
        String temp = Arrays.toString(prefInt).replace("[", "").replace("]", "").replace(",", "").replace(" ","");
        String kodePrefix = temp.trim();

        prefixCursor = database.rawQuery("SELECT * FROM tabel_prefix WHERE kode_prefix =?", new String[]{kodePrefix});
        if (prefixCursor.getCount() > 0) {
            prefixCursor.moveToPosition(0);
            // The first column of the prefix row is used as the provider code.
            providerCode = prefixCursor.getString(0);
            prefixCursor.close();
            // The first cursor is closed just above, so reassigning the field here does not leave
            // it open.
            prefixCursor = database.rawQuery("SELECT * FROM tabel_master_provider WHERE kode_provider =?", new String[]{String.valueOf(providerCode)});
            if (prefixCursor.getCount() > 0) {
                prefixCursor.moveToPosition(0);
                // If either lookup finds no row, providerName keeps its previous value, which is
                // null on the first run, and the share text prints it as-is.
                providerName = prefixCursor.getString(1);
            }
        }
        else {
            Toast.makeText(RCSDetail.this, "Nomer Tidak Terdaftar", Toast.LENGTH_SHORT).show();
        }
        // Closes whichever cursor is current: the provider cursor on a match, otherwise the prefix
        // cursor.
        prefixCursor.close();

    }

    private void startStatusCheck(int type){
        // Records the request type before sending the status request.
        requestType = type;
        requestStatus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.riwayat_detail_rcs);

        sharer = new MerchantHelper(this);
        databaseHelper = new DatabaseHelper(this);
        setupHelper = new DataSyncHelper(this);
        // setupHelper is opened here and must stay open until onDestroy closes it.
        setupHelper.open();
        // This readable database serves the prefix, provider and status lookups.
        database = databaseHelper.getReadableDatabase();

        storeName = MerchantHelper.getMerchantData(this, "nama_toko");
        storeAddress = MerchantHelper.getMerchantData(this, "alamat_toko");

        // The "tanggal" extra is read into both transactionDate and date, and date is the one
        // shown and shared.
        traceCode = getIntent().getStringExtra("tracecode");
        transactionDate = getIntent().getStringExtra("tanggal");
        product = getIntent().getStringExtra("product");
        nominal = getIntent().getStringExtra("harga");
        date = getIntent().getStringExtra("tanggal");
        customerId = getIntent().getStringExtra("id_pelanggan");
        statusDescription = getIntent().getStringExtra("status_description");
        statusCode = getIntent().getStringExtra("status_code");
        serialNumber = getIntent().getStringExtra("serial_number");


        phoneView = (TextView) findViewById(R.id.tv_nohp);
        productView = (TextView) findViewById(R.id.tv_product);
        nominalView = (TextView) findViewById(R.id.tv_nominal);
        dateView = (TextView) findViewById(R.id.tv_tanggal);
        statusView = (TextView) findViewById(R.id.tv_status);
        serialView = (TextView) findViewById(R.id.tv_snid);


        // nominal must be non-null. Minus signs are removed for display, so "-10.000" is shown as
        // "10.000".
        if (nominal.contains("-")) {
            nominal = nominal.replace("-", "");
        }

        phoneView.setText(customerId);
        nominalView.setText(nominal);
        productView.setText(product);
        dateView.setText(date);
        // Status is displayed as "description (code)", the same format the server check uses.
        statusView.setText(statusDescription + " (" + statusCode + ")");
        serialView.setText(serialNumber);

        infoButton = (Button) findViewById(R.id.info);
        checkButton = (Button) findViewById(R.id.cek);
        shareButton = (Button) findViewById(R.id.share);
        printButton = (Button) findViewById(R.id.print);



        // Multiplying the background by this fixed ARGB colour tints each of the four buttons the
        // same way.
        infoButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        checkButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        shareButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);
        printButton.getBackground().setColorFilter(0xFFDB09AA, PorterDuff.Mode.MULTIPLY);



        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStatusDialog();
            }
        });
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled right after the press and nothing in this class
                // re-enables it, so each visit to this screen allows one server check.
                startStatusCheck(1);
                checkButton.setEnabled(false);
                Toast.makeText(RCSDetail.this, "Proses cek status", Toast.LENGTH_SHORT).show();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is built when the button is pressed, so after a successful check it
                // includes the refreshed status and serial number.
                String message = "Elektronik Struk "+storeName+"\n"+"Transaksi "+providerName+" "+date+"\n"+"No Pelanggan : "+customerId+"\n"+
                        "Nominal : "+nominal+"\n"+"Status : "+statusDescription+" ("+statusCode+")"+"\n"+"SN : "+serialNumber;
                sharer.shareText(message);
            }
        });

        // Runs after the views are filled; of the code shown, only the share text uses
        // providerName.
        lookupProvider();

    }

    @Override
    protected void onDestroy() {
        // Pending requests are stopped before the databases close, so their callbacks are not
        // delivered after this point.
        if (queue != null) queue.stop();
        setupHelper.close();
        databaseHelper.close();
        super.onDestroy();
    }

}
