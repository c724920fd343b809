/*
 * Shows a screen where a merchant enters a date and a customer number and gets back a list of
 * matching transaction records from the server, then opens a detail screen for a tapped row.
 * onCreate binds the views and fills the drawer header from the local settings table and merchant
 * data. It also puts today's date in the date field and wires the check button and list taps.
 * Pressing the button copies both input fields into tanggalDari and customerNumber and calls
 * loadMutasi, which posts them with the merchant's stored credentials through one lazily built
 * Volley queue and refills itemMutasi, the list the HistoryAdapter shows. A non-cancelable loading
 * dialog covers the screen from the moment the request starts until success, failure or a parse
 * error, and drawer items route to other screens, some of them gated on the account's upgrade
 * status read from a local JSON file.
 */
package lpi.myboss.Riwayat;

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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jd.DataSyncHelper;
import jd.DatabaseHelper;
import app.history.HistoryItem;
import app.history.HistoryAdapter;
import app.solrilin.api.CircleTransform;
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
import lpi.myboss.Riwayat.Mutasi.Pulsa.MutasiTokenListrikDetail;
import lpi.myboss.Riwayat.MutasiListAdapter.RCSDetail;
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

public class RiwayatCheckStatus extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    ImageView c_foto;
    TextView textView2, textView3, textView4, data_kosong;
    /**
     * Both cursors are opened and closed inside loadProfile; they are fields only so the close
     * calls after each try block can reach them.
     */
    Cursor c_sqlite, saldo;
    SQLiteDatabase sb;
    DatabaseHelper dbh;
    private DataSyncHelper mDbInitializer;
    MerchantHelper sp;
    /**
     * balance keeps the text of the saldo row's second column, and stays null when that row is
     * missing; the other strings are read from merchant storage in loadProfile.
     */
    String nama, telp, pin, nama_toko, alamat_toko, balance, idm;
    /**
     * Holds the most recently shown loading dialog; showLoading replaces it on every request and
     * dismissLoading closes whichever one it points to.
     */
    Dialog dialog;
    String logTag = "TPMutasi";
    EditText editText2, editText3;
    Button cek;
    String customerNumber;
    ListView mutasiListView;
    DrawerLayout drawerLayout;
    //List
    List<HistoryItem> itemMutasi = new ArrayList<>();
    /**
     * Set from the date field on each button press, just before loadMutasi sends it as
     * tanggalFilter; it is also echoed in the "no data" message.
     */
    String tanggalDari;
    /**
     * Stays null until the first response with at least one record; every later non-empty response
     * builds a new adapter over the same itemMutasi list.
     */
    HistoryAdapter adapter;
    private SimpleDateFormat fmtDateAndTime;
    /**
     * Created on the first getRequestQueue call and reused afterwards; it stays null if no check
     * was ever run, which is why onDestroy tests it before stopping.
     */
    RequestQueue requestQueue;
    final String urlpost = MerchantHelper.replaceBaseUrl(this, MerchantHelper.mutationRangeUrl);


    /**
     * Crops a bitmap to the ellipse inscribed in its bounds, so a square image becomes a circle
     * and a 200x100 image becomes an ellipse 200 wide and 100 tall with transparent corners. The
     * result is a new ARGB_8888 bitmap of the same size; the input is recycled, so callers must
     * use only the returned bitmap.
     */
    private Bitmap getOvalBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clearing to fully transparent ensures every pixel outside the oval keeps alpha 0 in the
        // output.
        canvas.drawARGB(0, 0, 0, 0);
        // The colour is irrelevant; only the oval's opaque alpha matters, because it serves as the
        // mask for the next draw.
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);

        // With SRC_IN the source image is kept only where the canvas already has alpha, so the
        // picture shows inside the oval and nothing outside it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // After this call the input bitmap can no longer be drawn; both callers pass a freshly
        // decoded bitmap and keep only the returned one.
        bitmap.recycle();

        return output;
    }

    /**
     * Writes the device's current date into the date field as two-digit day, two-digit month and
     * four-digit year separated by slashes, so the first check filters on today unless the user
     * edits it. Must run after editText2 is bound in onCreate.
     */
    private void setTodayDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String currentDate = dateFormat.format(new Date());
        editText2.setText(currentDate);
    }

    /**
     * Sends one trace-check request for tanggalDari and customerNumber and refills itemMutasi from
     * the reply. The caller must set both fields first; the button handler is the only caller
     * here. The list is emptied before sending, so a failed or empty reply never leaves rows from
     * an earlier filter on screen.
     */
    private void loadMutasi() {

        // Clearing through the adapter's own list and notifying it is needed because the adapter
        // still references itemMutasi; on the very first call there is nothing to clear.
        if (adapter != null) {
            Log.d(logTag, "adapter != null");
            itemMutasi.clear();
            adapter.notifyDataSetChanged();
        } else {
            Log.d(logTag, "adapter == null");
        }

        // The dialog is non-cancelable, so each path in both listeners below calls dismissLoading
        // to release the screen.
        showLoading();

        // One queue serves every call; it is stopped in onDestroy.
        RequestQueue queue = getRequestQueue();
        // The body carries the merchant identity and PIN from stored merchant data, a device id
        // built with "-" as separator, and the two filter values typed by the user.
        Map<String, String> params2 = new HashMap<String, String>();
        params2.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params2.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        params2.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        params2.put("guid", MerchantHelper.getUniqueId(this, "-"));
        params2.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        params2.put("tanggalFilter", tanggalDari);
        params2.put("noPelanggan", customerNumber);
        Log.d("USERMUTASI", tanggalDari + customerNumber);


        // Posts the parameters as a JSON body to the trace-check URL after the base URL is
        // substituted; both listeners run on the main thread, so they may touch views directly.
        Request<JSONObject> postRequest = new JsonObjectRequest(
                Request.Method.POST, MerchantHelper.replaceBaseUrl(this, MerchantHelper.pulsaTraceCheckUrl),
                new JSONObject(params2),
                new Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject data) {
                        try {
                            // Only a status of exactly "OK" is treated as success; any other value
                            // shows the failure toast and leaves the list empty.
                            if (data.getString("status").equals("OK")) {
                                // The dialog is closed before parsing, so a problem inside the
                                // records below cannot leave it on screen.
                                dismissLoading();
                                JSONArray m_jArry = null;
                                m_jArry = data.getJSONArray("message");
                                // A non-empty message array fills the list; an empty one takes the
                                // branch that shows the "no data" text for the chosen date.
                                if (m_jArry.length() != 0) {

                                    for (int i = 0; i < m_jArry.length(); i++) {
                                        // Each record has its own try, and the item is added only
                                        // after every getString succeeds. A record missing any key
                                        // is skipped while the rest still load: with three records
                                        // where the second lacks "denom", the list ends with two
                                        // items.
                                        try {
                                            JSONObject jo_inside = m_jArry.getJSONObject(i);

                                            HistoryItem item = new HistoryItem();
                                            //Adding the string to the object
                                            item.setReference(jo_inside.getString("no_trans"));
                                            item.setType(jo_inside.getString("tipe"));
                                            item.setPrice(jo_inside.getString("harga"));
                                            item.setStorePrice(jo_inside.getString("harga_toko"));
                                            item.setBalance(jo_inside.getString("saldo_akhir"));
                                            item.setTransactionNo(jo_inside.getString("data_01"));
                                            item.setStatusCode(jo_inside.getString("status_code"));
                                            item.setSerialNumber(jo_inside.getString("serial_number"));
                                            item.setSenderPhone(jo_inside.getString("no_pelanggan"));
                                            item.setMonthCount(jo_inside.getString("jumlah_bulan"));
                                            item.setBillingPeriod(jo_inside.getString("periode_tagihan"));
                                            item.setAdminFee(jo_inside.getString("admin"));
                                            item.setTotalPayment(jo_inside.getString("total_bayar"));
                                            item.setCustomerNo(jo_inside.getString("cust_no_pengirim"));
                                            item.setProduct(jo_inside.getString("nama_product"));
                                            item.setDate(jo_inside.getString("custom_tanggal"));
                                            item.setStatusDescription(jo_inside.getString("status_description"));
                                            item.setTraceCode(jo_inside.getString("trace_code"));
                                            item.setCustomerName(jo_inside.getString("nama_pelanggan"));
                                            item.setProviderName(jo_inside.getString("nama_provider"));
                                            item.setProductType(jo_inside.getString("tipe_product"));
                                            item.setDenomination(jo_inside.getString("denom"));
                                            item.setPowerTariff(jo_inside.getString("tarif_daya"));
                                            item.setSenderName(jo_inside.getString("cust_nama_pengirim"));
                                            item.setDestinationNo(jo_inside.getString("no_penerima"));
                                            item.setReceiverName(jo_inside.getString("cust_nama_penerima"));
                                            item.setSenderStore(jo_inside.getString("cust_toko_pengirim"));
                                            item.setReceiverStore(jo_inside.getString("cust_toko_penerima"));


                                            // Items are appended, which relies on the list having
                                            // been cleared at the start of this call.
                                            itemMutasi.add(item);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    //Creating adapter object
                                    adapter = new HistoryAdapter(RiwayatCheckStatus.this, itemMutasi);

                                    //Adding adapter to listview
                                    mutasiListView.setAdapter(adapter);
                                    // INVISIBLE hides the empty-state text but keeps its space in
                                    // the layout.
                                    data_kosong.setVisibility(View.INVISIBLE);

                                } else {
                                    // Empty result: the message names the requested date, and the
                                    // list is cleared again in case rows were added since the
                                    // start of the call.
                                    dismissLoading();
                                    data_kosong.setVisibility(View.VISIBLE);
                                    data_kosong.setText("Tidak ada data mutasi pada tanggal " + tanggalDari);

                                    if (adapter != null) {
                                        Log.d(logTag, "adapter != null");
                                        itemMutasi.clear();
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        Log.d(logTag, "adapter == null");
                                    }

                                }

                            } else {
                                // A reply whose status is not "OK" only produces a toast; no
                                // records are read from it.
                                dismissLoading();
                                Toast.makeText(RiwayatCheckStatus.this, "Gagal request Data.", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Reached when "status" or "message" is missing or "message" is not an
                            // array; the dialog closes and nothing else changes on screen.
                            dismissLoading();
                            e.printStackTrace();
                        }
                    }
                }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every network failure closes the dialog and is logged.
                dismissLoading();
                Log.d("error nih ", error.toString());

                // A toast appears only when no HTTP response arrived and the error is a
                // NoConnectionError; timeouts and server error responses are logged but show
                // nothing.
                if (error.networkResponse == null) {
                    if (!error.getClass().equals(TimeoutError.class) && error.getClass().equals(NoConnectionError.class)) {
                        Toast.makeText(RiwayatCheckStatus.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // The key header is read from stored merchant data on each send, so the current
                // stored value is used.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(RiwayatCheckStatus.this, "tn"));
                return headers;
            }
        };

        // Disabling the cache makes every press go to the server rather than reuse an earlier
        // reply for the same request.
        postRequest.setShouldCache(false);
        queue.add(postRequest);
    }

    /**
     * Dismisses the current loading dialog and swallows any exception, including the
     * NullPointerException thrown when no dialog has been created yet.
     */
    private void dismissLoading() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }


    }

    /**
     * Overwrites the stored "msst" session entry with the text "null", then opens the login screen
     * and finishes this activity. A "session" reason adds an expiry toast; "logout" and any other
     * value go to login without one.
     */
    private void resetSession(String tipe) {
        String sLogs = MerchantHelper.resetSessionData(this, "msst", "null");
        Log.d("TPLOGS", "MainActivity.resetSession sLogs " + sLogs);

        if (tipe.equals("logout")) {

        } else if (tipe.equals("session")) {
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT).show();
        }

        // The activity is finished after starting login so Back does not return to this screen.
        Intent login = new Intent(this, LoginActivity.class);
        startActivity(login);
        finish();
    }

    //LOAD profile
    private void loadProfile() {
        // Fills the drawer header: photo, name, phone and formatted balance. It reads through sb,
        // so sb must be opened before this runs.
        Bitmap bg_bitmap;
        Log.d("SID", "RUN");


        try {
            // Looks up the single settings row keyed "foto_profil"; moveToFirst on an empty cursor
            // just returns false, and the count check below handles that case.
            c_sqlite = sb.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            c_sqlite.moveToFirst();
            if (c_sqlite.getCount() > 0) {
                // Column index 7 of this row holds the stored photo as a blob; when it is null,
                // the bundled default image is shown, cropped to an oval.
                if (c_sqlite.isNull(7)) {
                    Log.d("SID", "c_foto isNull");
                    bg_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    bg_bitmap = getOvalBitmap(bg_bitmap);
                    c_foto.setImageBitmap(bg_bitmap);
                } else {
                    Log.d("SID", "c_foto is not Null");
                    byte[] byteArray = c_sqlite.getBlob(7);
                    // A blob that is not a decodable image makes decodeByteArray return null, and
                    // the crop then throws into the outer catch, leaving the view unchanged.
                    bg_bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

                    c_foto.setImageBitmap(getOvalBitmap(bg_bitmap));
                    try {
                        String foto_profil = MerchantHelper.getMerchantData(this, "fp");
                        Log.d("USERACCOUNT", "FOTO " + foto_profil);
                        // The remote photo is requested only when the stored URL contains either
                        // of the two markers checked; Picasso then replaces the local image
                        // asynchronously, shows image_ppc if the load fails, and uses a circular
                        // crop instead of the oval one.
                        if (foto_profil.contains("tokopintar") || foto_profil.contains("bersama")) {
                            Picasso.get()
                                    .load(MerchantHelper.replaceBaseUrl(this, foto_profil))
                                    .transform(new CircleTransform())
                                    .error(R.drawable.image_ppc)
                                    .into(c_foto);
                        } else {
                            Log.d("USERACCOUNT", "FOTO NOT LOAD " + foto_profil);
                        }
                    } catch (Exception ee) {
                        Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                }
            } else {
                // No photo row at all shows the same cropped default image as a null blob.
                Log.d("SID", "c_foto<0");
                bg_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                bg_bitmap = getOvalBitmap(bg_bitmap);
                c_foto.setImageBitmap(bg_bitmap);
            }
        } catch (Exception e) {
            Log.d("SID", e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        // The cursor is closed whether or not the query or decode threw, so it does not stay open
        // for the rest of the activity.
        if (c_sqlite != null) c_sqlite.close();

        try {
            // The balance lives in the settings row keyed "saldo", in its second column; a missing
            // row leaves balance null.
            saldo = sb.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            saldo.moveToFirst();
            if (saldo.getCount() > 0) {
                Log.d("SID", "saldo>0");
                balance = saldo.getString(1);

            }

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();

        }
        if (saldo != null) saldo.close();

        // These values come from merchant storage rather than the settings table; only the name
        // and phone are shown in the header.
        nama = MerchantHelper.getDatabaseString(RiwayatCheckStatus.this, "nama");
        telp = MerchantHelper.getDatabaseString(RiwayatCheckStatus.this, "hp");
        pin = MerchantHelper.getDatabaseString(RiwayatCheckStatus.this, "pin");
        nama_toko = MerchantHelper.getDatabaseString(RiwayatCheckStatus.this, "nama_toko");
        alamat_toko = MerchantHelper.getDatabaseString(RiwayatCheckStatus.this, "alamat_toko");

        textView2.setText(nama);
        textView3.setText(telp);
        // Without a saldo row balance stays null and the balance text is left as it is. This parse
        // sits outside both try blocks, so a non-numeric value throws out of loadProfile and
        // onCreate. Locale.US grouping gives 1234567.5 as "Rp. 1,234,567.5" and
        // 1500 as "Rp. 1,500".
        if (balance == null) return;
        Double balance_int = Double.parseDouble(balance);
        DecimalFormat format = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
        String temp_harga = format.format(balance_int);
        String hargaconvert = "Rp. " + temp_harga;
        textView4.setText(hargaconvert);
    }

    //loading
    private void showLoading() {
        // Builds a new full-screen loading dialog for each request and stores it in dialog, so
        // dismissLoading closes the most recent one.
        LayoutInflater li = LayoutInflater.from(RiwayatCheckStatus.this);
        final View dialog_layout = li.inflate(R.layout.start_loading, null);

        dialog = new Dialog(RiwayatCheckStatus.this, R.style.ThemeCustomDialog2);
        dialog.setContentView(dialog_layout);
        // Neither Back nor an outside tap closes it, so only dismissLoading removes it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    public void Home(View v) { // Nama Method; (View v) wajib juga ada, agar bs dpanggil oleh Android
        // Only the btn_home view triggers navigation: it opens the main screen and finishes this
        // one, so Back will not return here.
        if (v.getId() == R.id.btn_home) {
            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            this.finish();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        boolean dialogShown = false;
        Intent i;
        // Starts as an empty object so the upgrade checks below still run when the file cannot be
        // read.
        JSONObject homeItem = new JSONObject();
        try{
            // The stored home data supplies the CUSTOMER entry whose status_upgrade gates top-up
            // and transfer.
            homeItem = JsonFileUtil.readJsonFile(this, "home_internal");
        }catch (Exception ex){
            // A read failure shows this alert but does not stop the handler; the chosen item is
            // still processed with the empty object.
            final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setCancelable(false);
            String errorMessage = "Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.";
            alertDialog.setTitle(errorMessage);
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }

        // Home, profile, notifications, settings, transaction history and agent map finish this
        // activity after starting their screen; the other targets keep it on the back stack.
        int itemId = item.getItemId();
        if (itemId == R.id.nav_home) {
            i = new Intent(this, MainActivity.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            this.finish();
        } else if (itemId == R.id.nav_profile) {
            i = new Intent(this, UserAccount.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            this.finish();
        } else if (itemId == R.id.nav_notif) {
            i = new Intent(this, Notifications.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            this.finish();
        } else if (itemId == R.id.nav_doc) {
            i = new Intent(this, DokumenUpdate.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_ksp) {
            i = new Intent(this, DokumenKesepahaman.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_favorite) {
        } else if (itemId == R.id.nav_pengaturan) {
            i = new Intent(this, Setting.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            this.finish();
        } else if (itemId == R.id.nav_topup) {
            // Top-up opens only for an "approved" status or a status other than "proses" and
            // "reject"; those two show an alert instead. Any exception during the lookup falls to
            // the catch, which opens top-up anyway.
            try {

                if (JsonFileUtil.findDetailArray(this, homeItem, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {

                    i = new Intent(this, TopupVirtualAccount.class);
                    i.putExtra("jenis_data", "manual_topup");
                    startActivity(i);

                } else if (JsonFileUtil.findDetailArray(this, homeItem, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                    // "proses" shows the server's pesan_upgrade text, or a fixed waiting message
                    // when that key cannot be read; OKE just closes the alert.
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");

                    try {
                        String errorMessage = JsonFileUtil.findDetailArray(this, homeItem, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString();
                        alertDialog.setMessage(errorMessage);
                    }catch (Exception ex){
                        String errorMessage = "Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja";
                        alertDialog.setMessage(errorMessage);
                    }

                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    // Recorded so the activity is not finished below, which keeps the alert on
                    // this screen's window.
                    dialogShown = true;

                } else if (JsonFileUtil.findDetailArray(this, homeItem, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                    // "reject" offers to restart the upgrade: Ya opens the account update screen,
                    // and Tidak closes the alert.
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        String errorMessage = JsonFileUtil.findDetailArray(this, homeItem, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString();
                        alertDialog.setMessage(errorMessage);
                    }catch (Exception ex){
                        String errorMessage = "Upgrade akun anda reject, silahkan ulangi proses upgrade";
                        alertDialog.setMessage(errorMessage);
                    }
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // These extras open the update screen in its upgrade-request form.
                            final Intent intent = new Intent(RiwayatCheckStatus.this, UserAccountUpdate.class);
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
                } else {

                    // Statuses other than approved, proses and reject open top-up the same way as
                    // approved.
                    i = new Intent(this, TopupVirtualAccount.class);
                    i.putExtra("jenis_data", "manual_topup");
                    startActivity(i);

                }

            }catch (Exception e){
                // If the CUSTOMER lookup throws, top-up still opens.
                i = new Intent(this, TopupVirtualAccount.class);
                i.putExtra("jenis_data", "manual_topup");
                startActivity(i);
            }

            drawerLayout.closeDrawer(GravityCompat.START);
            // The drawer closes in every case, but this activity finishes only when no alert was
            // shown.
            if (!dialogShown) this.finish();
        } else if (itemId == R.id.nav_transfer) {
            // Transfer follows the same status rules as top-up: approved, unknown status or a
            // failed lookup open it, while proses and reject show the matching alerts.
            Intent intent = null;
            try {
                if (JsonFileUtil.findDetailArray(this, homeItem, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    intent = new Intent(this, TransferMenu.class);
                    startActivity(intent);
                } else if (JsonFileUtil.findDetailArray(this, homeItem, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        String errorMessage = JsonFileUtil.findDetailArray(this, homeItem, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString();
                        alertDialog.setMessage(errorMessage);
                    }catch (Exception ex){
                        String errorMessage = "Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja";
                        alertDialog.setMessage(errorMessage);
                    }
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                    dialogShown = true;
                } else if (JsonFileUtil.findDetailArray(this, homeItem, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("Layanan Tidak Aktif");
                    try {
                        String errorMessage = JsonFileUtil.findDetailArray(this, homeItem, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString();
                        alertDialog.setMessage(errorMessage);
                    }catch (Exception ex){
                        String errorMessage = "Upgrade akun anda reject, silahkan ulangi proses upgrade";
                        alertDialog.setMessage(errorMessage);
                    }
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            final Intent intent = new Intent(RiwayatCheckStatus.this, UserAccountUpdate.class);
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

                } else {
                    intent = new Intent(this, TransferMenu.class);
                    startActivity(intent);
                }
            }catch (Exception e){
                intent = new Intent(this, TransferMenu.class);
                startActivity(intent);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // As with top-up, finishing is skipped while an alert is open on this screen.
            if (!dialogShown) this.finish();
        } else if (itemId == R.id.nav_transaksi) {
            i = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            this.finish();
        } else if (itemId == R.id.nav_mutasi) {
            // Mutation history, point mutation, recap, price list and support open on top of this
            // screen without finishing it.
            i = new Intent(this, RiwayatTPMutasi.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_mutasi_point) {
            i = new Intent(this, RewardPointMutasi.class);
            // The point mutation screen is opened in its display-point mode through these two
            // extras.
            i.putExtra("tipe", "POINT DISPLAY");
            i.putExtra("data_point", "point_dsp");
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_mutasi_rekap) {
            i = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_pricelist) {
            i = new Intent(this, PriceList.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_deptrans) {
        // NAV SOLRILIN
        } else if (itemId == R.id.nav_solrilin_transaksi) {
            // The purchase screens share one activity; the purchase_view extra picks which view it
            // opens, and closeDrawers closes every drawer rather than only the start one.
            i = new Intent(this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_transaction");
            startActivity(i);
            drawerLayout.closeDrawers();
        } else if (itemId == R.id.nav_solrilin_delivery) {
            i = new Intent(this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_delivery");
            startActivity(i);
            drawerLayout.closeDrawers();
        } else if (itemId == R.id.nav_solrilin_confirm_chat) {
            i = new Intent(this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_confirm");
            startActivity(i);
            drawerLayout.closeDrawers();
        } else if (itemId == R.id.nav_pesanan) {
            i = new Intent(this, DaftarOrder.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        //DAFTAR MENU SOLRILIN ADMIN
        } else if (itemId == R.id.nav_solrilin_admin) {
            i = new Intent(this, PurchaseActivity.class);
            i.putExtra("purchase_view", "purchase_admin");
            startActivity(i);
            drawerLayout.closeDrawers();
        } else if (itemId == R.id.nav_check) {
            // This item starts no screen and only closes the drawer.
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.nav_agent) {
            i = new Intent(this, AgentMaps.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
            this.finish();
        } else if (itemId == R.id.nav_faq) {
            i = new Intent(this, Support.class);
            startActivity(i);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (itemId == R.id.logout) {
            // Logout asks for confirmation first; only Ya resets the session and moves to login,
            // and the dialog can be cancelled with Back.
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setCancelable(true);
            ad.setMessage("Apakah anda yakin logout dari aplikasi?");
            ad.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    resetSession("logout");
                }
            });
            ad.setNegativeButton("Tidak", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            ad.show();

            drawerLayout.closeDrawer(GravityCompat.START);
        }

        // The start drawer is closed once more by looking it up from the layout, which covers
        // items above that did not close it themselves.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.riwayat_main_cekstatus);
        MaintenanceChecker checker = new MaintenanceChecker(this);
        // Runs the maintenance check each time this screen is created.
        checker.checkMaintenance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's navigation button to the drawer; syncState draws the icon
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBar mActionBar = getSupportActionBar();
        // The default title is hidden and replaced by the my_action_bar layout, which
        // DISPLAY_SHOW_CUSTOM makes visible.
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(getLayoutInflater().inflate(R.layout.my_action_bar, null));
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        mActionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        c_foto = (ImageView) findViewById(R.id.imageView_round);
        textView2 = (TextView) findViewById(R.id.textView2);
        textView3 = (TextView) findViewById(R.id.textView3);
        textView4 = (TextView) findViewById(R.id.textView4);
        editText2 = (EditText) findViewById(R.id.editText2);
        editText3 = (EditText) findViewById(R.id.editText3);
        cek = (Button) findViewById(R.id.cek);
        // The list uses the platform's standard list id, so the layout must declare its ListView
        // with android.R.id.list.
        mutasiListView = (ListView) findViewById(android.R.id.list);
        data_kosong = (TextView) findViewById(R.id.data_kosong);

        //profil
        sp = new MerchantHelper(RiwayatCheckStatus.this);
        dbh = new DatabaseHelper(this);
        mDbInitializer = new DataSyncHelper(this);

        // Opened before the readable database is taken and the profile is loaded.
        mDbInitializer.open();

        sb = dbh.getReadableDatabase();
        // Must come after sb is assigned and the header views are bound, since it queries sb and
        // writes into them.
        loadProfile();

        idm = MerchantHelper.getMerchantData(RiwayatCheckStatus.this, "idm");


        setTodayDate();

        // Builds the detail request from the tapped row's own views rather than from itemMutasi,
        // so the row layout must carry every id looked up here, including hidden fields.
        mutasiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View rowView, int position, long id) {
                TextView mTraceCode = (TextView) rowView.findViewById(R.id.trace_code);
                TextView mHarga = (TextView) rowView.findViewById(R.id.harga);
                TextView mSaldo = (TextView) rowView.findViewById(R.id.saldo);
                //POSTPAID
                TextView product = (TextView) rowView.findViewById(R.id.product);
                TextView mCustomerId = (TextView) rowView.findViewById(R.id.id_pelanggan);
                TextView mNoPengirim = (TextView) rowView.findViewById(R.id.hp_pengirim);
                TextView mNomorTrans = (TextView) rowView.findViewById(R.id.no_trans);
                TextView mTanggal = (TextView) rowView.findViewById(R.id.tanggal);
                TextView mNoCust = (TextView) rowView.findViewById(R.id.cust_no);
                TextView mTipe = (TextView) rowView.findViewById(R.id.tipe);
                TextView mData = (TextView) rowView.findViewById(R.id.data_01);
                TextView mTanggalT = (TextView) rowView.findViewById(R.id.tanggal_trans);
                TextView mProductId = (TextView) rowView.findViewById(R.id.product_id);
                TextView mStatusCode = (TextView) rowView.findViewById(R.id.status_code);
                TextView mSerialNumber = (TextView) rowView.findViewById(R.id.serial_number);
                TextView mJumblah = (TextView) rowView.findViewById(R.id.jumlah_bulan);
                TextView mPeriode = (TextView) rowView.findViewById(R.id.periode_tagihan);
                TextView mAdmin = (TextView) rowView.findViewById(R.id.admin);
                TextView mTotal = (TextView) rowView.findViewById(R.id.total_bayar);
                TextView mNoCustPengirim = (TextView) rowView.findViewById(R.id.cust_no_pengirim);
                //STATUS
                TextView mStatusDsp = (TextView) rowView.findViewById(R.id.status_description);
                TextView mTraceCode2 = (TextView) rowView.findViewById(R.id.trace_code);
                TextView mNamaPelanggan = (TextView) rowView.findViewById(R.id.nama_pelanggan);
                TextView mNamaProvider = (TextView) rowView.findViewById(R.id.nama_provider);
                TextView mTipe_Product = (TextView) rowView.findViewById(R.id.tipe_product);
                TextView mDenom = (TextView) rowView.findViewById(R.id.denom);
                TextView mTarifDaya = (TextView) rowView.findViewById(R.id.tarif_daya);
                //Transfer Mutasi
                TextView mNamaPengirim = (TextView) rowView.findViewById(R.id.nm_pengirim);
                TextView mNoPenerima = (TextView) rowView.findViewById(R.id.hp_penerima);
                TextView mNamaPenerima = (TextView) rowView.findViewById(R.id.nm_penerima);

                // The product type read from the row decides which detail screen opens below.
                String tipe_product = mTipe_Product.getText().toString();
                String provider = mNamaProvider.getText().toString();

                String status_description = mStatusDsp.getText().toString();
                String trans_id = mNomorTrans.getText().toString();
                String trans_tanggal = mTanggalT.getText().toString();
                // For prepaid electricity the price sent on is the denomination text, while other
                // products use the row's price text.
                String harga = mDenom.getText().toString();
                String price = mHarga.getText().toString();
                String saldo = mSaldo.getText().toString();
                String tracecode = mTraceCode.getText().toString();
                String customer_id = mCustomerId.getText().toString();
                String no_hp = mNoPengirim.getText().toString();
                String fix_tracecode = mTraceCode2.getText().toString();
                String product_Id = mProductId.getText().toString();
                String display_product = product.getText().toString();
                String tarif_daya = mTarifDaya.getText().toString();
                String tanggal = mTanggal.getText().toString();
                String cust_no = mNoCust.getText().toString();
                String tipe = mTipe.getText().toString();
                String data_01 = mData.getText().toString();
                String status_code = mStatusCode.getText().toString();
                String serial_number = mSerialNumber.getText().toString();
                String nama_pelanggan = mNamaPelanggan.getText().toString();
                String jumblah_bulan = mJumblah.getText().toString();
                String periode_tagihan = mPeriode.getText().toString();
                String admin = mAdmin.getText().toString();
                String total_bayar = mTotal.getText().toString();
                String cust_no_pengirim = mNoCustPengirim.getText().toString();

                String nm_pengirim = mNamaPengirim.getText().toString();
                String hp_penerima = mNoPenerima.getText().toString();
                String nm_penerima = mNamaPenerima.getText().toString();


                Intent i = null;
                // Only the product type "pulsa_listrik" opens the token detail screen with the
                // serial number and denomination; every other type opens the generic detail screen
                // with price and product name.
                if(tipe_product.equals("pulsa_listrik")){
                    Log.d("TestPrint", tracecode + "-" + serial_number + "-" + tanggal + "-" + customer_id + "-" + harga + "-" + status_description + "-" + status_code + "-" + display_product);
                    i = new Intent(RiwayatCheckStatus.this, MutasiTokenListrikDetail.class);
                    i.putExtra("tracecode", tracecode);
                    i.putExtra("harga", harga);
                    i.putExtra("id_pelanggan", customer_id);
                    i.putExtra("tanggal", tanggal);
                    i.putExtra("status_description", status_description);
                    i.putExtra("status_code", status_code);
                    i.putExtra("serial_number", serial_number);
                    i.putExtra("display_product", display_product);
                    // Both branches use request code 100.
                    startActivityForResult(i, 100);
                }else{
                    i = new Intent(RiwayatCheckStatus.this, RCSDetail.class);
                    i.putExtra("tracecode", tracecode);
                    i.putExtra("tanggal", tanggal);
                    i.putExtra("id_pelanggan", customer_id);
                    i.putExtra("harga", price);
                    i.putExtra("product", display_product);
                    i.putExtra("serial_number", serial_number);
                    i.putExtra("status_code", status_code);
                    i.putExtra("status_description", status_description);
                    startActivityForResult(i, 100);
                    Log.d("RCS", display_product+" "+serial_number+" "+ tracecode);
                }

            }
        });

        fmtDateAndTime = new SimpleDateFormat("dd/MM/yyyy", Locale.US);


        // Each press clears the shown list, copies the current date and customer number into the
        // fields loadMutasi reads, and sends a new request.
        cek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    itemMutasi.clear();
                    adapter.notifyDataSetChanged();
                }
                tanggalDari = editText2.getText().toString();
                customerNumber = editText3.getText().toString();
                loadMutasi();
            }

        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Creates the Volley queue on first use and returns that same instance afterwards, so every
     * check shares one queue that onDestroy can stop.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }


}
