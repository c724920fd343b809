/*
 * Runs a merchant-to-merchant transfer screen. The user types, picks from contacts or scans a
 * recipient phone number, the number is normalized and looked up on the server, and on success a
 * confirmation section with the recipient's name, phone and photo appears so an amount and note
 * can be passed on to TransferDirectConfirm. onCreate wires the drawer, views and listeners, then
 * may prefill the form from a "data_string" intent extra; onActivityResult does the same for
 * contact picks and scanner results, and both paths lead into validateInput, which calls
 * inquiryMerchant. The sender's name, phone and balance come from MerchantHelper and the local
 * tabel_setting table, and fetchBalance refreshes the balance on every onResume. clearForm puts
 * the form back to its first state after a send or before a new pick or scan.
 */
package lpi.myboss.Transfer.MerchantToMerchant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import jd.DataSyncHelper;
import jd.DatabaseHelper;
import app.solrilin.api.CircleTransform;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.Fungsi.QRScanner;
import lpi.myboss.Fungsi.QRScannerVision;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.MainActivity;
import lpi.myboss.Notif.Notifications;
import lpi.myboss.PriceList.PriceList;
import lpi.myboss.R;
import lpi.myboss.Reward.RewardPointMutasi;
import lpi.myboss.Riwayat.Solrilin.DaftarOrder;
import lpi.myboss.Riwayat.RiwayatCheckStatus;
import lpi.myboss.Riwayat.RiwayatTPMutasi;
import lpi.myboss.Riwayat.RiwayatTPMutasiRekap;
import lpi.myboss.Riwayat.RiwayatTPTransaksi;
import lpi.myboss.Setting.DokumenKesepahaman.DokumenKesepahaman;
import lpi.myboss.Setting.DokumenUpdate;
import lpi.myboss.Setting.Setting;
import lpi.myboss.Setting.UserAccount.UserAccount;
import lpi.myboss.Setting.UserAccount.UserAccountUpdate;
import lpi.myboss.Support.Support;
import lpi.myboss.Transfer.TransferMenu;
import app.network.TpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;
import app.util2.ThousandsTextWatcher;

/**
 * Implements the navigation listener itself, so taps on the NavigationView registered in onCreate
 * arrive in onNavigationItemSelected. Most fields are filled in onCreate, loadProfile or the
 * inquiry callbacks and read later by click handlers, so their values depend on which of these has
 * already run.
 */
