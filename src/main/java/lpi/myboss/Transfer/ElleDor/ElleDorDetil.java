/*
 * Shows one balance record passed in intent extras and, by the "format" extra, lets the user act
 * on it: request balance from an account found by phone number, approve or reject a request,
 * confirm a payment, or only view and share the record. A phone number arrives by typing, from the
 * contact picker or from a scanned QR token; submitPhone normalizes it and requestInquiry looks
 * the account up and fills the receiver section. Each action button stores its choice in shared
 * fields such as action_status, paid_type, message and transfer_nominal, then opens
 * showConfirmDialog. Its PIN check in processAction starts one of three server requests, and those
 * requests read the shared fields.
 */
package lpi.myboss.Transfer.ElleDor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.solrilin.api.CircleTransform;
import app.network.SimpleRequest;
import app.network.TpRequest;
import app.util2.MerchantHelper;
import app.util2.ThousandsTextWatcher;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

import lpi.myboss.Fungsi.QRScanner;
import lpi.myboss.Fungsi.QRScannerVision;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is chosen once in onCreate from the "format" extra. "0" shows the phone-and-amount
 * request form, "1" the record with accept and reject buttons, "2" the record with a payment
 * button, and "3" the record alone. Any other value leaves every section at the visibility it was
 * inflated with. Results come back through onActivityResult: request code 1 for the contact picker
 * and 100 for the QR scanner.
 */
public class ElleDorDetil extends AppCompatActivity {


    Button btnShare;

    /**
     * These containers are toggled per format in onCreate. The first pair holds the request form
     * and its buttons. layout_request_saldo holds the record details, layout_request_saldo_btn the
     * accept and reject buttons, and btn_layout_bayar, declared below, the payment button.
     */
    RelativeLayout layout_transfer_saldo;
    LinearLayout btn_layout_transfer;
    RelativeLayout layout_request_saldo;
    LinearLayout layout_request_saldo_btn;

    TextView tv_tanggal_hari;
    TextView tv_no_doc,tv_nama_debitur, tv_nohp_debitur;
    TextView tv_nama_kreditur, tv_nohp_kreditur;
    TextView tv_nominal, tv_status, tv_keterangan;
    TextView tv_txt_keterangan, tv_txt_keterangan1;


    /**
     * Filled from the intent extras of the same names in onCreate, so an absent extra leaves the
     * field null. nominal is the record's amount as a raw string. It passes through
     * MerchantHelper.formatRupiah wherever it is displayed, shared or placed in a confirmation
     * text.
     */
    String data_title, format, status_rsm, tanggal, waktu, cust_no_debitur, nama_debitur, nohp_debitur,
            cust_no_kreditur ,nama_kreditur, nohp_kreditur, nominal, status, keterangan;

    LinearLayout btn_layout_bayar;

    String tanggal_hari;
    String no_doc;
    private Button processButton, sendButton;

    private ImageView pickContactIcon, qrImage;
    ImageView receiverPhotoView;
    LinearLayout receiverLayout;
    TextView noHpLabel, titleText;
    private EditText nominalInput, receiverPhoneInput, merchantInfoInput;
    private EditText infoPhoneInput, infoNominalInput;
    RelativeLayout denomLayout;
    GridView denomGrid;

    String phoneCustomer;
    Dialog dialogLoading;

    /**
     * Grid position of the highlighted denomination cell. As an int field it starts at 0, so the
     * first tap on another cell tries to clear the highlight of position 0 first.
     */
    int selectedDenomIndex;
    final int transferMode = 1;
    String phoneNumberIntl, pinCustomer;
    String amount, amountRaw, phoneDigits, contactPhone;
    /**
     * Both hold the raw text handed to initiateData. The string "null" is their value before any
     * scan, and every server response resets data_scan back to it.
     */
    String data_scan = "null";
    String data_string = "null";
    /**
     * Set by processAction from the info nominal field with commas removed, so "50,000" becomes
     * "50000".
     */
    String requestNominal = "0";
    Button rejectButton, accButton;
    Button paymentConfirmButton;
    String pengirim_nama, pengirim_no_hp;
    /**
     * debitur_no and kreditor_no come from a successful inquiry: the user's own idm and the
     * cust_no that was found. transfer_nominal is set there too, then overwritten by the send
     * button with the typed amount. requestTransferSaldo sends all three values.
     */
    String debitur_no, kreditor_no, transfer_nominal;
    String data_status_data;
    /**
     * action_status is "1" for accept and "2" for reject. Those buttons set it just before the
     * confirm dialog, and it is sent as status_action. keteranganInput carries the typed reason
     * and is reset to an empty string on every confirmation.
     */
    String action_status = "0", keteranganInput = "0";
    /**
     * Sent as type_paid. Before the confirm dialog opens, the payment button sets it to
     * PAID_MANUAL or PAID_M2M depending on status_data.
     */
    String paid_type = "PAID_FALSE";
    /**
     * Text shown by the success dialogs of the three request methods. onCreate presets it per
     * format, and the accept and reject buttons overwrite it with their own wording.
     */
    String title, message="-";

    //URL VALUE
    final String urlGetNoHp = MerchantHelper.replaceBaseUrl(this, MerchantHelper.rekeningMobileUrl);
    final String fungsiTP = MerchantHelper.replaceBaseUrl(this, MerchantHelper.sendTransferMerchantUrl);

    private int[] mIcons = {
            R.drawable.isi_pls,
            R.drawable.isi_data
    };

    /**
     * Created in onCreate and used for alerts, sharing and text formatting. Some callbacks build
     * their own local MerchantHelper instead of using this one.
     */
    MerchantHelper helper;

