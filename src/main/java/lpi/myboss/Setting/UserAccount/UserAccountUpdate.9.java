package lpi.myboss.Setting.UserAccount;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.onesignal.OneSignal;

import java.io.File;
import java.util.UUID;

import auth.AuthApis;
import db.DataSyncHelper;
import db.DatabaseHelper;
import location.LocationCallbacks;
import location.LocationClientHelper;
import location.MapProvider;
import lpi.myboss.Fungsi.ActivityMaps;
import lpi.myboss.Login.ChangeDevice;
import lpi.myboss.R;
import lpi.myboss.Register.RegistrationPostalCode;
import lpi.myboss.Register.SyaratDanKetentuan;
import maintenance.MaintenanceChecker;
import app.util2.ImageDialog;
import app.util2.MerchantHelper;

/**
 * Single screen for several account forms that share one layout and one save button. The "tipe"
 * extra picks which form is visible and what the button does. The Google API callbacks serve the
 * email flow, and LocationCallbacks serves the location fallback after repeated map clicks.
 */
public class UserAccountUpdate extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationCallbacks {
    String tipe_input_nama = "input_nama";
    String m_input_nama = "input_nama";
    String m_input_nama_invalid = "input_nama tidak valid";
    String m_input_nomor_npwp = "input_nomor_npwp";
    String m_input_alamat_npwp_invalid = "input_alamat_npwp tidak valid";
    String m_input_account_no = "input_nama";
    String m_input_account_no_invalid = "input_nama tidak valid";
    String m_input_bank_code = "input_nama";
    String m_input_bank_code_invalid = "input_nama tidak valid";
    LinearLayout layoutUpgrade, container, formLayout, buttonLayout, pinForm, emailForm, phoneForm, deleteAccountForm;
    TextInputLayout nameLayout, birthPlaceLayout, birthDateInputLayout, genderLayout, ktpInputLayout, npwpLayout,
            inputLayout2, addressLayout2, addressLayout3, shopAddressLayout, addressLayout, inputLayout;
    TextInputLayout oldPasswordInputLayout, newPasswordInputLayout, repeatPasswordInputLayout, oldTrxPinInputLayout,
            newTrxPinInputLayout, repeatTrxPinInputLayout, phoneUpdateInputLayout, emailUpdateInputLayout, emailPinInputLayout;
    TextInputLayout tilNamaKtp, tilAlamatKtp, upgradeBirthPlaceInputLayout, tilTanggalLahir, upgradeGenderInputLayout,
            tilNikKtp, upgradeNpwpInputLayout, tilNomorNpwp, tilKewarganegaraan, confirmLayout;
    TextView ktpPhotoLabel, ktpLabel, profileKtpPhotoLabel, profileKtpInfo, signaturePhotoLabel, signatureLabel,
            npwpPhotoLabel, npwpLabel, forgotPinText, statusText, deleteAccountTermText, termsTextView, privacyTextView;
    EditText nameField, birthPlaceField, birthDateInput2, genderField, etPhoneInput, npwpField, npwpAddressField,
            addressField, addressInput2, etShopPhone, locationInput, postalCodeField;
    EditText etOldPassword, etNewPassword, etRepeatPassword, etOldPin, etNewPin, etRepeatPin, phoneField, emailField,
            clearableField;
    EditText inputNoHp, inputNamaKtp, addressInput, birthPlaceInput, birthDateInput, genderInput, inputNikKtp,
            inputNomorNpwp, inputAlamatNpwp, citizenshipInput, inputPekerjaan;
    Button buttonUpgrade, uploadKtpButton, uploadProfileKtpButton, uploadSignatureButton, uploadNpwpButton;
    ImageButton mapButton;
    ImageView ktpImage, photoView2, photoView3, npwpImage, birthDateButton, genderButton, upgradeBirthDateButton;
    CheckBox agreeCheckBox, cbSyarat, agreeCheckBox2;
    SQLiteDatabase database;
    MerchantHelper helper;
    DatabaseHelper apiResponseHandler;
    private DataSyncHelper actionHelper;
    GoogleApiClient apiClient3;
    private GoogleSignInClient mgoogleSignInClient;
    String s_tipe, s_title, deskripsi, req_data, PostalCode, S_PIN, data_pin, regId, email, gender, errorText, LOG,
            phone_convert, auth_token, ktp_upload_path, selfie_upload_path, signature_upload_path, npwp_upload_path,
            image_ktp_path, last_submit, image_ttd_path, image_npwp_path, push_token;
    int countDataMapsKlick, REQUEST_CODE_FOTO_MAKAN, REQUEST_CODE_FRONT, REQUEST_CODE_SIGNATURE, REQUEST_CODE_NPWP,
            REQUEST_CODE_PLACE_PICKER;
    Boolean isCheckData, pendingCheck, isCheckDataTrue;
    File cameraPhotoFile;
    private LatLng mLatLng;
    private LocationClientHelper locationClientHelper;
    Location mLocationClient;

