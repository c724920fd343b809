/*
 * Shows the merchant's price list screen. On create it fills the drawer header from the local
 * SQLite settings table, then posts a product sync request with Volley. Each returned product is
 * written into tabel_master_product: new product codes are inserted and existing ones are
 * overwritten. When the request ends, by success or failure, the loading dialog is dismissed and
 * refreshProviderList rebuilds the list from the database, one entry per provider for each of
 * three product types that has enabled products. onResume also rebuilds the list, so it first
 * appears from stored data and again after the sync; the drawer handler routes to other screens
 * and gates top-up and transfer on the account's upgrade status.
 */
package lpi.myboss.PriceList;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import jd.DataSyncHelper;
import jd.DatabaseHelper;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;
import maintenance.MaintenanceChecker;
import app.pricelist.PriceListAdapter;
import app.pricelist.PriceListItem;
import app.solrilin.api.CircleTransform;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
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

/**
 * Activity that owns the database handle, the Volley queue and the item list shared by the sync
 * callback, the list builder and the drawer header.
 */
public class PriceList extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    PriceListAdapter adapter;
    /**
     * Scratch copies of one product element from the sync response. They are overwritten for each
     * element of the message array and only read inside that loop, so their values after the loop
     * belong to the last product parsed.
     */
    String productId, providerCode, productType, productName, denom, price, description1, description2, isEnabled, sortOrder, merchantPrice, downlinerPrice, userPrice;
    Cursor productCursor;
    String productDate, logSuffix, existingRowValue;
    /**
     * productTimestamp holds the parsed format_tanggal of the current product. lastUpdate is the
     * highest value seen so far in this activity instance; it starts at the long default of 0, so
     * the first product with a positive value always triggers a settings update.
     */
    long productTimestamp, lastUpdate;
    MerchantHelper merchantHelper;
    private DataSyncHelper dataSyncHelper;
    /**
     * Opened once in onCreate and used for the settings reads, the product inserts and updates,
     * and the list queries; every cursor taken from it is closed by the method that opened it.
     */
    SQLiteDatabase db;
    DatabaseHelper databaseHelper;
    Cursor photoCursor;
    Cursor balanceCursor;
    DrawerLayout drawerLayout;
    ListView listView;
    ImageView profileImage;
    TextView nameText, phoneText, balanceText;
    String name, phone, pin, storeName, storeAddress, balance;
    Dialog loadingDialog;
    RequestQueue requestQueue;
    Cursor providerCursor;
    String level, providerName, providerId;
    /**
     * Backing list handed to PriceListAdapter; refreshProviderList clears it and refills it in
     * place before wrapping it in a new adapter.
     */
    List<PriceListItem> items = new ArrayList<PriceListItem>();

    //---rounded image
    private Bitmap makeCircular(Bitmap source) {
        // Same size as the source and ARGB_8888, so pixels outside the circle can stay fully
        // transparent; a non-square source yields an ellipse, not a circle.
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only the alpha of this colour matters, because SRC_IN below keeps source pixels wherever
        // the oval was painted opaque and replaces the colour with the image.
        final int color = 0xffff0000;  //Special Red
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);

        //Draw circle
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        //Paint image
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        // The input bitmap is recycled here, so callers must pass a bitmap they no longer need and
        // use only the returned one.
        source.recycle();
        return output;
    }

    //---startload
    private void fetchPriceList() {
        // The same fixed value is sent as tanggalUpdate on every call; nothing in this method
        // reads the stored tanggal_update setting or changes it.
        String tanggal_update = "170101083900";

        // The dialog is non-cancelable, so it stays until hideLoadingAndRefresh runs. The error
        // listener always calls it; the success listener calls it for status OK, for status ERR
        // and when the response cannot be parsed.
        showLoading();
        // Created lazily on the first call and reused; the application context keeps the queue
        // from holding this activity, and onDestroy stops it.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getApplicationContext());

        // Set the parameters
        Map<String, String> map = new HashMap<>();
        // The request body carries five merchant values read through MerchantHelper plus a
        // generated unique id; the header added in getHeaders carries one more.
        map.put("custNo", MerchantHelper.getMerchantData(PriceList.this, "idm"));
        map.put("custNoHp", MerchantHelper.getMerchantData(PriceList.this, "nh"));
        map.put("custImei", MerchantHelper.getMerchantData(PriceList.this, "imei"));
        map.put("guid", MerchantHelper.getUniqueId(PriceList.this, "-"));
        map.put("custPin", MerchantHelper.getMerchantData(PriceList.this, "pn"));
        map.put("tanggalUpdate", tanggal_update);

        // The string map becomes the JSON object that JsonObjectRequest posts as the body.
        JSONObject parameters = new JSONObject(map);

        String url = MerchantHelper.replaceBaseUrl(PriceList.this, MerchantHelper.productFilterUrl);
        Request<JSONObject> jsObjectRequest = new JsonObjectRequest
                (Request.Method.POST, url, parameters, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        int i;
                        try {
                            // A response without a status key throws JSONException into the outer
                            // catch, which still dismisses the dialog and refreshes the list. A
                            // status other than OK or ERR matches neither branch, so the dialog
                            // stays shown and the list is not rebuilt.
                            String status = response.getString("status");

                            if (status.equals("OK")) {
                                // Parsing json object response response will be a json array
                                JSONArray message = response.getJSONArray("message");
                                // An empty message array means there is nothing to sync; the
                                // database is left untouched and the list is rebuilt from what is
                                // already stored.
                                if (message.length() == 0) {
                                    Log.d("UPDATED", "DataProductKosong getMasterProvider KOSONG");
                                    hideLoadingAndRefresh();
                                } else {
                                    // Each element is handled on its own: a missing key throws
                                    // JSONException into the inner catch, which skips only that
                                    // product and moves on to the next index.
                                    for (i = 0; i < message.length(); i++) {
                                        try {
                                            JSONObject productResponse = message.getJSONObject(i);
                                            productId = productResponse.getString("product_id");
                                            providerCode = productResponse.getString("kode_provider");
                                            productType = productResponse.getString("tipe_product");
                                            productName = productResponse.getString("nama_product");
                                            denom = productResponse.getString("denom");
                                            price = productResponse.getString("harga");
                                            description1 = productResponse.getString("keterangan1");
                                            description2 = productResponse.getString("keterangan2");
                                            isEnabled = productResponse.getString("is_enabled");
                                            sortOrder = productResponse.getString("no_urut");
                                            merchantPrice = productResponse.getString("harga_merchant");
                                            downlinerPrice = productResponse.getString("harga_downliner");
                                            userPrice = productResponse.getString("harga_user");
                                            productDate = productResponse.getString("format_tanggal");
                                            Log.d("TANGGGGGGGGG", productId);
                                            Log.d("TANGGGGGGGGGG", productDate);
                                            // For example, with lastUpdate at 0 and products whose
                                            // format_tanggal is 5 and then 3, the first sets
                                            // lastUpdate to 5 and writes 5 into tabel_setting; the
                                            // second fails the comparison and only logs.
                                            productTimestamp = Long.parseLong(productDate);
                                            if (productTimestamp > lastUpdate) {
                                                lastUpdate = Long.parseLong(productDate);
                                                //Update tanggal update terakhir
                                                String sql = "UPDATE tabel_setting SET text1='"+productDate+"' WHERE kode ='tanggal_update'";
                                                db.execSQL(sql);
                                            } else {
                                                Log.d("PriceList", "updateMasterProvider, Tidak UPDATE tabel_setting tanggal_update " + productDate);
                                            }
                                            String selection = "kode_product = ?";
                                            // Looks up the product by code; ROWID is requested
                                            // first so column 0 is the row id, and the table's own
                                            // columns follow from index 1.
                                            productCursor = db.query("tabel_master_product", new String[]{"ROWID", "*"}, selection, new String[]{productId}, null, null, null);
                                            // No stored row for this code, so all thirteen fields
                                            // are inserted as a new product row.
                                            if (productCursor.getCount() <= 0) {
                                                ContentValues cv = new ContentValues();
                                                cv.put("kode_provider", providerCode);
                                                cv.put("kode_product", productId);
                                                cv.put("tipe_product", productType);
                                                cv.put("nama_product", productName);
                                                cv.put("denom", denom);
                                                cv.put("harga", price);
                                                cv.put("keterangan1", description1);
                                                cv.put("keterangan2", description2);
                                                cv.put("is_enabled", isEnabled);
                                                cv.put("no_urut", sortOrder);
                                                cv.put("harga_merchant", merchantPrice);
                                                cv.put("harga_downliner", downlinerPrice);
                                                cv.put("harga_user", userPrice);

                                                // SQLiteDatabase.insert returns the new row id, or
                                                // -1 when the insert fails; the value is only
                                                // logged.
                                                long k = db.insert("tabel_master_product", null, cv);
                                                Log.d("PriceList", "GET_PRODUCT inst " + String.valueOf(k) + " - " + productId + "-" + logSuffix);
                                            } else {
                                                // Only the first matching row is read; if several
                                                // rows share the code, only that one is updated.
                                                productCursor.moveToPosition(0);
                                                long rowid = productCursor.getLong(0);
                                                // Index 2 is the second column of the table itself,
                                                // because index 0 is the extra ROWID and the table's
                                                // columns start at index 1; it is only used in the
                                                // log line.
                                                existingRowValue = productCursor.getString(2);
                                                ContentValues upd = new ContentValues();
                                                upd.put("kode_provider", providerCode);
                                                upd.put("kode_product", productId);
                                                upd.put("tipe_product", productType);
                                                upd.put("nama_product", productName);
                                                upd.put("denom", denom);
                                                upd.put("harga", price);
                                                upd.put("keterangan1", description1);
                                                upd.put("keterangan2", description2);
                                                upd.put("is_enabled", isEnabled);
                                                upd.put("no_urut", sortOrder);
                                                upd.put("harga_merchant", merchantPrice);
                                                upd.put("harga_downliner", downlinerPrice);
                                                upd.put("harga_user", userPrice);
                                                // Overwrites every synced column of the matched row,
                                                // addressed by row id, so server values always
                                                // replace local ones, including kode_product with
                                                // the same value.
                                                db.update("tabel_master_product", upd, "rowid=" + rowid, null);
                                                Log.d("PriceList", "GET_PRODUCT updt " + String.valueOf(rowid) + " - " + existingRowValue + "-" + logSuffix);
                                            }
                                            // Closed at the end of each iteration because the
                                            // field is reassigned by the next query.
                                            productCursor.close();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Runs once after all elements, whether or not some were
                                    // skipped, so the list reflects every row written in this
                                    // pass.
                                    hideLoadingAndRefresh();
                                }
                            } else if (status.equals("ERR")) {
                                // The server's message array is handed to the helper for display
                                // instead of being parsed here.
                                MerchantHelper helper = new MerchantHelper(PriceList.this);
                                helper.showErrorArray(response.getJSONArray("message"));
                                hideLoadingAndRefresh();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideLoadingAndRefresh();
                        }

                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("PriceList", "error nih " + error.toString());
                        Toast toast;
                        // A null networkResponse means no HTTP response arrived. The class test is
                        // an exact match, so only TimeoutError and NoConnectionError show a toast
                        // here and any other transport error shows none.
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                toast = Toast.makeText(PriceList.this,
                                        "Koneksi Terputus", Toast.LENGTH_SHORT);
                                toast.show();
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                toast = Toast.makeText(PriceList.this,
                                        "Cek Koneksi Anda!", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        } else {
                            // The server answered with an error status; the toast shows the
                            // VolleyError's text.
                            toast = Toast.makeText(PriceList.this,
                                    error.toString(), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        // Called for every error kind, so the dialog is dismissed and the list
                        // rebuilt from stored data even when the sync fails.
                        hideLoadingAndRefresh();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(PriceList.this, "tn"));
                return headers;
            }
        };
        // Caching is off, so every call posts to the server instead of being answered from
        // Volley's cache.
        jsObjectRequest.setShouldCache(false);
        requestQueue.add(jsObjectRequest);
    }

    //---refresh-----
    private void refreshProviderList() {
        // The adapter is null only before the first build; later calls empty the shared list and
        // notify the old adapter before new rows are added.
        if (adapter != null) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
        // The user level is read once and copied into every item built in this pass.
        level = MerchantHelper.getDatabaseString(this, "level");
        // Every provider row is visited; column 0 is used as the provider id and column 1 as its
        // name.
        providerCursor = db.rawQuery("SELECT * FROM tabel_master_provider", null);
        if (providerCursor.moveToFirst()) {
            while (!providerCursor.isAfterLast()) {
                providerId = providerCursor.getString(0);
                providerName = providerCursor.getString(1);
                // String.valueOf keeps a null provider id as the text 'null'
                String[] providerArgs = new String[]{String.valueOf(providerId)};

                // Only enabled pulsa products count, and just whether at least one row exists
                // decides if a pulsa entry is added for this provider.
                Cursor c_pulsa = db.rawQuery("SELECT * FROM tabel_master_product WHERE kode_provider = ? AND tipe_product = 'pulsa' AND is_enabled = 'TRUE'", providerArgs);

                if (c_pulsa.moveToFirst()) {
                    // Ambil elemen cursor satu per satu.
                    while (!c_pulsa.isAfterLast()) {
                        // Pindah ke cursor selanjutnya.
                        c_pulsa.moveToNext();
                    }
                    // The prefix query is repeated for the data type below, so a provider with
                    // both types gets the same prefix text on both entries.
                    Cursor c_prefix = db.rawQuery("SELECT * FROM tabel_prefix WHERE kode_provider = ?", providerArgs);

                    Log.d("PREFIX_A", String.valueOf(c_prefix.getCount()));
                    // The text starts with one space and each prefix adds its code and a comma;
                    // prefixes 0811 and 0812 give " 0811,0812,", shown below as "( 0811,0812, )".
                    // A provider with no prefixes shows "(  )".
                    String prefix = " ";

                    while (c_prefix.moveToNext()) {
                        prefix = prefix + c_prefix.getString(c_prefix.getColumnIndex("kode_prefix")) + ",";
                        Log.d("PREFIX_A", prefix);
                    }


                    c_prefix.close();
                    // Each item holds only provider, level, type and prefix text, not product
                    // rows; PriceListAdapter receives just these values.
                    PriceListItem pulsaPrice = new PriceListItem();
                    pulsaPrice.setProviderId(providerId);
                    pulsaPrice.setProviderName(providerName);
                    pulsaPrice.setUserLevel(level);
                    pulsaPrice.setType("pulsa");
                    pulsaPrice.setPrefixText("("+prefix+" )");

                    // Add item to list.
                    items.add(pulsaPrice);

                    Log.d("PriceList", "Tipe pulsa ada ");
                } else {
                    Log.d("PriceList", "Tipe pulsa tdk ada ");
                }

                // Same presence test as for pulsa, for enabled data products of this provider; the
                // data entry is added after the pulsa entry, so each provider's entries appear in
                // the order pulsa, data, pulsa_listrik.
                Cursor c_data = db.rawQuery("SELECT * FROM tabel_master_product WHERE kode_provider = ? AND tipe_product = 'data' AND is_enabled = 'TRUE'", providerArgs);

                if (c_data.moveToFirst()) {
                    // Ambil elemen cursor satu per satu.
                    while (!c_data.isAfterLast()) {
                        // Pindah ke cursor selanjutnya.
                        c_data.moveToNext();
                    }
                    Cursor c_prefix = db.rawQuery("SELECT * FROM tabel_prefix WHERE kode_provider = ?", providerArgs);

                    Log.d("PREFIX_A", String.valueOf(c_prefix.getCount()));
                    String prefix = " ";

                    while (c_prefix.moveToNext()) {
                        prefix = prefix + c_prefix.getString(c_prefix.getColumnIndex("kode_prefix")) + ",";
                        Log.d("PREFIX_A", prefix);
                    }


                    c_prefix.close();
                    PriceListItem dataPrice = new PriceListItem();
                    dataPrice.setProviderId(providerId);
                    dataPrice.setProviderName(providerName);
                    dataPrice.setUserLevel(level);
                    dataPrice.setType("data");
                    dataPrice.setPrefixText("("+prefix+" )");

                    // Add item to list.
                    items.add(dataPrice);

                } else {
                    Log.d("PriceList", "Tipe data tdk ada ");
                }
                // Closed here, while the pulsa cursor stays open until after the listrik check.
                c_data.close();

                // Enabled pulsa_listrik products of this provider; unlike the other two types,
                // this entry gets no prefix query.
                Cursor c_listrik = db.rawQuery("SELECT * FROM tabel_master_product WHERE kode_provider = ? AND tipe_product = 'pulsa_listrik' AND is_enabled = 'TRUE'", providerArgs);

                if (c_listrik.moveToFirst()) {
                    // Ambil elemen cursor satu per satu.
                    while (!c_listrik.isAfterLast()) {
                        // Pindah ke cursor selanjutnya.
                        c_listrik.moveToNext();
                    }
                    PriceListItem listrikPrice = new PriceListItem();
                    listrikPrice.setProviderId(providerId);
                    listrikPrice.setProviderName(providerName);
                    listrikPrice.setUserLevel(level);
                    listrikPrice.setType("pulsa_listrik");
                    // A single space stands in for the prefix list, since this entry type has no
                    // prefix query.
                    listrikPrice.setPrefixText(" ");

                    // Add item to list.
                    items.add(listrikPrice);

                } else {
                    Log.d("PriceList", "Tipe listrik tdk ada ");
                }
                c_listrik.close();
                // All four per-provider cursors are closed before moving on, so none outlive one
                // provider iteration.
                c_pulsa.close();
                // Advancing the outer cursor last ends the loop once isAfterLast turns true after
                // the final provider.
                providerCursor.moveToNext();
            }
        }
        providerCursor.close();


        // A new adapter is built on each call and set on the list view, replacing the previous
        // one.
        adapter = new PriceListAdapter(this, items);

        listView.setAdapter(adapter);
    }


    //---loading dialog---
    private void hideLoadingAndRefresh() {
        // Any exception from dismissing is ignored so the list refresh below always runs.
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
        }
        refreshProviderList();
    }

    private void resetSession(String jenis) {
        // Passes the literal text "null" as the new value of the msst session entry; the returned
        // text is only logged.
        String sLogs = MerchantHelper.resetSessionData(this, "msst","null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);
        // Only the session kind shows the expiry toast; logout and any other kind go straight to
        // login.
        if (!jenis.equals("logout")) {
            if (jenis.equals("session")) {
                Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
            }
        }
        // Finishing after starting login leaves this screen out of the back stack.
        Intent q = new Intent(this, LoginActivity.class);
        startActivity(q);
        finish();
    }

    private void loadProfile() {
        try {
            // The foto_profil settings row keeps the stored photo bytes in column 7.
            photoCursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            photoCursor.moveToFirst();
            // No settings row, a null blob and a stored blob are the three cases; the first two
            // show the bundled default image, made circular.
            if (photoCursor.getCount() > 0) {
                if (photoCursor.isNull(7)) {

                    Log.d("SID", "c_foto isNull");
                    Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    profileImage.setImageBitmap(makeCircular(mBitmap));


                } else {
                    Log.d("SID", "c_foto is not Null");


                    // The stored blob is decoded and shown at once, so a picture appears before
                    // any network load.
                    byte[] pic = photoCursor.getBlob(7);
                    Bitmap mBitmap = BitmapFactory.decodeByteArray(pic, 0, pic.length);
                    profileImage.setImageBitmap(makeCircular(mBitmap));

                    try {
                        String fpl = MerchantHelper.getMerchantData(PriceList.this, "fp");

                        Log.d("USERACCOUNT", "FOTO " + MerchantHelper.replaceBaseUrl(PriceList.this,fpl));
                        // Only a URL containing one of two fixed substrings is loaded; Picasso
                        // then replaces the local image with the remote one, clipped by
                        // CircleTransform. Any other value keeps the stored picture.
                        if (fpl.contains("tokopintar") || fpl.contains("bersama")) {

                            Picasso
                                    .get()
                                    .load(fpl)
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(profileImage);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + fpl);

                        }

                    } catch (Exception e) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                }
            } else {
                Log.d("SID", "c_foto<0");
                Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                profileImage.setImageBitmap(makeCircular(mBitmap));

            }
        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        // The field may hold a cursor even after an exception, so it is closed outside the try.
        if (photoCursor != null) photoCursor.close();
        try {
            balanceCursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            balanceCursor.moveToFirst();
            if (balanceCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                // Column 1 of the saldo settings row holds the balance as text.
                balance = balanceCursor.getString(1);
            }

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        if (balanceCursor != null) balanceCursor.close();

        name = MerchantHelper.getDatabaseString(this, "nama");
        phone = MerchantHelper.getDatabaseString(this, "hp");
        pin = MerchantHelper.getDatabaseString(this, "pin");
        storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");

        nameText.setText(name);
        phoneText.setText(phone);

        // With no saldo row the balance field stays null, so the balance view keeps its layout
        // text while name and phone are still set.
        if (balance == null) return;
        double doubleSaldo = Double.parseDouble(balance);
        // The US number format groups thousands with commas; a stored balance of "1500000" shows
        // as "Rp. 1,500,000" and "2500.5" as "Rp. 2,500.5".
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String formattedString = "Rp. " + formatter.format(doubleSaldo);

        balanceText.setText(formattedString);
    }


    private void showLoading() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.start_loading, null);
        // Each call makes a new dialog and stores it in the field, which is the one
        // hideLoadingAndRefresh dismisses.
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(view);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }
    /**
     * Click handler that acts only for the btn_home view, opening the main screen and finishing
     * this one.
     */
    public void Home(View v) {

        if (v.getId() == R.id.btn_home) {
            Intent startMenu = new Intent(this, MainActivity.class);
            startActivity(startMenu);
            finish();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        boolean dialogShown = false;

        // If reading home_internal fails, obj stays this empty object and an alert is shown, but
        // the chosen menu item is still handled with it.
        JSONObject obj = new JSONObject();
        try {
            obj = JsonFileUtil.readJsonFile(this, "home_internal");

        } catch (Exception e) {
            final AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setCancelable(false);
            dialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Home, profile, notifications, settings, transaction and mutation history, and agent map
        // finish this activity after starting their screen; the other targets leave it on the back
        // stack.
        Intent startMenu;

        if (id == R.id.nav_home) {

            startMenu = new Intent(this, MainActivity.class);
            startActivity(startMenu);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_profile) {

            startMenu = new Intent(this, UserAccount.class);
            startActivity(startMenu);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_notif) {
            startMenu = new Intent(this, Notifications.class);
            startActivity(startMenu);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_doc) {
            startMenu = new Intent(this, DokumenUpdate.class);
            startActivity(startMenu);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_ksp) {

            startMenu = new Intent(this, DokumenKesepahaman.class);
            startActivity(startMenu);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_favorite) {
            // no action
        } else if (id == R.id.nav_pengaturan) {

            startMenu = new Intent(this, Setting.class);
            startActivity(startMenu);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_topup) {
            // Top-up is gated on the CUSTOMER status_upgrade value, compared without case.
            // Approved opens the virtual account screen; proses shows an info dialog; reject
            // offers the upgrade form; any other value, or any exception while reading it, also
            // opens the top-up screen.
            String statusupgrade = null;
            try {
                statusupgrade = JsonFileUtil.findDetailArray(PriceList.this, obj, "CUSTOMER").getJSONObject(0).getString("status_upgrade");

                if(statusupgrade.equalsIgnoreCase("approved")) {
                    startMenu = new Intent(this, TopupVirtualAccount.class);
                    startMenu.putExtra("jenis_data", "manual_topup");
                    startActivity(startMenu);
                }else{
                    if(JsonFileUtil.findDetailArray(PriceList.this, obj, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){
                        AlertDialog dialogs = new AlertDialog.Builder(PriceList.this).create();
                        dialogs.setCancelable(false);
                        dialogs.setTitle("Layanan Tidak Aktif");
                        try {
                            // The server's pesan_upgrade text is preferred, with the fixed message
                            // used when it cannot be read.
                            dialogs.setMessage(JsonFileUtil.findDetailArray(PriceList.this, obj, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e) {
                            dialogs.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");

                        }
                        dialogs.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dialogs.show();
                        dialogShown = true;
                    }else{
                        if(JsonFileUtil.findDetailArray(PriceList.this, obj, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
                            AlertDialog dialogs = new AlertDialog.Builder(PriceList.this).create();
                            dialogs.setCancelable(false);
                            dialogs.setTitle("Layanan Tidak Aktif");
                            try {
                                dialogs.setMessage(JsonFileUtil.findDetailArray(PriceList.this, obj, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception e) {
                                dialogs.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");

                            }

                            dialogs.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, final int which) {
                                            dialog.dismiss();
                                            // The extras tell UserAccountUpdate to open as a new
                                            // upgrade request; this activity stays underneath
                                            // because finish is skipped when a dialog is shown.
                                            Intent startMenu = new Intent(PriceList.this, UserAccountUpdate.class);
                                            startMenu.putExtra("tipe", "0");
                                            startMenu.putExtra("title", "Pengajuan Upgrade");
                                            startMenu.putExtra("description", "-");
                                            startMenu.putExtra("req_data", "0");
                                            startActivity(startMenu);
                                        }
                                    });

                            dialogs.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            dialogs.show();
                            dialogShown = true;
                        }else {
                            startMenu = new Intent(this, TopupVirtualAccount.class);
                            startMenu.putExtra("jenis_data", "manual_topup");
                            startActivity(startMenu);

                        }
                    }
                }
            } catch (Exception e) {

                startMenu = new Intent(this, TopupVirtualAccount.class);
                startMenu.putExtra("jenis_data", "manual_topup");
                startActivity(startMenu);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // Finishing only when no dialog was shown keeps the dialog attached to a live
            // activity.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transfer) {
            // Transfer uses the same upgrade gate as top-up, with TransferMenu as the target in
            // the approved, unknown and exception cases.
            String statusupgrade;
            try {
                statusupgrade = JsonFileUtil.findDetailArray(this, obj, "CUSTOMER").getJSONObject(0).getString("status_upgrade");
                if(statusupgrade.equalsIgnoreCase("approved")) {
                    startMenu = new Intent(this, TransferMenu.class);
                    startActivity(startMenu);
                }else{
                    if(JsonFileUtil.findDetailArray(PriceList.this, obj, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){
                        AlertDialog dialogs = new AlertDialog.Builder(PriceList.this).create();
                        dialogs.setCancelable(false);
                        dialogs.setTitle("Layanan Tidak Aktif");
                        try {
                            dialogs.setMessage(JsonFileUtil.findDetailArray(PriceList.this, obj, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e) {
                            dialogs.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");

                        }
                        dialogs.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dialogs.show();
                        dialogShown = true;

                    }else{
                        if(JsonFileUtil.findDetailArray(PriceList.this, obj, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
                            AlertDialog dialogs = new AlertDialog.Builder(PriceList.this).create();
                            dialogs.setCancelable(false);
                            dialogs.setTitle("Layanan Tidak Aktif");
                            try {
                                dialogs.setMessage(JsonFileUtil.findDetailArray(PriceList.this, obj, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception e) {
                                dialogs.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");

                            }

                            dialogs.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, final int which) {
                                            dialog.dismiss();
                                            Intent startMenu = new Intent(PriceList.this, UserAccountUpdate.class);
                                            startMenu.putExtra("tipe", "0");
                                            startMenu.putExtra("title", "Pengajuan Upgrade");
                                            startMenu.putExtra("description", "-");
                                            startMenu.putExtra("req_data", "0");
                                            startActivity(startMenu);
                                        }
                                    });

                            dialogs.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            dialogs.show();
                            dialogShown = true;
                        }else {
                            startMenu = new Intent(this, TransferMenu.class);
                            startActivity(startMenu);
                        }
                    }
                }
            } catch (Exception e) {
                startMenu = new Intent(this, TransferMenu.class);
                startActivity(startMenu);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // Same rule as for top-up: this activity is kept whenever a dialog is left open.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transaksi) {

            startMenu = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(startMenu);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi) {

            startMenu = new Intent(this, RiwayatTPMutasi.class);
            startActivity(startMenu);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi_point) {

            startMenu = new Intent(this, RewardPointMutasi.class);
            startMenu.putExtra("tipe", "POINT DISPLAY");
            startMenu.putExtra("data_point", "point_dsp");
            startActivity(startMenu);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_mutasi_rekap) {

            startMenu = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(startMenu);
            drawerLayout.closeDrawer(GravityCompat.START);
        }  else if (id == R.id.nav_pricelist) {
            // The user is already on this screen, so the item only closes the drawer.
            drawerLayout.closeDrawer(GravityCompat.START);
        }  else if (id == R.id.nav_deptrans) {
            // no action
        }  else if (id == R.id.nav_solrilin_transaksi) {
            // The purchase_view extra selects which view PurchaseActivity opens; the four purchase
            // items differ only in this value.
            Intent keSolrilin = new Intent(PriceList.this,
                    PurchaseActivity.class);
            keSolrilin.putExtra("purchase_view", "purchase_transaction");
            startActivity(keSolrilin);
            drawerLayout.closeDrawers();

        } else if (id == R.id.nav_solrilin_delivery) {
            Intent keSolrilin = new Intent(PriceList.this,
                    PurchaseActivity.class);
            keSolrilin.putExtra("purchase_view", "purchase_delivery");
            startActivity(keSolrilin);
            drawerLayout.closeDrawers();

        } else if (id == R.id.nav_solrilin_confirm_chat) {
            Intent keSolrilin = new Intent(PriceList.this,
                    PurchaseActivity.class);
            keSolrilin.putExtra("purchase_view", "purchase_confirm");
            startActivity(keSolrilin);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_pesanan) {
            Intent keSolrilin = new Intent(PriceList.this,
                    DaftarOrder.class);
            startActivity(keSolrilin);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_solrilin_admin) {
            Intent keSolrilin = new Intent(PriceList.this,
                    PurchaseActivity.class);
            keSolrilin.putExtra("purchase_view", "purchase_admin");
            startActivity(keSolrilin);
            drawerLayout.closeDrawers();

        } else if (id == R.id.nav_check) {

            startMenu = new Intent(this, RiwayatCheckStatus.class);
            startActivity(startMenu);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if (id == R.id.nav_agent) {
            Intent keSolrilin = new Intent(PriceList.this,
                    AgentMaps.class);
            startActivity(keSolrilin);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_faq) {

            startMenu = new Intent(this, Support.class);
            startActivity(startMenu);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.logout) {
            // The confirmation can be cancelled by back or an outside touch, which leaves the
            // session untouched.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            //Setting message manually and performing action on button click
            builder.setCancelable(true);
            builder.setMessage("Apakah anda yakin logout dari aplikasi?");

            builder.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int id) {
                    // Logout clears the session and moves to the login screen without the expiry
                    // toast.
                    resetSession("logout");

                }
            });

            builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, final int id) {
                    //  Action for 'NO' Button
                    dialog.dismiss();

                }
            });
            builder.show();

            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // The drawer is closed here for every item, including those with no action; returning true
        // marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.pricelist_main);

// --- check maintenance --- start
        MaintenanceChecker checker = new MaintenanceChecker(this);
        // The maintenance check runs before any view setup or network request of this screen.
        checker.checkMaintenance();

// --- check maintenance --- end
        // --- toolbar & drawer --- start
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawerLayout = drawer;
        // The toggle ties the drawer to the toolbar's navigation icon; syncState sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // --- toolbar & drawer --- end

        // --- action bar --- start
        ActionBar ab = getSupportActionBar();

        // The title is hidden and replaced by the inflated custom layout, which
        // DISPLAY_SHOW_CUSTOM makes the only content shown in the bar.
        ab.setDisplayShowTitleEnabled(false);

        View viewActionBar = getLayoutInflater().inflate(R.layout.my_action_bar, null);
        ab.setCustomView(viewActionBar);

        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        // --- action bar --- end

        merchantHelper = new MerchantHelper(PriceList.this);
        databaseHelper = new DatabaseHelper(PriceList.this);
        dataSyncHelper = new DataSyncHelper(PriceList.this);
        // The sync helper is opened here; db below comes from DatabaseHelper and is the handle
        // this activity uses for its reads and writes.
        dataSyncHelper.open();
        db = databaseHelper.getReadableDatabase();
//Text
        nameText = (TextView) findViewById(R.id.textView2);
        phoneText = (TextView) findViewById(R.id.textView3);
        balanceText = (TextView) findViewById(R.id.textView4);
        listView = (ListView) findViewById(android.R.id.list);
        profileImage = (ImageView) findViewById(R.id.imageView_round);
        loadProfile();
        // The list is built once in onResume from stored data and again when this request
        // finishes.
        fetchPriceList();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list from the database each time the screen returns to the foreground,
        // reflecting any earlier sync.
        refreshProviderList();
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if fetchPriceList has run; stopping it ends its dispatch threads
        // before the activity is destroyed.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }
}
