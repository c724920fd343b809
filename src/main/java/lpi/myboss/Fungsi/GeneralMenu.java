/*
 * Shows a grid of menu entries for the menu type passed in the "data_menu" extra, inside a
 * navigation-drawer screen that also shows the user's name, phone, balance and profile photo.
 * onCreate opens the local database, checks the stored session expiry and wires the views. It then
 * fills the grid from a JSON file saved on disk and asks the server for fresh entries; the server
 * response rewrites that file and rebuilds the adapter. Name, photo and balance come from
 * tabel_setting rows and MerchantHelper values. onResume requests the live balance, writes it to
 * SharedPreferences and the table, then reloads the profile and rechecks the session. Drawer items
 * open other screens, and the top-up and transfer items first check the "status_upgrade" field in
 * the "home_internal" JSON file.
 */
package lpi.myboss.Fungsi;

import android.app.AlertDialog;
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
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

import app.solrilin.api.CircleTransform;
import app.menu.MenuAdapter2;
import app.menu.MenuData;
import app.network.TpRequest;
import app.misi2.QuestionStore;
import maintenance.MaintenanceChecker;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;
import jd.DataSyncHelper;
import jd.DatabaseHelper;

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
import lpi.myboss.Setting.Setting;
import lpi.myboss.Setting.UserAccount.UserAccount;
import lpi.myboss.Setting.UserAccount.UserAccountUpdate;
import lpi.myboss.Support.Support;
import lpi.myboss.Transfer.TransferMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.view.GravityCompat;

/**
 * Registered in onCreate as the NavigationView's item listener, so every drawer tap arrives in
 * onNavigationItemSelected.
 */
