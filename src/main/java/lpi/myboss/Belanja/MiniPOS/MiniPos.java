/*
 * Runs a screen that shows the signed-in user's name, phone number, balance and profile picture,
 * checks a stored session expiry, and sends navigation-drawer taps to other screens. onCreate
 * opens the local SQLite database and binds the views before tampil_profil runs, because
 * tampil_profil reads tabel_setting rows through db and writes into those views. cekSessionTime
 * runs on create and on every resume; when the stored expiry has passed, resetSession clears it
 * and restarts at the login screen. The drawer handler reads a cached JSON file on each tap and
 * uses its upgrade status to decide whether the top-up and transfer items open directly or show a
 * dialog.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

/**
 * Activity that also serves as the listener for its own NavigationView, so every drawer tap
 * arrives at onNavigationItemSelected.
 */
public class MiniPos extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    ImageView profile_img;
    TextView nama, hp, saldo;
    DatabaseHelper dbHelper;
    private DataSyncHelper dataLoader;
    SQLiteDatabase db;
    /**
     * Cursors for the photo row and the balance row; each is reassigned and closed within a single
     * tampil_profil call.
     */
    Cursor c, kursor;
    DrawerLayout drawer;
    /**
     * cpoint keeps the last balance text read, so a later call that finds no saldo row still
     * formats the earlier value.
     */
    String cnama, chp, cpin, cpoint, ctoko, calamat;
    MerchantHelper prefs;

    /**
     * Compares the stored session expiry with the current time and ends the session once the
     * expiry is not later than now.
     */
    private void cekSessionTime() {
        String sessionTimeResult = MerchantHelper.getMerchantData(MiniPos.this, "msst");
        // Any stored value other than "NULL", matched ignoring case, is parsed as an expiry time in
        // the "yyyy-MM-dd HH:mm:ss" pattern. That value skips the check.
        if (!sessionTimeResult.equalsIgnoreCase("NULL")) {
            //get current date
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date();

            String formattedDate = dateFormat.format(date);
            String oldDate = sessionTimeResult;

            // Stays null when the stored text does not match the pattern, and the null check below
            // then treats the session as expired.
            java.util.Date date2 = null;
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                date2 = formatter.parse(oldDate);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

            // A session stays valid only while now is strictly before the parsed expiry; an equal
            // time also falls to the reset branch.
            if (date2 != null && date.before(date2)) {
                Log.d("TPLOGS", "this.cekSessionTime Current Date " + formattedDate + " is before Date1 Login " + oldDate );
            }else {
                Log.d("TPLOGS", "this.cekSessionTime Current Date " + formattedDate + " is after Date1 Login " + oldDate );
                // Passing "session" makes resetSession show the expiry toast before it opens the
                // login screen.
                resetSession("session");
            }
        }
    }

    /**
     * Returns a copy of the bitmap masked to the oval inscribed in its bounds. The shape is a
     * circle only for square input: a 100x60 bitmap gives a 100x60 ellipse.
     */
    private Bitmap makeCircular(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new ARGB_8888 canvas to fully transparent, so every pixel outside the oval
        // stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps source pixels only where the destination, the red oval just drawn, is
        // opaque, so the red serves only as a mask and is replaced by the image.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input bitmap is recycled here, so callers must use only the returned bitmap
        // afterwards.
        bitmap.recycle();

        return output;

    }

    /**
     * Clears the stored session value, optionally shows a toast, and restarts the app at the login
     * screen. Only "session" produces a message; "logout" and any other action go straight to
     * login.
     */
    private void resetSession(String action) {
        // The "null" written here matches the case-insensitive "NULL" test in cekSessionTime, so
        // later checks skip the expiry comparison.
        String logs = MerchantHelper.resetSessionData(MiniPos.this , "msst" , "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " +logs);
        if (action.equals("logout")) {
            // no message on a manual logout
        } else if (action.equals("session")) {
            Toast.makeText(MiniPos.this,"Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }
        Intent i = new Intent(MiniPos.this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the task, so Back from the login screen cannot
        // return to this activity or to screens below it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    /**
     * Fills the profile header: the picture from tabel_setting or a default drawable, the name and
     * phone from MerchantHelper, and the balance from the saldo row. db and all four views must be
     * set before it runs.
     */
    private void tampil_profil() {
        Log.d("SID" , "RUN");
        try {

            c = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            c.moveToFirst();
            if (c.getCount() > 0) {

                // Column 7 of the foto_profil row holds the picture bytes. A missing row or a null
                // column both fall back to the bundled image_pp drawable.
                if (!c.isNull(7)) {
                    Log.d("SID" , "c_foto is not Null");
                    byte[] foto = c.getBlob(7);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(foto, 0, foto.length);
                    // The local blob is drawn first, so the header already shows a picture while
                    // the remote load below is still running.
                    profile_img.setImageBitmap(makeCircular(bitmap));

                    try{

                        String photo = MerchantHelper.getMerchantData(MiniPos.this, "fp");
                        Log.d("USERACCOUNT", "FOTO MainActivity " + photo);

                        // The stored photo URL is loaded only when it contains one of the two
                        // listed substrings; any other value keeps the local picture and is only
                        // logged.
                        if(photo.contains("sampleshop") || photo.contains("bersama")) {
                            String newHost = MerchantHelper.replaceBaseUrl(MiniPos.this, photo);
                            // Picasso loads asynchronously and, once done, replaces the local
                            // bitmap in the same ImageView with a circle-cropped remote copy.
                            Picasso.get()
                                    .load(newHost)
                                    .transform(new CircleTransform())
                                    .into(profile_img);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + photo);
                        }

                    }catch(Exception e){
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                } else {
                    Log.d("SID" , "c_foto isNull");
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    profile_img.setImageBitmap(makeCircular(bitmap));
                }
            } else {
                Log.d("SID" , "c_foto<0");
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                profile_img.setImageBitmap(makeCircular(bitmap));
            }
            c.close();

        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        try {

            // Column 1 of the saldo row is read as the balance text. When the row is missing,
            // cpoint keeps whatever it held before.
            kursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            kursor.moveToFirst();
            if (kursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                cpoint = kursor.getString(1);
            }
            kursor.close();

        } catch (Exception e) {

            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        // These values are read on every call, but only the name and phone are shown here; the
        // PIN, shop name and address are only kept in fields.
        cnama = MerchantHelper.getDatabaseString(MiniPos.this,"nama");
        chp = MerchantHelper.getDatabaseString(MiniPos.this, "hp");
        cpin = MerchantHelper.getDatabaseString(MiniPos.this, "pin");
        ctoko = MerchantHelper.getDatabaseString(MiniPos.this, "nama_toko");
        calamat = MerchantHelper.getDatabaseString(MiniPos.this, "alamat_toko");
        nama.setText(cnama);
        hp.setText(chp);
        // With no balance ever read, the method returns early and the balance view keeps its
        // current text.
        if (cpoint == null) return;
        // This parse sits outside both try blocks, so a non-numeric saldo value throws from this
        // method rather than being logged.
        double dcsaldo = Double.parseDouble(cpoint);

        // The US number format groups thousands with commas and keeps up to three fraction digits:
        // 1500000 becomes "Rp. 1,500,000" and 2500.5 becomes "Rp. 2,500.5".
        NumberFormat formatRupiah = NumberFormat.getNumberInstance(Locale.US);
        DecimalFormat decim_saldo = (DecimalFormat) formatRupiah;
        String decimal_saldo = decim_saldo.format(dcsaldo);
        String csaldo = "Rp. " + decimal_saldo;

        saldo.setText(csaldo);

    }

    /**
     * Click handler for the home button. Only btn_home is matched; a click from any other view
     * does nothing.
     */
    public void Home(View view) {
        switch (view.getId()) {
            case R.id.btn_home:
                Intent i = new Intent(MiniPos.this, MainActivity.class);
                startActivity(i);
                finish();
                break;
        }
    }

    /**
     * Handles drawer taps. Home, profile, notifications, settings, top-up, transfer, transaction,
     * mutasi and agent-map items finish this activity after starting the target. The remaining
     * items start their screen and leave this activity on the back stack. Every path returns true.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Starts as an empty object, so if the file read fails the code below still runs against
        // empty data.
        JSONObject home_data_inside = new JSONObject();
        try{
            home_data_inside = JsonFileUtil.readJsonFile(this,"home_internal");

        } catch (Exception e) {
            // A failed read only shows a non-cancelable notice; the tapped item is still handled
            // after the dialog appears.
            final AlertDialog alertDialog = new AlertDialog.Builder(MiniPos.this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_profile) {
            Intent intentProfil = new Intent(this, UserAccount.class);
            startActivity(intentProfil);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_notif) {
            Intent intent = new Intent(this, Notifications.class);
            startActivity(intent);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            Intent intent = new Intent(this, DokumenUpdate.class);
            startActivity(intent);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) {
            Intent intent = new Intent(this, DokumenKesepahaman.class);
            startActivity(intent);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_favorite) {

        } else if (id == R.id.nav_pengaturan) {
            Intent intent = new Intent(this, Setting.class);
            startActivity(intent);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_topup) {
            try{

                // Reads status_upgrade from the first CUSTOMER entry. If that lookup fails for any
                // reason, including empty data, the outer catch opens top-up directly.
                final String v_status_upgrade = JsonFileUtil.findDetailArray(this,home_data_inside,"CUSTOMER").getJSONObject(0).getString("status_upgrade");

                if(v_status_upgrade.equalsIgnoreCase("approved")){
                    Intent intent = new Intent(this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);
                    finish();
                }
                else if(v_status_upgrade.equalsIgnoreCase("proses")){
                    // "proses" shows the server's pesan_upgrade text when present, otherwise the
                    // fixed in-progress message, and stays on this screen.
                    final AlertDialog alertDialog = new AlertDialog.Builder(MiniPos.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");

                    try {
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this,home_data_inside,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception e) {
                        alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }

                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();

                }
                else if(v_status_upgrade.equalsIgnoreCase("reject")){
                    final AlertDialog alertDialog = new AlertDialog.Builder(MiniPos.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");

                    try {
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this,home_data_inside,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception e) {
                        alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }

                    // For "reject", Ya opens the account-update screen to start a new upgrade
                    // request, while Tidak only dismisses the dialog.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent(MiniPos.this, UserAccountUpdate.class);
                            intent.putExtra("tipe", "0");
                            intent.putExtra("title", "Pengajuan Upgrade");
                            intent.putExtra("description", "-");
                            intent.putExtra("req_data", "0");
                            startActivity(intent);
                        }
                    });

                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialog.show();

                }
                else{
                    // Any status other than approved, proses or reject is treated like approved.
                    Intent intent = new Intent(this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);
                    finish();
                }

            }catch(Exception e){
                Intent intent = new Intent(this, TopupVirtualAccount.class);
                intent.putExtra("jenis_data", "manual_topup");
                startActivity(intent);
                finish();
            }

            // Closes the drawer in every top-up outcome, including while a dialog is showing.
            drawer.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_transfer) {
            try{
                // Same status rules as top-up, with the transfer menu as the target screen.
                final String v_status_upgrade = JsonFileUtil.findDetailArray(this,home_data_inside,"CUSTOMER").getJSONObject(0).getString("status_upgrade");

                if(v_status_upgrade.equalsIgnoreCase("approved")){
                    Intent intent = new Intent(this, TransferMenu.class);
                    startActivity(intent);
                    finish();
                }
                else if(v_status_upgrade.equalsIgnoreCase("proses")){
                    final AlertDialog alertDialog = new AlertDialog.Builder(MiniPos.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");

                    try {
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this,home_data_inside,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception e) {
                        alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }

                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();

                }
                else if(v_status_upgrade.equalsIgnoreCase("reject")){
                    final AlertDialog alertDialog = new AlertDialog.Builder(MiniPos.this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");

                    try {
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this,home_data_inside,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    } catch (Exception e) {
                        alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }

                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent(MiniPos.this, UserAccountUpdate.class);
                            intent.putExtra("tipe", "0");
                            intent.putExtra("title", "Pengajuan Upgrade");
                            intent.putExtra("description", "-");
                            intent.putExtra("req_data", "0");
                            startActivity(intent);
                        }
                    });

                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialog.show();
                }
                else{
                    Intent intent = new Intent(this, TransferMenu.class);
                    startActivity(intent);
                    finish();
                }

            }catch(Exception e){
                Intent intent = new Intent(this, TransferMenu.class);
                startActivity(intent);
                finish();
            }
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_transaksi) {
            Intent intent = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(intent);
            drawer.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_mutasi) {
            Intent intent = new Intent(this, RiwayatTPMutasi.class);
            startActivity(intent);
            drawer.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_mutasi_point) {
            // The two extras tell RewardPointMutasi which point ledger to show.
            Intent intent = new Intent(this, RewardPointMutasi.class);
            intent.putExtra("tipe", "POINT DISPLAY");
            intent.putExtra("data_point", "point_dsp");
            startActivity(intent);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_mutasi_rekap) {
            Intent intent = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(intent);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_pricelist) {
            Intent intent = new Intent(this, PriceList.class);
            startActivity(intent);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_deptrans) {

        } else if (id == R.id.nav_solrilin_transaksi) {
            Intent intent = new Intent(MiniPos.this, PurchaseActivity.class);
            // All solrilin items open PurchaseActivity and differ only in the purchase_view extra.
            intent.putExtra("purchase_view", "purchase_transaction");
            startActivity(intent);
            // closeDrawers closes every open drawer, not only the start drawer that the other
            // branches close.
            drawer.closeDrawers();
        }else if (id == R.id.nav_solrilin_delivery) {
            Intent intent = new Intent(MiniPos.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_delivery");
            startActivity(intent);
            drawer.closeDrawers();
        } else if (id == R.id.nav_solrilin_confirm_chat) {
            Intent intent = new Intent(MiniPos.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_confirm");
            startActivity(intent);
            drawer.closeDrawers();
        }else if(id == R.id.nav_pesanan){
            Intent intent = new Intent(this, DaftarOrder.class);
            startActivity(intent);
            drawer.closeDrawer(GravityCompat.START);
        }else if (id == R.id.nav_solrilin_admin) {
            Intent intent = new Intent(MiniPos.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_admin");
            startActivity(intent);
            drawer.closeDrawers();
        } else if (id == R.id.nav_check) {
            Intent intent = new Intent(this, RiwayatCheckStatus.class);
            startActivity(intent);
            drawer.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_agent) {
            Intent intent = new Intent(this, AgentMaps.class);
            startActivity(intent);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_faq) {
            Intent intent = new Intent(this, Support.class);
            startActivity(intent);
            drawer.closeDrawer(GravityCompat.START);

        } else if (id == R.id.logout) {
            // The confirmation is cancelable, and only Ya clears the session; Back or Tidak leaves
            // the user signed in.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setCancelable(true);
            alert.setMessage("Apakah anda yakin logout dari aplikasi?");
            alert.setPositiveButton("Ya", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface arg0, int arg1) {

                    // "logout" skips the expiry toast in resetSession.
                    resetSession("logout");

                }

            });
            alert.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alert.show();
            drawer.closeDrawer(GravityCompat.START);
        }

        // A fresh lookup that shadows the field, so branches with no action of their own, such as
        // nav_favorite and nav_deptrans, still close the drawer.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as the selected item in the NavigationView.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the screen in a required order: layout, toolbar and drawer toggle, custom action bar,
     * helpers and database, session check, then view binding before the profile is loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtaining the instance here makes sure analytics is set up for this activity.
        FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.pos_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's hamburger icon to the drawer; syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = getLayoutInflater();
        // Inflated with a null parent, the custom bar view replaces the default title, which the
        // line above hides.
        View mCustomView = mInflater.inflate(R.layout.my_action_bar, null);
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        prefs = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        dataLoader = new DataSyncHelper(this);

        // The data loader is opened and a readable database is kept in db, which tampil_profil
        // queries in onCreate and again on every resume.
        dataLoader.open();
        db = dbHelper.getReadableDatabase();

        // If the session has expired, resetSession calls finish, but onCreate keeps running, so
        // the views below are still bound and filled.
        cekSessionTime();

        // The views must be bound before tampil_profil, which writes the name, phone and balance
        // into them.
        nama = (TextView) findViewById(R.id.textView2);
        hp = (TextView) findViewById(R.id.textView3);
        saldo = (TextView) findViewById(R.id.textView4);

        profile_img = (ImageView) findViewById(R.id.imageView_round);
        tampil_profil();

    }

    /**
     * No menu resource is inflated here; returning true still lets the options menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action_settings item opens the drawer instead of a settings screen.
        if (id == R.id.action_settings) {
            drawer.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // onResume also follows onCreate, so on first launch the profile load and session check
        // both run twice; on later returns they pick up changed data and an elapsed expiry.
        super.onResume();
        tampil_profil();
        cekSessionTime();
    }

}
