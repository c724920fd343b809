/*
 * Shows a confirmation screen for a top-up ("pulsa"), a bill payment ("tagihan") or an "atmb"
 * transaction, checks the user's 4-digit PIN, and passes the collected data on to the next
 * processing screen. onCreate copies intent extras into the many String fields according to
 * tipe_menu and detail_transaksi, fills the views, fetches the allowed payment methods and starts
 * a GPS check. onActivityResult chains that check into a location request that fills latitude,
 * longitude and mockData. The confirm button runs confirmPaymentMethod, choosePrintOption and
 * validatePinAndProceed in that order, and each step stops with a toast when a choice is missing.
 * Afterwards "atmb" returns result 190 to the caller, while the other menus go through
 * startNextActivity, which forwards the fields under matching extra keys and finishes this screen.
 * The payment-method list is kept in the "android_applicable" file: the network fetch and the
 * offline defaults write it, and confirmPaymentMethod reads it back.
 */
package lpi.myboss.Fungsi.Confirmation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.misi2.QuestionStore;
import lpi.myboss.Fungsi.GPSLocation;
import lpi.myboss.Fungsi.SettingParameters;
import lpi.myboss.IsiPls.Pulsa.prosesPulsa;
import lpi.myboss.IsiPls.TokenListrik.prosesPlsListrik;
import lpi.myboss.MainActivity;
import lpi.myboss.R;
import lpi.myboss.Tagihan.Air.prosesBayarAir;
import lpi.myboss.Tagihan.Bpjs.prosesBayarBpjs;
import lpi.myboss.Tagihan.Internet.TagihanInternet.prosesBayarInternet;
import lpi.myboss.Tagihan.Listrik.prosesBayarListrik;
import lpi.myboss.Tagihan.MultiFinance.TagihanMultiFinance.prosesBayarTMF;
import lpi.myboss.Tagihan.Pgn.prosesBayarPgn;
import lpi.myboss.Tagihan.Speedy.prosesBayarSpeedy;
import lpi.myboss.Tagihan.TelcoPasca.Halo.prosesBayarHalo;
import lpi.myboss.Tagihan.TelcoPasca.Matrix.prosesBayarMatrix;
import lpi.myboss.Tagihan.TelcoPasca.ThreePasca.prosesBayarThreePasca;
import lpi.myboss.Tagihan.TelcoPasca.Xplor.prosesBayarXplor;
import lpi.myboss.Tagihan.Tlp.prosesBayarTlp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

/**
 * Activity whose fields hold one transaction at a time. They are written in onCreate and by
 * onActivityResult and read when the user confirms. Nothing clears them, so the uuid made in
 * onCreate and any field read from the intent keep their values for the life of the screen.
 */
public class TPConfirm extends AppCompatActivity {
    /**
     * Opens the hold gate for pulsa_listrik. It stays false until the timer posted in onCreate
     * fires 20 000 ms later. It is volatile because a separate worker thread sets it and the main
     * thread reads it in startNextActivity.
     */
    volatile Boolean holdExpired = false;
    /**
     * Last toast created by showToast. It is null until the first call, and showToast handles that
     * case through its catch block.
     */
    Toast toast = null;
    /**
     * inquiryStatus starts as "hold" and is replaced by the statusInquiry extra only for
     * pulsa_listrik. startNextActivity compares it with "true" and "hold". waitMessage is the
     * toast text shown while that inquiry blocks payment.
     */
    String inquiryStatus = "hold", waitMessage = "Mohon tunggu proses inquiry";
    /**
     * Transaction values copied from intent extras in onCreate. Each branch there fills only its
     * own subset, so the fields of other branches stay null and are forwarded as null extras.
     * startNextActivity sends each value under the same key onCreate read it from, so a key
     * renamed on one side must be renamed on the other.
     */
    String traceCode, transactionStatus, transactionTime, inquiryCode, inquiryExpired, nominal, adminFee,
            adminFeeOri, accName, billingPeriod, ref1, ref2, ref3, productCode, accNumber1, accNumber2,
            accNumber3, contactNumber, printChoice, saldoChoice, jmlPeriode, vaKeluarga, vaKepala, jmlAnggota, alamatToko, namaToko,
           displayProduct, ajReff, jmlTagihan, inquiryTanggalTagihan, inquiryNamaToko, inquiryAlamatToko, paymentPin,
            inquiryNominal, inquiryAdminFee, inquiryTotalBayar, providerName, powerCategory, subscriberSegment, isDetailHarga, noReferensiBpjs, metodeTransaksi, biayaAdmin, billingNominal, resi,
            infoTransaksi, detailTransaksi, tipeMenu, headerData, dataDetil, zoneId, printOption, saldoOption, jatuhTempo, pinalty, isPinalty, standMeter, retribusi, nomorSambungan, biller,
            harga1, harga2, harga3, harga4, harga5, harga6, kodeTarif, pemakaian, pemeliharaan, isSurabaya,
            materai, beban, periodeYm1, periodeYm2, periodeYm3, periodeYm4, periodeYm5, periodeYm6,
            totalHarga, namaPam, namaPamAlias, accAlamat, payTagNonAir, golongan, adminPdam,
            namaProduct, modal, saldoAmount, awal, noHp, provider, uuid, codeProduct, tipeProduct, pinSaved,
            nmPel, idPel, noMeter, kodeProvider, errMsg, listrikStatus, listrikInquiryCode,
            latitude, longitude,referenceBpjs;
    /**
     * The first six are read and forwarded only by the tagihan_pgn branches. namaBiller is read
     * and forwarded only by the tagihan_bpjs branches.
     */
    String pgnAdminFee, totalBayarPgn, periodePgn, volumePakaiPgn, namaBiller;
    /**
     * Volley queue created lazily by whichever request runs first, inquiryGopay or
     * inquiryPembayaran, then shared by both and stopped in onDestroy.
     */
    private RequestQueue applicableQueue;
    /**
     * Stays "0" until a 178 result stores the mock_location extra. Only mockData, not this field,
     * is forwarded to other screens.
     */
    String mockLocation = "0";
    /**
     * Default kept until a 178 result arrives, and restored if reading mock_data throws. It is
     * forwarded under the "mocklocation" key.
     */
    String mockData = "2";
    /**
     * Set back to "0" each time a 177 result arrives.
     */
    String gpsStatus = "0";
    /**
     * Read for pulsa_listrik and shown on the long form of the detail text.
     */
    String dyPel;
    /**
     * Two pairs that onCheckboxClicked keeps mutually exclusive: cbSaldo with cbPoint, and cbYa
     * with cbTdk. Only the print pair is read when confirming.
     */
    CheckBox cbSaldo, cbPoint, cbYa, cbTdk;
    TextView tvInfoTransaksi, tvDetailTransaksi, tvInfoTransaksiFirst, tvInfoTransaksiSecond, tvPinSalah, tvCetakStruk;
    EditText editPin;
    /**
     * Pull-to-refresh reruns inquiryPembayaran. The indicator is turned on when a request starts
     * and off in both of its callbacks.
     */
    SwipeRefreshLayout swipeRefresh;
    /**
     * AutoCompleteTextView used as a read-only dropdown. Its shown text, not a selected position,
     * is what confirmPaymentMethod matches against the saved list.
     */
    AutoCompleteTextView paymentSpinner;
    Button btnCancel, btnConfirm;
    /**
     * Payment-method section, hidden when the saldo_choice extra is neither absent nor "yes".
     */
    RelativeLayout paymentLayout;

    /**
     * Empty defaults that the pulsa_listrik branch overwrites from extras. getStringExtra returns
     * null for an absent extra, so these can be null by the time startNextActivity forwards them.
     */
    String inqInquiryCode = "", inqRef1 = "", inqRef2 =
            "", inqRef3 = "";

