/*
 * Lets the user fill in a province, city, district, village and postal code, then returns both the
 * chosen ids and the shown names to the activity that started it. Each level is picked in a
 * GetGovernmentData screen started with request code 1011, and onActivityResult tells the levels
 * apart by result code. The form can instead be filled from the server, by postal code or by
 * customer number, through Volley requests on mRequestQueue. Picker results and server replies
 * write the same selected* ids and text fields, so whichever arrives last decides what the next
 * button returns. The "kodepos" extra must be non-null, because onCreate compares it before
 * anything else uses it.
 */
package lpi.myboss.Register;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

public class RegistrationPostalCode extends AppCompatActivity {

    private Button nextButton;

    /**
     * All five fields are made non-focusable in onCreate, so a tap only fires their click
     * listeners and the user cannot type into them.
     */
    EditText postalCodeInput, provinceInput, cityInput, districtInput, villageInput;

    SQLiteDatabase database;
    DatabaseHelper databaseHelper;
    private DataSyncHelper postalDataLoader;

    Dialog loadingDialog;

    RequestQueue mRequestQueue;

    /**
     * Stays "TIDAK" unless the "registration" extra replaces it; only the exact value "YA" selects
     * the lookup by postal code in onCreate.
     */
    String isRegistration = "TIDAK";

    MerchantHelper appConfig;

    /**
     * Copied from the selected* ids when the next button is pressed; nothing else in this class
     * reads them.
     */
    String resultProvinceId, resultCityId, resultDistrictId, resultVillageId;

    /**
     * Ids of the levels chosen so far. Picking a level sets these to null for the levels below it,
     * and they are passed to the next picker as parent ids and joined into the "result" extra.
     */
    String selectedProvinceId, selectedCityId, selectedDistrictId, selectedVillageId;

    /**
     * initialPostalCode comes from the "kodepos" extra; fetchedPostalCode is written by both
     * server lookups.
     */
    String initialPostalCode, fetchedPostalCode;

    /**
     * The *Id fields hold the last row parsed from a server reply. postalCode is the code written
     * into the "result" extra; a lookup or a village pick sets it.
     */
    String provinceId, cityId, districtId, villageId, postalCode;

    /**
     * The *Name fields hold names from a server reply. The *Value fields hold the field text, with
     * line breaks turned into spaces, taken when next is pressed.
     */
    String provinceName, cityName, districtName, villageName, postalCodeValue, provinceValue, cityValue, districtValue, villageValue;

