/*
 * Shows the details of one credit-limit loan passed in through Intent extras and lets the user pay
 * toward it. onCreate reads the due date, disbursed amount, admin fee, penalty, amount already
 * paid and a JSON array of disbursements. It derives the total bill and the remaining balance with
 * MerchantHelper.calculateValue and fills the ListView with one row per disbursement. The payment
 * button opens a dialog for an amount and a PIN. verifyPin compares that PIN with the one loaded
 * in onCreate, and for the "bayar" type payDana posts the amount through TpRequest, showing a
 * blocking loading dialog until a callback dismisses it.
 */
package lpi.myboss.Dompet.Landing.LandingAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.UUID;

import lending.list.RowItem;
import lending.list.ItemRowAdapter;

import lpi.myboss.R;

import app.network.TpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;
import app.util2.ThousandsTextWatcher;

public class LandingSolrilinDetail extends Activity {
    TextView viewJatuhTempo, jatuhTempoView, cairView, biayaAdminView, dendaView, totalTagihanView, totalBayarView, sisaTagihanView;
    Button paymentButton;
    ListView listView;
    ItemRowAdapter adapter;
    ArrayList<RowItem> items;
    /**
     * Starts as an empty array so that the row loop in onCreate runs zero times when the
     * disbursement JSON cannot be parsed.
     */
    String[] itemLines = new String[0];
    String TAG = "LandingSolrilinDetail";

    /**
     * pin is the stored PIN read from the local database. transId is built once per activity
     * instance, so every payment sent from this screen carries the same value.
     */
    String pin, transId;
    String jatuhTempo, cairAmount, adminFee, totalBayar, penalty, pencairanJsonArr, pencairanNominal, nominalBayar, noTransLending, responseJson;
    MerchantHelper api;
    Dialog loadingDialog;

    /**
     * Uses a plain string comparison, so a mismatch only shows an alert. Commas are removed from
     * the entered amount before it is stored, for example "1,500,000" becomes "1500000".
     */
    private void verifyPin(String pin, String pinlanding, String nominal,  String types) {
        if (pin.equals(pinlanding)) {
            // Only the exact type "bayar" reaches the else branch. Any other type, "pinjam"
            // included, just stores pencairanNominal and sends nothing.
            if (types.equals("pinjam") || !types.equals("bayar")){
                pencairanNominal = nominal.replace(",", "");
                Log.d("cekPin", "Pencairan Limit Kredit");
            } else {
                nominalBayar = nominal.replace(",", "");
                Log.d("cekPin", "Pencairan Limit Kredit");
                payDana();
            }
        } else {
            api.showMessageAlert("PIN Salah, Coba lagi");
        }
    }
    /**
     * Swallows any exception, for example when loadingDialog is still null because showLoading
     * never ran.
     */
    private void dismissLoading() {
        try {loadingDialog.dismiss();}catch (Exception ignored){}
    }

