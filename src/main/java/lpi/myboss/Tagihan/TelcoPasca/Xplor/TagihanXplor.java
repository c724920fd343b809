/*
 * Looks up one XL Xplor postpaid bill and hands it on to payment, printing or sharing. Check
 * strips the typed number and starts InquiryTask. That task posts a pasti-inquiry XML request on a
 * background thread and copies each field of the reply into this activity's string fields; on
 * status 000 it formats the amounts and the period and shows them. Buy, Print and Share read those
 * fields, not the views. A non-empty priceView is the sign that the fields come from a successful
 * inquiry for the number still typed.
 */
package lpi.myboss.Tagihan.TelcoPasca.Xplor;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import app.util2.MerchantHelper;
import jd.DataSyncHelper;
import lpi.myboss.Fungsi.Confirmation.TPConfirm;
import lpi.myboss.R;

/**
 * XL Xplor postpaid bill: the customer number's "pasti-inquiry" (product HPXLPLOR) shows the bill;
 * Buy goes to TPConfirm (detail tagihan_xplor, which runs prosesBayarXplor); the inquiry can be
 * printed (printTagihanXplor) or shared. prosesBayarXplor sets the shown balance through
 * updateSaldo.
 */
public class TagihanXplor extends AppCompatActivity {
    /**
     * Sent as the productcode of every inquiry.
     */
    static final String PRODUCT_CODE = "HPXLPLOR";
    /**
     * Evaluated once, when the activity object is constructed and before onCreate runs; every
     * inquiry posts to this address.
     */
    final String serverUrl = MerchantHelper.replaceBaseUrl(this, MerchantHelper.electricityBillCheckUrl);
    /**
     * Static so that updateSaldo can run without an instance. It points at the balance view of the
     * last screen created, and onDestroy clears it.
     */
    static TextView balanceView;

    MerchantHelper apiClient;
    EditText customerNumberInput;
    Button checkButton, buyButton, printButton, shareButton;
    TextView idPelView, namaPelView, periodeView, tagihanPelView, adminPelView, priceView;
    RelativeLayout detailLayout;
    Dialog loadingDialog;
    /**
     * Filled from the latest inquiry reply in doInBackground; the Text fields and periodText are
     * derived from them in onPostExecute, and only when the status is 000. A field the reply lacks
     * becomes an empty string. Without a transaction-status element, all of them keep their
     * previous values.
     */
    String customerNumber, responseBody, traceCode, transactionStatus, transactionTime, inquiryCode, inquiryExpired,
            nominal, adminFee, adminFeeOriginal, accountName, billingPeriod, reference1, reference2, reference3,
            productCode, accountNumber1, accountNumber2, accountNumber3, contactNumber, noResi, operatorName,
            billerName, nominalText, adminFeeText, totalText, storeName, storeAddress, periodText;

    /**
     * Does nothing when no Xplor screen has set balanceView.
     */
    public static void updateSaldo(String value) {
        if (balanceView == null) return;
        if (balanceView != null) {
            balanceView.setText(value);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tagihan_xplor_main);
        setTitle("XL Xplor");
        apiClient = new MerchantHelper(this);
        // The store name and address go into the shared text, the print screen and the
        // confirmation.
        storeName = MerchantHelper.getDatabaseString(this, "nama_toko");
        storeAddress = MerchantHelper.getDatabaseString(this, "alamat_toko");

        balanceView = (TextView) findViewById(R.id.textView4);
        customerNumberInput = (EditText) findViewById(R.id.editText3);
        checkButton = (Button) findViewById(R.id.imageView5);
        buyButton = (Button) findViewById(R.id.btnBeli);
        printButton = (Button) findViewById(R.id.btnPrintTagihan);
        shareButton = (Button) findViewById(R.id.btnShareTagihan);
        idPelView = (TextView) findViewById(R.id.tv_id_pelanggan);
        namaPelView = (TextView) findViewById(R.id.tv_nama_pelanggan);
        periodeView = (TextView) findViewById(R.id.tv_periode_pelanggan);
        tagihanPelView = (TextView) findViewById(R.id.tv_tagihan_pelanggan);
        adminPelView = (TextView) findViewById(R.id.tv_admin_pelanggan);
        priceView = (TextView) findViewById(R.id.hrg_d);
        detailLayout = (RelativeLayout) findViewById(R.id.pelanggan);

        // the balance is stored as plain text, as TagihanHalo reads it
        DataSyncHelper settings = new DataSyncHelper(this);
        String saldo = settings.getSetting("saldo");
        settings.close();
        if (saldo != null) {
            // The stored saldo must be a plain decimal number. Locale.US groups digits with
            // commas, so "150000" shows as "Rp. 150,000".
            DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
            updateSaldo("Rp. " + format.format(Double.parseDouble(saldo)));
        }
        // Buy appears only after an inquiry returns status 000.
        buyButton.setVisibility(View.INVISIBLE);

        // Any edit to the number (Buy empties it) hides the last bill and its Buy button and empties
        // priceView, which print and buy check, as the other bill screens do.
        customerNumberInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                detailLayout.setVisibility(View.GONE);
                buyButton.setVisibility(View.INVISIBLE);
                priceView.setText("");
            }

