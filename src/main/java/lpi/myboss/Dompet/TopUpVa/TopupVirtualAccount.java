/*
 * Shows the bank list for topping up the wallet, in one of two modes chosen by the "jenis_data"
 * intent extra: virtual-account banks or manual-transfer banks. onCreate sets up the toolbar, the
 * navigation drawer and the views, then loads the matching list with a Volley POST. The response
 * refills bankItems and rebinds bankAdapter, while the user's name, phone, photo and balance come
 * from the local settings table. A row click copies the row's hidden fields into the selected*
 * fields, checks the account upgrade status in the cached home_internal JSON, and opens the
 * matching top-up screen or a status dialog. Each resume refreshes the balance from the server,
 * and the drawer handles navigation to other screens and logout.
 */
package lpi.myboss.Dompet.TopUpVa;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.bank2.BankAdapter;
import app.bank2.BankItem;
import app.solrilin.api.CircleTransform;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUp.DompetTopup;
import lpi.myboss.Dompet.TopUpRek.TopUpRek;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

public class TopupVirtualAccount extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onCreate and hooked to the toolbar toggle; onNavigationItemSelected closes it after
     * handling an entry.
     */
    DrawerLayout drawerLayout;
    /**
     * Built and opened in onCreate, right after dbHelper is created.
     */
    DataSyncHelper settingHelper;
    DatabaseHelper dbHelper;
    /**
     * Readable database from dbHelper, assigned in onCreate before loadProfile runs; loadProfile
     * queries tabel_setting through it, so loadProfile must not run earlier.
     */
    SQLiteDatabase database;

    ImageView avatarView;
    TextView nameView;
    TextView phoneView;
    TextView balanceView;

    /**
     * Both cursors are opened and closed inside loadProfile; they are fields only so the close
     * calls after each try block can reach them.
     */
    Cursor photoCursor;
    Cursor saldoCursor;

    String userName;
    String userPhone;
    String userPin;
    String customerNo;
    /**
     * Text of the saldo settings row. The "0" default means that when no such row exists,
     * parseDouble in loadProfile still succeeds and the header shows "Rp. 0".
     */
    String balance = "0";

    /**
     * This one list instance is handed to every BankAdapter the loaders create; the loaders clear
     * and refill it in place rather than replacing it.
     */
    List<BankItem> bankItems = new ArrayList<>();
    BankAdapter bankAdapter;

    ListView bankList;
    SwipeRefreshLayout refreshLayout;
    TextView titleText;

    /**
     * Copies of the last clicked row's hidden TextViews, filled at the start of each click. The
     * dialog button listeners read these fields only when a button is pressed, so they use
     * whatever row was clicked last.
     */
    String selectedBankCode;
    String selectedBankName;
    String selectedEnabled;
    String selectedInputType;
    String selectedInfoType;
    String selectedImageUrl;
    String selectedAccountNo;
    String selectedAccountName;
    String selectedTopupType;

    /**
     * Created in onCreate and used for checkReviewKtp and showUpgradeDialog in both the drawer and
     * the row click handler.
     */
    MerchantHelper session;

    /**
     * Fills the header views from local storage: the avatar from the foto_profil row of
     * tabel_setting, the balance from the saldo row, and name and phone through MerchantHelper.
     * Each database read sits in its own try block, so a failed photo query does not stop the
     * balance read.
     */
    private void loadProfile() {
        Log.d("SID", "RUN");

        try {
            // The photo bytes are read from column index 7 of this row as a blob, and the balance
            // from column index 1 of the saldo row; both indexes depend on tabel_setting's column
            // order.
            photoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='" + "foto_profil" + "'", null);
            photoCursor.moveToFirst();

            // There are three outcomes: the row exists with bytes (decoded photo), the row exists
            // with a null blob (default image_pp), or there is no row (default image_pp). Each is
            // shown cropped to an oval by makeCircleBitmap.
            if (photoCursor.getCount() > 0) {
                if (!photoCursor.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");

                    byte[] imageBytes = photoCursor.getBlob(7);
                    // decodeByteArray returns null for bytes it cannot decode. makeCircleBitmap
                    // then throws on getWidth, the outer catch logs it, and the avatar keeps
                    // whatever the layout showed.
                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                    avatarView.setImageBitmap(makeCircleBitmap(decodedBitmap));

                    try {

                        // After the local photo is set, a remote photo path from merchant data
                        // "fp" may replace it. This is tried only in the branch where the local
                        // blob exists, and any failure is just logged, leaving the local bitmap in
                        // place.
                        String fp = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + fp);

                        // Picasso loads the image only when fp contains one of the two substrings.
                        // It shows image_ppc as a placeholder and, once loaded, replaces the
                        // circular local bitmap with a CircleTransform version; otherwise the
                        // local bitmap stays.
                        if (fp.contains("shopapp") || fp.contains("bersama")) {
                            Picasso.get().load(MerchantHelper.replaceBaseUrl(this, fp)).transform(new CircleTransform()).placeholder(R.drawable.image_ppc).into(avatarView);
                        }
                        else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + fp);
                        }

                    } catch (Exception e) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }

                } else {
                    Log.d("SID", "c_foto isNull");
                    avatarView.setImageBitmap(makeCircleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.image_pp)));

                }
            } else {
                Log.d("SID", "c_foto<0");
                avatarView.setImageBitmap(makeCircleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.image_pp)));

            }

        } catch (Exception ex) {
            Log.d("SID", ex.getMessage());
            Log.e("Error", ex.getMessage());
            ex.printStackTrace();
        }
        // The cursor is closed after the try rather than inside it, so it is released whether or
        // not the photo handling threw.
        if (photoCursor != null) photoCursor.close();

        try {
            saldoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='" + "saldo" + "'", null);
            saldoCursor.moveToFirst();
            if (saldoCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");

                // Only the first matching row is read, because moveToFirst positioned the cursor
                // there.
                balance = saldoCursor.getString(1);

            }

        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
            ex.printStackTrace();
        }
        if (saldoCursor != null) saldoCursor.close();
        // These values come from MerchantHelper storage rather than from tabel_setting; only name
        // and phone are shown here.
        userName = MerchantHelper.getDatabaseString(this, "nama");
        userPhone = MerchantHelper.getDatabaseString(this, "hp");
        userPin = MerchantHelper.getDatabaseString(this, "pin");
        customerNo = MerchantHelper.getMerchantData(this, "idm");

        nameView.setText(userName);
        phoneView.setText(userPhone);

        // Worked example: a saldo of "1500000" parses to 1500000.0, and the Locale.US number
        // format turns it into "1,500,000", so the header reads "Rp. 1,500,000". A value of
        // "2500.75" gives "Rp. 2,500.75". parseDouble sits outside the try blocks, so the stored
        // text must be numeric.
        double amount = Double.parseDouble(balance);
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String formattedAmount = "Rp. " + df.format(amount);
        balanceView.setText(formattedAmount);

    }

    /**
     * Handles a drawer tap by matching the item id against each entry. Most entries record
     * navSource and menuCode and start their screen while keeping this activity on the back stack.
     * Top-up and transfer first check an upgrade flag in home_internal. Home finishes this
     * activity, and logout asks for confirmation. Every path returns true.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Starting from an empty object keeps dataJson non-null even when the file read fails. The
        // lookups in the top-up and transfer branches then throw and fall into their catch blocks.
        JSONObject dataJson = new JSONObject();

        try {

            dataJson = JsonFileUtil.readJsonFile(this, "home_internal");

        } catch (Exception ex) {

            // The alert is shown but the method carries on. Plain navigation still works, and
            // top-up and transfer open without the upgrade check through their catch blocks.
            AlertDialog alertDialog = new AlertDialog.Builder(TopupVirtualAccount.this).create();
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

        if (id == R.id.nav_home) {
            // Home is the only entry that calls finish(), so pressing back from MainActivity does
            // not return to this list.
            final Intent finish = new Intent(this, MainActivity.class);
            startActivity(finish);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }

        else if (id == R.id.nav_profile) {

            // Each entry that opens a screen sets navSource to "NAVIGASI" and menuCode to its own
            // code string. The codes are not sequential; for example "901", "902" and "133" sit
            // among "1" to "17".
            navSource = "NAVIGASI";
            menuCode = "1";

            final Intent finish = new Intent(this, UserAccount.class);
            startActivity(finish);
        }

        else if (id == R.id.nav_notif) {

            navSource = "NAVIGASI";
            menuCode = "2";

            final Intent finish = new Intent(this, Notifications.class);
            startActivity(finish);
        }

        else if (id == R.id.nav_doc) {

            navSource = "NAVIGASI";
            menuCode = "3";

            final Intent finish = new Intent(this, DokumenUpdate.class);
            startActivity(finish);
        }

        else if (id == R.id.nav_ksp) {

            navSource = "NAVIGASI";
            menuCode = "4";

            final Intent finish = new Intent(this, DokumenKesepahaman.class);
            startActivity(finish);
        }

        else if (id == R.id.nav_favorite) {
            // Favorite, like nav_deptrans and any unmatched id, only closes the drawer and returns
            // early without setting navSource or menuCode.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
            return true;
        }

        else if (id == R.id.nav_pengaturan) {

            navSource = "NAVIGASI";
            menuCode = "5";

            final Intent finish = new Intent(this, Setting.class);
            startActivity(finish);
        }

        else if (id == R.id.nav_topup) {

            navSource = "NAVIGASI";
            menuCode = "6";

            Intent topup = null;

            try {

                // The flag is read from entry 1 of MENU_BANNER in home_internal and compared after
                // lowercasing, so "True" or "TRUE" also count as true. Any value other than "true"
                // opens top-up directly.
                String needUpgrade = JsonFileUtil.findDetailObject(this, dataJson, "MENU_BANNER", 1).getString("need_upgrade_account").toString();

                if (needUpgrade.toLowerCase().equals("true")) {

                    // When an upgrade is needed, top-up opens only if checkReviewKtp passes.
                    // Otherwise showUpgradeDialog runs and topup stays null, which the null check
                    // below relies on.
                    if (session.checkReviewKtp(this)) {
                        // Top-up from the drawer starts a new instance of this same activity in
                        // manual_topup mode, stacked on top of the current one.
                        topup = new Intent(this, TopupVirtualAccount.class);

                        topup.putExtra("jenis_data", "manual_topup");
                    }

                    else {
                        session.showUpgradeDialog();
                    }
                }

                else {
                    topup = new Intent(this, TopupVirtualAccount.class);

                    topup.putExtra("jenis_data", "manual_topup");
                }

                // no intent when the upgrade dialog was shown instead
                if (topup != null) {
                    startActivity(topup);
                }

            }
            catch (Exception ex) {
                // Any exception while reading the flag, for example a missing MENU_BANNER entry,
                // still opens manual top-up, just without the upgrade check.
                topup = new Intent(this, TopupVirtualAccount.class);
                topup.putExtra("jenis_data", "manual_topup");
                startActivity(topup);
            }
        }

        else if (id == R.id.nav_transfer) {

            navSource = "NAVIGASI";
            menuCode = "7";

            Intent transfer = null;

            try {

                // Transfer uses the same pattern, but reads the flag from entry 4 of MENU_MAIN and
                // opens TransferMenu.
                String needUpgrade = JsonFileUtil.findDetailObject(this, dataJson, "MENU_MAIN", 4).getString("need_upgrade_account").toString();
                if (needUpgrade.toLowerCase().equals("true")) {

                    if (session.checkReviewKtp(this)) {
                        transfer = new Intent(this, TransferMenu.class);
                    }

                    else {
                        session.showUpgradeDialog();
                    }
                }

                else {
                    transfer = new Intent(this, TransferMenu.class);
                }

                // no intent when the upgrade dialog was shown instead
                if (transfer != null) {
                    startActivity(transfer);
                }

            }
            catch (Exception ex) {
                // As with top-up, a failed flag lookup opens TransferMenu without checking the
                // upgrade.
                transfer = new Intent(this, TransferMenu.class);
                startActivity(transfer);
            }
        }

        else if (id == R.id.nav_deptrans) {

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
            return true;
        }

        else if (id == R.id.nav_transaksi) {

            navSource = "NAVIGASI";
            menuCode = "8";

            final Intent finish = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(finish);
        }

        else if (id == R.id.nav_mutasi) {

            navSource = "NAVIGASI";
            menuCode = "9";

            final Intent finish = new Intent(this, RiwayatTPMutasi.class);
            startActivity(finish);
        }

        else if (id == R.id.nav_mutasi_point) {

            navSource = "NAVIGASI";
            menuCode = "10";

            // The point-mutation screen gets fixed extras that select the display-point variant:
            // "tipe" POINT DISPLAY and "data_point" point_dsp.
            final Intent finish = new Intent(this, RewardPointMutasi.class);
            finish.putExtra("tipe", "POINT DISPLAY");
            finish.putExtra("data_point", "point_dsp");
            startActivity(finish);
        }

        else if (id == R.id.nav_mutasi_rekap) {

            navSource = "NAVIGASI";
            menuCode = "901";

            final Intent finish = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(finish);
        }

        else if (id == R.id.nav_pricelist) {

            navSource = "NAVIGASI";
            menuCode = "11";

            final Intent finish = new Intent(this, PriceList.class);
            startActivity(finish);
        }

        else if (id == R.id.nav_solrilin_transaksi) {

            navSource = "NAVIGASI";
            menuCode = "12";

            // Four drawer entries open PurchaseActivity and differ only in the purchase_view
            // extra: purchase_transaction, purchase_delivery, purchase_confirm and purchase_admin.
            final Intent finish = new Intent(this, PurchaseActivity.class);
            finish.putExtra("purchase_view", "purchase_transaction");
            startActivity(finish);
        }

        else if (id == R.id.nav_solrilin_delivery) {

            navSource = "NAVIGASI";
            menuCode = "13";

            final Intent finish = new Intent(this, PurchaseActivity.class);
            finish.putExtra("purchase_view", "purchase_delivery");
            startActivity(finish);
        }

        else if (id == R.id.nav_solrilin_confirm_chat) {

            navSource = "NAVIGASI";
            menuCode = "133";

            final Intent finish = new Intent(this, PurchaseActivity.class);
            finish.putExtra("purchase_view", "purchase_confirm");
            startActivity(finish);
        }

        else if (id == R.id.nav_pesanan) {

            navSource = "NAVIGASI";
            menuCode = "902";

            final Intent finish = new Intent(this, DaftarOrder.class);
            startActivity(finish);
        }

        else if (id == R.id.nav_solrilin_admin) {

            navSource = "NAVIGASI";
            menuCode = "14";

            final Intent finish = new Intent(this, PurchaseActivity.class);
            finish.putExtra("purchase_view", "purchase_admin");
            startActivity(finish);
        }

        else if (id == R.id.nav_check) {

            navSource = "NAVIGASI";
            menuCode = "15";

            final Intent finish = new Intent(this, RiwayatCheckStatus.class);
            startActivity(finish);
        }

        else if (id == R.id.nav_agent) {

            navSource = "NAVIGASI";
            menuCode = "16";

            final Intent finish = new Intent(this, AgentMaps.class);
            startActivity(finish);
        }

        else if (id == R.id.nav_faq) {

            navSource = "NAVIGASI";
            menuCode = "17";

            final Intent finish = new Intent(this, Support.class);
            startActivity(finish);
        }

        else if (id == R.id.logout) {

            // Logout happens only after the user presses "Ya", which calls redirectToLogin with
            // "logout"; "Tidak" just dismisses the dialog and the drawer closes as usual.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setCancelable(true);
            dialog.setMessage("Apakah anda yakin logout dari aplikasi?");
            dialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    redirectToLogin("logout");
                }
            });
            dialog.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        else {
            // Unmatched ids only close the drawer, so a new menu item with no branch here does
            // nothing beyond that.
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
            return true;
        }

        // Home is excluded because its branch already closed the drawer before finishing; the
        // lookup below closes the same drawer by id for every remaining path.
        if (id != R.id.nav_home) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        DrawerLayout drawer2 = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer2.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Crops a bitmap to an oval: it draws a filled oval over the full bounds of a new transparent
     * ARGB_8888 bitmap of the same size, then draws the source with SRC_IN so only pixels inside
     * the oval survive. A 200x200 source gives a circle, while a 300x200 source gives an ellipse,
     * because the oval spans the whole rect.
     */
    private Bitmap makeCircleBitmap(Bitmap source) {

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only the alpha of this color matters. SRC_IN keeps source pixels where the destination
        // is opaque, so the red never shows in the result.
        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clearing to fully transparent makes everything outside the oval transparent in the
        // output.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        // The transfer mode must be set after the oval is drawn and before the source is drawn;
        // without it the source would simply cover the oval and no cropping would happen.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);

        // The source is recycled here, so callers must not use the bitmap they passed in after
        // this call. loadProfile passes freshly decoded bitmaps only.
        source.recycle();

        return output;
    }

    /**
     * Loads the manual top-up bank list. It empties the current list, shows the spinner, and posts
     * custNo, a fixed zxcvcode and jenisdata to bankManualTopupUrl. The callback rebuilds
     * bankItems with a fixed unique-digit row first, then the server's banks, then an optional
     * direct row last, and binds a new BankAdapter.
     */
    private void loadManualTopupBanks() {

        // Clearing and notifying before the request stops the old rows from staying clickable
        // while the new list loads; the first call has no adapter yet and only logs.
        if (bankAdapter != null) {
            Log.d(logTag, "adapter != null");
            bankItems.clear();
            bankAdapter.notifyDataSetChanged();
        } else {
            Log.d(logTag, "adapter == null");
        }

        showRefreshing();

        // Each call builds its own RequestQueue and both callbacks stop it, so repeated swipes do
        // not share or reuse a queue.
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        HashMap<String, String> apiParams = new HashMap<>();

        apiParams.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        apiParams.put("zxcvcode", "YOUR_ZXCV_CODE");
        // jenisdata carries topupType, which is "manual_topup" whenever this loader is reached
        // from onCreate or the refresh listener.
        apiParams.put("jenisdata", topupType);

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this, MerchantHelper.bankManualTopupUrl), new JSONObject(apiParams),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        requestQueue.stop();
                        try {
                            String status = response.getString("status");

                            // MYR DIRECT PROGRAM
                            String myrRekbank = "false";
                            try {
                                myrRekbank = response.getString("myr_rekbank");

                            } catch (Exception e) {

                            }

                            if (status.equals("OK")) {

                                hideRefreshing();

                                // default entry for the unique-digit transfer
                                BankItem tm = new BankItem();
                                // The "-" values, enable "0" and rekeningNama "digit_unik" are
                                // what the click handler later reads back from the row views;
                                // "digit_unik" in the account-name field sends this row to
                                // DompetTopup.
                                tm.setId("-");
                                tm.setName("HIBANK/MAYORA (ATM Bersama)");
                                tm.setImageUrl(MerchantHelper.replaceBaseUrl(TopupVirtualAccount.this, "https://api.shopapp.example/uploads/logobank/553_hibank.png"));
                                tm.setEnable("0");
                                tm.setTipeInput("-");
                                tm.setTipeInfo("-");
                                tm.setRekeningNo("-");
                                tm.setRekeningNama("digit_unik");
                                tm.setJenisTopup("-");
                                bankItems.add(tm);

                                JSONArray jArray = response.getJSONArray("message");

                                if (jArray.length() != 0) {

                                    for (int i = 0; i < jArray.length(); i++) {
                                        // Each item has its own try, so an item missing any of the
                                        // nine keys is skipped alone and the other banks still
                                        // appear.
                                        try {
                                            JSONObject oneObject = jArray.getJSONObject(i);

                                            String kodeBank = oneObject.getString("kode_bank");
                                            String namaBank = oneObject.getString("nama_bank");
                                            String urlLogo = oneObject.getString("url_logo");
                                            String isVa = oneObject.getString("is_va");
                                            String vaTipeInput = oneObject.getString("va_tipe_input");
                                            String vaTipeInfo = oneObject.getString("va_tipe_info");
                                            String rekeningNo = oneObject.getString("rekening_no");
                                            String rekeningNama = oneObject.getString("rekening_nama");
                                            // Unlike the virtual-account list, manual rows carry
                                            // the account number, account name and top-up type,
                                            // which the click handler forwards to DompetTopup.
                                            String jenisTopup = oneObject.getString("jenis_topup");

                                            BankItem bank = new BankItem();
                                            bank.setId(kodeBank);
                                            bank.setName(namaBank);
                                            bank.setImageUrl(urlLogo);
                                            bank.setEnable(isVa);
                                            bank.setTipeInput(vaTipeInput);
                                            bank.setTipeInfo(vaTipeInfo);
                                            bank.setRekeningNo(rekeningNo);
                                            bank.setRekeningNama(rekeningNama);
                                            bank.setJenisTopup(jenisTopup);
                                            bankItems.add(bank);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                } else {
                                    // With an empty array, the list still holds the fixed
                                    // unique-digit row (plus the direct row if enabled) and an
                                    // adapter is bound below, so the screen never ends up blank
                                    // after an OK response.
                                    hideRefreshing();
                                    if (bankAdapter != null) {
                                        Log.d("GOVDATA", "adapter != null");
                                    } else {
                                        Log.d("GOVDATA", "adapter == null");
                                    }

                                }

                                // BUAT MYR DIRECT
                                try {
                                    // The direct row goes after all server rows. Worked example:
                                    // three server banks with myr_rekbank "true" give five rows,
                                    // with the fixed row first and the direct row last; with
                                    // "false" they give four.
                                    if (myrRekbank.equals("true")) {
                                        BankItem mr = new BankItem();
                                        mr.setId("-");
                                        mr.setName("HIBANK/MAYORA (TOPUP DIRECT)");
                                        mr.setImageUrl(MerchantHelper.replaceBaseUrl(TopupVirtualAccount.this, "https://api.shopapp.example/uploads/logobank/553_hibank.png"));
                                        mr.setEnable("0");
                                        mr.setTipeInput("-");
                                        mr.setTipeInfo("-");
                                        mr.setRekeningNo("-");
                                        // rekeningNama "myr_direct" is the marker the click
                                        // handler matches to show the access-code dialog instead
                                        // of opening DompetTopup.
                                        mr.setRekeningNama("myr_direct");
                                        mr.setJenisTopup("-");
                                        bankItems.add(mr);
                                    }
                                }
                                catch (Exception ex) {
                                    Log.d("TOPUP", "MYR DIRECT");
                                }

                                // A new adapter is built on each load over the same bankItems
                                // list, replacing the previous one on the ListView.
                                bankAdapter = new BankAdapter(TopupVirtualAccount.this, bankItems);
                                bankList.setAdapter(bankAdapter);

                            } else {
                                // On a non-OK status, the message is read but not shown, and the
                                // list falls back to just the fixed unique-digit row so a manual
                                // transfer is still possible.
                                String message = response.getString("message");

                                hideRefreshing();

                                BankItem tm = new BankItem();
                                tm.setId("-");
                                tm.setName("HIBANK/MAYORA (ATM Bersama)");
                                tm.setImageUrl(MerchantHelper.replaceBaseUrl(TopupVirtualAccount.this, "https://api.shopapp.example/uploads/logobank/553_hibank.png"));
                                tm.setEnable("0");
                                tm.setTipeInput("-");
                                tm.setTipeInfo("-");
                                tm.setRekeningNo("-");
                                tm.setRekeningNama("digit_unik");
                                tm.setJenisTopup("-");
                                bankItems.add(tm);

                                bankAdapter = new BankAdapter(TopupVirtualAccount.this, bankItems);
                                bankList.setAdapter(bankAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError jjj) {
                // On an error the queue is stopped and the spinner hidden, so the list stays empty
                // (it was cleared at the start) until the next refresh.
                requestQueue.stop();
                hideRefreshing();

                Log.d("error nih ", jjj.toString());
                // Toasts appear only when there was no HTTP response and the error class is
                // exactly TimeoutError or NoConnectionError; getClass().equals does not match
                // subclasses, and HTTP error statuses show nothing.
                if (jjj.networkResponse == null) {
                    if (jjj.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(TopupVirtualAccount.this, "Koneksi Terputus", Toast.LENGTH_SHORT).show();
                    } else if (jjj.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(TopupVirtualAccount.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> apiHeaders = new HashMap<>();
                // The key header value is read from merchant data "tn" each time Volley builds the
                // request, not when the request object is created.
                apiHeaders.put("x-toko-pintar-key", MerchantHelper.getMerchantData(TopupVirtualAccount.this, "tn"));

                return apiHeaders;
            }

        };
        // Caching is off, so every refresh goes to the server rather than returning an earlier
        // list.
        jsonObjectRequest.setShouldCache(false);
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Loads the virtual-account bank list. It follows the same clear, spinner and POST pattern as
     * the manual loader, but sends jenisdata "va" to bankVaListUrl and adds no fixed rows. A
     * non-OK status shows the server message as a toast instead of a fallback row.
     */
    private void loadVirtualAccountBanks() {

        if (bankAdapter != null) {
            Log.d(logTag, "adapter != null");
            bankItems.clear();
            bankAdapter.notifyDataSetChanged();
        } else {
            Log.d(logTag, "adapter == null");
        }

        showRefreshing();

        final RequestQueue queue = Volley.newRequestQueue(this);
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));

        params.put("zxcvcode", "YOUR_ZXCV_CODE");
        // The request always asks for "va" data here, regardless of topupType.
        params.put("jenisdata", "va");

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this, MerchantHelper.bankVaListUrl), new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        try {
                            String status = response.getString("status");
                            if (status.equals("OK")) {

                                hideRefreshing();

                                JSONArray jArray = response.getJSONArray("message");

                                if (jArray.length() != 0) {

                                    for (int i = 0; i < jArray.length(); i++) {
                                        try {
                                            JSONObject oneObject = jArray.getJSONObject(i);

                                            String kodeBank = oneObject.getString("kode_bank");
                                            String namaBank = oneObject.getString("nama_bank");
                                            String urlLogo = oneObject.getString("url_logo");
                                            String isVa = oneObject.getString("is_va");
                                            String vaTipeInput = oneObject.getString("va_tipe_input");
                                            String vaTipeInfo = oneObject.getString("va_tipe_info");

                                            BankItem bank = new BankItem();
                                            bank.setId(kodeBank);
                                            bank.setName(namaBank);
                                            bank.setImageUrl(urlLogo);
                                            bank.setEnable(isVa);
                                            bank.setTipeInput(vaTipeInput);
                                            bank.setTipeInfo(vaTipeInfo);
                                            // VA rows set account number, account name and top-up
                                            // type to "-". The VA branch of the click handler
                                            // never reads them, but the row views still receive
                                            // these values.
                                            bank.setRekeningNo("-");
                                            bank.setRekeningNama("-");
                                            bank.setJenisTopup("-");
                                            bankItems.add(bank);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // The adapter is built only when the array has items. With an
                                    // empty first response, no adapter is set and the ListView
                                    // stays without one.
                                    bankAdapter = new BankAdapter(TopupVirtualAccount.this, bankItems);
                                    bankList.setAdapter(bankAdapter);
                                } else {
                                    // An empty array clears any rows still bound from an earlier
                                    // load, leaving an empty list.
                                    hideRefreshing();
                                    if (bankAdapter != null) {
                                        Log.d("GOVDATA", "adapter != null");
                                        bankItems.clear();
                                        bankAdapter.notifyDataSetChanged();
                                    } else {
                                        Log.d("GOVDATA", "adapter == null");
                                    }

                                }

                            } else {
                                // The server's message text is shown as a long toast; the list
                                // keeps whatever was cleared at the start of this load.
                                String message = response.getString("message");

                                hideRefreshing();
                                Toast.makeText(TopupVirtualAccount.this, message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError jjj) {
                queue.stop();
                hideRefreshing();

                Log.d("error nih ", jjj.toString());
                if (jjj.networkResponse == null) {
                    if (jjj.getClass().equals(TimeoutError.class)) {
                        Toast.makeText(TopupVirtualAccount.this, "Koneksi Terputus", Toast.LENGTH_SHORT).show();
                    } else if (jjj.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(TopupVirtualAccount.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> apiHeaders = new HashMap<>();
                apiHeaders.put("x-toko-pintar-key", MerchantHelper.getMerchantData(TopupVirtualAccount.this, "tn"));

                return apiHeaders;
            }

        };

        jsonObjectRequest.setShouldCache(false);
        queue.add(jsonObjectRequest);
    }

    /**
     * Starts the pull-to-refresh spinner; any exception is logged under logTag instead of thrown,
     * so the loaders can call it without their own guards.
     */
    private void showRefreshing() {
        try {
            refreshLayout.setRefreshing(true);
        } catch (Exception ex) {
            Log.d(logTag, String.valueOf(ex));
        }
    }

    /**
     * Stops the spinner with the same logging guard. It is called from both list loaders and from
     * refreshBalance.
     */
    private void hideRefreshing() {
        try {
            refreshLayout.setRefreshing(false);
        } catch (Exception ex) {
            Log.d(logTag, String.valueOf(ex));
        }
    }

    /**
     * These initializers run when the activity object is constructed, before onCreate, so logTag
     * and the defaults are ready even though the fields sit below the methods that use them.
     * onCreate overwrites topupType with the "jenis_data" extra.
     */
    String topupType = "virtual_account";
    String logTag = "DaftarBank";
    /**
     * menuCode and navSource start as "-" and are set by drawer entries that open another screen.
     */
    String menuCode = "-", navSource = "-";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.va_topup_main);

        // The maintenance check runs before any view or data setup.
        new MaintenanceChecker(this).checkMaintenance();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's menu icon; syncState aligns the icon with
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The stock title is hidden and replaced by the my_action_bar layout with the
        // actionbar_background drawable.
        ActionBar abar = getSupportActionBar();

        abar.setDisplayShowTitleEnabled(false);
        View viewActionBar = getLayoutInflater().inflate(R.layout.my_action_bar, null);
        abar.setCustomView(viewActionBar);
        abar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        abar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        dbHelper = new DatabaseHelper(this);
        settingHelper = new DataSyncHelper(this);

        settingHelper.open();

        // The database must be opened before loadProfile, which runs at the end of onCreate and
        // queries through this field.
        database = dbHelper.getReadableDatabase();

        session = new MerchantHelper(this);
        // The activity must be started with a "jenis_data" extra. The equals calls below and in
        // the refresh and click listeners are made on topupType, so a missing extra leaves it null
        // and they throw.
        topupType = getIntent().getStringExtra("jenis_data");

        avatarView = (ImageView) findViewById(R.id.user_avatar);
        nameView = (TextView) findViewById(R.id.user_name);
        phoneView = (TextView) findViewById(R.id.user_phone);
        balanceView = (TextView) findViewById(R.id.user_balance);
        bankList = findViewById(R.id.lv_va_bank);
        titleText = findViewById(R.id.txtp);
        refreshLayout = findViewById(R.id.sw_refresh);

        // Only "virtual_account" and "manual_topup" load a list and set the title; any other value
        // leaves the list empty and the layout's own title text.
        if (topupType.equals("virtual_account")) {
            titleText.setText("Top Up Virtual Account");
            loadVirtualAccountBanks();
        } else if (topupType.equals("manual_topup")) {
            titleText.setText("Top Up Saldo");
            loadManualTopupBanks();
        }

        // A swipe repeats the same dispatch as the initial load, so the refresh uses the mode
        // fixed at creation.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (topupType.equals("virtual_account"))
                    loadVirtualAccountBanks();
                else if (topupType.equals("manual_topup"))
                    loadManualTopupBanks();
            }
        });

        // home_internal is read once here and captured by the click listener, so the upgrade
        // status it checks is the one cached when this activity was created.
        JSONObject dataJson = JsonFileUtil.readJsonFile(this, "home_internal");

        // Routes a tapped bank row. If checkReviewKtp passes, the CUSTOMER status_upgrade value
        // decides: "proses" and "reject" show dialogs, while "approved" and any other value route
        // by mode. If checkReviewKtp returns false, nothing happens. Any exception along the way
        // falls back to routing by mode without the checks.
        bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Values are read from hidden TextViews in the clicked row view, not from
                // bankItems, so the row layout used by BankAdapter must hold all nine of these
                // ids.
                selectedBankCode = ((TextView) view.findViewById(R.id.item_id)).getText().toString();
                selectedBankName = ((TextView) view.findViewById(R.id.item_name)).getText().toString();
                selectedEnabled = ((TextView) view.findViewById(R.id.item_enable)).getText().toString();
                selectedInputType = ((TextView) view.findViewById(R.id.item_tipe_input)).getText().toString();
                selectedInfoType = ((TextView) view.findViewById(R.id.item_tipe_info)).getText().toString();
                selectedImageUrl = ((TextView) view.findViewById(R.id.item_image_url)).getText().toString();
                selectedAccountNo = ((TextView) view.findViewById(R.id.item_rekening_no)).getText().toString();
                selectedAccountName = ((TextView) view.findViewById(R.id.item_rekening_nama)).getText().toString();
                selectedTopupType = ((TextView) view.findViewById(R.id.item_jenis_topup)).getText().toString();

                Log.d(logTag, "ONCLICK zz " + topupType +
                        " " + selectedBankName +
                        " " + selectedInputType +
                        " " + selectedInfoType +
                        " " + selectedAccountNo +
                        " " + selectedAccountName);

                try {

                    // A false result from checkReviewKtp skips every branch below, so the tap
                    // produces no screen or message.
                    if (session.checkReviewKtp(TopupVirtualAccount.this)) {

                        // The status comes from element 0 of the CUSTOMER array in the cached JSON
                        // and is compared ignoring case; if the array is missing, the exception
                        // sends the tap to the fallback routing in the catch.
                        String statusUpgrade = JsonFileUtil.findDetailArray(TopupVirtualAccount.this, dataJson, "CUSTOMER").getJSONObject(0).getString("status_upgrade");
                        if (statusUpgrade.equalsIgnoreCase("approved")) {

                            if (topupType.equals("virtual_account")) {
                                // An enable value of exactly "2" marks the bank inactive. Any
                                // other value, including "0" and the server's is_va values, moves
                                // on to the input and info flags.
                                if (!selectedEnabled.equals("2")) {
                                    // The two string flags pick the path. "true"/"true" asks the
                                    // user to choose between amount input and ATM instructions,
                                    // "true"/"false" goes straight to input, "false"/"true" goes
                                    // straight to instructions, and any other pair shows the
                                    // inactive toast.
                                    if (selectedInputType.equals("true") && selectedInfoType.equals("true")) {
                                        AlertDialog alertDialog = new AlertDialog.Builder(TopupVirtualAccount.this).create();
                                        alertDialog.setTitle("Pilih Metode");
                                        alertDialog.setMessage("Silahkan pilih topup virtual account dengan input nominal (request) terlebih dahulu atau langsung ke ATM");
                                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "INPUT",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        // The input screen gets only the bank code and name
                                                        // and is started with request code 100, the same
                                                        // code every VA path uses.
                                                        Intent topupVaInfo1 = new Intent(TopupVirtualAccount.this, TopUpVa1.class);
                                                        topupVaInfo1.putExtra("data_item_id", selectedBankCode);
                                                        topupVaInfo1.putExtra("data_item_name", selectedBankName);
                                                        startActivityForResult(topupVaInfo1, 100);

                                                        dialog.dismiss();
                                                    }
                                                });

                                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Petunjuk ATM",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        dialog.dismiss();

                                                        // The instruction screen gets the bank name as both
                                                        // name and header, the logo URL, the "/" separator
                                                        // settings, and the input-type flag string under
                                                        // "message".
                                                        Intent topupVaInfo1 = new Intent(TopupVirtualAccount.this, TopupVaInfo.class);
                                                        topupVaInfo1.putExtra("data_item_id", selectedBankCode);
                                                        topupVaInfo1.putExtra("data_item_name", selectedBankName);
                                                        topupVaInfo1.putExtra("header", selectedBankName);
                                                        topupVaInfo1.putExtra("image_url", selectedImageUrl);
                                                        topupVaInfo1.putExtra("message", selectedInputType);
                                                        topupVaInfo1.putExtra("sparator", true);
                                                        topupVaInfo1.putExtra("va_bank", true);
                                                        topupVaInfo1.putExtra("sparator_symbol", "/");

                                                        startActivityForResult(topupVaInfo1, 100);

                                                    }
                                                });

                                        alertDialog.show();

                                    } else if (selectedInputType.equals("true") && selectedInfoType.equals("false")) {
                                        Intent topupVaInfo1 = new Intent(TopupVirtualAccount.this, TopUpVa1.class);
                                        topupVaInfo1.putExtra("data_item_id", selectedBankCode);
                                        topupVaInfo1.putExtra("data_item_name", selectedBankName);
                                        startActivityForResult(topupVaInfo1, 100);
                                    } else if (selectedInputType.equals("false") && selectedInfoType.equals("true")) {
                                        Intent topupVaInfo = new Intent(TopupVirtualAccount.this, TopupVaInfo.class);
                                        topupVaInfo.putExtra("data_item_id", selectedBankCode);
                                        topupVaInfo.putExtra("data_item_name", selectedBankName);
                                        topupVaInfo.putExtra("header", selectedBankName);
                                        topupVaInfo.putExtra("image_url", selectedImageUrl);
                                        topupVaInfo.putExtra("message", selectedInputType);
                                        topupVaInfo.putExtra("sparator", true);
                                        topupVaInfo.putExtra("va_bank", true);
                                        topupVaInfo.putExtra("sparator_symbol", "/");
                                        startActivityForResult(topupVaInfo, 100);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Mohon maaf sementara layanan " + selectedBankName + " tidak aktif", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(getApplicationContext(), "Mohon maaf sementara layanan " + selectedBankName + " tidak aktif", Toast.LENGTH_SHORT).show();
                                }
                            } else if (topupType.equals("manual_topup")) {

                                Log.d(logTag, "ONCLICK manual_topup 0 : " + topupType +
                                        " " + selectedBankName + " " + selectedAccountName);

                                Log.d(logTag, "ONCLICK manual_topup 1 : " + topupType +
                                        " " + selectedBankName + " " + selectedAccountName);

                                // Manual rows are told apart by substrings of the account name:
                                // "digit_unik" and any ordinary bank both open DompetTopup with
                                // the same five extras, while "myr_direct" asks for an access code
                                // first.
                                if (selectedAccountName.contains("digit_unik")) {

                                    Intent dompetTopup = new Intent(TopupVirtualAccount.this, DompetTopup.class);
                                    dompetTopup.putExtra("data_kode_bank", selectedBankCode);
                                    dompetTopup.putExtra("data_nama_bank", selectedBankName);
                                    dompetTopup.putExtra("data_nomor_rekening", selectedAccountNo);
                                    dompetTopup.putExtra("data_nama_rekening", selectedAccountName);
                                    dompetTopup.putExtra("data_jenis_topup", selectedTopupType);
                                    startActivity(dompetTopup);
                                }

                                else if (selectedAccountName.contains("myr_direct")) {

                                    // The direct row opens a PIN-style dialog titled "Under
                                    // Development"; only the exact text below opens TopUpRek, and
                                    // anything else shows "Code Akses Salah".
                                    AlertDialog.Builder builder = new AlertDialog.Builder(TopupVirtualAccount.this);

                                    final View customLayout = getLayoutInflater().inflate(R.layout.pin_confirm, null);
                                    builder.setView(customLayout);

                                    builder.setCancelable(true);
                                    builder.setTitle("Under Development");

                                    final EditText pinInput = customLayout.findViewById(R.id.pin);

                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The comparison is exact and case-sensitive on the
                                            // typed text, with no trimming.
                                            if (pinInput.getText().toString().equals("YOUR_ACCESS_CODE")) {
                                                final Intent fav = new Intent(TopupVirtualAccount.this, TopUpRek.class);
                                                startActivity(fav);
                                            }

                                            else {
                                                Toast.makeText(getApplicationContext(), "Code Akses Salah", Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });

                                    builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                                    builder.show();
                                }

                                else {
                                    Log.d(logTag, "ONCLICK manual_topup 3 : " + topupType +
                                            " " + selectedBankName);

                                    // Ordinary manual banks pass their real account number,
                                    // account name and top-up type from the server row, where the
                                    // fixed rows pass "-".
                                    Intent dompetTopup = new Intent(TopupVirtualAccount.this, DompetTopup.class);
                                    dompetTopup.putExtra("data_kode_bank", selectedBankCode);
                                    dompetTopup.putExtra("data_nama_bank", selectedBankName);
                                    dompetTopup.putExtra("data_nomor_rekening", selectedAccountNo);
                                    dompetTopup.putExtra("data_nama_rekening", selectedAccountName);
                                    dompetTopup.putExtra("data_jenis_topup", selectedTopupType);
                                    startActivity(dompetTopup);
                                }
                            }
                        }
                        else if (statusUpgrade.equalsIgnoreCase("proses")) {
                            // A status of "proses" blocks the top-up with a non-cancelable dialog.
                            // Its text is the server's pesan_upgrade when present, or a fixed
                            // waiting notice otherwise.
                            AlertDialog alertDialog = new AlertDialog.Builder(TopupVirtualAccount.this).create();
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle("Layanan Tidak Aktif");
                            try {

                                alertDialog.setMessage(JsonFileUtil.findDetailArray(TopupVirtualAccount.this, dataJson, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());

                            } catch (Exception e) {
                                alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");

                            }
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            alertDialog.show();
                        }
                        else if (statusUpgrade.equalsIgnoreCase("reject")) {
                            // A status of "reject" offers to restart the upgrade. "Ya" opens
                            // UserAccountUpdate with tipe "0" and req_data "0", and "Tidak" only
                            // dismisses.
                            AlertDialog alertDialog = new AlertDialog.Builder(TopupVirtualAccount.this).create();
                            alertDialog.setCancelable(false);
                            alertDialog.setTitle("Layanan Tidak Aktif");
                            try {

                                // The dialog message again prefers pesan_upgrade from the cached
                                // CUSTOMER element 0 and falls back to a fixed text if the lookup
                                // throws.
                                alertDialog.setMessage(JsonFileUtil.findDetailArray(TopupVirtualAccount.this, dataJson, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());

                            } catch (Exception e) {
                                alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {

                                            dialog.dismiss();

                                            final Intent mainIntent = new Intent(TopupVirtualAccount.this, UserAccountUpdate.class);
                                            mainIntent.putExtra("tipe", "0");
                                            mainIntent.putExtra("title", "Pengajuan Upgrade");
                                            mainIntent.putExtra("description", "-");
                                            mainIntent.putExtra("req_data", "0");
                                            startActivity(mainIntent);
                                        }
                                    });
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            alertDialog.show();
                        }
                        else {
                            // Any status other than approved, proses or reject, for example an
                            // empty string, routes the tap exactly as approved does.
                            if (topupType.equals("virtual_account")) {
                                if (!selectedEnabled.equals("2")) {
                                    if (selectedInputType.equals("true") && selectedInfoType.equals("true")) {
                                        AlertDialog alertDialog = new AlertDialog.Builder(TopupVirtualAccount.this).create();
                                        alertDialog.setTitle("Pilih Metode");
                                        alertDialog.setMessage("Silahkan pilih topup virtual account dengan input nominal (request) terlebih dahulu atau langsung ke ATM");
                                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "INPUT",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        Intent topupVaInfo1 = new Intent(TopupVirtualAccount.this, TopUpVa1.class);
                                                        topupVaInfo1.putExtra("data_item_id", selectedBankCode);
                                                        topupVaInfo1.putExtra("data_item_name", selectedBankName);
                                                        startActivityForResult(topupVaInfo1, 100);

                                                        dialog.dismiss();
                                                    }
                                                });

                                        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Petunjuk ATM",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        dialog.dismiss();

                                                        Intent topupVaInfo1 = new Intent(TopupVirtualAccount.this, TopupVaInfo.class);
                                                        topupVaInfo1.putExtra("data_item_id", selectedBankCode);
                                                        topupVaInfo1.putExtra("data_item_name", selectedBankName);
                                                        topupVaInfo1.putExtra("header", selectedBankName);
                                                        topupVaInfo1.putExtra("image_url", selectedImageUrl);
                                                        topupVaInfo1.putExtra("message", selectedInputType);
                                                        topupVaInfo1.putExtra("sparator", true);
                                                        topupVaInfo1.putExtra("va_bank", true);
                                                        topupVaInfo1.putExtra("sparator_symbol", "/");

                                                        startActivityForResult(topupVaInfo1, 100);

                                                    }
                                                });

                                        alertDialog.show();

                                    } else if (selectedInputType.equals("true") && selectedInfoType.equals("false")) {
                                        Intent topupVaInfo1 = new Intent(TopupVirtualAccount.this, TopUpVa1.class);
                                        topupVaInfo1.putExtra("data_item_id", selectedBankCode);
                                        topupVaInfo1.putExtra("data_item_name", selectedBankName);
                                        startActivityForResult(topupVaInfo1, 100);
                                    } else if (selectedInputType.equals("false") && selectedInfoType.equals("true")) {
                                        Intent topupVaInfo = new Intent(TopupVirtualAccount.this, TopupVaInfo.class);
                                        topupVaInfo.putExtra("data_item_id", selectedBankCode);
                                        topupVaInfo.putExtra("data_item_name", selectedBankName);
                                        topupVaInfo.putExtra("header", selectedBankName);
                                        topupVaInfo.putExtra("image_url", selectedImageUrl);
                                        topupVaInfo.putExtra("message", selectedInputType);
                                        topupVaInfo.putExtra("sparator", true);
                                        topupVaInfo.putExtra("va_bank", true);
                                        topupVaInfo.putExtra("sparator_symbol", "/");
                                        startActivityForResult(topupVaInfo, 100);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Mohon maaf sementara layanan " + selectedBankName + " tidak aktif", Toast.LENGTH_SHORT).show();
                                    }

                                } else {
                                    Toast.makeText(getApplicationContext(), "Mohon maaf sementara layanan " + selectedBankName + " tidak aktif", Toast.LENGTH_SHORT).show();
                                }
                            } else if (topupType.equals("manual_topup")) {
                                Log.d(logTag, "ONCLICK manual_topup 0 : " + topupType +
                                        " " + selectedBankName + " " + selectedAccountName);

                                Log.d(logTag, "ONCLICK manual_topup 1 : " + topupType +
                                        " " + selectedBankName + " " + selectedAccountName);

                                if (selectedAccountName.contains("digit_unik")) {

                                    Intent dompetTopup = new Intent(TopupVirtualAccount.this, DompetTopup.class);
                                    dompetTopup.putExtra("data_kode_bank", selectedBankCode);
                                    dompetTopup.putExtra("data_nama_bank", selectedBankName);
                                    dompetTopup.putExtra("data_nomor_rekening", selectedAccountNo);
                                    dompetTopup.putExtra("data_nama_rekening", selectedAccountName);
                                    dompetTopup.putExtra("data_jenis_topup", selectedTopupType);
                                    startActivity(dompetTopup);
                                }
                                else if (selectedAccountName.contains("myr_direct")) {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(TopupVirtualAccount.this);

                                    final View customLayout = getLayoutInflater().inflate(R.layout.pin_confirm, null);
                                    builder.setView(customLayout);

                                    builder.setCancelable(true);
                                    builder.setTitle("Under Development");

                                    final EditText pinInput = customLayout.findViewById(R.id.pin);

                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            if (pinInput.getText().toString().equals("YOUR_ACCESS_CODE")) {
                                                final Intent fav = new Intent(TopupVirtualAccount.this, TopUpRek.class);
                                                startActivity(fav);
                                            }

                                            else {
                                                Toast.makeText(getApplicationContext(), "Code Akses Salah", Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });

                                    builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                                    builder.show();
                                }

                                else {
                                    Log.d(logTag, "ONCLICK manual_topup 3 : " + topupType +
                                            " " + selectedBankName);

                                    Intent dompetTopup = new Intent(TopupVirtualAccount.this, DompetTopup.class);
                                    dompetTopup.putExtra("data_kode_bank", selectedBankCode);
                                    dompetTopup.putExtra("data_nama_bank", selectedBankName);
                                    dompetTopup.putExtra("data_nomor_rekening", selectedAccountNo);
                                    dompetTopup.putExtra("data_nama_rekening", selectedAccountName);
                                    dompetTopup.putExtra("data_jenis_topup", selectedTopupType);
                                    startActivity(dompetTopup);
                                }
                            }
                        }

                    }

                } catch (Exception e) {

                    // This fallback repeats the approved routing without the review or status
                    // checks. It runs when checkReviewKtp, the JSON lookup or anything else in the
                    // try throws. If a screen was already started before the exception, the
                    // routing here can run as well.
                    if (topupType.equals("virtual_account")) {
                        if (!selectedEnabled.equals("2")) {
                            if (selectedInputType.equals("true") && selectedInfoType.equals("true")) {
                                AlertDialog alertDialog = new AlertDialog.Builder(TopupVirtualAccount.this).create();
                                alertDialog.setTitle("Pilih Metode");
                                alertDialog.setMessage("Silahkan pilih topup virtual account dengan input nominal (request) terlebih dahulu atau langsung ke ATM");
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "INPUT",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                Intent topupVaInfo1 = new Intent(TopupVirtualAccount.this, TopUpVa1.class);
                                                topupVaInfo1.putExtra("data_item_id", selectedBankCode);
                                                topupVaInfo1.putExtra("data_item_name", selectedBankName);
                                                startActivityForResult(topupVaInfo1, 100);

                                                dialog.dismiss();

                                            }
                                        });

                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Petunjuk ATM",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                dialog.dismiss();

                                                Intent topupVaInfo1 = new Intent(TopupVirtualAccount.this, TopupVaInfo.class);
                                                topupVaInfo1.putExtra("data_item_id", selectedBankCode);
                                                topupVaInfo1.putExtra("data_item_name", selectedBankName);
                                                topupVaInfo1.putExtra("header", selectedBankName);
                                                topupVaInfo1.putExtra("image_url", selectedImageUrl);
                                                topupVaInfo1.putExtra("message", selectedInputType);
                                                topupVaInfo1.putExtra("sparator", true);
                                                topupVaInfo1.putExtra("va_bank", true);
                                                topupVaInfo1.putExtra("sparator_symbol", "/");

                                                startActivityForResult(topupVaInfo1, 100);

                                            }
                                        });

                                alertDialog.show();

                            } else if (selectedInputType.equals("true") && selectedInfoType.equals("false")) {
                                Intent topupVaInfo1 = new Intent(TopupVirtualAccount.this, TopUpVa1.class);
                                topupVaInfo1.putExtra("data_item_id", selectedBankCode);
                                topupVaInfo1.putExtra("data_item_name", selectedBankName);
                                startActivityForResult(topupVaInfo1, 100);
                            } else if (selectedInputType.equals("false") && selectedInfoType.equals("true")) {
                                Intent topupVaInfo = new Intent(TopupVirtualAccount.this, TopupVaInfo.class);
                                topupVaInfo.putExtra("data_item_id", selectedBankCode);
                                topupVaInfo.putExtra("data_item_name", selectedBankName);
                                topupVaInfo.putExtra("header", selectedBankName);
                                topupVaInfo.putExtra("image_url", selectedImageUrl);
                                topupVaInfo.putExtra("message", selectedInputType);
                                topupVaInfo.putExtra("sparator", true);
                                topupVaInfo.putExtra("va_bank", true);
                                topupVaInfo.putExtra("sparator_symbol", "/");
                                startActivityForResult(topupVaInfo, 100);
                            } else {
                                Toast.makeText(getApplicationContext(), "Mohon maaf sementara layanan " + selectedBankName + " tidak aktif", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Mohon maaf sementara layanan " + selectedBankName + " tidak aktif", Toast.LENGTH_SHORT).show();
                        }
                    } else if (topupType.equals("manual_topup")) {
                        Log.d(logTag, "ONCLICK manual_topup 0 : " + topupType +
                                " " + selectedBankName + " " + selectedAccountName);

                        Log.d(logTag, "ONCLICK manual_topup 1 : " + topupType +
                                " " + selectedBankName + " " + selectedAccountName);

                        if (selectedAccountName.contains("digit_unik")) {

                            Intent dompetTopup = new Intent(TopupVirtualAccount.this, DompetTopup.class);
                            dompetTopup.putExtra("data_kode_bank", selectedBankCode);
                            dompetTopup.putExtra("data_nama_bank", selectedBankName);
                            dompetTopup.putExtra("data_nomor_rekening", selectedAccountNo);
                            dompetTopup.putExtra("data_nama_rekening", selectedAccountName);
                            dompetTopup.putExtra("data_jenis_topup", selectedTopupType);
                            startActivity(dompetTopup);
                        }

                        else if (selectedAccountName.contains("myr_direct")) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(TopupVirtualAccount.this);

                            final View customLayout = getLayoutInflater().inflate(R.layout.pin_confirm, null);
                            builder.setView(customLayout);

                            builder.setCancelable(true);
                            builder.setTitle("Under Development");

                            final EditText pinInput = customLayout.findViewById(R.id.pin);

                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (pinInput.getText().toString().equals("YOUR_ACCESS_CODE")) {
                                        final Intent fav = new Intent(TopupVirtualAccount.this, TopUpRek.class);
                                        startActivity(fav);
                                    }

                                    else {
                                        Toast.makeText(getApplicationContext(), "Code Akses Salah", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });

                            builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.show();
                        }

                        else {
                            Log.d(logTag, "ONCLICK manual_topup 3 : " + topupType +
                                    " " + selectedBankName);

                            Intent dompetTopup = new Intent(TopupVirtualAccount.this, DompetTopup.class);
                            dompetTopup.putExtra("data_kode_bank", selectedBankCode);
                            dompetTopup.putExtra("data_nama_bank", selectedBankName);
                            dompetTopup.putExtra("data_nomor_rekening", selectedAccountNo);
                            dompetTopup.putExtra("data_nama_rekening", selectedAccountName);
                            dompetTopup.putExtra("data_jenis_topup", selectedTopupType);
                            startActivity(dompetTopup);
                        }
                    }

                }

            }
        });

        // The profile is loaded last because it needs the header views and the database assigned
        // above.
        loadProfile();

    }

    /**
     * Returning to a stopped activity calls onRestart and then onResume, so both refreshBalance
     * calls run and two balance requests are sent.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        refreshBalance();
    }

    /**
     * Runs on first display too, so the balance from tabel_setting set by loadProfile is replaced
     * once the server answers.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshBalance();
    }

    /**
     * Fetches the current balance from rekeningMobileUrl. It posts the customer number, phone,
     * IMEI, unique id and PIN read from merchant data, then, on an OK status, stores saldo in the
     * MerchantInfo preferences and rewrites the header. It does not update tabel_setting.
     */
    private void refreshBalance() {

        // The queue uses the application context and is stopped in both callbacks, giving one
        // queue per call.
        final RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        params.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        params.put("guid", MerchantHelper.getUniqueId(this, "-"));
        params.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        params.put("noHp", MerchantHelper.getMerchantData(this, "nh"));
        params.put("data_scan", "nom2m");
        params.put("appVersion", "3.0.250219.0");

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, MerchantHelper.replaceBaseUrl(this, MerchantHelper.rekeningMobileUrl), new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        // Hiding the spinner here also stops a spinner started by a bank-list
                        // load, whichever response arrives first.
                        hideRefreshing();
                        try {
                            String status = response.getString("status");
                            if (status.equals("OK")) {

                                JSONObject detilData = response.getJSONObject("message");
                                String saldo = detilData.getString("saldo");

                                // The balance is saved under "balance" in the MerchantInfo
                                // preferences; commit writes synchronously on the main thread
                                // before the view is updated.
                                SharedPreferences.Editor editor = getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE).edit();
                                editor.putString("balance", saldo);
                                editor.commit();

                                // Same formatting as loadProfile: a saldo of "75000" shows as "Rp.
                                // 75,000". A non-numeric saldo throws NumberFormatException, which
                                // the JSONException catch does not handle.
                                double amount = Double.parseDouble(saldo);
                                DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                                String formattedAmount = "Rp. " + df.format(amount);
                                balanceView.setText(formattedAmount);

                                hideRefreshing();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError jjj) {
                        // Errors from this background refresh are not shown to the user; the
                        // branches only test the error type, so the header keeps its previous
                        // value.
                        queue.stop();
                        // errors of the background balance refresh are not shown
                        if (jjj.networkResponse == null) {
                            if (jjj.getClass().equals(TimeoutError.class)) {
                            } else if (jjj.getClass().equals(NoConnectionError.class)) {
                            }
                        }
                    }
                }


        ) {

            @Override
            public Map<String, String> getHeaders() {

                HashMap<String, String> apiHeaders = new HashMap<>();
                apiHeaders.put("x-toko-pintar-key", MerchantHelper.getMerchantData(TopupVirtualAccount.this, "tn"));

                return apiHeaders;
            }

        };
        jsonObjectRequest.setShouldCache(false);
        queue.add(jsonObjectRequest);

    }

    /**
     * Ends the session by resetting session data key "msst" to "null", shows a toast for "logout"
     * or "session" (any other reason shows none), then finishes this activity and opens
     * LoginActivity.
     */
    private void redirectToLogin(String keterangan) {

        MerchantHelper.resetSessionData(this, "msst", "null");

        if (keterangan.equals("logout"))
            Toast.makeText(this, "Logout Berhasil", Toast.LENGTH_SHORT).show();

        else if (keterangan.equals("session"))
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();

        final Intent mainIntent = new Intent(this, LoginActivity.class);
        // finish() is called before startActivity, so this activity leaves the back stack and back
        // from the login screen does not return here.
        finish();
        startActivity(mainIntent);
    }
}
