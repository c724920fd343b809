/*
 * Shows a cash-to-transfer form screen with a navigation drawer whose header shows the user's
 * profile photo, name, phone and balance. onCreate binds the views, opens DataSyncHelper and a
 * readable SQLite database, and fills the header from merchant data. It then calls loadProfile,
 * which re-reads the header from tabel_setting and the database helper; onRestart and onResume
 * call it again. The bank search image opens KodeBank with request code 10, and onActivityResult
 * copies the chosen code and bank name into the form. Drawer items start other screens, and top-up
 * and transfer are gated on a status_upgrade value read from the home_internal JSON file.
 */
package lpi.myboss.Transfer.CashToTransfer;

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
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import app.solrilin.api.CircleTransform;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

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

public class CashToTransferActivity extends androidx.appcompat.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    /**
     * Used by the drawer handlers and the settings action; the back handler and the end of
     * onNavigationItemSelected look the same view up again by id instead.
     */
    DrawerLayout drawerLayout;
    TextView nameTextView,phoneTextView;
    TextView balanceTextView,confirmTextView,bankNameTextView;
    RelativeLayout contentLayout;
    /**
     * Held as fields but opened and closed within each loadProfile call, so neither is open
     * between calls.
     */
    Cursor photoCursor,balanceCursor;
    private int[] shortcutIcons = {R.drawable.isi_pls,R.drawable.isi_data};
    String[] menuTitles = {"Saya", "Favorit", "Riwayat", "Pengaturan","Hubungi Kami"};
    int[] menuIcons = {R.mipmap.ic_saya, R.mipmap.ic_favorite, R.mipmap.ic_riwayat, R.mipmap.ic_pengaturan, R.mipmap.ic_hubungi};
    /**
     * Readable database from dbHelper, set in onCreate before loadProfile runs; loadProfile's raw
     * queries need it to be non-null.
     */
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    MerchantHelper prefsHelper;
    /**
     * balance keeps the raw saldo text from the last loadProfile that found a saldo row. It is
     * never cleared, so a later call that finds no row reformats the previous value.
     */
    String balance, userName, phoneNumber,pin,shopName,shopAddress;
    ImageView profileImageView;

    private EditText bankCodeInput,accountNumberInput,nominalInput,bankInfoInput,infoAccountNumberInput,infoNameInput,infoNominalInput;
    private Button processButton,sendButton;
    private DataSyncHelper dataSync;
    /**
     * Filled once in onCreate from merchant data keys idm, nm, nh, blc and trid, plus the database
     * phone; only accountName, balanceValue and userPhone reach the header.
     */
    String accountId,accountName,savedPhone,balanceValue,transactionId,userPhone;

    private ImageView bankSearchImage;

    /**
     * Returns a new ARGB_8888 bitmap of the same size with everything outside the inscribed oval
     * transparent. A square source gives a circle; a 200x100 source gives a 200-wide, 100-tall
     * ellipse. The input bitmap is recycled, so callers must not use it afterwards.
     */
    private Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap bitmap1 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap1);
        Paint p = new Paint();
        Rect dst = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectf = new RectF(dst);

        p.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so pixels outside the oval end with alpha 0.
        c.drawARGB(0, 0, 0, 0);
        // Only the alpha of this colour matters, because the SRC_IN pass below keeps source pixels
        // where the oval is opaque and discards the rest, so the red never shows.
        p.setColor(0xffff0000);
        c.drawOval(rectf, p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        c.drawBitmap(bitmap, dst, dst, p);
        // Frees the source pixels; every caller in loadProfile passes a freshly decoded bitmap it
        // does not reuse.
        bitmap.recycle();
        return bitmap1;
    }

    /**
     * Calls MerchantHelper.resetSessionData with key msst and value "null", then always opens
     * LoginActivity and finishes this screen. The toast only appears when status is "session";
     * "logout" and any other value skip it. status must be non-null because equals is called on
     * it.
     */
    private void resetSession(String status){
        String sLogs = MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS","MainActivity.resetSession sLogs "+sLogs);
        if(!status.equals("logout")){
            if(status.equals("session")){
                Toast.makeText(this,"Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
            }
        }
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Refreshes the drawer header from the tabel_setting rows and merchant data. It is called from
     * onCreate, onRestart and onResume, so it runs repeatedly, and each call opens and closes
     * photoCursor and balanceCursor.
     */
    private void loadProfile(){
        Log.d("SID","RUN");
        try{
            // SELECT * means the photo is read by column position 7, so the code depends on
            // tabel_setting's column order.
            photoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'",null);
            // The boolean from moveToFirst is ignored; the getCount check below handles the empty
            // result instead.
            photoCursor.moveToFirst();
            Bitmap bitmap;
            if(photoCursor.getCount()>0){
                if(!photoCursor.isNull(7)){
                    Log.d("SID","c_foto is not Null");

                    // If the blob is not a decodable image, BitmapFactory returns null and
                    // toCircleBitmap fails; the outer catch logs it and the image view keeps
                    // whatever it showed before.
                    byte[] blob = photoCursor.getBlob(7);
                    bitmap = BitmapFactory.decodeByteArray(blob, 0 , blob.length);

                    profileImageView.setImageBitmap(toCircleBitmap(bitmap));

                    // Runs after the stored photo is shown. When merchant value fp contains either
                    // substring, Picasso at once shows placeholder image_ppc in place of the
                    // stored photo, then the circle-cropped image from the URL that replaceBaseUrl
                    // returns. A null fp throws in contains and only logs.
                    try{
                        String fp= MerchantHelper.getMerchantData(this,"fp");
                        Log.d("USERACCOUNT","FOTO "+fp);

                        if( fp.contains("merchantcdn") || fp.contains("bersama"))
                            Picasso.get().load(MerchantHelper.replaceBaseUrl(this,fp)).transform(new CircleTransform()).placeholder(R.drawable.image_ppc).into(profileImageView);
                        else
                            Log.d("USERACCOUNT","FOTO NOT LOAD "+fp);
                    }catch (Exception z){
                        Log.d("USERACCOUNT","FOTO MainActivity ERR");
                    }
                }
                else {
                    Log.d("SID","c_foto isNull");
                    // Fallback when the photo row exists but column 7 is null; the empty-result
                    // branch below uses the same default drawable.
                    Bitmap bitmap2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.image_pp);
                    profileImageView.setImageBitmap(toCircleBitmap(bitmap2));
                }
            }
            else {
                Log.d("SID","c_foto<0");
                Bitmap bitmap2 = BitmapFactory.decodeResource(this.getResources(), R.drawable.image_pp);
                profileImageView.setImageBitmap(toCircleBitmap(bitmap2));
            }
        }
        catch (Exception ex){
            Log.d("SID",ex.getMessage());
            Log.e("Error",ex.getMessage());
            ex.printStackTrace();
        } finally {
            // Closes the cursor whether the query, decoding or Picasso setup succeeded or threw.
            if (photoCursor != null) photoCursor.close();
        }
        //SALDO
        try{
            // The saldo row keeps the balance as text in column 1; it is parsed at the end of this
            // method.
            balanceCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'",null);
            balanceCursor.moveToFirst();
            if(balanceCursor.getCount()>0){
                Log.d("SID","saldo>0");
                balance = balanceCursor.getString(1);
            }
        }catch (Exception ex){
            Log.e("Error",ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (balanceCursor != null) balanceCursor.close();
        }

        // These database values are re-read on every call; nameTextView and phoneTextView are then
        // overwritten, replacing the name that onCreate took from merchant data key nm.
        userName = MerchantHelper.getDatabaseString(this,"nama");
        phoneNumber = MerchantHelper.getDatabaseString(this,"hp");
        pin =MerchantHelper.getDatabaseString(this,"pin");
        shopName = MerchantHelper.getDatabaseString(this,"nama_toko");
        shopAddress = MerchantHelper.getDatabaseString(this,"alamat_toko");

        nameTextView.setText(userName);
        phoneTextView.setText(phoneNumber);

        // A null balance (no saldo row) leaves the balance text as it is. The parse sits outside
        // both try blocks, so non-numeric text ends loadProfile with an exception. Locale.US groups with commas and
        // uses a dot for decimals, so 1500000 shows as "Rp. 1,500,000" and 2500.75 as "Rp.
        // 2,500.75".
        if (balance == null) return;
        double amount = Double.parseDouble(balance);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String balanceToDisplay = "Rp. "+formatter.format(amount);
        balanceTextView.setText(balanceToDisplay);
    }

    /**
     * Acts only when the clicked view has id btn_home: it opens MainActivity and finishes this
     * screen; other views are ignored.
     */
    public void Home(View v){
        int id = v.getId();
        if(id==R.id.btn_home){
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Handles every drawer entry. Some destinations call finish() and replace this screen. Others
     * (documents, price list, point history, recap, status check, FAQ, solrilin views) start on top
     * and leave this screen in the back stack.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        boolean dialogShown = false;
        Intent i;
        // Starts as an empty object so the later branches always have one. When home_internal
        // cannot be read, a non-cancelable dialog is shown and handling continues with the empty
        // object. The file is read before dispatch, so this happens for every item, including
        // logout.
        JSONObject obj = new JSONObject();
        try{
            obj = JsonFileUtil.readJsonFile(this,"home_internal");
        }catch (Exception e){
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        }

        // Each id runs at most one branch; ids with no matching branch fall through to the final
        // drawer close and still return true.
        int id = item.getItemId();
        if (id == R.id.nav_home){
            i = new Intent(this, MainActivity.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if(id== R.id.nav_profile){
            i = new Intent(this, UserAccount.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if(id== R.id.nav_notif){
            i = new Intent(this, Notifications.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if(id== R.id.nav_doc){
            i = new Intent(this, DokumenUpdate.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if(id== R.id.nav_ksp){
            i = new Intent(this, DokumenKesepahaman.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if(id== R.id.nav_favorite){

        }else if(id== R.id.nav_pengaturan){
            i = new Intent(this, Setting.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if(id== R.id.nav_topup){
            // Top-up gate on CUSTOMER[0].status_upgrade, compared ignoring case. "approved" opens
            // TopupVirtualAccount; "proses" and "reject" show dialogs instead. Any other value, or
            // a JSONException from a missing CUSTOMER array, empty array or missing key, also
            // opens TopupVirtualAccount through the else or catch path. For example, "Approved"
            // and "pending" both lead to top-up, and "PROSES" shows the waiting dialog.
            try{
                JSONObject jsonObject = JsonFileUtil.findDetailArray(this,obj,"CUSTOMER").getJSONObject(0);
                if(jsonObject.getString("status_upgrade").equalsIgnoreCase("approved")) {
                    i = new Intent(this, TopupVirtualAccount.class);
                    i.putExtra("jenis_data", "manual_topup");
                    startActivity(i);
                }else if(JsonFileUtil.findDetailArray(this,obj,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try{
                        // Uses the server's pesan_upgrade text when present; if it is missing,
                        // getString throws and the fixed waiting message is used.
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this,obj,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }catch (Exception e){
                        alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialog.show();
                    // Marks that only a dialog was shown, so the code after the gate leaves this
                    // screen open.
                    dialogShown = true;
                }else{
                    if(JsonFileUtil.findDetailArray(this,obj,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try{
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(this,obj,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        }catch (Exception e){
                            alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                        }
                        // "Ya" opens UserAccountUpdate with string extras tipe "0", title
                        // "Pengajuan Upgrade", description "-" and req_data "0". This screen is
                        // not finished, so it stays beneath.
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent i = new Intent(CashToTransferActivity.this, UserAccountUpdate.class);
                                i.putExtra("tipe", "0");
                                i.putExtra("title", "Pengajuan Upgrade");
                                i.putExtra("description", "-");
                                i.putExtra("req_data", "0");
                                startActivity(i);
                            }
                        });

                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        alertDialog.show();
                        dialogShown = true;
                    }else {
                        i = new Intent(this, TopupVirtualAccount.class);
                        i.putExtra("jenis_data", "manual_topup");
                        startActivity(i);
                    }
                }
            }catch (Exception e){
                i = new Intent(this, TopupVirtualAccount.class);
                i.putExtra("jenis_data", "manual_topup");
                startActivity(i);
            }

            // Runs after every outcome above; finish() is skipped when only a dialog was shown.
            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();
        }else if (id == R.id.nav_transfer) {
            // Same status_upgrade gate as top-up, but every non-blocked outcome opens TransferMenu
            // with no extras.
            try{
                JSONObject jsonObject = JsonFileUtil.findDetailArray(this,obj,"CUSTOMER").getJSONObject(0);
                if(jsonObject.getString("status_upgrade").equalsIgnoreCase("approved")) {
                    i = new Intent(this, TransferMenu.class);
                    startActivity(i);
                }else if(JsonFileUtil.findDetailArray(this,obj,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try{
                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this,obj,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }catch (Exception e){
                        alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    alertDialog.show();
                    dialogShown = true;
                }else{
                    // Reached for any status other than approved or proses; only "reject",
                    // ignoring case, shows the resubmission dialog.
                    if(JsonFileUtil.findDetailArray(this,obj,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setTitle("Layanan Tidak Aktif");
                        try{
                            alertDialog.setMessage(JsonFileUtil.findDetailArray(this,obj,"CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        }catch (Exception e){
                            alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                        }
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent i = new Intent(CashToTransferActivity.this, UserAccountUpdate.class);
                                i.putExtra("tipe", "0");
                                i.putExtra("title", "Pengajuan Upgrade");
                                i.putExtra("description", "-");
                                i.putExtra("req_data", "0");
                                startActivity(i);
                            }
                        });

                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        alertDialog.show();
                        dialogShown = true;
                    }else {
                        i = new Intent(this, TransferMenu.class);
                        startActivity(i);
                    }
                }
            }catch (Exception e){
                i = new Intent(this, TransferMenu.class);
                startActivity(i);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();
        } else if(id== R.id.nav_transaksi){
            // Transaction and mutation history replace this screen; the point history and recap
            // entries below open on top of it.
            i = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if(id== R.id.nav_mutasi){
            i = new Intent(this, RiwayatTPMutasi.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }else if(id== R.id.nav_mutasi_point){
            i = new Intent(this, RewardPointMutasi.class);
            // Opens RewardPointMutasi with tipe "POINT DISPLAY" and data_point "point_dsp".
            i.putExtra("tipe","POINT DISPLAY");
            i.putExtra("data_point","point_dsp");
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if(id== R.id.nav_mutasi_rekap){
            i = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if(id== R.id.nav_pricelist){
            i = new Intent(this, PriceList.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if(id== R.id.nav_deptrans){

        } else if (id == R.id.nav_solrilin_transaksi) {
            // These solrilin entries differ only in the purchase_view extra, which selects the view
            // PurchaseActivity shows.
            i = new Intent(this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_transaction");
            startActivity(i);
            // closeDrawers closes every drawer in the layout, not only the start drawer closed by
            // the other entries.
            drawerLayout.closeDrawers();
        }else if(id== R.id.nav_solrilin_delivery){
            i = new Intent(this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_delivery");
            startActivity(i);
            drawerLayout.closeDrawers();
        }else if(id== R.id.nav_solrilin_confirm_chat){
            i = new Intent(this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_confirm");
            startActivity(i);
            drawerLayout.closeDrawers();
        }else if(id== R.id.nav_pesanan){
            i = new Intent(this, DaftarOrder.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if(id== R.id.nav_solrilin_admin){
            i = new Intent(this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_admin");
            startActivity(i);
            drawerLayout.closeDrawers();
        }else if(id== R.id.nav_check){
            i = new Intent(this, RiwayatCheckStatus.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if(id== R.id.nav_agent){
            i = new Intent(this, AgentMaps.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }else if(id== R.id.nav_faq){
            i = new Intent(this, Support.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if (id == R.id.logout) {
            // The confirmation can be cancelled; "Ya" calls resetSession("logout"), which goes to
            // LoginActivity without a toast. The drawer closes as soon as the dialog appears,
            // before the user answers.
            AlertDialog.Builder builder=new AlertDialog.Builder(CashToTransferActivity.this);
            builder.setCancelable(true);
            builder.setMessage("Apakah anda yakin logout dari aplikasi?");
            builder.setPositiveButton("Ya",
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetSession("logout");
                        }
                    });
            builder.setNegativeButton("Tidak",
                    new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the KodeBank launch (request code 10) when it returns result code 10. Any
        // other request or result code, such as a back press, leaves the form unchanged.
        if (requestCode==10 && resultCode==10){
            // Clearing and then appending makes the field hold exactly s_kode instead of adding to
            // an earlier code.
            bankCodeInput.setText("");
            // The bank name label is shown only after a bank has been picked.
            bankNameTextView.setVisibility(View.VISIBLE);
            String select_kode= data.getStringExtra("s_kode");
            String select_nama= data.getStringExtra("s_nama");
            bankCodeInput.append(select_kode);
            bankNameTextView.setText(select_nama);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The first back press closes an open drawer; only when it is already closed does back do
        // the default action.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Obtaining the instance starts Firebase Analytics collection for the app; the returned
        // object is not kept.
        FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.transfer_ct_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle links the toolbar's drawer icon to drawerLayout; syncState sets the icon to
        // the drawer's current open or closed state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Right after setSupportActionBar, so the action bar exists. The title is hidden and
        // my_action_bar is shown as the custom view.
        androidx.appcompat.app.ActionBar ad = getSupportActionBar();
        ad.setDisplayShowTitleEnabled(false);
        ad.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        ad.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        ad.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        prefsHelper = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        dataSync = new DataSyncHelper(this);
        // DataSyncHelper is opened here and kept in dataSync.
        dataSync.open();
        // Must be set before the loadProfile call at the end of onCreate, which queries it.
        database = dbHelper.getReadableDatabase();

        accountId =MerchantHelper.getMerchantData(this,"idm");
        accountName =MerchantHelper.getMerchantData(this,"nm");
        savedPhone = MerchantHelper.getMerchantData(this,"nh");
        balanceValue =MerchantHelper.getMerchantData(this,"blc");
        transactionId =MerchantHelper.getMerchantData(this,"trid");

        Log.d("dari SharedPref ",accountId+" "+accountName +" "+savedPhone +" " +balanceValue+" " +transactionId);

        processButton=(Button)findViewById(R.id.btnProses);
        sendButton=(Button)findViewById(R.id.btnKirim);

        // The header phone comes from the database value hp, while the name comes from merchant
        // data nm; loadProfile later replaces both from the database.
        userPhone = MerchantHelper.getDatabaseString(this,"hp");
        nameTextView = (TextView) findViewById(R.id.textView2);
        phoneTextView=(TextView)findViewById(R.id.textView3);
        balanceTextView=(TextView)findViewById(R.id.textView4);

        nameTextView.setText(accountName);
        phoneTextView.setText(userPhone);
        // blc must hold numeric text, because parseDouble throws on null or non-numeric input and
        // nothing here catches it. The result uses the same "Rp. " and US grouping format as
        // loadProfile, which overwrites it whenever a saldo row exists.
        double amount = Double.parseDouble(balanceValue);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String balanceToDisplay = "Rp. "+formatter.format(amount);

        balanceTextView.setText(balanceToDisplay);
        confirmTextView=(TextView)findViewById(R.id.textViewConfirm);
        contentLayout=(RelativeLayout)findViewById(R.id.scRelative3);
        bankCodeInput = (EditText) findViewById(R.id.eTxKodeBank);
        bankNameTextView = (TextView) findViewById(R.id.tv_nama_bank);
        accountNumberInput = (EditText) findViewById(R.id.eTxNoRek);
        nominalInput = (EditText) findViewById(R.id.eTxNominal);
        bankInfoInput = (EditText) findViewById(R.id.eTxInfoBank);
        infoAccountNumberInput = (EditText) findViewById(R.id.eTxInfoNoRek);
        infoNameInput = (EditText) findViewById(R.id.eTxInfoNama);
        infoNominalInput = (EditText) findViewById(R.id.eTxInfoNominal);
        bankSearchImage = (ImageView) findViewById(R.id.imageView8);

        // The scRelative3 section starts hidden.
        contentLayout.setVisibility(View.INVISIBLE);

        // Must be bound before loadProfile, which writes the circular photo into it.
        profileImageView=(ImageView)findViewById(R.id.imageView_round);

        // Request code 10 must match the check in onActivityResult so the selected bank is
        // applied.
        bankSearchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(CashToTransferActivity.this, KodeBank.class);
                startActivityForResult(intent,10);
            }
        });

        processButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(CashToTransferActivity.this, "Mohon maaf layanan belum tersedia", Toast.LENGTH_SHORT).show();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(CashToTransferActivity.this, "Mohon maaf layanan belum tersedia", Toast.LENGTH_SHORT).show();
            }
        });

        bankCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs after every view it writes is bound. Because onResume follows onCreate, loadProfile
        // runs twice on first launch, and also twice on return from the stopped state (onRestart,
        // then onResume).
        loadProfile();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so any options menu items come only from elsewhere.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings action opens the start drawer; every other item goes to the default
        // handling.
        if (id == R.id.action_settings) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        // Refreshes the header when the activity comes back from being stopped, for example after
        // returning from a screen opened on top of it.
        loadProfile();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the header each time the screen comes to the foreground, so photo and balance
        // changes made elsewhere appear.
        loadProfile();
    }
}
