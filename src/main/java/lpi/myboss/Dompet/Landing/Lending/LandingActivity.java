/*
 * Runs the main landing screen: a navigation drawer, a header with a circular profile photo, name,
 * phone and formatted balance, and a two-tab pager. onCreate wires the toolbar, drawer and pager,
 * opens the local SQLite database, checks the stored session expiry, then calls loadProfile to
 * fill the header from the settings table. The session check runs again on every onResume, and an
 * expired or unreadable expiry sends the user to LoginActivity. Drawer taps open other screens,
 * with top-up and transfer gated by an upgrade status read from a stored JSON file. The database
 * cursors are held in fields and closed in onDestroy.
 */
package lpi.myboss.Dompet.Landing.Lending;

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
import android.view.Gravity;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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

import app.landing.LandingHistoryFragment;
import app.landing.LandingMenuFragment;

import org.json.JSONObject;

import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

import app.solrilin.api.CircleTransform;

/**
 * Handles its own drawer taps: onCreate registers this instance as the NavigationView listener, so
 * every drawer item ends up in onNavigationItemSelected.
 */
public class LandingActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawerLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    DatabaseHelper dbHelper;
    private DataSyncHelper dataSync;
    MerchantHelper prefs;
    /**
     * Static, so one reference is shared by every instance of this activity. onDestroy clears it
     * only if it still points at the view of the instance being destroyed.
     */
    static TextView balanceView;
    TextView nameText, phoneText;
    SQLiteDatabase database;
    /**
     * Kept as fields so loadProfile can close the previous cursor before it queries again, and
     * onDestroy can close whichever cursor is still open.
     */
    Cursor c_foto, saldoCursor;
    ImageView profileImage;
    /**
     * saldo is not reset between loadProfile calls. If the balance row is missing on a later call,
     * the value from the earlier call is formatted again.
     */
    String userName, phone, pin, storeName, storeAddress, saldo ;
    String balance, memberId, accountName, phoneNumber, transactionId;
    String sessionPhone;

    /**
     * Compares the current time with the expiry stored under "msst", which is parsed as
     * "yyyy-MM-dd HH:mm:ss". If the expiry is not strictly in the future, or cannot be parsed,
     * resetSession("session") sends the user to login.
     */
    private void checkSessionTime() {
        String sTimeout = MerchantHelper.getMerchantData(this,"msst");
        // The literal "NULL" means no expiry is recorded, so the check is skipped and the session
        // is kept. The comparison is case-sensitive.
        if(!sTimeout.equals("NULL")) {
            // Current Date and Time
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = new Date();
            // dateVal is only used in the log lines below. The comparison uses the Date objects.
            String dateVal = dateFormat.format(date);

            // Login Expired Date and Time
            String dateVal1 = sTimeout;
            Date date1 = null;
            DateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // On a ParseException, date1 stays null, and the branch below treats that the same as
            // an expired session.
            try {
                date1 = simpleDate.parse(dateVal1);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // before() is strict, so a current time exactly equal to the stored expiry counts as
            // expired.
            if(date1 != null && date.before(date1)) {
                Log.d("TPLOGS", "this.cekSessionTime Current Date " + dateVal + " is before Date1 Login " + dateVal1);
            }else {
                Log.d("TPLOGS", "this.cekSessionTime Current Date " + dateVal + " is after Date1 Login " + dateVal1);
                resetSession("session");
            }
        }
    }

    /**
     * Returns a copy of the bitmap clipped to the ellipse inscribed in its bounds, which is a
     * circle only for square input. The output has the same size and ARGB_8888 pixels that are
     * transparent outside the ellipse.
     */
    private Bitmap makeCircular(Bitmap bitmap){
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
        final RectF rectf = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent, so every pixel outside the oval keeps alpha
        // 0.
        canvas.drawARGB(0,0,0,0);
        paint.setColor(color);
        canvas.drawOval(rectf,paint);
        // With SRC_IN, the source bitmap is kept only where the destination already has alpha,
        // which is inside the oval. The red colour only supplies that opaque mask and never shows
        // in the result.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap,rect,rect,paint);
        // The input bitmap is recycled here, so callers must not draw or reuse it after this call.
        // Every caller in this class passes a freshly decoded bitmap.
        bitmap.recycle();
        return output;
    }

    /**
     * Passes the key "msst" and the value "null" to MerchantHelper, then always opens
     * LoginActivity and finishes this screen. tipe only decides whether a toast is shown.
     */
    private void resetSession(String tipe) {
        // Reset Session
        String sLogs = MerchantHelper.resetSessionData(this,"msst","null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);
        // Only tipe "session" produces the expiry toast. "logout" and any other value switch to
        // login silently.
        if(!tipe.equals("logout")) {
            if(tipe.equals("session")) {
                Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
            }
        }
        Intent i = new Intent(LandingActivity.this,LoginActivity.class);
        startActivity(i);
        // finish() removes this screen from the back stack, so pressing back on the login screen
        // does not return here.
        finish();
    }

    /**
     * Refreshes the header from the local database: the photo from the foto_profil row, the
     * balance from the saldo row, and name and phone from MerchantHelper. Called from onCreate and
     * onRestart, so it must only run after onCreate has assigned database and the header views.
     */
    private void loadProfile () {

        try {
            if (c_foto != null) c_foto.close();
            c_foto = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            c_foto.moveToFirst();

            if (c_foto.getCount() > 0) {
                // Column 7 of the foto_profil row holds the image bytes. If it is null, or the row
                // is absent, the bundled default image is shown instead.
                if (!c_foto.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] foto = c_foto.getBlob(7);
                    // decodeByteArray returns null for bytes it cannot decode. makeCircular then
                    // throws on the null bitmap, the outer catch only logs it, and the image view
                    // keeps its previous content.
                    Bitmap imgFoto = BitmapFactory.decodeByteArray(foto, 0, foto.length);

                    Bitmap processedBitmap = makeCircular(imgFoto);
                    profileImage.setImageBitmap(processedBitmap);
                    try {
                        String foto2 = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + foto2);
                        // Only when the stored "fp" URL contains one of these two substrings does
                        // Picasso load it. The download happens asynchronously, shows the
                        // placeholder first and then replaces the local circular image. Otherwise
                        // the local image set above stays.
                        if (foto2.contains("examplestore") || foto2.contains("bersama")) {
                            Picasso.get()
                                    .load(MerchantHelper.replaceBaseUrl(this,foto2))
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(profileImage);
                        }else  {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + foto2);
                        }
                    } catch (Exception e) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                } else {
                    Log.d("SID", "c_foto isNull");
                    // Fallback when column 7 is null. The resource is decoded fresh because
                    // makeCircular recycles its input.
                    Bitmap imgFoto = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    Bitmap processedBitmap = makeCircular(imgFoto);
                    profileImage.setImageBitmap(processedBitmap);
                }
            } else {
                Log.d("SID", "c_foto<0");
                // Fallback when no foto_profil row exists, handled the same way as the null
                // column.
                Bitmap imgFoto = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                Bitmap processedBitmap = makeCircular(imgFoto);
                profileImage.setImageBitmap(processedBitmap);
            }

        }catch (Exception e) {
            Log.d("SID", e.getMessage());
            android.util.Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        try {
            // Closed in its own try block, so a failure in the photo block above does not stop the
            // balance from being read.
            if (saldoCursor != null) saldoCursor.close();
            saldoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            saldoCursor.moveToFirst();
            if ( saldoCursor.getCount()>0 )
            {
                Log.d("SID", "saldo>0");
                // Column 1 of the saldo row is read as text. It is parsed below as a double.
                saldo = saldoCursor.getString(1);
            }
        }catch (Exception e) {
            android.util.Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        // These database values replace the name and phone that onCreate set from MerchantHelper
        // keys "nm" and "hp".
        userName = MerchantHelper.getDatabaseString(this,"nama");
        phone = MerchantHelper.getDatabaseString(this,"hp");
        pin = MerchantHelper.getDatabaseString((this),"pin");
        storeName = MerchantHelper.getDatabaseString(this,"nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this,"alamat_toko");

        nameText.setText(userName);
        phoneText.setText(phone);

        // Without a balance row saldo is null and the balance text is left as it is. parseDouble
        // throws on non-numeric text, and nothing in this method catches that.
        if (saldo == null) return;
        double saldo_ = Double.parseDouble(saldo);

        // US number format with grouping and at most three fraction digits. For example, "1500000"
        // becomes "1,500,000" and "1234.5" becomes "1,234.5".
        DecimalFormat formatter = (DecimalFormat) NumberFormat
                .getNumberInstance(Locale.US);

        // Example: saldo "250000" is shown as "Rp. 250,000".
        String saldo2 = "Rp. " + formatter.format(saldo_);

        balanceView.setText(saldo2);
    }

    /**
     * Tabs appear in the order added. All fragments are added before setAdapter, so the pager
     * reads the full count without needing notifyDataSetChanged.
     */
    private void setupViewPager(ViewPager viewPager){
        TabAdapter adapter = new TabAdapter(getSupportFragmentManager());
        adapter.addFragment(new LandingMenuFragment(),"LK");
        adapter.addFragment(new LandingHistoryFragment(), "Mutasi");
        viewPager.setAdapter(adapter);
    }

    /**
     * Acts only when the clicked view is btn_home. It opens MainActivity and finishes this screen.
     */
    public void Home(View v) {
        if(v.getId() == R.id.btn_home) {
            startActivity(new Intent(LandingActivity.this, MainActivity.class));
            finish();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Reads the "home_internal" JSON once per tap. The top-up and transfer branches look up
        // the upgrade status in it.
        int id = menuItem.getItemId();
        JSONObject myObject=new JSONObject();
        try {
            // If reading fails, myObject stays an empty JSONObject and the dialog is shown, but
            // the handling below still runs. A status lookup that throws on that object lands in
            // the catch blocks of the top-up and transfer branches.
            myObject = JsonFileUtil.readJsonFile(this,"home_internal");
        } catch (Exception e) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }

        // Some destinations finish this activity (home, profile, notifications, settings,
        // transaction and mutation history, agent map, and top-up or transfer when launched). The
        // others leave it on the back stack, so returning to it triggers onRestart and a profile
        // reload.
        if (id == R.id.nav_home) {
            Intent i = new Intent(LandingActivity.this, MainActivity.class);
            startActivity(i);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_profile) {
            Intent i = new Intent(LandingActivity.this, UserAccount.class);
            startActivity(i);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_notif) {
            Intent i = new Intent(LandingActivity.this, Notifications.class);
            startActivity(i);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id ==R.id.nav_doc) {
            Intent i = new Intent(LandingActivity.this, DokumenUpdate.class);
            startActivity(i);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id ==R.id.nav_ksp ) {
            Intent i = new Intent(LandingActivity.this, DokumenKesepahaman.class);
            startActivity(i);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id ==R.id.nav_favorite) {

        } else if (id == R.id.nav_pengaturan) {
            Intent i = new Intent(LandingActivity.this, Setting.class);
            startActivity(i);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_topup) {
            try {
                // The first CUSTOMER entry's status_upgrade is compared case-insensitively.
                // "approved" opens top-up, "proses" and "reject" show a blocking dialog, and any
                // other value also opens top-up.
                if (JsonFileUtil.findDetailArray(LandingActivity.this,myObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")){
                    Intent i = new Intent(LandingActivity.this, TopupVirtualAccount.class);
                    i.putExtra("jenis_data", "manual_topup");
                    startActivity(i);
                    finish();
                }else{
                    if (JsonFileUtil.findDetailArray(LandingActivity.this,myObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        final AlertDialog alertDialog1 = new AlertDialog.Builder(LandingActivity.this).create();
                        alertDialog1.setCancelable(false);
                        alertDialog1.setTitle("Layanan Tidak Aktif");
                        try {
                            alertDialog1.setMessage(JsonFileUtil.findDetailArray(LandingActivity.this,myObject, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        }catch (Exception e){
                            // Used when pesan_upgrade cannot be read. Otherwise the
                            // server-provided message is shown as is.
                            alertDialog1.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        alertDialog1.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog1.show();
                    }else{
                        if (JsonFileUtil.findDetailArray(LandingActivity.this,myObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                            final AlertDialog alertDialog1 = new AlertDialog.Builder(LandingActivity.this).create();
                            alertDialog1.setCancelable(false);
                            alertDialog1.setTitle("Layanan Tidak Aktif");
                            try {
                                alertDialog1.setMessage(JsonFileUtil.findDetailArray(LandingActivity.this,myObject, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            }catch (Exception e){
                                alertDialog1.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            // "Ya" opens the upgrade form with fixed extras. This activity is not
                            // finished, so it stays underneath the form.
                            alertDialog1.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(LandingActivity.this, UserAccountUpdate.class);
                                    intent.putExtra("tipe", "0");
                                    intent.putExtra("title", "Pengajuan Upgrade");
                                    intent.putExtra("description", "-");
                                    intent.putExtra("req_data", "0");
                                    startActivity(intent);
                                }
                            });
                            alertDialog1.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog1.show();
                        }else{
                            // Any status other than the three handled values opens top-up just as
                            // "approved" does.
                            Intent i = new Intent(LandingActivity.this, TopupVirtualAccount.class);
                            i.putExtra("jenis_data", "manual_topup");
                            startActivity(i);
                            finish();
                        }
                    }
                }
            }catch (Exception e){
                Intent i = new Intent(LandingActivity.this, TopupVirtualAccount.class);
                i.putExtra("jenis_data", "manual_topup");
                startActivity(i);
                finish();

            }
            // Runs after every top-up outcome, including when a dialog was shown.
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_transfer) {
            try {
                // Same gating as top-up, with the same messages and upgrade form, but the
                // destination is TransferMenu, which gets no extras.
                if (JsonFileUtil.findDetailArray(LandingActivity.this,myObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")){
                    Intent i = new Intent(LandingActivity.this, TransferMenu.class);
                    startActivity(i);
                    finish();

                }else{
                    if (JsonFileUtil.findDetailArray(LandingActivity.this,myObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        final AlertDialog alertDialog1 = new AlertDialog.Builder(LandingActivity.this).create();
                        alertDialog1.setCancelable(false);
                        alertDialog1.setTitle("Layanan Tidak Aktif");
                        try {
                            alertDialog1.setMessage(JsonFileUtil.findDetailArray(LandingActivity.this,myObject, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        }catch (Exception e){
                            alertDialog1.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        alertDialog1.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog1.show();
                    }else{
                        if (JsonFileUtil.findDetailArray(LandingActivity.this,myObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                            final AlertDialog alertDialog1 = new AlertDialog.Builder(LandingActivity.this).create();
                            alertDialog1.setCancelable(false);
                            alertDialog1.setTitle("Layanan Tidak Aktif");
                            try {
                                alertDialog1.setMessage(JsonFileUtil.findDetailArray(LandingActivity.this,myObject, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            }catch (Exception e){
                                alertDialog1.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            alertDialog1.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(LandingActivity.this, UserAccountUpdate.class);
                                    intent.putExtra("tipe", "0");
                                    intent.putExtra("title", "Pengajuan Upgrade");
                                    intent.putExtra("description", "-");
                                    intent.putExtra("req_data", "0");
                                    startActivity(intent);
                                }
                            });
                            alertDialog1.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog1.show();
                        }else{
                            Intent i = new Intent(LandingActivity.this, TransferMenu.class);
                            startActivity(i);
                            finish();
                        }
                    }
                }
            }catch (Exception e){
                Intent i = new Intent(LandingActivity.this, TransferMenu.class);
                startActivity(i);
                finish();

            }
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_transaksi) {
            Intent i = new Intent(LandingActivity.this, RiwayatTPTransaksi.class);
            startActivity(i);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id ==R.id.nav_mutasi) {
            Intent i = new Intent(LandingActivity.this, RiwayatTPMutasi.class);
            startActivity(i);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id ==R.id.nav_mutasi_point) {
            Intent i = new Intent(LandingActivity.this, RewardPointMutasi.class);
            i.putExtra("tipe", "POINT DISPLAY");
            i.putExtra("data_point", "point_dsp");
            startActivity(i);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id ==R.id.nav_mutasi_rekap) {
            Intent i = new Intent(LandingActivity.this, RiwayatTPMutasiRekap.class);
            startActivity(i);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id ==R.id.nav_pricelist) {
            Intent i = new Intent(LandingActivity.this, PriceList.class);
            startActivity(i);
            drawerLayout.closeDrawer(Gravity.START);
        }else if (id ==R.id.nav_deptrans) {

        } else if (id ==R.id.nav_solrilin_transaksi) {
            Intent i = new Intent(LandingActivity.this, PurchaseActivity.class);
            i.putExtra("purchase_view","purchase_transaction");
            startActivity(i);
            drawerLayout.closeDrawers();
        } else if (id ==R.id.nav_solrilin_delivery) {
            Intent i = new Intent(LandingActivity.this, PurchaseActivity.class);
            i.putExtra("purchase_view","purchase_delivery");
            startActivity(i);
            drawerLayout.closeDrawers();
        } else if (id ==R.id.nav_solrilin_confirm_chat) {
            Intent i = new Intent(LandingActivity.this, PurchaseActivity.class);
            i.putExtra("purchase_view","purchase_confirm");
            startActivity(i);
            drawerLayout.closeDrawers();
        } else if(id==R.id.nav_pesanan){
            startActivity(new Intent(LandingActivity.this, DaftarOrder.class));
            drawerLayout.closeDrawer(Gravity.START);
        }else if (id ==R.id.nav_solrilin_admin) {
            Intent i = new Intent(LandingActivity.this, PurchaseActivity.class);
            i.putExtra("purchase_view","purchase_admin");
            startActivity(i);
            drawerLayout.closeDrawers();
        }else if (id ==R.id.nav_check) {
            Intent i = new Intent(LandingActivity.this, RiwayatCheckStatus.class);
            startActivity(i);
            drawerLayout.closeDrawer(Gravity.START);
        }else if (id ==R.id.nav_agent) {
            Intent i = new Intent(LandingActivity.this, AgentMaps.class);
            startActivity(i);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        }else if (id ==R.id.nav_faq) {
            Intent i = new Intent(LandingActivity.this, Support.class);
            startActivity(i);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id ==R.id.logout) {
            // The session is reset only after confirmation. "Ya" calls resetSession("logout"),
            // which shows no toast, and "Tidak" only dismisses the dialog.
            final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setCancelable(true);
            dialog.setMessage("Apakah anda yakin logout dari aplikasi?");
            dialog.setPositiveButton("Ya",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            resetSession("logout");
                        }
                    });

            dialog.setNegativeButton("Tidak",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
            drawerLayout.closeDrawer(Gravity.START);
        }

        // Closes the drawer again for every item, including the favourite and deptrans items,
        // which do nothing else. Closing an already closing drawer has no further effect.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as handled and selected in the NavigationView.
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Only a back press with the drawer closed leaves the
        // screen.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here. Views and database must exist before loadProfile runs at the
        // end, and the pager needs its adapter before the TabLayout is attached.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing_sc_main);
        Toolbar toolbar =  findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle ties the toolbar's drawer icon to the drawer state. syncState sets the icon
        // for the current open or closed state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        // Setting DISPLAY_SHOW_CUSTOM alone replaces all other display flags, so only the inflated
        // custom view shows in the action bar.
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        //DataBase
        dbHelper = new DatabaseHelper(this);
        dataSync = new DataSyncHelper(this);
        // The sync helper is opened here, while reads go through a separate readable database from
        // DatabaseHelper, which loadProfile queries.
        dataSync.open();
        database = dbHelper.getReadableDatabase();
        // If the session has expired, this starts LoginActivity and calls finish(), but the rest
        // of onCreate still runs, because finish() does not return early.
        checkSessionTime();
        prefs = new MerchantHelper(this);
        // These MerchantHelper values are read into fields. In this class only accountName is
        // used, to fill the header.
        balance = MerchantHelper.getMerchantData(this,"blc");
        memberId = MerchantHelper.getMerchantData(this,"idm");
        accountName = MerchantHelper.getMerchantData(this,"nm");
        phoneNumber = MerchantHelper.getMerchantData(this,"nh");
        transactionId = MerchantHelper.getMerchantData(this,"trid");
        sessionPhone = MerchantHelper.getDatabaseString(this,"hp");

        nameText = (TextView) findViewById(R.id.textView2);
        phoneText = (TextView) findViewById(R.id.textView3);

        balanceView = (TextView) findViewById(R.id.textView4);
        profileImage = (ImageView) findViewById((R.id.imageView_round));

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // Interim header text. loadProfile below overwrites both fields with the database values.
        nameText.setText(accountName);
        phoneText.setText(sessionPhone);

        setupViewPager(viewPager);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Must follow setupViewPager so the tabs take their titles from the adapter that is
        // already set.
        tabLayout.setupWithViewPager(viewPager);

        loadProfile();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu resource.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the drawer from the left edge when the action_settings item is chosen. Other items
        // go to the default handling.
        if (id == R.id.action_settings) {
            drawerLayout.openDrawer(Gravity.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        // Reloads the header when the user comes back from a screen that left this activity alive,
        // so photo, name and balance changes made there are shown.
        super.onRestart();
        loadProfile();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the session every time the screen returns to the foreground. On first launch this
        // runs right after the check in onCreate.
        checkSessionTime();
    }

    @Override
    protected void onDestroy() {
        if (c_foto != null) c_foto.close();
        if (saldoCursor != null) saldoCursor.close();
        // A newer instance may already have stored its own view in the static field. The field is
        // cleared only when it still holds this instance's view, so the newer screen's reference
        // survives.
        if (balanceView == findViewById(R.id.textView4)) balanceView = null;
        super.onDestroy();
    }

    /**
     * Pager adapter backed by two parallel lists. Index i of titles is the tab label for fragment
     * i, so both lists must only be changed together through addFragment.
     */
    class TabAdapter extends FragmentPagerAdapter{
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount(){
            // The page count is the number of fragments added. With no fragments added, the pager
            // and tabs are empty.
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Appends the fragment and its title at the same index, which keeps the two lists aligned.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }

}