    /**
     * Needs nominalBayar, set by verifyPin, and noTransLending, taken from the Intent. The request
     * also sends the merchant "idm" value as custNo and the fixed typeBayar "MANUAL-ADR", and
     * passes the "tn" merchant value and transId to TpRequest.send.
     */
    private void payDana() {
        Log.d("LENDING", "PaymentDanaLanding RUN");
        showLoading();
        HashMap<String, String> listData = new HashMap<String, String>();
        listData.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        listData.put("noTransLending", noTransLending);
        listData.put("typeBayar", "MANUAL-ADR");
        listData.put("nominalBayar", nominalBayar);
        TpRequest.send(this, MerchantHelper.paymentAndroidUrl, listData, MerchantHelper.getMerchantData(this, "tn"), transId, new TpRequest.TpResponseCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                // The spinner is closed before parsing, so it goes away even when the response
                // cannot be read.
                dismissLoading();
                responseJson = response.toString();
                try {
                    String status = response.getString("status");
                    if (status.equals("OK")) {
                        // If "message" is not an array, the JSONException skips finish() and only
                        // prints the stack trace. An entry without "code" or "text" is logged and
                        // skipped, and the remaining entries are still shown.
                        JSONArray messageArray = response.getJSONArray("message");
                        if (messageArray.length() != 0) {
                            for (int i = 0; i < messageArray.length(); i++) {
                                try {
                                    JSONObject detailsMessage = messageArray.getJSONObject(i);
                                    String messageCode = detailsMessage.getString("code");
                                    String messageText = detailsMessage.getString("text");
                                    Toast.makeText(LandingSolrilinDetail.this,messageText,Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    Log.d("LENDING", "PaymentDanaLanding "+e);
                                }
                            }
                        }
                        // Reached after any OK response, whether it had zero or several messages.
                        LandingSolrilinDetail.this.finish();
                    } else if (status.equals("ERR")) {
                        // The raw response is passed on whole. The array or single-message form is
                        // chosen by whether "[" appears anywhere in the text. A status other than
                        // OK or ERR only closes the spinner.
                        String message = response.getString("message");
                        if (responseJson.contains("["))
                            api.showJsonErrorArray("finish", responseJson);
                        else
                            api.showJsonMessage("finish", responseJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject error) {
                // Uses the same "[" test as onSuccess. An error body without a string "status"
                // ends in the printed JSONException, and nothing is shown to the user.
                responseJson = error.toString();
                dismissLoading();
                Log.d("LENDING", "paymentDanaLanding "+error.toString());
                try {
                    String status = error.getString("status");
                    if (status.equals("ERR")) {
                        String message = error.getString("message");
                        if (responseJson.contains("["))
                            api.showJsonErrorArray("finish", responseJson);
                        else
                            api.showJsonMessage("finish", responseJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The dialog is cancelable, so closing it with back never calls verifyPin. Konfirmasi passes
     * both fields and the given type on, then closes the dialog.
     */
    private void showPaymentDialog(final String types){
        androidx.appcompat.app.AlertDialog.Builder builderPay = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater inflaterPay = getLayoutInflater();
        final View payView = inflaterPay.inflate(R.layout.landing_request_gplk, null);
        builderPay.setView(payView);
        builderPay.setCancelable(true);
        TextView tvPayTitle = (TextView) payView.findViewById(R.id.textView6);
        TextView tvPayMsg = (TextView) payView.findViewById(R.id.textView6i);
        tvPayTitle.setText("Pembayaran Limit Kredit");
        tvPayMsg.setText("Silahkan konfirmasi dan masukkan nominal pembayaran Limit Kredit Solrilin Pintar");
        final EditText nominal = (EditText) payView.findViewById(R.id.etx_nominal);
        // The field is formatted as the user types. verifyPin later strips the commas.
        nominal.addTextChangedListener(new ThousandsTextWatcher(nominal));
        final EditText pinlanding = (EditText) payView.findViewById(R.id.pin_landing);
        builderPay.setPositiveButton("Konfirmasi", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String r_pinlanding = pinlanding.getText().toString();
                String r_nominal = nominal.getText().toString();
                verifyPin(pin, r_pinlanding, r_nominal, types);
                dialog.dismiss();
            }
        });
        builderPay.show();
    }

    /**
     * Each call creates a new Dialog and replaces loadingDialog. Because it cannot be cancelled by
     * back or an outside touch, only dismissLoading closes it.
     */
    private void showLoading() {
        View view = LayoutInflater.from(this).inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(view);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.landinggrosir_detail);
        api = new MerchantHelper(this);
        listView = (ListView) findViewById(R.id.lv_data);
        pin = MerchantHelper.getDatabaseString(this, "pin");
        // Joins the merchant "idm" value and a random UUID with "-".
        transId = MerchantHelper.getMerchantData(this, "idm")+"-"+ UUID.randomUUID().toString();
        jatuhTempo = getIntent().getStringExtra("data_item_jatuhtempo");
        cairAmount = getIntent().getStringExtra("data_item_cair");
        adminFee = getIntent().getStringExtra("data_item_admin");
        totalBayar = getIntent().getStringExtra("data_item_total_bayar");
        penalty = getIntent().getStringExtra("data_item_pinalti");
        pencairanJsonArr = getIntent().getStringExtra("data_item_arr_pencairan");
        noTransLending = getIntent().getStringExtra("data_item_no_trans_lending");

        viewJatuhTempo = (TextView) findViewById(R.id.view_item_jatuhtempo);
        jatuhTempoView = (TextView) findViewById(R.id.item_jatuhtempo);
        cairView = (TextView) findViewById(R.id.item_cair);
        biayaAdminView = (TextView) findViewById(R.id.tv_biaya_admin);
        dendaView = (TextView) findViewById(R.id.tv_denda);
        totalTagihanView = (TextView) findViewById(R.id.tv_total_tagihan);
        totalBayarView = (TextView) findViewById(R.id.tv_total_bayar_landing);
        sisaTagihanView = (TextView) findViewById(R.id.tv_sisa_tagihan_landing);
        paymentButton = (Button) findViewById(R.id.btn_payment_gplk);
        // Tints the button background by multiplying it with a fixed color.
        paymentButton.getBackground().setColorFilter(0xffDB09AA, PorterDuff.Mode.MULTIPLY);

        // When the due date holds "OUTSTANDING", the label changes to "Transaksi". The value
        // itself is still shown beside it.
        if (jatuhTempo.equals("OUTSTANDING")) {
            viewJatuhTempo.setText("Transaksi");
        }
        jatuhTempoView.setText(jatuhTempo);
        cairView.setText(cairAmount);
        biayaAdminView.setText(MerchantHelper.formatRupiah(adminFee));
        dendaView.setText(penalty);
        // Commas are stripped before each calculateValue call, for example "1,000,000" is passed
        // as "1000000". The total bill is built in two steps: the disbursed amount plus the admin
        // fee, then that result plus the penalty.
        String totalBill1 = MerchantHelper.calculateValue(cairAmount.replaceAll(",",""), "+", adminFee.replaceAll(",",""));
        String totalBill2 = MerchantHelper.calculateValue(totalBill1, "+", penalty.replaceAll(",",""));
        totalTagihanView.setText(MerchantHelper.formatRupiah(totalBill2));
        totalBayarView.setText(totalBayar);
        // The remaining balance is the total bill minus the amount already paid, and both have
        // their commas removed first.
        String sisa = MerchantHelper.calculateValue(totalBill2.replaceAll(",", ""), "-", totalBayar.replaceAll(",",""));
        sisaTagihanView.setText(MerchantHelper.formatRupiah(sisa));

        try {
            JSONArray messageArray = new JSONArray(pencairanJsonArr);
            // Sized to the JSON array. An entry that fails to parse leaves its slot null, and the
            // row loop skips it.
            itemLines = new String[messageArray.length()];
            if (messageArray.length() != 0) {
                for (int i = 0; i < messageArray.length(); i++) {
                    try {
                        JSONObject detailsMessage = messageArray.getJSONObject(i);
                        String amount = detailsMessage.getString("amount");
                        String orderNo = detailsMessage.getString("order_no");
                        String orderDate = detailsMessage.getString("order_date");
                        // Rows are stored as "date orderNo|amount" so the loop below can split
                        // them at "|". With date D, order O and amount A, the row becomes "D O|"
                        // followed by the formatted A.
                        itemLines[i] = orderDate + " " + orderNo + "|" + MerchantHelper.formatRupiah(amount);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        items = new ArrayList<RowItem>();
        for (int i = 0; i < itemLines.length; i++) {
            if (itemLines[i] == null) continue;
            StringTokenizer st = new StringTokenizer(itemLines[i], "|");
            // The first token is the text before "|" and the second is the text after it. The row
            // id is the array index, so skipped entries leave gaps; if entry 1 failed, the rows
            // get ids "0" and "2".
            String s1 = st.nextToken();
            String s2 = st.nextToken();
            String ss1 = String.valueOf(i);
            RowItem content = new RowItem(ss1, s1, s2);
            items.add(content);
        }
        adapter = new ItemRowAdapter(items, getApplicationContext());
        listView.setAdapter(adapter);

        /*  BUTTON PEMBAYARAN  */
        paymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing "bayar" makes verifyPin go on to payDana once the PIN matches.
                showPaymentDialog("bayar");
            }
        });
    }
}
