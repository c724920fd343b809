/*
 * Shows the transaction lines behind one entry of a balance-mutation recap, and opens a receipt
 * copy or detail screen for any line the user taps. onCreate sets up the drawer, the header and
 * the list. It fills the merchant's photo, name, phone and balance from local storage, copies the
 * recap entry's fields from the launching intent into header labels, prunes old local history rows
 * and then calls loadMutasi. loadMutasi posts the transaction number and the old or new mode to
 * the recap-detail endpoint and fills dataList, which HistoryDetailAdapter displays. The list's
 * click listener reads the tapped row's TextViews and, by product or product type, either builds
 * receipt text for MutasiTransaksiDetail or passes raw fields to MutasiPlsDetail,
 * MutasiTagihanDetail or MutasiTagihanDetailBpjs. The drawer handler routes to other screens and
 * gates top-up and transfer on the account's upgrade status.
 */
package lpi.myboss.Riwayat;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import app.history.HistoryDetailAdapter;
import app.history.HistoryItem;
import app.network.TpRequest;
import app.solrilin.api.CircleTransform;
import maintenance.MaintenanceChecker;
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
import lpi.myboss.Riwayat.Mutasi.Pulsa.MutasiPlsDetail;
import lpi.myboss.Riwayat.Mutasi.Pulsa.MutasiTagihanDetail;
import lpi.myboss.Riwayat.Mutasi.Pulsa.MutasiTagihanDetailBpjs;
import lpi.myboss.Setting.DokumenKesepahaman.DokumenKesepahaman;
import lpi.myboss.Setting.DokumenUpdate;
import lpi.myboss.Setting.Setting;
import lpi.myboss.Setting.UserAccount.UserAccount;
import lpi.myboss.Setting.UserAccount.UserAccountUpdate;
import lpi.myboss.Support.Support;
import lpi.myboss.Transfer.TransferMenu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the drawer's item listener, registered in onCreate. The network callback
 * and the click listeners share state through fields: mode and endpoint feed each request,
 * dataList is the one list every adapter displays, and adapter stays null until the first
 * non-empty response arrives.
 */
public class RiwayatTPMutasiRekapDetil extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
{

    /* Instance */
    DatabaseHelper dbHelper;
    /**
     * Database from dbHelper. It is opened in onCreate before loadProfile and deleteOldHistory
     * query it, and its helper is closed in onDestroy.
     */
    SQLiteDatabase database;
    /**
     * Created in onCreate before the first loadMutasi. The empty-result branch of the response
     * callback and several receipt builders (number and balance formatting) call it.
     */
    MerchantHelper helper;
    /**
     * In this class the store is only opened in onCreate and closed in onDestroy.
     */
    private DataSyncHelper preferenceStore;
    /**
     * Kept as fields, but each cursor is closed in its own finally block in loadProfile, so
     * neither stays open after that method returns, even when a query throws.
     */
    Cursor settingCursor, saldoCursor;
    /**
     * Holds the dialog from the most recent showLoading call. dismissLoading closes only this one.
     */
    Dialog progressDialog;

    /* Widget */
    DrawerLayout drawerLayout;
    /**
     * The two mode choices. onCheckboxClicked unchecks the other button when one is tapped, and
     * the submit listener reads both to decide which mode is sent.
     */
    RadioButton oldRadio, newRadio;
    Button submitButton;
    ImageView profileImage;
    TextView namaText, hpText, emptyText, saldoText;
    EditText dateInput;

    /* Value */
    String nama, hp, pin, namaToko, alamatToko, saldo, transactionNo, productName, dataCount, dataType, tokoPrice, mutasiType, customerNo;
    /**
     * Sent as the tipe request parameter. The "new" default is replaced in onCreate by the
     * data_tipe_mutasi extra before the first request, and on each submit by the radio state.
     */
    String mode = "new";
    /**
     * Every assignment in this class, here, in onCheckboxClicked and in the submit listener, uses
     * the same recap-detail URL. In a request, only mode tells old and new apart.
     */
    String endpoint = MerchantHelper.replaceBaseUrl(this, MerchantHelper.mutationRecapDetailUrl);
    String logTag = "TPMutasi";

    /**
     * Both are recreated on each showDatePicker call. The listener formats through the dateFormat
     * field, so it uses whichever formatter was set most recently.
     */
    private DatePickerDialog datePicker;
    private SimpleDateFormat dateFormat;
    /**
     * Both hold dd/MM/yyyy text and are set by setDefaultDate and by the picker. Only a single day
     * is ever chosen, so dateRange always repeats one date on both sides of " - ".
     */
    String dateRange, selectedDate;
    ListView listView;

    /**
     * Null until the first response with rows. loadMutasi, the empty-result branch and the date
     * field check it before notifying, so notifyDataSetChanged is never called on a missing
     * adapter.
     */
    HistoryDetailAdapter adapter;
    /**
     * The same list object is handed to every new HistoryDetailAdapter, so clearing it and
     * notifying empties whatever is on screen. Rows are added only in the success callback.
     */
    List<HistoryItem> dataList = new ArrayList<>();

