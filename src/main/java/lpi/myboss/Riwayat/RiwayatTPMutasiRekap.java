/*
 * Shows a recap of balance mutations for one chosen day, plus a profile header and a navigation
 * drawer. onCreate binds the views, opens the local SQLite database, fills the header from
 * tabel_setting, prunes old local history rows and sets the date to today. Nothing is fetched
 * until the user taps submit. loadMutasi then posts the merchant's stored credentials, the
 * single-day dateRange and the old/new tipe to the recap endpoint through TpRequest, fills the
 * shared mutasiList and binds a RecapAdapter. Tapping a row that carries a transaction number
 * opens the detail screen. Drawer items route elsewhere, and top-up and transfer are gated on an
 * upgrade status read from a stored JSON file.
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jd.DataSyncHelper;
import jd.DatabaseHelper;

import app.network.TpRequest;
import app.solrilin.api.CircleTransform;
import app.history.RecapAdapter;
import app.history.ProductDetailDialog;
import app.util2.MerchantHelper;
import maintenance.MaintenanceChecker;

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

import static app.util2.JsonFileUtil.findDetailArray;
import static app.util2.JsonFileUtil.readJsonFile;
import static app.util2.MerchantHelper.getDatabaseString;
import static app.util2.MerchantHelper.getMerchantData;
import static app.util2.MerchantHelper.getUniqueId;
import static app.util2.MerchantHelper.replaceBaseUrl;
import static app.util2.MerchantHelper.resetSessionData;

public class RiwayatTPMutasiRekap extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{
    TextView nameText,phoneText,balanceText,emptyText;
    ImageView profileImage;
    /**
     * dateRange always holds the same day on both sides, "dd/MM/yyyy - dd/MM/yyyy", because both
     * setDefaultDate and the picker format one date twice. It is the only date value sent to the
     * server. dateString keeps the single date alone.
     */
    String name,phone,balance,pin,storeName,storeAddress,customerNo,dateRange,dateString;
    EditText dateEdit;
    SQLiteDatabase database;
    ListView listView;
    DatabaseHelper dbOpenHelper;
    private DataSyncHelper settingHelper;
    Cursor fotoCursor,saldoCursor;
    String logTag = "TPMutasiRekap";

    RadioButton radioLama,radioBaru;
    Button submitButton;

    /**
     * Shared between this activity and the adapter. Code clears it in place and then calls
     * notifyDataSetChanged, so a bound list view never shows rows that are no longer in the list.
     */
    List<ProductDetailDialog> mutasiList = new ArrayList<>();
    RecapAdapter adapter;
    Dialog loadingDialog;
    /**
     * The submit handler and onCheckboxClicked recompute this from the same source before
     * loadMutasi reads it, so the value set here only matters if a request is sent before either
     * has run.
     */
    String url = replaceBaseUrl(this, MerchantHelper.mutationRecapUrl);
    /**
     * Sent as the "tipe" request parameter. It starts as "new" to match radioBaru, which onCreate
     * checks by default. It becomes "old" only when the other radio button is chosen.
     */
    String tipe = "new";


    private DatePickerDialog datePickerDialog;
    private SimpleDateFormat dateFormat;
    DrawerLayout drawerLayout;
    MerchantHelper helper;

    /**
     * Fills the drawer header. The photo comes from column 7 of the foto_profil row and the
     * balance from column 1 of the saldo row in tabel_setting. Name and phone come from
     * getDatabaseString. The database field and all header views must already be assigned, so
     * onCreate calls this only after the findViewById calls and getReadableDatabase.
     */
    private void loadProfile(){
        Bitmap output;
        Log.d("SID","RUN");
        try {

            // The raw SELECT * depends on column position: index 7 is read as the image blob and
            // index 1 as the balance. A change in the table's column order would silently read the
            // wrong data.
            fotoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            fotoCursor.moveToFirst();

            // On an empty result moveToFirst returns false and the cursor has no current row. This
            // count check is what keeps isNull and getBlob from being called there.
            if(fotoCursor.getCount()>0){
                if(!fotoCursor.isNull(7)){
                    Log.d("SID","c_foto is not Null");
                    byte[] bitmapdata = fotoCursor.getBlob(7);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
                    output = toCircularBitmap(bitmap);
                    profileImage.setImageBitmap(output);
                    try{
                        String sFp = getMerchantData(RiwayatTPMutasiRekap.this,"fp");
                        Log.d("USERACCOUNT","FOTO "+sFp);
                        // Only when the stored "fp" value contains one of these two markers does
                        // Picasso load the remote image. The load is asynchronous, so it
                        // overwrites the locally decoded circle set just above once it arrives, or
                        // shows image_ppc if it fails. Any other value keeps the local blob image.
                        if(sFp.contains("examplevendor") || sFp.contains("bersama")){
                            Picasso.get()
                                    .load(replaceBaseUrl(this, sFp))
                                    .transform(new CircleTransform())
                                    .error(R.drawable.image_ppc)
                                    .into(profileImage);
                        }else{
                            Log.d("USERACCOUNT","FOTO NOT LOAD "+sFp);
                        }
                    }catch (Exception e){
                        Log.d("USERACCOUNT","FOTO MainActivity ERR");
                    }
                }else{
                    Log.d("SID","c_foto isNull");
                    Bitmap mIcon1 = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                    output = toCircularBitmap(mIcon1);
                    profileImage.setImageBitmap(output);
                }
            } else{
                Log.d("SID","c_foto<0");
                Bitmap mIcon1 = BitmapFactory.decodeResource(getResources(), R.drawable.image_pp);
                output = toCircularBitmap(mIcon1);
                profileImage.setImageBitmap(output);
            }
        }catch (Exception e){
            Log.d("SID",e.getMessage());
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        // Closed after the try block so the cursor is released even when decoding threw partway.
        // The null check covers a rawQuery that failed before assigning it.
        if (fotoCursor != null) fotoCursor.close();

        try{
            saldoCursor = database.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            saldoCursor.moveToFirst();
            if(saldoCursor.getCount()>0){
                Log.d("SID","saldo>0");
                // Read as text and parsed later. If no saldo row exists, balance keeps whatever it
                // held before, which is null on a first load.
                balance = saldoCursor.getString(1);
            }

        }catch (Exception e){
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
        if (saldoCursor != null) saldoCursor.close();

        name = getDatabaseString(this, "nama");
        phone = getDatabaseString(this, "hp");
        pin = getDatabaseString(this, "pin");
        storeName = getDatabaseString(this, "nama_toko");
        storeAddress = getDatabaseString(this, "alamat_toko");


        nameText.setText(name);
        phoneText.setText(phone);

        // Without a stored balance the label is left untouched, and only the name and phone lines
        // are updated.
        if (balance == null) return;
        double myTab = Double.parseDouble(balance);
        // US locale grouping with the default number format. For example, "1500000" becomes "Rp.
        // 1,500,000" and "1500000.5" becomes "Rp. 1,500,000.5".
        DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String balanceLabel = "Rp. "+df.format(myTab);
        balanceText.setText(balanceLabel);
    }

    /**
     * Sets the initial query to today. The edit field shows a single date and dateRange repeats it
     * on both sides, so a submit without opening the picker asks for today's recap only.
     */
    private void setDefaultDate(){
        // Format untuk tanggal
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // Mendapatkan tanggal hari ini
        String dateCustom1 = dateFormat.format(new Date());
        String dateCustom2 = dateFormat.format(new Date());
        // Set teks pada controller
        dateEdit.setText(dateCustom1);
        dateRange = dateCustom1+" - "+dateCustom2;
        dateString = dateCustom1;
    }

    /**
     * The picker always opens on the current date, not on the date chosen earlier. The dateFormat
     * field is reassigned on each call, and the listener reads it when a date is set.
     */
    private void showDatePicker() {
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        final Calendar calendar = Calendar.getInstance();

        datePickerDialog = new DatePickerDialog(
                this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // Format the selected date as "dd/MM/yyyy"
                        Calendar selectedCalendar = Calendar.getInstance();
                        // DatePicker reports the month zero-based, and Calendar.set also takes a
                        // zero-based month, so it is passed through unchanged. The time of day
                        // left from getInstance does not matter because only the date part is
                        // formatted.
                        selectedCalendar.set(year, month, dayOfMonth);
                        String dateCustom1 = dateFormat.format(selectedCalendar.getTime());
                        String dateCustom2 = dateFormat.format(selectedCalendar.getTime());
                        dateString = dateFormat.format(selectedCalendar.getTime());

                        // Same single date on both ends. For example, picking a day gives
                        // "dd/MM/yyyy - dd/MM/yyyy" with identical halves, matching the shape
                        // setDefaultDate produces.
                        dateRange = dateCustom1+" - "+dateCustom2;

                        // Set the selected date to the EditText
                        dateEdit.setText(dateFormat.format(selectedCalendar.getTime()));
                    }
                },
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        // Show the DatePickerDialog
        datePickerDialog.show();
    }

    /**
     * Each call builds a new dialog and replaces loadingDialog, so dismissLoading can only close
     * the most recent one. The dialog cannot be cancelled by the back key or an outside touch, so
     * only the request callbacks close it. Any failure to inflate or show is swallowed and the
     * request still goes out.
     */
    private void showLoading(){
        try{
            View view = LayoutInflater.from(RiwayatTPMutasiRekap.this).inflate(R.layout.start_loading, null);
            loadingDialog = new Dialog(RiwayatTPMutasiRekap.this,R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(view);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.show();
        }catch (Exception e){

        }
    }

    /**
     * Prunes four local history tables each time the screen is created. SQLite's date(ts,'-3 day')
     * yields a bare "YYYY-MM-DD" and the <= comparison is textual. A stored "YYYY-MM-DD HH:MM:SS"
     * on the cutoff day sorts after that bare date and survives. So with today as day D, rows from
     * D-4 and earlier are removed, while rows from any time on D-3 are kept.
     */
    private void deleteOldRecords(){
        String timeStamp;
        timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        Log.d("TIMEDATE","date now - "+timeStamp);
        String sorder_data_pelanggan = "DELETE FROM tabel_riwayat WHERE datetime <= date('"+ timeStamp +"','-3 day')";
        String sorder_data_pulsa = "DELETE FROM tabel_riwayat_pulsa WHERE datetime <= date('"+ timeStamp +"','-3 day')";
        String sorder_data_tagihan = "DELETE FROM tabel_riwayat_tagihan WHERE datetime <= date('"+ timeStamp +"','-3 day')";
        String sorder_data_m2m = "DELETE FROM tabel_riwayat_m2m WHERE datetime <= date('"+ timeStamp +"','-3 day')";

        database.execSQL(sorder_data_pelanggan);
        database.execSQL(sorder_data_pulsa);
        database.execSQL(sorder_data_tagihan);
        database.execSQL(sorder_data_m2m);
    }

    /**
     * Crops a bitmap to the largest oval that fits its bounds. The oval is painted first, then
     * SRC_IN keeps the source pixels only where the oval already has alpha, so the corners stay
     * transparent. A non-square input gives an ellipse, not a circle.
     */
    private Bitmap toCircularBitmap(Bitmap bitmap) {
        Bitmap output;
        final int width;
        final int height;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input bitmap is recycled here, so callers must not draw or reuse the bitmap they
        // passed in.
        bitmap.recycle();
        return output;
    }

    /**
     * Sends one recap request for the current dateRange and tipe and rebuilds the list from the
     * reply. Old rows are cleared first so they never show beside a new date while the request is
     * pending. The loading dialog is shown before the call and closed at the start of both
     * callbacks.
     */
    private void loadMutasi(){
        if(adapter!=null){
            Log.d(logTag,"adapter != null");
            mutasiList.clear();
            adapter.notifyDataSetChanged();
        }else{
            Log.d(logTag,"adapter == null");
        }
        showLoading();
        final String finalRequestURL = url;
        HashMap<String, String> params = new HashMap<String, String>();
        // Credentials come from stored merchant data keys, and the token stored under "tn" is
        // passed to TpRequest separately. These values are read on every call, not cached on the
        // activity.
        params.put("custNo", getMerchantData(this,"idm"));
        params.put("custNoHp", getMerchantData(this,"nh"));
        params.put("custImei", getMerchantData(this,"imei"));
        params.put("guid", getUniqueId(this,"-"));
        params.put("custPin", getMerchantData(this,"pn"));
        params.put("tanggal", dateRange);
        params.put("tipe", tipe);
        params.put("appVersion","3.0.250219.0");
        TpRequest.send(this, finalRequestURL, params, MerchantHelper.getMerchantData(this,"tn"), "NULL",
                new TpRequest.TpResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Closed before parsing, so a JSONException below can never leave the
                        // non-cancelable dialog on screen.
                        dismissLoading();
                        try {
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                Log.d("MUTASI", "Mutasi Data" + response.toString());
                                dismissLoading();

                                // On success the "message" field must be a JSON array. If it is
                                // missing or not an array, the outer catch only prints the trace
                                // and the list stays empty without any toast.
                                JSONArray orderArray = response.getJSONArray("message");
                                if(orderArray.length()!=0){
                                    for (int j = 0; j < orderArray.length(); j++) {
                                        // Each element is parsed on its own. A missing key throws
                                        // before mutasiList.add, so that element is dropped whole
                                        // and the rest still load. For example, three elements
                                        // with the second missing "harga_toko" give two rows.
                                        try {
                                            JSONObject data_obj = orderArray.getJSONObject(j);
                                            final ProductDetailDialog orderItem = new ProductDetailDialog();
                                            orderItem.setProductName(data_obj.getString("nama_product"));
                                            orderItem.setQuantity(data_obj.getString("jml_transaksi"));
                                            orderItem.setProductCode(data_obj.getString("in_value"));
                                            orderItem.setExtraInfo(data_obj.getString("out_value"));
                                            orderItem.setSubType(data_obj.getString("tipe"));
                                            orderItem.setTransactionNo(data_obj.getString("no_trans"));
                                            orderItem.setStorePrice(data_obj.getString("harga_toko"));
                                            orderItem.setDataType(data_obj.getString("tipe_data"));
                                            orderItem.setMutationType(data_obj.getString("tipe_mutasi"));
                                            mutasiList.add(orderItem);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // A fresh adapter is built on every non-empty reply and bound
                                    // to the same shared list. Later clears through the adapter
                                    // field therefore reach the adapter the view is using.
                                    adapter = new RecapAdapter(RiwayatTPMutasiRekap.this, mutasiList);
                                    listView.setAdapter(adapter);
                                    emptyText.setVisibility(View.INVISIBLE);
                                }else{
                                    emptyText.setVisibility(View.VISIBLE);
                                    // The hint points to the other mutation type: an empty "old"
                                    // result suggests checking new mutations, and an empty "new"
                                    // result suggests old.
                                    if(radioLama.isChecked()){
                                        helper.showTitledAlert("Tidak Ada Data", "Transaksi tidak ditemukan silahkan coba cek mutasi baru");
                                    }else if(radioBaru.isChecked()){
                                        helper.showTitledAlert("Tidak Ada Data", "Transaksi tidak ditemukan silahkan coba cek mutasi lama");
                                    }
                                    if(adapter!=null){
                                        Log.d(logTag,"adapter != null");
                                        mutasiList.clear();
                                        adapter.notifyDataSetChanged();
                                    }else{
                                        Log.d(logTag,"adapter == null");
                                    }

                                }
                            }else{
                                Toast.makeText(RiwayatTPMutasiRekap.this, "Gagal request Data.", Toast.LENGTH_LONG).show();
                            }
                        }  catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(JSONObject response) {
                        Toast toast;
                        dismissLoading();
                        try {
                            String rc = response.getString("status");
                            if(rc.equals("ERR")){
                                String response_array = response.getString("message");
                                if(response_array.contains("[")){
                                    JSONArray jsonArray = new JSONArray(response_array);
                                    // This local helper shadows the activity's helper field for
                                    // the error array display only.
                                    MerchantHelper helper = new MerchantHelper(RiwayatTPMutasiRekap.this);
                                    helper.showErrorArray(jsonArray);
                                }else{
                                    toast = Toast.makeText(RiwayatTPMutasiRekap.this,  response_array, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }else{
                                toast = Toast.makeText(RiwayatTPMutasiRekap.this,  "Error with code ###", Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }catch (JSONException jsonException){
                            jsonException.printStackTrace();
                            Toast.makeText(RiwayatTPMutasiRekap.this.getApplicationContext(), response.optString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                });

    }

    /**
     * Exceptions are swallowed, which also covers a null loadingDialog when showLoading failed
     * before assigning it.
     */
    private void dismissLoading(){
        try{
            loadingDialog.dismiss();
        }catch (Exception e){

        }
    }

    /**
     * Clears the stored session via resetSessionData, then always opens the login screen and
     * finishes this one. Only "session" adds the expiry toast. "logout" and any other message skip
     * it. message must be non-null, since equals is called on it.
     */
    private void resetSession(String message) {
        String log = resetSessionData(this,"msst","null");
        Log.d("TPLOGS","MainActivity.resetSession sLogs "+log);

        if(!message.equals("logout")){
            if(message.equals("session")){
                Toast.makeText(RiwayatTPMutasiRekap.this, "Session Anda habis, silahkan login kembali",Toast.LENGTH_SHORT).show();
            }
        }
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Public with a single View parameter, the shape used by layout onClick handlers. It acts only
     * when the clicked view is btn_home.
     */
    public void Home(View view){
        if (view.getId() == R.id.btn_home){
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    /**
     * Order matters here. setContentView comes before any findViewById, and the database is opened
     * before loadProfile and deleteOldRecords use it. helper is also created before any request
     * can reach its empty-result alert. No data is requested automatically; the list fills only
     * after submit.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.riwayat_main_mutasi);
        new MaintenanceChecker(this).checkMaintenance();

        helper = new MerchantHelper(this);
        helper.addSessionTime();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle =
                new ActionBarDrawerToggle(this,
                        drawerLayout,
                        toolbar,
                        R.string.navigation_drawer_open,
                        R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        View mCustomView = getLayoutInflater().inflate(R.layout.my_action_bar, null);
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // getDrawable(int) is the resource lookup without a theme argument. The drawable becomes
        // the custom action bar's background.
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        profileImage = findViewById(R.id.imageView_round);
        nameText = findViewById(R.id.textView2);
        phoneText = findViewById(R.id.textView3);
        balanceText = findViewById(R.id.textView4);
        dateEdit = findViewById(R.id.editText2);
        listView = findViewById(android.R.id.list);
        emptyText =  findViewById(R.id.data_kosong);
        radioLama = findViewById(R.id.cbLama);
        radioBaru = findViewById(R.id.cbBaru);

        submitButton = findViewById(R.id.btn_submit);

        // Default selection
        radioBaru.setChecked(true);
        // Matches the initial tipe of "new". The two buttons are also kept exclusive by hand in
        // onCheckboxClicked.
        radioLama.setChecked(false);

        dbOpenHelper = new DatabaseHelper(this);
        settingHelper = new DataSyncHelper(this);

        settingHelper.open();

        database = dbOpenHelper.getReadableDatabase();

        loadProfile();

        customerNo = getMerchantData(this,"idm");

        // Values are read back from the tapped row's TextViews, not from mutasiList. This only
        // works if RecapAdapter's row layout contains every id used below.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String sProductName = ((TextView) view.findViewById(R.id.nama_product))
                        .getText().toString();
                String sNominalHt = ((TextView) view.findViewById(R.id.harga_toko))
                        .getText().toString();
                String sHarga = ((TextView) view.findViewById(R.id.jml_data))
                        .getText().toString();
                String sTipe = ((TextView) view.findViewById(R.id.tipe_data))
                        .getText().toString();
                String sTipeMutasi = ((TextView) view.findViewById(R.id.tipe_mutasi))
                        .getText().toString();
                String stat = ((TextView) view.findViewById(R.id.no_trans))
                        .getText().toString();
                // Only rows with a transaction number open the detail screen
                if (stat.length() >= 5){
                    Intent intent = new Intent(RiwayatTPMutasiRekap.this,RiwayatTPMutasiRekapDetil.class);
                    intent.putExtra("no_trans", stat);
                    intent.putExtra("data_nama_product", sProductName);
                    intent.putExtra("data_harga_toko", sNominalHt);
                    intent.putExtra("data_jml_data", sHarga);
                    intent.putExtra("data_tipe_data", sTipe);
                    intent.putExtra("data_tipe_mutasi", sTipeMutasi);
                    // Started for a result with request code 100. The extras carry the row's
                    // displayed text under the data_ keys.
                    startActivityForResult(intent,100);
                }
            }
        });

        // Initialize your EditText
        dateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picking a new date clears the shown rows at once, so results for the previous
                // date never sit under the new date while nothing has been fetched yet.
                if(adapter!=null){
                    mutasiList.clear();
                    adapter.notifyDataSetChanged();
                }
                showDatePicker();
            }
        });

        // MULTIPLY blends this opaque magenta-like color into the button's existing background
        // instead of replacing it.
        submitButton.getBackground().setColorFilter(0xffdb09aa, PorterDuff.Mode.MULTIPLY);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches resolve the same URL and differ only in tipe. If neither button is
                // checked, no request is sent.
                if (radioLama.isChecked()) {
                    url = replaceBaseUrl(RiwayatTPMutasiRekap.this, MerchantHelper.mutationRecapUrl);
                    tipe = "old";
                    Log.d("RButton","onClick "+tipe);
                    loadMutasi();
                } else if (radioBaru.isChecked()) {
                    url = replaceBaseUrl(RiwayatTPMutasiRekap.this, MerchantHelper.mutationRecapUrl);
                    tipe = "new";
                    Log.d("RButton","onClick "+tipe);
                    loadMutasi();
                } else {
                    // No radio button selected
                    Toast.makeText(RiwayatTPMutasiRekap.this, "Silakan pilih mutasi lama atau baru",Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Runs on every creation of this screen, after loadProfile has already read tabel_setting.
        // setDefaultDate comes last because it needs dateEdit bound.
        deleteOldRecords();
        setDefaultDate();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Set whenever the top-up or transfer branch shows a dialog. It stops finish() from
        // closing the activity that hosts that dialog.
        boolean dialogShown = false;
        JSONObject cust_data = new JSONObject();
        try{
            // If the stored file cannot be read, an alert is shown but the method goes on with an
            // empty JSON object. The status lookups below then fall into their catch blocks.
            cust_data = readJsonFile(RiwayatTPMutasiRekap.this,"home_internal");

        } catch (Exception e) {
            final AlertDialog dialog = new AlertDialog.Builder(RiwayatTPMutasiRekap.this).create();
            dialog.setCancelable(false);
            dialog.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        }
        Intent intent;
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_profile) {
            intent = new Intent(this, UserAccount.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_notif) {
            intent = new Intent(this, Notifications.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_doc) {
            intent = new Intent(this, DokumenUpdate.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_pengaturan) {
            intent = new Intent(this, Setting.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_topup) {

            try{
                // The upgrade status is read from the first CUSTOMER entry. "approved" opens
                // top-up, "proses" shows an info dialog, and "reject" offers to start an upgrade.
                // Any other value, or any exception while reading it, also opens top-up.
                if(findDetailArray(RiwayatTPMutasiRekap.this,cust_data,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")){
                    intent = new Intent(RiwayatTPMutasiRekap.this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);
                }else{
                    if(findDetailArray(RiwayatTPMutasiRekap.this,cust_data,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){
                        final AlertDialog dialog = new AlertDialog.Builder(RiwayatTPMutasiRekap.this).create();
                        dialog.setCancelable(false);
                        dialog.setTitle("Layanan Tidak Aktif");
                        try{
                            JSONArray jsonUpgrade = findDetailArray(RiwayatTPMutasiRekap.this,cust_data,"CUSTOMER");
                            // The server-supplied pesan_upgrade text is used when present,
                            // otherwise the fixed fallback message below.
                            dialog.setMessage(jsonUpgrade.getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e){
                            dialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"OKE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        dialog.show();
                        dialogShown = true;
                    }else{
                        if(findDetailArray(RiwayatTPMutasiRekap.this,cust_data,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
                            final AlertDialog dialog = new AlertDialog.Builder(RiwayatTPMutasiRekap.this).create();
                            dialog.setCancelable(false);
                            dialog.setTitle("Layanan Tidak Aktif");
                            try{
                                JSONArray jsonUpgrade = findDetailArray(RiwayatTPMutasiRekap.this,cust_data,"CUSTOMER");
                                dialog.setMessage(jsonUpgrade.getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception e){
                                dialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE,"Ya", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // Opens the upgrade form with fixed extras. This activity
                                    // stays open because dialogShown was set when the dialog
                                    // appeared.
                                    Intent intent = new Intent(RiwayatTPMutasiRekap.this,UserAccountUpdate.class);
                                    intent.putExtra("tipe","0");
                                    intent.putExtra("title","Pengajuan Upgrade");
                                    intent.putExtra("description","-");
                                    intent.putExtra("req_data", "0");
                                    startActivity(intent);
                                }
                            });
                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Tidak", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            dialog.show();
                            dialogShown = true;
                        }else{
                            intent = new Intent(RiwayatTPMutasiRekap.this, TopupVirtualAccount.class);
                            intent.putExtra("jenis_data", "manual_topup");
                            startActivity(intent);
                        }
                    }
                }
            } catch (Exception e){
                intent = new Intent(RiwayatTPMutasiRekap.this, TopupVirtualAccount.class);
                intent.putExtra("jenis_data", "manual_topup");
                startActivity(intent);
            }


            drawerLayout.closeDrawer(GravityCompat.START);
            // This screen finishes whichever path was taken above, except when a dialog was
            // shown.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transfer) {
            try{
                // Same status gating as top-up, with TransferMenu as the target for approved,
                // unknown or unreadable status.
                if(findDetailArray(RiwayatTPMutasiRekap.this,cust_data,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")){
                    intent = new Intent(this, TransferMenu.class);
                    startActivity(intent);
                }else{
                    if(findDetailArray(RiwayatTPMutasiRekap.this,cust_data,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")){
                        final AlertDialog dialog = new AlertDialog.Builder(RiwayatTPMutasiRekap.this).create();
                        dialog.setCancelable(false);
                        dialog.setTitle("Layanan Tidak Aktif");
                        try{
                            JSONArray jsonUpgrade = findDetailArray(RiwayatTPMutasiRekap.this,cust_data,"CUSTOMER");
                            dialog.setMessage(jsonUpgrade.getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e){
                            dialog.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"OKE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        dialog.show();
                        dialogShown = true;
                    }else{
                        if(findDetailArray(RiwayatTPMutasiRekap.this,cust_data,"CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")){
                            final AlertDialog dialog = new AlertDialog.Builder(RiwayatTPMutasiRekap.this).create();
                            dialog.setCancelable(false);
                            dialog.setTitle("Layanan Tidak Aktif");
                            try{
                                JSONArray jsonUpgrade = findDetailArray(RiwayatTPMutasiRekap.this,cust_data,"CUSTOMER");
                                dialog.setMessage(jsonUpgrade.getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception e){
                                dialog.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            dialog.setButton(DialogInterface.BUTTON_POSITIVE,"Ya", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    Intent intent = new Intent(RiwayatTPMutasiRekap.this,UserAccountUpdate.class);
                                    intent.putExtra("tipe","0");
                                    intent.putExtra("title","Pengajuan Upgrade");
                                    intent.putExtra("description","-");
                                    intent.putExtra("req_data", "0");
                                    startActivity(intent);
                                }
                            });
                            dialog.setButton(DialogInterface.BUTTON_NEGATIVE,"Tidak", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            dialog.show();
                            dialogShown = true;
                        }else{
                            intent = new Intent(this, TransferMenu.class);
                            startActivity(intent);
                        }
                    }
                }
            } catch (Exception e){
                intent = new Intent(this, TransferMenu.class);
                startActivity(intent);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // Finishes only when no dialog was opened, the same rule as the top-up branch.
            if (!dialogShown) finish();
        } else if (id == R.id.nav_transaksi) {
            intent = new Intent(RiwayatTPMutasiRekap.this, RiwayatTPTransaksi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_mutasi) {
            // Selecting the current mutation section only closes the drawer.
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_mutasi_point) {
            intent = new Intent(this,RewardPointMutasi.class);
            intent.putExtra("tipe", "POINT DISPLAY");
            intent.putExtra("data_point", "point_dsp");
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_mutasi_rekap) {
            // Starts a fresh instance of this screen without finishing the current one, so both
            // stay on the back stack.
            intent = new Intent(RiwayatTPMutasiRekap.this, RiwayatTPMutasiRekap.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_pricelist) {
            intent = new Intent(RiwayatTPMutasiRekap.this, PriceList.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if (id == R.id.nav_deptrans) {

        }
        else if (id == R.id.nav_solrilin_transaksi) {
            intent = new Intent(RiwayatTPMutasiRekap.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_transaction");
            startActivity(intent);
            drawerLayout.closeDrawers();
        }else if (id == R.id.nav_pesanan) {
            intent = new Intent(RiwayatTPMutasiRekap.this, DaftarOrder.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if (id == R.id.nav_solrilin_delivery) {
            intent = new Intent(RiwayatTPMutasiRekap.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_delivery");
            startActivity(intent);
            drawerLayout.closeDrawers();
        }else if (id == R.id.nav_solrilin_confirm_chat) {
            intent = new Intent(RiwayatTPMutasiRekap.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_confirm");
            startActivity(intent);
            drawerLayout.closeDrawers();
        }else if (id == R.id.nav_solrilin_admin) {
            intent = new Intent(RiwayatTPMutasiRekap.this, PurchaseActivity.class);
            intent.putExtra("purchase_view", "purchase_admin");
            startActivity(intent);
            drawerLayout.closeDrawers();
        }
        else if (id == R.id.nav_check) {
            intent = new Intent(RiwayatTPMutasiRekap.this, RiwayatCheckStatus.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_agent) {
            intent = new Intent(this, AgentMaps.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            finish();
        } else if (id == R.id.nav_faq) {
            intent = new Intent(RiwayatTPMutasiRekap.this, Support.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        }else if (id == R.id.nav_ksp) {
            intent = new Intent(RiwayatTPMutasiRekap.this, DokumenKesepahaman.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.logout) {
            AlertDialog.Builder builder = new AlertDialog.Builder(RiwayatTPMutasiRekap.this);
            builder.setCancelable(true);
            builder.setMessage("Apakah anda yakin logout dari aplikasi?");
            builder.setPositiveButton("Ya",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int whichButton) {

                            resetSession("logout");
                        }
                    });
            builder.setNegativeButton("Tidak",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int whichButton) {
                            d.dismiss();
                        }
                    });
            builder.show();
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        // Runs for every item, including ones that already closed the drawer. Returning true marks
        // the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Public with a View parameter, the shape used by layout onClick handlers. Each branch
     * unchecks the other button by hand so only one stays checked, and sets tipe right away. The
     * submit handler sets tipe again from whichever button is checked, so both paths agree.
     */
    public void onCheckboxClicked(View view) {
        // Check which radio button was clicked
        int id = view.getId();
        if (id == R.id.cbBaru) {
            radioLama.setChecked(false);
            url = replaceBaseUrl(this, MerchantHelper.mutationRecapUrl);
            tipe = "new";
            Log.d("RButton","onCheck "+tipe);
        } else if (id == R.id.cbLama) {
            radioBaru.setChecked(false);
            url = replaceBaseUrl(this, MerchantHelper.mutationRecapUrl);
            tipe = "old";
            Log.d("RButton","onCheck "+tipe);
        }
    }
}
