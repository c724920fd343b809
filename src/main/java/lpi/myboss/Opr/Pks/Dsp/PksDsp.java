/*
 * Runs a form in which a scanned QR code is decrypted into a phone number, that number is looked
 * up as a merchant, and a second request returns the display form with its solrilin list, master
 * rows and paket programs. The merchant response and the form response are cached as slot files,
 * and the list, the per-period total and the merchant fields are redrawn from those caches rather
 * than from memory. Shared state sits in the "DspPksData" prefs (photo paths, solrilin, paket,
 * CUST_NO_MERCHANT, FOTO_FORM) and in the default prefs flag "cekPks", which onResume reads to
 * rebuild the screen after a return from the picker, the camera or a restart. Three photos taken
 * through TPKamera and the master array are then sent as one multipart upload, and a success
 * clears the stored progress. Location runs apart from the form: the Google API client connects,
 * the location settings are checked, and the last known position is kept in latitude and
 * longitude.
 */
package lpi.myboss.Opr.Pks.Dsp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;

import app.solrilin.api.CircleTransform;
import lpi.myboss.Fungsi.QRScanner;
import lpi.myboss.Fungsi.QRScannerVision;
import lpi.myboss.Fungsi.TPKamera;
import lpi.myboss.R;
import app.network.HttpFormRequest;
import app.network.TpRequest;
import app.calvilor.Tipe;
import app.calvilor.TipeAdapter;
import app.slotupdate.SlotFileUpdater;
import app.util2.MerchantHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for a PKS display. It scans a merchant QR, looks up the merchant and wholesaler (solrilin),
 * lists display programs, takes three photos and uploads them. Progress is kept in the
 * "DspPksData" prefs, the "cekPks" flag and the cached slot files, so onResume can rebuild the
 * screen.
 */