public class GeneralMenu extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Both cursors are opened and closed inside loadProfile; they hold nothing between calls.
     */
    Cursor balanceCursor;
    Cursor photoCursor;
    DrawerLayout drawer;
    /**
     * Opened in onCreate from dbHelper. loadProfile reads tabel_setting through it, and
     * refreshBalance writes the saldo row back through it.
     */
    SQLiteDatabase db;
    DatabaseHelper dbHelper;
    /**
     * Filled by loadProfile. balanceValue holds the raw numeric string from the saldo row and is
     * only formatted when shown; it keeps its previous value if that row is missing.
     */
    String userName, balanceValue, phoneNumber, pin, storeName, storeAddress;
    TextView nameText, balanceText, phoneText;
    ImageView profileImage;
    /**
     * Stopped by both menu loaders when a response or error arrives; its pull gesture calls
     * loadMenuFromCache again.
     */
    androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeRefresh;
    GridView denomGrid;
    private DataSyncHelper dbSetup;
    private ImageView sideIcon;
    private EditText searchField;
    private Button actionButton;
    TextView priceLabel;
    TextView priceValue;
    Button buyButton;
    TextView pointLabel;

    /**
     * Stays null until the first non-empty menu load. Its being non-null is the signal both
     * loaders use to clear menuList before refilling it.
     */
    MenuAdapter2 menuAdapter;
    /**
     * Shared by the cache and server loaders, which both append to it, so it is cleared before
     * each refill to avoid doubled rows.
     */
    List<MenuData> menuList = new ArrayList<>();
    TextView titleText;
    /**
     * Menu type from the intent. It names the cache file and is sent to the server as typeData. It
     * falls back to "menu" when reading the extra throws, for example when the extra is absent and
     * equals is called on null.
     */
    String dataMenu;
    MerchantHelper prefHelper;
    /**
     * Created lazily by loadMenuFromServer and reused by later calls; onDestroy stops it.
     */
    private RequestQueue menuQueue;
    /**
     * Logs the user out when the stored "msst" value is no longer in the future. Only the exact
     * string "NULL" skips the check. Any other value that does not parse as yyyy-MM-dd HH:mm:ss
     * leaves sessionDate null and also leads to resetSession, and that includes the lowercase
     * "null" that resetSession itself stores.
     */
    private void checkSessionTime(){
        String vSessionST = MerchantHelper.getMerchantData(this, "msst");

        if(!vSessionST.equals("NULL")){
            String currentDateandTime = "";
            // This locale-aware formatter only builds the log text; parsing uses the separate
            // formatter below with the same pattern.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date today = new Date();
            currentDateandTime = df.format(today);
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date sessionDate = null;
            try {
                sessionDate = simpleDateFormat.parse(vSessionST);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String sLogs = "";
            // Keeps the session only when now is strictly before the stored moment. A stored time
            // equal to now or earlier, or an unparsable one, falls to the else branch and triggers
            // the reset.
            if (sessionDate != null && today.before(sessionDate)) {
                sLogs = "this.cekSessionTime Current Date " + currentDateandTime + " is before Date1 Login " + vSessionST;
                Log.d("TPLOGS", sLogs);
            } else {
                sLogs = "this.cekSessionTime Current Date " + currentDateandTime + " is after Date1 Login " + vSessionST;
                Log.d("TPLOGS", sLogs);
                resetSession("session");
            }
        }
    }
    /**
     * Makes a circular copy of the bitmap. It fills an anti-aliased oval over the full bounds on a
     * transparent ARGB_8888 canvas, then draws the source with SRC_IN so only pixels inside the
     * oval are kept. A non-square source therefore becomes an ellipse. The red paint only supplies
     * an opaque mask and its color does not show. The input is recycled, so callers must not use
     * it afterwards.
     */
    private Bitmap makeCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        int color = Color.RED;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        RectF rectF = new RectF(rect);

        // Anti-aliasing smooths the oval's edge, which becomes the edge of the cropped photo.
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        canvas.drawOval(rectF, paint);

        // SRC_IN keeps the source's colors only where the oval already set alpha, which gives the
        // crop.
        paint.setXfermode(new PorterDuffXfermode(
                PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // Safe for the callers here because each passes a freshly decoded bitmap that it does not
        // touch again.
        bitmap.recycle();

        return output;
    }

    /**
     * POSTs the customer number and dataMenu as JSON, with the "tn" merchant value in a header.
     * The raw response is saved to the file named by dataMenu, which loadMenuFromCache reads on
     * the next load. When the status is "OK", the grid is rebuilt from the "message" array.
     */
    private void loadMenuFromServer() {

        // All calls share one request queue, which is stopped when the screen is destroyed.
        if (menuQueue == null) {
            menuQueue = Volley.newRequestQueue(getApplicationContext());
        }
        // The final local lets the anonymous listeners below capture the queue.
        final RequestQueue reQueue = menuQueue;
        final JSONObject jsonObject = new JSONObject();
        try {

            // If put fails, the exception is only printed and the request is sent with whatever
            // fields were set.
            jsonObject.put("custNo",MerchantHelper.getMerchantData(this,"idm"));
            jsonObject.put("typeData",dataMenu);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request<JSONObject> post = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this,MerchantHelper.menuFilterUrl),
                jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Stops the refresh spinner first, so it ends even if parsing fails below; the
                    // empty catch keeps a failure here from skipping the rest.
                    swipeRefresh.setRefreshing(false);
                }catch (Exception e){}
                try {
                    Log.d("MENU_TRANSFER", "RES " + jsonObject.toString());

                    // The whole response is saved before the status check, so an error response
                    // also replaces the cached file. loadMenuFromCache then finds no "message"
                    // array and goes straight to the server.
                    String responseText = String.valueOf(jsonObject);

                    QuestionStore.writeFile(GeneralMenu.this, dataMenu, responseText);
                }catch (Exception e){
                    Log.d("ABSEN", e.toString());
                }
                try {

                    // Clearing only when an adapter exists drops the rows the cache load put on
                    // screen. When no adapter exists yet, the list is still empty.
                    if(menuAdapter != null){
                        menuList.clear();
                    }


                    String status = jsonObject.getString("status");
                    if(status.equals("OK")) {

                        JSONArray jsonArray = jsonObject.getJSONArray("message");


                        // An empty array leaves the grid's current adapter in place, and no new
                        // adapter is built.
                        if(jsonArray.length() == 0){

                        }else{

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each row is parsed in its own try, so a row missing any of the
                                // eleven keys (including "addtional_data", spelled as the server
                                // sends it) is skipped while the others are still added.
                                try {
                                    JSONObject data = jsonArray.getJSONObject(i);

                                    MenuData denomData = new MenuData();
                                    denomData.setMenuName(data.getString("menu_nama"));
                                    denomData.setMenuDetail(data.getString("menu_detil"));
                                    denomData.setMenuIcon(data.getString("menu_icon"));
                                    denomData.setLayoutView(data.getString("layout_view"));
                                    denomData.setProductType(data.getString("tipe_produk"));
                                    denomData.setInputType(data.getString("tipe_input"));
                                    denomData.setBackground(data.getString("background"));
                                    denomData.setApiWhitelist(data.getString("api_whitelist"));
                                    denomData.setStatusClick(data.getString("status_click"));
                                    denomData.setInitialData(data.getString("initial_data"));
                                    denomData.setAdditionalData(data.getString("addtional_data"));



                                    menuList.add(denomData);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A new adapter is made on every non-empty load rather than notifying
                            // the old one.
                            menuAdapter = new MenuAdapter2(
                                    GeneralMenu.this,menuList
                            );
                            denomGrid.setAdapter(menuAdapter);
                        }

                    }else{
                        // Any status other than "OK" only shows a toast; the list has already been
                        // cleared but the grid keeps its adapter.
                        Toast.makeText(GeneralMenu.this, "Gagal request Data.", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    swipeRefresh.setRefreshing(false);
                }catch (Exception e){}
                // All three branches are empty, so a network error only stops the spinner and the
                // grid keeps the cached rows.
                if (volleyError.networkResponse != null) {

                } else if (volleyError.getClass().equals(TimeoutError.class)) {

                } else if (volleyError.getClass().equals(NoConnectionError.class)) {

                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // The header value is read from merchant data each time the request builds its
                // headers, so it follows the current stored value.
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(GeneralMenu.this,"tn"));
                return headers;
            }
        };

        // Volley's own response cache is turned off, so each refresh reaches the network; offline
        // reuse is handled by the file written in onResponse.
        post.setShouldCache(false);
        reQueue.add(post);
    }

    /**
     * Fills the grid from the file that loadMenuFromServer saved under the dataMenu name, then
     * asks the server for fresh data. The server is called on every path, including when the
     * cached "message" array is empty. Swipe-to-refresh also comes here, so a refresh shows cached
     * rows first.
     */
    private void loadMenuFromCache() {

        // Empties the list before refilling from the file, so a swipe refresh does not append
        // cached rows a second time.
        try {

            if(menuAdapter != null){
                menuList.clear();
            }

        }catch (Exception e){

        }
        try {

            // A missing or unreadable file throws here and lands in the outer catch, which falls
            // back to the server; this is the first-run path.
            JSONObject jsonObject = QuestionStore.readJsonFile(GeneralMenu.this, dataMenu);
            try {

                JSONArray jsonArray = jsonObject.getJSONArray("message");


                // An empty cached array shows nothing and goes straight to the server.
                if (jsonArray.length() == 0) {
                    loadMenuFromServer();
                } else {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject data = jsonArray.getJSONObject(i);

                            MenuData denomData = new MenuData();
                            denomData.setMenuName(data.getString("menu_nama"));
                            denomData.setMenuDetail(data.getString("menu_detil"));
                            denomData.setMenuIcon(data.getString("menu_icon"));
                            denomData.setLayoutView(data.getString("layout_view"));
                            denomData.setProductType(data.getString("tipe_produk"));
                            denomData.setInputType(data.getString("tipe_input"));
                            denomData.setBackground(data.getString("background"));
                            denomData.setApiWhitelist(data.getString("api_whitelist"));
                            denomData.setStatusClick(data.getString("status_click"));
                            denomData.setInitialData(data.getString("initial_data"));
                            denomData.setAdditionalData(data.getString("addtional_data"));


                            menuList.add(denomData);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    menuAdapter = new MenuAdapter2(
                            GeneralMenu.this, menuList
                    );
                    denomGrid.setAdapter(menuAdapter);

                    // The cached rows are visible at this point. The server response then clears
                    // the list and replaces it when it arrives.
                    loadMenuFromServer();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("MENU_TRANSFER", "Exception e 1 " + e.toString());

                // A file that parses but has no "message" array, such as a saved error response,
                // ends up here and asks the server.
                loadMenuFromServer();
            }

        }catch (Exception e){
            Log.d("MENU_TRANSFER", "Exception e 2 " + e.toString());

            loadMenuFromServer();
        }
    }
    /**
     * Asks the server for the current balance. On status "OK" it stores the raw "saldo" string
     * under "balance" in the MerchantInfo SharedPreferences, writes it to the saldo row of
     * tabel_setting, and shows it formatted. An "ERR" status shows its message as an array dialog
     * or a toast.
     */
    private void refreshBalance() {
        String url = MerchantHelper.rekeningMobileUrl;

        HashMap<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(this,"idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(this,"nh"));
        params.put("custImei", MerchantHelper.getMerchantData(this,"imei"));
        params.put("guid", MerchantHelper.getUniqueId(this,"-"));
        params.put("custPin", MerchantHelper.getMerchantData(this,"pn"));
        // Besides the customer fields, the request carries fixed values for data_scan and
        // appVersion.
        params.put("data_scan", "nom2m");
        params.put("noHp", MerchantHelper.getMerchantData(this,"nh"));
        params.put("appVersion", "3.0.250219.0");
        // TpRequest delivers either onSuccess or onError below with the parsed JSON.
        TpRequest.send(
                this,
                url,
                params,
                MerchantHelper.getMerchantData(this, "tn"),
                "NULL",
                new TpRequest.TpResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {

                        try {
                            String vStatus = response.getString("status");
                            if(vStatus.equals("OK")) {
                                JSONObject jsonObject = response.getJSONObject("message");

                                String balance = jsonObject.getString("saldo");

                                SharedPreferences sharedPref = getSharedPreferences(
                                        "MerchantInfo", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("balance", balance);
                                // apply writes the preference asynchronously, and the screen
                                // update below does not wait for it.
                                editor.apply();



                                // The US number format gives comma grouping and a dot decimal
                                // point, with up to three fraction digits. For example "1500000"
                                // becomes "Rp. 1,500,000" and "1500.5" becomes "Rp. 1,500.5".
                                Double doubleBalance = Double.parseDouble(balance);
                                DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                                balance = "Rp. " + decimalFormat.format(doubleBalance);

                                // The unformatted value goes into the table, so loadProfile can
                                // parse it again on the next resume.
                                db.execSQL("UPDATE tabel_setting SET text1='" + jsonObject.getString("saldo") + "' WHERE kode ='saldo'");

                                balanceText.setText(balance);

                            }else if(vStatus.equals("ERR")) {
                                String vErrorMsg = response.getString("message");

                                // getString on an array value returns its JSON text, which
                                // contains "["; that is how an array of messages is told apart
                                // from a plain string.
                                if (vErrorMsg.contains("[")) {
                                    MerchantHelper m = new MerchantHelper(GeneralMenu.this);
                                    JSONArray errorArray = response.getJSONArray("message");
                                    m.showErrorArray(errorArray);
                                } else {
                                    Toast.makeText(GeneralMenu.this,
                                            vErrorMsg,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(JSONObject errorData) {
                        // Handles failed calls. An "ERR" status shows the message either as an
                        // array dialog or in a non-cancelable "Gagal" alert. Any other status
                        // shows a fixed toast. If status or message cannot be read, the toast
                        // shows optString("message"), which is empty when that key is absent.
                        String vRes = "";


                        Log.d("RES_SFA", "errorData inquiry " + errorData.toString());

                        try {
                            String vStatus = errorData.getString("status");
                            if (vStatus.equals("ERR")) {

                                vRes = errorData.getString("message");
                                if(vRes.contains("[")){
                                    // The message is a string here, so it is parsed into a
                                    // JSONArray before being passed to showErrorArray.
                                    JSONArray jsonArray = new JSONArray(vRes);
                                    MerchantHelper m = new MerchantHelper(GeneralMenu.this);
                                    m.showErrorArray(jsonArray);
                                }else{
                                    AlertDialog alertDialog = new AlertDialog.Builder(GeneralMenu.this).create();
                                    alertDialog.setTitle("Gagal");

                                    alertDialog.setMessage(vRes);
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
                                Toast.makeText(GeneralMenu.this, "Error with code ###", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Toast.makeText(GeneralMenu.this, errorData.optString("message"), Toast.LENGTH_LONG).show();
                        }


                    }
                }
        );
    }
    /**
     * Overwrites the stored "msst" value with "null" and returns to LoginActivity. Only the
     * "session" reason shows a toast; "logout" and any other value go to login silently. NEW_TASK
     * together with CLEAR_TASK drops the whole back stack, so the user cannot press back into
     * screens that need a session.
     */
    private void resetSession(String tlogout){
        String sLogs = "";
        String sSME = MerchantHelper.resetSessionData(this, "msst", "null");
        sLogs = "MainActivity.resetSession sLogs " + sSME;
        Log.d("TPLOGS", sLogs);

        if(tlogout.equals("logout")){

        }else if(tlogout.equals("session")){

            String vMsg = "Session Anda habis, silahkan login kembali";
            Toast.makeText(this, vMsg, Toast.LENGTH_SHORT).show();

        }

        Intent i = new Intent(this, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        // finish() does not end a method that is still running. When this is reached from onCreate
        // or onResume, the remaining code in that method still executes.
        finish();
    }
    /**
     * Fills the header views. The photo and balance reads sit in separate try blocks, so a failure
     * in one does not skip the other. The name and phone fields are then read through
     * MerchantHelper and shown.
     */
    private void loadProfile(){
        try

            {

                Log.d("SID", "RUN");
                // Column 7 of the foto_profil row holds the image bytes. A missing row or a null
                // column falls back to the bundled image_pp drawable.
                photoCursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
                photoCursor.moveToFirst();
                if (photoCursor.getCount() > 0) {

                    if (!photoCursor.isNull(7)) {

                        Log.d("SID", "c_foto is not Null");

                        byte[] outImage = photoCursor.getBlob(7);
                        Bitmap b = BitmapFactory.decodeByteArray(outImage, 0, outImage.length);
                        // If the bytes do not decode, decodeByteArray returns null and
                        // makeCircleBitmap fails. The outer catch handles that, and the photo
                        // reads for that call are skipped.
                        profileImage.setImageBitmap(makeCircleBitmap(b));

                        try{
                            String vImagePath = MerchantHelper.getMerchantData(GeneralMenu.this, "fp");
                            Log.d("USERACCOUNT", "FOTO "+vImagePath);

                            // The remote image is loaded only when the stored "fp" path contains
                            // one of two fixed substrings. Picasso then replaces the local bitmap
                            // once the download finishes, and shows the image_ppc placeholder
                            // meanwhile.
                            if(vImagePath.contains("tokopintar") || vImagePath.contains("bersama")) {
                                Picasso.get().load(MerchantHelper.replaceBaseUrl(GeneralMenu.this, vImagePath))
                                        .transform(new CircleTransform())
                                        .placeholder(R.drawable.image_ppc)
                                        .into(profileImage);
                            }else{
                                Log.d("USERACCOUNT", "FOTO NOT LOAD "+vImagePath);
                            }
                        }catch(Exception e){Log.d("USERACCOUNT", "FOTO MainActivity ERR");}

                    } else {
                        Log.d("SID", "c_foto isNull");
                        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                        profileImage.setImageBitmap(makeCircleBitmap(b));
                    }
                } else {
                    Log.d("SID", "c_foto<0");
                    Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    profileImage.setImageBitmap(makeCircleBitmap(b));
                }
                photoCursor.close();
            } catch (Exception e)

        {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }


        try

            {
                balanceCursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
                balanceCursor.moveToFirst();
                if (balanceCursor.getCount() > 0) {
                    Log.d("SID", "saldo>0");
                    // Column 1 of the saldo row is taken as the balance; refreshBalance writes
                    // this same row after each successful server call.
                    balanceValue = balanceCursor.getString(1);
                }
                balanceCursor.close();


            } catch (Exception e)

        {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }


        userName = MerchantHelper.getDatabaseString(this, "nama");
        phoneNumber = MerchantHelper.getDatabaseString(this, "hp");
        pin = MerchantHelper.getDatabaseString(this, "pin");
        storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");

        nameText.setText(userName);

        phoneText.setText(phoneNumber);

        // Formatted the same way as in refreshBalance, so "25000" is shown as "Rp. 25,000".
        Double doubleBalance = Double.parseDouble(balanceValue);
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String balance = "Rp. " + decimalFormat.format(doubleBalance);

        balanceText.setText(balance);

    }


    /**
     * Acts only for the btn_home view: it opens MainActivity and finishes this screen.
     */
    public void Home(View view) {
        int id = view.getId();
        if(id == R.id.btn_home){

            Intent i = new Intent(GeneralMenu.this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }
    /**
     * Starts the screen for the tapped drawer item. Most items start an activity and close the
     * drawer. Home, profile, notifications, settings, transaction, mutation and agent items also
     * finish this screen, and the others leave it on the back stack. Favorite and deptrans do
     * nothing beyond closing the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Set when top-up or transfer shows a blocking dialog. The screen then stays open so the
        // dialog keeps its window, instead of finishing after starting another activity.
        boolean dialogShown = false;
        // Handle navigation view item clicks here.


        JSONObject jDepartemen = new JSONObject();
        try {
            // Read for every item, though only top-up and transfer use it. If reading fails, a
            // dialog is shown and handling continues with the empty object created above.
            jDepartemen = JsonFileUtil.readJsonFile(this, "home_internal");
        }catch(Exception e){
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
            Intent i = new Intent(GeneralMenu.this, MainActivity.class);
            startActivity(i);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_profile) {

            Intent i = new Intent(GeneralMenu.this, UserAccount.class);
            startActivity(i);
            drawer.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_notif) {
            Intent i = new Intent(GeneralMenu.this, Notifications.class);
            startActivity(i);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            Intent i = new Intent(GeneralMenu.this, DokumenUpdate.class);
            startActivity(i);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) {
            Intent i = new Intent(GeneralMenu.this, DokumenKesepahaman.class);
            startActivity(i);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_favorite) {

        } else if (id == R.id.nav_pengaturan) {
            Intent i = new Intent(GeneralMenu.this, Setting.class);
            startActivity(i);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_topup) {
            try{
                // Branches on status_upgrade of the first "CUSTOMER" entry: "approved" opens
                // top-up, "proses" shows an info dialog, and "reject" offers to open the upgrade
                // form. Any other value, or any exception while reading the field, opens top-up
                // anyway. Each branch reads the array again rather than reusing one result.
                if (JsonFileUtil.findDetailArray(GeneralMenu.this, jDepartemen, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent i = new Intent(GeneralMenu.this, TopupVirtualAccount.class);
                    i.putExtra("jenis_data", "manual_topup");
                    startActivity(i);

                } else if (JsonFileUtil.findDetailArray(GeneralMenu.this, jDepartemen, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        // The server's pesan_upgrade text is preferred; the fixed message is used
                        // only if reading it throws.
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(GeneralMenu.this, jDepartemen, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }catch(Exception e){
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
                } else if (JsonFileUtil.findDetailArray(GeneralMenu.this, jDepartemen, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(GeneralMenu.this, jDepartemen, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }catch(Exception e){
                        alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    // BUTTON1 is the older constant for the positive button. "Ya" opens
                    // UserAccountUpdate with fixed extras for an upgrade request.
                    alertDialog.setButton(AlertDialog.BUTTON1, "Ya",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent i = new Intent(GeneralMenu.this, UserAccountUpdate.class);
                                    i.putExtra("tipe", "0");
                                    i.putExtra("title", "Pengajuan Upgrade");
                                    i.putExtra("description", "-");
                                    i.putExtra("req_data", "0");
                                    startActivity(i);
                                }
                            });

                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialog.show();
                    dialogShown = true;
                } else {
                    Intent i = new Intent(GeneralMenu.this, TopupVirtualAccount.class);
                    i.putExtra("jenis_data", "manual_topup");
                    startActivity(i);
                }
            }catch(Exception e){
                Intent i = new Intent(GeneralMenu.this, TopupVirtualAccount.class);
                i.putExtra("jenis_data", "manual_topup");
                startActivity(i);
            }

            drawer.closeDrawer(GravityCompat.START);
            // Finishes only when no dialog was shown. A dialog needs this activity alive, and
            // finishing would close it at once.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transfer) {
            try {
                // Applies the same status_upgrade gate as top-up, with TransferMenu as the target.
                if (JsonFileUtil.findDetailArray(GeneralMenu.this, jDepartemen, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent i = new Intent(GeneralMenu.this, TransferMenu.class);
                    startActivity(i);

                } else if (JsonFileUtil.findDetailArray(GeneralMenu.this, jDepartemen, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(GeneralMenu.this, jDepartemen, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }catch(Exception e){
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
                } else if (JsonFileUtil.findDetailArray(GeneralMenu.this, jDepartemen, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(GeneralMenu.this, jDepartemen, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }catch(Exception e){
                        alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }

                    alertDialog.setButton(AlertDialog.BUTTON1, "Ya",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent i = new Intent(GeneralMenu.this, UserAccountUpdate.class);
                                    i.putExtra("tipe", "0");
                                    i.putExtra("title", "Pengajuan Upgrade");
                                    i.putExtra("description", "-");
                                    i.putExtra("req_data", "0");
                                    startActivity(i);


                                }
                            });

                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialog.show();
                    dialogShown = true;
                } else {
                    Intent i = new Intent(GeneralMenu.this, TransferMenu.class);
                    startActivity(i);
                }
            } catch (Exception x) {
                Intent i = new Intent(GeneralMenu.this, TransferMenu.class);
                startActivity(i);
            }
            drawer.closeDrawer(GravityCompat.START);
            // The same rule as for top-up applies: finishing is skipped when a dialog is on
            // screen.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transaksi) {
            Intent i = new Intent(GeneralMenu.this, RiwayatTPTransaksi.class);
            startActivity(i);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi) {
            Intent i = new Intent(GeneralMenu.this, RiwayatTPMutasi.class);
            startActivity(i);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi_point) {
            // RewardPointMutasi gets fixed extras selecting the display-point view.
            Intent i = new Intent(GeneralMenu.this, RewardPointMutasi.class);
            i.putExtra("tipe", "POINT DISPLAY");
            i.putExtra("data_point", "point_dsp");
            startActivity(i);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_mutasi_rekap) {
            Intent i = new Intent(GeneralMenu.this, RiwayatTPMutasiRekap.class);
            startActivity(i);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_pricelist) {
            Intent i = new Intent(GeneralMenu.this, PriceList.class);
            startActivity(i);
            drawer.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_deptrans) {

        } else if (id == R.id.nav_solrilin_transaksi) {
            // The purchase items share one activity and pick its view through the "purchase_view"
            // extra; they close all drawers rather than only the start one.
            Intent i = new Intent(GeneralMenu.this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_transaction");
            startActivity(i);
            drawer.closeDrawers();

        } else if (id == R.id.nav_solrilin_delivery) {
            Intent i = new Intent(GeneralMenu.this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_delivery");
            startActivity(i);
            drawer.closeDrawers();

        } else if (id == R.id.nav_solrilin_confirm_chat) {
            Intent i = new Intent(GeneralMenu.this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_confirm");
            startActivity(i);
            drawer.closeDrawers();
        } else if (id == R.id.nav_pesanan) {
            Intent i = new Intent(GeneralMenu.this, DaftarOrder.class);
            startActivity(i);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_solrilin_admin) {
            Intent i = new Intent(GeneralMenu.this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_admin");
            startActivity(i);
            drawer.closeDrawers();
        } else if (id == R.id.nav_check) {
            Intent i = new Intent(GeneralMenu.this, RiwayatCheckStatus.class);
            startActivity(i);
            drawer.closeDrawer(GravityCompat.START);
        }else if (id == R.id.nav_agent) {
            Intent i = new Intent(GeneralMenu.this, AgentMaps.class);
            startActivity(i);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (id == R.id.nav_faq) {
            Intent i = new Intent(GeneralMenu.this, Support.class);
            startActivity(i);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.logout) {
            // Asks for confirmation before logging out. The dialog is cancelable, and only "Ya"
            // calls resetSession("logout").
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(true);
            alertDialog.setMessage("Apakah anda yakin logout dari aplikasi?");

            alertDialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resetSession("logout");
                }
            });
            alertDialog.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            alertDialog.show();

            drawer.closeDrawer(GravityCompat.START);

        }



        // Closes the start drawer again after every item, including items that do nothing and
        // those that have already called finish.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning true marks the item as handled and selected.
        return true;
    }
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Order matters here. The layout must be set before any findViewById. The database must be
     * open and the views bound before loadProfile. The grid's click listener is attached before
     * the first menu load. onResume follows onCreate, so on first show the profile is loaded and
     * the session is checked twice.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.trsmenu_main);
        // The maintenance check starts before the rest of setup, and onCreate continues past it.
        new MaintenanceChecker(this).checkMaintenance();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        androidx.appcompat.app.ActionBarDrawerToggle drawerToggle
                = new  androidx.appcompat.app.ActionBarDrawerToggle(
                this,
                drawer,
                toolbar,
                R.string.navigation_drawer_open,  /* "open drawer" description */
                R.string.navigation_drawer_close  /* "close drawer" description */
        );

        drawer.setDrawerListener(drawerToggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        drawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        prefHelper = new MerchantHelper(this);
        // Replaces the default title with the my_action_bar layout and the actionbar_background
        // drawable.
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        Drawable abDrawable = getResources().getDrawable(R.drawable.actionbar_background);
        actionBar.setBackgroundDrawable(abDrawable);

        dbHelper = new DatabaseHelper(this);
        dbSetup = new DataSyncHelper(this);


        // dbSetup is opened before the readable database is taken from dbHelper.
        dbSetup.open();
        db = dbHelper.getReadableDatabase();

        // If the session has expired this starts login and finishes, but the rest of onCreate
        // still runs.
        checkSessionTime();

        nameText = findViewById(R.id.textView2);
        phoneText = findViewById(R.id.textView3);
        balanceText = findViewById(R.id.textView4);
        profileImage = findViewById(R.id.imageView_round);
        searchField = findViewById(R.id.editText3);
        sideIcon = findViewById(R.id.imageView6);
        actionButton = findViewById(R.id.imageView5);
        denomGrid = findViewById(R.id.gridDenom);
        priceLabel = findViewById(R.id.textView9);
        priceValue = findViewById(R.id.hrg_d);
        buyButton = findViewById(R.id.btnBeli);
        pointLabel = findViewById(R.id.textView11);
        titleText = findViewById(R.id.textView88);

        try {
            Intent intent = getIntent();

            dataMenu = intent.getStringExtra("data_menu");

            // Only "menu_support" changes the title. Grid clicks also act only for that menu type.
            if(dataMenu.equals("menu_support")){
                titleText.setText("Support");
            }

        } catch (Exception e) {
            dataMenu = "menu";
        }

        swipeRefresh = findViewById(R.id.sw_refresh);

        // The grid is looked up again and assigned to the same field; it is the same view bound
        // above.
        GridView myView = findViewById(R.id.gridDenom);
        denomGrid = myView;
        denomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The action is chosen from values held in TextViews inside the tapped cell view.
                // parseInt throws if the layout-view text is not an integer.
                int vLayoutView = Integer.parseInt(((TextView) view.findViewById(R.id.tv_layout_view)).getText().toString());
                String vStatusClick= ((TextView) view.findViewById(R.id.tv_status_click)).getText().toString();
                String vInitialData = ((TextView) view.findViewById(R.id.tv_initial_data)).getText().toString();
                String vAdditionalData = ((TextView) view.findViewById(R.id.tv_addtional_data)).getText().toString();


                switch(vLayoutView){
                    case 0:
                        if(dataMenu.equals("menu_support")){

                            // Opens an external chat link only when status_click is "TRUE" and
                            // initial_data is "whatsapp". vAdditionalData is used as the phone
                            // number. The greeting with the user's name, "idm" value and store
                            // name is URI-encoded so its line breaks and spaces survive in the
                            // query.
                            if(vStatusClick.equals("TRUE") && vInitialData.equals("whatsapp")){
                                String vUrl = "https://api.whatsapp.com/send?phone="+vAdditionalData+"&text="+Uri.encode("Halo CS Bersama.\n" +
                                        "Saya "+MerchantHelper.getDatabaseString(GeneralMenu.this, "nama")+"\n" +
                                        "MID : "+MerchantHelper.getMerchantData(GeneralMenu.this, "idm")+"\n" +
                                        "Nama Toko : "+MerchantHelper.getDatabaseString(GeneralMenu.this, "nama_toko")+"\n");

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(vUrl));
                                startActivity(intent);

                            }
                        }

                        break;
                    case 1:
                        // Layout 1 opens Support and layout 2 opens GeneralList, each only for the
                        // support menu. Other layout values, and every layout outside the support
                        // menu, do nothing.
                        if(dataMenu.equals("menu_support")){
                            Intent i = new Intent(GeneralMenu.this, Support.class);
                            startActivity(i);

                        }
                        break;
                    case 2:
                        if(dataMenu.equals("menu_support")){
                            Intent i = new Intent(GeneralMenu.this, GeneralList.class);
                            startActivity(i);

                        }
                        break;
                }

            }

        });
        // The first load shows cached rows and then requests fresh ones. A swipe repeats the same
        // two steps.
        loadMenuFromCache();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMenuFromCache();
            }
        });

        loadProfile();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {

            drawer.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stopping the queue halts its dispatchers, so queued menu requests are not processed after
     * the screen is gone.
     */
    @Override
    protected void onDestroy() {
        if (menuQueue != null) {
            menuQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    /**
     * The balance request runs asynchronously. loadProfile first shows the balance stored in the
     * table, and the label is updated when the server replies. The session check runs last, so an
     * expired session still leads to login after the views are filled.
     */
    @Override
    protected void onResume() {
        super.onResume();

        refreshBalance();
        loadProfile();

        checkSessionTime();
    }
}
