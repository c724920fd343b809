/*
 * Lets a merchant pay another party by scanning a QR code. The scan button starts a scanner
 * activity, and onActivityResult decrypts the returned token and splits it into a phone number,
 * amount, note and expiry. checkSessionExpiry then decides whether the token may be used, and
 * fetchCustomerInfo posts the phone number to the server and fills the form with the customer it
 * returns. The confirm button copies the form into the shared string fields, and
 * launchTransferConfirm hands them to TransferDirectConfirm. Fields such as nominalQr, noteQr and
 * noHp carry the parsed token through to the network response, and the loading dialog shown before
 * each request is dismissed in each branch of both listeners.
 */
package app.qrpay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

import lpi.myboss.Fungsi.QRScanner;
import lpi.myboss.Fungsi.QRScannerVision;
import lpi.myboss.R;
import lpi.myboss.Transfer.MerchantToMerchant.TransferDirectConfirm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kf.Encryptor;
import jd.DataSyncHelper;
import jd.DatabaseHelper;
import app.util2.MerchantHelper;

public class BayarQrFragment extends Fragment {

    /** Merchant name */
    EditText merchantInfoEdit;

    /** Recipient phone number */
    EditText phoneInfoEdit;
    
    /** Nominal */
    EditText nominalInfoEdit;

    /** Keterangan */
    EditText noteInfoEdit;

    /* Button */
    Button confirmButton;
    Button scanButton;
    Dialog loadingDialog;

    ImageView profileImage;
    TextView balanceText;
    /**
     * loadUserData sets namaPengirim, pin, namaToko and alamatToko; the confirm click sets nominal
     * and namaPenerima just before launchTransferConfirm reads them.
     */
    String namaPengirim, pin, namaToko, alamatToko, nominal, namaPenerima;
    String noHpPengirim, balance, keterangan;

    String merchantId;
    String typeTransactionId;
    String requestId;
    String osVersion, deviceInfo;
    String namaPemilik;
    /**
     * tipeSesi is the first character of the token's phone part and sessionExpiry is the token's
     * fourth part; checkSessionExpiry reads both.
     */
    String tipeSesi, sessionExpiry;
    String nomorTanpaKode;

    /**
     * These hold values parsed from the scanned token: fetchCustomerInfo sends noHp, and its OK
     * response copies nominalQr and noteQr into the form.
     */
    String noteQr, nominalQr, noHp;
    SQLiteDatabase db;
    DatabaseHelper appDbHelper;
    private DataSyncHelper cacheDbHelper;
    /**
     * fetchCustomerInfo creates the queue lazily, and onDestroy stops and clears it.
     */
    private RequestQueue requestQueue;
    MerchantHelper prefsHelper;

    /** Inflated view of this fragment */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(
                R.layout.bayar_qr_fragment_received,
                container,
                false);

        /** Construct the database helpers */
        appDbHelper = new DatabaseHelper(getActivity());
        cacheDbHelper = new DataSyncHelper(getActivity());
        cacheDbHelper.open();
        db = appDbHelper.getReadableDatabase();

        //Initialize globally used functions and values
        prefsHelper = new MerchantHelper(getActivity());
        deviceInfo = prefsHelper.currentDateTime();
        // Each new view clears tabel_temp_trans; a failed delete is only logged, so the screen
        // still builds.
        try{
            db.execSQL("delete from tabel_temp_trans");
            Log.d("TEMP_TRANS", "Pulsa onCreate : db.execSQL(\"delete from tabel_temp_trans\");");
        }catch (Exception e){
            e.printStackTrace();
            Log.d("TEMP_TRANS", "Pulsa onCreate : cannnot db.execSQL(\"delete from tabel_temp_trans\");");
        }
        //generating request id
        requestId = UUID.randomUUID().toString().replaceAll("-", "")+MerchantHelper.getMerchantData(getActivity(), "idm");

