/*
 * Shows the sales orders for a chosen date, fetched from a remote service, and lets the user print
 * any listed order; the screen also has a profile header and a navigation drawer. onCreate wires
 * the views, opens the local database, fills the header from stored settings, deletes local
 * history rows older than three days and preselects today's date. The submit button runs
 * loadOrders, which turns the dd/MM/yyyy date into yyyy-MM-dd, posts it with merchant credentials
 * and the tipe flag, and refills the shared order list. Tapping a row asks whether to print with
 * prices and calls printOrder, which hands the returned print text to the print dialog screen.
 * Both requests pair showLoading with dismissLoading through the shared loadingDialog field, and
 * the drawer handler routes to other screens, gating top-up and transfer on the stored upgrade
 * status.
 */
package lpi.myboss.Riwayat.Solrilin;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.Login.LoginActivity;
import lpi.myboss.MainActivity;
import lpi.myboss.Notif.Notifications;
import lpi.myboss.PriceList.PriceList;
import lpi.myboss.PrinterBluetooth.DialogPrintData;
import lpi.myboss.R;
import lpi.myboss.Reward.RewardPointMutasi;
import lpi.myboss.Riwayat.RiwayatCheckStatus;
import lpi.myboss.Riwayat.RiwayatTPTransaksi;
import lpi.myboss.Setting.DokumenKesepahaman.DokumenKesepahaman;
import lpi.myboss.Setting.DokumenUpdate;
import lpi.myboss.Setting.Setting;
import lpi.myboss.Setting.UserAccount.UserAccount;
import lpi.myboss.Setting.UserAccount.UserAccountUpdate;
import lpi.myboss.Support.Support;
import lpi.myboss.Transfer.TransferMenu;

import app.network.SimpleRequest;

import app.history.OrderAdapter;
import app.history.OrderItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.solrilin.api.CircleTransform;

/**
 * The activity is also its own drawer listener, so onNavigationItemSelected below receives every
 * menu tap once onCreate registers it on the NavigationView.
 */
