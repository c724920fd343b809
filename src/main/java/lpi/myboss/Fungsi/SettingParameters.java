/*
 * Runs one location-related check on behalf of its caller and returns the outcome through
 * setResult with code 177 and the string extras status, pesan, jenis and fake. The jenis extra
 * picks the check: the GPS_LOCATION or FAKE_GPS entry of a server-side parameter list, or only the
 * location permission. loadParameters goes through getParamsLastUpdate, which either POSTs for a
 * new list with requestParameters (saving it to a file and stamping the time) or reads the saved
 * file with readDataParameters. Both scan the list's "message" array in the same way. An enabled
 * GPS_LOCATION entry leads to checkGpsPermission, and once permission is held the flow runs again
 * for FAKE_GPS.
 */
package lpi.myboss.Fungsi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import app.misi2.QuestionStore;

import lpi.myboss.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;
import app.util2.WhitelistChecker;

public class SettingParameters extends Activity {
    /**
     * Replaced in onCreate by the caller's jenis extra, and sent back unchanged in the jenis extra
     * of every status "1" result.
     */
    String jenis = "-";
    /**
     * Must be created in onCreate before loadParameters runs, because getParamsLastUpdate calls it
     * to decide between the network and the saved file.
     */
    WhitelistChecker whitelistChecker;

    /**
     * Log tag for most messages here; the save step logs under its own tag instead.
     */
    String tag = "PRMTRS";

