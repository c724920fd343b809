package lpi.myboss.Setting.UserAccount;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import core.DataSyncHelper;
import locator.LocationCallbacks;
import locator.LocationClientHelper;
import lpi.myboss.R;
import app.util2.AdsDialog;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for reviewing and updating the account's identity and tax data and document photos. It
 * also receives Google API connection and location callbacks.
 */
public class UserAccountUpdate extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationCallbacks {
    EditText inputNikKtp, inputNamaKtp, birthPlaceInput, birthDateInput, addressInput, genderInput,
            citizenshipInput, emailField, etPhoneInput, inputNomorNpwp, inputNamaNpwp, inputAlamatNpwp, inputPekerjaan,
            etShopPhone;
    TextInputLayout nameInputLayout, confirmLayout;
    TextView statusText, ktpLabel, npwpLabel, signatureLabel, profileKtpInfo;
    CheckBox agreeCheckBox2; LinearLayout container;
    MerchantHelper helper;  SQLiteDatabase database;
    String ktpImagePath, ktpPhotoPath, screenTitle, authToken, nameFieldKey = "input_nama",
            nomorNpwpKey = "input_nomor_npwp", emailValue,
            npwpAddressKey = "input_alamat_npwp", addressValue, nameErrorMessage = "input_nama tidak valid",
            namaInvalidMessage = nameErrorMessage, lastMessage, keyLatValue, lastSubmitValue, gender2,
            logTag, signatureImagePath, npwpPhotoPath, selfiePhotoPath, signaturePhotoPath, npwpImagePath,
            npwpAddressErrorMessage = "input_alamat_npwp tidak valid",
            errorMessage;  File cameraPhotoFile;  private DataSyncHelper actionHelper;
    ImageView ktpImage, photoView2, photoView3, npwpImage;
     JSONObject homeData;
     private LocationClientHelper apiClient2; LocationRequest locationRequest;
    int retryCount;

