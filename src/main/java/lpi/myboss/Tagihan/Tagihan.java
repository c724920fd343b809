/*
 * Shows rows of the local SQLite table tabel_tagihan_path in a list and opens one of seven screens
 * chosen by the numeric kode of the tapped row, next to a navigation drawer that links to the rest
 * of the app. onCreate sets up the toolbar, drawer and views, opens the readable database, fills
 * the list and then loads the profile photo, name, phone and balance; onResume repeats the profile
 * load. The readable database opened in onCreate is shared by the list and profile queries and
 * closed in onDestroy. Drawer entries for top-up and transfer first check an upgrade status in the
 * cached "home_internal" JSON and show a dialog instead of navigating when that status is "proses"
 * or "reject".
 */
package lpi.myboss.Tagihan;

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
import lpi.myboss.Tagihan.Air.TagihanAir;
import lpi.myboss.Tagihan.Bpjs.TagihanBpjs;
import lpi.myboss.Tagihan.Listrik.TagihanListrik;
import lpi.myboss.Tagihan.LoketTagihan.LoketTagihan;
import lpi.myboss.Tagihan.Speedy.TagihanSpeedy;
import lpi.myboss.Tagihan.TelcoPasca.TelcoPasca;
import lpi.myboss.Tagihan.Tlp.TagihanTlp;
import lpi.myboss.Transfer.TransferMenu;

import org.json.JSONObject;

import app.solrilin.api.CircleTransform;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;
import binder.CursorImageBinder2;

