/*
 * Collects a contact message (phone, name, email, subject, body) and sends it to support by one of
 * three paths, chosen by the "from" intent extra. One path opens an email app through a chooser.
 * The other two first post a form request on a background task, then either open the chooser or
 * show an in-app confirmation. onCreate wires the inputs, derives a request id and user fields
 * from device identifiers, and installs the send handler that validates and dispatches. The click
 * handler copies the text fields into activity fields, which the tasks and sendEmail then read, so
 * that copy must come first.
 */
package lpi.myboss.Login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.UUID;

import app.network.HttpFormRequest;

import lpi.myboss.R;

import maintenance.MaintenanceChecker;

import app.util2.MerchantHelper;

public class SendEmailCs extends AppCompatActivity {
    MerchantHelper helper ;
    EditText phoneInput ;
    EditText nameInput ;
    EditText emailInput ;
    EditText subjectInput ;
    EditText bodyInput ;
    Button sendButton ;
    String phone ;
    String name ;
    String email ;
    String subject ;
    String body ;
    /**
     * Routing key from the launching intent. null, "loginvery", "device_id" and any other value
     * select different send paths; "emulator" only changes the mail subject prefix.
     */
    String from ;
    /**
     * Extra text from the intent, appended to the body only on the "device_id" path.
     */
    String data;
    /**
     * Replaced once in onCreate, so every request made from one activity instance carries the same
     * id.
     */
    String requestId = "null" ;
    Dialog loadingDialog ;
    /**
     * Filled in onCreate from slash-separated device identifier strings or a fallback id.
     */
    private String userName ;
    private String userPhone ;
    private String userEmail ;
    private String userRole ;
    private String userKey ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.emailcs_main);
        new MaintenanceChecker(this).checkMaintenance();
        Log.d("SENDCS", "SendEmailCs RUN ");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Hubungi Kami");
        setSupportActionBar(toolbar);
        // Built from the merchant "idm" value, a hyphen and a random UUID; an idm of 42 gives
        // "42-" followed by the 36 UUID characters. It is made once per creation, not once per
        // send.
        requestId = MerchantHelper.getMerchantData(this, "idm") + "-" + UUID.randomUUID().toString();
        // getStringExtra returns null rather than throwing when the extra is absent, so a missing
        // "from" leaves null and leads to the plain email path.
        try {
            from = getIntent().getStringExtra("from");
        } catch (Exception ex) {
            from = "nofrom";
        }
        try {
            data = getIntent().getStringExtra("data");
        } catch (Exception ex) {
            data = "kosong" ;
        }
        Log.d("SENDCS", "from " + from);
        phoneInput = (EditText) findViewById(R.id.txt_input_nohp);
        nameInput = (EditText) findViewById(R.id.txt_input_nama);
        emailInput = (EditText) findViewById(R.id.txt_input_email);
        subjectInput = (EditText) findViewById(R.id.txt_input_subject);
        bodyInput = (EditText) findViewById(R.id.txt_input_body);
        sendButton = (Button) findViewById(R.id.btn_send);
        helper = new MerchantHelper(this) ;
        // Tries the sources in turn, treating null, empty and the text "null" alike as missing.
        // When the dual value is missing, the plain IMEI (or, failing that, a generated id) is
        // copied unchanged into name, phone and email.
        String device_id = helper.getReflectImei() ;
        if((device_id == null) || (device_id != null && (device_id.isEmpty() || device_id.equals("") || device_id.equals("null")))) {
            device_id = helper.getDualImei() ;
            if((device_id == null) || (device_id != null && (device_id.isEmpty() || device_id.equals("") || device_id.equals("null")))) {
                device_id = helper.getImei() ;
                if((device_id == null) || (device_id != null && (device_id.isEmpty() || device_id.equals("") || device_id.equals("null")))) {
                    device_id = MerchantHelper.getUniqueId(this, "-") ;
                }
                userEmail = userPhone = userName = device_id ;
            } else {
                // The dual value must hold at least two "/"-separated tokens, or nextToken throws
                // NoSuchElementException. The first token serves as both name and email.
                StringTokenizer dual_tok = new StringTokenizer(device_id, "/");
                userName = dual_tok.nextToken() ;
                userPhone = dual_tok.nextToken() ;
                userEmail = userName ;
            }
            // Role and key copy the email value on both fallback branches.
            userRole = userEmail ;
            userKey = userEmail ;
        } else {
            // The reflected value must contain five "/"-separated tokens, in the order name,
            // phone, email, role, key. For "a/b/c/d/e" each field gets one letter; fewer tokens
            // make nextToken throw.
            StringTokenizer single_tok = new StringTokenizer(device_id, "/");
            userName = single_tok.nextToken();
            userPhone = single_tok.nextToken();
            userEmail = single_tok.nextToken();
            userRole = single_tok.nextToken();
            userKey = single_tok.nextToken();
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("SENDCS", "btn_send");
                // getText().toString() gives an empty string, not null, for an empty field, so the
                // length checks below are what reject blank input.
                phone = phoneInput.getText().toString();
                name = nameInput.getText().toString();
                email = emailInput.getText().toString();
                subject = subjectInput.getText().toString();
                body = bodyInput.getText().toString();
                // Every field needs at least two characters. A one-letter name such as "A" fails
                // the whole check, and only the toast appears.
                if (phone != null && name != null && email != null && subject != null && body != null &&
                        phone.length() >= 2 && name.length() >= 2 && email.length() >= 2 && subject.length() >= 2
                        && body.length() >= 2) {
                    try {
                        // null and unknown values open the mail chooser directly. "loginvery"
                        // posts the message as category LOGIN, then opens the chooser. "device_id"
                        // posts as category DEVICE_ID and shows a confirmation instead.
                        if (from == null) {
                            Log.d("SENDCS", "sendEmailCs");
                            sendEmail();
                        } else if (from.equals("loginvery")) {
                            Log.d("SENDCS", "new bantuanPesan().execute()");
                            new LoginMessageTask().execute();
                        } else if (from.equals("device_id")) {
                            Log.d("SENDCS", "new bantuanPesanDeviceID().execute()");
                            // append data
                            body += "<br></br>"+data ;
                            new DeviceIdMessageTask().execute();
                        } else {
                            Log.d("SENDCS", "sendEmailCs");
                            sendEmail();
                        }
                    } catch (Exception ex) {
                        Log.d("SENDCS", ex.toString());
                    }
                }  else {
                    Toast.makeText(SendEmailCs.this, "Silahkan lengkapi data",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reads the shared name, phone, subject and body fields, so it must run after the click
     * handler has copied them. The email field does not go into the message text.
     */
    private void sendEmail() {
        String MESSAGE_TITLE = "[Help BERSAMA ] : ";
        // Only the prefix changes for "emulator"; the else branch reassigns the same default
        // value.
        if ("emulator".equals(from)) {
            MESSAGE_TITLE = "[Help BERSAMA ] : EMULATOR - ";
        } else {
            MESSAGE_TITLE = "[Help BERSAMA ] : ";
        }
        String mailMessage = "";
        // Plain-text body with newline separators, unlike the HTML break separators used in the
        // form posts.
        mailMessage = "Nama : " + name + "\n" + "No Hp : " + phone + "\n\n" + "" + body;
        String senderId = "(" + name + "/" + phone +"/"+email+")";
        String[] emailReceipient = {"support@mail.example"};
        Intent mail = new Intent(Intent.ACTION_SEND);
        mail.setData(Uri.parse("mailto:"));
        mail.setType("text/plain");
        mail.putExtra(Intent.EXTRA_EMAIL, emailReceipient);
        mail.putExtra(Intent.EXTRA_SUBJECT, MESSAGE_TITLE + subject);
        mail.putExtra(Intent.EXTRA_TEXT, mailMessage);
        try {
            // The activity finishes right after handing off to the chooser. If no app handles
            // ACTION_SEND, the exception skips finish, and the user stays on the form with a
            // toast.
            startActivity(Intent.createChooser(mail, "Pilih (GMAIL) Kirim Email"));
            finish();
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(SendEmailCs.this, "Gagal...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the message as a form request. onPostExecute then opens the email chooser whatever the
     * server answered, including a null result after an IOException.
     */
    private class LoginMessageTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // The complaint endpoint address goes through replaceBaseUrl on the background thread
            // before use.
            String url = MerchantHelper.replaceBaseUrl(SendEmailCs.this, MerchantHelper.complaintAddUrl);
            String result = null;
            try {
                String msg = "Nama     : " + name +
                        "<br/><br/>No Hp    : " + phone +
                        "<br/><br/>Email    : " + email +
                        "<br/><br/>Hal      : " + subject +
                        "<br/><br/>Isi      : <br/><br/>" + body;
                // requestId ties the request to this activity instance. The fields are added
                // before finish(), whose return value becomes the task's result.
                HttpFormRequest req = new HttpFormRequest(url, requestId, "", true);
                req.addFormField("custNo", phone);
                req.addFormField("kodeSupport", "0100000001");
                req.addFormField("to", "0100000000");
                req.addFormField("msg", msg);
                req.addFormField("nameFile", phone + "_" + name);
                req.addFormField("kategori", "LOGIN");
                req.addFormField("namaToko", name);
                req.addFormField("namaCustomer", name);
                req.addFormField("gambar", "false");
                // On IOException the stack trace is printed and result stays null.
                result = req.finish();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Showing the progress dialog
            showLoading();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideLoading();
            // Runs on the UI thread after hideLoading, so the mail chooser opens even when the
            // post failed.
            sendEmail();
        }
    }
    /**
     * Builds the same request as LoginMessageTask except for the category field. It ends with a
     * confirmation dialog instead of opening the email chooser.
     */
    private class DeviceIdMessageTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String url = MerchantHelper.replaceBaseUrl(SendEmailCs.this, MerchantHelper.complaintAddUrl);
            String result = null;
            try {
                // On this path body already carries the intent data, appended by the click handler
                // after an HTML break.
                String msg = "Nama     : " + name +
                        "<br/><br/>No Hp    : " + phone +
                        "<br/><br/>Email    : " + email +
                        "<br/><br/>Hal      : " + subject +
                        "<br/><br/>Isi      : <br/><br/>" + body;
                HttpFormRequest req = new HttpFormRequest(url, requestId, "", true);
                req.addFormField("custNo", phone);
                req.addFormField("kodeSupport", "0100000001");
                req.addFormField("to", "0100000000");
                req.addFormField("msg", msg);
                req.addFormField("nameFile", phone + "_" + name);
                req.addFormField("kategori", "DEVICE_ID");
                req.addFormField("namaToko", name);
                req.addFormField("namaCustomer", name);
                req.addFormField("gambar", "false");
                result = req.finish();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Showing the progress dialog
            showLoading();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            hideLoading();
            // A null result means the request threw IOException in doInBackground; the form stays
            // open so the user can retry.
            if (s == null) {
                Toast.makeText(SendEmailCs.this, "Gagal...", Toast.LENGTH_SHORT).show();
                return;
            }
            // The confirmation appears whatever non-null result the server returned.
            // Pressing OK closes the activity.
            AlertDialog alertDialog = new AlertDialog.Builder(SendEmailCs.this).create();
            alertDialog.setTitle("Info");
            alertDialog.setMessage("Pesan terkirim");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            alertDialog.show();
        }
    }
    /**
     * Any exception is swallowed, such as a NullPointerException when no loading dialog has been
     * created yet.
     */
    private void hideLoading() {
        try {
            loadingDialog.dismiss();
        }catch (Exception ex){

        }
    }

    /**
     * Creates a new dialog on every call and overwrites loadingDialog. Back or an outside touch
     * can cancel it, which hides it while the task keeps running.
     */
    private void showLoading(){
        View v = LayoutInflater.from(this).inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(SendEmailCs.this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(v);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }
}
