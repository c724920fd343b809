/*
 * Shows the transfer options stored in the local SQLite table tabel_transfer as a list, and opens
 * a different transfer screen depending on each row's kode value. It also fills a profile header
 * with a photo, name, phone and balance, read from tabel_setting and MerchantHelper, and refreshes
 * that header on every resume. A side navigation drawer routes to the app's other screens. Top-up
 * and transfer entries are gated by the status_upgrade field of the first CUSTOMER record in the
 * "home_internal" JSON file. onCreate must open the database and look up the views before
 * loadTransferList and loadProfile run, and onDestroy closes the cursor and both helpers.
 */
package lpi.myboss.Transfer;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import app.solrilin.api.CircleTransform;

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
import lpi.myboss.Transfer.CashToCash.TransferActivity;
import lpi.myboss.Transfer.CashToTransfer.CashToTransferActivity;
import lpi.myboss.Transfer.MerchantToMerchant.TransferDirectActivity;

import org.json.JSONObject;

public class TransferList extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Reads the "home_internal" JSON once per selection, then dispatches on the item id. Most
     * branches start a screen, close the drawer and finish this activity. The branches for
     * pesanan, check, mutasi_rekap, mutasi_point, pricelist, faq, doc, ksp and the solrilin items
     * leave this activity on the back stack, so Back returns here.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Set when a status dialog is shown, so the top-up and transfer branches skip finish().
        // Finishing here would take the dialog's window away before the user can answer it.
        boolean dialogShown = false;

        // Starts as an empty object, so a failed read still leaves something to query. The gated
        // branches catch any exception their lookups raise and open their target screen anyway.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = JsonFileUtil.readJsonFile(TransferList.this, "home_internal");
        }
        catch (Exception e)
        {
            // The error dialog is only shown; execution continues, so the selected item is still
            // handled after it appears.
            final AlertDialog destroy = new AlertDialog.Builder(TransferList.this).create();
            destroy.setCancelable(false);
            destroy.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            destroy.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int arg1) {
                    dialogInterface.dismiss();
                }
            });
            destroy.show();
        }

        Intent goto_intent;
        // Home, profile and settings share one pattern: start the target, close the drawer, then
        // finish so the back stack does not keep this list.
        if (menuItem.getItemId() == R.id.nav_home){
            goto_intent = new Intent(TransferList.this, MainActivity.class);
            startActivity(goto_intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }

        else if (menuItem.getItemId() == R.id.nav_profile){
            goto_intent = new Intent(TransferList.this, UserAccount.class);
            startActivity(goto_intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }

        else if (menuItem.getItemId() == R.id.nav_pengaturan){
            goto_intent = new Intent(TransferList.this, Setting.class);
            startActivity(goto_intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }

        else if (menuItem.getItemId() == R.id.nav_topup) {
            // Checks status_upgrade of the first CUSTOMER record without regard to case, so
            // "Approved" matches "approved". "approved" opens manual top-up, "proses" shows an
            // info dialog, and "reject" offers to resubmit. Any other value, or any exception,
            // also opens manual top-up.
            try {
                // The same lookup is repeated in each else-if condition, so the record is searched
                // again for every status that is checked.
                if (JsonFileUtil.findDetailArray(TransferList.this, jsonObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent intent = new Intent(TransferList.this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);
                }
                else if (JsonFileUtil.findDetailArray(TransferList.this, jsonObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                    AlertDialog dialog = new AlertDialog.Builder(TransferList.this).create();
                    dialog.setCancelable(false);
                    dialog.setTitle("Layanan Tidak Aktif");

                    // The message prefers the record's pesan_upgrade text; if reading it throws, a
                    // fixed in-progress text is used instead.
                    try {
                        dialog.setMessage(JsonFileUtil.findDetailArray(TransferList.this, jsonObject, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }
                    catch (Exception e)
                    {
                        dialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }

                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int arg1) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                    // Keeps the activity alive under the dialog; see the finish guard after the
                    // branch.
                    dialogShown = true;
                } else if (JsonFileUtil.findDetailArray(TransferList.this, jsonObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                    AlertDialog dialog = new AlertDialog.Builder(TransferList.this).create();
                    dialog.setCancelable(false);
                    dialog.setTitle("Layanan Tidak Aktif");
                    // Same fallback rule as the in-progress dialog, with a fixed rejection text
                    // when pesan_upgrade cannot be read.
                    try {
                        dialog.setMessage(JsonFileUtil.findDetailArray(TransferList.this, jsonObject, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }
                    catch (Exception e)
                    {
                        dialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    // "Ya" opens UserAccountUpdate as an upgrade request, passing tipe and
                    // req_data "0" and description "-". This activity stays open because
                    // dialogShown is true.
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(TransferList.this, UserAccountUpdate.class);
                            intent.putExtra("tipe", "0");
                            intent.putExtra("title", "Pengajuan Upgrade");
                            intent.putExtra("description", "-");
                            intent.putExtra("req_data", "0");
                            startActivity(intent);
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int arg1) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                    dialogShown = true;
                } else {
                    Intent intent = new Intent(TransferList.this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);
                }
            }
            catch (Exception e)
            {
                Intent intent = new Intent(TransferList.this, TopupVirtualAccount.class);
                intent.putExtra("jenis_data", "manual_topup");
                startActivity(intent);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // Without a dialog the activity finishes as in the plain branches; with one it stays
            // so the dialog can be answered.
            if (!dialogShown) finish();
        }
        else if (menuItem.getItemId() == R.id.nav_notif){
            goto_intent = new Intent(TransferList.this, Notifications.class);
            startActivity(goto_intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }

        else if (menuItem.getItemId() == R.id.nav_transaksi){
            goto_intent = new Intent(TransferList.this, RiwayatTPTransaksi.class);
            startActivity(goto_intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }

        else if (menuItem.getItemId() == R.id.nav_pesanan){
            // No finish() here, so closing DaftarOrder returns the user to this list.
            goto_intent = new Intent(TransferList.this, DaftarOrder.class);
            startActivity(goto_intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        else if (menuItem.getItemId() == R.id.nav_check){
            goto_intent = new Intent(TransferList.this, RiwayatCheckStatus.class);
            startActivity(goto_intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (menuItem.getItemId() == R.id.nav_transfer){
            // Same status gate as top-up, but approved, unknown or unreadable statuses open
            // TransferMenu instead.
            try {
                if (JsonFileUtil.findDetailArray(TransferList.this, jsonObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    goto_intent = new Intent(TransferList.this, TransferMenu.class);
                    startActivity(goto_intent);
                }
                else if (JsonFileUtil.findDetailArray(TransferList.this, jsonObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                    AlertDialog dialog = new AlertDialog.Builder(TransferList.this).create();
                    dialog.setCancelable(false);
                    dialog.setTitle("Layanan Tidak Aktif");
                    try {
                        dialog.setMessage(JsonFileUtil.findDetailArray(TransferList.this, jsonObject, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }
                    catch (Exception e)
                    {
                        dialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int arg1) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                    // Same reason as in the top-up branch: a finish() would remove the dialog's
                    // host.
                    dialogShown = true;
                } else if (JsonFileUtil.findDetailArray(TransferList.this, jsonObject, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                    AlertDialog dialog = new AlertDialog.Builder(TransferList.this).create();
                    dialog.setCancelable(false);
                    dialog.setTitle("Layanan Tidak Aktif");
                    try {
                        dialog.setMessage(JsonFileUtil.findDetailArray(TransferList.this, jsonObject, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }
                    catch (Exception e)
                    {
                        dialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    // Resubmission uses the same extras as in the top-up branch, so both routes
                    // open the same form.
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(TransferList.this, UserAccountUpdate.class);
                            intent.putExtra("tipe", "0");
                            intent.putExtra("title", "Pengajuan Upgrade");
                            intent.putExtra("description", "-");
                            intent.putExtra("req_data", "0");
                            startActivity(intent);
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int arg1) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                    dialogShown = true;
                } else {
                    goto_intent = new Intent(TransferList.this, TransferMenu.class);
                    startActivity(goto_intent);
                }
            }
            catch (Exception e)
            {
                goto_intent = new Intent(TransferList.this, TransferMenu.class);
                startActivity(goto_intent);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // Mirrors the top-up branch: finish only when no status dialog is waiting.
            if (!dialogShown) finish();
        }
        else if (menuItem.getItemId() == R.id.nav_deptrans){

        }
        else if (menuItem.getItemId() == R.id.nav_mutasi){

            goto_intent = new Intent(TransferList.this, RiwayatTPMutasi.class);
            startActivity(goto_intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (menuItem.getItemId() == R.id.nav_mutasi_rekap){
            goto_intent = new Intent(TransferList.this, RiwayatTPMutasiRekap.class);
            startActivity(goto_intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (menuItem.getItemId() == R.id.nav_mutasi_point){
            // RewardPointMutasi is reused for several point views; the tipe and data_point extras
            // select the display-point one.
            goto_intent = new Intent(TransferList.this, RewardPointMutasi.class);
            goto_intent.putExtra("tipe", "POINT DISPLAY");
            goto_intent.putExtra("data_point", "point_dsp");
            startActivity(goto_intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (menuItem.getItemId() == R.id.nav_pricelist){
            goto_intent = new Intent(TransferList.this, PriceList.class);
            startActivity(goto_intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (menuItem.getItemId() == R.id.nav_agent){
            goto_intent = new Intent(TransferList.this, AgentMaps.class);
            startActivity(goto_intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }

        else if(menuItem.getItemId() == R.id.nav_faq){
            goto_intent = new Intent(TransferList.this, Support.class);
            startActivity(goto_intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (menuItem.getItemId() == R.id.nav_doc){
            goto_intent = new Intent(TransferList.this, DokumenUpdate.class);
            startActivity(goto_intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (menuItem.getItemId() == R.id.nav_ksp){
            goto_intent = new Intent(TransferList.this, DokumenKesepahaman.class);
            startActivity(goto_intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (menuItem.getItemId() == R.id.nav_solrilin_transaksi){
            // All four solrilin items open the same PurchaseActivity; only the purchase_view extra
            // differs. closeDrawers() closes every open drawer, not just the start one.
            goto_intent = new Intent(TransferList.this, PurchaseActivity.class);
            goto_intent.putExtra("purchase_view", "purchase_transaction");
            startActivity(goto_intent);
            drawerLayout.closeDrawers();
        }
        else if (menuItem.getItemId() == R.id.nav_solrilin_confirm_chat){
            goto_intent = new Intent(TransferList.this, PurchaseActivity.class);
            goto_intent.putExtra("purchase_view", "purchase_confirm");
            startActivity(goto_intent);
            drawerLayout.closeDrawers();
        }
        else if (menuItem.getItemId() == R.id.nav_solrilin_delivery){
            goto_intent = new Intent(TransferList.this, PurchaseActivity.class);
            goto_intent.putExtra("purchase_view", "purchase_delivery");
            startActivity(goto_intent);
            drawerLayout.closeDrawers();
        }
        else if (menuItem.getItemId() == R.id.nav_solrilin_admin){
            goto_intent = new Intent(TransferList.this, PurchaseActivity.class);
            goto_intent.putExtra("purchase_view", "purchase_admin");
            startActivity(goto_intent);
            drawerLayout.closeDrawers();
        }
        else if (menuItem.getItemId() == R.id.nav_favorite){

        }
        else if (menuItem.getItemId() == R.id.logout){
            // Logout asks first, and this dialog can be cancelled by touching outside it, unlike
            // the status dialogs. "Ya" goes through redirectToLogin("logout"), which clears the
            // session without a toast.
            AlertDialog.Builder adb = new AlertDialog.Builder(TransferList.this);
            final AlertDialog.Builder exit = adb;
            exit.setCancelable(true);
            exit.setMessage("Apakah anda yakin logout dari aplikasi?");
            exit.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    redirectToLogin("logout");
                }
            });
            exit.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = exit.create();
            alert.show();
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        ((DrawerLayout)findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Always true, so every item, including the ones with empty branches, counts as handled
        // and shows as selected.
        return true;

    }

    /**
     * Acts only when the view's id is btn_home. Any other view passed in is ignored, so the method
     * can be shared as a click handler.
     */
    public void Home(View v)
    {
        if (v.getId() == R.id.btn_home)
        {
            Intent i_home = new Intent(TransferList.this, MainActivity.class);
            startActivity(i_home);
            finish();
        }
    }
    /**
     * Looked up in onCreate from the trs_main layout.
     */
    private EditText ed3;
    private ImageView beli_icon;
    private Button payment;

    /**
     * The first Back press only closes an open drawer; the normal back handling runs only when the
     * drawer is already closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Assigned in onCreate; the navigation handler closes it after each selection, so it must be
     * set before any item can be chosen.
     */
    DrawerLayout drawerLayout;

    ImageView foto_profil;

    /**
     * Opened in onCreate, closed in onDestroy; db is the readable database taken from it and used
     * by every query here.
     */
    DatabaseHelper dbHelper;
    SQLiteDatabase db;
    /**
     * Reused for each profile-photo query and closed in that query's finally block.
     */
    Cursor setting_table;

    /**
     * Parallel to pn_img: the title at index i goes with the icon at index i, and both hold five
     * entries.
     */
    String[] pn_title = {
            "Saya",
            "Favorit",
            "Riwayat",
            "Pengaturan",
            "Hubungi Kami"
    };

    int[] pn_img = {
            R.mipmap.ic_saya,
            R.mipmap.ic_favorite,
            R.mipmap.ic_riwayat,
            R.mipmap.ic_pengaturan,
            R.mipmap.ic_hubungi
    };

    MerchantHelper prefs;

    /**
     * Returns a copy of the bitmap masked to an oval that fills its bounds. A 200x200 input gives
     * a circle; a 200x100 input gives a 200x100 ellipse with transparent corners. The input is
     * recycled, so callers must pass a bitmap they no longer need.
     */
    private Bitmap toCircle(Bitmap input) {
        Bitmap output = Bitmap.createBitmap(input.getWidth(),
                input.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, input.getWidth(), input.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so that every pixel outside the oval stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The oval's colour never shows; only its opaque coverage matters, as a mask for the next
        // draw.
        canvas.drawOval(rectF, paint);

        // With SRC_IN the source pixels are kept only where the destination, the oval, is already
        // opaque, which cuts the image to the oval.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, rect, rect, paint);

        // After this the input cannot be drawn again; both callers pass freshly decoded bitmaps
        // used nowhere else.
        input.recycle();

        return output;
    }

    /**
     * transferList shows the rows of transferCursor; the cursor stays open while the adapter uses
     * it and is closed in onDestroy.
     */
    GridView gridview;
    ListView transferList;
    Cursor transferCursor;
    TextView emptyText;

    /**
     * Queries every tabel_transfer row ordered by kode and binds kode, nama, info and icon to the
     * item views by array position. rowid is aliased as _id because a CursorAdapter requires an
     * _id column. Any exception is only printed, and the list is left without rows.
     */
    private void loadTransferList() {
        // The cursor goes into a field so onDestroy can close it; the adapter reads from it for as
        // long as the list is on screen.
        try {
            // Query SQLite database
            transferCursor = db.rawQuery(
                    "SELECT rowid as _id, kode, nama, info, icon " +
                            "FROM tabel_transfer " +
                            "ORDER BY kode ASC", null);

            // Create adapter
            android.widget.SimpleCursorAdapter adapter = new android.widget.SimpleCursorAdapter(this,
                    R.layout.tagihan_item,
                    transferCursor,
                    new String[]{"kode", "nama", "info", "icon"},
                    new int[]{
                            R.id.tv_kode,
                            R.id.tv_tagihan,
                            R.id.tv_info,
                            R.id.imV
                    });

            // Set the view binder for custom handling
            adapter.setViewBinder(new binder.CursorImageBinder2(this));

            // Check if the adapter is empty
            if (adapter.getCount() == 0) {
                // With no rows the adapter is never attached and the cursor stays open until
                // onDestroy.
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tidak ada data transaksi");
            } else {
                // Attach the adapter to the list view
                transferList.setAdapter(adapter);

                // Hide the emptyText element
                emptyText.setVisibility(View.INVISIBLE);
            }

        } catch (Exception ex) {
            // Print the stack trace for debugging
            ex.printStackTrace();
        }
    }

    /**
     * Opened in onCreate and closed in onDestroy.
     */
    private DataSyncHelper s_tabel;

    /**
     * Resets the stored session through MerchantHelper and logs the result, then always opens
     * LoginActivity and finishes. The session-expired toast appears only for "session"; "logout"
     * and any other value skip it.
     */
    private void redirectToLogin(String param) {
        String status_logout = MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + status_logout);
        if (!param.equals("logout")) {
            if (param.equals("session")) {
                Toast.makeText(TransferList.this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
            }
        }
        startActivity(new Intent(TransferList.this, LoginActivity.class));
        finish();
    }

    /**
     * Runs from onCreate and again from every onResume, so on first start it runs twice. It sets
     * the photo from a blob in tabel_setting, then may replace it with a remote image. It reads
     * the saldo row into balance, copies name, phone, pin and store data from MerchantHelper, and
     * writes name, phone and the formatted balance to the header.
     */
    private void loadProfile() {
        Log.d("SID", "RUN");
        try {
            setting_table = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            // The cursor is moved to its first row before use; getCount() then decides whether
            // that row exists.
            setting_table.moveToFirst();
            if (setting_table.getCount() > 0) {
                // Column 7 is read by position from SELECT *, so the photo blob depends on
                // tabel_setting's column order. A null there falls back to the default image.
                if (!setting_table.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] checkit = setting_table.getBlob(7);
                    Bitmap bit = BitmapFactory.decodeByteArray(checkit, 0,
                            checkit.length);
                    foto_profil.setImageBitmap(toCircle(bit));

                    try {
                        String get_user_photo = MerchantHelper.getMerchantData(TransferList.this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + get_user_photo);
                        // Only photo URLs containing either substring are loaded, after passing
                        // through replaceBaseUrl. Picasso then shows the placeholder and replaces
                        // the blob image with the circular remote one.
                        if (get_user_photo.contains("tokopintar") || get_user_photo.contains("bersama")) {
                            Picasso.get().load(MerchantHelper.replaceBaseUrl(TransferList.this, get_user_photo)).transform(new CircleTransform()).placeholder(R.drawable.image_ppc).into(foto_profil);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + get_user_photo);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                } else {
                    Log.d("SID", "c_foto isNull");
                    // The bundled image goes through the same circle mask as the stored photo, so
                    // the header looks the same either way.
                    foto_profil.setImageBitmap(toCircle(BitmapFactory.decodeResource(getResources(),
                            R.drawable.image_pp)));
                }
            } else {
                Log.d("SID", "c_foto<0");
                foto_profil.setImageBitmap(toCircle(BitmapFactory.decodeResource(getResources(),
                        R.drawable.image_pp)));
            }
        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            // Closed here whether or not the query threw; the field keeps a reference to a closed
            // cursor until the next query replaces it.
            if (setting_table != null) setting_table.close();
        }
        try {
            saldoCursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            saldoCursor.moveToFirst();
            if (saldoCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                // Column 1 of the saldo row, read as text and parsed below.
                balance = saldoCursor.getString(1);
            }
        } catch (Exception e2) {
            Log.e("Error", e2.getMessage());
            e2.printStackTrace();
        } finally {
            if (saldoCursor != null) saldoCursor.close();
        }
        // These are reread on every call; only name and phone are written to the screen by this
        // method.
        userName = MerchantHelper.getDatabaseString(TransferList.this, "nama");
        userPhone = MerchantHelper.getDatabaseString(TransferList.this, "hp");
        userPin = MerchantHelper.getDatabaseString(TransferList.this, "pin");
        storeName = MerchantHelper.getDatabaseString(TransferList.this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(TransferList.this, "alamat_toko");
        nameText.setText(userName);
        phoneText.setText(userPhone);
        // If no saldo row exists balance keeps its earlier value, which is null on a first run,
        // and then the balance text is left as it is.
        if (balance == null) return;
        // parseDouble takes text such as "150000" or "150000.5". This call sits outside the try
        // blocks above, so a NumberFormatException from it leaves loadProfile.
        Double a = Double.parseDouble(balance);
        // The US number format groups with commas and keeps at most three decimals: 150000 becomes
        // "Rp. 150,000" and 1234.5678 becomes "Rp. 1,234.568".
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String value = "Rp. " + formatter.format(a);
        balanceText.setText(value);
    }

    /**
     * Refreshes the header each time the screen returns to the front, for example after a top-up
     * screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadProfile();
    }

    TextView nameText;
    TextView phoneText;
    TextView balanceText;
    TextView hintText;
    TextView priceText;
    TextView denomText;
    Button buyButton;
    Cursor saldoCursor;
    /**
     * Keeps its value between loadProfile calls, so if a later call finds no saldo row the
     * previous balance is shown again.
     */
    String balance;
    String userName;
    String userPhone;
    String storeName;
    String storeAddress;
    String userPin;

    /**
     * Order matters: the layout is set before any findViewById; db is opened before
     * loadTransferList and loadProfile query it; and the header views are found before loadProfile
     * writes to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.trs_main);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // Find our drawer view
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Connects the toolbar's hamburger icon to the drawer; syncState() then sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle myActionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, myToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        // Setup toggle to display hamburger icon with nice animation
        drawerLayout.setDrawerListener(myActionBarDrawerToggle);
        myActionBarDrawerToggle.syncState();

        // Setup drawer view
        NavigationView nvDrawer = (NavigationView) findViewById(R.id.nav_view);
        nvDrawer.setNavigationItemSelectedListener(this);

        // Replaces the default title with the custom my_action_bar view and background.
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowTitleEnabled(false);
        View v = getLayoutInflater().inflate(R.layout.my_action_bar, null);
        bar.setCustomView(v);
        bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));


        prefs = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        s_tabel = new DataSyncHelper(this);
        s_tabel.open();
        // Every query in this activity runs on this readable handle.
        db = dbHelper.getReadableDatabase();
        nameText = (TextView) findViewById(R.id.textView2);
        phoneText = (TextView) findViewById(R.id.textView3);
        balanceText = (TextView) findViewById(R.id.textView4);

        foto_profil = (ImageView) findViewById(R.id.imageView_round);
        ed3 = (EditText) findViewById(R.id.editText3);
        beli_icon = (ImageView) findViewById(R.id.imageView6);
        payment = (Button) findViewById(R.id.imageView5);
        gridview = (GridView) findViewById(R.id.gridDenom);
        hintText = (TextView) findViewById(R.id.textView9);
        priceText = (TextView) findViewById(R.id.hrg_d);
        buyButton = (Button) findViewById(R.id.btnBeli);
        denomText = (TextView) findViewById(R.id.textView11);
        transferList = (ListView)findViewById(android.R.id.list);
        loadTransferList();
        // The target screen comes from the row's displayed kode, not its position: 1 opens
        // TransferActivity, 2 TransferDirectActivity and 3 CashToTransferActivity. Any other
        // number does nothing.
        transferList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // kode is bound from the database, so the mapping follows the table's data. Text
                // that is not an integer makes parseInt throw inside the listener.
                int kodeTextView = Integer.parseInt(((TextView) view.findViewById(R.id.tv_kode)).getText().toString());
                switch (kodeTextView)
                {
                    case 1:
                        Intent tcCash = new Intent(TransferList.this, TransferActivity.class);
                        startActivity(tcCash);
                        break;
                    case 2:
                        Intent tcMember = new Intent(TransferList.this, TransferDirectActivity.class);
                        startActivity(tcMember);
                        break;
                    case 3:
                        Intent tcToMember = new Intent(TransferList.this, CashToTransferActivity.class);
                        startActivity(tcToMember);
                        break;
                }
            }
        });

        // Fills the header once here; onResume, which follows onCreate, runs loadProfile again.
        loadProfile();
    }

    /**
     * Nothing is inflated; returning true still lets a menu be shown, but it has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // action_settings opens the drawer; every other item goes to the default handling.
        if (id == R.id.action_settings) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The list cursor is closed before the helpers so it is not left reading from a closed
     * database; dbHelper.close() also releases db.
     */
    @Override
    protected void onDestroy() {
        if (transferCursor != null) transferCursor.close();
        s_tabel.close();
        dbHelper.close();
        super.onDestroy();
    }

    /**
     * Nothing extra is done on restart; the header refresh happens in onResume, which runs after
     * onRestart.
     */
    @Override
    protected void onRestart() {

        super.onRestart();

    }

}