    /**
     * Ends an "atmb" confirmation with result code 190. It returns the chosen method, the raw
     * print choice ("print_ya" or "print_tidak", not the "1"/"a" code used by startNextActivity),
     * the coordinates, and mockData under "mocklocation". MainActivity is only the intent's
     * component here. setResult hands the intent as data to the activity that started this screen
     * for a result.
     */
    private void finishWithResult()
    {
        Intent resultIntent = new Intent(TPConfirm.this, MainActivity.class);
        resultIntent.putExtra("metode_transaksi", metodeTransaksi);
        resultIntent.putExtra("print", printChoice);
        resultIntent.putExtra("lat", latitude);
        resultIntent.putExtra("long", longitude);
        resultIntent.putExtra("mocklocation", mockData);
        // Result code 190 is what the caller sees; no other path in this class sets a result.
        setResult(190, resultIntent);
        finish();
    }
    /**
     * Shows text in a toast and reuses the current one while it is still on screen, so repeated
     * taps do not queue a stack of toasts. In that case the old text stays. When toast is still
     * null on the first call, or getView fails, the catch creates a new toast. Example: two quick
     * taps show one toast, and a tap after it fades makes a new one.
     */
    private void showToast(String text) {
        try {
            if (toast.getView().isShown()) {
                Log.d("TOAST", "SEDANG MUNCUL");
            } else {
                Log.d("TOAST", "SEDANG TIDAK MUNCUL");
                // Reached only when the previous toast has stopped showing; a new toast is built
                // with the new text.
                toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            Log.d("TOAST", "ERROR MUNCUL");
            toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        }
        toast.show();
    }
    /**
     * Shows the wrong-PIN label only once exactly four characters are typed and they differ from
     * pinSaved. Fewer characters hide it, so the label does not flash while typing. Example with
     * pinSaved "1234": "123" hides it, "1243" shows it, "1234" hides it. pinSaved must be
     * non-null, because equals is called on it.
     */
    private void togglePinWarning(String pin) {
        if (pin.length() == 4 && !pinSaved.equals(pin)) {
            tvPinSalah.setVisibility(View.VISIBLE);
        } else {
            tvPinSalah.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fallback used when the payment-method fetch fails or returns a non-OK status. It fills the
     * dropdown with two fixed options and writes matching JSON to "android_applicable", so
     * confirmPaymentMethod can still map the shown text to a method value.
     */
    private void populateDefaultPayments() {
        ArrayList<String> list = new ArrayList<String>();

        list.add("Saldo");
        list.add("Limit Kredit");

        // List order becomes dropdown order; the array form is what the ArrayAdapter constructor
        // receives here.
        String[] listItem = new String[list.size()];
        list.toArray(listItem);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_item, listItem);
        // Dropdown rows use a separate layout from the collapsed view; both are app resources.
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        paymentSpinner.setAdapter(adapter);
        try {
            // Payload in the same shape as a server reply: status "OK" and a message array with
            // app_view, app_value and app_status for each option. "Saldo" maps to "saldo" and
            // "Limit Kredit" to "micro_lending", and both are enabled. The view texts must equal
            // the dropdown items above, because confirmPaymentMethod matches on that text.
            QuestionStore.writeFile(TPConfirm.this, "android_applicable", "{\"status\":\"OK\",\"message\":[{\"app_view\":\"Saldo\",\"app_value\":\"saldo\",\"app_status\":\"true\"},{\"app_view\":\"Limit Kredit\",\"app_value\":\"micro_lending\",\"app_status\":\"true\"}],\"timestamp\":\"2024-03-07 09:36:37\"}");
            // Runs only if the write succeeds. Both callers have already turned the indicator off
            // before calling, so a failed write leaves no spinner running.
            swipeRefresh.setRefreshing(false);
        } catch (Exception ex) {
        }
    }

    /**
     * Launches the processing activity that matches tipeMenu and detailTransaksi with request code
     * 100, copies every field that screen needs, then finishes this screen. It returns early and
     * leaves this screen open when the pulsa_listrik inquiry is still pending, when tipeMenu is
     * neither "pulsa" nor "tagihan", or when a bill type has no branch.
     */
    private void startNextActivity() {
        String printOpt;
        printOpt = "a";
        // The print choice is reduced to a one-character code. Example: "print_ya" gives "1", and
        // "print_tidak" keeps "a".
        if (this.printChoice.equals("print_ya")) {
            printOpt = "1";
        }

        // Top-up flow. pulsa_listrik goes to the token screen through the inquiry gate below, and
        // every other detailTransaksi value goes to the generic top-up screen.
        if (tipeMenu.equals("pulsa")) {
            Intent intent;
            if (this.detailTransaksi.equals("pulsa_listrik")) {
                Log.d("TPCONFIRM", "pulsa_listrik 1");
                // Inquiry finished. An "ERR" status from the status extra blocks payment with the
                // wait toast, and any other status proceeds. listrikStatus must be present here,
                // because equals is called on it.
                if (inquiryStatus.equals("true")) {
                    Log.d("TPCONFIRM", "pulsa_listrik 2");
                    if (listrikStatus.equals("ERR")) {
                        showToast(waitMessage);
                        return;
                    } else {
                        Log.d("TPCONFIRM", "pulsa_listrik 3");
                        intent = new Intent(TPConfirm.this, prosesPlsListrik.class);
                    }
                } else if (inquiryStatus.equals("hold")) {
                    Log.d("TPCONFIRM", "pulsa_listrik 4");
                    if (!holdExpired) {
                        Log.d("TPCONFIRM", "pulsa_listrik 6");
                        showToast(waitMessage);
                        return;
                    }
                    Log.d("TPCONFIRM", "pulsa_listrik 5");
                    intent = new Intent(TPConfirm.this, prosesPlsListrik.class);
                } else {
                    Log.d("TPCONFIRM", "pulsa_listrik 7");
                    intent = new Intent(TPConfirm.this, prosesPlsListrik.class);
                }

                // All three gate outcomes above share this extra list. The token screen gets no
                // zoneId and no detail_transaksi, unlike the generic top-up screen.
                intent.putExtra("print", printOpt);
                intent.putExtra("nohp", noHp);
                intent.putExtra("awal", awal);
                intent.putExtra("modal", modal);
                intent.putExtra("codeProduct", codeProduct);
                intent.putExtra("namaProduct", namaProduct);
                // Top-up screens get pinSaved, the PIN stored on the device, which
                // validatePinAndProceed has just matched against the typed PIN.
                intent.putExtra("pin", pinSaved);
                intent.putExtra("nama_toko", namaToko);
                intent.putExtra("alamat_toko", alamatToko);
                intent.putExtra("provider", provider);
                intent.putExtra("uuid", uuid);
                // The inquiryCode key carries the value read from the "inquiryCode" extra. The
                // inq_* extras below carry the separate values read under their own keys.
                intent.putExtra("inquiryCode", listrikInquiryCode);
                intent.putExtra("lat", latitude);
                intent.putExtra("long", longitude);
                // The "mocklocation" key carries mockData, not mockLocation. The same holds in
                // every branch and in finishWithResult.
                intent.putExtra("mocklocation", mockData);
                intent.putExtra("metode_transaksi", metodeTransaksi);
                intent.putExtra("inq_inquirycode",inqInquiryCode);
                intent.putExtra("inq_ref1", inqRef1);
                intent.putExtra("inq_ref2", inqRef2);
                intent.putExtra("inq_ref3", inqRef3);

            } else {
                // Generic top-up screen. Besides the common values it gets zoneId ("-" unless
                // pulsa_ml), detailTransaksi and the 32-character uuid created once in onCreate.
                intent = new Intent(TPConfirm.this, prosesPulsa.class);
                intent.putExtra("print", printOpt);
                intent.putExtra("nohp", noHp);
                intent.putExtra("zoneId", zoneId);
                intent.putExtra("awal", awal);
                intent.putExtra("modal", modal);
                intent.putExtra("codeProduct", codeProduct);
                intent.putExtra("namaProduct", namaProduct);
                intent.putExtra("pin", pinSaved);
                intent.putExtra("nama_toko", namaToko);
                intent.putExtra("alamat_toko", alamatToko);
                intent.putExtra("provider", provider);
                intent.putExtra("detail_transaksi", detailTransaksi);
                intent.putExtra("uuid", uuid);
                intent.putExtra("lat", latitude);
                intent.putExtra("long", longitude);
                intent.putExtra("mocklocation", mockData);
                intent.putExtra("metode_transaksi", metodeTransaksi);
                Log.d("UUID", "send UUID " + uuid);
            }
            // Request code 100. onActivityResult handles only 177 and 178, and the finish at the
            // end of this method closes the screen after the launch.
            startActivityForResult(intent, 100);
        } else if (tipeMenu.equals("tagihan")) {
            Intent intent;
            // Besides the common inquiry fields, this branch forwards the two uppercase category
            // keys and the penalty pair.
            if (detailTransaksi.equals("tagihan_listrik")) {
                intent = new Intent(TPConfirm.this, prosesBayarListrik.class);
                intent.putExtra("print", printOpt);
                intent.putExtra("tracecode", traceCode);
                intent.putExtra("transactionstatus", transactionStatus);
                intent.putExtra("transactiontime", transactionTime);
                intent.putExtra("inquirycode", inquiryCode);
                intent.putExtra("inquiryexpired", inquiryExpired);
                intent.putExtra("nominal", nominal);
                intent.putExtra("adminfee", adminFee);
                intent.putExtra("adminfeeori", adminFeeOri);
                intent.putExtra("accname", accName);
                intent.putExtra("billingperiod", billingPeriod);
                intent.putExtra("ref1", ref1);
                intent.putExtra("ref2", ref2);
                intent.putExtra("ref3", ref3);
                intent.putExtra("productcode", productCode);
                intent.putExtra("accnumber1", accNumber1);
                intent.putExtra("accnumber2", accNumber2);
                intent.putExtra("accnumber3", accNumber3);
                intent.putExtra("contactnumber", contactNumber);
                intent.putExtra("inquiry_tanggal_tagihan", inquiryTanggalTagihan);
                intent.putExtra("inquiry_nama_toko", inquiryNamaToko);
                intent.putExtra("inquiry_alamat_toko", inquiryAlamatToko);
                // Bill screens get paymentPin, which is the "pin" extra this screen was started
                // with, not pinSaved. The PIN check before this point still compared the typed PIN
                // with pinSaved.
                intent.putExtra("pin", paymentPin);
                intent.putExtra("inquiry_nominal", inquiryNominal);
                intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                intent.putExtra("inquiry_total_bayar", inquiryTotalBayar);
                intent.putExtra("provider_name", providerName);
                // Uppercase keys match the ones onCreate read. If those reads threw, both fields
                // hold "-".
                intent.putExtra("POWERCONSUMINGCATEGORY", powerCategory);
                intent.putExtra("SUBSCRIBERSEGMENTATION", subscriberSegment);
                intent.putExtra("lat", latitude);
                intent.putExtra("long", longitude);
                intent.putExtra("mocklocation", mockData);
                intent.putExtra("metode_transaksi", metodeTransaksi);
                // Penalty values as read in onCreate. If that read threw, they are "0" and "NULL".
                intent.putExtra("pinalty", pinalty);
                intent.putExtra("ispinalty", isPinalty);
            } else if (detailTransaksi.equals("tagihan_air")) {
                intent = new Intent(TPConfirm.this, prosesBayarAir.class);
                intent.putExtra("print", printOpt);
                intent.putExtra("tracecode", traceCode);
                intent.putExtra("transactionstatus", transactionStatus);
                intent.putExtra("transactiontime", transactionTime);
                intent.putExtra("inquirycode", inquiryCode);
                intent.putExtra("inquiryexpired", inquiryExpired);
                intent.putExtra("nominal", nominal);
                intent.putExtra("adminfee", adminFee);
                intent.putExtra("adminfeeori", adminFeeOri);
                intent.putExtra("accname", accName);
                intent.putExtra("billingperiod", billingPeriod);
                intent.putExtra("ref1", ref1);
                intent.putExtra("ref2", ref2);
                intent.putExtra("ref3", ref3);
                intent.putExtra("productcode", productCode);
                intent.putExtra("accnumber1", accNumber1);
                intent.putExtra("accnumber2", accNumber2);
                intent.putExtra("accnumber3", accNumber3);
                intent.putExtra("contactnumber", contactNumber);
                intent.putExtra("inquiry_tanggal_tagihan", inquiryTanggalTagihan);
                intent.putExtra("display_product", displayProduct);
                intent.putExtra("inquiry_nama_toko", inquiryNamaToko);
                intent.putExtra("inquiry_alamat_toko", inquiryAlamatToko);
                intent.putExtra("pin", paymentPin);
                intent.putExtra("inquiry_nominal", inquiryNominal);
                intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                intent.putExtra("inquiry_total_bayar", inquiryTotalBayar);
                intent.putExtra("provider_name", providerName);
                intent.putExtra("noresi", resi);
                intent.putExtra("pinalty", pinalty);
                intent.putExtra("nomorsambungan", nomorSambungan);
                intent.putExtra("biller", biller);
                intent.putExtra("ispinalty", isPinalty);
                intent.putExtra("issurabaya", isSurabaya);
                intent.putExtra("kodetarif", kodeTarif);
                intent.putExtra("jatuhtempo", jatuhTempo);
                intent.putExtra("standmeter", standMeter);
                intent.putExtra("retribusi", retribusi);
                intent.putExtra("isdetailharga", isDetailHarga);
                // Six fixed slots of period and amount. A slot the intent lacked is forwarded as
                // null, so the receiving screen must tolerate missing pairs.
                intent.putExtra("periodeym1", periodeYm1);
                intent.putExtra("hargatagihan1", harga1);
                intent.putExtra("periodeym2", periodeYm2);
                intent.putExtra("hargatagihan2", harga2);
                intent.putExtra("periodeym3", periodeYm3);
                intent.putExtra("hargatagihan3", harga3);
                intent.putExtra("periodeym4", periodeYm4);
                intent.putExtra("hargatagihan4", harga4);
                intent.putExtra("periodeym5", periodeYm5);
                intent.putExtra("hargatagihan5", harga5);
                intent.putExtra("periodeym6", periodeYm6);
                intent.putExtra("hargatagihan6", harga6);
                intent.putExtra("accalamat", accAlamat);
                intent.putExtra("namapam", namaPam);
                intent.putExtra("pemakaian", pemakaian);
                intent.putExtra("paytagnonair", payTagNonAir);
                intent.putExtra("materai", materai);
                intent.putExtra("beban", beban);
                intent.putExtra("totalharga", totalHarga);
                intent.putExtra("golongan", golongan);
                intent.putExtra("adminpdam", adminPdam);
                intent.putExtra("pemeliharaan", pemeliharaan);
                intent.putExtra("lat", latitude);
                intent.putExtra("long", longitude);
                intent.putExtra("mocklocation", mockData);
                intent.putExtra("metode_transaksi", metodeTransaksi);
            } else if (detailTransaksi.equals("tagihan_bpjs")) {
                intent = new Intent(TPConfirm.this, prosesBayarBpjs.class);
                intent.putExtra("print", printOpt);
                intent.putExtra("tracecode", traceCode);
                intent.putExtra("transactionstatus", transactionStatus);
                intent.putExtra("transactiontime", transactionTime);
                intent.putExtra("inquirycode", inquiryCode);
                intent.putExtra("inquiryexpired", inquiryExpired);
                intent.putExtra("nominal", nominal);
                intent.putExtra("adminfee", adminFee);
                intent.putExtra("adminfeeori", adminFeeOri);
                intent.putExtra("accname", accName);
                intent.putExtra("billingperiod", billingPeriod);
                intent.putExtra("ref1", ref1);
                intent.putExtra("ref2", ref2);
                intent.putExtra("ref3", ref3);
                intent.putExtra("productcode", productCode);
                intent.putExtra("accnumber1", accNumber1);
                intent.putExtra("accnumber2", accNumber2);
                intent.putExtra("accnumber3", accNumber3);
                intent.putExtra("contactnumber", contactNumber);
                intent.putExtra("namabiller", namaBiller);
                intent.putExtra("noresi", resi);
                intent.putExtra("noreferensibpjs", noReferensiBpjs);
                intent.putExtra("biayaadmin", biayaAdmin);
                intent.putExtra("billingnominal", billingNominal);
                intent.putExtra("inquiry_tanggal_tagihan", inquiryTanggalTagihan);
                // Store name and address are taken from namaToko and alamatToko, because the
                // tagihan_bpjs branch of onCreate read inquiry_nama_toko and inquiry_alamat_toko
                // into those fields instead of the inquiry* fields.
                intent.putExtra("inquiry_nama_toko", namaToko);
                intent.putExtra("inquiry_alamat_toko", alamatToko);
                intent.putExtra("pin", paymentPin);
                intent.putExtra("inquiry_nominal", inquiryNominal);
                intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                intent.putExtra("inquiry_total_bayar", inquiryTotalBayar);
                intent.putExtra("provider_name", providerName);
                intent.putExtra("jml_periode", jmlPeriode);
                intent.putExtra("va_keluarga", vaKeluarga);
                intent.putExtra("va_kepala", vaKepala);
                intent.putExtra("jml_angg", jmlAnggota);
                intent.putExtra("reference_bpjs", referenceBpjs);
                intent.putExtra("lat", latitude);
                intent.putExtra("long", longitude);
                intent.putExtra("mocklocation", mockData);
                intent.putExtra("metode_transaksi", metodeTransaksi);
            } else if (detailTransaksi.equals("tagihan_tlp")) {
                intent = new Intent(TPConfirm.this, prosesBayarTlp.class);
                intent.putExtra("print", printOpt);
                intent.putExtra("tracecode", traceCode);
                intent.putExtra("transactionstatus", transactionStatus);
                intent.putExtra("transactiontime", transactionTime);
                intent.putExtra("inquirycode", inquiryCode);
                intent.putExtra("inquiryexpired", inquiryExpired);
                intent.putExtra("nominal", nominal);
                intent.putExtra("adminfee", adminFee);
                intent.putExtra("adminfeeori", adminFeeOri);
                intent.putExtra("accname", accName);
                intent.putExtra("billingperiod", billingPeriod);
                intent.putExtra("ref1", ref1);
                intent.putExtra("ref2", ref2);
                intent.putExtra("ref3", ref3);
                intent.putExtra("productcode", productCode);
                intent.putExtra("accnumber1", accNumber1);
                intent.putExtra("accnumber2", accNumber2);
                intent.putExtra("accnumber3", accNumber3);
                intent.putExtra("contactnumber", contactNumber);
                intent.putExtra("inquiry_tanggal_tagihan", inquiryTanggalTagihan);
                intent.putExtra("inquiry_nama_toko", inquiryNamaToko);
                intent.putExtra("inquiry_alamat_toko", inquiryAlamatToko);
                intent.putExtra("pin", paymentPin);
                intent.putExtra("inquiry_nominal", inquiryNominal);
                intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                intent.putExtra("inquiry_total_bayar", inquiryTotalBayar);
                intent.putExtra("provider_name", providerName);
                intent.putExtra("lat", latitude);
                intent.putExtra("long", longitude);
                intent.putExtra("mocklocation", mockData);
                intent.putExtra("metode_transaksi", metodeTransaksi);

            } else if (detailTransaksi.equals("tagihan_speedy")) {
                intent = new Intent(TPConfirm.this, prosesBayarSpeedy.class);
                intent.putExtra("print", printOpt);
                intent.putExtra("tracecode", traceCode);
                intent.putExtra("transactionstatus", transactionStatus);
                intent.putExtra("transactiontime", transactionTime);
                intent.putExtra("inquirycode", inquiryCode);
                intent.putExtra("inquiryexpired", inquiryExpired);
                intent.putExtra("nominal", nominal);
                intent.putExtra("adminfee", adminFee);
                intent.putExtra("adminfeeori", adminFeeOri);
                intent.putExtra("accname", accName);
                intent.putExtra("billingperiod", billingPeriod);
                intent.putExtra("ref1", ref1);
                intent.putExtra("ref2", ref2);
                intent.putExtra("ref3", ref3);
                intent.putExtra("productcode", productCode);
                intent.putExtra("accnumber1", accNumber1);
                intent.putExtra("accnumber2", accNumber2);
                intent.putExtra("accnumber3", accNumber3);
                intent.putExtra("contactnumber", contactNumber);
                intent.putExtra("inquiry_tanggal_tagihan", inquiryTanggalTagihan);
                intent.putExtra("inquiry_nama_toko", inquiryNamaToko);
                intent.putExtra("inquiry_alamat_toko", inquiryAlamatToko);
                intent.putExtra("pin", paymentPin);
                intent.putExtra("inquiry_nominal", inquiryNominal);
                intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                intent.putExtra("inquiry_total_bayar", inquiryTotalBayar);
                intent.putExtra("provider_name", providerName);
                intent.putExtra("lat", latitude);
                intent.putExtra("long", longitude);
                intent.putExtra("mocklocation", mockData);
                intent.putExtra("metode_transaksi", metodeTransaksi);

            } else if (detailTransaksi.equals("tagihan_pgn")) {
                intent = new Intent(TPConfirm.this, prosesBayarPgn.class);
                intent.putExtra("print", printOpt);
                intent.putExtra("tracecode", traceCode);
                intent.putExtra("transactionstatus", transactionStatus);
                intent.putExtra("transactiontime", transactionTime);
                intent.putExtra("inquirycode", inquiryCode);
                intent.putExtra("inquiryexpired", inquiryExpired);
                intent.putExtra("nominal", nominal);
                intent.putExtra("adminfee", adminFee);
                intent.putExtra("adminfeeori", adminFeeOri);
                intent.putExtra("accname", accName);
                intent.putExtra("billingperiod", billingPeriod);
                intent.putExtra("ref1", ref1);
                intent.putExtra("ref2", ref2);
                intent.putExtra("ref3", ref3);
                intent.putExtra("productcode", productCode);
                intent.putExtra("accnumber1", accNumber1);
                intent.putExtra("accnumber2", accNumber2);
                intent.putExtra("accnumber3", accNumber3);
                intent.putExtra("contactnumber", contactNumber);
                intent.putExtra("inquiry_tanggal_tagihan", inquiryTanggalTagihan);
                intent.putExtra("display_product", displayProduct);
                intent.putExtra("inquiry_nama_toko", namaToko);
                intent.putExtra("inquiry_alamat_toko", alamatToko);
                intent.putExtra("pin", paymentPin);
                intent.putExtra("inquiry_nominal", inquiryNominal);
                intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                intent.putExtra("inquiry_total_bayar", inquiryTotalBayar);
                intent.putExtra("provider_name", providerName);
                intent.putExtra("noresi", resi);
                intent.putExtra("pinalty", pinalty);
                intent.putExtra("nomorsambungan", nomorSambungan);
                intent.putExtra("biller", biller);
                intent.putExtra("ispinalty", isPinalty);
                intent.putExtra("issurabaya", isSurabaya);
                intent.putExtra("kodetarif", kodeTarif);
                intent.putExtra("jatuhtempo", jatuhTempo);
                intent.putExtra("standmeter", standMeter);
                intent.putExtra("retribusi", retribusi);
                intent.putExtra("isdetailharga", isDetailHarga);
                intent.putExtra("periodeym1", periodeYm1);
                intent.putExtra("hargatagihan1", harga1);
                intent.putExtra("periodeym2", periodeYm2);
                intent.putExtra("hargatagihan2", harga2);
                intent.putExtra("periodeym3", periodeYm3);
                intent.putExtra("hargatagihan3", harga3);
                intent.putExtra("periodeym4", periodeYm4);
                intent.putExtra("hargatagihan4", harga4);
                intent.putExtra("periodeym5", periodeYm5);
                intent.putExtra("hargatagihan5", harga5);
                intent.putExtra("periodeym6", periodeYm6);
                intent.putExtra("hargatagihan6", harga6);
                intent.putExtra("accalamat", accAlamat);
                intent.putExtra("namapam", namaPam);
                intent.putExtra("pemakaian", pemakaian);
                intent.putExtra("paytagnonair", payTagNonAir);
                intent.putExtra("materai", materai);
                intent.putExtra("beban", beban);
                intent.putExtra("totalharga", totalHarga);
                intent.putExtra("golongan", golongan);
                intent.putExtra("adminpdam", adminPdam);
                intent.putExtra("pemeliharaan", pemeliharaan);
                intent.putExtra("periodepgn", periodePgn);
                intent.putExtra("volumepakaipgn", volumePakaiPgn);
                intent.putExtra("ajreff", ajReff);
                intent.putExtra("jmltagihan", jmlTagihan);
                intent.putExtra("biayaadminpgn", pgnAdminFee);
                intent.putExtra("totalbayarpgn", totalBayarPgn);
                intent.putExtra("isdetailharga", isDetailHarga);
                intent.putExtra("lat", latitude);
                intent.putExtra("long", longitude);
                intent.putExtra("mocklocation", mockData);
                intent.putExtra("metode_transaksi", metodeTransaksi);
            }else if (detailTransaksi.equals("tagihan_halo")) {
                intent = new Intent(TPConfirm.this, prosesBayarHalo.class);
                intent.putExtra("print", printOpt);
                intent.putExtra("tracecode", traceCode);
                intent.putExtra("transactionstatus", transactionStatus);
                intent.putExtra("transactiontime", transactionTime);
                intent.putExtra("inquirycode", inquiryCode);
                intent.putExtra("inquiryexpired", inquiryExpired);
                intent.putExtra("nominal", nominal);
                intent.putExtra("adminfee", adminFee);
                intent.putExtra("adminfeeori", adminFeeOri);
                intent.putExtra("accname", accName);
                intent.putExtra("billingperiod", billingPeriod);
                intent.putExtra("ref1", ref1);
                intent.putExtra("ref2", ref2);
                intent.putExtra("ref3", ref3);
                intent.putExtra("productcode", productCode);
                intent.putExtra("accnumber1", accNumber1);
                intent.putExtra("accnumber2", accNumber2);
                intent.putExtra("accnumber3", accNumber3);
                intent.putExtra("contactnumber", contactNumber);
                intent.putExtra("inquiry_tanggal_tagihan", inquiryTanggalTagihan);
                intent.putExtra("inquiry_nama_toko", inquiryNamaToko);
                intent.putExtra("inquiry_alamat_toko", inquiryAlamatToko);
                intent.putExtra("pin", paymentPin);
                intent.putExtra("inquiry_nominal", inquiryNominal);
                intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                intent.putExtra("inquiry_total_bayar", inquiryTotalBayar);
                intent.putExtra("provider_name", providerName);
                intent.putExtra("lat", latitude);
                intent.putExtra("long", longitude);
                intent.putExtra("mocklocation", mockData);
                intent.putExtra("metode_transaksi", metodeTransaksi);
            }else if (detailTransaksi.equals("tagihan_xplor")) {
                intent = new Intent(TPConfirm.this, prosesBayarXplor.class);
                intent.putExtra("print", printOpt);
                intent.putExtra("tracecode", traceCode);
                intent.putExtra("transactionstatus", transactionStatus);
                intent.putExtra("transactiontime", transactionTime);
                intent.putExtra("inquirycode", inquiryCode);
                intent.putExtra("inquiryexpired", inquiryExpired);
                intent.putExtra("nominal", nominal);
                intent.putExtra("adminfee", adminFee);
                intent.putExtra("adminfeeori", adminFeeOri);
                intent.putExtra("accname", accName);
                intent.putExtra("billingperiod", billingPeriod);
                intent.putExtra("ref1", ref1);
                intent.putExtra("ref2", ref2);
                intent.putExtra("ref3", ref3);
                intent.putExtra("productcode", productCode);
                intent.putExtra("accnumber1", accNumber1);
                intent.putExtra("accnumber2", accNumber2);
                intent.putExtra("accnumber3", accNumber3);
                intent.putExtra("contactnumber", contactNumber);
                intent.putExtra("inquiry_tanggal_tagihan", inquiryTanggalTagihan);
                intent.putExtra("inquiry_nama_toko", inquiryNamaToko);
                intent.putExtra("inquiry_alamat_toko", inquiryAlamatToko);
                intent.putExtra("pin", paymentPin);
                intent.putExtra("inquiry_nominal", inquiryNominal);
                intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                intent.putExtra("inquiry_total_bayar", inquiryTotalBayar);
                intent.putExtra("provider_name", providerName);
                intent.putExtra("lat", latitude);
                intent.putExtra("long", longitude);
                intent.putExtra("mocklocation", mockData);
                intent.putExtra("metode_transaksi", metodeTransaksi);
            }else if (detailTransaksi.equals("tagihan_matrix")) {
                intent = new Intent(TPConfirm.this, prosesBayarMatrix.class);
                intent.putExtra("print", printOpt);
                intent.putExtra("tracecode", traceCode);
                intent.putExtra("transactionstatus", transactionStatus);
                intent.putExtra("transactiontime", transactionTime);
                intent.putExtra("inquirycode", inquiryCode);
                intent.putExtra("inquiryexpired", inquiryExpired);
                intent.putExtra("nominal", nominal);
                intent.putExtra("adminfee", adminFee);
                intent.putExtra("adminfeeori", adminFeeOri);
                intent.putExtra("accname", accName);
                intent.putExtra("billingperiod", billingPeriod);
                intent.putExtra("ref1", ref1);
                intent.putExtra("ref2", ref2);
                intent.putExtra("ref3", ref3);
                intent.putExtra("productcode", productCode);
                intent.putExtra("accnumber1", accNumber1);
                intent.putExtra("accnumber2", accNumber2);
                intent.putExtra("accnumber3", accNumber3);
                intent.putExtra("contactnumber", contactNumber);
                intent.putExtra("inquiry_tanggal_tagihan", inquiryTanggalTagihan);
                intent.putExtra("inquiry_nama_toko", inquiryNamaToko);
                intent.putExtra("inquiry_alamat_toko", inquiryAlamatToko);
                intent.putExtra("pin", paymentPin);
                intent.putExtra("inquiry_nominal", inquiryNominal);
                intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                intent.putExtra("inquiry_total_bayar", inquiryTotalBayar);
                intent.putExtra("provider_name", providerName);
                intent.putExtra("lat", latitude);
                intent.putExtra("long", longitude);
                intent.putExtra("mocklocation", mockData);
                intent.putExtra("metode_transaksi", metodeTransaksi);
            }else if (detailTransaksi.equals("tagihan_three")) {
                intent = new Intent(TPConfirm.this, prosesBayarThreePasca.class);
                intent.putExtra("print", printOpt);
                intent.putExtra("tracecode", traceCode);
                intent.putExtra("transactionstatus", transactionStatus);
                intent.putExtra("transactiontime", transactionTime);
                intent.putExtra("inquirycode", inquiryCode);
                intent.putExtra("inquiryexpired", inquiryExpired);
                intent.putExtra("nominal", nominal);
                intent.putExtra("adminfee", adminFee);
                intent.putExtra("adminfeeori", adminFeeOri);
                intent.putExtra("accname", accName);
                intent.putExtra("billingperiod", billingPeriod);
                intent.putExtra("ref1", ref1);
                intent.putExtra("ref2", ref2);
                intent.putExtra("ref3", ref3);
                intent.putExtra("productcode", productCode);
                intent.putExtra("accnumber1", accNumber1);
                intent.putExtra("accnumber2", accNumber2);
                intent.putExtra("accnumber3", accNumber3);
                intent.putExtra("contactnumber", contactNumber);
                intent.putExtra("inquiry_tanggal_tagihan", inquiryTanggalTagihan);
                intent.putExtra("inquiry_nama_toko", inquiryNamaToko);
                intent.putExtra("inquiry_alamat_toko", inquiryAlamatToko);
                intent.putExtra("pin", paymentPin);
                intent.putExtra("inquiry_nominal", inquiryNominal);
                intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                intent.putExtra("inquiry_total_bayar", inquiryTotalBayar);
                intent.putExtra("provider_name", providerName);
                intent.putExtra("lat", latitude);
                intent.putExtra("long", longitude);
                intent.putExtra("mocklocation", mockData);
                intent.putExtra("metode_transaksi", metodeTransaksi);
            }else if (detailTransaksi.equals("tagihan_tmf")) {
                intent = new Intent(TPConfirm.this, prosesBayarTMF.class);
                intent.putExtra("print", printOpt);
                intent.putExtra("tracecode", traceCode);
                intent.putExtra("transactionstatus", transactionStatus);
                intent.putExtra("transactiontime", transactionTime);
                intent.putExtra("inquirycode", inquiryCode);
                intent.putExtra("inquiryexpired", inquiryExpired);
                intent.putExtra("nominal", nominal);
                intent.putExtra("adminfee", adminFee);
                intent.putExtra("adminfeeori", adminFeeOri);
                intent.putExtra("accname", accName);
                intent.putExtra("billingperiod", billingPeriod);
                intent.putExtra("ref1", ref1);
                intent.putExtra("ref2", ref2);
                intent.putExtra("ref3", ref3);
                intent.putExtra("productcode", productCode);
                intent.putExtra("accnumber1", accNumber1);
                intent.putExtra("accnumber2", accNumber2);
                intent.putExtra("accnumber3", accNumber3);
                intent.putExtra("contactnumber", contactNumber);
                intent.putExtra("inquiry_tanggal_tagihan", inquiryTanggalTagihan);
                intent.putExtra("inquiry_nama_toko", inquiryNamaToko);
                intent.putExtra("inquiry_alamat_toko", inquiryAlamatToko);
                intent.putExtra("pin", paymentPin);
                intent.putExtra("inquiry_nominal", inquiryNominal);
                intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                intent.putExtra("inquiry_total_bayar", inquiryTotalBayar);
                intent.putExtra("provider_name", providerName);
                intent.putExtra("lat", latitude);
                intent.putExtra("long", longitude);
                intent.putExtra("mocklocation", mockData);
                intent.putExtra("metode_transaksi", metodeTransaksi);
            }else if (detailTransaksi.equals("tagihan_internet")) {
                intent = new Intent(TPConfirm.this, prosesBayarInternet.class);
                intent.putExtra("print", printOpt);
                intent.putExtra("tracecode", traceCode);
                intent.putExtra("transactionstatus", transactionStatus);
                intent.putExtra("transactiontime", transactionTime);
                intent.putExtra("inquirycode", inquiryCode);
                intent.putExtra("inquiryexpired", inquiryExpired);
                intent.putExtra("nominal", nominal);
                intent.putExtra("adminfee", adminFee);
                intent.putExtra("adminfeeori", adminFeeOri);
                intent.putExtra("accname", accName);
                intent.putExtra("billingperiod", billingPeriod);
                intent.putExtra("ref1", ref1);
                intent.putExtra("ref2", ref2);
                intent.putExtra("ref3", ref3);
                intent.putExtra("productcode", productCode);
                intent.putExtra("accnumber1", accNumber1);
                intent.putExtra("accnumber2", accNumber2);
                intent.putExtra("accnumber3", accNumber3);
                intent.putExtra("contactnumber", contactNumber);
                intent.putExtra("inquiry_tanggal_tagihan", inquiryTanggalTagihan);
                intent.putExtra("inquiry_nama_toko", inquiryNamaToko);
                intent.putExtra("inquiry_alamat_toko", inquiryAlamatToko);
                intent.putExtra("pin", paymentPin);
                intent.putExtra("inquiry_nominal", inquiryNominal);
                intent.putExtra("inquiry_adminfee", inquiryAdminFee);
                intent.putExtra("inquiry_total_bayar", inquiryTotalBayar);
                intent.putExtra("provider_name", providerName);
                intent.putExtra("lat", latitude);
                intent.putExtra("long", longitude);
                intent.putExtra("mocklocation", mockData);
                intent.putExtra("metode_transaksi", metodeTransaksi);
            } else {
                return;
            }

            // Same request code 100 as the top-up flow.
            startActivityForResult(intent, 100);
        } else {
            // Any other tipeMenu returns without doing anything. validatePinAndProceed sends
            // "atmb" to finishWithResult, so that menu never reaches this method.
            return;
        }
        // Reached only after one of the two branches above has launched an activity. It closes
        // this screen, so going back does not return to the confirmation.
        finish();
    }

    /**
     * Looks up the account holder for noHp and codeProduct and appends the returned name to the
     * detail text. Status "0" means success, with the name in message. Any other status, a JSON
     * error or a network error only logs, so the text set in onCreate stays. It shares the screen's
     * request queue, stopped when the screen is destroyed.
     */
    private void inquiryGopay() {
        String url = MerchantHelper.gopayInquiryUrl;
        // Created lazily and shared with inquiryPembayaran; whichever request runs first creates
        // it.
        if (applicableQueue == null) {
            applicableQueue = Volley.newRequestQueue(TPConfirm.this);
        }
        RequestQueue requestQueue = applicableQueue;

        // The merchant values under keys "idm", "nh" and "imei", and a unique id joined with "-",
        // form the identifying part of the request body.
        String custNo = MerchantHelper.getMerchantData(TPConfirm.this, "idm");
        String custNoHp = MerchantHelper.getMerchantData(TPConfirm.this, "nh");
        String custImei = MerchantHelper.getMerchantData(TPConfirm.this, "imei");
        String guid = MerchantHelper.getUniqueId(TPConfirm.this, "-");

        // The stored URL has its base replaced through MerchantHelper before use, the same way
        // inquiryPembayaran does.
        url = MerchantHelper.replaceBaseUrl(TPConfirm.this, url);

        Map<String, String> jsonParamsPOST = new HashMap<>();
        jsonParamsPOST.put("custNo", custNo);
        jsonParamsPOST.put("custNoHp", custNoHp);
        jsonParamsPOST.put("custImei", custImei);
        jsonParamsPOST.put("guid", guid);
        // accNumber is the top-up number and productCode the chosen product, both read from extras
        // in onCreate.
        jsonParamsPOST.put("accNumber", noHp);
        jsonParamsPOST.put("productCode", codeProduct);

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(jsonParamsPOST), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String status = response.getString("status");
                    if (status.equals("0")) {
                        String nama = response.getString("message");
                        Log.d("INQGOPAY", nama);
                        // Replaces the whole detail text set in onCreate. Number and price stay
                        // the same, and the returned name becomes a third line.
                        tvDetailTransaksi.setText("NO HP : " + noHp + "\nHarga : " + modal + "\nNama : " + nama);
                    } else {
                        Log.d("INQGOPAY", "inquiry pelanggan gagal" );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error nih ", error.toString());
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                // Header value is read from merchant data under "tn" each time Volley asks for
                // headers.
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(TPConfirm.this, "tn"));
                return params;
            }
        };
        // Caching is off, so each call goes to the server.
        request.setShouldCache(false);
        requestQueue.add(request);
    }
    /**
     * Fetches the payment methods allowed for codeProduct and tipeProduct and fills the dropdown
     * from the reply. On status "OK" the raw reply is saved to "android_applicable", the enabled
     * entries become dropdown items, and a GPS check (request 177) starts. A non-OK status or a
     * network error falls back to populateDefaultPayments. It runs from onCreate and again on
     * every pull-to-refresh, overwriting the saved file each time it succeeds.
     */
    private void inquiryPembayaran() {
        Log.d("INQ_PAY","ApiInquiryPembayaran" );
        try {
            // The indicator goes on here and off at the start of both callbacks. The try keeps a
            // failed indicator call from stopping the request.
            swipeRefresh.setRefreshing(true);
        } catch (Exception ex) {
        }

        String url = MerchantHelper.trxApplicableUrl;
        if (applicableQueue == null) {
            applicableQueue = Volley.newRequestQueue(TPConfirm.this);
        }
        RequestQueue requestQueue = applicableQueue;

        String custNo = MerchantHelper.getMerchantData(TPConfirm.this, "idm");
        String custNoHp = MerchantHelper.getMerchantData(TPConfirm.this, "nh");
        String custImei = MerchantHelper.getMerchantData(TPConfirm.this, "imei");
        String guid = MerchantHelper.getUniqueId(TPConfirm.this, "-");
        // Fixed app version string sent in the body with every fetch.
        String appVersion = "3.0.250219.0";

        url = MerchantHelper.replaceBaseUrl(TPConfirm.this, url);
        Map<String, String> jsonParamsPOST = new HashMap<>();
        // Same identifying fields as inquiryGopay. productId is codeProduct, which bill flows read
        // from "productcode" and top-up flows from "codeProduct".
        jsonParamsPOST.put("custNo", custNo);
        jsonParamsPOST.put("custNoHp", custNoHp);
        jsonParamsPOST.put("custImei", custImei);
        jsonParamsPOST.put("guid", guid);
        jsonParamsPOST.put("appVersion", appVersion);
        jsonParamsPOST.put("productId", codeProduct);
        jsonParamsPOST.put("tipeProduct", tipeProduct);
        Log.d("codeProduct", jsonParamsPOST.toString());

        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, new JSONObject(jsonParamsPOST), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Turned off before parsing, so a parse error below does not leave the
                    // indicator spinning.
                    swipeRefresh.setRefreshing(false);
                } catch (Exception ex) {
                }
                Log.d("spinner", response.toString());

