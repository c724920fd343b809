/*
 * Shows a screen where the merchant scans a customer's QR code, fetches the matching transaction
 * from a server and, for a cash-collection transaction, shows the customer's details and amount
 * before passing them to a confirmation screen. A scan result arrives in onActivityResult and goes
 * to saveTempTransaction, which records it in tabel_temp_trans and starts the loadTransactionInfo
 * request only when that customer number and product pair is not already stored. The response
 * fills the shared transaction fields, which the cancel button overwrites and the confirm button
 * forwards, while visibility toggles switch the screen between its scan state and its details
 * state. Profile name, phone, photo and balance come from the local SQLite database and merchant
 * data and are refreshed on create, restart and resume. The navigation drawer opens other screens
 * and checks the account's upgrade status before opening top-up or transfer.
 */
package lpi.myboss.Tagihan.masBroTagihan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jd.DataSyncHelper;
import jd.DatabaseHelper;
import app.solrilin.api.CircleTransform;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.AgentList.AgentMaps;
import lpi.myboss.Dompet.TopUpVa.TopupVirtualAccount;
import lpi.myboss.Fungsi.QRScanner;
import lpi.myboss.Fungsi.QRScannerVision;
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
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

/**
 * The activity also listens for drawer item clicks; onCreate registers this instance with the
 * NavigationView, so every drawer click lands in onNavigationItemSelected.
 */
