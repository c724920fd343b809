/*
 * A confirmation screen for a top-up purchase. onCreate reads the order details from the launching
 * Intent and shows them, then waits for the user to pick print or no-print and type a PIN. The
 * confirm button compares the typed PIN with the one shown on screen. On a match it forwards every
 * order field, a fresh hyphen-free UUID and the current coordinates to prosesPulsa, then finishes.
 * Meanwhile, a GoogleApiClient connection starts a location-settings check that ends in reading
 * the last known location into latitude and longitude. For one product name it also posts a
 * customer inquiry through Volley and shows the returned name.
 */
package lpi.myboss.IsiPls.Pulsa;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import lpi.myboss.R;

import app.util2.MerchantHelper;

/**
 * Activity that is its own Google API connection callback, failure listener and location listener,
 * so connection events arrive at the overrides below.
 */
public class isiPlsPlsKonfirmasi extends Activity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {


    TextView phoneView, priceView, pinView, accountLabel;
    EditText pinInput;
    CheckBox printCheckBox, noPrintCheckBox;
    Button confirmButton;

    /**
     * Order values copied from Intent extras in onCreate and passed on unchanged to prosesPulsa;
     * zoneId is the only one derived, from transactionDetail.
     */
    String phoneNumber, amount, zoneId, capital, provider, productCode, productName, transactionDetail;
    /**
     * pinText and pinInputText are refreshed on every confirm click. uuid is generated once per
     * onCreate, so each confirm from the same screen instance carries the same id.
     */
    String pinText, pinInputText, storeName, storeAddress, balance,uuid;

    //GOJEK
    TextView customerNameView,customerNameLabel,tariffView,tariffLabel;
    /**
     * Coordinates kept as strings for the Intent extras. They are null until fetchLastLocation or
     * onLocationChanged sets them, and are then forwarded as null.
     */
    String latitude, longitude;
    Location currentLocation;
    //request location
    private FusedLocationProviderClient fusedLocationClient;
    GoogleApiClient googleApiClient;
    LocationRequest locationRequest;
    private Location lastLocation;