    /**
     * Fills the header from local storage: the picture from the tabel_setting row with kode
     * foto_profil, the balance from the row with kode saldo, and name and phone through
     * MerchantHelper. It needs database, profileImage, namaText, hpText and saldoText assigned
     * first, which onCreate does before calling it. A failure while reading the picture is only
     * logged and leaves the view as it was.
     */
    private void loadProfile()
    {
        Log.d("SID", "RUN");
        try
        {
            settingCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            // On an empty result moveToFirst returns false without throwing. getCount then sends
            // control to the default-picture branch.
            settingCursor.moveToFirst();
            if (settingCursor.getCount() > 0)
            {
                // Column 7 holds the stored image bytes. A null there means no picture was saved,
                // and the bundled default is shown instead.
                if (!settingCursor.isNull(7))
                {
                    Log.d("SID", "c_foto is not Null");
                    byte[] bytes = settingCursor.getBlob(7);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    profileImage.setImageBitmap(toCircle(bitmap));

                    try
                    {
                        // Only when a local picture exists is the online photo also requested.
                        // Picasso loads it asynchronously and replaces the local bitmap when it
                        // arrives, or shows image_ppc if loading fails. A url containing neither
                        // substring is only logged. If url is null, the contains call throws into
                        // the catch below, which also only logs.
                        String url = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + url);
                        if (url.contains("tokopintar") || url.contains("bersama"))
                        {
                            Picasso
                                    .get()
                                    .load(MerchantHelper.replaceBaseUrl(RiwayatTPMutasiRekapDetil.this, url))
                                    .transform(new CircleTransform())
                                    .error(R.drawable.image_ppc)
                                    .into(profileImage);
                        } else
                        {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + url);
                        }
                    }catch (Exception e)
                    {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                } else
                {
                    Log.d("SID", "c_foto isNull");
                    // The default bitmap goes through toCircle too, so all three outcomes show a
                    // round picture.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    profileImage.setImageBitmap(toCircle(bitmap));
                }
            } else
            {
                Log.d("SID", "c_foto<0");
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                profileImage.setImageBitmap(toCircle(bitmap));
            }

        } catch (Exception e)
        {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally
        {
            if (settingCursor != null) settingCursor.close();
        }

        try
        {
            // Column 1 of the saldo row is read as text. With no such row, saldo keeps its earlier
            // value, which is null the first time and makes the method return before formatting.
            saldoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            saldoCursor.moveToFirst();
            if (saldoCursor.getCount() > 0)
            {
                Log.d("SID", "saldo>0");
                saldo = saldoCursor.getString(1);
            }
        } catch (Exception e)
        {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally
        {
            if (saldoCursor != null) saldoCursor.close();
        }

        // These values stay in fields. The electricity receipt builder later overwrites nama with
        // a customer name, but namaText already holds the value set here, so the header is
        // unaffected.
        nama = MerchantHelper.getDatabaseString(this, "nama");
        hp = MerchantHelper.getDatabaseString(this, "hp");
        pin = MerchantHelper.getDatabaseString(this, "pin");
        namaToko = MerchantHelper.getDatabaseString(this, "nama_toko");
        alamatToko = MerchantHelper.getDatabaseString(this, "alamat_toko");

        namaText.setText(nama);
        hpText.setText(hp);

        // With no saldo row saldo is still null and the balance text is left as it is. Otherwise
        // it must hold a numeric string, as parseDouble throws outside any try. Locale.US gives comma grouping and the default
        // number format keeps at most three decimals. For example, 1234567.5 shows "Rp.
        // 1,234,567.5" and 1234.5678 shows "Rp. 1,234.568".
        if (saldo == null) return;
        double saldoValue = Double.parseDouble(saldo);
        DecimalFormat formatter = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
        String money = "Rp. " + formatter.format(saldoValue);
        saldoText.setText(money);
    }

    /**
     * Starts the date field on today in dd/MM/yyyy, with a two-digit day and month and a
     * four-digit year. fromDate and toDate come from two separate Date objects, so dateRange
     * repeats today's date on both sides. This runs before the first request.
     */
    private void setDefaultDate()
    {
        String fromDate = (new SimpleDateFormat("dd/MM/yyyy", Locale.US)).format(new Date());
        String toDate = (new SimpleDateFormat("dd/MM/yyyy", Locale.US)).format(new Date());
        dateInput.setText(fromDate);
        dateRange = fromDate + " - " + toDate;
        selectedDate = fromDate;
    }

    /**
     * Opens a calendar dialog on today. Calendar.get(1), get(2) and get(5) read the YEAR, MONTH
     * and DAY_OF_MONTH fields. On selection, the chosen day becomes selectedDate, both ends of
     * dateRange and the date field's text. Picking a date does not reload the list; the user has
     * to press submit.
     */
    private void showDatePicker()
    {
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        final Calendar tempDate = Calendar.getInstance();
        datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePicker view, int year, int month, int day)
            {
                Calendar newDate = Calendar.getInstance();
                // The picker reports a zero-based month, the same convention Calendar.set expects,
                // so it is passed through unchanged and formats back to the chosen day.
                newDate.set(year, month, day);
                String startDate = dateFormat.format(newDate.getTime());
                String endDate = dateFormat.format(newDate.getTime());

                selectedDate = dateFormat.format(newDate.getTime());

                dateRange = startDate + " - " + endDate;
                dateInput.setText(dateFormat.format(newDate.getTime()));
            }
        }, tempDate.get(1), tempDate.get(2), tempDate.get(5));
        datePicker.show();
    }

    /**
     * Requests the detail lines of the recap entry transactionNo in the current mode and shows
     * them. The list is emptied and a blocking loading dialog is shown first, and both callbacks
     * dismiss that dialog. Rows are built only when status is OK. Each JSON row becomes a
     * HistoryItem, and a fresh adapter over dataList is attached.
     */
    private void loadMutasi()
    {
        // Clearing before the request means an earlier result is never left visible while a new
        // one loads or after the new one fails.
        if (adapter != null)
        {
            Log.d(logTag, "adapter != null");
            dataList.clear();
            adapter.notifyDataSetChanged();
        } else
        {
            Log.d(logTag, "adapter == null");
        }

        showLoading();

        // Identity, device and PIN values come from MerchantHelper's stored merchant data. tipe
        // carries mode, and noTrans carries the entry number from the launching intent.
        HashMap<String, String> params = new HashMap();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        params.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        params.put("guid", MerchantHelper.getUniqueId(this, "-"));
        params.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        params.put("tipe", mode);
        params.put("noTrans", transactionNo);
        params.put("appVersion", "3.0.250219.0");

        TpRequest.send(this, endpoint, params,
                MerchantHelper.getMerchantData(this, "tn"), "NULL",
                new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                RiwayatTPMutasiRekapDetil.this.dismissLoading();
                try {
                    // Only status OK fills the list. Any other status shows a toast and leaves the
                    // list empty from the clear above. A response without a status or message key
                    // throws JSONException, which is only printed.
                    if (response.getString("status").equals("OK")) {
                        Log.d("MUTASI", "Mutasi Data" + response.toString());
                        RiwayatTPMutasiRekapDetil.this.dismissLoading();
                        JSONArray raw = response.getJSONArray("message");

                        // An empty message array is the no-data case, handled by the else branch
                        // with a hint alert.
                        if (raw.length() != 0) {
                            for (int i = 0; i < raw.length(); i++) {
                                // Each row has its own try. A row missing any key read below
                                // throws JSONException at that getString and is skipped, while the
                                // other rows are still added. For example, if the third of five
                                // rows lacks denom, four items are shown.
                                try {
                                    JSONObject res = raw.getJSONObject(i);

                                    // Rows for product HPLNPASCA are logged in full. Otherwise
                                    // they are built exactly like every other row.
                                    if (res.getString("nama_product").equals("HPLNPASCA")) {
                                        Log.d("MUTASI", "Mutasi " + res.toString());
                                    }

                                    HistoryItem item = new HistoryItem();
                                    item.setReference(res.getString("no_trans"));
                                    item.setType(res.getString("tipe"));
                                    item.setPrice(res.getString("harga"));
                                    item.setStorePrice(res.getString("harga_toko"));
                                    item.setBalance(res.getString("saldo_akhir"));
                                    item.setTransactionNo(res.getString("data_01"));
                                    item.setStatusCode(res.getString("status_code"));
                                    item.setSerialNumber(res.getString("serial_number"));
                                    item.setSenderPhone(res.getString("no_pelanggan"));
                                    item.setMonthCount(res.getString("jumlah_bulan"));
                                    item.setBillingPeriod(res.getString("periode_tagihan"));
                                    item.setAdminFee(res.getString("admin"));
                                    item.setTotalPayment(res.getString("total_bayar"));
                                    item.setCustomerNo(res.getString("cust_no_pengirim"));
                                    item.setProduct(res.getString("nama_product"));
                                    item.setDate(res.getString("custom_tanggal"));
                                    item.setStatusDescription(res.getString("status_description"));
                                    item.setTraceCode(res.getString("trace_code"));
                                    item.setCustomerName(res.getString("nama_pelanggan"));
                                    item.setProviderName(res.getString("nama_provider"));
                                    item.setProductType(res.getString("tipe_product"));
                                    item.setDenomination(res.getString("denom"));
                                    item.setPowerTariff(res.getString("tarif_daya"));
                                    item.setSenderName(res.getString("cust_nama_pengirim"));
                                    item.setDestinationNo(res.getString("no_penerima"));
                                    item.setReceiverName(res.getString("cust_nama_penerima"));
                                    item.setSenderStore(res.getString("cust_toko_pengirim"));
                                    item.setReceiverStore(res.getString("cust_toko_penerima"));

                                    RiwayatTPMutasiRekapDetil.this.dataList.add(item);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A new adapter is built on every successful load instead of reusing
                            // the old one. It wraps the same dataList, so the shared-list clearing
                            // elsewhere keeps working.
                            adapter = new HistoryDetailAdapter(RiwayatTPMutasiRekapDetil.this, dataList);
                            listView.setAdapter(adapter);
                            emptyText.setVisibility(View.INVISIBLE);
                        } else {
                            // The hint points to the other mode. Old suggests checking the new
                            // mutation, and new suggests the old one. With neither radio checked,
                            // no alert appears.
                            emptyText.setVisibility(View.VISIBLE);

                            if (oldRadio.isChecked()) {
                                helper.showTitledAlert(
                                        "Tidak Ada Data",
                                        "Transaksi tidak ditemukan silahkan coba cek mutasi baru");
                            } else if (newRadio.isChecked()) {
                                helper.showTitledAlert(
                                        "Tidak Ada Data",
                                        "Transaksi tidak ditemukan silahkan coba cek mutasi lama");
                            }

                            // dataList is already empty at this point, because items are added
                            // only where an adapter is also created. This only refreshes an
                            // adapter left over from an earlier load.
                            if (adapter != null) {
                                Log.d(RiwayatTPMutasiRekapDetil.this.logTag, "adapter != null");
                                dataList.clear();
                                adapter.notifyDataSetChanged();
                            } else {
                                Log.d(RiwayatTPMutasiRekapDetil.this.logTag, "adapter == null");
                            }
                        }
                    } else {
                        Toast.makeText(RiwayatTPMutasiRekapDetil.this,
                                "Gagal request Data.",
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject response) {
                RiwayatTPMutasiRekapDetil.this.dismissLoading();

                try {
                    if (response.getString("status").equals("ERR")) {
                        String message = response.getString("message");

                        if (message.contains("["))
                        {
                            JSONArray messageArray = new JSONArray(message);

                            MerchantHelper dlh = new MerchantHelper(RiwayatTPMutasiRekapDetil.this);
                            dlh.showErrorArray(messageArray);
                        } else
                        {

                            Toast.makeText(RiwayatTPMutasiRekapDetil.this, message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(RiwayatTPMutasiRekapDetil.this, "Error with code ###", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Reached when status is missing or when a message containing "[" is not a
                    // valid array. optString returns an empty string for a missing message, so the
                    // toast can be blank.
                    e.printStackTrace();
                    Toast.makeText(RiwayatTPMutasiRekapDetil.this.getApplicationContext(), response.optString("message"), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Shows a dialog with the start_loading layout that cannot be cancelled by back or by an
     * outside tap, so the screen waits for dismissLoading. Each call makes a new dialog and
     * overwrites progressDialog. Any exception while building or showing it is swallowed, and the
     * caller still sends its request.
     */
    private void showLoading()
    {
        try
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            View popupView = inflater.inflate(R.layout.start_loading,
                    null);
            progressDialog = new Dialog(this,
                    R.style.ThemeCustomDialog2);

            progressDialog.setContentView(popupView);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        catch (Exception e){}
    }
    /**
     * Dismisses only the dialog held in progressDialog. If showLoading never assigned one, the
     * NullPointerException is caught and ignored.
     */
    private void dismissLoading()
    {
        try
        {
            progressDialog.dismiss();
        }
        catch (Exception e){}
    }

    /**
     * Sets the stored session value msst to the text "null", opens LoginActivity and finishes this
     * screen. Only status "session" adds a toast first; "logout" and any other value go straight
     * to login. In this class it is called only from the logout confirmation.
     */
    private void resetSession(String status)
    {
        String sLogs;
        sLogs = MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);
        Intent intent;
        if (status.equals("logout")) {

        } else {
            if (status.equals("session")) {
                Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
            }
        }

        intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Adds no items of its own and returns the superclass result.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Click handler bound from the layout. It acts only for the btn_home view, opening
     * MainActivity and finishing this screen so that back does not return here.
     */
    public void Home(View view)
    {
        if (view.getId() == R.id.btn_home)
        {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Handles drawer taps with a chain of id checks. Home, profile, notifications, settings,
     * transaction history and agents finish this screen after starting the next one. Documents,
     * point mutation, recap, price list, orders, status check, FAQ and the four purchase views
     * keep it on the back stack. Favorite and deptrans do nothing, and mutasi only closes the
     * drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        boolean dialogShown = false;
        JSONObject Json = new JSONObject();

        // home_internal is read on every tap. If reading fails, an alert is shown but handling
        // still continues with the empty JSONObject created above, which the top-up and transfer
        // checks then use.
        try
        {
            Json = JsonFileUtil.readJsonFile(this, "home_internal");

        } catch (Exception e)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }

        Intent intent;
        int id = item.getItemId();
        if (id == R.id.nav_home)
        {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);

            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else
        {
            if (id == R.id.nav_profile)
            {
                intent = new Intent(this, UserAccount.class);
                startActivity(intent);

                drawerLayout.closeDrawer(GravityCompat.START);
                finish();
            } else
            {
                if (id == R.id.nav_notif)
                {
                    intent = new Intent(this, Notifications.class);
                    startActivity(intent);

                    drawerLayout.closeDrawer(GravityCompat.START);
                    finish();
                } else
                {
                    if (id == R.id.nav_doc)
                    {
                        intent = new Intent(this, DokumenUpdate.class);
                        startActivity(intent);

                        drawerLayout.closeDrawer(GravityCompat.START);
                    } else
                    {
                        if (id == R.id.nav_ksp)
                        {
                            intent = new Intent(this, DokumenKesepahaman.class);
                            startActivity(intent);

                            drawerLayout.closeDrawer(GravityCompat.START);
                        } else
                        {
                            if (id == R.id.nav_favorite)
                            {

                            } else
                            {
                                if (id == R.id.nav_pengaturan)
                                {
                                    intent = new Intent(this, Setting.class);
                                    startActivity(intent);

                                    drawerLayout.closeDrawer(GravityCompat.START);
                                    finish();
                                } else
                                {
                                    // status_upgrade of the first CUSTOMER entry decides the
                                    // outcome. Approved, or any value not listed, opens
                                    // TopupVirtualAccount with jenis_data manual_topup. Proses and
                                    // reject show a non-cancelable alert instead. Any exception in
                                    // the lookup also opens top-up directly. The lookup is
                                    // repeated for each comparison and for the message.
                                    if (id == R.id.nav_topup)
                                    {
                                        try {
                                            if (JsonFileUtil.findDetailArray(this, Json, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved"))
                                            {
                                                intent = new Intent(this, TopupVirtualAccount.class);
                                                intent.putExtra("jenis_data", "manual_topup");
                                                startActivity(intent);
                                            } else if (JsonFileUtil.findDetailArray(this, Json, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses"))
                                            {
                                                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                                                alertDialog.setCancelable(false);
                                                alertDialog.setTitle("Layanan Tidak Aktif");
                                                try
                                                {
                                                    // pesan_upgrade from the same entry is preferred. If
                                                    // reading it throws, the fixed waiting text is shown
                                                    // instead.
                                                    alertDialog.setMessage(JsonFileUtil.findDetailArray(this, Json, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                                                } catch (Exception e)
                                                {
                                                    alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                                                }
                                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        dialog.dismiss();
                                                    }
                                                });

                                                alertDialog.show();
                                                dialogShown = true;

                                            } else if (JsonFileUtil.findDetailArray(this, Json, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject"))
                                            {
                                                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                                                alertDialog.setCancelable(false);
                                                alertDialog.setTitle("Layanan Tidak Aktif");
                                                try
                                                {
                                                    alertDialog.setMessage(JsonFileUtil.findDetailArray(this, Json, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                                                } catch (Exception e)
                                                {
                                                    alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                                                }
                                                // Ya opens UserAccountUpdate as a new upgrade
                                                // request, with tipe and req_data "0" and
                                                // description "-" passed as fixed values. Tidak only
                                                // closes the alert.
                                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        dialog.dismiss();

                                                        Intent intent = new Intent(RiwayatTPMutasiRekapDetil.this, UserAccountUpdate.class);
                                                        intent.putExtra("tipe", "0");
                                                        intent.putExtra("title", "Pengajuan Upgrade");
                                                        intent.putExtra("description", "-");
                                                        intent.putExtra("req_data", "0");
                                                        startActivity(intent);
                                                    }
                                                });
                                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener()
                                                {
                                                    public void onClick(DialogInterface dialog, int which)
                                                    {
                                                        dialog.dismiss();
                                                    }
                                                });
                                                alertDialog.show();
                                                dialogShown = true;
                                            } else
                                            {
                                                intent = new Intent(this, TopupVirtualAccount.class);
                                                intent.putExtra("jenis_data", "manual_topup");
                                                startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            intent = new Intent(this, TopupVirtualAccount.class);
                                            intent.putExtra("jenis_data", "manual_topup");
                                            startActivity(intent);
                                        }

                                        // dialogShown keeps this screen alive while an alert is
                                        // showing, because finishing would close the activity that
                                        // owns the alert. Otherwise the screen finishes once the
                                        // next one has started.
                                        drawerLayout.closeDrawer(GravityCompat.START);
                                        if (!dialogShown) finish();
                                    } else
                                    {
                                        // Uses the same upgrade gate as top-up, with TransferMenu
                                        // as the target and no extras. The proses and reject
                                        // alerts, the fallback on exceptions and the dialogShown
                                        // rule all match the top-up branch.
                                        if (id == R.id.nav_transfer)
                                        {
                                            try
                                            {
                                                if (JsonFileUtil.findDetailArray(this, Json, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved"))
                                                {
                                                    intent = new Intent(this, TransferMenu.class);
                                                    startActivity(intent);
                                                } else if (JsonFileUtil.findDetailArray(this, Json, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses"))
                                                {
                                                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                                                    alertDialog.setCancelable(false);
                                                    alertDialog.setTitle("Layanan Tidak Aktif");
                                                    try
                                                    {
                                                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this, Json, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                                                    } catch (Exception e)
                                                    {
                                                        alertDialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                                                    }
                                                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener()
                                                    {
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            dialog.dismiss();
                                                        }
                                                    });

                                                    alertDialog.show();
                                                    dialogShown = true;

                                                } else if (JsonFileUtil.findDetailArray(this, Json, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject"))
                                                {
                                                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                                                    alertDialog.setCancelable(false);
                                                    alertDialog.setTitle("Layanan Tidak Aktif");
                                                    try
                                                    {
                                                        alertDialog.setMessage(JsonFileUtil.findDetailArray(this, Json, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                                                    } catch (Exception e)
                                                    {
                                                        alertDialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                                                    }
                                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener()
                                                    {
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            dialog.dismiss();

                                                            Intent intent = new Intent(RiwayatTPMutasiRekapDetil.this, UserAccountUpdate.class);
                                                            intent.putExtra("tipe", "0");
                                                            intent.putExtra("title", "Pengajuan Upgrade");
                                                            intent.putExtra("description", "-");
                                                            intent.putExtra("req_data", "0");
                                                            startActivity(intent);
                                                        }
                                                    });
                                                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener()
                                                    {
                                                        public void onClick(DialogInterface dialog, int which)
                                                        {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                                    alertDialog.show();
                                                    dialogShown = true;
                                                } else
                                                {
                                                    intent = new Intent(this, TransferMenu.class);
                                                    startActivity(intent);
                                                }
                                            } catch (Exception e)
                                            {
                                                intent = new Intent(this, TransferMenu.class);
                                                startActivity(intent);
                                            }
                                            drawerLayout.closeDrawer(GravityCompat.START);
                                            if (!dialogShown) finish();
                                        } else
                                        {
                                            if (id == R.id.nav_transaksi)
                                            {
                                                intent = new Intent(this, RiwayatTPTransaksi.class);
                                                startActivity(intent);

                                                drawerLayout.closeDrawer(GravityCompat.START);
                                                finish();
                                            } else
                                            {
                                                if (id == R.id.nav_mutasi)
                                                {
                                                    drawerLayout.closeDrawer(GravityCompat.START);
                                                } else if (id == R.id.nav_mutasi_point)
                                                {
                                                    intent = new Intent(this, RewardPointMutasi.class);
                                                    intent.putExtra("tipe", "POINT DISPLAY");
                                                    intent.putExtra("data_point", "point_dsp");
                                                    startActivity(intent);

                                                    drawerLayout.closeDrawer(GravityCompat.START);
                                                } else
                                                {
                                                    if (id == R.id.nav_mutasi_rekap)
                                                    {
                                                        intent = new Intent(this, RiwayatTPMutasiRekap.class);
                                                        startActivity(intent);

                                                        drawerLayout.closeDrawer(GravityCompat.START);
                                                    } else if (id == R.id.nav_pricelist)
                                                    {
                                                        intent = new Intent(this, PriceList.class);
                                                        startActivity(intent);

                                                        drawerLayout.closeDrawer(GravityCompat.START);
                                                    } else if (id == R.id.nav_deptrans)
                                                    {

                                                    } else if (id == R.id.nav_solrilin_transaksi)
                                                    {
                                                        // The four purchase items share PurchaseActivity and
                                                        // differ only in the purchase_view extra. They close
                                                        // every drawer with closeDrawers rather than only
                                                        // the start one.
                                                        intent = new Intent(this, PurchaseActivity.class);
                                                        intent.putExtra("purchase_view", "purchase_transaction");
                                                        startActivity(intent);

                                                        drawerLayout.closeDrawers();
                                                    }
                                                    else if (id == R.id.nav_solrilin_delivery)
                                                    {
                                                        intent = new Intent(this, PurchaseActivity.class);
                                                        intent.putExtra("purchase_view", "purchase_delivery");
                                                        startActivity(intent);

                                                        drawerLayout.closeDrawers();
                                                    } else if (id == R.id.nav_solrilin_confirm_chat)
                                                    {
                                                        intent = new Intent(this, PurchaseActivity.class);
                                                        intent.putExtra("purchase_view", "purchase_confirm");
                                                        startActivity(intent);

                                                        drawerLayout.closeDrawers();
                                                    } else if (id == R.id.nav_pesanan)
                                                    {
                                                        intent = new Intent(this, DaftarOrder.class);
                                                        startActivity(intent);
                                                        drawerLayout.closeDrawer(GravityCompat.START);
                                                    }
                                                    else if (id == R.id.nav_solrilin_admin)
                                                    {
                                                        intent = new Intent(this, PurchaseActivity.class);
                                                        intent.putExtra("purchase_view", "purchase_admin");
                                                        startActivity(intent);

                                                        drawerLayout.closeDrawers();
                                                    } else
                                                    {
                                                        if (id == R.id.nav_check)
                                                        {
                                                            intent = new Intent(this, RiwayatCheckStatus.class);
                                                            startActivity(intent);

                                                            drawerLayout.closeDrawer(GravityCompat.START);
                                                        } else
                                                        {
                                                            if (id == R.id.nav_agent)
                                                            {
                                                                intent = new Intent(this, AgentMaps.class);
                                                                startActivity(intent);

                                                                drawerLayout.closeDrawer(GravityCompat.START);
                                                                finish();
                                                            } else
                                                            {
                                                                if (id == R.id.nav_faq)
                                                                {
                                                                    intent = new Intent(this, Support.class);
                                                                    startActivity(intent);

                                                                    drawerLayout.closeDrawer(GravityCompat.START);
                                                                } else
                                                                {
                                                                    if (id == R.id.logout)
                                                                    {

                                                                        // Asks for confirmation first, and only Ya calls
                                                                        // resetSession. Because the builder is cancelable,
                                                                        // back or an outside tap dismisses the question and
                                                                        // the session is kept.
                                                                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                                                                        builder.setCancelable(true);
                                                                        builder.setMessage("Apakah anda yakin logout dari aplikasi?");
                                                                        builder.setPositiveButton("Ya", new DialogInterface.OnClickListener()
                                                                        {
                                                                            public void onClick(DialogInterface dialog, int id)
                                                                            {
                                                                                resetSession("logout");
                                                                            }
                                                                        });

                                                                        builder.setNegativeButton("Tidak", new DialogInterface.OnClickListener()
                                                                        {
                                                                            public void onClick(DialogInterface dialog, int id)
                                                                            {
                                                                                dialog.dismiss();
                                                                            }
                                                                        });

                                                                        AlertDialog alertDialog = builder.show();

                                                                        drawerLayout.closeDrawer(GravityCompat.START);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // By now the drawer has been closed again through a fresh lookup of drawer_layout. This
        // also covers favorite and deptrans, which close nothing themselves. Returning true marks
        // the tapped item as handled.
        return true;
    }


    /**
     * Layout click handler for the two radio buttons. Each tap unchecks the other button, so only
     * the tapped one stays checked, and sets mode for the next request. Nothing reloads until
     * submit is pressed, and submit reads the radio state again anyway.
     */
    public void onCheckboxClicked(View view)
    {
        int id = view.getId();
        if (id == R.id.cbLama)
        {
            newRadio.setChecked(false);
            endpoint = MerchantHelper.replaceBaseUrl(this, MerchantHelper.mutationRecapDetailUrl);
            mode = "old";
            Log.d("RButton", "onCheck " + mode);
        } else if (id == R.id.cbBaru)
        {
            oldRadio.setChecked(false);
            endpoint = MerchantHelper.replaceBaseUrl(this, MerchantHelper.mutationRecapDetailUrl);
            mode = "new";
            Log.d("RButton", "onCheck " + mode);
        }
    }

    private void deleteOldHistory()
    {
        // date keeps the time, but SQLite's date() with the '-3 day' modifier returns only the
        // yyyy-MM-dd part. When datetime is stored as text in the same format, a value on the
        // cutoff day with any time sorts above the bare day string, because it is longer and
        // shares the same prefix. Rows from the cutoff day therefore stay, and only earlier days
        // are removed.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        Log.d("TIMEDATE", "date now - " + date);
        String delete = "DELETE FROM tabel_riwayat WHERE datetime <= date('" + date +"','-3 day')";
        String deletePulsa = "DELETE FROM tabel_riwayat_pulsa WHERE datetime <= date('" + date +"','-3 day')";
        String deleteTagihan = "DELETE FROM tabel_riwayat_tagihan WHERE datetime <= date('" + date +"','-3 day')";
        String deleteM2M = "DELETE FROM tabel_riwayat_m2m WHERE datetime <= date('" + date +"','-3 day')";

        // The four deletes run one after another on the calling thread. When called from onCreate,
        // that is the main thread, before the first load starts.
        database.execSQL(delete);
        database.execSQL(deletePulsa);
        database.execSQL(deleteTagihan);
        database.execSQL(deleteM2M);
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size in which everything outside the inscribed
     * oval is transparent. A non-square input gives an ellipse: a 200 by 100 image yields an oval
     * 200 wide and 100 high. The input bitmap is recycled, so callers must not draw it again.
     */
    private Bitmap toCircle(Bitmap bitmap)
    {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int color = -65536;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // The canvas starts fully transparent and the oval is drawn as a mask. SRC_IN then keeps
        // the source pixels only where the oval has alpha, so the oval's colour never shows; only
        // its coverage matters.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return output;
    }

    /**
     * The order of steps matters. Views are found before loadProfile writes into them, the
     * database is opened before loadProfile and deleteOldHistory use it, helper exists before any
     * response can call it, and the intent extras set transactionNo and mode before the closing
     * loadMutasi sends them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.riwayat_main_mutasi_rekap_list);
        new MaintenanceChecker(this).checkMaintenance();

        helper = new MerchantHelper(this);
        helper.addSessionTime();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation icon to the drawer, and syncState draws the
        // icon for the drawer's current state.
        androidx.appcompat.app.ActionBarDrawerToggle toggle = new androidx.appcompat.app.ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        androidx.appcompat.app.ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater mInflater = getLayoutInflater();

        View mCustomView = mInflater.inflate(R.layout.my_action_bar, null);
        // The custom my_action_bar view replaces the title. With DISPLAY_SHOW_CUSTOM as the only
        // option, the custom view is what the bar shows.
        mActionBar.setCustomView(mCustomView);
        mActionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        profileImage = (ImageView) findViewById(R.id.imageView_round);
        namaText = (TextView) findViewById(R.id.textView2);
        hpText = (TextView) findViewById(R.id.textView3);
        saldoText = (TextView) findViewById(R.id.textView4);
        dateInput = (EditText) findViewById(R.id.editText2);
        listView = (ListView) findViewById(android.R.id.list);
        emptyText = (TextView) findViewById(R.id.data_kosong);
        oldRadio = (RadioButton) findViewById(R.id.cbLama);
        newRadio = (RadioButton) findViewById(R.id.cbBaru);
        submitButton = (Button) findViewById(R.id.btn_submit);
        // New is checked by default, but the first request sends the mode from the intent. The
        // radios and the mode sent at launch can therefore differ until submit is pressed.
        newRadio.setChecked(true);
        oldRadio.setChecked(false);
        dbHelper = new DatabaseHelper(this);
        preferenceStore = new DataSyncHelper(this);
        preferenceStore.open();
        database = dbHelper.getReadableDatabase();

        loadProfile();

        customerNo = MerchantHelper.getMerchantData(this, "idm");

        // transactionNo is the recap entry whose lines are loaded. Without the extra it stays null
        // and goes into the request parameters as null.
        transactionNo = getIntent().getStringExtra("no_trans");
        productName = getIntent().getStringExtra("data_nama_product");
        // mode comes from the intent, and mutasiType keeps a copy that is used only for the header
        // label. Later submits change mode but not the label.
        mode = getIntent().getStringExtra("data_tipe_mutasi");
        tokoPrice = getIntent().getStringExtra("data_harga_toko");
        dataCount = getIntent().getStringExtra("data_jml_data");
        dataType = getIntent().getStringExtra("data_tipe_data");
        mutasiType = mode;

        TextView product_name = (TextView) findViewById(R.id.nama_product);
        TextView harga_toko = (TextView) findViewById(R.id.harga_toko);
        TextView jml_data = (TextView) findViewById(R.id.jml_data);
        TextView tipe_data = (TextView) findViewById(R.id.tipe_data);
        TextView tipe_mutasi = (TextView) findViewById(R.id.tipe_mutasi);
        TextView no_transaksi = (TextView) findViewById(R.id.no_trans);

        // The header labels show the extras exactly as received, with no formatting, so amounts
        // appear in whatever form the previous screen sent.
        product_name.setText(productName);
        harga_toko.setText(tokoPrice);
        jml_data.setText(dataCount);
        tipe_data.setText(dataType);
        tipe_mutasi.setText(mutasiType);
        no_transaksi.setText(transactionNo);

        // Reads every field of the tapped row from its TextViews, then picks a receipt. It checks
        // product first (ePayment, M2M, 022_DISPLAY_POINT, M2M-CASBON), then tipe_product, then
        // product VOUCHER, then product_display TOPUP and MICROLENDING. The first match wins, so a
        // VOUCHER row whose tipe_product is pulsa opens the pulsa screen. A row matching none of
        // these opens nothing. Every target starts with request code 100.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String serial_number, harga, tanggal_trans, jumlah_bulan, periode_tagihan, admin, total_bayar, cust_no_pengirim, status_description, trace_code, nama_pelanggan, nama_provider, tipe_product, denom, tarif_daya, nama_pengirim, hp_penerima, nama_penerima, toko_pengirim, toko_penerima,
                        no_trans, status_code, saldo, id_pelanggan, tanggal, tipe, data_01, product_id, product, hp_pengirim;

                // Every value comes from the clicked row's TextViews, so what a receipt shows
                // depends on what HistoryDetailAdapter wrote into them.
                trace_code = ((TextView) view.findViewById(R.id.trace_code)).getText().toString();
                harga = ((TextView) view.findViewById(R.id.harga)).getText().toString();
                Log.d("MUTASIHARGA", "0 " + harga);
                // Every "-" is removed, not just a leading sign. "-10,000" becomes "10,000", and a
                // hyphen anywhere else in the value disappears too.
                if (harga.contains("-"))
                    harga = harga.replace("-", "");
                Log.d("MUTASIHARGA", "1 " + harga);
                saldo = ((TextView) view.findViewById(R.id.saldo)).getText().toString();
                product = ((TextView) view.findViewById(R.id.product)).getText().toString();
                id_pelanggan = ((TextView) view.findViewById(R.id.id_pelanggan)).getText().toString();
                hp_pengirim = ((TextView) view.findViewById(R.id.hp_pengirim)).getText().toString();
                no_trans = ((TextView) view.findViewById(R.id.no_trans)).getText().toString();
                tanggal = ((TextView) view.findViewById(R.id.tanggal)).getText().toString();
                cust_no_pengirim = ((TextView) view.findViewById(R.id.cust_no)).getText().toString();
                tipe = ((TextView) view.findViewById(R.id.tipe)).getText().toString();
                data_01 = ((TextView) view.findViewById(R.id.data_01)).getText().toString();
                tanggal_trans = ((TextView) view.findViewById(R.id.tanggal_trans)).getText().toString();
                product_id = ((TextView) view.findViewById(R.id.product_id)).getText().toString();
                status_code = ((TextView) view.findViewById(R.id.status_code)).getText().toString();
                serial_number = ((TextView) view.findViewById(R.id.serial_number)).getText().toString();
                jumlah_bulan = ((TextView) view.findViewById(R.id.jumlah_bulan)).getText().toString();
                periode_tagihan = ((TextView) view.findViewById(R.id.periode_tagihan)).getText().toString();
                admin = ((TextView) view.findViewById(R.id.admin)).getText().toString();
                total_bayar = ((TextView) view.findViewById(R.id.total_bayar)).getText().toString();
                cust_no_pengirim = ((TextView) view.findViewById(R.id.cust_no_pengirim)).getText().toString();
                status_description = ((TextView) view.findViewById(R.id.status_description)).getText().toString();
                trace_code = ((TextView) view.findViewById(R.id.trace_code)).getText().toString();
                nama_pelanggan = ((TextView) view.findViewById(R.id.nama_pelanggan)).getText().toString();
                nama_provider = ((TextView) view.findViewById(R.id.nama_provider)).getText().toString();
                tipe_product = ((TextView) view.findViewById(R.id.tipe_product)).getText().toString();
                denom = ((TextView) view.findViewById(R.id.denom)).getText().toString();
                tarif_daya = ((TextView) view.findViewById(R.id.tarif_daya)).getText().toString();
                nama_pengirim = ((TextView) view.findViewById(R.id.nm_pengirim)).getText().toString();
                hp_penerima = ((TextView) view.findViewById(R.id.hp_penerima)).getText().toString();
                nama_penerima = ((TextView) view.findViewById(R.id.nm_penerima)).getText().toString();
                String product_display = ((TextView) view.findViewById(R.id.product_display)).getText().toString();
                toko_pengirim = ((TextView) view.findViewById(R.id.toko_pengirim)).getText().toString();
                toko_penerima = ((TextView) view.findViewById(R.id.toko_penerima)).getText().toString();

                Log.d("M2M_Mutasi", tanggal + " - " + tipe_product);

                // ePayment receipts carry a QR code. data_sfa joins serial_number and data_01 with
                // "|", and encryptWithKey turns it into the qrcode_data extra.
                if (product.equals("ePayment"))
                {
                    final String nama = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "nama");
                    final String hp = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "hp");
                    final String namaToko = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "nama_toko");
                    final String alamatToko = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "alamat_toko");

                    Log.d("TPM", "data_01 " + data_01);
                    Log.d("TPM", "serial_number ori " + serial_number);

                    String data_sfa = serial_number + "|" + data_01;
                    Log.d("TPM", "data_sfa " + data_sfa);
                    // the first four characters are not part of the payment data
                    String substring = data_sfa.substring(4, data_sfa.length());
                    String no_invoice = "";
                    String tgl_bayar = "";


                    try
                    {
                        // After the first four characters are dropped, fields are split on "|":
                        // the third token is the invoice number and the seventh is the payment
                        // date. For "x|y|INV|a|b|c|TGL", no_invoice is INV and tgl_bayar is TGL.
                        // StringTokenizer skips empty fields, so "a||b" gives two tokens and
                        // shifts every later position. Too few tokens throws
                        // NoSuchElementException, which is logged, and no receipt opens.
                        StringTokenizer parseData = new StringTokenizer(substring, "|");
                        Log.d("SFA_DATA", " data nih " + substring);
                        parseData.nextToken();
                        parseData.nextToken();
                        no_invoice = parseData.nextToken();
                        parseData.nextToken();
                        parseData.nextToken();
                        parseData.nextToken();
                        tgl_bayar = parseData.nextToken();

                        String keyCashless = "CASHLESS_KEY_PLACEHOLDER";
                        String data = data_sfa;

                        // The full data_sfa, not the shortened substring, is what gets encrypted
                        // for the QR code.
                        String enStr = MerchantHelper.encryptWithKey(data, keyCashless);


                        String dataStrukFB = "No Invoice      : " + no_invoice + "\n" +
                                "Kode Pembayaran : " + data_01 + "\n" +
                                "Tanggal Bayar   : " + tgl_bayar + "\n" +
                                "Nilai Bayar     : " + harga + "\n\n";

                        Intent detail;
                        detail = new Intent(RiwayatTPMutasiRekapDetil.this, MutasiTransaksiDetail.class);
                        detail.putExtra("nomor_transaksi", data_01);
                        detail.putExtra("tanggal", tanggal);
                        detail.putExtra("user_name", nama);
                        detail.putExtra("user_phone", hp);
                        detail.putExtra("shop_name", namaToko);
                        detail.putExtra("shop_address", alamatToko);
                        detail.putExtra("nama_struk", "                  (COPY)\n" +
                                "                 TRANSFER\n" +
                                "                 E-PAYMENT\n");
                        detail.putExtra("isi_struk", dataStrukFB);
                        detail.putExtra("footer", "               TERIMAKASIH\n" +
                                "           ATAS TRANSAKSI ANDA\n\n");
                        detail.putExtra("trx_type_product", tipe_product);
                        detail.putExtra("trx_tracecode", trace_code);
                        detail.putExtra("trx_display_product", product);
                        // The receipt gets the whole joined string as its serial number, while
                        // every other receipt builder here passes no_trans.
                        detail.putExtra("trx_serial_number", data_sfa);
                        detail.putExtra("qrcode", "yes");
                        detail.putExtra("qrcode_data", enStr);
                        startActivityForResult(detail, 100);

                    } catch (Exception e)
                    {
                        Log.d("SFA_DATA", " error nih " + e);
                    }

                    return;
                } else if (product.equals("M2M"))
                {
                    // The account's own name, phone, shop name and address come from the local
                    // database. The parties and amount come from the tapped row.
                    final String nama = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "nama");
                    final String hp = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "hp");
                    final String namaToko = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "nama_toko");
                    final String alamatToko = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "alamat_toko");

                    String dataStrukFB = "";
                    String nama_stuk = "";
                    Log.d("MUTASIHARGA", "2 " + harga);
                    // A transfer to this recipient name is printed as a solrilin shipping-fee
                    // receipt. serial_number needs at least three "-"-separated parts for the
                    // nextToken calls, and "X-Y-Z" becomes "X / Y (Z)".
                    if (nama_penerima.equals("Penampung Saldo Ongkir"))
                    {
                        StringTokenizer parseData = new StringTokenizer(serial_number, "-");
                        String infoToko = parseData.nextToken() + " / " +
                                parseData.nextToken() + " (" +
                                parseData.nextToken() + ")";

                        dataStrukFB = "Id Transaksi    : " + data_01 + "\n" +
                                "Nominal         : " + harga + "\n" +
                                "Informasi Toko  : " + infoToko + "\n\n";

                        // product is reassigned so that the receipt's display product reads as the
                        // shipping-fee label instead of M2M.
                        product = "ONGKOS KIRIM SOLRILIN ONLINE";
                        nama_stuk = "                  (COPY)\n" +
                                "               ONGKOS KIRIM\n" +
                                "               SOLRILIN ONLINE\n";
                    } else
                    {
                        // Keterangan prints serial_number raw, without any parsing.
                        dataStrukFB = "Id Transaksi    : " + data_01 + "\n" +
                                "No.HP Pengirim  : " + hp_pengirim + "\n" +
                                "Nama Pengirim   : " + nama_pengirim + "\n" +
                                "Toko Pengirim   : " + toko_pengirim + "\n\n" +
                                "No.HP Penerima  : " + hp_penerima + "\n" +
                                "Nama Penerima   : " + nama_penerima + "\n" +
                                "Toko Penerima   : " + toko_penerima + "\n\n" +
                                "Nilai Transfer  : " + harga + "\n" +
                                "Keterangan      : " + serial_number + "\n\n";

                        nama_stuk = "                  (COPY)\n" +
                                "                 TRANSFER\n" +
                                "           MERCHANT TO MERCHANT\n";
                    }

                    // Like the other MutasiTransaksiDetail launches, this passes the shop header,
                    // the receipt title in nama_struk, the body in isi_struk, a footer and QR
                    // flags. "no" and "NO DATA" mean no QR code.
                    Intent detail;
                    detail = new Intent(RiwayatTPMutasiRekapDetil.this, MutasiTransaksiDetail.class);
                    detail.putExtra("nomor_transaksi", data_01);
                    detail.putExtra("tanggal", tanggal);
                    detail.putExtra("user_name", nama);
                    detail.putExtra("user_phone", hp);
                    detail.putExtra("shop_name", namaToko);
                    detail.putExtra("shop_address", alamatToko);
                    detail.putExtra("nama_struk", nama_stuk);
                    detail.putExtra("isi_struk", dataStrukFB);
                    detail.putExtra("footer", "               TERIMAKASIH\n" +
                            "           ATAS TRANSAKSI ANDA\n\n");
                    detail.putExtra("trx_type_product", tipe_product);
                    detail.putExtra("trx_tracecode", trace_code);
                    detail.putExtra("trx_display_product", product);
                    detail.putExtra("trx_serial_number", no_trans);
                    detail.putExtra("qrcode", "no");
                    detail.putExtra("qrcode_data", "NO DATA");
                    startActivityForResult(detail, 100);
                } else if (product.equals("022_DISPLAY_POINT"))
                {
                    // " / " is turned into "|" before splitting. The first field is dropped and
                    // the next three form "alamat / telepon (cabang)", so "A / B / C / D" gives "B
                    // / C (D)". Any "|" already in serial_number also splits. Fewer than four
                    // fields throws NoSuchElementException outside any try.
                    String replaceData = serial_number.replaceAll(" / ", "|");
                    StringTokenizer parseData = new StringTokenizer(replaceData, "|");
                    parseData.nextToken();
                    String alamat = parseData.nextToken();
                    String telepon = parseData.nextToken();
                    String cabang = parseData.nextToken();
                    String tokoPenerima = alamat + " / " + telepon + " (" + cabang + ")";

                    String nama = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "nama");
                    String hp = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "hp");
                    String namaToko = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "nama_toko");
                    String alamatToko = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "alamat_toko");

                    String dataStrukFB = "Id Transaksi    : " + data_01 + "\n" +
                            "No.HP Penerima  : " + hp_penerima + "\n" +
                            "Nama Penerima   : " + nama_penerima + "\n" +
                            "Nominal         : " + harga + "\n" +
                            "Informasi Toko  : " + tokoPenerima + "\n\n";

                    Intent detail;
                    detail = new Intent(RiwayatTPMutasiRekapDetil.this, MutasiTransaksiDetail.class);
                    detail.putExtra("nomor_transaksi", data_01);
                    detail.putExtra("tanggal", tanggal);
                    detail.putExtra("user_name", nama);
                    detail.putExtra("user_phone", hp);
                    detail.putExtra("shop_name", namaToko);
                    detail.putExtra("shop_address", alamatToko);
                    detail.putExtra("nama_struk", "                  (COPY)\n" +
                            "                 BELANJA\n" +
                            "               SOLRILIN ONLINE\n");
                    detail.putExtra("isi_struk", dataStrukFB);
                    detail.putExtra("footer", "               TERIMAKASIH\n" +
                            "           ATAS TRANSAKSI ANDA\n\n");
                    detail.putExtra("trx_type_product", tipe_product);
                    detail.putExtra("trx_tracecode", trace_code);
                    // The display product is a fixed shopping label here rather than the row's
                    // product.
                    detail.putExtra("trx_display_product", "BELANJA SOLRILIN ONLINE");
                    detail.putExtra("trx_serial_number", no_trans);
                    detail.putExtra("qrcode", "no");
                    detail.putExtra("qrcode_data", "NO DATA");
                    startActivityForResult(detail, 100);
                } else if (product.equals("M2M-CASBON"))
                {
                    // Uses the same two-party layout as the plain M2M receipt, but with no
                    // Keterangan line and its own title.
                    String nama = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "nama");
                    String hp = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "hp");
                    String namaToko = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "nama_toko");
                    String alamatToko = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "alamat_toko");
                    Log.d("MUTASIHARGA", "2 " + harga);
                    String dataStrukFB = "Id Transaksi    : " + data_01 + "\n" +
                            "No.HP Pengirim  : " + hp_pengirim + "\n" +
                            "Nama Pengirim   : " + nama_pengirim + "\n" +
                            "Toko Pengirim   : " + toko_pengirim + "\n\n" +
                            "No.HP Penerima  : " + hp_penerima + "\n" +
                            "Nama Penerima   : " + nama_penerima + "\n" +
                            "Toko Penerima   : " + toko_penerima + "\n\n" +
                            "Nilai Transfer  : " + harga + "\n\n";

                    Intent detail;
                    detail = new Intent(RiwayatTPMutasiRekapDetil.this, MutasiTransaksiDetail.class);
                    detail.putExtra("nomor_transaksi", data_01);
                    detail.putExtra("tanggal", tanggal);
                    detail.putExtra("user_name", nama);
                    detail.putExtra("user_phone", hp);
                    detail.putExtra("shop_name", namaToko);
                    detail.putExtra("shop_address", alamatToko);
                    detail.putExtra("nama_struk", "                  (COPY)\n" +
                            "                 TRANSFER\n" +
                            "                 M2M CASBON\n");
                    detail.putExtra("isi_struk", dataStrukFB);
                    detail.putExtra("footer", "               TERIMAKASIH\n" +
                            "           ATAS TRANSAKSI ANDA\n\n");
                    detail.putExtra("trx_type_product", tipe_product);
                    detail.putExtra("trx_tracecode", trace_code);
                    detail.putExtra("trx_display_product", product);
                    detail.putExtra("trx_serial_number", no_trans);
                    detail.putExtra("qrcode", "no");
                    detail.putExtra("qrcode_data", "NO DATA");
                    startActivityForResult(detail, 100);
                } else
                {
                    // These product types open MutasiPlsDetail with the denomination as harga
                    // instead of the row's price. The current mode travels as dateage. The data
                    // branch below passes exactly the same extras.
                    if (tipe_product.equals("pulsa_dana") || tipe_product.equals("pulsa_ovo") || tipe_product.equals("pulsa_gopay") || tipe_product.equals("pulsa_gopay_driver") || tipe_product.equals("e_money") || tipe_product.equals("pulsa") ||
                            tipe_product.equals("voucher_drv_grab") || tipe_product.equals("pulsa_youtube") || tipe_product.equals("pulsa_ff") || tipe_product.equals("pulsa_shopee") || tipe_product.equals("pulsa_ml") || tipe_product.equals("pulsa_bicara") ||
                            tipe_product.equals("pulsa_unipin"))
                    {
                        Intent detail;
                        detail = new Intent(RiwayatTPMutasiRekapDetil.this, MutasiPlsDetail.class);
                        detail.putExtra("nomor_transaksi", data_01);
                        detail.putExtra("tipe_product", tipe_product);
                        detail.putExtra("tracecode", trace_code);
                        detail.putExtra("harga", denom);
                        detail.putExtra("id_pelanggan", id_pelanggan);
                        detail.putExtra("tanggal", tanggal);
                        detail.putExtra("status_description", status_description);
                        detail.putExtra("status_code", status_code);
                        detail.putExtra("serial_number", serial_number);
                        detail.putExtra("display_product", product);
                        detail.putExtra("dateage", mode);
                        startActivityForResult(detail, 100);

                        Log.d("BPJS", "DATA MUTASI ID PEL " + id_pelanggan);
                    } else if (tipe_product.equals("data"))
                    {
                        Intent detail;
                        detail = new Intent(RiwayatTPMutasiRekapDetil.this, MutasiPlsDetail.class);
                        detail.putExtra("nomor_transaksi", data_01);
                        detail.putExtra("tipe_product", tipe_product);
                        detail.putExtra("tracecode", trace_code);
                        detail.putExtra("harga", denom);
                        detail.putExtra("id_pelanggan", id_pelanggan);
                        detail.putExtra("tanggal", tanggal);
                        detail.putExtra("status_description", status_description);
                        detail.putExtra("status_code", status_code);
                        detail.putExtra("serial_number", serial_number);
                        detail.putExtra("display_product", product);
                        detail.putExtra("dateage", mode);
                        startActivityForResult(detail, 100);
                    } else if (tipe_product.equals("tagihan") || tipe_product.equals("TAGIHAN"))
                    {
                        Log.d("PAYPGN", tipe_product);

                        // ASRBPJSKES bills open their own screen. Both bill screens get
                        // total_bayar as s_tagihan_pelanggan and the row's price as s_total_bayar;
                        // only the general screen also gets nama_provider.
                        if (product.equals("ASRBPJSKES"))
                        {
                            Log.d("PNameMutasi", "nama "+ product);
                            Intent detail = new Intent(RiwayatTPMutasiRekapDetil.this,
                                    MutasiTagihanDetailBpjs.class);
                            detail.putExtra("nomor_transaksi", data_01);
                            detail.putExtra("tracecode", trace_code);
                            detail.putExtra("display_product", product);
                            detail.putExtra("s_tanggal", tanggal);
                            detail.putExtra("s_accnumber1", id_pelanggan);
                            detail.putExtra("s_nama_pelanggan", nama_pelanggan);
                            detail.putExtra("s_periode_tagihan", periode_tagihan);
                            detail.putExtra("s_tagihan_pelanggan", total_bayar);
                            detail.putExtra("s_admin_pelanggan", admin);
                            detail.putExtra("s_total_bayar", harga);
                            detail.putExtra("s_status", status_description);
                            detail.putExtra("s_statuscode", status_code);
                            detail.putExtra("tarif_daya", tarif_daya);
                            detail.putExtra("dateage", mode);
                            startActivityForResult(detail, 100);
                            Log.d("BPJS", "TAG HARGA " + harga);
                        } else
                        {
                            Log.d("PNameMutasi", "nama "+ product);
                            Intent detail = new Intent(RiwayatTPMutasiRekapDetil.this,
                                    MutasiTagihanDetail.class);
                            detail.putExtra("nomor_transaksi", data_01);
                            detail.putExtra("tracecode", trace_code);
                            detail.putExtra("display_product", product);
                            detail.putExtra("s_tanggal", tanggal);
                            detail.putExtra("s_accnumber1", id_pelanggan);
                            detail.putExtra("s_nama_pelanggan", nama_pelanggan);
                            detail.putExtra("s_periode_tagihan", periode_tagihan);
                            detail.putExtra("s_tagihan_pelanggan", total_bayar);
                            detail.putExtra("s_admin_pelanggan", admin);
                            detail.putExtra("s_total_bayar", harga);
                            detail.putExtra("s_status", status_description);
                            detail.putExtra("s_statuscode", status_code);
                            detail.putExtra("tarif_daya", tarif_daya);
                            detail.putExtra("nama_provider", nama_provider);
                            detail.putExtra("dateage", mode);
                            startActivityForResult(detail, 100);
                        }
                    } else if (tipe_product.equals("pulsa_listrik"))
                    {
                        // These locals shadow the activity fields of the same names. That is why
                        // the customer name is written through
                        // RiwayatTPMutasiRekapDetil.this.nama, while user_name below still gets
                        // the merchant name from the database. Writing the field also replaces the
                        // value loadProfile stored there.
                        final String nama = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "nama");
                        final String hp = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "hp");
                        final String namaToko = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "nama_toko");
                        final String alamatToko = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "alamat_toko");

                        // the customer name shown on the receipt is kept in the activity's nama field
                        RiwayatTPMutasiRekapDetil.this.nama = "-";
                        String token, kwh, ppn, ppj, rptk, ref, nometer, idpel, tarifDaya;
                        String materai, angsuran, admin_bank, grand_total, biaya_jasa, keterangan;

                        // Set when the seventeen-field layout is parsed. It selects the detailed
                        // receipt and makes the final total come from total_bayar.
                        Boolean pln_grandtotal = Boolean.FALSE;

                        // a serial number with exactly 10 separators uses the short token layout
                        final String[] serialNumberSplit = serial_number.split("/");
                        try
                        {
                            // The short layout has eleven "/" fields in this order: token, name,
                            // tarif, daya, kwh, ppn, ppj, rptk, ref, nometer, idpel. split drops
                            // trailing empty strings, so a serial ending in "/" counts fewer
                            // separators and is handled as the long layout.
                            if (serialNumberSplit.length - 1 == 10)
                            {
                                // A serial of five characters or fewer counts as no data, and
                                // every field becomes "-".
                                if (serial_number.length() > 5)
                                {
                                    StringTokenizer parseData = new StringTokenizer(serial_number, "/");
                                    token = parseData.nextToken();
                                    RiwayatTPMutasiRekapDetil.this.nama = parseData.nextToken();
                                    String tarif = parseData.nextToken();
                                    String daya = parseData.nextToken();
                                    kwh = parseData.nextToken();
                                    ppn = parseData.nextToken();
                                    ppj = parseData.nextToken();
                                    rptk = parseData.nextToken();
                                    ref = parseData.nextToken();
                                    nometer = parseData.nextToken();
                                    idpel = parseData.nextToken();

                                    // Labels are stripped, and units are added only when they are
                                    // missing. kwh "12.3" becomes "12.3 KWH". tarif "R1" with daya
                                    // "1300" becomes "R1/1300 VA", while daya "1300VA" gives
                                    // "R1/1300VA".
                                    if (ppn.contains("PPN:")) ppn = ppn.replace("PPN:", "");
                                    if (ppj.contains("PPJ:")) ppj = ppj.replace("PPJ:", "");
                                    if (rptk.contains("RPTK:")) rptk = rptk.replace("RPTK:", "");
                                    if (ref.contains("REF:")) ref = ref.replace("REF:", "");
                                    if (nometer.contains("NOMETER:")) nometer = nometer.replace("NOMETER:", "");
                                    if (idpel.contains("IDPEL:")) idpel = idpel.replace("IDPEL:", "");
                                    if (!kwh.contains("KWH")) kwh = kwh + " KWH";
                                    if (daya.contains("VA"))
                                        tarifDaya = tarif + "/" + daya;
                                    else
                                        tarifDaya = tarif + "/" + daya + " VA";

                                    angsuran = "-";
                                    admin_bank = "-";
                                    grand_total = "-";
                                    biaya_jasa = "-";
                                    keterangan = "-";
                                    materai = "-";
                                }
                                else
                                {
                                    RiwayatTPMutasiRekapDetil.this.nama = "-";
                                    idpel = "-";
                                    tarifDaya = "-";
                                    kwh = "-";
                                    ref = "-";
                                    ppn = "-";
                                    ppj = "-";
                                    rptk = "-";
                                    token = "-";
                                    nometer = "-";
                                    materai = "-";
                                    angsuran = "-";
                                    admin_bank = "-";
                                    grand_total = "-";
                                    biaya_jasa = "-";
                                    keterangan = "-";
                                }
                            } else
                            {
                                // Any other separator count is read as the seventeen-field layout,
                                // which adds materai, angsuran, admin_bank, grand_total,
                                // biaya_jasa and keterangan after idpel.
                                if (serial_number.length() > 5)
                                {
                                    pln_grandtotal = Boolean.TRUE;
                                    StringTokenizer parseData = new StringTokenizer(serial_number, "/");
                                    token = parseData.nextToken();
                                    RiwayatTPMutasiRekapDetil.this.nama = parseData.nextToken();
                                    String tarif = parseData.nextToken();
                                    String daya = parseData.nextToken();
                                    kwh = parseData.nextToken();
                                    ppn = parseData.nextToken();
                                    ppj = parseData.nextToken();
                                    rptk = parseData.nextToken();
                                    ref = parseData.nextToken();
                                    nometer = parseData.nextToken();
                                    idpel = parseData.nextToken();
                                    materai = parseData.nextToken();
                                    angsuran = parseData.nextToken();
                                    admin_bank = parseData.nextToken();
                                    grand_total = parseData.nextToken();
                                    biaya_jasa = parseData.nextToken();
                                    keterangan = parseData.nextToken();

                                    if (ppn.contains("PPN:")) ppn = ppn.replace("PPN:", "");
                                    if (ppj.contains("PPJ:")) ppj = ppj.replace("PPJ:", "");
                                    if (rptk.contains("RPTK:")) rptk = rptk.replace("RPTK:", "");
                                    if (ref.contains("REF:")) ref = ref.replace("REF:", "");
                                    if (nometer.contains("NOMETER:")) nometer = nometer.replace("NOMETER:", "");
                                    if (idpel.contains("IDPEL:")) idpel = idpel.replace("IDPEL:", "");
                                    if (!kwh.contains("KWH")) kwh = kwh + " KWH";
                                    if (daya.contains("VA"))
                                        tarifDaya = tarif + "/" + daya;
                                    else
                                        tarifDaya = tarif + "/" + daya + " VA";

                                } else
                                {
                                    RiwayatTPMutasiRekapDetil.this.nama = "-";
                                    idpel = "-";
                                    tarifDaya = "-";
                                    kwh = "-";
                                    ref = "-";
                                    ppn = "-";
                                    ppj = "-";
                                    rptk = "-";
                                    token = "-";
                                    nometer = "-";
                                    materai = "-";
                                    angsuran = "-";
                                    admin_bank = "-";
                                    grand_total = "-";
                                    biaya_jasa = "-";
                                    keterangan = "-";
                                }
                            }
                        }catch (Exception e){
                            // Parsing fails when a layout reads more fields than exist, for
                            // example "a//b", where StringTokenizer skips the empty field. The
                            // retry below starts with the six extra fields set to "-".
                            e.printStackTrace();
                            materai = "-";
                            angsuran = "-";
                            admin_bank = "-";
                            grand_total = "-";
                            biaya_jasa = "-";
                            keterangan = "-";
                            try
                            {
                                // In the retry, the ten-separator case reads eight fields with no
                                // tarif, daya or kwh, so those print as "- KWH" and "-/- VA". The
                                // other case repeats the same seventeen-field parse as above, so a
                                // string that failed there fails again and reaches the inner
                                // catch.
                                if (serialNumberSplit.length - 1 == 10)
                                {
                                    if (serial_number.length() > 5)
                                    {
                                        pln_grandtotal = Boolean.FALSE;
                                        StringTokenizer parseData = new StringTokenizer(serial_number, "/");
                                        token = parseData.nextToken();
                                        RiwayatTPMutasiRekapDetil.this.nama = parseData.nextToken();
                                        ppn = parseData.nextToken();
                                        ppj = parseData.nextToken();
                                        rptk = parseData.nextToken();
                                        ref = parseData.nextToken();
                                        nometer = parseData.nextToken();
                                        idpel = parseData.nextToken();

                                        if (ppn.contains("PPN:")) ppn = ppn.replace("PPN:", "");
                                        if (ppj.contains("PPJ:")) ppj = ppj.replace("PPJ:", "");
                                        if (rptk.contains("RPTK:")) rptk = rptk.replace("RPTK:", "");
                                        if (ref.contains("REF:")) ref = ref.replace("REF:", "");
                                        if (nometer.contains("NOMETER:")) nometer = nometer.replace("NOMETER:", "");
                                        if (idpel.contains("IDPEL:")) idpel = idpel.replace("IDPEL:", "");
                                        kwh = "-" + " KWH";
                                        tarifDaya = "-" + "/" + "-" + " VA";
                                    } else
                                    {
                                        RiwayatTPMutasiRekapDetil.this.nama = "-";
                                        idpel = "-";
                                        ppj = "-";
                                        tarifDaya = "-";
                                        ref = "-";
                                        rptk = "-";
                                        kwh = "-";
                                        token = "-";
                                        nometer = "-";
                                        ppn = "-";
                                    }
                                } else
                                {
                                    pln_grandtotal = Boolean.TRUE;
                                    if (serial_number.length() > 5)
                                    {
                                        StringTokenizer parseData = new StringTokenizer(serial_number, "/");
                                        token = parseData.nextToken();
                                        RiwayatTPMutasiRekapDetil.this.nama = parseData.nextToken();
                                        String tarif = parseData.nextToken();
                                        String daya = parseData.nextToken();
                                        kwh = parseData.nextToken();
                                        ppn = parseData.nextToken();
                                        ppj = parseData.nextToken();
                                        rptk = parseData.nextToken();
                                        ref = parseData.nextToken();
                                        nometer = parseData.nextToken();
                                        idpel = parseData.nextToken();
                                        materai = parseData.nextToken();
                                        angsuran = parseData.nextToken();
                                        admin_bank = parseData.nextToken();
                                        grand_total = parseData.nextToken();
                                        biaya_jasa = parseData.nextToken();
                                        keterangan = parseData.nextToken();

                                        if (ppn.contains("PPN:")) ppn = ppn.replace("PPN:", "");
                                        if (ppj.contains("PPJ:")) ppj = ppj.replace("PPJ:", "");
                                        if (rptk.contains("RPTK:")) rptk = rptk.replace("RPTK:", "");
                                        if (ref.contains("REF:")) ref = ref.replace("REF:", "");
                                        if (nometer.contains("NOMETER:")) nometer = nometer.replace("NOMETER:", "");
                                        if (idpel.contains("IDPEL:")) idpel = idpel.replace("IDPEL:", "");
                                        if (!kwh.contains("KWH")) kwh = kwh + " KWH";
                                        if (daya.contains("VA"))
                                            tarifDaya = tarif + "/" + daya;
                                        else
                                            tarifDaya = tarif + "/" + daya + " VA";
                                    } else
                                    {
                                        RiwayatTPMutasiRekapDetil.this.nama = "-";
                                        idpel = "-";
                                        ppj = "-";
                                        tarifDaya = "-";
                                        ref = "-";
                                        ppn = "-";
                                        rptk = "-";
                                        kwh = "-";
                                        token = "-";
                                        nometer = "-";
                                        materai = "-";
                                        angsuran = "-";
                                        admin_bank = "-";
                                        grand_total = "-";
                                        biaya_jasa = "-";
                                        keterangan = "-";
                                    }
                                }

                            }catch (Exception r){
                                // Last resort: every field becomes "-" and the whole serial_number
                                // is shown as the token, so the receipt still opens with the raw
                                // text.
                                r.printStackTrace();
                                RiwayatTPMutasiRekapDetil.this.nama = "-";
                                idpel = "-";
                                materai = "-";
                                kwh = "-";
                                angsuran = "-";
                                admin_bank = "-";
                                grand_total = "-";
                                biaya_jasa = "-";
                                ppn = "-";
                                ppj = "-";
                                rptk = "-";
                                ref = "-";
                                nometer = "-";
                                keterangan = "-";
                                token = serial_number;
                                tarifDaya = "-";
                            }
                        }

                        // A value containing "-" is left as it is, so placeholders are not
                        // formatted. Anything else gets "Rp. " in front of formatNumber's result.
                        if (!ppn.contains("-")){
                            ppn= "Rp. " + helper.formatNumber(ppn);
                        }
                        if (!ppj.contains("-")){
                            ppj= "Rp. " + helper.formatNumber(ppj);
                        }
                        if (!rptk.contains("-")){
                            rptk= "Rp. " + helper.formatNumber(rptk);
                        }

                        String final_total;
                        try
                        {
                            // The short-layout total is the denomination plus the fixed 3,000
                            // admin fee printed below. "Rp. 20,000" strips to 20000 and gives
                            // 23000, which then becomes "Rp. " plus formatNumber's result. The
                            // long layout uses total_bayar instead, but denom must still parse for
                            // that path.
                            int harga_final = Integer.parseInt(denom.replace("Rp. ", "").replace(",", "")) + 3000;
                            if (pln_grandtotal)
                                final_total = total_bayar;
                            else
                                final_total = String.valueOf(harga_final);

                            if (!final_total.contains("Rp."))
                                final_total= "Rp. " + helper.formatNumber(final_total);
                        } catch (Exception e)
                        {
                            // If denom is not a plain integer, total_bayar is parsed the same way.
                            // For the short layout, total_bayar is then replaced by its value plus
                            // 3,000. If total_bayar does not parse either, the exception is not
                            // caught here.
                            int harga_final = Integer.parseInt(total_bayar.replace("Rp. ", "").replace(",", "")) + 3000;
                            if (!pln_grandtotal)
                                total_bayar = String.valueOf(harga_final);

                            if (total_bayar.contains("Rp."))
                                final_total = total_bayar;
                            else
                                final_total= "Rp. " + helper.formatNumber(total_bayar);
                        }

                        // These three are formatted unless they already contain "Rp.", so a "-"
                        // placeholder also goes to formatNumber. biaya_jasa and grand_total below
                        // are skipped when they contain "-".
                        if (!admin_bank.contains("Rp."))
                            admin_bank = "Rp. " + helper.formatNumber(admin_bank);

                        if (!materai.contains("Rp."))
                            materai = "Rp. " + helper.formatNumber(materai);

                        if (!angsuran.contains("Rp."))
                            angsuran = "Rp. " + helper.formatNumber(angsuran);

                        if (!biaya_jasa.contains("-"))
                            biaya_jasa = "Rp. " + helper.formatNumber(biaya_jasa);

                        if (!grand_total.contains("-"))
                            grand_total = "Rp. " + helper.formatNumber(grand_total);


                        String Status = "";
                        // 000 maps to SUKSES and 002 to DALAM PROSES; any other code, including an
                        // empty one, prints GAGAL. The ATM receipt uses the same mapping.
                        if (status_code.equals("000"))
                            Status = "SUKSES";
                        else if (status_code.equals("002"))
                            Status = "DALAM PROSES";
                        else
                            Status = "GAGAL";

                        String statusTrx = "     STATUS TRANSAKSI : " + Status + " (" + status_code + ")";

                        // When parsing left no customer id, the row's id_pelanggan is printed
                        // instead.
                        if (idpel.equals("-"))
                            idpel = id_pelanggan;

                        String perincian;
                        String footer;
                        if (pln_grandtotal)
                        {
                            // The BIAYA JASA line is printed only for a real fee. "-", "Rp. 0" and
                            // "Rp. 0,00" all leave it out.
                            if (!biaya_jasa.equals("Rp. 0") && !biaya_jasa.equals("-") && !biaya_jasa.equals("Rp. 0,00"))
                                perincian = "NO METER     : " + nometer + "\n" +
                                        "ID PEL       : " + idpel + "\n" +
                                        "NAMA         : " + RiwayatTPMutasiRekapDetil.this.nama + "\n" +
                                        "TARIF/DAYA   : " + tarifDaya + "\n" +
                                        "REF          : " + ref + "\n" +
                                        "JML KWH      : " + kwh + "\n" +
                                        "MATERAI      : " + materai + "\n" +
                                        "PPN          : " + ppn + "\n" +
                                        "PPJ          : " + ppj + "\n" +
                                        "ANGSURAN     : " + angsuran + "\n" +
                                        "RP STROOM/TOKEN   : " + rptk + "\n" +
                                        "ADMIN BANK   : " + admin_bank + "\n" +
                                        "RP BAYAR     : " + grand_total + "\n" +
                                        "STROOM/TOKEN : " + "\n         " + token + "\n" +
                                        "BIAYA JASA   : " + biaya_jasa + "\n";
                            else
                                perincian = "NO METER     : " + nometer + "\n" +
                                        "ID PEL       : " + idpel + "\n" +
                                        "NAMA         : " + RiwayatTPMutasiRekapDetil.this.nama + "\n" +
                                        "TARIF/DAYA   : " + tarifDaya + "\n" +
                                        "REF          : " + ref + "\n" +
                                        "JML KWH      : " + kwh + "\n" +
                                        "MATERAI      : " + materai + "\n" +
                                        "PPN          : " + ppn + "\n" +
                                        "PPJ          : " + ppj + "\n" +
                                        "ANGSURAN     : " + angsuran + "\n" +
                                        "RP STROOM/TOKEN   : " + rptk + "\n" +
                                        "ADMIN BANK   : " + admin_bank + "\n" +
                                        "RP BAYAR     : " + grand_total + "\n" +
                                        "STROOM/TOKEN : " + "\n         " + token + "\n";
                            footer = "Informasi Hubungi Call Center 123 Atau Hub PLN Terdekat " + keterangan + "\n" +
                                    "             SIMPAN RESI INI" + "\n" +
                                    "     SEBAGAI BUKTI TRANSAKSI YANG SAH" + "\n";
                        }
                        else
                        {
                            // The short receipt prints rptk as Stroom/Token and a fixed Rp. 3,000
                            // admin line, which final_total already includes.
                            perincian = "No. Meter     : " + nometer + "\n" +
                                    "ID Pelanggan  : " + idpel + "\n" +
                                    "Nama          : " + RiwayatTPMutasiRekapDetil.this.nama + "\n" +
                                    "Tarif/Daya    : " + tarifDaya + "\n" +
                                    "Rp. Bayar     : " + final_total + "\n" +
                                    "PPN           : " + ppn + "\n" +
                                    "PPJ           : " + ppj + "\n" +
                                    "Stroom/Token  : " + rptk + "\n" +
                                    "Jumlah KWH    : " + kwh + "\n" +
                                    "TOKEN         : " + "\n         " + token + "\n" +
                                    "Admin Bank    : Rp. 3,000\n\n";
                            footer = "          HARAP SIMPAN RESI INI" + "\n" +
                                    "     SEBAGAI BUKTI TRANSAKSI YANG SAH" + "\n";
                        }

                        // The status line goes after either footer, so both receipt forms end with
                        // the mapped status and its raw code.
                        footer = footer + statusTrx + "\n" + "\n";

                        Intent detail;
                        detail = new Intent(RiwayatTPMutasiRekapDetil.this, MutasiTransaksiDetail.class);
                        detail.putExtra("nomor_transaksi", data_01);
                        detail.putExtra("tanggal", tanggal);
                        // user_name is the local merchant name here, not the customer name held in
                        // the field.
                        detail.putExtra("user_name", nama);
                        detail.putExtra("user_phone", hp);
                        detail.putExtra("shop_name", namaToko);
                        detail.putExtra("shop_address", alamatToko);
                        detail.putExtra("nama_struk", "                  (COPY)\n" +
                                "           STRUK TOKEN LISTRIK\n");
                        detail.putExtra("isi_struk", perincian);
                        detail.putExtra("footer", footer);
                        detail.putExtra("trx_type_product", tipe_product);
                        detail.putExtra("trx_tracecode", trace_code);
                        detail.putExtra("trx_display_product", product);
                        detail.putExtra("trx_serial_number", no_trans);
                        detail.putExtra("qrcode", "no");
                        detail.putExtra("qrcode_data", "NO DATA");
                        startActivityForResult(detail, 100);
                    } else if (tipe_product.equals("atmbersama"))
                    {
                        final String nama = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "nama");
                        final String hp = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "hp");
                        final String namaToko = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "nama_toko");
                        final String alamatToko = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "alamat_toko");

                        // Fields start as "-". A serial with neither "|" nor "/" shows "- - -" for
                        // all of them.
                        String nama_bank = "-", saldo_admin = "-", biaya_lain = "-", jml_transfer = "-", reff = "-", totalBayar = "-";

                        if (serial_number.contains("|"))
                        {
                            // Labels are removed before splitting, leaving seven fields: bank code
                            // (skipped), bank name, transfer, admin, fee, added value and
                            // reference. When "|" is present it is the delimiter even if "/" also
                            // appears. For
                            // "KodeBank:K|NamaBank:N|Transfer:100000|Admin:6500|Fee:0|AddValue:1000|Message:R",
                            // the total is 100000 + 6500 + 1000 = 107500. The fee is formatted but
                            // is neither added nor printed.
                            serial_number = serial_number.replace("KodeBank:", "");
                            serial_number = serial_number.replace("NamaBank:", "");
                            serial_number = serial_number.replace("Transfer:", "");
                            serial_number = serial_number.replace("Admin:", "");
                            serial_number = serial_number.replace("Fee:", "");
                            serial_number = serial_number.replace("AddValue:", "");
                            serial_number = serial_number.replace("Message:", "");
                            Log.d("DATA_SN", "ATM Bersama Bank : " + serial_number);
                            StringTokenizer parsePLNData = null;
                            if (serial_number.contains("|"))
                                parsePLNData = new StringTokenizer(serial_number, "|");
                            else
                                parsePLNData = new StringTokenizer(serial_number, "/");
                            parsePLNData.nextToken();
                            nama_bank = parsePLNData.nextToken();
                            String transfer = parsePLNData.nextToken();
                            String adminBank = parsePLNData.nextToken();
                            String fee = parsePLNData.nextToken();
                            String addValue = parsePLNData.nextToken();
                            reff = parsePLNData.nextToken();
                            try
                            {
                                // Each amount must be a plain int. A value such as "100,000", or
                                // one above Integer.MAX_VALUE, throws NumberFormatException, which
                                // is logged. The amounts then stay "-", while the bank name and
                                // reference still print.
                                totalBayar = String.valueOf(Integer.parseInt(transfer) + Integer.parseInt(adminBank) + Integer.parseInt(addValue));

                                jml_transfer = helper.formatBalance(transfer);
                                saldo_admin = helper.formatBalance(adminBank);
                                helper.formatBalance(fee);
                                biaya_lain = helper.formatBalance(addValue);
                                totalBayar = helper.formatBalance(totalBayar);
                            } catch (Exception e)
                            {
                                Log.d("ATMB", String.valueOf(e));
                            }


                        }
                        else if (serial_number.contains("/"))
                        {
                            // Runs the same parse as the branch above, for serials that use only
                            // "/".
                            serial_number = serial_number.replace("KodeBank:", "");
                            serial_number = serial_number.replace("NamaBank:", "");
                            serial_number = serial_number.replace("Transfer:", "");
                            serial_number = serial_number.replace("Admin:", "");
                            serial_number = serial_number.replace("Fee:", "");
                            serial_number = serial_number.replace("AddValue:", "");
                            serial_number = serial_number.replace("Message:", "");
                            Log.d("DATA_SN", "ATM Bersama Bank : " + serial_number);
                            StringTokenizer parsePLNData = null;
                            if (serial_number.contains("|"))
                                parsePLNData = new StringTokenizer(serial_number, "|");
                            else
                                parsePLNData = new StringTokenizer(serial_number, "/");
                            parsePLNData.nextToken();
                            nama_bank = parsePLNData.nextToken();
                            String transfer = parsePLNData.nextToken();
                            String adminBank = parsePLNData.nextToken();
                            String fee = parsePLNData.nextToken();
                            String addValue = parsePLNData.nextToken();
                            reff = parsePLNData.nextToken();
                            try
                            {
                                totalBayar = String.valueOf(Integer.parseInt(transfer) + Integer.parseInt(adminBank) + Integer.parseInt(addValue));

                                jml_transfer = helper.formatBalance(transfer);
                                saldo_admin = helper.formatBalance(adminBank);
                                helper.formatBalance(fee);
                                biaya_lain = helper.formatBalance(addValue);
                                totalBayar = helper.formatBalance(totalBayar);
                            } catch (Exception e)
                            {
                                Log.d("ATMB", String.valueOf(e));
                            }


                        } else
                        {
                            nama_bank = "- - -";
                            jml_transfer = "- - -";
                            saldo_admin = "- - -";
                            totalBayar = "- - -";
                            reff = "- - -";
                            biaya_lain = "- - -";
                        }

                        // No HP and Nama are the merchant's own values. The receiving account is
                        // id_pelanggan and the receiver name is nama_pelanggan.
                        final String struk = "Id Transaksi  : " + data_01 + "\n" +
                                "Tgl Transaksi : " + tanggal + "\n" +
                                "No HP         : " + hp + "\n" +
                                "Nama          : " + nama + "\n" +
                                " \n" +
                                "Bank Tujuan   : " + nama_bank + "\n" +
                                "Rek. Tujuan   : " + id_pelanggan + "\n" +
                                "Nama Penerima : " + nama_pelanggan + "\n" +
                                " \n" +
                                "Nilai Transfer: " + jml_transfer + "\n" +
                                "Admin Bank    : " + saldo_admin + "\n" +
                                "Biaya Lainnya : " + biaya_lain + "\n" +
                                "Total Bayar   : " + totalBayar + "\n" +
                                "Cust. Ref.    : " + reff + "\n" +
                                "Status        : " + (status_code.equals("000") ? "SUKSES" : status_code.equals("002") ? "DALAM PROSES" : "GAGAL") + "\n" +
                                " \n";

                        Intent detail;
                        detail = new Intent(RiwayatTPMutasiRekapDetil.this, MutasiTransaksiDetail.class);
                        detail.putExtra("nomor_transaksi", data_01);
                        detail.putExtra("tanggal", tanggal);
                        detail.putExtra("user_name", nama);
                        detail.putExtra("user_phone", hp);
                        detail.putExtra("shop_name", namaToko);
                        detail.putExtra("shop_address", alamatToko);
                        detail.putExtra("nama_struk", "               ATM BERSAMA\n" +
                                "                TRANSFER\n" +
                                "                 (COPY)\n");
                        detail.putExtra("isi_struk", struk);
                        detail.putExtra("footer", "          HARAP SIMPAN RESI INI\n" +
                                "     SEBAGAI BUKTI TRANSAKSI YANG SAH\n\n");
                        detail.putExtra("trx_type_product", tipe_product);
                        detail.putExtra("trx_tracecode", trace_code);
                        detail.putExtra("trx_display_product", product);
                        detail.putExtra("trx_serial_number", no_trans);
                        detail.putExtra("qrcode", "no");
                        detail.putExtra("qrcode_data", "NO DATA");
                        startActivityForResult(detail, 100);
                    } else if (product.equals("VOUCHER"))
                    {
                        final String nama = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "nama");
                        final String hp = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "hp");
                        final String namaToko = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "nama_toko");
                        final String alamatToko = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "alamat_toko");

                        // The voucher number is the third "/" field of serial_number, so
                        // "a/b/V1/c" gives V1. Fewer fields throws outside any try. This branch is
                        // reached only when tipe_product matched none of the types above.
                        StringTokenizer parseVceData = new StringTokenizer(serial_number, "/");
                        parseVceData.nextToken();
                        parseVceData.nextToken();
                        String noVoucher = parseVceData.nextToken();

                        String struk = "Id Transaksi  : " + data_01 + "\n" +
                                "Tgl Transaksi : " + tanggal + "\n" +
                                "No Pengirim   : " + hp_pengirim + "\n" +
                                "Nama Pengirim : " + nama_pengirim + "\n" +
                                "No Voucher    : " + noVoucher + "\n" +
                                "Nominal       : " + harga + "\n";

                        Log.d("ATMB", tipe_product + "/" + trace_code + "/" + product + "/" + no_trans);

                        Intent detail;
                        detail = new Intent(RiwayatTPMutasiRekapDetil.this, MutasiTransaksiDetail.class);
                        detail.putExtra("nomor_transaksi", data_01);
                        detail.putExtra("tanggal", tanggal);
                        detail.putExtra("user_name", nama);
                        detail.putExtra("user_phone", hp);
                        detail.putExtra("shop_name", namaToko);
                        detail.putExtra("shop_address", alamatToko);
                        detail.putExtra("nama_struk", "                VOUCHER\n" +
                                "                 (COPY)\n");
                        detail.putExtra("isi_struk", struk);
                        detail.putExtra("footer", "          HARAP SIMPAN RESI INI\n" +
                                "     SEBAGAI BUKTI TRANSAKSI YANG SAH\n\n");
                        detail.putExtra("trx_type_product", tipe_product);
                        detail.putExtra("trx_tracecode", trace_code);
                        detail.putExtra("trx_display_product", product);
                        detail.putExtra("trx_serial_number", no_trans);
                        detail.putExtra("qrcode", "no");
                        detail.putExtra("qrcode_data", "NO DATA");
                        startActivityForResult(detail, 100);
                    } else if (product_display.equals("TOPUP"))
                    {
                        final String nama = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "nama");
                        final String hp = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "hp");
                        final String namaToko = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "nama_toko");
                        final String alamatToko = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "alamat_toko");

                        // KELUAR rows print an admin-fee receipt and prefix the display product
                        // with "ADMIN ". MASUK rows print a top-up receipt, and any other tipe
                        // opens nothing. replaceAll treats "Rp. " as a pattern whose dot matches
                        // any one character, so "Rp. 5,000" prints as "5,000".
                        if (tipe.equals("KELUAR"))
                        {
                            final String struk = "Id Transaksi  : " + data_01 + "\n" +
                                    "Tgl Transaksi : " + tanggal + "\n" +
                                    "No Topup      : " + data_01 + "\n" +
                                    "Admin         : " + harga.replaceAll("Rp. ", "") + "\n" +
                                    "Nomor         : " + id_pelanggan + "\n" +
                                    "Nama          : " + nama_pelanggan + "\n";
                            product = "ADMIN " + product;
                            Intent detail;
                            detail = new Intent(RiwayatTPMutasiRekapDetil.this, MutasiTransaksiDetail.class);
                            detail.putExtra("nomor_transaksi", data_01);
                            detail.putExtra("tanggal", tanggal);
                            detail.putExtra("user_name", nama);
                            detail.putExtra("user_phone", hp);
                            detail.putExtra("shop_name", namaToko);
                            detail.putExtra("shop_address", alamatToko);
                            detail.putExtra("nama_struk", "              ADMIN TOPUP\n                 (COPY)\n");
                            detail.putExtra("isi_struk", struk);
                            detail.putExtra("footer", "          HARAP SIMPAN RESI INI\n" +
                                    "     SEBAGAI BUKTI TRANSAKSI YANG SAH\n\n");
                            detail.putExtra("trx_type_product", tipe_product);
                            detail.putExtra("trx_tracecode", trace_code);
                            detail.putExtra("trx_display_product", product);
                            detail.putExtra("trx_serial_number", no_trans);
                            detail.putExtra("qrcode", "no");
                            detail.putExtra("qrcode_data", "NO DATA");
                            startActivityForResult(detail, 100);
                        } else if (tipe.equals("MASUK"))
                        {
                            final String struk = "Id Transaksi  : " + data_01 + "\n" +
                                    "Tgl Transaksi : " + tanggal + "\n" +
                                    "Nominal       : " + harga.replaceAll("Rp. ", "") + "\n" +
                                    "Nomor         : " + hp_penerima + "\n" +
                                    "Nama          : " + nama_penerima + "\n";
                            Intent detail;
                            detail = new Intent(RiwayatTPMutasiRekapDetil.this, MutasiTransaksiDetail.class);
                            detail.putExtra("nomor_transaksi", data_01);
                            detail.putExtra("tanggal", tanggal);
                            detail.putExtra("user_name", nama);
                            detail.putExtra("user_phone", hp);
                            detail.putExtra("shop_name", namaToko);
                            detail.putExtra("shop_address", alamatToko);
                            detail.putExtra("nama_struk", "                 TOPUP\n                 (COPY)\n");
                            detail.putExtra("isi_struk", struk);
                            detail.putExtra("footer", "          HARAP SIMPAN RESI INI\n" +
                                    "     SEBAGAI BUKTI TRANSAKSI YANG SAH\n\n");
                            detail.putExtra("trx_type_product", tipe_product);
                            detail.putExtra("trx_tracecode", trace_code);
                            detail.putExtra("trx_display_product", product);
                            detail.putExtra("trx_serial_number", no_trans);
                            detail.putExtra("qrcode", "no");
                            detail.putExtra("qrcode_data", "NO DATA");
                            startActivityForResult(detail, 100);
                        }
                    } else if (product_display.equals("MICROLENDING"))
                    {
                        // Both directions number the receipt with no_trans rather than data_01.
                        // They add a QR code of the merchant id and no_trans joined by "|", for
                        // example "M|T", set qrcode_dialog to "1" and leave the footer empty.
                        // Other tipe values open nothing.
                        if (tipe.equals("KELUAR"))
                        {
                            final String nama = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "nama");
                            final String hp = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "hp");
                            final String namaToko = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "nama_toko");
                            final String alamatToko = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "alamat_toko");

                            String stringPesan = "Tgl Transaksi : " + tanggal + "\n" +
                                    "Tipe          : Pembayaran" + "\n" +
                                    "Id Transaksi  : " + no_trans + "\n" +
                                    "Nominal       : " + harga.replaceAll("Rp. ", "") + "\n";

                            Intent detail;
                            detail = new Intent(RiwayatTPMutasiRekapDetil.this, MutasiTransaksiDetail.class);
                            detail.putExtra("nomor_transaksi", no_trans);
                            detail.putExtra("tanggal", tanggal);
                            detail.putExtra("user_name", nama);
                            detail.putExtra("user_phone", hp);
                            detail.putExtra("shop_name", namaToko);
                            detail.putExtra("shop_address", alamatToko);
                            detail.putExtra("nama_struk", "              LENDING\n                 (PEMBAYARAN)\n");
                            detail.putExtra("isi_struk", stringPesan);
                            detail.putExtra("footer", "");
                            detail.putExtra("trx_type_product", tipe_product);
                            detail.putExtra("trx_tracecode", trace_code);
                            detail.putExtra("trx_display_product", product);
                            detail.putExtra("trx_serial_number", no_trans);
                            detail.putExtra("qrcode", "yes");
                            detail.putExtra("qrcode_data", MerchantHelper.getMerchantData(RiwayatTPMutasiRekapDetil.this, "idm") + "|" + no_trans);
                            detail.putExtra("qrcode_dialog", "1");
                            startActivityForResult(detail, 100);
                        } else if (tipe.equals("MASUK"))
                        {
                            final String nama = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "nama");
                            final String hp = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "hp");
                            final String namaToko = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "nama_toko");
                            final String alamatToko = MerchantHelper.getDatabaseString(RiwayatTPMutasiRekapDetil.this, "alamat_toko");

                            String stringPesan = "Tgl Transaksi : " + tanggal + "\n" +
                                    "Tipe          : Pencairan" + "\n" +
                                    "Id Transaksi  : " + no_trans + "\n" +
                                    "Nominal       : " + harga.replaceAll("Rp. ", "") + "\n";
                            Intent detail;
                            detail = new Intent(RiwayatTPMutasiRekapDetil.this, MutasiTransaksiDetail.class);
                            detail.putExtra("nomor_transaksi", no_trans);
                            detail.putExtra("tanggal", tanggal);
                            detail.putExtra("user_name", nama);
                            detail.putExtra("user_phone", hp);
                            detail.putExtra("shop_name", namaToko);
                            detail.putExtra("shop_address", alamatToko);
                            detail.putExtra("nama_struk", "              LENDING\n                 (PENCAIRAN)\n");
                            detail.putExtra("isi_struk", stringPesan);
                            detail.putExtra("footer", "");
                            detail.putExtra("trx_type_product", tipe_product);
                            detail.putExtra("trx_tracecode", trace_code);
                            detail.putExtra("trx_display_product", product);
                            detail.putExtra("trx_serial_number", no_trans);
                            detail.putExtra("qrcode", "yes");
                            detail.putExtra("qrcode_data", MerchantHelper.getMerchantData(RiwayatTPMutasiRekapDetil.this, "idm") + "|" + no_trans);
                            detail.putExtra("qrcode_dialog", "1");
                            startActivityForResult(detail, 100);
                        }

                    }
                }
            }
        });


        // Tapping the date field empties the list before the picker opens. The list stays empty
        // until submit loads it again.
        dateInput.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (adapter != null)
                {
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                }
                RiwayatTPMutasiRekapDetil.this.showDatePicker();
            }
        });
        // The submit background is tinted by multiplying it with a fixed colour.
        submitButton.getBackground().setColorFilter(0xffdb09aa, PorterDuff.Mode.MULTIPLY);
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Reads the radios again instead of relying on mode, so the request follows what
                // is currently checked. With neither checked, a toast asks for a choice and
                // nothing is sent.
                if (oldRadio.isChecked())
                {
                    endpoint = MerchantHelper.replaceBaseUrl(RiwayatTPMutasiRekapDetil.this, MerchantHelper.mutationRecapDetailUrl);
                    mode = "old";
                    Log.d("RButton", "onClick " + mode);
                } else if (newRadio.isChecked())
                {
                    endpoint = MerchantHelper.replaceBaseUrl(RiwayatTPMutasiRekapDetil.this, MerchantHelper.mutationRecapDetailUrl);
                    mode = "new";
                    Log.d("RButton", "onClick " + mode);
                } else
                {
                    Toast.makeText(RiwayatTPMutasiRekapDetil.this, "Silakan pilih mutasi lama atau baru", Toast.LENGTH_SHORT).show();
                    return;
                }
                loadMutasi();
            }
        });
        // Old local history rows are pruned each time the screen is created. This runs before the
        // default date is set and before the first load, which uses the mode from the intent.
        deleteOldHistory();
        RiwayatTPMutasiRekapDetil.this.setDefaultDate();
        loadMutasi();

    }

    /**
     * Closes what onCreate opened, the DataSyncHelper store and the database helper, before the
     * superclass teardown runs.
     */
    @Override
    protected void onDestroy()
    {
        preferenceStore.close();
        dbHelper.close();
        super.onDestroy();
    }
}
