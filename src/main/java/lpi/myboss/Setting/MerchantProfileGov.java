/*
 * Lets the user choose a government region (province, kabupaten/kota, kecamatan, kelurahan) with
 * its postal code, sends the choice to a server, and stores the postal code the server returns in
 * the local settings table. In onCreate the five region fields are made read-only, and the current
 * region is loaded from the server to prefill them unless the intent's "kodepos" extra is
 * "00000000". Tapping a field opens GetGovernmentData with request code 1011 and the parent IDs
 * picked so far; onActivityResult reads the chosen level from the result code and clears every
 * level below it. The Next button checks that all five fields are filled and then calls
 * requestPostalCode, whose success path calls updatePostalCode, which writes to SQLite and
 * finishes. The selected*Id fields and postalCode are the state shared by the loader, the picker
 * results and the submit request.
 */
package lpi.myboss.Setting;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import lpi.myboss.Register.GetGovernmentData;
import maintenance.MaintenanceChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

/**
 * Activity for editing the merchant's postal code; the region fields are filled either by the
 * server prefill or by picker results, never by typing.
 */
public class MerchantProfileGov extends AppCompatActivity {
    private Button nextButton;
    /**
     * Only the five region and postal inputs are used; the shop name and address inputs are bound
     * only so onCreate can hide them.
     */
    EditText postalCodeInput, provinceInput, kabupatenInput, shopAddressInput, shopNameInput, kecamatanInput, kelurahanInput;
    ImageView placeImage;
    /**
     * The *Text strings hold the field text, with line breaks flattened, captured when Next is
     * pressed. The selected*Id fields and postalCode are the current choice sent to the server.
     * The api* fields hold the last values parsed by fetchProvinces.
     */
    String postalCodeText, provinceText, kabupatenText, kecamatanText, kelurahanText,
            postalCode, selectedProvinceId, selectedKabupatenId, selectedKecamatanId, selectedKelurahanId,
            apiProvinceId, apiProvinceName, apiKabupatenId, apiKabupatenName, apiKecamatanId, apiKecamatanName, apiKelurahanId, apiKelurahanName, apiPostalCode;
    DatabaseHelper dbHelper;
    /**
     * Handle from dbHelper that updatePostalCode writes the new postal code through.
     */
    SQLiteDatabase database;
    MerchantHelper appUtils;

    /**
     * Replaced by a new dialog on each showLoading call and closed only by dismissLoading.
     */
    Dialog loadingDialog;
    private DataSyncHelper regionDataHelper;

    CheckBox locationCheckBox, postalCheckBox;

    /**
     * The saved IDs are copies of the selected IDs taken when Next is pressed; initialPostalCode
     * is the "kodepos" intent extra that decides whether the form is prefilled.
     */
    String savedKabupatenId, savedKecamatanId, savedKelurahanId, provinceIdToSave, initialPostalCode;