    /**
     * Shared by showToast so a message already on screen is re-shown rather than stacked; it
     * starts null.
     */
    Toast toast = null;
    /**
     * Created in onCreate and stopped in onDestroy, so requests can only be queued between those
     * two calls.
     */
    RequestQueue queue;


  
    /**
     * Posts the account number and product code together with merchant data stored under the keys
     * idm, nh and imei and a unique id. The URL comes from MerchantHelper after replaceBaseUrl. A
     * reply with status "0" carries the customer name in its message field, and that name is
     * written into the hidden name views and made visible.
     */
    private void sendCustomerInquiry() {
        //prepare the requestjsonobject
        Map<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(isiPlsPlsKonfirmasi.this, "idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(isiPlsPlsKonfirmasi.this, "nh"));
        params.put("custImei", MerchantHelper.getMerchantData(isiPlsPlsKonfirmasi.this, "imei"));
        params.put("guid", MerchantHelper.getUniqueId(isiPlsPlsKonfirmasi.this, "-"));
        params.put("accNumber", phoneNumber);
        params.put("productCode", productCode);

        JSONObject loginParams = new JSONObject(params);

        Request<JSONObject> jsonLoginReq =
                new JsonObjectRequest(Request.Method.POST,
                        MerchantHelper.replaceBaseUrl(isiPlsPlsKonfirmasi.this, MerchantHelper.gopayInquiryUrl), loginParams,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // getString throws JSONException when the key is absent; the
                                    // catch below only prints it, so the name views stay as laid
                                    // out.
                                    String status = response.getString("status");

                                    // Any status other than "0" leaves the name label and view in
                                    // their layout state and is only logged.
                                    if (status.equals("0")){
                                        String customerName = response.getString("message");
                                        Log.d("INQGOPAY", customerName);
                                        customerNameLabel.setVisibility(View.VISIBLE);
                                        customerNameView.setVisibility(View.VISIBLE);
                                        customerNameView.setText(customerName);

                                    } else {
                                        Log.d("INQGOPAY", "inquiry pelanggan gagal");
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("error nih ", error.toString());
                        // A null networkResponse means no HTTP reply arrived. The timeout and
                        // no-connection branches are empty, so each failure only reaches the log
                        // above.
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                            }
                        }
                    }
                }) {
            /** Passing some request headers* */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // The header value is the merchant data stored under the key tn, read at the
                // moment the request is sent.
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(isiPlsPlsKonfirmasi.this, "tn"));
                return headers;
            }
        };

        // Caching is off so a repeated inquiry for the same body goes to the server instead of
        // being answered from Volley's cache.
        jsonLoginReq.setShouldCache(false);
        queue.add(jsonLoginReq);
    }

    /**
     * Builds the client with the LocationServices API and this activity as both callbacks. Once
     * connected, onConnected starts the settings check that leads to fetchLastLocation.
     */
    private void connectGoogleClient() {
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        if (googleApiClient != null) {
            googleApiClient.connect();
        } else {
            Log.i("GLOKASI", "Not Connected!");
        }
    }

    private void startGoPayInquiry() {
        sendCustomerInquiry();
    }

    /**
     * currentPin is the text of pinView and inputPin is what the user typed. On a mismatch, or
     * when neither box is checked, a toast is shown. With print checked, Bluetooth must exist and
     * be on before prosesPulsa starts with print "1"; no-print starts it with print "a". For
     * example, shown "1234", typed "1234", no-print checked: prosesPulsa is launched with print
     * "a" and this screen closes.
     */
    private void validatePin(String currentPin, String inputPin) {
        String msgToast;
        if (currentPin.equals(inputPin)) {
            if (printCheckBox.isChecked()) {
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                // A null default adapter means the device has no Bluetooth; the message falls
                // through to the showToast at the end.
                if (mBluetoothAdapter == null) {
                    msgToast = "Device anda tidak support Bluetooth";
                } else if (!mBluetoothAdapter.isEnabled()) {
                    msgToast = "Silahkan aktifkan Bluetooth terlebih dahulu";
                    showToast(msgToast);

                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // Request code 1000 is not handled in onActivityResult, so after Bluetooth is
                    // enabled the user has to press confirm again; the return keeps the purchase
                    // from starting now.
                    startActivityForResult(enableBtIntent, 1000);
                    return;
                } else {
                    Log.d("NPLS", "CONFRM prosesPulsa print  nopel " + phoneNumber + " nominal " + amount + " modal " + capital + " codeProduct " + productCode + " namaProduct " + productName + " nama_toko " + storeName + " alamat_toko " + storeAddress + " provider " + provider + " detail_transaksi " + transactionDetail);
                    // The extra keys repeat the names this screen received in onCreate, except
                    // saldo, which is not forwarded, and print, uuid, lat and long, which are
                    // added here.
                    Intent pulsaMerchantIntent = new Intent(this, prosesPulsa.class);
                    pulsaMerchantIntent.putExtra("print", "1");
                    pulsaMerchantIntent.putExtra("nohp", phoneNumber);
                    pulsaMerchantIntent.putExtra("zoneId", zoneId);
                    pulsaMerchantIntent.putExtra("awal", amount);
                    pulsaMerchantIntent.putExtra("modal", capital);
                    pulsaMerchantIntent.putExtra("codeProduct", productCode);
                    pulsaMerchantIntent.putExtra("namaProduct", productName);
                    pulsaMerchantIntent.putExtra("pin", currentPin);
                    pulsaMerchantIntent.putExtra("nama_toko", storeName);
                    pulsaMerchantIntent.putExtra("alamat_toko", storeAddress);
                    pulsaMerchantIntent.putExtra("provider", provider);
                    pulsaMerchantIntent.putExtra("detail_transaksi", transactionDetail);
                    pulsaMerchantIntent.putExtra("uuid", uuid);
                    // lat and long may be null if no location has arrived before the click.
                    pulsaMerchantIntent.putExtra("lat", latitude);
                    pulsaMerchantIntent.putExtra("long", longitude);
                    Log.d("UUID", "send UUID "+uuid);
                    startActivityForResult(pulsaMerchantIntent, 100);
                    // Finishing right after the launch means this screen is gone by the time
                    // prosesPulsa returns, so request code 100 never reaches onActivityResult
                    // here.
                    finish();
                    return;
                }

            } else if (noPrintCheckBox.isChecked()) {

                Log.d("NPLS", "CONFRM prosesPulsa tanpa print  nopel " + phoneNumber + " nominal " + amount + " modal " + capital + " codeProduct " + productCode + " namaProduct " + productName + " nama_toko " + storeName + " alamat_toko " + storeAddress + " provider " + provider + " detail_transaksi " + transactionDetail);
                Intent pulsaMerchantIntent = new Intent(this, prosesPulsa.class);
                // The no-print path differs from the print path only in this flag value, "a"
                // instead of "1", and in skipping the Bluetooth checks.
                pulsaMerchantIntent.putExtra("print", "a");
                pulsaMerchantIntent.putExtra("nohp", phoneNumber);
                pulsaMerchantIntent.putExtra("zoneId", zoneId);
                pulsaMerchantIntent.putExtra("awal", amount);
                pulsaMerchantIntent.putExtra("modal", capital);
                pulsaMerchantIntent.putExtra("codeProduct", productCode);
                pulsaMerchantIntent.putExtra("namaProduct", productName);
                pulsaMerchantIntent.putExtra("pin", currentPin);
                pulsaMerchantIntent.putExtra("nama_toko", storeName);
                pulsaMerchantIntent.putExtra("alamat_toko", storeAddress);
                pulsaMerchantIntent.putExtra("provider", provider);
                pulsaMerchantIntent.putExtra("detail_transaksi", transactionDetail);
                pulsaMerchantIntent.putExtra("uuid", uuid);
                pulsaMerchantIntent.putExtra("lat", latitude);
                pulsaMerchantIntent.putExtra("long", longitude);
                Log.d("UUID", "send UUID "+uuid);
                startActivityForResult(pulsaMerchantIntent, 100);
                finish();
                return;
            } else {
                // The click handler already requires a checked box, so this branch is reached only
                // if validatePin is called without one.
                msgToast = "Silakan Pilih Print Struk atau Tidak";
            }

        } else {
            msgToast = "PIN Salah, Coba lagi";
        }
        // Single exit for every message branch except the disabled-Bluetooth case, which shows its
        // toast earlier and returns.
        showToast(msgToast);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with disconnect in onStop, so each time the screen becomes visible the client
        // reconnects and onConnected repeats the settings check and location read.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue means an inquiry still in flight never delivers its response to views
        // that are being torn down.
        queue.stop();
        super.onDestroy();
    }

    /**
     * Reads the cached last location only when fine or coarse location is granted. Otherwise, on
     * API 23 and above, it asks for fine location with request code 101, and
     * onRequestPermissionsResult calls back here on a grant. Below API 23 nothing is requested.
     */
    private void fetchLastLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
        } else {
            fusedLocationClient.getLastLocation().addOnCompleteListener(this,
                    new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            String LocationObj;
                            // getResult is null when the device has no cached fix. latitude and
                            // longitude then keep their previous values, and "0,0" appears only in
                            // the log.
                            if (task.isSuccessful() && task.getResult() != null) {
                                lastLocation = task.getResult();
                                latitude = String.valueOf(lastLocation.getLatitude());
                                longitude = String.valueOf(lastLocation.getLongitude());

                                LocationObj = latitude + "," + longitude;
                            } else {
                                Log.e("LOKASI", "no location detected");
                                Log.w("LOKASI", "getLastLocation:exception", task.getException());
                                LocationObj = "0,0";
                            }

                            Log.d("LOKASI", LocationObj);
                        }
                    });
        }
    }

    /**
     * If the shared toast is showing, it is re-shown and the new text is dropped. Otherwise a new
     * Toast is made with the text. The first call finds toast null; that exception, like any
     * other, is caught and also leads to a new Toast.
     */
    private void showToast(String toastText) {
        try {
            if (toast.getView().isShown()) {
                Log.d("TOAST", "SEDANG MUNCUL");
            } else {
                Log.d("TOAST", "SEDANG TIDAK MUNCUL");
                toast = Toast.makeText(this, toastText, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            Log.d("TOAST", "ERROR MUNCUL");
            toast = Toast.makeText(this, toastText, Toast.LENGTH_SHORT);
        }

        toast.show();
    }

    /**
     * The high-accuracy request is used here only to ask the settings API whether the device
     * settings satisfy it. SUCCESS reads the last location. RESOLUTION_REQUIRED opens the system
     * dialog with request code 1001, answered in onActivityResult. Any other status does nothing.
     */
    public void requestLocationUpdates() {

        locationRequest = new LocationRequest();
        // Interval of 10000 ms with a fastest interval of 1000 ms; these only shape the settings
        // check.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);



        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // Needs a connected googleApiClient, which holds because the only caller is onConnected.
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        //tanpa kondisi
                        fetchLastLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {

                            // If the dialog cannot be started, the exception is swallowed and no
                            // location is fetched for this connection.
                            status.startResolutionForResult(isiPlsPlsKonfirmasi.this, 1001);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the location-settings dialog code 1001 is handled. Results for 1000, 100 and 90000
        // arrive here and are ignored.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                fetchLastLocation();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "Location Service not Enabled", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Makes the two checkboxes mutually exclusive: clicking cBtdk clears cBya and clicking cBya
     * clears cBtdk, then confirm is enabled. Unchecking a box also enables confirm, and the click
     * handler then reports that no option is chosen.
     */
    public void onCheckboxClicked(View view) {
        switch (view.getId()) {
            case R.id.cBtdk:
                //print uncheck
                printCheckBox.setChecked(false);
                break;
            case R.id.cBya:
                //no print uncheck
                noPrintCheckBox.setChecked(false);
                break;
            default:
                // Views other than the two boxes leave the button state unchanged.
                return;
        }
        confirmButton.setEnabled(true);
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Runs on every successful connect, including reconnects from onStart.
        requestLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "Connection Failed!", Toast.LENGTH_SHORT).show();

        // A resolvable failure opens the resolution UI with request code 90000, which
        // onActivityResult does not act on.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 90000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("GLOKASI", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("GLOKASI", "Connection Suspended!");
    }


    /**
     * The queue is created before any inquiry can be sent. The client's callbacks arrive after
     * onCreate returns, so fusedLocationClient, set just after connect, already exists when
     * fetchLastLocation runs. The confirm button starts disabled, and the inquiry runs last, once
     * the views and productName are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.isi_pls_pls_konfirmasi);
        queue = Volley.newRequestQueue(getApplicationContext());

        //Lokasi
        connectGoogleClient();
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        customerNameLabel = (TextView) findViewById(R.id.txtnm_pelanggan);
        customerNameView = (TextView) findViewById(R.id.nama_pelanggan);
        tariffLabel = (TextView) findViewById(R.id.txttarif_daya);
        tariffView = (TextView) findViewById(R.id.tarif_daya);
        accountLabel = (TextView) findViewById(R.id.textView7);
        phoneView = (TextView) findViewById(R.id.nohp);
        priceView = (TextView) findViewById(R.id.hrg);
        pinInput = (EditText) findViewById(R.id.pin);
        // cBya is the print option and cBtdk the no-print option, matching the branches in
        // validatePin and onCheckboxClicked.
        printCheckBox = (CheckBox) findViewById(R.id.cBya);
        noPrintCheckBox = (CheckBox) findViewById(R.id.cBtdk);
        confirmButton = (Button) findViewById(R.id.button2);
        // The expected PIN comes from the "pin" extra shown in this view and is read back from the
        // view at click time.
        pinView = (TextView) findViewById(R.id.textView12);

        balance = getIntent().getStringExtra("saldo");
        phoneNumber = getIntent().getStringExtra("nohp");
        amount = getIntent().getStringExtra("awal");
        capital = getIntent().getStringExtra("modal");
        productCode = getIntent().getStringExtra("codeProduct");
        productName = getIntent().getStringExtra("namaProduct");
        transactionDetail = getIntent().getStringExtra("detail_transaksi");

        // If the detail_transaksi extra is absent, equals throws and the empty catch leaves zoneId
        // null.
        try {
            if (transactionDetail.equals("pulsa_ml")) {
                zoneId = getIntent().getStringExtra("zoneId");
            } else {
                // Every transaction type except pulsa_ml gets "-" as zoneId.
                zoneId = "-";
            }
        } catch (Exception e) {
        }

        phoneView.setText(getIntent().getStringExtra("nohp"));
        priceView.setText(getIntent().getStringExtra("modal"));
        pinView.setText(getIntent().getStringExtra("pin"));
        storeName = getIntent().getStringExtra("nama_toko");
        storeAddress = getIntent().getStringExtra("alamat_toko");
        provider = getIntent().getStringExtra("provider");
        // A random UUID with hyphens removed: 36 characters become 32 hex characters.
        uuid = UUID.randomUUID().toString();
        uuid = uuid.replaceAll("-","");

        Log.d("pulsa_product", "isiPlsPlsKonfirmasi namaProduct " + productName
                + " s_provider " + provider);

        // For this provider value the account label and number are hidden; provider must be
        // non-null here.
        if (provider.equals("voucher_drv_grab")) {
            accountLabel.setVisibility(View.GONE);
            phoneView.setVisibility(View.GONE);
        }

        // An ARGB color multiplied over the button's background drawable.
        int colorA = 0xffdb09aa;
        confirmButton.getBackground().setColorFilter(colorA, PorterDuff.Mode.MULTIPLY);
        // Stays disabled until onCheckboxClicked handles a click on one of the two boxes.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pinText = pinView.getText().toString();
                pinInputText = pinInput.getText().toString();
                // A box must be checked before the PIN is compared; otherwise only a toast is
                // shown.
                boolean checked = printCheckBox.isChecked() || noPrintCheckBox.isChecked();

                if (checked) {
                    validatePin(pinText, pinInputText);
                } else {
                    Toast.makeText(isiPlsPlsKonfirmasi.this,
                            "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The customer inquiry is sent only when the product name equals this literal; productName
        // must be non-null.
        if (productName.equals("GoPay")){
            startGoPayInquiry();
        }

    }
    /**
     * Overwrites whatever coordinates fetchLastLocation stored, so the most recent callback wins.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
        Log.d("GLOKASI", "onLocationChanged Latitude: " + String.valueOf(currentLocation.getLatitude()));
        Log.d("GLOKASI", "onLocationChanged Longitude: " + String.valueOf(currentLocation.getLongitude()));
        latitude = String.valueOf(currentLocation.getLatitude());
        longitude = String.valueOf(currentLocation.getLongitude());
    }

    /**
     * Handles only code 101. An empty grantResults, as when the dialog is dismissed, is ignored.
     * Only fine location is requested, so one result is normal: coarse then counts as granted and
     * the outcome rests on grantResults[0]. For example, [GRANTED] reads the last location, and
     * [DENIED] logs only.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0) {
                    Log.d("GLOKASI", grantResults.toString());
                    boolean fineLPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean coarseLPermission = grantResults.length < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (fineLPermission && coarseLPermission) {
                        Log.i("GLOKASI", "Terima Kasih Telah Mengijinkan Akses GPS");
                        fetchLastLocation();

                    } else {
                        Log.i("GLOKASI", "GPS Offline");

                    }
                }
                break;
        }
    }

    /**
     * On a Bluetooth state change it toasts when the radio turns on. When it turns off, it toasts
     * and asks again to enable it with request code 1000.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing extra defaults to ERROR, which matches neither branch, so nothing
                // happens.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                if (state == BluetoothAdapter.STATE_ON) {
                    Toast.makeText(isiPlsPlsKonfirmasi.this, "Bluetooth aktif", Toast.LENGTH_SHORT).show();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    Toast.makeText(isiPlsPlsKonfirmasi.this, "Silahkan aktifkan Bluetooth terlebih dahulu", Toast.LENGTH_SHORT).show();

                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, 1000);
                }
            }
        }
    };


}
