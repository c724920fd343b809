/*
 * Shows the Mini POS home screen: a grid of rows read from tabel_belanja, two buttons that open
 * ListBarang and MiniPos, and a navigation drawer whose header shows the merchant's name, phone,
 * balance and a circular profile photo taken from tabel_setting and MerchantHelper. onCreate
 * builds the toolbar and drawer, opens the helpers and a readable database, checks the stored
 * session expiry, then fills the grid and header. onResume refreshes the header and repeats the
 * session check. When the stored expiry has passed or cannot be parsed, or the user confirms
 * logout, resetSession clears the msst value through MerchantHelper and moves to LoginActivity.
 * Drawer items launch other screens, with top-up and transfer gated on the account's upgrade
 * status read from the home_internal JSON file.
 */
package lpi.myboss.Belanja.MiniPOS;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.solrilin.api.CircleTransform;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import binder.CursorImageBinder2;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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

import org.json.JSONObject;

/**
 * Receives drawer item taps itself, because onCreate registers this instance as the NavigationView
 * listener.
 */
public class MiniPosMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawerLayout; // Drawer
    /**
     * Found in onCreate after checkSession, so loadMenu and loadProfile must run after that lookup
     * or they write to null views.
     */
    TextView nameText, phoneText, balanceText,emptyText; // nama, nohp, saldo, pesan data kosong
    ImageView profileImage;
    GridView menuGrid; //Grid Menu
    /**
     * Readable database from dbHelper, opened in onCreate and closed in onDestroy after the
     * cursors that read from it.
     */
    SQLiteDatabase db; //Database
    /**
     * Kept as fields so onDestroy can close them; loadProfile closes and replaces profileCursor
     * and saldoCursor on each call, while menuCursor is set once by loadMenu.
     */
    Cursor menuCursor, profileCursor, saldoCursor;

    /**
     * Filled by loadProfile; balance stays null until a saldo row is found, and keeps its last
     * value when a later call finds no row.
     */
    String userName, userPhone, userPin, storeName, storeAddress, balance; //User Data
    Button listItemsButton;
    Button posButton;

    /**
     * Opened in onCreate and closed in onDestroy.
     */
    private DataSyncHelper appHelper;
    DatabaseHelper dbHelper;
    MerchantHelper prefs;

    /**
     * Ends the session when the stored msst expiry time is not later than now. Only the exact
     * string NULL skips the check; any other value is parsed as yyyy-MM-dd HH:mm:ss, and now must
     * be strictly before it, so an expiry equal to the current second also ends the session.
     */
    private void checkSession(){
        String msst = MerchantHelper.getMerchantData(this,"msst");

        if (!msst.equals("NULL")){
            Date c = new Date();

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Used only in the log lines below.
            String formattedDate = df.format(c);

            String string2 =msst;

            Date date2 = null;

            //formatting the dates in the same format
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                // A value in another layout, such as a date without its time part, throws here and
                // leaves date2 null.
                date2 = sdf2.parse(string2);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // date2 stays null when parsing fails, and that case is treated as an ended session.
            if(date2 != null && c.before(date2)){
                Log.d("TPLOGS","this.cekSessionTime Current Date " + formattedDate + " is before Date1 Login " + msst);

            }else{
                Log.d("TPLOGS","this.cekSessionTime Current Date " + formattedDate + " is after Date1 Login " + msst);
                // resetSession starts LoginActivity and calls finish, which does not stop the
                // caller, so onCreate or onResume still runs its remaining steps.
                resetSession("session");
            }
        }
    }

    /**
     * Returns a copy of the bitmap clipped to the oval inscribed in its bounds: an opaque oval is
     * drawn first, then SRC_IN keeps each source pixel only where that oval already has alpha. A
     * 100x100 image gives a circle of diameter 100, while a 200x100 image gives an ellipse. The
     * input is recycled, so callers must not use it afterwards, and a null input throws.
     */
    private Bitmap makeCircular(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only the opaque alpha of this color matters; SRC_IN replaces its color with the bitmap's
        // pixels.
        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Fully transparent background, so pixels outside the oval stay see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();

        return output;
    }

    /**
     * Binds every row of tabel_belanja, ordered by kode, to the grid. SimpleCursorAdapter needs an
     * _id column, which the rowid alias supplies. The four columns map in order onto the four view
     * ids of trsmenu_item, with CursorImageBinder2 set as the view binder. Any exception is only
     * printed.
     */
    private void loadMenu() {
        try {
            menuCursor = db.rawQuery("SELECT rowid as _id, kode, nama, info, icon FROM tabel_belanja ORDER BY kode ASC", null);

            SimpleCursorAdapter menuAdapter = new SimpleCursorAdapter(this, R.layout.trsmenu_item, menuCursor,
                    new String[]{"kode", "nama", "info", "icon"},
                    new int[]{R.id.tv_kode, R.id.tv_tagihan, R.id.tv_info,
                            R.id.imV});
            menuAdapter.setViewBinder(new CursorImageBinder2(this));
            // With zero rows the adapter is never attached, so only the message shows; menuCursor
            // stays open either way until onDestroy.
            if (menuAdapter.getCount() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tidak ada data transaksi");
            } else {
                menuGrid.setAdapter(menuAdapter);
                emptyText.setVisibility(View.INVISIBLE);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the msst session value through MerchantHelper, then always opens LoginActivity and
     * finishes this screen. The reason changes only the feedback: session shows a toast, while
     * logout and any other value show nothing.
     */
    private void resetSession(String reason){
        // reset session
        String sLogs = MerchantHelper.resetSessionData(this,"msst","null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);
        if (reason.equals("logout")){

        }else if(reason.equals("session")){
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }

        startActivity(new Intent(this, LoginActivity.class));
        finish();
        return;
    }

    /**
     * Refreshes the drawer header: the profile image from the foto_profil row of tabel_setting,
     * the balance from the saldo row, and name and phone from MerchantHelper. The image and
     * balance parts each have their own try, so a failure in one still lets the other and the text
     * labels run.
     */
    private void loadProfile() {
        Log.d("SID", "RUN");
        try {
            // Closing the previous cursor first matters because onCreate and onResume both call
            // this method.
            if (profileCursor != null) profileCursor.close();
            profileCursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            profileCursor.moveToFirst();
            if (profileCursor.getCount() > 0) {
                // Column 7 of the foto_profil row holds the image bytes; a null there falls back
                // to the bundled image_pp drawable.
                if (!profileCursor.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] imgBytes = profileCursor.getBlob(7);
                    // decodeByteArray returns null for bytes it cannot decode; makeCircular then
                    // throws, the outer catch logs it, and the image view keeps its previous
                    // picture.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
                    profileImage.setImageBitmap(makeCircular(bitmap));
                    //jika ada link image, coba load link image
                    try {
                        String fp = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO MainActivity " + fp);
                        // The remote image at fp is loaded only when fp contains either substring.
                        // Picasso loads it asynchronously and replaces the local circle once it
                        // arrives, and an exception in this block leaves the local image showing.
                        if (fp.contains("tokopintar") || fp.contains("bersama")) {
                                Picasso.get()
                                        .load(MerchantHelper.replaceBaseUrl(this, fp))
                                        .transform(new CircleTransform())
                                        .into(profileImage);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + fp);
                        }
                    } catch (Exception e) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                } else {
                    Log.d("SID", "c_foto isNull");
                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.drawable.image_pp);
                    profileImage.setImageBitmap(makeCircular(icon));
                }
            } else {
                Log.d("SID", "c_foto<0");
                Bitmap icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.image_pp);
                profileImage.setImageBitmap(makeCircular(icon));
            }

        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        try {
            if (saldoCursor != null) saldoCursor.close();
            saldoCursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            saldoCursor.moveToFirst();
            if (saldoCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                // Column 1 of the saldo row holds the balance text; without that row, balance
                // keeps what an earlier call stored.
                balance = saldoCursor.getString(1);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        // Load User Data
        userName = MerchantHelper.getDatabaseString(this, "nama");
        userPhone = MerchantHelper.getDatabaseString(this, "hp");
        userPin = MerchantHelper.getDatabaseString(this, "pin");
        storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");

        // Set Nav Header Textview
        nameText.setText(userName);
        phoneText.setText(userPhone);
        // Name and phone are already set, so a missing balance only skips the balance label.
        if (balance == null) return;
        // This parse sits outside the try blocks, so balance must be a plain number here; a
        // non-numeric value throws out of loadProfile.
        double bal = Double.parseDouble(balance);
        DecimalFormat formatter1 = (DecimalFormat)
                NumberFormat.getNumberInstance(Locale.US);
        // Locale.US groups thousands with commas and uses a dot for decimals, up to three fraction
        // digits: 1500000 becomes Rp. 1,500,000 and 2500.75 becomes Rp. 2,500.75.
        String formattedBalance = "Rp. " + formatter1.format(bal);
        balanceText.setText(formattedBalance);

    }

    /**
     * Opens MainActivity and finishes this screen only when the clicked view is btn_home; any
     * other view passed here does nothing.
     */
    public void Home (View v)
    {
        if (v.getId()==R.id.btn_home)
        {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }


    /**
     * Handles every drawer tap. It first reads the home_internal JSON file; on failure it shows an
     * error dialog yet still continues with the empty object created just before. Home, profile,
     * notifications, settings, mutation history, transaction history and agent finish this
     * activity after launching; the other items leave it on the back stack, and favorite and
     * deptrans launch nothing. Returning true marks the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        JSONObject customerData = new JSONObject();
        try {
            customerData = JsonFileUtil.readJsonFile(this, "home_internal");
        }catch (Exception e){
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
        Intent intentApps;
        // Stays null unless top-up or transfer shows a status dialog; those branches use it to
        // decide whether to finish.
        AlertDialog alertDialog = null;
        if (id == R.id.nav_home) {
            intentApps = new Intent(this, MainActivity.class);
            startActivity(intentApps);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_profile) {
            intentApps = new Intent(this, UserAccount.class);
            startActivity(intentApps);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_notif) {
            intentApps = new Intent(this, Notifications.class);
            startActivity(intentApps);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }else if (id == R.id.nav_doc) {
            intentApps = new Intent(this, DokumenUpdate.class);
            startActivity(intentApps);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) {
            intentApps = new Intent(this, DokumenKesepahaman.class);
            startActivity(intentApps);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_favorite) {
        } else if (id == R.id.nav_pengaturan) {
            intentApps = new Intent(this, Setting.class);
            startActivity(intentApps);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_topup) {
            try {
                // Reads status_upgrade of the first CUSTOMER entry, compared ignoring case:
                // approved opens TopupVirtualAccount, proses shows a notice, reject offers the
                // upgrade form, and any other value also opens TopupVirtualAccount. For example,
                // Approved or APPROVED both open top-up directly.
                if (JsonFileUtil.findDetailArray(this, customerData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    intentApps = new Intent(this, TopupVirtualAccount.class);
                    intentApps.putExtra("jenis_data", "manual_topup");
                    startActivity(intentApps);
                } else {
                    if (JsonFileUtil.findDetailArray(this, customerData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try {
                            // The pesan_upgrade text from the JSON is preferred; the fixed message
                            // is used only when reading it throws.
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(this, customerData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        }catch (Exception e){
                            alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });

                        alertDialog.show();
                    } else {
                        if (JsonFileUtil.findDetailArray(this, customerData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                            alertDialog = new AlertDialog.Builder(this).create();
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle("Layanan Tidak Aktif");
                            try {
                                alertDialog.setMessage(JsonFileUtil.findDetailArray(this, customerData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            }catch (Exception e){
                                alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            // Ya opens UserAccountUpdate with tipe 0 and req_data 0 for a new
                            // upgrade request; Tidak only dismisses.
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(MiniPosMenu.this, UserAccountUpdate.class);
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
                        } else {
                            intentApps = new Intent(this, TopupVirtualAccount.class);
                            intentApps.putExtra("jenis_data", "manual_topup");
                            startActivity(intentApps);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while reading the status falls back to opening top-up.
                intentApps = new Intent(this, TopupVirtualAccount.class);
                intentApps.putExtra("jenis_data", "manual_topup");
                startActivity(intentApps);
            }
            // These steps run for every outcome above; this activity finishes only when no
            // dialog was shown.
            drawerLayout.closeDrawer(GravityCompat.START);
            if (alertDialog == null) finish();
        }else if (id == R.id.nav_transfer) {
            try{
                // Same status gating as top-up, with TransferMenu as the target for approved,
                // unknown statuses and read failures.
                if(JsonFileUtil.findDetailArray(this,customerData,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent intent = new Intent(this, TransferMenu.class);
                    startActivity(intent);
                }else {
                    if(JsonFileUtil.findDetailArray(this,customerData,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try {
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(this, customerData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        }catch (Exception e){
                            alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });

                        alertDialog.show();
                    }else{
                        if(JsonFileUtil.findDetailArray(this,customerData,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                            alertDialog = new AlertDialog.Builder(this).create();
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle("Layanan Tidak Aktif");
                            try {
                                alertDialog.setMessage(JsonFileUtil.findDetailArray(this, customerData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception e) {
                                alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(MiniPosMenu.this, UserAccountUpdate.class);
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
                        } else{
                            Intent intent = new Intent(this, TransferMenu.class);
                            startActivity(intent);
                        }
                    }
                }
            }catch(Exception e) {
                Intent intent = new Intent(this, TransferMenu.class);
                startActivity(intent);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // Mirrors the top-up ending: no finish while a status dialog is showing.
            if (alertDialog == null) finish();
        } else if (id == R.id.nav_mutasi) {
            Intent intent = new Intent(this, RiwayatTPMutasi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi_point) {
            // Unlike the other history items, this one does not finish, so back returns here.
            Intent intent = new Intent(this, RewardPointMutasi.class);
            intent.putExtra("tipe", "POINT DISPLAY");
            intent.putExtra("data_point", "point_dsp");
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }  else if (id == R.id.nav_transaksi) {
            Intent intent = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi_rekap) {
            Intent intent = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_check) {
            Intent intent = new Intent(this, RiwayatCheckStatus.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_pricelist) {
            Intent intent = new Intent(this, PriceList.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if (id == R.id.nav_deptrans) {

        } else if (id == R.id.nav_agent) {
            intentApps = new Intent(this, AgentMaps.class);
            startActivity(intentApps);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_solrilin_transaksi) {
            Intent intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_transaction");
            startActivity(intent);
            // closeDrawers closes every open drawer, not only the START one used elsewhere.
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_delivery) {
            Intent intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_delivery");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_confirm_chat) {
            Intent intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_confirm");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_pesanan) {
            Intent intent = new Intent(this, DaftarOrder.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_solrilin_admin) {
            Intent intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_admin");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_faq) {
            Intent intent = new Intent(this, Support.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.logout) {

            // Logout asks first; only Ya calls resetSession. The dialog is cancelable, so back or
            // an outside tap also keeps the session.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setMessage("Apakah anda yakin logout dari aplikasi?");
            builder.setPositiveButton("Ya",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            resetSession("logout");

                        }
                    });

            builder.setNegativeButton("Tidak",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();

            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // Closes the drawer for every item, including those that did nothing, finished the
        // activity or already closed it.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back first closes an open drawer; only a press with the drawer shut leaves this screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Order matters: the content view must be set before any findViewById, the toolbar must become
     * the support action bar before getSupportActionBar is used, and db must be open before
     * checkSession, loadMenu and loadProfile read from it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.minipos_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation icon to the drawer; syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        ActionBar actionBar = getSupportActionBar();
        // Replaces the plain title with the custom my_action_bar layout and its own background.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
        prefs = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        appHelper = new DataSyncHelper(this);
        appHelper.open();
        db = dbHelper.getReadableDatabase();
        checkSession();

        nameText = (TextView) findViewById(R.id.textView2);
        phoneText = (TextView) findViewById(R.id.textView3);
        balanceText = (TextView) findViewById(R.id.textView4);
        profileImage = (ImageView) findViewById(R.id.imageView_round);
        menuGrid = (GridView) findViewById(R.id.gridDenom);
        emptyText = (TextView) findViewById(R.id.data_kosong);

        listItemsButton = (Button) findViewById(R.id.btn_listbrg);
        // Buka daftar barang
        listItemsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(MiniPosMenu.this, ListBarang.class);
                startActivity(intent);
            }
        });

        posButton = (Button) findViewById(R.id.btn_pos);
        // Buka kasir Mini POS
        posButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(MiniPosMenu.this, MiniPos.class);
                startActivity(intent);
            }
        });

        // The grid is filled only here; onResume refreshes just the header.
        loadMenu();
        loadProfile();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // An action_settings item opens the drawer rather than a settings screen.
        if (id == R.id.action_settings) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Also runs right after onCreate, so on first start the header loads twice and the session is
     * checked twice. After returning from another screen it picks up a changed name, phone, photo
     * or balance, and ends the session if it expired meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadProfile();
        checkSession();
    }

    @Override
    protected void onDestroy() {
        // Cursors are closed before the database they read from, then the sync helper opened in
        // onCreate is closed.
        if (menuCursor != null) menuCursor.close();
        if (profileCursor != null) profileCursor.close();
        if (saldoCursor != null) saldoCursor.close();
        if (db != null) db.close();
        if (appHelper != null) appHelper.close();
        super.onDestroy();
    }

}