public class TransferDirectActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private EditText phoneInput, merchantNameInput, merchantPhoneInput, merchantNominalInput, noteInput, nominalInput;
    private ImageView scanButtonImage, qrImage;
    private Button processButton, sendButton;
    /**
     * Static so the static updateBalance can reach it; each onCreate reassigns it, so all
     * instances share the one created last.
     */
    static MerchantHelper merchantHelper;
    Dialog loadingDialog;
    ImageView recipientImage, profileImage;
    /**
     * contactPhone and contactPhoneDigits hold intermediate forms of a picked contact number;
     * dataString and transferType are the raw intent extras read in onCreate.
     */
    String contactPhone, contactPhoneDigits, merchantPhone, dataString, transferType;
    private DataSyncHelper syncHelper;
    /**
     * recipientPhone and nominal are rebuilt from the inputs by validateInput and the send
     * handler; merchantId, merchantName, merchantPhoneRaw, balanceRaw and transactionId are the
     * sender-side values read from MerchantHelper under "idm", "nm", "nh", "blc" and "trid" in
     * onCreate.
     */
    String nominal, recipientPhone, merchantId, merchantName, merchantPhoneRaw, balanceRaw, transactionId;
    /**
     * formattedPhone is the recipient number with its leading 0 swapped for 62 and is what the
     * inquiry sends; the user and store fields are filled by loadProfile and forwarded by the send
     * handler.
     */
    String formattedPhone, nominalText, userName, userPhone, userPin, storeName, storeAddress, balance;
    /**
     * Static so updateBalance can use them without an instance; they point at the views of the
     * instance whose onCreate ran last.
     */
    static TextView nameText, phoneText, balanceText;
    TextView confirmText, titleText;
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    /**
     * Both cursors are reopened on each loadProfile call and closed right after their own query
     * block.
     */
    Cursor saldoCursor, profileCursor;
    private int[] menuIcons = new int[]{R.drawable.isi_pls, R.drawable.isi_data};
    String [] menuTitles = new String[]{"Saya", "Favorit", "Riwayat", "Pengaturan", "Hubungi Kami"};
    int [] menuIconIds = {R.mipmap.ic_saya, R.mipmap.ic_favorite, R.mipmap.ic_riwayat, R.mipmap.ic_pengaturan, R.mipmap.ic_hubungi};
    /**
     * A final field initialized with a constant is a compile-time constant, which is what allows
     * onActivityResult to use it as a switch case label.
     */
    final int pickContactCode = 1;
    DrawerLayout drawerLayout;
    /**
     * Holds the literal text "null", not a null reference, until a scanner result replaces it.
     * inquiryMerchant sends it as data_scan, and clearForm does not reset it, so later lookups in
     * the same instance keep sending the last scanned payload.
     */
    String scannedData = "null";
    /**
     * Set together with scannedData; this copy is what the send handler forwards to
     * TransferDirectConfirm as data_scan.
     */
    String scannedDataCopy = "null";

    /**
     * Masks a bitmap to the ellipse inscribed in its bounds: a square input gives a circle, a
     * 200x100 input an oval 200 wide and 100 high. The input bitmap is recycled, so callers must
     * not draw it again and must use the returned bitmap instead.
     */
    private Bitmap roundBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas so every pixel outside the oval stays transparent
        // in the result.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the alpha of this paint matters: the oval just marks where the bitmap may show, and
        // its colour is replaced by the bitmap in the next draw.
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);
        // SRC_IN keeps source pixels only where the destination already has alpha, that is inside
        // the oval drawn above; this is why the oval must be drawn before the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // Frees the original's pixel memory; the output bitmap created above is separate and
        // unaffected.
        bitmap.recycle();
        return output;
    }

    /**
     * Called from both inquiry callbacks. loadingDialog is null until the first showLoading, and
     * the catch turns that case, or any other failure to dismiss, into a no-op.
     */
    private void dismissLoading() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
            // the dialog may not have been shown
        }}

    /**
     * Normalizes the typed recipient number and, if it starts with 0, starts the server lookup.
     * Called by the Proses button and by both prefill paths: the intent extra in onCreate and the
     * scanner result in onActivityResult.
     */
    private void validateInput() {
        recipientPhone = phoneInput.getText().toString();
        // The amount is fixed to "0" here instead of being read from nominalInput, so nominal is
        // never empty and only an empty phone reaches the first toast; the real amount is read and
        // checked in the send handler.
        nominalText = "0";
        // Either nesting order ends with both hyphens and spaces removed, e.g. "0812-3456 7890"
        // becomes "081234567890"; any other character, such as parentheses, is kept.
        if (recipientPhone.contains("-")) {
            recipientPhone = recipientPhone.replaceAll("-", "");
            if (recipientPhone.contains(" ")) {
                recipientPhone = recipientPhone.replaceAll(" ", "");
            }
        } else if (recipientPhone.contains(" ")) {
            recipientPhone = recipientPhone.replaceAll(" ", "");
            if (recipientPhone.contains("-")) {
                recipientPhone = recipientPhone.replaceAll("-", "");
            }
        }
        nominal = nominalText.replace(",", "");

        // Past this check recipientPhone has at least one character, so substring(1, length) and
        // substring(0, 1) below cannot go out of range.
        if (nominal.isEmpty() || recipientPhone.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG).show();
        } else {
            String s = recipientPhone;

            int length = s.length();
            String withoutLeadingDigit = s.substring(1, length);
            String s1 = s.substring(0, 1);
            // Replaces the first character with the 62 prefix, e.g. "081234567890" gives
            // "6281234567890". The field is set even when the leading-digit check below fails, but
            // it is only sent when that check passes.
            formattedPhone = "62" + withoutLeadingDigit;
            // Only numbers beginning with 0 are looked up; "81234567890", for example, ends at the
            // format toast and no request is made.
            if (s1.equals("0")) {
                inquiryMerchant();
            } else {
                Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Posts the sender's MerchantHelper values, the last scan payload and formattedPhone as a JSON
     * body, and on an OK reply fills and reveals the confirmation section. The loading dialog
     * shown first blocks the screen until one of the two callbacks dismisses it.
     */
    private void inquiryMerchant() {
        Log.d("M2MQ", "RUN inquiryMerchant JSON VOLLEY");
        showLoading();
        // Uses the activity's lazily created queue, the same one onDestroy stops.
        final RequestQueue requestQueue = getRequestQueue();
        Map<String,String> map = new HashMap<>();
        map.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        map.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        map.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        map.put("guid", MerchantHelper.getUniqueId(this, "-"));
        map.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        // Still the literal "null" unless a scanner result has arrived in this activity instance.
        map.put("data_scan", this.scannedData);
        map.put("noHp", this.formattedPhone);
        map.put("appVersion", "3.0.250219.0");
        // The endpoint URL is rewritten by MerchantHelper.replaceBaseUrl before use, and the body
        // is built from the map above, so every field goes out as a string value.
        JsonObjectRequest jsonObject = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this, MerchantHelper.rekeningMobileUrl), new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jSONObject) {
                Log.d("M2MQ", "RUN inquiryMerchant JSON VOLLEY "+jSONObject.toString());
                Log.d("M2MQ", jSONObject.toString());
                try {
                    // Dismissed first so that every branch below, including the early returns,
                    // leaves the screen unblocked.
                    TransferDirectActivity.this.dismissLoading();
                    String merchantName = "";
                    String foto = "";
                    String merchantHp = "";
                    // A reply without status throws JSONException, caught at the end of this
                    // method, which only prints the trace and leaves the form unchanged.
                    String status = jSONObject.getString("status");
                    if (!status.equals("OK")) {
                        // Any status other than OK or ERR is reported as a connection failure,
                        // without showing the server's message.
                        if (!status.equals("ERR")) {
                            Toast.makeText(TransferDirectActivity.this, "Gagal Terhubung", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            // ERR messages come in two shapes: an array whose first element has a
                            // "text" field, or a plain string. getJSONArray throws on the string
                            // form, and the catch below retries with getString.
                            JSONArray message_arr = jSONObject.getJSONArray("message");
                            AlertDialog.Builder builder = new AlertDialog.Builder(TransferDirectActivity.this);
                            AlertDialog show = builder.create();
                            show.setTitle("Gagal");
                            // Only the first element's text is shown; an empty array throws here
                            // and also falls through to the string retry.
                            show.setMessage(message_arr.getJSONObject(0).getString("text"));
                            // Not cancelable, so only the OK button closes it.
                            show.setCancelable(false);
                            show.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            show.show();
                            return;
                        } catch (Exception e3) {
                            try {
                                // If message is missing altogether, this throws too and the
                                // JSONException is only logged, so no dialog appears.
                                String msg = jSONObject.getString("message");
                                AlertDialog.Builder builder = new AlertDialog.Builder(TransferDirectActivity.this);
                                AlertDialog show = builder.create();
                                show.setTitle("Gagal");
                                show.setMessage(msg);
                                show.setCancelable(false);
                                show.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                show.show();
                                return;
                            } catch (JSONException e4) {
                                e4.printStackTrace();
                                return;
                            }
                        }
                    } else {
                        // On OK, message is an object describing the recipient found for
                        // formattedPhone.
                        JSONObject object = jSONObject.getJSONObject("message");
                        merchantName = object.getString("cust_name");
                        merchantHp = object.getString("cust_no_hp");
                        // This local merchantId shadows the field, so the field keeps the sender's
                        // value that the send handler forwards.
                        String merchantId = object.getString("cust_no");
                        foto = MerchantHelper.replaceBaseUrl(TransferDirectActivity.this, object.getString("cust_foto_profile"));
                        // Turns the server's 62-prefixed number back into local form for display
                        // by dropping two characters and prepending 0, e.g. "6281234567890" gives
                        // "081234567890".
                        String merchantPhone = "0" + merchantHp.substring(2, merchantHp.length());
                        // Stores the recipient's cust_no through MerchantHelper.resetSessionData
                        // under the "idmp" key.
                        MerchantHelper.resetSessionData(TransferDirectActivity.this, "idmp", merchantId);
                        // The server's text "null" means no photo and shows the bundled default
                        // picture cut into a circle; a URL longer than 10 characters is loaded by
                        // Picasso; anything else, such as an empty string, shows the launcher
                        // icon.
                        if (foto.equals("null")) {
                            recipientImage.setImageBitmap(roundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.image_pp)));
                        } else if (!foto.isEmpty() && foto.length() > 10) {
                            try {
                                // Picasso loads asynchronously, crops the result with
                                // CircleTransform and shows the placeholder until the image
                                // arrives.
                                Picasso.get().load(MerchantHelper.replaceBaseUrl(TransferDirectActivity.this, foto)).transform(new CircleTransform()).placeholder(R.drawable.image_ppc).into(recipientImage);
                            } catch ( Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            recipientImage.setImageResource(R.mipmap.ic_launcher);
                        }
                        // Reveals the confirmation section that onCreate and clearForm hide.
                        titleText.setVisibility(View.VISIBLE);
                        merchantNameInput.setVisibility(View.VISIBLE);
                        merchantPhoneInput.setVisibility(View.VISIBLE);
                        confirmText.setVisibility(View.VISIBLE);
                        nominalInput.setVisibility(View.VISIBLE);
                        noteInput.setVisibility(View.VISIBLE);
                        // Locks the phone field so the number cannot be edited after the lookup;
                        // clearForm restores both flags.
                        phoneInput.setFocusable(false);
                        phoneInput.setClickable(false);

                        merchantNameInput.setText(merchantName);
                        merchantNameInput.setTextColor(Color.RED);
                        merchantPhoneInput.setText(merchantPhone);
                        merchantPhoneInput.setTextColor(Color.RED);
                        // Swaps Proses for Kirim, so the next tap goes to the send handler instead
                        // of another lookup.
                        processButton.setVisibility(View.INVISIBLE);
                        sendButton.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                TransferDirectActivity.this.dismissLoading();
                Log.d("M2MQ", volleyError.toString());
                Toast.makeText(TransferDirectActivity.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                String text = "x-toko-pintar-key";
                headers.put(text, MerchantHelper.getMerchantData(TransferDirectActivity.this, "tn"));
                return headers;
            }
        };
        requestQueue.add(jsonObject);
    }

    /**
     * Asks the server for the sender's balance: the same rekeningMobileUrl constant as the
     * inquiry, but with data_scan "nom2m" and the sender's own "nh" number as noHp. An OK reply's
     * saldo is written to SharedPreferences, tabel_setting and the header label. No loading dialog
     * is shown, so the screen stays usable while it runs.
     */
    private void fetchBalance() {
        HashMap<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        params.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        params.put("guid", MerchantHelper.getUniqueId(this,"-"));
        params.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        params.put("data_scan", "nom2m");
        params.put("noHp", MerchantHelper.getMerchantData(this, "nh"));
        params.put("appVersion", "3.0.250219.0");

        // TpRequest.send receives the URL without replaceBaseUrl, the "tn" value and the text
        // "NULL" alongside the body, and reports back through the callback below.
        TpRequest.send(TransferDirectActivity.this, MerchantHelper.rekeningMobileUrl, params, MerchantHelper.getMerchantData(this, "tn"), "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    String status = response.getString("status");
                    if (status.equals("OK")) {
                        JSONObject message = response.getJSONObject("message");
                        // saldo is kept as text for storage and parsed only to build the display
                        // string.
                        String balance = message.getString("saldo");
                        SharedPreferences.Editor editor = getSharedPreferences("MerchantInfo", MODE_PRIVATE).edit();
                        editor.putString("balance", balance);
                        editor.apply();
                        // Formats with US grouping, e.g. "1500000" becomes "Rp. 1,500,000"; the
                        // default number format keeps up to three fraction digits, so "1500.25"
                        // shows as "Rp. 1,500.25".
                        double angka = Double.parseDouble(balance);
                        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                        String transactionBalance = "Rp. " + decimalFormat.format(angka);
                        // Keeps the saldo row of tabel_setting in step, so a later loadProfile
                        // shows this figure without another request; the value is bound as a
                        // parameter, not concatenated into the SQL.
                        database.execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='saldo'", new Object[]{balance});
                        balanceText.setText(transactionBalance);
                    } else if (status.equals("ERR")) {
                        // getString also returns an array's JSON text, so a bracket in the text is
                        // how the array form of message is told apart from a plain string.
                        String messages = response.getString("message");
                        if (messages.contains("[")) {
                            JSONArray jsonArray = response.getJSONArray("message");
                            new MerchantHelper(TransferDirectActivity.this).showErrorArray(jsonArray);
                        } else {
                            Toast.makeText(TransferDirectActivity.this, messages, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject errorResponse) {
                Log.d("RES_SFA", "errorData inquiry "+errorResponse.toString());
                try {
                    String status = errorResponse.getString("status");
                    if (status.equals("ERR")) {
                        String msg = errorResponse.getString("message");
                        if (msg.contains("[")) {
                            JSONArray jsonArray = new JSONArray(msg);
                            new MerchantHelper(TransferDirectActivity.this).showErrorArray(jsonArray);
                        } else {
                           AlertDialog alertDialog = new AlertDialog.Builder(TransferDirectActivity.this).create();
                            alertDialog.setTitle("Gagal");
                            alertDialog.setMessage(msg);
                            alertDialog.setCancelable(false);
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }
                    } else {
                        // Any status other than ERR in an error reply gets only a generic toast.
                        Toast.makeText(TransferDirectActivity.this, "Error with code ###", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // If status or message cannot be read, optString gives the message text or an
                    // empty string, so this toast does not throw again.
                    Toast.makeText(TransferDirectActivity.this, errorResponse.optString("message"), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns the form to its pre-lookup state: clears every input and the recipient photo,
     * re-enables the phone field, swaps Kirim back to Proses and hides the confirmation section.
     * scannedData and scannedDataCopy are left as they are.
     */
    private void clearForm() {
        phoneInput.setText("");
        // setFocusable(false) after a lookup also turned off focus in touch mode, so both are
        // restored for the field to take taps and typing again.
        phoneInput.setFocusableInTouchMode(true);
        phoneInput.setFocusable(true);
        phoneInput.setClickable(true);
        merchantNameInput.setText("");
        merchantPhoneInput.setText("");
        nominalInput.setText("");
        noteInput.setText("");
        recipientImage.setImageDrawable(null);
        processButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
        titleText.setVisibility(View.INVISIBLE);
        merchantNameInput.setVisibility(View.INVISIBLE);
        merchantPhoneInput.setVisibility(View.INVISIBLE);
        confirmText.setVisibility(View.INVISIBLE);
        nominalInput.setVisibility(View.INVISIBLE);
        noteInput.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the "msst" key to the text "null" through MerchantHelper, then opens LoginActivity and
     * finishes this screen.
     */
    private void resetSession(String reason) {
        String sLogs = MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs "+sLogs);
        // The toast shows only when reason is "session"; in this file the only caller passes
        // "logout".
        if (!reason.equals("logout") && reason.equals("session")) {
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }

        Intent log = new Intent(this, LoginActivity.class);
        startActivity(log);
        finish();
    }

    /**
     * Fills the header: the profile picture from the foto_profil row of tabel_setting or a remote
     * URL, the balance from the saldo row, and the user and store fields from
     * MerchantHelper.getDatabaseString. It runs from onCreate, onRestart and onResume, so a first
     * launch runs it twice and each return to this screen runs it twice more.
     */
    private void loadProfile() {
        Bitmap roundBitmap;
        Log.d("SID", "RUN");
        try {
            profileCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            profileCursor.moveToFirst();
            // moveToFirst on an empty cursor does nothing harmful; getCount decides which branch
            // runs.
            if (profileCursor.getCount() > 0) {
                // Column index 7 of that row is read as the stored image bytes; a null there falls
                // back to the bundled default picture.
                if (!profileCursor.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] bArr = profileCursor.getBlob(7);
                    // decodeByteArray returns null for bytes it cannot decode; roundBitmap then
                    // throws and the outer catch only logs it.
                    Bitmap decodeByteArray = BitmapFactory.decodeByteArray(bArr, 0, bArr.length);
                    profileImage.setImageBitmap(roundBitmap(decodeByteArray));
                    try {
                        String url_photo = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO "+url_photo);
                        // Only URLs containing one of two host substrings are fetched with
                        // Picasso, which replaces the locally decoded picture once loaded; any
                        // other URL is only logged.
                        if (url_photo.contains("acmeshop") || url_photo.contains("bersama")) {
                            Picasso.get()
                                    .load(MerchantHelper.replaceBaseUrl(this, url_photo))
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(profileImage);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD "+url_photo);
                        }
                    } catch (Exception e) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                } else {
                    Log.d("SID", "c_foto isNull");
                    Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    roundBitmap = roundBitmap(decodeResource);
                    profileImage.setImageBitmap(roundBitmap);
                }
            } else {
                Log.d("SID", "c_foto<0");
                Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                roundBitmap = roundBitmap(decodeResource);
                profileImage.setImageBitmap(roundBitmap);
            }
        } catch (Exception e2) {
            Log.d("SID", e2.getMessage());
            Log.e("Error", e2.getMessage());
            e2.printStackTrace();
        }
        // Closes the cursor whether the block above finished normally or threw.
        if (profileCursor != null) profileCursor.close();
        try {
            // Reads the saldo row's text from column index 1 into balance; with no row, balance
            // keeps whatever it held before.
            saldoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            saldoCursor.moveToFirst();
            if (saldoCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                balance = saldoCursor.getString(1);
            }
        } catch (Exception e3) {
            Log.e("Error", e3.getMessage());
            e3.printStackTrace();
        }
        if (saldoCursor != null) saldoCursor.close();

        // These five values are the ones the send handler forwards to TransferDirectConfirm.
        userName = MerchantHelper.getDatabaseString(this, "nama");
        userPhone = MerchantHelper.getDatabaseString(this, "hp");
        userPin = MerchantHelper.getDatabaseString(this, "pin");
        storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");
        // Overwrites the name that onCreate set from the "nm" MerchantHelper value with the
        // database "nama" value.
        nameText.setText(userName);
        phoneText.setText(userPhone);

        // Formats the stored balance the same way fetchBalance does, e.g. "250000" shows as "Rp.
        // 250,000".
        double angka2 = Double.parseDouble(balance);
        DecimalFormat decimalFormat2 = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String dbBalance = "Rp. " + decimalFormat2.format(angka2);
        balanceText.setText(dbBalance);
    }
    /**
     * Lets other code refresh the header balance without holding this activity. It depends on
     * onCreate having assigned the static merchantHelper and balanceText, and updates whichever
     * instance ran onCreate last.
     */
    public static void updateBalance(String balance){
        // The grouping comes from MerchantHelper.formatBalance, not from the US DecimalFormat used
        // elsewhere in this class.
        String saldo = merchantHelper.formatBalance(balance);
        Log.d("TAGSALDO", balance+"-"+saldo);
        balanceText.setText("Rp. "+saldo);
    }

    /**
     * Each call builds a fresh dialog and stores it in loadingDialog. It cannot be cancelled by
     * back or an outside tap, so only dismissLoading closes it.
     */
    private void showLoading() {
        Dialog dialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog = dialog;
        dialog.setContentView(LayoutInflater.from(this).inflate(R.layout.start_loading, null));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Public with a single View parameter, the signature Android requires for a handler named in a
     * layout's onClick attribute; it acts only for the btn_home view.
     */
    public void Home(View view) {
        int id = view.getId();
        if (id == R.id.btn_home){
            Intent i = new Intent(this, MainActivity.class);
            // Finishing after opening MainActivity keeps back from returning to the transfer form.
            startActivity(i);
            finish();

        }
    }

    /** Menu Drawer */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Routes a drawer tap to another screen. dialogShown records whether a dialog was left
        // open, in which case this activity must not finish, since the dialog belongs to it.
        boolean dialogShown = false;

        JSONObject data = new JSONObject();
        try {
            // The home_internal JSON supplies the CUSTOMER status_upgrade value used by the top-up
            // and transfer items; if reading fails, an alert is shown and data stays an empty
            // object.
            data = JsonFileUtil.readJsonFile(this, "home_internal");

        } catch (Exception e) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",

                    new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
        int id = item.getItemId();

        // Of the plain navigation items, home, profile, notifications, settings, nav_transaksi,
        // nav_mutasi and the agent map finish this screen; the others leave it on the back stack.
        if (id == R.id.nav_home) {

            Intent home = new Intent(this, MainActivity.class);
            startActivity(home);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_profile) {

            Intent account = new Intent(this, UserAccount.class);
            startActivity(account);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_notif) {

            Intent notifPage = new Intent(this, Notifications.class);
            startActivity(notifPage);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_doc) {

            Intent docupdate = new Intent(this, DokumenUpdate.class);
            startActivity(docupdate);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_ksp) {

            Intent docksp = new Intent(this, DokumenKesepahaman.class);
            startActivity(docksp);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_favorite) {

            // no action for favorites

        } else if (id == R.id.nav_pengaturan) {

            Intent setting = new Intent(this, Setting.class);
            startActivity(setting);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_topup) {

            try {
                // status_upgrade of the first CUSTOMER entry decides the outcome: "approved" opens
                // top-up, "proses" shows a waiting dialog, "reject" offers to start an upgrade,
                // and any other value also opens top-up. The lookup is repeated in each condition
                // rather than stored once.
                if (JsonFileUtil.findDetailArray(this, data, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")){
                    Intent inpulsaEmoney = new Intent(this, TopupVirtualAccount.class);
                    inpulsaEmoney.putExtra("jenis_data", "manual_topup");
                    startActivity(inpulsaEmoney);
                }
                else if(JsonFileUtil.findDetailArray(this, data, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        // The server's pesan_upgrade text is preferred; the fixed message is used
                        // only when that field cannot be read.
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this, data, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception ex) {
                        alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    dialogShown = true;
                }
                else if(!JsonFileUtil.findDetailArray(this, data, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
                    Intent topup = new Intent(this, TopupVirtualAccount.class);
                    topup.putExtra("jenis_data", "manual_topup");
                    startActivity(topup);
                }
                else{
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this, data, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception ex) {
                        alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    // Ya opens UserAccountUpdate with fixed extras for an upgrade request; Tidak
                    // only closes the dialog.
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(TransferDirectActivity.this, UserAccountUpdate.class);
                                    intent.putExtra("tipe", "0");
                                    intent.putExtra("title", "Pengajuan Upgrade");
                                    intent.putExtra("description", "-");
                                    intent.putExtra("req_data", "0");
                                    startActivity(intent);
                                }
                            });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    dialogShown = true;
                }
            } catch (Exception e) {
                // Any exception from the status lookup falls back to opening top-up, the same
                // result as approval.
                Intent topup = new Intent(this, TopupVirtualAccount.class);
                topup.putExtra("jenis_data", "manual_topup");
                startActivity(topup);
            }

            drawerLayout.closeDrawer(GravityCompat.START);
            // Finishes only when no dialog is showing; finishing with one open would tear it down
            // together with the activity.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transfer) {

            try {
                // Same status rules as top-up, except that the transfer menu opens for "approved"
                // and for any status other than "proses" and "reject".
                if (JsonFileUtil.findDetailArray(this, data, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")){
                    Intent transfer = new Intent(this, TransferMenu.class);
                    startActivity(transfer);
                }
                else if(JsonFileUtil.findDetailArray(this, data, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this, data, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception ex) {
                        alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    dialogShown = true;
                }
                else if(JsonFileUtil.findDetailArray(this, data, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this, data, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception ex) {
                        alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(TransferDirectActivity.this, UserAccountUpdate.class);
                                    intent.putExtra("tipe", "0");
                                    intent.putExtra("title", "Pengajuan Upgrade");
                                    intent.putExtra("description", "-");
                                    intent.putExtra("req_data", "0");
                                    startActivity(intent);
                                }
                            });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                    dialogShown = true;
                }
                else {
                    Intent transfer = new Intent(this, TransferMenu.class);
                    startActivity(transfer);
                }
            } catch (Exception e) {
                Intent transfer = new Intent(this, TransferMenu.class);
                startActivity(transfer);
            }

            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();

        } else if (id == R.id.nav_transaksi) {

            Intent riwayatTPTransaksi = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(riwayatTPTransaksi);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi) {

            Intent riwayatTPMutasi = new Intent(this, RiwayatTPMutasi.class);
            startActivity(riwayatTPMutasi);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi_rekap) {

            Intent riwayatTPMutasiRekap = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(riwayatTPMutasiRekap);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_mutasi_point) {

            Intent riwayatTPMutasiRekap = new Intent(this, RewardPointMutasi.class);
            riwayatTPMutasiRekap.putExtra("tipe", "POINT DISPLAY");
            riwayatTPMutasiRekap.putExtra("data_point", "point_dsp");
            startActivity(riwayatTPMutasiRekap);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_pricelist) {

            Intent pricelist = new Intent(this, PriceList.class);
            startActivity(pricelist);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_deptrans) {

            // no action for department transactions

        } else if (id == R.id.nav_solrilin_transaksi) {

            Intent purchase = new Intent(this, PurchaseActivity.class);
            purchase.putExtra("purchase_view", "purchase_transaction");
            startActivity(purchase);
            // closeDrawers closes every drawer of the layout, not only the start one.
            drawerLayout.closeDrawers();

        } else if (id == R.id.nav_solrilin_delivery) {

            Intent purchase = new Intent(this, PurchaseActivity.class);
            purchase.putExtra("purchase_view", "purchase_delivery");
            startActivity(purchase);
            drawerLayout.closeDrawers();

        } else if (id == R.id.nav_solrilin_confirm_chat) {

            Intent purchase = new Intent(this, PurchaseActivity.class);
            purchase.putExtra("purchase_view", "purchase_confirm");
            startActivity(purchase);
            drawerLayout.closeDrawers();

        } else if (id == R.id.nav_pesanan) {

            Intent riwayatSolrilin = new Intent(this, DaftarOrder.class);
            startActivity(riwayatSolrilin);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_solrilin_admin) {

            Intent purchase = new Intent(this, PurchaseActivity.class);
            purchase.putExtra("purchase_view", "purchase_admin");
            startActivity(purchase);
            drawerLayout.closeDrawers();

        } else if (id == R.id.nav_check) {

            Intent riwayatCheck = new Intent(this, RiwayatCheckStatus.class);
            startActivity(riwayatCheck);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_agent) {

            Intent agent = new Intent(this, AgentMaps.class);
            startActivity(agent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_faq) {

            Intent support = new Intent(this, Support.class);
            startActivity(support);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.logout) {

            // Logout asks first; only Ya calls resetSession, which moves to LoginActivity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setMessage("Apakah anda yakin logout dari aplikasi?");
            builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    resetSession("logout");
                }
            });
            builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();

            drawerLayout.closeDrawer(GravityCompat.START);

        }

        // Runs for every item, including those with no action, so the drawer always closes;
        // returning true marks the tapped item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /*Kontak*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles two results: a contact picked with pickContactCode, whose number is cleaned and
        // appended to the phone field, and a result from the activity started with request code
        // 100, whose "token" extra is turned into a payload that prefills the form the same way
        // the data_string extra does in onCreate.
        Toast toast;
        Uri contactData;
        Log.d("DATA_M2M", " requestCode "+requestCode + " resultCode "+resultCode + " data "+data);
        super.onActivityResult(requestCode, resultCode, data);

        // For the contact pick only RESULT_OK is read; a cancelled pick does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case pickContactCode:
                    contactData = data.getData();
                    // The picked URI points at a contact row, from which _ID and HAS_PHONE_NUMBER
                    // are read; the numbers themselves live in a separate table queried next.
                    Cursor cur = getApplicationContext().getContentResolver().query(contactData, null, null, null, null);
                    try {
                        if (cur.moveToNext()) {
                            String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                            String hasNumber = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                            // HAS_PHONE_NUMBER is read as text, so "1" means the contact has at
                            // least one number.
                            if (hasNumber.equalsIgnoreCase("1")) {
                                // Filters the phone table by CONTACT_ID; only the first matching
                                // number is used.
                                Cursor phone = getApplicationContext().getContentResolver().query(
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id, null, null);
                                if (phone.moveToNext()) {
                                    contactPhone = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    String hpNo;
                                    Log.d("PhoneNo", "get "+contactPhone);
                                    // Rewrites the country code to a leading 0 and strips
                                    // separators, e.g. "+62 812-3456-7890" becomes "0
                                    // 812-3456-7890", then "0 81234567890", then "081234567890".
                                    // Numbers without +62 lose only their hyphens, and any spaces
                                    // stay until validateInput removes them.
                                    if (contactPhone.contains("+62")) {
                                        hpNo = contactPhone.replace("+62", "0");
                                        Log.d("PhoneNo", "replace(+62=0) "+hpNo);
                                        if (hpNo.contains("-")) {
                                            contactPhoneDigits = hpNo.replace("-", "");
                                            Log.d("PhoneNo", "replace(-=) "+contactPhoneDigits);
                                            if (contactPhoneDigits.contains(" ")) {
                                                String phoneNoSpace = contactPhoneDigits.replace(" ", "");
                                                Log.d("PhoneNo", "replace( =) "+phoneNoSpace);
                                                // append relies on the scan-button handler having
                                                // cleared the field before the picker was launched.
                                                phoneInput.append(phoneNoSpace);
                                            } else {
                                                Log.d("PhoneNo", "not contain space "+contactPhoneDigits);
                                                phoneInput.append(contactPhoneDigits);
                                            }
                                        } else {
                                            Log.d("PhoneNo", "not contain - "+hpNo);
                                            phoneInput.append(hpNo);
                                        }
                                    } else if (contactPhone.contains("-")) {
                                        hpNo = contactPhone.replace("-", "");
                                        Log.d("PhoneNo", "replace(-=) "+hpNo);
                                        phoneInput.append(hpNo);
                                    } else {
                                        Log.d("PhoneNo", "not contain - "+contactPhone);
                                        phoneInput.append(contactPhone);
                                    }
                                }
                                phone.close();
                            } else {
                                toast = Toast.makeText(this, "NO Phone Number", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        } else {
                            toast = Toast.makeText(this, "Ambil data gagal", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        cur.close();
                    } catch (Exception x) {
                        // Any exception, such as a null result URI or a column the cursor lacks,
                        // ends in the same failure toast.
                        toast = Toast.makeText(this, "Ambil data gagal", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
            }
        } else if (resultCode == 100 && requestCode == 100 && data != null) {
            String result = data.getStringExtra("token");
            Log.d("DATA_M2M", "token "+result);
            // MerchantHelper.decryptPhoneNumber with mode "2" turns the token into the payload;
            // both scan fields keep it, one for the inquiry and one for the confirm screen.
            String decrypted = new MerchantHelper(this).decryptPhoneNumber(result, "2");
            scannedData = decrypted;
            scannedDataCopy = decrypted;
            Log.d("ENOHP", "In Activity MerchantProfile Decrypt Result : " + decrypted + " <=== Hasil dekripsi no hp dgn penyisipan angka");
            String intentDataString = decrypted;
            // This repeats the payload parsing in onCreate, but without an enclosing try, so a
            // missing piece is read as empty here.
            if(intentDataString.contains("/")){
                Log.d("DATA_M2M", "data_string.contains(\"/\")");
                String fix = intentDataString;
                String fix2 = fix.replaceAll("/","");
                // Counts slashes by length difference: "081234567890/50000/rent" is two characters
                // longer than its slash-free form, so counter is 2 and the three parts fill phone,
                // amount and note.
                int counter = fix.length() - fix2.length();
                String sementara = "";

                if(counter == 2) {
                    StringTokenizer stringTokenizer = new StringTokenizer(intentDataString,"/");
                    String p1 = stringTokenizer.hasMoreTokens() ? stringTokenizer.nextToken() : "";
                    String p2 = stringTokenizer.hasMoreTokens() ? stringTokenizer.nextToken() : "";
                    String p3 = stringTokenizer.hasMoreTokens() ? stringTokenizer.nextToken() : "";

                    phoneInput.setText(p1);
                    nominalInput.setText(p2);
                    noteInput.setText(p3);

                    // validateInput reads only the phone field, so the prefilled amount and note
                    // wait for the send handler.
                    validateInput();
                    sementara = "data_string count == 2";
                }else if(counter == 1) {
                    StringTokenizer stringTokenizer = new StringTokenizer(intentDataString,"/");
                    String p1 = stringTokenizer.hasMoreTokens() ? stringTokenizer.nextToken() : "";
                    String p2 = stringTokenizer.hasMoreTokens() ? stringTokenizer.nextToken() : "";

                    phoneInput.setText(p1);
                    nominalInput.setText(p2);

                    validateInput();
                    sementara = "data_string count == 1";
                } else {
                    // Three or more slashes put the whole payload into the phone field without
                    // starting a lookup.
                    phoneInput.setText(intentDataString);
                    sementara = "data_string count == err";
                }
                Log.d("DATA_M2M", sementara);
            }else if(intentDataString.contains("|")){
                // A pipe-separated payload uses only its first field as the number, and it must be
                // longer than 8 characters: "0812345678|a|b|c|d" is looked up, while "0812|a" gets
                // the rejection toast.
                StringTokenizer tokens = new StringTokenizer(intentDataString, "|");
                String type = tokens.hasMoreTokens() ? tokens.nextToken() : "";
                // the remaining four fields are not used, and empty ones are skipped
                if (tokens.hasMoreTokens()) tokens.nextToken();
                if (tokens.hasMoreTokens()) tokens.nextToken();
                if (tokens.hasMoreTokens()) tokens.nextToken();
                if (tokens.hasMoreTokens()) tokens.nextToken();

                if(type.length() > 8) {
                    phoneInput.setText(type);
                    validateInput();
                    Log.d("DATA_M2M", "data_string not contains(\"/\")");
                } else {
                    Log.d("DATA_M2M", "Lewati tidak lebih 8");
                    Toast.makeText(getApplicationContext(), "Mohon maaf QR Code tidak terverifikasi", Toast.LENGTH_SHORT).show();
                }

            }else{
                // A payload with neither separator is taken whole as the number when it is longer
                // than 8 characters.
                if(intentDataString.length() > 8) {
                    phoneInput.setText(intentDataString);
                    validateInput();
                    Log.d("DATA_M2M", "data_string not contains(\"/\")");
                } else {
                    Log.d("DATA_M2M", "Lewati tidak lebih 8");
                    Toast.makeText(getApplicationContext(), "Mohon maaf QR Code tidak terverifikasi", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only with the drawer closed does it leave the screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen in a fixed order: toolbar and drawer, custom action bar, database
        // handles, sender details, views and watchers, optional prefill from the intent, then
        // listeners and loadProfile. The prefill may start inquiryMerchant, whose Volley reply is
        // delivered on the main thread only after onCreate returns, so the hide calls further down
        // run before that reply reveals the confirmation section.
        super.onCreate(savedInstanceState);
        // The returned analytics instance is not kept.
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.transfer_direct_main);
        /*ActionBar*/
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        /*Drawer*/
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle follows drawer slides, and syncState draws the toolbar icon to match the
        // drawer's current state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        /*Custom Action Bar*/
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        // Passing DISPLAY_SHOW_CUSTOM alone clears every other display option, so only the
        // inflated custom view shows in the bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        Drawable drawable2 = getResources().getDrawable(R.drawable.actionbar_background);
        actionBar.setBackgroundDrawable(drawable2);

        dbHelper = new DatabaseHelper(this);
        syncHelper = new DataSyncHelper(this);
        // syncHelper is opened here and closed in onDestroy.
        syncHelper.open();

        // This handle serves the delete below, loadProfile's queries and fetchBalance's saldo
        // update.
        database = dbHelper.getReadableDatabase();
        merchantHelper = new MerchantHelper(this);

        /*Clear Table when onCreate*/
        String HapusTrans;
        try {
            // Empties tabel_temp_trans every time this screen is created; a failure is logged and
            // the screen carries on.
            HapusTrans = "delete from tabel_temp_trans";
            database.execSQL(HapusTrans);
            Log.d("TEMP_TRANS", "Pulsa onCreate : db.execSQL(\"delete from tabel_temp_trans\");");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEMP_TRANS", "Pulsa onCreate : cannnot db.execSQL(\"delete from tabel_temp_trans\");");
        }
        /** END CLEAR TABLE TRANS */

        merchantId = MerchantHelper.getMerchantData(this, "idm");
        merchantName = MerchantHelper.getMerchantData(this, "nm");
        merchantPhoneRaw = MerchantHelper.getMerchantData(this, "nh");
        balanceRaw = MerchantHelper.getMerchantData(this, "blc");
        transactionId = MerchantHelper.getMerchantData(this, "trid");
        Log.d("dari SharedPref ", merchantId + " " + merchantName + " " + merchantPhoneRaw + " "  + balanceRaw + " "  + transactionId);
        // The header phone comes from the local database "hp" value, not from the "nh" value read
        // above.
        merchantPhone = MerchantHelper.getDatabaseString(this, "hp");

        processButton = findViewById(R.id.btnProses);
        sendButton = findViewById(R.id.btnKirim);
        nameText = findViewById(R.id.textView2);
        phoneText = findViewById(R.id.textView3);
        balanceText = findViewById(R.id.textView4);

        nameText.setText(merchantName);
        phoneText.setText(merchantPhone);

        // balanceRaw is parsed outside any try, so it must be numeric text; e.g. "75000" shows as
        // "Rp. 75,000".
        double angka = Double.parseDouble(balanceRaw);
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String formattedValue = "Rp. " + decimalFormat.format(angka);
        balanceText.setText(formattedValue);

        confirmText = findViewById(R.id.textViewConfirm);
        titleText = findViewById(R.id.textViewTitle);
        nominalInput = findViewById(R.id.eTxNominal);
        phoneInput = findViewById(R.id.eTxNoHpPenerima);
        merchantNameInput = findViewById(R.id.eTxInfoMerchant);
        merchantPhoneInput = findViewById(R.id.eTxInfoNoHp);
        merchantNominalInput = findViewById(R.id.eTxInfoNominal);
        noteInput = findViewById(R.id.eTxInfoKeterangan);

        recipientImage = findViewById(R.id.ppPenerima);
        scanButtonImage = findViewById(R.id.imageView8);
        qrImage = findViewById(R.id.imgQr);
        // The nominal field gets ThousandsTextWatcher; the send handler strips commas from its
        // text before parsing it.
        nominalInput.addTextChangedListener(new ThousandsTextWatcher(nominalInput));
        try {
            /*Input Recipient Phone Number: replace a +62 / 62 prefix with 0*/
            phoneInput.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                // Rewrites a 62 or +62 prefix to 0 whenever the text changes, whether typed or set
                // in code, e.g. "+628123" and "628123" both become "08123". The listener is
                // removed around setText so the rewrite does not trigger itself, and the cursor is
                // then moved to the end.
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String cc = s.toString();
                    StringBuilder builder;
                    // Applies to any text starting with these digits, so typing 6 and then 2 at
                    // the start already turns them into 0.
                    if (cc.startsWith("+62")) {
                        phoneInput.removeTextChangedListener(this);
                        String localNumber = phoneInput.getText().toString().substring(3);
                        builder = new StringBuilder();
                        builder.append("0");
                        builder.append(localNumber);
                        phoneInput.setText(builder.toString());
                        phoneInput.setSelection(phoneInput.getText().length());
                        phoneInput.addTextChangedListener(this);
                    } else if (cc.startsWith("62")) {
                        phoneInput.removeTextChangedListener(this);
                        String localNumber = phoneInput.getText().toString().substring(2);
                        builder = new StringBuilder();
                        builder.append("0");
                        builder.append(localNumber);
                        phoneInput.setText(builder.toString());
                        phoneInput.setSelection(phoneInput.getText().length());
                        phoneInput.addTextChangedListener(this);
                    }
                }
            });

            dataString = getIntent().getStringExtra("data_string");
            transferType = getIntent().getStringExtra("jenis_transfer");
            // Prefills only when a data_string extra is present; a missing jenis_transfer extra
            // ends in the outer catch, so no prefill happens.
            if(dataString != null && (dataString.equals("null") == false || transferType != null) && transferType.equals("null") == false){
                String decryptResult = new MerchantHelper(this).decryptPhoneNumber(dataString,"2");
                String decrypted = decryptResult;
                if(decrypted.contains("/")){
                    Log.d("DATA_M2M", "data_string.contains(\"/\")");
                    String fix = decrypted;
                    String fix2 = fix.replaceAll("/","");
                    // Same slash counting as in onActivityResult, but here the tokens are read
                    // without fallbacks.
                    int counter = fix.length() - fix2.length();
                    String sementara = "";

                    if(counter == 2) {
                        StringTokenizer stringTokenizer = new StringTokenizer(decrypted,"/");
                        // With two slashes but an empty part, e.g. "0812//note", only two tokens
                        // exist, so the third nextToken throws into the outer catch before any
                        // field is filled in.
                        String p1 = stringTokenizer.nextToken();
                        String p2 = stringTokenizer.nextToken();
                        String p3 = stringTokenizer.nextToken();

                        phoneInput.setText(p1);
                        nominalInput.setText(p2);
                        noteInput.setText(p3);

                        validateInput();
                        sementara = "data_string count == 2";
                    }else if(counter == 1) {
                        StringTokenizer stringTokenizer = new StringTokenizer(decrypted,"/");
                        String p1 = stringTokenizer.nextToken();
                        String p2 = stringTokenizer.nextToken();

                        phoneInput.setText(p1);
                        nominalInput.setText(p2);

                        validateInput();
                        sementara = "data_string count == 1";
                    } else {
                        phoneInput.setText(decrypted);
                        sementara = "data_string count == err";
                    }
                    Log.d("DATA_M2M", sementara);
                }else if(decrypted.contains("|")){
                    StringTokenizer tokens = new StringTokenizer(decrypted, "|");
                    // If fewer than five fields are present, one of these nextToken calls throws
                    // into the outer catch before the phone field is set.
                    String type = tokens.nextToken();
                    // the remaining four fields must be present but are not used
                    tokens.nextToken();
                    tokens.nextToken();
                    tokens.nextToken();
                    tokens.nextToken();

                    if(type.length() > 8) {
                        phoneInput.setText(type);
                        validateInput();
                        Log.d("DATA_M2M", "data_string not contains(\"/\")");
                    } else {
                        Log.d("DATA_M2M", "Lewati tidak lebih 8");
                        Toast.makeText(getApplicationContext(), "Mohon maaf QR Code tidak terverifikasi", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    if(decrypted.length() > 8) {
                        phoneInput.setText(decrypted);
                        validateInput();
                        Log.d("DATA_M2M", "data_string not contains(\"/\")");
                    } else {
                        Log.d("DATA_M2M", "Lewati tidak lebih 8");
                        Toast.makeText(getApplicationContext(), "Mohon maaf QR Code tidak terverifikasi", Toast.LENGTH_SHORT).show();
                    }

                }
            }else{
                Log.d("DATA_M2M", "Lewati");
            }
        }catch (Exception e){
            // Only logs; the hide calls and listener setup below still run after a failed prefill.
            Log.d("M2M", "Data no receive : ");
        }
        // Hides the confirmation section until a successful inquiry reveals it.
        titleText.setVisibility(View.INVISIBLE);
        merchantNameInput.setVisibility(View.INVISIBLE);
        merchantPhoneInput.setVisibility(View.INVISIBLE);
        confirmText.setVisibility(View.INVISIBLE);
        nominalInput.setVisibility(View.INVISIBLE);
        noteInput.setVisibility(View.INVISIBLE);

        // Assigned after the prefill but before loadProfile, the first code here that draws into
        // it.
        profileImage = findViewById(R.id.imageView_round);

        processButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    validateInput();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike validateInput, the amount comes from the nominal field; removing commas
                // turns "1,500,000" into "1500000".
                nominalText = nominalInput.getText().toString();
                recipientPhone = phoneInput.getText().toString();
                if(recipientPhone.contains("-")){
                    recipientPhone = recipientPhone.replaceAll("-", "");
                    if(recipientPhone.contains(" ")){
                        recipientPhone = recipientPhone.replaceAll(" ", "");
                    }
                }else if(recipientPhone.contains(" ")){
                    recipientPhone = recipientPhone.replaceAll(" ", "");
                    if(recipientPhone.contains("-")){
                        recipientPhone = recipientPhone.replaceAll("-", "");
                    }
                }
                nominal = nominalText.replace(",", "");

                // Also requires the sender phone shown in the header, which is forwarded as
                // noHpPengirim.
                if (nominal.isEmpty() || recipientPhone.isEmpty() || phoneText.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG).show();
                } else {
                    Log.d("MAKSIMAL", "MAKSIMAL "+String.valueOf(nominal.length()));
                    // The length test runs first, so parseInt never sees more than 9 digits and
                    // cannot overflow an int: "1000000000" is rejected by length, "500000001" by
                    // value, and "500000000" is allowed.
                    if(nominal.length() > 9 || Integer.parseInt(nominal) > 500000000) {
                        Toast.makeText(getApplicationContext(), "Mohon maaf nominal melebihi maksimal nilai transfer", Toast.LENGTH_LONG).show();
                    } else {
                        Log.d("MAKSIMAL", phoneText.getText().toString()+" - AMAN - "+recipientPhone);
                        Log.d("MAKSIMAL", phoneText.getText().toString()+" - AMAN - "+recipientPhone);

                        // Hands everything to TransferDirectConfirm: store and user fields from
                        // loadProfile, the sender's merchantId and transactionId, the recipient's
                        // number and inquired name, and scannedDataCopy. The form is cleared right
                        // after, so returning here shows an empty form.
                        Intent intent = new Intent(TransferDirectActivity.this, TransferDirectConfirm.class);
                        intent.putExtra("nama_toko", storeName);
                        intent.putExtra("alamat_toko", storeAddress);
                        intent.putExtra("merchantId", merchantId);
                        intent.putExtra("noHpPengirim", phoneText.getText().toString());
                        intent.putExtra("noHpPenerima", recipientPhone);
                        intent.putExtra("nominal", nominal);
                        intent.putExtra("typeTransactionId", transactionId);
                        intent.putExtra("pin", userPin);
                        intent.putExtra("nama_pengirim", userName);
                        intent.putExtra("nama_penerima", merchantNameInput.getText().toString());
                        intent.putExtra("keterangan", noteInput.getText().toString());
                        intent.putExtra("from", "1");
                        intent.putExtra("data_scan", scannedDataCopy);
                        startActivity(intent);
                        clearForm();
                    }
                }
            }
        });

        scanButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing first unlocks the phone field and hides any earlier recipient, which
                // matters because the picked number is appended to the field.
                clearForm();
                phoneInput.setText(null);
                Intent pick = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(pick, pickContactCode);
            }
        });

        qrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearForm();
                try {
                    // The "namaScanner" setting picks the scanner screen: "Scanner_02" opens
                    // QRScannerVision, while "Scanner_01", any other value or no setting opens
                    // QRScanner. All of them use request code 100, which onActivityResult matches.
                    SharedPreferences settings = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                    String mPrinterSetting = settings.getString("namaScanner", "Scanner_01");
                    Log.d("SCANNER", "pilihScanner nama_scanner "+mPrinterSetting);
                    if (mPrinterSetting.equals("Scanner_01")) {
                        Intent scanner = new Intent(TransferDirectActivity.this, QRScanner.class);
                        scanner.putExtra("req_from", "m2m");
                        startActivityForResult(scanner, 100);
                    } else if (mPrinterSetting.equals("Scanner_02")) {
                        Intent scanner = new Intent(TransferDirectActivity.this, QRScannerVision.class);
                        scanner.putExtra("req_from", "m2m");
                        startActivityForResult(scanner, 100);
                    } else {
                        Intent scanner = new Intent(TransferDirectActivity.this, QRScanner.class);
                        scanner.putExtra("req_from", "m2m");
                        startActivityForResult(scanner, 100);
                    }
                } catch (Exception ex) {
                    Log.d("SCANNER", "pilihScanner error");
                }
            }
        });
        // Runs only after every view it touches has been looked up above.
        loadProfile();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating any menu resource.
        return true;
    }

    /*Open Drawer*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // An action_settings item opens the drawer; any other item goes to the default handling.
        if(id == R.id.action_settings){
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onResume follows onRestart, so loadProfile runs again there as well.
        loadProfile();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Refreshes the balance from the server each time the screen comes to the front; the reply
        // later overwrites the label that loadProfile sets from the local table.
        fetchBalance();
        loadProfile();
    }

    /**
     * Stays null until the first inquiry calls getRequestQueue.
     */
    private RequestQueue requestQueue;

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Created on first use with the application context; only inquiryMerchant sends
            // through it.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // Stopped only if an inquiry ever created it.
        if (requestQueue != null) requestQueue.stop();
        // database stays open: a balance reply arriving after this still writes tabel_setting.
        syncHelper.close();
        super.onDestroy();
    }
}