    /**
     * Shows the blocking loader and posts the customer number to the customer-info URL. On status
     * "OK", each entry in the "message" array overwrites the api* fields, the selected IDs,
     * postalCode and all five inputs, so when there are several entries the last one wins. Every
     * path closes the loader: OK with or without entries, any other status, a parse error, or a
     * network error.
     */
    private void fetchProvinces() {
        showLoading();
        RequestQueue queue = getRequestQueue();
        HashMap<String, String> loginMap = new HashMap<>();
        loginMap.put("zxcvcode", "YOUR_ZXCV_CODE");
        // The customer number is read from stored merchant data under "idm"; the same key feeds
        // requestPostalCode.
        loginMap.put("cust_no", MerchantHelper.getMerchantData(MerchantProfileGov.this, "idm"));

        Request<JSONObject> calReq = new JsonObjectRequest(
                Request.Method.POST, MerchantHelper.replaceBaseUrl(MerchantProfileGov.this, MerchantHelper.governmentCustomerInfoUrl), new JSONObject(loginMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    if (status.equals("OK")) {
                        dismissLoading();
                        JSONArray jsonArray = response.getJSONArray("message");
                        // An empty array leaves the fields blank and the selected IDs unset, so
                        // the user must pick every level by hand.
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    apiProvinceId = obj.getString("id_prov");
                                    apiProvinceName = obj.getString("nama_provinsi");

                                    apiKabupatenId = obj.getString("id_kab");
                                    apiKabupatenName = obj.getString("nama_kabupaten");

                                    apiKecamatanId = obj.getString("id_kec");
                                    apiKecamatanName = obj.getString("nama_kecamatan");

                                    apiKelurahanId = obj.getString("id_kel");
                                    apiKelurahanName = obj.getString("nama_kelurahan");

                                    apiPostalCode = obj.getString("postal_code");
                                    // The parsed values are copied into the selection state so
                                    // that pressing Next without further picks resubmits the
                                    // loaded region as it is.
                                    postalCode = apiPostalCode;
                                    selectedProvinceId = apiProvinceId;
                                    selectedKabupatenId = apiKabupatenId;
                                    selectedKecamatanId = apiKecamatanId;
                                    selectedKelurahanId = apiKelurahanId;

                                    postalCodeInput.setText(apiPostalCode);
                                    provinceInput.setText(apiProvinceName);
                                    kabupatenInput.setText(apiKabupatenName);
                                    kecamatanInput.setText(apiKecamatanName);
                                    kelurahanInput.setText(apiKelurahanName);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            dismissLoading();
                        }
                    } else {
                        // On a status other than "OK", only the kelurahan is cleared; its empty
                        // text then blocks the Next check until a kelurahan is picked again.
                        dismissLoading();
                        selectedKelurahanId = null;
                        kelurahanInput.setText("");
                    }
                } catch (JSONException e) {
                    dismissLoading();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoading();
                Log.d("error nih ", error.toString());
                // Only errors without a server response are handled. A timeout passes silently, a
                // lost connection shows a toast, and an error response from the server shows
                // nothing.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        // timeouts are ignored silently
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(MerchantProfileGov.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            // Each request carries the key header, read from merchant data under "tn";
            // requestPostalCode sends the same header.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(MerchantProfileGov.this, "tn"));
                return headers;
            }


        };
        // Turning off Volley's cache makes every POST reach the server instead of being answered
        // from a cached response.
        calReq.setShouldCache(false);
        queue.add(calReq);

    }

