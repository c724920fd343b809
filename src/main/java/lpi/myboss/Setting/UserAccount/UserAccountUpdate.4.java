package lpi.myboss.Setting.UserAccount;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.util.UUID;
import org.json.JSONObject;

import location.LocationCallbacks;
import app.util2.JsonFileUtil;
import app.util2.MerchantHelper;

/**
 * Activity for updating or upgrading the user's account from KTP details, NPWP details and three
 * photos.
 */
public class UserAccountUpdate extends AppCompatActivity
        implements GoogleApiClient.b_2, GoogleApiClient.c_2, LocationCallbacks {

    /**
     * Fallback home data, used when reading the "home_internal" file returns null.
     */
    JSONObject homeData;
    String namaInputKey = "input_nama";
    String namaInvalidMessage = "input_nama tidak valid";

    String npwpInvalidMessage = "input_nomor_npwp tidak valid";
    String npwpAddressKey = "input_alamat_npwp";

    String tahunLahir, bulanLahir, tanggalLahir, jenisKelamin, nomorUrut, regId, lastMessage, birthDateFromNik;

    String provinsi, kotaKabupaten, kecamatanCode, errorText, errorMessage;
    TextView statusText;

    // data ktp pengguna
    String ktpInput, birthDateKtp3;

    // new/edit upgrade fields
    String noHp, namaInputKtp, alamatKtp, tempatLahirKtp, birthDateKtp,
            NIK_KTP, nomorNPWP, alamatNPWP, kewarganegaraan, pekerjaan, jenis_kelamin;

    // upgrade fields
    EditText inputNoHp, inputNamaKtp, alamatKtpInput, tempatLahirKtpInput, birthDateKtpInput, inputAlamatNpwp,
            kewarganegaraanInput, inputPekerjaan, inputNikKtp, inputNomorNpwp;
    TextInputLayout tilNoHp, tilNamaKtp, tilAlamatKtp, tilTempatLahirKtp, tilTanggalLahir, tilNikKtp, tilNomorNpwp, tilKewarganegaraan, confirmLayout;

    // Select Spin Jenis Kelamin
    EditText jenisKelaminInput;

    // cb
    CheckBox cbSyarat, cbSetuju;
    // Alert Dialog
    MerchantHelper helper;
    // Upgrade File
    File fileKtp, fileSelfieKtp, fileTtdKtp;

    /**
     * Validates the upgrade form. Every empty required field is flagged, not just the first, so
     * the user sees all errors at once. Birthplace and both NPWP fields may stay empty.
     */
    private void checkUpgradeData() {
        Log.d("CHECK_UP", "dataUpgradePenggunaCheck " );
        Boolean status_data_upgrade = true;

        noHp = inputNoHp.getText().toString();
        namaInputKtp = inputNamaKtp.getText().toString();
        alamatKtp = alamatKtpInput.getText().toString();
        tempatLahirKtp = tempatLahirKtpInput.getText().toString();
        birthDateKtp = birthDateKtpInput.getText().toString();
        NIK_KTP = inputNikKtp.getText().toString();
        nomorNPWP = inputNomorNpwp.getText().toString();
        alamatNPWP = inputAlamatNpwp.getText().toString();
        kewarganegaraan = kewarganegaraanInput.getText().toString();
        pekerjaan = inputPekerjaan.getText().toString();

        // Helper text is cleared so that only the error shows under the field.
        if (noHp.equals("")){
            status_data_upgrade = false;
            tilNoHp.setHelperText(null);
            tilNoHp.setErrorEnabled(true);
            tilNoHp.setError(errorText);
        }

        if (namaInputKtp.equals("")){
            status_data_upgrade = false;
            tilNamaKtp.setHelperText(null);
            tilNamaKtp.setErrorEnabled(true);
            tilNamaKtp.setError(errorText);
        }

        if (alamatKtp.equals("")){
            status_data_upgrade = false;
            tilAlamatKtp.setHelperText(null);
            tilAlamatKtp.setErrorEnabled(true);
            tilAlamatKtp.setError(errorText);
        }

        if (birthDateKtp.equals("")){
            status_data_upgrade = false;
            tilTanggalLahir.setHelperText(null);
            tilTanggalLahir.setErrorEnabled(true);
            tilTanggalLahir.setError(errorText);
        }

        if (NIK_KTP.equals("")){
            status_data_upgrade = false;
            tilNikKtp.setHelperText(null);
            tilNikKtp.setErrorEnabled(true);
            tilNikKtp.setError(errorText);
        }

        if (kewarganegaraan.equals("")){
            status_data_upgrade = false;
            tilKewarganegaraan.setHelperText(null);
            tilKewarganegaraan.setErrorEnabled(true);
            tilKewarganegaraan.setError(errorText);
        }

        if (pekerjaan.equals("")){
            status_data_upgrade = false;
            confirmLayout.setHelperText(null);
            confirmLayout.setErrorEnabled(true);
            confirmLayout.setError(errorText);
        }

        // When any of the three photos is missing, the checkbox checks here are skipped but
        // checkUserNewDataUpgrade still runs. It validates NIK, date and gender first, then either
        // submits on the BERSAMA platform or names the first missing photo.
        if (status_data_upgrade){
            Log.d("CHECK_UP", "dataUpgradePenggunaCheck status_data_upgrade " + status_data_upgrade);
            if (fileKtp == null){
                Log.d("CHECK_UP", "dataUpgradePenggunaCheck fileGambarKtpUpgrade == null ");
                checkUserNewDataUpgrade();
            }else if (fileSelfieKtp == null){
                Log.d("CHECK_UP", "dataUpgradePenggunaCheck fileGambarSelfieKtpUpgrade == null ");
                checkUserNewDataUpgrade();
            }else {
                Log.d("CHECK_UP", "dataUpgradePenggunaCheck fileGambarSelfieKtpUpgrade != null ");
                if (fileTtdKtp == null){
                    Log.d("CHECK_UP", "dataUpgradePenggunaCheck fileGambarTtdUpgrade == null ");
                    checkUserNewDataUpgrade();
                }else{
                    Log.d("CHECK_UP", "dataUpgradePenggunaCheck fileGambarTtdUpgrade != null ");
                    // The terms and consent boxes are checked here only when all three photos are
                    // present. checkUserNewDataUpgrade checks them again before submitting.
                    if (cbSyarat.isChecked()){
                        Log.d("CHECK_UP", "dataUpgradePenggunaCheck cb_syarat.isChecked() ");
                        if (cbSetuju.isChecked()){
                            Log.d("CHECK_UP", "dataUpgradePenggunaCheck cb_setuju.isChecked() ");
                            try {
                                // Only the exact text "Laki - Laki" maps to "L". Any other value,
                                // including an empty field, becomes "P".
                                if (jenisKelaminInput.getText().toString().equals("Laki - Laki")) {
                                    jenis_kelamin = "L";
                                } else {
                                    jenis_kelamin = "P";
                                }
                            } catch (Exception e) {
                                Log.d("UPGRADE", "Exception " + e.toString());
                            }

                            // Mode 0 keeps the preferences private to the app. commit() writes
                            // synchronously, so the NIK is stored before the submission check
                            // runs.
                            SharedPreferences prefs1 = getSharedPreferences("MerchantUpgrade", 0);
                            SharedPreferences.Editor editor1 = prefs1.edit();
                            editor1.putString("NIK_KTP", NIK_KTP);
                            editor1.commit();

                            Log.d("UPGRADE", "regID " + MerchantHelper.getFcmRegId(this) + " custNoHP " + MerchantHelper.getMerchantData(this, "nh") + " custNo " + MerchantHelper.getMerchantData(this, "idm")
                                    + " kewarganegaraan " + kewarganegaraan + " pekerjaan " + pekerjaan + " noHp " + noHp + " namaKTP " + namaInputKtp + " nikKTP " + NIK_KTP + " tempatLahirKTP " + tempatLahirKtp
                                    + " tanggalLahirKTP " + birthDateKtp + " jenisKelamin " + jenis_kelamin + " alamatKTP " + alamatKtp + " nomorNPWP " + nomorNPWP + " alamatNPWP " + alamatNPWP + " infoHp " + Build.MANUFACTURER + "|"
                                    + Build.MODEL + " androidVersion " + Build.VERSION.RELEASE + "|" + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName() + " appVersion3.0.250219.0");

                            checkUserNewDataUpgrade();
                            return;
                        }
                        helper.showInfoDialog("Pengajuan Upgrade", "Silahkan konfirmasi pernyataan data informasi");
                        return;
                    }
                    helper.showInfoDialog("Pengajuan Upgrade", "Silahkan konfirmasi Syarat Penggunaan dan Kebijakan Privasi");
                    return;
                }
            }
        } else {
            helper.showInfoDialog("Pengajuan Upgrade", "Lengkapi data");
        }
    }

    /**
     * Splits the 16-character ktpInput into region codes, birth date, gender and sequence number.
     * It then checks birthDateKtp3 before handing off to validateBirthDateAndGender. Any length
     * other than 16 is rejected. Positions 6 and 7 must be digits, because Integer.parseInt throws
     * otherwise.
     */
    private void checkUserNewData(){
        Log.d("UPDATEUSER", "dataUserCheckNewData()");
        String get_noktp = ktpInput;
        int lenght_noktp = get_noktp.length();
        Log.d("tessss", "get_noktp : " + lenght_noktp);

        // Format no ktp
        if (lenght_noktp == 16){
            // Provinsi
            provinsi = get_noktp.substring(0, 2);
            Log.d("KTPN", "Provinsi : " + provinsi);

            // Kota / Kabupaten
            kotaKabupaten = get_noktp.substring(2, 4);
            Log.d("KTPN", "Kota / Kabupaten : " + kotaKabupaten);

            // Kecamatan
            kecamatanCode = get_noktp.substring(4, 6);
            Log.d("KTPN", "Kecamatan : " + kecamatanCode);

            // tanggal lahir dan jenis kelamin; pada NIK perempuan tanggal lahir ditambah 40
            int tgl_lahir_int = Integer.parseInt(get_noktp.substring(6, 8));
            // On the NIK, a woman's day of birth is stored plus 40, so 41 to 71 means female and
            // 01 to 31 male. For example, "1234564508901234" has "45" at index 6, which gives day
            // "05", Perempuan, month "08" and year "90".
            if (tgl_lahir_int > 39) {
                int tanggalLahirInt = tgl_lahir_int - 40;
                tanggalLahir = String.valueOf(tanggalLahirInt);
                // Pads the day to two digits so it lines up with the dd/MM/yy layout, for example
                // 5 becomes "05".
                if (tanggalLahir.length() == 1) {
                    tanggalLahir = "0" + String.valueOf(tanggalLahirInt);
                }
                jenisKelamin = "Perempuan";
            } else {
                tanggalLahir = String.valueOf(tgl_lahir_int);
                if (tanggalLahir.length() == 1) {
                    tanggalLahir = "0" + String.valueOf(tgl_lahir_int);
                }
                jenisKelamin = "Laki - Laki";
            }

            Log.d("KTPN", "Tgl Lahir : " + tanggalLahir + " / Jenis Kelamin : " + jenisKelamin);

            // bulan lahir
            bulanLahir = get_noktp.substring(8, 10);
            Log.d("KTPN", "Bln Lahir : " + bulanLahir);

            // tahun lahir
            tahunLahir = get_noktp.substring(10, 12);
            Log.d("KTPN", "Thn Lahir : " + tahunLahir);

            // nomor urut
            nomorUrut = get_noktp.substring(12, 16);
            Log.d("KTPN", "Nomor Urut : " + nomorUrut);

            // info user
            StringBuilder infoBuilder = new StringBuilder();
            infoBuilder.append(tanggalLahir).append("/").append(bulanLahir).append("/").append(tahunLahir)
                    .append(" , Jenis Kelamin : ").append(jenisKelamin);

            Log.d("KTPN", "Data Tanggal Lahir : " + infoBuilder.toString());

            // This is the birth date as encoded in the NIK, in dd/MM/yy, for example "05/08/90".
            birthDateFromNik = tanggalLahir + "/" + bulanLahir + "/" + tahunLahir;

            // Expects dd/MM/yyyy in exactly 10 characters, and the length guard keeps the
            // substrings below in range. Day and month are checked only against upper limits of 31
            // and 12.
            if (birthDateKtp3.length() == 10) {
                String date = birthDateKtp3.substring(0, 2);
                String month = birthDateKtp3.substring(3,5);
                // Rejects dates whose slashes are shifted, such as a one-digit day or month,
                // before anything is parsed as a number.
                if (date.contains("/") || month.contains("/")) {
                    helper.showAlertDialog("Pengguna", "Tanggal lahir tidak valid. Contoh Format : 31/12/1990 (TANGGAL/BULAN/TAHUN)");
                } else {
                    int dateInt = Integer.parseInt(date);
                    int monthInt = Integer.parseInt(month);
                    if (dateInt > 31 || monthInt > 12){
                        helper.showAlertDialog("Pengguna", "Tanggal lahir tidak valid. Contoh Format : 31/12/1990 (TANGGAL/BULAN/TAHUN)");
                    } else {
                        validateBirthDateAndGender();
                    }
                }
            } else {
                helper.showAlertDialog("Pengguna", "Tanggal lahir tidak valid. Contoh Format : 31/12/1990 (TANGGAL/BULAN/TAHUN)");
            }
        } else {
            helper.showAlertDialog("KTP", "Format no KTP tidak valid");
        }
    }

    /**
     * Second-stage check for the upgrade. It reads the fields checkUpgradeData copied from the
     * inputs and re-derives day and gender from NIK_KTP. It then validates the typed birth date,
     * matches gender against the NIK and submits through UpgradeAccountTask. Each failure shows
     * one dialog and stops.
     */
    private void checkUserNewDataUpgrade(){
        Log.d("UPGRADE", "regID " + MerchantHelper.getFcmRegId(this) + " custNoHP " + MerchantHelper.getMerchantData(this, "nh") + " custNo " + MerchantHelper.getMerchantData(this, "idm")
                + " kewarganegaraan " + kewarganegaraan + " pekerjaan " + pekerjaan + " noHp " + noHp + " namaKTP " + namaInputKtp + " nikKTP " + NIK_KTP + " tempatLahirKTP " + tempatLahirKtp
                + " tanggalLahirKTP " + birthDateKtp + " jenisKelamin " + jenis_kelamin + " alamatKTP " + alamatKtp + " nomorNPWP " + nomorNPWP + " alamatNPWP " + alamatNPWP + " infoHp " + Build.MANUFACTURER + "|"
                + Build.MODEL + " androidVersion " + Build.VERSION.RELEASE + "|" + Build.VERSION_CODES.class.getFields()[Build.VERSION.SDK_INT].getName() + " appVersion3.0.250219.0");

        Log.d("UPDATEUSER", "dataUserCheckNewDataUpgrade()");
        // NIK_KTP holds the text checkUpgradeData read from inputNikKtp, so that method must run
        // first.
        String get_noktp = NIK_KTP;
        int lenght_noktp = get_noktp.length();
        Log.d("tessss", "lenght_noktp : " + lenght_noktp);

        // Format no ktp
        if (lenght_noktp == 16){
            // Provinsi
            Log.d("KTPN", "Provinsi : " + get_noktp.substring(0, 2));

            // Kota Kabupaten
            Log.d("KTPN", "Kota / Kabupaten : " + get_noktp.substring(2, 4));

            // Kecamatan
            Log.d("KTPN", "Kecamatan : " + get_noktp.substring(4, 6));

            // tanggal lahir dan jenis kelamin; pada NIK perempuan tanggal lahir ditambah 40
            int tgl_lahir_int = Integer.parseInt(get_noktp.substring(6, 8));
            String upgrade_ktp_tgl;
            String upgrade_ktp_jk;

            // This uses the same plus-40 rule as checkUserNewData. upgrade_ktp_jk is later
            // compared with the gender picked in jenisKelaminInput.
            if (tgl_lahir_int > 39) {
                int upgradeKtpTglInt = tgl_lahir_int - 40;
                upgrade_ktp_tgl = String.valueOf(upgradeKtpTglInt);
                if (upgrade_ktp_tgl.length() == 1) {
                    upgrade_ktp_tgl = "0" + String.valueOf(upgradeKtpTglInt);
                }
                upgrade_ktp_jk = "Perempuan";
            } else {
                upgrade_ktp_tgl = String.valueOf(tgl_lahir_int);
                if (upgrade_ktp_tgl.length() == 1) {
                    upgrade_ktp_tgl = "0" + String.valueOf(tgl_lahir_int);
                }
                upgrade_ktp_jk = "Laki - Laki";
            }

            Log.d("KTPN", "Tgl Lahir : " + upgrade_ktp_tgl + " / Jenis Kelamin : " + upgrade_ktp_jk);

            // bulan lahir
            String upgrade_ktp_bln = get_noktp.substring(8, 10);
            Log.d("KTPN", "Bln Lahir : " + upgrade_ktp_bln);

            // tahun lahir
            String upgrade_ktp_thn = get_noktp.substring(10, 12);
            Log.d("KTPN", "Thn Lahir : " + upgrade_ktp_thn);

            // nomor urut
            Log.d("KTPN", "Nomor Urut : " + get_noktp.substring(12, 16));

            // info user
            StringBuilder upgradeBuilder1 = new StringBuilder();
            upgradeBuilder1.append(upgrade_ktp_tgl)
                    .append("/")
                    .append(upgrade_ktp_bln)
                    .append("/")
                    .append(upgrade_ktp_thn)
                    .append(" , Jenis Kelamin : ")
                    .append(upgrade_ktp_jk);

            Log.d("KTPN", "Data Tanggal Lahir : " + upgradeBuilder1.toString());

            String data_s_tanggal_lahir = birthDateKtp;

            // Exactly 10 characters are required, as in dd/MM/yyyy. This also keeps substring(8,
            // 10) below in range.
            if (birthDateKtp.length() != 10) {
                helper.showAlertDialog("Pengajuan Upgrade", "Tanggal lahir tidak valid. Contoh Format : 31/12/1990 (TANGGAL/BULAN/TAHUN)");
                return;
            } else {
                String date = data_s_tanggal_lahir.substring(0, 2);
                String month = data_s_tanggal_lahir.substring(3,5);
                if (date.contains("/") || month.contains("/")){
                    helper.showAlertDialog("Pengajuan Upgrade", "Tanggal lahir tidak valid. Contoh Format : 31/12/1990 (TANGGAL/BULAN/TAHUN)");
                    return;
                }else{
                    int dateInt = Integer.parseInt(date);
                    int monthInt = Integer.parseInt(month);
                    if (dateInt > 31 || monthInt > 12){
                        helper.showAlertDialog("Pengajuan Upgrade", "Tanggal lahir tidak valid. Contoh Format : 31/12/1990 (TANGGAL/BULAN/TAHUN)");
                        return;
                    }
                }
            }

            // dd/MM/yyyy menjadi dd/MM/yy
            String data_s_tgl_lahir_ktp_new = data_s_tanggal_lahir.substring(0,6) + data_s_tanggal_lahir.substring(8,10);

            Log.d("TGLL", "data_tgl_lahir_ktp " + data_s_tanggal_lahir + " data_tgl_lahir_ktp_new " + data_s_tanggal_lahir);

            String upgrade_data_s_tanggal_lahir28 = data_s_tanggal_lahir.substring(0, 2);
            String upgrade_data_s_tanggal_lahir29 = data_s_tanggal_lahir.substring(3,5);
            String upgrade_data_s_tanggal_lahir30 = data_s_tanggal_lahir.substring(8,10);

            int dateInt = Integer.parseInt(upgrade_data_s_tanggal_lahir28);
            int monthInt = Integer.parseInt(upgrade_data_s_tanggal_lahir29);

            StringBuilder upgradeBuilder2 = new StringBuilder();
            upgradeBuilder2.append(upgrade_data_s_tanggal_lahir28)
                    .append("/")
                    .append(upgrade_data_s_tanggal_lahir29)
                    .append("/")
                    .append(upgrade_data_s_tanggal_lahir30);
            String upgrade_data_s_tanggal_lahir_new = upgradeBuilder2.toString();

            Log.d("TDK_SESUAI", "upgrade_data_s_tanggal_lahir " + upgrade_data_s_tanggal_lahir_new);
            Log.d("TDK_SESUAI", "data_s_tgl_lahir_ktp_new " + data_s_tgl_lahir_ktp_new);

            if (dateInt > 31 | monthInt > 12){
                helper.showAlertDialog("Pengajuan Upgrade", "Tanggal lahir tidak valid. Contoh Format : 31/12/1990 (TANGGAL/BULAN/TAHUN)");
                return;
            }else{
                // Both strings are built from the typed date, so they differ only when the
                // characters at index 2 or 5 are not slashes. For example, "31-12-1990" gives
                // "31/12/90" against "31-12-90", and the user sees the mismatch alert.
                if (!upgrade_data_s_tanggal_lahir_new.equals(data_s_tgl_lahir_ktp_new)){
                    Log.d("TDK_SESUAI", "upgrade_data_s_tanggal_lahir !equals (data_s_tgl_lahir_ktp_new");
                    helper.showAlertDialog("Pengajuan Upgrade", "Data yang Anda masukkan tidak sesuai");
                    return;
                }else{
                    // The gender chosen in the form must equal the one derived from the NIK. A
                    // mismatch shows "Data yang Anda masukkan tidak sesuai", and any other
                    // selection text shows "Pilih Jenis Kelamin".
                    if (jenisKelaminInput.getText().toString().equals("Laki - Laki")){
                        if (upgrade_ktp_jk.equals("Laki - Laki")){
                            // A new random regId is made on every attempt that reaches this point,
                            // even when a checkbox then stops the submission.
                            regId = UUID.randomUUID().toString();
                            if (cbSyarat.isChecked()){
                                if (cbSetuju.isChecked()){
                                    fetchHomeData();
                                    try {
                                        String upgradeOrUpdate_registered = "";
                                        String upgradeOrUpdate_unregistered = "";
                                        // Home data comes from the "home_internal" file, falling
                                        // back to homeData when that read returns null. A
                                        // need_upgrade_account of "true" in any case titles the
                                        // dialogs "Pengajuan Upgrade", otherwise "Pengajuan
                                        // Update". Only one of the two strings is ever non-empty.
                                        if(JsonFileUtil.findDetailObject(this, JsonFileUtil.readJsonFile(this, "home_internal") != null ? JsonFileUtil.readJsonFile(this, "home_internal") : homeData, "MENU_BANNER", 1).getString("need_upgrade_account").equalsIgnoreCase("true")){
                                            upgradeOrUpdate_registered = "Upgrade";
                                        } else {
                                            upgradeOrUpdate_unregistered = "Update";
                                        }

                                        // The BERSAMA platform, read from the first CUSTOMER
                                        // entry, submits without photos. Other platforms need the
                                        // KTP, selfie and signature photos, checked in that order.
                                        if(JsonFileUtil.findDetailArray(this, JsonFileUtil.readJsonFile(this, "home_internal") != null ? JsonFileUtil.readJsonFile(this, "home_internal") : homeData, "CUSTOMER").getJSONObject(0).getString("app_platform").equals("BERSAMA")){
                                            new UpgradeAccountTask().execute();
                                        } else {
                                            if (fileKtp == null){
                                                helper.showInfoDialog("Pengajuan " + upgradeOrUpdate_registered + upgradeOrUpdate_unregistered, "Silahkan lakukan foto KTP terlebih dahulu");
                                            } else if (fileSelfieKtp == null){
                                                helper.showInfoDialog("Pengajuan " + upgradeOrUpdate_registered + upgradeOrUpdate_unregistered,"Silahkan lakukan foto Selfie terlebih dahulu");
                                            } else {
                                                if (fileTtdKtp == null){
                                                    helper.showInfoDialog("Pengajuan " + upgradeOrUpdate_registered + upgradeOrUpdate_unregistered,"Silahkan lakukan foto TTD terlebih dahulu");
                                                } else {
                                                    new UpgradeAccountTask().execute();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // data home tidak terbaca, pengajuan tetap dikirim
                                        new UpgradeAccountTask().execute();
                                    }

                                    return;
                                }
                                helper.showInfoDialog("Pengajuan Upgrade", "Silahkan konfirmasi pernyataan data informasi");
                            }else{
                                helper.showInfoDialog("Pengajuan Upgrade", "Silahkan konfirmasi Syarat Penggunaan dan Kebijakan Privasi");
                            }
                        }else if(upgrade_ktp_jk.equals("Perempuan")){
                            Log.d("TDK_SESUAI", "upgrade_ktp_jk.equals(\"Perempuan\"");
                            helper.showAlertDialog("Pengajuan Upgrade", "Data yang Anda masukkan tidak sesuai");
                        }
                    }else if(jenisKelaminInput.getText().toString().equals("Perempuan")){
                        if (upgrade_ktp_jk.equals("Perempuan")){
                            regId = UUID.randomUUID().toString();
                            if (cbSyarat.isChecked()){
                                if (cbSetuju.isChecked()){

                                    try {
                                        fetchHomeData();
                                        String upgradeOrUpdate_registered = "";
                                        String upgradeOrUpdate_unregistered = "";
                                        if(JsonFileUtil.findDetailObject(this, JsonFileUtil.readJsonFile(this, "home_internal") != null ? JsonFileUtil.readJsonFile(this, "home_internal") : homeData,"MENU_BANNER", 1).getString("need_upgrade_account").equalsIgnoreCase("true")){
                                            upgradeOrUpdate_registered = "Upgrade";
                                        }else{
                                            upgradeOrUpdate_unregistered = "Update";
                                        }

                                        if(JsonFileUtil.findDetailArray(this, JsonFileUtil.readJsonFile(this, "home_internal") != null ? JsonFileUtil.readJsonFile(this, "home_internal") : homeData,"CUSTOMER").getJSONObject(0).getString("app_platform").equals("BERSAMA")){
                                            new UpgradeAccountTask().execute();
                                        } else {
                                            if (fileKtp == null){
                                                helper.showInfoDialog("Pengajuan " + upgradeOrUpdate_registered + upgradeOrUpdate_unregistered,"Silahkan lakukan foto KTP terlebih dahulu");
                                            }else if (fileSelfieKtp == null){
                                                helper.showInfoDialog("Pengajuan " + upgradeOrUpdate_registered + upgradeOrUpdate_unregistered,"Silahkan lakukan foto Selfie terlebih dahulu");
                                            }else{
                                                if (fileTtdKtp == null){
                                                    helper.showInfoDialog("Pengajuan " + upgradeOrUpdate_registered + upgradeOrUpdate_unregistered,"Silahkan lakukan foto TTD terlebih dahulu");
                                                } else{
                                                    new UpgradeAccountTask().execute();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // data home tidak terbaca, pengajuan tetap dikirim
                                        new UpgradeAccountTask().execute();
                                    }

                                    return;
                                }
                                helper.showInfoDialog("Pengajuan Upgrade", "Silahkan konfirmasi pernyataan data informasi");
                            }else{
                                helper.showInfoDialog("Pengajuan Upgrade", "Silahkan konfirmasi Syarat Penggunaan dan Kebijakan Privasi");
                            }
                        }else if(upgrade_ktp_jk.equals("Laki - Laki")){
                            Log.d("TDK_SESUAI", "upgrade_ktp_jk.equals(\"Laki - Laki\"");
                            helper.showAlertDialog("Pengajuan Upgrade", "Data yang Anda masukkan tidak sesuai");
                        }
                    }else{
                        helper.showAlertDialog("Pengajuan Upgrade", "Pilih Jenis Kelamin");
                    }
                }
            }
        }else{
            helper.showAlertDialog("Pengajuan Upgrade", "Format no KTP tidak valid");
        }
    }
}