        //request value
        osVersion = (Build.VERSION.RELEASE);
        // All five values come from getMerchantData keys; merchantId, noHpPengirim and
        // typeTransactionId are later forwarded to the confirmation screen.
        merchantId = MerchantHelper.getMerchantData(getActivity(), "idm");
        namaPemilik = MerchantHelper.getMerchantData(getActivity(), "nm");
        noHpPengirim = MerchantHelper.getMerchantData(getActivity(), "nh");
        balance = MerchantHelper.getMerchantData(getActivity(), "blc");
        typeTransactionId = MerchantHelper.getMerchantData(getActivity(), "trid");

        //Bind all objects
        merchantInfoEdit = rootView.findViewById(R.id.eTxInfoMerchant);
        phoneInfoEdit = rootView.findViewById(R.id.eTxInfoNoHp);
        nominalInfoEdit = rootView.findViewById(R.id.eTxInfoNominal);
        noteInfoEdit = rootView.findViewById(R.id.eTxInfoKeterangan);

        profileImage = rootView.findViewById(R.id.ppPenerima);
        scanButton = rootView.findViewById(R.id.btnScanQr);
        confirmButton = rootView.findViewById(R.id.btnKonfirmasi);

        /** Balance Amount */
        balanceText = getActivity().findViewById(R.id.textView4);
        // The balance view is looked up in the host activity rather than in rootView. balance must
        // be a numeric string or parseDouble throws; with Locale.US grouping, "1500000.5" becomes
        // "1,500,000.5" and is shown as "Rp. 1,500,000.5".
        double amountB = Double.parseDouble(balance);
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        String totalBalance = formatter.format(amountB);
        String balanceRp= "Rp. "+totalBalance;
        balanceText.setText(balanceRp);

        /** Scan opens the QR scanner; confirm opens the transfer confirmation */
        scanButton.setOnClickListener(view -> openScanner());
        // On confirm the typed amount loses its grouping commas, so "50,000" is sent as "50000";
        // the name and note are taken from the form at click time, not from the scan.
        confirmButton.setOnClickListener(view -> {
            String nominal_ = nominalInfoEdit.getText().toString();
            nominal = nominal_.replace(",","");
            namaPenerima = merchantInfoEdit.getText().toString();
            keterangan = noteInfoEdit.getText().toString();
            launchTransferConfirm();
        });
        // Must run before any confirm click, since launchTransferConfirm forwards the values it
        // loads.
        loadUserData();

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanner and the confirmation screen both start with request code 100, and neither
        // requestCode nor resultCode is checked, so every returned Intent goes through token
        // parsing. A token whose decryption throws (the value stays null) or yields fewer than
        // four parts returns early.
        super.onActivityResult(requestCode, resultCode, data);

