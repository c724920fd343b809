/*
 * Shows the transfer services screen: a grid of transfer options built from a menu the server
 * supplies, a header with the merchant's name, phone, photo and balance, and a navigation drawer
 * to other screens. onCreate binds the views, checks the stored session expiry, and fills the grid
 * first from the file cached under "menu_transfer" and then from the server, whose reply rewrites
 * that file. onResume asks the server for the balance and redraws the header from the local
 * tabel_setting rows, so the server value replaces the local one when its reply arrives. Grid
 * cells and several drawer items check the customer's upgrade status, read from the
 * "home_internal" JSON file, before opening their screens.
 */
package lpi.myboss.Transfer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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

import androidx.appcompat.app.ActionBar;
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
import app.misi2.QuestionStore;
import app.network.TpRequest;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Belanja.PenjualanBrgQr.PenjualanBrgQr;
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
import lpi.myboss.Transfer.BTransfer.BTransfer;
import lpi.myboss.Transfer.ElleDor.ElleDor;
import lpi.myboss.Transfer.CashToCash.TransferActivity;
import lpi.myboss.Transfer.CashToTransfer.CashToTransferActivity;
import lpi.myboss.Transfer.MasBroLoans.MasBroLoansActivity;
import lpi.myboss.Transfer.MerchantToMerchant.TransferDirectActivity;
import maintenance.MaintenanceChecker;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the drawer's item listener in onCreate, so every drawer tap arrives in
 * onNavigationItemSelected.
 */
