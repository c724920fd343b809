/*
 * Shows the list of reward missions for the signed-in merchant, with a drawer header holding the
 * profile photo, name, phone and balance, and a navigation drawer that leads to the other screens.
 * onCreate binds the views and checks whether the stored session time has passed. It then reads
 * the header data from the local SQLite settings table and posts the mission request, and
 * swipe-to-refresh repeats that request. onResume posts a separate balance request, and both
 * requests go through one lazily created Volley queue that onDestroy stops. Tapping a row reads
 * the values back from the row's TextViews and forwards them to RewardDetail.
 */
package lpi.myboss.Reward;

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
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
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

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.MainActivity;
import lpi.myboss.Notif.Notifications;
import lpi.myboss.PriceList.PriceList;
import lpi.myboss.R;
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

import app.solrilin.api.CircleTransform;
import app.reward2.MissionAdapter;
import app.reward2.MissionItem;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import maintenance.MaintenanceChecker;

/**
 * Registered as the NavigationView's item listener in onCreate, so every drawer tap lands in
 * onNavigationItemSelected below.
 */
public class RewardMisi extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Supplies the readable database that loadProfile queries through the database field.
     */
    DatabaseHelper dbHelper;
    private DataSyncHelper settingTable;
    ImageView pp;
    TextView fullname, phone_no, saldo;
    SwipeRefreshLayout swipeRefreshLayout;
    SQLiteDatabase database;
    /**
     * Each cursor is reassigned on every loadProfile call and closed right after its own query
     * block, whether or not the block threw.
     */
    Cursor c_saldo, c_foto;
    /**
     * balance holds the raw text of the saldo row and stays null when that row is missing, which
     * makes loadProfile return before formatting.
     */
    String balance, nama, hp, pin, nama_toko, alamat_toko;
    DrawerLayout drawerLayout;
    MerchantHelper session;

    /**
     * Stays null until the first non-empty mission response, and loadMisi uses that null check to
     * decide whether there are rows on screen to clear.
     */
    MissionAdapter adapter;
    ListView listView;
    TextView emptyInfo;

    /**
     * The one backing list for every MissionAdapter built here: loadMisi clears it and appends to
     * it in place instead of replacing it.
     */
    List<MissionItem> missionList=new ArrayList<MissionItem>();
    /**
     * Created on demand by getRequestQueue and stopped in onDestroy; code should reach it through
     * getRequestQueue, never directly.
     */
    RequestQueue requestQueue;

    /**
     * Ends the session when the stored "msst" timestamp is not later than now. The check is
     * skipped only when the stored value equals the exact text "NULL".
     */
    private void cekSessionTime(){
        String msst = MerchantHelper.getMerchantData(RewardMisi.this, "msst");

        if(!msst.equals("NULL")){
            // Used only to print the current time in the log lines below.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            String s_date = dateFormat.format(date);

            Date date1 = null;
            String dateStr1 = msst;
            // The stored value must match this pattern exactly; any other shape throws
            // ParseException, leaves date1 null, and is treated as expired below.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                date1 = sdf1.parse(dateStr1);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Example: a stored time one hour ahead makes date.before(date1) true, so the session
            // is kept. A stored time in the past, or one that could not be parsed, goes to
            // resetSession("session"), which opens the login screen and finishes this one.
            if (date1 != null && date.before(date1)) {
                Log.d("TPLOGS", "this.cekSessionTime Current Date "+s_date+" is before Date1 Login "+msst);
            } else {
                Log.d("TPLOGS", "this.cekSessionTime Current Date "+s_date+" is after Date1 Login "+msst);
                resetSession("session");
            }
        }
    }

    /**
     * Returns a copy of the bitmap clipped to the oval that fills its bounds, with transparent
     * corners. A square input gives a circle and a non-square one gives an ellipse.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        // ARGB_8888 keeps an alpha channel, which the transparent corners need.
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas, so everything outside the oval keeps zero alpha.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the oval's opacity matters: with SRC_IN the photo's pixels are kept where the oval
        // is opaque, so the red never shows.
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        // SRC_IN draws the photo only where the oval was already painted, which gives the clipped
        // result.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // Recycles the input, so callers must use only the returned bitmap afterwards; loadProfile
        // reassigns bMap to the result for this reason.
        bitmap.recycle();

        return output;
    }

    /**
     * Posts the mission-list request and rebuilds the list from the response. It runs on first
     * start and again on every swipe-to-refresh.
     */
    private void loadMisi(){
        // On a reload, existing rows are cleared at once so old missions do not stay visible while
        // the request is in flight. On the first load the adapter is still null and nothing is
        // shown yet.
        if (adapter != null) {
            missionList.clear();
            adapter.notifyDataSetChanged();
        }

        // This local shadows the field, but it comes from getRequestQueue, so it is the same
        // shared queue.
        RequestQueue requestQueue= getRequestQueue();
        JSONObject jsonObject= new JSONObject();
        Map<String, String> params=new HashMap();
        // The body carries the merchant's "idm" value, the stored "level", and the fixed tipePoint
        // "point_misi"; the server reply is read from the "status" and "message" keys.
        params.put("custNo",MerchantHelper.getMerchantData(RewardMisi.this,"idm"));
        params.put("zxcvcode","ZXCV_CODE_PLACEHOLDER");
        params.put("level", MerchantHelper.getDatabaseString(RewardMisi.this, "level"));
        params.put("tipePoint","point_misi");

        jsonObject=new JSONObject(params);
        // Volley runs both listeners on the main thread, so they can touch views directly.
        JsonObjectRequest request=new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(RewardMisi.this,MerchantHelper.pointMisiListDetailUrl), jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Stops the pull-to-refresh spinner first, so it ends whatever the response
                    // contains; the error listener does the same.
                    swipeRefreshLayout.setRefreshing(false);
                }catch (Exception e){

                }
                try{
                    if(jsonObject.getString("status").equals("OK")){
                        JSONArray array=jsonObject.getJSONArray("message");
                        // An OK reply with an empty array only clears existing rows, and it leaves
                        // the list and empty-text visibility as they were.
                        if(array.length()==0){
                            if (adapter != null) {
                                Log.d("GOVDATA", "adapter != null");
                                missionList.clear();
                                adapter.notifyDataSetChanged();
                            }else{
                                Log.d("GOVDATA", "adapter == null");
                            }
                        }else{
                            // Each element is parsed on its own. If one lacks any of the keys read
                            // below, getString throws, and only that element is skipped. Example:
                            // three missions where the second has no "img_ads" give a list of two
                            // rows.
                            for(int i=0; i<array.length(); i++){
                                try{
                                    // Showing the list and hiding the empty text here means they
                                    // switch only when the reply has at least one element.
                                    listView.setVisibility(View.VISIBLE);
                                    emptyInfo.setVisibility(View.GONE);
                                    JSONObject jo=array.getJSONObject(i);
                                    String id_misi=jo.getString("id_misi");
                                    String judul=jo.getString("judul");
                                    String detil = jo.getString("detil");
                                    String icon = jo.getString("img_icon");
                                    String img_banner = jo.getString("img_banner");
                                    String ads = jo.getString("img_ads");
                                    String syarat = jo.getString("syarat_ketentuan");
                                    // The item's description is filled from the "cust_no_vendor"
                                    // key, and the "spesial" value goes into the item's status.
                                    String deskripsi = jo.getString("cust_no_vendor");
                                    String spesial = jo.getString("spesial");

                                    MissionItem missionItem=new MissionItem();
                                    missionItem.setMisiId(id_misi);
                                    missionItem.setItemName(judul);
                                    missionItem.setItemDetail(detil);
                                    missionItem.setImgIcon(icon);
                                    missionItem.setTxtImgBanner(img_banner);
                                    missionItem.setTxtImgAds(ads);
                                    missionItem.setSyaratKetentuan(syarat);
                                    missionItem.setMisiDescription(deskripsi);
                                    missionItem.setStatus(spesial);
                                    // Every mission from this request is tagged "kode_unik", and
                                    // the row click forwards that tag to RewardDetail as "tipe".
                                    missionItem.setTipe("kode_unik");

                                    missionList.add(missionItem);
                                }catch(JSONException jsonEx){
                                    jsonEx.printStackTrace();
                                }
                            }

                            // A new adapter is built after the loop over the shared list, and it
                            // becomes the adapter that the next reload clears through.
                            adapter=new MissionAdapter(RewardMisi.this, missionList);
                            listView.setAdapter(adapter);
                        }

                    }else{
                        // Any status other than "OK" hides the list and shows the fixed "no
                        // missions" text instead.
                        listView.setVisibility(View.GONE);
                        emptyInfo.setVisibility(View.VISIBLE);
                        emptyInfo.setText("Tidak ada misi kali ini");
                        }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                }catch (Exception e){

                }
                Log.d("error nih ", error.toString());

                // Only errors with no HTTP response get a reaction: a lost connection shows a
                // toast, and a timeout is deliberately quiet. Errors that carry a server response
                // are only logged.
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                        // timeouts are not reported to the user
                    } else if(error.getClass().equals(NoConnectionError.class)){
                        Toast.makeText(RewardMisi.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }){

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> headers=new HashMap<>();
                headers.put("x-toko-pintar-key",MerchantHelper.getMerchantData(RewardMisi.this,"tn"));
                return headers;
            }
        };

        // Turning off caching makes every refresh go to the server and never reuse an earlier
        // mission list.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Fetches the current balance from the account endpoint, saves it, and shows it in the drawer
     * header. onResume calls it, so it runs after onCreate and again each time the screen returns.
     */
    private void refreshSaldo() {
        // Shares the screen's one queue with loadMisi.
        RequestQueue requestQueue = getRequestQueue();
        JSONObject jsonObject = new JSONObject();
        Map<String, String> params = new HashMap<>();

        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        // custNoHp and noHp both carry the same stored "nh" value.
        params.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        params.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        params.put("guid", MerchantHelper.getUniqueId(this, "-"));
        params.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        params.put("noHp", MerchantHelper.getMerchantData(this, "nh"));
        params.put("data_scan", "nom2m");
        params.put("appVersion", "3.0.250219.0");

        jsonObject = new JSONObject(params);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(RewardMisi.this,MerchantHelper.rekeningMobileUrl), jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try{
                    String status = jsonObject.getString("status");

                    if (status.equals("OK")) {
                        JSONObject jo = jsonObject.getJSONObject("message");
                        String saldo_baru = jo.getString("saldo");
                        // Stores the new balance under "blc" before updating the header, so other
                        // screens that read "blc" see the same figure.
                        String sLogs = MerchantHelper.resetSessionData(RewardMisi.this, "blc", saldo_baru);
                        Log.d("TPLOGS", "MainActivity.refreshSaldo sLogs "+sLogs);

                        // This path formats through formatRupiah, while loadProfile formats the
                        // local saldo row with US grouping. After onResume, this result replaces
                        // the header text set during onCreate.
                        String saldo_formatted=MerchantHelper.formatRupiah(saldo_baru);
                        Log.d("CRP", "2 " + saldo_formatted);
                        saldo_formatted = "Rp. " + saldo_formatted;
                        saldo.setText(saldo_formatted);
                    } else if (status.equals("ERR")) {
                        // An "ERR" reply carries an array of messages in "message", which
                        // MerchantHelper shows to the user.
                        new MerchantHelper(RewardMisi.this).showErrorArray(jsonObject.getJSONArray("message"));
                    } else {
                        Toast.makeText(RewardMisi.this, "Error with code ###", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed balance request leaves the header showing whatever loadProfile or an
            // earlier refresh last set.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> headers=new HashMap<>();
                headers.put("x-toko-pintar-key",MerchantHelper.getMerchantData(RewardMisi.this,"tn"));
                return headers;
            }
        };

        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Clears the stored "msst" time by writing the text "null", then always opens LoginActivity
     * and finishes this screen. Only the "session" source shows the expiry toast; logout and any
     * other source leave without a message.
     */
    private void resetSession(String source) {
        String sLogs = MerchantHelper.resetSessionData(RewardMisi.this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);

        if (source.equals("logout")) {

        } else if (source.equals("session")) {
            Toast toast = Toast.makeText(RewardMisi.this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT);
            toast.show();
        } else {

        }

        Intent intent = new Intent(RewardMisi.this, LoginActivity.class);
        startActivity(intent);
        // Finishing keeps the back button from returning to the mission list after the session has
        // been cleared.
        finish();
    }

    /**
     * Fills the drawer header. The photo and balance come from tabel_setting rows, and the name
     * and phone come from MerchantHelper.getDatabaseString. A failure while reading the photo is
     * logged and does not stop the balance and name steps that follow.
     */
    private void loadProfile() {
        Log.d("SID", "RUN");

        try {
            // SELECT * makes the column positions used below (7 for the photo blob, 1 for the
            // balance) depend on the table's column order.
            c_foto = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            c_foto.moveToFirst();

            if (c_foto.getCount() > 0) {
                // With the photo row present but its blob null, the bundled image_pp is drawn as a
                // circle instead.
                if (c_foto.isNull(7)) {
                    Log.d("SID", "c_foto isNull");

                    Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    bMap = getCircleBitmap(bMap);

                    pp.setImageBitmap(bMap);
                } else {
                    Log.d("SID", "c_foto is not Null");

                    byte[] blob = c_foto.getBlob(7);
                    // A blob that does not decode yields null here, and getCircleBitmap then
                    // throws; the outer catch only logs this, so pp keeps its previous image.
                    Bitmap bMap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                    bMap = getCircleBitmap(bMap);

                    pp.setImageBitmap(bMap);

                    try{
                        String fp = MerchantHelper.getMerchantData(RewardMisi.this,"fp");
                        Log.d("USERACCOUNT","FOTO "+fp);
                        // The remote photo is loaded only for "fp" URLs containing "shopapp" or
                        // "bersama". It is then drawn over the local blob image, with image_ppc
                        // shown while it loads and CircleTransform rounding it.
                        if(fp.contains("shopapp") || fp.contains("bersama")){
                            Picasso.get().load(MerchantHelper.replaceBaseUrl(RewardMisi.this,fp))
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(pp);
                        }else{
                            Log.d("USERACCOUNT","FOTO NOT LOAD "+fp);
                        }
                    }catch (Exception e){
                        Log.d("USERACCOUNT","FOTO MainActivity ERR");
                    }
                }

            } else {
                // No photo row at all falls back to the same default image as a null blob.
                Log.d("SID", "c_foto<0");
                Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                bMap = getCircleBitmap(bMap);

                pp.setImageBitmap(bMap);
            }

        } catch (Exception e) {
            Log.d("SID", e.getMessage());

            Log.e("Error", e.getMessage());

            e.printStackTrace();
        }
        // Closing after the try block runs even when the block threw, as long as the query itself
        // returned a cursor.
        if (c_foto != null) c_foto.close();

        try {
            c_saldo = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            c_saldo.moveToFirst();

            if (c_saldo.getCount() > 0) {
                Log.d("SID", "saldo>0");
                // Column 1 of the saldo row holds the balance as text.
                balance = c_saldo.getString(1);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());

            e.printStackTrace();
        }
        if (c_saldo != null) c_saldo.close();

        nama = MerchantHelper.getDatabaseString(this, "nama");
        hp = MerchantHelper.getDatabaseString(this, "hp");
        pin = MerchantHelper.getDatabaseString(this, "pin");
        nama_toko = MerchantHelper.getDatabaseString(this, "nama_toko");
        alamat_toko = MerchantHelper.getDatabaseString(this, "alamat_toko");

        fullname.setText(nama);
        phone_no.setText(hp);
        // With no saldo row the header keeps its layout text for the balance; the name and phone
        // above are already set.
        if (balance == null) return;
        // Example: balance "1500000" parses to 1500000.0 and US grouping shows "Rp. 1,500,000";
        // "1234.5" shows "Rp. 1,234.5".
        double saldo_double = Double.parseDouble(balance);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String formatted = "Rp. " + formatter.format(saldo_double);

        saldo.setText(formatted);
    }

    /**
     * Acts only when the clicked view is btn_home. It then opens MainActivity and finishes this
     * screen.
     */
    public void Home(View v) {
        if (v.getId() == R.id.btn_home) {
            Intent intent = new Intent(RewardMisi.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Routes each drawer item to its screen. Top-up and transfer are first gated on the account's
     * upgrade status, which is read from the locally stored "home_internal" JSON.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Set whenever a gate dialog is shown, so that the branch skips finish() and the dialog
        // keeps its host screen.
        boolean dialogShown = false;
        JSONObject mDetailHomeInternal=new JSONObject();
        try {
            // If the file cannot be read, the alert is shown and mDetailHomeInternal stays an
            // empty object. Lookups on it then throw, and top-up or transfer falls into its catch
            // and opens anyway.
            mDetailHomeInternal=JsonFileUtil.readJsonFile(this,"home_internal");
        }catch(Exception ex){
            AlertDialog alertDialog = new AlertDialog.Builder(RewardMisi.this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.show();
        }

        // Items that call finish() replace this screen. Items without finish() (documents, point
        // mutation, recap, price list, orders, solrilin views, status check, FAQ) keep this screen
        // underneath.
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            Intent intent = new Intent(RewardMisi.this, MainActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_profile) {
            Intent intent = new Intent(RewardMisi.this, UserAccount.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_notif) {
            Intent intent = new Intent(RewardMisi.this, Notifications.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            Intent intent = new Intent(RewardMisi.this, DokumenUpdate.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) {
            Intent intent = new Intent(RewardMisi.this, DokumenKesepahaman.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_favorite) {

        } else if (id == R.id.nav_pengaturan) {
            Intent intent = new Intent(RewardMisi.this, Setting.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_topup) {
            // Decides whether to open top-up after the status checks below. It ends up true for
            // any status other than approved, proses or reject, and also when the lookup throws.
            boolean goTopUp = false;
            Intent intent;
            try {
                // The status comes from the first object of the "CUSTOMER" array and is compared
                // ignoring case. Example: "Approved" opens TopupVirtualAccount with jenis_data
                // "manual_topup", and the screen then finishes because no dialog was shown.
                if (JsonFileUtil.findDetailArray(RewardMisi.this, mDetailHomeInternal, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    intent = new Intent(RewardMisi.this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);
                } else {
                    // "proses" shows an info dialog that cannot be cancelled. It uses the server's
                    // "pesan_upgrade" text, or a built-in waiting message when that key is
                    // missing.
                    if (JsonFileUtil.findDetailArray(RewardMisi.this, mDetailHomeInternal, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {

                        AlertDialog alertDialog = new AlertDialog.Builder(RewardMisi.this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try {
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(RewardMisi.this, mDetailHomeInternal, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception ex) {
                            alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        alertDialog.show();
                        dialogShown = true;
                    } else {
                        // "reject" offers to restart the upgrade. "Ya" opens UserAccountUpdate
                        // with fixed extras, and this screen stays underneath it.
                        if (JsonFileUtil.findDetailArray(RewardMisi.this, mDetailHomeInternal, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {

                            AlertDialog alertDialog = new AlertDialog.Builder(RewardMisi.this).create();
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle("Layanan Tidak Aktif");

                            try {
                                alertDialog.setMessage(JsonFileUtil.findDetailArray(RewardMisi.this, mDetailHomeInternal, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception ex) {
                                alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            Intent is_home = new Intent(RewardMisi.this, UserAccountUpdate.class);
                                            is_home.putExtra("tipe", "0");
                                            is_home.putExtra("title", "Pengajuan Upgrade");
                                            is_home.putExtra("description", "-");
                                            is_home.putExtra("req_data", "0");
                                            startActivity(is_home);

                                        }
                                    });

                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });


                            alertDialog.show();
                            dialogShown = true;
                        } else {
                            goTopUp = true;
                        }
                    }
                }
            } catch (Exception ex) {
                // A missing "CUSTOMER" array, an empty array or a missing key all end here and
                // still open top-up.
                goTopUp = true;
            }
            if (goTopUp) {
                intent = new Intent(RewardMisi.this, TopupVirtualAccount.class);
                intent.putExtra("jenis_data", "manual_topup");
                startActivity(intent);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // finish() is skipped while a gate dialog is up, because the dialog belongs to this
            // screen.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transfer) {

            // Same approved, proses and reject gate as top-up, but it opens TransferMenu with no
            // extras.
            boolean goTransfer = false;
            try {
                if (JsonFileUtil.findDetailArray(RewardMisi.this, mDetailHomeInternal, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent intentTF = new Intent(RewardMisi.this, TransferMenu.class);
                    startActivity(intentTF);
                } else {
                    if (JsonFileUtil.findDetailArray(RewardMisi.this, mDetailHomeInternal, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        AlertDialog alertDialog = new AlertDialog.Builder(RewardMisi.this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try {
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(RewardMisi.this, mDetailHomeInternal, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception ex) {
                            alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        alertDialog.show();
                        dialogShown = true;
                    } else {
                        if (JsonFileUtil.findDetailArray(RewardMisi.this, mDetailHomeInternal, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {

                            AlertDialog alertDialog = new AlertDialog.Builder(RewardMisi.this).create();
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle("Layanan Tidak Aktif");
                            try {
                                alertDialog.setMessage(JsonFileUtil.findDetailArray(RewardMisi.this, mDetailHomeInternal, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception ex) {
                                alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            Intent is_home = new Intent(RewardMisi.this, UserAccountUpdate.class);
                                            is_home.putExtra("tipe", "0");
                                            is_home.putExtra("title", "Pengajuan Upgrade");
                                            is_home.putExtra("description", "-");
                                            is_home.putExtra("req_data", "0");
                                            startActivity(is_home);

                                        }
                                    });

                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            alertDialog.show();
                            dialogShown = true;
                        } else {
                            goTransfer = true;
                        }
                    }
                }
            } catch (Exception ex) {
                goTransfer = true;
            }
            if (goTransfer) {
                Intent intentTF = new Intent(RewardMisi.this, TransferMenu.class);
                startActivity(intentTF);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transaksi) {
            Intent intent = new Intent(RewardMisi.this, RiwayatTPTransaksi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi) {
            Intent intent = new Intent(RewardMisi.this, RiwayatTPMutasi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi_point) {
            // Opens point mutation in its display mode, marked by tipe "POINT DISPLAY" and
            // data_point "point_dsp".
            Intent intentPoint = new Intent(RewardMisi.this, RewardPointMutasi.class);
            intentPoint.putExtra("tipe", "POINT DISPLAY");
            intentPoint.putExtra("data_point", "point_dsp");
            startActivity(intentPoint);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_mutasi_rekap) {
            Intent intent = new Intent(RewardMisi.this, RiwayatTPMutasiRekap.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_pricelist) {
            Intent i = new Intent(RewardMisi.this, PriceList.class);
            startActivity(i);

            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_deptrans) {

        } else if (id == R.id.nav_solrilin_transaksi) {
            // The four PurchaseActivity items differ only in the "purchase_view" extra, which
            // picks the view that screen opens on.
            Intent intent = new Intent(RewardMisi.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_transaction");
            startActivity(intent);
            // closeDrawers closes every open drawer, not only the start drawer.
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_delivery) {
            Intent intent = new Intent(RewardMisi.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_delivery");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_confirm_chat) {
            Intent intent = new Intent(RewardMisi.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_confirm");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_pesanan) {
            Intent i = new Intent(RewardMisi.this, DaftarOrder.class);
            startActivity(i);

            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_solrilin_admin) {
            Intent intent = new Intent(RewardMisi.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_admin");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_check) {
            Intent is = new Intent(RewardMisi.this, RiwayatCheckStatus.class);
            startActivity(is);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_agent) {
            Intent intent = new Intent(RewardMisi.this, AgentMaps.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_faq) {
            Intent intent = new Intent(RewardMisi.this, Support.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.logout) {
            // Asks for confirmation first. "Ya" runs resetSession("logout"), which opens login
            // without a toast, and the dialog can be dismissed with back.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(RewardMisi.this);

            alertDialog.setCancelable(true);

            // Setting Dialog Message
            alertDialog.setMessage("Apakah anda yakin logout dari aplikasi?");

            alertDialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    resetSession("logout");
                }
            });
            alertDialog.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Showing Alert Message
            alertDialog.show();

            drawerLayout.closeDrawer(GravityCompat.START);
        }

        // Runs for every item, including those that already closed the drawer or finished the
        // screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected in the NavigationView.
        return true;
    }

    /**
     * Order matters here: the database must be open before loadProfile queries it, and the views
     * must be bound before loadProfile and loadMisi write to them. cekSessionTime runs before the
     * views are bound; if it ends the session, the rest of onCreate still runs.
     */
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.reward_misi_main);

        // call maintenance check
        MaintenanceChecker maintenanceChecker = new MaintenanceChecker(this);
        maintenanceChecker.checkMaintenance();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout=findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's menu button to the drawer, and syncState draws its icon
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        androidx.appcompat.app.ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        // The custom bar layout replaces the default title, which is turned off just above.
        View mCustomView = getLayoutInflater().inflate(R.layout.my_action_bar, null);
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));


        dbHelper = new DatabaseHelper(this);
        settingTable = new DataSyncHelper(this);

        // Opened here, before the readable database is taken, and kept open for the screen's
        // lifetime.
        settingTable.open();
        database = dbHelper.getReadableDatabase();

        session = new MerchantHelper(this);
        cekSessionTime();

        fullname = findViewById(R.id.textView2);
        phone_no = findViewById(R.id.textView3);
        saldo = findViewById(R.id.textView4);
        pp = (ImageView) findViewById(R.id.imageView_round);
        swipeRefreshLayout = findViewById(R.id.sw_refresh);
        listView=(ListView)findViewById(R.id.list_view);

        emptyInfo = findViewById(R.id.text_info);
        // Stays hidden until a mission reply with a non-OK status shows it.
        emptyInfo.setVisibility(View.GONE);

        // Each value is read back from the tapped row's TextViews, not from missionList, so the
        // row layout that MissionAdapter binds must contain every id read here.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String itemName=((TextView)view.findViewById(R.id.item_name)).getText().toString();
                String item_detil=((TextView)view.findViewById(R.id.item_detil)).getText().toString();
                String img_banner=((TextView)view.findViewById(R.id.txt_img_banner)).getText().toString();
                String img_ads=((TextView)view.findViewById(R.id.txt_img_ads)).getText().toString();
                String syarat=((TextView)view.findViewById(R.id.syarat_ketentuan)).getText().toString();
                String id_misi=((TextView)view.findViewById(R.id.id_misi)).getText().toString();
                String status=((TextView)view.findViewById(R.id.status)).getText().toString();
                String s_tipe=((TextView)view.findViewById(R.id.tipe)).getText().toString();

                //override segment, untuk misi upload foto
                Log.d("POINTMISI","RM s_tipe "+s_tipe);

                // A row titled exactly "Test Upload Photo" opens RewardDetail with only reward
                // "testuploadphoto". Every other row passes all of its fields with reward "misi".
                if(itemName.equals("Test Upload Photo")){
                    Intent intent = new Intent(RewardMisi.this, RewardDetail.class);
                    intent.putExtra("reward","testuploadphoto");
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(RewardMisi.this, RewardDetail.class);
                    intent.putExtra("item_name", itemName);
                    intent.putExtra("item_detil", item_detil);
                    intent.putExtra("img_banner", img_banner);
                    intent.putExtra("img_ads", img_ads);
                    intent.putExtra("syarat_ketentuan", syarat);
                    intent.putExtra("id_misi", id_misi);
                    intent.putExtra("status_spesial", status);
                    intent.putExtra("tipe", s_tipe);
                    intent.putExtra("reward","misi");
                    startActivity(intent);

                }

            }
        });

        // loadProfile reads local data synchronously, and loadMisi only queues a request, so the
        // list fills later from the network thread's callback.
        loadProfile();
        loadMisi();

        // Pull-to-refresh reloads only the missions; the balance is refreshed in onResume, and the
        // profile only in onCreate.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMisi();
            }
        });
    }

    /**
     * Runs on first start right after onCreate, and again whenever the screen returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        refreshSaldo();
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if a request was made; stopping it halts its dispatcher threads so
        // nothing further is processed for this finished screen.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Creates the queue on the first call, and later calls return that same instance.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
}
