/*
 * Hosts a sales visit screen whose content is a summary fragment or question fragments, and keeps
 * a device location fix alongside. onCreate builds a GoogleApiClient and a fused location client,
 * then dispatchDesc picks the flow from the "desc" extra. For "LUAR_RUTE" it reads saved visit
 * data from the KunjunganLuarRute preferences and posts it through submitCallPlan, whose reply
 * calls fetchQuestions once per returned store row, each adding a QuestionFragment. Any other
 * value goes to showSummary, which adds the summary fragment or goes back when a pending add-visit
 * flag is set. Location runs from onConnected to a settings check and then to fetchLastLocation,
 * and onActivityResult forwards results to the hosted fragments by tag.
 */
package lpi.myboss.OprCb;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import app.sales.transaction.MisiSalesSummaryFragment;
import app.sales.transaction.QuestionFragment;

import app.util2.MerchantHelper;

import com.google.android.gms.common.ConnectionResult;

import lpi.myboss.R;

import com.google.android.gms.location.LocationSettingsRequest;

import maintenance.MaintenanceChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.LocationListener;

public class OprMisiSales extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Connected in connectGoogleApi and in onRestart, and disconnected in onStop. Its onConnected
     * callback starts the location settings check.
     */
    GoogleApiClient googleApiClient;
    Location currentLocation;
    LocationRequest locationRequest;
    /**
     * latitude and longitude hold the newest device position as text. They are set by
     * fetchLastLocation and onLocationChanged and stay null until one of them runs.
     */
    String latitude;
    String longitude;
    private Location lastLocation;
    /**
     * Assigned in onCreate. It must exist before fetchLastLocation runs, which happens only after
     * the asynchronous connect and settings check.
     */
    private FusedLocationProviderClient locationClient;

    /**
     * Used to show the server's ERR message as a dialog in submitCallPlan.
     */
    MerchantHelper alertHelper;

    // deklarasi resource
    Boolean enabled = false;
    String tag = "TPMutasi";
    /**
     * Request codes matched in onActivityResult: 1020 goes to the summary fragment and 1021 to the
     * absen fragment.
     */
    int requestScanSummary = 1020;
    int requestScanAbsen   = 1021;
    /**
     * Sent as DataScan in every question request. It stays "KOSONG" unless dispatchDesc takes the
     * LUAR_RUTE branch and loads data_scan.
     */
    String dataScan="KOSONG";

    /**
     * Set to "STANDARD" in onCreate and then overwritten with the "desc" extra; dispatchDesc
     * compares it with "LUAR_RUTE".
     */
    String desc = "";
    int requestTakePhotoCp = 1011;

    /**
     * Filled in two steps. Store fields go in before the question request, and the raw response
     * and process status go in when it returns. fetchQuestions builds a fresh Bundle of this shape
     * on every call.
     */
    final Bundle args = new Bundle();
    /**
     * Mirrors the is_tambah_kunjungan preference while showSummary runs.
     */
    boolean isTambahKunjungan = false;
    /**
     * Created lazily by fetchQuestions and shared by all question requests, so onDestroy can stop
     * it.
     */
    private RequestQueue questionQueue;


    /**
     * Posts the out-of-route visit details with the merchant id to the call-plan endpoint. A reply
     * with status OK must carry a message array of store rows, and each complete row calls
     * fetchQuestions. Three rows start three question requests, and these can stack three
     * QuestionFragments. A reply with status ERR shows its message in a dialog.
     */
    private void submitCallPlan(String kodeKategori, String custNoToko, String tipeKategori, String alasan1, String alasan2) {

        final String URL = MerchantHelper.replaceBaseUrl(getApplication(), MerchantHelper.baseUrlAws
                + "/api/v1/opr/cb/kunjungan/callplan/tambah");

        // A new queue is made on each call, unlike questionQueue, and onDestroy does not stop it.
        RequestQueue queue = Volley.newRequestQueue(getApplication());

        // Initialize a new JsonObjectRequest instance
        Map<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(getApplication(),"idm"));
        params.put("custNoToko", custNoToko);
        params.put("kodeKategori", kodeKategori);
        params.put("tipeKategori", tipeKategori);
        params.put("alasan1", alasan1);
        params.put("alasan2", alasan2);

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                URL,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getString("status").equals("OK")) {
                                JSONArray listTokoDuit = response.getJSONArray("message");

                                // ambil data json list toko duit
                                if (listTokoDuit.length() == 0) {
                                    // An empty array ends here: no fragment is added and no
                                    // message is shown.
                                    return;
                                }

                                for (int i = 0; i < listTokoDuit.length(); i++) {
                                    // This catch is per row: a row that lacks any of the 20 keys
                                    // read below is skipped, and the remaining rows still go on.
                                    try {
                                        JSONObject c = listTokoDuit.getJSONObject(i);

                                        String noDoc = c.getString("no_doc");
                                        String custNo = c.getString("cust_no");
                                        String nomor_hp = c.getString("nomor_hp");
                                        String nama_toko = c.getString("nama_toko");
                                        String nama_pemilik = c.getString("nama_pemilik");
                                        String alamat_toko = c.getString("alamat_toko");
                                        String foto_profile = c.getString("foto_profile");
                                        // These local latitude and longitude hide the activity
                                        // fields, so the store's own coordinates go to
                                        // fetchQuestions and the device position is left
                                        // untouched.
                                        String latitude = c.getString("latitude");
                                        String longitude = c.getString("longitude");
                                        String status = c.getString("status");
                                        String waktu = c.getString("waktu");
                                        String kategori = c.getString("kategori");
                                        String namaKategori = c.getString("nama_kategori");
                                        String tipe_Kategori = c.getString("tipe_kategori");
                                        String statusScan = c.getString("status_scan");
                                        String statusTrxGo = c.getString("status_trx_go");
                                        String statusTrxPpob = c.getString("status_trx_ppob");
                                        String total_tagihan = c.getString("total_tagihan");
                                        String statusTrxGoLama = c.getString("status_trx_go_lama");
                                        String statusTrxPpobLama = c.getString("status_trx_ppob_lama");

                                        // kategori goes into the request as KodeMst, while
                                        // namaKategori goes only into the fragment arguments.
                                        fetchQuestions(
                                                noDoc, kategori, namaKategori, custNo, nama_toko, alamat_toko,
                                                foto_profile, status, nama_pemilik, nomor_hp, latitude, longitude, waktu,
                                                statusTrxGo, statusTrxPpob, total_tagihan, statusTrxGoLama, statusTrxPpobLama
                                        );
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                // A status other than OK or ERR shows nothing and only logs.
                                if (response.getString("status").equals("ERR")) {
                                    try {
                                        String message = response.getString("message");
                                        alertHelper.showDialog("Informasi", message);
                                    } catch (Exception e) {
                                        // dialog errors are ignored
                                    }
                                }

                                Log.d("LISTTOKO", "DATA KOSONG");
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("error nih ", error.toString());
                        // Only errors that have no HTTP response are shown to the user: a timeout
                        // and a lost connection each get their own toast. Server errors and other
                        // failures are only logged.
                        if (null == error.networkResponse) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                Toast.makeText(getApplication(), "Koneksi Terputus", Toast.LENGTH_SHORT).show();
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                Toast.makeText(getApplication(), "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // No extra headers are sent; the map stays empty.
                HashMap<String, String> headers = new HashMap<String, String>();
                return headers;
            }

        };

        // Disable this request cache
        jsonObjectRequest.setShouldCache(false);
        // Add JsonObjectRequest to the RequestQueue
        queue.add(jsonObjectRequest);
    }

    /**
     * Without either location permission, it asks for fine and coarse location and returns without fetching.
     * Before Android M permissions are granted at install, so the runtime request is skipped
     * there.
     */
    private void fetchLastLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        },
                        MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }

            return;
        } else {
            // Passing this activity scopes the listener to its lifecycle, so the callback is
            // removed if the activity stops before the task completes.
            locationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
                @Override
                public void onComplete(Task<Location> task) {
                    // A null result means no cached fix exists. That case only logs and keeps
                    // whatever coordinates were there before.
                    if (task.isSuccessful() && task.getResult() != null) {
                        lastLocation = task.getResult();
                        latitude = String.valueOf(lastLocation.getLatitude());
                        longitude = String.valueOf(lastLocation.getLongitude());
                        Log.d("LOKASI", latitude + "," + longitude);

                        // simpan lokasi terakhir ke local storage
                        SharedPreferences appSettings = getSharedPreferences("DataMisi", Context.MODE_PRIVATE);
                        SharedPreferences.Editor appSettingParameter = appSettings.edit();

                        appSettingParameter.putString("latitude", latitude);
                        appSettingParameter.putString("longitude", longitude);
                        // commit writes synchronously, so the saved pair is on disk before the
                        // callback returns.
                        appSettingParameter.commit();
                    } else {
                        Log.e("LOKASI", "no location detected");
                        Log.w("LOKASI", "getLastLocation:exception", task.getException());

                        Log.d("LOKASI", "0,0");
                    }
                }
            });
        }
    }


    // first called function after oncreate
    private void dispatchDesc() {
        Log.d("MISI","s_desc "+desc);
        // Every preference that is missing falls back to "KOSONG", and that text is then posted as
        // it is.
        if (this.desc.equals("LUAR_RUTE")) {
            SharedPreferences appSettings = getSharedPreferences("KunjunganLuarRute", Context.MODE_PRIVATE);
            String custNoToko       = appSettings.getString("custNoToko", "KOSONG");
            String kodeKategori     = appSettings.getString("kodeKategori", "KOSONG");
            String tipeKategori     = appSettings.getString("tipeKategori", "KOSONG");
            String alasan1          = appSettings.getString("alasan1", "KOSONG");
            String alasan2          = appSettings.getString("alasan2", "KOSONG");
            dataScan                = appSettings.getString("data_scan", "KOSONG");
            Log.d("LUAR_RUTE", "OprMisiSales : DATA SCAN "+dataScan);
            submitCallPlan(kodeKategori, custNoToko, tipeKategori, alasan1,alasan2);
        } else  {
            // Every other desc, including "STANDARD", goes to the summary path.
            showSummary();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.opr_sales_misi_main);

        new MaintenanceChecker(this).checkMaintenance();

        this.desc = "STANDARD";

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle("Misi");
        setSupportActionBar(myToolbar);
        // Runs before locationClient is assigned. This is fine because onConnected arrives
        // asynchronously, after onCreate has set the client.
        connectGoogleApi();
        // init location client
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // init alertHelper
        alertHelper = new MerchantHelper(this);

        // With no "desc" extra, desc becomes null and dispatchDesc throws NullPointerException on
        // equals. The catch then resets desc to "STANDARD" and dispatches again, so the summary is
        // shown. Any other exception from the first dispatch also leads to this second run.
        try {
            this.desc = getIntent().getStringExtra("desc");
            dispatchDesc();

        } catch (Exception e) {
            this.desc = "STANDARD";
            dispatchDesc();
            Log.d("MISI","ERR");
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reconnects after the disconnect in onStop; onConnected then repeats the settings check
        // and the location fetch.
        googleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // Pairs with the connect made in onCreate and again in onRestart.
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // questionQueue stays null if no question request was ever made.
        if (questionQueue != null) {
            questionQueue.stop();
        }
        super.onDestroy();
    }

    public void connectGoogleApi() {
        Log.i("GLOKASI", "GetLocationLgLt  RUN!");

        // Registers this activity for both connection callbacks and connection failures, with
        // LocationServices as the only API added.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();

        if (googleApiClient != null) {
            googleApiClient.connect();
        } else {
            Log.i("GLOKASI", "Not Connected!");
        }
    }

    @Override
    public void onConnected(Bundle connectHint) {
        // Every successful connect, including the one after onRestart, runs the settings check
        // again.
        requestLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i("GLOKASI", "Connection Suspended!");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Toast.makeText(this, "Connection Failed!", Toast.LENGTH_SHORT).show();
        // A resolvable failure opens the system resolution flow with request code 90000. Its
        // result reaches onActivityResult's final branch and goes to the absen fragment if that
        // fragment is present.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 90000);
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {
            Log.i("GLOKASI", "Location services connection failed with code " + result.getErrorCode());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update overwrites the coordinate fields with the new position.
        currentLocation = location;
        Log.d("GLOKASI", "onLocationChanged Latitude: " + String.valueOf(currentLocation.getLatitude()));
        Log.d("GLOKASI", "onLocationChanged Longitude: " + String.valueOf(currentLocation.getLongitude()));
        latitude = String.valueOf(currentLocation.getLatitude());
        longitude = String.valueOf(currentLocation.getLongitude());
    }

    public void requestLocationUpdates() {

        // Asks for high-accuracy updates every 10 s and never faster than every 1 s. In this class
        // the request is passed to the settings check.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder locationSettingBuilder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        // status 0: settings satisfied, status 6: user resolution required
        LocationServices.SettingsApi
                .checkLocationSettings(googleApiClient, locationSettingBuilder.build())
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {

                Status status = locationSettingsResult.getStatus();
                // Any status other than SUCCESS or RESOLUTION_REQUIRED is ignored, and no last location is fetched for it.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        fetchLastLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            // Opens the system dialog to turn location on, with request code 1000.
                            // Its result goes through onActivityResult's final branch, which
                            // starts no new location fetch.
                            status.startResolutionForResult(OprMisiSales.this, 1000);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
            }
        });
    }

    /**
     * Reads the is_tambah_kunjungan flag from KunjunganLuarRute and resets it to false on both
     * paths, so the flag takes effect once. When the flag was true the activity goes back instead
     * of showing a summary. Otherwise the summary fragment is added under the tag "summary" and
     * put on the back stack.
     */
    public void showSummary() {

        SharedPreferences appSettings = getSharedPreferences("KunjunganLuarRute", Context.MODE_PRIVATE);
        isTambahKunjungan = appSettings.getBoolean("is_tambah_kunjungan", false);
        Log.d("LISTTOKO_ADD", "KunjunganLuarRute is_tambah_kunjungan "+isTambahKunjungan);

        // show summary for normal flow
        if (isTambahKunjungan) {
            Log.d("LISTTOKO_ADD", "is_tambah_kunjungan true");
            isTambahKunjungan = false;
            // From onCreate the back stack is still empty, so onBackPressed takes its finish
            // branch and the activity closes.
            onBackPressed();
            try {
                SharedPreferences appSettings2 = getSharedPreferences("KunjunganLuarRute", Context.MODE_PRIVATE);
                SharedPreferences.Editor appSettingParameter = appSettings2.edit();
                appSettingParameter.putBoolean("is_tambah_kunjungan", false);
                appSettingParameter.commit();
            } catch (Exception e) {
                Log.d("STATUSJWB","ERR");
            }

        } else {
            Log.d("LISTTOKO_ADD", "is_tambah_kunjungan false");
            try {
                SharedPreferences appSettings2 = getSharedPreferences("KunjunganLuarRute", Context.MODE_PRIVATE);
                SharedPreferences.Editor appSettingParameter = appSettings2.edit();
                appSettingParameter.putBoolean("is_tambah_kunjungan", false);
                appSettingParameter.commit();
            } catch (Exception e) {
                Log.d("STATUSJWB","ERR");
            }


            // The "summary" tag lets onActivityResult find this fragment for request code 1020.
            MisiSalesSummaryFragment misiSalesSummaryFragment = new MisiSalesSummaryFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frameLayout, misiSalesSummaryFragment, "summary").addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("GAMBAR", "onActivityResult onActivityResult " + requestCode);
        Log.d("GAMBAR", "onActivityResult onActivityResult CropImage 1 203");

        String FRAGMENT_SUMMARY = "summary";
        String FRAGMENT_ABSEN   = "FragmentAbsen";

        Fragment f_summary  = getSupportFragmentManager().findFragmentByTag(FRAGMENT_SUMMARY);
        Fragment f_absen    = getSupportFragmentManager().findFragmentByTag(FRAGMENT_ABSEN);

        // Results are routed to fragments found by the tags "summary" and "FragmentAbsen".
        // Codes 0, 111, 112, 1011 and any unlisted code all go to the absen fragment. Nothing is
        // delivered when the target fragment is absent.
        if (requestCode == requestScanSummary) {
            Log.d("GAMBAR", "FragmentAbsen INT_SCAN_SALES_SUMMARY ");
            if (f_summary != null) {
                f_summary.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == requestScanAbsen) {
            Log.d("GAMBAR", "FragmentAbsen INT_SCAN_SALES_ABSEN ");
            if (f_absen != null) {
                f_absen.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 0) {
            Log.d("GAMBAR", "FragmentAbsen REQUEST_CAMERA ");
            if (f_absen != null) {
                Log.d("RESULT", (data != null) ? "misi sales a : if(null!=data)" : "misi sales b :  if(null!=data)" );
                f_absen.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 111) {
            Log.d("GAMBAR", "FragmentAbsen REQUEST_CAMERA_III ");
            if (f_absen != null) {
                f_absen.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == 112) {
            Log.d("GAMBAR", "FragmentAbsen REQUEST_CAMERA_IV ");
            if (f_absen != null) {
                f_absen.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == requestTakePhotoCp) {
            Log.d("GAMBAR", "FragmentAbsen REQUEST_TAKE_PHOTO_CP ");
            if (f_absen != null) {
                f_absen.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            Log.d("GAMBAR", "FragmentAbsen ESLE ");
            if (f_absen != null) {
                f_absen.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        try {
            Log.d("BACKPRESS", String.valueOf(getSupportFragmentManager().getBackStackEntryCount()));
            // More than one entry pops the top one; one or none finishes the activity. For
            // example, summary plus a question (2 entries) pops the question, while summary alone
            // (1 entry) closes the screen.
            if(getSupportFragmentManager().getBackStackEntryCount() > 1){
                getSupportFragmentManager().popBackStack();
            } else {
                finish();
            }
        } catch (Exception e) {

        }
    }

    /*! Permission Location */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    Log.d("GLOKASI", grantResults.toString());
                    // Indexes follow the order requested in fetchLastLocation: fine location
                    // first, coarse second.
                    boolean fineLocationPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean coarseLocationPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    // Either grant is enough to run the fetch again.
                    if (fineLocationPermission || coarseLocationPermission) {
                        Log.i("GLOKASI", "Terima Kasih Telah Mengijinkan Akses GPS");
                        fetchLastLocation();
                    } else {
                        Log.i("GLOKASI", "GPS Offline");
                    }
                }
            }
        }
    }

    /**
     * Matches the code passed to requestPermissions in fetchLastLocation.
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;


    /**
     * Builds the arguments for one QuestionFragment from a call-plan row, then posts the merchant
     * id, document number, category code and dataScan to the question endpoint. On status OK it
     * adds the fragment with the raw response and visit status "PROSES". Each call has its own
     * Bundle, so replies for different rows do not overwrite one another.
     */
    public void fetchQuestions(String noDoc, String kategori, String namaKategori, String custNo, String namaToko, String alamatToko, String fotoProfile,
                               String status, String namaPemilik, String nomorHp, String latitude, String longitude, String waktu,
                               String statusTrxGo, String statusTrxPpob, String totalTagihan, String statusTrxGoLama, String statusTrxPpobLama) {

        // This local Bundle hides the field of the same name. The anonymous listener below
        // captures it, which is why it is final.
        final Bundle args = new Bundle();

        args.putString(QuestionFragment.KEY_CUST_NO, custNo);
        args.putString(QuestionFragment.KEY_NAMA_TOKO, namaToko);
        args.putString(QuestionFragment.KEY_ALAMAT_TOKO, alamatToko);
        args.putString(QuestionFragment.KEY_FOTO_PROFILE, fotoProfile);
        args.putString(QuestionFragment.KEY_STATUS_TOKO, status);
        args.putString(QuestionFragment.KEY_NAMA_PEMILIK, namaPemilik);
        args.putString(QuestionFragment.KEY_NOMOR_HP, nomorHp);
        args.putString(QuestionFragment.KEY_LATITUDE, latitude);
        args.putString(QuestionFragment.KEY_LONGITUDE, longitude);

        args.putString(QuestionFragment.KEY_NO_DOC, noDoc);
        args.putString(QuestionFragment.KEY_NAMA_KATEGORI, namaKategori);
        args.putString(QuestionFragment.KEY_WAKTU, waktu);
        args.putString(QuestionFragment.KEY_STATUS_TRX_GO, statusTrxGo);
        args.putString(QuestionFragment.KEY_STATUS_TRX_PPOB, statusTrxPpob);
        args.putString(QuestionFragment.KEY_TOTAL_TAGIHAN, totalTagihan);
        args.putString(QuestionFragment.KEY_STATUS_TRX_GO_LAMA, statusTrxGoLama);
        args.putString(QuestionFragment.KEY_STATUS_TRX_PPOB_LAMA, statusTrxPpobLama);

        final String URL = MerchantHelper.replaceBaseUrl(getApplication(), MerchantHelper.baseUrlAws
                + "/api/v1/opr/cb/kunjungan/daftar/pertanyaan");

        // Created once and then reused across all rows and calls.
        if (questionQueue == null) {
            questionQueue = Volley.newRequestQueue(getApplication());
        }
        RequestQueue queue = questionQueue;

        // Initialize a new JsonObjectRequest instance
        Map<String, String> params = new HashMap<>();
        params.put("CustNo", MerchantHelper.getMerchantData(getApplication(), "idm"));
        params.put("NoDoc", noDoc);
        params.put("KodeMst", kategori);
        params.put("DataScan", dataScan);

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                URL,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // QUESTION >>>>>>>
                        args.putString(QuestionFragment.KEY_RESPONSE, response.toString());

                        try {
                            if (response.getString("status").equals("OK")) {

                                Log.d("LISTTOKO_ADD", "Res OK");

                                try {
                                    Log.d("LISTTOKO_ADD", "Kunjungan luar rute tambah");

                                    args.putString(QuestionFragment.KEY_STATUS_KUNJUNGAN, "PROSES");
                                    QuestionFragment questionFragment = new QuestionFragment();
                                    questionFragment.setArguments(args);

                                    getSupportFragmentManager();
                                    // commit throws IllegalStateException if the activity has
                                    // already saved its state, for example when the reply arrives
                                    // after the app has gone to the background. The catch below
                                    // logs this, and that fragment is not added.
                                    getSupportFragmentManager().beginTransaction()
                                            .add(R.id.frameLayout, questionFragment).addToBackStack(null)
                                            .commit();

                                } catch (Exception e) {
                                    Log.d("LISTTOKO_ADD", e.toString());
                                    Log.d("LISTTOKO_ADD", "Can not perform this action after onSaveInstanceState");
                                }

                            } else {
                                // Any status other than OK, including ERR, adds nothing and shows
                                // nothing.
                                Log.d("LISTTOKO_ADD", "DATA KOSONG");
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("error nih ", error.toString());
                        // Only a lost connection with no HTTP response gets a toast here. Timeouts
                        // are only logged, unlike in submitCallPlan.
                        if (null == error.networkResponse) {
                            if (error.getClass().equals(NoConnectionError.class)) {
                                Toast.makeText(getApplication(), "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();


                            }
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                return headers;
            }

        };


        // Disable this request cache
        jsonObjectRequest.setShouldCache(false);
        // Add JsonObjectRequest to the RequestQueue
        queue.add(jsonObjectRequest);
    }
}
