/*
 * Shows the top-up details for one bank virtual account. onCreate reads the bank's header, image,
 * message and flags from the launching Intent, binds the views and loads the bank image. It then
 * either asks the server for a virtual account number or shows the passed message directly. When
 * va_bank is set, requestVaNumber shows a blocking loading dialog and posts the request through
 * TpRequest. The callback closes the dialog and fills in the number, fee note and payment steps.
 * The callbacks use fields and views that onCreate assigns, so the request must only start after
 * they are set.
 */
package lpi.myboss.Dompet.TopUpVa;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import app.network.TpRequest;

import app.util2.MerchantHelper;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopupVaInfo extends Activity{
    /**
     * Created by showLoadingDialog and closed by dismissDialog, which both response callbacks call
     * first.
     */
    Dialog loadingDialog;
    String logTag = "DialogMessageText";
    String header,imageUrl,message,dataItemId,sparatorSymbol;
    Boolean sparator,vaBank;

    TextView vaNumberText,itemName,infoText,infoOne,infoTwo;
    RelativeLayout headerLayout;
    ImageView bankImage;
    Button cancelButton;
    /**
     * Any exception is swallowed, so a NullPointerException when no dialog was ever created, or a
     * failure on a detached window, does not crash the callback.
     */
    private void dismissDialog(){
        try {
            loadingDialog.dismiss();
        }catch (Exception e){}
    }

    /**
     * The dialog cannot be cancelled by Back or an outside touch, so only a server callback can
     * close it. Each call builds a new Dialog and replaces the previous reference.
     */
    private void showLoadingDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this,R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(view);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * The bank code comes from the data_item_id extra. Customer number and phone are read through
     * MerchantHelper under the keys "idm" and "nh".
     */
    public void requestVaNumber(){
        showLoadingDialog();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("jenisdata", "va_number");
        params.put("zxcvcode", "YOUR_ZXCV_CODE");
        params.put("custNo",MerchantHelper.getMerchantData(this,"idm"));
        params.put("custNoHp",MerchantHelper.getMerchantData(this,"nh"));
        params.put("kodeBank",dataItemId);

        TpRequest.send(this, MerchantHelper.bankVaNumberUrl, params, "NULL", "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                dismissDialog();
                try {
                    String status = response.getString("status");
                    // On "OK" the message object must hold va_number, admin_fee and va_step. A
                    // missing key makes getString throw, and the catch below leaves the views as
                    // they were.
                    if (status.equals("OK")){
                        JSONObject messageObject = response.getJSONObject("message");
                        String vaNumber = messageObject.getString("va_number");
                        String adminFee = messageObject.getString("admin_fee");
                        String vaStep = messageObject.getString("va_step");
                        Log.d(logTag," callRequest "+vaNumber+" "+adminFee);
                        Log.d(logTag," callRequest sparator "+sparator);

                        infoOne.setVisibility(View.VISIBLE);
                        infoOne.setText("Nomor Virtual Account Anda");
                        vaNumberText.setVisibility(View.VISIBLE);
                        vaNumberText.setText(vaNumber);
                        if(adminFee==null){
                            Log.d(logTag,"callRequest tidak ada admin");
                        }else {
                            // A fee of "0" leaves infoTwo at its layout visibility. Any other
                            // value, for example "2500", shows the fee formatted by formatRupiah
                            // plus a minimum top-up note.
                            if(!adminFee.equals("0")){
                                infoTwo.setVisibility(View.VISIBLE);
                                infoTwo.setText("*Transaksi ini dikenakan Admin sebesar Rp. "+
                                        MerchantHelper.formatRupiah(adminFee)+
                                        " \n*Minimum topup Rp. 10,000");
                            }
                            else {
                                Log.d(logTag,"callRequest tidak ada admin");
                            }
                        }

                        // With the sparator extra set, each "/" becomes a line break and the
                        // sample number is swapped for the real one. For example, "Pilih
                        // Bayar/Masukkan contoh 222108569123XX" becomes two lines ending in
                        // vaNumber.
                        if(sparator){

                            String data_text =vaStep.replaceAll("/","\n");
                            Log.d(logTag,"callRequest data_text replaceAll : "+data_text);
                            // Put the real VA number in place of the sample number in the steps
                            String replacedString =data_text.replaceAll("contoh 222108569123XX",vaNumber);
                            infoText.setText(replacedString);
                        }
                        else {
                            infoText.setText(vaStep);
                        }
                    }
                    else if(status.equals("ERR")){
                        String message = response.getString("message");
                        Toast.makeText(TopupVaInfo.this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject response) {
                Log.d("RES_SFA","errorData login"+response.toString());
                dismissDialog();
                try {
                    String status = response.getString("status");
                    if(status.equals("ERR")) {
                        String data = response.getString("message");
                        if (data.contains("[")) {
                            JSONArray jsonArray = new JSONArray(data);
                            MerchantHelper merchantHelper = new MerchantHelper(TopupVaInfo.this);
                            merchantHelper.showErrorArray(jsonArray);
                        } else {
                            Toast.makeText(TopupVaInfo.this, data, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),response.optString("message"), Toast.LENGTH_LONG).show();

                }
            }
        });
    }
    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        FirebaseAnalytics.getInstance(TopupVaInfo.this);

        setContentView(R.layout.va_topup_info);


        // The boolean extras default to false when absent, so a plain launch shows the message
        // without splitting.
        header =getIntent().getStringExtra("header");
        imageUrl =getIntent().getStringExtra("image_url");
        message =getIntent().getStringExtra("message");
        dataItemId =getIntent().getStringExtra("data_item_id");
        sparator =getIntent().getBooleanExtra("sparator",false);
        vaBank =getIntent().getBooleanExtra("va_bank",false);
        sparatorSymbol =getIntent().getStringExtra("sparator_symbol");

        cancelButton = (Button)findViewById(R.id.btnCancel);
        headerLayout = (RelativeLayout)findViewById(R.id.rl_header);
        bankImage = (ImageView)findViewById(R.id.img_bank);
        itemName = (TextView)findViewById(R.id.item_name);
        infoText =(TextView)findViewById(R.id.tv_info);
        infoOne =(TextView)findViewById(R.id.tv_info_one);
        vaNumberText =(TextView)findViewById(R.id.tv_info_no_va);
        infoTwo =(TextView)findViewById(R.id.tv_info_two);
        // URLs of more than five characters are loaded with Picasso after replaceBaseUrl; shorter
        // values such as "" show the launcher icon. Exceptions thrown while building the load are
        // caught so the screen still opens.
        if(imageUrl.length()>5){
            try {
            Picasso.get().load(MerchantHelper.replaceBaseUrl(this,imageUrl)).into(bankImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            bankImage.setImageResource(R.mipmap.ic_launcher);
        }
        itemName.setText(header);


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen without returning a result.
                finish();
            }
        });

        // va_bank takes precedence over sparator. With only sparator set, "/" in the message
        // becomes a line break, so "A/B" shows as two lines.
        if(vaBank){
            requestVaNumber();
        }
        else if(sparator){
            message =message.replaceAll("/","\n");
            Log.d(logTag,"data_text replaceAll : "+message);
            String replacedString =message;
            infoText.setText(replacedString);

        }else {
            infoText.setText(message);
        }

    }
}
