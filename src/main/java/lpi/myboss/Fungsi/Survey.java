/*
 * Shows a survey web page inside a WebView with the app's navigation drawer, and a header holding
 * the user's photo, name, phone and balance. onCreate sets up the toolbar, drawer and custom
 * action bar and opens the local database and sync helper. It then checks the stored session
 * deadline, asks the user to join the survey, and fills the header through loadProfile. onResume
 * reloads the header and checks the session again. Drawer choices go through
 * onNavigationItemSelected, which reads a cached JSON file so it can gate top-up and transfer on
 * the account's upgrade status. Back presses step through WebView history first, then close the
 * drawer, then leave the screen.
 */
package lpi.myboss.Fungsi;

import android.annotation.SuppressLint;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.solrilin.api.CircleTransform;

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

import maintenance.MaintenanceChecker;

import org.json.JSONObject;

import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

public class Survey extends androidx.appcompat.app.AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Opened in onCreate and again in onPause and onResume; this screen only ever calls open on
     * it.
     */
    private DataSyncHelper dataSync;
    DatabaseHelper dbHelper;
    /**
     * Readable database taken from dbHelper in onCreate; loadProfile queries tabel_setting through
     * it, so it must be set before the first loadProfile call.
     */
    SQLiteDatabase db;
    /**
     * Both cursors are fields, but each is opened and closed within a single loadProfile run; the
     * finally blocks close them even when a step in between throws.
     */
    Cursor fotoCursor;
    Cursor saldoCursor;
    ImageView imageProfile;
    /**
     * Filled by loadProfile. saldo keeps its last value across runs because it is only assigned
     * when a saldo row exists.
     */
    String name, phone, pin, shopName, shopAddress, saldo;
    TextView textName, textPhone, textBalance;
    DrawerLayout drawerLayout;
    /**
     * Bound in onCreate, loaded only from the survey dialog's OK button, and checked by both back
     * handlers.
     */
    WebView webView;

    MerchantHelper prefHelper;

    /**
     * Ends the login session when the stored deadline under "msst" has passed. Only the exact,
     * case-sensitive string "NULL" skips the check. Any other value is parsed, and the session
     * survives only when the current time is strictly before it. A value that fails to parse, such
     * as one holding only a date with no time part, leaves sessionDate null and also resets the
     * session.
     */
    private void checkSessionTime() {
        String session_time = MerchantHelper.getMerchantData(this, "msst");
        if (!session_time.equals("NULL")) {

            // current date Simulator
            String myFormat = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
            Date currentDate = new Date();
            // newDate is used only in the log messages below.
            String newDate = sdf.format(currentDate);

            // SessionTime to compare
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date sessionDate = null;
            try {
                sessionDate = df.parse(session_time);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // check if current date is before session date
            if (sessionDate != null && currentDate.before(sessionDate)) {
                Log.d("TPLOGS", "this.cekSessionTime Current Date " + newDate + " is before Date1 Login " + session_time);
            } else {
                Log.d("TPLOGS", "this.cekSessionTime Current Date "+newDate+" is after Date1 Login "+session_time);
                // resetSession calls finish, but finish only schedules the close, so the caller's
                // remaining statements in onCreate or onResume still run.
                this.resetSession("session");
            }
        }
    }

    //Proccess Circle
    private Bitmap makeCircular(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starts fully transparent, so the corners outside the oval keep alpha 0.
        canvas.drawARGB(0, 0, 0, 0);
        // The colour never shows; the opaque oval only serves as an alpha mask for the next draw.
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps bitmap pixels only where the oval has alpha, scaled by that alpha, so the
        // anti-aliased oval edge gives a soft border.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();

        return output;
    }

    /**
     * Overwrites the stored "msst" deadline with "null", then opens LoginActivity and finishes
     * this screen. location only chooses the toast: "session" shows the expiry message, while
     * "logout" and any other value show nothing, but every path still goes to login.
     */
    private void resetSession(String location) {
        String sLogs = MerchantHelper.resetSessionData(Survey.this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);

        if (location.equals("logout")) {
            // do nothing

        } else if (location.equals("session")) {
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();

        }

        Intent intent = new Intent(Survey.this, LoginActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * Fills the header from local storage in three steps: the photo from the 'foto_profil' row,
     * the balance from the 'saldo' row, then name, phone and shop fields from MerchantHelper. The
     * first two steps each have their own try/catch, so a failed photo query does not stop the
     * balance from loading. Runs from onCreate and on every onResume.
     */
    private void loadProfile(){
        Log.d("SID", "RUN");

        try {
            fotoCursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            // With zero rows moveToFirst returns false; the getCount check then routes to the
            // default image before any column is read.
            fotoCursor.moveToFirst();
            if (fotoCursor.getCount() > 0) {
                // Column index 7 holds the photo blob, so the table's column order must stay
                // fixed.
                if (!fotoCursor.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] lPhoto = fotoCursor.getBlob(7);
                    // decodeByteArray returns null for bytes it cannot decode; makeCircular then
                    // throws, the outer catch logs it, and the image view keeps its previous
                    // content.
                    Bitmap bmpPhoto = BitmapFactory.decodeByteArray(lPhoto, 0, lPhoto.length);
                    imageProfile.setImageBitmap(makeCircular(bmpPhoto));

                    try{
                        String userPhoto = MerchantHelper.getMerchantData(Survey.this,"fp");

                        Log.d("USERACCOUNT","FOTO "+userPhoto);

                        // The remote photo is tried only when the "fp" value contains either
                        // substring. Picasso shows the placeholder at once and loads
                        // asynchronously, so a successful load replaces the local circle drawn
                        // just above.
                        if(userPhoto.contains("marketplace") || userPhoto.contains("bersama")){
                            Picasso.get().load(MerchantHelper.replaceBaseUrl(Survey.this,userPhoto)).transform(new CircleTransform()).placeholder(R.drawable.image_ppc).into(imageProfile);
                        }else{
                            Log.d("USERACCOUNT","FOTO NOT LOAD "+userPhoto);
                        }

                    }catch (Exception fe){
                        Log.d("USERACCOUNT","FOTO MainActivity ERR");
                    }
                }else{
                    Log.d("SID", "c_foto isNull");
                    // The same default image is used both for a null blob and for a missing row.
                    Bitmap defImage = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    imageProfile.setImageBitmap(makeCircular(defImage));
                }
            } else {
                Log.d("SID", "c_foto<0");
                Bitmap defImage = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                imageProfile.setImageBitmap(makeCircular(defImage));
            }
        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            if (fotoCursor != null) fotoCursor.close();
        }

        try {
            saldoCursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            saldoCursor.moveToFirst();
            if (saldoCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                // Column index 1 of the saldo row holds the balance as text.
                saldo = saldoCursor.getString(1);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            if (saldoCursor != null) saldoCursor.close();
        }

        // These reads run whatever the outcome of the database steps above.
        name = MerchantHelper.getDatabaseString(this, "nama");
        phone = MerchantHelper.getDatabaseString(this, "hp");
        pin = MerchantHelper.getDatabaseString(this, "pin");

        shopName = MerchantHelper.getDatabaseString(this, "nama_toko");
        shopAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");

        textName.setText(name);
        textPhone.setText(phone);

        // If no saldo row has ever been found, the balance text is left unchanged.
        if (saldo == null) return;
        double sal = Double.parseDouble(saldo);
        // The US number format uses comma grouping and a dot decimal, with up to three fraction
        // digits and none for whole values: "1500000" becomes "Rp. 1,500,000", and "2500.5"
        // becomes "Rp. 2,500.5".
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String saldoFormat = formatter.format(sal);
        String displayPrice = "Rp. "+saldoFormat;

        textBalance.setText(displayPrice);
    }

    /**
     * Installs a client that keeps every followed link inside this WebView, enables JavaScript,
     * then loads url. Each call replaces the previous client.
     */
    private void loadWebPage(String url){
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation in this WebView rather
                // than another app, and each page adds to the history that the back handlers walk.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onLoadResource(WebView view, String url) {

            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    @SuppressLint("NonConstantResourceId")
    public void Home(View view) {

        switch (view.getId()) {

            case R.id.btn_home:
                startActivity(new Intent(Survey.this, MainActivity.class));
                finish();
                break;

            default:
                break;

        }
    }

    /**
     * Routes each drawer item to its screen. Home, profile, notifications, settings, transaction
     * and mutation history, and the agent map start their screen and finish this one. Documents,
     * point and recap history, price list, the purchase views, orders, status check and FAQ keep
     * this screen on the back stack. Favorite and deptrans do nothing. Top-up and transfer are
     * gated by the upgrade status. Every path closes the drawer and returns true.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Set when a top-up or transfer dialog is shown, so the screen stays open to host it.
        boolean dialogShown = false;


        JSONObject dataJSON = new JSONObject();
        try {
            // The cached JSON is read on every selection, before the item is known. If the read
            // fails, a dialog appears and an empty object is used instead; the gated items then
            // depend on what findDetailArray gives for it, and any exception there opens their
            // screen directly.
            dataJSON = JsonFileUtil.readJsonFile(this, "home_internal");
        }catch (Exception uje){

            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {

            case R.id.nav_home : {
                Intent gotoMainPage = new Intent(Survey.this, MainActivity.class);
                startActivity(gotoMainPage);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
                break;
            }

            case R.id.nav_profile : {
                Intent gotoProfile = new Intent(Survey.this, UserAccount.class);
                startActivity(gotoProfile);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
                break;
            }

            case R.id.nav_notif : {
                Intent gotoProfile = new Intent(Survey.this, Notifications.class);
                startActivity(gotoProfile);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
                break;
            }

            case R.id.nav_doc : {
                Intent gotoProfile = new Intent(Survey.this, DokumenUpdate.class);
                startActivity(gotoProfile);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }

            case R.id.nav_ksp : {
                Intent gotoKSP = new Intent(Survey.this, DokumenKesepahaman.class);
                startActivity(gotoKSP);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }

            case R.id.nav_favorite : {

                break;
            }

            case R.id.nav_pengaturan : {
                Intent gotoSetting = new Intent(Survey.this, Setting.class);
                startActivity(gotoSetting);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
                break;
            }

            // status_upgrade of the first CUSTOMER entry is compared ignoring case. "approved" (so
            // "Approved" too) opens TopupVirtualAccount. "proses" shows an info dialog. "reject"
            // offers the upgrade form. Any other value, or an exception while reading it, also
            // opens top-up.
            case R.id.nav_topup : {
                try {
                    String status_upgrade = JsonFileUtil.findDetailArray(this, dataJSON, "CUSTOMER").getJSONObject(0).getString("status_upgrade");
                    if(status_upgrade.equalsIgnoreCase("approved")){

                        Intent transferMenu = new Intent(Survey.this, TopupVirtualAccount.class);
                        transferMenu.putExtra("jenis_data", "manual_topup");
                        startActivity(transferMenu);
                    }else{

                        // Re-reads the same field, so it holds the same value as status_upgrade.
                        String status_upgrade_snd = JsonFileUtil.findDetailArray(this, dataJSON, "CUSTOMER").getJSONObject(0).getString("status_upgrade");
                        if(status_upgrade_snd.equalsIgnoreCase("proses")){

                            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle("Layanan Tidak Aktif");

                            try {
                                // The message from pesan_upgrade is preferred; the fixed text is
                                // used only when that read throws.
                                alertDialog.setMessage(JsonFileUtil.findDetailArray(this, dataJSON, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            }catch (Exception e){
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
                        }else{

                            String status_upgrade_thd = JsonFileUtil.findDetailArray(this, dataJSON, "CUSTOMER").getJSONObject(0).getString("status_upgrade");
                            if(status_upgrade_thd.equalsIgnoreCase("reject")){

                                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                                alertDialog.setCancelable(false);
                                alertDialog.setTitle("Layanan Tidak Aktif");

                                try {
                                    alertDialog.setMessage(JsonFileUtil.findDetailArray(this, dataJSON, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                                }catch (Exception e){
                                    alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                                }
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                                // Sends the user to the upgrade request form; this
                                                // button does not finish this screen, which stays
                                                // under the form.
                                                Intent sendIntent = new Intent(Survey.this, UserAccountUpdate.class);
                                                sendIntent.putExtra("tipe", "0");
                                                sendIntent.putExtra("title", "Pengajuan Upgrade");
                                                sendIntent.putExtra("description", "-");
                                                sendIntent.putExtra("req_data", "0");
                                                startActivity(sendIntent);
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
                            }else{

                                Intent transferMenu = new Intent(Survey.this, TopupVirtualAccount.class);
                                transferMenu.putExtra("jenis_data", "manual_topup");
                                startActivity(transferMenu);
                            }
                        }
                    }
                }catch (Exception e){

                    Intent transferMenu = new Intent(Survey.this, TopupVirtualAccount.class);
                    transferMenu.putExtra("jenis_data", "manual_topup");
                    startActivity(transferMenu);
                }
                // Runs after every branch above. This screen is finished on this item unless a
                // dialog was shown, so the dialog stays up.
                drawerLayout.closeDrawer(GravityCompat.START);
                if (!dialogShown) finish();
                break;
            }

            // Same status decision as top-up, with TransferMenu as the target and no extras.
            case R.id.nav_transfer : {

                try {
                    String status_upgrade = JsonFileUtil.findDetailArray(this, dataJSON, "CUSTOMER").getJSONObject(0).getString("status_upgrade");
                    if(status_upgrade.equalsIgnoreCase("approved")){

                        Intent transferMenu = new Intent(Survey.this, TransferMenu.class);
                        startActivity(transferMenu);
                    }else{

                        String status_upgrade_snd = JsonFileUtil.findDetailArray(this, dataJSON, "CUSTOMER").getJSONObject(0).getString("status_upgrade");
                        if(status_upgrade_snd.equalsIgnoreCase("proses")){

                            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle("Layanan Tidak Aktif");

                            try {
                                alertDialog.setMessage(JsonFileUtil.findDetailArray(this, dataJSON, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            }catch (Exception e){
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
                        }else{

                            String status_upgrade_thd = JsonFileUtil.findDetailArray(this, dataJSON, "CUSTOMER").getJSONObject(0).getString("status_upgrade");
                            if(status_upgrade_thd.equalsIgnoreCase("reject")){

                                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                                alertDialog.setCancelable(false);
                                alertDialog.setTitle("Layanan Tidak Aktif");

                                try {
                                    alertDialog.setMessage(JsonFileUtil.findDetailArray(this, dataJSON, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                                }catch (Exception e){
                                    alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                                }
                                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                                Intent sendIntent = new Intent(Survey.this, UserAccountUpdate.class);
                                                sendIntent.putExtra("tipe", "0");
                                                sendIntent.putExtra("title", "Pengajuan Upgrade");
                                                sendIntent.putExtra("description", "-");
                                                sendIntent.putExtra("req_data", "0");
                                                startActivity(sendIntent);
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
                            }else{

                                Intent transferMenu = new Intent(Survey.this, TransferMenu.class);
                                startActivity(transferMenu);
                            }
                        }
                    }
                }catch (Exception e){

                    Intent transferMenu = new Intent(Survey.this, TransferMenu.class);
                    startActivity(transferMenu);
                }
                // As with top-up, this screen finishes unless a dialog was shown.
                drawerLayout.closeDrawer(GravityCompat.START);
                if (!dialogShown) finish();
                break;
            }

            case R.id.nav_transaksi : {
                Intent gotoTransaksiDigital = new Intent(Survey.this, RiwayatTPTransaksi.class);
                startActivity(gotoTransaksiDigital);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
                break;
            }

            case R.id.nav_mutasi : {
                Intent gotoMutasi = new Intent(Survey.this, RiwayatTPMutasi.class);
                startActivity(gotoMutasi);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
                break;
            }

            // Unlike the history items above, this keeps this screen on the back stack.
            case R.id.nav_mutasi_point : {
                Intent gotoMutasiPoint = new Intent(Survey.this, RewardPointMutasi.class);
                gotoMutasiPoint.putExtra("tipe", "POINT DISPLAY");
                gotoMutasiPoint.putExtra("data_point", "point_dsp");
                startActivity(gotoMutasiPoint);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }

            case R.id.nav_mutasi_rekap : {
                Intent gotoMutasiPoint = new Intent(Survey.this, RiwayatTPMutasiRekap.class);
                startActivity(gotoMutasiPoint);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }

            case R.id.nav_pricelist : {
                Intent intent = new Intent(Survey.this, PriceList.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }

            // Like nav_favorite, this item only gets the final drawer close below.
            case R.id.nav_deptrans : {
                break;
            }

            // All solrilin items open PurchaseActivity. The purchase_view extra picks which view it
            // shows.
            case R.id.nav_solrilin_transaksi : {
                Intent i = new Intent(Survey.this, PurchaseActivity.class);
                i.putExtra("purchase_view", "purchase_transaction");
                startActivity(i);
                // closeDrawers closes every drawer in the layout, not only the start one.
                drawerLayout.closeDrawers();
                break;
            }

            case R.id.nav_solrilin_delivery : {
                Intent i = new Intent(Survey.this, PurchaseActivity.class);
                i.putExtra("purchase_view", "purchase_delivery");
                startActivity(i);
                drawerLayout.closeDrawers();
                break;
            }

            case R.id.nav_solrilin_confirm_chat : {
                Intent i = new Intent(Survey.this, PurchaseActivity.class);
                i.putExtra("purchase_view", "purchase_confirm");
                startActivity(i);
                drawerLayout.closeDrawers();
                break;
            }

            case R.id.nav_solrilin_admin : {
                Intent i = new Intent(Survey.this, PurchaseActivity.class);
                i.putExtra("purchase_view", "purchase_admin");
                startActivity(i);
                drawerLayout.closeDrawers();
                break;
            }

            case R.id.nav_pesanan : {
                Intent gotoMutasi = new Intent(Survey.this, DaftarOrder.class);
                startActivity(gotoMutasi);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }

            case R.id.nav_check : {
                Intent gotoMutasi = new Intent(Survey.this, RiwayatCheckStatus.class);
                startActivity(gotoMutasi);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }

            case R.id.nav_agent : {
                Intent gotoAgent = new Intent(Survey.this, AgentMaps.class);
                startActivity(gotoAgent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
                break;
            }

            case R.id.nav_faq : {
                Intent gotoFAQ = new Intent(Survey.this, Support.class);
                startActivity(gotoFAQ);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }

            // Logout asks for confirmation first; only "Ya" calls resetSession("logout"), which
            // clears the session and goes to login with no toast. The dialog is cancelable, so
            // back or an outside tap dismisses it without logging out.
            case R.id.logout: {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Survey.this);
                alertDialog.setCancelable(true);
                // Setting Dialog Message
                alertDialog.setMessage("Apakah anda yakin logout dari aplikasi?");
                // Setting Positive "Yes" Button
                alertDialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                        resetSession("logout");
                    }
                });
                // Setting Negative "NO" Button
                alertDialog.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // Showing Alert Message
                alertDialog.show();
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            }

            default:
                break;
        }

        // Finds the same drawer that onCreate bound to drawerLayout and closes it again. This is
        // harmless for items that already closed it, and gives the do-nothing items their close.
        // It still runs after finish because finish does not return early.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        if (webView.canGoBack()) {
            webView.goBack();

        } else {

            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);

            } else {
                super.onBackPressed();

            }

        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_main);

        MaintenanceChecker maintenanceChecker = new MaintenanceChecker(this);
        // Runs before the rest of setup; onCreate continues whatever it finds.
        maintenanceChecker.checkMaintenance();


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        // Sets the toolbar's drawer icon to match the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //Action Bar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        // Non-null because the toolbar was set as the action bar just above.
        actionBar.setDisplayShowTitleEnabled(false);
        View view = getLayoutInflater().inflate(R.layout.my_action_bar, null);
        actionBar.setCustomView(view);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));


        prefHelper = new MerchantHelper(this);

        //Create or open database
        dbHelper = new DatabaseHelper(this);

        //Data sync
        dataSync = new DataSyncHelper(this);
        // Opened here and again in onPause and onResume.
        dataSync.open();

        //Open Database for Open
        db = dbHelper.getReadableDatabase();

        // Checked before the views are bound. If the session has expired, resetSession finishes
        // the screen, but onCreate keeps going, so the survey dialog and loadProfile still run.
        this.checkSessionTime();

        // The header views must be bound before loadProfile writes to them.
        textName = findViewById(R.id.textView2);
        textPhone = findViewById(R.id.textView3);
        textBalance = findViewById(R.id.textView4);
        webView = findViewById(R.id.webview);

        // The page loads only from OK. The dialog uses the default cancelable setting, so
        // dismissing it another way leaves the WebView empty.
        AlertDialog alertSurvey  = new AlertDialog.Builder(this).create();
        alertSurvey.setTitle("Survey");
        alertSurvey.setMessage("Ayo bantu kami untuk melakukan survey ini");
        alertSurvey.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadWebPage("https://marketplace.example");
            }
        });
        alertSurvey.show();

        // Bound just before loadProfile, which draws the photo into it.
        imageProfile = findViewById(R.id.imageView_round);
        loadProfile();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu here.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // action_settings opens the drawer; other items go to the default handling.
        if (id == R.id.action_settings) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Same open call as onResume, made before the pause proceeds.
        dataSync.open();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        dataSync.open();
        super.onResume();
        loadProfile();
        this.checkSessionTime();
    }

}
