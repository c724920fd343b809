/*
 * Shows the locally stored transaction history as a searchable list, opens a detail screen for a
 * tapped row by its product type, and re-checks pending transactions with the server before the
 * list is trusted. onCreate sets up the drawer, header and list, then DeleteOldData prunes rows
 * older than three days and hands over to CheckPendingTrans, which either loads the list at once
 * or, when rows with status 001, 002 or 003 exist, runs CheckPending. CheckPending fills the
 * parallel arrays s_tracecheck, s_dstats and s_pulsa_stat and starts CheckStatusTrans, which posts
 * one XML status request per pending trace code on a background thread and parses each answer into
 * more arrays with the same indexes. onPostExecute then calls updateLocalStatus, which writes
 * changed status codes, status words and serial numbers back into SQLite and reloads the list
 * through LoadDatabase.
 */
package lpi.myboss.Riwayat;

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
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import app.solrilin.api.CircleTransform;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.MainActivity;
import lpi.myboss.Notif.Notifications;
import lpi.myboss.PriceList.PriceList;
import lpi.myboss.R;
import lpi.myboss.Reward.RewardPointMutasi;
import lpi.myboss.Riwayat.Solrilin.DaftarOrder;
import lpi.myboss.Riwayat.Transaksi.C2C.RiwayatC2CDetail;
import lpi.myboss.Riwayat.Transaksi.M2M.RiwayatM2MDetail;
import lpi.myboss.Riwayat.Transaksi.MasBro.RiwayatMasBroDetail;
import lpi.myboss.Riwayat.Transaksi.Pulsa.RiwayatPlsDetail;
import lpi.myboss.Riwayat.Transaksi.Tagihan.RiwayatTagihanDetail;
import lpi.myboss.Riwayat.Transaksi.Tagihan.RiwayatTagihanDetailBpjs;
import lpi.myboss.Riwayat.Transaksi.TokenListrik.RiwayatTokenListrikDetail;
import lpi.myboss.Setting.DokumenKesepahaman.DokumenKesepahaman;
import lpi.myboss.Setting.DokumenUpdate;
import lpi.myboss.Setting.Setting;
import lpi.myboss.Setting.UserAccount.UserAccount;
import lpi.myboss.Setting.UserAccount.UserAccountUpdate;
import lpi.myboss.Support.Support;
import lpi.myboss.Transfer.TransferMenu;

import org.json.JSONObject;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import androidx.core.view.GravityCompat;

/**
 * Activity for the transaction history screen; it also serves as the navigation drawer's item
 * listener, which onCreate registers on nav_view.
 */
