/*
 * Runs a two-step top-up of the user's balance from a bank account. RequestTopupTask posts the
 * account and amount as XML, then stores the server's trxCode and transNo in fields and switches
 * the form to show the OTP field and confirm button. DirectTopupTask runs only after the PIN typed
 * in PinDialog equals the locally stored pin; it sends those two codes with the OTP, shows the
 * returned balance, saves it to tabel_setting and resets the form. On create, the screen wires the
 * navigation drawer, loads saved accounts into a spinner over Volley, and fills the header from
 * the local database. Both tasks pass their reply through the shared responseBody field, which
 * holds only the latest reply.
 */
package lpi.myboss.Dompet.TopUpRek;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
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
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;

import jd.DataSyncHelper;
import jd.DatabaseHelper;
import app.dialog2.PinDialog;
import app.solrilin.api.CircleTransform;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;
import app.util2.ThousandsTextWatcher;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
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
import lpi.myboss.Setting.NorekList;
import lpi.myboss.Setting.Setting;
import lpi.myboss.Setting.UserAccount.UserAccount;
import lpi.myboss.Setting.UserAccount.UserAccountUpdate;
import lpi.myboss.Support.Support;
import lpi.myboss.Transfer.TransferMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopUpRek extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Used by both tasks' onPostExecute to show server error messages from the raw reply text.
     */
    MerchantHelper sessionHelper;
    DatabaseHelper dbHelper;
    DataSyncHelper dbSyncHelper;
    SQLiteDatabase database;

    DrawerLayout drawerLayout;
    TextView userNameView, userPhoneView, userBalanceView;
    ImageView avatarView;
    /**
     * Kept as fields but closed in loadProfile's finally blocks, so they are never valid outside
     * that method.
     */
    Cursor profileCursor, saldoCursor;
    /**
     * saldo starts at "0" so the Double.parseDouble in loadProfile has a number even when no
     * 'saldo' row exists. pin is filled by loadProfile and is the value the PIN dialog entry is
     * compared against before the confirm step.
     */
    String userName, userPhone, pin, custNo, saldo = "0";

    int requestTimeout = 60000;
    Dialog loadingDialog;

    Button kirimButton, konfirmasiButton;
    EditText rekEditText, denomEditText, otpEditText;
    TextView rekInfoText, pinInfoText, otpInfoText;
    Spinner norekSpinner;

    /**
     * responseBody is rewritten by whichever task ran last. trxCode and transNo stay null until
     * RequestTopupTask gets an OK reply; DirectTopupTask inserts them into its XML as they are.
     */
    String responseBody, trxCode, transNo;
    /**
     * Backing list for the account spinner. loadNorekList only appends to it, so each successful
     * load adds its entries and the two fixed entries again after whatever is already there.
     */
    ArrayList<String> norekList;
    /**
     * Created in loadNorekList and stopped in onDestroy; null until the first load.
     */
    RequestQueue queue;

    /**
     * Long toast centred on screen; used for the "TIME OUT!" message when a task gets no body.
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // Escapes user input before it is placed into the XML request body
    private static String escapeXml(String value) {
        // "&" must be replaced first. Otherwise the "&" inside the later "&lt;", "&gt;" and
        // similar would be escaped again. For example, "a<b" must become "a&lt;b", not
        // "a&amp;lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Masks the bitmap to an oval: an opaque oval is drawn first, then the image with SRC_IN, so
     * only image pixels inside the oval survive and the corners stay transparent. A 200x100 input
     * gives an ellipse, not a circle. The input is recycled, so callers must not use it
     * afterwards.
     */
    private Bitmap toCircleBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, w, h);
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Fills the output with fully transparent pixels so everything outside the oval stays
        // clear after compositing.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the oval's coverage matters here; SRC_IN replaces this colour with the image's
        // pixels wherever the oval was drawn.
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps the source image only where the destination (the oval) is opaque, which is
        // what produces the rounded shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The source bitmap is freed here; the returned bitmap is a separate copy.
        bitmap.recycle();
        return output;
    }

    /**
     * Posts the customer number as JSON with the header from getHeaders, then fills the spinner.
     * On an OK reply each array entry becomes "number/owner", followed by the two fixed action
     * entries. On ERR, the spinner is hidden and the server's messages are shown. The loading
     * dialog shown here is closed in every callback path.
     */
    private void loadNorekList() {
        showLoading();
        String url = MerchantHelper.replaceBaseUrl(this, MerchantHelper.customerBankAccountsUrl);

        // A new queue is built on each call; onDestroy stops whichever one this field last held.
        queue = Volley.newRequestQueue(getApplicationContext());
        Map<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("zxcvcode", "YOUR_ZXCV_CODE");

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params),
                //success
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String status = response.getString("status");
                            // The loading dialog is dismissed before the list is built, so the
                            // user sees the spinner appear right after it closes.
                            if (status.equals("OK")) {
                                dismissLoading();
                                JSONArray jarr = response.getJSONArray("message");
                                // With an empty array only the two fixed entries are added, so the
                                // spinner still appears.
                                if (jarr.length() == 0) {
                                    //tidak ada record
                                } else {
                                    for (int i = 0; i < jarr.length(); i++) {
                                        try {
                                            JSONObject object = jarr.getJSONObject(i);
                                            String c_kodebank = object.getString("kode_bank");
                                            String c_nomer_rek = object.getString("nomor_rekening");
                                            String c_nama_pemilik = object.getString("nama_pemilik");

                                            // Builds a label such as "1234567890/Owner"; the
                                            // spinner listener later splits it on "/" to recover
                                            // the first part.
                                            String c_bank_pemilik = c_nomer_rek+"/"+c_nama_pemilik;
                                            norekList.add(c_bank_pemilik);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // These two labels are matched by exact text in the spinner
                                // listener in onCreate, so the strings must stay identical in both
                                // places.
                                norekList.add("Tambah Nomor Rekening");
                                norekList.add("Masukkan Nomor Rekening");

                                // The adapter wraps norekList directly, so the spinner shows every
                                // entry appended so far.
                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(TopUpRek.this, android.R.layout.simple_spinner_dropdown_item, norekList);
                                norekSpinner.setAdapter(adapter);
                                norekSpinner.setVisibility(View.VISIBLE);
                                rekInfoText.setVisibility(View.VISIBLE);
                                // The typed-entry field stays hidden until the user picks
                                // "Masukkan Nomor Rekening" or a saved account fills it.
                                rekEditText.setVisibility(View.GONE);
                            } else if (status.equals("ERR")) {
                                // When the message is the text "Data Kosong", the account field is
                                // shown for manual entry. The spinner is hidden in every ERR case.
                                String error= response.getString("message");
                                if(error.equals("Data Kosong")){
                                   rekEditText.setVisibility(View.VISIBLE);
                                }
                                norekSpinner.setVisibility(View.INVISIBLE);
                                dismissLoading();
                                new MerchantHelper(TopUpRek.this).showErrorArray(response.getJSONArray("message"));
                            } else {
                               dismissLoading();
                            }
                        } catch (JSONException e) {
                            // A reply without the expected keys lands here; the dialog is closed
                            // and the spinner keeps its previous state.
                            dismissLoading();
                            e.printStackTrace();
                        }
                    }
                },
                //error
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoading();
                        Log.d("error nih ", error.toString());

                        // A missing connection and a timeout are named; any other failure says
                        // the list could not be loaded.
                        if (error.networkResponse == null && error.getClass().equals(NoConnectionError.class)) {
                            Toast.makeText(TopUpRek.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                        } else if (error.getClass().equals(TimeoutError.class)) {
                            Toast.makeText(TopUpRek.this, "TIME OUT!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(TopUpRek.this, "Gagal request Data.", Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(TopUpRek.this, "tn"));
                return headers;
            }
        };
        // Turns off Volley's response cache so each call reaches the server rather than reusing an
        // earlier reply.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Exceptions are swallowed, so calling this twice, or before showLoading ever created the
     * dialog, has no visible effect.
     */
    private void dismissLoading() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Resets the "msst" session entry, then opens LoginActivity and finishes this screen. A toast
     * is shown only for the "session" tag; "logout" and any other tag go straight to login.
     */
    private void logout(String tag) {
        String sLogs=MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs "+ sLogs);

        String msg="";
        if(tag.equals("logout")){

        }else if(tag.equals("session")){
            msg="Session Anda habis, silahkan login kembali";
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Fills the header in three stages: the avatar from the 'foto_profil' row, the balance from
     * the 'saldo' row, then name, phone, pin and customer number from MerchantHelper. Both queries
     * are read by column position. Must run after onCreate has found the header views, and before
     * the confirm button is used, because it sets pin.
     */
    private void loadProfile() {
        Log.d("SID", "RUN");
        try {
            profileCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            // moveToFirst on an empty result returns false without throwing; the getCount check
            // below is what guards the empty case.
            profileCursor.moveToFirst();
            if (profileCursor.getCount() > 0) {
                // Column 7 holds the photo blob; a null there or a missing row both fall back to
                // the bundled image_pp drawable.
                if (!profileCursor.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] byteArray = profileCursor.getBlob(7);
                    Bitmap imgBits = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    // The local blob is drawn first. If Picasso is used below, it shows the
                    // placeholder at once and then the downloaded image, so the blob is only
                    // briefly visible.
                    avatarView.setImageBitmap(toCircleBitmap(imgBits));
                    try{
                        String link = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO "+ link);
                        // Only links containing one of these two substrings are fetched remotely,
                        // through replaceBaseUrl and cropped by CircleTransform; any other link
                        // keeps the local image.
                        if(link.contains("examplestore")||link.contains("bersama")){
                            Picasso.get()
                                    .load(MerchantHelper.replaceBaseUrl(this, link))
                                    .transform(new CircleTransform())//CROP IMAGE INTO ROUNDED
                                    .placeholder(R.drawable.image_ppc)
                                    .into(avatarView);
                        }else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD "+ link);
                        }

                    }catch (Exception e){
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                } else {
                    Log.d("SID", "c_foto isNull");
                    Bitmap imgBits = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    avatarView.setImageBitmap(toCircleBitmap(imgBits));
                }
            } else {
                Log.d("SID", "c_foto<0");
                Bitmap imgBits = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                avatarView.setImageBitmap(toCircleBitmap(imgBits));
            }

        } catch (Exception e) {
            // Any failure while reading or decoding is logged, and the avatar may stay as the
            // layout default.
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            if (profileCursor != null) {
                profileCursor.close();
            }
        }

        try {
            // The balance is read as a string from column 1 of the 'saldo' row. If the row is
            // missing, saldo keeps its earlier value, "0" on first load.
            saldoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            saldoCursor.moveToFirst();
            if (saldoCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                saldo = saldoCursor.getString(1);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            if (saldoCursor != null) {
                saldoCursor.close();
            }
        }
        userName = MerchantHelper.getDatabaseString(this, "nama");
        userPhone = MerchantHelper.getDatabaseString(this, "hp");
        // This is the only place pin is set; the confirm button's PIN check compares against it.
        pin = MerchantHelper.getDatabaseString(this, "pin");
        custNo = MerchantHelper.getMerchantData(this, "idm");
        userNameView.setText(userName);
        userPhoneView.setText(userPhone);

        // The balance is formatted with US grouping, so a saldo of "1500000" is shown as "Rp.
        // 1,500,000" and "1500000.5" as "Rp. 1,500,000.5".
        double m = Double.parseDouble(saldo);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String format = "Rp. " + formatter.format(m);
        userBalanceView.setText(format);
    }

    /**
     * Each call builds a new non-cancelable dialog and stores it in loadingDialog, so
     * dismissLoading closes only the most recent one.
     */
    private void showLoading() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(view);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Acts only when the clicked view is btn_home. It opens MainActivity and finishes this screen.
     */
    public void Home(View view) {
        int id = view.getId();
        if (id == R.id.btn_home) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        boolean dialogShown = false;
        JSONObject joData = new JSONObject();
        try {
            // If reading fails, the alert is shown and joData stays an empty object; the later
            // status lookups then throw, and their catch blocks open the target screen.
            joData = JsonFileUtil.readJsonFile(TopUpRek.this, "home_internal");
        } catch (Exception e) {
            AlertDialog ad = new AlertDialog.Builder(this).create();
            ad.setCancelable(false);
            ad.setTitle("Data Tidak ditemukan, silahkan Refresh atau Login kembali.");
            ad.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            ad.show();
        }
        int id = item.getItemId();

        // Home, profile, notifications and settings finish this screen after starting the next
        // one. Items without finish() leave it on the back stack.
        if (id == R.id.nav_home) {
            Intent a = new Intent(this, MainActivity.class);
            startActivity(a);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_profile) {
            Intent a = new Intent(this, UserAccount.class);
            startActivity(a);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_notif) {
            Intent a = new Intent(this, Notifications.class);
            startActivity(a);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            Intent a = new Intent(this, DokumenUpdate.class);
            startActivity(a);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) {
            Intent a = new Intent(this, DokumenKesepahaman.class);
            startActivity(a);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_favorite) {
        } else if (id == R.id.nav_pengaturan) {
            Intent a = new Intent(this, Setting.class);
            startActivity(a);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_topup) {
            try {
                if (JsonFileUtil.findDetailArray(this, joData, "CUSTOMER")
                        .getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent a = new Intent(this, TopupVirtualAccount.class);
                    a.putExtra("jenis_data", "manual_topup");
                    startActivity(a);
                } else {
                    if (JsonFileUtil.findDetailArray(this, joData, "CUSTOMER")
                            .getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        AlertDialog ad = new AlertDialog.Builder(this).create();
                        ad.setCancelable(false);
                        ad.setTitle("Layanan Tidak Aktif");
                        try{
                            // The dialog text comes from pesan_upgrade when present; otherwise a
                            // fixed message is used.
                            ad.setMessage(JsonFileUtil.findDetailArray(this, joData, "CUSTOMER")
                                    .getJSONObject(0).getString("pesan_upgrade").toString());
                        }catch(Exception x){
                            ad.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        ad.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        ad.show();
                        dialogShown = true;
                    } else {
                        if (JsonFileUtil.findDetailArray(this, joData, "CUSTOMER")
                                .getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                            AlertDialog ad = new AlertDialog.Builder(this).create();
                            ad.setCancelable(false);
                            ad.setTitle("Layanan Tidak Aktif");
                            try {
                                ad.setMessage(JsonFileUtil.findDetailArray(this, joData, "CUSTOMER")
                                        .getJSONObject(0).getString("pesan_upgrade").toString());
                            }catch(Exception x){
                                ad.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            // "Ya" opens the upgrade form with fixed extras. This screen stays open
                            // underneath, because finish() below is skipped once a dialog is
                            // shown.
                            ad.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent a = new Intent(TopUpRek.this, UserAccountUpdate.class);
                                    a.putExtra("tipe", "0");
                                    a.putExtra("title", "Pengajuan Upgrade");
                                    a.putExtra("description", "-");
                                    a.putExtra("req_data", "0");
                                    startActivity(a);
                                }
                            });
                            ad.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            ad.show();
                            dialogShown = true;
                        } else {
                            Intent a = new Intent(this, TopupVirtualAccount.class);
                            a.putExtra("jenis_data", "manual_topup");
                            startActivity(a);
                        }
                    }
                }
            } catch (Exception e) {
                Intent a = new Intent(this, TopupVirtualAccount.class);
                a.putExtra("jenis_data", "manual_topup");
                startActivity(a);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // finish() is skipped when a dialog was shown, because the dialog belongs to this
            // activity's window and needs it to stay open.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transfer) {
            try {
                if (JsonFileUtil.findDetailArray(this, joData, "CUSTOMER")
                        .getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent a = new Intent(this, TransferMenu.class);
                    startActivity(a);
                } else {
                    if (JsonFileUtil.findDetailArray(this, joData, "CUSTOMER")
                            .getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        AlertDialog ad = new AlertDialog.Builder(this).create();
                        ad.setCancelable(false);
                        ad.setTitle("Layanan Tidak Aktif");
                        try{
                            ad.setMessage(JsonFileUtil.findDetailArray(this, joData, "CUSTOMER")
                                    .getJSONObject(0).getString("pesan_upgrade").toString());
                        }catch(Exception x){
                            ad.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        ad.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        ad.show();
                        dialogShown = true;
                    } else {
                        if (JsonFileUtil.findDetailArray(this, joData, "CUSTOMER")
                                .getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                            AlertDialog ad = new AlertDialog.Builder(this).create();
                            ad.setCancelable(false);
                            ad.setTitle("Layanan Tidak Aktif");
                            try {
                                ad.setMessage(JsonFileUtil.findDetailArray(this, joData, "CUSTOMER")
                                        .getJSONObject(0).getString("pesan_upgrade").toString());
                            }catch(Exception x){
                                ad.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            ad.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent a = new Intent(TopUpRek.this, UserAccountUpdate.class);
                                    a.putExtra("tipe", "0");
                                    a.putExtra("title", "Pengajuan Upgrade");
                                    a.putExtra("description", "-");
                                    a.putExtra("req_data", "0");
                                    startActivity(a);
                                }
                            });
                            ad.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            ad.show();
                            dialogShown = true;
                        } else {
                            Intent a = new Intent(this, TransferMenu.class);
                            startActivity(a);
                        }
                    }
                }
            } catch (Exception e) {
                Intent a = new Intent(this, TransferMenu.class);
                startActivity(a);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // As with top-up, this screen stays open while one of the status dialogs is showing.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transaksi) {
            Intent a = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(a);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi) {
            Intent a = new Intent(this, RiwayatTPMutasi.class);
            startActivity(a);

            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi_point) {
            // Opens the point history with fixed extras selecting the display point type.
            Intent pointmutasiIntent = new Intent(this, RewardPointMutasi.class);
            pointmutasiIntent.putExtra("tipe", "POINT DISPLAY");
            pointmutasiIntent.putExtra("data_point", "point_dsp");
            startActivity(pointmutasiIntent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_mutasi_rekap) {
            Intent a = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(a);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_pricelist) {
            Intent a = new Intent(this, PriceList.class);
            startActivity(a);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_deptrans) {
        }  else if (id == R.id.nav_solrilin_transaksi) {
            // The four PurchaseActivity items differ only in the purchase_view extra that picks
            // which view opens.
            Intent purchaseIntent = new Intent(this, PurchaseActivity.class);
            purchaseIntent.putExtra("purchase_view", "purchase_transaction");
            startActivity(purchaseIntent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_delivery) {
            Intent purchaseIntent = new Intent(this, PurchaseActivity.class);
            purchaseIntent.putExtra("purchase_view", "purchase_delivery");
            startActivity(purchaseIntent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_pesanan) {
            Intent daftarOrder = new Intent(this, DaftarOrder.class);
            startActivity(daftarOrder);
            drawerLayout.closeDrawer(GravityCompat.START);
        }  else if (id == R.id.nav_solrilin_confirm_chat) {
            Intent purchaseIntent = new Intent(this, PurchaseActivity.class);
            purchaseIntent.putExtra("purchase_view", "purchase_confirm");
            startActivity(purchaseIntent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_admin) {
            Intent purchaseIntent = new Intent(this, PurchaseActivity.class);
            purchaseIntent.putExtra("purchase_view", "purchase_admin");
            startActivity(purchaseIntent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_check) {
            Intent check = new Intent(this, RiwayatCheckStatus.class);
            startActivity(check);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_agent) {
            Intent subagent = new Intent(this, AgentMaps.class);
            startActivity(subagent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_faq) {
            Intent a = new Intent(this, Support.class);
            startActivity(a);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.logout) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setMessage("Apakah anda yakin logout dari aplikasi?");
            builder.setPositiveButton("Ya",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            logout("logout");
                        }
                    });

            builder.setNegativeButton("Tidak",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // The drawer is closed here for every item, including branches that have no close call of
        // their own. Returning true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back first closes an open drawer; only when it is already closed does the normal back action
     * run.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rek_topup_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the toolbar's drawer icon to the drawer; syncState sets the icon to
        // match the drawer's current state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBar actionBar = getSupportActionBar();
        // The default title is hidden and the inflated my_action_bar layout is shown in its place.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        sessionHelper = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        dbSyncHelper = new DataSyncHelper(this);
        dbSyncHelper.open();
        // This database handle is used for the profile and balance queries, and for the balance
        // UPDATE in DirectTopupTask.
        database = dbHelper.getReadableDatabase();

        // The list must exist before loadNorekList's reply arrives, because that callback appends
        // to it.
        norekList = new ArrayList<>();
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        userNameView = (TextView) findViewById(R.id.user_name);
        userPhoneView = (TextView) findViewById(R.id.user_phone);
        userBalanceView = (TextView) findViewById(R.id.user_balance);

        rekInfoText = (TextView) findViewById(R.id.txtrekinfo);
        rekEditText = (EditText) findViewById(R.id.tx_rektopup);
        norekSpinner = (Spinner) findViewById(R.id.spinner_norek);

        pinInfoText = (TextView) findViewById(R.id.txtpinfo);
        denomEditText = (EditText) findViewById(R.id.tx_denomtopup);

        otpInfoText = (TextView) findViewById(R.id.txtotpinfo);
        otpEditText = (EditText) findViewById(R.id.tx_otptopup);

        kirimButton = (Button) findViewById(R.id.btnKirim);
        konfirmasiButton = (Button) findViewById(R.id.btnKonfirmasi);

        loadNorekList();
        // Each choice first clears the account field. The two fixed labels either open NorekList
        // or reveal the field for typing, and any other label puts its account number into the
        // hidden field. A Spinner also reports its first selection once the adapter is set, so
        // when no accounts are saved, "Tambah Nomor Rekening" is selected straight away and
        // NorekList opens.
        norekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the label of the current selection; this is the same entry as the position
                // argument.
                String spinnertext = norekSpinner.getItemAtPosition(norekSpinner.getSelectedItemPosition()).toString();

                // Clearing first makes a newly chosen account replace the previous number instead
                // of being appended to it.
                rekEditText.setText("");
                rekEditText.setText(null);
                if (rekEditText.length() == 0) {
                } else {
                    rekInfoText.setVisibility(View.VISIBLE);
                }
                // Exact label match; these strings must equal the ones appended in loadNorekList.
                if(spinnertext.equals("Tambah Nomor Rekening")){
                    rekInfoText.setVisibility(View.GONE);
                    rekEditText.setVisibility(View.GONE);
                    Intent a=new Intent(TopUpRek.this, NorekList.class);
                    startActivity(a);
                }else if(spinnertext.equals("Masukkan Nomor Rekening")){
                    rekInfoText.setVisibility(View.VISIBLE);
                    rekEditText.setVisibility(View.VISIBLE);
                } else{
                    // Entries are "account number/owner name"; keep only the account number
                    rekInfoText.setVisibility(View.VISIBLE);
                    rekEditText.setVisibility(View.GONE);
                    // Keeps only the first "/"-separated token, so "1234567890/Owner" gives
                    // "1234567890". StringTokenizer skips empty tokens, so a label like "/Owner"
                    // would yield "Owner".
                    StringTokenizer tokens = new StringTokenizer(spinnertext, "/");
                    String norek=tokens.nextToken();
                    // The field is hidden, but its text is what RequestTopupTask sends as the
                    // account number.
                    rekEditText.append(norek);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Runs after the views are found; it also sets pin, which the confirm button's PIN check
        // relies on.
        loadProfile();
        // The amount field is watched for formatting; RequestTopupTask removes every comma before
        // sending, so "1,500,000" goes out as "1500000".
        denomEditText.addTextChangedListener(new ThousandsTextWatcher(denomEditText));

        // While focused, the label is shown and the hint is cleared. On leaving an empty field,
        // the label is hidden and the hint restored. A filled field keeps its label visible.
        rekEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    rekInfoText.setVisibility(View.VISIBLE);
                    rekEditText.setHint("");
                } else {
                    if (rekEditText.length() == 0) {
                        rekInfoText.setVisibility(View.INVISIBLE);
                        rekEditText.setHint("Rekening Hibank/Mayora");
                    }
                }
            }
        });

        // Same show-label/restore-hint behaviour for the amount field.
        denomEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pinInfoText.setVisibility(View.VISIBLE);
                    denomEditText.setHint("");
                } else {
                    if (denomEditText.length() == 0) {
                        pinInfoText.setVisibility(View.INVISIBLE);
                        denomEditText.setHint("Nominal");
                    }
                }
            }
        });

        // Same behaviour for the OTP field, which only becomes visible after the first step
        // succeeds.
        otpEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    otpInfoText.setVisibility(View.VISIBLE);
                    otpEditText.setHint("");
                } else {
                    if (otpEditText.length() == 0) {
                        otpInfoText.setVisibility(View.INVISIBLE);
                        otpEditText.setHint("OTP");
                    }
                }
            }
        });


        // The first step needs a non-empty account and amount. Only length is checked, so an
        // amount of "0" is still sent.
        kirimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rekEditText.length() == 0 || denomEditText.length() == 0) {
                    Toast.makeText(TopUpRek.this, "Lengkapi Data", Toast.LENGTH_SHORT).show();
                } else {
                    RequestTopupTask r = new RequestTopupTask();
                    r.execute();
                }
            }
        });

        // The second step needs all three fields filled and a PIN that equals the locally loaded
        // pin. A wrong PIN shows a toast and leaves the dialog open for another try, and
        // cancelling does nothing.
        konfirmasiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rekEditText.length() == 0 || denomEditText.length() == 0 || otpEditText.length() == 0) {
                    Toast.makeText(TopUpRek.this, "Lengkapi Data", Toast.LENGTH_SHORT).show();
                } else {
                    PinDialog pinDialog = new PinDialog(TopUpRek.this);
                    pinDialog.setListener(new PinDialog.PinListener() {
                        @Override
                        public void onPinEntered(String enteredPin) {
                            // Only on a match does the confirm request start; the dialog closes
                            // right after the task is queued.
                            if (pin.equals(enteredPin)) {
                                DirectTopupTask r = new DirectTopupTask();
                                r.execute();
                                pinDialog.dismiss();
                            } else {
                                Toast.makeText(TopUpRek.this, "Pin Salah", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onPinCancelled(String currentPin) {
                        }
                    });
                    pinDialog.show();
                }
            }
        });


    }

    /**
     * Stops the Volley queue from loadNorekList and drops the reference; a screen that never
     * loaded has a null queue and skips this.
     */
    @Override
    protected void onDestroy() {
        if (queue != null) {
            queue.stop();
            queue = null;
        }
        super.onDestroy();
    }

    /**
     * No menu resource is inflated; returning true still lets the options menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * action_settings opens the drawer; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Second step: sends the stored trxCode, transNo and the typed OTP as XML. On an OK reply it
     * shows and saves the new balance and returns the form to its first-step state.
     */
    private class DirectTopupTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Reset first so a failed call leaves null here rather than the previous task's
                // reply; onPostExecute treats null as a timeout.
                responseBody = null;
                String apiurl = MerchantHelper.replaceBaseUrl(TopUpRek.this, MerchantHelper.directTopupProcessUrl);

                // The OTP is the only user-typed value and goes through escapeXml. The other
                // values come from stored merchant data and from the first step's reply, and the
                // version key is a fixed string.
                String apidata = "<transaction>" +
                        "<transactioncode>direct_topup</transactioncode>" +
                        "<custno>" + MerchantHelper.getMerchantData(TopUpRek.this, "idm") + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(TopUpRek.this, "nh") + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(TopUpRek.this, "imei") + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(TopUpRek.this, "-") + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(TopUpRek.this, "pn") + "</custpin>" +
                        "<versionkey>3.0.250219.0</versionkey>" +
                        "<trxcode>" + trxCode + "</trxcode>" +
                        "<transno>" + transNo + "</transno>" +
                        "<otp>" + escapeXml(otpEditText.getText().toString()) + "</otp>" +
                        "</transaction>";

                StringBuilder sb = new StringBuilder();
                URL url;
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(apiurl);
                    // Reads may wait up to 180 seconds; connecting may take up to 10 seconds.
                    int timeout = Integer.parseInt("180");
                    // The connection class is chosen by whether the URL text contains "https";
                    // both are driven through the same HttpURLConnection calls below.
                    if (apiurl.contains("https")) {
                        urlConnection = (HttpsURLConnection) url.openConnection();
                    } else {
                        urlConnection = (HttpURLConnection) url.openConnection();
                    }
                    urlConnection.setReadTimeout(timeout * 1000);
                    urlConnection.setConnectTimeout(10 * 1000);
                    urlConnection.setRequestMethod("POST");

                    urlConnection.setRequestProperty("Content-Type", "application/xml");
                    urlConnection.setRequestProperty("charset", "utf-8");
                    urlConnection.setRequestProperty("Content-Length", String.valueOf(apidata.length()));
                    urlConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TopUpRek.this, "tn"));

                    urlConnection.setUseCaches(false);

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    // The body is written and flushed before getInputStream, which sends the
                    // request and waits for the reply.
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                    PrintWriter writer = new PrintWriter(bufferedOutputStream);
                    writer.write(apidata);
                    writer.flush();

                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    // readLine drops line breaks, so a multi-line JSON reply is joined into one
                    // line, which JSONObject still parses.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    writer.close();
                    responseBody = sb.toString();
                } catch (IOException e) {
                    // getInputStream throws for HTTP error statuses such as 500, so those replies
                    // also leave responseBody null and show "TIME OUT!".
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
                Log.d("DIRECTTOPUP", "RES DIRECTTOPUP REQUEST" + responseBody);
            } catch (Exception e) {
            }
            // The result is left in responseBody. Any exception above is swallowed, so
            // onPostExecute must handle a missing body.
            return null;
        }


        @Override
        protected void onPostExecute(String lenbg) {
            dismissLoading();
            if (responseBody != null && responseBody.contains("{\"status\":\"ERR\"")) {
                // Any "[" in the body selects the array form of the error display; otherwise a
                // single message is shown.
                if (responseBody.contains("[")) {
                    sessionHelper.showJsonErrorArray("no_finish", responseBody);
                } else {
                    sessionHelper.showJsonMessage("no_finish", responseBody);
                }
            } else {
                if (responseBody == null || responseBody.equals("")) {
                    showToast("TIME OUT!");
                } else {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(responseBody);
                        String Status = object.getString("status");
                        if (Status.equals("OK")) {
                            // An OK reply with an empty message array, or items with empty text
                            // arrays, changes nothing on screen and leaves the form in its OTP
                            // state.
                            JSONArray jarr = object.getJSONArray("message");
                            if (jarr.length() == 0) {

                            } else {
                                for (int i = 0; i < jarr.length(); i++) {
                                    try {
                                        JSONObject object2 = jarr.getJSONObject(i);
                                        String cmCode = object2.getString("code");

                                        JSONArray jarrText = object2.getJSONArray("text");
                                        if (jarrText.length() == 0) {
                                        } else {
                                            for (int k = 0; k < jarrText.length(); k++) {
                                                try {
                                                    JSONObject objectText = jarrText.getJSONObject(k);
                                                    String cmText = objectText.getString("msgText");

                                                    // A balance of "250000" is shown as "Rp. 250,000". A
                                                    // non-numeric value throws NumberFormatException,
                                                    // which the JSONException catches here do not
                                                    // handle.
                                                    String balance = objectText.getString("balance");
                                                    double m = Double.parseDouble(balance);
                                                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                                                    String format = "Rp. " + formatter.format(m);
                                                    userBalanceView.setText(format);
                                                    // Saves the new balance in the 'saldo' row, so
                                                    // loadProfile shows it the next time this screen or
                                                    // another one reads it.
                                                    database.execSQL("UPDATE tabel_setting SET text1='" + balance.toString() + "' WHERE kode ='saldo'");

                                                    // Returns the form to step one: the OTP field and
                                                    // confirm button are hidden, Kirim is shown, and all
                                                    // three fields are cleared with their hints
                                                    // restored. This runs once per text item.
                                                    otpEditText.setVisibility(View.INVISIBLE);
                                                    kirimButton.setVisibility(View.VISIBLE);
                                                    konfirmasiButton.setVisibility(View.INVISIBLE);

                                                    rekInfoText.setVisibility(View.INVISIBLE);
                                                    rekEditText.setText(null);
                                                    rekEditText.setHint("Rekening Hibank/Mayora");

                                                    pinInfoText.setVisibility(View.INVISIBLE);
                                                    denomEditText.setText(null);
                                                    denomEditText.setHint("Nominal");

                                                    otpInfoText.setVisibility(View.INVISIBLE);
                                                    otpEditText.setText(null);
                                                    otpEditText.setHint("OTP");

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else if (Status.equals("ERR")) {
                            if (responseBody.contains("[")) {
                                sessionHelper.showJsonErrorArray("no_finish", responseBody);
                            } else {
                                sessionHelper.showJsonMessage("no_finish", responseBody);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }
    }

    /**
     * First step: sends the account and amount and, on an OK reply, stores trxCode and transNo
     * from the reply's text items and reveals the OTP step. Its error and timeout handling matches
     * DirectTopupTask.
     */
    private class RequestTopupTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // Cleared so that a failed request is reported as a timeout instead of reusing the
                // last reply.
                responseBody = null;
                String apiurl = MerchantHelper.replaceBaseUrl(TopUpRek.this, MerchantHelper.directTopupOtpUrl);

                // Both typed values are escaped; commas are removed from the amount before
                // escaping, so "1,000" is sent as "1000".
                String apidata = "<transaction>" +
                        "<transactioncode>direct_topup</transactioncode>" +
                        "<custno>" + MerchantHelper.getMerchantData(TopUpRek.this, "idm") + "</custno>" +
                        "<custnohp>" + MerchantHelper.getMerchantData(TopUpRek.this, "nh") + "</custnohp>" +
                        "<custimei>" + MerchantHelper.getMerchantData(TopUpRek.this, "imei") + "</custimei>" +
                        "<guid>" + MerchantHelper.getUniqueId(TopUpRek.this, "-") + "</guid>" +
                        "<custpin>" + MerchantHelper.getMerchantData(TopUpRek.this, "pn") + "</custpin>" +
                        "<versionkey>3.0.250219.0</versionkey>" +
                        "<accountno>" + escapeXml(rekEditText.getText().toString()) + "</accountno>" +
                        "<trxamount>" + escapeXml(denomEditText.getText().toString().replace(",", "")) + "</trxamount>" +
                        "</transaction>";

                StringBuilder sb = new StringBuilder();
                URL url;
                HttpURLConnection urlConnection = null;
                try {
                    url = new URL(apiurl);
                    // Same limits as the confirm request: a 180-second read timeout and a
                    // 10-second connect timeout.
                    int timeout = Integer.parseInt("180");
                    if (apiurl.contains("https")) {
                        urlConnection = (HttpsURLConnection) url.openConnection();
                    } else {
                        urlConnection = (HttpURLConnection) url.openConnection();
                    }
                    urlConnection.setReadTimeout(timeout * 1000);
                    urlConnection.setConnectTimeout(10 * 1000);
                    urlConnection.setRequestMethod("POST");

                    urlConnection.setRequestProperty("Content-Type", "application/xml");
                    urlConnection.setRequestProperty("charset", "utf-8");
                    urlConnection.setRequestProperty("Content-Length", String.valueOf(apidata.length()));
                    urlConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TopUpRek.this, "tn"));

                    urlConnection.setUseCaches(false);

                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                    PrintWriter writer = new PrintWriter(bufferedOutputStream);
                    writer.write(apidata);
                    writer.flush();

                    // As in DirectTopupTask, an HTTP error status throws here and leaves
                    // responseBody null.
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    br.close();
                    writer.close();
                    responseBody = sb.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }


        @Override
        protected void onPostExecute(String lenbg) {
            dismissLoading();
            // Same raw ERR check as the confirm step; only a body that starts with the exact text
            // {"status":"ERR" matches.
            if (responseBody != null && responseBody.contains("{\"status\":\"ERR\"")) {
                if (responseBody.contains("[")) {
                    sessionHelper.showJsonErrorArray("no_finish", responseBody);
                } else {
                    sessionHelper.showJsonMessage("no_finish", responseBody);
                }
            } else {
                // A null body covers both a failed connection and an exception swallowed in
                // doInBackground.
                if (responseBody == null || responseBody.equals("")) {
                    showToast("TIME OUT!");
                } else {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(responseBody);
                        String Status = object.getString("status");
                        if (Status.equals("OK")) {
                            // An empty message array leaves trxCode and transNo unchanged and the
                            // form still on step one.
                            JSONArray jarr = object.getJSONArray("message");
                            if (jarr.length() == 0) {

                            } else {
                                for (int i = 0; i < jarr.length(); i++) {
                                    try {
                                        JSONObject object2 = jarr.getJSONObject(i);
                                        String cmCode = object2.getString("code");

                                        JSONArray jarrText = object2.getJSONArray("text");
                                        if (jarrText.length() == 0) {
                                        } else {
                                            for (int k = 0; k < jarrText.length(); k++) {
                                                try {
                                                    JSONObject objectText = jarrText.getJSONObject(k);
                                                    // With several text items, the last one's codes are
                                                    // kept. A missing key throws here, so that item
                                                    // neither sets the codes nor switches the form.
                                                    trxCode = objectText.getString("trxCode");
                                                    transNo = objectText.getString("transNo");
                                                    Log.d("DIRECTTOPUP", trxCode + " " + transNo);

                                                    // Reveals the OTP field and swaps Kirim for the
                                                    // confirm button; the confirm button then requires
                                                    // the OTP field to be filled.
                                                    otpInfoText.setVisibility(View.VISIBLE);
                                                    otpEditText.setVisibility(View.VISIBLE);
                                                    kirimButton.setVisibility(View.INVISIBLE);
                                                    konfirmasiButton.setVisibility(View.VISIBLE);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else if (Status.equals("ERR")) {
                            if (responseBody.contains("[")) {
                                sessionHelper.showJsonErrorArray("no_finish", responseBody);
                            } else {
                                sessionHelper.showJsonMessage("no_finish", responseBody);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }
    }
}
