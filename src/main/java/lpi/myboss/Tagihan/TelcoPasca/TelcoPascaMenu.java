/*
 * Shows a menu of postpaid telco bill types, with the user's profile and balance in a header and a
 * navigation drawer to the rest of the app. onCreate opens the local SQLite database, binds the
 * views and copies intent extras, then runs loadProfile, loadProviderHeader and loadBillList, in
 * that order, because each of them reads the database and writes into those views. The grid lists
 * rows of tabel_tagihan_path whose icon matches telcopasca_, and a tap opens a bill screen chosen
 * by the row's numeric kode. The drawer opens the top-up and transfer screens only after checking
 * status_upgrade in the home_internal JSON file. onResume reloads the list and profile, and
 * onDestroy closes the helpers opened in onCreate.
 */
package lpi.myboss.Tagihan.TelcoPasca;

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
import java.util.Locale;

import app.solrilin.api.CircleTransform;
import app.util2.MerchantHelper;
import app.util2.JsonFileUtil;
import binder.CursorImageBinder2;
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
import lpi.myboss.Tagihan.TelcoPasca.Halo.TagihanHalo;
import lpi.myboss.Tagihan.TelcoPasca.Matrix.TagihanMatrix;
import lpi.myboss.Tagihan.TelcoPasca.ThreePasca.TagihanThreePasca;
import lpi.myboss.Tagihan.TelcoPasca.Xplor.TagihanXplor;
import lpi.myboss.Transfer.TransferMenu;

import org.json.JSONArray;
import org.json.JSONObject;

