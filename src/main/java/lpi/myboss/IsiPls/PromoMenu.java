/*
 * Shows a promo list screen with a navigation drawer and a profile header. onCreate sets up the
 * toolbar, drawer and custom action bar and opens the local databases, then checks the stored
 * session expiry. It then fills the header from SQLite and merchant data and builds the promo
 * RecyclerView from the locally stored "promo_file" JSON array. Swipe-to-refresh and the search
 * box both work through reloadPromos and the adapter's filter, and a Volley POST asks the server
 * whether to open the feedback survey. Drawer items open other screens, with top-up and transfer
 * gated on "status_upgrade" from the "home_internal" JSON file.
 */
package lpi.myboss.IsiPls;

import android.app.AlertDialog;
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
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import jd.DataSyncHelper;
import jd.DatabaseHelper;
import app.menu.MenuData;
import app.product.PromoCategoryAdapter;
import app.solrilin.api.CircleTransform;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.Fungsi.SurveyFeedBack;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;
import app.util2.ProductStorage;

public class PromoMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Both cursors are opened and closed inside loadProfile; the finally blocks close them after
     * each query, so they hold no open result outside that method.
     */
    Cursor profileCursor;
    Cursor balanceCursor;
    /**
     * Created in onCreate; showPromos calls updatePromo(true) on it, so showPromos must not run
     * before onCreate has assigned this field.
     */
    MerchantHelper prefs;
    DatabaseHelper dbHelper;
    /**
     * Opened in onCreate and closed in onDestroy; the two calls must stay paired.
     */
    private DataSyncHelper cacheHelper;
    /**
     * Only checkFeedbackSurvey creates this queue, so it stays null until that call; onDestroy
     * checks for null before stopping it.
     */
    private RequestQueue requestQueue;
    /**
     * Readable handle taken from dbHelper in onCreate; loadProfile runs its raw queries against
     * it, so it must be set before loadProfile is called.
     */
    SQLiteDatabase database;

    TextView nameText, phoneText, titleText;
    TextView balanceText;
    ImageView profileImage;

    /**
     * Raw text from column 1 of the "saldo" row in tabel_setting; it stays null when no such row
     * was read, and loadProfile then leaves the balance label untouched.
     */
    String balance;
    String userName, userPhone;
    String userPin;
    String storeName, storeAddress;

    SearchView searchView;
    View separator;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    /**
     * Replaced by a new instance on every rebuild of the list; the search listener calls filter on
     * whichever instance is current.
     */
    PromoCategoryAdapter promoAdapter;
    DrawerLayout drawerLayout;
    List<MenuData> promoList = new ArrayList<>();

    /**
     * Reads the stored session expiry under "msst" as "yyyy-MM-dd HH:mm:ss" and keeps the user
     * here only while the current time is strictly before it. An expiry equal to or earlier than
     * now, or text that cannot be parsed, sends the user to login with the "session" toast.
     */
    private void checkSession() {
        String lastSession = MerchantHelper.getMerchantData(this, "msst");
        // Only the exact upper-case text "NULL" skips the check; the comparison is case-sensitive,
        // so any other text, lower-case "null" included, goes on to parsing.
        if (lastSession.equals("NULL")) {
            return;
        }
        // This formatter only builds the current time for the log lines below; the comparison
        // itself uses the Date objects.
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date cDate = new Date();
        String myCurrentDateTime = dtFormat.format(cDate);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date date1 = null;

        // A parse failure is only printed, leaving date1 null, which the check below treats like
        // an expired session.
        try {
            date1 = sdf.parse(lastSession);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Example: if the stored expiry is one hour ahead of the device clock, cDate.before(date1)
        // is true and the method returns; one second after that moment it is false and exitToLogin
        // runs.
        if (date1 != null && cDate.before(date1)) {
            Log.d("TPLOGS", "this.cekSessionTime Current Date " + myCurrentDateTime + " is before Date1 Login " + lastSession);

            return;
        } else {
            Log.d("TPLOGS", "this.cekSessionTime Current Date " + myCurrentDateTime + " is after Date1 Login " + lastSession);
            exitToLogin("session");
        }
    }

    /**
     * Posts the merchant's identity to the feedback check endpoint and opens SurveyFeedBack when
     * the reply's status is "OK". A new request queue is created on every call and stored in the
     * field that onDestroy stops.
     */
    private void checkFeedbackSurvey() {
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        JSONObject jsonRequest = new JSONObject();

        try {
            // Body values come from merchant data keys "idm", "nh", "imei" and "pn" plus the
            // unique id with a "-" separator; a JSONException here is only printed and the request
            // is still sent with whatever was put.
            jsonRequest.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
            jsonRequest.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
            jsonRequest.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
            jsonRequest.put("guid", MerchantHelper.getUniqueId(this, "-"));
            jsonRequest.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The base of the endpoint URL is passed through replaceBaseUrl before the request is
        // built.
        Request<JSONObject> stringReq = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this, "https://shopapp.example/additional/feedback/check"), jsonRequest,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        String status;
                        try {

                            // A reply without "status" throws JSONException, which is printed
                            // below; a status other than "OK" or "ERR" does nothing at all.
                            status = response.getString("status");
                            if (status.equals("OK")) {

                                Intent i = new Intent(PromoMenu.this, SurveyFeedBack.class);
                                PromoMenu.this.startActivity(i);

                                Log.d("PULM", "show survey");
                                Log.d("PULM", response.toString());

                            } else if (status.equals("ERR")) {
                                Log.d("PULM", "not show survey");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, timeouts and missing connections produce no message to the
                // user; the survey simply does not open.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(PromoMenu.this, "tn"));

                return headers;
            }
        };

        // Caching is off so each check reaches the server instead of reusing an earlier reply.
        stringReq.setShouldCache(false);
        requestQueue.add(stringReq);

    }

    /**
     * Crops a bitmap to an oval the size of the image, which is a circle for square input, with
     * transparent corners. It draws a filled oval as a mask, then draws the source with SRC_IN so
     * that only source pixels inside the oval are kept.
     */
    private Bitmap toCircleBitmap(Bitmap bitmap) {

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // The mask colour never shows, because SRC_IN takes the colour from the source bitmap and
        // only the mask's coverage matters.
        int color = Color.RED;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clearing to fully transparent makes everything outside the oval stay see-through in the
        // result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The input bitmap is recycled here, so callers must pass a bitmap they will not use
        // again; loadProfile always passes a freshly decoded one.
        bitmap.recycle();

        return output;
    }

    /**
     * Marks the promo as updated through prefs, then rebuilds the list from the stored
     * "promo_file" array. For an empty array it only stops the refresh spinner and leaves the
     * current adapter in place.
     */
    private void showPromos(){

        prefs.updatePromo(true);
        JSONArray allProduk = ProductStorage.load(this, "promo_file");
        if(allProduk.length()==0){
            try {
                // Any exception from the spinner call is swallowed so an empty file can never
                // crash the screen here.
                refreshLayout.setRefreshing(false);
            } catch (Exception x){
            }
        } else {
            JSONObject produk = new JSONObject();
            JSONArray filteredProdukArray = new JSONArray();

            // Each entry must have kode_provider, kode_prefix and tipe_product as strings and
            // master_product as an array. A missing key throws before the put, so that entry is
            // skipped and the rest still load; the original object is what goes into the adapter.
            for (int i = 0; i < allProduk.length(); i++) {
                try {
                    JSONObject obj = allProduk.getJSONObject(i);

                    String kodeProvider = obj.getString("kode_provider");
                    String kodePrefix = obj.getString("kode_prefix");
                    String tipeProduct = obj.getString("tipe_product");

                    JSONArray masterProduct = obj.getJSONArray("master_product");

                    JSONObject objectproduct_new = new JSONObject();
                    objectproduct_new.putOpt("kode_provider", kodeProvider);
                    objectproduct_new.putOpt("kode_prefix", kodePrefix);
                    objectproduct_new.putOpt("tipe_product", tipeProduct);
                    objectproduct_new.putOpt("master_product", masterProduct);

                    filteredProdukArray.put(obj);


                    Log.d("filteredProdukArray", filteredProdukArray.toString());
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            } //for promo

            // A new layout manager and adapter are created on each call, so any filter state held
            // by the previous adapter is dropped.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    promoAdapter = new PromoCategoryAdapter(this, filteredProdukArray);
                    recyclerView.setAdapter(promoAdapter);
                    promoAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Detaches the current adapter, builds the list from "promo_file" the same way showPromos
     * does, then calls showPromos, which rebuilds it once more and marks the promo as updated.
     * Swipe-to-refresh and onCreate both use this method.
     */
    private void reloadPromos(){
        try {
            if(promoAdapter!=null) {
                // Removing the old adapter first means the list is briefly empty while the file is
                // read and parsed again.
                recyclerView.setAdapter(null);
            }
        } catch (Exception e){
        }
        try {
            JSONArray allProduk = ProductStorage.load(this, "promo_file");

            JSONObject produk = new JSONObject();
            JSONArray filteredProdukArray = new JSONArray();

            // An empty file skips the loop and sets an adapter over an empty array; showPromos
            // below then only stops the spinner.
            for (int i = 0; i < allProduk.length(); i++) {
                try {
                    JSONObject obj = allProduk.getJSONObject(i);

                    String kodeProvider = obj.getString("kode_provider");
                    String kodePrefix = obj.getString("kode_prefix");
                    String tipeProduct = obj.getString("tipe_product");

                    JSONArray masterProduct = obj.getJSONArray("master_product");

                    JSONObject objectproduct_new = new JSONObject();
                    objectproduct_new.putOpt("kode_provider", kodeProvider);
                    objectproduct_new.putOpt("kode_prefix", kodePrefix);
                    objectproduct_new.putOpt("tipe_product", tipeProduct);
                    objectproduct_new.putOpt("master_product", masterProduct);

                    filteredProdukArray.put(obj);


                    Log.d("filteredProdukArray", filteredProdukArray.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // showPromos runs once for every entry that fails to parse, on top of the
                    // final call below. Example: a file with two bad entries triggers showPromos
                    // three times.
                    showPromos();

                }
            } //for promo

            recyclerView.setLayoutManager(new LinearLayoutManager(this));
                promoAdapter = new PromoCategoryAdapter(this, filteredProdukArray);
                recyclerView.setAdapter(promoAdapter);
                promoAdapter.notifyDataSetChanged();

            showPromos();
        } catch (Exception e){
            Log.d("MENU_PULSA", "JSONException 3 " + e.toString());
            showPromos();
        }
    }

    /**
     * Whatever exit code is given, it clears the session value, opens LoginActivity and finishes
     * this screen. Only "session" shows the expiry toast; "logout" and any other code leave
     * silently.
     */
    private void exitToLogin(String exitcode) {//reset the session and go back to login
        // "msst" is the same key that checkSession reads the expiry from.
        MerchantHelper.resetSessionData(this, "msst", "null");

        if (exitcode.equals("logout")) {

        } else if (exitcode.equals("session")) {
            Toast.makeText(PromoMenu.this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing removes this screen from the back stack, so Back from login does not return to
        // it.
        finish();
    }

    /**
     * Fills the drawer header. It shows the photo blob from tabel_setting, or the default image
     * when the row or the blob is missing, then loads the saldo row and the name, phone, PIN and
     * store fields, and shows name, phone and formatted balance.
     */
    private void loadProfile() {//load profile data saved in sqlite3
        Log.d("SID", "RUN");
        try {
            profileCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);//get profile photo from sqlite3
            profileCursor.moveToFirst();//move cursor to first

            if (profileCursor.getCount() > 0) {//cek apakah foto ada
                if (!profileCursor.isNull(7)) {//jika foto tdk null
                    Log.d("SID", "c_foto is not Null");
                    byte[] blobImageData = profileCursor.getBlob(7);//7 adalah kolom foto
                    Bitmap bitmap = BitmapFactory.decodeByteArray(blobImageData, 0, blobImageData.length);
                    // The local blob is shown at once. If the "fp" path contains "shopapp" or
                    // "bersama", Picasso then loads the server copy into the same view, and it
                    // replaces the local image when it arrives.
                    profileImage.setImageBitmap(toCircleBitmap(bitmap));
                    try {
                        String imgPath = MerchantHelper.getMerchantData(PromoMenu.this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + imgPath);
                        if (imgPath.contains("shopapp") || imgPath.contains("bersama")) {
                            //get profile pic from server
                            Picasso.get().load(MerchantHelper.replaceBaseUrl(this, imgPath)).transform(new CircleTransform()).placeholder(R.drawable.image_ppc).into(profileImage);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + imgPath);
                        }
                    } catch (Exception ex) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                } else {
                    //if foto is empty, show default image
                    Log.d("SID", "c_foto isNull");
                    // Decoding the bundled resource gives toCircleBitmap its own bitmap, so
                    // recycling it there does not touch a shared image.
                    profileImage.setImageBitmap(toCircleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.image_pp)));
                }
            } else {
                //if cursor equal 0, show default image
                Log.d("SID", "c_foto<0");
                profileImage.setImageBitmap(toCircleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.image_pp)));
            }

        } catch (Exception ex) {
            //debugging error handler
            Log.d("SID", ex.getMessage());
            Log.e("Error", ex.getMessage());
            ex.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when decoding or displaying the photo
            // throws.
            if (profileCursor != null) {
                profileCursor.close();
            }
        }//end of foto
        try {
            balanceCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            balanceCursor.moveToFirst();
            if (balanceCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                // Only set when a saldo row exists; without one the field keeps its previous
                // value, which is null on first load.
                balance = balanceCursor.getString(1);
            }
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (balanceCursor != null) {
                balanceCursor.close();
            }
        }

        // These values are read after both queries and are shown whatever the photo or saldo
        // queries did.
        userName = MerchantHelper.getDatabaseString(this, "nama");
        userPhone = MerchantHelper.getDatabaseString(this, "hp");
        userPin = MerchantHelper.getDatabaseString(this, "pin");
        storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");

        nameText.setText(userName);
        phoneText.setText(userPhone);
        // The US number format groups thousands with commas. Example: saldo "1500000" is parsed to
        // 1500000.0 and shown as "Rp. 1,500,000".
        DecimalFormat f = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        // With no saldo ever read, the method stops here with name and phone already shown.
        if (balance == null) return;
        // The saldo text must be a plain decimal number; other text makes parseDouble throw
        // NumberFormatException, which nothing in this method catches.
        double amount = Double.parseDouble(balance);
        String m = "Rp. " + f.format(amount);
        balanceText.setText(m);
    }

    /**
     * Click handler set from the layout; it acts only for btn_home, opening MainActivity and
     * closing this screen.
     */
    public void Home(View view) {
        if (view.getId() == R.id.btn_home) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Opens the screen for the chosen drawer item. Items that call finish replace this screen; the
     * others leave it on the back stack so Back returns here. Top-up and transfer first check the
     * account's upgrade status from "home_internal". If reading that file fails, an alert is shown
     * and the menu handling still runs with an empty JSONObject.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Set when an upgrade dialog is shown, so this activity is not finished while that dialog
        // is on screen.
        boolean dialogShown = false;
        // Handle navigation view item clicks here.
        Intent intent = null;
        JSONObject statusUpJson = new JSONObject();
        try {
            statusUpJson = JsonFileUtil.readJsonFile(this, "home_internal");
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

        if (id == R.id.nav_home) {
            intent = new Intent(PromoMenu.this, MainActivity.class);
            startActivity(intent);
            finish();
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_profile) {
            intent = new Intent(PromoMenu.this, UserAccount.class);
            startActivity(intent);
            finish();
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_notif) {
            intent = new Intent(PromoMenu.this, Notifications.class);
            startActivity(intent);
            finish();
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_doc) {
            intent = new Intent(PromoMenu.this, DokumenUpdate.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_ksp) {
            intent = new Intent(PromoMenu.this, DokumenKesepahaman.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_favorite) {

        } else if (id == R.id.nav_pengaturan) {
            intent = new Intent(PromoMenu.this, Setting.class);
            startActivity(intent);
            finish();
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_topup) {
            //check status upgrade account
            try {
                // status_upgrade is read from the first object of the CUSTOMER detail array and
                // compared case-insensitively, with the lookup repeated for each branch.
                // "approved" opens top-up, "proses" shows a wait notice, "reject" offers to
                // resubmit, and any other value or any exception opens top-up.
                if (JsonFileUtil.findDetailArray(this, statusUpJson, "CUSTOMER")
                        .getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    //if status upgrade is Approved
                    intent = new Intent(PromoMenu.this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);
                } else if (JsonFileUtil.findDetailArray(this, statusUpJson, "CUSTOMER")
                        .getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                    //status upgrade is Process
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");

                    try {
                        // A server-supplied pesan_upgrade is preferred; if it cannot be read, the
                        // fixed waiting text below is used instead.
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this, statusUpJson, "CUSTOMER")
                                .getJSONObject(0).getString("pesan_upgrade").toString());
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
                } else if (JsonFileUtil.findDetailArray(this, statusUpJson, "CUSTOMER")
                        .getJSONObject(0).getString("status_upgrade").equalsIgnoreCase
                                ("reject")) {
                    //status upgrade is Rejected
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this, statusUpJson, "CUSTOMER")
                                .getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception ex) {
                        alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }

                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Resubmitting opens UserAccountUpdate with fixed extras: tipe
                                    // "0", req_data "0", a description of "-" and the upgrade
                                    // title.
                                    Intent intent = new Intent(PromoMenu.this, UserAccountUpdate.class);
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

                } else {
                    //if status upgrade other than Approved/Process/Rejected, handle like approved
                    intent = new Intent(PromoMenu.this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);
                }
            } catch (Exception x) {
                //if the status upgrade is fail to be loaded, handle like approved
                intent = new Intent(PromoMenu.this, TopupVirtualAccount.class);
                intent.putExtra("jenis_data", "manual_topup");
                startActivity(intent);
            }
            drawerLayout.closeDrawer(Gravity.START);
            // finish only runs when a screen was opened; after a dialog the drawer closes and this
            // screen stays.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transfer) {
            //check status upgrade account
            try {
                // Same decision table as top-up, with TransferMenu as the target and no extras
                // passed.
                if (JsonFileUtil.findDetailArray(this, statusUpJson, "CUSTOMER")
                        .getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    //if status upgrade is Approved
                    intent = new Intent(PromoMenu.this, TransferMenu.class);
                    startActivity(intent);
                } else if (JsonFileUtil.findDetailArray(this, statusUpJson, "CUSTOMER")
                        .getJSONObject(0).getString("status_upgrade").equalsIgnoreCase
                                ("proses")) {
                    //status upgrade is Process
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");

                    try {
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this, statusUpJson, "CUSTOMER")
                                .getJSONObject(0).getString("pesan_upgrade").toString());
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


                } else if (JsonFileUtil.findDetailArray(this, statusUpJson, "CUSTOMER")
                        .getJSONObject(0).getString("status_upgrade").equalsIgnoreCase
                                ("reject")) {
                    //status upgrade is Rejected
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this, statusUpJson, "CUSTOMER")
                                .getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception ex) {
                        alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }

                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(PromoMenu.this, UserAccountUpdate.class);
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

                } else {
                    //if status upgrade other than Approved/Process/Rejected, handle like approved
                    intent = new Intent(PromoMenu.this, TransferMenu.class);
                    startActivity(intent);
                }
            } catch (Exception e) {
                //if the status upgrade is fail to be loaded, handle like approved
                intent = new Intent(PromoMenu.this, TransferMenu.class);
                startActivity(intent);
            }
            drawerLayout.closeDrawer(Gravity.START);
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transaksi) {
            intent = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(intent);
            finish();
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_mutasi) {
            intent = new Intent(this, RiwayatTPMutasi.class);
            startActivity(intent);
            finish();
            drawerLayout.closeDrawer(Gravity.START);
        }else if (id == R.id.nav_mutasi_point) {
            // The reward mutation screen is told which point set to show through the "tipe" and
            // "data_point" extras.
            intent = new Intent(this, RewardPointMutasi.class);
            intent.putExtra("tipe", "POINT DISPLAY");
            intent.putExtra("data_point", "point_dsp");
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        }  else if (id == R.id.nav_mutasi_rekap) {
            intent = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        }  else if (id == R.id.nav_pricelist) {
            intent = new Intent(PromoMenu.this, PriceList.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_deptrans) {


        } else if (id == R.id.nav_solrilin_transaksi) {
            // All four purchase items open PurchaseActivity and choose its view through the
            // "purchase_view" extra; closeDrawers closes every open drawer, not only the start
            // one.
            intent = new Intent(PromoMenu.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_transaction");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_delivery) {
            intent = new Intent(PromoMenu.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_delivery");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_confirm_chat) {
            intent = new Intent(PromoMenu.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_confirm");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_pesanan) {
            startActivity(new Intent(this, DaftarOrder.class));
            drawerLayout.closeDrawer(Gravity.START);

        } else if (id == R.id.nav_solrilin_admin) {
            intent = new Intent(PromoMenu.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_admin");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_check) {
            intent = new Intent(PromoMenu.this, RiwayatCheckStatus.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_agent) {
            intent = new Intent(PromoMenu.this, AgentMaps.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
            // finish is called after the drawer closes, so Back from the agent map does not return
            // here.
            finish();
        } else if (id == R.id.nav_faq) {
            intent = new Intent(PromoMenu.this, Support.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.logout) {
            // Logout asks for confirmation first; the dialog can be cancelled with Back or an
            // outside tap, which keeps the session. "Ya" calls exitToLogin("logout"), which shows
            // no toast.
            AlertDialog.Builder ald = new AlertDialog.Builder(this);
            ald.setCancelable(true);
            ald.setMessage("Apakah anda yakin logout dari aplikasi?");

            ald.setPositiveButton("Ya",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            exitToLogin("logout");
                        }
                    });

            ald.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            ald.show();

            drawerLayout.closeDrawer(Gravity.START);
        }

        // The start drawer is closed again for every item, including nav_favorite and
        // nav_deptrans, which do nothing else. Returning true marks the item as handled so the
        // navigation view shows it as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Sets up the screen in a fixed order: layout, toolbar and drawer toggle, custom action bar,
     * database helpers, session check, views and listeners, then the profile, the promo list and
     * the survey check. The database handle must exist before loadProfile, and the views before
     * reloadPromos.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.api_pls_menu_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the toolbar's menu icon to the drawer; syncState sets the icon to match
        // the drawer's current open or closed state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Not null here because setSupportActionBar was called just above with the toolbar.
        ActionBar actionbar = getSupportActionBar();

        actionbar.setDisplayShowTitleEnabled(false);
        View actionbarview = getLayoutInflater().inflate(R.layout.my_action_bar, null);
        actionbar.setCustomView(actionbarview);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        dbHelper = new DatabaseHelper(this);
        cacheHelper = new DataSyncHelper(this);
        // cacheHelper is opened here and closed in onDestroy; dbHelper's readable database is what
        // loadProfile queries.
        cacheHelper.open();
        database = dbHelper.getReadableDatabase();
        prefs = new MerchantHelper(this);

        // If the session has expired, exitToLogin calls finish, but finish does not stop this
        // method, so the rest of onCreate still runs before the activity is torn down.
        checkSession();

        nameText = findViewById(R.id.textView2);
        phoneText = findViewById(R.id.textView3);
        balanceText = findViewById(R.id.textView4);
        profileImage = findViewById(R.id.imageView_round);
        titleText = findViewById(R.id.textView88);
        titleText.setText("Hot Promo");

        refreshLayout = findViewById(R.id.sw_refresh);
        recyclerView = findViewById(R.id.recyler_menu_pls_main);
        searchView = findViewById(R.id.SearchPromo);
        separator = findViewById(R.id.separator1);

        if (titleText.getText() != "Hot Promo") {
            searchView.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }

        // Typed text is passed to the current adapter's filter. Cleared text is replaced by a
        // single space and submitted, so the list is filtered by " " again instead of by an empty
        // string. This relies on reloadPromos having created promoAdapter before the user types.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView's default behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (!TextUtils.isEmpty(newText)) {
                    promoAdapter.filter(newText);
                } else {
                    searchView.setQuery(" ", true);
                    promoAdapter.filter(" ");

                    if (searchView.getQuery() == " ")
                        searchView.setQuery("", true);
                }
                return false;
            }
        });

        JSONObject statusUpJson = JsonFileUtil.readJsonFile(this, "home_internal");

        // A pull to refresh rebuilds the list from the file, then sets the query to " " so the new
        // adapter is filtered the same way a cleared search box is.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadPromos();
                searchView.setQuery(" ", true);
            }
        });

        loadProfile();
        reloadPromos();

        // show the feedback survey when the server asks for it
        checkFeedbackSurvey();
    }

    /**
     * The expiry is checked again each time the screen comes back to the foreground, so a session
     * that ran out while the app was in the background forces a return to login. On first launch
     * this runs right after the check in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkSession();
    }

    /**
     * The request queue exists only if checkFeedbackSurvey has run; stopping it halts its
     * dispatchers. Both database helpers are closed before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        cacheHelper.close();
        dbHelper.close();
        super.onDestroy();
    }
}