                try {
                    String status = response.getString("status");
                    if (status.equals("OK")) {
                        try {
                            String myjsonString = String.valueOf(response);
                            Log.d("INQ", "myjsonString " + myjsonString);
                            // The full reply is stored, including disabled entries.
                            // confirmPaymentMethod later reads it back and matches by view text
                            // without checking app_status.
                            QuestionStore.writeFile(TPConfirm.this, "android_applicable", myjsonString);
                        } catch (Exception ex) {
                        }
                        try{
                            ArrayList<String> list = new ArrayList<String>();
                            JSONArray message = response.getJSONArray("message");
                            // An empty message array gives an empty dropdown, and the GPS check
                            // below still starts.
                            if (message.length() != 0) {
                                for (int i=0; i<message.length(); i++) {
                                    try {
                                        JSONObject obj = message.getJSONObject(i);

                                        String app_view = obj.getString("app_view");
                                        String app_value = obj.getString("app_value");
                                        String app_status = obj.getString("app_status");
                                        // Only entries whose app_status is exactly the string
                                        // "true" are shown. Example: three entries with statuses
                                        // "true", "false", "true" give two items, in that order.
                                        if (app_status.equals("true")) {
                                            list.add(app_view);
                                        }

                                    } catch (JSONException je) {
                                        je.printStackTrace();
                                    }
                                }
                            }

                            String[] listItem = new String[list.size()];
                            list.toArray(listItem);

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(TPConfirm.this,
                                    R.layout.simple_spinner_item, listItem);
                            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                            paymentSpinner.setAdapter(adapter);

                            Log.d("INQ_PAY","check_GPS" );
                            Intent intentSetting = new Intent(TPConfirm.this, SettingParameters.class);
                            intentSetting.putExtra("jenis", "GPS");
                            // Request 177 lands in onActivityResult, which may chain to
                            // GPSLocation (178). onCreate also starts this check, so a successful
                            // fetch runs it a second time.
                            startActivityForResult(intentSetting, 177);
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    } else {
                        Log.d("INQ_PAY","ERR" );
                        // A reply that parses but is not "OK" uses the two built-in options
                        // instead.
                        populateDefaultPayments();
                    }
                } catch (JSONException e) {
                    // A reply without a status string only logs. The dropdown keeps its previous
                    // adapter, the file is not rewritten, and no GPS check starts from here.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    swipeRefresh.setRefreshing(false);
                } catch (Exception ex) {
                }
                Log.d("INQ_PAY", "error " + error.toString());
                // Every network failure falls back to the defaults, timeout and no-connection
                // included. The class checks below take no further action.
                populateDefaultPayments();
                if (error.networkResponse == null) {
                    if (error.getClass().equals(TimeoutError.class)) {
                    } else if (error.getClass().equals(NoConnectionError.class)) {
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("x-toko-pintar-key", MerchantHelper.getMerchantData(TPConfirm.this, "tn"));
                return params;
            }
        };
        request.setShouldCache(false);
        requestQueue.add(request);
    }
    /**
     * Shows a message with a single "Keluar" button that dismisses the dialog and closes this
     * screen. It stops the flow when the GPS check reports a status other than "1".
     */
    private void showInfoDialog(String text) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle("Info");
        alertDialog.setMessage(text);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Keluar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.show();
    }

    /**
     * First confirm step. It maps the dropdown text to a method value through the saved
     * "android_applicable" JSON, then continues with choosePrintOption. The placeholder "Pilih
     * Pembayaran" is rejected with a toast. Text that matches no entry does nothing and shows
     * nothing. If several entries share the text, each match sets metodeTransaksi and runs the
     * rest of the chain again.
     */
    private void confirmPaymentMethod() {
        String selected = paymentSpinner.getText().toString();
        if (selected.equals("Pilih Pembayaran")) {
            Toast.makeText(TPConfirm.this, "Silakan Pilih Metode Pembayaran", Toast.LENGTH_SHORT).show();
        } else {

            // The file holds either the latest "OK" fetch reply or the built-in defaults,
            // whichever was written last.
            JSONObject savedData = QuestionStore.readJsonFile(TPConfirm.this, "android_applicable");
            try{
                JSONArray message = savedData.getJSONArray("message");
                if (message.length() != 0) {
                    for (int i=0; i<message.length(); i++) {
                        try {
                            JSONObject obj = message.getJSONObject(i);

                            String app_view = obj.getString("app_view");
                            String app_value = obj.getString("app_value");
                            String app_status = obj.getString("app_status");
                            // The match is on the exact shown text, and app_status is not checked
                            // here. Example: with the defaults, "Limit Kredit" sets
                            // metodeTransaksi to "micro_lending" before the print step.
                            if (selected.equals(app_view)) {
                                metodeTransaksi = app_value;
                                choosePrintOption();
                            }

                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();Log.d("MENU_TRANSFER", "Exception e 1 " + e.toString());
            }
        }
    }

    /**
     * Second confirm step. It turns the two print checkboxes into printChoice, "print_ya" or
     * "print_tidak", checking Ya first. If neither box is checked, a toast appears and the chain
     * stops. When printing is disabled through the print_choice extra, onCreate has already
     * checked Tidak, so this step passes with "print_tidak".
     */
    private void choosePrintOption() {
        String pilihan = "none";

        if (cbYa.isChecked()) {
            pilihan = "print_ya";
        } else if (cbTdk.isChecked()) {
            pilihan = "print_tidak";
        } else {
            Toast.makeText(TPConfirm.this, "Silakan Pilih Print Struk atau Tidak", Toast.LENGTH_SHORT).show();
            return;
        }
        // printChoice is set only on success, so a rejected attempt keeps any earlier value.
        printChoice = pilihan;
        validatePinAndProceed();
    }

    /**
     * Last confirm step. It requires exactly four characters equal to pinSaved. A wrong
     * four-character PIN and a shorter entry get different toasts. A correct PIN sends "atmb" to
     * finishWithResult and every other menu to startNextActivity. Example with pinSaved "1234":
     * "12" gets the complete-your-PIN toast, and "9999" gets the wrong-PIN toast.
     */
    private void validatePinAndProceed() {
        String pin = editPin.getText().toString();

        if (pin.length() == 4) {
            if (!pinSaved.equals(pin)) {
                Toast.makeText(TPConfirm.this, "Pin Anda Salah", Toast.LENGTH_SHORT).show();
            } else {
                // Only "atmb" returns a result to the caller; "pulsa" and "tagihan" launch another
                // screen.
                if (tipeMenu.equals("atmb")) {
                    finishWithResult();
                } else {
                    startNextActivity();
                }

            }
        } else {
            Toast.makeText(TPConfirm.this, "Lengkapi PIN Anda", Toast.LENGTH_SHORT).show();
        }
    }


    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("GSPLOCATION","onActivityResult " + requestCode + " " + resultCode );
        if (requestCode == 178) {
            if (resultCode == 178) {
                // latitude and longitude stay null until this result arrives. startNextActivity
                // and finishWithResult forward whatever they hold at that time.
                latitude = data.getStringExtra("latitude");
                longitude = data.getStringExtra("longitude");
                mockLocation = data.getStringExtra("mock_location");
                // If reading mock_data throws, mockData goes back to "2". If the extra is only
                // absent, the read gives null.
                try {
                    mockData = data.getStringExtra("mock_data");
                } catch (Exception ex) {
                    mockData = "2";
                }
                // The returned message is only logged for this request code.
                String returnPesan = data.getStringExtra("pesan");
                Log.d("GSPLOCATION", "onActivityResult latitude " + latitude + " longitude " + longitude + " _mockLocation " + mockLocation + " _pesan " + returnPesan);
            }
        } else if (requestCode == 177) {
            if (resultCode == 177) {
                // Reset on every 177 result, before the status is examined.
                gpsStatus = "0";
                String returnStatus = data.getStringExtra("status");
                String returnPesan = data.getStringExtra("pesan");
                String jenis = data.getStringExtra("jenis");
                String returnFake = data.getStringExtra("fake");
                // Only the "GPS" kind is handled. jenis must be present, because equals is called
                // on it.
                if(jenis.equals("GPS")) {
                    // Status "1" moves on to GPSLocation with the same four extras under request
                    // 178. "2" and any other status show the returned message in a dialog whose
                    // button closes this screen.
                    if (returnStatus.equals("1")) {
                        final Intent intent = new Intent(TPConfirm.this, GPSLocation.class);
                        intent.putExtra("jenis", jenis);
                        intent.putExtra("status", returnStatus);
                        intent.putExtra("fake", returnFake);
                        intent.putExtra("pesan", returnPesan);
                        startActivityForResult(intent, 178);
                    } else if (returnStatus.equals("2")) {
                        Log.d("GSPLOCATION", " GPS ERR return_pesan " + returnPesan);
                        showInfoDialog(returnPesan);
                    } else {
                        Log.d("GSPLOCATION", " GPS 0 return_pesan " + returnPesan);
                        showInfoDialog(returnPesan);
                    }
                }
            }
        }
    }

    /**
     * Keeps each checkbox pair exclusive: clicking either box, to check or to uncheck it, clears
     * its partner. Both boxes of a pair can end up unchecked, which choosePrintOption rejects for
     * the print pair. Other view ids are ignored.
     */
    public void onCheckboxClicked(View view) {
        switch (view.getId()) {
            case R.id.cBsaldo:
                this.cbPoint.setChecked(false);
                break;
            case R.id.cBpoint:
                this.cbSaldo.setChecked(false);
                break;
            case R.id.cBya:
                this.cbTdk.setChecked(false);
                break;
            case R.id.cBtdk:
                this.cbYa.setChecked(false);
                break;
            default:
                return;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the shared queue, if a request ever created it, so its dispatchers stop processing
        // requests once the screen is gone. This runs before super.onDestroy.
        if (applicableQueue != null) {
            applicableQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.tp_confirmation_scnd);

        try {
            // Both options start as "yes" and are then replaced by extras; a null or "null" value
            // falls back to "yes". Example: an absent print_choice gives "yes", while "no" hides
            // the print controls later in this method.
            this.saldoOption = this.printOption = "yes";

            this.infoTransaksi = getIntent().getStringExtra("info_transaksi");
            this.detailTransaksi = getIntent().getStringExtra("detail_transaksi");
            printOption = getIntent().getStringExtra("print_choice");
            saldoOption = getIntent().getStringExtra("saldo_choice");
            saldoChoice = getIntent().getStringExtra("saldo_choice");
            if (printOption == null || printOption.equals("null") || printOption.equals(null) ) {
                printOption = "yes";
            }
            if (saldoOption == null || saldoOption.equals("null") || saldoOption.equals(null) ) {
                saldoOption = "yes";
            }
            // tipe_menu picks which extras are read. It must be present, because equals is called
            // on it here and again later in this method.
            this.tipeMenu = getIntent().getStringExtra("tipe_menu");
            if (this.tipeMenu.equals("pulsa")) {
                this.saldoAmount = getIntent().getStringExtra("saldo");
                this.noHp = getIntent().getStringExtra("nohp");
                this.awal = getIntent().getStringExtra("awal");
                this.modal = getIntent().getStringExtra("modal");
                this.codeProduct = getIntent().getStringExtra("codeProduct");
                this.tipeProduct = getIntent().getStringExtra("tipeProduct");
                this.namaProduct = getIntent().getStringExtra("namaProduct");
                // Header text comes from the extra spelled "data_headaer", so the sender must use
                // that exact key.
                this.headerData = getIntent().getStringExtra("data_headaer");

                try {
                    // zoneId is read only for pulsa_ml and set to "-" otherwise, so the generic
                    // top-up screen always gets a non-null value.
                    if (this.detailTransaksi.equals("pulsa_ml")) {
                        this.zoneId = getIntent().getStringExtra("zoneId");
                    } else {
                        this.zoneId = "-";
                    }
                } catch (Exception ex) {
                }
                this.namaToko = getIntent().getStringExtra("nama_toko");
                this.alamatToko = getIntent().getStringExtra("alamat_toko");
                this.provider = getIntent().getStringExtra("provider");
                // New id for each onCreate: a random UUID with its four hyphens removed, leaving
                // 32 hex characters.
                this.uuid = UUID.randomUUID().toString().replaceAll("-", "");

                if (this.detailTransaksi.equals("pulsa_listrik")) {
                    this.kodeProvider = getIntent().getStringExtra("kode_provider");
                    // Replaces the "hold" default. The inquiry gate in startNextActivity depends
                    // on this value and on the status extra read below.
                    this.inquiryStatus = getIntent().getStringExtra("statusInquiry");
                    this.errMsg = getIntent().getStringExtra("errMsg");
                    this.noMeter = getIntent().getStringExtra("noMtr");
                    this.idPel = getIntent().getStringExtra("idPel");
                    this.nmPel = getIntent().getStringExtra("nmPel");
                    this.dyPel = getIntent().getStringExtra("dyPel");
                    this.listrikInquiryCode = getIntent().getStringExtra("inquiryCode");
                    this.listrikStatus = getIntent().getStringExtra("status");
                    // getStringExtra returns null for an absent extra, so the empty-string values
                    // in the catch apply only if a read throws.
                    try {
                        this.inqInquiryCode = getIntent().getStringExtra("inq_inquirycode");
                        this.inqRef1 = getIntent().getStringExtra("inq_ref1");
                        this.inqRef2 = getIntent().getStringExtra("inq_ref2");
                        this.inqRef3 = getIntent().getStringExtra("inq_ref3");
                    } catch (Exception ex) {
                        this.inqInquiryCode = "";
                        this.inqRef1 = "";
                        this.inqRef2 = "";
                        this.inqRef3 = "";
                    }
                }
            } else if (this.tipeMenu.equals("atmb")) {
                // "atmb" needs only product, type and header here. Its texts come from
                // info_transaksi and detail_transaksi, read above.
                this.codeProduct = getIntent().getStringExtra("codeProduct");
                this.tipeProduct = getIntent().getStringExtra("tipeProduct");
                this.headerData = getIntent().getStringExtra("data_headaer");
            }  else if (this.tipeMenu.equals("tagihan")) {
                // Bill flows read the product code under "productcode", while the top-up flow uses
                // "codeProduct". inquiryPembayaran sends either one as productId.
                this.codeProduct = getIntent().getStringExtra("productcode");
                this.tipeProduct = getIntent().getStringExtra("tipeProduct");
                this.headerData = getIntent().getStringExtra("data_headaer");
                this.dataDetil = getIntent().getStringExtra("data_detil");
                if (this.detailTransaksi.equals("tagihan_listrik")) {
                    this.traceCode = getIntent().getStringExtra("tracecode");
                    this.transactionStatus = getIntent().getStringExtra("transactionstatus");
                    this.transactionTime = getIntent().getStringExtra("transactiontime");
                    this.inquiryCode = getIntent().getStringExtra("inquirycode");
                    this.inquiryExpired = getIntent().getStringExtra("inquiryexpired");
                    this.nominal = getIntent().getStringExtra("nominal");
                    this.adminFee = getIntent().getStringExtra("adminfee");
                    this.adminFeeOri = getIntent().getStringExtra("adminfeeori");
                    this.accName = getIntent().getStringExtra("accname");
                    this.billingPeriod = getIntent().getStringExtra("billingperiod");
                    this.ref1 = getIntent().getStringExtra("ref1");
                    this.ref2 = getIntent().getStringExtra("ref2");
                    this.ref3 = getIntent().getStringExtra("ref3");
                    this.productCode = getIntent().getStringExtra("productcode");
                    this.accNumber1 = getIntent().getStringExtra("accnumber1");
                    this.accNumber2 = getIntent().getStringExtra("accnumber2");
                    this.accNumber3 = getIntent().getStringExtra("accnumber3");
                    this.contactNumber = getIntent().getStringExtra("contactnumber");
                    this.inquiryTanggalTagihan = getIntent().getStringExtra("inquiry_tanggal_tagihan");
                    this.inquiryNamaToko = getIntent().getStringExtra("inquiry_nama_toko");
                    this.inquiryAlamatToko = getIntent().getStringExtra("inquiry_alamat_toko");
                    this.paymentPin = getIntent().getStringExtra("pin");
                    this.inquiryNominal = getIntent().getStringExtra("inquiry_nominal");
                    this.inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
                    this.inquiryTotalBayar = getIntent().getStringExtra("inquiry_total_bayar");
                    this.providerName = getIntent().getStringExtra("provider_name");
                    try {
                        this.powerCategory = getIntent().getStringExtra("POWERCONSUMINGCATEGORY");
                        this.subscriberSegment = getIntent().getStringExtra("SUBSCRIBERSEGMENTATION");
                    } catch (Exception ex) {
                        this.powerCategory = "-";
                        this.subscriberSegment = "-";
                    }

                    // codeProduct mirrors productCode; both come from the same "productcode"
                    // extra, so they agree.
                    this.codeProduct = this.productCode;
                    try {
                        // Penalty extras are logged here. The fallbacks "NULL" and "0" apply only
                        // if a read throws.
                        this.isPinalty = getIntent().getStringExtra("ispinalty");
                        this.pinalty = getIntent().getStringExtra("pinalty");
                        Log.d("HPLN_PASCA", "CONFIRM TP " + isPinalty + " " + pinalty);
                    } catch (Exception ex) {
                        this.isPinalty = "NULL";
                        this.pinalty = "0";
                    }
                } else if (this.detailTransaksi.equals("tagihan_air")) {

                    this.traceCode = getIntent().getStringExtra("tracecode");
                    this.transactionStatus = getIntent().getStringExtra("transactionstatus");
                    this.transactionTime = getIntent().getStringExtra("transactiontime");
                    this.inquiryCode = getIntent().getStringExtra("inquirycode");
                    this.inquiryExpired = getIntent().getStringExtra("inquiryexpired");
                    this.nominal = getIntent().getStringExtra("nominal");
                    this.adminFee = getIntent().getStringExtra("adminfee");
                    this.adminFeeOri = getIntent().getStringExtra("adminfeeori");
                    this.accName = getIntent().getStringExtra("accname");
                    this.billingPeriod = getIntent().getStringExtra("billingperiod");
                    this.ref1 = getIntent().getStringExtra("ref1");
                    this.ref2 = getIntent().getStringExtra("ref2");
                    this.ref3 = getIntent().getStringExtra("ref3");
                    this.productCode = getIntent().getStringExtra("productcode");
                    this.accNumber1 = getIntent().getStringExtra("accnumber1");
                    this.accNumber2 = getIntent().getStringExtra("accnumber2");
                    this.accNumber3 = getIntent().getStringExtra("accnumber3");
                    this.contactNumber = getIntent().getStringExtra("contactnumber");
                    this.displayProduct = getIntent().getStringExtra("display_product");
                    this.inquiryTanggalTagihan = getIntent().getStringExtra("inquiry_tanggal_tagihan");
                    this.inquiryNamaToko = getIntent().getStringExtra("inquiry_nama_toko");
                    this.inquiryAlamatToko = getIntent().getStringExtra("inquiry_alamat_toko");
                    this.paymentPin = getIntent().getStringExtra("pin");
                    this.inquiryNominal = getIntent().getStringExtra("inquiry_nominal");
                    this.inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
                    this.inquiryTotalBayar = getIntent().getStringExtra("inquiry_total_bayar");
                    this.providerName = getIntent().getStringExtra("provider_name");
                    this.resi = getIntent().getStringExtra("noresi");
                    this.pinalty = getIntent().getStringExtra("pinalty");
                    this.nomorSambungan = getIntent().getStringExtra("nomorsambungan");
                    this.biller = getIntent().getStringExtra("biller");
                    this.isPinalty = getIntent().getStringExtra("ispinalty");
                    this.isSurabaya = getIntent().getStringExtra("issurabaya");
                    this.kodeTarif = getIntent().getStringExtra("kodetarif");
                    this.jatuhTempo = getIntent().getStringExtra("jatuhtempo");
                    this.standMeter = getIntent().getStringExtra("standmeter");
                    this.retribusi = getIntent().getStringExtra("retribusi");
                    this.isDetailHarga = getIntent().getStringExtra("isdetailharga");
                    this.periodeYm1 = getIntent().getStringExtra("periodeym1");
                    this.harga1 = getIntent().getStringExtra("hargatagihan1");
                    this.periodeYm2 = getIntent().getStringExtra("periodeym2");
                    this.harga2 = getIntent().getStringExtra("hargatagihan2");
                    this.periodeYm3= getIntent().getStringExtra("periodeym3");
                    this.harga3 = getIntent().getStringExtra("hargatagihan3");
                    this.periodeYm4 = getIntent().getStringExtra("periodeym4");
                    this.harga4 = getIntent().getStringExtra("hargatagihan4");
                    this.periodeYm5 =  getIntent().getStringExtra("periodeym5");
                    this.harga5 = getIntent().getStringExtra("hargatagihan5");
                    this.periodeYm6 = getIntent().getStringExtra("periodeym6");
                    this.harga6 =  getIntent().getStringExtra("hargatagihan6");
                    this.accAlamat =   getIntent().getStringExtra("accalamat");
                    this.namaPam =  getIntent().getStringExtra("namapam");
                    this.pemakaian =  getIntent().getStringExtra("pemakaian");
                    this.materai =  getIntent().getStringExtra("materai");
                    this.payTagNonAir =  getIntent().getStringExtra("paytagnonair");
                    this.beban = getIntent().getStringExtra("beban");
                    this.totalHarga =  getIntent().getStringExtra("totalharga");
                    this.golongan = getIntent().getStringExtra("golongan");
                    this.adminPdam = getIntent().getStringExtra("adminpdam");
                    this.pemeliharaan =  getIntent().getStringExtra("pemeliharaan");

                    // namaPamAlias takes namaPam as read here, so it is null when namapam is
                    // absent.
                    this.namaPamAlias = namaPam;
                    this.codeProduct = this.productCode;
                }
                else if (this.detailTransaksi.equals("tagihan_bpjs")) {

                    this.traceCode = getIntent().getStringExtra("tracecode");
                    this.transactionStatus = getIntent().getStringExtra("transactionstatus");
                    this.transactionTime = getIntent().getStringExtra("transactiontime");
                    this.inquiryCode = getIntent().getStringExtra("inquirycode");
                    this.inquiryExpired = getIntent().getStringExtra("inquiryexpired");
                    this.nominal = getIntent().getStringExtra("nominal");
                    this.adminFee = getIntent().getStringExtra("adminfee");
                    this.adminFeeOri = getIntent().getStringExtra("adminfeeori");
                    this.accName = getIntent().getStringExtra("accname");
                    this.billingPeriod = getIntent().getStringExtra("billingperiod");
                    this.ref1 = getIntent().getStringExtra("ref1");
                    this.ref2 = getIntent().getStringExtra("ref2");
                    this.ref3 = getIntent().getStringExtra("ref3");
                    this.productCode = getIntent().getStringExtra("productcode");
                    this.accNumber1 = getIntent().getStringExtra("accnumber1");
                    this.accNumber2 = getIntent().getStringExtra("accnumber2");
                    this.accNumber3 = getIntent().getStringExtra("accnumber3");
                    this.contactNumber = getIntent().getStringExtra("contactnumber");

                    // Each of these reads has its own fallback in case it throws. An absent extra
                    // still gives null rather than the fallback text.
                    try {
                        this.namaBiller = getIntent().getStringExtra("namabiller");
                    } catch (Exception ex) {
                        this.namaBiller = "jatis";
                    }
                    try {
                        this.resi = getIntent().getStringExtra("noresi");
                    } catch (Exception ex) {
                        this.resi = "-";
                    }
                    try {
                        this.noReferensiBpjs = getIntent().getStringExtra("noreferensibpjs");
                    } catch (Exception ex) {
                        this.noReferensiBpjs = "-";
                    }
                    try {
                        this.biayaAdmin = getIntent().getStringExtra("biayaadmin");
                    } catch (Exception ex) {
                        this.biayaAdmin = "-";
                    }
                    try {
                        this.billingNominal = getIntent().getStringExtra("billingnominal");
                    } catch (Exception ex) {
                        this.billingNominal = "-";
                    }

                    this.inquiryTanggalTagihan = getIntent().getStringExtra("inquiry_tanggal_tagihan");
                    // For this bill type, store name and address go into namaToko and alamatToko,
                    // the fields startNextActivity forwards for it.
                    this.namaToko = getIntent().getStringExtra("inquiry_nama_toko");
                    this.alamatToko = getIntent().getStringExtra("inquiry_alamat_toko");
                    this.paymentPin = getIntent().getStringExtra("pin");
                    this.inquiryNominal = getIntent().getStringExtra("inquiry_nominal");
                    this.inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
                    this.inquiryTotalBayar = getIntent().getStringExtra("inquiry_total_bayar");
                    this.providerName = getIntent().getStringExtra("provider_name");

                    this.jmlPeriode = getIntent().getStringExtra("jml_periode");
                    this.vaKeluarga = getIntent().getStringExtra("va_keluarga");
                    this.vaKepala =  getIntent().getStringExtra("va_kepala");
                    this.jmlAnggota =  getIntent().getStringExtra("jml_angg");
                    this.referenceBpjs =   getIntent().getStringExtra("reference_bpjs");
                }
                else if (this.detailTransaksi.equals("tagihan_tlp")) {

                    this.traceCode = getIntent().getStringExtra("tracecode");
                    this.transactionStatus = getIntent().getStringExtra("transactionstatus");
                    this.transactionTime = getIntent().getStringExtra("transactiontime");
                    this.inquiryCode = getIntent().getStringExtra("inquirycode");
                    this.inquiryExpired = getIntent().getStringExtra("inquiryexpired");
                    this.nominal = getIntent().getStringExtra("nominal");
                    this.adminFee = getIntent().getStringExtra("adminfee");
                    this.adminFeeOri = getIntent().getStringExtra("adminfeeori");
                    this.accName = getIntent().getStringExtra("accname");
                    this.billingPeriod = getIntent().getStringExtra("billingperiod");
                    this.ref1 = getIntent().getStringExtra("ref1");
                    this.ref2 = getIntent().getStringExtra("ref2");
                    this.ref3 = getIntent().getStringExtra("ref3");
                    this.productCode = getIntent().getStringExtra("productcode");
                    this.accNumber1 = getIntent().getStringExtra("accnumber1");
                    this.accNumber2 = getIntent().getStringExtra("accnumber2");
                    this.accNumber3 = getIntent().getStringExtra("accnumber3");
                    this.contactNumber = getIntent().getStringExtra("contactnumber");
                    this.inquiryTanggalTagihan = getIntent().getStringExtra("inquiry_tanggal_tagihan");
                    this.inquiryNamaToko = getIntent().getStringExtra("inquiry_nama_toko");
                    this.inquiryAlamatToko = getIntent().getStringExtra("inquiry_alamat_toko");
                    this.paymentPin = getIntent().getStringExtra("pin");
                    this.inquiryNominal = getIntent().getStringExtra("inquiry_nominal");
                    this.inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
                    this.inquiryTotalBayar = getIntent().getStringExtra("inquiry_total_bayar");
                    this.providerName = getIntent().getStringExtra("provider_name");
                }else if (this.detailTransaksi.equals("tagihan_speedy")) {

                    this.traceCode = getIntent().getStringExtra("tracecode");
                    this.transactionStatus = getIntent().getStringExtra("transactionstatus");
                    this.transactionTime = getIntent().getStringExtra("transactiontime");
                    this.inquiryCode = getIntent().getStringExtra("inquirycode");
                    this.inquiryExpired = getIntent().getStringExtra("inquiryexpired");
                    this.nominal = getIntent().getStringExtra("nominal");
                    this.adminFee = getIntent().getStringExtra("adminfee");
                    this.adminFeeOri = getIntent().getStringExtra("adminfeeori");
                    this.accName = getIntent().getStringExtra("accname");
                    this.billingPeriod = getIntent().getStringExtra("billingperiod");
                    this.ref1 = getIntent().getStringExtra("ref1");
                    this.ref2 = getIntent().getStringExtra("ref2");
                    this.ref3 = getIntent().getStringExtra("ref3");
                    this.productCode = getIntent().getStringExtra("productcode");
                    this.accNumber1 = getIntent().getStringExtra("accnumber1");
                    this.accNumber2 = getIntent().getStringExtra("accnumber2");
                    this.accNumber3 = getIntent().getStringExtra("accnumber3");
                    this.contactNumber = getIntent().getStringExtra("contactnumber");
                    this.inquiryTanggalTagihan = getIntent().getStringExtra("inquiry_tanggal_tagihan");
                    this.inquiryNamaToko = getIntent().getStringExtra("inquiry_nama_toko");
                    this.inquiryAlamatToko = getIntent().getStringExtra("inquiry_alamat_toko");
                    this.paymentPin = getIntent().getStringExtra("pin");
                    this.inquiryNominal = getIntent().getStringExtra("inquiry_nominal");
                    this.inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
                    this.inquiryTotalBayar = getIntent().getStringExtra("inquiry_total_bayar");
                    this.providerName = getIntent().getStringExtra("provider_name");
                }else if (this.detailTransaksi.equals("tagihan_pgn")) {

                    this.traceCode = getIntent().getStringExtra("tracecode");
                    this.transactionStatus = getIntent().getStringExtra("transactionstatus");
                    this.transactionTime = getIntent().getStringExtra("transactiontime");
                    this.inquiryCode = getIntent().getStringExtra("inquirycode");
                    this.inquiryExpired = getIntent().getStringExtra("inquiryexpired");
                    this.nominal = getIntent().getStringExtra("nominal");
                    this.adminFee = getIntent().getStringExtra("adminfee");
                    this.adminFeeOri = getIntent().getStringExtra("adminfeeori");
                    this.accName = getIntent().getStringExtra("accname");
                    this.billingPeriod = getIntent().getStringExtra("billingperiod");
                    this.ref1 = getIntent().getStringExtra("ref1");
                    this.ref2 = getIntent().getStringExtra("ref2");
                    this.ref3 = getIntent().getStringExtra("ref3");
                    this.productCode = getIntent().getStringExtra("productcode");
                    this.accNumber1 = getIntent().getStringExtra("accnumber1");
                    this.accNumber2 = getIntent().getStringExtra("accnumber2");
                    this.accNumber3 = getIntent().getStringExtra("accnumber3");
                    this.contactNumber = getIntent().getStringExtra("contactnumber");
                    this.displayProduct = getIntent().getStringExtra("display_product");

                    // Along with the tagihan_air-style extras, this branch reads the six extras
                    // that only tagihan_pgn forwards.
                    this.resi = getIntent().getStringExtra("noresi");
                    this.periodePgn =  getIntent().getStringExtra("periodepgn");
                    this.volumePakaiPgn =  getIntent().getStringExtra("volumepakaipgn");
                    this.ajReff =  getIntent().getStringExtra("ajreff");
                    this.jmlTagihan =  getIntent().getStringExtra("jmltagihan");
                    this.pgnAdminFee =  getIntent().getStringExtra("biayaadminpgn");
                    this.totalBayarPgn =  getIntent().getStringExtra("totalbayarpgn");
                    this.isDetailHarga = getIntent().getStringExtra("isdetailharga");

                    this.inquiryTanggalTagihan = getIntent().getStringExtra("inquiry_tanggal_tagihan");
                    // As in the tagihan_bpjs branch, store name and address go into namaToko and
                    // alamatToko.
                    this.namaToko = getIntent().getStringExtra("inquiry_nama_toko");
                    this.alamatToko = getIntent().getStringExtra("inquiry_alamat_toko");
                    this.paymentPin = getIntent().getStringExtra("pin");
                    this.inquiryNominal = getIntent().getStringExtra("inquiry_nominal");
                    this.inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
                    this.inquiryTotalBayar = getIntent().getStringExtra("inquiry_total_bayar");
                    this.providerName = getIntent().getStringExtra("provider_name");

                    this.resi = getIntent().getStringExtra("noresi");
                    this.pinalty = getIntent().getStringExtra("pinalty");
                    this.nomorSambungan = getIntent().getStringExtra("nomorsambungan");
                    this.biller = getIntent().getStringExtra("biller");
                    this.isPinalty = getIntent().getStringExtra("ispinalty");
                    this.isSurabaya = getIntent().getStringExtra("issurabaya");
                    this.kodeTarif = getIntent().getStringExtra("kodetarif");
                    this.jatuhTempo = getIntent().getStringExtra("jatuhtempo");
                    this.standMeter = getIntent().getStringExtra("standmeter");
                    this.retribusi = getIntent().getStringExtra("retribusi");
                    this.isDetailHarga = getIntent().getStringExtra("isdetailharga");

                    this.periodeYm1 = getIntent().getStringExtra("periodeym1");
                    this.harga1 = getIntent().getStringExtra("hargatagihan1");
                    this.periodeYm2 = getIntent().getStringExtra("periodeym2");
                    this.harga2 = getIntent().getStringExtra("hargatagihan2");
                    this.periodeYm3 = getIntent().getStringExtra("periodeym3");
                    this.harga3 = getIntent().getStringExtra("hargatagihan3");
                    this.periodeYm4 = getIntent().getStringExtra("periodeym4");
                    this.harga4 = getIntent().getStringExtra("hargatagihan4");
                    this.periodeYm5 = getIntent().getStringExtra("periodeym5");
                    this.harga5 = getIntent().getStringExtra("hargatagihan5");
                    this.periodeYm6 = getIntent().getStringExtra("periodeym6");
                    this.harga6 = getIntent().getStringExtra("hargatagihan6");
                    this.accAlamat = getIntent().getStringExtra("accalamat");
                    this.namaPam = getIntent().getStringExtra("namapam");
                    this.pemakaian = getIntent().getStringExtra("pemakaian");
                    this.materai = getIntent().getStringExtra("materai");
                    this.payTagNonAir = getIntent().getStringExtra("paytagnonair");
                    this.beban = getIntent().getStringExtra("beban");
                    this.totalHarga = getIntent().getStringExtra("totalharga");
                    this.golongan = getIntent().getStringExtra("golongan");
                    this.adminPdam = getIntent().getStringExtra("adminpdam");
                    this.pemeliharaan = getIntent().getStringExtra("pemeliharaan");

                    this.namaPamAlias = namaPam;
                }else if (this.detailTransaksi.equals("tagihan_halo")) {

                    this.traceCode = getIntent().getStringExtra("tracecode");
                    this.transactionStatus = getIntent().getStringExtra("transactionstatus");
                    this.transactionTime = getIntent().getStringExtra("transactiontime");
                    this.inquiryCode = getIntent().getStringExtra("inquirycode");
                    this.inquiryExpired = getIntent().getStringExtra("inquiryexpired");
                    this.nominal = getIntent().getStringExtra("nominal");
                    this.adminFee = getIntent().getStringExtra("adminfee");
                    this.adminFeeOri = getIntent().getStringExtra("adminfeeori");
                    this.accName = getIntent().getStringExtra("accname");
                    this.billingPeriod = getIntent().getStringExtra("billingperiod");
                    this.ref1 = getIntent().getStringExtra("ref1");
                    this.ref2 = getIntent().getStringExtra("ref2");
                    this.ref3 = getIntent().getStringExtra("ref3");
                    this.productCode = getIntent().getStringExtra("productcode");
                    this.accNumber1 = getIntent().getStringExtra("accnumber1");
                    this.accNumber2 = getIntent().getStringExtra("accnumber2");
                    this.accNumber3 = getIntent().getStringExtra("accnumber3");
                    this.contactNumber = getIntent().getStringExtra("contactnumber");
                    this.inquiryTanggalTagihan = getIntent().getStringExtra("inquiry_tanggal_tagihan");
                    this.inquiryNamaToko = getIntent().getStringExtra("inquiry_nama_toko");
                    this.inquiryAlamatToko = getIntent().getStringExtra("inquiry_alamat_toko");
                    this.paymentPin = getIntent().getStringExtra("pin");
                    this.inquiryNominal = getIntent().getStringExtra("inquiry_nominal");
                    this.inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
                    this.inquiryTotalBayar = getIntent().getStringExtra("inquiry_total_bayar");
                    this.providerName = getIntent().getStringExtra("provider_name");
                } else if (this.detailTransaksi.equals("tagihan_xplor")||this.detailTransaksi.equals("tagihan_matrix")||this.detailTransaksi.equals("tagihan_three")) {

                    this.traceCode = getIntent().getStringExtra("tracecode");
                    this.transactionStatus = getIntent().getStringExtra("transactionstatus");
                    this.transactionTime = getIntent().getStringExtra("transactiontime");
                    this.inquiryCode = getIntent().getStringExtra("inquirycode");
                    this.inquiryExpired = getIntent().getStringExtra("inquiryexpired");
                    this.nominal = getIntent().getStringExtra("nominal");
                    this.adminFee = getIntent().getStringExtra("adminfee");
                    this.adminFeeOri = getIntent().getStringExtra("adminfeeori");
                    this.accName = getIntent().getStringExtra("accname");
                    this.billingPeriod = getIntent().getStringExtra("billingperiod");
                    this.ref1 = getIntent().getStringExtra("ref1");
                    this.ref2 = getIntent().getStringExtra("ref2");
                    this.ref3 = getIntent().getStringExtra("ref3");
                    this.productCode = getIntent().getStringExtra("productcode");
                    this.accNumber1 = getIntent().getStringExtra("accnumber1");
                    this.accNumber2 = getIntent().getStringExtra("accnumber2");
                    this.accNumber3 = getIntent().getStringExtra("accnumber3");
                    this.contactNumber = getIntent().getStringExtra("contactnumber");
                    this.inquiryTanggalTagihan = getIntent().getStringExtra("inquiry_tanggal_tagihan");
                    this.inquiryNamaToko = getIntent().getStringExtra("inquiry_nama_toko");
                    this.inquiryAlamatToko = getIntent().getStringExtra("inquiry_alamat_toko");
                    this.paymentPin = getIntent().getStringExtra("pin");
                    this.inquiryNominal = getIntent().getStringExtra("inquiry_nominal");
                    this.inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
                    this.inquiryTotalBayar = getIntent().getStringExtra("inquiry_total_bayar");
                    this.providerName = getIntent().getStringExtra("provider_name");
                } else if (this.detailTransaksi.equals("tagihan_tmf") || this.detailTransaksi.equals("tagihan_internet")) {

                    this.traceCode = getIntent().getStringExtra("tracecode");
                    this.transactionStatus = getIntent().getStringExtra("transactionstatus");
                    this.transactionTime = getIntent().getStringExtra("transactiontime");
                    this.inquiryCode = getIntent().getStringExtra("inquirycode");
                    this.inquiryExpired = getIntent().getStringExtra("inquiryexpired");
                    this.nominal = getIntent().getStringExtra("nominal");
                    this.adminFee = getIntent().getStringExtra("adminfee");
                    this.adminFeeOri = getIntent().getStringExtra("adminfeeori");
                    this.accName = getIntent().getStringExtra("accname");
                    this.billingPeriod = getIntent().getStringExtra("billingperiod");
                    this.ref1 = getIntent().getStringExtra("ref1");
                    this.ref2 = getIntent().getStringExtra("ref2");
                    this.ref3 = getIntent().getStringExtra("ref3");
                    this.productCode = getIntent().getStringExtra("productcode");
                    this.accNumber1 = getIntent().getStringExtra("accnumber1");
                    this.accNumber2 = getIntent().getStringExtra("accnumber2");
                    this.accNumber3 = getIntent().getStringExtra("accnumber3");
                    this.contactNumber = getIntent().getStringExtra("contactnumber");
                    this.inquiryTanggalTagihan = getIntent().getStringExtra("inquiry_tanggal_tagihan");
                    this.inquiryNamaToko = getIntent().getStringExtra("inquiry_nama_toko");
                    this.inquiryAlamatToko = getIntent().getStringExtra("inquiry_alamat_toko");
                    this.paymentPin = getIntent().getStringExtra("pin");
                    this.inquiryNominal = getIntent().getStringExtra("inquiry_nominal");
                    this.inquiryAdminFee = getIntent().getStringExtra("inquiry_adminfee");
                    this.inquiryTotalBayar = getIntent().getStringExtra("inquiry_total_bayar");
                    this.providerName = getIntent().getStringExtra("provider_name");
                }
           }
        }
        catch (Exception ex) {
        // Any exception while reading extras keeps the fields read so far and restores both
        // options to "yes". For example, a missing detail_transaksi throws at its first equals.
        // The rest of onCreate still runs with those fields.
        this.printOption = this.saldoOption = "yes";
        }

        // Views are bound from the tp_confirmation_scnd layout set above; every later call in this
        // class assumes these lookups succeeded.
        this.swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.sw_refresh);
        this.tvInfoTransaksi = (TextView) findViewById(R.id.tv_info_transaksi);
        this.tvDetailTransaksi = (TextView) findViewById(R.id.tv_detail_transaksi);

        this.tvInfoTransaksiFirst = (TextView) findViewById(R.id.tv_info_transaksi_first);
        this.tvInfoTransaksiSecond = (TextView) findViewById(R.id.tv_info_transaksi_second);
        this.tvPinSalah = (TextView) findViewById(R.id.textViewPinSalah);
        this.tvCetakStruk = (TextView) findViewById(R.id.textViewCetakStruk);

        this.paymentLayout = (RelativeLayout) findViewById(R.id.v_metode_pembayaran);

        this.cbSaldo = (CheckBox) findViewById(R.id.cBsaldo);
        this.cbPoint = (CheckBox) findViewById(R.id.cBpoint);
        this.cbYa = (CheckBox) findViewById(R.id.cBya);
        this.cbTdk = (CheckBox) findViewById(R.id.cBtdk);
        this.editPin = (EditText) findViewById(R.id.pin);

        this.btnCancel = (Button) findViewById(R.id.btn_cancel);
        this.btnConfirm = (Button) findViewById(R.id.btn_confirm);

        this.paymentSpinner = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView);

        // Threshold 1 with no key listener turns the text box into a read-only picker. Typing is
        // blocked, so the text changes only through the dropdown or setText.
        this.paymentSpinner.setThreshold(1);
        try {
            this.paymentSpinner.setKeyListener(null);
            // Preselects "Saldo", which matches the first default entry, so confirming without
            // opening the dropdown uses that method whenever the saved list has it.
            this.paymentSpinner.setText("Saldo");
        } catch (Exception ex) {
        }
        // The selection is only logged; confirmPaymentMethod reads the shown text instead.
        this.paymentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selected = (String) adapterView.getItemAtPosition(i);
                Log.d("SALDO", "selection " + selected);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Any touch opens the full dropdown. Returning false lets the view also handle the touch
        // as usual.
        paymentSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                paymentSpinner.showDropDown();
                return false;
            }
        });

        // When printing is off, Tidak is checked and the print controls are hidden, so
        // choosePrintOption can only yield "print_tidak".
        if (printOption.equals("yes")) {
            Log.d("PRINTC", "YES");
        } else {
            Log.d("PRINTC", "NO");
            cbYa.setChecked(false);
            cbTdk.setChecked(true);
            tvCetakStruk.setVisibility(View.GONE);
            cbYa.setVisibility(View.GONE);
            cbTdk.setVisibility(View.GONE);
        }

        // When the saldo option is off, cbSaldo is checked and the payment section hidden. The
        // dropdown still holds "Saldo" or the last shown choice, which confirmPaymentMethod still
        // uses.
        if (saldoOption.equals("yes")) {
            Log.d("PRINTC", "YES");
        } else {
            Log.d("PRINTC", "NO");
            cbSaldo.setChecked(true);
            paymentLayout.setVisibility(View.GONE);
        }

        // Hidden at start; togglePinWarning updates it on each edit.
        this.tvPinSalah.setVisibility(View.INVISIBLE);
        // Tints the confirm button by multiplying its background with the app color resource.
        this.btnConfirm.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimaryBersama), PorterDuff.Mode.MULTIPLY);
        // PIN stored on the device under "pin". Both togglePinWarning and validatePinAndProceed
        // compare the typed text against it.
        this.pinSaved = MerchantHelper.getDatabaseString(TPConfirm.this, "pin");
        this.editPin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the full current text on each edit, so the warning always reflects what is
                // in the box now.
                String pin = editPin.getText().toString();
                TPConfirm.this.togglePinWarning(pin);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Texts are filled only after the extras are read; each menu uses a different source for
        // its header and detail lines.
        if (this.tipeMenu.equals("pulsa")) {
            this.tvInfoTransaksi.setText(this.headerData);
            if (this.detailTransaksi.equals("pulsa_listrik")) {
                // Starts the 20 000 ms timer that opens the hold gate in startNextActivity. The
                // Handler posts on this thread's looper, and the flag itself is set on a
                // short-lived worker thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                Log.d("INQTOKEN","HOLD to REQ - RUN Loop");
                                holdExpired = true;
                            }

                        });
                        thread.start();
                    }
                }, 20000); // 20 second delay
                // A customer name longer than two characters selects the long text with name and
                // tariff; otherwise only number and price are shown. Example: "AB" gives the short
                // form. nmPel must be present, because length is called on it.
                if (nmPel.length() > 2) {
                    tvDetailTransaksi.setText("Nama Pelanggan : " + nmPel + "\nTarif/Daya : " + dyPel + "\nNO Pelanggan : " + noHp +  "\nHarga : " + modal);
                } else {
                    tvDetailTransaksi.setText("NO Pelanggan : " + noHp +  "\nHarga : " + modal);
                }
            } else {
                // Both branches set the same text. Only the product name compared here also calls
                // inquiryGopay, which may later add the account holder's name.
                if (this.namaProduct.equals("GoPay")) {
                    this.tvDetailTransaksi.setText("NO HP : " + this.noHp +  "\nHarga : " + modal);
                    inquiryGopay();
                } else {
                    this.tvDetailTransaksi.setText("NO HP : " + this.noHp +  "\nHarga : " + modal);
                }
            }
        } else if (this.tipeMenu.equals("atmb")) {
            // "atmb" shows the info and detail strings exactly as passed.
            this.tvInfoTransaksi.setText(this.infoTransaksi);
            this.tvDetailTransaksi.setText(this.detailTransaksi);
        } else if (this.tipeMenu.equals("tagihan")) {
            // Only the listed bill types fill the texts from info_transaksi and data_detil; any
            // other value leaves the layout's own text.
            if (this.detailTransaksi.equals("tagihan_listrik")||this.detailTransaksi.equals("tagihan_air")
                    ||this.detailTransaksi.equals("tagihan_bpjs")
                    ||this.detailTransaksi.equals("tagihan_tlp")
                    ||this.detailTransaksi.equals("tagihan_speedy")
                    ||this.detailTransaksi.equals("tagihan_pgn")
                    ||this.detailTransaksi.equals("tagihan_halo")
                    ||this.detailTransaksi.equals("tagihan_xplor")
                    ||this.detailTransaksi.equals("tagihan_matrix")
                    ||this.detailTransaksi.equals("tagihan_three")
                    ||this.detailTransaksi.equals("tagihan_tmf")
                    ||this.detailTransaksi.equals("tagihan_internet")
            ) {
                this.tvInfoTransaksi.setText(this.infoTransaksi);
                this.tvDetailTransaksi.setText(this.dataDetil);
            }
        }



        this.btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Starts the three-step confirm chain; each step stops with a toast when its input
                // is missing.
                confirmPaymentMethod();
            }
        });

        this.btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Closes without setting a result and without launching anything.
                finish();
            }
        });

        // First fetch of payment methods; the same call runs again on each pull-to-refresh.
        inquiryPembayaran();

        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                inquiryPembayaran();
            }
        });

        // GPS check started at once, independent of the fetch above. Its 177 result makes
        // onActivityResult open GPSLocation, which supplies the coordinates forwarded on confirm.
        final Intent intent = new Intent(TPConfirm.this, SettingParameters.class);
        intent.putExtra("jenis", "GPS");
        startActivityForResult(intent, 177);
    }
}