public class TelcoPascaMenu extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    TextView tvAccountName;
    TextView tvPhone;
    TextView tvBalance;
    TextView tvBillTitle;
    TextView tvBillInfo;

    String balance;
    String userName;
    String userPhone;
    String userPin;
    String storeName;
    String storeAddress;

    String providerName;
    String providerInfo;

    GridView denomGrid;

    /**
     * Copied from the launching Intent's S_* extras in onCreate, and set to "-" if reading them
     * throws. loadProviderHeader uses extraName, extraInfo and extraIconText as fallbacks when no
     * kode '6' row exists.
     */
    String extraCode;
    String extraName;
    String extraInfo;
    String extraEnable;
    String extraIconText;
    String extraProviderName;
    String extraProductCode;
    String extraProductStatus;

    MerchantHelper sessionPrefs;
    private DataSyncHelper syncHelper;
    SQLiteDatabase database;
    DatabaseHelper dbHelper;
    /**
     * billListCursor stays open while the grid's adapter is reading it, and is swapped only in
     * loadBillList. The other five cursors are each closed right after the method that opened them
     * reads from them.
     */
    Cursor billListCursor, profileCursor, balanceCursor, providerCursor, providerCursorAlt, providerCursorExtra;
    DrawerLayout drawerLayout;

    TextView emptyText;
    ImageView profileImage;
    ImageView addImage;
    private ImageView refreshImage;
    private EditText searchField;
    private Button actionButton;
    TextView tvDenomLabel;
    TextView denomPrice;
    TextView tvHint;
    ImageView providerIcon;
    Button buyButton;

    String[] menuTitles = new String[]{"Saya", "Favorit", "Riwayat", "Pengaturan", "Hubungi Kami"};
    int[] menuIcons = new int[]{R.mipmap.ic_saya, R.mipmap.ic_favorite, R.mipmap.ic_riwayat, R.mipmap.ic_pengaturan, R.mipmap.ic_hubungi};

    /**
     * Builds a transparent ARGB_8888 bitmap the same size as the input and fills an oval covering
     * all of it. It then draws the input with SRC_IN, which keeps source pixels only where the
     * oval is opaque, so the corners stay transparent. The red paint only supplies the oval's
     * alpha; its colour never reaches the output. A non-square input gives an ellipse: 200x100
     * becomes an ellipse 200 wide and 100 high. The input is recycled, so callers must not touch
     * it afterwards.
     */
    private Bitmap circleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(),bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return output;
    }

    /**
     * Rebuilds the grid adapter from a fresh query. The old cursor is kept until the outcome is
     * known. On an empty result the grid keeps its current adapter and old cursor, and the new
     * cursor is closed. On a non-empty result the grid switches first and only then is the old
     * cursor closed, so the grid never reads a closed cursor. Any exception is printed and the
     * grid is left as it was.
     */
    private void loadBillList() {
        try {
            // The rowid is aliased to _id because SimpleCursorAdapter needs an _id column. In
            // LIKE, the underscore is a wildcard for one character, so icon must contain
            // telcopasca followed by at least one more character of any kind.
            String sql = "SELECT rowid as _id, kode, nama, info, icon " +
                    "FROM tabel_tagihan_path WHERE icon LIKE '%telcopasca_%' " +
                    "ORDER BY kode ASC";
            Cursor previousCursor = billListCursor;
            billListCursor = database.rawQuery(sql, null);

            // The four column names map in order to the four view ids of telcopascamenu_item. The
            // grid's click handler later reads the kode value back from tv_kode.
            SimpleCursorAdapter adapter = new SimpleCursorAdapter(
                    this,
                    R.layout.telcopascamenu_item,
                    billListCursor,
                    new String[]{"kode", "nama", "info", "icon"},
                    new int[]{R.id.tv_kode, R.id.tv_tagihan, R.id.tv_info, R.id.imV}
            );
            // Once set, the binder decides how each column value is placed into its view instead
            // of the adapter's default text and image binding.
            adapter.setViewBinder(new CursorImageBinder2(this));

            // The adapter's count equals the new cursor's row count. Zero means the query found no
            // matching bill rows.
            if (adapter.getCount() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tidak ada data transaksi");
                billListCursor.close();
                // Putting the previous cursor back keeps billListCursor pointing at whatever the
                // grid is still showing. On the very first load this is null.
                billListCursor = previousCursor;
            } else {
                denomGrid.setAdapter(adapter);
                emptyText.setVisibility(View.INVISIBLE);
                if (previousCursor != null) {
                    previousCursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same kode '6' query three times and reads columns 1, 2 and 3 by position from
     * SELECT *, so it depends on the table's column order. Each value falls back to its intent
     * extra when the row is missing. The name and info go into tvBillTitle and tvBillInfo, and the
     * icon column is resolved to a drawable by name.
     */
    private void loadProviderHeader() {
        providerCursor = database.rawQuery(
                "SELECT * FROM tabel_tagihan_path WHERE kode ='6'",
                null
        );
        String providerNameValue;
        if (providerCursor.getCount() > 0) {
            providerCursor.moveToPosition(0);
            providerNameValue = providerCursor.getString(1);
        } else {
            providerNameValue = extraName;
        }
        providerCursor.close();
        providerName = providerNameValue;

        providerCursorAlt = database.rawQuery(
                "SELECT * FROM tabel_tagihan_path WHERE kode ='6'",
                null
        );
        String providerInfoValue;
        if (providerCursorAlt.getCount() > 0) {
            providerCursorAlt.moveToPosition(0);
            providerInfoValue = providerCursorAlt.getString(2);
        } else {
            providerInfoValue = extraInfo;
        }
        providerCursorAlt.close();
        providerInfo = providerInfoValue;

        providerCursorExtra = database.rawQuery(
                "SELECT * FROM tabel_tagihan_path WHERE kode ='6'",
                null
        );
        if (providerCursorExtra.getCount() > 0) {
            providerCursorExtra.moveToPosition(0);
            String iconName = providerCursorExtra.getString(3);
            // getIdentifier returns 0 when no drawable has that name.
            int iconId = getResources().getIdentifier(iconName, "drawable", getPackageName());
            providerIcon.setImageResource(iconId);
        } else {
            // Only this fallback lookup is guarded; a failure here is logged and leaves
            // providerIcon unchanged.
            try {
                int iconId = getResources().getIdentifier(extraIconText, "drawable", getPackageName());
                providerIcon.setImageResource(iconId);
            } catch (Exception e) {
                Log.d("GRM", "Menu tidak di temukan");
            }
        }
        providerCursorExtra.close();

        tvBillTitle.setText(providerName);
        tvBillInfo.setText(providerInfo);
    }
    /**
     * Resets the stored session and then opens LoginActivity with NEW_TASK and CLEAR_TASK, which
     * removes every activity of the task, including this one. The toast appears only when reason
     * is "session". The only caller here passes "logout", so it logs out without a message.
     */
    private void logoutAndRedirect(String reason) {
        String sLogs = MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);

        if (!reason.equals("logout")) {
            if (reason.equals("session")) {
                Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
            }
        }
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /**
     * Fills the header. The photo comes from the BLOB in column 7 of the foto_profil setting row,
     * circled by circleBitmap, or from the image_pp drawable when that row or column is empty. The
     * balance comes from column 1 of the saldo row. Name and phone come from MerchantHelper.
     */
    private void loadProfile() {
        Log.d("SID", "RUN");
        try {
            profileCursor = database.rawQuery(
                    "SELECT * FROM tabel_setting WHERE kode ='foto_profil'",
                    null
            );
            // moveToFirst on an empty cursor just returns false, so the getCount check below is
            // what picks the branch.
            profileCursor.moveToFirst();

            if (profileCursor.getCount() > 0) {
                if (!profileCursor.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] imageBytes = profileCursor.getBlob(7);
                    Bitmap decodedBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    profileImage.setImageBitmap(circleBitmap(decodedBitmap));

                    try {
                        String photoKey = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + photoKey);
                        // Only stored photo keys containing one of these two host markers are
                        // loaded from the network, after replaceBaseUrl rewrites them. Picasso
                        // fetches asynchronously with the circle transform and, once done,
                        // replaces the local bitmap set just above.
                        if (photoKey.contains("merchanthost") ||
                                photoKey.contains("partnerhost")) {
                            Picasso.get()
                                    .load(MerchantHelper.replaceBaseUrl(this, photoKey))
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(profileImage);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + photoKey);
                        }
                    } catch (Exception e) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                } else {
                    Log.d("SID", "c_foto isNull");
                    Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    profileImage.setImageBitmap(circleBitmap(defaultBitmap));
                }
            } else {
                Log.d("SID", "c_foto<0");
                Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                profileImage.setImageBitmap(circleBitmap(defaultBitmap));
            }
        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            if (profileCursor != null) profileCursor.close();
        }
        try {
            balanceCursor = database.rawQuery(
                    "SELECT * FROM tabel_setting WHERE kode ='saldo'",
                    null
            );
            balanceCursor.moveToFirst();
            // When there is no saldo row, balance keeps its value from an earlier call, because
            // the field is never reset here.
            if (balanceCursor.getCount() > 0) {
                Log.d("SID", "saldo>0");
                balance = balanceCursor.getString(1);
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            if (balanceCursor != null) balanceCursor.close();
        }

        userName = MerchantHelper.getDatabaseString(this, "nama");
        userPhone = MerchantHelper.getDatabaseString(this, "hp");
        userPin = MerchantHelper.getDatabaseString(this, "pin");
        storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");

        tvAccountName.setText(userName);
        tvPhone.setText(userPhone);
        // With no balance ever read, tvBalance keeps whatever text it already has.
        if (balance == null) return;
        // A non-numeric saldo throws NumberFormatException here, and this method does not catch
        // it. The US number format uses comma grouping and at most three fraction digits. For
        // example, "150000" becomes "Rp. 150,000" and "1234.5678" becomes "Rp. 1,234.568".
        double doubleValue = Double.parseDouble(balance);
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String formattedBalance = "Rp. " + decimalFormat.format(doubleValue);
        tvBalance.setText(formattedBalance);
    }

    /**
     * Reacts only to the btn_home view. It opens MainActivity and finishes this screen, so Back
     * does not return here.
     */
    public void Home(View view) {
        if (view.getId() == R.id.btn_home) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * The home_internal JSON is read first because the top-up and transfer items need it. If the
     * read throws, a dialog is shown but the method carries on with an empty object. Most items
     * start another screen. Home, profile, notifications, settings, transaction, mutation and
     * agent also finish this activity, while the others keep it on the back stack. nav_favorite
     * and nav_deptrans only end up closing the drawer. Returning true marks the tapped item as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Set when a status dialog is shown, so that finish() is skipped. Finishing would tear
        // down the dialog with its activity, and the reject dialog's Ya button uses
        // TelcoPascaMenu.this to start the next screen.
        boolean dialogShown = false;
        JSONObject jsonData = new JSONObject();
        try {
            jsonData = JsonFileUtil.readJsonFile(this, "home_internal");
        } catch (Exception e) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
        int id = menuItem.getItemId();
        if (id == R.id.nav_home) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_profile) {
            Intent intent = new Intent(this, UserAccount.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_notif) {
            Intent intent = new Intent(this, Notifications.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            Intent intent = new Intent(this, DokumenUpdate.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) {
            Intent intent = new Intent(this, DokumenKesepahaman.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_favorite) {
        } else if (id == R.id.nav_pengaturan) {
            Intent intent = new Intent(this, Setting.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_topup) {
            try {
                // Reads status_upgrade from the first CUSTOMER entry, compared without regard to
                // case. "approved" and any unrecognised status open the top-up screen. "proses"
                // shows an information dialog. "reject" offers to open the upgrade form. If any
                // lookup throws, the catch below opens the top-up screen anyway.
                JSONArray jsonArray = JsonFileUtil.findDetailArray(this, jsonData, "CUSTOMER");
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                String upgradeStatus = jsonObject.getString("status_upgrade");
                if (upgradeStatus.equalsIgnoreCase("approved")) {
                    Intent intent = new Intent(this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);
                } else if (upgradeStatus.equalsIgnoreCase("proses")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    String message;
                    try {
                        // pesan_upgrade supplies the dialog text when present. If that key is
                        // missing, getString throws and the default text is used instead.
                        message = jsonObject.getString("pesan_upgrade").toString();
                        alertDialog.setMessage(message);
                    } catch (Exception e) {
                        message = "Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja";
                        alertDialog.setMessage(message);
                    }
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    dialogShown = true;
                } else if (upgradeStatus.equalsIgnoreCase("reject")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    String message;
                    try {
                        message = jsonObject.getString("pesan_upgrade").toString();
                        alertDialog.setMessage(message);
                    } catch (Exception e) {
                        message = "Upgrade akun anda reject, silahkan ulangi proses upgrade";
                        alertDialog.setMessage(message);
                    }
                    // Ya opens UserAccountUpdate with fixed extras for an upgrade request: tipe
                    // "0", title, description "-" and req_data "0". Tidak only dismisses the
                    // dialog.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(TelcoPascaMenu.this, UserAccountUpdate.class);
                            intent.putExtra("tipe", "0");
                            intent.putExtra("title", "Pengajuan Upgrade");
                            intent.putExtra("description", "-");
                            intent.putExtra("req_data", "0");
                            startActivity(intent);
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    dialogShown = true;
                } else {
                    Intent intent = new Intent(this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);
                }
            } catch (Exception e) {
                Intent intent = new Intent(this, TopupVirtualAccount.class);
                intent.putExtra("jenis_data", "manual_topup");
                startActivity(intent);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transfer) {
            try {
                // Uses the same status rules as the top-up branch above, but the target is
                // TransferMenu and no extra is passed.
                JSONArray jsonArray = JsonFileUtil.findDetailArray(this, jsonData, "CUSTOMER");
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                String upgradeStatus = jsonObject.getString("status_upgrade");
                if (upgradeStatus.equalsIgnoreCase("approved")) {
                    Intent intent = new Intent(this, TransferMenu.class);
                    startActivity(intent);
                } else if (upgradeStatus.equalsIgnoreCase("proses")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    String message;
                    try {
                        message = jsonObject.getString("pesan_upgrade").toString();
                        alertDialog.setMessage(message);
                    } catch (Exception e) {
                        message = "Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja";
                        alertDialog.setMessage(message);
                    }
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    dialogShown = true;
                } else if (upgradeStatus.equalsIgnoreCase("reject")) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    String message;
                    try {
                        message = jsonObject.getString("pesan_upgrade").toString();
                        alertDialog.setMessage(message);
                    } catch (Exception e) {
                        message = "Upgrade akun anda reject, silahkan ulangi proses upgrade";
                        alertDialog.setMessage(message);
                    }
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(TelcoPascaMenu.this, UserAccountUpdate.class);
                            intent.putExtra("tipe", "0");
                            intent.putExtra("title", "Pengajuan Upgrade");
                            intent.putExtra("description", "-");
                            intent.putExtra("req_data", "0");
                            startActivity(intent);
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    dialogShown = true;
                } else {
                    Intent intent = new Intent(this, TransferMenu.class);
                    startActivity(intent);
                }
            } catch (Exception e) {
                Intent intent = new Intent(this, TransferMenu.class);
                startActivity(intent);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();
        } else {
            if (id == R.id.nav_transaksi) {
                Intent intent = new Intent(this, RiwayatTPTransaksi.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
            } else if (id == R.id.nav_mutasi) {
                Intent intent = new Intent(this, RiwayatTPMutasi.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
            } else if (id == R.id.nav_mutasi_point) {
                Intent intent = new Intent(this, RewardPointMutasi.class);
                intent.putExtra("tipe", "POINT DISPLAY");
                intent.putExtra("data_point", "point_dsp");
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
            } else if (id == R.id.nav_mutasi_rekap) {
                Intent intent = new Intent(this, RiwayatTPMutasiRekap.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
            } else if (id == R.id.nav_pricelist) {
                Intent intent = new Intent(this, PriceList.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
            } else if (id == R.id.nav_deptrans) {
            } else if (id == R.id.nav_solrilin_transaksi) {
                // Each PurchaseActivity item differs only in its purchase_view extra, which
                // selects the view that screen opens with.
                Intent intent = new Intent(this, PurchaseActivity.class);
                intent.putExtra("purchase_view", "purchase_transaction");
                startActivity(intent);
                drawerLayout.closeDrawers();
            } else if (id == R.id.nav_solrilin_delivery) {
                Intent intent = new Intent(this, PurchaseActivity.class);
                intent.putExtra("purchase_view", "purchase_delivery");
                startActivity(intent);
                drawerLayout.closeDrawers();
            } else if (id == R.id.nav_solrilin_confirm_chat) {
                Intent intent = new Intent(this, PurchaseActivity.class);
                intent.putExtra("purchase_view", "purchase_confirm");
                startActivity(intent);
                drawerLayout.closeDrawers();
            } else if (id == R.id.nav_pesanan) {
                Intent intent = new Intent(this, DaftarOrder.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
            } else if (id == R.id.nav_solrilin_admin) {
                Intent intent = new Intent(this, PurchaseActivity.class);
                intent.putExtra("purchase_view", "purchase_admin");
                startActivity(intent);
                drawerLayout.closeDrawers();
            } else if (id == R.id.nav_check) {
                Intent intent = new Intent(this, RiwayatCheckStatus.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
            } else if (id == R.id.nav_agent) {
                Intent intent = new Intent(this, AgentMaps.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
            } else if (id == R.id.nav_faq) {
                Intent intent = new Intent(this, Support.class);
                startActivity(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
            } else if (id == R.id.logout) {
                // The confirmation dialog is cancelable, so tapping outside it does nothing. Only
                // Ya runs logoutAndRedirect.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setCancelable(true);
                alertDialog.setMessage("Apakah anda yakin logout dari aplikasi?");
                alertDialog.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        logoutAndRedirect("logout");
                    }
                });
                alertDialog.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        }
        // This local variable shadows the field and is looked up again by id. It closes the drawer
        // after every branch, including the items that do nothing.
        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * While the drawer is open, Back closes it instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telcopascamenu_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle;
        toggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        // Registering the toggle as the drawer listener and calling syncState makes the toolbar's
        // drawer icon follow the drawer's open or closed state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        final ActionBar supportActionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because setSupportActionBar was called above. The
        // custom my_action_bar layout replaces the default title.
        supportActionBar.setDisplayShowTitleEnabled(false);
        supportActionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        supportActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        sessionPrefs = new MerchantHelper(this);
        dbHelper = new DatabaseHelper(this);
        syncHelper = new DataSyncHelper(this);
        syncHelper.open();
        // database must be assigned before the load calls below, because all three query it.
        // syncHelper is opened here and closed in onDestroy.
        database = dbHelper.getReadableDatabase();
        try {
            // getStringExtra returns null for a missing key rather than throwing. A partly filled
            // Intent therefore leaves nulls, not "-".
            extraCode = getIntent().getStringExtra("S_KODE");
            extraName = getIntent().getStringExtra("S_NAMA");
            extraInfo = getIntent().getStringExtra("S_INFO");
            extraEnable = getIntent().getStringExtra("S_ENABLE");
            extraIconText = getIntent().getStringExtra("S_ICON_TEXT");
            extraProviderName = getIntent().getStringExtra("S_NAMA_PROVIDER");
            extraProductCode = getIntent().getStringExtra("S_KODE_PRODUCT");
            extraProductStatus = getIntent().getStringExtra("S_STATUS_PRODUCT");
        } catch (Exception e) {
            extraCode = "-";
            extraName = "-";
            extraInfo = "-";
            extraEnable = "-";
            extraIconText = "-";
            extraProviderName = "-";
            extraProductCode = "-";
            extraProductStatus = "-";
        }
        tvAccountName = findViewById(R.id.textView2);
        tvPhone = findViewById(R.id.textView3);
        tvBalance = findViewById(R.id.textView4);
        profileImage = findViewById(R.id.imageView_round);
        providerIcon = findViewById(R.id.imV);
        tvBillTitle = findViewById(R.id.tv_tagihan);
        tvBillInfo = findViewById(R.id.tv_info);
        addImage = findViewById(R.id.btn_tambah);
        emptyText = findViewById(R.id.data_kosong);
        searchField = findViewById(R.id.editText3);
        refreshImage = findViewById(R.id.imageView6);
        actionButton = findViewById(R.id.imageView5);
        denomGrid = findViewById(R.id.gridDenom);
        tvDenomLabel = findViewById(R.id.textView9);
        denomPrice = findViewById(R.id.hrg_d);
        buyButton = findViewById(R.id.btnBeli);
        tvHint = findViewById(R.id.textView11);
        // The views must be bound before these calls: loadProviderHeader writes providerIcon and
        // the title views, and loadBillList writes denomGrid and emptyText. onResume runs right
        // after onCreate, so the list and profile load twice on first start.
        loadProfile();
        loadProviderHeader();
        loadBillList();
        denomGrid = findViewById(R.id.gridDenom);
        denomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bill code is read from the clicked row's tv_kode text, not from the cursor.
                // Codes 61 to 64 each open one bill screen, for example kode "63" opens
                // TagihanMatrix. Any other number is ignored, and non-numeric text throws
                // NumberFormatException from parseInt.
                TextView kodeTextView = view.findViewById(R.id.tv_kode);
                String kode = kodeTextView.getText().toString();
                int kodeInt = Integer.parseInt(kode);
                Intent intent;
                switch (kodeInt) {
                    case 61:
                        intent = new Intent(TelcoPascaMenu.this, TagihanHalo.class);
                        break;
                    case 62:
                        intent = new Intent(TelcoPascaMenu.this, TagihanXplor.class);
                        break;
                    case 63:
                        intent = new Intent(TelcoPascaMenu.this, TagihanMatrix.class);
                        break;
                    case 64:
                        intent = new Intent(TelcoPascaMenu.this, TagihanThreePasca.class);
                        break;
                    default:
                        return;
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this activity adds no items of its own to
        // the options menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action_settings item opens the drawer from the start edge; every other item goes to
        // the default handling.
        if (item.getItemId() == R.id.action_settings) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * After a restart onResume also runs, so on return the list is loaded here and then again in
     * onResume.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        loadBillList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBillList();
        loadProfile();
    }

    /**
     * Releases the two helpers opened in onCreate before the superclass tears down the activity.
     */
    @Override
    protected void onDestroy() {
        syncHelper.close();
        dbHelper.close();
        super.onDestroy();
    }
}