            public void afterTextChanged(Editable s) {
            }
        });
        checkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Hyphens and spaces are dropped, so "12-34 56" is sent as "123456". Input made
                // only of those characters counts as empty.
                customerNumber = customerNumberInput.getText().toString().replaceAll("[- ]", "");
                if (customerNumber.length() > 0) {
                    new InquiryTask().execute();
                } else {
                    Toast.makeText(TagihanXplor.this, "Silahkan Masukan Nomor Pelanggan Dengan Benar", Toast.LENGTH_SHORT).show();
                }
            }
        });
        printButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // An empty priceView means there has been no successful inquiry since the last
                // edit to the number.
                if (priceView.getText().length() == 0) {
                    Toast.makeText(TagihanXplor.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                } else {
                    openPrintActivity();
                }
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Uses the raw billingPeriod, not periodText, together with the amounts formatted
                // by the last successful inquiry.
                apiClient.shareText("Elektronik Struk " + storeName + "\nINQUIRY XPLOR\nID PEL : " + accountNumber1
                        + "\nNama : " + accountName + "\nPeriode : " + billingPeriod + "\nTagihan : Rp. " + nominalText
                        + "\nAdmin Bank : Rp. " + adminFeeText + "\nTotal Bayar : Rp. " + totalText);
            }
        });
        buyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (priceView.getText().length() == 0) {
                    Toast.makeText(TagihanXplor.this, "Masukkan nomor pelanggan dan tekan tombol proses", Toast.LENGTH_LONG).show();
                } else {
                    // Clearing the field fires the watcher, which hides the bill and empties
                    // priceView. launchConfirm still works because it reads the fields, not the
                    // views.
                    customerNumberInput.setText("");
                    launchConfirm();
                }
            }
        });
    }

    /**
     * Builds the confirmation intent from the last inquiry's fields: the raw reply values sit
     * alongside the formatted texts used for display.
     */
    private void launchConfirm() {
        // the time as the other bill screens show it: "dd.MM.yy HH:mm"
        String timeText = transactionTime;
        try {
            // transactiontime is read as yyMMddHHmmss; if it does not parse, the raw string is
            // shown as it came.
            timeText = new SimpleDateFormat("dd.MM.yy HH:mm").format(new SimpleDateFormat("yyMMddHHmmss").parse(transactionTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, TPConfirm.class);
        intent.putExtra("info_transaksi", "Tagihan");
        intent.putExtra("detail_transaksi", "tagihan_xplor");
        intent.putExtra("print_choice", "yes");
        intent.putExtra("saldo_choice", "yes");
        intent.putExtra("tipe_menu", "tagihan");
        intent.putExtra("data_headaer", "TAGIHAN XPLOR");
        intent.putExtra("tipeProduct", "tagihan");
        // data_detil uses periodText in its MMM-yy form, while billingperiod and
        // inquiry_tanggal_tagihan carry the raw period.
        intent.putExtra("data_detil", "TAGIHAN XPLOR\n" + timeText + "\nID PEL : " + accountNumber1 + "\nNama : " + accountName
                + "\nPeriode : " + periodText + "\nTagihan : Rp. " + nominalText + "\nAdmin Bank : Rp. "
                + adminFeeText + "\nTotal Bayar : Rp. " + totalText);
        intent.putExtra("tracecode", traceCode);
        intent.putExtra("transactiontime", transactionTime);
        intent.putExtra("inquirycode", inquiryCode);
        intent.putExtra("inquiryexpired", inquiryExpired);
        intent.putExtra("nominal", nominal);
        intent.putExtra("adminfee", adminFee);
        intent.putExtra("adminfeeori", adminFeeOriginal);
        intent.putExtra("accname", accountName);
        intent.putExtra("billingperiod", billingPeriod);
        intent.putExtra("ref1", reference1);
        intent.putExtra("ref2", reference2);
        intent.putExtra("ref3", reference3);
        intent.putExtra("productcode", productCode);
        intent.putExtra("accnumber1", accountNumber1);
        intent.putExtra("accnumber2", accountNumber2);
        intent.putExtra("accnumber3", accountNumber3);
        intent.putExtra("contactnumber", contactNumber);
        intent.putExtra("inquiry_tanggal_tagihan", billingPeriod);
        intent.putExtra("inquiry_nama_toko", storeName);
        intent.putExtra("inquiry_alamat_toko", storeAddress);
        // The PIN is read from the local database at the moment Buy is pressed and is passed in
        // the intent.
        intent.putExtra("pin", MerchantHelper.getDatabaseString(this, "pin"));
        intent.putExtra("inquiry_nominal", nominalText);
        intent.putExtra("inquiry_adminfee", adminFeeText);
        intent.putExtra("inquiry_total_bayar", totalText);
        intent.putExtra("provider_name", "XL Xplor");
        startActivityForResult(intent, 190);
    }

    private void openPrintActivity() {
        // Gives the print screen the formatted amounts together with the raw time, period and
        // other reply fields.
        Intent printActivity = new Intent(this, printTagihanXplor.class);
        printActivity.putExtra("nama_toko", storeName);
        printActivity.putExtra("alamat_toko", storeAddress);
        printActivity.putExtra("inquiry_transactiontime", transactionTime);
        printActivity.putExtra("inquiry_expired", inquiryExpired);
        printActivity.putExtra("listrik_pasca_nominal", nominalText);
        printActivity.putExtra("listrik_pasca_adminfee", adminFeeText);
        printActivity.putExtra("new_total_bayar", totalText);
        printActivity.putExtra("listrik_pasca_accname", accountName);
        printActivity.putExtra("listrik_pasca_billingperiod", billingPeriod);
        printActivity.putExtra("listrik_pasca_accnumber1", accountNumber1);
        printActivity.putExtra("listrik_pasca_noresi", noResi);
        printActivity.putExtra("listrik_pasca_namaoperator", operatorName);
        printActivity.putExtra("listrik_pasca_namabiller", billerName);
        printActivity.putExtra("reference_telco", reference1);
        startActivityForResult(printActivity, 100);
    }

    /**
     * Returns the text of the first element named tag anywhere below parent. It gives "" when that
     * element is missing or empty, or when its first child is not text or CDATA. Only the first
     * child node is read, so text split by a nested element is cut off at that element.
     */
    static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        if (list.getLength() == 0) {
            return "";
        }
        Node child = list.item(0).getFirstChild();
        return child instanceof CharacterData ? ((CharacterData) child).getData() : "";
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, before and after the network call in
     * doInBackground. The non-cancelable loading dialog blocks the screen until the reply has been
     * handled.
     */
    private class InquiryTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            View view = LayoutInflater.from(TagihanXplor.this).inflate(R.layout.start_loading, null);
            loadingDialog = new Dialog(TagihanXplor.this, R.style.ThemeCustomDialog2);
            loadingDialog.setContentView(view);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Reset so that onPostExecute can tell a request that got no body, which leaves "",
            // from one that did.
            responseBody = "";
            transactionStatus = "";
            // Only the customer number is escaped. The merchant values and the guid go into the
            // XML exactly as MerchantHelper returns them.
            String xml = "<transaction>"
                    + "<transactioncode>pasti-inquiry</transactioncode>"
                    + "<custno>" + MerchantHelper.getMerchantData(TagihanXplor.this, "idm") + "</custno>"
                    + "<custnohp>" + MerchantHelper.getMerchantData(TagihanXplor.this, "nh") + "</custnohp>"
                    + "<custimei>" + MerchantHelper.getMerchantData(TagihanXplor.this, "imei") + "</custimei>"
                    + "<guid>" + MerchantHelper.getUniqueId(TagihanXplor.this, "-") + "</guid>"
                    + "<custpin>" + MerchantHelper.getMerchantData(TagihanXplor.this, "pn") + "</custpin>"
                    + "<productcode>" + PRODUCT_CODE + "</productcode>"
                    + "<accnumber1>" + TextUtils.htmlEncode(customerNumber) + "</accnumber1>"
                    + "<accnumber2></accnumber2><accnumber3></accnumber3><contactnumber></contactnumber>"
                    + "</transaction>";
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(serverUrl).openConnection();
                // Allows up to 10 s to connect and 180 s per read. A timeout or any other failure
                // before the body is read leaves responseBody as "" and ends in the TIME OUT
                // toast.
                connection.setReadTimeout(180000);
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/xml");
                connection.setRequestProperty("x-toko-pintar-key", MerchantHelper.getMerchantData(TagihanXplor.this, "tn"));
                connection.setDoOutput(true);
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(xml.getBytes(StandardCharsets.UTF_8));
                }
                StringBuilder response = new StringBuilder();
                // readLine drops line breaks, so the body is the reply's lines joined without
                // them.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        response.append(line);
                    }
                }
                responseBody = response.toString();
                // An error may come back as JSON instead of XML. This marker skips parsing, and
                // onPostExecute tests the same string to show the server's message; the finally
                // block still disconnects.
                if (responseBody.contains("{\"status\":\"ERR\"")) {
                    return null;
                }
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new InputSource(new StringReader(responseBody)));
                // Only the first transaction-status element is read. If the body parses but lacks
                // that element, transactionStatus stays "" and the failure toast shows empty
                // brackets; an unparseable body ends the same way through the catch below.
                NodeList nodes = doc.getElementsByTagName("transaction-status");
                if (nodes.getLength() > 0) {
                    Element e = (Element) nodes.item(0);
                    traceCode = text(e, "tracecode");
                    transactionStatus = text(e, "transactionstatus");
                    transactionTime = text(e, "transactiontime");
                    inquiryCode = text(e, "inquirycode");
                    inquiryExpired = text(e, "inquiryexpired");
                    nominal = text(e, "nominal");
                    adminFee = text(e, "adminfee");
                    adminFeeOriginal = text(e, "adminfeejatis");
                    accountName = text(e, "accname");
                    billingPeriod = text(e, "billingperiod");
                    reference1 = text(e, "ref1");
                    reference2 = text(e, "ref2");
                    reference3 = text(e, "ref3");
                    productCode = text(e, "productcode");
                    accountNumber1 = text(e, "accnumber1");
                    accountNumber2 = text(e, "accnumber2");
                    accountNumber3 = text(e, "accnumber3");
                    contactNumber = text(e, "contactnumber");
                    noResi = text(e, "noresi");
                    operatorName = text(e, "namaoperator");
                    billerName = text(e, "namabiller");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // The result is unused; onPostExecute works from the fields.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            loadingDialog.dismiss();
            // The order of these tests matters: the empty case and the JSON-error case must come
            // before the status test, because the status is "" in both.
            if (responseBody.equals("")) {
                Toast.makeText(TagihanXplor.this, "TIME OUT!, cek koneksi dan riwayat mutasi", Toast.LENGTH_LONG).show();
            } else if (responseBody.contains("{\"status\":\"ERR\"")) {
                // A "[" anywhere in the error body selects the array form of the message.
                if (responseBody.contains("[")) {
                    apiClient.showJsonErrorArray("finishx", responseBody);
                } else {
                    apiClient.showJsonMessage("finishx", responseBody);
                }
            } else if ("000".equals(transactionStatus)) {
                DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                // nominal and adminFee must be whole numbers within int range. Example: "150000"
                // and "2500" give "150,000", "2,500" and a total of "152,500".
                int nominalValue = Integer.parseInt(nominal);
                int adminFeeValue = Integer.parseInt(adminFee);
                nominalText = format.format(nominalValue);
                adminFeeText = format.format(adminFeeValue);
                totalText = format.format(nominalValue + adminFeeValue);
                // the period(s) as the other bill screens show them: "MMM-yy" (";" between months)
                periodText = billingPeriod;
                try {
                    StringBuilder months = new StringBuilder();
                    // The period is split at every non-digit, and each piece is read as yyyyMM and
                    // written as MMM-yy, with ";" between them. Month names follow the device's
                    // default locale. If any piece fails to parse, including an empty piece from a
                    // leading or doubled separator, the raw billingPeriod is kept.
                    for (String month : billingPeriod.split("\\D")) {
                        months.append(months.length() > 0 ? ";" : "").append(new SimpleDateFormat("MMM-yy").format(new SimpleDateFormat("yyyyMM").parse(month)));
                    }
                    periodText = months.toString();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                detailLayout.setVisibility(View.VISIBLE);
                idPelView.setText(accountNumber1);
                namaPelView.setText(accountName);
                periodeView.setText(periodText);
                tagihanPelView.setText("Rp. " + nominalText);
                adminPelView.setText("Rp. " + adminFeeText);
                // priceView is now non-empty, which is what the Print and Buy checks look for.
                priceView.setText("Rp. " + totalText);
                buyButton.setVisibility(View.VISIBLE);
            } else {
                // The server's status code is shown in brackets, and the brackets are empty when
                // no status was read.
                Toast.makeText(TagihanXplor.this, "Proses Inquiry Gagal (" + transactionStatus + ")", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static view only while it is still this screen's view. A newer Xplor screen
        // that has already set its own view therefore keeps receiving updateSaldo.
        if (balanceView == findViewById(R.id.textView4)) balanceView = null;
        super.onDestroy();
    }
}
