/*
 * An Android screen that lists the bill customers saved in a local SQLite table, under a header
 * with the merchant's photo, name, phone and balance and a bill header read from tabel_tagihan.
 * onCreate finds the views and opens the readable database, then calls loadProfile, loadBills and
 * loadCustomers. onRestart and onResume reload the list, and onResume also reloads the profile, so
 * changes made on other screens show on return. Tapping a row sends its cleaned customer number to
 * TagihanPelanggan, long-pressing opens PelangganForm and the add button opens TambahCustomer. The
 * navigation drawer leads to other screens and checks an upgrade status, read from a JSON file,
 * before top-up and transfer.
 */
package lpi.myboss.Tagihan.LoketTagihan;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.ListAdapter;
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

import app.solrilin.api.CircleTransform;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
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

import org.json.JSONArray;
import org.json.JSONObject;

import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

public class LoketTagihan extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener {


    ImageView billImage;
    Button buyButton;
    TextView nameText, phoneText, balanceText, billNameText, billInfoText;
    /**
     * Filled by loadProfile (balance, name, phone, pin, store fields), loadBills (billName,
     * billInfo) and openCustomer (customerNumber). balance holds column 1 of the 'saldo' settings
     * row as text and is parsed as a double only when displayed.
     */
    String balance, name, phone, pin, storeName, storeAddress, customerNumber, billName, billInfo;
    GridView denomGrid;
    MerchantHelper merchantHelper;
    private DataSyncHelper localDb;
    /**
     * The readable database from dbHelper, set in onCreate before any load method runs. Every
     * query on this screen goes through it.
     */
    SQLiteDatabase db;
    DatabaseHelper dbHelper;
    /**
     * openCustomer reads this cursor by list position, so it must be the cursor behind the adapter
     * currently shown. Every call to loadCustomers that finds rows replaces it.
     */
    Cursor customerCursor;
    /**
     * These cursors each live for a single query and are closed inside the method that opens them.
     */
    Cursor photoCursor;
    Cursor balanceCursor;
    Cursor billNameCursor;
    Cursor billInfoCursor;
    Cursor billImageCursor;
    DrawerLayout drawer;
    ListView listView;
    /**
     * Replaced on each loadCustomers call, but handed to listView only when the new query returned
     * rows.
     */
    protected ListAdapter adapter;
    TextView emptyText;
    ImageView profileImage;
    ImageView addButton;
    private ImageView searchIcon;
    private EditText searchField;
    private Button searchButton;
    TextView labelText;
    TextView priceText;
    TextView noteText;

    String[] menuTitles = {"Saya", "Favorit", "Riwayat", "Pengaturan", "Hubungi Kami"};
    int[] menuIcons = {
            R.mipmap.ic_saya,
            R.mipmap.ic_favorite,
            R.mipmap.ic_riwayat,
            R.mipmap.ic_pengaturan,
            R.mipmap.ic_hubungi
    };


