/*
 * Inflates the profile layout and routes each drawer menu item to another screen. onCreate must
 * run first, because it sets the drawerLayout and prefs fields that onNavigationItemSelected uses.
 * The top-up and transfer items are gated by prefs.checkReviewKtp and otherwise show the upgrade
 * dialog. Logout goes through a confirmation dialog and then resetSession. The ViewPagerEx page
 * callbacks have empty bodies.
 */
package lpi.myboss.Setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.Login.SendEmailCs;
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
import lpi.myboss.Transfer.TransferMenu;

import app.util2.MerchantHelper;

/**
 * Profile screen that also handles the navigation drawer menu. Its only setup is the layout, the
 * drawer and prefs.
 */
public class UserProfile extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        ViewPagerEx.OnPageChangeListener {

    /**
     * Set in onCreate and used to close the drawer after most menu choices.
     */
    DrawerLayout drawerLayout;
    /**
     * Set in onCreate; supplies the checkReviewKtp gate and the upgrade dialog.
     */
    MerchantHelper prefs;

    /**
     * Calls MerchantHelper.resetSessionData for the 'msst' key with the string 'null' and logs
     * what it returns. It toasts a message for the 'logout' or 'session' status, then opens
     * LoginActivity and finishes this screen; any other status skips only the toast.
     */
    private void resetSession(String sessionStatus) {
        //menambahkan log logout
        String sLogs = MerchantHelper.resetSessionData(UserProfile.this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);
        String message = "";
        if (sessionStatus.equals("logout")) {
            message = "Logout Berhasil";
            Toast.makeText(UserProfile.this, message, Toast.LENGTH_SHORT).show();
        } else if (sessionStatus.equals("session")) {
            message = "Session Anda habis, silahkan login kembali";
            Toast.makeText(UserProfile.this, message, Toast.LENGTH_SHORT).show();
        }
        Intent i = new Intent(UserProfile.this, LoginActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * These page callbacks satisfy ViewPagerEx.OnPageChangeListener and do nothing here.
     */
    @Override
    public void onPageScrolled(int currentPage, float currentPositionOffset,
                                         int currentPositionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int state) {
    }

    /**
     * Returns true for every item, which Android treats as marking the item selected. Whichever
     * branch runs, the drawer is closed again at the end.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();
        Intent intent;
        // Home, profile, notifications, settings, top-up, transfer, transaction, mutation and
        // agent map call finish, so they replace this screen. The other items open on top of it,
        // and Back returns here.
        if (id == R.id.nav_home) {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }else if (id == R.id.nav_profile) {
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }else if (id == R.id.nav_notif) {
            intent = new Intent(this, Notifications.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            intent = new Intent(this, DokumenUpdate.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) {
            intent = new Intent(this, DokumenKesepahaman.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_pengaturan) {
            intent = new Intent(this, Setting.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_topup) {
            // Top-up opens only when checkReviewKtp passes, with jenis_data set to manual_topup.
            // Otherwise the upgrade dialog shows and this screen stays open.
            if (prefs.checkReviewKtp(UserProfile.this)) {
                intent = new Intent(this, TopupVirtualAccount.class);
                intent.putExtra("jenis_data","manual_topup");
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
            } else {
                prefs.showUpgradeDialog();
            }
        } else if (id == R.id.nav_transfer) {
            // Transfer uses the same gate as top-up.
            if (prefs.checkReviewKtp(UserProfile.this)) {
                intent = new Intent(this, TransferMenu.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
            } else {
                prefs.showUpgradeDialog();
            }
        } else if (id == R.id.nav_transaksi) {
            intent = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi) {
            intent = new Intent(this, RiwayatTPMutasi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi_point) {
            // The tipe and data_point extras tell the point mutation screen which point set to
            // show.
            Intent pointIntent = new Intent(this, RewardPointMutasi.class);
            pointIntent.putExtra("tipe", "POINT DISPLAY");
            pointIntent.putExtra("data_point", "point_dsp");
            startActivity(pointIntent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_mutasi_rekap) {
            Intent rekapIntent = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(rekapIntent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_pricelist) {
            Intent intent_p = new Intent(this, PriceList.class);
            startActivity(intent_p);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_faq) {
            Intent faqIntent = new Intent(this, SendEmailCs.class);
            startActivity(faqIntent);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_solrilin_transaksi) {
            // The solrilin items all open PurchaseActivity and differ only in the purchase_view
            // extra.
            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_transaction");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_delivery) {
            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_delivery");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_confirm_chat) {
            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_confirm");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_pesanan) {
            intent = new Intent(this, DaftarOrder.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_solrilin_admin) {
            intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_admin");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_check) {
            intent = new Intent(this, RiwayatCheckStatus.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_agent) {
            intent = new Intent(this, AgentMaps.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }

        else if (id == R.id.logout) {
            // Ya runs resetSession("logout") and Tidak only dismisses the dialog. The dialog is
            // cancelable, so Back also just dismisses it.
            AlertDialog.Builder ad = new AlertDialog.Builder(UserProfile.this);
            ad.setCancelable(true);
            ad.setMessage("Apakah anda yakin logout dari aplikasi?");

            ad.setPositiveButton("Ya",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            resetSession("logout");
                        }
                    });

            ad.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.dismiss();
                }
            });
            ad.show();
            drawerLayout.closeDrawer(GravityCompat.START);

        }

        // Looks the drawer up again by id instead of using drawerLayout; for branches that already
        // closed it, this is a repeat close.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * The content view is set before the drawer lookup, because findViewById needs the inflated
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.user_profile_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        prefs = new MerchantHelper(this);
    }

    public void updatePP(View view) {

    }
}