public class Tagihan extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    private ImageView pictureImage;
    private Button actionButton;
    private EditText amountInput;
    ImageView profileImage;
    TextView emptyText;
    /**
     * Parallel arrays: index i of menuTitles belongs with index i of menuIcons, and both hold five
     * entries, so a new entry must be added to both.
     */
    String[] menuTitles = {"Saya", "Favorit", "Riwayat", "Pengaturan", "Hubungi Kami"};
    int[] menuIcons = {R.mipmap.ic_saya, R.mipmap.ic_favorite, R.mipmap.ic_riwayat, R.mipmap.ic_pengaturan, R.mipmap.ic_hubungi};
    DrawerLayout drawerLayout;
    ListView listView;
    MerchantHelper session;
    /**
     * Readable database taken from dbOpenHelper in onCreate; loadTagihanList and loadProfile both
     * query it, so it must be set before either runs, and it is closed with its helper in
     * onDestroy.
     */
    SQLiteDatabase database;
    DatabaseHelper dbOpenHelper;
    private DataSyncHelper sqlHelper;
    /**
     * menuCursor stays open as the adapter's data source while the list is shown; the other two
     * cursors are closed in loadProfile's finally blocks.
     */
    Cursor menuCursor, balanceCursor;
    Cursor   profileCursor;
    TextView nameText, phoneText, balanceText;
    /**
     * balance keeps its last read value across loadProfile calls and stays null until a saldo row
     * has been read once.
     */
    String name, phone, balance, pin, storeName, storeAddress;

    TextView titleText, priceText, infoText;
    Button buyButton;

    /**
     * Returns a new ARGB_8888 bitmap of the same size in which only the pixels inside the oval
     * that fills the bounds are kept, and the corners are transparent. The oval is a circle only
     * for square input: a 200x100 bitmap comes out as an ellipse 200 wide and 100 tall. The input
     * bitmap is recycled, so callers must not draw or reuse it afterwards.
     */
    private Bitmap makeCircular(final Bitmap bitmap) {
        // ARGB_8888 is needed because the corners outside the oval must hold zero alpha.
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);

        // Clear the canvas first (transparent)
        canvas.drawARGB(0, 0, 0, 0);

        // Draw the circle
        paint.setColor(Color.RED);
        // Only the alpha of this oval counts: under SRC_IN each bitmap pixel is kept where the
        // oval was drawn and dropped elsewhere, so the red colour never shows.
        canvas.drawOval(rectF, paint);

        // Draw the bitmap only inside the circle
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Source and destination rectangles are the same, so the bitmap is copied one to one with
        // no scaling.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // Frees the input's pixel memory as soon as the masked copy exists; output does not depend
        // on it any more.
        bitmap.recycle();

        return output;
    }

    /**
     * Fills the list from tabel_tagihan_path and shows the empty-data text instead when the query
     * returns no rows. Any exception is printed and swallowed, which leaves the list and the empty
     * text as they were.
     */
    private void loadTagihanList()
    {
        try
        {
            // Rows whose icon is one of the four listed values are left out, and the rest are
            // sorted by kode ascending; rowid is aliased to _id because SimpleCursorAdapter
            // requires a column of that name.
            menuCursor = database.rawQuery("SELECT rowid as _id, kode, nama, info, icon FROM tabel_tagihan_path WHERE icon NOT IN ('telcopasca_halo', 'telcopasca_matrix', 'telcopasca_three', 'telcopasca_xplor') ORDER BY kode ASC", null);

            // Each of the four columns is bound, by position, to the view id at the same position,
            // so kode goes to tv_kode, which the click handler in onCreate later reads back.
            SimpleCursorAdapter listAdapter = new SimpleCursorAdapter(this,
                    R.layout.tagihan_item,
                    menuCursor,
                    new String[]{"kode", "nama", "info", "icon"},
                    new int[]{R.id.tv_kode, R.id.tv_tagihan, R.id.tv_info, R.id.imV});

            // The view binder is set before the adapter is attached, so every row is bound through
            // it from the first draw.
            listAdapter.setViewBinder(new CursorImageBinder2(this));

            // With zero rows the adapter is never attached, so the list keeps whatever adapter it
            // had before, which is none on the first call.
            if (listAdapter.getCount() == 0)
            {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText("Tidak ada data transaksi");
            }

            else
            {
                listView.setAdapter(listAdapter);
                emptyText.setVisibility(View.INVISIBLE);
            }
        }

        catch (Exception e)
        {
            // Only printed; the screen stays up with no list and without the empty-data text.
            e.printStackTrace();
        }
    }

    /**
     * Clears the stored session through MerchantHelper, then always opens LoginActivity and
     * finishes this screen. Only the type "session" shows the expiry toast; "logout" and any other
     * value go to login silently.
     */
    private void resetSession(String type)
    {
        String sLogs = MerchantHelper.resetSessionData(this, "msst", "null");
        // The string returned by resetSessionData is only logged.
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);

        if (!type.equals("logout"))
        {
            if (type.equals("session"))
            {
                Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
            }
        }
        // Runs for every type, after the toast check.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * Fills the header: a circular profile image, the name and phone text, and the formatted
     * balance. It reads the tabel_setting rows with kode 'foto_profil' and 'saldo', then the name
     * and phone values through MerchantHelper. It runs from onCreate and again from each onResume,
     * so changes made on other screens show on return.
     */
    private void loadProfile()
    {
        Log.d("SID", "RUN");
        try
        {
            profileCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);

            // moveToFirst returns false on an empty result; the getCount check below keeps the
            // reads from running on an empty cursor.
            profileCursor.moveToFirst();

            if(profileCursor.getCount()>0)
            {
                // Column index 7 of the matched row is read as image bytes; when it is NULL the
                // bundled default image is used instead.
                if (!profileCursor.isNull(7)) {
                    Log.d("SID", "c_foto is not Null");
                    byte[] blob = profileCursor.getBlob(7);

                    // decodeByteArray returns null for bytes it cannot decode; makeCircular would
                    // then throw, and the outer catch takes over.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                    profileImage.setImageBitmap(makeCircular(bitmap));

                    // Network step after the blob is shown: it reads the "fp" merchant value, and
                    // any failure here is logged without changing the image already set.
                    try {
                        String foto = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + foto);

                        // Only photos from known hosts are loaded from the network
                        if (foto.contains("examplestore") || foto.contains("bersama")) {
                            // Picasso sets the placeholder on profileImage when the request
                            // starts, so it replaces the blob image until the download finishes;
                            // the loaded image is made round by the transform rather than by
                            // makeCircular.
                            Picasso.get()
                                    .load(MerchantHelper.replaceBaseUrl(this, foto))
                                    .transform(new CircleTransform())
                                    .placeholder(R.drawable.image_ppc)
                                    .into(profileImage);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + foto);
                        }
                    } catch (Exception e) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                }
                else
                {
                    Log.d("SID", "c_foto isNull");
                    // Same default image as the no-row case below, so an empty photo column and a
                    // missing row look the same.
                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                            R.drawable.image_pp);

                    profileImage.setImageBitmap(makeCircular(icon));
                }
            }

            else
            {
                Log.d("SID", "c_foto<0");
                Bitmap icon = BitmapFactory.decodeResource(getResources(),
                        R.drawable.image_pp);

                profileImage.setImageBitmap(makeCircular(icon));
            }

        }

        catch (Exception e)
        {
            // Log.d and Log.e both get the exception message; the finally block still closes the
            // cursor.
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            // Closes the photo cursor on every path, including the exceptions caught above.
            if (profileCursor != null) profileCursor.close();
        }
        // The balance block runs even if the photo block failed, because its exception was caught
        // above.
        try
        {
            // Only the first matching saldo row is used.
            balanceCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            balanceCursor.moveToFirst();

            if(balanceCursor.getCount()>0)
            {
                Log.d("SID", "saldo>0");
                // The balance is read from column index 1 as text; it is parsed as a number
                // further down.
                balance =    balanceCursor.getString(1);
            }
        }
        catch (Exception e)
        {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            // If rawQuery throws, balanceCursor still holds the cursor from the previous call,
            // which was already closed here.
            if (balanceCursor != null) balanceCursor.close();
        }

        // These values come from MerchantHelper, not from the database field used above; only name
        // and phone are written to views here.
        name = MerchantHelper.getDatabaseString(this, "nama");
        phone = MerchantHelper.getDatabaseString(this, "hp");
        pin = MerchantHelper.getDatabaseString(this, "pin");
        storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");

        nameText.setText(name);
        phoneText.setText(phone);

        // If no saldo row exists, balance keeps its previous value, which is null on the first
        // call, and then the balance text is left as it is. With Locale.US the output uses comma grouping
        // and up to three decimals, so "1500000" shows "Rp. 1,500,000" and "1500.5" shows "Rp.
        // 1,500.5".
        if (balance == null) return;
        // The parse is outside both try blocks, so the saldo text must be numeric.
        Double newamountInput = Double.parseDouble( balance );
        // NumberFormat.getNumberInstance(Locale.US) returns a DecimalFormat, so the cast holds;
        // with this locale "0" shows as "Rp. 0".
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String result2 = "Rp. " + formatter.format(newamountInput);

        balanceText.setText(result2);
    }

    /**
     * The public void signature with one View argument is the one a layout onClick attribute
     * needs. It acts only for the btn_home view: it opens MainActivity and finishes this screen.
     */
    public void Home (View v)
    {
        if ( v.getId() == R.id.btn_home )
        {
            Intent Home = new Intent(Tagihan.this, MainActivity.class);
            startActivity(Home);
            finish();
        }
    }

    /**
     * Handles a drawer tap by opening the matching screen, and finishes this activity only for
     * some entries, so the others leave it on the back stack. Top-up and transfer first check the
     * upgrade status in the cached JSON. Every path ends by closing the drawer and returning true,
     * which marks the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected (MenuItem item)
    {
        // Set only when a status dialog is shown, so that the finish() after top-up or transfer is
        // skipped and the dialog's owning activity stays alive for its buttons.
        boolean dialogShown = false;
        // Starts as an empty object, so the code below still runs when reading the cached file
        // fails.
        JSONObject response = new JSONObject();

        try
        {
            response = JsonFileUtil.readJsonFile(Tagihan.this, "home_internal");
        }

        catch (Exception e)
        {
            // Not cancelable, so only its OK button closes it; the selected item is still handled
            // afterwards using the empty response.
            AlertDialog alertbox  = new AlertDialog.Builder(Tagihan.this).create();
            alertbox.setCancelable(false);
            alertbox.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertbox.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener()
            {
                public void onClick (DialogInterface dialog, int arg1)
                {
                    dialog.dismiss();
                }
            });

            alertbox.show();
        }

        int id = item.getItemId();

        // Home, profile, notification, settings, history, mutation and agent entries call
        // finish(); the document, price list, purchase, order, check-status and FAQ entries keep
        // this screen underneath.
        if (id == R.id.nav_home)
        {
            Intent Home = new Intent(this, MainActivity.class);
            startActivity(Home);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (id == R.id.nav_profile)
        {
            Intent Register = new Intent(this, UserAccount.class);
            startActivity(Register);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (id == R.id.nav_notif)
        {
            Intent Notif = new Intent(this, Notifications.class);
            startActivity(Notif);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (id == R.id.nav_doc)
        {
            Intent Media = new Intent(this, DokumenUpdate.class);
            startActivity(Media);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_ksp)
        {
            Intent Media = new Intent(this, DokumenKesepahaman.class);
            startActivity(Media);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_favorite)
        {
        }
        else if (id == R.id.nav_pengaturan)
        {
            Intent setting = new Intent(this, Setting.class);
            startActivity(setting);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (id == R.id.nav_topup)
        {
            // The status is re-read from the first CUSTOMER element for each check and compared
            // case-insensitively, so "APPROVED" matches "approved".
            try
            {
                if (JsonFileUtil.findDetailArray(this, response, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved"))
                {
                    Intent topup = new Intent(this, TopupVirtualAccount.class);
                    topup.putExtra("jenis_data", "manual_topup");
                    startActivity(topup);
                }
                else if (JsonFileUtil.findDetailArray(this, response, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses"))
                {
                    AlertDialog alertbox = new AlertDialog.Builder(Tagihan.this).create();
                    alertbox.setCancelable(false);
                    alertbox.setTitle("Layanan Tidak Aktif");

                    try
                    {
                        // The server message "pesan_upgrade" is shown when present; the catch
                        // falls back to a fixed text.
                        alertbox.setMessage(JsonFileUtil.findDetailArray(this, response, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }

                    catch (Exception e)
                    {
                        alertbox.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }

                    alertbox.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener()
                    {
                        public void onClick (DialogInterface dialog, int arg1)
                        {
                            dialog.dismiss();
                        }
                    });

                    alertbox.show();
                    dialogShown = true;
                }
                else if (JsonFileUtil.findDetailArray(this, response, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject"))
                {
                    AlertDialog alertbox = new AlertDialog.Builder(Tagihan.this).create();
                    alertbox.setCancelable(false);
                    alertbox.setTitle("Layanan Tidak Aktif");
                    try
                    {
                        alertbox.setMessage(JsonFileUtil.findDetailArray(this, response, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }

                    catch (Exception e)
                    {
                        alertbox.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }

                    // "Ya" opens UserAccountUpdate with type "0" and req_data "0" so the user can
                    // send the upgrade again; "Tidak" only dismisses.
                    alertbox.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener()
                    {
                        public void onClick (DialogInterface dialog, int arg1)
                        {
                            dialog.dismiss();
                            Intent proses = new Intent(Tagihan.this, UserAccountUpdate.class);
                            proses.putExtra("tipe", "0");
                            proses.putExtra("title", "Pengajuan Upgrade");
                            proses.putExtra("description", "-");
                            proses.putExtra("req_data", "0");
                            startActivity(proses);
                        }
                    });

                    alertbox.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener()
                    {
                        public void onClick (DialogInterface dialog, int arg1)
                        {
                            dialog.dismiss();
                        }
                    });

                    alertbox.show();
                    dialogShown = true;
                }
                else
                {
                    // Any status other than proses or reject opens top-up the same way approved
                    // does.
                    Intent topup = new Intent(this, TopupVirtualAccount.class);
                    topup.putExtra("jenis_data", "manual_topup");
                    startActivity(topup);
                }
            }

            catch (Exception e)
            {
                // Any exception in the status lookup, such as a missing CUSTOMER array after the
                // file read failed, falls back to opening top-up.
                Intent topup = new Intent(this, TopupVirtualAccount.class);
                topup.putExtra("jenis_data", "manual_topup");
                startActivity(topup);
            }

            // These lines run after every status branch; finish() is skipped for the ones that
            // only show a dialog.
            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();
        }
        else if (id == R.id.nav_transfer)
        {
            // Same status gate and dialogs as top-up above, opening TransferMenu when the status
            // allows it.
            try
            {
                if (JsonFileUtil.findDetailArray(this, response, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved"))
                {
                    Intent daftar = new Intent(this, TransferMenu.class);
                    startActivity(daftar);
                }
                else if (JsonFileUtil.findDetailArray(this, response, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses"))
                {
                    AlertDialog alertbox = new AlertDialog.Builder(Tagihan.this).create();
                    alertbox.setCancelable(false);
                    alertbox.setTitle("Layanan Tidak Aktif");
                    try
                    {
                        alertbox.setMessage(JsonFileUtil.findDetailArray(this, response, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }

                    catch (Exception e)
                    {
                        alertbox.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }

                    alertbox.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener()
                    {
                        public void onClick (DialogInterface dialog, int arg1)
                        {
                            dialog.dismiss();
                        }
                    });

                    alertbox.show();
                    dialogShown = true;
                }
                else if (JsonFileUtil.findDetailArray(this, response, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject"))
                {
                    AlertDialog alertbox = new AlertDialog.Builder(Tagihan.this).create();
                    alertbox.setCancelable(false);
                    alertbox.setTitle("Layanan Tidak Aktif");
                    try
                    {
                        alertbox.setMessage(JsonFileUtil.findDetailArray(this, response, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }
                    catch (Exception e)
                    {
                        alertbox.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }

                    alertbox.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener()
                    {
                        public void onClick (DialogInterface dialog, int arg1)
                        {
                            dialog.dismiss();
                            Intent proses = new Intent(Tagihan.this, UserAccountUpdate.class);
                            proses.putExtra("tipe", "0");
                            proses.putExtra("title", "Pengajuan Upgrade");
                            proses.putExtra("description", "-");
                            proses.putExtra("req_data", "0");
                            startActivity(proses);
                        }
                    });

                    alertbox.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener()
                    {
                        public void onClick (DialogInterface dialog, int arg1)
                        {
                            dialog.dismiss();
                        }
                    });

                    alertbox.show();
                    dialogShown = true;
                }
                else
                {
                    Intent daftar = new Intent(this, TransferMenu.class);
                    startActivity(daftar);
                }
            }
            catch (Exception e)
            {
                Intent daftar = new Intent(this, TransferMenu.class);
                startActivity(daftar);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // The dialog's button handlers run later, so finish() is skipped whenever a dialog was
            // shown.
            if (!dialogShown) finish();
        }
        else if (id == R.id.nav_transaksi)
        {
            Intent Transaksi = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(Transaksi);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (id == R.id.nav_mutasi)
        {
            Intent Mutasi = new Intent(this, RiwayatTPMutasi.class);
            startActivity(Mutasi);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (id == R.id.nav_mutasi_point)
        {
            // Opens the point history with fixed extras that choose the display-point view.
            Intent Mutasi = new Intent(this, RewardPointMutasi.class);
            Mutasi.putExtra("tipe", "POINT DISPLAY");
            Mutasi.putExtra("data_point", "point_dsp");
            startActivity(Mutasi);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_mutasi_rekap)
        {
            Intent Mutasi = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(Mutasi);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_pricelist)
        {
            Intent MyPrice = new Intent(this, PriceList.class);
            startActivity(MyPrice);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_deptrans)
        {
        }
        else if(id == R.id.nav_solrilin_transaksi)
        {
            // The solrilin entries share PurchaseActivity and pick the view through the
            // purchase_view extra; they close every drawer, not only the start one.
            Intent SolrilinPurchase = new Intent(this, PurchaseActivity.class);
            SolrilinPurchase.putExtra("purchase_view", "purchase_transaction");
            startActivity(SolrilinPurchase);
            drawerLayout.closeDrawers();
        }
        else if (id == R.id.nav_solrilin_delivery)
        {
            Intent Purchase = new Intent(this, PurchaseActivity.class);
            Purchase.putExtra("purchase_view", "purchase_delivery");
            startActivity(Purchase);
            drawerLayout.closeDrawers();
        }
        else if (id == R.id.nav_solrilin_confirm_chat)
        {
            Intent Purchase = new Intent(this, PurchaseActivity.class);
            Purchase.putExtra("purchase_view", "purchase_confirm");
            startActivity(Purchase);
            drawerLayout.closeDrawers();
        }
        else if (id == R.id.nav_pesanan)
        {
            Intent Purchase = new Intent(this, DaftarOrder.class);
            startActivity(Purchase);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_solrilin_admin)
        {
            Intent Purchase = new Intent(this, PurchaseActivity.class);
            Purchase.putExtra("purchase_view", "purchase_admin");
            startActivity(Purchase);
            drawerLayout.closeDrawers();
        }
        else if (id == R.id.nav_check)
        {
            Intent CheckStatus = new Intent(this, RiwayatCheckStatus.class);
            startActivity(CheckStatus);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_agent)
        {
            Intent CheckStatus = new Intent(this, AgentMaps.class);
            startActivity(CheckStatus);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (id == R.id.nav_faq)
        {
            Intent Faq = new Intent(this, Support.class);
            startActivity(Faq);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if(id == R.id.logout)
        {
            // Cancelable confirmation; "Ya" calls resetSession("logout"), which goes to login
            // without the expiry toast and finishes this screen.
            AlertDialog.Builder alert = new AlertDialog.Builder(Tagihan.this);

            alert.setCancelable(true);
            alert.setMessage("Apakah anda yakin logout dari aplikasi?");

            alert.setPositiveButton("Ya", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    resetSession("logout");
                }
            });

            alert.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            alert.show();

            drawerLayout.closeDrawer(GravityCompat.START);
        }

        // This local shadows the drawerLayout field and looks the drawer up again by id; it closes
        // the drawer on every path, including the entries with empty bodies.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Back first closes an open drawer and only leaves the screen when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer_layout = (DrawerLayout)findViewById(R.id.drawer_layout);
        // Check if drawer layout is open
        if (drawer_layout.isDrawerOpen(GravityCompat.START))
        {
            //close drawer
            drawer_layout.closeDrawer(GravityCompat.START);
        }
        else
        {
            super.onBackPressed();
        }
    }

    /**
     * The order matters here: the layout is set before any findViewById, the toolbar becomes the
     * action bar before getSupportActionBar, the database is opened and the views are looked up
     * before loadTagihanList and loadProfile use them.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.tagihan_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar button to the drawer, and syncState draws the indicator for
        // the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        // DISPLAY_SHOW_CUSTOM replaces the other display flags, so only the inflated custom view
        // is shown in the bar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        session = new MerchantHelper(this);
        dbOpenHelper = new DatabaseHelper(this);
        sqlHelper = new DataSyncHelper(this);
        // sqlHelper is opened here and closed in onDestroy; it is not used for the queries in this
        // class.
        sqlHelper.open();
        database = dbOpenHelper.getReadableDatabase();

        nameText = (TextView) findViewById(R.id.textView2);
        phoneText = (TextView) findViewById(R.id.textView3);
        balanceText = (TextView) findViewById(R.id.textView4);

        profileImage    = (ImageView) findViewById(R.id.imageView_round);
        amountInput     = (EditText) findViewById(R.id.editText3);
        pictureImage    = (ImageView) findViewById(R.id.imageView6);
        actionButton    = (Button) findViewById(R.id.imageView5);
        titleText       = (TextView) findViewById(R.id.textView9);
        priceText       = (TextView) findViewById(R.id.hrg_d);
        buyButton       = (Button) findViewById(R.id.btnBeli);
        infoText        = (TextView) findViewById(R.id.textView11);
        // The list uses the platform id android.R.id.list, so the layout must declare it under
        // that id.
        listView        = (ListView) findViewById(android.R.id.list);
        emptyText       = (TextView) findViewById(R.id.data_kosong);

        // Runs before the click listener is set; the listener reads kode from each row's view, so
        // it does not depend on the cursor.
        loadTagihanList();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick (AdapterView<?> parent, View view, int masterPosition, long id)
            {
                Intent intent;
                // The code is parsed from the text shown in the row's tv_kode view, so kode must
                // be integer text, or parseInt throws.
                int code = Integer.parseInt(((TextView) view.findViewById(R.id.tv_kode)).getText().toString());

                // Codes 0 to 6 each open a different screen, for example kode 2 opens TagihanAir;
                // any other code returns without starting anything.
                switch (code)
                {
                    case 0:
                        intent = new Intent(Tagihan.this, LoketTagihan.class);
                        break;
                    case 1:
                        intent = new Intent(Tagihan.this, TagihanListrik.class);
                        break;
                    case 2:
                        intent = new Intent(Tagihan.this, TagihanAir.class);
                        break;
                    case 3:
                        intent = new Intent(Tagihan.this, TagihanBpjs.class);
                        break;
                    case 4:
                        intent = new Intent(Tagihan.this, TagihanTlp.class);
                        break;
                    case 5:
                        intent = new Intent(Tagihan.this, TagihanSpeedy.class);
                        break;
                    case 6:
                        intent = new Intent(Tagihan.this, TelcoPasca.class);
                        break;
                    default:
                        return;
                }

                startActivity(intent);
            }
        });

        loadProfile();
    }

    /**
     * Returns true without adding items, so this screen's options menu has none of its own.
     */
    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        int id = item.getItemId();

        // The action_settings item opens the drawer instead of a settings screen.
        if (id == R.id.action_settings)
        {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // refresh profile and balance
        loadProfile();
    }

    /**
     * Both helpers are closed before super.onDestroy(); closing dbOpenHelper also closes the
     * shared database, so nothing may query it after this.
     */
    @Override
    protected void onDestroy() {
        sqlHelper.close();
        dbOpenHelper.close();
        super.onDestroy();
    }
}
