/*
 * Shows a full-screen PIN form that approves a purchase paid from a credit limit, and reports the
 * outcome through ResultCallback. The caller builds it with a PhotoCallback and must call setup
 * before the dialog is shown, because onCreate reads the context, price and limit that setup
 * stores; that context must be a PurchaseActivity. Pressing OK goes to submitWithSelfie or
 * submitWithoutSelfie. Both save a mother's name to default preferences, check the terms box and
 * compare the PIN with the one MerchantHelper stores, and they differ only in how a missing selfie
 * is handled. Tapping the terms text asks the server which terms page to open, and setPhoto is how
 * a taken photo comes back in.
 */
package pindialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.dialog.ConfirmationDialog;
import app.dialog.InformationDialog;
import app.solrilin.api.NumberFormatter;
import app.util2.MerchantHelper;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;
import lpi.myboss.Register.SyaratDanKetentuan;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditPinDialog extends Dialog implements View.OnClickListener {
    /**
     * Base address; the member id is appended directly to it to ask which terms page applies.
     */
    private static final String TERMS_REQUEST_URL = "https://www.store.example/pages/request/";
    private static final String OLD_TERMS_URL = "https://www.store.example/pages/terms-and-conditions-credit";
    private static final String NEW_TERMS_URL = "https://www.store.example/pages/terms-and-conditions-credit-2";

    /**
     * Set by setup, not the constructor, and cast to PurchaseActivity in onCreate and
     * fetchTermsUrl, so it must be that activity.
     */
    private Context context;
    /**
     * Whole-number amount as text; onCreate parses it with Integer.parseInt, so a grouped or
     * decimal value such as "75.000" throws NumberFormatException there.
     */
    private String price;
    private String termsUrl;
    private EditText pinText;
    private Button takePhotoButton;
    private ImageView photoView;
    private ResultCallback resultCallback;
    private PhotoCallback photoCallback;
    /**
     * Same format as price; onCreate compares the two to choose which amount the terms sentence
     * quotes.
     */
    private String creditLimit;
    private LinearLayout motherNameLayout;
    private EditText motherNameText;
    /**
     * Mother's name from the member record. It is empty when the record lacks it, which shows the
     * name field and sends submits down the branches that read motherNameText.
     */
    private String motherName;
    private JSONObject customerData;
    private CheckBox termsCheckBox;
    private TextView termsText;
    /**
     * Chooses the submit path: true refuses a correct PIN without a photo, false only asks for
     * confirmation. It starts true in the constructor, and only setup can lower it.
     */
    private Boolean selfieRequired;
    private Button showPhotoButton;
    // TRUE while the photo view is hidden, so the next toggle shows it
    private Boolean photoVisible = true;
    private LinearLayout photoLayout;
    /**
     * Becomes true on the first non-null bitmap passed to setPhoto, and nothing here resets it.
     */
    private Boolean photoTaken = false;
    /**
     * Created on the first terms request and dropped in onStop.
     */
    private RequestQueue requestQueue;

    /**
     * Handles OK when a selfie is mandatory, with three branches set by where the mother's name
     * comes from: typed into the field, left blank (stored as "-" after a confirm prompt), or
     * taken from the member record. In each branch the name is written to the "nama_ibu"
     * preference before the terms and PIN checks, so it stays saved even when those checks fail. A
     * failed check calls onCancel but leaves this dialog open, so the user can retry and onCancel
     * can fire several times.
     */
    private void submitWithSelfie() {
        // If this is null, equals returns false, so every attempt counts as a wrong PIN.
        String correctPin = MerchantHelper.getDatabaseString(context, "pin");
        if (this.motherName.isEmpty()) {
            Log.d("TESTIBU", "Masuk Kondisi 1 : "+ motherName);
            // The member record lacks the name, so the field decides: typed text goes straight
            // through, while an empty field leads to the confirm prompt in the else branch.
            if (this.motherNameText.getText().length() != 0) {
                String nama_ibu = this.motherNameText.getText().toString();
                Log.d("TESTIBU", "ibu_text.getText().length() != 0 : "+ nama_ibu.length());
                try {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
                    editor.putString("nama_ibu", nama_ibu);
                    editor.apply();
                    // Terms must be accepted before the PIN is even compared.
                    if (!this.termsCheckBox.isChecked()) {
                        Toast.makeText(this.context, "Silahkan Setujui Syarat dan Ketentuan", Toast.LENGTH_SHORT).show();
                        this.resultCallback.onCancel();
                        return;
                    }
                    if (this.pinText.getText().toString().equals(correctPin)) {
                        // A correct PIN without a photo is refused. Closing the notice reports
                        // onCancel, and this dialog stays open so the photo can be taken.
                        if(!this.photoTaken) {
                            final InformationDialog dialog = new InformationDialog(this.context);
                            dialog.showMessage("Mohon melakukan Foto Selfie untuk melanjutkan transaksi.", new InformationDialog.Callback() {
                                @Override
                                public void onClose() {
                                    resultCallback.onCancel();
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            return;
                        }
                        else {
                            Log.d("TESTIBU", "TIDAK BENAR SEMUA");
                            // The success path: report first, then close this dialog.
                            resultCallback.onConfirm();
                            dismiss();
                            return;
                        }

                    }
                    // Reached only on a PIN mismatch, since every matched case returns above.
                    Toast.makeText(this.context, "Pin yang anda masukkan tidak cocok, coba untuk memeriksanya kembali", Toast.LENGTH_SHORT).show();
                    this.resultCallback.onCancel();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            else {
                // A blank field stores "-" as the name before the question is asked, so it stays
                // stored even if the user declines.
                try {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
                    editor.putString("nama_ibu", "-");
                    editor.apply();
                    Log.d("TESTIBU", "NAMA IBU SUDAH DIISI : -> nama ibu text"+ motherName);
                    final ConfirmationDialog confirmDialog = new ConfirmationDialog(this.context);
                    confirmDialog.setMessage("Apakah Anda yakin untuk tidak mengisi Nama Ibu?", new ConfirmationDialog.Callback() {
                        @Override
                        public void onDenied() {
                        }
                        @Override
                        public void onParent() { }

                        @Override
                        public void onNext() { if (!termsCheckBox.isChecked())
                        {
                            Toast.makeText(context, "Silahkan Setujui Syarat dan Ketentuan", Toast.LENGTH_SHORT).show();
                            resultCallback.onCancel();
                            return;
                        }
                        if (pinText.getText().toString().equals(correctPin)){
                            if(!photoTaken) {
                                    final InformationDialog dialog = new InformationDialog(context);
                                    dialog.showMessage("Mohon melakukan Foto Selfie untuk melanjutkan transaksi.", new InformationDialog.Callback() {
                                        @Override
                                        public void onClose() {
                                            resultCallback.onCancel();
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                    return;
                            }
                            else {
                                resultCallback.onConfirm();
                                dismiss();
                                return;
                            }

                        }
                            Toast.makeText(context, "Pin yang anda masukkan tidak cocok, coba untuk memeriksanya kembali", Toast.LENGTH_SHORT).show();
                            resultCallback.onCancel();
                        }

                    });
                    confirmDialog.show();
                } catch (Exception e) {
                    Toast.makeText(this.context, "Silahkan Isi Nama Ibu Kandung", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else {
            // The member record already holds the name, so the hidden field is ignored and the
            // record's value is saved.
            String nama_ibu = this.motherName;
            Log.d("nama_ibu_new", String.valueOf(nama_ibu.length()));
            try {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
                editor.putString("nama_ibu", nama_ibu);
                editor.apply();
                if (!this.termsCheckBox.isChecked()) {
                    Toast.makeText(this.context, "Silahkan Setujui Syarat dan Ketentuan", Toast.LENGTH_SHORT).show();
                    this.resultCallback.onCancel();
                    return;
                }
                if (this.pinText.getText().toString().equals(correctPin)) {
                    if(!this.photoTaken) {
                            final InformationDialog dialog = new InformationDialog(this.context);
                            dialog.showMessage("Mohon melakukan Foto Selfie untuk melanjutkan transaksi.", new InformationDialog.Callback() {
                                @Override
                                public void onClose() {
                                    resultCallback.onCancel();
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            return;
                    }
                    else {
                        this.resultCallback.onConfirm();
                        dismiss();
                        return;
                    }

                }
                Toast.makeText(this.context, "Pin yang anda masukkan tidak cocok, coba untuk memeriksanya kembali", Toast.LENGTH_SHORT).show();
                this.resultCallback.onCancel();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Uses the same three name branches and checks as submitWithSelfie. The one change is that a
     * correct PIN without a photo asks whether to go on without a selfie, instead of refusing.
     */
    private void submitWithoutSelfie() {
        String correctPin = MerchantHelper.getDatabaseString(context, "pin");
        if (this.motherName.isEmpty()) {
            Log.d("TESTIBU", "Masuk Kondisi 1 : "+ motherName);
            if (this.motherNameText.getText().length() != 0) {
                String nama_ibu = this.motherNameText.getText().toString();
                Log.d("TESTIBU", "ibu_text.getText().length() != 0 : "+ nama_ibu.length());
                try {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
                    editor.putString("nama_ibu", nama_ibu);
                    editor.apply();
                    if (!this.termsCheckBox.isChecked()) {
                        Toast.makeText(this.context, "Silahkan Setujui Syarat dan Ketentuan", Toast.LENGTH_SHORT).show();
                        this.resultCallback.onCancel();
                        return;
                    }
                    if (this.pinText.getText().toString().equals(correctPin)) {
                        // With no photo, choosing next confirms and closes both dialogs. Declining
                        // closes only the prompt, and no result callback fires on that path.
                        if (!this.photoTaken) {
                            Log.d("TESTIBU", "!capture");
                            final ConfirmationDialog confirmDialog = new ConfirmationDialog(this.context);
                            confirmDialog.setMessage("Apakah anda yakin tidak melakukan foto selfie?", new ConfirmationDialog.Callback() {
                                @Override
                                public void onDenied() {
                                    confirmDialog.cancel();
                                }
                                @Override
                                public void onParent() { }
                                @Override
                                public void onNext() {
                                    resultCallback.onConfirm();
                                    dismiss();
                                }
                            });
                            confirmDialog.show();
                        }
                        else {
                            Log.d("TESTIBU", "TIDAK BENAR SEMUA");
                            this.resultCallback.onConfirm();
                            dismiss();
                            return;
                        }

                    }
                    else {
                        Toast.makeText(this.context, "Pin yang anda masukkan tidak cocok, coba untuk memeriksanya kembali", Toast.LENGTH_SHORT).show();
                        this.resultCallback.onCancel();
                    }

                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            else {
                try {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
                    // As in submitWithSelfie, "-" is stored before the user answers the prompt.
                    editor.putString("nama_ibu", "-");
                    editor.apply();
                    Log.d("TESTIBU", "NAMA IBU SUDAH DIISI : -> nama ibu text"+ motherName);
                    final ConfirmationDialog confirmDialog = new ConfirmationDialog(this.context);
                    confirmDialog.setMessage("Apakah Anda yakin untuk tidak mengisi Nama Ibu?", new ConfirmationDialog.Callback() {
                        @Override
                        public void onDenied() {
                        }
                        @Override
                        public void onParent() { }

                        @Override
                        public void onNext() { if (!termsCheckBox.isChecked())
                        {
                            Toast.makeText(context, "Silahkan Setujui Syarat dan Ketentuan", Toast.LENGTH_SHORT).show();
                            resultCallback.onCancel();
                            return;
                        }
                        if (pinText.getText().toString().equals(correctPin)){
                            if(!photoTaken) {
                                    // This inner prompt shadows the outer confirmDialog; its own
                                    // instance is the one cancelled when the user declines.
                                    final ConfirmationDialog confirmDialog = new ConfirmationDialog(context);
                                    confirmDialog.setMessage("Apakah anda yakin tidak melakukan foto selfie?", new ConfirmationDialog.Callback() {
                                        @Override
                                        public void onDenied() {
                                            confirmDialog.cancel();
                                        }
                                        @Override
                                        public void onParent() { }
                                        @Override
                                        public void onNext() {
                                            Log.d("TESTIBU", "NAMA IBU SUDAH DIISI : -> nama ibu text"+ motherName+ " : "+ "!capture");
                                            resultCallback.onConfirm();
                                            dismiss();
                                        }
                                    });
                                    confirmDialog.show();
                                    return;
                            }
                            else {
                                resultCallback.onConfirm();
                                dismiss();
                                return;
                            }

                        }
                            Toast.makeText(context, "Pin yang anda masukkan tidak cocok, coba untuk memeriksanya kembali", Toast.LENGTH_SHORT).show();
                            resultCallback.onCancel();
                        }

                    });
                    confirmDialog.show();
                } catch (Exception e) {
                    Toast.makeText(this.context, "Silahkan Isi Nama Ibu Kandung", Toast.LENGTH_SHORT).show();
                }
            }
        }
        else {
            // The name from the record is saved; the checks below match the typed-name branch.
            String nama_ibu = this.motherName;
            Log.d("nama_ibu_new", String.valueOf(nama_ibu.length()));
            try {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
                editor.putString("nama_ibu", nama_ibu);
                editor.apply();
                if (!this.termsCheckBox.isChecked()) {
                    Toast.makeText(this.context, "Silahkan Setujui Syarat dan Ketentuan", Toast.LENGTH_SHORT).show();
                    this.resultCallback.onCancel();
                    return;
                }
                if (this.pinText.getText().toString().equals(correctPin)) {
                    if (!this.photoTaken) {

                            final ConfirmationDialog confirmDialog = new ConfirmationDialog(this.context);
                            confirmDialog.setMessage("Apakah anda yakin tidak melakukan foto selfie?", new ConfirmationDialog.Callback() {
                                @Override
                                public void onDenied() {
                                    confirmDialog.cancel();
                                }
                                @Override
                                public void onParent() { }
                                @Override
                                public void onNext() {
                                    resultCallback.onConfirm();
                                    dismiss();
                                }
                            });
                            confirmDialog.show();
                    }
                    else {
                        this.resultCallback.onConfirm();
                        dismiss();
                        return;
                    }

                }
                else {
                    Toast.makeText(this.context, "Pin yang anda masukkan tidak cocok, coba untuk memeriksanya kembali", Toast.LENGTH_SHORT).show();
                    this.resultCallback.onCancel();
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Flips the photo area between hidden and shown and keeps the button label and photoVisible in
     * step. After onCreate the area is hidden with photoVisible true, so the first tap shows it
     * and sets the flag to false.
     */
    private void togglePhoto()
    {
        if(!photoVisible)
        {
            photoLayout.setVisibility(View.GONE);
            showPhotoButton.setText("LIHAT FOTO");
            photoVisible = true;
        }
        else {
            photoLayout.setVisibility(View.VISIBLE);
            showPhotoButton.setText("TUTUP FOTO");
            photoVisible = false;
        }

    }

    /**
     * The black no-title theme makes the dialog fill the screen, and onCreate then clears the
     * window background. selfieRequired starts true, so a dialog set up without an explicit
     * "false" still demands a photo.
     */
    public CreditPinDialog(Context context, PhotoCallback photoCallback)
    {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        selfieRequired = true;
        this.photoCallback = photoCallback;
    }

    /**
     * Stores the inputs that onCreate reads, so it must run before show. Only the exact string
     * "false" can turn the selfie requirement off; "False", "true" or any other text keeps it on.
     * A null value throws inside the try and also keeps it on.
     */
    public void setup(Context context, String price, String creditLimit, String takeSelfie, ResultCallback resultCallback)
    {
        this.context = context;
        this.price = price;
        this.creditLimit = creditLimit;
        this.resultCallback = resultCallback;
        try {
            if(takeSelfie.equals("false")) {
                // Boolean.getBoolean reads the JVM system property with the given name instead of
                // parsing the text, so this is false unless a property named "false" is set to
                // "true".
                this.selfieRequired = Boolean.getBoolean(takeSelfie);
                Log.d("testselfie","masuk sini true");
                Log.d("testselfie",takeSelfie);
                Log.d("testselfie","masuk sini else");
            }
            else
            {
                this.selfieRequired = true;
            }
        }
        catch (Exception e)
        {
            this.selfieRequired = true;
            Log.d("testselfie","masuk sini e");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches and the framework's cancel path cannot close the dialog; back is handled
        // separately in onBackPressed.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gp_dialog_pin_form_data);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ((TextView) findViewById(R.id.pin_telephone)).setText(MerchantHelper.getDatabaseString(context,"hp"));
        String newPrice = "Rp. " + NumberFormatter.formatThousands(price);
        ((TextView) findViewById(R.id.pin_price)).setText(newPrice);
        pinText = findViewById(R.id.pin_text);
        motherNameLayout = findViewById(R.id.ibu_layout);
        motherNameText = findViewById(R.id.ibu_text);

        // Quotes the smaller amount, with a tie going to the price. A limit of 50000 against a
        // price of 75000 quotes the limit, while a limit of 100000 against 75000 quotes the price.
        // Both values must parse as int or this throws.
        if(Integer.parseInt(creditLimit)<Integer.parseInt(price))
            ((TextView) findViewById(R.id.ketentuan)).setText("Transaksi ini menggunakan fasilitas Limit Kredit senilai Rp. "+ NumberFormatter.formatThousands(creditLimit)+ " yang akan dibayarkan setiap tanggal jatuh tempo");
        else
            ((TextView) findViewById(R.id.ketentuan)).setText("Transaksi ini menggunakan fasilitas Limit Kredit senilai "+ newPrice+ " yang akan dibayarkan setiap tanggal jatuh tempo");
        this.takePhotoButton = findViewById(R.id.btn_take_photo);
        this.showPhotoButton = findViewById(R.id.btn_show_photo);
        this.photoLayout = findViewById(R.id.view_photo);
        // Hidden until a photo arrives or the toggle is used, which matches the starting
        // photoVisible of true.
        photoLayout.setVisibility(View.GONE);
        this.photoView = findViewById(R.id.img_photo_kredit);
        int dimensionInDp = 500;
        photoView.getLayoutParams().width = dimensionInDp;
        photoView.getLayoutParams().height = dimensionInDp;
        termsCheckBox = findViewById(R.id.cb_deal);
        termsText = findViewById(R.id.syarat_text);
        // Every listener leads to onClick. The container has no case there, so its clicks are
        // taken up without any action.
        findViewById(R.id.dialog_pin_parent).setOnClickListener(this);
        findViewById(R.id.dialog_pin_container).setOnClickListener(this);
        findViewById(R.id.pin_ok).setOnClickListener(this);
        findViewById(R.id.syarat_text).setOnClickListener(this);
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.btn_show_photo).setOnClickListener(this);
        try {
            // optString gives an empty string when the member has no "nama_ibu", and that empty
            // value is what shows the name field below. Only JSONException is caught, so a context
            // that is not a PurchaseActivity throws ClassCastException out of onCreate.
            this.motherName = ((PurchaseActivity) this.context).getCart().getMember().optString("nama_ibu");
            this.customerData = new JSONObject(((PurchaseActivity) this.context).getCart().getMember().toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Log.d("NAMAIBU", "Nama ibu length :"+this.motherName.length());
        if (this.motherName.length()==0)
            motherNameLayout.setVisibility(View.VISIBLE);
        else
            motherNameLayout.setVisibility(View.GONE);

        // Takes up every touch on the outer parent view itself.
        findViewById(R.id.dialog_pin_parent).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_pin_parent:
                this.resultCallback.onCancel();
                dismiss();
                break;

            case R.id.pin_ok:
                // The flag from setup picks which rule applies to a missing photo.
                if(this.selfieRequired)
                {
                    submitWithSelfie();
                }
                else{
                    submitWithoutSelfie();
                }
                break;

            case R.id.syarat_text:
                fetchTermsUrl();
                break;

            case R.id.btn_take_photo:
                // Only signals the host; the image comes back later through setPhoto.
                this.photoCallback.onTakePhoto();
                break;
            case R.id.btn_show_photo:
                togglePhoto();
                break;
         }
    }

    /**
     * The host calls this with the captured image. It always opens the photo area and puts the
     * toggle in its shown state, even for null. Only a non-null bitmap marks the photo as taken,
     * and a later null does not clear an earlier true.
     */
    public void setPhoto(Bitmap bitmap)
    {
        photoView.setImageBitmap(bitmap);
        photoLayout.setVisibility(View.VISIBLE);
        showPhotoButton.setText("TUTUP FOTO");
        photoVisible = false;
        if(bitmap!=null)
            photoTaken = true;

    }

    /**
     * Back closes the dialog directly despite setCancelable(false) and reports neither onConfirm
     * nor onCancel.
     */
    @Override
    public void onBackPressed() {
        dismiss();
    }

    /**
     * onConfirm fires only after accepted terms, a correct PIN and a met photo rule, and the
     * dialog then closes. onCancel fires on each failed attempt and does not close the dialog.
     */
    public interface ResultCallback {
        void onConfirm();
        void onCancel();
    }

    /**
     * Opens the terms screen with termsUrl. Only fetchTermsUrl sets that field, and it calls this
     * right after setting it.
     */
    private void openTerms() {
        Intent intent = new Intent(this.context, SyaratDanKetentuan.class);
        intent.putExtra("title", "Syarat dan Ketentuan Kredit");
        intent.putExtra("link", termsUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    // Asks the server which terms page applies, then opens it
    private void fetchTermsUrl()
    {
        try {
            // The member id is appended to the base address with no separator or encoding. Any
            // failure while building the request, such as a wrong context type, is printed by the
            // outer catch and no page opens.
            String url = TERMS_REQUEST_URL +((PurchaseActivity)this.context).getMember().getId();
            // Every reply ends in openTerms(). Status "ERR" uses the
            // message itself as the link and any other status gets the new page. A malformed reply
            // or a network error gets the old page.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this.getContext());
            // Volley calls both listeners on the main thread, so openTerms can start an activity
            // from them.
            requestQueue.add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // getString throws when either key is missing, so a reply with a non-"ERR"
                        // status but no message still falls back to the old page.
                        String message = jsonObject.getString("message");
                        if (status.equals("ERR")) {
                            termsUrl = message;
                        } else {
                            termsUrl = NEW_TERMS_URL;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        termsUrl = OLD_TERMS_URL;
                    }
                    openTerms();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    termsUrl = OLD_TERMS_URL;
                    openTerms();
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public interface PhotoCallback {
        void onTakePhoto();
    }
}