public class TagihanMasBro extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    final String configKey = MerchantHelper.replaceBaseUrl(this, MerchantHelper.sendTransferMerchantUrl);

    TextView tagihanTitleText, tagihanInfoText;
    LinearLayout instructionLayout, debitInfoLayout, cashInfoLayout;
    TextView dsNameText, dsPhoneText, dsEmailText, dsNikText, dsCashInfoText, dsNominalText;
    TextView clNameText, clPhoneText, clEmailText, clNikText, clCashInfoText, clNominalText;
    ImageView tagihanImage;
    /**
     * Fields of the last fetched transaction. loadTransactionInfo writes them, the cancel button
     * overwrites each with the literal string "NULL", and the confirm button sends them on as
     * extras. transactionType stays null until the first lookup that parses a row.
     */
    String transactionType, transactionStatus, masbroTransactionKey, amount, transactionFee, bountyFee;
    String customerFullname, customerPhone, customerEmail, customerEktp;
    private int[] placeholderIcons = new int[]{R.drawable.isi_pls, R.drawable.isi_data};

    DrawerLayout drawerLayout;
    Button scanButton, confirmButton, cancelButton;
    LinearLayout buttonLayout;
    Dialog loadingDialog;
    RequestQueue mRequestQueue;
    ImageView profileImage;
    /**
     * These are static so the static setBalanceText can reach the balance view without an
     * instance. onDestroy clears each one only while it still points at this instance's own view,
     * so a newer instance's views are left in place.
     */
    static TextView nameText, phoneText, balanceText;

    /**
     * dbInitializer is opened in onCreate and closed in onDestroy together with dbHelper. db is
     * the handle that every query, delete and insert in this class uses.
     */
    private DataSyncHelper dbInitializer;
    SQLiteDatabase db;
    DatabaseHelper dbHelper;
    /**
     * Captured once in onCreate and stored with each temp-transaction row, so every row written
     * during the life of one instance carries the same timestamp.
     */
    String dateTime;

    MerchantHelper sessionPrefs;
    /**
     * storeName and storeAddress are filled by refreshProfile and merchantId by onCreate. The
     * confirm button forwards all three to the confirmation screen.
     */
    String storeName,storeAddress,merchantId,profileName,profilePhone,balanceRaw,transactionId,contactPhone;
    /**
     * userPin is read by refreshProfile and passed to the confirmation screen. titleValue and
     * infoValue hold the template text that loadTagihanTemplate shows.
     */
    String balance, userName, userPin,userPhone,titleValue,infoValue,authToken;
    /**
     * These are fields, but each cursor is closed in the method that opens it. refreshProfile
     * closes its two cursors in finally blocks, and loadTagihanTemplate closes its three after
     * reading them.
     */
    Cursor photoCursor,balanceCursor, titleCursor, infoCursor, imageCursor;

    /**
     * Builds a full-screen loading dialog that neither Back nor an outside touch can dismiss, so
     * it stays up until dismissLoadingDialog runs. Each call creates a new Dialog and replaces
     * loadingDialog, so a dismiss reaches only the most recent one.
     */
    private void showLoadingDialog() {

        View dialogView = LayoutInflater.from(this).inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this , R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(dialogView);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Returns a new ARGB bitmap of the same size that keeps the source pixels inside the largest
     * oval fitting its bounds and leaves the rest transparent. A square input gives a circle; a
     * 200x100 input gives a 200x100 ellipse, not a cropped circle.
     */
    private Bitmap toCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Starts from fully transparent pixels, so everything outside the oval stays see-through
        // in the result.
        canvas.drawARGB(0, 0, 0, 0);
        // The colour itself does not matter. Only the oval's coverage is used by the SRC_IN step
        // that follows.
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);
        // With SRC_IN, the bitmap drawn next keeps its pixels only where the destination already
        // has coverage, which here means inside the oval.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input bitmap is recycled, so callers must not draw or reuse it after this method
        // returns. Every caller in this class passes a freshly decoded bitmap.
        bitmap.recycle();
        return output;
    }

    /**
     * Fills the header image and texts from the first tabel_tagihan_path row whose kode is '7'.
     * Column 1 is the title, column 2 the info text and column 3 a drawable resource name. The
     * same query runs three times, once for each column. If no row exists, each pass shows its own
     * "Tidak Terdaftar" toast, so up to three appear, and the fields keep their earlier values.
     */
    private void loadTagihanTemplate(){
        String qrValueImage, qrValueTitle,qrValueInfo;
        titleCursor = db.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='7'", null);
        if (titleCursor.getCount()>0){
            titleCursor.moveToPosition(0);
            qrValueTitle = titleCursor.getString(1);
            titleValue = qrValueTitle;
        }else{
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        titleCursor.close();

        infoCursor = db.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='7'", null);
        if (infoCursor.getCount()>0){
            infoCursor.moveToPosition(0);
            qrValueInfo = infoCursor.getString(2);
            infoValue = qrValueInfo;
        }else{
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        infoCursor.close();

        imageCursor = db.rawQuery("SELECT * FROM tabel_tagihan_path WHERE kode ='7'", null);
        if (imageCursor.getCount()>0){
            imageCursor.moveToPosition(0);
            qrValueImage = imageCursor.getString(3);
            // The drawable is looked up by name at run time. getIdentifier returns 0 when no
            // drawable of that name exists in this package.
            int imageID = getResources().getIdentifier( qrValueImage, "drawable", getPackageName());
            tagihanImage.setImageResource(imageID);
        }else{
            Toast.makeText(this, "Tidak Terdaftar", Toast.LENGTH_LONG).show();
        }
        imageCursor.close();
        // On the first call with no matching row, titleValue and infoValue are still null, and
        // setText(null) shows empty text.
        tagihanTitleText.setText(titleValue);
        tagihanInfoText.setText(infoValue);
    }

    /**
     * Safe to call when no dialog was ever shown, because of the null check. Any exception thrown
     * by dismiss is swallowed, so the callers in the network callbacks carry on regardless.
     */
    private void dismissLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }catch (Exception e){}
    }

    /**
     * Records a scanned customer number in tabel_temp_trans and starts a server lookup only when
     * no row with the same number and product code exists. The product code is transactionType
     * plus "inquiry". Java string concatenation turns a null transactionType into "null", so the
     * first scan stores "nullinquiry", a scan after a cash-collection lookup stores
     * "CASH_COLLECTIONinquiry", and a scan after Cancel stores "NULLinquiry". onCreate and
     * onResume empty the table, so a row lasts only until the next of those.
     */
    private void saveTempTransaction(String noPel) {
        try {
            Cursor cekData = db.rawQuery("SELECT * FROM tabel_temp_trans WHERE nomor_pelanggan = ? AND productcode = ?", new String[]{noPel, transactionType + "inquiry"});
            // A matching row means this number and product were already recorded, so only log
            // lines are written and no request goes out.
            if (cekData.getCount() > 0) {
                cekData.moveToPosition(0);
                android.util.Log.d("TEMP_TRANS", "Pulsa : insertTrans Ada");
                android.util.Log.d("TEMP_TRANS", "Pulsa : hit block!!");
                cekData.close();
            } else {
                cekData.close();
                ContentValues values = new ContentValues();
                values.put("nomor_pelanggan", noPel);
                values.put("productcode", transactionType + "inquiry");
                values.put("datetime", dateTime);
                // The row is inserted before the lookup starts, so another scan of the same number
                // with the same product code is skipped while the row remains.
                db.insert("tabel_temp_trans", null, values);
                android.util.Log.d("TEMP_TRANS", "Pulsa : insertTrans Tambah");
                loadTransactionInfo( noPel);
                android.util.Log.d("TEMP_TRANS", "Pulsa : cekKoneksi(); call");
            }
        }catch (Exception e){
            e.printStackTrace();
            android.util.Log.d("TEMP_TRANS", "Pulsa : Table doesn't exist : "+e.getMessage());
        }
    }

    /**
     * Writes the string "null" into the merchant session key msst, then opens LoginActivity and
     * finishes this screen. The method argument only decides whether a toast appears.
     */
    private void resetSession(String method){
        String sResetSessionData = MerchantHelper.resetSessionData(this, "msst", "null");
        android.util.Log.d("TPLOGS", "MainActivity.resetSession sLogs "+sResetSessionData);

        // This test is true only when method is "session", so only that value shows the
        // expired-session toast. "logout" and every other value go straight to the login screen.
        if (!method.equals("logout") && method.equals("session")){
            Toast.makeText(this, "Session Anda habis, silahkan login kembali", Toast.LENGTH_SHORT)
                    .show();
        }

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // Finishing here removes this screen, so Back from the login screen does not return to it.
        this.finish();
    }

    /**
     * Reloads the drawer header: the photo, the name, the phone, the balance and the store fields
     * used later by the confirm button. The photo and balance each sit in their own try block, so
     * a failure in one does not stop the other or the text updates that follow. It runs from
     * onCreate, onRestart and onResume.
     */
    private void refreshProfile() { //refresh foto dan saldo
        android.util.Log.d("SID", "RUN" );
        try {
            photoCursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='foto_profil'", null);
            photoCursor.moveToFirst();
            if (photoCursor.getCount() > 0) {

                // Column 7 of the foto_profil row holds the photo as a blob. BitmapFactory returns
                // null for bytes it cannot decode, which makes toCircleBitmap throw; the outer
                // catch then logs the error and the view keeps its previous image.
                if (!photoCursor.isNull(7)){ //foto blob
                    android.util.Log.d("SID", "c_foto is not Null" );
                    byte[] photoByte = photoCursor.getBlob(7);
                    Bitmap photoBitmap = BitmapFactory.decodeByteArray(photoByte, 0, photoByte.length);
                    profileImage.setImageBitmap(toCircleBitmap(photoBitmap));

                    try{
                        String photoURL = MerchantHelper.getMerchantData( this, "fp");
                        android.util.Log.d("USERACCOUNT", "FOTO "+photoURL);

                        // The stored bitmap shown just above is replaced only when the merchant
                        // photo URL from key fp contains one of these two substrings. Picasso
                        // loads it in the background, crops it to a circle and shows image_ppc
                        // while loading. Any other URL leaves the decoded blob in place.
                        if(photoURL.contains("shopwise") || photoURL.contains("bersama")){
                            Picasso.get().
                                    load(MerchantHelper.replaceBaseUrl(this, photoURL)).
                                    transform(new CircleTransform()).
                                    placeholder(R.drawable.image_ppc).
                                    into(profileImage);
                        }else{
                            android.util.Log.d("USERACCOUNT", "FOTO NOT LOAD "+photoURL);
                        }
                    }catch (Exception e){
                        android.util.Log.d("USERACCOUNT", "FOTO MainActivity ERR");
                    }
                }else{
                    android.util.Log.d("SID", "c_foto isNull" );
                    Bitmap defaultPhotoBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.image_pp);
                    profileImage.setImageBitmap(toCircleBitmap(defaultPhotoBitmap));
                }
            }else{
                // With no foto_profil row, or a null blob, the bundled image_pp drawable is shown
                // in a circle instead.
                android.util.Log.d("SID", "c_foto<0" );
                Bitmap defaultPhotoBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.image_pp);
                profileImage.setImageBitmap(toCircleBitmap(defaultPhotoBitmap));
            }
        } catch (Exception e) {
            android.util.Log.d("SID", e.getMessage());
            android.util.Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            if (photoCursor != null) photoCursor.close();
        }

        //profile name and balance
        try {
            // Column 1 of the saldo row is the balance as text. With no row, balance keeps
            // whatever value an earlier call set.
            balanceCursor = db.rawQuery("SELECT * FROM tabel_setting WHERE kode ='saldo'", null);
            balanceCursor.moveToFirst();
            if(balanceCursor.getCount()>0){
                android.util.Log.d("SID", "saldo>0" );
                balance = balanceCursor.getString(1);
            }
        }catch (Exception e) {
            android.util.Log.e("Error", e.getMessage());
            e.printStackTrace();
        } finally {
            if (balanceCursor != null) balanceCursor.close();
        }

        // These values come from MerchantHelper's database lookup. userPin and the two store
        // fields are read here and are used only when the confirm button forwards them.
        userName = MerchantHelper.getDatabaseString(this, "nama");
        userPhone = MerchantHelper.getDatabaseString(this, "hp");
        userPin = MerchantHelper.getDatabaseString(this, "pin");
        storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");

        nameText.setText(userName);
        phoneText.setText(userPhone);
        // A null balance (no saldo row) leaves the balance text as it is. This parse sits outside
        // both try blocks, so a non-numeric value throws out of refreshProfile.
        if (balance == null) return;
        double
                convertSaldo = Double.parseDouble(balance);
        // The US locale groups thousands with commas and keeps up to three fraction digits. For
        // example, "150000" becomes "Rp. 150,000" and "1234.5" becomes "Rp. 1,234.5".
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
        DecimalFormat decimalFormat = (DecimalFormat)formatter;
        String formatRp = "Rp. ";
        String stringSaldo = formatRp+decimalFormat.format(convertSaldo);
        balanceText.setText(stringSaldo);
    }

    /**
     * Lets other classes set already formatted balance text on the live screen. The call is
     * ignored once onDestroy has cleared the static view.
     */
    public static void setBalanceText(String saldo){
        if (balanceText == null) return;
        balanceText.setText(saldo);
    }

    /**
     * Sends a GET request for the scanned customer number and updates the screen from the JSON
     * reply. The loading dialog is shown before the request and dismissed on every reply path and
     * on every network error. Both the reply and the error callbacks run on the main thread, so
     * they can touch views directly.
     */
    private void loadTransactionInfo( String noPel){
        android.util.Log.d("MasBro","showInformation "+noPel);
        showLoadingDialog();
        // Every lookup uses the screen's one RequestQueue, stopped in onDestroy.
        if (mRequestQueue == null)
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());

        String id_merchant = MerchantHelper.getMerchantData( this, "idm");
        String profile_name = MerchantHelper.getMerchantData( this, "pn");
        authToken = MerchantHelper.getMerchantData( this, "tn");

        // The customer number is appended straight onto masbroLoanTransactionUrl. An empty JSON
        // object is passed as the body of this GET request.
        Request<JSONObject> JsonObjectRequest = new JsonObjectRequest(
            Request.Method.GET,
            MerchantHelper.masbroLoanTransactionUrl+ noPel, // URL
        new JSONObject(),
        new Response.Listener<JSONObject>() // Listener
        {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String _status = response.getString("status");
                    // The reply's status must be exactly "OK". "ERR" and every other value go to
                    // the branches below, and a reply without a status string throws into the
                    // outer catch.
                    if (_status.equals("OK")) {
                        JSONArray array = response.getJSONArray("message");

                        // Loop through the array elements
                        if (array.length() != 0) {
                            // Each element overwrites the same transaction fields, so with several
                            // elements the last one that parses wins. An element missing a key
                            // throws JSONException, which is caught per element, so the fields may
                            // hold values from two elements.
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    // Get current json object
                                    JSONObject object = array.getJSONObject(i);
                                    transactionType = object.getString("transactionType");
                                    transactionStatus = object.getString("transactionStatus");
                                    masbroTransactionKey = object.getString("masbroTransactionKey");
                                    amount = object.getString("amount");
                                    transactionFee = object.getString("transactionFee");
                                    bountyFee = object.getString("bountyFee");
                                    customerFullname = object.getString("customerFullname");
                                    customerPhone = object.getString("customerPhoneNumber");
                                    customerEmail = object.getString("customerEmail");
                                    customerEktp = object.getString("customerEktpNumber");

                                    android.util.Log.d("TEST_MASBRO", " " +
                                            "/ntransactionType "+transactionType+
                                            " /ntransactionStatus "+transactionStatus+
                                            " /nmasbroTransactionKey "+masbroTransactionKey+
                                            " /namount "+amount+
                                            " /ntransactionFee "+transactionFee+
                                            " /nbountyFee "+bountyFee
                                    );

                                    // Only CASH_COLLECTION switches to the details state: the
                                    // instructions and Scan button hide, and the customer panel
                                    // with Confirm and Cancel shows.
                                    if (transactionType.equals("CASH_COLLECTION")){

                                        instructionLayout.setVisibility(View.INVISIBLE);
                                        cashInfoLayout.setVisibility(View.VISIBLE);
                                        scanButton.setVisibility(View.INVISIBLE);
                                        buttonLayout.setVisibility(View.VISIBLE);
                                        confirmButton.setVisibility(View.VISIBLE);
                                        cancelButton.setVisibility(View.VISIBLE);

                                        // The amount is formatted the same way as the balance, so
                                        // "250000" becomes "Rp. 250,000". The same text goes into
                                        // both the instruction line and the amount field.
                                        double convertAmount = Double.parseDouble(amount);
                                        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
                                        DecimalFormat decimalFormat = (DecimalFormat)formatter;
                                        String formatRp = "Rp. ";
                                        String stringNominal = formatRp+decimalFormat.format(convertAmount);

                                        clNameText.setText(customerFullname);
                                        clPhoneText.setText(customerPhone);
                                        clEmailText.setText(customerEmail);
                                        clNikText.setText(customerEktp);
                                        String cashInfo2 =  "2. Terima uang tunai senilai "+stringNominal+" dari pelanggan";
                                        clCashInfoText.setText(cashInfo2);
                                        clNominalText.setText(stringNominal);

                                    }else if (transactionType.equals("CASH_DISBURSEMENT")){
                                        Toast.makeText(TagihanMasBro.this, "masBro penarikan silahkan akses menu transfer", Toast.LENGTH_LONG).show();
                                    }
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        dismissLoadingDialog();
                    }else if(_status.equals("ERR")){
                        dismissLoadingDialog();
                        JSONArray array = response.getJSONArray("message");
                        MerchantHelper singleMerchantHelper = new MerchantHelper(TagihanMasBro.this);
                        singleMerchantHelper.showErrorArray( array);
                    }else{
                        dismissLoadingDialog();
                        Toast.makeText(TagihanMasBro.this, "Error", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismissLoadingDialog();
                }
            }},
            new Response.ErrorListener() // Error listener
            {
                @Override
                public void onErrorResponse(VolleyError error) { //for No Internet Connection and Timeout Error
                    dismissLoadingDialog();
                    android.util.Log.d("error nih ", error.toString());

                    // With no HTTP response, only an error whose class is exactly NoConnectionError shows the
                    // connection toast. Class TimeoutError and every other class show nothing.
                    // getClass().equals does not match subclasses.
                    if (error.networkResponse == null) {
                        if (error.getClass().equals(TimeoutError.class)) {
                        }else if(error.getClass().equals(NoConnectionError.class)){
                            Toast.makeText(TagihanMasBro.this, "Cek Koneksi Anda!", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        String testVar = error.toString();
                        Toast.makeText(TagihanMasBro.this, testVar, Toast.LENGTH_SHORT).show();
                    }
                }
            }) {

            @Override
            public  Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData( TagihanMasBro.this, "tn"));
                return params;
            }
        };
        // With caching off, a repeated lookup always goes to the server instead of getting a
        // stored copy of an earlier reply.
        JsonObjectRequest.setShouldCache(false);
        // Add the request to the RequestQueue.
        mRequestQueue.add(JsonObjectRequest);

    }

    /**
     * Returns to MainActivity and finishes this screen, but only when the clicked view is
     * btn_home; any other view does nothing.
     */
    public void Home(View view) {
        if (view.getId() == R.id.btn_home) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        boolean dialogShown = false;

        // Starts from an empty object, so when reading the file fails the method still continues
        // after showing the alert. The top-up and transfer lookups then depend on what
        // findDetailArray does with an empty object; if it throws, their catch blocks open the
        // target screen directly.
        JSONObject homeData = new JSONObject();
        try {
            homeData = JsonFileUtil.readJsonFile( this, "home_internal");
        }catch(Exception e){
            AlertDialog alertDialog1 = new AlertDialog.Builder(this).create();
            alertDialog1.setCancelable(false);
            alertDialog1.setTitle("Tidak dapat menemukan data yang dicari, silahkan Refresh atau Login kembali.");
            alertDialog1.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog1.show();
        }

        int id = item.getItemId();
        // Home, profile, notifications, settings, the two history screens and the agent map finish
        // this activity after starting the next screen.
        if (id == R.id.nav_home) { //Home
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            this.finish();
        } else if (id == R.id.nav_profile) { // User Account
            Intent intent = new Intent(this, UserAccount.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            this.finish();
        } else if (id == R.id.nav_notif) { //Notification
            Intent intent = new Intent(this, Notifications.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            this.finish();
        } else if (id == R.id.nav_doc) { // Dokumen Update
            // Document screens, point history, recap, price list, orders, check status, support
            // and the store purchase views are opened on top, and this screen stays underneath.
            Intent intent = new Intent(this, DokumenUpdate.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_ksp) { // Dokumen Kesepahaman
            Intent intent = new Intent(this, DokumenKesepahaman.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_favorite) { //Favorite
        } else if (id == R.id.nav_pengaturan) { //Setting
            Intent intent = new Intent(this, Setting.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            this.finish();
        } else if (id == R.id.nav_topup) {
            // The status_upgrade value is compared without regard to case. approved opens top-up,
            // proses shows a waiting dialog, reject offers to restart the upgrade, and any other
            // value also opens top-up with jenis_data set to manual_topup.
            try {
                if (JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent intent = new Intent(this, TopupVirtualAccount.class);
                    intent.putExtra("jenis_data", "manual_topup");
                    startActivity(intent);
                } else {
                    if (JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        AlertDialog upgradeProses = new AlertDialog.Builder(this).create();
                        upgradeProses.setCancelable(false);
                        upgradeProses.setTitle("Layanan Tidak Aktif");
                        try {
                            // The server's pesan_upgrade text is used when present. If reading it
                            // throws, the fixed waiting message is shown instead.
                            upgradeProses.setMessage(JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e) {
                            upgradeProses.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        upgradeProses.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        upgradeProses.show();
                        // Marks that a dialog is on screen so the activity is not finished below,
                        // since finishing it would close the dialog along with it.
                        dialogShown = true;
                    } else {
                        if (JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                            AlertDialog upgradeProses = new AlertDialog.Builder(this).create();
                            upgradeProses.setCancelable(false);
                            upgradeProses.setTitle("Layanan Tidak Aktif");
                            try {
                                upgradeProses.setMessage(JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception e) {
                                upgradeProses.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            upgradeProses.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Choosing Ya opens the upgrade form with fixed extras
                                            // and leaves this screen running, because dialogShown
                                            // kept it alive.
                                            Intent intent = new Intent(TagihanMasBro.this, UserAccountUpdate.class);
                                            intent.putExtra("tipe", "0");
                                            intent.putExtra("title", "Pengajuan Upgrade");
                                            intent.putExtra("description", "-");
                                            intent.putExtra("req_data", "0");
                                            startActivity(intent);
                                        }
                                    });
                            upgradeProses.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            upgradeProses.show();
                            dialogShown = true;
                        } else {
                            Intent intent = new Intent(this, TopupVirtualAccount.class);
                            intent.putExtra("jenis_data", "manual_topup");
                            startActivity(intent);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while reading the status, such as a missing CUSTOMER entry or key,
                // opens top-up anyway.
                Intent intent = new Intent(this, TopupVirtualAccount.class);
                intent.putExtra("jenis_data", "manual_topup");
                startActivity(intent);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            // The activity finishes only when no dialog was shown, so after the proses or reject
            // dialogs the user stays here.
            if (!dialogShown) this.finish();
        } else if (id == R.id.nav_transfer) { //Transfer Menu
            // Transfer uses the same status check and dialogs as top-up, with TransferMenu as the
            // target and no extras.
            try {
                if (JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("approved")) {
                    Intent intent = new Intent(this, TransferMenu.class);
                    startActivity(intent);
                } else {
                    if (JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("proses")) {
                        AlertDialog upgradeProses = new AlertDialog.Builder(this).create();
                        upgradeProses.setCancelable(false);
                        upgradeProses.setTitle("Layanan Tidak Aktif");
                        try {
                            upgradeProses.setMessage(JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                        } catch (Exception e) {
                            upgradeProses.setMessage("Pengajuan upgrade akun Anda masih dalam proses, mohon untuk menunggu paling lama 3 hari kerja");
                        }
                        upgradeProses.setButton(AlertDialog.BUTTON_NEGATIVE, "OKE",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        upgradeProses.show();
                        dialogShown = true;
                    } else {
                        if (JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("status_upgrade").equalsIgnoreCase("reject")) {
                            AlertDialog upgradeProses = new AlertDialog.Builder(this).create();
                            upgradeProses.setCancelable(false);
                            upgradeProses.setTitle("Layanan Tidak Aktif");
                            try {
                                upgradeProses.setMessage(JsonFileUtil.findDetailArray(this, homeData, "CUSTOMER").getJSONObject(0).getString("pesan_upgrade").toString());
                            } catch (Exception e) {
                                upgradeProses.setMessage("Upgrade akun anda reject, silahkan ulangi proses upgrade");
                            }
                            upgradeProses.setButton(AlertDialog.BUTTON_POSITIVE, "Ya",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent(TagihanMasBro.this, UserAccountUpdate.class);
                                            intent.putExtra("tipe", "0");
                                            intent.putExtra("title", "Pengajuan Upgrade");
                                            intent.putExtra("description", "-");
                                            intent.putExtra("req_data", "0");
                                            startActivity(intent);
                                        }
                                    });
                            upgradeProses.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            upgradeProses.show();
                            dialogShown = true;
                        } else {
                            Intent intent = new Intent(this, TransferMenu.class);
                            startActivity(intent);
                        }
                    }
                }
            } catch (Exception e) {
                Intent intent = new Intent(this, TransferMenu.class);
                startActivity(intent);
            }
            drawerLayout.closeDrawer(GravityCompat.START);
            if (!dialogShown) this.finish();
        } else if (id == R.id.nav_transaksi) { //Riwayat Transaksi
            Intent intent = new Intent(this, RiwayatTPTransaksi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            this.finish();
        } else if (id == R.id.nav_mutasi) { //Riwayat Mutasi
            Intent intent = new Intent(this, RiwayatTPMutasi.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            this.finish();
        } else if (id == R.id.nav_mutasi_point) { //Point Mutasi Reward
            Intent intent = new Intent(this, RewardPointMutasi.class);
            intent.putExtra("tipe", "POINT DISPLAY");
            intent.putExtra("data_point", "point_dsp");
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_mutasi_rekap) { //Rekap Mutasi
            Intent intent = new Intent(this, RiwayatTPMutasiRekap.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_pricelist) { //Price List
            Intent intent = new Intent(this, PriceList.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_deptrans) {
        } else if (id == R.id.nav_solrilin_transaksi) {
            // The store views share one PurchaseActivity and differ only in the purchase_view
            // extra. These branches close every drawer instead of just the start drawer.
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
        } else if (id == R.id.nav_check) { //Check Status
            Intent intent = new Intent(this, RiwayatCheckStatus.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.nav_agent) { //Agent Maps
            Intent intent = new Intent(this, AgentMaps.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
            this.finish();
        } else if (id == R.id.nav_faq) { //Support
            Intent intent = new Intent(this, Support.class);
            startActivity(intent);
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (id == R.id.logout) { //logout
            // Logout asks for confirmation first. Ya calls resetSession with "logout", which goes
            // to the login screen without the expired-session toast.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setMessage("Apakah anda yakin logout dari aplikasi?");
            alertDialogBuilder.setPositiveButton("Ya",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            resetSession("logout");
                        }
                    });

            alertDialogBuilder.setNegativeButton("Tidak",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            alertDialogBuilder.show();
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        ((DrawerLayout)findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
        // Returning true marks the clicked item as the selected one in the NavigationView.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String strEditText = data.getStringExtra("token");
            android.util.Log.d("MasBro", strEditText);

            // For example, a five-character token such as "12345" is dropped, while "123456"
            // starts the save-and-lookup path.
            if(strEditText.length()>5){
                saveTempTransaction(strEditText);
            }
        }
    }

    @Override
    public void onBackPressed() {
        //handling the drawer menu when clicked
        DrawerLayout drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tagihan_masbro_main);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        //handling the drawer menu when clicked
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle ties the toolbar's drawer icon to the drawer, and syncState sets the icon to
        // match the drawer's current open or closed state.
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) this.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //customized Action Bar
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        View cView = getLayoutInflater().inflate(R.layout.my_action_bar, null);

        actionBar.setCustomView(cView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_background));

        // Both helpers are opened here and closed in onDestroy. Every query and write in this
        // class uses the db handle taken from dbHelper.
        dbHelper = new DatabaseHelper(this);
        dbInitializer = new DataSyncHelper(this);
        dbInitializer.open();
        db = dbHelper.getReadableDatabase();
        sessionPrefs = new MerchantHelper(this);
        dateTime = sessionPrefs.currentDateTime();

        //CLEAR TEMP TRANSACTION
        try{
            // Clearing the table at start means no number recorded by an earlier screen blocks a
            // fresh lookup. onResume clears it again.
            db.execSQL("delete from tabel_temp_trans");
            android.util.Log.d("TEMP_TRANS", "Pulsa onCreate : db.execSQL(\"delete from tabel_temp_trans\");");
        }catch (Exception e){
            e.printStackTrace();
            android.util.Log.d("TEMP_TRANS", "Pulsa onCreate : cannnot db.execSQL(\"delete from tabel_temp_trans\");");
        }

        sessionPrefs = new MerchantHelper(this);
        merchantId = MerchantHelper.getMerchantData( this, "idm");
        profileName = MerchantHelper.getMerchantData( this, "nm");
        profilePhone = MerchantHelper.getMerchantData( this, "nh");
        balanceRaw = MerchantHelper.getMerchantData( this, "blc");
        transactionId = MerchantHelper.getMerchantData( this, "trid");

        android.util.Log.d("dari SharedPref ", merchantId +" "+profileName+" "+profilePhone+" "+balanceRaw+" "+transactionId);
        contactPhone = MerchantHelper.getDatabaseString(this,"hp");

        nameText = (TextView) findViewById(R.id.textView2);
        phoneText = (TextView) findViewById(R.id.textView3);
        balanceText = (TextView) findViewById(R.id.textView4);

        nameText.setText(profileName);
        phoneText.setText(contactPhone);
        // blc must hold a numeric string. Double.parseDouble throws on null or non-numeric text,
        // and nothing here catches it. refreshProfile later overwrites this text from the saldo
        // row when one exists.
        double convertSaldo = Double.parseDouble(balanceRaw);
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
        DecimalFormat decimalFormat = (DecimalFormat)formatter;
        String formatRp = "Rp. ";
        String stringSaldo = formatRp+decimalFormat.format(convertSaldo);
        balanceText.setText(stringSaldo);

        profileImage = (ImageView) findViewById(R.id.imageView_round);
        tagihanImage = (ImageView) findViewById(R.id.imV);
        tagihanTitleText = (TextView) findViewById(R.id.tv_tagihan);
        tagihanInfoText = (TextView) findViewById(R.id.tv_info);

        instructionLayout = (LinearLayout) findViewById(R.id.scIntruksi);
        debitInfoLayout = (LinearLayout) findViewById(R.id.scInfo_ds);
        cashInfoLayout = (LinearLayout) findViewById(R.id.scInfo_cl);
        buttonLayout = (LinearLayout) findViewById(R.id.view_button);
        scanButton = (Button) findViewById(R.id.btnScan);
        confirmButton = (Button) findViewById(R.id.buttonConfirm);
        cancelButton = (Button) findViewById(R.id.buttonCancel);

        // Start state: only the instruction panel is visible. The debit panel is hidden here, and
        // no code in this class shows it again.
        instructionLayout.setVisibility(View.VISIBLE);
        debitInfoLayout.setVisibility(View.INVISIBLE);
        cashInfoLayout.setVisibility(View.INVISIBLE);

        dsNameText = (TextView)  findViewById(R.id.ds_nama);
        dsPhoneText = (TextView)  findViewById(R.id.ds_hp);
        dsEmailText = (TextView) findViewById(R.id.ds_email);
        dsNikText = (TextView)  findViewById(R.id.ds_nik);
        dsCashInfoText = (TextView)  findViewById(R.id.ds_cash_info_cust);
        dsNominalText = (TextView)   findViewById(R.id.ds_nominal_info);

        clNameText = (TextView)   findViewById(R.id.cl_nama);
        clPhoneText = (TextView)   findViewById(R.id.cl_hp);
        clEmailText = (TextView)   findViewById(R.id.cl_email);
        clNikText = (TextView)   findViewById(R.id.cl_nik);
        clCashInfoText = (TextView)   findViewById(R.id.cl_cash_info_cust);
        clNominalText = (TextView)   findViewById(R.id.cl_nominal_info);

        // Scan is the only action available until a CASH_COLLECTION reply switches the screen to
        // its details state.
        scanButton.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.INVISIBLE);
        confirmButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);

        // Picks the scanner screen from the namaScanner preference in MerchantInfo. Scanner_02
        // opens the vision scanner, while Scanner_01, a missing value and any other value open
        // QRScanner.
        scanButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    SharedPreferences prefs = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                    String nama_scanner = prefs.getString("namaScanner", "Scanner_01");
                    android.util.Log.d("SCANNER" , "pilihScanner nama_scanner "+nama_scanner);
                    Intent intent;
                    if(nama_scanner.equals("Scanner_01")){
                        intent= new Intent(TagihanMasBro.this, QRScanner.class);
                    }else if(nama_scanner.equals("Scanner_02")){
                        intent= new Intent(TagihanMasBro.this, QRScannerVision.class);
                    }else{
                        intent= new Intent(TagihanMasBro.this, QRScanner.class);
                    }
                    // The scanner's result returns through onActivityResult, which reads its token
                    // extra.
                    startActivityForResult(intent, 101);

                }catch (Exception e){
                    android.util.Log.d("SCANNER", "pilihScanner error");
                }
            }
        });

        // After a Ya confirmation, puts the screen back into its scan state and empties the
        // customer fields. Tidak only closes the dialog.
        cancelButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                final AlertDialog alertDialog = new AlertDialog.Builder(TagihanMasBro.this).create();
                alertDialog.setTitle("Batal");
                alertDialog.setMessage( "Apakah anda ingin membatalkan transaksi Pembayaran Tagihan masBro?");

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ya", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        instructionLayout.setVisibility(View.VISIBLE);
                        cashInfoLayout.setVisibility(View.INVISIBLE);
                        scanButton.setVisibility(View.VISIBLE);
                        buttonLayout.setVisibility(View.INVISIBLE);
                        confirmButton.setVisibility(View.INVISIBLE);
                        cancelButton.setVisibility(View.INVISIBLE);

                        clNameText.setText(null);
                        clPhoneText.setText(null);
                        clEmailText.setText(null);
                        clNikText.setText(null);
                        clCashInfoText.setText(null);
                        clNominalText.setText(null);

                        // After Cancel, transactionType is "NULL" rather than CASH_COLLECTION, so
                        // a later Confirm press shows the scan toast instead of opening the
                        // confirmation screen. The next saveTempTransaction uses "NULLinquiry" as
                        // its product code.
                        transactionType = "NULL";
                        transactionStatus = "NULL";
                        masbroTransactionKey = "NULL";
                        amount = "NULL";
                        transactionFee = "NULL";
                        bountyFee = "NULL";
                        customerFullname = "NULL";
                        customerPhone = "NULL";
                        customerEmail = "NULL";
                        customerEktp = "NULL";

                    }
                });

                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Tidak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        // Opens the confirmation screen only for a cash collection, forwarding the transaction,
        // the store data and the PIN. The reply is expected through onActivityResult with request
        // code 100.
        confirmButton.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                android.util.Log.d("TEST_MASBRO", "test 2 " +
                        " /ntransactionType "+transactionType+
                        " /ntransactionStatus "+transactionStatus+
                        " /nmasbroTransactionKey "+masbroTransactionKey+
                        " /namount "+amount+
                        " /ntransactionFee "+transactionFee+
                        " /nbountyFee "+bountyFee
                );
                // Any type other than CASH_COLLECTION, including a disbursement or the "NULL" set
                // by Cancel, only shows a prompt to scan.
                if (!transactionType.equals("CASH_COLLECTION")){
                    Toast.makeText(TagihanMasBro.this.getApplicationContext(), "Silahkan scan QRCode masBro", Toast.LENGTH_LONG).show();
                }else{
                    Intent intent= new Intent(TagihanMasBro.this, TagihanMasBroConfirm.class);

                    intent.putExtra("nama_toko", storeName);
                    intent.putExtra("alamat_toko", storeAddress);
                    intent.putExtra("merchantId", merchantId);
                    intent.putExtra("transactionType",transactionType);
                    intent.putExtra("transactionStatus", transactionStatus);
                    intent.putExtra("masbroTransactionKey", masbroTransactionKey);
                    intent.putExtra("amount", amount);
                    intent.putExtra("transactionFee", transactionFee);
                    intent.putExtra("bountyFee", bountyFee);
                    intent.putExtra("customerFullname", customerFullname);
                    intent.putExtra("customerPhoneNumber", customerPhone);
                    intent.putExtra("customerEmail", customerEmail);
                    intent.putExtra("customerEktpNumber", customerEktp);
                    intent.putExtra("pin", userPin);

                    startActivityForResult(intent, 100);

                    // The screen returns to its scan state right after the confirmation screen
                    // starts, without waiting for its result. The transaction fields themselves
                    // are not cleared.
                    instructionLayout.setVisibility(View.VISIBLE);
                    cashInfoLayout.setVisibility(View.INVISIBLE);
                    scanButton.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.INVISIBLE);
                    confirmButton.setVisibility(View.INVISIBLE);
                    cancelButton.setVisibility(View.INVISIBLE);

                    // Only the debit panel's texts are blanked here. The cash panel keeps its
                    // texts until Cancel clears them or the next lookup overwrites them.
                    dsNameText.setText("");
                    dsPhoneText.setText("");
                    dsEmailText.setText("");
                    dsNominalText.setText("");

                }
            }
        });

        // refreshProfile overwrites the name and phone set above with its database values. The
        // template is loaded last, once the header views have been found.
        refreshProfile();
        loadTagihanTemplate();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        refreshProfile();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshProfile();

        //CLEAR TEMP TRANSACTION
        try{
            db.execSQL("delete from tabel_temp_trans");
            android.util.Log.d("TEMP_TRANS", "Pulsa onCreate : db.execSQL(\"delete from tabel_temp_trans\");");
        }catch (Exception e){
            e.printStackTrace();
            android.util.Log.d("TEMP_TRANS", "Pulsa onCreate : cannnot db.execSQL(\"delete from tabel_temp_trans\");");
        }

    }

    @Override
    protected void onDestroy() {
        // Identity checks against this instance's views leave the statics alone when a newer
        // instance has already replaced them. The view tree still exists at this point, so
        // findViewById still finds these views.
        if (nameText == findViewById(R.id.textView2)) nameText = null;
        if (phoneText == findViewById(R.id.textView3)) phoneText = null;
        if (balanceText == findViewById(R.id.textView4)) balanceText = null;
        if (mRequestQueue != null) mRequestQueue.stop();
        dbInitializer.close();
        dbHelper.close();
        super.onDestroy();
    }
}