    /* Quick Cek App Volley Untuk GET-HOME-DATA*/
    private void vollyGetHomeData() {
        // Each call builds a new queue and posts the customer number. The reply is cached to the
        // "home_internal" file, merchant flags go to the MerchantInfo preferences, the balance
        // goes to the session, and the splash dialog may be shown.
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext()); // Instantiate the RequestQueue...
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("custNo", MerchantHelper.getMerchantData(UserAccountUpdate.this, "idm"));
        String postUrl = MerchantHelper.replaceBaseUrl(UserAccountUpdate.this,
                MerchantHelper.customerGeneralUrl);
        JsonObjectRequest a_request = new JsonObjectRequest(Request.Method.POST, postUrl,
                new JSONObject(postParam),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray array_data = null;
                        // homeData is set before the status check, so it holds error replies as
                        // well.
                        homeData = response;
                        try {
                            JsonFileUtil.writeJsonFile(UserAccountUpdate.this, "home_internal", response + "");
                        } catch (Exception e) {
                            // A failed file write issues the whole request again, while processing
                            // of this response still carries on below; each retry can write and
                            // retry again.
                            vollyGetHomeData();
                        }

                        try {
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                // This runs only when the status is OK, so the cache file is
                                // written a second time for a good reply.
                                JsonFileUtil.writeJsonFile(UserAccountUpdate.this, "home_internal", response + "");
                                array_data = response.getJSONArray("message");
                            } else {
                                // Only ERR shows the server messages, and any failure while
                                // showing them is ignored. Every non-OK status returns before the
                                // blocks below run.
                                if (status.equals("ERR")) {
                                    try {
                                        MerchantHelper helper = new MerchantHelper(UserAccountUpdate.this);
                                        JSONArray array_message = response.getJSONArray("message");
                                        helper.showErrorArray(array_message);
                                    } catch (Exception e) {

                                    }
                                }

                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }

                        /** MASTER BALANCE **/
                        try {
                            // The message array is read by position: index 0 is the balance block,
                            // 1 the splash block, 3 the other block, and index 2 is never read.
                            // Each block has its own try, so a short or malformed array skips only
                            // the blocks it lacks. array_data is non-null here, because every path
                            // that leaves it null has already returned.
                            JSONObject json_schedule2 = array_data.getJSONObject(0);
                            String id_detail2 = json_schedule2.getString("master");
                            JSONObject report_detail2 = json_schedule2.getJSONObject("detail");
                            String rating = report_detail2.getString("saldo");
                            String level_status = report_detail2.getString("cust_level");

                            String level_desc = report_detail2.getString("desc_level");
                            String level_color = report_detail2.getString("color_level");
                            String merchantCustStatus = report_detail2.getString("status_review_ktp");
                            String custTypeDaftar = report_detail2.getString("status_tipe_daftar");
                            String cust_type_redaction = report_detail2.getString("is_sales");
                            String is_menu_sales = report_detail2.getString("menu_sales");
                            String is_app_platform = report_detail2.getString("app_platform");

                            /** SAVE DATA **/
                            try {
                                // If encryption throws, none of the keys below are written,
                                // because they share this try.
                                String salesStatus = MerchantHelper.encryptString(UserAccountUpdate.this, cust_type_redaction);
                                SharedPreferences.Editor editor = getSharedPreferences("MerchantInfo", 0).edit();
                                editor.putString("review_ktp", merchantCustStatus);
                                editor.putString("cust_type_daftar", custTypeDaftar);
                                editor.putString("merchantCustStatusSales", salesStatus);
                                editor.putString("is_sales", cust_type_redaction);
                                editor.putString("menu_sales", is_menu_sales);
                                editor.putString("app_platform", is_app_platform);
                                editor.commit();
                            } catch (Exception e) {

                            }
                            try {
                                // getString returns the text "null" for a JSON null, so that
                                // literal is treated as no balance and stored as "0".
                                if (rating == null || rating.equals("null")) {
                                    rating = "0";
                                }
                            } catch (Exception e) {
                                Log.d("MAIN", "balance");
                            }

                            try {
                                // The session keeps the raw balance string; only the local copy is
                                // formatted afterwards.
                                MerchantHelper.resetSessionData(UserAccountUpdate.this, "blc", rating);
                                rating = MerchantHelper.formatRupiah(rating);
                            } catch (Exception e) {

                            }
                        } catch (Exception e) {

                        }
                        /** MASTER BALANCE **/
                        /** MASTER SPLASHLASH **/
                        try {
                            JSONObject json_schedule4 = array_data.getJSONObject(1);
                            String id_detail4 = json_schedule4.getString("master");
                            JSONObject report_detail4 = json_schedule4.getJSONObject("detail");
                            String appVersionCode = report_detail4.getString("splash_image");

                            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                            Boolean isFirst = preferences.getBoolean("firstStartBangga", true);
                            Boolean isSwRefresh = PreferenceManager.
                                    getDefaultSharedPreferences(getBaseContext()).
                                    getBoolean("isSwRefresh", true);
                            // The dialog appears only while both flags are true; both default to
                            // true when unset. Clearing firstStartBangga afterwards limits it to
                            // one showing until that preference is reset.
                            if (isFirst && isSwRefresh) {
                                AdsDialog cdd = new AdsDialog(UserAccountUpdate.this);
                                cdd.setAdData(UserAccountUpdate.this, "splash_name", appVersionCode);
                                cdd.show();
                                SharedPreferences.Editor e2 = preferences.edit();
                                e2.putBoolean("firstStartBangga", false);
                                e2.apply();
                            }
                        } catch (Exception e) {

                        }
                        /** MASTER SPLASHLASH **/
                        /** MASTER OTHER **/
                        try {
                            // Only the structure of entry 3 is read; a missing entry or key is
                            // ignored.
                            JSONObject json_schedule5 = array_data.getJSONObject(3);
                            String id_detail5 = json_schedule5.getString("master");
                            JSONObject report_detail5 = json_schedule5.getJSONObject("detail");
                        } catch (Exception e) {

                        }
                        /** MASTER OTHER **/
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(logTag, "error nih " + error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // Every request carries the stored merchant key under this header, read fresh on
                // each call.
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"));
                return headers;
            }
        };
        // Caching is off so each call reaches the server and returns current balance and status.
        a_request.setShouldCache(false);
        queue.add(a_request); // Add the request to the RequestQueue.
    }

    /**
     * Posts the stored customer number, phone, device id, unique id and PIN, then fills the
     * identity and tax form and loads the document photos from the reply.
     */
    private void getCustDocumentData() {
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext()); // Instantiate the RequestQueue...
        Map<String, String> postParam = new HashMap<String, String>();
        postParam.put("custNo", MerchantHelper.getMerchantData(UserAccountUpdate.this, "idm"));
        postParam.put("custNoHp", MerchantHelper.getMerchantData(UserAccountUpdate.this, "nh"));
        postParam.put("custImei", MerchantHelper.getMerchantData(UserAccountUpdate.this, "imei"));
        postParam.put("guid", MerchantHelper.getUniqueId(UserAccountUpdate.this, "-"));
        postParam.put("custPin", MerchantHelper.getMerchantData(UserAccountUpdate.this, "pn"));
        // The URL is built on baseUrlAws and then passed through replaceBaseUrl, like the stored
        // photo paths.
        String bseUrl = MerchantHelper.baseUrlAws + "/api/v1/victory/dokumen/customer";
        String postUrl = MerchantHelper.replaceBaseUrl(UserAccountUpdate.this, bseUrl);
        final JsonObjectRequest a_request = new JsonObjectRequest(Request.Method.POST, postUrl, new JSONObject(postParam),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONArray array_data = null;
                        try {
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                array_data = response.getJSONArray("message");
                                // An OK status with an empty list leaves every field and image as
                                // it was.
                                if (array_data.length() == 0) {
                                    return;
                                }
                            } else {
                                // Only ERR shows the server messages; any other non-OK status
                                // returns silently. A missing message array in an ERR reply lands
                                // in the outer catch.
                                if (status.equals("ERR")) {
                                    MerchantHelper helper = new MerchantHelper(UserAccountUpdate.this);
                                    JSONArray array_message = response.getJSONArray("message");
                                    helper.showErrorArray(array_message);
                                }

                                return;
                            }
                            // Each entry writes the same fields, so with several entries the last
                            // readable one decides what the form shows.
                            for (int i = 0; i < array_data.length(); i++) {
                                // Every getString runs before any field is touched, so an entry
                                // missing any key throws here and is skipped whole, leaving the
                                // form as the previous entry set it.
                                try {
                                    JSONObject json_schedule = array_data.getJSONObject(i);
                                    String cust_name_data = json_schedule.getString("cust_name");
                                    String cust_no_ktp_data = json_schedule.getString("cust_no_ktp");
                                    String cust_birth_place_data = json_schedule.getString("cust_birth_place");
                                    String cust_birth_date_data = json_schedule.getString("cust_birth_date");
                                    String cust_jk_data = json_schedule.getString("cust_jk");
                                    String cust_address_data = json_schedule.getString("cust_address");
                                    String cust_no_npwp_data = json_schedule.getString("cust_no_npwp");
                                    String kewarganegaraan_data = json_schedule.getString("kewarganegaraan");
                                    String pekerjaan_data = json_schedule.getString("pekerjaan");
                                    String alamat_npwp_data = json_schedule.getString("alamat_npwp");
                                    String cust_foto_ktp = json_schedule.getString("cust_foto_ktp");
                                    String cust_foto_selfie = json_schedule.getString("cust_foto_selfie");
                                    String cust_foto_ttd = json_schedule.getString("cust_foto_ttd");
                                    String cust_foto_npwp = json_schedule.getString("cust_foto_npwp");

                                    // Volley delivers responses on the main thread, so the views
                                    // can be set directly. A JSON null arrives as the text "null"
                                    // and clears the field instead of showing that word.
                                    if (cust_name_data != null && !cust_name_data.equals("null")) {
                                        inputNamaKtp.setText(cust_name_data);
                                        Log.d("RESPONSE_ALL", "GET-DATA-CUSTOMER cust_name_data " + cust_name_data);
                                    } else {
                                        inputNamaKtp.setText(null);
                                        Log.d("RESPONSE_ALL", "GET-DATA-CUSTOMER cust_name_data " + cust_name_data);
                                    }

                                    if (cust_no_ktp_data != null && !cust_no_ktp_data.equals("null")) {
                                        inputNikKtp.setText(cust_no_ktp_data);
                                        Log.d("RESPONSE_ALL", "GET-DATA-CUSTOMER cust_no_ktp_data " + cust_no_ktp_data);
                                    } else {
                                        inputNikKtp.setText(null);
                                        Log.d("RESPONSE_ALL", "GET-DATA-CUSTOMER cust_no_ktp_data " + cust_no_ktp_data);
                                    }

                                    if (cust_birth_place_data != null && !cust_birth_place_data.equals("null")) {
                                        birthPlaceInput.setText(cust_birth_place_data);
                                        Log.d("RESPONSE_ALL", "GET-DATA-CUSTOMER cust_birth_place_data " + cust_birth_place_data);
                                    } else {
                                        birthPlaceInput.setText(null);
                                        Log.d("RESPONSE_ALL", "GET-DATA-CUSTOMER cust_birth_place_data " + cust_birth_place_data);
                                    }

                                    if (cust_birth_date_data != null && !cust_birth_date_data.equals("null")) {
                                        birthDateInput.setText(cust_birth_date_data);
                                    } else {
                                        birthDateInput.setText(null);
                                    }

                                    // L and P map to display text and set gender2 to the code. Any
                                    // other value is shown as it is, with gender2 set to the
                                    // string "null". A missing value clears the field and leaves
                                    // gender2 unchanged.
                                    if (cust_jk_data != null && !cust_jk_data.equals("null")) {
                                        if (cust_jk_data.equals("L")) {
                                            genderInput.setText("Laki - Laki");
                                            gender2 = "L";
                                        } else if (cust_jk_data.equals("P")) {
                                            genderInput.setText("Perempuan");
                                            gender2 = "P";
                                        } else {
                                            genderInput.setText(cust_jk_data);
                                            gender2 = "null";
                                        }
                                    } else {
                                        genderInput.setText(null);
                                    }

                                    if (cust_address_data != null && !cust_address_data.equals("null")) {
                                        addressInput.setText(cust_address_data);
                                    } else {
                                        addressInput.setText(null);
                                    }

                                    if (cust_no_npwp_data != null && !cust_no_npwp_data.equals("null")) {
                                        inputNomorNpwp.setText(cust_no_npwp_data);
                                    } else {
                                        inputNomorNpwp.setText(null);
                                    }

                                    if (kewarganegaraan_data != null && !kewarganegaraan_data.equals("null")) {
                                        citizenshipInput.setText(kewarganegaraan_data);
                                    } else {
                                        citizenshipInput.setText(null);
                                    }

                                    if (pekerjaan_data != null && !pekerjaan_data.equals("null")) {
                                        inputPekerjaan.setText(pekerjaan_data);
                                    } else {
                                        inputPekerjaan.setText(null);
                                    }

                                    if (alamat_npwp_data != null && !alamat_npwp_data.equals("null")) {
                                        inputAlamatNpwp.setText(alamat_npwp_data);
                                    } else {
                                        inputAlamatNpwp.setText(null);
                                    }


                                    // Each photo has three outcomes. A missing or "null" value
                                    // leaves the current image and label as they are. A value
                                    // longer than 10 characters is loaded as a URL. Anything
                                    // shorter, such as "abc" at 3 characters, gets the placeholder
                                    // and a photo path of "null", while ktpImagePath still keeps
                                    // the raw value.
                                    if (cust_foto_ktp != null && !cust_foto_ktp.equals("null")) {
                                        ktpImagePath = cust_foto_ktp;
                                        ktpLabel.setVisibility(View.GONE);
                                        if (cust_foto_ktp.length() > 10) {
                                            try {
                                                ktpPhotoPath = cust_foto_ktp;
                                                // The stored path goes through replaceBaseUrl before
                                                // loading. The catch covers only errors raised while
                                                // queuing the load, not a failed download.
                                                Picasso.get().load(MerchantHelper.replaceBaseUrl(UserAccountUpdate.this, cust_foto_ktp)).into(ktpImage);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            ktpPhotoPath = "null";
                                            ktpImage.setImageResource(R.drawable.ic_shortcut_image);
                                        }
                                    }
                                    if (cust_foto_selfie != null && !cust_foto_selfie.equals("null")) {
                                        // The selfie value is kept in lastSubmitValue and
                                        // selfiePhotoPath, and the info label is hidden as soon as
                                        // any non-null value arrives.
                                        lastSubmitValue = cust_foto_selfie;
                                        profileKtpInfo.setVisibility(View.GONE);
                                        if (cust_foto_selfie.length() > 10) {
                                            try {
                                                selfiePhotoPath = cust_foto_selfie;
                                                Picasso.get().load(MerchantHelper.replaceBaseUrl(UserAccountUpdate.this, cust_foto_selfie)).into(photoView2);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            selfiePhotoPath = "null";
                                            photoView2.setImageResource(R.drawable.ic_shortcut_image);
                                        }
                                    }
                                    if (cust_foto_ttd != null && !cust_foto_ttd.equals("null")) {
                                        signatureImagePath = cust_foto_ttd;
                                        signatureLabel.setVisibility(View.GONE);
                                        if (cust_foto_ttd.length() > 10) {
                                            try {
                                                signaturePhotoPath = cust_foto_ttd;
                                                Picasso.get().load(MerchantHelper.replaceBaseUrl(UserAccountUpdate.this, cust_foto_ttd))
                                                        .into(photoView3);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            signaturePhotoPath = "null";
                                            photoView3.setImageResource(R.drawable.ic_shortcut_image);
                                        }
                                    }
                                    if (cust_foto_npwp != null && !cust_foto_npwp.equals("null")) {
                                        npwpImagePath = cust_foto_npwp;
                                        npwpLabel.setVisibility(View.GONE);
                                        if (cust_foto_npwp.length() > 10) {
                                            try {
                                                npwpPhotoPath = cust_foto_npwp;
                                                Picasso.get().load(MerchantHelper.replaceBaseUrl(UserAccountUpdate.this, cust_foto_npwp)).into(npwpImage);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            npwpPhotoPath = "null";
                                            npwpImage.setImageResource(R.drawable.ic_shortcut_image);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("error nih ", error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(UserAccountUpdate.this, "tn"));
                return headers;
            }
        };
        a_request.setShouldCache(false);
        queue.add(a_request); // Add the request to the RequestQueue.
    }

}