public class PksDsp extends AppCompatActivity
        implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {


    /** IDENTIFY THIS CLASS */
    private static final String CLASS_NAME = "DSP_PKS";
    /**
     * The program, merchant and foto sections are shown or hidden together as the form opens or
     * closes; uploadFotoLayout holds the photo capture controls and follows the FOTO_FORM pref,
     * "SHOW" or "HIDE".
     */
    LinearLayout programLayout, merchantLayout, fotoLayout, uploadFotoLayout;
    TextView dateText, salesNameText, midText, noHpText, namaTokoText, pemilikText, solrilinText, paketText;
    Button scanButton, pilihPaketButton, showFotoButton;
    LinearLayout paketLayout;
    RecyclerView programList;
    TextView perPeriodText;

    // Data
    List<Tipe> items = new ArrayList<>();
    /**
     * Null until the first loadPrograms run, which is why every clear of items first checks it;
     * the adapter is built over the same items list, so clearing items and notifying empties the
     * visible rows.
     */
    TipeAdapter programAdapter;
    /**
     * Replaced in onCreate by the "idm" merchant value, a dash and a random UUID, giving each
     * activity instance its own id for the upload request.
     */
    String transactionId = "null";
    /**
     * sessionKey, regId and custNo are read once in onCreate; latitude and longitude stay null
     * until requestLocation or onLocationChanged receives a fix.
     */
    String sessionKey, regId, custNo, latitude, longitude;
    /**
     * Holds only the most recent dialog from showLoading; each showLoading replaces the reference,
     * so an earlier dialog must be dismissed before the next one is shown or it can no longer be
     * closed through this field.
     */
    Dialog loadingDialog;
    /**
     * Created in onCreate and used for information dialogs and for decrypting the scanned token;
     * the callbacks that use it all run after onCreate.
     */
    MerchantHelper appUtil;

    //TPKamera
    ImageView pksPhotoView, ktpPhotoView, selfiePhotoView;
    Button capturePksButton, captureKtpButton, captureSelfieButton, uploadButton;
    /**
     * Each non-null file is attached to the upload; loadPhotos rebuilds them from the paths stored
     * in DspPksData so they survive a recreated activity, and the exit dialog and a successful
     * upload set them back to null.
     */
    File pksPhotoFile, ktpPhotoFile, selfiePhotoFile;
    String pksPhotoPath, ktpPhotoPath, selfiePhotoPath;
    /**
     * Passed to TPKamera as the "sName" extra by the matching capture button.
     */
    String pksName = "ktp";
    String ktpName = "ktp";
    String selfieName = "ktp";

    /**
     * The merchant's cust_no, set by inquireMerchant or loadMerchant and also stored as
     * CUST_NO_MERCHANT; it is sent as "custNoMerchant" by both the solrilin inquiry and the
     * upload.
     */
    String custNoMerchant;

    /**
     * Each code is used both as the startActivityForResult request code and, as text, as
     * TPKamera's "sCode"; onActivityResult branches on them, so they must stay distinct from 1019
     * for the scanner, 1000 for the settings resolution and 90000 for the connection resolution.
     */
    int pksRequestCode = 1011;
    int ktpRequestCode = 1012;
    int selfieRequestCode = 1013;

    /**
     * Replaced in onCreate by the intent's "desc" extra, which is null when the extra is absent,
     * since getStringExtra returns null rather than throwing.
     */
    String sourceDesc = "NULL";
    /**
     * Copied into every Tipe row by loadPrograms through setMode; onCreate and onResume set it
     * back to "FORM".
     */
    String formMode = "FORM";

    /**
     * Stays "NULL" until a scan passes the checks in onActivityResult; that value is what
     * inquireSolrilin sends as dataScan.
     */
    String scanData = "NULL";

    /** SOLRILIN */
    String solrilinId = "-";
    /**
     * These and solrilinId start as "-" and are sent as gpWholesalerId, gpWholesalerName and
     * gpIdBundle; loadPrograms fills the id and name from SOLRILIN_ID and SOLRILIN_NAME, and
     * uploadData fills the bundle id from SOLRILIN_ID_BUNDLE.
     */
    String solrilinName = "-";
    String solrilinBundleId = "-";

    /** GOOGLE LOCATION */
    private Location currentLocation;
    /**
     * Built in requestLocationUpdates and passed to the location settings check.
     */
    LocationRequest locationRequest;
    /**
     * Assigned in onCreate right after connectLocationClient; requestLocation reads the last
     * location through it.
     */
    private FusedLocationProviderClient locationClient;
    Location lastLocation;
    /**
     * Built and connected in connectLocationClient and disconnected in onStop.
     */
    GoogleApiClient apiClient;

    /**
     * Confirming clears "cekPks" so the next onResume does not rebuild the form, resets the three
     * photo paths to the "0000" sentinel and FOTO_FORM to "HIDE", and finishes. The solrilin,
     * paket and merchant keys and the cached slot files are left as they are, and "TIDAK" keeps
     * the screen open with nothing changed.
     */
    private void showExitDialog() {
        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle("Informasi");
        alert.setMessage("Anda yakin keluar tanpa mengirim data?");
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "YA", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PksDsp.this);
                SharedPreferences.Editor editor = sp.edit();

                // apply updates the in-memory prefs at once and writes to disk in the background,
                // so a later read of "cekPks" sees false even before the write finishes.
                editor.putBoolean("cekPks", false);
                editor.apply();

                pksPhotoFile = null;
                ktpPhotoFile = null;
                selfiePhotoFile = null;

                SharedPreferences dataSP = PksDsp.this.getSharedPreferences("DspPksData", Context.MODE_PRIVATE);
                SharedPreferences.Editor dataEditor = dataSP.edit();
                // "0000" is the no-photo sentinel that loadPhotos and the upload button check
                // compare against; any other value is treated as a file path.
                dataEditor.putString("FOTO_PKS", "0000");
                dataEditor.putString("FOTO_KTP", "0000");
                dataEditor.putString("FOTO_SELFIE", "0000");
                dataEditor.putString("FOTO_FORM", "HIDE");
                dataEditor.commit();

                PksDsp.this.finish();
            }
        });
        alert.setButton(
                AlertDialog.BUTTON_NEGATIVE, "TIDAK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alert.show();
    }

    /**
     * Opens the form once a solrilin has been stored. Setting "cekPks" true lets onResume rebuild
     * the screen from the cache later, valuePerperiode in "PksDspValue" is reset to "0", and
     * loadPrograms then fills the list. That call reads "opr_pks_dsp" and the solrilin and paket
     * prefs, so those must be written before enableForm runs.
     */
    private void enableForm() {
        programLayout.setVisibility(View.VISIBLE);
        fotoLayout.setVisibility(View.VISIBLE);
        merchantLayout.setVisibility(View.VISIBLE);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean("cekPks", true);
        editor.apply();

        SharedPreferences valueSP = getSharedPreferences("PksDspValue", Context.MODE_PRIVATE);
        SharedPreferences.Editor valueEditor = valueSP.edit();
        valueEditor.putString("valuePerperiode", "0");
        valueEditor.commit();

        loadPrograms();
    }

    /**
     * Requests the form data for the merchant found by inquireMerchant. The old rows are cleared
     * first so a previous merchant's list is not shown while the request runs. custNoMerchant and
     * scanData must already be set; they are sent with the "idm" merchant number and the "tn"
     * value.
     */
    private void inquireSolrilin() {
        if (null != programAdapter) {
            items.clear();
            programAdapter.notifyDataSetChanged();
        }

        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("custNoMerchant", custNoMerchant);
        params.put("dataScan", scanData);

        TpRequest.send(
                this,
                MerchantHelper.pksFormUrl,
                params,
                MerchantHelper.getMerchantData(this, "tn"),
                "NULL",
                new TpRequest.TpResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Closed first so the loading dialog cannot stay up when parsing below
                        // throws.
                        dismissLoading();
                        try {
                            String status = response.getString("status");
                            // A status other than "OK" or "ERR" matches neither branch, so only
                            // the loading dialog is closed and the screen stays as it was.
                            if (status.equals("OK")) {
                                // All later reads in this class (loadPrograms, uploadData,
                                // openSolrilinDialog, updatePerPeriodValue) use the "opr_pks_dsp"
                                // copy. It must be written before enableForm below, because
                                // enableForm calls loadPrograms, which reads this file.
                                SlotFileUpdater.writeFile(PksDsp.this, "opr_pks_dsp", response.toString());
                                SlotFileUpdater.writeFile(PksDsp.this, "opr_pks_dsp_old", response.toString());
                                SlotFileUpdater.writeFile(PksDsp.this, "opr_pks_dsp_raw", response.toString());

                                JSONObject data = response.getJSONObject("message");

                                // Stored so loadPrograms can copy it into each row. A missing
                                // setting_general or pilih_program_manual throws JSONException,
                                // which ends this handler in the catch: the caches are already
                                // written but the form stays hidden.
                                String pilihProgramManualStr = data.getJSONObject("setting_general").getString("pilih_program_manual");
                                SharedPreferences pilihProgramManualSP = PksDsp.this.getSharedPreferences("DspPksData", Context.MODE_PRIVATE);
                                SharedPreferences.Editor pilihProgramManualEditor = pilihProgramManualSP.edit();
                                pilihProgramManualEditor.putString("PILIH_PROGRAM_MANUAL", pilihProgramManualStr);
                                pilihProgramManualEditor.commit();

                                // getString on an array returns its JSON text. That text is handed
                                // to the picker dialog as id_program when there are several
                                // solrilin.
                                String programMasterStr = data.getString("solrilin");

                                // Parsed after the text copy above; if "solrilin" is not an array
                                // this throws and the same catch ends the handler.
                                JSONArray arrSolrilin = data.getJSONArray("solrilin");

                                // Exactly one solrilin is stored and the form opens directly. Two or
                                // more open PksDspDialog to choose one. None shows an information
                                // dialog and leaves the form hidden.
                                if (arrSolrilin.length() == 1) { // Masuk ke form / slot
                                    /** SOLRILIN */
                                    JSONObject itemObject = arrSolrilin.getJSONObject(0);
                                    // getString throws when id, name or region_id is missing, so
                                    // the prefs below are written only for a complete entry.
                                    String solrilinIdStr = itemObject.getString("id");
                                    String solrilinNameStr = itemObject.getString("name");
                                    String solrilinRegionStr = itemObject.getString("region_id");

                                    SharedPreferences solrilinSP = PksDsp.this.getSharedPreferences("DspPksData", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor solrilinEditor = solrilinSP.edit();
                                    // Cleared here because this branch opens the form itself; a
                                    // leftover true would make onResume repeat enableForm's steps
                                    // on the next resume.
                                    solrilinEditor.putBoolean("SOLRILIN_DATA", false);
                                    solrilinEditor.putString("SOLRILIN_ID", solrilinIdStr);
                                    solrilinEditor.putString("SOLRILIN_NAME", solrilinNameStr);
                                    solrilinEditor.putString("SOLRILIN_REGION", solrilinRegionStr);
                                    solrilinEditor.commit();

                                    JSONArray arrPaketProgram = data.getJSONArray("paket_program");
                                    Log.d(CLASS_NAME, "PAKET " + arrPaketProgram.length());

                                    // Two or more paket programs show the paket row so one can be
                                    // chosen; with one or none it is hidden. Both branches store
                                    // PAKET_DATA true and PAKET_NAME "Pilih Paket", so
                                    // loadPrograms shows that placeholder either way; for example
                                    // a length of 1 hides the row but still resets the text.
                                    if (arrPaketProgram.length() >= 2) {
                                        paketLayout.setVisibility(View.VISIBLE);

                                        SharedPreferences paketSP = PksDsp.this.getSharedPreferences("DspPksData", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor paketEditor = paketSP.edit();
                                        paketEditor.putBoolean("PAKET_DATA", true);
                                        paketEditor.putString("PAKET_NAME", "Pilih Paket");
                                        paketEditor.commit();
                                    } else {
                                        paketLayout.setVisibility(View.GONE);

                                        SharedPreferences paketSP = PksDsp.this.getSharedPreferences("DspPksData", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor paketEditor = paketSP.edit();
                                        paketEditor.putBoolean("PAKET_DATA", true);
                                        paketEditor.putString("PAKET_NAME", "Pilih Paket");
                                        paketEditor.commit();
                                    }

                                    // Runs only after the solrilin and paket prefs above are
                                    // committed, since loadPrograms reads SOLRILIN_ID, SOLRILIN_NAME
                                    // and PAKET_NAME back from DspPksData.
                                    enableForm();
                                } else if (arrSolrilin.length() != 0) { // Buka dialog untuk memilih
                                    // The picker receives the raw JSON text of the solrilin array
                                    // as id_program. The form is not enabled here; onResume opens
                                    // it if it later finds SOLRILIN_DATA true in DspPksData.
                                    Intent i = new Intent(PksDsp.this, PksDspDialog.class);
                                    i.putExtra("tipe_data", "SOLRILIN_BUNDLE");
                                    i.putExtra("id_tipedisplay", "solrilin");
                                    i.putExtra("id_slotdisplay", "solrilin");
                                    i.putExtra("id_program", programMasterStr);
                                    i.putExtra("region", "-");
                                    PksDsp.this.startActivity(i);
                                } else { // Solrilin tidak ada
                                    // With an empty array the form stays hidden and "cekPks" is
                                    // left unchanged.
                                    appUtil.showDialog("Informasi", "Data Solrilin Tidak Terdefinisi");
                                }
                            } else if (status.equals("ERR")) {
                                // A server ERR hides the three sections, clears the rows and
                                // clears "cekPks", so a later onResume does not rebuild a form for
                                // this merchant.
                                programLayout.setVisibility(View.GONE);
                                fotoLayout.setVisibility(View.GONE);
                                merchantLayout.setVisibility(View.GONE);

                                Log.d("FORM_PKS", "status ERR : " + status);

                                if (null != programAdapter) {
                                    items.clear();
                                    programAdapter.notifyDataSetChanged();
                                }

                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean("cekPks", false);
                                editor.apply();

                                // The dialog is optional: if "message" is missing the nested catch
                                // skips it, and the hiding and flag reset above still stand.
                                try {
                                    String message = response.getString("message");
                                    appUtil.showDialog("Informasi", message);
                                } catch (Exception e) {
                                    // Lewati
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(JSONObject errorData) {
                        // All three sections are hidden and the rows cleared before the status is
                        // read, so even a malformed error body leaves the form closed. Only an ERR
                        // status clears "cekPks" and falls through to the message dialog below;
                        // any other status shows a generic toast and returns.
                        Log.d("FORM_PKS", "errorData inquiry " + errorData.toString());
                        dismissLoading();
                        try {
                            programLayout.setVisibility(View.GONE);
                            fotoLayout.setVisibility(View.GONE);
                            merchantLayout.setVisibility(View.GONE);

                            if (null != programAdapter) {
                                items.clear();
                                programAdapter.notifyDataSetChanged();
                            }

                            String status = errorData.getString("status");
                            if (status.equals("ERR")) {
                                if (null != programAdapter) {
                                    items.clear();
                                    programAdapter.notifyDataSetChanged();
                                }

                                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean("cekPks", false);
                                editor.apply();
                            } else {
                                Toast.makeText(PksDsp.this, "Error with code ###", Toast.LENGTH_LONG).show();
                                return;
                            }
                        } catch (JSONException e) {
                            // Reached when "status" is missing; optString yields an empty string
                            // when "message" is absent too, so the toast may be blank.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), errorData.optString("message"), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Reached only after an ERR status, since the other paths return first.
                        try {
                            String message = errorData.getString("message");
                            appUtil.showDialog("Informasi", message);
                        } catch (Exception e) {
                            // Lewati
                        }
                    }
                });
    }

    /**
     * Reads the device's last known position. If neither fine nor coarse location is granted, it
     * asks for fine location with request code 101, and onRequestPermissionsResult calls back here
     * once that is granted; below Android M no request is made. With a permission, the last
     * location is read once, and a null result leaves latitude and longitude unchanged.
     */
    private void requestLocation() {
        // Request permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            }
        } else {
            locationClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    // "0,0" only feeds the log line when no fix is available; the fields
                    // themselves are not touched in that case.
                    String latLong = "0,0";
                    if (task.isSuccessful() && task.getResult() != null) {
                        currentLocation = task.getResult();
                        latitude = String.valueOf(currentLocation.getLatitude());
                        longitude = String.valueOf(currentLocation.getLongitude());
                        latLong = latitude + "," + longitude;
                    } else {
                        Log.e("LOKASI", "no location detected");
                        Log.w("LOKASI", "getLastLocation:exception", task.getException());
                    }
                    Log.d("LOKASI", latLong);
                }
            });
        }
    }

    /**
     * Swallows any exception, such as the NullPointerException when showLoading has never run or
     * an error from a dialog whose window is already gone, so every callback path can call it.
     */
    private void dismissLoading() {
        try {
            loadingDialog.dismiss();
        } catch (Exception e) {
            // Lewati
        }
    }

    /**
     * Looks up the merchant for a phone number in 62 form, as built in onActivityResult. On OK the
     * response is cached in "opr_pks_dsp_merchant" for loadMerchant, the merchant fields are
     * filled, and inquireSolrilin is chained, so the solrilin request depends on this one
     * succeeding. The request carries stored merchant values from MerchantHelper plus noHp, a
     * fixed data_scan of "nom2m" and a fixed appVersion.
     */
    private void inquireMerchant(final String noHp) {
        showLoading();
        HashMap<String, String> params = new HashMap<>();
        params.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        params.put("custNoHp", MerchantHelper.getMerchantData(this, "nh"));
        params.put("custImei", MerchantHelper.getMerchantData(this, "imei"));
        params.put("guid", MerchantHelper.getUniqueId(this, "-"));
        params.put("custPin", MerchantHelper.getMerchantData(this, "pn"));

        params.put("noHp", noHp);
        params.put("data_scan", "nom2m");
        params.put("appVersion", "3.0.250219.0");

        TpRequest.send(
                this,
                MerchantHelper.rekeningMobileUrl,
                params,
                MerchantHelper.getMerchantData(this, "tn"),
                "NULL",
                new TpRequest.TpResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Dismissed before inquireSolrilin calls showLoading again. loadingDialog
                        // holds only the latest dialog, so the earlier one has to be closed while
                        // it is still referenced.
                        dismissLoading();
                        try {
                            String status = response.getString("status");
                            if (status.equals("OK")) {
                                // Hidden while the solrilin request runs; enableForm or onResume
                                // shows it again.
                                merchantLayout.setVisibility(View.GONE);
                                JSONObject data = response.getJSONObject("message");
                                String custName = data.getString("cust_name");
                                String custNoHp = data.getString("cust_no_hp");
                                String custNo = data.getString("cust_no");
                                String custFotoProfile = data.getString("cust_foto_profile");
                                String custNamaToko = data.getString("cust_nama_toko");

                                // custNoMerchant must be set before inquireSolrilin below, which
                                // sends it as "custNoMerchant".
                                custNoMerchant = custNo;
                                SharedPreferences sp = PksDsp.this.getSharedPreferences("DspPksData", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("CUST_NO_MERCHANT", custNoMerchant);
                                editor.commit();

                                // Drops the first two characters and puts "0" in front, for
                                // example "62812345" becomes "0812345"; cust_no_hp is taken to be
                                // at least two characters long.
                                String phone = custNoHp.substring(2, custNoHp.length());
                                custNoHp = "0" + phone;

                                MerchantHelper.resetSessionData(PksDsp.this, "idmp", custNo);

                                midText.setText(custNoMerchant);
                                noHpText.setText(custNoHp);
                                namaTokoText.setText(custNamaToko);
                                pemilikText.setText(custName);

                                SlotFileUpdater.writeFile(PksDsp.this, "opr_pks_dsp_merchant", response.toString());

                                // Called last, after custNoMerchant is set and the merchant cache
                                // is written, since the solrilin request sends that number.
                                inquireSolrilin();
                            } else if (status.equals("ERR")) {
                                // INVISIBLE rather than GONE keeps the sections' space in the
                                // layout. On ERR the message is read as a JSON array of errors; a
                                // non-array message throws and ends in the catch with no dialog.
                                merchantLayout.setVisibility(View.INVISIBLE);
                                programLayout.setVisibility(View.INVISIBLE);
                                fotoLayout.setVisibility(View.INVISIBLE);

                                JSONArray errorArr = response.getJSONArray("message");
                                MerchantHelper helper = new MerchantHelper(PksDsp.this);
                                helper.showErrorArray(errorArr);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(JSONObject errorData) {
                        // In an error body, a message containing "[" is parsed as a JSON array and
                        // shown through showErrorArray, and any other message is toasted as text.
                        // A message with "[" that is not valid array text throws, and the catch
                        // toasts the raw message instead. Only the merchant section is hidden
                        // here.
                        Log.d("RES_SFA", "errorData inquiry " + errorData.toString());
                        dismissLoading();
                        try {
                            merchantLayout.setVisibility(View.INVISIBLE);

                            String status = errorData.getString("status");
                            if (status.equals("ERR")) {
                                String message = errorData.getString("message");
                                boolean isError = message.contains("[");
                                if (isError) {
                                    JSONArray errorArr = new JSONArray(message);
                                    MerchantHelper helper = new MerchantHelper(PksDsp.this);
                                    helper.showErrorArray(errorArr);
                                } else {
                                    Toast.makeText(PksDsp.this, message, Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(PksDsp.this, "Error with code ###", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                            Toast.makeText(getApplicationContext(), errorData.optString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Redraws the photo previews from the paths in DspPksData. For each path other than "0000",
     * the File field is rebuilt from it and Picasso loads it into its circular preview, falling
     * back to ic_shortcut_image on error. The upload section is made visible whenever this runs,
     * and the upload button appears once a selfie path is stored.
     */
    private void loadPhotos() {
        SharedPreferences sp;

        sp = PksDsp.this.getSharedPreferences("DspPksData", Context.MODE_PRIVATE);
        String fotoPks = sp.getString("FOTO_PKS", "0000");
        String fotoKtp = sp.getString("FOTO_KTP", "0000");
        String fotoSelfie = sp.getString("FOTO_SELFIE", "0000");
        String form = sp.getString("FOTO_FORM", "HIDE");

        uploadFotoLayout.setVisibility(View.VISIBLE);
        Log.d("LOADGAMBAR", "FOTO_PKS " + fotoPks + " FOTO_KTP " + fotoKtp + " FOTO_SELFIE " + fotoSelfie);
        if (fotoPks.equals("0000")) {
            Log.d("LOADGAMBAR", "FOTO_PKS " + fotoPks);
        } else {
            Log.d("LOADGAMBAR", "FOTO_PKS " + fotoPks);
            // Rebuilding the File from the stored path restores the field after the activity is
            // recreated, so the upload still attaches this photo.
            pksPhotoFile = new File(fotoPks);
            Picasso.get().load(pksPhotoFile).transform(new CircleTransform()).error(R.drawable.ic_shortcut_image).into(pksPhotoView);
        }

        if (fotoKtp.equals("0000")) {
            Log.d("LOADGAMBAR", "FOTO_KTP " + fotoKtp);
        } else {
            Log.d("LOADGAMBAR", "FOTO_KTP " + fotoKtp);
            ktpPhotoFile = new File(fotoKtp);
            Picasso.get().load(ktpPhotoFile).transform(new CircleTransform()).error(R.drawable.ic_shortcut_image).into(ktpPhotoView);
        }

        if (fotoSelfie.equals("0000")) {
            Log.d("LOADGAMBAR", "FOTO_SELFIE " + fotoSelfie);
        } else {
            Log.d("LOADGAMBAR", "FOTO_SELFIE " + fotoSelfie);
            selfiePhotoFile = new File(fotoSelfie);
            Picasso.get().load(selfiePhotoFile).transform(new CircleTransform()).error(R.drawable.ic_shortcut_image).into(selfiePhotoView);

            // Shown on the selfie alone; the upload click handler still checks that all three
            // paths are set.
            uploadButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built by uploadData just before the task starts and read in doInBackground as "dataFormPks".
     */
    String uploadJson;

    /**
     * Builds the upload payload from the cached form response and starts UploadDataTask. The
     * payload has the shape {"status":"OK","timestamp":...,"message":{"master":[...]}} with the
     * master array as currently stored in "opr_pks_dsp". A missing "message", "master" or
     * "program" key throws and the catch swallows it, so nothing is sent and no message is shown.
     */
    private void uploadData() {
        JSONObject responseObject = SlotFileUpdater.readJsonFile(PksDsp.this, "opr_pks_dsp");

        try {
            if (null != programAdapter) {
                items.clear();
                programAdapter.notifyDataSetChanged();
            }

            JSONObject data = responseObject.getJSONObject("message");

            JSONArray arrMaster = data.getJSONArray("master");
            JSONArray arrProgram = data.getJSONArray("program");

            JSONObject dataSend = new JSONObject();
            dataSend.put("status", "OK");
            dataSend.put("timestamp", "220221170604");

            JSONObject message = new JSONObject();
            message.put("master", arrMaster);

            dataSend.put("message", message);

            uploadJson = String.valueOf(dataSend);

            SharedPreferences solrilinSP = PksDsp.this.getSharedPreferences("DspPksData", Context.MODE_PRIVATE);
            // SOLRILIN_ID_BUNDLE is read only here. "-" is sent when it was never stored.
            solrilinBundleId = solrilinSP.getString("SOLRILIN_ID_BUNDLE", "-");

            Log.d("DATA_UPLOAD", uploadJson);

            // execute runs doInBackground on a background thread while onPreExecute and
            // onPostExecute run on the main thread, so views are touched only in those two.
            new UploadDataTask().execute();
        } catch (Exception e) {
            // Lewati
        }
    }

    /**
     * Builds the program list from the cached "opr_pks_dsp" response. Each master entry whose
     * mb_pilih reads as "true" becomes a Tipe row; getString turns a JSON boolean true into "true"
     * as well, so both forms match. An entry missing any of its six keys is skipped by the inner
     * catch. The solrilin label and paket text are then set from DspPksData.
     */
    private void loadPrograms() {
        int x = 0;

        SharedPreferences pilihProgramManualSP = PksDsp.this.getSharedPreferences("DspPksData", Context.MODE_PRIVATE);
        String pilihProgramManualStr = pilihProgramManualSP.getString("PILIH_PROGRAM_MANUAL", "0");

        JSONObject responseObject = SlotFileUpdater.readJsonFile(PksDsp.this, "opr_pks_dsp");
        try {
            if (null != programAdapter) {
                // Clearing first keeps repeated calls, from enableForm, onResume and the
                // SOLRILIN_DATA branch, from piling up duplicate rows.
                items.clear();
                programAdapter.notifyDataSetChanged();
            }

            JSONObject data = responseObject.getJSONObject("message");

            JSONArray arrMaster = data.getJSONArray("master");

            int mstTotal = arrMaster.length();
            String nm_tipedisplay;
            String mb_pilih;
            String id_tipedisplay;
            String id_slotdisplay_size;
            String nm_ukuran_display;
            String slot_data;
            for (int i = 0; i < arrMaster.length(); i++) {
                try {
                    JSONObject jsonObject = arrMaster.getJSONObject(i);

                    id_tipedisplay = jsonObject.getString("id_tipedisplay");
                    nm_tipedisplay = jsonObject.getString("nm_tipedisplay");
                    mb_pilih = jsonObject.getString("mb_pilih");
                    id_slotdisplay_size = jsonObject.getString("id_size");
                    nm_ukuran_display = jsonObject.getString("nm_size");
                    slot_data = jsonObject.getString("slot");

                    // x counts the selected entries; it is compared with the master length below
                    // to decide on the extra row.
                    if (mb_pilih.equals("true")) {
                        x++;
                        Tipe items_model = new Tipe();
                        items_model.setTipeId(id_tipedisplay);
                        items_model.setTipeName(nm_tipedisplay);
                        items_model.setEnabled(mb_pilih);
                        items_model.setSlot(id_slotdisplay_size);
                        items_model.setSizeName(nm_ukuran_display);
                        items_model.setSlotData(slot_data);
                        items_model.setMode(formMode);
                        items_model.setPilihProgramManual(pilihProgramManualStr);

                        items.add(items_model);
                    }
                } catch (Exception e) {
                    // Lewati
                }
            }

            // ini untuk tombol tambah
            if (x < mstTotal) {
                // While some master entries are unselected, an extra "Tambah" row with "101" in
                // each id field goes at the end; for example 5 entries with 3 selected give 3 rows
                // plus "Tambah", and 5 of 5 give no extra row. Entries skipped by the catch also
                // count as unselected, because mstTotal counts every entry.
                Log.d("DATA", "x < mst_total : " + x + " " + mstTotal);
                Tipe items_model = new Tipe();
                items_model.setTipeId("101");
                items_model.setTipeName("Tambah");
                items_model.setEnabled("true");
                items_model.setSlot("101");
                items_model.setSizeName("101");
                items_model.setSlotData("101");
                items_model.setMode(formMode);
                items_model.setPilihProgramManual(pilihProgramManualStr);

                items.add(items_model);
            } else {
                Log.d("DATA", "x >= mst_total : " + x + " " + mstTotal);
            }

            // A new layout manager and adapter are set on each call; programAdapter then refers to
            // the adapter over the shared items list.
            programList.setLayoutManager(new LinearLayoutManager(this));
            programAdapter = new TipeAdapter(items);
            programList.setAdapter(programAdapter);

            /** SOLRILIN */
            SharedPreferences solrilinSP = PksDsp.this.getSharedPreferences("DspPksData", Context.MODE_PRIVATE);
            // With nothing stored the label reads "- | -".
            String solrilinIdStr = solrilinSP.getString("SOLRILIN_ID", "-");
            String solrilinNameStr = solrilinSP.getString("SOLRILIN_NAME", "-");
            String solrilinRegionStr = solrilinSP.getString("SOLRILIN_REGION", "-");

            Boolean paketDataBool = solrilinSP.getBoolean("PAKET_DATA", false);
            String paketName = solrilinSP.getString("PAKET_NAME", "Pilih Paket");

            Log.d("PAKET", paketName);
            solrilinId = solrilinIdStr;
            solrilinName = solrilinNameStr;
            solrilinText.setText(solrilinIdStr + " | " + solrilinNameStr);

            // When PAKET_DATA is false, paketText keeps whatever it showed before.
            if (paketDataBool) {
                Log.d("PAKET", "PAKET_NAME SHOW " + paketName);
                paketText.setText(paketName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ngisi data merchant
    private void loadMerchant() {
        // Restores the merchant section from the cache written by inquireMerchant, with no network
        // call. It repeats that method's parsing and phone conversion and writes CUST_NO_MERCHANT
        // again, so custNoMerchant is set before any later upload. If the cache lacks a field, the
        // section is shown with its texts left unchanged.
        JSONObject sourceObject = SlotFileUpdater.readJsonFile(PksDsp.this, "opr_pks_dsp_merchant");
        try {
            merchantLayout.setVisibility(View.VISIBLE);

            JSONObject data = sourceObject.getJSONObject("message");
            String custName = data.getString("cust_name");
            String custNoHp = data.getString("cust_no_hp");
            String custNo = data.getString("cust_no");
            String custFotoProfile = data.getString("cust_foto_profile");
            String custNamaToko = data.getString("cust_nama_toko");

            custNoMerchant = custNo;
            SharedPreferences sp = PksDsp.this.getSharedPreferences("DspPksData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("CUST_NO_MERCHANT", custNoMerchant);
            editor.commit();

            String phone = custNoHp.substring(2, custNoHp.length());
            custNoHp = "0" + phone;

            MerchantHelper.resetSessionData(PksDsp.this, "idmp", custNo);
            midText.setText(custNoMerchant);
            noHpText.setText(custNoHp);
            namaTokoText.setText(custNamaToko);
            pemilikText.setText(custName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens the solrilin picker from the cached response. If anything is missing, nothing opens.
     */
    private void openSolrilinDialog() {
        JSONObject responseObject = SlotFileUpdater.readJsonFile(PksDsp.this, "opr_pks_dsp");
        try {
            JSONObject data = responseObject.getJSONObject("message");

            // Same extras as the multi-solrilin branch of inquireSolrilin, so the picker receives
            // the same input whether opened from there or from a tap on the solrilin label.
            String programMasterStr = data.getString("solrilin");

            Intent i = new Intent(PksDsp.this, PksDspDialog.class);
            i.putExtra("tipe_data", "SOLRILIN_BUNDLE");
            i.putExtra("id_tipedisplay", "solrilin");
            i.putExtra("id_slotdisplay", "solrilin");
            i.putExtra("id_program", programMasterStr);
            i.putExtra("region", "-");
            PksDsp.this.startActivity(i);
        } catch (Exception e) {
            // Lewati
        }
    }

    // Buka dialog paket
    private void openPaketDialog() {
        // Opens the paket picker for the stored solrilin's region, with the literal
        // "PAKET_PROGRAM" as id_program. This screen reads the paket name back from PAKET_NAME in
        // loadPrograms.
        SharedPreferences solrilinSP = PksDsp.this.getSharedPreferences("DspPksData", Context.MODE_PRIVATE);
        // "-" is passed as region when no solrilin has been stored yet.
        String solrilinRegionStr = solrilinSP.getString("SOLRILIN_REGION", "-");

        Intent i = new Intent(PksDsp.this, PksDspDialog.class);
        i.putExtra("tipe_data", "PAKET_PROGRAM");
        i.putExtra("id_tipedisplay", "paket");
        i.putExtra("id_slotdisplay", "paket");
        i.putExtra("id_program", "PAKET_PROGRAM");
        i.putExtra("region", solrilinRegionStr);
        PksDsp.this.startActivity(i);
    }

    // ngupdate tulisan perperiode
    private void updatePerPeriodValue() {
        // Sums mb_value_perpriode over every slot whose mb_pilih is "true" inside a master entry
        // whose own mb_pilih is "true", shows the total through formatRupiah and hides the photo
        // button while it is zero. For example, one selected entry with slots valued 50000
        // (selected) and 20000 (not selected), plus an unselected entry, gives 50000.
        JSONObject responseObject = SlotFileUpdater.readJsonFile(PksDsp.this, "opr_pks_dsp");

        try {
            JSONObject data = responseObject.getJSONObject("message");
            JSONArray arr_mst = data.getJSONArray("master");

            String data_nm_tipedisplay, data_mb_pilih, data_slot, data_id_slotdisplay, data_mb_value_perpriode, nilaiPeriode;
            int valuePerPeriod = 0;

            Log.d("SLOT_DATA", "arr_mst.length() " + arr_mst.length());
            for (int i = 0; i < arr_mst.length(); i++) {
                try {

                    JSONObject jsonObject = arr_mst.getJSONObject(i);
                    data_nm_tipedisplay = jsonObject.getString("nm_tipedisplay");
                    data_mb_pilih = jsonObject.getString("mb_pilih");
                    data_slot = jsonObject.getString("slot");

                    // aksi slot
                    if (data_mb_pilih.equals("true")) {
                        try {
                            // "slot" may be a nested array or a string holding array text;
                            // getString returns JSON text in both cases, so parsing it again
                            // yields the array.
                            JSONArray arr_slot = new JSONArray(data_slot);
                            Log.d("SLOT_DATA", "arr_slot.length() " + arr_slot.length());
                            for (int x = 0; x < arr_slot.length(); x++) {
                                try {

                                    JSONObject jsonObj = arr_slot.getJSONObject(x);
                                    data_id_slotdisplay = jsonObj.getString("id_slotdisplay");
                                    // The master-level flag variable is reused for the slot's own
                                    // flag once the outer check has passed.
                                    data_mb_pilih = jsonObj.getString("mb_pilih");
                                    data_mb_value_perpriode = jsonObj.getString("mb_value_perpriode");

                                    if (data_mb_pilih.equals("true")) {
                                        Log.d("SLOT_DATA", "nm_tipedisplay " + data_nm_tipedisplay + " data_id_slotdisplay " + data_id_slotdisplay + " true data_mb_pilih " + data_mb_pilih);
                                        // Values are parsed as int; a non-numeric value or one
                                        // beyond int range fails parseInt and only that slot is
                                        // skipped.
                                        valuePerPeriod = valuePerPeriod + Integer.parseInt(data_mb_value_perpriode);
                                        nilaiPeriode = String.valueOf(valuePerPeriod);
                                        Log.d("SLOT_DATA", "nilaiPeriode " + nilaiPeriode);
                                    } else {
                                        Log.d("SLOT_DATA", "nm_tipedisplay " + data_nm_tipedisplay + " data_id_slotdisplay " + data_id_slotdisplay + " false data_mb_pilih " + data_mb_pilih);
                                    }
                                } catch (Exception e) {
                                    // Lewati
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Lewati
                }
            }

            perPeriodText.setText(MerchantHelper.formatRupiah(String.valueOf(valuePerPeriod)));

            // Comparing the text with "0" is the same test as a zero total; any selected non-zero
            // value makes the photo button appear.
            if (String.valueOf(valuePerPeriod).equals("0")) {
                showFotoButton.setVisibility(View.GONE);
            } else {
                showFotoButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Lewati
        }
    }

    /**
     * Back goes through the exit dialog rather than closing at once, so the stored progress is
     * cleared only when the user confirms.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    /**
     * Each call inflates a new loading dialog that back and outside touches cannot cancel, so
     * dismissLoading is the only way it closes; each path after a showLoading must reach
     * dismissLoading.
     */
    private void showLoading() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(dialogView);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Shows the photo instructions first and opens TPKamera only on OK. The request code goes both
     * as the startActivityForResult code and as the "sCode" text, with "FALSE" for sFrontBack and
     * sCrop; the result comes back to onActivityResult under the same code.
     */
    private void openCameraDialog(int requestCode, String title, String message, String name) {
        String code = String.valueOf(requestCode);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.reg_info, null);
        builder.setView(view);
        builder.setCancelable(true);
        builder.setTitle(title);

        TextView messageText = (TextView) view.findViewById(R.id.textView16);
        messageText.setText(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                Intent i = new Intent(PksDsp.this, TPKamera.class);
                i.putExtra("sCode", code);
                i.putExtra("sName", name);
                i.putExtra("sFrontBack", "FALSE");
                i.putExtra("sCrop", "FALSE");

                PksDsp.this.startActivityForResult(i, requestCode);
            }
        });

        builder.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    // location
    private void connectLocationClient() {
        // connect is asynchronous: onConnected or onConnectionFailed follows later, and
        // onConnected starts the settings check.
        apiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        if (apiClient != null) {
            apiClient.connect();
        } else {
            Log.i("GLOKASI", "Not Connected!");
        }
    }

    /**
     * Checks the device location settings against a high-accuracy request with a 10 second
     * interval and a 1 second fastest interval. SUCCESS reads the last location through
     * requestLocation, RESOLUTION_REQUIRED opens the system resolution dialog under request code
     * 1000, and SETTINGS_CHANGE_UNAVAILABLE does nothing.
     */
    public void requestLocationUpdates() {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        requestLocation();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(PksDsp.this, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Lewati
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        //can not handle the error
                        break;
                }
            }
        });
    }

    /**
     * Handles the scanner and the three camera captures. A null data Intent is ignored for every
     * code, so a cancelled scan or capture that returns no Intent changes nothing. Scanner results
     * under 1019 are decrypted and checked before a merchant lookup; camera results store the
     * photo path and redraw the previews.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("RESULT", "requestCode " + requestCode + " resultCode " + resultCode);

        if (data != null) {
            Log.d("RESULT", "if(null!=data)");
            if (requestCode == 1019) {
                if (data != null) {
                    String newString = data.getStringExtra("token");
                    Log.d("MISIFOTO", "token " + newString);

                    // decryptPhoneNumber with "2" turns the scanned token into text; a result
                    // containing "/" is rejected whatever its content, with the dialog numbered
                    // [1], [2] or [3] by how many slashes it has.
                    String a = appUtil.decryptPhoneNumber(newString, "2");
                    Log.d("MISIFOTO", "In Activity MerchantProfile Decrypt Result : " + a + " <=== Hasil dekripsi no hp dgn penyisipan angka");

                    if (a.contains("/")) {
                        Log.d("MISIFOTO", "data_string.contains(\"/\")");

                        // Counts slashes as the length lost by removing them; for example "a/b/c"
                        // has length 5 and "abc" length 3, so the count is 2.
                        int count = a.length() - a.replaceAll("/", "").length();

                        if (count == 2) {
                            StringTokenizer tokens = new StringTokenizer(a, "/");

                            // The tokens are read past and not kept; both slash cases end in the
                            // same rejection dialog apart from its number.
                            if (tokens.hasMoreTokens()) tokens.nextToken();
                            if (tokens.hasMoreTokens()) tokens.nextToken();
                            if (tokens.hasMoreTokens()) tokens.nextToken();

                            Log.d("MISIFOTO", "NOMOR HP " + a);
                            appUtil.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [1]");

                            Log.d("MISIFOTO", "data_string count == 2");
                        } else if (count == 1) {
                            StringTokenizer tokens = new StringTokenizer(a, "/");

                            if (tokens.hasMoreTokens()) tokens.nextToken();
                            if (tokens.hasMoreTokens()) tokens.nextToken();

                            Log.d("MISIFOTO", "NOMOR HP " + a);
                            appUtil.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [2]");

                            Log.d("MISIFOTO", "data_string count == 1");
                        } else {
                            Log.d("MISIFOTO", "NOMOR HP " + a);
                            appUtil.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [3]");

                            Log.d("MISIFOTO", "data_string count == err");
                        }
                    } else {
                        // Without "/" the text must be longer than 8 characters to be accepted;
                        // eight or fewer gets the dialog numbered [4].
                        if (a.length() > 8) {
                            Log.d("MISIFOTO", "NOMOR HP " + a);
                            Log.d("MISIFOTO", "data_string not contains(\"/\")");

                            try {
                                // scanData keeps the whole decrypted string, not just the phone.
                                // inquireSolrilin later sends it as "dataScan".
                                scanData = a;

                                // The first "|" token is the phone number; text with no "|" yields
                                // the whole string, and text made only of "|" throws
                                // NoSuchElementException, which the catch logs.
                                StringTokenizer tokens = new StringTokenizer(a, "|");
                                String custNoHp = tokens.nextToken();

                                String phone = custNoHp;
                                Log.d("MISIFOTO", "NOMOR HP SAJA " + phone);
                                noHpText.setText(custNoHp);

                                // The number must start with "0", which is swapped for "62":
                                // "0812345" becomes "62812345" before inquireMerchant. Any other
                                // first digit shows a toast and no lookup runs, though noHpText
                                // already shows the scanned number.
                                String temp = phone.substring(1, phone.length());
                                String phone_begin = phone.substring(0, 1);
                                String phone_result = "62" + temp;

                                if (phone_begin.equals("0")) {
                                    inquireMerchant(phone_result);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Format nomor HP tidak valid.", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Log.d("MISIFOTO", "ERR SCAN Exception");
                            }
                        } else {
                            Log.d("MISIFOTO", "Lewati tidak lebih 8");
                            appUtil.showDialog("Informasi", "Mohon maaf QR Code tidak terverifikasi [4]");
                        }
                    }
                }
            } else if (requestCode == pksRequestCode) {
                try {
                    if (data != null) {
                        Log.d("FOTO", "TPKAMERA data != null");

                        // A missing "file" extra gives null, and new File(null) throws
                        // NullPointerException, which the catch logs; then nothing is stored and
                        // the previews are not redrawn.
                        String pksPath = data.getStringExtra("file");
                        String code = data.getStringExtra("code");
                        Log.d("FOTO", "TPKAMERA file " + pksPath);

                        // Keeps the same text as FOTO_PKS; the upload attaches the File field, not
                        // this string.
                        pksPhotoPath = pksPath;
                        pksPhotoFile = new File(pksPath);

                        SharedPreferences sp = PksDsp.this.getSharedPreferences("DspPksData", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        // The path is persisted before loadPhotos, which reads it back from
                        // DspPksData rather than from the field.
                        editor.putString("FOTO_PKS", pksPath);
                        editor.commit();

                        loadPhotos();
                    } else {
                        Log.d("FOTO", "TPKAMERA data == null");
                    }
                } catch (Exception e) {
                    Log.d("FOTO", "TPKAMERA ERR " + e.toString());
                }
            } else if (requestCode == ktpRequestCode) {
                try {
                    if (data != null) {
                        Log.d("FOTO", "TPKAMERA data != null");

                        String ktpPath = data.getStringExtra("file");
                        String code = data.getStringExtra("code");
                        Log.d("FOTO", "TPKAMERA file " + ktpPath);

                        ktpPhotoPath = ktpPath;
                        ktpPhotoFile = new File(ktpPath);

                        SharedPreferences sp = PksDsp.this.getSharedPreferences("DspPksData", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("FOTO_KTP", ktpPath);
                        editor.commit();

                        loadPhotos();
                    } else {
                        Log.d("FOTO", "TPKAMERA data == null");
                    }
                } catch (Exception e) {
                    Log.d("FOTO", "TPKAMERA ERR " + e.toString());
                }
            } else if (requestCode == selfieRequestCode) {
                try {
                    if (data != null) {
                        Log.d("FOTO", "TPKAMERA data != null");

                        String selfiePath = data.getStringExtra("file");
                        String code = data.getStringExtra("code");
                        Log.d("FOTO", "TPKAMERA file " + selfiePath);

                        selfiePhotoPath = selfiePath;
                        selfiePhotoFile = new File(selfiePath);

                        SharedPreferences sp = PksDsp.this.getSharedPreferences("DspPksData", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("FOTO_SELFIE", selfiePath);
                        editor.commit();
                        // The selfie result shows the upload button directly as well as through
                        // loadPhotos.
                        uploadButton.setVisibility(View.VISIBLE);

                        loadPhotos();
                    } else {
                        Log.d("FOTO", "TPKAMERA data == null");
                    }
                } catch (Exception e) {
                    Log.d("FOTO", "TPKAMERA ERR " + e.toString());
                }
            }
        }
    }

    /** GAMBAR */
    private class UploadDataTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LayoutInflater inflater = LayoutInflater.from(PksDsp.this);

            // onPreExecute runs on the main thread before doInBackground, so the loading dialog is
            // up for the whole upload.
            showLoading();
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends a multipart form built from the fields set by uploadData and loadPrograms:
            // regID, the "idm" number, custNoMerchant, the payload, the solrilin id, name and
            // bundle id, and a file part for each photo field that is not null. transactionId and
            // the "tn" value go to HttpFormRequest itself.
            String result = null;
            String urlString = MerchantHelper.replaceBaseUrl(PksDsp.this, MerchantHelper.pksUploadUrl);
            try {
                HttpFormRequest httpForm = new HttpFormRequest(urlString, transactionId, MerchantHelper.getMerchantData(PksDsp.this, "tn"), true);
                httpForm.addFormField("regID", MerchantHelper.getFcmRegId(PksDsp.this));
                httpForm.addFormField("custNo", (MerchantHelper.getMerchantData(PksDsp.this, "idm")));
                httpForm.addFormField("custNoMerchant", custNoMerchant);
                httpForm.addFormField("dataFormPks", uploadJson);

                httpForm.addFormField("gpWholesalerId", solrilinId);
                httpForm.addFormField("gpWholesalerName", solrilinName);
                httpForm.addFormField("gpIdBundle", solrilinBundleId);

                if (pksPhotoFile != null) {
                    httpForm.addFilePart("imgPks", pksPhotoFile);
                }

                if (ktpPhotoFile != null) {
                    httpForm.addFilePart("imgKtp", ktpPhotoFile);
                }

                if (selfiePhotoFile != null) {
                    httpForm.addFilePart("imgPksSelfie", selfiePhotoFile);
                }
                // On IOException result stays null. onPostExecute then fails to parse it and
                // shows a send failure message.
                result = httpForm.finish();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Closes the loading dialog before any result handling, so it closes even when parsing
            // fails.
            dismissLoading();

            JSONObject jobject = null;
            try {
                jobject = new JSONObject(s);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // no usable response
            if (jobject == null) {
                appUtil.showDialog("Informasi", "Data gagal dikirim, silahkan coba lagi");
                return;
            }

            try {
                // Both status and message must be present; if either is missing the JSONException
                // is only printed and no dialog appears.
                String status = jobject.getString("status");
                String message = jobject.getString("message");

                // Success clears the stored progress: "cekPks", the photo fields and paths,
                // FOTO_FORM and the paket placeholder, so a later start begins with a blank form.
                // The server's message is then shown.
                if (status.equals("OK")) {
                    Log.d("UPLOAD_DATA", "status OK");
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PksDsp.this);
                    SharedPreferences.Editor editor = sp.edit();

                    editor.putBoolean("cekPks", false);
                    editor.apply();

                    pksPhotoFile = null;
                    ktpPhotoFile = null;
                    selfiePhotoFile = null;
                    uploadButton.setVisibility(View.VISIBLE);

                    SharedPreferences dataSP = PksDsp.this.getSharedPreferences("DspPksData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor dataEditor = dataSP.edit();
                    dataEditor.putString("FOTO_PKS", "0000");
                    dataEditor.putString("FOTO_KTP", "0000");
                    dataEditor.putString("FOTO_SELFIE", "0000");
                    dataEditor.putString("FOTO_FORM", "HIDE");
                    dataEditor.commit();

                    // The same DspPksData file as dataSP, edited through a second editor.
                    SharedPreferences pilihProgramSP = PksDsp.this.getSharedPreferences("DspPksData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor pilihProgramEditor = pilihProgramSP.edit();
                    pilihProgramEditor.putBoolean("PAKET_DATA", true);
                    pilihProgramEditor.putString("PAKET_NAME", "Pilih Paket");
                    pilihProgramEditor.commit();

                    AlertDialog alert = new AlertDialog.Builder(PksDsp.this).create();
                    alert.setTitle("Informasi");
                    alert.setMessage(message);
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.d("UPLOAD_DATA", "FINIHS");
                            // The activity closes only from this button, after the progress above
                            // is already cleared.
                            PksDsp.this.finish();
                        }
                    });
                    alert.show();
                } else {
                    // Any status other than "OK" keeps the form and its stored photos, so the user
                    // can retry after reading the server's message.
                    Log.d("UPLOAD_DATA", "status ERR");
                    Log.d("UPLOAD_DATA", "NO OK");
                    appUtil.showDialog("Informasi", message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sets up views, listeners and the location client. connect in connectLocationClient returns
     * before the connection is made, and locationClient is assigned right after it, before
     * requestLocation needs it. The form sections are not opened here; onResume, which follows
     * onCreate, decides that from "cekPks".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // firebase analytics
        FirebaseAnalytics firebaseAnalytics;
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.pks_dsp_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Form PKS Display");
        setSupportActionBar(toolbar);

        connectLocationClient();
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        // A random UUID after the "idm" number makes the id differ for each activity instance.
        transactionId = MerchantHelper.getMerchantData(this, "idm") + "-" + UUID.randomUUID().toString();

        this.appUtil = new MerchantHelper(this);
        formMode = "FORM";
        try {
            Intent i = getIntent();
            sourceDesc = i.getStringExtra("desc");
            Log.d("DATA_S", "desc " + sourceDesc);
        } catch (Exception e) {
            sourceDesc = "NULL";
        }
        sessionKey = MerchantHelper.getMerchantData(this, "tn");
        try {
            regId = MerchantHelper.getFcmRegId(PksDsp.this);
        } catch (Exception e) {
            regId = MerchantHelper.getFcmRegId(PksDsp.this);
        }
        custNo = MerchantHelper.getMerchantData(this, "idm");

        merchantLayout = findViewById(R.id.layout_toko);
        programLayout = findViewById(R.id.layout_program);
        fotoLayout = findViewById(R.id.layout_foto);
        uploadFotoLayout = findViewById(R.id.layout_upload_foto);

        dateText = findViewById(R.id.tv_tanggal);
        // Today's date in the default locale, as day-month-year.
        dateText.setText(new SimpleDateFormat("dd-MM-yyyy").format(new Date()));

        salesNameText = findViewById(R.id.tv_nama_sales);
        String salesName = MerchantHelper.getDatabaseString(this, "nama");
        salesNameText.setText(salesName);

        scanButton = findViewById(R.id.btn_scan);

        midText = findViewById(R.id.tv_mid);
        noHpText = findViewById(R.id.tv_no_hp);
        namaTokoText = findViewById(R.id.tv_nama_toko);
        pemilikText = findViewById(R.id.tv_pemilik);

        solrilinText = findViewById(R.id.tv_solrilin);
        paketText = findViewById(R.id.tv_paket);
        paketLayout = findViewById(R.id.view_paket);
        pilihPaketButton = findViewById(R.id.btn_pilih_paket);

        programList = findViewById(R.id.lv_program);
        perPeriodText = findViewById(R.id.tv_value_perperiode);

        // TPKamera
        pksPhotoView = findViewById(R.id.img_foto_pks);
        ktpPhotoView = findViewById(R.id.img_foto_ktp);
        selfiePhotoView = findViewById(R.id.img_foto_selfie);

        capturePksButton = findViewById(R.id.btn_capture_pks);
        captureKtpButton = findViewById(R.id.btn_capture_ktp);
        captureSelfieButton = findViewById(R.id.btn_capture_selfie);

        showFotoButton = findViewById(R.id.btn_show_foto);
        // Hidden until updatePerPeriodValue finds a non-zero total.
        showFotoButton.setVisibility(View.GONE);

        uploadButton = findViewById(R.id.btn_upload);
        // Hidden until a selfie path is stored.
        uploadButton.setVisibility(View.GONE);

        // Persists FOTO_FORM "SHOW" so onResume keeps the photo section open after the camera or
        // another screen returns.
        showFotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = PksDsp.this.getSharedPreferences("DspPksData", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("FOTO_FORM", "SHOW");
                editor.commit();

                uploadFotoLayout.setVisibility(View.VISIBLE);
            }
        });

        capturePksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCameraDialog(pksRequestCode, "Foto PKS", "Pastikan pengambilan foto PKS pada cahaya yang cukup dan hasil gambar jelas", pksName);
            }
        });

        captureKtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCameraDialog(ktpRequestCode, "Foto KTP", "Pastikan pengambilan foto KTP pada cahaya yang cukup dan hasil gambar jelas", ktpName);
            }
        });

        captureSelfieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCameraDialog(selfieRequestCode, "Foto Selfie Dengan PKS", "Pastikan pengambilan foto Selfie dengan PKS pada cahaya yang cukup dan hasil gambar jelas", selfieName);
            }
        });

        // Uploads only when all three photo paths in DspPksData are set, that is none is the
        // "0000" sentinel, and the user confirms; otherwise it asks for the missing data.
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = PksDsp.this.getSharedPreferences("DspPksData", Context.MODE_PRIVATE);
                String fotoPks = sp.getString("FOTO_PKS", "0000");
                String fotoKtp = sp.getString("FOTO_KTP", "0000");
                String fotoSelfie = sp.getString("FOTO_SELFIE", "0000");

                if (fotoPks.equals("0000") || fotoKtp.equals("0000") || fotoSelfie.equals("0000")) {
                    appUtil.showDialog("Informasi", "Silahkan lengkapi data");
                } else {
                    AlertDialog alert = new AlertDialog.Builder(PksDsp.this).create();
                    alert.setTitle("Informasi");
                    alert.setMessage("Anda yakin upload data?");
                    alert.setButton(AlertDialog.BUTTON_POSITIVE, "YA", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            uploadData();
                        }
                    });

                    alert.setButton(AlertDialog.BUTTON_NEGATIVE, "BATAL",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alert.show();
                }
            }
        });

        // Orientation 1 is DividerItemDecoration.VERTICAL, matching the vertical
        // LinearLayoutManager set in loadPrograms.
        programList.addItemDecoration(new DividerItemDecoration(programList.getContext(), 1));

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The scanner comes from "namaScanner" in MerchantInfo: "Scanner_02" opens
                    // QRScannerVision and any other value, including the default "Scanner_01",
                    // opens QRScanner. Both get req_from "m2m", and the result returns under 1019.
                    SharedPreferences scannerExternalSP = getSharedPreferences("MerchantInfo", MODE_PRIVATE);
                    String nama_scanner = scannerExternalSP.getString("namaScanner", "Scanner_01");

                    Log.d("SCANNER", "pilihScanner nama_scanner " + nama_scanner);
                    Intent i;
                    if (nama_scanner.equals("Scanner_01")) {
                        i = new Intent(PksDsp.this, QRScanner.class);
                        i.putExtra("req_from", "m2m");
                    } else if (nama_scanner.equals("Scanner_02")) {
                        i = new Intent(PksDsp.this, QRScannerVision.class);
                        i.putExtra("req_from", "m2m");
                    } else {
                        i = new Intent(PksDsp.this, QRScanner.class);
                        i.putExtra("req_from", "m2m");
                    }
                    PksDsp.this.startActivityForResult(i, 1019);
                } catch (Exception e) {
                    Log.d("SCANNER", "pilihScanner error");
                }
            }
        });

        // Tapping the solrilin label reopens the picker from the cached response.
        solrilinText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSolrilinDialog();
            }
        });

        // dialog paket
        paketText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaketDialog();
            }
        });

        // The paket text and this button open the same paket picker.
        pilihPaketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaketDialog();
            }
        });
    }

    /**
     * Keeps the newest position in lastLocation and in the latitude and longitude text fields.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        Log.d("GLOKASI", "onLocationChanged Latitude: " + String.valueOf(lastLocation.getLatitude()));
        Log.d("GLOKASI", "onLocationChanged Longitude: " + String.valueOf(lastLocation.getLongitude()));

        latitude = String.valueOf(lastLocation.getLatitude());
        longitude = String.valueOf(lastLocation.getLongitude());
    }

    /**
     * Codes 1 and 101 share one path. The first result must be granted, and the second too when
     * present; requestLocation asks only for fine location, so a single granted result is enough.
     * An empty result array, as when the request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case 1:
            case 101: {
                if (grantResults.length > 0) {
                    Log.d("GLOKASI", grantResults.toString());

                    boolean permission1 = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean permission2 = grantResults.length < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    if (permission1 && permission2) { // permission granted!
                        Log.i("GLOKASI", "Terima Kasih Telah Mengijinkan Akses GPS");
                        requestLocation();
                    } else {
                        Log.i("GLOKASI", "GPS Offline");
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Once the client connects, the location settings check starts.
        requestLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(this, "Connection Failed!", Toast.LENGTH_SHORT).show();

        // With a resolution, Google Play services shows its own screen under request code 90000;
        // otherwise only the error code is logged.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 90000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("GLOKASI", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i("GLOKASI", "Connection Suspended!");
    }

    /**
     * Runs after onCreate and after each return from the picker, camera or scanner. It first
     * rebuilds an in-progress form from the caches, then handles the SOLRILIN_DATA signal.
     */
    @Override
    protected void onResume() {
        super.onResume();
        formMode = "FORM";

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean cekPKS = sp.getBoolean("cekPks", false);

        SharedPreferences dataSP = PksDsp.this.getSharedPreferences("DspPksData", Context.MODE_PRIVATE);
        // Read with a default of false, so a missing key leaves the second branch below idle.
        Boolean solrilinDataSP = dataSP.getBoolean("SOLRILIN_DATA", false);
        String form = dataSP.getString("FOTO_FORM", "HIDE");

        // "cekPks" marks a form in progress. While it is true, the screen is rebuilt from the
        // cached slot files and prefs instead of asking the server again. The exit dialog, a
        // server ERR and a successful upload clear it; enableForm and the SOLRILIN_DATA branch below
        // set it.
        if (cekPKS) {
            merchantLayout.setVisibility(View.VISIBLE);
            programLayout.setVisibility(View.VISIBLE);
            fotoLayout.setVisibility(View.VISIBLE);

            loadPrograms();
            loadMerchant();
            updatePerPeriodValue();

            // fotoLayout stays visible either way; only the upload section follows FOTO_FORM.
            if (form.equals("SHOW")) {
                Log.d("FOTO_FORM", "FOTO_FORM SHOW " + form);
                fotoLayout.setVisibility(View.VISIBLE);
                uploadFotoLayout.setVisibility(View.VISIBLE);
            } else {
                Log.d("FOTO_FORM", "FOTO_FORM " + form);
                fotoLayout.setVisibility(View.VISIBLE);
                uploadFotoLayout.setVisibility(View.GONE);
            }
        }

        // SOLRILIN_DATA is a one-shot signal: it is reset to false here before acting, so the form
        // is rebuilt only on the first resume after it was set. This branch repeats enableForm's
        // steps without going back to the server.
        if (solrilinDataSP) {
            SharedPreferences solrilinSP = PksDsp.this.getSharedPreferences("DspPksData", Context.MODE_PRIVATE);
            SharedPreferences.Editor solrilinEditor = solrilinSP.edit();
            solrilinEditor.putBoolean("SOLRILIN_DATA", false);
            solrilinEditor.commit();

            programLayout.setVisibility(View.VISIBLE);
            fotoLayout.setVisibility(View.VISIBLE);
            merchantLayout.setVisibility(View.VISIBLE);

            SharedPreferences shPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor shEditor = shPreferences.edit();

            shEditor.putBoolean("cekPks", true);
            shEditor.apply();

            SharedPreferences valueSP = getSharedPreferences("PksDspValue", Context.MODE_PRIVATE);
            SharedPreferences.Editor valueEditor = valueSP.edit();
            valueEditor.putString("valuePerperiode", "0");
            valueEditor.commit();

            loadPrograms();
        }
    }

    @Override
    protected void onStop() {
        // Disconnects the client created in onCreate as the activity stops.
        apiClient.disconnect();
        super.onStop();
    }
}