        if(data!=null){
            String tokenHasil = data.getStringExtra("token");

            String tokenDecrypt = null;

            try {
                Encryptor encryp = new Encryptor();
                tokenDecrypt = encryp.decrypt(tokenHasil, "<QR_SECRET_KEY>");
            } catch (Exception e){
                e.printStackTrace();
            }

            // StringTokenizer skips empty tokens, so "0812/50000//NOLIMIT" counts three parts and
            // is rejected; parts beyond the fourth are ignored.
            if(tokenDecrypt == null || new StringTokenizer(tokenDecrypt, "/").countTokens() < 4){
                return;
            }

            // Token layout: <session type><phone>/<nominal>/<note>/<expiry>
            StringTokenizer stringTokenizer = new StringTokenizer(tokenDecrypt, "/");
            String noTelepGab = stringTokenizer.nextToken();
            nominalQr = stringTokenizer.nextToken();
            noteQr = stringTokenizer.nextToken();
            sessionExpiry = stringTokenizer.nextToken();

            // Worked example: the token "0812345/50000/gift/NOLIMIT" gives tipeSesi "0",
            // nomorTanpaKode "812345", noHp "62812345", nominalQr "50000" and noteQr "gift".
            nomorTanpaKode = noTelepGab.substring(1, noTelepGab.length());
            tipeSesi = noTelepGab.substring(0, 1);
            noHp = "62"+nomorTanpaKode;

            checkSessionExpiry();
        }
    }

    /**
     * The recipient phone is read straight from the form, so it is the 0-prefixed number shown
     * there; the amount, name and note come from fields the confirm click has just set.
     */
    private void launchTransferConfirm(){
        Intent intent = new Intent(getActivity(), TransferDirectConfirm.class);
        intent.putExtra("nama_toko",namaToko);
        intent.putExtra("alamat_toko",alamatToko);
        intent.putExtra("merchantId", merchantId);
        intent.putExtra("noHpPengirim", noHpPengirim);
        intent.putExtra("noHpPenerima",phoneInfoEdit.getText().toString());
        intent.putExtra("nominal", nominal);
        intent.putExtra("typeTransactionId", typeTransactionId);
        intent.putExtra("pin",pin);
        intent.putExtra("nama_pengirim", namaPengirim);
        intent.putExtra("nama_penerima", namaPenerima);
        intent.putExtra("keterangan", keterangan);
        intent.putExtra("from", "2");
        intent.putExtra("codeProduct", "M2M");
        // The form is cleared and the buttons reset right after the next screen starts, so that
        // screen holds the only copy of the entered values and a new payment needs a fresh scan.
        startActivityForResult(intent, 100);
        merchantInfoEdit.setText("");
        phoneInfoEdit.setText("");
        nominalInfoEdit.setText("");
        noteInfoEdit.setText("");
        profileImage.setImageDrawable(null);

        scanButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.INVISIBLE);
    }

    /**
     * An expiry of "NULL" ends silently. "NOLIMIT" or a future date continues only when the
     * session type is "0"; any other type shows the invalid-phone-format toast. A date not after
     * now shows the expired-token toast.
     */
    private void checkSessionExpiry(){
        String msgExpired = "Format nomor HP tidak valid.";
        if(!sessionExpiry.equals("NULL")){
            if(sessionExpiry.equals("NOLIMIT")){
                if(tipeSesi.equals("0")){
                    fetchCustomerInfo();
                }else{
                    Toast.makeText(getActivity(), msgExpired, Toast.LENGTH_SHORT).show();

                }
            }else{
                // sdf only formats the current time for the log lines; the expiry itself is parsed
                // below by dates, which uses the same pattern.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date2;
                date2 = new Date();
                String currentTime = sdf.format(date2);

                Date date1 = null;

                SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    date1 = dates.parse(sessionExpiry);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Equal instants count as expired, because before is strict.
                if(date2.before(date1)){
                    Log.d("SessionTime", "MainMenu Current Date "+currentTime
                            +" is before Date1 Login "+sessionExpiry);
                    if(tipeSesi.equals("0")){
                        fetchCustomerInfo();
                    }else{
                        Toast.makeText(getActivity(), msgExpired, Toast.LENGTH_SHORT).show();

                    }
                }else{
                    Log.d("SessionTime", "MainMenu Current Date "+currentTime
                            +" is after Date1 Login "+sessionExpiry);
                    String msgExpired2 = "Token Expired, silahkan scan token baru";
                    Toast.makeText(getActivity(), msgExpired2, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Looks the scanned number up on the server. The JSON body carries the merchant's stored id,
     * phone, IMEI and PIN values from getMerchantData plus noHp, and the header value comes from
     * the "tn" key.
     */
    private void fetchCustomerInfo() {
        showLoading();

        // The queue is built on the first call and reused.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity());
        }
        RequestQueue queue = requestQueue;
        String urlJson = MerchantHelper.replaceBaseUrl(getActivity(), MerchantHelper.rekeningMobileUrl);

        HashMap<String, String> formData = new HashMap<>();

        formData.put("custNo", MerchantHelper.getMerchantData(getActivity(), "idm"));
        formData.put("custNoHp", MerchantHelper.getMerchantData(getActivity(), "nh"));
        formData.put("custImei", MerchantHelper.getMerchantData(getActivity(), "imei"));
        formData.put("guid", MerchantHelper.getUniqueId(getActivity(), "-"));
        formData.put("custPin", MerchantHelper.getMerchantData(getActivity(), "pn"));
        formData.put("data_scan", "nom2m");
        formData.put("noHp", noHp);
        formData.put("appVersion", "3.0.250219.0");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                urlJson, new JSONObject(formData),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try{
                            String status = response.getString("status");
                            // Only an "OK" status fills the form; "ERR" passes the message array
                            // to showErrorArray, and any other status just closes the dialog.
                            if (status.equals("OK")) {
                                dismissLoading();
                                JSONObject data = response.getJSONObject("message");
                                String nama = data.getString("cust_name");
                                String noHp = data.getString("cust_no_hp");
                                String custNo = data.getString("cust_no");
                                String imageUrl = data.getString("cust_foto_profile");
                                String urlFixed = MerchantHelper.replaceBaseUrl(getActivity(), imageUrl);

                                String zeroForFormat = "0";
                                final int beginIndex = 2;
                                int endIndex = noHp.length();
                                // The returned number is rewritten for display by dropping its
                                // first two characters and prefixing 0, so "628123456" is shown as
                                // "08123456".
                                String nohpBidai = noHp.substring(beginIndex, endIndex);
                                String nohpPakeNol = zeroForFormat+nohpBidai;

                                MerchantHelper.resetSessionData(getActivity(), "idmp", custNo);

                                Toast.makeText(getActivity(),"Customer berhasil ditemukan " +nama+" "+noHp, Toast.LENGTH_LONG).show();

                                // A photo field equal to the literal string "null" gets the
                                // bundled default image, and a URL longer than ten characters is
                                // downloaded off the main thread. Anything else leaves the current
                                // image in place.
                                if(urlFixed.equals("null")){
                                    Bitmap nullImage = BitmapFactory.decodeResource(getResources(),
                                            R.drawable.image_pp);
                                    Bitmap nullCircleImage = toCircleBitmap(nullImage);
                                    profileImage.setImageBitmap(nullCircleImage);
                                }else if(urlFixed.length()>10){
                                    new ProfileImageTask().execute(urlFixed);
                                }
                                // Filled fields turn red, and the scan button is swapped for the
                                // confirm button, so the next step is confirmation.
                                merchantInfoEdit.setText(nama);
                                merchantInfoEdit.setTextColor(0xFFFF0000);
                                phoneInfoEdit.setText(nohpPakeNol);
                                phoneInfoEdit.setTextColor(0xFFFF0000);
                                nominalInfoEdit.setText(nominalQr);
                                nominalInfoEdit.setTextColor(0xFFFF0000);
                                noteInfoEdit.setText(noteQr);
                                noteInfoEdit.setTextColor(0xFFFF0000);

                                scanButton.setVisibility(View.INVISIBLE);
                                confirmButton.setVisibility(View.VISIBLE);
                            }else if(status.equals("ERR")){
                                dismissLoading();

                                JSONArray array = response.getJSONArray("message");
                                // This local variable has the class's name, so the next call goes
                                // to this new instance.
                                MerchantHelper MerchantHelper = new MerchantHelper(getActivity());
                                MerchantHelper.showErrorArray(array);
                            }else{
                                dismissLoading();
                            }
                        }catch (JSONException e){
                            dismissLoading();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        dismissLoading();

                        String errorMessage;
                        Log.d("error nih ", error.toString());

                        // Only failures without a network response get a toast, and only for a
                        // timeout or a missing connection; every error is logged above.
                        if (error.networkResponse == null) {
                            if (error.getClass().equals(TimeoutError.class)) {
                                errorMessage = "Koneksi Terputus";
                                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                            } else if (error.getClass().equals(NoConnectionError.class)) {
                                errorMessage = "Cek Koneksi Anda!";
                                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-toko-pintar-key", MerchantHelper.getMerchantData(getActivity(), "tn"));

                return headers;
            }
        };

        // With caching off, every scan sends a fresh request.
        jsonObjectRequest.setShouldCache(false);
        queue.add(jsonObjectRequest);
    }

    /**
     * Downloads the profile photo on a background thread and hands the bitmap to the UI thread; a
     * null result means the URL, the connection or the decoding failed.
     */
    private class ProfileImageTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            String urlfix = strings[0];
            Bitmap bitmap = null;
            try{
                URL url = new URL(urlfix);
                try (InputStream in = url.openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
            }catch (Exception e){
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if(bitmap != null){
                Bitmap bitmaps = toCircleBitmap(bitmap);
                profileImage.setImageBitmap(bitmaps);
            }else{
                Toast.makeText(getActivity(), "Tidak terdapat foto Profile", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The "namaScanner" preference in "MerchantInfo" picks the scanner: "Scanner_02" opens
     * QRScannerVision, and any other value, or none, opens QRScanner. The "m2m" extra and request
     * code 100 are sent either way, and a failure here is only logged.
     */
    private void openScanner(){
        String pilihScanner = "namaScanner";
        String namaScanner = "Scanner_01";

        try{
            SharedPreferences prefScan = getActivity().getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
            namaScanner = prefScan.getString(pilihScanner, namaScanner);
            Log.d("SCANNER", "pilihScanner nama_scanner "+namaScanner);

            Intent intent;

            if(namaScanner.equals("Scanner_01")){
                intent = new Intent(getActivity(), QRScanner.class);
            }else if(namaScanner.equals("Scanner_02")) {
                intent = new Intent(getActivity(), QRScannerVision.class );
            } else {
                intent = new Intent(getActivity(), QRScanner.class);
            }

            intent.putExtra("req_from", "m2m");
            startActivityForResult(intent, 100);
        }catch (Exception e){
            Log.d("SCANNER", "pilihScanner error");
        }
    }

    /**
     * Reads the sender name, PIN, shop name and shop address through getDatabaseString;
     * launchTransferConfirm forwards all four.
     */
    private void loadUserData() {
        namaPengirim = MerchantHelper.getDatabaseString(getActivity(), "nama");
        pin = MerchantHelper.getDatabaseString(getActivity(), "pin");
        namaToko = MerchantHelper.getDatabaseString(getActivity(), "nama_toko");
        alamatToko = MerchantHelper.getDatabaseString(getActivity(), "alamat_toko");
    }

    /**
     * Each call builds a new non-cancelable dialog and overwrites loadingDialog, so the dialog
     * stays until dismissLoading runs.
     */
    private void showLoading() {
        View child = LayoutInflater.from(getActivity()).inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(getActivity(), R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(child);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Exceptions are swallowed, for example when no dialog has been shown yet and the field is
     * null.
     */
    private void dismissLoading() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Resets the form on every resume. Android delivers activity results before onResume, and the
     * server response fills the fields only later, so data from a scan is not wiped here.
     */
    @Override
    public void onResume() {
        super.onResume();

        merchantInfoEdit.setText("");
        phoneInfoEdit.setText("");
        nominalInfoEdit.setText("");
        noteInfoEdit.setText("");

        scanButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onDestroy() {
        // Stopping and clearing the queue lets a later fetchCustomerInfo build a fresh one.
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * Masks the bitmap to the oval inscribed in its bounds: an opaque red oval is drawn on a
     * transparent canvas, then SRC_IN keeps source pixels only inside that oval. A 100×80 input
     * gives a 100-wide, 80-tall ellipse, so the result is round only for square images. The input
     * is recycled, so callers must not use it afterwards.
     */
    private Bitmap toCircleBitmap(Bitmap bitmap)
    {
        final Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(outputBitmap);
        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return outputBitmap;
    }
}
