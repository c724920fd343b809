/*
 * Shows the bill-payment menu screen: a grid of nine bill tiles, a navigation drawer, and a header
 * with the user's photo, name, phone number and formatted balance, read from the local settings
 * table and from merchant data. onCreate wires the toolbar and drawer, opens the database helpers
 * and checks the stored login time, then loads the header and fills the grid. onResume repeats the
 * session check, and onDestroy closes the helpers. Tapping a tile reads its hidden code and opens
 * the matching bill screen with the tile's fields as extras, gated by sessionHelper's KTP review
 * check. Drawer items open other screens, and the top-up and transfer items first branch on the
 * status_upgrade value in the home_internal JSON.
 */
package lpi.myboss.Tagihan;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import app.solrilin.api.CircleTransform;
import banner.BannerAdapter;
import maintenance.MaintenanceChecker;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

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
import lpi.myboss.Tagihan.Air.TagihanAir;
import lpi.myboss.Tagihan.Bpjs.TagihanBpjs;
import lpi.myboss.Tagihan.Internet.InternetMenu;
import lpi.myboss.Tagihan.Listrik.TagihanListrik;
import lpi.myboss.Tagihan.LoketTagihan.LoketTagihan;
import lpi.myboss.Tagihan.MultiFinance.MultiFinanceMenu;
import lpi.myboss.Tagihan.Pgn.TagihanPgn;
import lpi.myboss.Tagihan.Speedy.TagihanSpeedy;
import lpi.myboss.Tagihan.TelcoPasca.TelcoPascaMenu;
import lpi.myboss.Tagihan.Tlp.TagihanTlp;
import lpi.myboss.Tagihan.masBroTagihan.TagihanMasBro;
import lpi.myboss.Transfer.TransferMenu;

import org.json.JSONObject;

/**
 * The activity is its own drawer listener, so onCreate registers this as the NavigationView's item
 * listener and every drawer tap lands in onNavigationItemSelected.
 */
