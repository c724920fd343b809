package lpi.myboss.Login;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.onesignal.f3_2;
import java.util.HashMap;
import java.util.Map;

import location.LocationCallbacks;
import lpi.myboss.MainActivity;
import lpi.myboss.R;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;
import app.util2.WhitelistChecker;

public class LoginActivity extends AppCompatActivity
        implements GoogleApiClient.OnConnectionFailedListener, f3_2, GoogleApiClient.ConnectionCallbacks,
        LocationCallbacks {
    Cursor accountCursor;
    String statusMessage;
    String pushRegId;
    Cursor branchCursor;
    Cursor menuCursor;
    String responseCode;
    String balance;
    String customerId;
    String resultMessage;
    String errorMessage;
    String customerName;
    String email;
    String address;
    String pin;
    String shopName;
    String shopAddress;
    String shopPhoto;
    String profilePhoto;
    String lastResponse;
    private Button loginButton;
    private TextView titleText;
    Button actionButton;
    MerchantHelper helper;
    Dialog progressDialog;
    WhitelistChecker apiClient;
    private String phoneNumber;
    String inputValue;
    private String password;
    String birthPlace;
    String birthDate;
    String idCardNumber;
    String gender;
    String postalCode;
    Dialog progressDialog2;
    String taxNumber;
    /**
     * The URL is built once, when the activity instance is constructed.
     */
    final String updateRegIdUrl = MerchantHelper.buildUrl(this, MerchantHelper.PATH_UPDATE_REG_ID);
    String requestType;
    Boolean devSettingsFailed;
    String helpAction; // help menu action, e.g. "GANTI-SANDI" or "SECURE-CONNECTION"

    /**
     * The extra keys must match the names MainActivity reads. "cekData" and "product_update" are
     * always fixed at "1" and "OK".
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("resId", customerId);
        intent.putExtra("resBalance", balance);
        intent.putExtra("resName", customerName);
        intent.putExtra("resNoHp", phoneNumber);
        intent.putExtra("resPassword", password);
        intent.putExtra("resEmail", email);
        intent.putExtra("resAddres", address);
        intent.putExtra("resPin", pin);
        intent.putExtra("resShopName", shopName);
        intent.putExtra("resShopAddress", shopAddress);
        intent.putExtra("resFotoPp", profilePhoto);
        intent.putExtra("resFotoTk", shopPhoto);
        intent.putExtra("cekData", "1");
        intent.putExtra("product_update", "OK");
        intent.putExtra("resCustBirthPlace", birthPlace);
        intent.putExtra("resCustBirthDate", birthDate);
        intent.putExtra("resCustNoKtp", idCardNumber);
        intent.putExtra("resCustJenisKelamin", gender);
        intent.putExtra("resCustPostalCode", postalCode);
        intent.putExtra("resCustNoNpwp", taxNumber);
        startActivity(intent);
        // finish() drops this screen from the back stack, so Back from MainActivity does not
        // return to login.
        finish();
    }

    private void sendRegistrationId() {
        // Fall back to a freshly fetched id when none is known yet
        try {
            // A null pushRegId makes equals throw, so the catch branch gives the same fallback as
            // the "KOSONG" marker.
            if (pushRegId.equals("KOSONG")) {
                pushRegId = MerchantHelper.getRegistrationId(getApplication());
            }
        } catch (Exception e) {
            pushRegId = MerchantHelper.getRegistrationId(getApplication());
        }
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        Map<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getStoredValue(this, "idm"));
        params.put("custNoHp", MerchantHelper.getStoredValue(this, "nh"));
        params.put("custImei", MerchantHelper.getStoredValue(this, "imei"));
        params.put("guid", MerchantHelper.getGuid(this, "-"));
        params.put("custPin", MerchantHelper.getStoredValue(this, "pn"));
        params.put("regId", pushRegId);
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, updateRegIdUrl,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getString("status").equals("OK")) {
                        Log.i("OneSignalExample", "Send Param ID OK ");
                        Log.i("OneSignalExample", "KESINI ");
                        // MainActivity opens only when the server answers status "OK". Any other
                        // status, a reply without "status", or a network error leaves the user on
                        // this screen with only a log line.
                        openMainActivity();
                    } else {
                        Log.i("OneSignalExample", "Send Param ID NO OK ");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error nih ", error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Volley calls getHeaders when the request is sent, so the stored "tn" value is
                // read then, not when the request is built.
                headers.put("x-toko-pintar-key", MerchantHelper.getStoredValue(LoginActivity.this, "tn"));
                return headers;
            }
        };
        // With caching off, every update goes to the server instead of being answered from a
        // stored reply.
        request.setShouldCache(false);
        queue.add(request);
    }

    private void clearRegistrationData() {
        // Mode 0 is MODE_PRIVATE. Every key is overwritten with the literal string "NULL" rather
        // than removed, so readers must test for that text. commit() writes synchronously before
        // returning.
        SharedPreferences.Editor editor = getSharedPreferences("RegistrationData", 0).edit();
        editor.putString("email", "NULL");
        editor.putString("hp", "NULL");
        editor.putString("password", "NULL");
        editor.putString("nama", "NULL");
        editor.putString("tempatlahir", "NULL");
        editor.putString("tanggallahir", "NULL");
        editor.putString("noktp", "NULL");
        editor.putString("pin", "NULL");
        editor.putString("latitude", "NULL");
        editor.putString("longitude", "NULL");
        editor.putString("fileKtp", "NULL");
        editor.putString("fileNpwp", "NULL");
        editor.putString("fileSelfie", "NULL");
        editor.putString("fileToko", "NULL");
        editor.putString("fileTtd", "NULL");
        editor.putString("fileProfile", "NULL");
        editor.commit();
    }

    /**
     * Most help buttons set helpAction first and then call loadLoginParameters, so the chosen
     * action must be stored before that call. The customer-service button opens SendEmailCs
     * instead, and the secure-connection button calls toggleSecureUrl("help").
     */
    private void showHelpMenu() {
        try {
            AlertDialog.Builder ab = new AlertDialog.Builder(this);
            View promptsView = getLayoutInflater().inflate(R.layout.bantuan_menu, null);
            ab.m(promptsView);
            ab.l("Bantuan");

            Button btnPassword = promptsView.findViewById(R.id.menu_password);
            Button btnDevice = promptsView.findViewById(R.id.menu_device);
            Button btnCs = promptsView.findViewById(R.id.menu_cs);
            Button btnDeviceId = promptsView.findViewById(R.id.menu_device_id);
            Button btnEmail = promptsView.findViewById(R.id.menu_email);
            Button btnSecure = promptsView.findViewById(R.id.menu_connection);

            btnPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpAction = "GANTI-SANDI";
                    loadLoginParameters();
                }
            });

            btnDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpAction = "GANTI-DEVICE-1";
                    loadLoginParameters();
                }
            });

            btnCs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(LoginActivity.this, SendEmailCs.class);
                    intent.putExtra("from", "loginvery");
                    startActivity(intent);
                }
            });

            btnDeviceId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpAction = "GANTI-DEVICE";
                    loadLoginParameters();
                }
            });

            btnEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpAction = "GANTI-EMAIL";
                    loadLoginParameters();
                }
            });

            btnSecure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helpAction = "SECURE-CONNECTION";
                    toggleSecureUrl("help");
                }
            });

            ab.n();
        } catch (Exception e) {
            // If any step throws, no help dialog appears and the failure is only logged.
            Log.d("MSGDLG", "Err Msg Dlg");
        }
    }

    /**
     * Shows a non-cancelable bottom sheet about developer mode with a single settings button.
     */
    private void showDeveloperModeSheet() {
        // The flag is set before anything is inflated, so it stays TRUE even if building the sheet
        // throws.
        devSettingsFailed = Boolean.TRUE;

        // Create BottomSheetDialog
        BottomSheetDialog sheet = new BottomSheetDialog(this);

        // Inflate layout
        LayoutInflater inflater = getLayoutInflater();
        View sheetView = inflater.inflate(R.layout.bottom_sheet_developer_mode, null);

        // Bind views
        Button btnSettings = sheetView.findViewById(R.id.btn_open_settings);

        btnSettings.setOnClickListener(view ->
                dismissSheetAndOpenSettings(sheet, view));

        // Configure & show
        sheet.setCancelable(false);
        sheet.setContentView(sheetView);
        sheet.show();
    }

    /**
     * This dialog blocks the screen: Back and outside touches do not close it, so code must
     * dismiss it through progressDialog.
     */
    private void showLoadingDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.start_loading, null);

        progressDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        progressDialog.setContentView(dialogView);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }
    /**
     * This variant closes on Back or an outside touch and is kept in progressDialog2, separate
     * from the blocking dialog. Any failure to show it is swallowed.
     */
    private void showCancelableLoadingDialog() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.start_loading, null);

            progressDialog2 = new Dialog(this, R.style.ThemeCustomDialog2);
            progressDialog2.setContentView(dialogView);
            progressDialog2.setCancelable(true);
            progressDialog2.setCanceledOnTouchOutside(true);
            progressDialog2.show();
        } catch (Exception e) {
            // loading dialog is optional; ignore failures to show it
        }
    }
}
