/*
 * Shows the "Product Pulsa" screen. It is an activity with a navigation drawer whose header shows
 * the merchant's name, phone, balance and profile picture, with menu categories listed in a
 * RecyclerView below. The menu is first built from a stored copy of an earlier server reply. A
 * POST to the menu endpoint then replaces it, and a successful reply is saved back to that store,
 * so the next launch can show a menu before the network answers. onCreate wires the drawer, opens
 * the local database, checks the locally stored session expiry, fills the header and menu, and
 * asks the server whether a feedback survey should open. Drawer taps go to other screens, with
 * top-up and transfer gated on an upgrade status read from the stored "home_internal" JSON.
 */
package lpi.myboss.IsiPls;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.solrilin.api.CircleTransform;
import app.menu.MenuAdapter;
import app.menu.MenuCategory;
import app.menu.MenuData;
import app.misi2.QuestionStore;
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
import maintenance.MaintenanceChecker;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

/**
 * Registers itself as the NavigationView listener in onCreate, so every drawer tap arrives in
 * onNavigationItemSelected.
 */
public class PulsaMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawerLayout;
    TextView nameText;
    TextView phoneText;
    /**
     * Static so the static setSaldo can reach it. It is assigned in onCreate and cleared in
     * onDestroy, so setSaldo has no effect outside that time.
     */
    static TextView saldoText;
    TextView titleText;

    ImageView profileImage;
    /**
     * Opened and closed inside loadProfile only; it is kept as a field so the finally block there
     * can close it whatever happened.
     */
    Cursor profileCursor;
    /**
     * Readable handle obtained from dbHelper in onCreate; loadProfile queries tabel_setting
     * through it, so it must be set before that call.
     */
    SQLiteDatabase database;
    /**
     * Same pattern as profileCursor: queried, read and closed within the balance step of
     * loadProfile.
     */
    Cursor saldoCursor;

    DatabaseHelper dbHelper;
    /**
     * Opened in onCreate and closed in onDestroy; the two calls must stay paired.
     */
    private DataSyncHelper dataManager;
    /**
     * Created lazily by getRequestQueue and stopped and cleared in onDestroy, so the survey and
     * menu requests share one queue per activity instance.
     */
    private RequestQueue requestQueue;

    SwipeRefreshLayout swipeRefresh;


    GridView gridDenom;
    RecyclerView menuRecycler;

    /**
     * Cleared together with categories whenever a menu reload happens while an adapter already
     * exists.
     */
    List<MenuData> items = new ArrayList<>();
    MenuAdapter menuAdapter;
    /**
     * Rebuilt from the "message" array on every load; this same list object is handed to each new
     * MenuAdapter.
     */
    List<MenuCategory> categories = new ArrayList<>();

    SearchView searchPromo;
    View separator;

    MerchantHelper sessionPrefs;
    /**
     * The text fields are read from MerchantHelper's database values in loadProfile. saldo instead
     * comes from the 'saldo' row of tabel_setting and keeps its previous value, initially null,
     * when that row is absent.
     */
    String userPhone, userName, userPin, storeName, storeAddress, saldo;

    /**
     * Batas waktu session di cek secara local.
     */
    private void checkSessionTime(){
        // The stored expiry is expected in yyyy-MM-dd HH:mm:ss form; the exact value "NULL" means
        // no expiry is recorded, and the whole check is skipped.
        String sessionTime = MerchantHelper.getMerchantData(this, "msst");
        if (!sessionTime.equals("NULL")) {
            DateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date currentDate = new Date();

            String timeNow = simpleDate.format(currentDate);
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = null;

            // A value that fails to parse leaves date1 null. The test below treats a null date1
            // exactly like an expired session, so an unreadable stored value also sends the user
            // to login.
            try {
                date1 = simpleDateFormat1.parse(sessionTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The comparison is strict: when the current time equals or passes the stored expiry,
            // the else branch runs. The two branches differ only in their log text until
            // redirectToLogin is called.
            if (date1 != null && currentDate.before(date1)) {
                Log.d("TPLOGS", "this.cekSessionTime Current Date " + timeNow + " is before Date1 Login " + sessionTime);
            } else {
                Log.d("TPLOGS", "this.cekSessionTime Current Date " + timeNow + " is after Date1 Login " + sessionTime);

                // redirectToLogin finishes this activity. When this runs from onCreate, the rest
                // of onCreate still executes, because finish() only schedules the teardown.
                redirectToLogin("session");
            }
        }
    }

    /**
     * Asks the server whether a feedback survey is pending for this merchant and, on status "OK",
     * opens SurveyFeedBack on top of this screen. A JSONException while building the body is only
     * printed, so the request is still sent with whichever fields were added before it.
     */
    private void checkSurvey(){
        RequestQueue queue = getRequestQueue();
        JSONObject valueTrx = new JSONObject();
        try {
            valueTrx.put("custNo",MerchantHelper.getMerchantData(this, "idm"));
            valueTrx.put("custNoHp",MerchantHelper.getMerchantData(this, "nh"));
            valueTrx.put("custImei",MerchantHelper.getMerchantData(this, "imei"));
            valueTrx.put("guid",MerchantHelper.getUniqueId(this, "-"));
            valueTrx.put("custPin",MerchantHelper.getMerchantData(this, "pn"));

        }catch (JSONException e){
            e.printStackTrace();
        }

        String URL_Check = "https://api.example/additional/feedback/check";

        Request<JSONObject> jsonObjectPostRequest = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this,URL_Check ),
                valueTrx,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String getStatus = response.getString("status");
                            // Only "OK" opens the survey and "ERR" merely logs. Any other status
                            // does nothing, and so does a reply without "status", which throws and
                            // is printed.
                            if (getStatus.equals("OK")) {
                                Intent intent = new Intent(PulsaMenu.this, SurveyFeedBack.class);
                                startActivity(intent);
                                Log.d("PULM", "show survey");
                                Log.d("PULM", response.toString());
                            }else if (getStatus.equals("ERR")){
                                Log.d("PULM", "not show survey");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Timeout and no-connection errors are told apart but not acted on, so a
                        // failed check leaves the user on this screen with no message.
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {

                            } else if (error.getClass().equals(NoConnectionError.class)) {

                            }
                        }
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(PulsaMenu.this, "tn"));
                return params;
            }
        };

        // Turns off Volley's response cache for this request, so every check goes to the server.
        jsonObjectPostRequest.setShouldCache(false);
        queue.add(jsonObjectPostRequest);

    }


    /**
     * Crops the bitmap to an ellipse inscribed in its own bounds, a circle only when width equals
     * height, and returns a new ARGB_8888 bitmap. An opaque oval is drawn first, then the source
     * is drawn with SRC_IN, which keeps source pixels only where the oval has alpha. The input is
     * recycled, so callers must pass a bitmap they no longer need; both callers in loadProfile
     * pass a freshly decoded one.
     */
    private Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so the corners outside the oval stay
        // transparent after compositing.
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xFFFF0000); // This can be any colour
        canvas.drawOval(rectF, paint);

        // With SRC_IN each result pixel is the source pixel scaled by the destination's alpha, so
        // only the oval region survives. Drawing the oval after the image would not crop it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

     /** To make the bitmap consume little memory, we will recycle it */
        bitmap.recycle();

        return output;
    }

    /**
     * Returns the activity's single queue, building it on first use with the application context
     * so the queue does not hold onto this activity. After onDestroy nulls it, a later call would
     * build a new one.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Posts the merchant number with typeData "menu_pulsa" and category "TRUE" to the menu filter
     * URL, then rebuilds the category list from the reply. On status "OK" the whole reply is first
     * saved under "menu_pulsa" for loadMenu, and a default preference with the same name is set to
     * false. Every "message" element needs cat_id, cat_nama and a cat_data array. A missing key
     * throws JSONException, which is printed and stops the loop before a new adapter is set.
     */
    private void fetchMenuFromServer() {


        RequestQueue queue = getRequestQueue();

        JSONObject valueTrx = new JSONObject();
        try {
            valueTrx.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
            valueTrx.put("typeData", "menu_pulsa");
            valueTrx.put("category", "TRUE");

        }catch (JSONException e){
            e.printStackTrace();
        }

        Request<JSONObject> jsonObjectPostRequest = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this,MerchantHelper.menuFilterUrl ),
                valueTrx,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("MENU_PULSA", "response "+response.toString());
                        try {
                            // Stops the pull-to-refresh spinner as soon as a reply arrives; the
                            // error listener does the same, so either outcome of a request ends
                            // the spinner.
                            swipeRefresh.setRefreshing(false);
                        }catch (Exception e){

                        }
                        try {




                            // Clears only when an adapter already exists, meaning the lists hold
                            // categories from loadMenu's stored copy or an earlier fetch; without
                            // this the server's categories would be appended after the old ones.
                            // The clear comes before the status check, so a non-OK reply leaves
                            // the lists empty.
                            if (menuAdapter!=null) {
                                items.clear();

                                categories.clear();

                            }


                            String status = response.getString("status");
                            if (status.equals("OK")) {

                                try {
                                    // Saving has its own try, so a storage failure is logged under
                                    // "ABSEN" without stopping the list rebuild below.
                                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("menu_pulsa",false);
                                    editor.apply();
                                    String contents = String.valueOf(response);
                                    // String.valueOf gives the reply's JSON text, which loadMenu
                                    // reads back with QuestionStore.readJsonFile under the same
                                    // name.
                                    QuestionStore.writeFile(PulsaMenu.this,"menu_pulsa", contents);
                                    Log.d("zzzzzzzzzzzzzz",contents);
                                } catch (Exception e) {
                                    Log.d("ABSEN",e.toString());



                                }

                                JSONArray jsonArray = response.getJSONArray("message");
                                // An empty "message" array skips adapter creation, leaving the
                                // previous adapter attached even though its lists were cleared
                                // above.
                                if (jsonArray.length()!=0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject data = jsonArray.getJSONObject(i);
                                        MenuCategory menuCategory= new MenuCategory();
                                        menuCategory.setId(data.getString("cat_id"));

                                        menuCategory.setName(data.getString("cat_nama"));
                                        JSONArray menu = data.getJSONArray("cat_data");

                                        Log.d("cat_data",menu.toString());

                                        // The raw cat_data array is stored on the category as it
                                        // is, without being parsed here.
                                        menuCategory.setData(menu);
                                        categories.add(menuCategory);

                                    }

                                    // A fresh adapter is built on every successful load rather
                                    // than notifying the old one; setting it replaces whatever the
                                    // RecyclerView showed.
                                    menuAdapter = new MenuAdapter(PulsaMenu.this, categories);
                                    menuRecycler.setHasFixedSize(false);
                                    menuRecycler.setAdapter(menuAdapter);
                                    // The layout manager is also replaced on each load, always
                                    // with a default vertical LinearLayoutManager.
                                    menuRecycler.setLayoutManager(new LinearLayoutManager(PulsaMenu.this));
                                }
                            }else {

                                // Shown for any status other than "OK"; a reply with no "status"
                                // key throws before reaching this and shows nothing.
                                Toast.makeText(PulsaMenu.this, "Gagal request Data.", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.d("MENU_PULSA", "VolleyError error "+error.toString());
                        try {
                            swipeRefresh.setRefreshing(false);
                        }catch (Exception e){

                        }
                        // Timeout and no-connection errors are distinguished but get no handling
                        // beyond the log and stopping the spinner above.
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                //TimeoutError

                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                //NoConnectionError

                            }
                        }

                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(PulsaMenu.this, "tn"));
                return params;
            }
        };

        jsonObjectPostRequest.setShouldCache(false);
        queue.add(jsonObjectPostRequest);
    }



    /**
     * Shows the menu from the stored "menu_pulsa" copy, then always asks the server for a fresh
     * one. Each failure path, whether an unreadable file, a missing "message" or a malformed
     * entry, still calls fetchMenuFromServer. A first launch without a saved copy therefore gets a
     * menu once the request succeeds. Also serves as the pull-to-refresh action.
     */
    private void loadMenu(){
        try {
            // Same guard as in fetchMenuFromServer: the lists are emptied only once an adapter has
            // been built, so a refresh does not duplicate categories.
            if (menuAdapter!=null) {
                items.clear();

                categories.clear();

            }


        }catch (Exception e){

        }
        try {
            // Reads the JSON text saved by fetchMenuFromServer; on a first launch there may be
            // nothing saved, which the outer catch handles by fetching.
            JSONObject response = QuestionStore.readJsonFile(this, "menu_pulsa");

            try {
                JSONArray jsonArray = response.getJSONArray("message");
                Log.d("data_menu_pulsa",jsonArray.toString());
                if (jsonArray.length()!=0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);
                        MenuCategory menuCategory= new MenuCategory();
                        menuCategory.setId(data.getString("cat_id"));
                        menuCategory.setName(data.getString("cat_nama"));
                        JSONArray menu = data.getJSONArray("cat_data");
                        menuCategory.setData(menu);
                        categories.add(menuCategory);
                    }

                    menuAdapter = new MenuAdapter(this, categories);
                    // Fixed size is set to true here but to false in fetchMenuFromServer, so the
                    // setting depends on which load built the current adapter.
                    menuRecycler.setHasFixedSize(true);
                    menuRecycler.setAdapter(menuAdapter);
                    menuRecycler.setLayoutManager(new LinearLayoutManager(this));
                }

                // Called after any cached categories were added. fetchMenuFromServer then
                // sees a non-null adapter and clears them before adding the fresh ones.
                fetchMenuFromServer();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("MENU_PULSA", "JSONException 2 "+e.toString());
                fetchMenuFromServer();
            }

        }catch (Exception e){

            // Reached for any failure other than a JSONException, such as an unreadable file or a
            // null result. The server fetch still runs so the screen is not left without a menu.
            Log.d("MENU_PULSA", "JSONException 3 "+e.toString());
            fetchMenuFromServer();

        }



    }



    /**
     * Marks the session as ended by writing "null" under "msst", optionally tells the user why,
     * then opens LoginActivity and finishes this screen. "session" shows the expiry toast, while
     * "logout" and any other value show nothing.
     */
    private void redirectToLogin(String behaviour){
        MerchantHelper.resetSessionData(this, "msst", "null");

        if (behaviour.equals("logout")) {

        }else if (behaviour.equals("session")) {
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Fills the drawer header. The picture comes from the 'foto_profil' row of tabel_setting, the
     * balance from the 'saldo' row, and name and phone from MerchantHelper's database values. Each
     * query has its own try/finally, so a failure in the picture step is logged and the balance
     * step still runs. Each cursor is closed whatever happens.
     */
    private void loadProfile(){
        try {
            Log.d("SID", "RUN");
            profileCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            // The result of moveToFirst is ignored; getCount below decides whether a row exists.
            profileCursor.moveToFirst();

            if (profileCursor.getCount() > 0) {

                // Column 7 of the row holds the stored picture bytes; the column is addressed by
                // position, so this depends on the table's column order.
                if (!profileCursor.isNull(7)) {
                    Log.d("SID","c_foto is not Null");
                    byte[] byteFloatArray = profileCursor.getBlob(7);
                    Bitmap bmp = BitmapFactory.decodeByteArray(byteFloatArray, 0, byteFloatArray.length);
                    profileImage.setImageBitmap(toCircleBitmap(bmp));

                    try {

                        String url = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO "+ url);
                        // The stored "fp" picture URL is loaded over the decoded image only when
                        // it contains one of these two substrings. Picasso shows
                        // R.drawable.image_ppc until loading finishes and crops the result with
                        // CircleTransform. This happens only when the row also has stored picture
                        // bytes.
                        if (url.contains("tokopintar") ||  url.contains("bersama")) {

                            Picasso.get().load(MerchantHelper.replaceBaseUrl(this,url)).transform(new CircleTransform()).placeholder(R.drawable.image_ppc).into(profileImage);

                        }else{
                            Log.d("USERACCOUNT", "FOTO NOT LOAD "+ url);
                        }
                    }catch (Exception e){
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");

                    }

                } else {

                    Log.d("SID","c_foto isNull");


                    // No stored bytes in the row: the bundled default picture is cropped the same
                    // way instead.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            R.drawable.image_pp);
                    profileImage.setImageBitmap(toCircleBitmap(bitmap));

                }

            }else{
                // No 'foto_profil' row at all: the same default picture is used as in the
                // null-column case.
                Log.d("SID","c_foto<0");
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.image_pp);
                profileImage.setImageBitmap(toCircleBitmap(bitmap));

            }



        }catch(Exception e){
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }finally{
            if(profileCursor != null){
                profileCursor.close();
            }
        }

        try{


            saldoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            saldoCursor.moveToFirst();
            if(saldoCursor.getCount()>0) {
                Log.d("SID", "saldo>0");
                // Column 1 holds the balance as text, which must parse as a double further down.
                saldo = saldoCursor.getString(1);


            }

        }catch(Exception e){


            Log.e("Error",e.getMessage());
            e.printStackTrace();
        } finally{
            if(saldoCursor != null){
                saldoCursor.close();
            }
        }

        userName = MerchantHelper.getDatabaseString(this, "nama");
        userPhone = MerchantHelper.getDatabaseString(this, "hp");
        userPin = MerchantHelper.getDatabaseString(this, "pin");
        storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress =  MerchantHelper.getDatabaseString(this, "alamat_toko");

        nameText.setText(userName);
        phoneText.setText(userPhone);
        // Returns early when no balance has been read yet, leaving the balance view with its
        // layout text; name and phone are already filled by this point.
        if (saldo == null) return;
        // A non-numeric stored value throws NumberFormatException here, and this method does not
        // catch it.
        double s = Double.parseDouble(saldo);
        // US grouping with the default number instance. "150000" parses to 150000.0 and shows as
        // "Rp. 150,000". "1234.5" shows as "Rp. 1,234.5", since up to three fraction digits are
        // kept and trailing zeros are dropped.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String formattedSaldo = "Rp. " + formatter.format(s);
        saldoText.setText(formattedSaldo);

    }

    /**
     * Writes the text to the balance view as given, without the "Rp." formatting loadProfile
     * applies. It does nothing while no instance holds a live view, such as before onCreate or
     * after onDestroy.
     */
    public static void setSaldo(String saldo){
        if (saldoText != null) {
            saldoText.setText(saldo);
        }
    }

    /**
     * Click handler that acts only for the btn_home view, opening MainActivity and finishing this
     * screen; any other view id is ignored.
     */
    public void Home(View view) {
        int f= view.getId();
        if(f == R.id.btn_home) {
            startActivity(new Intent(PulsaMenu.this, MainActivity.class));
            finish();
        }
    }

    /**
     * Routes a drawer selection to its screen and always returns true, so the item is shown as
     * selected; the drawer is closed at the end whichever branch ran. Many branches finish this
     * activity after starting the next screen, while others leave it on the back stack so Back
     * returns here. Top-up and transfer first check the CUSTOMER entry's status_upgrade in the
     * stored "home_internal" JSON. "approved" opens the screen, "proses" shows a waiting dialog,
     * "reject" offers the upgrade form, and any other value or read failure opens the screen
     * anyway.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Set whenever a dialog is shown, so this activity is not finished while the dialog it
        // hosts is still on screen.
        boolean dialogShown = false;

        JSONObject response = new JSONObject();
        try {
             // When this read throws, the dialog below is shown, but handling continues with the
             // empty JSONObject created above.
             response = JsonFileUtil.readJsonFile(this, "home_internal");
        }catch (Exception e){
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }

        if (item.getItemId() == R.id.nav_home) {
            startActivity(new Intent(PulsaMenu.this, MainActivity.class));
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        }else if (item.getItemId() == R.id.nav_profile) {
            startActivity(new Intent(PulsaMenu.this, UserAccount.class));
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        }else if (item.getItemId() == R.id.nav_notif) {
            startActivity(new Intent(PulsaMenu.this, Notifications.class));
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        }else if (item.getItemId() == R.id.nav_doc){
            // Document screens open without finishing this activity, so Back returns to this menu.
            startActivity(new Intent(PulsaMenu.this, DokumenUpdate.class));
            drawerLayout.closeDrawer(GravityCompat.START);


        }else if (item.getItemId() == R.id.nav_ksp){
            startActivity(new Intent(PulsaMenu.this, DokumenKesepahaman.class));
            drawerLayout.closeDrawer(GravityCompat.START);

        }else if (item.getItemId() == R.id.nav_favorite) {

        }else if (item.getItemId() == R.id.nav_pengaturan) {
            startActivity(new Intent(PulsaMenu.this, Setting.class));
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        }else if (item.getItemId() == R.id.nav_topup) {

            try {

                // Reads the first element of the CUSTOMER array, compared case-insensitively. The
                // same chain is evaluated again in each following test, so an exception from any
                // of them jumps to the catch, which opens top-up.
                if (JsonFileUtil.findDetailArray(this, response, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {

                    Intent topup = new Intent(PulsaMenu.this, TopupVirtualAccount.class);
                    topup.putExtra("jenis_data","manual_topup");
                    startActivity(topup);

                }else if (JsonFileUtil.findDetailArray(this, response, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){

                    AlertDialog alertDialog = new AlertDialog.Builder(PulsaMenu.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        // The server-supplied pesan_upgrade text is preferred; the fixed message
                        // is used only if that lookup throws.
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this, response, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }catch (Exception e){
                        alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    dialogShown = true;

                }else {
                    if (JsonFileUtil.findDetailArray(this, response, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                        AlertDialog alertDialog = new AlertDialog.Builder(PulsaMenu.this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try {
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(this, response, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        }catch (Exception e){
                            alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                        }
                        // "Ya" opens UserAccountUpdate with these extras to start a new upgrade
                        // request; "Tidak" only closes the dialog and stays here.
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent upgrade = new Intent(PulsaMenu.this, UserAccountUpdate.class);
                                upgrade.putExtra("tipe","0");
                                upgrade.putExtra("title","Pengajuan Upgrade");
                                upgrade.putExtra("description","-");
                                upgrade.putExtra("req_data","0");
                                startActivity(upgrade);
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        dialogShown = true;

                    }else{
                        Intent topup = new Intent(PulsaMenu.this, TopupVirtualAccount.class);
                        topup.putExtra("jenis_data","manual_topup");
                        startActivity(topup);
                    }
                }
            }catch (Exception e){
                // Any exception in the status lookup opens top-up with the same extra as the
                // approved and unknown-status paths.
                Intent topup = new Intent(PulsaMenu.this, TopupVirtualAccount.class);
                topup.putExtra("jenis_data", "manual_topup");
                startActivity(topup);
            }

            drawerLayout.closeDrawer(GravityCompat.START);
            // Finishes only when no dialog was shown; after a dialog the activity stays, so the
            // dialog and its follow-up buttons keep a host.
            if (!dialogShown) finish();

        }else if (item.getItemId() == R.id.nav_transfer){
            try {

                // Same four-way status check as for top-up, here opening TransferMenu without
                // extras.
                if (JsonFileUtil.findDetailArray(this, response, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent transfer = new Intent(PulsaMenu.this, TransferMenu.class);
                    startActivity(transfer);
                }else if (JsonFileUtil.findDetailArray(this, response, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){

                    AlertDialog alertDialog = new AlertDialog.Builder(PulsaMenu.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");

                    try {
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this, response, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }catch (Exception e){
                        alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }

                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    dialogShown = true;

                }else if (JsonFileUtil.findDetailArray(this, response, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){

                    AlertDialog alertDialog = new AlertDialog.Builder(PulsaMenu.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this, response, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }catch (Exception e){
                        alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent upgrade = new Intent(PulsaMenu.this, UserAccountUpdate.class);
                            upgrade.putExtra("tipe","0");
                            upgrade.putExtra("title","Pengajuan Upgrade");
                            upgrade.putExtra("description","-");
                            upgrade.putExtra("req_data","0");
                            startActivity(upgrade);
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    dialogShown = true;

                }else{
                    Intent transfer = new Intent(PulsaMenu.this, TransferMenu.class);
                    startActivity(transfer);
                }
            }catch (Exception e){
                Intent transfer = new Intent(PulsaMenu.this, TransferMenu.class);
                startActivity(transfer);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();

        }else if (item.getItemId() == R.id.nav_transaksi) {
            startActivity(new Intent(PulsaMenu.this, RiwayatTPTransaksi.class));
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        }else if (item.getItemId() == R.id.nav_mutasi) {
            startActivity(new Intent(PulsaMenu.this, RiwayatTPMutasi.class));
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();



        }else if (item.getItemId() == R.id.nav_mutasi_point) {
            Intent rewardMutasi = new Intent(PulsaMenu.this, RewardPointMutasi.class);
            // The reward mutation screen receives both a display label and the point data key as
            // extras.
            rewardMutasi.putExtra("tipe","POINT DISPLAY");
            rewardMutasi.putExtra("data_point", "point_dsp");
            startActivity(rewardMutasi);
            drawerLayout.closeDrawer(GravityCompat.START);

        }  else if (item.getItemId() == R.id.nav_mutasi_rekap) {
            startActivity(new Intent(PulsaMenu.this, RiwayatTPMutasiRekap.class));
            drawerLayout.closeDrawer(GravityCompat.START);

        }else if (item.getItemId() == R.id.nav_pricelist){
            startActivity(new Intent(PulsaMenu.this, PriceList.class));
            drawerLayout.closeDrawer(GravityCompat.START);


        }else if (item.getItemId() == R.id.nav_deptrans) {

        }else if  (item.getItemId() == R.id.nav_solrilin_transaksi) {
            // The PurchaseActivity branches differ only in the purchase_view extra they pass. They
            // close every open drawer rather than only the start one, and they do not finish this
            // screen.
            Intent purchaseTrxIntent = new Intent(this, PurchaseActivity.class);
            purchaseTrxIntent.putExtra("purchase_view","purchase_transaction");
            startActivity(purchaseTrxIntent);
            drawerLayout.closeDrawers();

        }else if  (item.getItemId() == R.id.nav_solrilin_delivery) {
            Intent purchaseTrxIntent = new Intent(this, PurchaseActivity.class);
            purchaseTrxIntent.putExtra("purchase_view","purchase_delivery");
            startActivity(purchaseTrxIntent);
            drawerLayout.closeDrawers();

        } else if  (item.getItemId() == R.id.nav_solrilin_confirm_chat) {
            Intent purchaseTrxIntent = new Intent(this, PurchaseActivity.class);
            purchaseTrxIntent.putExtra("purchase_view","purchase_confirm");
            startActivity(purchaseTrxIntent);
            drawerLayout.closeDrawers();

        } else if (item.getItemId() == R.id.nav_pesanan) {
            startActivity(new Intent(PulsaMenu.this, DaftarOrder.class));
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if  (item.getItemId() == R.id.nav_solrilin_admin) {
            Intent purchaseTrxIntent = new Intent(this, PurchaseActivity.class);
            purchaseTrxIntent.putExtra("purchase_view","purchase_admin");
            startActivity(purchaseTrxIntent);
            drawerLayout.closeDrawers();

        }else if (item.getItemId() == R.id.nav_check){
            Intent checkStatus = new Intent(PulsaMenu.this, RiwayatCheckStatus.class);
            startActivity(checkStatus);
            drawerLayout.closeDrawer(GravityCompat.START);

        }else if(item.getItemId() == R.id.nav_agent){
            // The agent map replaces this screen: it is one of the branches that finish after
            // starting the next activity.
            Intent agent = new Intent(PulsaMenu.this, AgentMaps.class);
            startActivity(agent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();


        }else if(item.getItemId() == R.id.nav_faq) {
            Intent faq = new Intent(PulsaMenu.this, Support.class);
            startActivity(faq);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (item.getItemId()== R.id.logout) {

            // Logout asks for confirmation first; only the positive button reaches
            // redirectToLogin, which clears the session marker and finishes this screen.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked
                            redirectToLogin("logout");
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            dialog.dismiss();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setMessage("Apakah anda yakin logout dari aplikasi?");
            builder.setPositiveButton("Ya", dialogClickListener);
            builder.setNegativeButton("Tidak", dialogClickListener);
            builder.show();

            drawerLayout.closeDrawer(GravityCompat.START);

        }
        // Looks the drawer up again and closes it; for branches that already closed it, this is a
        // repeat.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of steps matters. The layout must be set before any findViewById, the database
        // must be open before loadProfile, and views must be bound before loadProfile and loadMenu
        // write to them. checkSessionTime runs before the views are bound, so if it redirects,
        // onCreate continues on a screen that is already closing.
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.api_pls_menu_main);
        new MaintenanceChecker(this).checkMaintenance();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle drives the drawer icon in the toolbar; syncState matches that icon to the
        // drawer's current open or closed state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayShowTitleEnabled(false); //hide the title
        // The title is hidden and a view inflated from my_action_bar is installed;
        // DISPLAY_SHOW_CUSTOM then replaces all display options, showing only that custom view.
        supportActionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        supportActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        dbHelper = new DatabaseHelper(this);
        dataManager = new DataSyncHelper(this);
        dataManager.open();
        database = dbHelper.getReadableDatabase();
        sessionPrefs = new MerchantHelper(this);
        checkSessionTime();
        nameText = (TextView)findViewById(R.id.textView2);
        phoneText = (TextView)findViewById(R.id.textView3);
        saldoText = (TextView)findViewById(R.id.textView4);
        profileImage = (ImageView) findViewById(R.id.imageView_round);
        titleText = (TextView)findViewById(R.id.textView88);

        titleText.setText("Product Pulsa");

        searchPromo = (SearchView)findViewById(R.id.SearchPromo);
        separator = (View)findViewById(R.id.separator1);


        // getText() returns a CharSequence compared by reference with the literal. After the title
        // set above, this test holds, so the search field and its separator are hidden.
        if (titleText.getText() != "Hot Promo"){
            searchPromo.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }


        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.sw_refresh);

        gridDenom = (GridView)findViewById(R.id.gridDenom);
        menuRecycler =(RecyclerView) findViewById(R.id.recyler_menu_pls_main);

        JsonFileUtil.readJsonFile(this, "home_internal");

        // Pulling down reloads the stored menu and then fetches from the server;
        // fetchMenuFromServer turns the spinner off on both reply and error.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMenu();

            }
        });
        // Header first, then the menu, then the survey check; the two network requests share one
        // queue and complete independently.
        loadProfile();

        loadMenu();
        checkSurvey();

    }




    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks the stored expiry whenever the screen returns to the foreground, so an expired
        // session leads to login without a restart. On first start this runs right after the check
        // in onCreate.
        checkSessionTime();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers and drops the reference, so no further queued requests are
        // processed for this instance.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        // Clears the static view only if it still belongs to this instance; if a newer PulsaMenu
        // has already assigned its own view, that one is kept.
        if (saldoText == findViewById(R.id.textView4)) {
            saldoText = null;
        }
        // Closes both helpers opened in onCreate; the database handle obtained from dbHelper is
        // closed along with its helper.
        dataManager.close();
        dbHelper.close();
        super.onDestroy();
    }

}