public class TagihanMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Header views, found in onCreate. c_imageview holds the round profile photo, c_textview2 the
     * name, c_textview3 the phone number and c_textview4 the formatted balance.
     */
    ImageView c_imageview;
    TextView c_textview2,c_textview3,c_textview4;
    /**
     * Grid of bill tiles. setupMenuGrid gives it its adapter and onCreate gives it its click
     * listener.
     */
    GridView mydenom;
    /**
     * Readable database taken from dbHelper in onCreate. It must be assigned before
     * loadProfileAndBalance runs its two queries.
     */
    SQLiteDatabase database;
    DatabaseHelper dbHelper;

    /**
     * Filled by loadProfileAndBalance through MerchantHelper.getDatabaseString each time that
     * method runs.
     */
    String s_name,s_nohp,s_pin;
    String s_nama_toko,s_alamat_toko;
    /**
     * Opened in onCreate and closed in onDestroy, so its lifetime matches the activity's.
     */
    private DataSyncHelper dataSyncHelper;
    /**
     * Set in onCreate. The navigation handler closes its start drawer after each selection.
     */
    DrawerLayout drawer;
    /**
     * Raw balance text from column 1 of the 'saldo' settings row. It stays null when that row is
     * missing, which makes loadProfileAndBalance stop before formatting a balance.
     */
    String s_saldo;
    /**
     * Kept as fields, but each cursor is opened and closed within loadProfileAndBalance only.
     */
    Cursor c_foto,c_saldo;
    /**
     * Instance helper used by the tile listener for checkReviewKtp and showUpgradeDialog; the
     * other MerchantHelper calls in this class are static.
     */
    MerchantHelper sessionHelper;

    String[] gridViewString = {"Saya","Favorit","Riwayat","Pengaturan","Hubungi Kami"};
    int[] gridViewImageId = {R.mipmap.ic_saya,R.mipmap.ic_favorite,R.mipmap.ic_riwayat,R.mipmap.ic_pengaturan,R.mipmap.ic_hubungi};

    /**
     * Reads the merchant value 'msst' as a time in yyyy-MM-dd HH:mm:ss form and keeps the session
     * only while the current time is strictly before it. The literal text "NULL" skips the check
     * entirely. Example: a stored 2030-01-01 00:00:00 with an earlier clock keeps the session. A
     * value that cannot be parsed leaves date1 null, so isBefore is false and the session is
     * reset.
     */
    private void cekSessionTime() {
        String sLogin =MerchantHelper.getMerchantData(TagihanMenu.this,"msst");
        if(!sLogin.equals("NULL")){
            // Used only to build sNow for the log lines; the comparison itself uses the Date
            // objects.
            DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
            Date c = new Date();
            String sNow = sdf.format(c);

            // Text this pattern cannot read makes parse throw ParseException. The exception is
            // only printed, and date1 stays null.
            DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = null;
            try {
                date1 = inputFormat.parse(sLogin);
            } catch (ParseException e) {

                e.printStackTrace();
            }

            // Equal times count as expired because Date.before is strict, and a null date1 also
            // counts as expired.
            boolean isBefore =  (date1 != null && (c.before(date1)));
            if (isBefore) {
                Log.d("TPLOGS","this.cekSessionTime Current Date "+sNow+" is before Date1 Login "+sLogin);
            }else{
                Log.d("TPLOGS","this.cekSessionTime Current Date "+sNow+" is after Date1 Login "+sLogin);
                // The 'session' mode makes resetSession show the session-ended toast before it
                // opens the login screen.
                resetSession("session");
            }
        }
    }
    /**
     * Crops a bitmap to the oval inscribed in its own bounds. The oval is drawn opaque on a
     * transparent canvas, then SRC_IN keeps the source pixels only where the oval is. A 200x200
     * input gives a circle of diameter 200, while a 200x100 input gives a 200x100 ellipse, not a
     * circle. The input bitmap is recycled, so callers must not draw it again.
     */
    private Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // ARGB_8888 keeps an alpha channel for the transparent corners, and the output has the
        // same size as the input.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so every pixel outside the oval is still
        // transparent after SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the alpha of this colour matters, because SRC_IN takes the bitmap's colours
        // wherever the oval is opaque.
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // Frees the input's pixels at once; both callers pass a freshly decoded bitmap that they
        // do not keep.
        bitmap.recycle();

        return output;
    }
    /**
     * Overwrites the 'msst' merchant value with the text "null", then always opens LoginActivity
     * and finishes this activity. The 'session' mode adds a toast saying the session has ended.
     * 'logout' and any other mode go to the login screen with no message.
     */
    private void resetSession(String sMode) {

        String sLogs= MerchantHelper.resetSessionData(TagihanMenu.this,"msst","null");
        Log.d("TPLOGS","MainActivity.resetSession sLogs "+sLogs);
        if(sMode.equals("logout")){

        }else if(sMode.equals("session")){
            Toast.makeText(TagihanMenu.this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }

        // finish() is called after startActivity so this menu is not left under the login screen.
        Intent inteMain = new Intent(TagihanMenu.this, LoginActivity.class);
        startActivity(inteMain);
        finish();
    }

    /**
     * Fills the header from two rows of tabel_setting and from merchant data. When the
     * 'foto_profil' row has a blob in column 7, it is decoded and rounded; a missing row or a null
     * blob falls back to the image_pp drawable. The 'saldo' row's column 1 becomes s_saldo. Each
     * query sits in its own try block, so a failed photo read still lets the balance load, and
     * each finally closes its cursor.
     */
    private void loadProfileAndBalance() {
        Log.d("SID","RUN");
        try{
            // The raw query takes no arguments, so the kode filter is fixed text inside the SQL.
            String selectQuery = "SELECT * FROM tabel_setting WHERE kode ='foto_profil'";
            c_foto = database.rawQuery(selectQuery, null);
            // moveToFirst positions the cursor on row 0 before the reads below. On an empty result
            // getCount is 0 and those reads are skipped.
            c_foto.moveToFirst();

            if(c_foto.getCount()>0){
                // Column 7 is read by position, so this depends on the column order of
                // tabel_setting.
                if(!c_foto.isNull(7)){
                    Log.d("SID","c_foto is not Null");
                    byte[] blob_foto = c_foto.getBlob(7);
                    // decodeByteArray returns null for bytes it cannot decode, and toRoundBitmap
                    // needs a non-null bitmap.
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(blob_foto, 0, blob_foto.length);
                    c_imageview.setImageBitmap(toRoundBitmap(decodedByte));
                    try{
                        String FOTO_PROFILE = MerchantHelper.getMerchantData(TagihanMenu.this,"fp");
                        Log.d("USERACCOUNT","FOTO " +FOTO_PROFILE);
                        // A remote photo is loaded only when the 'fp' URL contains either of the
                        // two host markers, and replaceBaseUrl rewrites it first.
                        if(FOTO_PROFILE.contains("tokopintar")||(FOTO_PROFILE.contains("bersama"))){
                            FOTO_PROFILE =MerchantHelper.replaceBaseUrl(TagihanMenu.this,FOTO_PROFILE);
                            // Picasso loads asynchronously into the same view. Unless Picasso
                            // already has the image in memory, the placeholder replaces the local
                            // blob image while loading, and the circle-cropped remote image
                            // replaces the placeholder when the load is done.
                            Picasso.get()
                                    .load(FOTO_PROFILE)
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(c_imageview);

                        }else{
                            Log.d("USERACCOUNT","FOTO NOT LOAD " + FOTO_PROFILE);
                        }
                    }catch (Exception e){
                        Log.d("USERACCOUNT","FOTO MainActivity ERR");
                    }


                }else {
                    Log.d("SID","c_foto isNull");
                    // Default avatar used when the row exists but its photo column is null.
                    Bitmap icons_profile = BitmapFactory.decodeResource(getResources(),R.drawable.image_pp);
                    c_imageview.setImageBitmap(toRoundBitmap(icons_profile));

                }
            }else{
                Log.d("SID","c_foto<0");
                // The same default avatar is used when no 'foto_profil' row exists at all.
                Bitmap icons_profile = BitmapFactory.decodeResource(getResources(),R.drawable.image_pp);
                c_imageview.setImageBitmap(toRoundBitmap(icons_profile));

            }
        }catch (Exception e){
            Log.d("SID",e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when decoding or rounding throws.
            if (c_foto != null) c_foto.close();
        }
        try{
            // The second query runs whether or not the photo step succeeded.
            String selectQuery = "SELECT * FROM tabel_setting WHERE kode ='saldo'";
            c_saldo = database.rawQuery(selectQuery, null);
            c_saldo.moveToFirst();
            if(c_saldo.getCount()>0){
                Log.d("SID","saldo>0");
                // Column 1 is taken as the balance text by position.
                s_saldo = c_saldo.getString(1);
            }
        }catch(Exception e){
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            if (c_saldo != null) c_saldo.close();
        }
        // These reads do not depend on either query and still run when both queries failed.
        s_name = MerchantHelper.getDatabaseString(TagihanMenu.this,"nama");
        s_nohp = MerchantHelper.getDatabaseString(TagihanMenu.this,"hp");
        s_pin = MerchantHelper.getDatabaseString(TagihanMenu.this,"pin");

        s_nama_toko = MerchantHelper.getDatabaseString(TagihanMenu.this,"nama_toko");
        s_alamat_toko = MerchantHelper.getDatabaseString(TagihanMenu.this,"alamat_toko");

        // Name and phone are shown before the balance check, so they appear even when no balance
        // row exists.
        c_textview2.setText(s_name);
        c_textview3.setText(s_nohp);
        // Without a 'saldo' row, the balance view keeps whatever text it already has.
        if (s_saldo == null) return;
        // s_saldo must be numeric text. Double.parseDouble throws NumberFormatException otherwise,
        // and nothing in this method catches it.
        double dsaldo = Double.parseDouble(s_saldo);

        // The US number format groups thousands with commas and keeps up to three fraction digits,
        // whatever the device locale. Example: "1500000" gives "Rp. 1,500,000" and "2500.5" gives
        // "Rp. 2,500.5".
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);


        String format = "Rp. "+decimalFormat.format(dsaldo);
        c_textview4.setText(format);
    }

    /**
     * Builds the bill tiles from nine parallel arrays, where index i of every array describes tile
     * i, so all arrays must keep the same length and order. The kode values are what the tile
     * click listener parses and switches on. Example: the sixth entry, kode 7, opens
     * TagihanMasBro. Every tile is passed as enabled and with an active product status.
     */
    private void setupMenuGrid() {
        String[] s_kode = {"1","2","3","4","6","7","8","9","11"};
        String[] s_nama = {"Loket PLN","Loket Air Bersih","BPJS Kesehatan","Telkom Indonesia","Telco Pasca Bayar","masBro","Multi Finance","Tagihan Internet & TV","Tagihan PGN"};
        String[] s_info = {"Pembayaran Tagihan Listrik","Pembayaran Tagihan Air","Pembayaran Tagihan BPJS","Pembayaran Tagihan Telepon","Pembayaran Tagihan Operator Seluler","Pembayaran tagihan masBro","Pembayaran Tagihan Multifinance","Pembayaran Tagihan Internet & TV","Pembayaran Tagihan PGN"};
        String[] s_menu_name = {"tagihan_pln","tagihan_air","tagihan_bpjs","tagihan_telkom","tagihan_telcopasca","mas_bro","tagihan_multifinance","tagihan_internet","tagihan_pgn"};
        String[] s_is_enable = {"TRUE","TRUE","TRUE","TRUE","TRUE","TRUE","TRUE","TRUE","TRUE"};
        String[] s_icon_text = {"LPN","PDAM","BPJS","TELKOM","TELCO","MASBRO","MF","INTERNET","PGN"};
        String[] s_nama_provider = {"HPLNPASCA","MENU_PRODUCT_AIR","ASRBPJSKES","TLKMTELEPON","MENU_PRODUCT_TELCO","MENU_PRODUCT_MASBRO","MENU_PRODUCT_MF","MENU_PRODUCT_INTERNET","GASALAMPGN"};
        String[] s_status_product = {"TRUE","TRUE","TRUE","TRUE","TRUE","TRUE","TRUE","TRUE","TRUE"};

        // BannerAdapter receives the arrays in this argument order. Swapping two arrays would put
        // values in the wrong hidden fields that the click listener reads back.
        BannerAdapter adapterViewAndroid = new BannerAdapter(TagihanMenu.this,s_kode,s_nama,s_info,s_menu_name,s_is_enable,s_icon_text,s_nama_provider,s_status_product);
        mydenom.setAdapter(adapterViewAndroid);
    }

    /**
     * Returns to MainActivity and finishes this screen, but only when the clicked view is
     * btn_home; any other view passed in is ignored.
     */
    public void Home(View v){
        if(v.getId()==R.id.btn_home){
            Intent inte = new Intent(TagihanMenu.this, MainActivity.class);
            startActivity(inte);
            finish();
        }
    }


    /**
     * Reads home_internal once, then opens the screen for the item id. Some items finish this
     * activity and others leave it on the back stack. nav_favorite and nav_deptrans do nothing
     * beyond closing the drawer. Every path returns true, so the tapped item is shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Set when a top-up or transfer dialog is shown, so finish() is skipped and the dialog
        // keeps the activity it belongs to.
        boolean dialogShown = false;
        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();
        Intent inte;
        // Starts empty so the later lookups still have an object to search if reading the file
        // fails.
        JSONObject mJsonMain = new JSONObject();
        try{
            // A failed read shows an OK-only alert but does not stop the handler, and the selected
            // item is still processed with the empty object.
            mJsonMain = JsonFileUtil.readJsonFile(TagihanMenu.this, "home_internal");
        }catch (Exception e){
            // The alert title asks the user to refresh or log in again, and its OK button only
            // dismisses it.
            android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(TagihanMenu.this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                        }
                    });
            alertDialog.show();
        }
        // Home, profile, notifications, settings, mutasi, transaksi and agent finish this activity
        // after starting their screen. The two document items, point, recap, price list, purchase,
        // order, check and FAQ items leave it open underneath.
        if (id == R.id.nav_home) {
            inte = new Intent(TagihanMenu.this, MainActivity.class);
            startActivity(inte);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        }else if (id == R.id.nav_profile) {
            inte = new Intent(TagihanMenu.this, UserAccount.class);
            startActivity(inte);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if(id ==R.id.nav_notif){
            inte = new Intent(TagihanMenu.this, Notifications.class);
            startActivity(inte);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            Intent inteFav = new Intent(TagihanMenu.this, DokumenUpdate.class);
            startActivity(inteFav);
            drawer.closeDrawer(GravityCompat.START);
        }else if (id == R.id.nav_ksp) {
            Intent inteFav = new Intent(TagihanMenu.this, DokumenKesepahaman.class);
            startActivity(inteFav);
            drawer.closeDrawer(GravityCompat.START);
        }else if (id == R.id.nav_favorite) {
        } else if (id == R.id.nav_pengaturan) {
            inte = new Intent(TagihanMenu.this,Setting.class);
            startActivity(inte);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        }else if (id == R.id.nav_topup) {
            // Top-up is gated on the first CUSTOMER record's status_upgrade, compared ignoring
            // case. approved opens TopupVirtualAccount, proses shows an information dialog, reject
            // offers the upgrade form, and any other value opens top-up just as approved does.
            // Each branch repeats the lookup instead of storing it.
            try {
                if(JsonFileUtil.findDetailArray(TagihanMenu.this, mJsonMain, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")){
                    inte = new Intent(TagihanMenu.this, TopupVirtualAccount.class);
                    // Passes jenis_data=manual_topup, the same extra used on every path that opens
                    // top-up.
                    inte.putExtra("jenis_data", "manual_topup");
                    startActivity(inte);
                }else if(JsonFileUtil.findDetailArray(TagihanMenu.this, mJsonMain, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){

                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(TagihanMenu.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try{
                        // The record's pesan_upgrade text is preferred. When reading it throws, a
                        // fixed message about waiting for the upgrade review is used instead.
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(TagihanMenu.this, mJsonMain, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }catch (Exception e){
                        alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");

                    }
                    alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "OKE",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();

                                }
                            });
                    alertDialog.show();
                    dialogShown = true;

                }else if(JsonFileUtil.findDetailArray(TagihanMenu.this, mJsonMain, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(TagihanMenu.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try{
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(TagihanMenu.this, mJsonMain, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }catch (Exception e){
                        // Fallback message used when the record's pesan_upgrade cannot be read for
                        // a rejected upgrade.
                        alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");

                    }
                    // Ya opens UserAccountUpdate with the fixed extras below. This activity stays
                    // open underneath because dialogShown is true.
                    alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Ya",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                    Intent inteUpgrade = new Intent(TagihanMenu.this, UserAccountUpdate.class);
                                    inteUpgrade.putExtra("tipe","0");
                                    inteUpgrade.putExtra("title", "Pengajuan Upgrade");
                                    inteUpgrade.putExtra("description", "-");
                                    inteUpgrade.putExtra("req_data", "0");
                                    startActivity(inteUpgrade);

                                }
                            });
                    // Tidak only dismisses the dialog, and the user stays on this menu.
                    alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "Tidak",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();

                                }
                            });
                    alertDialog.show();
                    dialogShown = true;
                }else{
                    inte = new Intent(TagihanMenu.this, TopupVirtualAccount.class);
                    inte.putExtra("jenis_data", "manual_topup");
                    startActivity(inte);
                }
            }catch(Exception e) {
                inte = new Intent(TagihanMenu.this, TopupVirtualAccount.class);
                inte.putExtra("jenis_data", "manual_topup");
                startActivity(inte);
            }


            drawer.closeDrawer(GravityCompat.START);
            // finish() runs only when no dialog was shown; otherwise it would close the activity
            // the dialog belongs to.
            if (!dialogShown) finish();
        }else if (id == R.id.nav_transfer) {
            // Same status_upgrade gate as top-up, with TransferMenu as the target for approved,
            // unrecognised and failed lookups.
            try{
                if(JsonFileUtil.findDetailArray(TagihanMenu.this, mJsonMain, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")){
                    inte = new Intent(TagihanMenu.this, TransferMenu.class);
                    startActivity(inte);
                }else if(JsonFileUtil.findDetailArray(TagihanMenu.this, mJsonMain, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){

                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(TagihanMenu.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try{
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(TagihanMenu.this, mJsonMain, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }catch (Exception e){
                        alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");

                    }
                    alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "OKE",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();

                                }
                            });
                    alertDialog.show();
                    dialogShown = true;

                }else if(JsonFileUtil.findDetailArray(TagihanMenu.this, mJsonMain, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(TagihanMenu.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try{
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(TagihanMenu.this, mJsonMain, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }catch (Exception e){
                        alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");

                    }
                    alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Ya",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                    Intent inteUpgrade = new Intent(TagihanMenu.this, UserAccountUpdate.class);
                                    inteUpgrade.putExtra("tipe","0");
                                    inteUpgrade.putExtra("title", "Pengajuan Upgrade");
                                    inteUpgrade.putExtra("description", "-");
                                    inteUpgrade.putExtra("req_data", "0");
                                    startActivity(inteUpgrade);

                                }
                            });
                    alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "Tidak",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    dialog.dismiss();

                                }
                            });
                    alertDialog.show();
                    dialogShown = true;
                }else{
                    inte = new Intent(TagihanMenu.this, TransferMenu.class);
                    startActivity(inte);
                }
            }catch (Exception e){
                // A lookup that throws opens TransferMenu without the gate.
                inte = new Intent(TagihanMenu.this, TransferMenu.class);
                startActivity(inte);
            }

            drawer.closeDrawer(GravityCompat.START);
            // Same rule as top-up: this activity stays alive while one of the status dialogs is on
            // screen.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_mutasi) {
            inte = new Intent(TagihanMenu.this, RiwayatTPMutasi.class);
            startActivity(inte);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi_point) {
            inte = new Intent(TagihanMenu.this, RewardPointMutasi.class);
            // Opens RewardPointMutasi with the fixed tipe and data_point extras shown, and does
            // not finish this activity.
            inte.putExtra("tipe","POINT DISPLAY");
            inte.putExtra("data_point", "point_dsp");
            startActivity(inte);
            drawer.closeDrawer(GravityCompat.START);
        }else if (id == R.id.nav_transaksi) {
            inte = new Intent(TagihanMenu.this, RiwayatTPTransaksi.class);
            startActivity(inte);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        }else if (id == R.id.nav_mutasi_rekap) {
            inte = new Intent(TagihanMenu.this, RiwayatTPMutasiRekap.class);
            startActivity(inte);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_pricelist) {

            inte = new Intent(TagihanMenu.this, PriceList.class);
            startActivity(inte);
            drawer.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_deptrans) {
        }else if (id == R.id.nav_solrilin_transaksi || id == R.id.nav_solrilin_delivery
                || id == R.id.nav_solrilin_confirm_chat || id == R.id.nav_solrilin_admin){
            // All four purchase items open PurchaseActivity. Only the purchase_view extra differs,
            // and it is chosen from the item id.
            Intent inteSolrilin = new Intent(TagihanMenu.this, PurchaseActivity.class);

            if(id == R.id.nav_solrilin_transaksi){
                inteSolrilin.putExtra("purchase_view","purchase_transaction");
            }else if(id == R.id.nav_solrilin_delivery){
                inteSolrilin.putExtra("purchase_view","purchase_delivery");
            }else if(id == R.id.nav_solrilin_confirm_chat){
                inteSolrilin.putExtra("purchase_view","purchase_confirm");
            }else if(id == R.id.nav_solrilin_admin){
                inteSolrilin.putExtra("purchase_view","purchase_admin");
            }

            startActivity(inteSolrilin);
            // closeDrawers closes every open drawer, not just the start one.
            drawer.closeDrawers();

        }else if (id == R.id.nav_pesanan) {
            inte = new Intent(TagihanMenu.this, DaftarOrder.class);
            startActivity(inte);
            drawer.closeDrawer(GravityCompat.START);
        }else if (id == R.id.nav_check) {
            inte = new Intent(TagihanMenu.this, RiwayatCheckStatus.class);
            startActivity(inte);
            drawer.closeDrawer(GravityCompat.START);
        }else if (id == R.id.nav_agent) {
            inte = new Intent(TagihanMenu.this, AgentMaps.class);
            startActivity(inte);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        }else if (id == R.id.nav_faq) {

            inte = new Intent(TagihanMenu.this, Support.class);
            startActivity(inte);
            drawer.closeDrawer(GravityCompat.START);
        }else if (id == R.id.logout) {
            // Logout asks for confirmation first. Ya clears the session through resetSession in
            // logout mode, with no toast, and Tidak only dismisses the dialog.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(TagihanMenu.this);
            alertDialog.setCancelable(true);
            alertDialog.setMessage("Apakah anda yakin logout dari aplikasi?");
            alertDialog.setPositiveButton("Ya",	new DialogInterface.OnClickListener() {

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
            // The confirmation dialog stays on screen after the drawer closes, and the session is
            // not touched until Ya is pressed.
            drawer.closeDrawer(GravityCompat.START);
        }

        // Closes the start drawer once more for every item, including ids with no branch or an
        // empty one.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Setup follows a fixed order. The layout comes first so findViewById works, the toolbar comes
     * before getSupportActionBar so there is an action bar to configure, the database helpers come
     * before loadProfileAndBalance, and the views are found before the header and grid are filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtains the analytics instance; the returned object is not kept in a field.
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.tagihanmenu_main);
        new MaintenanceChecker(this).checkMaintenance();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation button to the drawer, and syncState sets its
        // indicator to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        ActionBar actionbar = getSupportActionBar();
        // getSupportActionBar is non-null here because setSupportActionBar ran above. The title is
        // hidden and the my_action_bar layout is shown in its place.
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        dbHelper = new DatabaseHelper(this);
        dataSyncHelper = new DataSyncHelper(this);
        dataSyncHelper.open();
        // The database field must be set here, before loadProfileAndBalance queries it at the end
        // of onCreate.
        database =dbHelper.getReadableDatabase();

        // Initialize merchant preferences
        sessionHelper = new MerchantHelper(this);
        // Cek session on startup
        cekSessionTime();

        // If the session check above reset the session, finish() has already been called, but
        // onCreate still continues through these lookups.
        c_textview2 = (TextView) findViewById(R.id.textView2);
        c_textview3 = (TextView) findViewById(R.id.textView3);
        c_textview4 = (TextView) findViewById(R.id.textView4);
        c_imageview = (ImageView) findViewById(R.id.imageView_round);
        mydenom = (GridView) findViewById(R.id.gridDenom);

        // The JSON returned here is not kept; the drawer handler reads home_internal again on each
        // selection.
        JsonFileUtil.readJsonFile(TagihanMenu.this, "home_internal");

        // Each tile carries its data in hidden TextViews, and the listener reads them back, parses
        // the kode and switches on it. Text that is not numeric makes Integer.parseInt throw, and
        // a numeric kode with no matching case opens nothing.
        mydenom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String s_kode = ((TextView)view.findViewById(R.id.android_gridview_kode)).getText().toString();
                int int_kode = Integer.parseInt(s_kode);
                String s_nama = ((TextView)view.findViewById(R.id.android_gridview_nama)).getText().toString();
                String s_info = ((TextView)view.findViewById(R.id.android_gridview_info)).getText().toString();


                String s_enable = ((TextView)view.findViewById(R.id.android_gridview_enable)).getText().toString();
                String s_icon_text = ((TextView)view.findViewById(R.id.android_gridview_icon_text)).getText().toString();
                String s_nama_provider = ((TextView)view.findViewById(R.id.android_gridview_nama_provider)).getText().toString();
                String s_kode_product = ((TextView)view.findViewById(R.id.android_gridview_kode_product)).getText().toString();
                String s_status_product = ((TextView)view.findViewById(R.id.android_gridview_status_product)).getText().toString();


                Log.d("MenuTagihan","s_kode "+s_kode);
                Log.d("MenuTagihan","kode "+int_kode);
                Intent intDeno;
                // Every case follows one pattern. If sessionHelper.checkReviewKtp passes, the
                // screen opens; if the check returns false, the upgrade dialog is shown; if the
                // check throws, the screen opens anyway. Cases 1 to 11 pass all eight tile fields
                // as S_* extras.
                switch (int_kode) {

                    // LoketTagihan receives no extras, unlike the screens opened by every other
                    // case.
                    case 0:
                        try{
							if (sessionHelper.checkReviewKtp(TagihanMenu.this)) {
								intDeno = new Intent(TagihanMenu.this, LoketTagihan.class);
								startActivity(intDeno);
							} else {
								sessionHelper.showUpgradeDialog();
							}
                        }catch (Exception e){
                            intDeno = new Intent(TagihanMenu.this, LoketTagihan.class);
                            startActivity(intDeno);
                        }

                        break;
                    case 1://PLN
                        try{
							if (sessionHelper.checkReviewKtp(TagihanMenu.this)) {
								intDeno = new Intent(TagihanMenu.this, TagihanListrik.class);
								intDeno.putExtra("S_KODE",s_kode);
								intDeno.putExtra("S_NAMA",s_nama);
								intDeno.putExtra("S_INFO",s_info);
								intDeno.putExtra("S_ENABLE",s_enable);
								intDeno.putExtra("S_ICON_TEXT",s_icon_text);
								intDeno.putExtra("S_NAMA_PROVIDER",s_nama_provider);
								intDeno.putExtra("S_KODE_PRODUCT",s_kode_product);
								intDeno.putExtra("S_STATUS_PRODUCT",s_status_product);
								startActivity(intDeno);
							} else {
								sessionHelper.showUpgradeDialog();
							}
						}catch (Exception e){
                            intDeno = new Intent(TagihanMenu.this, TagihanListrik.class);
                            intDeno.putExtra("S_KODE",s_kode);
                            intDeno.putExtra("S_NAMA",s_nama);
                            intDeno.putExtra("S_INFO",s_info);
                            intDeno.putExtra("S_ENABLE",s_enable);
                            intDeno.putExtra("S_ICON_TEXT",s_icon_text);
                            intDeno.putExtra("S_NAMA_PROVIDER",s_nama_provider);
                            intDeno.putExtra("S_KODE_PRODUCT",s_kode_product);
                            intDeno.putExtra("S_STATUS_PRODUCT",s_status_product);
                            startActivity(intDeno);
                        }
                        break;
                    case 2://AIR
                        // Only this case logs every tile field before opening its screen.
                        Log.d("TAG_MENU","int_kode "+int_kode
                                +" s_nama "+s_nama
                                +" s_info "+s_info
                                +" s_enable "+s_enable
                                +" s_icon_text "+s_icon_text
                                +" s_nama_provider "+s_nama_provider
                                +" s_kode_product "+s_kode_product
                                +" s_status_product "+s_status_product);
                        try{
							if (sessionHelper.checkReviewKtp(TagihanMenu.this)) {
								intDeno = new Intent(TagihanMenu.this, TagihanAir.class);
								intDeno.putExtra("S_KODE",s_kode);
								intDeno.putExtra("S_NAMA",s_nama);
								intDeno.putExtra("S_INFO",s_info);
								intDeno.putExtra("S_ENABLE",s_enable);
								intDeno.putExtra("S_ICON_TEXT",s_icon_text);
								intDeno.putExtra("S_NAMA_PROVIDER",s_nama_provider);
								intDeno.putExtra("S_KODE_PRODUCT",s_kode_product);
								intDeno.putExtra("S_STATUS_PRODUCT",s_status_product);
								startActivity(intDeno);
							} else {
								sessionHelper.showUpgradeDialog();
							}
                        }catch(Exception e){
                            intDeno = new Intent(TagihanMenu.this, TagihanAir.class);
                            intDeno.putExtra("S_KODE",s_kode);
                            intDeno.putExtra("S_NAMA",s_nama);
                            intDeno.putExtra("S_INFO",s_info);
                            intDeno.putExtra("S_ENABLE",s_enable);
                            intDeno.putExtra("S_ICON_TEXT",s_icon_text);
                            intDeno.putExtra("S_NAMA_PROVIDER",s_nama_provider);
                            intDeno.putExtra("S_KODE_PRODUCT",s_kode_product);
                            intDeno.putExtra("S_STATUS_PRODUCT",s_status_product);
                            startActivity(intDeno);
                        }

                        break;
                    case 3://BPJS
                        try{
							if (sessionHelper.checkReviewKtp(TagihanMenu.this)) {
								intDeno = new Intent(TagihanMenu.this, TagihanBpjs.class);
								intDeno.putExtra("S_KODE",s_kode);
								intDeno.putExtra("S_NAMA",s_nama);
								intDeno.putExtra("S_INFO",s_info);
								intDeno.putExtra("S_ENABLE",s_enable);
								intDeno.putExtra("S_ICON_TEXT",s_icon_text);
								intDeno.putExtra("S_NAMA_PROVIDER",s_nama_provider);
								intDeno.putExtra("S_KODE_PRODUCT",s_kode_product);
								intDeno.putExtra("S_STATUS_PRODUCT",s_status_product);
								startActivity(intDeno);
							} else {
								sessionHelper.showUpgradeDialog();
							}
                        }catch (Exception e){
                            intDeno = new Intent(TagihanMenu.this, TagihanBpjs.class);
                            intDeno.putExtra("S_KODE",s_kode);
                            intDeno.putExtra("S_NAMA",s_nama);
                            intDeno.putExtra("S_INFO",s_info);
                            intDeno.putExtra("S_ENABLE",s_enable);
                            intDeno.putExtra("S_ICON_TEXT",s_icon_text);
                            intDeno.putExtra("S_NAMA_PROVIDER",s_nama_provider);
                            intDeno.putExtra("S_KODE_PRODUCT",s_kode_product);
                            intDeno.putExtra("S_STATUS_PRODUCT",s_status_product);
                            startActivity(intDeno);
                        }

                        break;
                    case 4://TELEPON
                        try{
							if (sessionHelper.checkReviewKtp(TagihanMenu.this)) {
								intDeno = new Intent(TagihanMenu.this, TagihanTlp.class);
								intDeno.putExtra("S_KODE",s_kode);
								intDeno.putExtra("S_NAMA",s_nama);
								intDeno.putExtra("S_INFO",s_info);
								intDeno.putExtra("S_ENABLE",s_enable);
								intDeno.putExtra("S_ICON_TEXT",s_icon_text);
								intDeno.putExtra("S_NAMA_PROVIDER",s_nama_provider);
								intDeno.putExtra("S_KODE_PRODUCT",s_kode_product);
								intDeno.putExtra("S_STATUS_PRODUCT",s_status_product);
								startActivity(intDeno);
							} else {
								sessionHelper.showUpgradeDialog();
							}
						}catch(Exception e){
                            intDeno = new Intent(TagihanMenu.this, TagihanTlp.class);
                            intDeno.putExtra("S_KODE",s_kode);
                            intDeno.putExtra("S_NAMA",s_nama);
                            intDeno.putExtra("S_INFO",s_info);
                            intDeno.putExtra("S_ENABLE",s_enable);
                            intDeno.putExtra("S_ICON_TEXT",s_icon_text);
                            intDeno.putExtra("S_NAMA_PROVIDER",s_nama_provider);
                            intDeno.putExtra("S_KODE_PRODUCT",s_kode_product);
                            intDeno.putExtra("S_STATUS_PRODUCT",s_status_product);
                            startActivity(intDeno);
                        }
                        break;
                    case 5://SPEEDY
                        try{
							if (sessionHelper.checkReviewKtp(TagihanMenu.this)) {
								intDeno = new Intent(TagihanMenu.this, TagihanSpeedy.class);
								intDeno.putExtra("S_KODE",s_kode);
								intDeno.putExtra("S_NAMA",s_nama);
								intDeno.putExtra("S_INFO",s_info);
								intDeno.putExtra("S_ENABLE",s_enable);
								intDeno.putExtra("S_ICON_TEXT",s_icon_text);
								intDeno.putExtra("S_NAMA_PROVIDER",s_nama_provider);
								intDeno.putExtra("S_KODE_PRODUCT",s_kode_product);
								intDeno.putExtra("S_STATUS_PRODUCT",s_status_product);
								startActivity(intDeno);
							} else {
								sessionHelper.showUpgradeDialog();
							}
						}catch (Exception e){
                            intDeno = new Intent(TagihanMenu.this, TagihanSpeedy.class);
                            intDeno.putExtra("S_KODE",s_kode);
                            intDeno.putExtra("S_NAMA",s_nama);
                            intDeno.putExtra("S_INFO",s_info);
                            intDeno.putExtra("S_ENABLE",s_enable);
                            intDeno.putExtra("S_ICON_TEXT",s_icon_text);
                            intDeno.putExtra("S_NAMA_PROVIDER",s_nama_provider);
                            intDeno.putExtra("S_KODE_PRODUCT",s_kode_product);
                            intDeno.putExtra("S_STATUS_PRODUCT",s_status_product);
                            startActivity(intDeno);
                        }

                        break;
                    case 6://PASCABAYAR
                        try{
							if (sessionHelper.checkReviewKtp(TagihanMenu.this)) {
								intDeno = new Intent(TagihanMenu.this, TelcoPascaMenu.class);
								intDeno.putExtra("S_KODE",s_kode);
								intDeno.putExtra("S_NAMA",s_nama);
								intDeno.putExtra("S_INFO",s_info);
								intDeno.putExtra("S_ENABLE",s_enable);
								intDeno.putExtra("S_ICON_TEXT",s_icon_text);
								intDeno.putExtra("S_NAMA_PROVIDER",s_nama_provider);
								intDeno.putExtra("S_KODE_PRODUCT",s_kode_product);
								intDeno.putExtra("S_STATUS_PRODUCT",s_status_product);
								startActivity(intDeno);
							} else {
								sessionHelper.showUpgradeDialog();
							}
						}catch (Exception e){
                            intDeno = new Intent(TagihanMenu.this, TelcoPascaMenu.class);
                            intDeno.putExtra("S_KODE",s_kode);
                            intDeno.putExtra("S_NAMA",s_nama);
                            intDeno.putExtra("S_INFO",s_info);
                            intDeno.putExtra("S_ENABLE",s_enable);
                            intDeno.putExtra("S_ICON_TEXT",s_icon_text);
                            intDeno.putExtra("S_NAMA_PROVIDER",s_nama_provider);
                            intDeno.putExtra("S_KODE_PRODUCT",s_kode_product);
                            intDeno.putExtra("S_STATUS_PRODUCT",s_status_product);
                            startActivity(intDeno);
                        }

                        break;
                    case 7:
                        try{
							if (sessionHelper.checkReviewKtp(TagihanMenu.this)) {
								intDeno = new Intent(TagihanMenu.this, TagihanMasBro.class);
								intDeno.putExtra("S_KODE",s_kode);
								intDeno.putExtra("S_NAMA",s_nama);
								intDeno.putExtra("S_INFO",s_info);
								intDeno.putExtra("S_ENABLE",s_enable);
								intDeno.putExtra("S_ICON_TEXT",s_icon_text);
								intDeno.putExtra("S_NAMA_PROVIDER",s_nama_provider);
								intDeno.putExtra("S_KODE_PRODUCT",s_kode_product);
								intDeno.putExtra("S_STATUS_PRODUCT",s_status_product);
								startActivity(intDeno);
							} else {
								sessionHelper.showUpgradeDialog();
							}
						}catch(Exception e){
                            intDeno = new Intent(TagihanMenu.this, TagihanMasBro.class);
                            intDeno.putExtra("S_KODE",s_kode);
                            intDeno.putExtra("S_NAMA",s_nama);
                            intDeno.putExtra("S_INFO",s_info);
                            intDeno.putExtra("S_ENABLE",s_enable);
                            intDeno.putExtra("S_ICON_TEXT",s_icon_text);
                            intDeno.putExtra("S_NAMA_PROVIDER",s_nama_provider);
                            intDeno.putExtra("S_KODE_PRODUCT",s_kode_product);
                            intDeno.putExtra("S_STATUS_PRODUCT",s_status_product);
                            startActivity(intDeno);
                        }

                        break;
                    case 8://MULTIFINANCE
                        try{
							if (sessionHelper.checkReviewKtp(TagihanMenu.this)) {
								intDeno = new Intent(TagihanMenu.this, MultiFinanceMenu.class);
								intDeno.putExtra("S_KODE",s_kode);
								intDeno.putExtra("S_NAMA",s_nama);
								intDeno.putExtra("S_INFO",s_info);
								intDeno.putExtra("S_ENABLE",s_enable);
								intDeno.putExtra("S_ICON_TEXT",s_icon_text);
								intDeno.putExtra("S_NAMA_PROVIDER",s_nama_provider);
								intDeno.putExtra("S_KODE_PRODUCT",s_kode_product);
								intDeno.putExtra("S_STATUS_PRODUCT",s_status_product);
								startActivity(intDeno);
							} else {
								sessionHelper.showUpgradeDialog();
							}
                        }catch(Exception e){
                            intDeno = new Intent(TagihanMenu.this, MultiFinanceMenu.class);
                            intDeno.putExtra("S_KODE",s_kode);
                            intDeno.putExtra("S_NAMA",s_nama);
                            intDeno.putExtra("S_INFO",s_info);
                            intDeno.putExtra("S_ENABLE",s_enable);
                            intDeno.putExtra("S_ICON_TEXT",s_icon_text);
                            intDeno.putExtra("S_NAMA_PROVIDER",s_nama_provider);
                            intDeno.putExtra("S_KODE_PRODUCT",s_kode_product);
                            intDeno.putExtra("S_STATUS_PRODUCT",s_status_product);
                            startActivity(intDeno);
                        }

                        break;
                    case 9://INTERNET DAN TV
                        try{
							if (sessionHelper.checkReviewKtp(TagihanMenu.this)) {
								intDeno = new Intent(TagihanMenu.this, InternetMenu.class);
								intDeno.putExtra("S_KODE",s_kode);
								intDeno.putExtra("S_NAMA",s_nama);
								intDeno.putExtra("S_INFO",s_info);
								intDeno.putExtra("S_ENABLE",s_enable);
								intDeno.putExtra("S_ICON_TEXT",s_icon_text);
								intDeno.putExtra("S_NAMA_PROVIDER",s_nama_provider);
								intDeno.putExtra("S_KODE_PRODUCT",s_kode_product);
								intDeno.putExtra("S_STATUS_PRODUCT",s_status_product);
								startActivity(intDeno);
							} else {
								sessionHelper.showUpgradeDialog();
							}
						}catch (Exception e){
                            intDeno = new Intent(TagihanMenu.this, InternetMenu.class);
                            intDeno.putExtra("S_KODE",s_kode);
                            intDeno.putExtra("S_NAMA",s_nama);
                            intDeno.putExtra("S_INFO",s_info);
                            intDeno.putExtra("S_ENABLE",s_enable);
                            intDeno.putExtra("S_ICON_TEXT",s_icon_text);
                            intDeno.putExtra("S_NAMA_PROVIDER",s_nama_provider);
                            intDeno.putExtra("S_KODE_PRODUCT",s_kode_product);
                            intDeno.putExtra("S_STATUS_PRODUCT",s_status_product);
                            startActivity(intDeno);
                        }

                        break;
                    // Kode 11 matches the last grid entry; the switch has no case 10.
                    case 11://PGN
                        try{
							if (sessionHelper.checkReviewKtp(TagihanMenu.this)) {
								intDeno = new Intent(TagihanMenu.this, TagihanPgn.class);
								intDeno.putExtra("S_KODE",s_kode);
								intDeno.putExtra("S_NAMA",s_nama);
								intDeno.putExtra("S_INFO",s_info);
								intDeno.putExtra("S_ENABLE",s_enable);
								intDeno.putExtra("S_ICON_TEXT",s_icon_text);
								intDeno.putExtra("S_NAMA_PROVIDER",s_nama_provider);
								intDeno.putExtra("S_KODE_PRODUCT",s_kode_product);
								intDeno.putExtra("S_STATUS_PRODUCT",s_status_product);
								startActivity(intDeno);
							} else {
								sessionHelper.showUpgradeDialog();
							}
						}catch(Exception e){
                            intDeno = new Intent(TagihanMenu.this, TagihanPgn.class);
                            intDeno.putExtra("S_KODE",s_kode);
                            intDeno.putExtra("S_NAMA",s_nama);
                            intDeno.putExtra("S_INFO",s_info);
                            intDeno.putExtra("S_ENABLE",s_enable);
                            intDeno.putExtra("S_ICON_TEXT",s_icon_text);
                            intDeno.putExtra("S_NAMA_PROVIDER",s_nama_provider);
                            intDeno.putExtra("S_KODE_PRODUCT",s_kode_product);
                            intDeno.putExtra("S_STATUS_PRODUCT",s_status_product);
                            startActivity(intDeno);
                        }

                        break;
                }


            }
        });
        // Both calls run last because they need the views found and the database opened above.
        loadProfileAndBalance();
        setupMenuGrid();
    }

    /**
     * Rechecks the session whenever the screen returns to the foreground, so an expiry reached
     * while another screen was open sends the user to the login screen. On first launch this runs
     * right after the check in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Check session when returning to this activity
        cekSessionTime();
    }

    /**
     * Closes dataSyncHelper and then dbHelper, which owns the database queried in
     * loadProfileAndBalance, before passing on to super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        dataSyncHelper.close();
        dbHelper.close();
        super.onDestroy();
    }
}