    /**
     * Every picker is started with request code 1011, and the result code says which level came
     * back: 1012 province, 1013 city, 1014 district, 1015 village. A pick clears its own level and
     * every level below it, both on screen and in the ids. For example, choosing a new province
     * after a full selection leaves city, district and village empty and their ids null, so a
     * lower choice never outlives a change above it.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("LOKASI", requestCode+" "+resultCode+" "+data);
        switch (requestCode) {
            case (1011): {


                switch (resultCode) {
                    case 1012: {

                        provinceInput.setText("");
                        cityInput.setText("");
                        districtInput.setText("");
                        villageInput.setText("");


                        selectedProvinceId = null;
                        selectedCityId = null;
                        selectedDistrictId = null;
                        selectedVillageId = null;


                        // Only the province id is read, so the lower ids stay null after the reset
                        // above.
                        selectedProvinceId = data.getStringExtra("s_prov_id");

                        String provinceName = data.getStringExtra("s_prov_name");

                        // The field was just emptied, so appending leaves only the new name in it.
                        provinceInput.append(provinceName);

                        break;
                    }

                    case 1013: {

                        cityInput.setText("");
                        districtInput.setText("");
                        villageInput.setText("");


                        selectedCityId = null;
                        selectedDistrictId = null;
                        selectedVillageId = null;


                        // The province id is read again from the city result, so the parent id
                        // matches the one the picker used.
                        selectedProvinceId = data.getStringExtra("s_prov_id");
                        selectedCityId = data.getStringExtra("s_kota_id");

                        String cityName= data.getStringExtra("s_kota_name");

                        cityInput.append(cityName);

                        break;
                    }

                    case 1014: {


                        districtInput.setText("");
                        villageInput.setText("");

                        selectedDistrictId = null;
                        selectedVillageId = null;

                        selectedProvinceId = data.getStringExtra("s_prov_id");
                        selectedCityId = data.getStringExtra("s_kota_id");
                        selectedDistrictId = data.getStringExtra("s_kec_id");

                        String districtName= data.getStringExtra("s_kec_name");

                        districtInput.append(districtName);

                        break;
                    }

                    case 1015: {



                        // A village pick also clears the postal code, because this result carries
                        // its own "s_postalcode", which replaces both the field and postalCode.
                        villageInput.setText("");
                        selectedVillageId = null;
                        postalCodeInput.setText("");
                        postalCode = null;

                        selectedProvinceId = data.getStringExtra("s_prov_id");
                        selectedCityId = data.getStringExtra("s_kota_id");
                        selectedDistrictId = data.getStringExtra("s_kec_id");
                        selectedVillageId = data.getStringExtra("s_kel_id");

                        String villageName= data.getStringExtra("s_kel_name");

                        postalCode = data.getStringExtra("s_postalcode");
                        postalCodeInput.append(postalCode);

                        villageInput.append(villageName);

                        break;
                    }

                }

            }

        }

    }

    /**
     * Sends the customer number, read from merchant data under "idm", to the customer info URL and
     * fills all five fields and ids from the reply, taking the postal code from its "postal_code"
     * key. The loading dialog is shown first and is closed in the OK and non-OK branches and in
     * the error listener.
     */
    private void fetchPostalCodeByCustomer() {

        showLoading();

        HashMap<String, String> params = new HashMap<>();
        params.put("zxcvcode", "<ZXCV_CODE>");
        params.put("cust_no", MerchantHelper.getMerchantData(RegistrationPostalCode.this, "idm"));

        Request<JSONObject> jr = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(RegistrationPostalCode.this, MerchantHelper.governmentCustomerInfoUrl), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // response
                try {

                    // Any status other than "OK" clears only the village id and field and leaves
                    // the levels above it as they are.
                    if (response.getString("status").equals("OK")){

                        dismissLoading();

                        JSONArray jsonArray = response.getJSONArray("message");

                        // An empty "message" array leaves the form exactly as it was.
                        if(jsonArray.length()==0){

                            dismissLoading();
                        }
                        else {

                            // Every entry writes the same fields, so when there are several
                            // entries the last one is what stays on screen.
                            for (int i = 0; i < jsonArray.length(); i++) {

                                try {
                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    provinceId = obj.getString("id_prov");
                                    provinceName = obj.getString("nama_provinsi");

                                    cityId = obj.getString("id_kab");
                                    cityName = obj.getString("nama_kabupaten");

                                    districtId = obj.getString("id_kec");
                                    districtName = obj.getString("nama_kecamatan");

                                    villageId = obj.getString("id_kel");
                                    villageName = obj.getString("nama_kelurahan");

                                    // fetchedPostalCode, postalCode and the text field all take
                                    // the fetched code here.
                                    fetchedPostalCode = obj.getString("postal_code");
                                    postalCode = fetchedPostalCode;


                                    selectedProvinceId = provinceId;
                                    selectedCityId = cityId;
                                    selectedDistrictId = districtId;
                                    selectedVillageId =  villageId;


                                    postalCodeInput.setText(fetchedPostalCode);
                                    provinceInput.setText(provinceName);
                                    cityInput.setText(cityName);
                                    districtInput.setText(districtName);
                                    villageInput.setText(villageName);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                    }
                    else {

                        dismissLoading();
                        selectedVillageId = null;
                        villageInput.setText("");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                dismissLoading();



                Log.d("POSTALCODE", "cekPostalCode : error nih "+error.toString());
                // The toast appears only for a NoConnectionError that has no network response.
                // Timeouts and server errors are only logged after the dialog closes.
                if (error.networkResponse == null && !error.getClass().equals(TimeoutError.class)) {
                    // other errors
                    if (error.getClass().equals(NoConnectionError.class)) {

                        Toast.makeText(RegistrationPostalCode.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();

                    }
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                // Volley calls this when it sends the request, so every request carries this
                // header, with its value read from merchant data under "tn".
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(RegistrationPostalCode.this, "tn"));
                return params;
            }
        };

        // Turning off caching makes Volley neither store nor serve a cached reply, so each lookup
        // reaches the server.
        jr.setShouldCache(false);
        mRequestQueue.add(jr);

    }

    /**
     * Works like fetchPostalCodeByCustomer, except that it posts initialPostalCode to the postal
     * code URL and keeps that code instead of reading one from the reply.
     */
    private void fetchPostalCodeByCode() {

        showLoading();

        HashMap<String, String> params = new HashMap<>();
        params.put("zxcvcode", "<ZXCV_CODE>");
        params.put("postalcode", initialPostalCode);

        Request<JSONObject> jr = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(RegistrationPostalCode.this, MerchantHelper.postalCodeUrl), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // response
                try {

                    if (response.getString("status").equals("OK")){

                        dismissLoading();

                        JSONArray jsonArray = response.getJSONArray("message");

                        if(jsonArray.length()==0){

                            dismissLoading();
                        }
                        else {

                            for (int i = 0; i < jsonArray.length(); i++) {

                                try {
                                    JSONObject obj = jsonArray.getJSONObject(i);

                                    provinceId = obj.getString("id_prov");
                                    provinceName = obj.getString("nama_provinsi");

                                    cityId = obj.getString("id_kab");
                                    cityName = obj.getString("nama_kabupaten");

                                    districtId = obj.getString("id_kec");
                                    districtName = obj.getString("nama_kecamatan");

                                    villageId = obj.getString("id_kel");
                                    villageName = obj.getString("nama_kelurahan");




                                    // No postal code is read from the reply; the code that was
                                    // sent is copied into fetchedPostalCode and postalCode.
                                    fetchedPostalCode = initialPostalCode;
                                    postalCode = fetchedPostalCode;

                                    selectedProvinceId = provinceId;
                                    selectedCityId = cityId;
                                    selectedDistrictId = districtId;
                                    selectedVillageId =  villageId;


                                    postalCodeInput.setText(fetchedPostalCode);
                                    provinceInput.setText(provinceName);
                                    cityInput.setText(cityName);
                                    districtInput.setText(districtName);
                                    villageInput.setText(villageName);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                        }

                    }
                    else {

                        dismissLoading();
                        selectedVillageId = null;
                        villageInput.setText("");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                dismissLoading();



                Log.d("POSTALCODE", "cekPostalCode : error nih "+error.toString());
                // Same error handling as the customer lookup: only a NoConnectionError with no
                // network response shows a toast.
                if (error.networkResponse == null && !error.getClass().equals(TimeoutError.class)) {
                    // other errors
                    if (error.getClass().equals(NoConnectionError.class)) {

                        Toast.makeText(RegistrationPostalCode.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();

                    }
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(RegistrationPostalCode.this, "tn"));
                return params;
            }
        };

        jr.setShouldCache(false);
        mRequestQueue.add(jr);

    }

    /**
     * Any exception thrown by dismiss is caught and ignored, so the response and error callbacks
     * carry on after calling this.
     */
    private void dismissLoading(){

        try{
            loadingDialog.dismiss();

        }
        catch (Exception e){

        }

    }

    /**
     * Each call inflates a new dialog and replaces loadingDialog, so only the dialog from the most
     * recent call can be closed through dismissLoading.
     */
    private void showLoading(){

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(dialogLayout);
        // The back key and taps outside cannot close the dialog; only dismissLoading does.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

    }

    /**
     * Sets up the views and the request queue, reads the extras, chooses whether to fill the form
     * from the server, and attaches the click listeners for the pickers and the next button.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //get instance google analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.registration_postal_main);

        databaseHelper = new DatabaseHelper(this);
        postalDataLoader = new DataSyncHelper(this);

        postalDataLoader.open();

        database = databaseHelper.getReadableDatabase();


        nextButton = (Button) findViewById(R.id.btn_third_step);
        postalCodeInput = (EditText) findViewById(R.id.txt_input_postalcode);
        provinceInput = (EditText) findViewById(R.id.txt_input_provinsi);
        cityInput = (EditText) findViewById(R.id.txt_input_kabkota);
        districtInput = (EditText) findViewById(R.id.txt_input_kecamatan);
        villageInput = (EditText) findViewById(R.id.txt_input_kelurahan);

        // Without focus the fields never raise the keyboard, and their click listeners below
        // become the only way to change them.
        postalCodeInput.setFocusable(false);
        postalCodeInput.setFocusableInTouchMode(false);

        provinceInput.setFocusable(false);
        provinceInput.setFocusableInTouchMode(false);

        cityInput.setFocusable(false);
        cityInput.setFocusableInTouchMode(false);

        districtInput.setFocusable(false);
        districtInput.setFocusableInTouchMode(false);

        villageInput.setFocusable(false);
        villageInput.setFocusableInTouchMode(false);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle("Kode Pos");
        setSupportActionBar(myToolbar);

        appConfig = new MerchantHelper(this);
        // A single queue serves both lookups and is stopped in onDestroy.
        mRequestQueue = Volley.newRequestQueue(this);

        initialPostalCode = getIntent().getStringExtra("kodepos");


        try {

            Log.d("POSTALCODE", " kodepos_intent "+initialPostalCode);
            // getStringExtra returns null when the extra is absent rather than throwing. A null
            // isRegistration then falls to the else branch, because "YA".equals(null) is false.
            isRegistration = getIntent().getStringExtra("registration");

        }
        catch (Exception e) {

            Log.d("POSTALCODE", e.toString());
            isRegistration = "TIDAK";

        }

        // The value "00000000" skips both lookups and leaves the form empty for manual picking.
        if(initialPostalCode.equals("00000000")){

            Log.d("TPPOSTAL", " kodepos_intent "+initialPostalCode);

        }
        else {

            // "YA" looks up by postal code. Any other value looks up by customer only when the
            // stored flag is true, and otherwise does nothing.
            if ("YA".equals(isRegistration)) {

                fetchPostalCodeByCode();

            } else {

                SharedPreferences getSharedPreferencesPostalCode = getSharedPreferences("RegPostalCode", Context.MODE_PRIVATE);

                Boolean isPostalCodeDownloaded = getSharedPreferencesPostalCode.getBoolean("POSTAL_CODE_DATA", false);

                // The flag is set back to false before the lookup, so one true flag leads to one
                // customer lookup; later openings start with an empty form until something sets
                // the flag again.
                if (isPostalCodeDownloaded) {

                    SharedPreferences getSharedPreferencesPostalCodeEditor = getSharedPreferences("RegPostalCode", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editPostalCode = getSharedPreferencesPostalCodeEditor.edit();
                    editPostalCode.putBoolean("POSTAL_CODE_DATA", false);
                    // commit writes synchronously, so the cleared flag is saved before the request
                    // starts.
                    editPostalCode.commit();

                    fetchPostalCodeByCustomer();

                }

            }
        }



        // The province picker has no parent, so it gets "x" for all four ids; every level gets the
        // same fixed "postalcode" extra.
        provinceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String postalCodeV = postalCodeInput.getText().toString();

                Intent sIntent = new Intent(RegistrationPostalCode.this, GetGovernmentData.class);

                sIntent.putExtra("gov", "provinsi");
                sIntent.putExtra("prov_id", "x");
                sIntent.putExtra("kota_id", "x");
                sIntent.putExtra("kec_id", "x");
                sIntent.putExtra("kel_id", "x");

                sIntent.putExtra("postalcode", "10010101");

                startActivityForResult(sIntent, 1011);


            }
        });

        cityInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                String provinceInputV = provinceInput.getText().toString();


                // Each lower picker checks that the fields above it hold text, not that their ids
                // are set; prefill and picks fill the text and the ids together.
                if(provinceInputV.equals("")){

                    Toast.makeText(getApplicationContext(), "Pilih " + "Provinsi", Toast.LENGTH_SHORT).show();
                    return;

                }

                else {

                    String postalCodeV = postalCodeInput.getText().toString();

                    Intent sIntent = new Intent(RegistrationPostalCode.this, GetGovernmentData.class);

                    sIntent.putExtra("gov", "kabkota");
                    // Only the parent ids chosen so far are passed; levels not yet chosen get "x".
                    sIntent.putExtra("prov_id", selectedProvinceId);
                    sIntent.putExtra("kota_id", "x");
                    sIntent.putExtra("kec_id", "x");
                    sIntent.putExtra("kel_id", "x");

                    sIntent.putExtra("postalcode", "10010101");

                    startActivityForResult(sIntent, 1011);


                }


            }
        });

        districtInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String provinceInputV = provinceInput.getText().toString();

                String cityInputV  = cityInput.getText().toString();



                // Checks run top-down, so the toast names the highest empty level.
                if(provinceInputV.equals("")){

                    Toast.makeText(getApplicationContext(), "Pilih " + "Provinsi", Toast.LENGTH_SHORT).show();
                    return;

                }
                else if(cityInputV.equals("")){

                    Toast.makeText(getApplicationContext(), "Pilih " + "Kota", Toast.LENGTH_SHORT).show();
                    return;

                }

                else {

                    String postalCodeV = postalCodeInput.getText().toString();

                    Intent sIntent = new Intent(RegistrationPostalCode.this, GetGovernmentData.class);

                    sIntent.putExtra("gov", "kecamatan");
                    sIntent.putExtra("prov_id", selectedProvinceId);
                    sIntent.putExtra("kota_id", selectedCityId);
                    sIntent.putExtra("kec_id", "x");
                    sIntent.putExtra("kel_id", "x");

                    sIntent.putExtra("postalcode", "10010101");

                    startActivityForResult(sIntent, 1011);


                }


            }
        });

        villageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String provinceInputV = provinceInput.getText().toString();

                String cityInputV  = cityInput.getText().toString();

                String districtInputV  = districtInput.getText().toString();



                // The village picker needs all three fields above it to hold text.
                if(provinceInputV.equals("")){

                    Toast.makeText(getApplicationContext(), "Pilih " + "Provinsi", Toast.LENGTH_SHORT).show();
                    return;

                }
                else if(cityInputV.equals("")){

                    Toast.makeText(getApplicationContext(), "Pilih " + "Kota", Toast.LENGTH_SHORT).show();
                    return;

                }
                else if(districtInputV.equals("")){

                    Toast.makeText(getApplicationContext(), "Pilih " + "Kecamatan", Toast.LENGTH_SHORT).show();
                    return;

                }

                else {

                    String postalCodeV = postalCodeInput.getText().toString();

                    Intent sIntent = new Intent(RegistrationPostalCode.this, GetGovernmentData.class);

                    sIntent.putExtra("gov", "kelurahan");
                    sIntent.putExtra("prov_id", selectedProvinceId);
                    sIntent.putExtra("kota_id", selectedCityId);
                    sIntent.putExtra("kec_id", selectedDistrictId);
                    sIntent.putExtra("kel_id", "x");

                    sIntent.putExtra("postalcode", "10010101");

                    startActivityForResult(sIntent, 1011);


                }


            }
        });



        // Validates the five fields, builds two pipe-joined strings, returns them with RESULT_OK
        // and closes the activity.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("TPPOSTAL", " "+provinceInput.getText().toString() + " " +  selectedProvinceId
                        + " " + cityInput.getText().toString() + " " + selectedCityId
                        + " " + districtInput.getText().toString() + " " + selectedDistrictId
                        + " " + villageInput.getText().toString() + " " + selectedVillageId
                        + " kodePos "+postalCode);

                // Each kind of line break becomes a single space, so "A\r\nB" becomes "A B" and a
                // name stays on one line inside its pipe-joined string.
                postalCodeValue = postalCodeInput.getText().toString().replaceAll("(\r\n|\n\r|\r|\n)", " ");
                provinceValue = provinceInput.getText().toString().replaceAll("(\r\n|\n\r|\r|\n)", " ");
                cityValue = cityInput.getText().toString().replaceAll("(\r\n|\n\r|\r|\n)", " ");
                districtValue = districtInput.getText().toString().replaceAll("(\r\n|\n\r|\r|\n)", " ");
                villageValue = villageInput.getText().toString().replaceAll("(\r\n|\n\r|\r|\n)", " ");

                resultProvinceId = selectedProvinceId;
                resultCityId = selectedCityId;
                resultDistrictId = selectedDistrictId;
                resultVillageId = selectedVillageId;


                // Only the text is checked. An id that is still null is written as "null" in the
                // joined string.
                if(postalCodeValue.equals("")||provinceValue.equals("")||cityValue.equals("")
                        ||districtValue.equals("")||villageValue.equals("")){
                    Toast.makeText(getApplicationContext(),
                            "Silahkan lengkapi data keseluruhan.",
                            Toast.LENGTH_LONG).show();
                }
                else {

                    // Ids run from province down to village, then postalCode (the field, not the
                    // text box), for example "P|C|D|V|code".
                    String kode_address = selectedProvinceId+"|"+selectedCityId+"|"+selectedDistrictId+"|"+selectedVillageId+"|"+postalCode;

                    // Names run in the reverse order, from village up to province, followed by the
                    // postal code text.
                    String name_address = villageValue + "|" + districtValue + "|" + cityValue + "|" + provinceValue + "|" + postalCodeValue;

                    //Send user to result

                    Intent data = new Intent();
                    data.putExtra("result", kode_address);
                    data.putExtra("gov_nama", name_address);

                    // The caller gets both extras through its own onActivityResult with RESULT_OK.
                    setResult(RESULT_OK, data);
                    finish();

                }

            }
        });


    }

    @Override
    protected void onPause() {

        super.onPause();


    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatcher threads, so requests still queued are not sent
        // once the activity goes away.
        mRequestQueue.stop();
        super.onDestroy();
    }
}