public class DaftarOrder
    extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Holds the most recent loading dialog; showLoading replaces it on each call and
     * dismissLoading closes whichever one it points to at that moment.
     */
    Dialog loadingDialog;
    /**
     * Backing list for the order rows; adapter2 wraps this same list, so clearing it and notifying
     * adapter2 empties the view without building a new adapter.
     */
    List<OrderItem> adapter;
    /**
     * Null until the first successful order response; the null checks in loadOrders and in the
     * date field's click handler use that to skip clearing before any list exists.
     */
    OrderAdapter adapter2;
    /**
     * The picker dialog and its formatter are rebuilt on every showDatePicker call; the listener
     * reads dateFormatter when a date is picked.
     */
    private DatePickerDialog c_calendar;
    private SimpleDateFormat dateFormatter;
    RadioButton radioLama;
    RadioButton radioBaru;
    Button submitButton;
    MerchantHelper helper;
    /**
     * Request form of the date (yyyy-MM-dd), derived from tanggal in loadOrders and reused as-is
     * by printOrder, so printing sends the date of the last list request rather than whatever the
     * date field shows now.
     */
    String tanggalApi;
    DrawerLayout drawerLayout;
    /**
     * Opened in onCreate and closed in onDestroy, paired with dbOpenHelper below.
     */
    private DataSyncHelper dbHelper;
    SQLiteDatabase database;
    /**
     * Supplies the handle stored in database; closed in onDestroy after dbHelper.
     */
    DatabaseHelper dbOpenHelper;
    TextView emptyText;
    /**
     * Cursors for the two settings lookups in loadProfile; kept as fields, but each is closed in
     * that method's finally block.
     */
    Cursor cursorSetting;
    Cursor cursorSaldo;
    ImageView photoView;
    TextView nameView;
    TextView phoneView;
    TextView balanceView;
    String nama;
    String hp;
    String pin;
    String namaToko;
    String alamatToko;
    String saldo;
    EditText dateEdit;
    ListView listView;
    /**
     * Selected date in dd/MM/yyyy, the form shown in dateEdit; set by setTodayDate and the date
     * picker, and parsed by loadOrders.
     */
    String tanggal;
    String custNo;
    /**
     * Set together with tanggal and always in the same dd/MM/yyyy form.
     */
    String tanggalSelected;
    /**
     * Log tag for the adapter state messages in loadOrders.
     */
    String tag = "DaftarOrder";
    
    String guid;
    /**
     * Sent as the tipe request parameter by both requests; the constructor, onCheckboxClicked and
     * the submit handler set it to either new or old.
     */
    String tipe;
    
    /**
     * Starts with an empty order list and tipe new, matching radioBaru being checked in onCreate.
     */
    public DaftarOrder()
    {
        adapter = new ArrayList<>();
        guid = MerchantHelper.replaceBaseUrl(this, MerchantHelper.mutationRecapUrl);
        tipe = "new";
    }
    
    /**
     * Closes the loading dialog and swallows any exception, for example when loadingDialog is
     * still null because showLoading never created one, so the response callbacks can call it
     * without checks.
     */
    private void dismissLoading()
    {
        try
        {
            loadingDialog.dismiss();
            return;
        }
        catch (Exception ex)
        {
            return;
        }
    }
    
    /**
     * Clears the stored session through MerchantHelper, then always sends the user to the login
     * screen and finishes this one; the argument only decides whether an expiry toast is shown,
     * and logout shows none.
     */
    private void resetSession(String sLogout)
    {
        String sLogs = MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);
        if (sLogout.equals("logout"))
        {
        
        }
        else if (sLogout.equals("session"))
        {
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }
        
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
    
    /**
     * Fills the header from local storage: a circular profile photo, then the balance and identity
     * strings. Each cursor is closed in its own finally block even when reading fails, and the two
     * reads are independent, so a failed photo lookup still lets the balance load. It needs
     * database and the header views, which onCreate sets before calling it.
     */
    private void loadProfile()
    {
        Log.d("SID", "RUN");
        try
        {
            // Uses the first row whose kode is foto_profil; with no such row the default drawable
            // is shown instead.
            cursorSetting = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            cursorSetting.moveToFirst();
            if (cursorSetting.getCount() > 0)
            {
                // Column 7 holds the stored photo bytes; a null there means no saved photo, so the
                // default image is used.
                if (!cursorSetting.isNull(7))
                {
                    Log.d("SID", "c_foto is not Null");
                    byte[] photoByte = cursorSetting.getBlob(7);
                    Bitmap bmp = BitmapFactory.decodeByteArray(photoByte, 0, photoByte.length);
                    photoView.setImageBitmap(toCircleBitmap(bmp));
                    try
                    {
                        // After the local photo is shown, a remote photo is loaded over it only
                        // when the merchant's fp value contains one of two markers; Picasso shows
                        // image_ppc if that load fails, and any exception here leaves the local
                        // photo in place.
                        String fp = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + fp);
                        if ((fp.contains("grocer")) || (fp.contains("bersama")))
                        {
                            Picasso.get()
                                .load(MerchantHelper.replaceBaseUrl(this, fp))
                                .transform(new CircleTransform())
                                .error(R.drawable.image_ppc)
                                .into(photoView);
                        }
                        else
                        {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + fp);
                        }
                    }
                    catch (Exception ex)
                    {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                }
                else
                {
                    Log.d("SID", "c_foto isNull");
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    photoView.setImageBitmap(toCircleBitmap(bmp));
                }
            }
            else
            {
                Log.d("SID", "c_foto<0");
                Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                photoView.setImageBitmap(toCircleBitmap(b));
            }
        }
        catch (Exception e)
        {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            // Closing in finally also covers the case where rawQuery succeeded but reading a
            // column then threw.
            if (cursorSetting != null) cursorSetting.close();
        }
        try
        {
            // The balance is read from column 1 of the saldo settings row; with no row, saldo
            // keeps its previous value, which is null on the first load.
            cursorSaldo = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            cursorSaldo.moveToFirst();
            if (cursorSaldo.getCount() > 0)
            {
                Log.d("SID", "saldo>0");
                saldo = cursorSaldo.getString(1);
            }
        }
        catch (Exception e)
        {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            if (cursorSaldo != null) cursorSaldo.close();
        }
        // These strings come from MerchantHelper rather than the cursors above; only nama and hp
        // are put on screen, the rest are kept in fields.
        nama = MerchantHelper.getDatabaseString(this, "nama");
        hp = MerchantHelper.getDatabaseString(this, "hp");
        pin = MerchantHelper.getDatabaseString(this, "pin");
        namaToko = MerchantHelper.getDatabaseString(this, "nama_toko");
        alamatToko = MerchantHelper.getDatabaseString(this, "alamat_toko");
        nameView.setText(nama);
        phoneView.setText(hp);
        
        // Without a stored balance the balance view is left unchanged. Otherwise the value is
        // formatted with US grouping, so a stored 1500000 becomes Rp. 1,500,000 and 2500.5 becomes
        // Rp. 2,500.5.
        if (saldo == null) return;
        double element = Double.parseDouble(saldo);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String formatted = "Rp. " + formatter.format(element);
        balanceView.setText(formatted);
    }
    
    /**
     * Puts today's date, in the dd/MM/yyyy form that loadOrders parses, into dateEdit, tanggal and
     * tanggalSelected, so submitting without opening the picker requests today's orders.
     */
    private void setTodayDate()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = new Date();
        String today = dateFormat.format(date);
        SimpleDateFormat d_toApi = new SimpleDateFormat("dd/MM/yyyy");
        Date date2 = new Date();
        String todayApi = d_toApi.format(date2);
        dateEdit.setText(today);
        tanggal = today;
        tanggalSelected = today;
    }
    
    /**
     * Opens a date picker starting at the current date; Calendar field numbers 1, 2 and 5 are
     * YEAR, MONTH and DAY_OF_MONTH. The chosen date is written to tanggal, tanggalSelected and the
     * date field in dd/MM/yyyy, and nothing is requested until submit is pressed.
     */
    private void showDatePicker()
    {
        dateFormatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar c_newCalendar = Calendar.getInstance();
        c_calendar = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                Calendar newDate = Calendar.getInstance();
                // The picker's month is zero-based, as Calendar.set expects, so it passes through
                // unchanged: picking the third month gives 2 here and 03 in the formatted text.
                newDate.set(year, monthOfYear, dayOfMonth);
                String selectedDate = dateFormatter.format(newDate.getTime());
                String selectedDate2 = dateFormatter.format(newDate.getTime());
                tanggalSelected = dateFormatter.format(newDate.getTime());
                tanggal = selectedDate;
                dateEdit.setText(dateFormatter.format(newDate.getTime()));
            }
        }, c_newCalendar.get(1), c_newCalendar.get(2), c_newCalendar.get(5));
        c_calendar.show();
    }
    
    /**
     * Shows a non-cancelable loading dialog from start_loading so the user cannot interact while a
     * request runs; each call builds a fresh dialog and stores it in loadingDialog, and a failure
     * to show it is ignored.
     */
    private void showLoading()
    {
        try
        {
            LayoutInflater inflate = LayoutInflater.from(this);
            View view = inflate.inflate(R.layout.start_loading, null);
            loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(view);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }
        catch (Exception ex)
        {
      
        }
    }
    
    /**
     * Removes local history rows older than three days from four history tables. SQLite's date()
     * with the -3 day modifier drops the time part, so the cutoff is the bare date three days
     * before now, and a row is deleted when its datetime value compares at or below that date
     * string.
     */
    private void deleteOldHistory()
    {
        // The current time is formatted as yyyy-MM-dd HH:mm:ss, a form SQLite's date() accepts as
        // a time value.
        String dateTimeNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        Log.d("TIMEDATE", "date now - " + dateTimeNow);
        String sql1 = "DELETE FROM tabel_riwayat WHERE datetime <= date('" + dateTimeNow + "','-3 day')";
        String sql2 = "DELETE FROM tabel_riwayat_pulsa WHERE datetime <= date('" + dateTimeNow + "','-3 day')";
        String sql3 = "DELETE FROM tabel_riwayat_tagihan WHERE datetime <= date('" + dateTimeNow + "','-3 day')";
        String sql4 = "DELETE FROM tabel_riwayat_m2m WHERE datetime <= date('" + dateTimeNow + "','-3 day')";
        // Each delete runs on its own, without a shared transaction, so earlier tables stay
        // trimmed if a later statement fails.
        database.execSQL(sql1);
        database.execSQL(sql2);
        database.execSQL(sql3);
        database.execSQL(sql4);
    }
    
    /**
     * Crops a bitmap to the oval inscribed in its bounds: an oval is drawn on a transparent canvas
     * of the same size, then SRC_IN keeps source pixels only where the oval was painted. A 200x200
     * photo thus becomes a 200x200 circle with transparent corners.
     */
    private Bitmap toCircleBitmap(Bitmap bitmap)
    {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);
        // Only where the oval paints matters here, because SRC_IN uses it purely as a mask for the
        // bitmap drawn next.
        int color = -65536;
        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent so everything outside the oval stays see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input bitmap is recycled, so callers must not use it afterwards; each caller in this
        // class passes a freshly decoded bitmap.
        bitmap.recycle();
        return output;
    }
    
    /**
     * Requests the order list for the selected date and tipe and rebuilds the list view from the
     * response. It first empties any rows on screen, converts tanggal into tanggalApi, shows the
     * loading dialog and sends the request; each callback dismisses that dialog as its first step.
     */
    private void loadOrders()
    {
        // Clears the shared list and notifies the adapter so rows for an earlier date disappear
        // before the new request returns.
        if (adapter2 != null)
        {
            Log.d(tag, "adapter != null");
            adapter.clear();
            adapter2.notifyDataSetChanged();
        }
        else
        {
            Log.d(tag, "adapter == null");
        }
        SimpleDateFormat d_fromApi = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat d_toApi = new SimpleDateFormat("yyyy-MM-dd");
        // Reformats the displayed date for the request, so 05/03/YYYY becomes YYYY-03-05. If
        // parsing fails, tanggalApi keeps its previous value.
        try
        {
            String inputText = tanggal;
            Date date = d_fromApi.parse(inputText);
            tanggalApi = d_toApi.format(date);
        }
        catch (ParseException ex) {}
        showLoading();
        // The same credential set from MerchantHelper's stored merchant data is built again in
        // printOrder; the merchant id goes in twice, as custNo and cust_sales.
        HashMap<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("cust_sales", MerchantHelper.getMerchantData(this, "idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        params.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        params.put("guid", MerchantHelper.getUniqueId(this, "-"));
        params.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        // The date goes out as yyyy-MM-dd and tipe as new or old; appVersion is a fixed string.
        params.put("tanggal", tanggalApi);
        params.put("tipe", tipe);
        params.put("appVersion", "3.0.250219.0");
        Log.d("DAFTAR_ORER", "getDataMutasi " + "https://api.grocer.example/android/sales/list/order");
        // SimpleRequest posts the parameters together with the stored tn value, and the response
        // arrives in one of the two callbacks below.
        SimpleRequest.send(
            this,
            "https://api.grocer.example/android/sales/list/order",
            params,
            MerchantHelper.getMerchantData(this, "tn"),
            "NULL",
                new SimpleRequest.SimpleResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        dismissLoading();

                        try {
                            // Only code 1 counts as success; other codes show a generic failure
                            // toast, and a response lacking code or result ends in the outer
                            // JSONException catch with nothing shown.
                            String status = response.getString("code");

                            if (status.equals("1")) {
                                Log.d("MUTASI", "Mutasi Data" + response.toString());
                                dismissLoading();

                                // result holds the order objects; when it is empty, the empty-data
                                // text and a dialog are shown and the list stays as cleared at the
                                // start.
                                JSONArray message = response.getJSONArray("result");

                                // Check if array is empty
                                if (message.length() == 0) {
                                    emptyText.setVisibility(View.VISIBLE);
                                    helper.showDialog(
                                            "Tidak Ada Data",
                                            "Transaksi tidak ditemukan"
                                    );
                                    return;
                                }

                                // Parse data
                                for (int i = 0; i < message.length(); i++) {
                                    // Each result element becomes one OrderItem; an element
                                    // missing any of the six keys is skipped by this catch before
                                    // it is added, so one bad row does not drop the rest.
                                    try {
                                        JSONObject detail = message.getJSONObject(i);

                                        OrderItem objorder = new OrderItem();

                                        objorder.setWholesalerName(
                                                detail.getString("wholesaler_name")
                                        );
                                        objorder.setOrderNo(
                                                detail.getString("order_no")
                                        );
                                        objorder.setRetailCode(
                                                detail.getString("retail_id")
                                        );
                                        objorder.setRetailName(
                                                detail.getString("retail_name")
                                        );
                                        objorder.setStatusDescription(detail.getString("status_desc"));
                                        objorder.setOrderDate(detail.getString("order_date"));

                                        adapter.add(objorder);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Update adapter and hide the empty view
                                adapter2 = new OrderAdapter(DaftarOrder.this, adapter);
                                // A new adapter is attached over the refilled list on every
                                // success, and it becomes the one that later clears notify.
                                listView.setAdapter(adapter2);
                                // Hides the empty-data text that an earlier empty response may
                                // have shown.
                                emptyText.setVisibility(View.INVISIBLE);

                            } else {
                                Toast.makeText(
                                        DaftarOrder.this,
                                        "Gagal request Data.",
                                        Toast.LENGTH_LONG
                                ).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                      
                        }
                    }

                    // Error responses: code 1 gets a fixed toast; otherwise the message field is
                    // shown, parsed as a JSON array and passed to showErrorArray when it contains
                    // a bracket, or else shown as a toast. If code or message is missing, or the
                    // bracketed text is not a valid array, the catch falls back to a toast of
                    // optString message, which is empty when that key is absent.
                    @Override
                    public void onError(JSONObject response) {
                        dismissLoading();

                        try {
                            String status = response.getString("code");

                            if (status.equals("1")) {
                                Toast.makeText(
                                        DaftarOrder.this,
                                        "Error with code ###",
                                        Toast.LENGTH_LONG
                                ).show();
                            } else {
                                String message = response.getString("message");

                                if (message.contains("[")) {
                                    JSONArray jsonMessage = new JSONArray(message);
                                    new MerchantHelper(DaftarOrder.this).showErrorArray(jsonMessage);
                                } else {
                                    Toast.makeText(
                                            DaftarOrder.this,
                                            message,
                                            Toast.LENGTH_LONG
                                    ).show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(
                                    getApplicationContext(),
                                    response.optString("message"),
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                    }
                }
        );
    }
    /**
     * Fetches print text for one order and opens DialogPrintData with it. checker is the order
     * number and checker2 picks which print variant to open. The date sent is whatever tanggalApi
     * the last loadOrders call left.
     */
    private void printOrder(String checker, String checker2)
    {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("cust_sales", MerchantHelper.getMerchantData(this, "idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        params.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        params.put("guid", MerchantHelper.getUniqueId(this, "-"));
        params.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        params.put("tanggal", tanggalApi);
        params.put("tipe", tipe);
        params.put("appVersion", "3.0.250219.0");
        // The single order number is sent as one-element JSON array text, so order A-17 goes out
        // as ["A-17"].
        params.put("order_number", "[\"" + checker + "\"]");
        Log.d("DAFTAR_ORER", "https://api.grocer.example/android/sales/print/order");
        SimpleRequest.send(
            this,
            "https://api.grocer.example/android/sales/print/order",
            params,
            MerchantHelper.getMerchantData(this, "tn"),
            "NULL",
                new SimpleRequest.SimpleResponseCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        dismissLoading();

                        try {
                            String status = response.getString("code");

                            if (status.equals("1")) {
                                Log.d("MUTASI", "Mutasi Data" + response.toString());
                                dismissLoading();

                                JSONArray message = response.getJSONArray("result");

                                // Check if array is empty
                                if (message.length() == 0) {
                                    emptyText.setVisibility(View.VISIBLE);
                                    helper.showDialog("Tidak Ada Data", "Transaksi tidak ditemukan");
                                    return;
                                }

                                // Extract data based on checker2
                                JSONObject detail = message.getJSONObject(0);
                                // The result must hold at least two objects, element 0 for the
                                // default choice and element 1 otherwise; with fewer,
                                // getJSONObject throws, the catch below only logs, and no print
                                // screen opens.
                                JSONObject sponsor = message.getJSONObject(1);

                                // The row-tap dialog passes default for Ya and 1 for Tidak, so Ya
                                // opens element 0's data_print and Tidak opens element 1's.
                                if (checker2.equals("default")) {
                                    Intent prinIntent = new Intent(DaftarOrder.this, DialogPrintData.class);
                                    prinIntent.putExtra("data_string", detail.getString("data_print"));
                                    startActivity(prinIntent);
                                } else {
                                    Intent prinIntent = new Intent(DaftarOrder.this, DialogPrintData.class);
                                    prinIntent.putExtra("data_string", sponsor.getString("data_print"));
                                    startActivity(prinIntent);
                                }

                            } else {
                                Toast.makeText(
                                        DaftarOrder.this,
                                        "Gagal request Data.",
                                        Toast.LENGTH_LONG
                                ).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                     
                        }
                    }

                    // Handles error responses the same way as the error callback of the order list
                    // request.
                    @Override
                    public void onError(JSONObject response) {
                        dismissLoading();

                        try {
                            String status = response.getString("code");

                            if (status.equals("1")) {
                                Toast.makeText(
                                        DaftarOrder.this,
                                        "Error with code ###",
                                        Toast.LENGTH_LONG
                                ).show();
                            } else {
                                String message = response.getString("message");

                                if (message.contains("[")) {
                                    JSONArray jsonMessage = new JSONArray(message);
                                    new MerchantHelper(DaftarOrder.this).showErrorArray(jsonMessage);
                                } else {
                                    Toast.makeText(
                                            DaftarOrder.this,
                                            message,
                                            Toast.LENGTH_LONG
                                    ).show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(
                                    getApplicationContext(),
                                    response.optString("message"),
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                    }
                }
        );
    }
    
    /**
     * Public click handler that receives the clicked view; it acts only for btn_home, returning to
     * MainActivity and finishing this screen.
     */
    public void Home(View v)
    {
        if (v.getId() != R.id.btn_home) {
            return;
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
    
    /**
     * Routes a drawer tap by menu id. Some destinations finish this screen and others leave it on
     * the back stack; the drawer is closed at the end whatever was chosen, and true is returned so
     * the tap counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {     JSONObject job_home = new JSONObject();
        boolean dialogShown = false;
        try
        {
            // Read on every tap for the top-up and transfer checks; job_home stays an empty object
            // when this throws.
            job_home = JsonFileUtil.readJsonFile(this, "home_internal");
        }
        catch (Exception ex)
        {
            // The dialog only informs the user; routing below still runs.
            final AlertDialog dialog_error = new AlertDialog.Builder(this).create();
            dialog_error.setCancelable(false);
            dialog_error.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            dialog_error.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            dialog_error.show();
        }
        if (item.getItemId() == R.id.nav_home)
        {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (item.getItemId() == R.id.nav_profile)
        {
            Intent intent = new Intent(this, UserAccount.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (item.getItemId() == R.id.nav_notif)
        {
            Intent intent = new Intent(this, Notifications.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (item.getItemId() == R.id.nav_doc)
        {
            // The document screens open on top without finishing, so back returns here.
            Intent intent = new Intent(this, DokumenUpdate.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (item.getItemId() == R.id.nav_ksp)
        {
            Intent intent = new Intent(this, DokumenKesepahaman.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (item.getItemId() == R.id.nav_favorite) {}
        else if (item.getItemId() == R.id.nav_pengaturan)
        {
            Intent intent = new Intent(this, Setting.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (item.getItemId() == R.id.nav_topup)
        {
            // Top-up access depends on status_upgrade of the first CUSTOMER entry: approved opens
            // top-up, proses shows a waiting dialog, reject shows a dialog offering the upgrade
            // form, and any other value also opens top-up. If any lookup throws, the catch opens
            // top-up directly.
            try
            {
                if (JsonFileUtil.findDetailArray(this, job_home, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved"))
                {
                    Intent topupIntent = new Intent(this, TopupVirtualAccount.class);
                    topupIntent.putExtra("jenis_data", "manual_topup");
                    startActivity(topupIntent);
                }
                else if (JsonFileUtil.findDetailArray(this, job_home, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses"))
                {
                    final AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setCancelable(false);
                    dialog.setTitle("Layanan Tidak Aktif");
                    try
                    {
                        // The stored pesan_upgrade text is preferred; the fixed message is used
                        // only when it cannot be read.
                        dialog.setMessage(JsonFileUtil.findDetailArray(this, job_home, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }
                    catch (Exception e)
                    {
                        dialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // Marks that a dialog is up so the screen is not finished under it, since
                    // finishing would take the dialog down with this activity.
                    dialogShown = true;
                }
                else if (!JsonFileUtil.findDetailArray(this, job_home, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject"))
                {
                    Intent topupIntent = new Intent(this, TopupVirtualAccount.class);
                    topupIntent.putExtra("jenis_data", "manual_topup");
                    startActivity(topupIntent);
                }
                else
                {
                    final AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setCancelable(false);
                    dialog.setTitle("Layanan Tidak Aktif");
                    try
                    {
                        dialog.setMessage(JsonFileUtil.findDetailArray(this, job_home, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }
                    catch (Exception e)
                    {
                        dialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    // Ya opens UserAccountUpdate with fixed extras describing an upgrade request;
                    // Tidak only closes the dialog.
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            Intent updateintent = new Intent(DaftarOrder.this, UserAccountUpdate.class);
                            updateintent.putExtra("tipe", "0");
                            updateintent.putExtra("title", "Pengajuan Upgrade");
                            updateintent.putExtra("description", "-");
                            updateintent.putExtra("req_data", "0");
                            startActivity(updateintent);
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    dialogShown = true;
                }
            }
            catch (Exception e)
            {
                Intent topupIntent = new Intent(this, TopupVirtualAccount.class);
                topupIntent.putExtra("jenis_data", "manual_topup");
                startActivity(topupIntent);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // The screen finishes only when another screen was opened, not while a status dialog
            // is showing.
            if (!dialogShown) finish();
        }
        else if (item.getItemId() == R.id.nav_transfer)
        {
            // Transfer access follows the same status rules as top-up above, opening TransferMenu
            // instead.
            try
            {
                if (JsonFileUtil.findDetailArray(this, job_home, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved"))
                {
                    Intent transferIntent = new Intent(this, TransferMenu.class);
                    startActivity(transferIntent);
                }
                else if (JsonFileUtil.findDetailArray(this, job_home, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses"))
                {
                    final AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setCancelable(false);
                    dialog.setTitle("Layanan Tidak Aktif");
                    try
                    {
                        dialog.setMessage(JsonFileUtil.findDetailArray(this, job_home, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }
                    catch (Exception e)
                    {
                        dialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                    }
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    dialogShown = true;
                }
                else if (!JsonFileUtil.findDetailArray(this, job_home, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject"))
                {
                    Intent transferIntent = new Intent(this, TransferMenu.class);
                    startActivity(transferIntent);
                }
                else
                {
                    final AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setCancelable(false);
                    dialog.setTitle("Layanan Tidak Aktif");
                    try
                    {
                        dialog.setMessage(JsonFileUtil.findDetailArray(this, job_home, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                    }
                    catch (Exception e)
                    {
                        dialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                    }
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            Intent updateintent = new Intent(DaftarOrder.this, UserAccountUpdate.class);
                            updateintent.putExtra("tipe", "0");
                            updateintent.putExtra("title", "Pengajuan Upgrade");
                            updateintent.putExtra("description", "-");
                            updateintent.putExtra("req_data", "0");
                            startActivity(updateintent);
                        }
                    });
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    dialogShown = true;
                }
            }
            catch (Exception e)
            {
                Intent transferIntent = new Intent(this, TransferMenu.class);
                startActivity(transferIntent);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) finish();
        }
        else if (item.getItemId() == R.id.nav_transaksi)
        {
            Intent intent = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (item.getItemId() == R.id.nav_mutasi)
        {
            // This entry only closes the drawer without opening anything.
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (item.getItemId() == R.id.nav_mutasi_point)
        {
            Intent rewardIntent = new Intent(this, RewardPointMutasi.class);
            rewardIntent.putExtra("tipe", "POINT DISPLAY");
            rewardIntent.putExtra("data_point", "point_dsp");
            startActivity(rewardIntent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (item.getItemId() == R.id.nav_mutasi_rekap)
        {
            // Starts DaftarOrder again through a plain intent without finishing this instance;
            // nav_pesanan below does the same.
            Intent intent = new Intent(this, DaftarOrder.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (item.getItemId() == R.id.nav_pricelist)
        {
            Intent intent = new Intent(this, PriceList.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (item.getItemId() == R.id.nav_deptrans) {}
        else if (item.getItemId() == R.id.nav_solrilin_transaksi)
        {
            // The purchase entries share one activity and pick their view through the
            // purchase_view extra.
            Intent intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_transaction");
            startActivity(intent);
            drawerLayout.closeDrawers();
        }
        else if (item.getItemId() == R.id.nav_solrilin_delivery)
        {
            Intent intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_delivery");
            startActivity(intent);
            drawerLayout.closeDrawers();
        }
        else if (item.getItemId() == R.id.nav_solrilin_confirm_chat)
        {
            Intent intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_confirm");
            startActivity(intent);
            drawerLayout.closeDrawers();
        }
        else if (item.getItemId() == R.id.nav_pesanan)
        {
            Intent intent = new Intent(this, DaftarOrder.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (item.getItemId() == R.id.nav_solrilin_admin)
        {
            Intent intent = new Intent(this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_admin");
            startActivity(intent);
            drawerLayout.closeDrawers();
        }
        else if (item.getItemId() == R.id.nav_check)
        {
            Intent intent = new Intent(this, RiwayatCheckStatus.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (item.getItemId() == R.id.nav_agent)
        {
            Intent agentIntent = new Intent(this, AgentMaps.class);
            startActivity(agentIntent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        }
        else if (item.getItemId() == R.id.nav_faq)
        {
            Intent intent = new Intent(this, Support.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (item.getItemId() == R.id.logout)
        {
            // Logout asks for confirmation first; only Ya calls resetSession, which clears the
            // session and opens login.
            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
            builder2.setCancelable(true);
            builder2.setMessage("Apakah anda yakin logout dari aplikasi?");
            builder2.setPositiveButton("Ya", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    resetSession("logout");
                }
            });
            builder2.setNegativeButton("Tidak", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.dismiss();
                }
            });
            builder2.show();
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // The drawer is looked up again and closed for every id, including ones that matched no
        // branch.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    
    /**
     * Public click handler that keeps the two radio buttons exclusive by hand and sets tipe to new
     * or old to match the tapped one. Both buttons are set to GONE in onCreate, so they cannot be
     * tapped on this screen as laid out there.
     */
    public void onCheckboxClicked(View view)
    {
        int id = view.getId();
        if (id == R.id.cbBaru) {
            radioLama.setChecked(false);
            guid = MerchantHelper.replaceBaseUrl(this, MerchantHelper.mutationRecapUrl);
            tipe = "new";
            Log.d("RButton", "onCheck " + tipe);
        } else if (id == R.id.cbLama) {
            radioBaru.setChecked(false);
            guid = MerchantHelper.replaceBaseUrl(this, MerchantHelper.mutationRecapUrl);
            tipe = "old";
            Log.d("RButton", "onCheck " + tipe);
        }
    }
    
    /**
     * Builds the screen in a needed order: layout and views first, then the database, because
     * loadProfile and deleteOldHistory go through database; setTodayDate runs last so tanggal is
     * filled before the first submit.
     */
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.riwayat_main_mutasi);
        helper = new MerchantHelper(this);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView)findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));
        Log.d("DAFTAR_ORER", "RUN");
        photoView = findViewById(R.id.imageView_round);
        nameView = findViewById(R.id.textView2);
        phoneView = findViewById(R.id.textView3);
        balanceView = findViewById(R.id.textView4);
        dateEdit = findViewById(R.id.editText2);
        listView = findViewById(android.R.id.list);
        emptyText = findViewById(R.id.data_kosong);
        radioLama = findViewById(R.id.cbLama);
        radioBaru = findViewById(R.id.cbBaru);
        submitButton = findViewById(R.id.btn_submit);
        // new is checked before both buttons are hidden, so the submit handler sees radioBaru
        // checked and loads with tipe new.
        radioBaru.setChecked(true);
        radioLama.setChecked(false);
        radioLama.setVisibility(View.GONE);
        radioBaru.setVisibility(View.GONE);

        // The handle stored in database comes from DatabaseHelper; loadProfile and
        // deleteOldHistory both run on it.
        dbOpenHelper = new DatabaseHelper(this);
        dbHelper = new DataSyncHelper(this);
        // Opened here so the close in onDestroy matches it.
        dbHelper.open();
        database = dbOpenHelper.getReadableDatabase();
        // Runs only after database and the header views exist, since it needs both.
        loadProfile();
        custNo = MerchantHelper.getMerchantData(this, "idm");
        // Reads the tapped row's displayed texts by view id; the text of the order_no view is what
        // identifies the order for printing. The dialog then asks whether to print with prices and
        // passes default for Ya or 1 for Tidak as printOrder's second argument.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId)
            {
                TextView whName = itemView.findViewById(R.id.wholesaler_name);
                String checker = whName.getText().toString();
                TextView wholesalerName = itemView.findViewById(R.id.order_no);
                String orderNo = wholesalerName.getText().toString();
                TextView orderDate = itemView.findViewById(R.id.order_date);
                String orDate = orderDate.getText().toString();
                TextView retailId = itemView.findViewById(R.id.retail);
                String reName = retailId.getText().toString();
                TextView statusDesc = itemView.findViewById(R.id.status_desc);
                String reStatus = statusDesc.getText().toString();
                AlertDialog.Builder builder1 = new AlertDialog.Builder(DaftarOrder.this);
                builder1.setCancelable(true);
                builder1.setMessage("Print dengan harga?");
                builder1.setPositiveButton("Ya", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // orderNo is the text of the tapped row's order_no view.
                        printOrder(orderNo, "default");
                        dialog.dismiss();
                    }
                });
                builder1.setNegativeButton("Tidak", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        printOrder(orderNo, "1");
                        dialog.dismiss();
                    }
                });
                builder1.show();
            }
        });
        dateEdit.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Clears listed orders before the picker opens, so rows for the previous date are
                // gone while a new date is picked.
                if (adapter2 != null)
                {
                    adapter.clear();
                    adapter2.notifyDataSetChanged();
                }
                showDatePicker();
            }
        });
        // The multiply filter tints the existing background drawable while keeping its shape.
        submitButton.getBackground().setColorFilter(-2422358, PorterDuff.Mode.MULTIPLY);
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                Log.d("DAFTAR_ORER", "CLICK");
                // The branches differ only in tipe; the toast covers the case where neither radio
                // button is checked.
                if (radioLama.isChecked())
                {
                    Log.d("DAFTAR_ORER", "a");
                    guid = MerchantHelper.replaceBaseUrl(DaftarOrder.this, MerchantHelper.mutationRecapUrl);
                    tipe = "old";
                    Log.d("RButton", "onClick " + tipe);
                    loadOrders();
                }
                else if (radioBaru.isChecked())
                {
                    Log.d("DAFTAR_ORER", "b");
                    guid = MerchantHelper.replaceBaseUrl(DaftarOrder.this, MerchantHelper.mutationRecapUrl);
                    tipe = "new";
                    Log.d("RButton", "onClick " + tipe);
                    loadOrders();
                }
                else
                {
                    Log.d("DAFTAR_ORER", "c");
                    Toast.makeText(DaftarOrder.this, "Silakan pilih mutasi lama atau baru", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Old local history is trimmed each time the screen is created, before today's date is
        // filled in.
        deleteOldHistory();
        setTodayDate();
    }
    
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Closes both database helpers opened in onCreate before the framework teardown runs.
     */
    @Override
    protected void onDestroy()
    {
        dbHelper.close();
        dbOpenHelper.close();
        super.onDestroy();
    }
}