public class TransferMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Opened in onCreate with getReadableDatabase; the same handle serves the profile queries in
     * loadProfile and the balance UPDATE in fetchBalance.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    /**
     * Held as fields but opened and closed inside loadProfile; each is closed in a finally block,
     * so neither stays open between calls.
     */
    Cursor photoCursor, balanceCursor;
    /**
     * Opened in onCreate and closed in onDestroy; nothing else in this class calls it.
     */
    private DataSyncHelper dataStore;

    DrawerLayout drawerLayout;
    ImageView roundImageView;
    TextView nameView, phoneView, balanceView, titleView, priceView,
            infoView;
    GridView denomGrid;
    Button buyButton;

    private Button actionButton;
    private EditText inputField;
    private ImageView headerImage;
    /**
     * Used in this class only by the case 6 check in the grid click listener, through
     * checkReviewKtp.
     */
    MerchantHelper prefsHelper;

    /**
     * balance is set from the local 'saldo' row in loadProfile and parsed there as a number; name,
     * phone, pinCode and the store fields come from MerchantHelper.getDatabaseString.
     */
    String balance, name, phone, pinCode, storeName, storeAddress,
            incomingMessage, willPop;

    /**
     * Rebuilt on every successful menu load; a non-null value also tells both loaders that
     * menuItems holds an earlier parse and must be cleared first.
     */
    MenuAdapter2 menuAdapter;

    /**
     * Shared by the cache load and the server load: each clears this same list, refills it and
     * builds a new MenuAdapter2 on it.
     */
    List<MenuData> menuItems = new ArrayList<>();
    SwipeRefreshLayout refreshLayout;


    /**
     * Logs the result of resetting the stored "msst" value and then opens LoginActivity. Only
     * "session" adds the expiry toast; "logout" and any other value skip it.
     */
    private void resetSession(String screenId) {

        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + MerchantHelper.resetSessionData(this, "msst", "null"));
        if (!screenId.equals("logout")) {
            if (screenId.equals("session")) {
                Toast.makeText(TransferMenu.this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
            }
        }

        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the login screen
        // cannot return to this or any earlier screen; finish() also ends this instance.
        startActivity(new Intent(TransferMenu.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    // Sends the user back to login once the stored session time has passed.
    private void checkSessionTime() {

        // msst holds the session end time as text; the literal "NULL" skips the whole check and
        // keeps the user logged in.
        String slogin = MerchantHelper.getMerchantData(this, "msst");
        if (!slogin.equals("NULL")) {
            String givenDateString = slogin;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            String currentDate = sdf.format(date);
            // currentDate is only used in the log lines; the decision below compares the Date
            // objects themselves.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = null;
            try {
                date1 = sdf1.parse(givenDateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The user stays only when parsing succeeded and now is strictly before the stored
            // time. A stored value that fails to parse leaves date1 null and logs the user out,
            // and so does a stored time equal to now.
            if (date1 != null && date.before(date1)) {
                Log.d("TPLOGS", "this.cekSessionTime Current Date " + currentDate + " is before Date1 Login " + givenDateString);
            } else {
                Log.d("TPLOGS", "this.cekSessionTime Current Date " + currentDate + " is after Date1 Login " + givenDateString);
                resetSession("session");
            }

        }

    }

    /**
     * Returns a copy of the bitmap masked to the ellipse inscribed in its bounds. A same-sized
     * transparent ARGB_8888 canvas gets an opaque oval, and the source is then drawn with SRC_IN,
     * so it survives only where the oval set alpha. A 200x100 input gives a 200x100 ellipse, not a
     * circle.
     */
    private Bitmap circleCrop(Bitmap original) {

        Bitmap output = Bitmap.createBitmap(original.getWidth(),
                original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rectDest = new Rect(0, 0, original.getWidth(), original.getHeight());
        RectF rectF = new RectF(rectDest);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The colour only makes the oval opaque; SRC_IN keeps the source pixels in its place, so
        // this red never shows.
        paint.setColor(Color.RED);

        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(original, rectDest, rectDest, paint);

        // The input is recycled here, so callers must not draw or reuse the bitmap they passed in.
        original.recycle();

        return output;
    }

    /**
     * Posts the merchant number and the menu type to the menu filter URL. On a reply it saves the
     * raw JSON under "menu_transfer", parses the "message" array into menuItems and puts a new
     * MenuAdapter2 on the grid.
     */
    private void fetchMenuFromServer() {

        // Created on the first call and reused afterwards; see getRequestQueue.
        final RequestQueue queue = getRequestQueue();

        JSONObject obj = new JSONObject();
        try {

            obj.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
            obj.put("typeData", "menu_transfer");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL goes through replaceBaseUrl first, so the host actually used comes from
        // MerchantHelper's stored settings, not from the constant alone.
        Request<JSONObject> jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                MerchantHelper.replaceBaseUrl(this, MerchantHelper.menuFilterUrl), obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject res) {

                        try {
                            // Stops the pull-to-refresh spinner whether a swipe or onCreate
                            // started the load; any failure here is ignored so parsing still runs.
                            refreshLayout.setRefreshing(false);
                        } catch (Exception e) {

                        }

                        try {
                            Log.d("MENU_TRANSFER", "RES " + res.toString());
                            String data = String.valueOf(res);

                            // Written before the status is checked, so a reply whose status is not
                            // "OK" is cached as well and will be what the next loadMenuFromCache
                            // reads.
                            QuestionStore.writeFile(TransferMenu.this,
                                    "menu_transfer", data);

                        } catch (Exception e) {
                            Log.d("ABSEN", e.toString());
                        }
                        try {
                            // Clears only when an adapter already exists, that is, after an
                            // earlier parse has filled the list.
                            if (menuAdapter != null) {
                                menuItems.clear();
                            }
                            String status = res.getString("status");
                            if (status.equals("OK")) {
                                JSONArray menu = res.getJSONArray("message");

                                // An empty array leaves the grid's current adapter in place and
                                // builds nothing.
                                if (menu.length() != 0) {
                                    for (int i = 0; i < menu.length(); i++) {
                                        // Each entry is parsed in its own try: a missing key
                                        // throws JSONException for that entry only, which is then
                                        // skipped while the other entries still load. The keys
                                        // must match the server's spelling exactly, including
                                        // "addtional_data".
                                        try {
                                            JSONObject obj = menu.getJSONObject(i);
                                            MenuData menuData = new MenuData();
                                            menuData.setMenuName(obj
                                                    .getString("menu_nama"));
                                            menuData.setMenuDetail(obj
                                                    .getString("menu_detil"));
                                            menuData.setMenuIcon(obj
                                                    .getString("menu_icon"));
                                            menuData.setLayoutView(obj
                                                    .getString("layout_view"));
                                            menuData.setProductType(obj
                                                    .getString("tipe_produk"));
                                            menuData.setInputType(obj
                                                    .getString("tipe_input"));
                                            menuData.setBackground(obj
                                                    .getString("background"));
                                            menuData.setApiWhitelist(obj
                                                    .getString("api_whitelist"));
                                            menuData.setStatusClick(obj
                                                    .getString("status_click"));
                                            menuData.setInitialData(obj
                                                    .getString("initial_data"));
                                            menuData.setAdditionalData(obj
                                                    .getString("addtional_data"));

                                            menuItems.add(menuData);
                                        } catch (JSONException e) {
                                            e.printStackTrace();

                                        }
                                    }


                                    // A fresh adapter is built on the refilled list and set on the
                                    // grid, replacing whatever the cache load showed.
                                    menuAdapter = new MenuAdapter2(TransferMenu.this, menuItems);


                                    denomGrid.setAdapter(menuAdapter);


                                }
                            } else {
                                // Any status other than "OK" only shows a toast and builds no
                                // adapter.
                                Toast.makeText(TransferMenu.this, "Gagal request Data.",
                                        Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    refreshLayout.setRefreshing(false);
                } catch (Exception e) {

                }
                if (error.networkResponse == null) {

                    if (error.getClass().equals(TimeoutError.class)) {

                    } else if (error.getClass().equals(NoConnectionError.class)) {

                    }
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(TransferMenu.this, "tn"));
                return params;
            }

        };
        // Turns off Volley's own response cache, so every call reaches the server and the
        // "menu_transfer" file is the only saved copy.
        jsonObjReq.setShouldCache(false);
        queue.add(jsonObjReq);
    }

    /**
     * Shows the last saved menu at once and then asks the server for a fresh one: the success path
     * and both catch blocks each end in a call to fetchMenuFromServer. A missing file, or one
     * without a "message" array, lands in a catch, and the grid keeps its current content until
     * the server replies.
     */
    private void loadMenuFromCache() {
        try {
            // Guarded by its own try, so a failure while clearing cannot stop the cache read
            // below.
            if (menuAdapter != null) {
                menuItems.clear();
            }
        } catch (Exception e) {

        }

        try {

            JSONObject res = QuestionStore.readJsonFile(TransferMenu.this,
                    "menu_transfer");

            try {
                JSONArray menu = res.getJSONArray("message");

                // Parsing repeats fetchMenuFromServer entry by entry, so both sources build the
                // same MenuData from the same keys and either can replace the other on the grid.
                if (menu.length() != 0) {
                    for (int i = 0; i < menu.length(); i++) {
                        try {
                            JSONObject obj = menu.getJSONObject(i);
                            MenuData menuData = new MenuData();
                            menuData.setMenuName(obj
                                    .getString("menu_nama"));
                            menuData.setMenuDetail(obj
                                    .getString("menu_detil"));
                            menuData.setMenuIcon(obj
                                    .getString("menu_icon"));
                            menuData.setLayoutView(obj
                                    .getString("layout_view"));

                            menuData.setProductType(obj
                                    .getString("tipe_produk"));
                            menuData.setInputType(obj
                                    .getString("tipe_input"));
                            menuData.setBackground(obj
                                    .getString("background"));
                            menuData.setApiWhitelist(obj
                                    .getString("api_whitelist"));
                            menuData.setStatusClick(obj
                                    .getString("status_click"));
                            menuData.setInitialData(obj
                                    .getString("initial_data"));
                            menuData.setAdditionalData(obj
                                    .getString("addtional_data"));
                            menuItems.add(menuData);
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }


                    menuAdapter = new MenuAdapter2(this, menuItems);


                    denomGrid.setAdapter(menuAdapter);

                }
                // Called after the cached menu is on screen, so the server reply replaces it and
                // also rewrites the cache file.
                fetchMenuFromServer();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("MENU_TRANSFER", "Exception e 1 " + e.toString());

                fetchMenuFromServer();

            }
        } catch (Exception e) {
            Log.d("MENU_TRANSFER", "Exception e 2 " + e.toString());

            fetchMenuFromServer();

        }

    }

    /**
     * Asks the account endpoint for the current balance using the merchant identifiers saved on
     * the device. On status "OK" the "saldo" text goes to three places: SharedPreferences
     * "MerchantInfo", the tabel_setting 'saldo' row and the header view. loadProfile later reads
     * the same value back from the database. An "ERR" status or a failed request only shows a
     * message and writes none of them.
     */
    private void fetchBalance() {

        // The identifiers are read from MerchantHelper on every call, so changes to the stored
        // merchant data take effect on the next resume.
        HashMap<String, String> data = new HashMap<>();
        data.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        data.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        data.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        data.put("guid", MerchantHelper.getUniqueId(this, "-"));
        data.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        data.put("data_scan", "nom2m");
        data.put("noHp", MerchantHelper.getMerchantData(this, "nh"));
        data.put("appVersion", "3.0.250219.0");


        TpRequest.send(this, MerchantHelper.rekeningMobileUrl, data,
                MerchantHelper.getMerchantData(this, "tn"), "NULL", new TpRequest.TpResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {

                        try {
                            String status = res.getString("status");
                            if (status.equals("OK")) {
                                JSONObject locMessage = res.getJSONObject("message");
                                String saldo = locMessage.getString("saldo");
                                SharedPreferences preferences = getSharedPreferences(
                                        "MerchantInfo", MODE_PRIVATE);
                                SharedPreferences.Editor editor1 = preferences
                                        .edit();
                                editor1.putString("balance", saldo);
                                editor1.apply();
                                // Formatted with US grouping whatever the device locale: "1500000"
                                // becomes "Rp. 1,500,000" and "2500.75" becomes "Rp. 2,500.75".
                                // The default number format keeps at most three fraction digits.
                                double amount = Double.parseDouble(saldo);
                                String formatSaldo = ((DecimalFormat) NumberFormat
                                        .getNumberInstance(Locale.US))
                                        .format(amount);
                                formatSaldo = "Rp. " + formatSaldo;

                                // Stores the raw, unformatted text, so loadProfile can parse it
                                // back as a number on the next resume.
                                database
                                        .execSQL("UPDATE tabel_setting SET text1=? WHERE kode ='saldo'",
                                                new Object[]{saldo});

                                balanceView.setText(formatSaldo);

                            } else if (status.equals("ERR")) {
                                String msg = res.getString("message");
                                // A "[" in the message marks a list of errors, which is read again
                                // as a JSONArray and shown by showErrorArray; any other text goes
                                // into a short toast.
                                if (msg.contains("[")) {
                                    new MerchantHelper(TransferMenu.this).showErrorArray(res.getJSONArray("message"));
                                } else {
                                    Toast.makeText(TransferMenu.this, msg,
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(JSONObject errorData) {

                        Log.d("RES_SFA", "errorData inquiry " + errorData.toString());
                        try {


                            String status = errorData.getString("status");
                            if (status.equals("ERR")) {
                                String msg = errorData.getString("message");
                                if (msg.contains("[")) {

                                    JSONArray message = new JSONArray(msg);
                                    new MerchantHelper(TransferMenu.this).showErrorArray(message);
                                } else {
                                    AlertDialog dialog = new AlertDialog.Builder(
                                            TransferMenu.this).create();
                                    dialog.setTitle("Gagal");
                                    dialog.setMessage(msg);
                                    dialog.setCancelable(false);
                                    dialog.setButton(
                                            DialogInterface.BUTTON_POSITIVE,
                                            "OK",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int i) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    dialog.show();
                                }
                            } else {
                                Toast.makeText(TransferMenu.this,
                                        "Error with code ###", Toast.LENGTH_LONG)
                                        .show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // When the error JSON cannot be read, the toast shows whatever
                            // "message" holds; optString gives an empty string when the key is
                            // absent.
                            String msg = errorData.optString("message");
                            Toast.makeText(TransferMenu.this, msg, Toast.LENGTH_LONG)
                                    .show();
                        }

                    }
                });
    }

    /**
     * Redraws the header from local data: the photo from column 7 of the 'foto_profil' row, the
     * balance from column 1 of the 'saldo' row, and the name and phone from MerchantHelper. Each
     * query has its own try with a finally that closes its cursor, so a failed photo load does not
     * stop the balance read.
     */
    private void loadProfile() {

        Log.d("SID", "RUN");
        try {

            this.photoCursor = this.database
                    .rawQuery(
                            "SELECT * FROM tabel_setting WHERE kode ='foto_profil'",
                            null);

            // moveToFirst runs before the count check; on an empty result it just returns false
            // and the else branch draws the default picture.
            this.photoCursor.moveToFirst();
            if (this.photoCursor.getCount() > 0) {

                if (!this.photoCursor.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] image = this.photoCursor.getBlob(7);

                    Bitmap fotoProfil = BitmapFactory.decodeByteArray(image, 0,
                            image.length);
                    // The stored blob is shown first. If the remote photo address qualifies,
                    // Picasso then replaces it asynchronously and shows R.drawable.image_ppc while
                    // the image loads.
                    roundImageView.setImageBitmap(circleCrop(fotoProfil));

                    try {

                        String foto = MerchantHelper.getMerchantData(this,"fp");
                        Log.d("USERACCOUNT", "FOTO " + foto);
                        // Only addresses that contain one of two fixed markers are loaded from the
                        // network; for any other value the bitmap decoded from the database stays.
                        if (foto.contains("tokopintar") || foto.contains("bersama")) {
                            Picasso.get().load(MerchantHelper.replaceBaseUrl(this,foto)).transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(roundImageView);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + foto);
                        }
                    } catch (Exception e) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }

                } else {
                    Log.d("SID", "c_foto isNull");

                    // Used both when the photo column is null and when the row is missing, so
                    // either case shows the circular default image.
                    Bitmap picture = BitmapFactory.decodeResource(getResources(),
                            R.drawable.image_pp);
                    roundImageView.setImageBitmap(circleCrop(picture));
                }

            } else {
                Log.d("SID", "c_foto<0");
                Bitmap picture = BitmapFactory.decodeResource(getResources(),
                        R.drawable.image_pp);
                roundImageView.setImageBitmap(circleCrop(picture));
            }
        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            if (this.photoCursor != null) this.photoCursor.close();
        }

        try {

            this.balanceCursor = this.database
                    .rawQuery(
                            "SELECT * FROM tabel_setting WHERE kode ='saldo'",
                            null);
            this.balanceCursor.moveToFirst();
            // With no 'saldo' row, balance keeps whatever value it held before, for example from
            // an earlier call.
            if (this.balanceCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");

                this.balance = this.balanceCursor.getString(1);
            }
        } catch (Exception e) {

            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            if (this.balanceCursor != null) this.balanceCursor.close();
        }

        name = MerchantHelper.getDatabaseString(this, "nama");
        phone = MerchantHelper.getDatabaseString(this, "hp");
        pinCode = MerchantHelper.getDatabaseString(this, "pin");
        storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");

        // Only the name and phone are shown; pinCode and the store fields are stored in fields but
        // not displayed here.
        nameView.setText(name);
        phoneView.setText(phone);

        // Uses the same US-grouped format as fetchBalance: a stored "250000" shows as "Rp.
        // 250,000".
        double amount = Double.parseDouble(balance);
        String formatSaldo = ((DecimalFormat) NumberFormat
                .getNumberInstance(Locale.US)).format(amount);
        formatSaldo = "Rp. " + formatSaldo;
        balanceView.setText(formatSaldo);

    }

    /**
     * Receives the clicked view and acts only for R.id.btn_home, which opens MainActivity and
     * finishes this screen; any other id matches no case and does nothing.
     */
    public void Home(View v) {
        switch (v.getId()) {

            case R.id.btn_home: {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                finish();
            }
            break;
        }
    }


    /**
     * Handles every drawer tap. The "home_internal" JSON is read first because the top-up and
     * transfer items depend on its customer upgrade status. If reading throws, a notice is shown
     * and the branches continue with an empty object. Items that call finish() replace this
     * screen; the others open their screen on top of it.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Set whenever a status dialog is shown, so finish() is skipped and the activity that
        // hosts the dialog stays alive while the user reads it.
        boolean dialogShown = false;
        JSONObject locData = new JSONObject();
        try {
            locData = JsonFileUtil.readJsonFile(TransferMenu.this,
                    "home_internal");

        } catch (Exception e) {

            AlertDialog dialog = new AlertDialog.Builder(
                    TransferMenu.this).create();
            dialog.setCancelable(false);
            dialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            dialog.setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();

        }
        // Handle navigation view item clicks here.
        Intent i;
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            i = new Intent(this, MainActivity.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_profile) {
            i = new Intent(this, UserAccount.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_notif) {
            i = new Intent(this, Notifications.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            // The document, agreement, point, price list, order, status check and support screens
            // open without finish(), so Back returns to this menu.
            i = new Intent(this, DokumenUpdate.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) {
            i = new Intent(this, DokumenKesepahaman.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_favorite) {

        } else if (id == R.id.nav_pengaturan) {
            i = new Intent(this, Setting.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_topup) {

            // Status gate: "approved" opens top-up; "proses" shows a wait notice with the server's
            // pesan_upgrade text or a fixed fallback; "reject" asks whether to resubmit and opens
            // UserAccountUpdate on Ya. Any other status, or any exception while reading it, opens
            // top-up just as "approved" does.
            try {


                JSONArray locKTP = JsonFileUtil.findDetailArray(TransferMenu.this, locData, "CUSTOMER");
                JSONObject jo = locKTP.getJSONObject(0);

                String locStatus = jo.getString("status_upgrade");
                if (locStatus.equalsIgnoreCase("approved")) {

                    i = new Intent(this, TopupVirtualAccount.class);
                    i.putExtra("jenis_data", "manual_topup");
                    startActivity(i);
                } else if (locStatus.equalsIgnoreCase("proses")) {

                    AlertDialog dialog = new AlertDialog.Builder(
                            TransferMenu.this).create();
                    dialog.setCancelable(false);
                    dialog.setTitle("Layanan Tidak Aktif");
                    try {
                        dialog.setMessage(JsonFileUtil.findDetailArray(TransferMenu.this, locData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception er) {
                        dialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }

                    dialog.setButton(
                            DialogInterface.BUTTON_NEGATIVE,
                            "OKE",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    dialogShown = true;


                } else if (locStatus.equalsIgnoreCase("reject")) {

                    AlertDialog dialog = new AlertDialog.Builder(
                            TransferMenu.this).create();
                    dialog.setCancelable(false);
                    dialog.setTitle("Layanan Tidak Aktif");
                    try {
                        dialog.setMessage(JsonFileUtil.findDetailArray(TransferMenu.this, locData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception er) {
                        dialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    dialog.setButton(
                            DialogInterface.BUTTON_POSITIVE,
                            "Ya",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();

                                    Intent intent = new Intent(TransferMenu.this, UserAccountUpdate.class);
                                    // These four extras are the same fixed values on every reject
                                    // path in this class, each opening UserAccountUpdate as an
                                    // upgrade request.
                                    intent.putExtra("tipe", "0");
                                    intent.putExtra("title", "Pengajuan Upgrade");
                                    intent.putExtra("description", "-");
                                    intent.putExtra("req_data", "0");
                                    startActivity(intent);
                                }
                            });
                    dialog.setButton(
                            DialogInterface.BUTTON_NEGATIVE,
                            "Tidak",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    dialogShown = true;
                } else {

                    i = new Intent(this, TopupVirtualAccount.class);
                    i.putExtra("jenis_data", "manual_topup");
                    startActivity(i);
                }

            } catch (Exception e) {

                i = new Intent(this, TopupVirtualAccount.class);
                i.putExtra("jenis_data", "manual_topup");
                startActivity(i);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // finish() runs after top-up starts but not while a dialog is up; the reject dialog's
            // Ya also starts its screen while this activity is still open.
            if (!dialogShown) finish();

        } else if (id == R.id.nav_transfer) {

            // Same gate as top-up, but the target is TransferMenu itself: a new instance starts
            // and, when no dialog is shown, this one finishes, so the screen reloads.
            try {


                JSONArray locKTP = JsonFileUtil.findDetailArray(TransferMenu.this, locData, "CUSTOMER");
                JSONObject jo = locKTP.getJSONObject(0);

                String locStatus = jo.getString("status_upgrade");
                if (locStatus.equalsIgnoreCase("approved")) {

                    i = new Intent(this, TransferMenu.class);
                    startActivity(i);
                } else if (locStatus.equalsIgnoreCase("proses")) {

                    AlertDialog dialog = new AlertDialog.Builder(
                            TransferMenu.this).create();
                    dialog.setCancelable(false);
                    dialog.setTitle("Layanan Tidak Aktif");
                    try {
                        dialog.setMessage(JsonFileUtil.findDetailArray(TransferMenu.this, locData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception er) {
                        dialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    dialog.setButton(
                            DialogInterface.BUTTON_NEGATIVE,
                            "OKE",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    dialogShown = true;


                } else if (locStatus.equalsIgnoreCase("reject")) {

                    AlertDialog dialog = new AlertDialog.Builder(
                            TransferMenu.this).create();
                    dialog.setCancelable(false);
                    dialog.setTitle("Layanan Tidak Aktif");
                    try {
                        dialog.setMessage(JsonFileUtil.findDetailArray(TransferMenu.this, locData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception er) {
                        dialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    dialog.setButton(
                            DialogInterface.BUTTON_POSITIVE,
                            "Ya",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();

                                    Intent intent = new Intent(TransferMenu.this, UserAccountUpdate.class);
                                    intent.putExtra("tipe", "0");
                                    intent.putExtra("title", "Pengajuan Upgrade");
                                    intent.putExtra("description", "-");
                                    intent.putExtra("req_data", "0");
                                    startActivity(intent);
                                }
                            });
                    dialog.setButton(
                            DialogInterface.BUTTON_NEGATIVE,
                            "Tidak",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    dialogShown = true;
                } else {

                    i = new Intent(this, TransferMenu.class);
                    startActivity(i);
                }

            } catch (Exception e) {

                i = new Intent(this, TransferMenu.class);
                startActivity(i);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();

        } else if (id == R.id.nav_transaksi) {
            i = new Intent(this, RiwayatTPTransaksi.class);

            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_mutasi) {
            i = new Intent(this, RiwayatTPMutasi.class);

            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_mutasi_point) {
            i = new Intent(this, RewardPointMutasi.class);
            i.putExtra("tipe", "POINT DISPLAY");
            i.putExtra("data_point", "point_dsp");

            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_mutasi_rekap) {
            i = new Intent(this, RiwayatTPMutasiRekap.class);

            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_pricelist) {
            i = new Intent(this, PriceList.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_deptrans) {

        } else if (id == R.id.nav_solrilin_transaksi) {
            // The four PurchaseActivity items differ only in the "purchase_view" value they pass,
            // and they close every drawer rather than only the start one.
            i = new Intent(this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_transaction");
            startActivity(i);
            drawerLayout.closeDrawers();

        } else if (id == R.id.nav_solrilin_delivery) {
            i = new Intent(this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_delivery");
            startActivity(i);
            drawerLayout.closeDrawers();

        } else if (id == R.id.nav_solrilin_confirm_chat) {
            i = new Intent(this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_confirm");
            startActivity(i);
            drawerLayout.closeDrawers();

        } else if (id == R.id.nav_pesanan) {
            i = new Intent(this, DaftarOrder.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_solrilin_admin) {
            i = new Intent(this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_admin");
            startActivity(i);
            drawerLayout.closeDrawers();

        } else if (id == R.id.nav_check) {
            i = new Intent(this, RiwayatCheckStatus.class);

            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_agent) {
            // The map screen replaces this one through finish(), so Back from it does not come
            // back here.
            i = new Intent(this, AgentMaps.class);

            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_faq) {
            i = new Intent(this, Support.class);

            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.logout) {

            // Asks for confirmation first; only Ya calls resetSession("logout"), which clears the
            // session and returns to login without the expiry toast. The dialog is cancelable, so
            // Back or a tap outside it dismisses it just as Tidak does.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setCancelable(true);
            alert.setMessage("Apakah anda yakin logout dari aplikasi?");
            alert.setPositiveButton(
                    "Ya",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            resetSession("logout");
                        }
                    });
            alert.setNegativeButton(
                    "Tidak",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            alert.show();

            drawerLayout.closeDrawer(GravityCompat.START);

        }

        // Runs for every item, including ids that match no branch; returning true marks the item
        // as handled.
        DrawerLayout drawer = (DrawerLayout) this
                .findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back first closes an open drawer; only when the drawer is already closed does the default
     * behaviour run and leave the screen.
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


    /**
     * Builds the screen in this order: layout, maintenance check, toolbar with drawer toggle,
     * custom action bar, databases, session check, view lookups, grid click handling, and then the
     * menu and profile loads. The views must be bound before loadMenuFromCache and loadProfile
     * run, because both write to denomGrid, refreshLayout and the header views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);

        // Must come before every findViewById below, which would otherwise return null.
        setContentView(R.layout.trsmenu_main);

        MaintenanceChecker checker = new MaintenanceChecker(this);
        checker.checkMaintenance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        // The toggle listens to the drawer, so the toolbar icon follows its open state; syncState
        // then sets the icon to match the drawer's current state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        prefsHelper = new MerchantHelper(this);
        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout parameters on the bar layout's root are not
        // applied.
        View view = inflator.inflate(R.layout.my_action_bar, null);
        // set the custom ActionBar view
        ab.setCustomView(view);
        // disable the default ActionBar
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // get the color drawable
        Resources res = getResources();
        Drawable drb = res.getDrawable(R.drawable.actionbar_background);

        ab.setBackgroundDrawable(drb);

        dbHelper = new DatabaseHelper(this);

        dataStore = new DataSyncHelper(this);
        dataStore.open();
        // Opened before loadProfile and fetchBalance use it; both read or write tabel_setting
        // through this handle.
        database = dbHelper.getReadableDatabase();

        // Runs before the views are bound. An expired session starts login and calls finish(), but
        // onCreate still runs to its end.
        checkSessionTime();

        nameView = (TextView) findViewById(R.id.textView2);
        phoneView = (TextView) findViewById(R.id.textView3);
        balanceView = (TextView) findViewById(R.id.textView4);
        roundImageView = (ImageView) findViewById(R.id.imageView_round);
        inputField = (EditText) findViewById(R.id.editText3);
        headerImage = (ImageView) findViewById(R.id.imageView6);
        actionButton = (Button) findViewById(R.id.imageView5);
        denomGrid = (GridView) findViewById(R.id.gridDenom);
        titleView = (TextView) findViewById(R.id.textView9);
        priceView = (TextView) findViewById(R.id.hrg_d);
        buyButton = (Button) findViewById(R.id.btnBeli);
        infoView = (TextView) findViewById(R.id.textView11);

        // Read once here and captured by the grid click listener below, so case 6 checks the
        // upgrade status that existed when the screen was created; the drawer reads the file again
        // on every tap.
        JSONObject locData = JsonFileUtil.readJsonFile(TransferMenu.this,
                "home_internal");

        refreshLayout = findViewById(R.id.sw_refresh);

        denomGrid = findViewById(R.id.gridDenom);


        incomingMessage = getIntent().getStringExtra("message");
        willPop = getIntent().getStringExtra("isWillPop");

        denomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The cell's type number is read back from the text of its tv_layout_view child;
                // text that is not an integer throws NumberFormatException. Numbers outside 1 to 7
                // match no case, and the tap does nothing.
                int layout_view = Integer.parseInt(((TextView) view.findViewById(R.id.tv_layout_view)).getText().toString());
                Intent intent;

                switch (layout_view) {
                    case 1:

                        intent = new Intent(TransferMenu.this, TransferActivity.class);
                        startActivity(intent);

                        break;
                    case 2:

                        intent = new Intent(TransferMenu.this, TransferDirectActivity.class);
                        startActivity(intent);

                        break;
                    case 3:

                        intent = new Intent(TransferMenu.this, CashToTransferActivity.class);
                        startActivity(intent);

                        break;
                    case 4:

                        intent = new Intent(TransferMenu.this, MasBroLoansActivity.class);
                        startActivity(intent);

                        break;
                    case 5:

                        // Asks for an access code in the pin_confirm layout. The typed text is
                        // compared with a fixed literal: a match opens PenjualanBrgQr, and
                        // anything else shows a toast. Batal, or cancelling the dialog, closes it
                        // with no action.
                        AlertDialog.Builder alert = new AlertDialog.Builder(
                                TransferMenu.this);

                        LayoutInflater inflator = getLayoutInflater();

                        View layout = inflator.inflate(
                                R.layout.pin_confirm, null);

                        alert.setView(layout);

                        alert.setCancelable(true);

                        alert.setTitle("Under Development");

                        final EditText pinInput = (EditText) layout
                                .findViewById(R.id.pin);

                        alert.setPositiveButton(
                                "OK",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        String inputPin = pinInput.getText()
                                                .toString();

                                        if (inputPin.equals("qr144")) {
                                            Intent intent = new Intent(
                                                    TransferMenu.this,
                                                    PenjualanBrgQr.class);
                                            startActivity(intent);

                                        } else {
                                            Toast.makeText(
                                                            getApplicationContext(),
                                                            "Code Akses Salah",
                                                            Toast.LENGTH_SHORT)
                                                    .show();
                                        }

                                    }
                                });
                        alert.setNegativeButton("Batal",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        dialog.dismiss();
                                    }
                                });
                        alert.show();

                        break;
                    case 6:

                        // When checkReviewKtp returns true, the upgrade status decides: "approved"
                        // opens BTransfer, "proses" and "reject" show the same dialogs as the
                        // drawer, and any other status does nothing, unlike the drawer, which
                        // opens its target. When it returns false, or any step throws, BTransfer
                        // opens directly.
                        try {

                            if (prefsHelper.checkReviewKtp(TransferMenu.this)) {

                                JSONArray locKTP = JsonFileUtil.findDetailArray(TransferMenu.this, locData, "CUSTOMER");
                                JSONObject jo = locKTP.getJSONObject(0);

                                String locStatus = jo.getString("status_upgrade");
                                if (locStatus.equalsIgnoreCase("approved")) {

                                    Intent intent1 = new Intent(TransferMenu.this, BTransfer.class);
                                    startActivity(intent1);
                                } else if (locStatus.equalsIgnoreCase("proses")) {

                                    AlertDialog dialog = new AlertDialog.Builder(
                                            TransferMenu.this).create();
                                    dialog.setCancelable(false);
                                    dialog.setTitle("Layanan Tidak Aktif");
                                    try {
                                        dialog.setMessage(JsonFileUtil.findDetailArray(TransferMenu.this, locData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                                    } catch (Exception er) {
                                        dialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                                    }
                                    dialog.setButton(
                                            DialogInterface.BUTTON_NEGATIVE,
                                            "OKE",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    dialog.show();


                                } else if (locStatus.equalsIgnoreCase("reject")) {

                                    AlertDialog dialog = new AlertDialog.Builder(
                                            TransferMenu.this).create();
                                    dialog.setCancelable(false);
                                    dialog.setTitle("Layanan Tidak Aktif");
                                    try {
                                        dialog.setMessage(JsonFileUtil.findDetailArray(TransferMenu.this, locData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                                    } catch (Exception er) {
                                        dialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                                    }
                                    dialog.setButton(
                                            DialogInterface.BUTTON_POSITIVE,
                                            "Ya",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();

                                                    Intent intent = new Intent(TransferMenu.this, UserAccountUpdate.class);
                                                    intent.putExtra("tipe", "0");
                                                    intent.putExtra("title", "Pengajuan Upgrade");
                                                    intent.putExtra("description", "-");
                                                    intent.putExtra("req_data", "0");
                                                    startActivity(intent);
                                                }
                                            });
                                    dialog.setButton(
                                            DialogInterface.BUTTON_NEGATIVE,
                                            "Tidak",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    dialog.show();
                                }
                            } else {

                                intent = new Intent(TransferMenu.this, BTransfer.class);

                                startActivity(intent);

                            }
                        } catch (Exception e) {

                            intent = new Intent(TransferMenu.this, BTransfer.class);

                            startActivity(intent);
                        }

                        break;
                    case 7:

                        intent = new Intent(TransferMenu.this, ElleDor.class);
                        startActivity(intent);

                        break;
                }
            }
        });

        // Shows the cached menu and sends the server request before the refresh listener is
        // attached; the server reply or error still calls setRefreshing(false) even though no
        // swipe started a spinner.
        loadMenuFromCache();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A swipe repeats the full load: the cached menu first, then a new server request
                // whose reply or error stops the spinner.
                loadMenuFromCache();

            }
        });


        // onResume calls loadProfile again right after onCreate, so on first launch the header is
        // drawn twice unless the activity finished during creation.
        loadProfile();


    }


    /**
     * Inflates no menu resource and returns true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    /**
     * Only action_settings is handled here, by opening the drawer; any other id goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Starts the balance request first and then draws the header from local data at once; when the
     * reply arrives, fetchBalance overwrites the balance text and the local row. The session check
     * runs last, so an expired session leaves only after the header has been drawn.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fetchBalance();
        loadProfile();

        checkSessionTime();
    }

    /**
     * Created on first use by getRequestQueue and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Built on the application context, so the queue holds no reference to this activity; later
     * calls reuse the same queue.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatch threads, so no further queued requests are
        // processed for this activity. dataStore, opened in onCreate, is closed here before the
        // superclass tears the activity down.
        if (requestQueue != null) requestQueue.stop();
        dataStore.close();
        super.onDestroy();
    }
}
