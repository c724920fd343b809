package lpi.myboss.Tagihan.TelcoPasca.Halo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.Fungsi.Confirmation.TPConfirm;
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
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TagihanHalo extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static so that the static showSaldo can reach the balance view of the live instance;
     * onDestroy sets it back to null, but only while it still points at that instance's own view.
     */
    static TextView balanceText;
    EditText customerNumberInput;
    TextView nameLabel;
    TextView phoneLabel;
    /**
     * Raw number read from the picked contact; phoneNumberDigits holds it after dashes are
     * removed, before spaces are stripped.
     */
    String phoneNumber;
    String phoneNumberDigits;
    /**
     * Filled from the contactnumber tag of the inquiry reply and passed to the confirmation screen
     * unchanged.
     */
    String contactNumber;
    /**
     * Raw balance text from column 1 of the saldo row in tabel_setting; it is parsed as a double
     * before being shown.
     */
    String saldo;
    String userName;
    String userPhone;
    String accountSaldo;
    Button printButton;
    Button shareButton;
    Button inquiryButton;
    Button buyButton;
    ImageView contactPickButton;
    ImageView profileImage;
    MerchantHelper sessionHelper;
    TextView providerTitleView;
    TextView providerInfoView;
    ImageView providerIcon;
    /**
     * Cursors are kept in fields, but each loader closes its cursor before it returns.
     */
    Cursor profileCursor;
    Cursor providerCursor;
    DatabaseHelper dbHelper;
    SQLiteDatabase database;
    Cursor settingCursor;
    Cursor iconCursor;
    Cursor pathCursor1;
    Cursor pathCursor2;
    DrawerLayout drawerLayout;
    final int sessionFlag = 1;
    /**
     * Evaluated when the activity object is constructed, which is before onCreate. It is the POST
     * target of every inquiry, and whether it contains "https" decides which connection type is
     * used.
     */
    final String serverUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.electricityBillCheckUrl);
    private DataSyncHelper dataSync;
    /**
     * Parallel arrays with five entries each: index i of menuTitles goes with index i of
     * menuIcons.
     */
    String[] menuTitles = {"Saya", "Favorit", "Riwayat", "Pengaturan", "Hubungi Kami"};
    int[] menuIcons = {R.mipmap.ic_saya, R.mipmap.ic_favorite, R.mipmap.ic_riwayat, R.mipmap.ic_pengaturan, R.mipmap.ic_hubungi};
    TextView customerIdView;
    TextView customerNameView;
    TextView periodView;
    TextView tagihanView;
    TextView adminView;
    TextView amountView;
    TextView totalLabelView;
    RelativeLayout customerPanel;
    /**
     * Reset to "" at the start of every inquiry. It stays "" when no body could be read, and
     * onPostExecute shows a timeout message in that case.
     */
    String responseBody;
    /**
     * "000" is the only value that onPostExecute treats as success; any other value, including "",
     * leads to a failure toast.
     */
    String transactionStatus;
    /**
     * Server timestamp in the yyMMddHHmmSS pattern, parsed again by the share handler and by
     * openConfirmation.
     */
    String transactionTime;
    String traceCode;
    /**
     * billingPeriod is the raw period string from the reply; periodText is its display form, built
     * in onPostExecute.
     */
    String billingPeriod;
    String periodText;
    /**
     * nominalStr, adminFee and adminFeeOriginal are kept as the raw reply strings so they reach
     * the confirmation screen unchanged; the int and text fields below are derived from them.
     */
    String nominalStr;
    String adminFee;
    String adminFeeOriginal;
    String inquiryCode;
    String ref1;
    String ref2;
    String ref3;
    String inquiryExpired;
    String providerTitle;
    String providerInfo;
    String customerNumber;
    String accName;
    String accNumber1;
    String accNumber2;
    String accNumber3;
    /**
     * nominalInt plus adminFeeInt gives totalAmount. The three *Text fields hold the same values
     * with US grouping, for display, sharing, printing and confirmation.
     */
    int nominalInt;
    int adminFeeInt;
    double totalAmount;
    String nominalText;
    String adminFeeText;
    String totalText;
    String providerName;
    String namaOperator;
    String namaBiller;
    String storeName;
    String storeAddress;
    String referenceBpjs;
    String noResi;
    String userPin;
    String infoLpi;
    String shareText;
    String productCode;
    /**
     * Created in onPreExecute for each inquiry and dismissed on every path through onPostExecute.
     */
    Dialog loadingDialog;
    int timeoutSeconds = 60*1000;

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Set when an upgrade-status dialog is shown, so that the activity is not finished;
        // finishing it would tear down the dialog that was just opened.
        boolean dialogShown = false;
        JSONObject jsonObject = new JSONObject();
        // The cached JSON is needed only by the top-up and transfer branches. If reading it fails,
        // an alert is shown and the empty object is kept, so those branches throw when they look
        // up the status and fall back to opening the target screen.
        try {
            jsonObject = JsonFileUtil.readJsonFile(this, "home_internal");
        } catch (Exception e) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle(("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali."));
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
        // Some branches call finish() to replace this screen, while others leave it on the back
        // stack so that Back returns here.
        switch (item.getItemId()) {
            case R.id.nav_home:
                Intent navIntent = new Intent(TagihanHalo.this, MainActivity.class);
                startActivity(navIntent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
                break;
            case R.id.nav_profile:
                navIntent = new Intent(TagihanHalo.this, UserAccount.class);
                startActivity(navIntent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
                break;
            case R.id.nav_notif:
                navIntent = new Intent(TagihanHalo.this, Notifications.class);
                startActivity(navIntent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
                break;

            case R.id.nav_doc:
                navIntent = new Intent(TagihanHalo.this, DokumenUpdate.class);
                startActivity(navIntent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_ksp:
                navIntent = new Intent(TagihanHalo.this, DokumenKesepahaman.class);
                startActivity(navIntent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            // Favorites, and deptrans below, do nothing beyond the drawer close at the end of the
            // method.
            case R.id.nav_favorite:
                break;
            case R.id.nav_pengaturan:
                navIntent = new Intent(TagihanHalo.this, Setting.class);
                startActivity(navIntent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
                break;
            case R.id.nav_topup:

                try {
                    // Routes on the first CUSTOMER entry's status_upgrade: "approved" opens
                    // top-up; "proses" shows an information dialog; "reject" offers to start an
                    // upgrade; any other value opens top-up as well. A missing array or key throws
                    // and also opens top-up.
                    if(JsonFileUtil.findDetailArray(TagihanHalo.this, jsonObject,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                        Intent intent = new Intent(TagihanHalo.this, TopupVirtualAccount.class);
                        intent.putExtra("jenis_data", "manual_topup");
                        startActivity(intent);
                    } else if(JsonFileUtil.findDetailArray(TagihanHalo.this, jsonObject,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle(("Layanan Tidak Aktif"));
                        try{
                            // The server-supplied pesan_upgrade text is preferred; the fixed
                            // message is used only when that key cannot be read.
                            String message = JsonFileUtil.findDetailArray(TagihanHalo.this, jsonObject,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString();
                            alertDialog.setMessage(message);
                        }catch (Exception e){
                            alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }

                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        dialogShown = true;
                    } else if(JsonFileUtil.findDetailArray(TagihanHalo.this, jsonObject,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
                        final AlertDialog alertDialog = new AlertDialog.Builder(TagihanHalo.this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try{
                            String message = JsonFileUtil.findDetailArray(TagihanHalo.this, jsonObject,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString();
                            alertDialog.setMessage(message);
                        }catch (Exception e){
                            alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                        }

                        // Yes opens the account-update screen in upgrade mode with fixed extras.
                        // No only dismisses the dialog, and this screen stays open because
                        // dialogShown was set.
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                Intent intent = new Intent(TagihanHalo.this, UserAccountUpdate.class);
                                intent.putExtra("tipe", "0");
                                intent.putExtra("title", "Pengajuan Upgrade");
                                intent.putExtra("description", "-");
                                intent.putExtra("req_data", "0");
                                startActivity(intent);
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        dialogShown = true;
                    }else{
                        Intent intent = new Intent(TagihanHalo.this, TopupVirtualAccount.class);
                        intent.putExtra("jenis_data", "manual_topup");
                        startActivity(intent);
                    }
                }catch(Exception e){
                    Intent intent = new Intent(TagihanHalo.this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);
                }

                drawerLayout.closeDrawer(GravityCompat.START);
                // Without this guard, finishing the activity would also remove the dialog that was
                // just shown.
                if (!dialogShown) finish();
                break;
            // Uses the same status rules as top-up, but the allowed path opens the transfer menu
            // instead.
            case R.id.nav_transfer:
                try{
                    if(JsonFileUtil.findDetailArray(TagihanHalo.this, jsonObject,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                        Intent intent = new Intent(TagihanHalo.this, TransferMenu.class);
                        startActivity(intent);
                    }else if(JsonFileUtil.findDetailArray(TagihanHalo.this, jsonObject,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle(("Layanan Tidak Aktif"));
                        try{
                            String message = JsonFileUtil.findDetailArray(TagihanHalo.this, jsonObject,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString();
                            alertDialog.setMessage(message);
                        }catch (Exception e){
                            alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }

                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        dialogShown = true;
                    }else if(JsonFileUtil.findDetailArray(TagihanHalo.this, jsonObject,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
                        final AlertDialog alertDialog = new AlertDialog.Builder(TagihanHalo.this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try{
                            String message = JsonFileUtil.findDetailArray(TagihanHalo.this, jsonObject,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString();
                            alertDialog.setMessage(message);
                        }catch (Exception e){
                            alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                        }

                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                                Intent intent = new Intent(TagihanHalo.this, UserAccountUpdate.class);
                                intent.putExtra("tipe", "0");
                                intent.putExtra("title", "Pengajuan Upgrade");
                                intent.putExtra("description", "-");
                                intent.putExtra("req_data", "0");
                                startActivity(intent);
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                        dialogShown = true;
                    }else{
                        Intent intent = new Intent(TagihanHalo.this, TransferMenu.class);
                        startActivity(intent);
                    }
                } catch(Exception e){
                    Intent intent = new Intent(TagihanHalo.this, TransferMenu.class);
                    startActivity(intent);
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                if (!dialogShown) finish();
                break;
            case R.id.nav_transaksi:
                navIntent = new Intent(TagihanHalo.this, RiwayatTPTransaksi.class);
                startActivity(navIntent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
                break;
            case R.id.nav_mutasi:
                navIntent = new Intent(TagihanHalo.this, RiwayatTPMutasi.class);
                startActivity(navIntent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
                break;
            case R.id.nav_mutasi_point:
                navIntent = new Intent(TagihanHalo.this, RewardPointMutasi.class);
                navIntent.putExtra("tipe", "POINT DISPLAY");
                navIntent.putExtra("data_point", "point_dsp");
                startActivity(navIntent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_mutasi_rekap:
                navIntent = new Intent(TagihanHalo.this, RiwayatTPMutasiRekap.class);
                startActivity(navIntent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_pricelist:
                navIntent = new Intent(this, PriceList.class);
                startActivity(navIntent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_deptrans:
                break;
            case R.id.nav_solrilin_transaksi:
                navIntent = new Intent(this, PurchaseActivity.class);
                navIntent.putExtra("purchase_view", "purchase_transaction");
                startActivity(navIntent);
                drawerLayout.closeDrawers();
                break;
            case R.id.nav_solrilin_delivery:
                navIntent = new Intent(this, PurchaseActivity.class);
                navIntent.putExtra("purchase_view", "purchase_delivery");
                startActivity(navIntent);
                drawerLayout.closeDrawers();
                break;
            case R.id.nav_solrilin_confirm_chat:
                navIntent = new Intent(this, PurchaseActivity.class);
                navIntent.putExtra("purchase_view", "purchase_confirm");
                startActivity(navIntent);
                drawerLayout.closeDrawers();
                break;
            case R.id.nav_solrilin_admin:
                navIntent = new Intent(this, PurchaseActivity.class);
                navIntent.putExtra("purchase_view", "purchase_admin");
                startActivity(navIntent);
                drawerLayout.closeDrawers();
                break;
            case R.id.nav_pesanan:
                navIntent = new Intent(this, DaftarOrder.class);
                startActivity(navIntent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_check:
                navIntent = new Intent(this, RiwayatCheckStatus.class);
                startActivity(navIntent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            case R.id.nav_agent:
                navIntent = new Intent(this, AgentMaps.class);
                startActivity(navIntent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
                break;
            case R.id.nav_faq:
                navIntent = new Intent(this, Support.class);
                startActivity(navIntent);
                drawerLayout.closeDrawer(GravityCompat.START);
                break;
            // Logout asks first. Only Yes calls logoutToLogin, which clears the session and
            // returns to the login screen.
            case R.id.logout:

                AlertDialog.Builder dialog = new AlertDialog.Builder(TagihanHalo.this);
                dialog.setCancelable(true);
                dialog.setMessage("Apakah anda yakin logout dari aplikasi?");
                dialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        logoutToLogin("logout");

                    }
                });

                dialog.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                drawerLayout.closeDrawer(GravityCompat.START);

                break;

        }
        // Closing the drawer here again means every branch ends with it closed, including the
        // empty ones. Returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Fills the header. The profile picture comes from the blob in column 7 of the foto_profil
     * setting row, is made circular, and may then be replaced by a remote image; a bundled default
     * is used when there is no row or the blob is null. Next it reads the balance row and the
     * user's name, phone, PIN and store details. It runs from onCreate and again from onResume, so
     * the balance is refreshed each time the screen returns to the foreground.
     */
    private void loadProfileAndSaldo() {

        Log.d("SID", "RUN");

        try {
            profileCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            profileCursor.moveToFirst();
            if (profileCursor.getCount() > 0) {

                // The stored blob is shown straight away. Picasso then replaces it in the
                // background, and only when the merchant photo link contains one of the two host
                // markers checked below; other links are only logged.
                if (!profileCursor.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] array;
                    array = profileCursor.getBlob(7);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);
                    profileImage.setImageBitmap(makeCircular(bitmap));
                    try {
                        String pp_link = MerchantHelper.getMerchantData(TagihanHalo.this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + pp_link);

                        if (pp_link.contains("tokopintar") || pp_link.contains("bersama")) {
                            pp_link = MerchantHelper.replaceBaseUrl(TagihanHalo.this, pp_link);
                            Picasso.get()
                                    .load(pp_link)
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(profileImage);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + pp_link);
                        }
                    } catch (Exception e) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }

                } else {
                    Log.d("SID", "c_foto isNull");
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    profileImage.setImageBitmap(makeCircular(bitmap));
                }
            } else {
                Log.d("SID", "c_foto<0");
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);

                profileImage.setImageBitmap(makeCircular(bitmap));

            }
        } catch (Exception e) {

            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        // Closed outside the try so that the cursor is released even when reading it threw, as
        // long as the query itself returned one.
        if (profileCursor != null) profileCursor.close();
        try {

            settingCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            settingCursor.moveToFirst();
            if (settingCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");

                // Column 1 of the saldo row holds the amount as text; when there is no row, saldo
                // keeps its earlier value, which may be null.
                saldo = settingCursor.getString(1);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        if (settingCursor != null) settingCursor.close();

        userName = MerchantHelper.getDatabaseString(this,"nama");
        userPhone = MerchantHelper.getDatabaseString(this,"hp");
        // Kept so that openConfirmation can pass it to the confirmation screen under the "pin"
        // key.
        userPin = MerchantHelper.getDatabaseString(this,"pin");
        storeName = MerchantHelper.getDatabaseString(this,"nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this,"alamat_toko");
        nameLabel.setText(userName);
        phoneLabel.setText(userPhone);
        String saldoFormat;
        // Returns early when no balance was ever read. The name and phone labels are already set
        // at this point, but the balance text is left as it was.
        if (saldo == null) return;
        // Formats with US grouping and the default of at most three fraction digits; for example
        // "1500000" is shown as "Rp. 1,500,000" and "1234.5" as "Rp. 1,234.5".
        double s = Double.parseDouble(saldo);
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        saldoFormat = "Rp. " + format.format(s);
        balanceText.setText(saldoFormat);
    }
    /**
     * Sets the text exactly as given, with no formatting, so callers must pass the finished
     * string. Calls made while no instance has a live balance view are ignored.
     */
    public static void showSaldo(String saldo) {
        if (balanceText == null) return;
        balanceText.setText(saldo);
        Log.d("TAGSALDO", "test" + saldo);
    }

    /**
     * Builds a text summary of the bill and launches the confirmation screen with request code
     * 190, passing both the raw reply values and the formatted display values. onActivityResult
     * below only handles request 1, so no result from this screen is processed here.
     */
    private void openConfirmation() {
        // Reads two-digit year, month, day, hour and minute, plus a final two-digit field that the
        // output pattern drops. If transactionTime is null or does not parse, date stays null and
        // the summary gets an empty date line.
        DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmSS");
        Date date = null;
        try {
            date = dateFormat.parse(transactionTime);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        DateFormat dateFormat2 = new SimpleDateFormat("dd.MM.yy HH:mm");
        String formattedDate = date != null ? dateFormat2.format(date) : "";

        // Uses the display strings built in onPostExecute, so it only makes sense after a
        // successful inquiry; the buy button's amount check is what ensures this.
        String info_tagihan =
                "TAGIHAN HALO" + "\n" +
                        formattedDate + "\n" +
                        "ID PEL : " + accNumber1 + "\n" +
                        "Nama : " + accName + "\n" +
                        "Periode : " + periodText + "\n" +
                        "Tagihan : Rp. " + nominalText + "\n" +
                        "Admin Bank : Rp. " + adminFeeText + "\n" +
                        "Total Bayar : Rp. " + totalText;
        // The keys must match what the confirmation screen reads. Codes, refs, nominal and
        // adminfee are raw reply values, while the inquiry_* keys carry the grouped display
        // strings.
        Intent intent = new Intent(this, TPConfirm.class);
        intent.putExtra("info_transaksi", "Tagihan");
        intent.putExtra("detail_transaksi", "tagihan_halo");
        intent.putExtra("print_choice", "yes");
        intent.putExtra("saldo_choice", "yes");
        intent.putExtra("tipe_menu", "tagihan");
        intent.putExtra("data_headaer", "TAGIHAN HALO");
        intent.putExtra("tipeProduct", "tagihan");
        intent.putExtra("data_detil", info_tagihan);
        intent.putExtra("tracecode", traceCode);
        intent.putExtra("transactiontime", transactionTime);
        intent.putExtra("inquirycode", inquiryCode);
        intent.putExtra("inquiryexpired", inquiryExpired);
        intent.putExtra("nominal", nominalStr);
        intent.putExtra("adminfee", adminFee);
        intent.putExtra("adminfeeori", adminFeeOriginal);
        intent.putExtra("accname", accName);
        intent.putExtra("billingperiod", billingPeriod);
        intent.putExtra("ref1", ref1);
        intent.putExtra("ref2", ref2);
        intent.putExtra("ref3", ref3);
        intent.putExtra("productcode", productCode);
        intent.putExtra("accnumber1", accNumber1);
        intent.putExtra("accnumber2", accNumber2);
        intent.putExtra("accnumber3", accNumber3);
        intent.putExtra("contactnumber", contactNumber);
        intent.putExtra("inquiry_tanggal_tagihan", periodText);
        intent.putExtra("inquiry_nama_toko", storeName);
        intent.putExtra("inquiry_alamat_toko", storeAddress);
        intent.putExtra("pin", userPin);
        intent.putExtra("inquiry_nominal", nominalText);
        intent.putExtra("inquiry_adminfee", adminFeeText);
        intent.putExtra("inquiry_total_bayar", totalText);
        intent.putExtra("provider_name", providerName);
        startActivityForResult(intent, 190);
    }
    /**
     * Runs one bill inquiry. onPreExecute shows a modal loading dialog; doInBackground builds the
     * XML request, posts it, reads the whole reply and parses it into activity fields;
     * onPostExecute checks the outcome on the main thread and updates the screen. The fields are
     * written on the background thread and read only after it finishes, in onPostExecute or later.
     */
    private class InquiryTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            // Only these two are cleared. The other reply fields keep their values from the
            // previous inquiry until a new reply overwrites them.
            responseBody = "";
            transactionStatus = "";
            String responseContent;
            final String idPel = MerchantHelper.getMerchantData(TagihanHalo.this, "idm");
            final String userPin = MerchantHelper.getMerchantData(TagihanHalo.this, "pn");
            MerchantHelper.getMerchantData(TagihanHalo.this, "tn");
            // The timeout is in seconds: it becomes a read timeout of 180 × 1000 = 180000 ms,
            // while the connect timeout is fixed at 10000 ms.
            final String timeout = "180";
            try {
                String target = serverUrl;



                // Only the customer number is escaped with htmlEncode, so characters such as & or
                // < typed by the user cannot break the XML. The merchant values and fixed codes
                // are inserted as they are.
                final StringBuilder xml = new StringBuilder()
                        .append("<transaction>")
                        .append("<transactioncode>").append("pasti-inquiry").append("</transactioncode>")
                        .append("<custno>").append(MerchantHelper.getMerchantData(TagihanHalo.this, "idm")).append("</custno>")
                        .append("<custnohp>").append(MerchantHelper.getMerchantData(TagihanHalo.this, "nh")).append("</custnohp>")
                        .append("<custimei>").append(MerchantHelper.getMerchantData(TagihanHalo.this, "imei")).append("</custimei>")
                        .append("<guid>").append(MerchantHelper.getUniqueId(TagihanHalo.this, "-")).append("</guid>")
                        .append("<custpin>").append(MerchantHelper.getMerchantData(TagihanHalo.this, "pn")).append("</custpin>")
                        .append("<userid>").append(idPel).append("</userid>")
                        .append("<userpin>").append(userPin).append("</userpin>")
                        .append("<signature>823745276345267345273645</signature>")
                        .append("<referencecode>921837236491823718237918237</referencecode>")
                        .append("<productcode>").append("HPTSELHALO").append("</productcode>")
                        .append("<accnumber1>").append(TextUtils.htmlEncode(customerNumber)).append("</accnumber1>")
                        .append("<accnumber2></accnumber2>")
                        .append("<accnumber3></accnumber3>")
                        .append("<contactnumber></contactnumber>")
                        .append("<ref1>").append("123456789").append("</ref1>")
                        .append("</transaction>");

                StringBuilder responseString = new StringBuilder();
                String line;
                HttpURLConnection activeConn = null;
                try {

                    URL url = new URL(target);
                    int tmo = Integer.parseInt(timeout);

                    // The two branches are identical except for the cast. The choice depends on
                    // the substring "https" appearing anywhere in the URL.
                    if (target.contains("https")) {
                        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout(tmo * 1000); // millis
                        urlConnection.setConnectTimeout(10000); // millis
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/xml");
                        urlConnection.setRequestProperty("charset", "utf-8");
                        urlConnection.setRequestProperty("Content-Length", String.valueOf(xml.length()));
                        urlConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanHalo.this, "tn"));
                        urlConnection.setUseCaches(false);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        final BufferedOutputStream streamToPostOn = new BufferedOutputStream(urlConnection.getOutputStream());
                        final PrintWriter printWriter = new PrintWriter(streamToPostOn);
                        // Closing the writer flushes and closes the request body before the reply
                        // is read; the reply is only requested after the whole body is sent.
                        printWriter.write(xml.toString());
                        printWriter.flush();
                        printWriter.close();
                        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        // Lines are joined without newlines. This does not affect the tag lookups
                        // below, but it does remove line breaks inside any text content.
                        while ((line = bufferedReader.readLine()) != null) {
                            responseString.append(line);
                        }
                        bufferedReader.close();
                    } else {
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        activeConn = urlConnection;
                        urlConnection.setReadTimeout(tmo * 1000); // millis
                        urlConnection.setConnectTimeout(10000); // millis
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/xml");
                        urlConnection.setRequestProperty("charset", "utf-8");
                        urlConnection.setRequestProperty("Content-Length", String.valueOf(xml.length()));
                        urlConnection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanHalo.this, "tn"));
                        urlConnection.setUseCaches(false);
                        urlConnection.setDoInput(true);
                        urlConnection.setDoOutput(true);
                        final BufferedOutputStream streamToPostOn = new BufferedOutputStream(urlConnection.getOutputStream());
                        final PrintWriter printWriter = new PrintWriter(streamToPostOn);
                        printWriter.write(xml.toString());
                        printWriter.flush();
                        printWriter.close();
                        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        while ((line = bufferedReader.readLine()) != null) {
                            responseString.append(line);
                        }
                        bufferedReader.close();
                    }
                    responseContent = responseString.toString();
                    responseBody = responseContent;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    responseContent = "";
                    responseBody = responseContent;
                } finally {
                    if (activeConn != null) {
                        activeConn.disconnect();
                    }
                }
            } catch (Exception e) {
                return null;
            }


            // A reply that is not XML, such as the JSON error body checked in onPostExecute, makes
            // parse throw. The status is then cleared, but onPostExecute looks for the JSON marker
            // in the raw body first, so the error is still shown.
            try {
                // Instantiate the Factory

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // parse XML file
                DocumentBuilder db = dbf.newDocumentBuilder();
                InputSource is = new InputSource();

                is.setCharacterStream(new StringReader(responseBody));

                Document doc = db.parse(is);
                // Each transaction-status element is read in turn; if there is more than one, the
                // last one's values remain.
                NodeList nodes = doc.getElementsByTagName("transaction-status");

                for (int s = 0; s < nodes.getLength(); s++) {
                    Element element = (Element) nodes.item(s);


                    // Required tags: item(0) is null when a tag is missing, getElementText then
                    // throws, and the outer catch abandons the remaining tags and clears the
                    // status, which turns the whole inquiry into a failure.
                    NodeList name = element.getElementsByTagName("tracecode");
                    Element line = (Element) name.item(0);
                    traceCode = getElementText(line);


                    name = element.getElementsByTagName("transactionstatus");
                    line = (Element) name.item(0);
                    transactionStatus = getElementText(line);


                    name = element.getElementsByTagName("transactiontime");
                    line = (Element) name.item(0);
                    transactionTime = getElementText(line);

                    name = element.getElementsByTagName("inquirycode");
                    line = (Element) name.item(0);
                    inquiryCode = getElementText(line);

                    name = element.getElementsByTagName("inquiryexpired");
                    line = (Element) name.item(0);
                    inquiryExpired = getElementText(line);

                    name = element.getElementsByTagName("nominal");
                    line = (Element) name.item(0);
                    nominalStr = getElementText(line);

                    name = element.getElementsByTagName("adminfee");
                    line = (Element) name.item(0);
                    adminFee = getElementText(line);

                    name = element.getElementsByTagName("adminfeejatis");
                    line = (Element) name.item(0);
                    adminFeeOriginal = getElementText(line);

                    name = element.getElementsByTagName("accname");
                    line = (Element) name.item(0);
                    accName = getElementText(line);

                    name = element.getElementsByTagName("billingperiod");
                    line = (Element) name.item(0);
                    billingPeriod = getElementText(line);

                    name = element.getElementsByTagName("ref1");
                    line = (Element) name.item(0);
                    ref1 = getElementText(line);

                    name = element.getElementsByTagName("ref2");
                    line = (Element) name.item(0);
                    ref2 = getElementText(line);

                    name = element.getElementsByTagName("ref3");
                    line = (Element) name.item(0);
                    ref3 = getElementText(line);

                    name = element.getElementsByTagName("productcode");
                    line = (Element) name.item(0);
                    productCode = getElementText(line);

                    name = element.getElementsByTagName("accnumber1");
                    line = (Element) name.item(0);
                    accNumber1 = getElementText(line);

                    name = element.getElementsByTagName("accnumber2");
                    line = (Element) name.item(0);
                    accNumber2 = getElementText(line);

                    name = element.getElementsByTagName("accnumber3");
                    line = (Element) name.item(0);
                    accNumber3 = getElementText(line);

                    name = element.getElementsByTagName("contactnumber");
                    line = (Element) name.item(0);
                    contactNumber = getElementText(line);

                    // Optional tags: each one is wrapped on its own, so a missing tag sets its
                    // fixed fallback value instead of aborting the parse.
                    try{
                        name = element.getElementsByTagName("noresi");
                        line = (Element) name.item(0);
                        noResi = getElementText(line);
                        Log.d("TELCO", "listrik_pasca_noresi " + noResi);
                    }catch(Exception e){
                        noResi = "-";
                    }

                    try{
                        name = element.getElementsByTagName("namaoperator");
                        line = (Element) name.item(0);
                        namaOperator = getElementText(line);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_namaoperator "+namaOperator);
                    }catch(Exception e){
                        namaOperator = "jatis";
                    }

                    try{
                        name = element.getElementsByTagName("namabiller");
                        line = (Element) name.item(0);
                        namaBiller = getElementText(line);
                        Log.d("TAGIHANBPJSINQUIRY", "listrik_pasca_namabiller " + namaBiller);
                    }catch(Exception e){
                        namaBiller = "jatis";
                    }
                    try{
                        // The element read does not depend on the loop index. With one or more
                        // additionaldata elements, referenceBpjs becomes the first referenceBPJS
                        // under the status element; with none, it keeps its earlier value.
                        NodeList nList = element.getElementsByTagName("additionaldata");
                        for (int i_secpay = 0; i_secpay < nList.getLength(); i_secpay++) {
                            Element elm = (Element) element.getElementsByTagName("referenceBPJS").item(0);
                            referenceBpjs = getElementText(elm);
                        }
                    }catch(Exception e){
                        referenceBpjs = "-";
                    }
                    // Read only when the tag is present; otherwise infoLpi keeps its earlier
                    // value.
                    NodeList infoNodes = element.getElementsByTagName("infolpi");
                    if (infoNodes.getLength() > 0) {
                        Element line2 = (Element) infoNodes.item(0);
                        infoLpi = getElementText(line2);
                    }
                }//end for loop
            } catch (Exception err) {
                err.printStackTrace();
                transactionStatus = "";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // An empty body means nothing was read, most often because of a timeout, so the
                // user is told to check the connection and the transaction history.
                if (responseBody.equals("") || responseBody == null) {
                    Toast.makeText(TagihanHalo.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
                    loadingDialog.dismiss();

                } else {
                    // The server can answer with JSON instead of XML. A body containing "[" is
                    // passed on as an array of errors and any other body as a single message.
                    if (responseBody.contains("{\"status\":\"ERR\"")) {
                        loadingDialog.dismiss();
                        Log.d("PLS_TRACE", "RES Prabayar JSON nih " + responseBody);
                        if (responseBody.contains("[")) {
                            sessionHelper.showJsonErrorArray("finishx",responseBody);
                        }else{
                            sessionHelper.showJsonMessage("finishx",responseBody);
                        }
                    } else {

                        if (transactionStatus.equals("000")) {

                            // billingperiod holds one, two or three yyyyMM months separated by one character
                            int periodCount = billingPeriod.length();

                            if (periodCount == 6) {
                                DateFormat dF1 = new SimpleDateFormat("yyyyMM");
                                Date bP1 = null;
                                DateFormat dF2 = new SimpleDateFormat("MMM-yy");

                                try {
                                    bP1 = dF1.parse(billingPeriod);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // If the period did not parse, bP1 is null and format throws. The
                                // outer catch then dismisses the dialog and shows the generic
                                // failure toast.
                                periodText = dF2.format(bP1);
                                String check = (billingPeriod + "-" + periodText);
                                Log.d("TanggalBln", check);
                            } else if (periodCount == 13) {
                                String bP2 = billingPeriod;
                                String starting = bP2.substring(0, 6);
                                String start = bP2.substring(7, 13);

                                String periodics = bP2 + " - " + starting + "-" + start;
                                Log.d("TanggalBlnBln", periodics);

                                DateFormat dF1 = new SimpleDateFormat("yyyyMM");
                                Date bP1 = null;
                                Date bP22 = null;
                                DateFormat dF2 = new SimpleDateFormat("MMM-yy");

                                try {
                                    bP1 = dF1.parse(starting);
                                    bP22 = dF1.parse(start);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                String periodText1 = dF2.format(bP1);
                                String periodText2 = dF2.format(bP22);

                                periodText = periodText1 + ";" + periodText2;
                                String check = (billingPeriod + "-" + periodText);
                                Log.d("TanggalBln", check);
                            } else if (periodCount == 20) {
                                String bP2 = billingPeriod;
                                String starting = bP2.substring(0, 6);
                                String start = bP2.substring(7, 13);
                                String mid = bP2.substring(14, 20);

                                DateFormat dF1 = new SimpleDateFormat("yyyyMM");
                                Date bP1 = null;
                                Date bP22 = null;
                                Date bP23 = null;
                                DateFormat dF2 = new SimpleDateFormat("MMM-yy");

                                try {
                                    bP1 = dF1.parse(starting);
                                    bP22 = dF1.parse(start);
                                    bP23 = dF1.parse(mid);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                String periodText1 = dF2.format(bP1);
                                String periodText2 = dF2.format(bP22);
                                String periodText3 = dF2.format(bP23);

                                periodText = periodText1 + ";" + periodText2 + ";" + periodText3;
                                String check = (billingPeriod + "-" + periodText);
                                Log.d("TanggalBln", check);
                            } else {
                                Log.d("IDINQUIRY", billingPeriod);
                                periodText = billingPeriod;
                            }

                            // Shown only after a successful inquiry. The text watcher does not
                            // hide it again, so the buy handler checks the amount view instead.
                            buyButton.setVisibility(View.VISIBLE);

                            // Integer.parseInt rejects decimals and values beyond the int range,
                            // which sends the inquiry to the failure toast. For example, nominal
                            // "150000" plus admin "2500" gives 152500, shown as "152,500".
                            nominalInt = Integer.parseInt(nominalStr);
                            adminFeeInt = Integer.parseInt(adminFee);
                            totalAmount = nominalInt + adminFeeInt;

                            DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                            // Parsed again as double only for formatting; the shown total comes
                            // from the int sum above.
                            double nominal = Double.parseDouble(nominalStr);
                            double adminFeeNumber = Double.parseDouble(adminFee);
                            nominalText = decimalFormat.format(nominal);
                            adminFeeText = decimalFormat.format(adminFeeNumber);
                            totalText = decimalFormat.format(totalAmount);

                            customerPanel.setVisibility(View.VISIBLE);
                            customerIdView.setText(accNumber1);
                            customerNameView.setText(accName);
                            periodView.setText(periodText);
                            tagihanView.setText("Rp. " + nominalText);
                            adminView.setText("Rp. " + adminFeeText);
                            amountView.setText("Rp. " + totalText);
                            totalLabelView.setText("Total Tagihan");
                            // Dismissed last, so any exception above is caught by the handler
                            // below, which dismisses the dialog instead.
                            loadingDialog.dismiss();

                        } else {
                            Log.d("TIMERSAVE2", "TRY AGAIN");
                            loadingDialog.dismiss();
                            Toast.makeText(TagihanHalo.this, "Proses Inquiry Gagal (" + transactionStatus + ")", Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            } catch (Exception e) {
                loadingDialog.dismiss();
                Log.e("TagIn", e.getMessage(), e);
                Toast.makeText(TagihanHalo.this, "Proses Inquiry Gagal", Toast.LENGTH_SHORT).show();

            }
        }

        /**
         * The dialog cannot be cancelled or closed by touching outside it, which blocks a second
         * inquiry from starting while this one is running.
         */
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            LayoutInflater li = LayoutInflater.from(TagihanHalo.this);
            View prompt = li.inflate(R.layout.start_loading, null);
            loadingDialog = new Dialog(TagihanHalo.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(prompt);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();

        }
    }

    /**
     * Returns the data of the first child when it is a text or CDATA node. An empty element, or
     * one whose first child is an element, gives "". When a text value is split across several
     * child nodes, only the first part is returned. A null element throws, and the callers rely on
     * their catch blocks for that case.
     */
    public static String getElementText(final Element elem) {

        final Node kid = elem.getFirstChild();
        if (kid instanceof CharacterData) {
            return ((CharacterData) kid).getData();
        }
        return "";
    }

    /**
     * Draws an opaque oval over the full bitmap bounds, then draws the source with SRC_IN so that
     * only pixels inside the oval are kept; a non-square input gives an ellipse rather than a
     * circle. The input bitmap is recycled, so callers must pass one they no longer need, as both
     * callers do with freshly decoded bitmaps.
     */
    private Bitmap makeCircular(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only the opaque alpha matters here, because the oval is used purely as a mask for
        // SRC_IN; its colour never shows.
        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();

        return output;
    }
    /**
     * Reads the same path row three times and takes column 1 as the title, column 2 as the info
     * text and column 3 as the name of a drawable resource. When the row is missing, each query
     * shows its own toast, so there are three in a row, and the title and info views receive null.
     */
    private void loadProviderPaths() {

        pathCursor1 = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='61'", null);

        if (pathCursor1.getCount() > 0) {
            pathCursor1.moveToPosition(0);
            providerTitle = pathCursor1.getString(1);

        } else {
            Toast.makeText(TagihanHalo.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        pathCursor1.close();

        pathCursor2 = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='61'", null);

        if (pathCursor2.getCount() > 0) {
            pathCursor2.moveToPosition(0);
            providerInfo = pathCursor2.getString(2);

        } else {
            Toast.makeText(TagihanHalo.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        pathCursor2.close();
        iconCursor = database.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='61'", null);
        if (iconCursor.getCount() > 0) {

            iconCursor.moveToPosition(0);
            String drawableName = iconCursor.getString(3);
            // getIdentifier looks up the drawable by name in this package and returns 0 when there
            // is no resource with that name.
            int id = getResources().getIdentifier(drawableName, "drawable", getPackageName());
            providerIcon.setImageResource(id);
        } else {
            Toast.makeText(TagihanHalo.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        iconCursor.close();
        providerTitleView.setText(providerTitle);
        providerInfoView.setText(providerInfo);
    }

    /**
     * Closes any earlier cursor, then reads the product row: column 1 is the provider name used by
     * confirmation and printing, and column 5 is an enabled flag. Only the exact, case-sensitive
     * text "FALSE" triggers the service-closed notice.
     */
    private void loadProviderName() {
        Log.d("PLNPASCA", "getProviderName");
        if (providerCursor != null) {
            providerCursor.close();
            Log.d("PLNPASCA", "not null");
        }

        providerCursor = database.rawQuery("SELECT * FROM tabel_tagihan_product WHERE kode_product ='HPTSELHALO'", null);

        if (providerCursor.getCount() > 0) {
            providerCursor.moveToPosition(0);
            providerName = providerCursor.getString(1);
            String is_enabled = providerCursor.getString(5);
            Log.d("PName", providerName);
            Log.d("TPASCA","HALO "+providerName+" is_enabled : "+is_enabled);

            if(is_enabled.equals("FALSE")){
                sessionHelper.showServiceClosed(providerName);
            }
        } else {
            Toast.makeText(TagihanHalo.this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();

        }
        providerCursor.close();
    }

    /**
     * Opens the print screen with the display strings from the last successful inquiry and the
     * optional reply values, using request code 100; no result for it is handled in
     * onActivityResult.
     */
    private void openPrint() {


        Intent intent = new Intent(this, printTagihanHalo.class);
        intent.putExtra("nama_toko", storeName);
        intent.putExtra("alamat_toko", storeAddress);
        intent.putExtra("inquiry_transactiontime", transactionTime);
        intent.putExtra("inquiry_expired", inquiryExpired);
        intent.putExtra("listrik_pasca_nominal", nominalText);
        intent.putExtra("listrik_pasca_adminfee", adminFeeText);
        intent.putExtra("new_total_bayar", totalText);
        intent.putExtra("listrik_pasca_accname", accName);
        intent.putExtra("listrik_pasca_billingperiod", periodText);
        intent.putExtra("listrik_pasca_accnumber1", accNumber1);
        intent.putExtra("listrik_pasca_noresi", noResi);
        intent.putExtra("listrik_pasca_namaoperator", namaOperator);
        intent.putExtra("listrik_pasca_namabiller", namaBiller);
        intent.putExtra("reference_telco", referenceBpjs);
        startActivityForResult(intent, 100);
        Log.d("Tagihanairsatu", nominalText);

    }

    /**
     * Resets the session value through MerchantHelper and opens the login screen. The "session"
     * type also shows an expiry toast, while "logout", the only type used here, shows nothing.
     * finish() stops the user from returning here with Back.
     */
    private void logoutToLogin(String type) {
        Intent sLogs;
        sLogs = new Intent(this, LoginActivity.class);
        String respDB = MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + respDB);
        switch (type) {
            case "session":
                Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
                break;
            case "logout":
                break;
        }
        startActivity(sLogs);
        finish();
    }

    /**
     * Public with a single View parameter, which is the signature a layout onClick attribute
     * needs; it only reacts to btn_home.
     */
    public void Home(View view) {
        switch (view.getId()) {
            case (R.id.btn_home):
                Intent home = new Intent(this, MainActivity.class);
                startActivity(home);
                finish();
                break;
        }
    }

    /**
     * Handles request 1, the contact pick started by the contact button. From the chosen contact
     * it reads the first phone number, normalises it, and appends it to the input, which the pick
     * handler cleared beforehand. A result other than OK is ignored.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        switch (reqCode) {
            case (1):
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor contactCursor = getApplicationContext().getContentResolver().query(contactData, null, null, null, null);

                    // On a fresh cursor, moveToNext moves to the first row, so only the first
                    // matched contact is used.
                    if (contactCursor.moveToNext()) {
                        String contact_id = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String has_number = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        // Android reports HAS_PHONE_NUMBER as "1" when the contact has at least
                        // one number; only in that case are the phone rows queried by contact id.
                        if (has_number.equalsIgnoreCase("1")) {

                            Cursor phones = getApplicationContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contact_id, null, null);
                            if (phones.moveToNext()) {
                                phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                                Log.d("PhoneNo", "get " + phoneNumber);

                                // Convert the number to local format without dashes or spaces
                                if (phoneNumber.contains("+62")) {
                                    String localNumber = phoneNumber.replace("+62", "0");
                                    Log.d("PhoneNo", "replace(+62=0) " + localNumber);

                                    if (localNumber.contains("-")) {
                                        phoneNumberDigits = localNumber.replace("-", "");
                                        Log.d("PhoneNo", "replace(-=) " + phoneNumberDigits);

                                        if (phoneNumberDigits.contains(" ")) {
                                            String withoutSpaces = phoneNumberDigits.replace(" ", "");
                                            Log.d("PhoneNo", "replace( =) " + withoutSpaces);
                                            customerNumberInput.append(withoutSpaces);
                                        } else {
                                            Log.d("PhoneNo", "not contain space " + phoneNumberDigits);
                                            customerNumberInput.append(phoneNumberDigits);
                                        }
                                    } else {
                                        Log.d("PhoneNo", "not contain - " + localNumber);
                                        customerNumberInput.append(localNumber);
                                    }

                                } else if (phoneNumber.contains("-")) {
                                    String withoutDashes = phoneNumber.replace("-", "");
                                    Log.d("PhoneNo", "replace(-=) " + withoutDashes);
                                    customerNumberInput.append(withoutDashes);

                                } else {
                                    Log.d("PhoneNo", "not contain - " + phoneNumber);
                                    customerNumberInput.append(phoneNumber);
                                }
                            }
                            phones.close();
                        } else {
                            Toast.makeText(this, "NO Phone Number", Toast.LENGTH_SHORT).show();
                        }


                    }else {
                        Toast.makeText(this, "NO data!", Toast.LENGTH_SHORT).show();
                    }
                    contactCursor.close();
                }
                break;
        }
    }

    /**
     * When the drawer is open, Back closes it instead of leaving the screen.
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
     * Order matters: the views are bound and the database is opened before the three loaders at
     * the end run, because the loaders query the database and write to those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tagihan_listrik_main);

        final Toolbar maintoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(maintoolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, maintoolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the drawer to the toolbar's menu icon; syncState makes the icon match
        // whether the drawer is currently open.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        sessionHelper = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        dataSync = new DataSyncHelper(this);
        dataSync.open();
        // The single readable database handle used by every loader; onDestroy releases it through
        // dbHelper.close.
        database = dbHelper.getReadableDatabase();

        nameLabel = findViewById(R.id.textView2);
        phoneLabel = findViewById(R.id.textView3);
        balanceText = findViewById(R.id.textView4);
        customerNumberInput = findViewById(R.id.editText3);
        profileImage = findViewById(R.id.imageView_round);
        providerIcon = findViewById(R.id.imV);
        providerTitleView = findViewById(R.id.tv_tagihan);
        providerInfoView = findViewById(R.id.tv_info);

        totalLabelView = findViewById(R.id.textView9);
        amountView = findViewById(R.id.hrg_d);
        printButton = findViewById(R.id.btnPrintTagihan);
        shareButton = findViewById(R.id.btnShareTagihan);
        inquiryButton = findViewById(R.id.imageView5);
        buyButton = findViewById(R.id.btnBeli);
        contactPickButton = findViewById(R.id.imageView6);


        customerIdView = findViewById(R.id.tv_id_pelanggan);
        customerNameView = findViewById(R.id.tv_nama_pelanggan);
        periodView = findViewById(R.id.tv_periode_pelanggan);
        tagihanView = findViewById(R.id.tv_tagihan_pelanggan);
        adminView = findViewById(R.id.tv_admin_pelanggan);
        customerPanel = findViewById(R.id.pelanggan);
        // Hidden until an inquiry succeeds.
        customerPanel.setVisibility(View.GONE);


        contactPickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is cleared first because onActivityResult appends the picked number
                // instead of replacing the text.
                customerNumberInput.setText(null);
                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                Intent intent = new Intent(Intent.ACTION_PICK, uri);
                startActivityForResult(intent, 1);
            }
        });
        customerNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                customerPanel.setVisibility(View.GONE);
                customerIdView.setText("");
                customerNameView.setText("");
                periodView.setText("");
                tagihanView.setText("");
                adminView.setText("");
                amountView.setText("");
                totalLabelView.setText("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        inquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Removes every dash and space whichever appears first; the nested checks catch
                // the other character too. For example, "12-34 56" becomes "1234 56" and then
                // "123456".
                customerNumber = customerNumberInput.getText().toString();
                if (customerNumber.contains("-")) {
                    customerNumber = customerNumber.replaceAll("-", "");
                    if (customerNumber.contains(" ")) {
                        customerNumber = customerNumber.replaceAll(" ", "");

                    }
                } else if (customerNumber.contains(" ")) {
                    customerNumber = customerNumber.replaceAll(" ", "");
                    if (customerNumber.contains("-")) {
                        customerNumber = customerNumber.replaceAll("-", "");

                    }
                }

                Log.d("BLNNO", customerNumber);

                // Only emptiness is checked; any other text is sent to the server as typed, after
                // the cleanup above.
                if (customerNumber.length() > 0) {

                    // Each click starts a new task; an AsyncTask instance can only be executed
                    // once.
                    new InquiryTask().execute();


                } else {
                    Toast.makeText(TagihanHalo.this, "Silahkan Masukan Nomor Pelanggan Dengan Benar", Toast.LENGTH_SHORT).show();

                }

            }
        });

        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty amount view means there has been no successful inquiry since the last
                // edit.
                if (amountView.getText().length() == 0) {

                    Toast.makeText(TagihanHalo.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                } else {
                    openPrint();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DateFormat dateFormat = new SimpleDateFormat("yyMMddHHmmSS");
                Date date = null;
                try {
                    // transactionTime is null before the first inquiry, so parse throws, date
                    // stays null, and the guard below stops the share. After an edit it still
                    // holds the previous inquiry's value, so sharing then uses that earlier data.
                    date = dateFormat.parse(transactionTime);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (date == null) {
                    Toast.makeText(TagihanHalo.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                    return;
                }
                DateFormat dateFormat2 = new SimpleDateFormat("dd.MM.yy HH:mm");
                String formattedDate = dateFormat2.format(date);

                shareText =
                        "Elektronik Struk " + storeName + "\n" +
                                "INQUIRY HALO" + "\n" +
                                formattedDate + "\n" +
                                "ID PEL : " + accNumber1 + "\n" +
                                "Nama : " + accName + "\n" +
                                "Periode : " + periodText + "\n" +
                                "Tagihan : Rp. " + nominalText + "\n" +
                                "Admin Bank : Rp. " + adminFeeText + "\n" +
                                "Total Bayar : Rp. " + totalText;

                sessionHelper.shareText(shareText);

            }
        });
        // Kept invisible until onPostExecute reports a successful inquiry.
        buyButton.setVisibility(View.INVISIBLE);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (amountView.getText().length() == 0) {

                    Toast.makeText(TagihanHalo.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                } else {
                    // Clearing the input fires the text watcher, which empties the result views,
                    // so another inquiry is needed after returning. openConfirmation reads the
                    // fields, not the views, so clearing first does not affect it.
                    customerNumberInput.setText("");
                    openConfirmation();
                }
                Log.d("SALDOTAGIHAN", accountSaldo + "--" + totalAmount);
            }
        });
        // The provider name is loaded last, so its service-closed notice appears over a screen
        // that has already been filled.
        loadProviderPaths();
        loadProfileAndSaldo();
        loadProviderName();
    }

    /**
     * Returns true without inflating a menu, so the options menu has no items and the
     * action_settings branch below only runs if an item with that id is added elsewhere.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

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
     * On first start this follows onCreate, so the profile and balance are loaded twice; on later
     * returns it picks up balance changes made while the screen was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();

        loadProfileAndSaldo();

    }

    @Override
    protected void onDestroy() {
        // The static view is cleared only if it still belongs to this instance, so a newer
        // instance that has already replaced it keeps working. The sync helper and the database
        // helper are then closed.
        if (balanceText == findViewById(R.id.textView4)) balanceText = null;
        dataSync.close();
        dbHelper.close();
        super.onDestroy();
    }
}