    /**
     * Created on first use by getRequestQueue and shared by both requests; onDestroy stops it and
     * sets it back to null.
     */
    private RequestQueue requestQueue;

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Any exception from dismiss is swallowed, including a NullPointerException when no dialog has
     * been shown yet, so callers can dismiss on every path without checks.
     */
    private void dismissLoading() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * The dialog cannot be cancelled by the back key or by an outside touch, so the screen stays
     * blocked until dismissLoading runs.
     */
    private void showLoading() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(v);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Posts the current selection to the update URL. A selected ID or postalCode that is still
     * null is dropped from the body, because JSONObject.put removes a key when its value is null.
     * No loader is shown for this request, so Next can be pressed again while it is pending.
     */
    private void requestPostalCode() {
        RequestQueue queue = getRequestQueue();
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("zxcvcode", "YOUR_ZXCV_CODE");
            jsonBody.put("cust_no", MerchantHelper.getMerchantData(MerchantProfileGov.this,"idm"));
            jsonBody.put("kodeProvinsi", selectedProvinceId);
            jsonBody.put("kodeKabKota", selectedKabupatenId);
            jsonBody.put("kodeKecamatan", selectedKecamatanId);
            jsonBody.put("kodeKelurahan", selectedKelurahanId);
            // postalCode is assigned by a kelurahan pick (result 1015) or by the region loaded
            // in fetchProvinces.
            jsonBody.put("kodePos", postalCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final Request<JSONObject> calReq = new JsonObjectRequest(
                Request.Method.POST, MerchantHelper.replaceBaseUrl(MerchantProfileGov.this,MerchantHelper.governmentCustomerUpdateUrl), jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    // On "OK", each entry in the array is passed to updatePostalCode. On "ERR",
                    // the screen closes without saving anything locally. Any other status leaves
                    // the screen open with no message.
                    if (status.equals("OK")) {
                        JSONArray jsonArray = response.getJSONArray("message");
                        if (jsonArray.length() != 0) {
                            for (int i = 0; i < jsonArray.length(); i++) { //looping
                                try {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    String id_prov = obj.getString("id_prov");
                                    String nama_provinsi = obj.getString("nama_provinsi");
                                    String id_kab = obj.getString("id_kab");
                                    String nama_kabupaten = obj.getString("nama_kabupaten");
                                    String id_kec = obj.getString("id_kec");
                                    String nama_kecamatan = obj.getString("nama_kecamatan");
                                    String id_kel = obj.getString("id_kel");
                                    String nama_kelurahan = obj.getString("nama_kelurahan");
                                    String postal_code = obj.getString("postal_code");
                                    Log.d("RESGOV", "government id_prov " + id_prov + " nama_provinsi " + nama_provinsi
                                    + " id_kab " + id_kab + " nama_kabupaten " + nama_kabupaten + " id_kec " + id_kec + " nama_kecamatan " + nama_kecamatan + " id_kel " + id_kel + " nama_kelurahan " + nama_kelurahan + " postal_code " + postal_code);
                                    // The postal code saved is the one the server returns, not the
                                    // text shown in the field; the first call already finishes the
                                    // activity.
                                    updatePostalCode(postal_code);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (status.equals("ERR")){
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error nih ", error.toString());
                // Unlike the prefill request, a timeout here shows a failure toast, and so does
                // any error that has a server response.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(MerchantProfileGov.this, "Gagal update kode pos", Toast.LENGTH_SHORT).show();
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(MerchantProfileGov.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MerchantProfileGov.this, "Gagal update kode pos", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(MerchantProfileGov.this, "tn"));
                return headers;
            }
        };
        calReq.setShouldCache(false);
        queue.add(calReq);

    }

    /**
     * Encrypts the postal code with MerchantHelper, writes it to column text1 of the tabel_setting
     * row whose kode is 'cust_postal_code', shows a success toast and closes the screen.
     */
    private void updatePostalCode(String postal_code) {
        String encodedPostalCode = MerchantHelper.encryptString(this, postal_code);
        // Each single quote is doubled so the encrypted value stays inside the SQL string literal;
        // for example, ab'c becomes ab''c.
        if (encodedPostalCode.contains("'")) {
            encodedPostalCode = encodedPostalCode.replaceAll("'", "''");
        }
        database.execSQL("UPDATE tabel_setting SET text1='" + encodedPostalCode + "' WHERE kode ='cust_postal_code'");
        Toast.makeText(MerchantProfileGov.this, "Berhasil update kode pos", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("LOKASI", requestCode + " " + resultCode + " " + data);
        if (requestCode == 1011) {
            String name;
            if (resultCode == 1012) {
                provinceInput.setText("");
                kabupatenInput.setText("");
                kecamatanInput.setText("");
                kelurahanInput.setText("");

                // Each ID is set to null and then read from the result extras; if an extra is
                // missing, the ID stays null and requestPostalCode leaves that key out.
                selectedProvinceId = null;
                selectedKabupatenId = null;
                selectedKecamatanId = null;
                selectedKelurahanId = null;
                postalCodeInput.setText("");
                postalCode = null;

                selectedProvinceId = data.getStringExtra("s_prov_id");
                name = data.getStringExtra("s_prov_name");
                // Appending after setText("") leaves the field holding just the returned name.
                provinceInput.append(name);
            } else if (resultCode == 1013) {
                kabupatenInput.setText("");
                kecamatanInput.setText("");
                kelurahanInput.setText("");

                selectedKabupatenId = null;
                selectedKecamatanId = null;
                selectedKelurahanId = null;
                postalCodeInput.setText("");
                postalCode = null;

                selectedKabupatenId = data.getStringExtra("s_kota_id");
                name = data.getStringExtra("s_kota_name");
                kabupatenInput.append(name);
            } else if (resultCode == 1014) {
                kecamatanInput.setText("");
                kelurahanInput.setText("");

                selectedKecamatanId = null;
                selectedKelurahanId = null;
                postalCodeInput.setText("");
                postalCode = null;

                selectedKecamatanId = data.getStringExtra("s_kec_id");
                name = data.getStringExtra("s_kec_name");
                kecamatanInput.append(name);
            } else if (resultCode == 1015) {
                kelurahanInput.setText("");
                selectedKelurahanId = null;
                postalCodeInput.setText("");
                postalCode = null;

                selectedKelurahanId = data.getStringExtra("s_kel_id");
                name = data.getStringExtra("s_kel_name");
                // Only a kelurahan result carries a postal code, so the postal field is filled
                // again only after all four levels have been picked.
                postalCode = data.getStringExtra("s_postalcode");

                postalCodeInput.append(postalCode);
                kelurahanInput.append(name);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.reg2_shop_main);

        MaintenanceChecker maintenanceChecker = new MaintenanceChecker(this);
        // Runs the maintenance check before the form is set up.
        maintenanceChecker.checkMaintenance();
        dbHelper = new DatabaseHelper(this);
        regionDataHelper = new DataSyncHelper(this);

        regionDataHelper.open();

        // updatePostalCode issues its UPDATE through this handle.
        database = dbHelper.getReadableDatabase();

        nextButton = (Button) findViewById(R.id.btn_third_step);
        postalCodeInput = (EditText) findViewById(R.id.txt_input_postalcode);
        provinceInput = (EditText) findViewById(R.id.txt_input_provinsi);
        kabupatenInput = (EditText) findViewById(R.id.txt_input_kabkota);
        kecamatanInput = (EditText) findViewById(R.id.txt_input_kecamatan);
        kelurahanInput = (EditText) findViewById(R.id.txt_input_kelurahan);

        shopNameInput = (EditText) findViewById(R.id.txt_input_nama_toko);
        shopAddressInput = (EditText) findViewById(R.id.txt_input_alamat_toko);
        EditText locationInput = (EditText) findViewById(R.id.txt_lokasi_maps);


        placeImage = (ImageView) findViewById(R.id.place_toko);

        // The layout also holds shop name, address, map location and image views; they are hidden
        // here because this screen edits only the region and postal code.
        locationInput.setVisibility(View.GONE);
        shopNameInput.setVisibility(View.GONE);
        shopAddressInput.setVisibility(View.GONE);
        placeImage.setVisibility(View.GONE);

        locationCheckBox = (CheckBox) findViewById(R.id.cBl);
        postalCheckBox = (CheckBox) findViewById(R.id.cBp);

        // The region fields cannot take focus, so a tap runs the click listener instead of opening
        // the keyboard, and their text changes only through the prefill or picker results.
        postalCodeInput.setFocusable(false);
        postalCodeInput.setFocusableInTouchMode(false);

        provinceInput.setFocusable(false);
        provinceInput.setFocusableInTouchMode(false);

        kabupatenInput.setFocusable(false);
        kabupatenInput.setFocusableInTouchMode(false);

        kecamatanInput.setFocusable(false);
        kecamatanInput.setFocusableInTouchMode(false);

        kelurahanInput.setFocusable(false);
        kelurahanInput.setFocusableInTouchMode(false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Kode Pos");
        setSupportActionBar(toolbar);

        appUtils = new MerchantHelper(this);

        // "00000000" skips the prefill and leaves the form empty; any other value loads the stored
        // region from the server.
        initialPostalCode = getIntent().getStringExtra("kodepos");

        if (initialPostalCode.equals("00000000")) {
            Log.d("TPPOSTAL", " kodepos_intent " + initialPostalCode);
        } else {
            fetchProvinces();
        }

        // A province pick needs no parent, so every ID extra is "x". The same fixed "postalcode"
        // value is sent on every picker launch.
        provinceInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MerchantProfileGov.this, GetGovernmentData.class);

                intent.putExtra("gov", "provinsi");
                intent.putExtra("prov_id", "x");
                intent.putExtra("kota_id", "x");
                intent.putExtra("kec_id", "x");
                intent.putExtra("kel_id", "x");

                intent.putExtra("postalcode", "10010101");
                startActivityForResult(intent, 1011);
            }
        });

        // The parent check looks at the field text, not the selected ID; a blank province shows a
        // prompt instead of opening the picker.
        kabupatenInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String provinceText = provinceInput.getText().toString();

                if (provinceText.equals("")) {
                    Toast.makeText(getApplicationContext(), "Pilih Provinsi", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(MerchantProfileGov.this, GetGovernmentData.class);

                    intent.putExtra("gov", "kabkota");
                    intent.putExtra("prov_id", selectedProvinceId);
                    intent.putExtra("kota_id", "x");
                    intent.putExtra("kec_id", "x");
                    intent.putExtra("kel_id", "x");

                    intent.putExtra("postalcode", "10010101");
                    startActivityForResult(intent, 1011);
                }

            }
        });

        // Requires both the province and the kabupaten text, and passes both parent IDs so the
        // picker can narrow its kecamatan list.
        kecamatanInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String provinceText = provinceInput.getText().toString();
                String kabupatenText = kabupatenInput.getText().toString();

                if (provinceText.equals("")) {
                    Toast.makeText(getApplicationContext(), "Pilih Provinsi", Toast.LENGTH_SHORT).show();
                } else if (kabupatenText.equals("")) {
                    Toast.makeText(getApplicationContext(), "Pilih Kota", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(MerchantProfileGov.this, GetGovernmentData.class);
                    intent.putExtra("gov", "kecamatan");
                    intent.putExtra("prov_id", selectedProvinceId);
                    intent.putExtra("kota_id", selectedKabupatenId);
                    intent.putExtra("kec_id", "x");
                    intent.putExtra("kel_id", "x");

                    intent.putExtra("postalcode", "10010101");
                    startActivityForResult(intent, 1011);
                }

            }
        });

        // Requires all three parent fields to be filled; the picker's result, code 1015, is the
        // only one that also returns the postal code.
        kelurahanInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String provinceText = provinceInput.getText().toString();
                String kabupatenText = kabupatenInput.getText().toString();
                String kecamatanText = kecamatanInput.getText().toString();
                if (provinceText.equals("")) {
                    Toast.makeText(getApplicationContext(), "Pilih Provinsi", Toast.LENGTH_SHORT).show();
                } else if (kabupatenText.equals("")) {
                    Toast.makeText(getApplicationContext(), "Pilih Kota", Toast.LENGTH_SHORT).show();
                } else if (kecamatanText.equals("")) {
                    Toast.makeText(getApplicationContext(), "Pilih Kecamatan", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(MerchantProfileGov.this, GetGovernmentData.class);
                    intent.putExtra("gov", "kelurahan");
                    intent.putExtra("prov_id", selectedProvinceId);
                    intent.putExtra("kota_id", selectedKabupatenId);
                    intent.putExtra("kec_id", selectedKecamatanId);
                    intent.putExtra("kel_id", "x");

                    intent.putExtra("postalcode", "10010101");
                    startActivityForResult(intent, 1011);
                }

            }
        });

        // Flattens every line break into a space (the pattern covers \r\n, \n\r, \r and \n, so
        // "a\r\nb" becomes "a b"), snapshots the selected IDs and requires all five fields to be
        // non-empty. The check uses the field text, while the request sends the IDs and
        // postalCode.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TPPOSTAL", " " + provinceInput.getText().toString() + " " + selectedProvinceId + " "
                        + kabupatenInput.getText().toString() + " " + selectedKabupatenId + " "
                        + kecamatanInput.getText().toString() + " " + selectedKecamatanId + " "
                        + kelurahanInput.getText().toString() + " " + selectedKelurahanId + " " + "kodePos " + postalCode);
                postalCodeText = postalCodeInput.getText().toString().replaceAll("(\r\n|\n\r|\r|\n)", " ");
                provinceText = provinceInput.getText().toString().replaceAll("(\r\n|\n\r|\r|\n)", " ");
                kabupatenText = kabupatenInput.getText().toString().replaceAll("(\r\n|\n\r|\r|\n)", " ");
                kecamatanText = kecamatanInput.getText().toString().replaceAll("(\r\n|\n\r|\r|\n)", " ");
                kelurahanText = kelurahanInput.getText().toString().replaceAll("(\r\n|\n\r|\r|\n)", " ");

                provinceIdToSave = selectedProvinceId;
                savedKabupatenId = selectedKabupatenId;
                savedKecamatanId = selectedKecamatanId;
                savedKelurahanId = selectedKelurahanId;

                if (postalCodeText.equals("") ||
                        provinceText.equals("") ||
                        kabupatenText.equals("") ||
                        kecamatanText.equals("") ||
                        kelurahanText.equals("")
                    ) { //Wajib isi
                    Toast.makeText(getApplicationContext(), "Silahkan lengkapi data keseluruhan.", Toast.LENGTH_LONG).show();
                } else {
                    requestPostalCode();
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
        // Stopping the queue halts its dispatchers so queued requests are not processed after the
        // screen is gone; setting it to null makes any later getRequestQueue call build a new
        // queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

}