    /**
     * Both callbacks run on the main thread after the request ends, and each path that decides the
     * outcome ends with setResult(177) and finish(). data_params is the setting id searched for,
     * either "GPS_LOCATION" or "FAKE_GPS".
     */
    private void requestParameters(final String data_params)
    {
        // Each call builds its own queue, and both callbacks stop it, so its threads end after
        // this single request.
        final RequestQueue requestQueue = Volley.newRequestQueue(SettingParameters.this);

        // The request body is a JSON object built from this map: two values read from merchant
        // data under the keys idm and nh, plus a fixed versionkey string.
        Map<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        params.put("versionkey", "3.0.250219.0");
        // POST to the settings-parameter URL after MerchantHelper.replaceBaseUrl has rewritten its
        // base.
        Request<JSONObject> stringRequest = new JsonObjectRequest(com.android.volley.Request.Method.POST, MerchantHelper.replaceBaseUrl(this, MerchantHelper.settingsParameterUrl), new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The queue served only this request, so it is stopped before the response
                        // is handled.
                        requestQueue.stop();
                        // response
                        Boolean status_response = false;
                        try {
                            // getString throws JSONException when "status" is missing, which sends
                            // control to the outer catch and returns the "[EXC]" error result.
                            status_response = response.getString("status").equals("OK");
                            if(!status_response){
                                Log.d(tag,"inquiry pelanggan gagal");
                                // Any status other than exactly "OK" returns status "2" with jenis
                                // "error", and nothing is saved.
                                Intent output = new Intent(SettingParameters.this, MainActivity.class);
                                output.putExtra("status","2");
                                output.putExtra("pesan","Proses Data Gagal [ERR]");
                                output.putExtra("jenis","error");
                                output.putExtra("fake","0"); // add fake
                                setResult(177,output);
                                finish();
                                return;
                            }
                            //save
                            try {
                               Log.d("TPPARAMETERS","Save Parameters");
                               // The whole response is saved, status and message array included,
                               // which is exactly what readDataParameters later reads back from
                               // the same file name.
                               String json = String.valueOf(response);
                               String fileName = "tokopintar_parameters";

                                QuestionStore.writeFile(SettingParameters.this, fileName, json);

                                // The time of this save goes to the date_parameters key in
                                // MerchantInfo, the same key getParamsLastUpdate passes to
                                // isDataFresh, so the next runs read the file while that check
                                // allows it.
                                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                                String date = df.format(new Date());

                                SharedPreferences settings1 = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = settings1.edit();
                                editor1.putString("date_parameters",date);
                                // commit writes synchronously, so the stamp is stored before the
                                // list is scanned. A failure in this block is only logged and the
                                // scan below still runs.
                                editor1.commit();
                            }
                            catch(Exception e){
                                Log.d("TPPARAMETERS",e.toString());
                            }

                            // A missing "message" array throws JSONException and goes to the outer
                            // catch ("[EXC]").
                            JSONArray jsonArray = response.getJSONArray("message");
                            // With an empty array nothing is found, and the activity stays open
                            // with no result set.
                            if (jsonArray.length() == 0) {
                                return;
                            }

                            // Each entry is checked only against the requested id, so the order of
                            // entries does not matter when the ids are unique.
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                try {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    String obj_setting_name_id = obj.getString("setting_name_id");
                                    // The value is not used, but getString throws when
                                    // setting_name is missing, so such an entry goes to the
                                    // per-entry catch like one missing any other field.
                                    obj.getString("setting_name");
                                    String obj_status = obj.getString("status");
                                    String obj_message = obj.getString("pesan");

                                    Log.d(tag, " JSONObject data_params " + data_params);
                                    Log.d(tag, " JSONObject obj_setting_name_id " + obj_setting_name_id);
                                    Log.d(tag, " JSONObject obj_status " + obj_status);
                                    // For GPS_LOCATION a status of exactly "FALSE" ends the flow
                                    // with the server's message. Any other status, for example
                                    // "TRUE", moves on to the permission check.
                                    if (data_params.equals("GPS_LOCATION"))
                                    {
                                        Log.d(tag, " data_params " + data_params);
                                        if (obj_setting_name_id.equals("GPS_LOCATION")) {
                                            Log.d(tag, " obj_setting_name_id == " + obj_setting_name_id);
                                            if (obj_status.equals("FALSE")) {
                                                Log.d(tag, " obj_status == " + obj_status);
                                                Intent output = new Intent(SettingParameters.this, MainActivity.class);
                                                output.putExtra("status", "1");
                                                output.putExtra("pesan", obj_message);
                                                output.putExtra("jenis", jenis);
                                                output.putExtra("fake", "0"); // add fake
                                                setResult(177, output);
                                                finish();
                                            } else {
                                                Log.d(tag, " obj_status != " + obj_status);
                                                // If permission is already held, this starts
                                                // loadParameters("FAKE_GPS"), so a GPS_LOCATION
                                                // request finally returns the FAKE_GPS result.
                                                // Otherwise a dialog is shown and the activity
                                                // waits.
                                                checkGpsPermission();
                                            }
                                        }
                                    }

                                    // Both FAKE_GPS branches return status "1" and the server
                                    // message. Only fake differs: "0" when the entry's status is
                                    // "FALSE", and "1" for any other value.
                                    if (data_params.equals("FAKE_GPS")){
                                        if (obj_setting_name_id.equals("FAKE_GPS")) {
                                            if (obj_status.equals("FALSE")) {
                                                Intent output = new Intent(SettingParameters.this, MainActivity.class);
                                                output.putExtra("status", "1");
                                                output.putExtra("pesan", obj_message);
                                                output.putExtra("jenis", jenis);
                                                output.putExtra("fake", "0"); // add fake
                                                setResult(177, output);
                                            } else {
                                                Intent output = new Intent(SettingParameters.this, MainActivity.class);
                                                output.putExtra("status", "1");
                                                output.putExtra("pesan", obj_message);
                                                output.putExtra("jenis", jenis);
                                                output.putExtra("fake", "1"); // add fake
                                                setResult(177, output);
                                            }

                                            // finish() is shared by both branches, so a matching
                                            // FAKE_GPS entry always ends the activity whatever its
                                            // status.
                                            finish();
                                        }
                                    }

                                } catch (JSONException e) {
                                    // An entry missing a field returns status "2" with "Proses
                                    // Data Gagal", without a suffix, which tells it apart from the
                                    // "[ERR]" and "[EXC]" failures.
                                    e.printStackTrace();
                                    Intent output = new Intent(SettingParameters.this, MainActivity.class);
                                    output.putExtra("status","2");
                                    output.putExtra("pesan","Proses Data Gagal");
                                    output.putExtra("jenis","error");
                                    output.putExtra("fake","0"); // add fake
                                    setResult(177,output);
                                    finish();
                                }

                            }

                        } catch (JSONException e) {
                            // Reached when status or message is missing or the message array can't
                            // be read; returns the "[EXC]" error.
                            e.printStackTrace();
                            Intent output = new Intent(SettingParameters.this, MainActivity.class);
                            output.putExtra("status","2");
                            output.putExtra("pesan","Proses Data Gagal [EXC]");
                            output.putExtra("jenis","error");
                            output.putExtra("fake","0"); // add fake
                            setResult(177,output);
                            finish();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Also stops the per-call queue, so nothing is left running after a failed
                        // request.
                        requestQueue.stop();
                        Log.d(tag, "error nih " + error.toString());
                        try {
                            // Any Volley error, such as a timeout, an HTTP error code or a parse
                            // failure, returns status "2" with "[RTO]". A failure while building
                            // the result is only logged.
                            Intent output = new Intent(SettingParameters.this, MainActivity.class);
                            output.putExtra("status","2");
                            output.putExtra("pesan","Proses Data Gagal [RTO]");
                            output.putExtra("jenis","error");
                            output.putExtra("fake","0"); // add fake
                            setResult(177,output);
                            finish();
                        }
                        catch(Exception e){
                            Log.d(tag,e.toString());
                        }
                    }
                })
        {

            // Sends one header whose value comes from merchant data under the key tn.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(SettingParameters.this, "tn") );
                return params;
            }
        };
        // Volley's response cache is turned off, so every call reaches the server; reuse is
        // handled by the saved file and its date stamp instead.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);


    }


    /**
     * Single entry point for both setting checks; checkGpsPermission and
     * onRequestPermissionsResult also use it to start the FAKE_GPS check.
     */
    private void loadParameters(String data_params){
        getParamsLastUpdate(data_params);
    }


    /**
     * Permission counts as held when either coarse or fine location is granted; the dialog appears
     * only when both are missing. Example: coarse granted and fine denied gives false && true, so
     * the FAKE_GPS check runs.
     */
    private void checkGpsPermission(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d(tag, " GPS PERMISSION GRANTED !coarseLocationAccepted or !fineLocationAccepted ");
            // "Izinkan" asks the system for both permissions; the answer arrives in
            // onRequestPermissionsResult.
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Akses GPS");
            alertDialog.setMessage("Aplikasi membutuhan akses GPS. Anda harus mengijinkan aplikasi untuk mengakses GPS, cara manual silahkan ke Menu Setting -> Manajer Aplikasi -> BERSAMA dan perbolehkan semua permission yang dibutuhkan BERSAMA");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Izinkan", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    requestGpsPermission();
                }
            });
            // "Lewati" only closes the dialog, so the activity stays open with no result set.
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Lewati", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } else {
            Log.d(tag, " JSONObject data_params SET FAKE_GPS");
            loadParameters("FAKE_GPS");

        }
    }


    /**
     * From API 23 the framework's own requestPermissions is called, below 23 the compat helper.
     * Both ask for coarse and fine together with code 1.
     */
    private void requestGpsPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] PERMISSIONS = {android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};
            requestPermissions(PERMISSIONS, 1);
        }
        else{
            String[] PERMISSIONS = {android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }

    private void getParamsLastUpdate(String data_params){
        // isDataFresh returns a string rather than a boolean; only the exact value "FALSE"
        // triggers a new request, and any other value uses the saved file.
        String last_update_data = whitelistChecker.isDataFresh(this,"date_parameters");
        Log.d(tag,"SETTING PARAMETERS getParamsLastUpdate : last_update_data " + last_update_data);
        if(last_update_data.equals("FALSE")) {
            Log.d(tag, "SETTING PARAMETERS getParamsLastUpdate : ApiInquiryParameters ");
            requestParameters(data_params);

        }
        else{
            Log.d(tag, "SETTING PARAMETERS getParamsLastUpdate : readDataParameters ");
            readDataParameters(data_params);

        }

    }

    /**
     * Same checks and results as the response handler in requestParameters, but on the saved copy,
     * without a network call or a new date stamp.
     */
    private void readDataParameters(String data_params) {
        try {
            // If reading or parsing the file throws anything other than a JSONException from the
            // inner block, the outer catch returns status "2" with "[EXC]".
            JSONObject response = QuestionStore.readJsonFile(SettingParameters.this, "tokopintar_parameters");
            Boolean status_response = false;
            try {
                // The saved copy is checked again because it is the raw response, though
                // requestParameters only saves responses whose status was "OK".
                status_response = response.getString("status").equals("OK");
                if(!status_response){
                    Log.d(tag,"inquiry pelanggan gagal");
                    Intent output = new Intent(SettingParameters.this, MainActivity.class);
                    output.putExtra("status","2");
                    output.putExtra("pesan","Proses Data Gagal [ERR]");
                    output.putExtra("jenis","error");
                    output.putExtra("fake","0"); // add fake
                    setResult(177,output);
                    finish();
                    return;
                }
                JSONArray jsonArray = response.getJSONArray("message");
                // An empty array here also leaves the activity open without a result.
                if (jsonArray.length() == 0) {
                    return;
                }

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    try {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String obj_setting_name_id = obj.getString("setting_name_id");
                        obj.getString("setting_name");
                        String obj_status = obj.getString("status");
                        String obj_message = obj.getString("pesan");

                        Log.d(tag, " JSONObject data_params " + data_params);
                        Log.d(tag, " JSONObject obj_setting_name_id " + obj_setting_name_id);
                        Log.d(tag, " JSONObject obj_status " + obj_status);
                        // Same rule as the network path: "FALSE" ends with the message, anything
                        // else goes to the permission check.
                        if (data_params.equals("GPS_LOCATION"))
                        {
                            Log.d(tag, " data_params " + data_params);
                            if (obj_setting_name_id.equals("GPS_LOCATION")) {
                                Log.d(tag, " obj_setting_name_id == " + obj_setting_name_id);
                                if (obj_status.equals("FALSE")) {
                                    Log.d(tag, " obj_status == " + obj_status);
                                    Intent output = new Intent(SettingParameters.this, MainActivity.class);
                                    output.putExtra("status", "1");
                                    output.putExtra("pesan", obj_message);
                                    output.putExtra("jenis", jenis);
                                    output.putExtra("fake", "0"); // add fake
                                    setResult(177, output);
                                    finish();
                                } else {
                                    Log.d(tag, " obj_status != " + obj_status);
                                    // With permission held this calls loadParameters("FAKE_GPS"),
                                    // which checks freshness again and may still read this same
                                    // file.
                                    checkGpsPermission();
                                }
                            }
                        }

                        // fake is "0" for status "FALSE" and "1" otherwise; both return status
                        // "1".
                        if (data_params.equals("FAKE_GPS")){
                            if (obj_setting_name_id.equals("FAKE_GPS")) {
                                if (obj_status.equals("FALSE")) {
                                    Intent output = new Intent(SettingParameters.this, MainActivity.class);
                                    output.putExtra("status", "1");
                                    output.putExtra("pesan", obj_message);
                                    output.putExtra("jenis", jenis);
                                    output.putExtra("fake", "0"); // add fake
                                    setResult(177, output);
                                } else {
                                    Intent output = new Intent(SettingParameters.this, MainActivity.class);
                                    output.putExtra("status", "1");
                                    output.putExtra("pesan", obj_message);
                                    output.putExtra("jenis", jenis);
                                    output.putExtra("fake", "1"); // add fake
                                    setResult(177, output);
                                }

                                finish();
                            }
                        }

                    } catch (JSONException e) {
                        // Per-entry failures return status "2" with no suffix, as in the network
                        // path.
                        e.printStackTrace();
                        Intent output = new Intent(SettingParameters.this, MainActivity.class);
                        output.putExtra("status","2");
                        output.putExtra("pesan","Proses Data Gagal");
                        output.putExtra("jenis","error");
                        output.putExtra("fake","0"); // add fake
                        setResult(177,output);
                        finish();
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                Intent output = new Intent(SettingParameters.this, MainActivity.class);
                output.putExtra("status","2");
                output.putExtra("pesan","Proses Data Gagal [EXC]");
                output.putExtra("jenis","error");
                output.putExtra("fake","0"); // add fake
                setResult(177,output);
                finish();
            }

        }
        catch(Exception e){
            // Catches failures from readJsonFile itself, for example when no saved file exists
            // yet.
            Log.d(tag,"readDataParameters : 7, Exception "+e.toString());
            Intent output = new Intent(SettingParameters.this, MainActivity.class);
            output.putExtra("status","2");
            output.putExtra("pesan","Proses Data Gagal [EXC]");
            output.putExtra("jenis","error");
            output.putExtra("fake","0"); // add fake
            setResult(177,output);
            finish();
        }

    }


    /**
     * Back closes the activity without calling setResult, so no status, pesan or fake extras reach
     * the caller this way.
     */
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called only to set up analytics; the returned instance is not kept.
        FirebaseAnalytics.getInstance(this);
        // jenis comes only from the starting intent and decides which check runs below.
        jenis = getIntent().getStringExtra("jenis");
        // Created before any check starts, because getParamsLastUpdate calls it.
        whitelistChecker = new WhitelistChecker(SettingParameters.this);
        String data_params = "";
        Log.d(tag,"SETTING PARAMETERS RUN : s_jenis "+jenis);
        // "GPS" and "GPS_LOCATION" are treated the same and both search for the GPS_LOCATION
        // entry.
        if(jenis.equals("GPS")||jenis.equals("GPS_LOCATION")) {
            data_params = "GPS_LOCATION";
            loadParameters(data_params);
        }

        else if(jenis.equals("FAKE_GPS")) {
            data_params = "FAKE_GPS";
            loadParameters(data_params);
        }
        else if(jenis.equals("GPS_PERMISSION")) {
            // Skips the parameter list at first, but a held or newly granted permission still
            // leads to the FAKE_GPS check.
            checkGpsPermission();
        }
        else {
            // Any other jenis closes at once with no result set.
            finish();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the only code requestGpsPermission uses, so other codes are ignored.
        switch (requestCode) {
            case 1: {
                boolean coarseLocationAccepted;
                boolean fineLocationAccepted;

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    Log.d(tag, " GPS PERMISSION GRANTED");
                    Log.d(tag,grantResults.toString());
                    // The indexes follow the PERMISSIONS array in requestGpsPermission: 0 is
                    // coarse and 1 is fine. Either one is enough, as in checkGpsPermission.
                    coarseLocationAccepted = grantResults[0]
                            == PackageManager.PERMISSION_GRANTED;
                    fineLocationAccepted = grantResults[1]
                            == PackageManager.PERMISSION_GRANTED;
                    if (coarseLocationAccepted || fineLocationAccepted) {
                        Log.d(tag, " GPS PERMISSION GRANTED coarseLocationAccepted || fineLocationAccepted ");
                        Log.d(tag, " JSONObject data_params SET FAKE_GPS");
                        // With either permission granted, the flow continues just as
                        // checkGpsPermission does when a permission is already held.
                        loadParameters("FAKE_GPS");

                    }
                    else {
                        // Both permissions were refused, so the same dialog as checkGpsPermission
                        // is shown again; "Izinkan" asks once more and "Lewati" leaves the
                        // activity open without a result.
                        Log.d(tag, " GPS PERMISSION GRANTED !coarseLocationAccepted or !fineLocationAccepted ");
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle("Akses GPS");
                        alertDialog.setMessage("Aplikasi membutuhan akses GPS. Anda harus mengijinkan aplikasi untuk mengakses GPS, cara manual silahkan ke Menu Setting -> Manajer Aplikasi -> BERSAMA dan perbolehkan semua permission yang dibutuhkan BERSAMA");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Izinkan", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                requestGpsPermission();
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Lewati", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                } else {
                    // Empty result arrays, which happen when the request is cancelled, get the
                    // same dialog and the same two choices.
                    Log.d(tag, " GPS PERMISSION DENIED");
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Akses GPS");
                    alertDialog.setMessage("Aplikasi membutuhan akses GPS. Anda harus mengijinkan aplikasi untuk mengakses GPS, cara manual silahkan ke Menu Setting -> Manajer Aplikasi -> BERSAMA dan perbolehkan semua permission yang dibutuhkan BERSAMA");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Izinkan", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            requestGpsPermission();
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Lewati", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }

                break;
            }
        }

    }
}
