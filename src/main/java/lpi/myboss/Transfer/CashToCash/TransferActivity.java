/*
 * Shows the cash transfer screen: a navigation drawer, a custom action bar, a profile header with
 * name, phone, balance and round photo, and a two-tab pager holding TransferFragment and
 * ReceivedTransferFragment. onCreate wires the views, opens a readable database and builds the
 * pager before the tabs are restyled, then loadProfile fills the header from the tabel_setting
 * table and MerchantHelper; onRestart runs loadProfile again. The balance view sits in a static
 * field so updateBalance can write to it without an instance, and onDestroy lets it go. Most
 * drawer items start another screen, and some also finish this one; top-up and transfer first
 * check the status_upgrade value read through JsonFileUtil.
 */
package lpi.myboss.Transfer.CashToCash;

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
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.solrilin.api.CircleTransform;
import app.transfer.ReceivedTransferFragment;
import app.transfer.TransferFragment;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jd.DatabaseHelper;
import jd.DataSyncHelper;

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
 * Acts as its own NavigationView listener, so every drawer tap arrives in
 * onNavigationItemSelected.
 */
public class TransferActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    DrawerLayout drawerLayout;
    /**
     * Shared by all instances: each onCreate overwrites it with its own view, so updateBalance
     * always writes to the most recently created activity.
     */
    static TextView saldoView;
    TextView nameView;
    TextView phoneView;
    ImageView profileImage;
    /**
     * balance keeps the last value read from the saldo row; if a later loadProfile finds no such
     * row, the old value is formatted and shown again.
     */
    String name, hp,pin, storeName, storeAddress, balance;
    String userName, memberPhone;
    String memberId, cachedBalance, transactionId , phone;
    DatabaseHelper dbHelper;
    /**
     * Opened read-only in onCreate and used by every loadProfile call, so it must be set before
     * the first one.
     */
    SQLiteDatabase database;
    /**
     * Kept as fields but closed in a finally block on each pass, so neither stays open between
     * loads.
     */
    Cursor saldoCursor, photoCursor;
    MerchantHelper prefs;
    private DataSyncHelper syncHelper;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    String[] tabTitles = {"Saya", "Favorit", "Riwayat", "Pengaturan", "Hubungi Kami"};
    int[] tabIcons = {
            R.mipmap.ic_saya,
            R.mipmap.ic_favorite,
            R.mipmap.ic_riwayat,
            R.mipmap.ic_pengaturan,
            R.mipmap.ic_hubungi
    };

    /**
     * Returns a new ARGB_8888 bitmap the same size as the input, with only the pixels inside the
     * inscribed oval kept. A 200x100 input gives a 200x100 ellipse, not a circle. The input is
     * recycled, so callers must not touch it afterwards.
     */
    private Bitmap makeCircular(Bitmap input_bitmap) {
        Bitmap output = Bitmap.createBitmap(input_bitmap.getWidth(), input_bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, input_bitmap.getWidth(), input_bitmap.getHeight());
        final RectF rectF = new RectF(rect);
//Make circular
        paint.setAntiAlias(true);
        // Fills the new bitmap with fully transparent pixels so everything outside the oval stays
        // invisible.
        canvas.drawARGB(0, 0, 0, 0);
        // The oval's colour never reaches the output; only its alpha matters, as the mask for the
        // next draw.
        paint.setColor(color);
        canvas.drawOval(rectF, paint);
        // SRC_IN keeps source pixels only where the destination already has alpha, that is inside
        // the oval just drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input_bitmap, rect, rect, paint);
        input_bitmap.recycle();
//Return output
        return output;
    }

    /**
     * Calls MerchantHelper.resetSessionData with "msst" and "null", then replaces the whole task
     * with LoginActivity and finishes this screen.
     */
    private void handleSession(String fromView) {
        String sLogs = MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);
        // Only "session" shows the expiry toast; "logout" and any other value go straight to
        // login. A null fromView throws NullPointerException here.
        if (!fromView.equals("logout")) {
            if (fromView.equals("session")) {
                Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
            }
        }
        Intent intentLogin = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so pressing back on the login screen
        // cannot return to an earlier screen.
        intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentLogin);
        finish();
    }

    /**
     * Fills the header in two independent passes, photo then balance, each in its own try so a
     * failure in one does not skip the other. It then sets name and phone from MerchantHelper and
     * formats the balance. It is called from onCreate and onRestart.
     */
    private void loadProfile() {
        Log.d("SID", "RUN");

            try {
                photoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);

                // On an empty result moveToFirst just returns false; the getCount check below is
                // what guards the reads.
                photoCursor.moveToFirst();
                if (photoCursor.getCount() > 0) {
                    // Column 7 of the foto_profil row holds the image blob; a null there falls
                    // back to the bundled image_pp drawable.
                    if (!photoCursor.isNull(7)) {
                        Log.d("SID", "c_foto is not Null");
                        byte[] image = photoCursor.getBlob(7);
                        // If the bytes cannot be decoded, decodeByteArray returns null and
                        // makeCircular throws. The outer catch then logs it and the image view
                        // keeps its previous content.
                        final Bitmap bmp = BitmapFactory.decodeByteArray(image, 0, image.length);

                        profileImage.setImageBitmap(makeCircular(bmp));
                        try {
                            String sPhoto = MerchantHelper.getMerchantData(TransferActivity.this, "fp");
                            Log.d("USERACCOUNT", "FOTO " + sPhoto);
                            // A remote photo is loaded only when the "fp" value contains one of
                            // these two substrings. Picasso loads it asynchronously, showing the
                            // placeholder and then the circle-cropped download in place of the
                            // local bitmap; otherwise the local image set above stays.
                            if (sPhoto.contains("tokopintar") || sPhoto.contains("bersama")) {
                                Picasso.get().load(MerchantHelper.replaceBaseUrl(TransferActivity.this, sPhoto)).transform(new CircleTransform()).placeholder(R.drawable.image_ppc).into(profileImage);
                            } else {
                                Log.d("USERACCOUNT", "FOTO NOT LOAD " + sPhoto);
                            }
                        } catch (Exception fotoProfileErr) {
                            Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                        }
                    } else {
                        Log.d("SID", "c_foto isNull");
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);

                        profileImage.setImageBitmap(makeCircular(bmp));
                    }
                } else {
                    Log.d("SID", "c_foto<0");
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    profileImage.setImageBitmap(makeCircular(bmp));
                }
            } catch (Exception ex) {
                Log.d("SID", ex.getMessage());
                Log.e("Error", ex.getMessage());
                ex.printStackTrace();
            } finally {
                // Runs after a thrown exception too, so the cursor is closed on every path.
                if (photoCursor != null) photoCursor.close();
            }

            try {
                saldoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
                saldoCursor.moveToFirst();
                if (saldoCursor.getCount() > 0) {
                    Log.d("SID", "saldo>0");
                    // Column 1 of the saldo row holds the balance as text; it is stored for the
                    // formatting step at the end.
                    balance = saldoCursor.getString(1);
                }
            } catch (Exception ex) {
                Log.e("Error", ex.getMessage());
                ex.printStackTrace();
            } finally {
                if (saldoCursor != null) saldoCursor.close();
            }
            name = MerchantHelper.getDatabaseString(this, "nama");
            hp = MerchantHelper.getDatabaseString(this, "hp");
            pin = MerchantHelper.getDatabaseString(this, "pin");
            storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
            storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");

            // Overwrites the name and phone that onCreate first showed from merchant data with the
            // values read by getDatabaseString.
            nameView.setText(name);
            phoneView.setText(hp);
            //set saldo
            if (balance == null) return;
            // The stored text must parse as a double. With Locale.US grouping and up to three
            // fraction digits, "150000" becomes "Rp. 150,000" and "1234.5" becomes "Rp. 1,234.5".
            double Balance = Double.parseDouble(balance);
            DecimalFormat dfBalance=(DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
            String fBalance = "Rp. " + dfBalance.format(Balance);

            saldoView.setText(fBalance);

    }

    /**
     * Static so that other screens can set the balance without a reference to this activity. The
     * text is shown exactly as given, so callers supply their own "Rp." formatting. saldoView is
     * only assigned in onCreate and cleared at destroy; a call without a live instance does nothing.
     */
    public static void updateBalance(String balance) {
        if (saldoView == null) return;

        saldoView.setText(balance);
        Log.d("TAGSALDO", "test" + balance);
    }
    // Add Tabs to TabLayout
    private void setupTabs() {
        // Inflate and set custom view for the first tab
        TextView firstTabTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        firstTabTextView.setText("Kirim");
        tabLayout.getTabAt(0).setCustomView(firstTabTextView);

        // Inflate and set custom view for the second tab
        TextView secondTabTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        secondTabTextView.setText("Terima");
        tabLayout.getTabAt(1).setCustomView(secondTabTextView);
    }

    // Adapter for ViewPager
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> titleList = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same instance each time; FragmentPagerAdapter asks for it only when it
            // has no fragment stored for that position yet.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        /**
         * Adds to both lists together so their indexes stay aligned; call order sets the tab
         * position.
         */
        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            titleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Read by setupWithViewPager to label the tabs, before setupTabs swaps in custom
            // views.
            return titleList.get(position);
        }
    }

    // Add Fragments to ViewPager
    private void setupViewPager(ViewPager viewPager) {
        // Kirim is added first and Terima second, giving positions 0 and 1, which setupTabs relies
        // on.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new TransferFragment(), "Kirim");
        adapter.addFragment(new ReceivedTransferFragment(), "Terima");
        viewPager.setAdapter(adapter);
    }


    /**
     * Acts only for btn_home: it opens MainActivity and finishes this screen. Views with any other
     * id are ignored.
     */
    public void Home(View v) {
        switch (v.getId()) {
            case R.id.btn_home:

                Intent n = new Intent(this, MainActivity.class);
                startActivity(n);
                finish();
                break;
            default:

                break;
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        boolean dialogShown = false;
        // Handle navigation view item clicks here.
        JSONObject props = new JSONObject();
        // The JSON is read for every item, even those that never use it. If the read fails, props
        // stays an empty object and the checks below fall into their catch blocks.
        try {
            props = JsonFileUtil.readJsonFile(this, "home_internal");
        }catch (Exception e){
            // The alert is shown, whatever item was tapped, and handling continues with the empty
            // props.
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setCancelable(false);
            alert.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alert.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            Intent n = new Intent(this, MainActivity.class);
            startActivity(n);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        }  else if (id == R.id.nav_profile) {
            Intent n = new Intent(this, UserAccount.class);
            startActivity(n);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_notif) {
            Intent n = new Intent(this, Notifications.class);
            startActivity(n);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_doc) {
            Intent n = new Intent(this, DokumenUpdate.class);
            startActivity(n);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_ksp) {
            Intent n = new Intent(this, DokumenKesepahaman.class);
            startActivity(n);
            drawerLayout.closeDrawer(Gravity.START);
        }else if (id == R.id.nav_favorite) {

        } else if (id == R.id.nav_pengaturan) {
            Intent n = new Intent(this, Setting.class);
            startActivity(n);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_topup) {
            try {
                // Decides on status_upgrade of the first CUSTOMER entry. "approved" opens top-up,
                // "proses" shows an information dialog, "reject" offers an upgrade, and any other
                // value opens top-up.
                if (JsonFileUtil.findDetailArray(this, props, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent i = new Intent(this, TopupVirtualAccount.class);
                    i.putExtra("jenis_data", "manual_topup");
                    startActivity(i);
                } else {

                    if (JsonFileUtil.findDetailArray(this, props, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        AlertDialog alert = new AlertDialog.Builder(this).create();
                        alert.setCancelable(false);
                        alert.setTitle("Layanan Tidak Aktif");

                        try {
                            // Uses the server's pesan_upgrade text when it is present; if it is
                            // missing or fails to read, the catch sets a fixed message instead.
                            String pesanUpgrage = JsonFileUtil.findDetailArray(TransferActivity.this, props, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString();
                            alert.setMessage(pesanUpgrage);
                        } catch (Exception e) {
                            alert.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                        dialogShown = true;
                    } else {
                        if (JsonFileUtil.findDetailArray(this, props, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                            AlertDialog alert = new AlertDialog.Builder(this).create();
                            alert.setCancelable(false);
                            alert.setTitle("Layanan Tidak Aktif");

                            try {
                                String pesanUpgrage = JsonFileUtil.findDetailArray(TransferActivity.this, props, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString();
                                alert.setMessage(pesanUpgrage);
                            } catch (Exception e) {
                                alert.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }

                            // Choosing Ya opens UserAccountUpdate with fixed extras. This activity
                            // is not finished, so it stays below the new screen.
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent upgradeIntent = new Intent(TransferActivity.this, UserAccountUpdate.class);
                                    upgradeIntent.putExtra("tipe", "0");
                                    upgradeIntent.putExtra("title", "Pengajuan Upgrade");
                                    upgradeIntent.putExtra("description", "-");
                                    upgradeIntent.putExtra("req_data", "0");
                                    startActivity(upgradeIntent);
                                }
                            });
                            alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            alert.show();
                            dialogShown = true;
                        } else {
                            Intent i = new Intent(this, TopupVirtualAccount.class);
                            i.putExtra("jenis_data", "manual_topup");
                            startActivity(i);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in the status lookup, such as an empty props or no CUSTOMER entry,
                // falls through to opening top-up.
                Intent i = new Intent(this, TopupVirtualAccount.class);
                i.putExtra("jenis_data", "manual_topup");
                startActivity(i);
            }

            drawerLayout.closeDrawer(Gravity.START);
            // While a dialog is open the activity must stay alive, since finishing it would tear
            // down the window the dialog belongs to; finish happens only when a screen was
            // started.
            if (!dialogShown) finish();
        }
         else if (id == R.id.nav_transfer) {
            try {
                // Same status chain as top-up, but "approved", unknown status and lookup failure
                // all open TransferMenu.
                if (JsonFileUtil.findDetailArray(this, props, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent n = new Intent(this, TransferMenu.class);
                    startActivity(n);
                } else {

                    if(JsonFileUtil.findDetailArray(this, props, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){
                        AlertDialog alert = new AlertDialog.Builder(this).create();
                        alert.setCancelable(false);
                        alert.setTitle("Layanan Tidak Aktif");
                        try {
                            String pesanUpgrage = JsonFileUtil.findDetailArray(TransferActivity.this, props, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString();
                            alert.setMessage(pesanUpgrage);
                        }catch (Exception e){
                            alert.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                        dialogShown = true;
                    }else{
                        if(JsonFileUtil.findDetailArray(this, props, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
                            AlertDialog alert = new AlertDialog.Builder(this).create();
                            alert.setCancelable(false);
                            alert.setTitle("Layanan Tidak Aktif");

                            try {
                                String pesanUpgrage = JsonFileUtil.findDetailArray(TransferActivity.this, props, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString();
                                alert.setMessage(pesanUpgrage);
                            }catch (Exception e){
                                alert.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }

                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    Intent upgradeIntent = new Intent(TransferActivity.this, UserAccountUpdate.class);
                                    upgradeIntent.putExtra("tipe","0");
                                    upgradeIntent.putExtra("title","Pengajuan Upgrade");
                                    upgradeIntent.putExtra("description","-");
                                    upgradeIntent.putExtra("req_data","0");
                                    startActivity(upgradeIntent);
                                }
                            });
                            alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            alert.show();
                            dialogShown = true;
                        }else{
                            Intent n = new Intent(this, TransferMenu.class);
                            startActivity(n);
                        }
                    }
                }
            } catch (Exception e) {
                Intent n = new Intent(this, TransferMenu.class);
                startActivity(n);
            }


            drawerLayout.closeDrawer(Gravity.START);
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transaksi) {
            Intent n = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(n);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_mutasi) {
            Intent n = new Intent(this, RiwayatTPMutasi.class);
            startActivity(n);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_mutasi_rekap) {
            Intent n = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(n);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_pricelist) {
            Intent n = new Intent(this, PriceList.class);
            startActivity(n);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_mutasi_point) {
            Intent n = new Intent(this, RewardPointMutasi.class);
            n.putExtra("tipe","POINT DISPLAY");
            n.putExtra("data_point","point_dsp");
            startActivity(n);
            drawerLayout.closeDrawer(Gravity.START);
        }
        else if (id == R.id.nav_agent) {
            Intent n = new Intent(this, AgentMaps.class);
            startActivity(n);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (id == R.id.nav_check) {
            Intent n = new Intent(this, RiwayatCheckStatus.class);
            startActivity(n);
            drawerLayout.closeDrawer(Gravity.START);
        }else if (id == R.id.nav_faq) {
            Intent n = new Intent(this, Support.class);
            startActivity(n);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (id == R.id.nav_deptrans) {

        }
        else if (id == R.id.nav_solrilin_transaksi) {
            // The Solrilin items all open PurchaseActivity and differ only in the purchase_view
            // extra; they close every drawer instead of only the start one.
            Intent n = new Intent(this, PurchaseActivity.class);
            n.putExtra("purchase_view", "purchase_transaction");
            startActivity(n);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_delivery) {
            Intent n = new Intent(this, PurchaseActivity.class);
            n.putExtra("purchase_view", "purchase_delivery");
            startActivity(n);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_confirm_chat) {
            Intent n = new Intent(this, PurchaseActivity.class);
            n.putExtra("purchase_view", "purchase_confirm");
            startActivity(n);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_pesanan) {
            Intent n = new Intent(this, DaftarOrder.class);
            startActivity(n);
            drawerLayout.closeDrawer(Gravity.START);
        }else if (id == R.id.nav_solrilin_admin) {
            Intent n = new Intent(this, PurchaseActivity.class);
            n.putExtra("purchase_view", "purchase_admin");
            startActivity(n);
            drawerLayout.closeDrawers();
        }  else if (id == R.id.logout) {
            // Logout waits for the user: Ya calls handleSession("logout"), which shows no toast,
            // and Tidak or a tap outside just dismisses the dialog.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setCancelable(true);
            alert.setMessage("Apakah anda yakin logout dari aplikasi?");
            alert.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    handleSession("logout");
                }
            });
            alert.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int arg1) {
                    dialogInterface.dismiss();
                }
            });
            alert.show();
            drawerLayout.closeDrawer(Gravity.START);
        }
        // Looks up the same drawer again and closes it, which covers items whose branch did not
        // close it, such as nav_favorite.
        DrawerLayout toggle = findViewById(R.id.drawer_layout);
        toggle.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only passes the result on to the superclass; no request code is handled here.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does it leave the screen.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The layout must be set before any findViewById, the database opened
        // before loadProfile, and the pager built before the tabs are bound and restyled.
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.transfer_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // syncState after attaching the toggle makes the toolbar icon match the drawer's current
        // open or closed state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        ActionBar ab = getSupportActionBar();

        // Hides the default title and shows only the inflated my_action_bar view;
        // setSupportActionBar just above is what makes getSupportActionBar return a bar here.
        ab.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = getLayoutInflater();
        View customView = inflater.inflate(R.layout.my_action_bar, null);
        ab.setCustomView(customView);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ab.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        prefs = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        syncHelper = new DataSyncHelper(this);
        // Called once here with a matching close nowhere in this class; its effect depends on
        // DataSyncHelper.
        syncHelper.open();

        database = dbHelper.getReadableDatabase();
        // These merchant values are read once per creation and logged; only userName feeds the
        // header, and only until loadProfile overwrites it.
        memberId = MerchantHelper.getMerchantData(this, "idm");
        userName = MerchantHelper.getMerchantData(this, "nm");
        memberPhone = MerchantHelper.getMerchantData(this, "nh");
        cachedBalance = MerchantHelper.getMerchantData(this, "blc");
        transactionId = MerchantHelper.getMerchantData(this, "trid");
        Log.d("dari SharedPref ", memberId + " " + userName + " " + memberPhone + " " + cachedBalance + " " + transactionId);
        phone = MerchantHelper.getDatabaseString(this, "hp");

        nameView = (TextView) findViewById(R.id.textView2);
        phoneView = (TextView) findViewById(R.id.textView3);
        // Assigns the static field, so from this point updateBalance writes into this instance's
        // view.
        saldoView = (TextView) findViewById(R.id.textView4);

        nameView.setText(userName);
        phoneView.setText(phone);

        profileImage = (ImageView) findViewById(R.id.imageView_round);
        viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tabs);
        // Binding the tabs creates one tab per adapter page, titled from getPageTitle; setupTabs
        // then replaces those labels with custom views.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#B7B7B7"));
        setupTabs();
        // Runs last, because it needs the database, profileImage and the three header text views
        // set above.
        loadProfile();
        }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the toolbar shows no option items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the drawer when an item with the action_settings id is chosen; anything else gets
        // default handling.
        if (id == R.id.action_settings) {
            drawerLayout.openDrawer(Gravity.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onRestart() {
        // Reloads the header each time the activity returns from the stopped state, so changes
        // made on other screens, such as a new photo or balance, show up here.
        super.onRestart();
        loadProfile();
    }

    @Override
    protected void onDestroy() {
        // Clears the static field only if it still points at this instance's view. If a newer
        // instance has already put its own view there, the check fails and that reference is kept.
        // Example: A is created, then B, then A is destroyed, and saldoView still holds B's view.
        if (saldoView == findViewById(R.id.textView4)) saldoView = null;
        super.onDestroy();
    }
}