    /**
     * Routes scanned text into the form. Text with "/" is split by how many slashes it holds: one
     * or two give a phone and an amount and start submitPhone. More than two put the whole text in
     * the phone field and wait for the process button. Text with "|" keeps only its first field.
     * Plain text, and that first "|" field, count as a phone only when longer than 8 characters;
     * shorter ones raise a toast and nothing else changes. Slashes are checked first, so text
     * holding both separators follows the slash rules.
     */
    private void initiateData(String msisdn) {
        String decrypted = msisdn;
        data_scan = msisdn;
        data_string = msisdn;

        Log.d("ENOHP", "In Activity MerchantProfile Decrypt Result : " + decrypted + " <=== Hasil dekripsi no hp dgn penyisipan angka");

        if (decrypted.contains("/")){
            Log.d("DATA_M2M", "data_string.contains(\"/\")");
            String data_cek = decrypted;
            // The slash count is the length lost by deleting every slash. "0812345678/50000/x" is
            // 18 characters long and 16 without slashes, so count is 2.
            int count = data_cek.length() - data_cek.replaceAll("/", "").length();

            if (count ==2 ){
                StringTokenizer tokenizer_string = new StringTokenizer(data_cek, "/");
                // StringTokenizer skips empty tokens, so a leading or doubled slash shifts the
                // fields: "/50000/x" yields phone "50000" and amount "x". A missing field becomes
                // an empty string instead of throwing.
                String string_phone = tokenizer_string.hasMoreTokens() ? tokenizer_string.nextToken() : "";
                String string_nominal = tokenizer_string.hasMoreTokens() ? tokenizer_string.nextToken() : "";
                // The third field is read and discarded; only the phone and the amount are used.
                if (tokenizer_string.hasMoreTokens()) tokenizer_string.nextToken();

                receiverPhoneInput.setText(string_phone);
                // The amount goes into nominalInput, where ThousandsTextWatcher formats it.
                // submitPhone reads only the phone field, so the amount stays in place for the
                // send button.
                nominalInput.setText(string_nominal);

                submitPhone();

                Log.d("DATA_M2M", "data_string count == 2");
            }else if (count ==1 ){
                StringTokenizer tokenizer_string = new StringTokenizer(data_cek, "/");
                String string_phone = tokenizer_string.hasMoreTokens() ? tokenizer_string.nextToken() : "";
                String string_nominal = tokenizer_string.hasMoreTokens() ? tokenizer_string.nextToken() : "";

                receiverPhoneInput.setText(string_phone);
                nominalInput.setText(string_nominal);

                submitPhone();

                Log.d("DATA_M2M", "data_string count == 1");
            }else {
                // With three or more slashes the text is not split. It lands in the phone field as
                // is and no inquiry starts, so the user has to edit it and press the process
                // button.
                receiverPhoneInput.setText(data_cek);

                Log.d("DATA_M2M", "data_string count == err");

            }

        }else if (decrypted.contains("|")){

            // Only the first "|" field is used. Up to five further fields are consumed without
            // use, and any beyond that stay in the tokenizer.
            StringTokenizer tokensNo = new StringTokenizer(decrypted, "|");
            String first = tokensNo.hasMoreTokens() ? tokensNo.nextToken() : "";
            if (tokensNo.hasMoreTokens()) tokensNo.nextToken();
            if (tokensNo.hasMoreTokens()) tokensNo.nextToken();
            if (tokensNo.hasMoreTokens()) tokensNo.nextToken();
            if (tokensNo.hasMoreTokens()) tokensNo.nextToken();
            if (tokensNo.hasMoreTokens()) tokensNo.nextToken();

            String data_cek = first;

            // More than 8 characters are required: "081234567" (9) passes and starts the inquiry,
            // while "08123456" (8) gets the "not verified" toast.
            if (data_cek.length()>8){
                receiverPhoneInput.setText(data_cek);

                submitPhone();

                Log.d("DATA_M2M", "data_string not contains(\"/\")");

            }else {
                Log.d("DATA_M2M", "Lewati tidak lebih 8");
                Toast toast = Toast.makeText(getApplicationContext(), "Mohon maaf QR Code tidak terverifikasi", Toast.LENGTH_SHORT);
                toast.show();
            }

        }else {
            // Text with neither separator is taken whole as the phone number, under the same
            // length rule.
            String data_cek = decrypted;

            if (data_cek.length()>8){
                receiverPhoneInput.setText(data_cek);

                submitPhone();

                Log.d("DATA_M2M", "data_string not contains(\"/\")");

            }else {

                Log.d("DATA_M2M", "Lewati tidak lebih 8");
                Toast toast = Toast.makeText(getApplicationContext(), "Mohon maaf QR Code tidak terverifikasi", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Handles two launches started from this screen. The contact picker (request 1) must return
     * RESULT_OK. The QR scanner (request 100) must return the custom result code 100 with a
     * "token" extra. Any other combination, including a cancelled pick, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("DATA_M2M", " requestCode " + requestCode + " resultCode " + resultCode + " data " + data);

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                Uri uri = data.getData();
                // Queries the picked contact with every column and uses only the first row. Any
                // exception in this block, such as a null cursor or a missing column, ends in the
                // same "Ambil data gagal" toast as an empty result.
                Cursor cursor = getApplicationContext().getContentResolver().query(uri, null, null, null, null);
                try {
                    if (cursor.moveToNext()) {
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        // HAS_PHONE_NUMBER is read as text, so "1" is compared as a string. A
                        // contact without a number gets a toast and no inquiry.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            // Reads the contact's phone rows by CONTACT_ID and keeps only the
                            // first number, even when the contact has several.
                            Cursor phones = getApplicationContext().getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                                    null, null);
                            if (phones.moveToNext()) {
                                contactPhone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                Log.d("PhoneNo", "get " + contactPhone);

                                // Normalizes the number to a leading 0: "+62" becomes "0", then
                                // dashes are removed, and spaces are removed only when dashes were
                                // present. "+62 812-3456-789" ends as "08123456789". "+62 812 3456
                                // 789" is appended as "0 812 3456 789", and submitPhone strips the
                                // spaces later. Numbers without "+62" only lose their dashes.
                                if (contactPhone.contains("+62")) {
                                    String phone_pls = contactPhone.replace("+62", "0");
                                    Log.d("PhoneNo", "replace(+62=0) " + phone_pls);
                                    if (phone_pls.contains("-")) {
                                        // "-" found in phone_pls
                                        String phone_min = phone_pls.replace("-", "");
                                        phoneDigits = phone_min;
                                        Log.d("PhoneNo", "replace(-=) " + phoneDigits);

                                        if (phoneDigits.contains(" ")) {
                                            String phone_spc = phoneDigits.replace(" ", "");
                                            Log.d("PhoneNo", "replace( =) " + phone_spc);
                                            // append is used rather than setText. The contact icon
                                            // handler cleared the field before launching the
                                            // picker, so the field ends up holding just this
                                            // number.
                                            receiverPhoneInput.append(phone_spc);
                                        } else {
                                            Log.d("PhoneNo", "not contain space " + phoneDigits);

                                            receiverPhoneInput.append(phoneDigits);
                                        }
                                    } else {
                                        // "-" NOT found in phone_pls
                                        Log.d("PhoneNo", "not contain - " + phone_pls);

                                        receiverPhoneInput.append(phone_pls);
                                    }

                                } else if (contactPhone.contains("-")) {
                                    String phone_min = contactPhone.replace("-", "");
                                    Log.d("PhoneNo", "replace(-=) " + phone_min);
                                    receiverPhoneInput.append(phone_min);
                                } else {
                                    Log.d("PhoneNo", "not contain - " + contactPhone);

                                    receiverPhoneInput.append(contactPhone);
                                }

                                // The inquiry starts right away with the number now in the field,
                                // with no press of the process button.
                                submitPhone();
                            }
                            phones.close();
                        } else {
                            Toast toast = Toast.makeText(ElleDorDetil.this, "NO Phone Number", Toast.LENGTH_SHORT);
                            toast.show();
                        }

                    }else{
                        Toast toast = Toast.makeText(ElleDorDetil.this, "Ambil data gagal", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    cursor.close();



                } catch (Exception e) {
                    Toast toast = Toast.makeText(ElleDorDetil.this, "Ambil data gagal", Toast.LENGTH_SHORT);
                    toast.show();
                }

            }
        } else if (resultCode == 100) {
            // hasil dari QR scanner
            if (requestCode == 100) {

                if (data != null){
                    // The "token" extra is passed to MerchantHelper.decryptPhoneNumber with id
                    // "2", and the result goes to initiateData. This local name hides the field of
                    // the same name; initiateData sets the field itself.
                    String data_string = data.getStringExtra("token");

                    Log.d("DATA_M2M", "token " + data_string);

                    MerchantHelper helper = new MerchantHelper(this);
                    String id_merch = "2";
                    data_string = helper.decryptPhoneNumber(data_string, id_merch);

                    initiateData(data_string);
                }

            }
        }

    }

    /**
     * Reads the record from the intent, binds every view, sets up the sections for the chosen
     * format and attaches all click handlers. The format branches need format to be non-null, and
     * formats "1" and "2" also need data_status_data, because both are compared with equals.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Obtains the Firebase Analytics instance for this context; the returned object is not
        // stored.
        FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.cash_team_detail_main);
        helper = new MerchantHelper(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // All extras are read inside one try block. An exception at any step, for instance from
        // the toolbar, is swallowed and leaves every field read after it null.
        try{
            format = getIntent().getStringExtra("format");
            status_rsm = getIntent().getStringExtra("status_rsm");
            title = getIntent().getStringExtra("data_title");
            toolbar.setTitle(title);
            setSupportActionBar(toolbar);

            no_doc = getIntent().getStringExtra("no_doc");

            tanggal = getIntent().getStringExtra("tanggal");
            waktu = getIntent().getStringExtra("waktu");
            cust_no_debitur = getIntent().getStringExtra("cust_no_debitur");

            nama_debitur = getIntent().getStringExtra("nama_debitur");
            nohp_debitur = getIntent().getStringExtra("nohp_debitur");
            cust_no_kreditur = getIntent().getStringExtra("cust_no_kreditur");
            nama_kreditur = getIntent().getStringExtra("nama_kreditur");
            nohp_kreditur = getIntent().getStringExtra("nohp_kreditur");
            nominal = getIntent().getStringExtra("nominal");
            status = getIntent().getStringExtra("status");
            keterangan = getIntent().getStringExtra("keterangan");

            tanggal_hari = getIntent().getStringExtra("tanggal_hari");
            // The stored PIN. processAction compares it with the PIN the user types in
            // showConfirmDialog.
            pinCustomer = MerchantHelper.getDatabaseString(this, "pin");

            // Compared with "UPLINER" to choose the buttons and messages for formats "1" and "2",
            // and the payment type in the payment handler.
            data_status_data = getIntent().getStringExtra("status_data");

            Log.d("CASHTEAMX", " data_format " + format + " data_title " + title);
            Log.d("CASHTEAMX", " data_format " + format + " data_rsm " + status_rsm);
            Log.d("CASHTEAMX", " data_format " + format + " data_status_data " + data_status_data);


        }catch (Exception e){

        }

        layout_transfer_saldo = (RelativeLayout) findViewById(R.id.layout_transfer_saldo);
        btn_layout_transfer = (LinearLayout) findViewById(R.id.btn_layout_transfer);
        layout_request_saldo = (RelativeLayout) findViewById(R.id.layout_request_saldo);
        layout_request_saldo_btn = (LinearLayout) findViewById(R.id.layout_request_saldo_btn);
        btn_layout_bayar = (LinearLayout) findViewById(R.id.btn_layout_bayar);

        tv_tanggal_hari = (TextView) findViewById(R.id.tv_tanggal_hari);
        tv_no_doc = (TextView) findViewById(R.id.tv_no_doc);
        tv_nama_debitur = (TextView) findViewById(R.id.tv_nama_debitur);
        tv_nohp_debitur = (TextView) findViewById(R.id.tv_nohp_debitur);
        tv_nama_kreditur = (TextView) findViewById(R.id.tv_nama_kreditur);
        tv_nohp_kreditur = (TextView) findViewById(R.id.tv_nohp_kreditur);
        tv_nominal = (TextView) findViewById(R.id.tv_nominal);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_keterangan = (TextView) findViewById(R.id.tv_keterangan);


        tv_txt_keterangan = (TextView) findViewById(R.id.tv_txt_keterangan);
        tv_txt_keterangan1 = (TextView) findViewById(R.id.tv_txt_keterangan1);


        noHpLabel = (TextView) findViewById(R.id.textViewNoHp);

        rejectButton = (Button) findViewById(R.id.request_saldo_btn_reject);
        accButton = (Button) findViewById(R.id.request_saldo_btn_acc);

        paymentConfirmButton = (Button) findViewById(R.id.btn_konfirmasi_pembayaran);

        titleText = (TextView) findViewById(R.id.textViewTitle);
        receiverLayout = (LinearLayout) findViewById(R.id.layoutPenerima);
        nominalInput = (EditText) findViewById(R.id.eTxNominal);
        receiverPhoneInput = (EditText) findViewById(R.id.eTxNoHpPenerima);
        merchantInfoInput = (EditText) findViewById(R.id.eTxInfoMerchant);
        infoPhoneInput = (EditText) findViewById(R.id.eTxInfoNoHp);
        infoNominalInput = (EditText) findViewById(R.id.eTxInfoNominal);
        receiverPhotoView = (ImageView) findViewById(R.id.ppPenerima);
        btnShare = (Button) findViewById(R.id.btn_share);
        pickContactIcon = (ImageView) findViewById(R.id.imageView8);
        qrImage = (ImageView) findViewById(R.id.imgQr);
        processButton = (Button) findViewById(R.id.btnProses);
        sendButton = (Button) findViewById(R.id.btnKirim);
        denomLayout = (RelativeLayout) findViewById(R.id.LayoutGridDenom);
        denomGrid = (GridView) findViewById(R.id.gridDenom);

        try{
            // Formats the amount as it is typed. The send button and processAction strip commas
            // before using it, so "150,000" becomes "150000". A failure to attach the watcher is
            // ignored.
            nominalInput.addTextChangedListener(new ThousandsTextWatcher(nominalInput));
        }catch (Exception e){

        }

        // Format "0" shows only the request form. Its label and button take the request wording,
        // and the denomination grid is hidden. The success message later shown by
        // requestTransferSaldo is set here.
        if (format.equals("0")){
            layout_transfer_saldo.setVisibility(View.VISIBLE);
            btn_layout_transfer.setVisibility(View.VISIBLE);
            layout_request_saldo.setVisibility(View.GONE);
            layout_request_saldo_btn.setVisibility(View.GONE);
            btn_layout_bayar.setVisibility(View.GONE);

            noHpLabel.setText("Nomor HP Request Tujuan");
            sendButton.setText("Request Saldo");
            message = "Request Saldo Berhasil";

            denomLayout.setVisibility(View.GONE);
            denomGrid.setVisibility(View.GONE);

        }else if (format.equals("1")){
            layout_transfer_saldo.setVisibility(View.GONE);
            btn_layout_transfer.setVisibility(View.GONE);
            layout_request_saldo.setVisibility(View.VISIBLE);

            if (data_status_data.equals("UPLINER")) {
                Log.d("CASHTEAMX", " data_format " + format + " data_status_data " + data_status_data + " layout_request_saldo_btn VISIBLE");
                layout_request_saldo_btn.setVisibility(View.VISIBLE);
                message = "Berhasil";
            }else{
                Log.d("CASHTEAMX", " data_format " + format + " data_status_data " + data_status_data + " layout_request_saldo_btn GONE");
                layout_request_saldo_btn.setVisibility(View.GONE);
                message = "Gagal";
            }

            btn_layout_bayar.setVisibility(View.GONE);

            tv_tanggal_hari.setText(tanggal_hari);
            tv_no_doc.setText(no_doc);

            tv_nohp_debitur.setText(nohp_debitur);
            tv_nama_debitur.setText(nama_debitur);

            tv_nohp_kreditur.setText(nohp_kreditur);
            tv_nama_kreditur.setText(nama_kreditur);

            // formatRupiah receives the raw nominal extra exactly as the intent carried it.
            tv_nominal.setText(MerchantHelper.formatRupiah(nominal));
            tv_status.setText(status);

            tv_keterangan.setText(keterangan);

            try{
                // The note and both of its labels are shown only when the note has at least 5
                // characters: "Lunas" (5) shows them and "OK" (2) hides them. A null note throws
                // inside the try, and the catch hides them as well.
                if (keterangan.length() >=5){
                    tv_keterangan.setVisibility(View.VISIBLE);
                    tv_txt_keterangan.setVisibility(View.VISIBLE);

                    tv_txt_keterangan1.setVisibility(View.VISIBLE);
                }else{
                    tv_keterangan.setVisibility(View.GONE);
                    tv_txt_keterangan.setVisibility(View.GONE);

                    tv_txt_keterangan1.setVisibility(View.GONE);
                }
            }catch (Exception e){
                tv_keterangan.setVisibility(View.GONE);
                tv_txt_keterangan.setVisibility(View.GONE);

                tv_txt_keterangan1.setVisibility(View.GONE);
            }

        }else if (format.equals("2")){
            layout_transfer_saldo.setVisibility(View.GONE);
            btn_layout_transfer.setVisibility(View.GONE);
            layout_request_saldo.setVisibility(View.VISIBLE);

            if (data_status_data.equals("UPLINER")) {
                paymentConfirmButton.setText("KONFIRMASI MANUAL");
                message = "Pembayaran Manual Berhasil";
            }else{
                paymentConfirmButton.setText("PENGEMBALIAN SALDO");
                message = "Pengembalian Saldo Berhasil";
            }

            layout_request_saldo_btn.setVisibility(View.GONE);
            btn_layout_bayar.setVisibility(View.VISIBLE);

            tv_tanggal_hari.setText(tanggal_hari);
            tv_no_doc.setText(no_doc);

            tv_nohp_debitur.setText(nohp_debitur);
            tv_nama_debitur.setText(nama_debitur);

            tv_nohp_kreditur.setText(nohp_kreditur);
            tv_nama_kreditur.setText(nama_kreditur);

            tv_nominal.setText(MerchantHelper.formatRupiah(nominal));
            tv_status.setText(status);

            tv_keterangan.setText(keterangan);

            try{
                if (keterangan.length() >=5){
                    tv_keterangan.setVisibility(View.VISIBLE);
                    tv_txt_keterangan.setVisibility(View.VISIBLE);

                    tv_txt_keterangan1.setVisibility(View.VISIBLE);
                }else{
                    tv_keterangan.setVisibility(View.GONE);
                    tv_txt_keterangan.setVisibility(View.GONE);

                    tv_txt_keterangan1.setVisibility(View.GONE);
                }
            }catch (Exception e){
                tv_keterangan.setVisibility(View.GONE);
                tv_txt_keterangan.setVisibility(View.GONE);

                tv_txt_keterangan1.setVisibility(View.GONE);
            }

        }else if (format.equals("3")){
            layout_transfer_saldo.setVisibility(View.GONE);
            btn_layout_transfer.setVisibility(View.GONE);
            layout_request_saldo.setVisibility(View.VISIBLE);
            layout_request_saldo_btn.setVisibility(View.GONE);
            btn_layout_bayar.setVisibility(View.GONE);

            tv_tanggal_hari.setText(tanggal_hari);
            tv_no_doc.setText(no_doc);

            tv_nohp_debitur.setText(nohp_debitur);
            tv_nama_debitur.setText(nama_debitur);

            tv_nohp_kreditur.setText(nohp_kreditur);
            tv_nama_kreditur.setText(nama_kreditur);

            tv_nominal.setText(MerchantHelper.formatRupiah(nominal));
            tv_status.setText(status);

            tv_keterangan.setText(keterangan);

            try{
                if (keterangan.length() >=5){
                    tv_keterangan.setVisibility(View.VISIBLE);
                    tv_txt_keterangan.setVisibility(View.VISIBLE);

                    tv_txt_keterangan1.setVisibility(View.VISIBLE);
                }else{
                    tv_keterangan.setVisibility(View.GONE);
                    tv_txt_keterangan.setVisibility(View.GONE);

                    tv_txt_keterangan1.setVisibility(View.GONE);
                }
            }catch (Exception e){
                tv_keterangan.setVisibility(View.GONE);
                tv_txt_keterangan.setVisibility(View.GONE);

                tv_txt_keterangan1.setVisibility(View.GONE);
            }

        }


        // Looks up the typed number. The same method also runs after a contact pick or a QR scan.
        processButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                submitPhone();
            }
        });

        // Takes the typed amount without commas as transfer_nominal and asks for confirmation
        // under action "1". pengirim_nama in the message comes from the last successful inquiry,
        // and the send button only becomes visible after one.
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String amountS = nominalInput.getText().toString();
                transfer_nominal = amountS.replace(",","");
                String p_message = "Apakah Anda yakin untuk "+title+" saldo ke "+ pengirim_nama + " sebesar " + MerchantHelper.formatRupiah(transfer_nominal) + "?";
                showConfirmDialog("1", p_message);
            }
        });

        // Reject sets action_status to "2" before the dialog opens. showConfirmDialog reads it to
        // show the reason field and to require a reason of at least 5 characters.
        rejectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                action_status = "2";
                message = "Request Saldo Di Tolak";

                String p_message = "Apakah Anda yakin untuk MENOLAK kirim saldo ke "+ nama_debitur + " sebesar " + MerchantHelper.formatRupiah(nominal) + "?";
                showConfirmDialog("2", p_message);
            }
        });
        // Accept sets action_status to "1" and clears any earlier reason. Both accept and reject
        // use dialog action "2", which leads to requestApproveReject.
        accButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                action_status = "1";
                keteranganInput = "";
                message = "Request Saldo Di Setujui / Konfirmasi";
                String p_message = "Apakah Anda yakin untuk MENGIRIM saldo ke "+ nama_debitur + " sebesar " + MerchantHelper.formatRupiah(nominal) + "?";
                showConfirmDialog("2", p_message);
            }
        });
        // Sets paid_type from status_data and opens the dialog under action "3", which leads to
        // requestPayment. The message names the debtor for "UPLINER" and the creditor otherwise.
        paymentConfirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (data_status_data.equals("UPLINER")) {
                    paid_type = "PAID_MANUAL";
                    String p_message = "Apakah Anda yakin untuk konfirmasi LUNAS "+nama_debitur+" sebesar " + MerchantHelper.formatRupiah(nominal) + "? Pastikan Anda telah menerima secara tunai sebesar "+ MerchantHelper.formatRupiah(nominal);
                    showConfirmDialog("3", p_message);
                }else{
                    paid_type = "PAID_M2M";
                    String p_message = "Apakah Anda yakin untuk MENGEMBALIKAN saldo ke "+nama_kreditur+" sebesar " + MerchantHelper.formatRupiah(nominal) + "? Pastikan saldo Anda cukup";
                    showConfirmDialog("3", p_message);
                }
            }
        });

        // Clears the form first so an earlier inquiry result cannot mix with the new contact. Then
        // it opens the system contact picker with request code 1.
        pickContactIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resetForm();
                receiverPhoneInput.setText(null);

                Uri uri = ContactsContract.Contacts.CONTENT_URI;
                Intent intent = new Intent(Intent.ACTION_PICK, uri);
                startActivityForResult(intent, 1);
            }
        });

        // Picks the scanner activity from the "namaScanner" preference in "MerchantInfo".
        // "Scanner_02" opens QRScannerVision; any other value, including the default "Scanner_01",
        // opens QRScanner. Both get req_from "m2m" and request code 100, which onActivityResult
        // matches.
        qrImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resetForm();
                try {

                    SharedPreferences sp = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                    String pilihScanner = sp.getString("namaScanner", "Scanner_01");
                    Log.d("SCANNER","pilihScanner nama_scanner "+pilihScanner);
                    if (pilihScanner.equals("Scanner_01")){
                        Intent scanIntent = new Intent(ElleDorDetil.this,
                                QRScanner.class);
                        scanIntent.putExtra("req_from", "m2m" );
                        startActivityForResult(scanIntent, 100);
                    }else {
                        if (pilihScanner.equals("Scanner_02")) {
                            Intent scanIntent = new Intent(ElleDorDetil.this, QRScannerVision.class);
                            scanIntent.putExtra("req_from", "m2m" );
                            startActivityForResult(scanIntent, 100);
                        } else {
                            Intent scanIntent = new Intent(ElleDorDetil.this, QRScanner.class);
                            scanIntent.putExtra("req_from", "m2m" );
                            startActivityForResult(scanIntent, 100);
                        }
                    }

                }catch (Exception e){
                    Log.d("SCANNER","pilihScanner error");
                }


            }
        });

        // Shares the record as plain text, one line per field. The note line is added only when
        // the note has at least 5 characters. If building the text throws, for example on a null
        // note, the catch shares the version without the note.
        btnShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                try{
                    String tulisan;

                    if (keterangan.length() >= 5){
                        tulisan = title+"\nTanggal : " + tanggal_hari +
                                "\nNomor Dokumen : " + no_doc +
                                "\nNo Hp Pengirim : " + nohp_debitur +
                                "\nNama Pengirim : " + nama_debitur +
                                "\nNo Hp Penerima : " + nohp_kreditur +
                                "\nNama Penerima : " + nama_kreditur +
                                "\nNominal : " + MerchantHelper.formatRupiah(nominal) +
                                "\nStatus : "+status +
                                "\nKeterangan : "+keterangan;
                    }else{
                        tulisan = title+"\nTanggal : " + tanggal_hari +
                                "\nNomor Dokumen : " + no_doc +
                                "\nNo Hp Pengirim : " + nohp_debitur +
                                "\nNama Pengirim : " + nama_debitur +
                                "\nNo Hp Penerima : " + nohp_kreditur +
                                "\nNama Penerima : " + nama_kreditur +
                                "\nNominal : " + MerchantHelper.formatRupiah(nominal) +
                                "\nStatus : "+status;
                    }

                    helper.shareText(tulisan);
                }catch (Exception e){
                    String tulisan = title+"\nTanggal : " + tanggal_hari +
                            "\nNomor Dokumen : " + no_doc +
                            "\nNo Hp Pengirim : " + nohp_debitur +
                            "\nNama Pengirim : " + nama_debitur +
                            "\nNo Hp Penerima : " + nohp_kreditur +
                            "\nNama Penerima : " + nama_kreditur +
                            "\nNominal : " + MerchantHelper.formatRupiah(nominal) +
                            "\nStatus : "+status;

                    helper.shareText(tulisan);
                }


            }
        });

        // Marks the tapped denomination and copies its hrg_m text into the amount field. mView
        // belongs to this listener and is reused across taps.
        denomGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            View mView;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView hrg_v = (TextView) view.findViewById(R.id.hrg);
                TextView hrg_m = (TextView) view.findViewById(R.id.hrg_m);
                TextView hrg_p = (TextView) view.findViewById(R.id.code_product);
                String harga_m = ((TextView) view.findViewById(R.id.hrg_m)).getText().toString();
                String harga = ((TextView) view.findViewById(R.id.hrg)).getText().toString();
                String code_produk = ((TextView) view.findViewById(R.id.code_product)).getText().toString();
                String nama_produk = ((TextView) view.findViewById(R.id.nama_product)).getText().toString();

                try {
                    if (selectedDenomIndex != position) {
                        // GridView children cover only the visible cells, so the previous cell is
                        // found by subtracting the first visible position: selected 10 with 8
                        // first visible gives child 2. If that cell has scrolled away, getChildAt
                        // returns null and only the new cell is painted.
                        mView = denomGrid.getChildAt(selectedDenomIndex - denomGrid.getFirstVisiblePosition());
                        if (mView != null) {
                            mView.setBackgroundColor(getResources().getColor(R.color.textColorPrimary));
                            ((TextView) mView.findViewById(R.id.hrg)).setTextColor(getResources().getColor(R.color.navigationBarColor));
                        }
                    }
                    selectedDenomIndex = position;
                    view.setBackgroundColor(getResources().getColor(R.color.colorAccent));

                    ((TextView) view.findViewById(R.id.hrg)).setTextColor(getResources().getColor(R.color.textColorPrimary));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The amount field receives the hrg_m text, which the thousands watcher then
                // formats.
                nominalInput.setText(harga_m);
            }
        });

    }

    /**
     * Runs the confirmed action after the PIN check. value1 is the stored PIN and value2 the typed
     * one, compared as exact strings. Action "1" starts requestTransferSaldo only in format "0",
     * "2" starts requestApproveReject, and "3" starts requestPayment. Any other action shows
     * "Format Tidak Terverifikasi".
     */
    private void processAction(String action, String value1,
                               String value2, String t_nominal, String status_rsm) {
        // A PIN mismatch, including an empty entry when a PIN is stored, shows "PIN Salah, Coba
        // lagi" and sends no request. For example, stored "123456" against typed "12345" fails.
        if (value1.equals(value2)) {
            if (action.equals("1")) {
                if (format.equals("0")){// request saldo
                    // requestNominal holds the comma-free info amount, while requestTransferSaldo
                    // sends transfer_nominal, which the send button has already set.
                    requestNominal = t_nominal.replace(",","");
                    requestTransferSaldo();
                }else{
                    helper.showMessageAlert("Format Tidak Terverifikasi");
                }
            }else if (action.equals("2")){// approve / reject
                requestApproveReject();
            } else if (action.equals("3")){// pembayaran
                requestPayment();
            }else {
                // Error
                helper.showMessageAlert("Format Tidak Terverifikasi");
            }
        } else {
            helper.showMessageAlert("PIN Salah, Coba lagi");
        }
    }

    //Fungsi khusus membuat profile picture jadi bulat
    private Bitmap toCircleBitmap(Bitmap bitmap) {
        int outputX = bitmap.getWidth();
        int outputY = bitmap.getHeight();

        Bitmap circle = Bitmap.createBitmap(outputX, outputY,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(circle);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, outputX, outputY);
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent so the area outside the oval stays empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        // The oval serves only as a mask. With SRC_IN, the next draw keeps source pixels only
        // where the canvas is already opaque, so the red never appears in the result.
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The source is released here. Its only caller passes a freshly decoded resource that
        // nothing else holds.
        bitmap.recycle();

        return circle;
    }
    /**
     * Closes the loading dialog if there is one; exceptions, such as when no dialog was ever
     * created, are ignored. Only the dialog made by the most recent showLoading call is closed.
     */
    private void dismissLoading(){
        try{
            dialogLoading.dismiss();
        }catch (Exception e){

        }
    }

    /**
     * Cleans the phone field and starts the inquiry when the number begins with 0. Dashes and
     * spaces are removed in either order, so "0812-3456 789" becomes "08123456789". amountRaw is
     * set to "0" here, so amount is "0" and only an empty phone can fail the completeness check.
     */
    private void submitPhone() {
        amountRaw = "0";
        phoneCustomer = receiverPhoneInput.getText().toString();

        if (phoneCustomer.contains("-")) {
            phoneCustomer = phoneCustomer.replaceAll("-", "");
            if (phoneCustomer.contains(" ")){
                phoneCustomer = phoneCustomer.replaceAll(" ", "");
            }
        }else{
            if (phoneCustomer.contains(" ")){
                phoneCustomer = phoneCustomer.replaceAll(" ", "");

                if (phoneCustomer.contains("-")){
                    phoneCustomer = phoneCustomer.replaceAll("-", "");
                }
            }
        }

        amount = amountRaw.replace(",","");
        if (!amount.isEmpty() && !phoneCustomer.isEmpty()) {
            final int count_number = phoneCustomer.length();
            // The leading character is replaced with "62": "08123456789" gives "628123456789".
            // phoneNumberIntl is assigned before the first digit is checked, so a number that does
            // not start with 0 still changes it, but gets a toast and no inquiry.
            String numberRest = phoneCustomer.substring(1, count_number);
            String firstDigit = phoneCustomer.substring(0, 1);
            phoneNumberIntl = "62" + numberRest;
            if (firstDigit.equals("0")) {
                requestInquiry();
            }else{
                Toast toast = Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(getApplicationContext(), "Mohon lengkapi data keseluruhan.", Toast.LENGTH_LONG);
            toast.show();
        }

    }

    /**
     * Looks the number up on the server through TpRequest. It sends the user's identity values
     * from MerchantHelper, a fresh guid per call, and the stored token under "tn". An "OK" status
     * fills the receiver section and switches to the send button; "ERR" shows the server message
     * in a dialog.
     */
    private void requestInquiry() {
        showLoading();

        HashMap<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        params.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        final String guid = MerchantHelper.getUniqueId(this, "-");
        params.put("guid", guid);
        params.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        params.put("data_scan", "nom2m");
        // The number is sent in the 62-prefixed form that submitPhone built.
        params.put("noHp", phoneNumberIntl);
        final String versionCode = "3.0.250219.0";
        params.put("appVersion", versionCode);

        TpRequest.send(this, MerchantHelper.rekeningMobileUrl, params, MerchantHelper.getMerchantData(this, "tn"),"NULL",
                new TpRequest.TpResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status;
                        // Each response resets data_scan to "null" so scanned text does not carry
                        // over to the next lookup.
                        data_scan = "null";
                        final String cust_no_hp, cust_name, status_transaksi;

                        dismissLoading();
                        try {

                            status = response.getString("status");
                            if (status.equals("OK")) {

                                JSONObject jObj = response.getJSONObject("message");

                                cust_name = jObj.getString("cust_name");
                                cust_no_hp = jObj.getString("cust_no_hp");
                                final String cust_no = jObj.getString("cust_no");
                                final String cust_foto_profile = jObj.getString("cust_foto_profile");

                                // Stores the parties for requestTransferSaldo: the user's own idm
                                // as debitur_no and the found cust_no as kreditor_no.
                                // transfer_nominal gets amount, which is "0" at this point, until
                                // the send button replaces it.
                                try{
                                    debitur_no = MerchantHelper.getMerchantData(ElleDorDetil.this, "idm");
                                    kreditor_no = cust_no;
                                    transfer_nominal = amount;

                                    pengirim_nama = cust_name;
                                    pengirim_no_hp = cust_no_hp;
                                }catch (Exception e){

                                }


                                // Turns the server's number back into local form by dropping its
                                // first two characters and prefixing 0: "628123456789" becomes
                                // "08123456789".
                                status_transaksi = "0"+cust_no_hp.substring(2,cust_no_hp.length());

                                // Saves the found cust_no in the session under "idmp".
                                MerchantHelper.resetSessionData(ElleDorDetil.this, "idmp", cust_no);


                                // Chooses the receiver photo. The literal text "null" gives the
                                // bundled default image, made round with toCircleBitmap. A value
                                // of 10 characters or fewer gives the launcher icon. Anything
                                // longer is loaded as an image URL by Picasso, with a round
                                // transform and a placeholder.
                                if(cust_foto_profile.equals("null")){
                                    Bitmap icon = BitmapFactory.decodeResource(getResources(),
                                            R.drawable.image_pp);
                                    receiverPhotoView.setImageBitmap(toCircleBitmap(icon));
                                }else if(cust_foto_profile.length() <=10){
                                    receiverPhotoView.setImageResource(R.mipmap.ic_launcher);
                                }else{
                                    try{
                                        Picasso.get().load(MerchantHelper.replaceBaseUrl(ElleDorDetil.this, cust_foto_profile))
                                                .transform(new CircleTransform())
                                                .placeholder(R.drawable.image_ppc)
                                                .into(receiverPhotoView);

                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }


                                receiverLayout.setVisibility(View.VISIBLE);
                                titleText.setVisibility(View.VISIBLE);
                                merchantInfoInput.setVisibility(View.VISIBLE);
                                infoPhoneInput.setVisibility(View.VISIBLE);
                                nominalInput.setVisibility(View.VISIBLE);

                                // Locks the phone field so the number cannot change after a
                                // successful lookup; resetForm unlocks it.
                                receiverPhoneInput.setFocusable(false);
                                receiverPhoneInput.setClickable(false);
                                merchantInfoInput.setText(cust_name);
                                merchantInfoInput.setTextColor(Color.RED);
                                infoPhoneInput.setText(status_transaksi);
                                infoPhoneInput.setTextColor(Color.RED);

                                // The process button becomes invisible but keeps its space, and
                                // the send button takes over.
                                processButton.setVisibility(View.INVISIBLE);
                                sendButton.setVisibility(View.VISIBLE);


                            } else if(status.equals("ERR")){
                                String message1 = response.getString("message");

                                AlertDialog alertDialog = new AlertDialog.Builder(ElleDorDetil.this).create();
                                alertDialog.setTitle("Gagal");
                                alertDialog.setMessage(message1);
                                alertDialog.setCancelable(false);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                alertDialog.show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(JSONObject errorData) {
                        Log.d("RES_SFA", "errorData inquiry "+errorData.toString());
                        dismissLoading();
                        try {
                            String status = errorData.getString("status");
                            if (status.equals("ERR")) {
                                String status_code = errorData.getString("message");
                                if (status_code.contains("[")){
                                    JSONArray jsonArray = new JSONArray(status_code);
                                    MerchantHelper helper = new MerchantHelper(ElleDorDetil.this);
                                    helper.showErrorArray(jsonArray);
                                }else {
                                    AlertDialog alertDialog = new AlertDialog.Builder(ElleDorDetil.this).create();
                                    alertDialog.setTitle("Gagal");
                                    alertDialog.setMessage(status_code);
                                    alertDialog.setCancelable(false);
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                }

                            }else {
                                Toast.makeText(ElleDorDetil.this, "Error with code ###", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), errorData.optString("message"), Toast.LENGTH_LONG).show();
                        }


                    }
                });


    }

    /**
     * Builds the confirmation dialog with the given text and a PIN field. The reason field appears
     * only for action "2" after a reject. Confirming reads the PIN and, when rejecting, requires a
     * reason of at least 5 characters. It then calls processAction with the stored PIN, the typed
     * PIN and the info amount text.
     */
    private void showConfirmDialog(final String action, String p_message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        //Single View for Two TextViews
        View viewInflated = getLayoutInflater().inflate(R.layout.cash_team_konfirmasi, null);
        builder.setView(viewInflated);


        builder.setCancelable(true);
        final TextView textView6 = (TextView) viewInflated.findViewById(R.id.textView6);
        TextView textView6i = (TextView) viewInflated.findViewById(R.id.textView6i);
        textView6.setText("Konfirmasi");
        textView6i.setText(p_message);

        final EditText pin_landing = (EditText) viewInflated.findViewById(R.id.pin_landing);
        final EditText etx_keterangan = (EditText) viewInflated.findViewById(R.id.etx_keterangan);

        etx_keterangan.setVisibility(View.GONE);
        if (action.equals("2")){
            if (action_status.equals("2")){
                etx_keterangan.setVisibility(View.VISIBLE);
            }
        }

        builder.setPositiveButton("Konfirmasi", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String value_entered = pin_landing.getText().toString();
                // Reset on every confirmation so a reason typed for an earlier reject is not sent
                // with an accept.
                keteranganInput = "";
                if (action.equals("2")){
                    if (action_status.equals("2")){
                        keteranganInput = etx_keterangan.getText().toString();
                        try {
                            // A reason shorter than 5 characters, for example "Stok" (4), shows a
                            // toast and sends nothing. The dialog still closes below, so the
                            // reject has to be started again.
                            if (keteranganInput.length() >=5){
                                processAction(action, pinCustomer, value_entered, infoNominalInput.getText().toString(), status_rsm);
                            }else{

                                Toast.makeText(getApplicationContext(), "Silahkan isi keterangan", Toast.LENGTH_LONG).show();

                            }
                        }catch (Exception e){

                            Toast.makeText(getApplicationContext(), "Silahkan isi keterangan", Toast.LENGTH_LONG).show();
                        }
                    }else{
                        processAction(action, pinCustomer, value_entered, infoNominalInput.getText().toString(), status_rsm);
                    }
                }else{
                    processAction(action, pinCustomer, value_entered, infoNominalInput.getText().toString(), status_rsm);
                }

                // The dialog is dismissed in every case, including after a failed PIN check or a
                // missing reason.
                dialog.dismiss();
            }

        });

        builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();

    }

    /**
     * Sends the accept or reject for record no_doc to the disbursement URL, with the action_status
     * and keteranganInput set by the buttons and the dialog. Code "1" shows the preset message and
     * closes the screen on OK. Any other code shows the server's message and keeps the screen
     * open.
     */
    private void requestApproveReject() {
        showLoading();

        HashMap<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        params.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        final String guid = MerchantHelper.getUniqueId(this, "-");
        params.put("guid", guid);
        params.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        final String versionCode = "3.0.250219.0";
        params.put("appVersion", versionCode);
        params.put("no_doc_mst", no_doc );
        params.put("status_action", action_status );
        params.put("keterangan", keteranganInput );

        // SimpleRequest gets the stored token under "tn" as its token argument, the same way every
        // request method in this class passes it.
        SimpleRequest.send(this, MerchantHelper.casbonDisbursementUrl, params, MerchantHelper.getMerchantData(this, "tn"),"NULL",
                new SimpleRequest.SimpleResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        data_scan = "null";
                        dismissLoading();
                        try {

                            Log.d("ELLEDOR", "resObj reqApproveReject "+response.toString() );


                            String code = response.getString("code");
                            if (code.equals("1")) {

                                AlertDialog alertDialog = new AlertDialog.Builder(ElleDorDetil.this).create();
                                alertDialog.setTitle(title);
                                alertDialog.setMessage(message);
                                alertDialog.setCancelable(false);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            // finish runs before dismiss; if finish throws, the
                                            // catch still dismisses the dialog.
                                            finish();
                                            dialogInterface.dismiss();
                                        } catch (Exception e) {
                                            dialogInterface.dismiss();
                                        }
                                    }
                                });
                                alertDialog.show();

                            } else{
                                // This local message hides the field of the same name, so the
                                // server's text is shown instead of the preset one.
                                String message = response.getString("message");

                                AlertDialog alertDialog = new AlertDialog.Builder(ElleDorDetil.this).create();
                                alertDialog.setTitle(title);
                                alertDialog.setMessage(message);
                                alertDialog.setCancelable(false);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                alertDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(JSONObject errorData) {
                        Log.d("RES_SFA", "errorData inquiry "+errorData.toString());
                        dismissLoading();
                        try {
                            // In the error path of these requests, only code "0" is read for a
                            // server message; any other code gives the generic toast.
                            String status = errorData.getString("code");
                            if (status.equals("0")) {
                                String status_code = errorData.getString("message");
                                if (status_code.contains("[")){
                                    JSONArray jsonArray = new JSONArray(status_code);
                                    MerchantHelper helper = new MerchantHelper(ElleDorDetil.this);
                                    helper.showErrorArray(jsonArray);
                                }else {
                                    AlertDialog alertDialog = new AlertDialog.Builder(ElleDorDetil.this).create();
                                    alertDialog.setTitle(title+" Gagal");
                                    alertDialog.setMessage(status_code);
                                    alertDialog.setCancelable(false);
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                }

                            }else {
                                Toast.makeText(ElleDorDetil.this, "Error with code ###", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), errorData.optString("message"), Toast.LENGTH_LONG).show();
                        }


                    }
                });


    }

    /**
     * Sends the payment for record no_doc, with paid_type, to the paid URL. Responses are handled
     * as in requestApproveReject: code "1" shows the preset message and closes on OK, and other
     * codes show the server's message.
     */
    private void requestPayment() {
        showLoading();

        HashMap<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        params.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        final String guid = MerchantHelper.getUniqueId(this, "-");
        params.put("guid", guid);
        params.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        final String versionCode = "3.0.250219.0";
        params.put("appVersion", versionCode);
        params.put("no_doc_mst", no_doc );
        params.put("type_paid", paid_type );

        SimpleRequest.send(this, MerchantHelper.casbonPaidUrl, params, MerchantHelper.getMerchantData(this, "tn"),"NULL",
                new SimpleRequest.SimpleResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        data_scan = "null";
                        dismissLoading();
                        try {

                            Log.d("ELLEDOR", "resObj reqPembayaran "+response.toString() );


                            String code = response.getString("code");
                            if (code.equals("1")) {

                                AlertDialog alertDialog = new AlertDialog.Builder(ElleDorDetil.this).create();
                                alertDialog.setTitle(title);
                                alertDialog.setMessage(message);
                                alertDialog.setCancelable(false);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            finish();
                                            dialogInterface.dismiss();
                                        } catch (Exception e) {
                                            dialogInterface.dismiss();
                                        }
                                    }
                                });
                                alertDialog.show();

                            } else{
                                String message = response.getString("message");

                                AlertDialog alertDialog = new AlertDialog.Builder(ElleDorDetil.this).create();
                                alertDialog.setTitle(title);
                                alertDialog.setMessage(message);
                                alertDialog.setCancelable(false);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                alertDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(JSONObject errorData) {
                        Log.d("RES_SFA", "errorData inquiry "+errorData.toString());
                        dismissLoading();
                        try {
                            String status = errorData.getString("code");
                            if (status.equals("0")) {
                                String status_code = errorData.getString("message");
                                if (status_code.contains("[")){
                                    JSONArray jsonArray = new JSONArray(status_code);
                                    MerchantHelper helper = new MerchantHelper(ElleDorDetil.this);
                                    helper.showErrorArray(jsonArray);
                                }else {
                                    AlertDialog alertDialog = new AlertDialog.Builder(ElleDorDetil.this).create();
                                    alertDialog.setTitle(title+" Gagal");
                                    alertDialog.setMessage(status_code);
                                    alertDialog.setCancelable(false);
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                }

                            }else {
                                Toast.makeText(ElleDorDetil.this, "Error with code ###", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), errorData.optString("message"), Toast.LENGTH_LONG).show();
                        }


                    }
                });


    }

    /**
     * Creates the request from debitur_no, kreditor_no and transfer_nominal, so a successful
     * inquiry and the send button must come first. Code "1" offers SHARE, which shares a summary
     * and closes the screen, or OK, which only closes it. Other codes show the server's message.
     */
    private void requestTransferSaldo() {
        showLoading();

        HashMap<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        params.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        final String guid = MerchantHelper.getUniqueId(this, "-");
        params.put("guid", guid);
        params.put("custPin", MerchantHelper.getMerchantData(this, "pn"));
        final String versionCode = "3.0.250219.0";
        params.put("appVersion", versionCode);
        params.put("cust_no_debitur", debitur_no );
        params.put("cust_no_kreditur", kreditor_no );
        params.put("nominal", transfer_nominal );

        SimpleRequest.send(this, MerchantHelper.casbonCreateUrl, params, MerchantHelper.getMerchantData(this, "tn"),"NULL",
                new SimpleRequest.SimpleResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        data_scan = "null";
                        dismissLoading();
                        try {


                            Log.d("ELLEDOR", "resObj reqTransferSaldo "+response.toString() );

                            String status = response.getString("code");
                            if (status.equals("1")) {

                                AlertDialog alertDialog = new AlertDialog.Builder(ElleDorDetil.this).create();
                                alertDialog.setTitle(title);
                                alertDialog.setMessage(message);
                                alertDialog.setCancelable(false);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "SHARE", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            // The date is today's, written as a two-digit day,
                                            // two-digit month and four-digit year joined by
                                            // dashes.
                                            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                                            Date date = new Date();
                                            String date_str = formatter.format(date);

                                            // The sender lines come from the inquiry result and
                                            // the receiver lines from the locally stored "hp" and
                                            // "nama". The status is the fixed text "PROSES".
                                            String tulisan = title+"\nTanggal : " + date_str +
                                                    "\nNo Hp Pengirim : " + pengirim_no_hp +
                                                    "\nNama Pengirim : " + pengirim_nama +
                                                    "\nNo Hp Penerima : " + MerchantHelper.getDatabaseString(ElleDorDetil.this, "hp") +
                                                    "\nNama Penerima : " + MerchantHelper.getDatabaseString(ElleDorDetil.this, "nama") +
                                                    "\nNominal : " + MerchantHelper.formatRupiah(transfer_nominal) +
                                                    "\nStatus : "+"PROSES";

                                            // shareText runs before finish. An exception from
                                            // either one skips the rest, and the dialog is only
                                            // dismissed.
                                            helper.shareText(tulisan);
                                            finish();
                                            dialogInterface.dismiss();
                                        } catch (Exception e) {
                                            dialogInterface.dismiss();
                                        }
                                    }
                                });
                                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try {
                                            finish();
                                            dialogInterface.dismiss();
                                        } catch (Exception e) {
                                            dialogInterface.dismiss();
                                        }
                                    }
                                });
                                alertDialog.show();

                            } else {

                                String message = response.getString("message");

                                AlertDialog alertDialog = new AlertDialog.Builder(ElleDorDetil.this).create();
                                alertDialog.setTitle(title);
                                alertDialog.setMessage(message);
                                alertDialog.setCancelable(false);
                                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                alertDialog.show();


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(JSONObject errorData) {
                        Log.d("RES_SFA", "errorData inquiry "+errorData.toString());
                        dismissLoading();
                        try {
                            String status = errorData.getString("code");
                            if (status.equals("0")) {
                                String status_code = errorData.getString("message");
                                if (status_code.contains("[")){
                                    JSONArray jsonArray = new JSONArray(status_code);
                                    MerchantHelper helper = new MerchantHelper(ElleDorDetil.this);
                                    helper.showErrorArray(jsonArray);
                                }else {
                                    AlertDialog alertDialog = new AlertDialog.Builder(ElleDorDetil.this).create();
                                    alertDialog.setTitle(title+" Gagal");
                                    alertDialog.setMessage(status_code);
                                    alertDialog.setCancelable(false);
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                }

                            }else {
                                Toast.makeText(ElleDorDetil.this, "Error with code ###", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), errorData.optString("message"), Toast.LENGTH_LONG).show();
                        }


                    }
                });


    }

    /**
     * Returns the form to its state before any lookup. Inputs and the photo are cleared, the phone
     * field becomes editable again, the process button is shown, and the send button and receiver
     * info are hidden. It runs before a contact pick or a scan so old values cannot mix with new
     * ones.
     */
    private void resetForm(){
        receiverPhoneInput.setText("");
        receiverPhoneInput.setFocusableInTouchMode(true);
        receiverPhoneInput.setFocusable(true);
        receiverPhoneInput.setClickable(true);
        merchantInfoInput.setText("");
        infoPhoneInput.setText("");
        nominalInput.setText("");
        receiverPhotoView.setImageDrawable(null);
        processButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
        titleText.setVisibility(View.INVISIBLE);
        merchantInfoInput.setVisibility(View.INVISIBLE);
        infoPhoneInput.setVisibility(View.INVISIBLE);
        nominalInput.setVisibility(View.INVISIBLE);
    }
    /**
     * Shows a new blocking loading dialog that neither the back button nor an outside tap can
     * close. Each call replaces dialogLoading, and dismissLoading closes only the dialog stored
     * last.
     */
    private void showLoading() {
        View dialogView = LayoutInflater.from(ElleDorDetil.this).inflate(R.layout.start_loading, null);

        // Initialize the loading dialog and set its view, then show it
        dialogLoading = new Dialog(ElleDorDetil.this
                , R.style.ThemeCustomDialog2);
        dialogLoading.setContentView(dialogView);
        dialogLoading.setCancelable(false);
        dialogLoading.setCanceledOnTouchOutside(false);
        dialogLoading.show();
    }
}
