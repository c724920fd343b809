/*
 * Screen that lists two voucher products from the local SQLite table tabel_tagihan_path in a grid,
 * shows the user's name, phone, photo and balance in a header, and hosts the app-wide navigation
 * drawer. onCreate binds the views and opens the shared readable database gDB, then fills the
 * header (getProfilDanSaldo), the banner (getCustomProduct) and the grid (cusGrid); onResume
 * refreshes the grid and header again. Tapping a grid cell reads its kode text and starts the
 * purchase screen with extras picked by that code. Drawer items start other screens; top-up and
 * transfer first check the account's upgrade status in a locally stored JSON file.
 */
package lpi.myboss.IsiPls;

import android.app.AlertDialog;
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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.Locale;

import binder.CursorImageBinder2;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.IsiPls.ProductPulsa.TrxPulsa;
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

import app.solrilin.api.CircleTransform;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

public class GopayMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Working cursors for the banner row, the profile photo row and the balance row; each is
     * opened and closed inside the one method that uses it, so none stays open between calls.
     */
    Cursor c, c_foto,c_saldo;
    DatabaseHelper db;
    MerchantHelper sharedpref;

    DrawerLayout drawerLayout;
    /**
     * Readable database taken from db in onCreate and shared by every query here; it must be
     * opened before getProfilDanSaldo, getCustomProduct and cusGrid run.
     */
    private SQLiteDatabase gDB;
    TextView namaUser;
    TextView nomorHp ;
    TextView saldo ;
    ImageView ivFoto;
    ImageView btnTambah;
    TextView data_kosong;
    String nama,hp,pin,saldos,nama_toko,alamat_toko;
    EditText edt1;
    private ImageView imgV;
    private Button imgV2;
    private DataSyncHelper dbUpdater;

    TextView txtTitle, txtInfo;
    ImageView imV;
    Button btnBeli;
    GridView gridview;


    /**
     * Parallel to mImageIds: index i pairs this label with the icon at the same index, so both
     * arrays must keep the same length (five) and order.
     */
    String[] memuss = {"Saya", "Favorit", "Riwayat", "Pengaturan", "Hubungi Kami"};

    int[] mImageIds = {
            R.mipmap.ic_saya,
            R.mipmap.ic_favorite,
            R.mipmap.ic_riwayat,
            R.mipmap.ic_pengaturan,
            R.mipmap.ic_hubungi
    };

    //sqlite
    Cursor ck_produk;
    TextView txtH_d;
    TextView txtHrg_d;
    TextView txtInfo_d;


    /**
     * Crops a bitmap to the ellipse inscribed in its bounds, so a square input gives a circle but
     * a 200x100 input gives a 200x100 oval. The input is recycled at the end, so callers must pass
     * a bitmap they will not draw again.
     */
    private Bitmap makeCircular(Bitmap bitmap) {
        // Step 1: Create a blank bitmap of the same size
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Step 2: Create a canvas to draw onto the blank bitmap
        final Canvas canvas = new Canvas(output);

        // Only the alpha of this color matters: under SRC_IN the photo is kept wherever the oval
        // is opaque, and the hue never shows.
        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent so the corners outside the oval stay
        // see-through after compositing.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        // SRC_IN draws the source bitmap only where the destination (the oval) already has alpha,
        // which cuts away everything outside the oval.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();

        return output; // This is the circular bitmap
    }


    //sqlite custom adapter grid pulsa
    private void cusGrid()
    {
        try {
            // Products are picked by their icon column, not by kode; the query string gets one
            // placeholder per entry, so two codes give "IN (?,?)".
            String[] codes = {"vsaldo_gopay","vsaldo_gopay_driver"};
            // Kept so the grid can stay on its old data if the new query finds nothing.
            Cursor oldCursor = ck_produk;
            ck_produk = gDB.rawQuery("SELECT rowid as _id, kode, nama, info, icon FROM tabel_tagihan_path" +
                    " WHERE icon IN (" + TextUtils.join(",", Collections.nCopies(codes.length, "?")) + ")" +
                    " AND is_enabled = 'TRUE'" + " ORDER BY kode ASC", codes);

            SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.telcopascamenu_item, ck_produk,
                    new String[] { "kode", "nama", "info", "icon" }, new int[] { R.id.tv_kode, R.id.tv_tagihan, R.id.tv_info, R.id.imV });
            CursorImageBinder2 rowViewBinder = new CursorImageBinder2(this);
            adapter.setViewBinder(rowViewBinder);

            // SimpleCursorAdapter reports the cursor's row count, so zero here means no enabled
            // row matched either icon value.
            int row = adapter.getCount();

            // On an empty result the new cursor is closed and the field goes back to the old one,
            // which the grid's current adapter still reads. On the very first call the old one is
            // null, so the grid gets no adapter and only the empty-data text shows.
            if (row == 0){
                data_kosong.setVisibility(View.VISIBLE);
                data_kosong.setText("Tidak ada data transaksi");
                ck_produk.close();
                ck_produk = oldCursor;
            }else {
                gridview.setAdapter(adapter);
                if (oldCursor != null) oldCursor.close();
                // INVISIBLE rather than GONE keeps the message's space in the layout.
                data_kosong.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


    /**
     * Fills the banner from the row whose kode is 9004, the same code the first grid item passes
     * on as kode_view. Column 3 of that row is read by position from SELECT * and looked up as a
     * drawable name in this package.
     */
    private void getCustomProduct()
    {

            c = gDB.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='9004'", null);
            if (c.getCount() > 0) {
                c.moveToPosition(0);
                String iconName = c.getString(3);


                int img = getResources().getIdentifier(iconName, "drawable", getPackageName());
                imV.setImageResource(img);

            } else {
                Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
            }
            c.close();
            txtTitle.setText("SALDO GOPAY");
            txtInfo.setText("Voucher Saldo Gopay");


    }


    /**
     * Clears the "msst" session entry, then opens the login screen in a fresh task so Back cannot
     * return to this screen. action must be non-null; only "session" adds a user message, and
     * "logout" or any other value goes straight to login.
     */
    private void redirectToLogin(String action) {
        String l = MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + l);
        if (action.equals("logout")) {
            // Jika logout, kita bisa lakukan apapun yang diperlukan untuk log out
        } else if (action.equals("session")) {
            // Jika session expired, tampilkan pesan
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }



    /**
     * Loads the header: profile photo from tabel_setting row foto_profil, balance from row saldo,
     * and name and phone through MerchantHelper. The photo part and the balance part each have
     * their own try, so a failure in one still lets the other run.
     */
    private void getProfilDanSaldo() {
        Log.d("SID", "RUN");
        try {
            c_foto = gDB.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            c_foto.moveToFirst();

            if (c_foto.getCount() > 0) {
                // Column 7 of the foto_profil row holds the stored image bytes; a null there, or a
                // missing row, falls back to the bundled default picture.
                if (!c_foto.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] byte_foto = c_foto.getBlob(7);
                    Bitmap bmp = BitmapFactory.decodeByteArray(byte_foto, 0, byte_foto.length);

                    // The local photo is shown first so the header is never blank while the remote
                    // image below loads.
                    ivFoto.setImageBitmap(makeCircular(bmp));

                    // The remote photo replaces the local one only when its path contains one of
                    // the two markers; a null path throws here and is just logged, leaving the
                    // local photo in place.
                    try {
                        String pathFoto = MerchantHelper.getMerchantData(GopayMenu.this,"fp");
                        Log.d("USERACCOUNT","FOTO "+pathFoto);
                        if (pathFoto.contains("examplestore") || pathFoto.contains("bersama"))
                        {

                            // Picasso loads asynchronously into ivFoto, shows image_ppc until the
                            // load finishes, and applies the round crop itself, so makeCircular is
                            // not needed on this path.
                            Picasso.get()
                                    .load(MerchantHelper.replaceBaseUrl(GopayMenu.this,pathFoto))
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(ivFoto);

                        }
                        else{
                            Log.d("USERACCOUNT","FOTO NOT LOAD "+pathFoto);
                        }
                    }
                    catch (Exception e)
                    {
                        Log.d("USERACCOUNT","FOTO MainActivity ERR");
                    }
                }
                else {
                    Log.d("SID", "c_foto isNull");
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    ivFoto.setImageBitmap(makeCircular(bm));
                }
            } else {
                Log.d("SID", "c_foto<0");
                                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                ivFoto.setImageBitmap(makeCircular(bm));
            }
        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            if (c_foto != null) c_foto.close();
        }


        try {
            // Column 1 of the saldo row is kept in the saldos field. Without a row the field keeps
            // whatever an earlier call stored, so a later onResume shows the previous balance.
            c_saldo = gDB.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            c_saldo.moveToFirst();
            if (c_saldo.getCount() > 0) {
                Log.d("SID", "saldo>0");
                saldos = c_saldo.getString(1);
            }
        }catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            if (c_saldo != null) c_saldo.close();
        }

        nama= MerchantHelper.getDatabaseString(this,"nama");
        hp= MerchantHelper.getDatabaseString(this,"hp");
        pin= MerchantHelper.getDatabaseString(this,"pin");
        nama_toko= MerchantHelper.getDatabaseString(this,"nama_toko");
        alamat_toko= MerchantHelper.getDatabaseString(this,"alamat_toko");


        namaUser.setText(nama);
        nomorHp.setText(hp);

        // Without a saldo row the label is left as it is. This part is outside both try blocks, so
        // non-numeric input throws out of the method.
        String balance = saldos;
        String bb = "";
        if (balance == null) return;
        double number_ = Double.parseDouble(balance);
        // The US locale fixes the grouping separator as a comma whatever the device language.
        // Example: "1500000" parses to 1500000.0 and formats as "1,500,000", so the label reads
        // "Rp. 1,500,000"; "1234.5" becomes "1,234.5".
        final DecimalFormat numberFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        bb = numberFormat.format(number_);

        saldo.setText("Rp. " + ""+bb);

    }

    /**
     * Click handler taking the clicked view; only btn_home reacts, opening the main screen and
     * finishing this one, and any other view id is ignored.
     */
    public void Home(View view) {
        switch (view.getId()) {

            case R.id.btn_home:
                Intent i = new Intent(GopayMenu.this, MainActivity.class);
                startActivity(i);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Home, profile, notifications, settings, top-up, transfer, transaction history, mutation
     * history and agents also finish this screen, top-up and transfer only when no notice dialog
     * is shown. The other items leave it on the back stack.
     */
    @Override
    public boolean onNavigationItemSelected( MenuItem item) {
        // Set when top-up or transfer shows a notice dialog instead of opening a screen, so the
        // activity holding that dialog is not finished under it.
        boolean dialogShown = false;

        JSONObject home= new JSONObject();
        try {
            // Snapshot of the home data that the top-up and transfer branches read. If reading
            // fails, an error dialog is shown but the method goes on with the empty object built
            // above.
            home= JsonFileUtil.readJsonFile(this,"home_internal");

        }catch (Exception e){
            android.app.AlertDialog dialog =new android.app.AlertDialog.Builder(this).create();
            dialog.setCancelable(false);
            dialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            dialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        }
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            Intent k = new Intent(GopayMenu.this, MainActivity.class);
            startActivity(k);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (id == R.id.nav_profile) {
            Intent k = new Intent(GopayMenu.this, UserAccount.class);
            startActivity(k);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_notif) {
            Intent k = new Intent(GopayMenu.this, Notifications.class);
            startActivity(k);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            Intent k = new Intent(GopayMenu.this, DokumenUpdate.class);
            startActivity(k);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) {
            Intent k = new Intent(GopayMenu.this, DokumenKesepahaman.class);
            startActivity(k);
            drawerLayout.closeDrawer(GravityCompat.START);

        } else if (id == R.id.nav_favorite) {
        } else if (id == R.id.nav_pengaturan) {
            Intent k = new Intent(GopayMenu.this, Setting.class);
            startActivity(k);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }

        else if (id == R.id.nav_topup) {
            try {
                // status_upgrade of the first CUSTOMER entry decides the path: "approved" opens
                // top-up, "proses" shows a wait notice, "reject" offers to restart the upgrade,
                // and any other value also opens top-up. If the lookup throws, for example after
                // the empty fallback above, the catch below opens top-up too.
                if (JsonFileUtil.findDetailArray(this, home, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {

                    Intent intentToMain = new Intent(GopayMenu.this, TopupVirtualAccount.class);
                    intentToMain.putExtra("jenis_data", "manual_topup");
                    startActivity(intentToMain);
                }
                else if (JsonFileUtil.findDetailArray(this, home,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){
                    android.app.AlertDialog dialog =new android.app.AlertDialog.Builder(this).create();
                    dialog.setCancelable(false);
                    dialog.setTitle("Layanan Tidak Aktif");
                    try{
                        // pesan_upgrade gives the server's wording; if that key is absent the
                        // getString call throws and the fixed text below is used.
                        dialog.setMessage(JsonFileUtil.findDetailArray(this, home,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }catch (Exception er){
                        dialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    dialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    dialog.show();
                    dialogShown = true;
                }
                else {
                    if (JsonFileUtil.findDetailArray(this, home,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
                        android.app.AlertDialog dialog =new android.app.AlertDialog.Builder(this).create();
                        dialog.setCancelable(false);
                        dialog.setTitle("Layanan Tidak Aktif");
                        try{
                            dialog.setMessage(JsonFileUtil.findDetailArray(this, home,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        }catch (Exception er){
                            dialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                        }
                        // "Ya" opens the upgrade form with fixed extras; "Tidak" just closes the
                        // dialog and the user stays here.
                        dialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                Intent i = new Intent(GopayMenu.this, UserAccountUpdate.class);
                                i.putExtra("tipe", "0");
                                i.putExtra("title", "Pengajuan Upgrade");
                                i.putExtra("description", "-");
                                i.putExtra("req_data", "0");
                                startActivity(i);
                            }
                        });
                        dialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        });
                        dialog.show();
                        dialogShown = true;
                    }
                    else{
                        Intent intentToMain = new Intent(GopayMenu.this, TopupVirtualAccount.class);
                        intentToMain.putExtra("jenis_data", "manual_topup");
                        startActivity(intentToMain);
                    }
                }
            }
             catch (Exception ex) {
                Intent intentToMain = new Intent(GopayMenu.this, TopupVirtualAccount.class);
                intentToMain.putExtra("jenis_data", "manual_topup");
                startActivity(intentToMain);
            }


            drawerLayout.closeDrawer(GravityCompat.START);
            // Finishing is skipped while a notice dialog is up, since finishing would take the
            // dialog's window down with the activity.
            if (!dialogShown) finish();
        }
        else if (id == R.id.nav_transfer) {

            try {

                // Same status rules as top-up: "approved", an unknown value or a failed lookup
                // opens the transfer screen, while "proses" and "reject" show the same notices.
                if (JsonFileUtil.findDetailArray(this, home,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")){
                    Intent i = new Intent(GopayMenu.this, TransferMenu.class);
                    startActivity(i);
                }
                else{
                    if(JsonFileUtil.findDetailArray(this, home,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){
                        android.app.AlertDialog dialog =new android.app.AlertDialog.Builder(this).create();
                        dialog.setCancelable(false);
                        dialog.setTitle("Layanan Tidak Aktif");
                        try{
                            dialog.setMessage(JsonFileUtil.findDetailArray(this, home,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        }catch (Exception er){
                            dialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        dialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        });
                        dialog.show();
                        dialogShown = true;
                    }
                    else if(JsonFileUtil.findDetailArray(this, home,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
                        android.app.AlertDialog dialog =new android.app.AlertDialog.Builder(this).create();
                        dialog.setCancelable(false);
                        dialog.setTitle("Layanan Tidak Aktif");
                        try{
                            dialog.setMessage(JsonFileUtil.findDetailArray(this, home,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        }catch (Exception er){
                            dialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                        }
                        dialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                Intent i = new Intent(GopayMenu.this, UserAccountUpdate.class);
                                i.putExtra("tipe", "0");
                                i.putExtra("title", "Pengajuan Upgrade");
                                i.putExtra("description", "-");
                                i.putExtra("req_data", "0");
                                startActivity(i);
                            }
                        });
                        dialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        });
                        dialog.show();
                        dialogShown = true;
                    }
                    else{
                        Intent i = new Intent(GopayMenu.this, TransferMenu.class);
                        startActivity(i);
                    }
                }


            } catch (Exception e){
                Intent i = new Intent(GopayMenu.this, TransferMenu.class);
                startActivity(i);
            }

            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();

        }
        else if (id == R.id.nav_transaksi) {
            Intent in = new Intent(GopayMenu.this, RiwayatTPTransaksi.class);
            startActivity(in);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        } else if (id == R.id.nav_mutasi) {
            Intent in = new Intent(GopayMenu.this, RiwayatTPMutasi.class);
            startActivity(in);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        }
        else if (id == R.id.nav_mutasi_point) {
            Intent in = new Intent(GopayMenu.this, RewardPointMutasi.class);
            // This screen is told which point list to show through the tipe and data_point extras.
            in.putExtra("tipe","POINT DISPLAY");
            in.putExtra("data_point","point_dsp");
            startActivity(in);
            drawerLayout.closeDrawer(GravityCompat.START);

        }
        else if (id == R.id.nav_mutasi_rekap) {
            Intent in = new Intent(GopayMenu.this,RiwayatTPMutasiRekap.class);
            startActivity(in);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_pricelist) {
            Intent in = new Intent(GopayMenu.this,PriceList.class);
            startActivity(in);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_deptrans) {
        } else if (id == R.id.nav_solrilin_transaksi) {
            Intent i = new Intent(GopayMenu.this, PurchaseActivity.class);
            // One purchase screen serves four drawer items; the purchase_view extra chooses which
            // view it shows.
            i.putExtra("purchase_view", "purchase_transaction");
            startActivity(i);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_delivery) {
            Intent i = new Intent(GopayMenu.this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_delivery");
            startActivity(i);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_solrilin_confirm_chat) {
            Intent i = new Intent(GopayMenu.this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_confirm");
            startActivity(i);
            drawerLayout.closeDrawers();
        } else if (id == R.id.nav_pesanan) {
            Intent i = new Intent(GopayMenu.this, DaftarOrder.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        else if (id == R.id.nav_solrilin_admin) {
            Intent k = new Intent(GopayMenu.this, PurchaseActivity.class);
            k.putExtra("purchase_view", "purchase_admin");
            startActivity(k);
            drawerLayout.closeDrawers();
        }else if (id == R.id.nav_check) {
            Intent k = new Intent(GopayMenu.this, RiwayatCheckStatus.class);
            startActivity(k);
            drawerLayout.closeDrawer(GravityCompat.START);

        }else if (id == R.id.nav_agent) {
            Intent k = new Intent(GopayMenu.this, AgentMaps.class);
            startActivity(k);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();

        }
        else if (id == R.id.nav_faq) {
            Intent i = new Intent(this, Support.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        }  else if (id == R.id.logout) {

            // Logout needs confirmation; only "Ya" clears the session, and cancelling or "Tidak"
            // leaves the user logged in.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setCancelable(true);
            alert.setMessage("Apakah anda yakin logout dari aplikasi?");

            alert.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    redirectToLogin("logout");
                }
            });

            alert.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                }
            });

            alert.show();

            drawerLayout.closeDrawer(GravityCompat.START);
        }

        // Closes the drawer once more for every item, including the ones whose branch does
        // nothing, before reporting the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }


    @Override
    public void onBackPressed() {

        // The first Back press only closes an open drawer; the next one follows the normal back
        // behaviour.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, and every view must be bound
        // before the three loaders further down write to them.
        setContentView( R.layout.telcopascamenu_main);

        // check maintenance
        MaintenanceChecker maintenanceChecker = new MaintenanceChecker(this);
        // The maintenance check runs before the rest of the screen is built.
        maintenanceChecker.checkMaintenance();
        //end check maintenance


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the toolbar's drawer button to drawerLayout; syncState makes its icon
        // match the drawer's current state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(false);
        ab.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        // DISPLAY_SHOW_CUSTOM on its own replaces the standard title with the inflated
        // my_action_bar view.
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        Drawable myBase = getResources().getDrawable(R.drawable.actionbar_background);
        ab.setBackgroundDrawable(myBase);


        sharedpref = new MerchantHelper(this);

        // sqlite
        db = new DatabaseHelper(this);

        dbUpdater = new DataSyncHelper(this);
        // The sync helper is opened here and closed in onDestroy; gDB comes from db and is
        // released when db is closed there.
        dbUpdater.open();
        gDB = db.getReadableDatabase();


        namaUser = findViewById(R.id.textView2);
        nomorHp = findViewById(R.id.textView3);
        saldo = findViewById(R.id.textView4);
        ivFoto = findViewById(R.id.imageView_round);
        imV = findViewById(R.id.imV);
        txtTitle = findViewById(R.id.tv_tagihan);
        txtInfo = findViewById(R.id.tv_info);
        btnTambah = findViewById(R.id.btn_tambah);
        data_kosong = findViewById(R.id.data_kosong);
        edt1 = findViewById(R.id.editText3);
        imgV =  findViewById(R.id.imageView6);
        imgV2 =  findViewById(R.id.imageView5);
        gridview = findViewById(R.id.gridDenom);
        txtH_d = findViewById(R.id.textView9);
        txtHrg_d = findViewById(R.id.hrg_d);
        btnBeli = findViewById(R.id.btnBeli);
        txtInfo_d = findViewById(R.id.textView11);

        // Header, banner and grid are filled once here; onResume calls the header and grid loaders
        // again.
        getProfilDanSaldo();
        getCustomProduct();
        cusGrid();


        gridview = findViewById(R.id.gridDenom);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The tapped cell's tv_kode text holds the row's kode and must be a whole number,
                // or parseInt throws. Codes without a case below do nothing.
                int txtKode = Integer.parseInt(((TextView) view.findViewById(R.id.tv_kode)).getText().toString());

                Intent i;
                switch(txtKode) {
                    case 10101:
                        i = new Intent(GopayMenu.this, TrxPulsa.class);
                        i.putExtra("kode_view", "9004");
                        i.putExtra("productcode_mf", "gopay");
                        i.putExtra("pulsa_product", "pulsa_gopay");
                        i.putExtra("nama_product", "gopay");//nickname product
                        i.putExtra("tipe_no", "1");
                        // Both products are started under request code 100 with the same extras
                        // except kode_view and pulsa_product.
                        startActivityForResult(i, 100);
                        break;
                    case 10102:
                        i = new Intent(GopayMenu.this, TrxPulsa.class);
                        i.putExtra("kode_view", "10102");
                        i.putExtra("productcode_mf", "gopay");
                        i.putExtra("pulsa_product", "pulsa_gopay_driver");
                        i.putExtra("nama_product", "gopay");//nickname product
                        i.putExtra("tipe_no", "1");
                        startActivityForResult(i, 100);
                        break;
                }
            }

        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the toolbar shows no option items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // An action_settings item opens the drawer instead of a settings screen.
            drawerLayout.openDrawer(GravityCompat.START);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the grid when the screen comes back from the stopped state; onResume follows
        // and rebuilds it again.
        cusGrid();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both loaders run on every resume so data changed on another screen shows here: the grid
        // swaps its cursor and the header rereads photo, balance, name and phone.
        cusGrid();
        getProfilDanSaldo();
    }

    @Override
    protected void onDestroy() {
        // Closes the helpers opened in onCreate; closing db also closes gDB, so no query may run
        // after this.
        dbUpdater.close();
        db.close();
        super.onDestroy();
    }
}