public class RiwayatTPTransaksi extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Log tag used by filter when a search finds no rows.
     */
    String tag="TPTransaksi";
    /**
     * Current time from MerchantHelper.currentDateTime, set in onCreate before DeleteOldData,
     * which puts it into each date('...','-3 day') cutoff, so it must be assigned first.
     */
    String s_date_now;
    ImageView profileImage;
    /**
     * Header views filled by Load; emptyText is shown by LoadDatabase and filter whenever the
     * adapter has zero rows.
     */
    TextView nameText, phoneText, balanceText, emptyText;
    DrawerLayout drawerLayout;
    /**
     * s_saldo comes from column 1 of the 'saldo' row of tabel_setting and stays null when that row
     * is absent, in which case Load returns before touching balanceText; the other fields come
     * from MerchantHelper.getDatabaseString.
     */
    String s_saldo,s_nama,s_no,s_pin,s_nama_toko,s_alamat_toko;
    /**
     * Replaced by a new SimpleCursorAdapter on every LoadDatabase or filter call; it always wraps
     * the current s_cursor.
     */
    protected ListAdapter adapter;
    ListView listView;

    /**
     * Opened in onCreate before the readable database is taken from mDBHelper.
     */
    private DataSyncHelper appHelper;
    /**
     * Source of db, the single SQLite handle this activity uses for reads, deletes and updates.
     */
    DatabaseHelper mDBHelper;
    /**
     * Text of the last infolpi element found in a bill-type response; each parsed transaction
     * overwrites it, so only the most recent one is kept.
     */
    String s_info_lpi;

    //Profile photo and balance
    Cursor c_foto,c_saldo;
    /**
     * Ends the session and returns to login: the session entry "msst" is reset first, a toast is
     * shown only for type "session", and for any type, including "logout" and unknown strings,
     * LoginActivity is started and this activity finished.
     */
    private void ResetData(String type){
        // The reset call sits inside the log argument, so it runs whenever this method runs; only
        // its return value is logged.
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + MerchantHelper.resetSessionData(this, "msst", "null"));

        if(type.equals("logout")){
        }
        else if(type.equals("session")){
            Toast.makeText( this,"Session Anda habis, silahkan login kembali",Toast.LENGTH_SHORT).show();
        }
        // finish() after starting login so that Back does not return to a history screen whose
        // session data was just reset.
        Intent intentLogout = new Intent(this, LoginActivity.class);
        startActivity(intentLogout);
        finish();
    }

    //Checking pending transaction
    String[] s_tracecheck;
    /**
     * Parallel arrays built by CheckPending: index z of s_tracecheck, s_dstats and s_pulsa_stat
     * all describe the same pending row (trace code, stored status code, product type);
     * CheckStatusTrans and updateLocalStatus depend on this shared indexing and on s_dstats.length
     * as the row count.
     */
    String[] s_dstats;
    String[] s_pulsa_stat;
    /**
     * Handle from mDBHelper.getReadableDatabase, used here for SELECTs as well as the DELETE and
     * UPDATE statements in DeleteOldData and updateLocalStatus.
     */
    SQLiteDatabase db;       // SQLiteDatabase variable

    /**
     * Created in onCreate; used only to get the current date-time string for pruning.
     */
    MerchantHelper helper;
    /**
     * Fills the drawer header from local storage: profile photo, name, phone and the formatted
     * balance, in that order.
     */
    private void Load(){
        Log.d("SID", "RUN");
        try{
            // Column 7 of the 'foto_profil' row holds the photo as a blob; the index depends on
            // tabel_setting's column order.
            c_foto = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            // moveToFirst is called before the count check; with zero rows it just returns false
            // and the else branch shows the default picture.
            c_foto.moveToFirst();
            if(c_foto.getCount()>0){
                // A null blob falls back to the bundled image_pp drawable, cropped to a circle
                // like the stored photo.
                if (c_foto.isNull(7))
                {
                    Log.d("SID", "c_foto isNull");
                    Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    profileImage.setImageBitmap(toCircleBitmap(bit));
                }
                else{
                    Log.d("SID", "c_foto is not Null");
                    // Stored bytes are decoded and shown first, so a picture appears even if the
                    // remote load below fails or is slow.
                    byte[] outImage = c_foto.getBlob(7);
                    Bitmap theImage = BitmapFactory.decodeByteArray(outImage, 0, outImage.length);
                    profileImage.setImageBitmap(toCircleBitmap(theImage));

                    try{
                        // The remote photo URL "fp" is loaded with Picasso only when it contains
                        // one of the two host markers checked below; otherwise the local blob
                        // image stays. Picasso shows image_ppc on load error and applies
                        // CircleTransform so the result matches the local circular crop.
                        String sl_foto= MerchantHelper.getMerchantData(RiwayatTPTransaksi.this,"fp");
                        Log.d("USERACCOUNT", "FOTO "+sl_foto);
                        if(!sl_foto.contains("tokopintar") && !sl_foto.contains("bersama")){
                            Log.d("USERACCOUNT", "FOTO NOT LOAD "+sl_foto);
                        }else{
                            Picasso.get()
                                    .load(MerchantHelper.replaceBaseUrl(RiwayatTPTransaksi.this, sl_foto))
                                    .transform(new CircleTransform())
                                    .error(R.drawable.image_ppc)
                                    .into(profileImage);
                        }
                    }catch(Exception e){
                        // Any exception in the remote-photo step is only logged; the blob image
                        // set above remains.
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");

                    }
                }
            }
            else{
                // No 'foto_profil' row at all: same default picture as the null-blob case.
                Log.d("SID", "c_foto<0");
                Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                profileImage.setImageBitmap(toCircleBitmap(bit));
            }
        }
        catch(Exception e)
        {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            // Closed in finally so the cursor is released even when decoding or the view update
            // throws.
            if (c_foto != null) c_foto.close();
        }
        try{
            // Column 1 of the 'saldo' row is read as the balance string; an exception here is
            // logged and s_saldo keeps its previous value.
            c_saldo = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            c_saldo.moveToFirst();
            if(c_saldo.getCount() > 0 ){
                Log.d("SID", "saldo>0");
                s_saldo=c_saldo.getString(1);
            }
        }
        catch(Exception ex){
            Log.e("Error", ex.getMessage());
            ex.printStackTrace();
        }
        finally
        {
            if (c_saldo != null) c_saldo.close();
        }

        // Profile fields are read through MerchantHelper rather than the cursors above; the pin
        // and shop fields are kept in fields but not displayed by this method.
        s_nama= MerchantHelper.getDatabaseString(this,"nama");
        s_no= MerchantHelper.getDatabaseString(this,"hp");
        s_pin= MerchantHelper.getDatabaseString(this,"pin");
        s_nama_toko =MerchantHelper.getDatabaseString(this,"nama_toko");
        s_alamat_toko =MerchantHelper.getDatabaseString(this,"alamat_toko");

        // Name and phone are set before the balance check so they appear even when there is no
        // balance row.
        nameText.setText(s_nama);
        phoneText.setText(s_no);

        //Format uang
        if (s_saldo == null) return;
        // s_saldo must parse as a number: parseDouble throws NumberFormatException otherwise, and
        // nothing in Load catches it here. Example: "150000" becomes 150000.0, formatted as
        // "150,000" and shown as "Rp. 150,000".
        double amount = Double.parseDouble(s_saldo);
        // Locale.US gives comma grouping and a dot for decimals; the default pattern keeps up to
        // three fraction digits, so "1500.5" prints as "1,500.5".
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String formatted = formatter.format(amount);
        // Prefix added after formatting, so grouping applies only to the number part.
        formatted = "Rp. "+formatted;
        balanceText.setText(formatted);
    }
    /**
     * Returns the text of the element's first child only when that child is character data (text
     * or CDATA). Example: <statuscode>000</statuscode> gives "000"; an empty element, or one whose
     * first child is another element, gives "". The parse loops in CheckStatusTrans use this for
     * every field.
     */
    public static String getElementText(Element element) {
        Node child = element.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    /**
     * Status word chosen per transaction in updateLocalStatus from s_respcode: "000" gives SUKSES,
     * "001"/"002"/"003" give PENDING, anything else GAGAL.
     */
    String s_status;
    /**
     * Created by showLoading in CheckPending and dismissed in onPostExecute, on both the success
     * and the no-response path.
     */
    private Dialog mLoadingDialog;

    //Bitmap Image Circle
    private Bitmap toCircleBitmap(Bitmap bitmap) {
        // Crops a bitmap to an ellipse inscribed in its bounds (a circle for square input) on a
        // new ARGB_8888 bitmap of the same size. The input bitmap is recycled, so callers must not
        // use it afterwards; Load passes only freshly decoded bitmaps.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // The colour only forms a mask: with SRC_IN only the oval's alpha matters, so red never
        // shows in the output.
        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starts from fully transparent pixels so everything outside the oval stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The opaque oval is the destination that SRC_IN will clip against.
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps source pixels only where the destination is opaque, i.e. inside the oval
        // just drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // Frees the input's pixel memory right away; drawing has already copied it into output.
        bitmap.recycle();

        return output;
    }

    //Database and transaction report
    Cursor s_cursor;
    /**
     * Shows all of tabel_riwayat, newest first by rowid. rowid is aliased to _id because
     * SimpleCursorAdapter requires an _id column. Hidden views (statuscode, tracecode, dtrans)
     * receive values the click handler in onCreate reads back to choose the detail screen, so from
     * and to must stay in step with riwayat_item's views.
     */
    private void LoadDatabase(){
        try{
            // The previous cursor is kept until the new adapter is attached; closing it first
            // would leave the list briefly bound to a closed cursor.
            Cursor old = s_cursor;
            s_cursor = db.rawQuery("SELECT rowid as _id, " +
                    "tracecode, " +
                    "accnumber, " +
                    "nominal, " +
                    "transactiontime, " +
                    "transactionstatus, " +
                    "status, " +
                    "display_product, " +
                    "info, " +
                    "detail_transaksi " +
                    "FROM tabel_riwayat " +
                    "ORDER BY rowid DESC", null);

            // from and to pair by position: display_product goes to tv_display_product, accnumber
            // to tv_acc, and so on, up to detail_transaksi into dtrans.
            String[] from = new String[]{"display_product", "accnumber", "nominal", "transactiontime","status","info","transactionstatus","tracecode","detail_transaksi"};
            int[] to = new int[]{R.id.tv_display_product, R.id.tv_acc, R.id.tv_nominal, R.id.tv_wkt, R.id.tv_status, R.id.tv_info, R.id.statuscode, R.id.tracecode, R.id.dtrans};

            adapter = new SimpleCursorAdapter(this, R.layout.riwayat_item, s_cursor, from, to);
            // The adapter is attached even when empty, so stale rows disappear and the "no
            // transaction data" text appears instead.
            if(adapter.getCount()==0){
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tidak ada data transaksi");
                listView.setAdapter(adapter);
            }else {
                listView.setAdapter(adapter);
                emptyText.setVisibility(View.INVISIBLE);
            }
            // Old cursor closed only if it is a different object, so the cursor now backing the
            // list is never closed here.
            if (old != null && old != s_cursor) old.close();
        }
        catch(Exception e){
            // Any failure is only printed; the list keeps its previous adapter and cursor.
            e.printStackTrace();
        }
    }

    //Search menu
    EditText searchInput;
    /**
     * Live search driven by the text watcher. Empty text reloads the full newest-first list
     * through LoadDatabase; any other text shows rows whose accnumber contains it.
     */
    public void filter(String charText) {
        // Empty input takes this branch, so the full list is restored as soon as the search box is
        // cleared.
        if (charText.equals("")) {
            LoadDatabase();
        } else if (!charText.equals("")) {
            try {
                //SEARCH KOSONG
                if(charText.equals("")){
                    s_cursor = db.rawQuery("SELECT rowid as _id, " +
                            "tracecode, " +
                            "accnumber, " +
                            "nominal, " +
                            "transactiontime, " +
                            "transactionstatus, " +
                            "status, " +
                            "display_product, " +
                            "info, " +
                            "detail_transaksi " +
                            "FROM tabel_riwayat " +
                            "ORDER BY rowid DESC", null);
                    String[] from = new String[]{"display_product", "accnumber", "nominal", "transactiontime","status","info","transactionstatus","tracecode","detail_transaksi"};
                    int[] to = new int[]{R.id.tv_display_product, R.id.tv_acc, R.id.tv_nominal, R.id.tv_wkt, R.id.tv_status, R.id.tv_info, R.id.statuscode, R.id.tracecode, R.id.dtrans};
                    adapter = new SimpleCursorAdapter(RiwayatTPTransaksi.this, R.layout.riwayat_item, s_cursor, from, to);
                    listView.setAdapter(adapter);
                    emptyText.setVisibility(View.INVISIBLE);
                }
                else if(!charText.equals("")) {
                    Cursor old = s_cursor;
                    // The text is bound as a parameter inside "%text%", so quotes in it are not
                    // SQL syntax, but % and _ typed by the user still act as LIKE wildcards.
                    // Example: "0812" matches "081234567890". SQLite's LIKE ignores ASCII case.
                    // This query has no ORDER BY, so result order is not forced to be newest
                    // first.
                    s_cursor = db.rawQuery("SELECT rowid as _id, " +
                            "tracecode, " +
                            "accnumber, " +
                            "nominal, " +
                            "transactiontime, " +
                            "transactionstatus, " +
                            "status, " +
                            "display_product, " +
                            "info, " +
                            "detail_transaksi " +
                            "FROM tabel_riwayat " +
                            "WHERE accnumber LIKE ?", new String[]{"%" + charText + "%"});

                    // Same column-to-view mapping as LoadDatabase, so the click handler works the
                    // same on search results.
                    String[] from = new String[]{"display_product", "accnumber", "nominal", "transactiontime","status","info","transactionstatus","tracecode","detail_transaksi"};
                    int[] to = new int[]{R.id.tv_display_product, R.id.tv_acc, R.id.tv_nominal, R.id.tv_wkt, R.id.tv_status, R.id.tv_info, R.id.statuscode, R.id.tracecode, R.id.dtrans};

                    adapter = new SimpleCursorAdapter(RiwayatTPTransaksi.this, R.layout.riwayat_item, s_cursor, from, to);

                    // Only visibility changes here; emptyText shows whatever text it last had from
                    // LoadDatabase or the layout.
                    if(adapter.getCount()==0){
                        emptyText.setVisibility(View.VISIBLE);
                        Log.d(tag,"adapter == null");
                        listView.setAdapter(adapter);
                    }else {
                        listView.setAdapter(adapter);
                        emptyText.setVisibility(View.INVISIBLE);
                    }
                    // Same replace-then-close rule as LoadDatabase.
                    if (old != null && old != s_cursor) old.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onResume runs LoadDatabase again, which refreshes the list on return from a detail screen
     * and also after the first onCreate, so the list appears even while pending checks are still
     * running.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoadDatabase();
    }


    /**
     * Click handler for the home button; it ignores any other view, and finishes so this screen is
     * not left under MainActivity.
     */
    public void Home(View v){
        if (v.getId() == R.id.btn_home) {
            Intent i = new Intent(RiwayatTPTransaksi.this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }

    // -- ACTION MENU -- //
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Set when an upgrade-status dialog is shown in the top-up or transfer branch; finish() is
        // then skipped, because finishing would tear down the window that holds the dialog.
        boolean dialogShown = false;
        // Starts as an empty object so that when the file read fails the CUSTOMER lookups below
        // throw and fall into their catch blocks, which open the target screen anyway.
        JSONObject json = new JSONObject();
        try{
            // Cached "home_internal" data is read for every drawer item, although only the top-up
            // and transfer branches use it; a read failure shows the alert below and then still
            // goes on with navigation.
            json = JsonFileUtil.readJsonFile(RiwayatTPTransaksi.this, "home_internal");
        }catch (Exception e){
            final AlertDialog ad = new AlertDialog.Builder(this).create();
            ad.setCancelable(false);
            ad.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            ad.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            ad.show();

        }
        // Entries that leave the history area call finish(); entries such as documents, price
        // list, order list or support leave this activity on the back stack, so Back returns here.
        if (item.getItemId() == R.id.nav_home) {
            Intent i = new Intent(RiwayatTPTransaksi.this, MainActivity.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (item.getItemId() == R.id.nav_profile) {
            Intent i = new Intent(RiwayatTPTransaksi.this, UserAccount.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (item.getItemId() == R.id.nav_notif) {
            Intent i = new Intent(RiwayatTPTransaksi.this, Notifications.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (item.getItemId() == R.id.nav_doc) {
            // No finish() here, so closing the document screen returns to this list.
            Intent i = new Intent(RiwayatTPTransaksi.this, DokumenUpdate.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (item.getItemId() == R.id.nav_ksp) {
            Intent i = new Intent(RiwayatTPTransaksi.this, DokumenKesepahaman.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (item.getItemId() == R.id.nav_favorite) {

        } else if (item.getItemId() == R.id.nav_pengaturan) {
            Intent i = new Intent(RiwayatTPTransaksi.this, Setting.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (item.getItemId() == R.id.nav_topup) {
            //TOP UP
            try{
                // The first CUSTOMER entry's status_upgrade picks the path, compared without case:
                // "approved" opens top-up with jenis_data "manual_topup"; "proses" shows an info
                // dialog; "reject" offers a re-upgrade; any other value, or any exception from the
                // lookup, opens the same top-up screen.
                if (JsonFileUtil.findDetailArray(RiwayatTPTransaksi.this, json, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent i = new Intent(RiwayatTPTransaksi.this, TopupVirtualAccount.class);
                    i.putExtra("jenis_data","manual_topup");
                    startActivity(i);
                }
                else if (JsonFileUtil.findDetailArray(RiwayatTPTransaksi.this, json, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                    //Tata Kelola Pengajuan yg sudah masuk
                    AlertDialog ad = new AlertDialog.Builder(RiwayatTPTransaksi.this).create();
                    ad.setCancelable(false);
                    ad.setTitle("Layanan Tidak Aktif");
                    try{
                        // The server's pesan_upgrade text is preferred; if it cannot be read, the
                        // fixed Indonesian notice below is shown.
                        ad.setMessage(JsonFileUtil.findDetailArray(RiwayatTPTransaksi.this, json, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }
                    catch(Exception ex){
                        ad.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    // The only button just closes the dialog; the activity stays because
                    // dialogShown is true.
                    ad.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    ad.show();
                    dialogShown = true;
                }
                else{
                    if (JsonFileUtil.findDetailArray(RiwayatTPTransaksi.this, json, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                        //RE-UPGRADE
                        AlertDialog ad = new AlertDialog.Builder(RiwayatTPTransaksi.this).create();
                        ad.setCancelable(false);
                        ad.setTitle("Layanan Tidak Aktif");
                        try{
                            ad.setMessage(JsonFileUtil.findDetailArray(RiwayatTPTransaksi.this, json, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        }
                        catch(Exception ex){
                            ad.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                        }
                        // "Ya" opens UserAccountUpdate with fixed extras for an upgrade request
                        // (tipe "0", req_data "0"); this history screen remains below it.
                        ad.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                Intent intent = new Intent(RiwayatTPTransaksi.this, UserAccountUpdate.class);
                                intent.putExtra("tipe","0");
                                intent.putExtra("title","Pengajuan Upgrade");
                                intent.putExtra("description","-");
                                intent.putExtra("req_data","0");
                                startActivity(intent);
                            }
                        });
                        ad.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        ad.show();
                        dialogShown = true;
                    }
                    else{
                        //ONLY MANUAL TOPUP
                        Intent i = new Intent(RiwayatTPTransaksi.this, TopupVirtualAccount.class);
                        i.putExtra("jenis_data","manual_topup");
                        startActivity(i);
                    }
                }
            }catch(Exception e){
                //ONLY MANUAL TOPUP
                Intent i = new Intent(RiwayatTPTransaksi.this, TopupVirtualAccount.class);
                i.putExtra("jenis_data","manual_topup");
                startActivity(i);
            }
            // Drawer closed for every top-up outcome; finish() follows only when no dialog was
            // shown.
            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();
        }else if (item.getItemId() == R.id.nav_transfer) {
            try{
                // Same status_upgrade decision as top-up, but approved, unknown and failed lookups
                // all open TransferMenu with no extras.
                if (JsonFileUtil.findDetailArray(RiwayatTPTransaksi.this, json, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent i = new Intent(RiwayatTPTransaksi.this, TransferMenu.class);
                    startActivity(i);
                }
                else if (JsonFileUtil.findDetailArray(RiwayatTPTransaksi.this, json, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                    //Tata Kelola Pengajuan yg sudah masuk
                    AlertDialog ad = new AlertDialog.Builder(RiwayatTPTransaksi.this).create();
                    ad.setCancelable(false);
                    ad.setTitle("Layanan Tidak Aktif");
                    try{
                        ad.setMessage(JsonFileUtil.findDetailArray(RiwayatTPTransaksi.this, json, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }
                    catch(Exception ex){
                        ad.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    ad.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    ad.show();
                    dialogShown = true;
                }
                else if (JsonFileUtil.findDetailArray(RiwayatTPTransaksi.this, json, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                    //RE-UPGRADE
                    AlertDialog ad = new AlertDialog.Builder(RiwayatTPTransaksi.this).create();
                    ad.setCancelable(false);
                    ad.setTitle("Layanan Tidak Aktif");
                    try{
                        ad.setMessage(JsonFileUtil.findDetailArray(RiwayatTPTransaksi.this, json, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }
                    catch(Exception ex){
                        ad.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    ad.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent(RiwayatTPTransaksi.this, UserAccountUpdate.class);
                            intent.putExtra("tipe","0");
                            intent.putExtra("title","Pengajuan Upgrade");
                            intent.putExtra("description","-");
                            intent.putExtra("req_data","0");
                            startActivity(intent);
                        }
                    });
                    ad.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    ad.show();
                    // Keeps the activity alive so the reject dialog and its buttons stay usable.
                    dialogShown = true;
                }
                else{
                    Intent i = new Intent(RiwayatTPTransaksi.this, TransferMenu.class);
                    startActivity(i);
                }
            }catch(Exception e){
                Intent i = new Intent(RiwayatTPTransaksi.this, TransferMenu.class);
                startActivity(i);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // finish() is skipped while a dialog is on screen, mirroring the top-up branch.
            if (!dialogShown) finish();
        } else if (item.getItemId() == R.id.nav_transaksi) {
            // Selecting the entry for this same screen closes the drawer and finishes, returning
            // to whatever activity lies beneath.
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (item.getItemId() == R.id.nav_mutasi) {
            // Switches to the balance-mutation history and closes this one, so the two history
            // screens do not stack.
            Intent i = new Intent(RiwayatTPTransaksi.this, RiwayatTPMutasi.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }  else if (item.getItemId() == R.id.nav_mutasi_point) {
            Intent i = new Intent(RiwayatTPTransaksi.this, RewardPointMutasi.class);
            // Extras select the point display view in RewardPointMutasi.
            i.putExtra("tipe","POINT DISPLAY");
            i.putExtra("data_point","point_dsp");
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (item.getItemId() == R.id.nav_mutasi_rekap) {
            Intent i = new Intent(RiwayatTPTransaksi.this, RiwayatTPMutasiRekap.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if (item.getItemId() == R.id.nav_pricelist) {
            Intent i = new Intent(RiwayatTPTransaksi.this, PriceList.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if (item.getItemId() == R.id.nav_deptrans) {

        }else if (item.getItemId() == R.id.nav_solrilin_transaksi) {
            // The four purchase entries open the same PurchaseActivity and differ only in the
            // purchase_view extra; closeDrawers closes every open drawer.
            Intent i = new Intent(RiwayatTPTransaksi.this, lpi.solrilin_pintar.PurchaseActivity.class);
            i.putExtra("purchase_view","purchase_transaction");
            startActivity(i);
            drawerLayout.closeDrawers();
        }else if (item.getItemId() == R.id.nav_solrilin_delivery) {
            Intent i = new Intent(RiwayatTPTransaksi.this, lpi.solrilin_pintar.PurchaseActivity.class);
            i.putExtra("purchase_view","purchase_delivery");
            startActivity(i);
            drawerLayout.closeDrawers();
        }else if (item.getItemId() == R.id.nav_solrilin_confirm_chat) {
            Intent i = new Intent(RiwayatTPTransaksi.this, lpi.solrilin_pintar.PurchaseActivity.class);
            i.putExtra("purchase_view","purchase_confirm");
            startActivity(i);
            drawerLayout.closeDrawers();
        }else if (item.getItemId() == R.id.nav_solrilin_admin) {
            Intent i = new Intent(RiwayatTPTransaksi.this, lpi.solrilin_pintar.PurchaseActivity.class);
            i.putExtra("purchase_view","purchase_admin");
            startActivity(i);
            drawerLayout.closeDrawers();
        }else if (item.getItemId() == R.id.nav_pesanan) {
            Intent i = new Intent(RiwayatTPTransaksi.this, DaftarOrder.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if (item.getItemId() == R.id.nav_check) {
            // Opens the separate status-check screen; this list stays on the back stack.
            Intent i = new Intent(RiwayatTPTransaksi.this, RiwayatCheckStatus.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if (item.getItemId() == R.id.nav_agent) {
            Intent i = new Intent(RiwayatTPTransaksi.this, AgentMaps.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }else if (item.getItemId() == R.id.nav_faq) {
            Intent i = new Intent(RiwayatTPTransaksi.this, Support.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (item.getItemId() == R.id.logout) {
            // Logout asks for confirmation first; ResetData runs only on "Ya", and the dialog can
            // be cancelled with Back.
            AlertDialog.Builder dialog = new AlertDialog.Builder(RiwayatTPTransaksi.this);
            dialog.setCancelable(true);
            dialog.setMessage("Apakah anda yakin logout dari aplikasi?");
            dialog.setPositiveButton("Ya",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {

                            // ResetData opens LoginActivity and finishes this activity.
                            ResetData("logout");
                        }
                    });
            dialog.setNegativeButton("Tidak",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });
            dialog.show();
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        // The drawer is closed once more through a fresh lookup, covering every branch, including
        // the empty favourite and deptrans entries; returning true marks the item as handled.
        DrawerLayout dl = (DrawerLayout) findViewById(R.id.drawer_layout);
        dl.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics is initialised for this activity; the returned instance is not kept.
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.riwayat_main_transaksi);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to drawerLayout; syncState sets the icon to
        // the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        ActionBar actionBar = getSupportActionBar();
        // Title hidden so only the custom my_action_bar view shows.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        // 1 << 4 is 16, the value of ActionBar.DISPLAY_SHOW_CUSTOM; setDisplayOptions(int)
        // replaces all display flags, leaving only the custom view enabled.
        actionBar.setDisplayOptions(1 << 4);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
        profileImage = (ImageView) findViewById(R.id.imageView_round);
        nameText = (TextView) findViewById(R.id.textView2);
        phoneText = (TextView) findViewById(R.id.textView3);
        balanceText = (TextView) findViewById(R.id.textView4);
        // The list uses the platform id android.R.id.list, so the layout must declare a ListView
        // with that id.
        listView = (ListView) findViewById(android.R.id.list);

        //Search Menu
        searchInput = (EditText) findViewById(R.id.et);
        emptyText = (TextView) findViewById(R.id.data_kosong);

        //DATABASE
        mDBHelper = new DatabaseHelper(this);

        appHelper = new DataSyncHelper(this);
        appHelper.open();
        db = mDBHelper.getReadableDatabase();

        helper = new MerchantHelper(this);
        // Must come before DeleteOldData, which builds its cutoff from s_date_now.
        s_date_now=helper.currentDateTime();

        // Pruning and the pending check run before the header is filled; CheckPending may start
        // the network task and show the loading dialog at this point.
        DeleteOldData();
        Load();

        // A tap reads values back from the row's own views (trace code, info, display name,
        // product type in dtrans) instead of querying the database. The product type picks the
        // detail activity, started with request code 100; a type matching none of the branches
        // does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View view, int position, long id) {
                Intent i;
                TextView t_trace = (TextView) view.findViewById(R.id.tracecode);
                TextView t_wkt2 = (TextView) view.findViewById(R.id.tv_info);
                TextView t_dproduct = (TextView) view.findViewById(R.id.tv_display_product);
                TextView t_dtrans = (TextView) view.findViewById(R.id.dtrans);

                String sg_traces =  t_trace.getText().toString();
                String sg_wkt =  t_wkt2.getText().toString();
                String sg_dproduct =  t_dproduct.getText().toString();
                String sg_produk = t_dtrans.getText().toString();

                Log.d("BOSS_TRACE_DET", " detail trans "+sg_produk+" "+ sg_traces+" "+ sg_dproduct+" "+ sg_wkt);

                // Pulse and e-money types share RiwayatPlsDetail and also pass the info text as
                // info_product.
                if(sg_produk.equals("pulsa_gopay") || sg_produk.equals("e_money") || sg_produk.equals("pulsa")){
                    i = new Intent(RiwayatTPTransaksi.this, RiwayatPlsDetail.class);
                    i.putExtra("tracecode", sg_traces);
                    i.putExtra("tipe_product", sg_produk);
                    i.putExtra("display_product",sg_dproduct);
                    i.putExtra("info_product",sg_wkt);
                    startActivityForResult(i, 100);
                }
                else if(sg_produk.equals("data")){
                    // "data" uses the same detail screen as pulses but without info_product.
                    i = new Intent(RiwayatTPTransaksi.this, RiwayatPlsDetail.class);
                    i.putExtra("tracecode", sg_traces);
                    i.putExtra("tipe_product", sg_produk);
                    i.putExtra("display_product",sg_dproduct);
                    startActivityForResult(i, 100);
                }
                else if(sg_produk.equals("pulsa_listrik")){
                    // Electricity tokens have their own detail screen, given only the trace code
                    // and display name.
                    i = new Intent(RiwayatTPTransaksi.this, RiwayatTokenListrikDetail.class);
                    i.putExtra("tracecode", sg_traces);
                    i.putExtra("display_product",sg_dproduct);
                    startActivityForResult(i, 100);
                }
                else if(sg_produk.equals("tagihan")){
                    // Regular bills and BPJS bills go to separate detail activities with the same
                    // two extras.
                    i = new Intent(RiwayatTPTransaksi.this, RiwayatTagihanDetail.class);
                    i.putExtra("tracecode", sg_traces);
                    i.putExtra("display_product",sg_dproduct);
                    startActivityForResult(i, 100);
                }
                else if(sg_produk.equals("tagihan_bpjs")){
                    i = new Intent(RiwayatTPTransaksi.this, RiwayatTagihanDetailBpjs.class);
                    i.putExtra("tracecode", sg_traces);
                    i.putExtra("display_product",sg_dproduct);
                    startActivityForResult(i, 100);
                }
                else if(sg_produk.equals("m2m")){
                    // m2m, c2c and masbro pass copy "transaksi"; c2c and masbro also pass the info
                    // text.
                    i = new Intent(RiwayatTPTransaksi.this, RiwayatM2MDetail.class);
                    i.putExtra("tracecode", sg_traces);
                    i.putExtra("copy", "transaksi");
                    startActivityForResult(i, 100);
                    Log.d("RWT_TRACE", "M2M_Log : tracecode " + sg_traces);
                }
                else if(sg_produk.equals("c2c")){
                    i = new Intent(RiwayatTPTransaksi.this, RiwayatC2CDetail.class);
                    i.putExtra("tracecode", sg_traces);
                    i.putExtra("info", sg_wkt);
                    i.putExtra("copy", "transaksi");
                    startActivityForResult(i, 100);
                    Log.d("RWT_TRACE", "M2M_Log : tracecode " + sg_traces);
                }
                else if(sg_produk.equals("masbro")){
                    i = new Intent(RiwayatTPTransaksi.this, RiwayatMasBroDetail.class);
                    i.putExtra("tracecode", sg_traces);
                    i.putExtra("info", sg_wkt);
                    i.putExtra("copy", "transaksi");
                    startActivityForResult(i, 100);
                    Log.d("RWT_TRACE", "M2M_Log : tracecode " + sg_traces);
                }

            }
        });

        // Only onTextChanged reacts, so every keystroke re-queries the database through filter.
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(searchInput.getText().toString());
            }
        });
    }
    /**
     * Cursors used by updateLocalStatus; each one is closed right after its single-row check.
     */
    Cursor traceCursor,timeCursor, stat_sn,pendingCursor;

    //Remove history older than 3 days, then check pending transactions
    private void DeleteOldData(){
        // Deletes rows from the four history tables whose datetime is on or before the day three
        // days before s_date_now, then always checks pending transactions. SQLite's date() returns
        // a date with no time part; comparing as text, a value on the cutoff day that carries a
        // time sorts after the bare date and is therefore kept.
        Log.d("TIMEDATE", "date now - "+s_date_now);
        // s_date_now is spliced into the SQL text, so it must be a value SQLite's date() can
        // parse; otherwise date() yields NULL and no rows match.
        String sq = "DELETE FROM tabel_riwayat WHERE datetime <= date('"+s_date_now+"','-3 day')";
        String sq2 = "DELETE FROM tabel_riwayat_pulsa WHERE datetime <= date('"+s_date_now+"','-3 day')";
        String sq3 = "DELETE FROM tabel_riwayat_tagihan WHERE datetime <= date('"+s_date_now+"','-3 day')";
        String sq4 = "DELETE FROM tabel_riwayat_m2m WHERE datetime <= date('"+s_date_now+"','-3 day')";
        db.execSQL(sq);
        db.execSQL(sq2);
        db.execSQL(sq3);
        db.execSQL(sq4);
        // Runs after the deletes so rows just pruned are never sent for a status check.
        CheckPendingTrans();
    }

    /**
     * Decides whether a network check is needed: counts tabel_riwayat rows whose transactionstatus
     * is 001, 002 or 003; any match leads to CheckPending, none goes straight to LoadDatabase.
     */
    private void CheckPendingTrans(){

        String[] arg_tp = {"001", "002", "003"};

        // nCopies(3, "?") joined with commas gives "?,?,?", so the clause becomes IN (?,?,?) bound
        // to arg_tp; the placeholder count follows arg_tp.length.
        String versionsQA = "SELECT * FROM tabel_riwayat " +
                "WHERE transactionstatus IN (" + TextUtils.join(",", Collections.nCopies(arg_tp.length, "?" )) + ")";
        pendingCursor = db.rawQuery(versionsQA, arg_tp);
        Log.d("RWT_TRACE", "Looper, jumlah pending "+pendingCursor.getCount());

        boolean hasPending = pendingCursor.getCount()>0;
        // Closed right after counting; CheckPending runs its own query.
        pendingCursor.close();
        if(hasPending){
            CheckPending();
        }else{
            LoadDatabase();
        }
    }

    private void CheckPending(){
        // The non-cancellable loading dialog appears first and stays until onPostExecute dismisses
        // it.
        showLoading();

        String[] arg_tp = {"001", "002", "003"};

        String versionsQA = "SELECT * FROM tabel_riwayat " +
                "WHERE transactionstatus IN (" + TextUtils.join(",", Collections.nCopies(arg_tp.length, "?" )) + ")";
        // Same pending filter as CheckPendingTrans; the arrays below are sized from this cursor's
        // count.
        pendingCursor = db.rawQuery(versionsQA, arg_tp);
        Log.d("RWT_TRACE", "Looper, jumlah pending "+pendingCursor.getCount());

        s_tracecheck= new String[pendingCursor.getCount()];
        s_dstats= new String[pendingCursor.getCount()];
        s_pulsa_stat= new String[pendingCursor.getCount()];
        int z=0;
        while (pendingCursor.moveToNext()) {
            // Positions 0, 4 and 8 of tabel_riwayat's column order are read as trace code, stored
            // status code and product type, as their use in the request XML and in
            // updateLocalStatus shows.
            String id = pendingCursor.getString(0);
            String sr_dstat = pendingCursor.getString(4);
            String sr_pulsa_stat = pendingCursor.getString(8);
            Log.d("RWT_TRACE", "Looper, tabel_riwayat "+ sr_dstat+"counter"+z);

            // Guard keeps z within the arrays even if the cursor yields more rows than getCount
            // reported.
            if(z>= s_dstats.length){
                //Do Nothing
            }
            else{
                s_tracecheck[z]=id;
                s_dstats[z]=sr_dstat;
                s_pulsa_stat[z]=sr_pulsa_stat;
                z++;
            }
        }
        pendingCursor.close();
        // The network loop runs in the AsyncTask's background thread; its onPostExecute runs on
        // the UI thread, where the database updates and list reload happen.
        CheckStatusTrans ic = new CheckStatusTrans();
        ic.execute();
        Log.d("RWT_TRACE", "Looper, cek status");
    }
    //------------------------------------------REQUEST DATA PPOB----------------------------------------------------------//

    //Check Status Pembelian
    final String serverUrl = MerchantHelper.replaceBaseUrl(this,MerchantHelper.pulsaTrxCheckUrl);
    /**
     * Applies parsed answers to local tables, index by index in step with s_tracecheck. Indexes
     * with no parsed status code are skipped, as are those whose code equals the stored one.
     * Otherwise the product type decides which tables change. Example: stored "001", answer "000"
     * gives status SUKSES, transactionstatus set to "000", and the row moves out of the pending
     * set.
     */
    private void updateLocalStatus() {
        int z = 0;
        while (z < s_dstats.length) {
            //update riwayat
            if (z != s_dstats.length+1) {
                // Null when the request failed, the body did not parse, or the product type has no
                // parse branch (m2m, c2c, masbro), so such rows stay pending for the next check.
                if(s_respcode[z]!=null){
                    if (s_respcode[z].equals("000")) {
                        s_status = "SUKSES";
                    } else if (s_respcode[z].equals("001") || s_respcode[z].equals("002") || s_respcode[z].equals("003")) {
                        s_status = "PENDING";
                    } else {
                        s_status = "GAGAL";
                    }

                    // Unchanged code: only logged as "Kosong", nothing is written.
                    if (!s_respcode[z].equals(s_dstats[z])
                            ) {

                        // Pulse-like types update tabel_riwayat and their mirror rows in
                        // tabel_riwayat_pulsa, matched through tracecode_transaksi.
                        if(s_pulsa_stat[z].equals("pulsa_gopay")
                                || s_pulsa_stat[z].equals("e_money")
                                || s_pulsa_stat[z].equals("pulsa")
                                || s_pulsa_stat[z].equals("data")
                                ){

                            // Each value is re-read and compared before writing, so an UPDATE runs
                            // only when something differs; column 5 is compared with the status
                            // word, column 4 with the status code and column 7 with the serial
                            // number.
                            stat_sn = db.rawQuery("SELECT * FROM tabel_riwayat " +
                                    "WHERE tracecode =" + "'" + s_tracecheck[z] + "'"
                                    , null);

                            if (stat_sn.getCount() > 0) {
                                stat_sn.moveToPosition(0);
                                if (!stat_sn.getString(5).equals(s_status)) {
                                    // Status word written to both tables together so list and
                                    // detail screens agree.
                                    db.execSQL("UPDATE tabel_riwayat SET status=? WHERE tracecode =?", new Object[]{s_status, s_tracecheck[z]});
                                    db.execSQL("UPDATE tabel_riwayat_pulsa SET status=? WHERE tracecode_transaksi =?", new Object[]{s_status, s_tracecheck[z]});
                                }
                            }

                            stat_sn.close();
                            timeCursor = db.rawQuery("SELECT * FROM tabel_riwayat " +
                                    "WHERE tracecode =" + "'" + s_tracecheck[z] + "'"
                                    , null);

                            if (timeCursor.getCount() > 0) {
                                timeCursor.moveToPosition(0);
                                if (!timeCursor.getString(4).equals(s_respcode[z])) {
                                    db.execSQL("UPDATE tabel_riwayat SET transactionstatus=? WHERE tracecode =?", new Object[]{s_respcode[z], s_tracecheck[z]});
                                    db.execSQL("UPDATE tabel_riwayat_pulsa SET statuscode=? WHERE tracecode_transaksi =?", new Object[]{s_respcode[z], s_tracecheck[z]});
                                }
                            }

                            timeCursor.close();
                            traceCursor = db.rawQuery("SELECT * FROM tabel_riwayat " +
                                    "WHERE tracecode =" + "'" + s_tracecheck[z] + "'"
                                    , null);
                            if (traceCursor.getCount() > 0) {
                                traceCursor.moveToPosition(0);
                                String sn_saved = traceCursor.getString(7);
                                Log.d("RWT_TRACE", "SNID, null " + sn_saved);
                                // The serial number is written only when the answer carries a
                                // non-empty one that differs from the stored info, so an empty
                                // serial never erases a saved one.
                                if(s_sn[z] != null && !s_sn[z].equals("") && !s_sn[z].equals(sn_saved)){
                                    db.execSQL("UPDATE tabel_riwayat SET info=? WHERE tracecode =?", new Object[]{s_sn[z], s_tracecheck[z]});
                                    db.execSQL("UPDATE tabel_riwayat_pulsa SET snid=? WHERE tracecode_transaksi =?", new Object[]{s_sn[z], s_tracecheck[z]});
                                }
                            }
                            traceCursor.close();
                        }
                        else{
                            // Electricity: info gets only the text before the first "/" of the
                            // serial, while snid keeps the full serial. Example: "A1/B2/C3" stores
                            // info "A1" and snid "A1/B2/C3".
                            if (s_pulsa_stat[z].equals("pulsa_listrik")) {
                                Log.d("RWT_TRACE","Listrik, pls listrik");
                                //Update SQL LITE
                                stat_sn = db.rawQuery("SELECT * FROM tabel_riwayat " +
                                        "WHERE tracecode =" + "'" + s_tracecheck[z] + "'"
                                        , null);

                                if (stat_sn.getCount() > 0) {
                                    stat_sn.moveToPosition(0);
                                    if (!stat_sn.getString(5).equals(s_status)) {
                                        db.execSQL("UPDATE tabel_riwayat SET status=? WHERE tracecode =?", new Object[]{s_status, s_tracecheck[z]});
                                        db.execSQL("UPDATE tabel_riwayat_pulsa SET status=? WHERE tracecode_transaksi =?", new Object[]{s_status, s_tracecheck[z]});
                                    }
                                }

                                stat_sn.close();
                                timeCursor = db.rawQuery("SELECT * FROM tabel_riwayat " +
                                        "WHERE tracecode =" + "'" + s_tracecheck[z] + "'"
                                        , null);

                                if (timeCursor.getCount() > 0) {
                                    timeCursor.moveToPosition(0);
                                    if (!timeCursor.getString(4).equals(s_respcode[z])) {
                                        db.execSQL("UPDATE tabel_riwayat SET transactionstatus=? WHERE tracecode =?", new Object[]{s_respcode[z], s_tracecheck[z]});
                                        db.execSQL("UPDATE tabel_riwayat_pulsa SET statuscode=? WHERE tracecode_transaksi =?", new Object[]{s_respcode[z], s_tracecheck[z]});
                                    }
                                }

                                timeCursor.close();
                                traceCursor = db.rawQuery("SELECT * FROM tabel_riwayat " +
                                        "WHERE tracecode =" + "'" + s_tracecheck[z] + "'"
                                        , null);
                                if (traceCursor.getCount() > 0) {
                                    traceCursor.moveToPosition(0);
                                    // A null serial differs from any stored text, so it enters the
                                    // try block; there, as for an empty serial or one made only of
                                    // "/", the tokenizer throws and both fields are set to "-".
                                    if(!traceCursor.getString(7).equals(s_sn[z])){
                                        try{
                                            String sp_info = new StringTokenizer(s_sn[z], "/").nextToken();
                                            db.execSQL("UPDATE tabel_riwayat SET info=? WHERE tracecode =?", new Object[]{sp_info, s_tracecheck[z]});
                                            db.execSQL("UPDATE tabel_riwayat_pulsa SET snid=? WHERE tracecode_transaksi =?", new Object[]{s_sn[z], s_tracecheck[z]});
                                        }
                                        catch(Exception e){
                                            e.printStackTrace();
                                            //Update data
                                            db.execSQL("UPDATE tabel_riwayat SET info='-' WHERE tracecode =?", new Object[]{s_tracecheck[z]});
                                            db.execSQL("UPDATE tabel_riwayat_pulsa SET snid='-' WHERE tracecode_transaksi =?", new Object[]{s_tracecheck[z]});
                                        }
                                    }
                                }
                                traceCursor.close();
                            }
                            else if(s_pulsa_stat[z].equals("tagihan") || s_pulsa_stat[z].equals("tagihan_bpjs")){
                                // Bills: status code and status word are written to tabel_riwayat
                                // by rowid without comparing first, and tabel_riwayat_tagihan gets
                                // responsecode, status and, when available, a power info line.
                                Log.d("RWT_TRACE","UPDATE_T, tagihan");
                                Log.d("RWT_TRACE","s_pwr_consum[z] = "+ s_pwr_consum[z] + " s_sub_segment[z] "+ s_sub_segment[z]);

                                // Both values present builds "<category> /<segment> VA", e.g. "R1"
                                // and "1300" give "R1 /1300 VA"; a "-" in either leaves s_info as
                                // parsed from the Info element and keeps it out of the tagihan
                                // update.
                                if(!s_pwr_consum[z].equals("-") && !s_sub_segment[z].equals("-")){
                                    Log.d("RWT_TRACE","!s_pwr_consum[z].equals(\"-\") && !s_sub_segment[z].equals(\"-\")");
                                    s_info[z] = s_pwr_consum[z] +" /" + s_sub_segment[z] +  " VA";
                                }
                                else{
                                    Log.d("RWT_TRACE","s_pwr_consum[z].equals(\"-\") && s_sub_segment[z].equals(\"-\")");
                                }

                                //Update SQL LITE
                                String selection = "tracecode =" + "'" +  s_tracecheck[z] + "'";
                                // "ROWID" is listed first so column 0 holds the rowid used as the
                                // update key; only the first matching row is updated.
                                String[] projection = new String[]{"ROWID", "*"};
                                c_rw_up = db.query("tabel_riwayat", projection, selection, null, null, null, null);
                                if (c_rw_up.getCount() > 0) {
                                    c_rw_up.moveToPosition(0);
                                    long rowId = c_rw_up.getLong(0);
                                    Log.d("RWT_TRACE","UPDATE_RW, Update.." +s_tracecheck[z]);
                                    ContentValues values = new ContentValues();
                                    values.put("transactionstatus", s_respcode[z]);
                                    values.put("status", s_status);
                                    db.update("tabel_riwayat", values, "rowid=" + rowId, null);
                                } else {
                                    Log.d("RWT_TRACE","UPDATE_RW, Tidak ada data..");
                                }

                                c_rw_up.close();
                                String selectiontagihan = "tracecode =" + "'" +  s_tracecheck[z] + "'";
                                String[] projectiontagihan = new String[]{"ROWID", "*"};
                                // Same rowid-keyed pattern for the bill detail table, matched on
                                // its own tracecode column.
                                c_rw_tag_up = db.query("tabel_riwayat_tagihan", projectiontagihan, selectiontagihan, null, null, null, null);
                                if (c_rw_tag_up.getCount() > 0) {
                                    c_rw_tag_up.moveToPosition(0);
                                    long rowId = c_rw_tag_up.getLong(0);
                                    Log.d("RWT_TRACE","UPDATE_TAG, Update.." +s_tracecheck[z]);
                                    ContentValues values = new ContentValues();
                                    values.put("responsecode", s_respcode[z]);
                                    if(!s_pwr_consum[z].equals("-") && !s_sub_segment[z].equals("-")){
                                        values.put("info", s_info[z]);
                                    }
                                    values.put("status", s_status);
                                    db.update("tabel_riwayat_tagihan", values, "rowid=" + rowId, null);
                                    Log.d("RWT_TRACE","UPDATE_TAG, Update ok.." +s_tracecheck[z]);
                                } else {
                                    Log.d("RWT_TRACE","UPDATE_TAG, Tidak ada data..");
                                }
                                c_rw_tag_up.close();
                            }
                            else if(s_pulsa_stat[z].equals("m2m")){
                                // m2m only logs; its rows are not changed here.
                                Log.d("RWT_TRACE","Listrik, m2m");
                            }
                        }
                    } else {
                        Log.d("RWT_TRACE", "Kosong");
                    }
                }
            }
            z++;
        }
        // Reload after all writes so the list shows the new statuses.
        LoadDatabase();
    }

    //Index of the transaction being checked
    int index=0;

    //XML Response Content
    String[] s_tracecode, s_checkedtracecode, s_transactiontime, s_transactionstatus, s_respcode, s_sn, s_user_id, s_ref_code;
    /**
     * Per-transaction answer fields, allocated in doInBackground with s_dstats.length entries and
     * indexed like s_tracecheck. updateLocalStatus reads s_respcode, s_sn, s_info, s_pwr_consum
     * and s_sub_segment; the rest are only filled.
     */
    String[] s_ppob_tracecodes, s_ppob_time, s_inquirycode, s_responsecode, s_ppob_refcode, s_responsestatus, s_responsetime;
    String[] s_accnumber, s_accnumber2, s_accnumber3, s_contactnumber, s_balance, s_nominal, s_adminfee, s_period;
    String[] s_ref1, s_ref2, s_ref3, s_info, s_pwr_consum, s_sub_segment;
    /**
     * Raw reply body per index; stays null when the request threw before a body was read.
     */
    String[] responseBody;
    /**
     * Cursors for the rowid lookups in the bill branch of updateLocalStatus.
     */
    Cursor c_rw_up,c_rw_tag_up;
    /**
     * Last non-empty reply; if it is still empty after the loop, no request succeeded and
     * onPostExecute shows the time-out toast without touching the database.
     */
    String lastResponse;
    //Check Status
    private class CheckStatusTrans  extends AsyncTask<String, String, String> {
        /**
         * Nothing extra before the loop; the loading dialog was already shown by CheckPending.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        /**
         * Posts one XML status request per pending transaction, one after another, and parses each
         * reply into the index-matched arrays; it returns null, as all results travel through the
         * activity's fields.
         */
        @Override
        protected String doInBackground(String... params) {
            // Reset per run, so a reply from an earlier check cannot decide this one.
            lastResponse = "";
            // Every array gets s_dstats.length entries so index values line up with s_tracecheck
            // and s_pulsa_stat.
            s_tracecode = new String[s_dstats.length];
            s_checkedtracecode = new String[s_dstats.length];
            s_transactiontime = new String[s_dstats.length];
            s_transactionstatus = new String[s_dstats.length];
            s_respcode = new String[s_dstats.length];
            s_sn = new String[s_dstats.length];
            s_user_id = new String[s_dstats.length];
            s_ref_code = new String[s_dstats.length];
            s_ppob_tracecodes = new String[s_dstats.length];
            s_ppob_time = new String[s_dstats.length];
            s_inquirycode = new String[s_dstats.length];
            s_responsecode = new String[s_dstats.length];
            s_ppob_refcode = new String[s_dstats.length];
            s_responsestatus = new String[s_dstats.length];
            s_responsetime = new String[s_dstats.length];
            s_accnumber = new String[s_dstats.length];
            s_accnumber2 = new String[s_dstats.length];
            s_accnumber3 = new String[s_dstats.length];
            s_contactnumber = new String[s_dstats.length];
            s_balance = new String[s_dstats.length];
            s_nominal = new String[s_dstats.length];
            s_adminfee = new String[s_dstats.length];
            s_period = new String[s_dstats.length];
            s_ref1 = new String[s_dstats.length];
            s_ref2 = new String[s_dstats.length];
            s_ref3 = new String[s_dstats.length];
            s_info = new String[s_dstats.length];
            s_pwr_consum = new String[s_dstats.length];
            s_sub_segment = new String[s_dstats.length];
            responseBody = new String[s_dstats.length];

            // Merchant id and pin are read once and also sent as userid and userpin in each
            // request.
            String institution = MerchantHelper.getMerchantData(RiwayatTPTransaksi.this,"idm");
            String custpin = MerchantHelper.getMerchantData(RiwayatTPTransaksi.this,"pn");
            // Signature and reference code are fixed strings, sent unchanged in every request.
            String signature ="YOUR_SIGNATURE";
            String referencecode ="921837236491823718237918237";

            // index is an activity field, advanced only by this loop.
            index = 0;
            while (index < s_dstats.length) {
                if (index != s_dstats.length+1) {
                    try {
                        // Status-check request for one trace code; merchant values are inserted as
                        // read, with no XML escaping.
                        String xml = "<transaction>" +
                                "<transactioncode>" + "pasti-cek-status" + "</transactioncode>" +
                                "<custno>" + MerchantHelper.getMerchantData(RiwayatTPTransaksi.this,"idm") + "</custno>" +
                                "<custnohp>" + MerchantHelper.getMerchantData(RiwayatTPTransaksi.this,"nh") + "</custnohp>" +
                                "<custimei>" + MerchantHelper.getMerchantData(RiwayatTPTransaksi.this,"imei") + "</custimei>" +
                                "<guid>" + MerchantHelper.getUniqueId(RiwayatTPTransaksi.this,"-") + "</guid>" +
                                "<custpin>" + MerchantHelper.getMerchantData(RiwayatTPTransaksi.this,"pn") + "</custpin>" +
                                "<tracecode>" + s_tracecheck[index] + "</tracecode>" +
                                "<userid>" + institution + "</userid>" +
                                "<userpin>" + custpin + "</userpin>" +
                                "<signature>" + signature + "</signature>" +
                                "<referencecode>"+ referencecode +"</referencecode>" +
                                "</transaction>";

                        // Fresh buffer per transaction so replies never mix.
                        StringBuilder result = new StringBuilder();
                        try {
                            URL url = new URL(serverUrl);
                            // Read timeout is 180 seconds and connect timeout 10 seconds; with
                            // requests made in sequence, n unanswered transactions can keep the
                            // loading dialog up for about n times 190 seconds.
                            int TimeOut = Integer.parseInt("180");
                            boolean RequestMode = false;
                            // HTTPS is used when the URL contains "https" anywhere; the two
                            // branches are otherwise identical.
                            if(serverUrl.contains("https")){
                                RequestMode =true;
                            }
                            /* Request Mode */
                            if(RequestMode){
                                HttpsURLConnection httpcon;
                                httpcon = (HttpsURLConnection) url.openConnection();

                                httpcon.setReadTimeout(TimeOut*1000);
                                httpcon.setConnectTimeout(10000);
                                httpcon.setRequestMethod("POST");
                                httpcon.setRequestProperty("Content-Type", "application/xml");
                                httpcon.setRequestProperty("charset", "utf-8");
                                // Content-Length is the XML's character count, which equals the
                                // bytes sent only when the XML is all ASCII.
                                httpcon.setRequestProperty("Content-Length", Integer.toString(xml.length()));
                                // Merchant key "tn" goes in a custom header with each request.
                                httpcon.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(RiwayatTPTransaksi.this,"tn"));

                                httpcon.setUseCaches(false);
                                httpcon.setDoInput(true);
                                httpcon.setDoOutput(true); //indicates POST method
                                try {
                                // The body goes out through a PrintWriter, which encodes with the
                                // platform's default charset.
                                BufferedOutputStream os = new BufferedOutputStream(httpcon.getOutputStream());
                                PrintWriter out = new PrintWriter(os);
                                out.write(xml);
                                out.flush();
                                out.close();
                                // getInputStream throws IOException for HTTP error statuses, which
                                // the catch below treats like a network failure.
                                BufferedReader reader = new BufferedReader(new InputStreamReader( httpcon.getInputStream()));
                                String body;
                                // readLine drops line breaks, so the stored body is all lines
                                // joined; XML parsing does not depend on them.
                                while ((body = reader.readLine()) != null) {
                                    result.append(body);
                                }
                                reader.close();
                                } finally {
                                    // Disconnect in finally releases the connection even when
                                    // writing or reading throws.
                                    httpcon.disconnect();
                                }
                            }else{
                                HttpURLConnection httpcon;
                                httpcon = (HttpURLConnection) url.openConnection();

                                httpcon.setReadTimeout(TimeOut*1000);
                                httpcon.setConnectTimeout(10000);
                                httpcon.setRequestMethod("POST");
                                httpcon.setRequestProperty("Content-Type", "application/xml");
                                httpcon.setRequestProperty("charset", "utf-8");
                                httpcon.setRequestProperty("Content-Length", Integer.toString(xml.length()));
                                httpcon.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(RiwayatTPTransaksi.this,"tn"));

                                httpcon.setUseCaches(false);
                                httpcon.setDoInput(true);
                                httpcon.setDoOutput(true); //indicates POST method
                                try {
                                BufferedOutputStream os = new BufferedOutputStream(httpcon.getOutputStream());
                                PrintWriter out = new PrintWriter(os);
                                out.write(xml);
                                out.flush();
                                out.close();
                                BufferedReader reader = new BufferedReader(new InputStreamReader( httpcon.getInputStream()));
                                String body;
                                while ((body = reader.readLine()) != null) {
                                    result.append(body);
                                }
                                reader.close();
                                } finally {
                                    httpcon.disconnect();
                                }
                            }
                            // Reached only when the whole exchange succeeded; on IOException
                            // responseBody[index] stays null.
                            responseBody[index] = result.toString();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Remembers that at least one request got a body, which onPostExecute
                        // checks before updating anything.
                        if (responseBody[index] != null && !responseBody[index].equals("")) {
                            lastResponse = responseBody[index];
                        }

                        // A null body makes the StringReader constructor throw
                        // NullPointerException, caught below, so the index keeps null fields and
                        // updateLocalStatus skips it.
                        try {
                            DocumentBuilder db1 = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                            InputSource is;
                            is = new InputSource();
                            is.setCharacterStream(new StringReader(responseBody[index]));

                            Document doc = db1.parse(is);
                            // Every transaction-status element is visited; if there are several,
                            // later ones overwrite values from earlier ones.
                            NodeList nodes_ppob = doc.getElementsByTagName("transaction-status");

                            for (int i1 = 0; i1 < nodes_ppob.getLength(); i1++) {
                                Element element = (Element) nodes_ppob.item(i1);

                                // Pulse types and electricity take the status code from statuscode
                                // and the serial from serialnumber; getElementsByTagName searches
                                // the element's whole subtree and the first match is used.
                                if (s_pulsa_stat[index].equals("pulsa_gopay")
                                        || s_pulsa_stat[index].equals("e_money")
                                        || s_pulsa_stat[index].equals("pulsa")
                                        || s_pulsa_stat[index].equals("data")
                                        || s_pulsa_stat[index].equals("pulsa_listrik")
                                        ) {

                                    NodeList tracecodes = element.getElementsByTagName("tracecode");
                                    if (tracecodes.getLength() > 0) {
                                        Element lineTraceCode = (Element) tracecodes.item(0);
                                        s_tracecode[index] = getElementText(lineTraceCode);
                                    }
                                    NodeList checkedtracecodes = element.getElementsByTagName("checkedtracecode");
                                    if (checkedtracecodes.getLength() > 0) {
                                        Element lineChecked = (Element) checkedtracecodes.item(0);
                                        s_checkedtracecode[index] = getElementText(lineChecked);
                                    }
                                    NodeList transactiontimes = element.getElementsByTagName("transactiontime");
                                    if (transactiontimes.getLength() > 0) {
                                        Element lineTime = (Element) transactiontimes.item(0);
                                        s_transactiontime[index] = getElementText(lineTime);
                                    }
                                    NodeList transactionstatus = element.getElementsByTagName("transactionstatus");
                                    if (transactionstatus.getLength() > 0) {
                                        Element lineTransStat = (Element) transactionstatus.item(0);
                                        s_transactionstatus[index] = getElementText(lineTransStat);
                                    }
                                    NodeList statuscodes = element.getElementsByTagName("statuscode");
                                    if (statuscodes.getLength() > 0) {
                                        Element lineStatusCode = (Element) statuscodes.item(0);
                                        // Feeds s_respcode, which updateLocalStatus maps to
                                        // SUKSES, PENDING or GAGAL.
                                        s_respcode[index] = getElementText(lineStatusCode);
                                    }
                                    NodeList serialnumbers = element.getElementsByTagName("serialnumber");
                                    if (serialnumbers.getLength() > 0) {
                                        Element lineSN = (Element) serialnumbers.item(0);
                                        // Serial number, later stored as info and snid.
                                        s_sn[index] = getElementText(lineSN);
                                    }
                                    NodeList userids = element.getElementsByTagName("userid");
                                    if (userids.getLength() > 0) {
                                        Element lineUserId = (Element) userids.item(0);
                                        s_user_id[index] = getElementText(lineUserId);
                                    }
                                    NodeList refcodes = element.getElementsByTagName("referencecode");
                                    if (refcodes.getLength() > 0) {
                                        Element lineRefCode = (Element) refcodes.item(0);
                                        s_ref_code[index] = getElementText(lineRefCode);
                                    }
                                }
                                else if (s_pulsa_stat[index].equals("tagihan")
                                        || s_pulsa_stat[index].equals("tagihan_bpjs")) {

                                    // Bill types read their own field set; their status code comes
                                    // from transactionstatus, not statuscode.
                                    NodeList tracecodes = element.getElementsByTagName("tracecode");
                                    if (tracecodes.getLength() > 0) {
                                        Element lineTraceCode = (Element) tracecodes.item(0);
                                        s_ppob_tracecodes[index] = getElementText(lineTraceCode);
                                    }
                                    NodeList transactionstatus = element.getElementsByTagName("transactionstatus");
                                    if (transactionstatus.getLength() > 0) {
                                        Element lineTransStat = (Element) transactionstatus.item(0);
                                        // Same s_respcode slot as the pulse branch, so
                                        // updateLocalStatus handles both kinds alike.
                                        s_respcode[index] = getElementText(lineTransStat);
                                    }
                                    NodeList transactiontimes = element.getElementsByTagName("transactiontime");
                                    if (transactiontimes.getLength() > 0) {
                                        Element lineTime = (Element) transactiontimes.item(0);
                                        s_ppob_time[index] = getElementText(lineTime);
                                    }
                                    NodeList inquirycodes = element.getElementsByTagName("inquirycode");
                                    if (inquirycodes.getLength() > 0) {
                                        Element lineInquiry = (Element) inquirycodes.item(0);
                                        s_inquirycode[index] = getElementText(lineInquiry);
                                    }
                                    NodeList responsecodes = element.getElementsByTagName("responsecode");
                                    if (responsecodes.getLength() > 0) {
                                        Element lineRespCode = (Element) responsecodes.item(0);
                                        s_responsecode[index] = getElementText(lineRespCode);
                                    }
                                    NodeList refcodes = element.getElementsByTagName("referencecode");
                                    if (refcodes.getLength() > 0) {
                                        Element lineRefCode = (Element) refcodes.item(0);
                                        s_ppob_refcode[index] = getElementText(lineRefCode);
                                    }
                                    NodeList responsestatus = element.getElementsByTagName("responsestatus");
                                    if (responsestatus.getLength() > 0) {
                                        Element lineRespStat = (Element) responsestatus.item(0);
                                        s_responsestatus[index] = getElementText(lineRespStat);
                                    }
                                    NodeList responsetimes = element.getElementsByTagName("responsetime");
                                    if (responsetimes.getLength() > 0) {
                                        Element lineRespTime = (Element) responsetimes.item(0);
                                        s_responsetime[index] = getElementText(lineRespTime);
                                    }
                                    NodeList accnumbers = element.getElementsByTagName("accnumber1");
                                    if (accnumbers.getLength() > 0) {
                                        Element lineAcc = (Element) accnumbers.item(0);
                                        s_accnumber[index] = getElementText(lineAcc);
                                    }
                                    NodeList accnumbers2 = element.getElementsByTagName("accnumber2");
                                    if (accnumbers2.getLength() > 0) {
                                        Element lineAcc2 = (Element) accnumbers2.item(0);
                                        s_accnumber2[index] = getElementText(lineAcc2);
                                    }
                                    NodeList accnumbers3 = element.getElementsByTagName("accnumber3");
                                    if (accnumbers3.getLength() > 0) {
                                        Element lineAcc3 = (Element) accnumbers3.item(0);
                                        s_accnumber3[index] = getElementText(lineAcc3);
                                    }
                                    NodeList contact = element.getElementsByTagName("contactnumber");
                                    if (contact.getLength() > 0) {
                                        Element lineCon = (Element) contact.item(0);
                                        s_contactnumber[index] = getElementText(lineCon);
                                    }
                                    NodeList balances = element.getElementsByTagName("balance");
                                    if (balances.getLength() > 0) {
                                        Element lineBalance = (Element) balances.item(0);
                                        s_balance[index] = getElementText(lineBalance);
                                    }
                                    NodeList nominals = element.getElementsByTagName("nominal");
                                    if (nominals.getLength() > 0) {
                                        Element lineNominal = (Element) nominals.item(0);
                                        s_nominal[index] = getElementText(lineNominal);
                                    }
                                    NodeList adminfees = element.getElementsByTagName("adminfee");
                                    if (adminfees.getLength() > 0) {
                                        Element lineAdminFee = (Element) adminfees.item(0);
                                        s_adminfee[index] = getElementText(lineAdminFee);
                                    }
                                    NodeList periods = element.getElementsByTagName("billingperiod");
                                    if (periods.getLength() > 0) {
                                        Element linePeriod = (Element) periods.item(0);
                                        s_period[index] = getElementText(linePeriod);
                                    }
                                    NodeList refs1 = element.getElementsByTagName("ref1");
                                    if (refs1.getLength() > 0) {
                                        Element lineRef1 = (Element) refs1.item(0);
                                        s_ref1[index] = getElementText(lineRef1);
                                    }
                                    NodeList refs2 = element.getElementsByTagName("ref2");
                                    if (refs2.getLength() > 0) {
                                        Element lineRef2 = (Element) refs2.item(0);
                                        s_ref2[index] = getElementText(lineRef2);
                                    }
                                    NodeList refs3 = element.getElementsByTagName("ref3");
                                    if (refs3.getLength() > 0) {
                                        Element lineRef3 = (Element) refs3.item(0);
                                        s_ref3[index] = getElementText(lineRef3);
                                    }
                                    // Tag name "Info" is matched case-sensitively, so "info"
                                    // elements are not picked up.
                                    NodeList infos = element.getElementsByTagName("Info");
                                    if (infos.getLength() > 0) {
                                        Element lineInfo = (Element) infos.item(0);
                                        s_info[index] = getElementText(lineInfo);
                                    }
                                    // POWERCONSUMINGCATEGORY and SUBSCRIBERSEGMENTATION are looked
                                    // up across the whole transaction-status element; an absent
                                    // tag gives "-", which updateLocalStatus reads as "no power
                                    // info".
                                    NodeList additionaldata = element.getElementsByTagName("additionaldata");
                                    if (additionaldata.getLength() > 0) {
                                        for (int i3 = 0; i3 < additionaldata.getLength(); i3++) {
                                            NodeList powerCategory = element.getElementsByTagName("POWERCONSUMINGCATEGORY");
                                            if (powerCategory.getLength() > 0) {
                                                Element linePower = (Element) powerCategory.item(0);
                                                s_pwr_consum[index] = getElementText(linePower);
                                            } else {
                                                s_pwr_consum[index] = "-";
                                            }
                                            NodeList segmentation = element.getElementsByTagName("SUBSCRIBERSEGMENTATION");
                                            if (segmentation.getLength() > 0) {
                                                Element lineSegment = (Element) segmentation.item(0);
                                                s_sub_segment[index] = getElementText(lineSegment);
                                            } else {
                                                s_sub_segment[index] = "-";
                                            }
                                            Log.d("RWT_TRACE", "LISTRIK_DATA " + s_pwr_consum[index] + " /" + s_sub_segment[index] + " VA");
                                        }
                                    } else {
                                        // With no additionaldata both values become "-", so the
                                        // s_pwr_consum and s_sub_segment checks in
                                        // updateLocalStatus see "-" rather than null for this
                                        // bill.
                                        s_pwr_consum[index] = "-";
                                        s_sub_segment[index] = "-";
                                    }
                                    NodeList infolpi = element.getElementsByTagName("infolpi");
                                    if (infolpi.getLength() > 0) {
                                        Element lineInfoLpi = (Element) infolpi.item(0);
                                        s_info_lpi = getElementText(lineInfoLpi);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Parse errors are only printed; fields not yet filled stay null.
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        // skip this transaction
                    }
                }
                // Advanced outside the try blocks so one failing transaction never stalls the
                // loop.
                index++;
            }
            return null;
        }
        @Override
        protected void onPostExecute(String file_url) {
            // With at least one reply, the database is updated first, then the dialog dismissed,
            // then one time-out toast is shown if any index got no body.
            if (lastResponse != null && !lastResponse.equals("")) {
                updateLocalStatus();
                Log.d("RWT_TRACE", "Looper, selesai cek status");
                dismissMyDialog();
                // break keeps it to a single toast however many requests failed.
                for (String r : responseBody) {
                    if (r == null || r.equals("")) {
                        Toast.makeText(RiwayatTPTransaksi.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                        break;
                    }
                }
            } else {
                // No reply at all: only the toast and dismissal; the list keeps what LoadDatabase
                // loaded earlier and the rows stay pending.
                Toast.makeText(RiwayatTPTransaksi.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                mLoadingDialog.dismiss();
            }
        }
    }

    private boolean response=false;
    int delay = 60000;
    /**
     * Full-screen loading dialog that ignores Back and outside taps, so the only way it closes is
     * through onPostExecute.
     */
    private void showLoading() {
        View view = LayoutInflater.from(this).inflate(R.layout.start_loading, null);
        mLoadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        mLoadingDialog.setContentView(view);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.show();
    }
    /**
     * Dismissal that swallows any exception, such as a dialog never created or one whose window is
     * already gone.
     */
    private void dismissMyDialog() {
        try{
            mLoadingDialog.dismiss();
        }catch(Exception e){}

    }

}