    /**
     * Order matters here: extras are read first, helpers and views are bound next, default
     * visibility is set, loadUserData runs, and only then does the "tipe" branch override the
     * visibility. Listeners are attached last, so no click handler can run before the fields it
     * reads are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_account_update_main);

        new MaintenanceChecker(UserAccountUpdate.this).checkMaintenance();

        s_tipe = getIntent().getStringExtra("tipe");
        s_title = getIntent().getStringExtra("title");

        // getStringExtra returns null for a missing key instead of throwing. So "0" and "-" are
        // assigned only if reading the intent itself throws; an absent extra leaves the field
        // null.
        try{
            deskripsi = getIntent().getStringExtra("description");
            req_data = getIntent().getStringExtra("req_data");
        }catch (Exception e){
            req_data = "0";
            deskripsi = "-";
        }
        Log.d("UAU",  "req_data from intent " + req_data);

        apiResponseHandler = new DatabaseHelper(UserAccountUpdate.this);
        actionHelper = new DataSyncHelper(UserAccountUpdate.this);
        actionHelper.open();
        database = apiResponseHandler.getReadableDatabase();

        helper = new MerchantHelper(UserAccountUpdate.this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(s_title);
        setSupportActionBar(toolbar);

        // Verbose output goes to logcat only; the second level turns off on-screen alerts.
        OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);

        OneSignal.initWithContext(this);

        OneSignal.F1(push_token);


        auth_token = MerchantHelper.getMerchantData(this, "idm");
        // A new token is built on every onCreate, so a recreated activity gets a different value.
        // Example: merchant data "M01" gives "M01-" followed by a random UUID.
        auth_token = auth_token+"-"+ UUID.randomUUID().toString();
        regId = OneSignal.Z().a();
        Log.d("REGID", "UPDATE ID player_id useraccount update player_id "+ regId);

        layoutUpgrade = (LinearLayout) findViewById(R.id.form_pengguna_upgrade);
        container = (LinearLayout) findViewById(R.id.form_pengguna);
        formLayout = (LinearLayout) findViewById(R.id.form_toko);
        buttonLayout = (LinearLayout) findViewById(R.id.form_kata_sandi);
        pinForm = (LinearLayout) findViewById(R.id.form_pin);
        emailForm = (LinearLayout) findViewById(R.id.form_email);
        phoneForm = (LinearLayout) findViewById(R.id.form_nohp);
        deleteAccountForm = (LinearLayout) findViewById(R.id.form_delete_account);


        nameField = (EditText) findViewById(R.id.txt_input_nama);
        nameLayout = (TextInputLayout) findViewById(R.id.input_nama);

        birthPlaceField = (EditText) findViewById(R.id.txt_tempat_lahir);
        birthPlaceLayout = (TextInputLayout) findViewById(R.id.input_tempat_lahir);

        birthDateInput2 = (EditText) findViewById(R.id.txt_tanggal_lahir);
        birthDateInputLayout = (TextInputLayout) findViewById(R.id.input_tanggal_lahir);
        birthDateButton = (ImageView) findViewById(R.id.btn_tanggal_lahir);

        genderField = (EditText) findViewById(R.id.txt_jenis_kelamin);
        genderLayout = (TextInputLayout) findViewById(R.id.input_jenis_kelamin);
        genderButton = (ImageView) findViewById(R.id.btn_jenis_kelamin);

        etPhoneInput = (EditText) findViewById(R.id.txt_input_nomor_ktp);
        ktpInputLayout = (TextInputLayout) findViewById(R.id.input_nomor_ktp);

        npwpField = (EditText) findViewById(R.id.txt_input_nomor_npwp);
        npwpLayout = (TextInputLayout) findViewById(R.id.input_nomor_npwp);

        npwpAddressField = (EditText) findViewById(R.id.txt_alamat_npwp);
        inputLayout2 = (TextInputLayout) findViewById(R.id.input_alamat_npwp);

        addressField = (EditText) findViewById(R.id.txt_alamat_rumah);
        addressLayout2 = (TextInputLayout) findViewById(R.id.input_alamat_rumah);


        addressInput2 = (EditText) findViewById(R.id.txt_input_nama_toko);
        addressLayout3 = (TextInputLayout) findViewById(R.id.input_nama_toko);

        etShopPhone = (EditText) findViewById(R.id.txt_input_alamat_toko);
        shopAddressLayout = (TextInputLayout) findViewById(R.id.input_alamat_toko);

        locationInput = (EditText) findViewById(R.id.txt_input_lokasi_maps);
        addressLayout = (TextInputLayout) findViewById(R.id.input_lokasi_maps);
        mapButton = (ImageButton) findViewById(R.id.mapView);

        postalCodeField = (EditText) findViewById(R.id.txt_input_kode_pos);
        inputLayout = (TextInputLayout) findViewById(R.id.input_kode_pos);


        phoneField = (EditText) findViewById(R.id.txt_input_nomor_hp_update);
        phoneUpdateInputLayout = (TextInputLayout) findViewById(R.id.input_nomor_hp_update);

        emailField = (EditText) findViewById(R.id.txt_input_email_update);
        emailUpdateInputLayout = (TextInputLayout) findViewById(R.id.input_email_update);

        clearableField = (EditText) findViewById(R.id.txt_input_pin_email);
        emailPinInputLayout = (TextInputLayout) findViewById(R.id.input_pin_email);



        //Tab Layout Upgrade
        inputNoHp = (EditText) findViewById(R.id.txt_input_nohp_upgrade);

        inputNamaKtp = (EditText) findViewById(R.id.txt_input_nama_upgrade);
        tilNamaKtp = (TextInputLayout) findViewById(R.id.input_nama_upgrade);

        addressInput = (EditText) findViewById(R.id.txt_alamat_upgrade);
        tilAlamatKtp = (TextInputLayout) findViewById(R.id.input_alamat_upgrade);

        birthPlaceInput = (EditText) findViewById(R.id.txt_tempat_lahir_upgrade);
        upgradeBirthPlaceInputLayout = (TextInputLayout) findViewById(R.id.input_tempat_lahir_upgrade);

        birthDateInput = (EditText) findViewById(R.id.txt_tanggal_lahir_upgrade);
        tilTanggalLahir = (TextInputLayout) findViewById(R.id.input_tanggal_lahir_upgrade);
        upgradeBirthDateButton = (ImageView) findViewById(R.id.btn_tanggal_lahir_upgrade);

        genderInput = (EditText) findViewById(R.id.txt_jenis_kelamin_upgrade);
        upgradeGenderInputLayout = (TextInputLayout) findViewById(R.id.input_jenis_kelamin_upgrade);

        inputNikKtp = (EditText) findViewById(R.id.txt_input_nomor_ktp_upgrade);
        tilNikKtp = (TextInputLayout) findViewById(R.id.input_nomor_ktp_upgrade);

        inputNomorNpwp = (EditText) findViewById(R.id.txt_input_nomor_npwp_upgrade);
        upgradeNpwpInputLayout = (TextInputLayout) findViewById(R.id.input_nomor_npwp_upgrade);

        inputAlamatNpwp = (EditText) findViewById(R.id.txt_alamat_npwp_upgrade);
        tilNomorNpwp = (TextInputLayout) findViewById(R.id.input_alamat_npwp_upgrade);

        citizenshipInput = (EditText) findViewById(R.id.txt_kewarganegaraan_upgrade);
        tilKewarganegaraan = (TextInputLayout) findViewById(R.id.input_kewarganegaraan_upgrade);

        inputPekerjaan = (EditText) findViewById(R.id.txt_pekerjaan_upgrade);
        confirmLayout = (TextInputLayout) findViewById(R.id.input_pekerjaan_upgrade);

        cbSyarat = (CheckBox) findViewById(R.id.cb_syarat);
        agreeCheckBox = (CheckBox) findViewById(R.id.cb_setuju);

        ktpImage = (ImageView) findViewById(R.id.img_foto_ktp);
        ktpPhotoLabel = (TextView) findViewById(R.id.txt_foto_ktp);
        ktpLabel = (TextView) findViewById(R.id.txt_foto_ktp_info);
        uploadKtpButton = (Button) findViewById(R.id.btn_upload_ktp);

        photoView2 = (ImageView) findViewById(R.id.img_foto_profile_ktp);
        profileKtpPhotoLabel = (TextView) findViewById(R.id.txt_foto_profile_ktp);
        profileKtpInfo = (TextView) findViewById(R.id.txt_foto_profile_ktp_info);
        uploadProfileKtpButton = (Button) findViewById(R.id.btn_upload_profile_ktp);

        photoView3 = (ImageView) findViewById(R.id.img_foto_ttd);
        signaturePhotoLabel = (TextView) findViewById(R.id.txt_foto_ttd);
        signatureLabel = (TextView) findViewById(R.id.txt_foto_ttd_info);
        uploadSignatureButton = (Button) findViewById(R.id.btn_upload_ttd);

        npwpImage = (ImageView) findViewById(R.id.img_foto_npwp);
        npwpPhotoLabel = (TextView) findViewById(R.id.txt_foto_npwp);
        npwpLabel = (TextView) findViewById(R.id.txt_foto_npwp_info);
        uploadNpwpButton = (Button) findViewById(R.id.btn_upload_npwp);
        //Tab Layout Upgrade

        etOldPassword = (EditText) findViewById(R.id.txt_update_kata_sandi_old);
        oldPasswordInputLayout = (TextInputLayout) findViewById(R.id.input_update_kata_sandi_old);

        etNewPassword = (EditText) findViewById(R.id.txt_update_kata_sandi_new);
        newPasswordInputLayout = (TextInputLayout) findViewById(R.id.input_update_kata_sandi_new);

        etRepeatPassword = (EditText) findViewById(R.id.txt_update_kata_sandi_repeat);
        repeatPasswordInputLayout = (TextInputLayout) findViewById(R.id.input_update_kata_sandi_repeat);

        etOldPin = (EditText) findViewById(R.id.txt_input_pin_trx_old);
        oldTrxPinInputLayout = (TextInputLayout) findViewById(R.id.input_pin_trx_old);

        etNewPin = (EditText) findViewById(R.id.txt_input_pin_trx_new);
        newTrxPinInputLayout = (TextInputLayout) findViewById(R.id.input_pin_trx_new);

        etRepeatPin = (EditText) findViewById(R.id.txt_input_pin_trx_repeat);
        repeatTrxPinInputLayout = (TextInputLayout) findViewById(R.id.input_pin_trx_repeat);

        forgotPinText = (TextView) findViewById(R.id.text_lupa);

        statusText = (TextView) findViewById(R.id.text_info_delete);
        agreeCheckBox2 = (CheckBox) findViewById(R.id.cbDeal);
        deleteAccountTermText = (TextView) findViewById(R.id.delete_account_term);

        termsTextView = (TextView) findViewById(R.id.text_syarat);
        privacyTextView = (TextView) findViewById(R.id.text_kebijakan);

        buttonUpgrade = (Button) findViewById(R.id.btn_save);

        // These are the defaults for every type: the personal-data form is shown and the other
        // forms are hidden. layoutUpgrade is not touched here, so it keeps whatever visibility the
        // layout gives it until a branch below hides it.
        container.setVisibility(View.VISIBLE);
        formLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
        pinForm.setVisibility(View.GONE);
        emailForm.setVisibility(View.GONE);
        phoneForm.setVisibility(View.GONE);
        deleteAccountForm.setVisibility(View.GONE);

        // This runs before the type branch, so fields are filled no matter which form ends up
        // visible.
        loadUserData();

        // All three texts open SyaratDanKetentuan with a title and a page link. They differ only
        // in those two extras.
        termsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccountUpdate.this, SyaratDanKetentuan.class);
                intent.putExtra("title", "Syarat Penggunaan");
                intent.putExtra("link", "https://www.merchant-portal.example/pages/terms-and-conditions");
                startActivity(intent);
            }
        });

        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccountUpdate.this, SyaratDanKetentuan.class);
                intent.putExtra("title", "Kebijakan Privasi");
                intent.putExtra("link", "https://www.merchant-portal.example/pages/privacy-and-policy");
                startActivity(intent);
            }
        });

        deleteAccountTermText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserAccountUpdate.this, SyaratDanKetentuan.class);
                intent.putExtra("title", "Penghapusan Akun");
                intent.putExtra("link", "https://www.merchant-portal.example/pages/deactivate-account");
                startActivity(intent);
            }
        });

        // Each upload button passes its own request code and the upload path field as it is at
        // click time. A path updated after onCreate is therefore picked up on the next click.
        uploadKtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = "Pastikan pengambilan foto ktp pada cahaya yang cukup dan hasil gambar jelas";
                String title = "Foto KTP";
                String getimage_path = ktp_upload_path;
                showConfirmDialog(REQUEST_CODE_FOTO_MAKAN, title, msg, getimage_path);
            }
        });

        uploadProfileKtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = "Pastikan pengambilan foto selfie dirimu pada cahaya yang cukup dan hasil gambar jelas";
                String title = "Foto Selfie";
                String getimage_path = selfie_upload_path;
                showConfirmDialog(REQUEST_CODE_FRONT, title, msg, getimage_path);
            }
        });

        uploadSignatureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = "Pastikan pengambilan foto tanda tangan pada cahaya yang cukup dan hasil gambar jelas diatas kertas putih dan tanda tangan warna hitam";
                String title = "Foto Tanda Tangan";
                String getimage_path = signature_upload_path;
                showConfirmDialog(REQUEST_CODE_SIGNATURE, title, msg, getimage_path);
            }
        });

        uploadNpwpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = "Pastikan pengambilan foto npwp pada cahaya yang cukup dan hasil gambar jelas";
                String title = "Foto NPWP";
                String getimage_path = npwp_upload_path;
                showConfirmDialog(REQUEST_CODE_NPWP, title, msg, getimage_path);
            }
        });

        // Type "0" is the upgrade form. The "is_check_data" preference counts as true only when it
        // holds exactly "true"; a missing key falls back to "false".
        if (s_tipe.equals("0")) {
            SharedPreferences sharedPreferences = getSharedPreferences("MerchantUpgrade", Context.MODE_PRIVATE);
            String is_check_data = sharedPreferences.getString("is_check_data", "false");
            isCheckData = is_check_data.equals("true") ? Boolean.TRUE : Boolean.FALSE;

            // Button label by req_data: "1" gives an update request, "5" gives account deletion,
            // and any other value gives a first submission.
            if(req_data.equals("1")){
                buttonUpgrade.setText("Kirim Pengajuan Update");
            }else{
                if(req_data.equals("5")){
                    buttonUpgrade.setText("HAPUS AKUN");
                }else{
                    buttonUpgrade.setText("Kirim Pengajuan");
                }
            }

            // Every other form is hidden, while layoutUpgrade keeps its layout visibility, so the
            // upgrade form is the only one left showing.
            container.setVisibility(View.GONE);
            formLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            pinForm.setVisibility(View.GONE);
            emailForm.setVisibility(View.GONE);
            phoneForm.setVisibility(View.GONE);
            deleteAccountForm.setVisibility(View.GONE);

            // The phone number is display-only here: it cannot take focus and shows no cursor.
            inputNoHp.setFocusable(false);
            inputNoHp.setCursorVisible(false);

            // the stored number starts with a two-digit country code; show it with a leading 0 instead
            String nohpv1 = MerchantHelper.getMerchantData(this, "nh");
            int lenght_nohp1 = nohpv1.length();
            Log.d("tessss", "noHPV1 : " + lenght_nohp1);
            // "nh" must hold at least two characters, or substring throws
            // StringIndexOutOfBoundsException. Example: "99812345" becomes "812345" and is shown
            // as "0812345".
            String nohp2 = nohpv1.substring(2,lenght_nohp1);
            String noHpV2 = "0"+nohp2;

            inputNoHp.setText(noHpV2);
            Log.d("NOHP", " noHpV1 "+nohpv1+ " lenght_nohp1 "+lenght_nohp1+ " nohp2 "+nohp2+ " noHpV2 "+noHpV2);

            // The flag is cleared before the check, so a second pass through this code does not
            // repeat it. The branch tests isCheckDataTrue, not the isCheckData value read from
            // preferences above. The status check runs only for req_data "0".
            if(pendingCheck) {
                pendingCheck = Boolean.FALSE;
                if (isCheckDataTrue) {
                    Log.d("is_check_data", " is_check_data_check true");
                } else {
                    if (req_data.equals("0")) {
                        checkUpgradeStatus();
                    }
                }
            }

            // Documents are fetched for every type "0" visit, whatever the outcome of the pending
            // check.
            fetchCustomerDocuments();
        }else if (s_tipe.equals("1")) {
            layoutUpgrade.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            formLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            pinForm.setVisibility(View.GONE);
            emailForm.setVisibility(View.GONE);
            phoneForm.setVisibility(View.GONE);
            deleteAccountForm.setVisibility(View.GONE);
        } else if (s_tipe.equals("2")) {
            layoutUpgrade.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            formLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            pinForm.setVisibility(View.GONE);
            emailForm.setVisibility(View.GONE);
            phoneForm.setVisibility(View.GONE);
            deleteAccountForm.setVisibility(View.GONE);
        } else if (s_tipe.equals("3")) {
            layoutUpgrade.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            formLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.VISIBLE);
            pinForm.setVisibility(View.GONE);
            emailForm.setVisibility(View.GONE);
            phoneForm.setVisibility(View.GONE);
            deleteAccountForm.setVisibility(View.GONE);

        } else if (s_tipe.equals("4")) {
            layoutUpgrade.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            formLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            pinForm.setVisibility(View.VISIBLE);
            emailForm.setVisibility(View.GONE);
            phoneForm.setVisibility(View.GONE);
            deleteAccountForm.setVisibility(View.GONE);

        }else if(s_tipe.equals("12")){
            layoutUpgrade.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            formLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            pinForm.setVisibility(View.GONE);
            emailForm.setVisibility(View.VISIBLE);
            phoneForm.setVisibility(View.GONE);
            deleteAccountForm.setVisibility(View.GONE);
        } else if(s_tipe.equals("11")){
            layoutUpgrade.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            formLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            pinForm.setVisibility(View.GONE);
            emailForm.setVisibility(View.GONE);
            deleteAccountForm.setVisibility(View.GONE);
            phoneForm.setVisibility(View.VISIBLE);
            buttonUpgrade.setText("Ubah");

            // The number cannot be edited in place; the button sends the user to ChangeDevice with
            // "GANTI-NO-HP" instead.
            phoneField.setFocusable(false);
        }else if(s_tipe.equals("5")){
            layoutUpgrade.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            formLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            pinForm.setVisibility(View.GONE);
            emailForm.setVisibility(View.GONE);
            phoneForm.setVisibility(View.GONE);
            deleteAccountForm.setVisibility(View.VISIBLE);
            buttonUpgrade.setText("HAPUS AKUN");

            // "~" in the description marks a line break. Example: "A~B" is shown as "A" and "B" on
            // two lines. "~" has no special meaning in the regex.
            statusText.setText(deskripsi.replaceAll("~", "\n"));
        } else {
            // emailForm and phoneForm are already hidden by the defaults above, so an unknown type
            // ends with no form visible.
            layoutUpgrade.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            formLayout.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
            pinForm.setVisibility(View.GONE);
            deleteAccountForm.setVisibility(View.GONE);
        }

        // enableAutoManage ties connect and disconnect to this activity's start and stop. An
        // activity can hold only one auto-managed client under the default id.
        apiClient3 = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(AuthApis.API)
                .build();
        mgoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.m)
                .d(getResources().getString(R.string.server_client_id))
                .b().build());

        connectGoogleApi();

        locationClientHelper = MapProvider.getClient(this);

        emailField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each click connects again and registers these callbacks, so the sign-out and
                    // picker start only after a connection.
                    apiClient3.connect();
                    apiClient3.n(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            if (apiClient3.k()) {
                                Log.d("LOG", "isConnected gmail");
                                // The sign-in API is signed out first, and the account picker
                                // starts only if that result reports success. The picker's result
                                // comes back under request code 103.
                                AuthApis.signInApi.signOut(apiClient3).setResultCallback(new com.google.android.gms.common.api.ResultCallback<com.google.android.gms.common.api.Status>() {
                                    @Override
                                    public void onResult(com.google.android.gms.common.api.Status status) {
                                        if (status.L0()) {
                                            Intent intent = mgoogleSignInClient.getSignInIntent();
                                            startActivityForResult(intent, 103);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            Log.d(LOG, "Google API Client Connection Suspended");
                        }
                    });
                } catch (Exception g) {
                    Log.d("LOG", "error gmail");
                }
            }
        });

        // The button's action follows the same "tipe" values that chose the visible form. A new
        // type needs a branch both here and in the visibility chain above.
        buttonUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("UPDATE_ACCOUNT", s_tipe);
                if (s_tipe.equals("0")) {
                    checkUpgradeData();
                } else if(s_tipe.equals("1")) {
                    Log.d("UPDATE_ACCOUNT", "BTN_SAVE "+ s_tipe);
                    checkInputData();
                }else if(s_tipe.equals("2")) {
                    checkShopInput();
                }else if(s_tipe.equals("3")){
                    checkPasswordInput();
                }else if(s_tipe.equals("4")){
                    checkPinInput();
                }else if(s_tipe.equals("11")){
                    // Type "11" runs no validation here; the number change is handed entirely to
                    // ChangeDevice.
                    Intent intent = new Intent(UserAccountUpdate.this, ChangeDevice.class);
                    intent.putExtra("jenis", "GANTI-NO-HP");
                    intent.putExtra("nama_title", "Ganti Nomor Handphone");
                    startActivity(intent);
                }else if(s_tipe.equals("12")){
                    String s_pin_email = clearableField.getText().toString();
                    // An empty PIN shows errorText and stops here, so neither PIN check runs.
                    if(s_pin_email.equals("")) {
                        emailPinInputLayout.setHelperText(null);
                        emailPinInputLayout.setErrorEnabled(true);
                        emailPinInputLayout.setError(errorText);
                    } else {
                        data_pin = clearableField.getText().toString();
                        Log.d("UPDATEEMAIL", "data_pin length " + data_pin.length());

                        if (data_pin.length() != 4) {
                            emailPinInputLayout.setHelperText(null);
                            emailPinInputLayout.setErrorEnabled(true);
                            emailPinInputLayout.setError("Jumlah Pin tidak sesuai, Pin 4 angka");

                        }
                        // updateEmail is reached only when the entered PIN equals S_PIN exactly;
                        // any other value leaves the "Pin Salah" error.
                        if (!data_pin.equals(S_PIN)) {
                            emailPinInputLayout.setHelperText(null);
                            emailPinInputLayout.setErrorEnabled(true);
                            emailPinInputLayout.setError("Pin Salah");
                        } else {
                            emailPinInputLayout.setHelperText(null);
                            emailPinInputLayout.setErrorEnabled(false);
                            emailPinInputLayout.setError(null);
                            updateEmail();
                        }

                    }
                }else if(s_tipe.equals("5")){
                    // Deletion goes on to the password dialog only when the consent box is ticked;
                    // otherwise only a toast is shown.
                    if(agreeCheckBox2.isChecked()) {
                        showClosePasswordDialog();
                    }else{
                        Toast.makeText(getApplicationContext(), "Silahkan setuju dan bersedia untuk menghapus akun ini secara permanent", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        forgotPinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserAccountUpdate.this, ChangeDevice.class);
                intent.putExtra("jenis", "LUPA-PIN");
                intent.putExtra("nama_title", "Lupa Pin");
                startActivity(intent);
            }
        });

        postalCodeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit() writes the flag synchronously before RegistrationPostalCode starts. The
                // picked code comes back under request code 1199.
                SharedPreferences sharedpreferences = getSharedPreferences("RegPostalCode", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putBoolean("POSTAL_CODE_DATA", true);
                editor.commit();
                Intent getintent = new Intent(UserAccountUpdate.this, RegistrationPostalCode.class);
                getintent.putExtra("kodepos", PostalCode);
                getintent.putExtra("registration", "TIDAK");

                startActivityForResult(getintent, 1199);

            }
        });

        birthDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog2();
            }
        });

        upgradeBirthDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialogUpgrade2();
            }
        });

        genderField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJkDialog2();
            }
        });


        genderInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showJkDialogUpgrade2();
            }
        });

        citizenshipInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNegaraDialogUpgrade2();
            }
        });

        // from the fifth click on, the map picker is no longer opened
        locationInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The counter is incremented before the test, so counts 1 to 4 open ActivityMaps
                // and count 5 or more switches to location updates. It is not reset in onCreate.
                countDataMapsKlick++;
                Log.d("LOKASI", "countDataMapsKlick " + countDataMapsKlick);
                if (countDataMapsKlick >= 5) {
                    requestLocationUpdates();
                } else {
                    // The same request code is sent both as the "intCode" string extra and as the
                    // activity request code.
                    String intCode = String.valueOf(REQUEST_CODE_PLACE_PICKER);
                    Intent getintent = new Intent(UserAccountUpdate.this, ActivityMaps.class);
                    getintent.putExtra("intCode", intCode);
                    startActivityForResult(getintent, REQUEST_CODE_PLACE_PICKER);
                }
            }
        });

        // This button shares countDataMapsKlick with the location field, so clicks on both add up.
        // Example: three taps on the field and two on this button make 5 and trigger location
        // updates.
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countDataMapsKlick++;
                Log.d("LOKASI", "countDataMapsKlick " + countDataMapsKlick);
                if (countDataMapsKlick >= 5) {
                    requestLocationUpdates();
                } else {
                    String intCode = String.valueOf(REQUEST_CODE_PLACE_PICKER);
                    Intent getintent = new Intent(UserAccountUpdate.this, ActivityMaps.class);
                    getintent.putExtra("intCode", intCode);
                    startActivityForResult(getintent, REQUEST_CODE_PLACE_PICKER);
                }
            }
        });

        // The literal string "null" means no image is stored, and nothing is shown. A path field
        // that is itself null throws inside the try and is only logged. The three handlers below
        // follow the same rule.
        ktpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (image_ktp_path.equals("null")) {
                        Log.d("UPGRADE_ACCOUNT", "show image");
                    } else {
                        ImageDialog imageDialog = new ImageDialog(UserAccountUpdate.this);
                        imageDialog.setImage(image_ktp_path);
                        imageDialog.show();
                    }
                } catch (Exception err) {
                    Log.d("UPGRADE_ACCOUNT", "show image err " + err.toString());
                }
            }
        });

        photoView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (last_submit.equals("null")) {
                        Log.d("UPGRADE_ACCOUNT", "show image");
                    } else {
                        ImageDialog imageDialog = new ImageDialog(UserAccountUpdate.this);
                        imageDialog.setImage(last_submit);
                        imageDialog.show();
                    }
                } catch (Exception err) {
                    Log.d("UPGRADE_ACCOUNT", "show image err " + err.toString());
                }
            }
        });

        photoView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (image_ttd_path.equals("null")) {
                        Log.d("UPGRADE_ACCOUNT", "show image");
                    } else {
                        ImageDialog imageDialog = new ImageDialog(UserAccountUpdate.this);
                        imageDialog.setImage(image_ttd_path);
                        imageDialog.show();
                    }
                } catch (Exception err) {
                    Log.d("UPGRADE_ACCOUNT", "show image err " + err.toString());
                }
            }
        });

        npwpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (image_npwp_path.equals("null")) {
                        Log.d("UPGRADE_ACCOUNT", "show image");
                    } else {
                        ImageDialog imageDialog = new ImageDialog(UserAccountUpdate.this);
                        imageDialog.setImage(image_npwp_path);
                        imageDialog.show();
                    }
                } catch (Exception err) {
                    Log.d("UPGRADE_ACCOUNT", "show image err " + err.toString());
                }
            }
        });

        // The value is only logged; a missing key appears as "null".
        SharedPreferences prefs = UserAccountUpdate.this.getSharedPreferences("MerchantInfo", Context.MODE_PRIVATE);
        String test = prefs.getString("cust_type_daftar", "null");
        Log.d("UPGRADE_ACCOUNT", "cust_type_daftar " + test);
    }

}