    /**
     * Draws an opaque oval that fills the bitmap's bounds, then draws the source over it with
     * SRC_IN, so only source pixels inside the oval remain and the corners become transparent. A
     * 200x100 source gives an ellipse, not a circle. The source is recycled, so callers must not
     * use it afterwards; each caller here passes a freshly decoded bitmap.
     */
    private Bitmap circleCrop(Bitmap source) {
        Bitmap output = Bitmap.createBitmap(
                source.getWidth(),
                source.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so everything outside the oval keeps alpha
        // 0.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the mask's alpha matters under SRC_IN, so this colour never appears in the result.
        paint.setColor(Color.RED);

        canvas.drawOval(rectF, paint);

        // SRC_IN keeps source pixels only where the oval already drew, which cuts the image to the
        // oval.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);

        // Frees the input's pixel memory once it has been copied into output.
        source.recycle();
        return output;
    }
    /**
     * Queries every customer sorted by name and aliases rowid to _id, because SimpleCursorAdapter
     * requires a column named _id. The new cursor replaces customerCursor only when it has rows.
     */
    private void loadCustomers() {
        try {
            // The old cursor is held so it can be closed only after the list has switched to the
            // new one.
            Cursor oldCursor = customerCursor;
            customerCursor = db.rawQuery(
                    "SELECT rowid as _id, no_cust, nama_cust, no_tlp " +
                            "FROM tabel_master_customer " +
                            "ORDER BY nama_cust ASC",
                    null
            );

            // The column names and view ids are paired by position: no_cust to tv_kode, nama_cust
            // to tv_tagihan, no_tlp to tv_info.
            adapter = new SimpleCursorAdapter(
                    this,
                    R.layout.loket_tagihan_item,
                    customerCursor,
                    new String[]{"no_cust", "nama_cust", "no_tlp"},
                    new int[]{R.id.tv_kode, R.id.tv_tagihan, R.id.tv_info}
            );

            // With no rows, the message is shown and the new cursor is closed. The previous cursor
            // is put back, so whatever the list last showed still matches customerCursor.
            if (adapter.getCount() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tidak ada data Billing Statement");
                customerCursor.close();
                customerCursor = oldCursor;
            } else {
                // The new adapter is attached before the old cursor is closed, so the list never
                // reads from a closed cursor.
                listView.setAdapter(adapter);
                if (oldCursor != null) oldCursor.close();
                emptyText.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            // A failed query or adapter build is only printed. The list and cursor stay as they
            // were, unless the failure came after customerCursor was reassigned.
            e.printStackTrace();
        }
    }



    /**
     * Reads the row whose kode is '0' from tabel_tagihan three times: column 1 gives the bill
     * name, column 2 the info text and column 3 an image blob. If the row is missing, each query
     * shows its own toast, so the user sees three. billName and billInfo then keep their earlier
     * values, which are null on first run.
     */
    private void loadBills() {
        // Bill Name
        billNameCursor = db.rawQuery("SELECT * FROM tabel_tagihan WHERE kode ='0'", null);
        if (billNameCursor.getCount() > 0) {
            billNameCursor.moveToPosition(0);
            billName = billNameCursor.getString(1);
        } else {
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        billNameCursor.close();

        // Bill Info
        billInfoCursor = db.rawQuery("SELECT * FROM tabel_tagihan WHERE kode ='0'", null);
        if (billInfoCursor.getCount() > 0) {
            billInfoCursor.moveToPosition(0);
            billInfo = billInfoCursor.getString(2);
        } else {
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        billInfoCursor.close();

        // Bill Image
        billImageCursor = db.rawQuery("SELECT * FROM tabel_tagihan WHERE kode ='0'", null);
        if (billImageCursor.getCount() > 0) {
            billImageCursor.moveToPosition(0);
            byte[] imgByte = billImageCursor.getBlob(3);
            // Column 3 must hold encoded image bytes such as PNG or JPEG; decodeByteArray decodes
            // them into the bitmap shown in billImage.
            Bitmap bmp = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
            billImage.setImageBitmap(bmp);
        } else {
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        billImageCursor.close();

        // The texts are set only after all three queries, from whatever the fields hold at that
        // point.
        billNameText.setText(billName);
        billInfoText.setText(billInfo);
    }

    /**
     * Clears the stored "msst" session value through MerchantHelper, then opens LoginActivity and
     * finishes this screen so back does not return here. type must not be null.
     */
    private void resetSession(String type) {
        String s = MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + s);

        // Only the "session" type shows the expiry toast. The drawer's logout passes "logout" and
        // goes to login without it.
        if (!type.equals("logout") && type.equals("session")) {
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }

        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }



    /**
     * Loads the header in two guarded parts: the profile photo from column 7 of the 'foto_profil'
     * settings row, then the balance from column 1 of the 'saldo' row. It then reads the name,
     * phone, pin and store fields through MerchantHelper. onCreate and onResume both call it, so
     * it must tolerate repeated calls.
     */
    private void loadProfile() {
        Log.d("SID", "RUN");

        try {
            photoCursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            photoCursor.moveToFirst();

            // When there is no 'foto_profil' row, or its photo column is null, the bundled default
            // picture is shown, cropped the same way.
            if (photoCursor.getCount() > 0) {
                if (photoCursor.isNull(7)) {
                    Log.d("SID", "c_foto isNull");
                    Bitmap iconDef = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    profileImage.setImageBitmap(circleCrop(iconDef));
                } else {
                    Log.d("SID", "c_foto is not Null");
                    byte[] imgByte = photoCursor.getBlob(7);
                    Bitmap iconDef = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                    profileImage.setImageBitmap(circleCrop(iconDef));
                    // With a local photo present, a remote one from the "fp" merchant value is
                    // also tried. It loads only when the URL contains one of the two checked
                    // substrings. Picasso shows the placeholder and then the downloaded image in
                    // place of the local one, and any failure here is only logged.
                    try {
                        String img = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + img);

                        if (img.contains("tokopintar")
                                || img.contains("bersama")) {
                            Picasso.get()
                                    .load(MerchantHelper.replaceBaseUrl(this, img))
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(profileImage);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + img);
                        }

                    } catch (Exception pm) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                }
            } else {
                Log.d("SID", "c_foto<0");
                Bitmap iconDef = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                profileImage.setImageBitmap(circleCrop(iconDef));
            }
        } catch (Exception ex) {
            Log.d("SID", ex.getMessage());
            Log.e("Error", ex.getMessage());
            ex.printStackTrace();
        } finally {
            // Closes the cursor whether the block finished or threw.
            if (photoCursor != null) photoCursor.close();
        }

        try {
            balanceCursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            balanceCursor.moveToFirst();

            // With no 'saldo' row, balance keeps the value from an earlier call.
            if (balanceCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                balance = balanceCursor.getString(1);
            }
        } catch (Exception ex) {
            Log.e("Error", ex.getMessage());
            ex.printStackTrace();
        } finally {
            if (balanceCursor != null) balanceCursor.close();
        }

        name = MerchantHelper.getDatabaseString(this, "nama");
        phone = MerchantHelper.getDatabaseString(this, "hp");

        pin = MerchantHelper.getDatabaseString(this, "pin");
        storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");

        nameText.setText(name);
        phoneText.setText(phone);

        // Returns early when no balance has ever been read, leaving balanceText unchanged.
        if (balance == null) return;
        // The stored balance text must be numeric for this parse to succeed.
        double saldo = Double.parseDouble(balance);
        // US grouping is used. For example "1500000" becomes "Rp. 1,500,000" and "2500.5" becomes
        // "Rp. 2,500.5", since this format keeps up to three fraction digits.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String formattedSaldo = "Rp. " + formatter.format(saldo);
        balanceText.setText(formattedSaldo);
    }

    /**
     * i is the clicked list position, so customerCursor must be the cursor behind the list's
     * adapter. loadCustomers keeps them matched. If the cursor is empty, moveToFirst fails and the
     * previous customerNumber, possibly null, is sent.
     */
    private void openCustomer(int i) {
        if (customerCursor.moveToFirst()) {
            customerCursor.moveToPosition(i);

            // Looks up the column by name rather than index, so it matches the "no_cust" alias in
            // the loadCustomers query.
            customerNumber = customerCursor.getString(customerCursor.getColumnIndex("no_cust"));

            // strip dashes and spaces from the customer number
            if (customerNumber.contains("-")) {
                // Either branch ends with both characters removed. For example "12-34 56" becomes
                // "1234 56" and then "123456".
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
        }

        // Opens TagihanPelanggan with the cleaned number under "nomor_pelanggan", using request
        // code 99.
        Intent intentE = new Intent(this, TagihanPelanggan.class);
        intentE.putExtra("nomor_pelanggan", customerNumber);
        // Records RESULT_OK with the same intent as the result this screen returns to its own
        // caller when it finishes.
        setResult(RESULT_OK, intentE);
        startActivityForResult(intentE, 99);
    }

    /**
     * Acts only when the view is btn_home: it opens MainActivity and finishes this screen.
     */
    public void Home(View v) {
        if (v.getId() == R.id.btn_home) {
            Intent intentH = new Intent(this, MainActivity.class);
            startActivity(intentH);
            finish();
        }
    }

    /**
     * Reads the "home_internal" JSON first, then picks a screen from the item id. Some branches
     * finish this screen after starting the next one, while others keep it on the back stack.
     * Top-up and transfer read status_upgrade from the first CUSTOMER entry. "approved" or any
     * unlisted status opens the feature, "proses" shows an information dialog, and "reject" shows
     * a dialog that offers UserAccountUpdate. Any exception while reading the status opens the
     * feature anyway.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Set when a status dialog is shown, so the screen is not finished underneath the dialog
        // the user still has to answer.
        boolean dialogShown = false;
        JSONObject data_h = new JSONObject();
        try {
            data_h = JsonFileUtil.readJsonFile(this, "home_internal");
        } catch (Exception e2) {
            // The read failure shows a non-cancelable notice, but the method goes on with the
            // empty JSONObject. Top-up and transfer then hit their exception fallbacks.
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertDialog.setButton(Dialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }

        int id = menuItem.getItemId();
        if (id == R.id.nav_home) {
            Intent a = new Intent(this, MainActivity.class);
            startActivity(a);

            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_profile) {
            Intent a = new Intent(this, UserAccount.class);
            startActivity(a);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_notif) {
            Intent notif = new Intent(this, Notifications.class);
            startActivity(notif);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            Intent doc = new Intent(this, DokumenUpdate.class);
            startActivity(doc);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) {
            Intent doc = new Intent(this, DokumenKesepahaman.class);
            startActivity(doc);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_favorite) {
            // no action
        } else if (id == R.id.nav_pengaturan) {
            Intent a = new Intent(this, Setting.class);
            startActivity(a);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_topup) {
            try {
                // Only the first element of the CUSTOMER array is consulted.
                JSONObject customer = JsonFileUtil.findDetailArray(this, data_h, "CUSTOMER").getJSONObject(0);
                String status_upgrade = customer.getString("status_upgrade");

                // The comparison ignores case, so "Approved" and "APPROVED" also open the feature.
                if (status_upgrade.equalsIgnoreCase("approved")) {
                    Intent intent = new Intent(this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");

                    startActivity(intent);
                } else if (status_upgrade.equalsIgnoreCase("proses")) {
                    AlertDialog ubh = new AlertDialog.Builder(this).create();
                    ubh.setCancelable(false);
                    ubh.setTitle("Layanan Tidak Aktif");

                    try {
                        JSONArray pesan_upgrade = JsonFileUtil.findDetailArray(this, data_h, "CUSTOMER");
                        // The dialog text comes from pesan_upgrade when present; otherwise the
                        // catch supplies a fixed message.
                        String pesanupgrade = pesan_upgrade.getJSONObject(0).getString("pesan_upgrade").toString();
                        ubh.setMessage(pesanupgrade);
                    } catch (Exception xyz) {
                        ubh.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }

                    ubh.setButton(Dialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
                    });

                    ubh.show();
                    dialogShown = true;
                } else if (status_upgrade.equalsIgnoreCase("reject")) {
                    AlertDialog ubh = new AlertDialog.Builder(this).create();
                    ubh.setCancelable(false);
                    ubh.setTitle("Layanan Tidak Aktif");

                    try {
                        JSONArray pesan_upgrade = JsonFileUtil.findDetailArray(this, data_h, "CUSTOMER");
                        String pesanupgrade = pesan_upgrade.getJSONObject(0).getString("pesan_upgrade").toString();
                        ubh.setMessage(pesanupgrade);
                    } catch (Exception xyz) {
                        ubh.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }

                    // "Ya" opens UserAccountUpdate with fixed upgrade-request extras; "Tidak" only
                    // dismisses.
                    ubh.setButton(Dialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent(LoketTagihan.this, UserAccountUpdate.class);
                            intent.putExtra("tipe", "0");
                            intent.putExtra("title", "Pengajuan Upgrade");
                            intent.putExtra("description", "-");
                            intent.putExtra("req_data", "0");
                            startActivity(intent);
                        }});
                    ubh.setButton(Dialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    ubh.show();
                    dialogShown = true;
                } else {
                    Intent intent = new Intent(this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);
                }
            } catch (Exception ex) {
                // Missing data, a missing key or an empty array all lead here, and the top-up
                // screen opens anyway.
                Intent intent = new Intent(this, TopupVirtualAccount.class);
                intent.putExtra("jenis_data", "manual_topup");
                startActivity(intent);
            }

            drawer.closeDrawer(GravityCompat.START);
            // This screen finishes only when no dialog is waiting for the user.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transfer) {
            try {
                // Same status handling as the top-up branch, but approval and every fallback open
                // TransferMenu.
                JSONObject customer = JsonFileUtil.findDetailArray(this, data_h, "CUSTOMER").getJSONObject(0);
                String status_upgrade = customer.getString("status_upgrade");

                if (status_upgrade.equalsIgnoreCase("approved")) {
                    Intent x = new Intent(this, TransferMenu.class);
                    startActivity(x);
                } else if (status_upgrade.equalsIgnoreCase("proses")) {
                    AlertDialog ubh = new AlertDialog.Builder(this).create();
                    ubh.setCancelable(false);
                    ubh.setTitle("Layanan Tidak Aktif");

                    try {
                        JSONArray pesan_upgrade = JsonFileUtil.findDetailArray(this, data_h, "CUSTOMER");
                        String pesanupgrade = pesan_upgrade.getJSONObject(0).getString("pesan_upgrade").toString();
                        ubh.setMessage(pesanupgrade);
                    } catch (Exception xyz) {
                        ubh.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }

                    ubh.setButton(Dialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {dialog.dismiss();}
                    });

                    ubh.show();
                    dialogShown = true;
                } else if (status_upgrade.equalsIgnoreCase("reject")) {
                    AlertDialog ubh = new AlertDialog.Builder(this).create();
                    ubh.setCancelable(false);
                    ubh.setTitle("Layanan Tidak Aktif");

                    try {
                        JSONArray pesan_upgrade = JsonFileUtil.findDetailArray(this, data_h, "CUSTOMER");
                        String pesanupgrade = pesan_upgrade.getJSONObject(0).getString("pesan_upgrade").toString();
                        ubh.setMessage(pesanupgrade);
                    } catch (Exception xyz) {
                        ubh.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }

                    ubh.setButton(Dialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent intent = new Intent(LoketTagihan.this, UserAccountUpdate.class);
                            intent.putExtra("tipe", "0");
                            intent.putExtra("title", "Pengajuan Upgrade");
                            intent.putExtra("description", "-");
                            intent.putExtra("req_data", "0");
                            startActivity(intent);
                        }});
                    ubh.setButton(Dialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    ubh.show();
                    dialogShown = true;
                } else {
                    Intent x = new Intent(this, TransferMenu.class);
                    startActivity(x);
                }
            } catch (Exception ex) {
                Intent x = new Intent(this, TransferMenu.class);
                startActivity(x);
            }

            drawer.closeDrawer(GravityCompat.START);
            // As with top-up, the screen stays alive while a status dialog is shown.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transaksi) {
            Intent tr = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(tr);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi) {
            Intent mu = new Intent(this, RiwayatTPMutasi.class);
            startActivity(mu);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi_point) {
            Intent point = new Intent(this, RewardPointMutasi.class);
            point.putExtra("tipe", "POINT DISPLAY");
            point.putExtra("data_point", "point_dsp");
            startActivity(point);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_mutasi_rekap) {
            Intent mu = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(mu);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_pricelist) {
            Intent price = new Intent(this, PriceList.class);
            startActivity(price);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_deptrans) {
            // no action
        } else if (id == R.id.nav_solrilin_transaksi) {
            Intent go = new Intent(this, PurchaseActivity.class);
            go.putExtra("purchase_view", "purchase_transaction");
            startActivity(go);
            // closeDrawers closes every open drawer, not only the start one.
            drawer.closeDrawers();
        } else if (id == R.id.nav_solrilin_delivery) {
            Intent go = new Intent(this, PurchaseActivity.class);
            go.putExtra("purchase_view", "purchase_delivery");
            startActivity(go);
            drawer.closeDrawers();
        } else if (id == R.id.nav_solrilin_confirm_chat) {
            Intent go = new Intent(this, PurchaseActivity.class);
            go.putExtra("purchase_view", "purchase_confirm");
            startActivity(go);
            drawer.closeDrawers();
        } else if (id == R.id.nav_pesanan) {
            startActivity(new Intent(this, DaftarOrder.class));
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_solrilin_admin) {
            Intent go = new Intent(this, PurchaseActivity.class);
            go.putExtra("purchase_view", "purchase_admin");
            startActivity(go);
            drawer.closeDrawers();
        } else if (id == R.id.nav_check) {
            Intent que = new Intent(this, RiwayatCheckStatus.class);
            startActivity(que);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_agent) {
            Intent mapa = new Intent(this, AgentMaps.class);
            startActivity(mapa);
            drawer.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_faq) {
            Intent faq = new Intent(this, Support.class);
            startActivity(faq);
            drawer.closeDrawer(GravityCompat.START);
        } else if (id == R.id.logout) {
            // Logout asks for confirmation first; only "Ya" calls resetSession("logout"), which
            // leaves for the login screen.
            AlertDialog.Builder x = new AlertDialog.Builder(LoketTagihan.this);
            x.setCancelable(true);
            x.setMessage("Apakah anda yakin logout dari aplikasi?");

            x.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resetSession("logout");
                }
            });

            x.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            x.show();

            drawer.closeDrawer(GravityCompat.START);
        }

        // Runs after every branch, including the items with no action, so the start drawer always
        // closes. Returning true tells the navigation view the item was handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise leaves the screen.
        DrawerLayout d_l = findViewById(R.id.drawer_layout);
        if (d_l.isDrawerOpen(GravityCompat.START)) {
            d_l.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gets the analytics instance for this context; the result is not kept.
        FirebaseAnalytics.getInstance(this);
        // The layout must be set before any findViewById below.
        setContentView(R.layout.loket_tagihan_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawer = findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's hamburger icon; syncState matches the icon to the
        // drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Hides the default title and shows the inflated custom action bar view instead.
        ActionBar actionBa = getSupportActionBar();
        actionBa.setDisplayShowTitleEnabled(false);
        View view = getLayoutInflater().inflate(R.layout.my_action_bar, null);
        actionBa.setCustomView(view);
        actionBa.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBa.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        merchantHelper = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        localDb = new DataSyncHelper(this);
        localDb.open();
        // The database must be open before loadProfile, loadBills and loadCustomers run, because
        // they all query db.
        db = dbHelper.getReadableDatabase();

        nameText = findViewById(R.id.textView2);
        phoneText = findViewById(R.id.textView3);
        balanceText = findViewById(R.id.textView4);
        profileImage = findViewById(R.id.imageView_round);

        billImage = findViewById(R.id.imV);
        billNameText = findViewById(R.id.tv_tagihan);
        billInfoText = findViewById(R.id.tv_info);

        addButton = findViewById(R.id.btn_tambah);
        emptyText = findViewById(R.id.data_kosong);
        searchField = findViewById(R.id.editText3);
        searchIcon = findViewById(R.id.imageView6);
        searchButton = findViewById(R.id.imageView5);
        denomGrid = findViewById(R.id.gridDenom);
        labelText = findViewById(R.id.textView9);
        priceText = findViewById(R.id.hrg_d);
        buyButton = findViewById(R.id.btnBeli);
        noteText = findViewById(R.id.textView11);
        // The customer list uses the platform id android.R.id.list.
        listView = findViewById(android.R.id.list);

        // The header views, emptyText and listView above must be found before these calls.
        // onResume runs next and calls loadCustomers and loadProfile again.
        loadProfile();
        loadBills();
        loadCustomers();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemClicked, int pos, long id) {openCustomer(pos);}
        });

        // Reads the row's shown text rather than the cursor. Through the adapter mapping,
        // "pelanggan" gets nama_cust, "nopel" gets no_tlp and "id_cust" gets no_cust. Returning
        // true consumes the press, so the tap handler does not also fire.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tvTagihan = view.findViewById(R.id.tv_tagihan);
                String taggihan = tvTagihan.getText().toString();
                TextView tvInfo = view.findViewById(R.id.tv_info);
                String nopel = tvInfo.getText().toString();
                TextView tvKode = view.findViewById(R.id.tv_kode);
                String id_cust = tvKode.getText().toString();

                Intent i = new Intent(getApplicationContext(), PelangganForm.class);
                i.putExtra("pelanggan", taggihan);
                i.putExtra("nopel", nopel);
                i.putExtra("id_cust", id_cust);
                startActivityForResult(i, 100);

                return true;
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts TambahCustomer without waiting for a result; the new customer appears
                // when onRestart and onResume reload the list.
                Intent run = new Intent(LoketTagihan.this, TambahCustomer.class);
                startActivity(run);
            }
        });

    }

    /**
     * Returns true without inflating a menu resource, so this code adds no menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action_settings item opens the drawer; other items go to the default handling.
        if (id == R.id.action_settings) {
            drawer.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * On return to this screen, onRestart and then onResume both run, so loadCustomers runs twice.
     * Each call swaps in a fresh cursor and closes the previous one.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadCustomers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the list and the header, for example after editing a customer or the profile
        // on another screen.
        loadCustomers();
        loadProfile();
    }

}
