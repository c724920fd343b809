/*
 * Shows a remote web page in a WebView, inside a screen with a toolbar and a navigation drawer.
 * Drawer items start other screens of the app. The top-up and transfer items first check the
 * customer's upgrade status, read from a locally stored JSON file, and may show a dialog instead.
 * Logout clears the stored session and returns to the login screen. The back action steps through
 * the WebView's history first, then closes the drawer, and only then leaves the screen.
 */
package lpi.myboss.FAQ;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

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
import lpi.myboss.Transfer.TransferMenu;

import maintenance.MaintenanceChecker;

import org.json.JSONObject;

import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

/**
 * The activity registers itself as the drawer's item listener in onCreate, so
 * onNavigationItemSelected receives every drawer tap.
 */
public class FAQ extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Created in onCreate from this activity; none of the code here reads it afterwards.
     */
    MerchantHelper session;
    int counter = 0;
    /**
     * Assigned in onCreate just before loadPage; loadPage, onBackPressed and onKeyDown all
     * dereference it, so they depend on onCreate having run.
     */
    WebView webView;
    /**
     * Set in onCreate; the menu handlers use it to open and close the START drawer.
     */
    DrawerLayout drawerLayout;

    /**
     * Clears the "msst" session entry through MerchantHelper, logs the string it returns, then
     * opens LoginActivity. sFlag must be non-null because equals is called on it. Only "session"
     * produces the expiry toast; "logout" and any other value go to login silently.
     */
    private void resetSession (String sFlag){
        String sLogs = "null";
        sLogs = MerchantHelper.resetSessionData(FAQ.this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);

        if (sFlag.equals("logout")){
        } else if (sFlag.equals("session")){
            Toast.makeText(FAQ.this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }
        Intent myIntent = new Intent(FAQ.this, LoginActivity.class);
        // Finishing after starting the login screen takes this screen off the back stack, so Back
        // from login does not return to a logged-out page.
        startActivity(myIntent);
        finish();
    }

    /**
     * Installs a WebViewClient and then loads the url. The client must be set before loadUrl so
     * the first load's callbacks already go through it.
     */
    private void loadPage(String url)
    {
        webView.setWebViewClient(new WebViewClient() {
            // Per-client dialog state: null means no dialog is up. It is created on the first
            // resource of a page and cleared again when that page finishes.
            ProgressDialog progressDialog;
            // Loading every requested url in the same WebView and returning true keeps link
            // navigation inside this screen, not in an outside browser. The method has no
            // @Override but matches the superclass signature, so it still overrides it.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onLoadResource(WebView view, String url) {
                // onLoadResource fires once per resource. The null check means a page that loads,
                // say, 20 images shows one dialog, not 20.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(FAQ.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
            }
            // If the page finishes before any resource has loaded, progressDialog is still null
            // and isShowing throws. The catch below takes that exception and only prints it.
            public void onPageFinished(WebView view, String url) {
                try{
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        // Nulling the field lets the next navigation create a fresh dialog through
                        // onLoadResource.
                        progressDialog = null;
                    }
                }catch(Exception exception){
                    exception.printStackTrace();
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    /**
     * Click handler that receives the clicked view. Only btn_home acts: it opens MainActivity and
     * finishes this screen. Any other id does nothing.
     */
    public void Home(View view){
        switch (view.getId()){
            case R.id.btn_home:
                Intent intent = new Intent(FAQ.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * Reads the "home_internal" JSON file on every tap, before it looks at which item was chosen.
     * The single return statement at the end gives true, so the tapped item is shown as selected.
     * Some branches finish this activity, while others leave it on the back stack beneath the new
     * screen. nav_favorite and nav_deptrans have empty branches, so for them only the final drawer
     * close runs.
     */
    @Override
    public boolean onNavigationItemSelected (MenuItem item) {
        // Set when top-up or transfer shows an upgrade dialog. In that case finish is skipped,
        // because finishing would close the activity that owns the dialog.
        boolean dialogShown = false;

        // jsonObjectActiveUser stays an empty object if the read fails. The later CUSTOMER lookups
        // then throw and fall into their catch branches.
        JSONObject jsonObjectCustomer = new JSONObject(), jsonObjectActiveUser = new JSONObject();
        try {
            jsonObjectActiveUser = JsonFileUtil.readJsonFile(FAQ.this, "home_internal");
        } catch (Exception e){
            // This error dialog appears for any drawer item when the file cannot be read.
            // Execution still continues with the chosen item below.
            final AlertDialog alertDialogBox = new AlertDialog.Builder(FAQ.this).create();
            alertDialogBox.setCancelable(false);
            alertDialogBox.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertDialogBox.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialogBox.dismiss();
                }
            });
            alertDialogBox.show();
        }
        // Home, profile, notifications, settings, transaction and mutation history, and agent map
        // finish this screen after navigating. Document, agreement, point, recap, price list,
        // status check, order and purchase items leave it open.
        if (item.getItemId() == R.id.nav_home) {
            Intent intent = new Intent(FAQ.this, MainActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (item.getItemId() == R.id.nav_profile) {
            Intent intent = new Intent(FAQ.this, UserAccount.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (item.getItemId() == R.id.nav_notif) {
            Intent intent = new Intent(FAQ.this, Notifications.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (item.getItemId() == R.id.nav_doc) {
            Intent intent = new Intent(FAQ.this, DokumenUpdate.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (item.getItemId() == R.id.nav_ksp) {
            Intent intent = new Intent(FAQ.this, DokumenKesepahaman.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        }  else if (item.getItemId() == R.id.nav_favorite) {
        }  else if (item.getItemId() == R.id.nav_pengaturan) {
            Intent intent = new Intent(FAQ.this, Setting.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (item.getItemId() == R.id.nav_topup) {
            try{
                // The customer record is the first element of the "CUSTOMER" array, and
                // status_upgrade is compared ignoring case. For example, "APPROVED" opens top-up
                // with jenis_data "manual_topup".
                jsonObjectCustomer = JsonFileUtil.findDetailArray(FAQ.this, jsonObjectActiveUser, "CUSTOMER").getJSONObject(0);
                if (jsonObjectCustomer.getString("status_upgrade").equalsIgnoreCase("approved")){
                    Intent intent = new Intent(FAQ.this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);
                }else if (jsonObjectCustomer.getString("status_upgrade").equalsIgnoreCase("proses")){
                    final AlertDialog alertDialogBox = new AlertDialog.Builder(FAQ.this).create();
                    alertDialogBox.setCancelable(false);
                    alertDialogBox.setTitle("Layanan Tidak Aktif");
                    String sPesanUpgrade = "";
                    try {
                        sPesanUpgrade = jsonObjectCustomer.getString("pesan_upgrade").toString();
                        alertDialogBox.setMessage(sPesanUpgrade);
                    }catch (Exception e){
                        sPesanUpgrade = "Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja";
                        alertDialogBox.setMessage(sPesanUpgrade);
                    }
                    alertDialogBox.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialogBox.dismiss();
                        }
                    });
                    alertDialogBox.show();
                    dialogShown = true;
                }else if (jsonObjectCustomer.getString("status_upgrade").equalsIgnoreCase("reject")) {
                    final AlertDialog alertDialogBox = new AlertDialog.Builder(FAQ.this).create();
                    alertDialogBox.setCancelable(false);
                    alertDialogBox.setTitle("Layanan Tidak Aktif");
                    String sPesanUpgrade = "";
                    try {
                        sPesanUpgrade = jsonObjectCustomer.getString("pesan_upgrade").toString();
                        alertDialogBox.setMessage(sPesanUpgrade);
                    }catch (Exception e){
                        sPesanUpgrade = "Upgrade akun anda reject, silahkan ulangi proses upgrade";
                        alertDialogBox.setMessage(sPesanUpgrade);
                    }
                    alertDialogBox.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialogBox.dismiss();
                            Intent intent = new Intent(FAQ.this, UserAccountUpdate.class);
                            intent.putExtra("tipe", "0");
                            intent.putExtra("title", "Pengajuan Upgrade");
                            intent.putExtra("description", "-");
                            intent.putExtra("req_data", "0");
                            startActivity(intent);
                        }
                    });
                    alertDialogBox.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialogBox.dismiss();
                        }
                    });
                    alertDialogBox.show();
                    dialogShown = true;
                } else {
                    Intent intent = new Intent(FAQ.this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);
                }
            } catch (Exception e){
                Intent intent = new Intent(FAQ.this, TopupVirtualAccount.class);
                intent.putExtra("jenis_data", "manual_topup");
                startActivity(intent);
            }
            drawerLayout.closeDrawer(Gravity.START);
            // Only leaves this screen when a new screen was started, never while a dialog is
            // showing.
            if (!dialogShown) finish();
        } else if (item.getItemId() == R.id.nav_transfer) {
            // Same gate as top-up, with the same dialogs and fallbacks, but it leads to
            // TransferMenu and passes no extras.
            try{
                jsonObjectCustomer = JsonFileUtil.findDetailArray(FAQ.this, jsonObjectActiveUser, "CUSTOMER").getJSONObject(0);
                if (jsonObjectCustomer.getString("status_upgrade").equalsIgnoreCase("approved")){
                    Intent intent = new Intent(FAQ.this, TransferMenu.class);
                    startActivity(intent);
                }else if (jsonObjectCustomer.getString("status_upgrade").equalsIgnoreCase("proses")){
                    final AlertDialog alertDialogBox = new AlertDialog.Builder(FAQ.this).create();
                    alertDialogBox.setCancelable(false);
                    alertDialogBox.setTitle("Layanan Tidak Aktif");
                    String sPesanUpgrade = "";
                    try {
                        sPesanUpgrade = jsonObjectCustomer.getString("pesan_upgrade").toString();
                        alertDialogBox.setMessage(sPesanUpgrade);
                    }catch (Exception e){
                        sPesanUpgrade = "Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja";
                        alertDialogBox.setMessage(sPesanUpgrade);
                    }
                    alertDialogBox.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialogBox.dismiss();
                        }
                    });
                    alertDialogBox.show();
                    dialogShown = true;
                }else if (jsonObjectCustomer.getString("status_upgrade").equalsIgnoreCase("reject")) {
                    final AlertDialog alertDialogBox = new AlertDialog.Builder(FAQ.this).create();
                    alertDialogBox.setCancelable(false);
                    alertDialogBox.setTitle("Layanan Tidak Aktif");
                    String sPesanUpgrade = "";
                    try {
                        sPesanUpgrade = jsonObjectCustomer.getString("pesan_upgrade").toString();
                        alertDialogBox.setMessage(sPesanUpgrade);
                    }catch (Exception e){
                        sPesanUpgrade = "Upgrade akun anda reject, silahkan ulangi proses upgrade";
                        alertDialogBox.setMessage(sPesanUpgrade);
                    }
                    alertDialogBox.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialogBox.dismiss();
                            Intent intent = new Intent(FAQ.this, UserAccountUpdate.class);
                            intent.putExtra("tipe", "0");
                            intent.putExtra("title", "Pengajuan Upgrade");
                            intent.putExtra("description", "-");
                            intent.putExtra("req_data", "0");
                            startActivity(intent);
                        }
                    });
                    alertDialogBox.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialogBox.dismiss();
                        }
                    });
                    alertDialogBox.show();
                    dialogShown = true;
                } else {
                    Intent intent = new Intent(FAQ.this, TransferMenu.class);
                    startActivity(intent);
                }
            } catch (Exception e){
                Intent intent = new Intent(FAQ.this, TransferMenu.class);
                startActivity(intent);
            }
            drawerLayout.closeDrawer(Gravity.START);
            if (!dialogShown) finish();
        } else if (item.getItemId() == R.id.nav_transaksi) {
            Intent intent = new Intent(FAQ.this, RiwayatTPTransaksi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (item.getItemId() == R.id.nav_mutasi) {
            Intent intent = new Intent(FAQ.this, RiwayatTPMutasi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        } else if (item.getItemId() == R.id.nav_mutasi_point) {
            Intent intent = new Intent(FAQ.this,  RewardPointMutasi.class);
            // RewardPointMutasi is told which point set to show through the tipe and data_point
            // extras.
            intent.putExtra("tipe", "POINT DISPLAY");
            intent.putExtra("data_point", "point_dsp");
            startActivity(intent);

            drawerLayout.closeDrawer(Gravity.START);
        } else if (item.getItemId() == R.id.nav_mutasi_rekap) {
            Intent intent = new Intent(FAQ.this, RiwayatTPMutasiRekap.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        }  else if (item.getItemId() == R.id.nav_pricelist) {
            Intent intent = new Intent(FAQ.this, PriceList.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        }  else if (item.getItemId() == R.id.nav_check) {
            Intent intent = new Intent(FAQ.this, RiwayatCheckStatus.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (item.getItemId() == R.id.nav_deptrans) {
        } else if (item.getItemId() == R.id.nav_pesanan) {
            Intent intent = new Intent(FAQ.this, DaftarOrder.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
        } else if (item.getItemId() == R.id.nav_solrilin_transaksi) {
            // All four purchase items open PurchaseActivity and differ only in the purchase_view
            // extra. closeDrawers closes every drawer, not just the START one.
            Intent intent = new Intent(FAQ.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_transaction");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (item.getItemId() == R.id.nav_solrilin_delivery) {
            Intent intent = new Intent(FAQ.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_delivery");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (item.getItemId() == R.id.nav_solrilin_confirm_chat) {
            Intent intent = new Intent(FAQ.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_confirm");
            startActivity(intent);
            drawerLayout.closeDrawers();
        }  else if (item.getItemId() == R.id.nav_solrilin_admin) {
            Intent intent = new Intent(FAQ.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_admin");
            startActivity(intent);
            drawerLayout.closeDrawers();
        } else if (item.getItemId() == R.id.nav_agent) {
            Intent intent = new Intent(FAQ.this, AgentMaps.class);
            startActivity(intent);
            drawerLayout.closeDrawer(Gravity.START);
            finish();
        }   else if (item.getItemId() == R.id.nav_faq) {
            // Already on this screen, so the item only closes the drawer.
            drawerLayout.closeDrawer(Gravity.START);
        }  else if (item.getItemId() == R.id.logout) {
            // Logout asks for confirmation first. "Ya" calls resetSession("logout"), which shows
            // no toast, and "Tidak" just dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(FAQ.this);
            builder.setCancelable(true);
            builder.setMessage("Apakah anda yakin logout dari aplikasi?");
            builder.setPositiveButton("Ya",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetSession("logout");
                        }
                    });
            builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
            drawerLayout.closeDrawer(Gravity.START);
        }
        // Runs after every branch, including the empty ones and those that already closed the
        // drawer or called finish. It looks up the drawer again by id rather than using the field.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;

    }

    public void onBackPressed() {
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (webView.canGoBack()){
            webView.goBack();
        } else {
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. setContentView must come before any findViewById. The toolbar must
        // become the action bar before getSupportActionBar is called. webView must be assigned
        // before loadPage uses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to the drawer so the toolbar's drawer icon follows its open and
        // closed state. syncState aligns the icon with the drawer's current state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The maintenance check runs on every creation of this screen, before the action bar is
        // customised.
        new MaintenanceChecker(FAQ.this).checkMaintenance();
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        session = new MerchantHelper(FAQ.this);

        View mCustomView = getLayoutInflater().inflate(R.layout.my_action_bar, null);
        actionBar.setCustomView(mCustomView);
        // Passing only DISPLAY_SHOW_CUSTOM replaces all other display options, so the custom view
        // is the only content of the action bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        webView = (WebView) findViewById(R.id.webview);
        loadPage("https://www.distributor.example/profil/");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    /**
     * For a Back key press with WebView history, it goes back in the page and returns true,
     * consuming the key before default Back handling. Otherwise the key goes to the superclass.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        if (item.getItemId() == R.id.action_settings) {
            drawerLayout.openDrawer(Gravity.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
