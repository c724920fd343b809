/*
 * Shows one PKS display record fetched from the server and lets the user zoom its three photos.
 * onCreate reads pks_no and cust_no_merchant from the launching intent, binds the views and click
 * handlers, and calls loadHistory unless cust_no_merchant is the string "NULL". loadHistory sends
 * the merchant id, cust_no_merchant and pks_no through TpRequest. On status OK the whole response
 * is written to the file "opr_pks_dsp_history", and showHistory reads that file back to fill the
 * text views, the images and the program list. The three photo path fields are shared state:
 * showHistory sets them, and the zoom listeners read them at tap time.
 */
package lpi.myboss.Opr.Pks.Dsp;

import android.app.Dialog;
import android.content.SharedPreferences;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import app.solrilin.api.CircleTransform;
import app.network.TpRequest;
import app.calvilor.Tipe;
import app.calvilor.TipeAdapter;
import app.dialog.ZoomImageDialog;
import app.util2.MerchantHelper;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.slotupdate.SlotFileUpdater;

public class PksDspHistory extends AppCompatActivity {
    MerchantHelper session;
    String token;
    String deviceId;
    Dialog loadingDialog;
    LinearLayout layoutToko;
    TextView tvStatus;
    TextView tvDescAppr;
    LinearLayout layoutDescAppr;
    TextView tvPksNo;
    TextView tvTanggal;
    TextView tvNamaSales;
    TextView tvMid;
    TextView tvNoHp;
    TextView tvNamaToko;
    TextView tvPemilik;
    TextView tvSolrilin;
    String custNo;
    String custNoMerchant;
    TextView tvValuePerPeriode;

    File fotoPksFile;
    File fotoKtpFile;
    File fotoSelfieFile;

    String transactionId = "null";
    String fotoPksPath = "ktp";
    String fotoKtpPath = "ktp";
    String fotoSelfiePath = "ktp";
    String pksNo = "NULL";
    String historyType = "HISTORY";

    ImageView imgFotoPks;
    ImageView imgFotoKtp;
    ImageView imgFotoSelfie;
    Button btnCapturePks;
    Button btnCaptureKtp;
    Button btnCaptureSelfie;

    List<Tipe> items = new ArrayList<>();
    TipeAdapter adapter;
    RecyclerView lvProgram;

    /**
     * Any exception from dismiss is swallowed, so a call when loadingDialog is still null, or its
     * window is already gone, does nothing.
     */
    private void dismissLoading(){
        try {
            loadingDialog.dismiss();
        } catch (Exception e){

        }
    }

    /**
     * Builds the screen from the saved file rather than from a response object, so it shows
     * whatever loadHistory last stored. A missing "message", "summary" or "master" key throws
     * JSONException, which the outer catch logs, so no new adapter is attached.
     */
    private void showHistory(){
        JSONObject result     = SlotFileUpdater.readJsonFile(PksDspHistory.this, "opr_pks_dsp_history");
        try {
            // The adapter is null on the first call. On later calls the shared list is cleared
            // first so that a reload does not append to the old rows.
            if(adapter!=null) {
                items.clear();
                adapter.notifyDataSetChanged();
            }

            JSONObject message    = result.getJSONObject("message");

            JSONObject summary    = message.getJSONObject("summary");

            // Each getString throws if its key is absent, so one missing summary field stops the
            // remaining views from being filled. The master list below is still built.
            try {
                String pksNo = summary.getString("pks_no");
                String tglPks = summary.getString("tgl_pks");
                String custNo = summary.getString("cust_no");
                String custNoHp = summary.getString("cust_no_hp");
                String custName = summary.getString("cust_name");
                String custNamaToko = summary.getString("cust_nama_toko");
                // The value is discarded, but the call still throws if "cust_foto_profile" is
                // absent, which ends this block.
                summary.getString("cust_foto_profile");
                String status = summary.getString("status");
                String descAppr = summary.getString("desc_appr");
                String urlPic1 = summary.getString("url_pic1");
                String urlPic2 = summary.getString("url_pic2");
                String urlPic3 = summary.getString("url_pic3");
                String totalValue = summary.getString("total_value");
                String wholesalerId = summary.getString("wholesaler_id");
                String wholesalerName = summary.getString("wholesaler_name");

                tvStatus.setText(status);
                // Only the exact string "REJECT" shows the reason row; "APPROVED" or "reject" hide
                // it.
                if(status.equals("REJECT")){
                    layoutDescAppr.setVisibility(View.VISIBLE);
                } else {
                    layoutDescAppr.setVisibility(View.GONE);
                }
                tvDescAppr.setText(descAppr);
                tvPksNo.setText(pksNo);
                tvTanggal.setText(tglPks);
                tvMid.setText(custNo);
                tvNoHp.setText(custNoHp);
                tvNamaToko.setText(custNamaToko);
                tvPemilik.setText(custName);
                // Gives "id | name", e.g. "W01 | Solrilin A".
                tvSolrilin.setText(wholesalerId+" | "+wholesalerName);
                // The raw total_value string is passed to MerchantHelper.formatRupiah for display.
                tvValuePerPeriode.setText(MerchantHelper.formatRupiah(totalValue));

                // Each of the first two image loads has its own try, so a failure on the PKS photo
                // still lets the KTP and selfie photos load.
                try {
                    Log.d("LOADGAMBAR","FOTO_PKS "+urlPic1);
                    // The URL is stored in the field before loading because the zoom listeners set
                    // up in onCreate open fotoPksPath. If the load fails, Picasso shows
                    // ic_shortcut_image instead.
                    fotoPksPath = urlPic1;
                    fotoPksFile = new File(fotoPksPath);
                    Picasso
                            .get()
                            .load(fotoPksPath)
                            .transform(new CircleTransform())
                            .error(R.drawable.ic_shortcut_image)
                            .into(imgFotoPks);
                } catch (Exception ex){}

                try {
                    Log.d("LOADGAMBAR","FOTO_KTP "+urlPic2);
                    fotoKtpPath = urlPic2;
                    fotoKtpFile = new File(fotoKtpPath);
                    Picasso
                            .get()
                            .load(fotoKtpPath)
                            .transform(new CircleTransform())
                            .error(R.drawable.ic_shortcut_image)
                            .into(imgFotoKtp);
                } catch (Exception ex){}

                // This last load has no try of its own, so an exception here falls to the summary
                // block's catch, after every text view has been set.
                Log.d("LOADGAMBAR","FOTO_SELFIE "+urlPic3);
                fotoSelfiePath = urlPic3;
                fotoSelfieFile = new File(fotoSelfiePath);
                Picasso
                        .get()
                        .load(fotoSelfiePath)
                        .transform(new CircleTransform())
                        .error(R.drawable.ic_shortcut_image)
                        .into(imgFotoSelfie);

            } catch (Exception ex){}


            // jmlSlot is computed, but the loop below reads master.length() directly.
            JSONArray master = message.getJSONArray("master");
            int jmlSlot = master.length();



            // Each entry is parsed in its own try, so a malformed entry is skipped and the rest
            // are still added.
            for (int i = 0; i < master.length(); i++) {
                try {
                    JSONObject hdr = master.getJSONObject(i);

                    String idTipeDisplay = hdr.getString("id_tipedisplay");
                    String nmTipeDisplay = hdr.getString("nm_tipedisplay");
                    String mbPilih = hdr.getString("mb_pilih");
                    String idSize = hdr.getString("id_size");
                    String nmSize = hdr.getString("nm_size");
                    String slot = hdr.getString("slot");

                    // Only entries whose mb_pilih is exactly the string "true" become rows. For
                    // example, entries with "true", "false" and "true" give two rows.
                    if(mbPilih.equals("true")) {
                        Log.d("DATA_SLOT","adapter "+slot);
                        Tipe tipe = new Tipe();
                        tipe.setTipeId(idTipeDisplay);
                        tipe.setTipeName(nmTipeDisplay);
                        tipe.setEnabled(mbPilih);
                        tipe.setSizeId(idSize);
                        tipe.setSizeName(nmSize);
                        tipe.setSlotData(slot);
                        // Every row gets mode "HISTORY" from historyType, along with its type id
                        // and name, size id and name, and slot data.
                        tipe.setMode(historyType);
                        tipe.setEnabled("0");

                        items.add(tipe);
                    }

                } catch (Exception e){}

            }

            // A new layout manager and a new adapter wrapping the shared items list are attached
            // on every call. The adapter field then refers to the one now shown.
            lvProgram.setLayoutManager(new LinearLayoutManager(this));
            adapter = new TipeAdapter(items);
            lvProgram.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new dialog on each call and makes it non-cancellable, by back press or outside
     * touch. The callbacks in loadHistory close it through dismissLoading.
     */
    private void showLoading(){
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.start_loading, null);
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(dialogView);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * Clears the list and shows the loading dialog, then sends the lookup asynchronously. The
     * screen is filled only from the callbacks below.
     */
    private void loadHistory(){
        if(adapter!=null) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
        showLoading();

        HashMap<String, String> params = new HashMap<>();
        // custNo is read again from the stored merchant data "idm", not from the custNo field. The
        // stored "tn" value is passed to TpRequest.send as well.
        params.put("custNo",        MerchantHelper.getMerchantData(this,"idm"));
        params.put("custNoMerchant", custNoMerchant);
        params.put("pksNo",         pksNo);

        TpRequest.send(this, MerchantHelper.pksHistoryUrl, params, MerchantHelper.getMerchantData(this,"tn"), "NULL", new TpRequest.TpResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                // The dialog is dismissed before parsing, so it closes even if the response then
                // fails to parse.
                dismissLoading();
                try {
                    String status = response.getString("status");
                    // The response must be written before showHistory runs, because showHistory
                    // reads only the file. A status other than OK or ERR dismisses the dialog and
                    // changes nothing else.
                    if (status.equals("OK")) {
                        SlotFileUpdater.writeFile(PksDspHistory.this, "opr_pks_dsp_history", response.toString());
                        showHistory();
                    } else if (status.equals("ERR")) {
                        // On ERR the list is emptied, the "cekPks" flag in the default shared
                        // preferences is set to false, and the server's "message" array is handed
                        // to showErrorArray.
                        if(adapter!=null) {
                            items.clear();
                            adapter.notifyDataSetChanged();
                        }

                        SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
                        prefsEditor.putBoolean("cekPks", false);
                        prefsEditor.apply();
                        MerchantHelper merchantHelper;
                        merchantHelper = new MerchantHelper(PksDspHistory.this);
                        merchantHelper.showErrorArray(response.getJSONArray("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(JSONObject error) {
                // The raw error object is logged under RES_SFA before anything is parsed.
                Log.d("RES_SFA","errorData inquiry "+error.toString());
                dismissLoading();
                try {
                    if(adapter!=null) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }

                    Toast toast;
                    // An ERR message containing "[" is parsed as a JSON array and shown through
                    // showErrorArray, and the method returns before reaching the toast below. Any
                    // other ERR message is shown as a long toast as it stands.
                    if(error.getString("status").equals("ERR")){
                        String message = error.getString("message");
                        if ( message.contains("[") ) {
                            JSONArray arrMessage = new JSONArray(message);
                            MerchantHelper merchantHelper;
                            merchantHelper = new MerchantHelper(PksDspHistory.this);
                            merchantHelper.showErrorArray(arrMessage);
                            return;
                        } else {
                            toast = Toast.makeText(PksDspHistory.this, message, Toast.LENGTH_LONG);
                        }
                    } else {
                        // Any status other than ERR gets a fixed long toast rather than the
                        // server's text.
                        toast = Toast.makeText(PksDspHistory.this, "Error with code ###", Toast.LENGTH_LONG);
                    }
                    toast.show();
                } catch (JSONException e) {
                    // A missing "status" key, or a message with "[" that is not a valid array,
                    // ends up here. optString returns an empty string when "message" is absent, so
                    // the toast may be blank.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                                    error.optString("message"), Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned instance is not kept.
        FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.pks_dsp_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("PKS Display");
        setSupportActionBar(toolbar);

        // Combines the stored "idm" value with a random UUID, e.g. "M001-" followed by the UUID.
        transactionId = MerchantHelper.getMerchantData(this,"idm") +"-"+ UUID.randomUUID().toString();

        session = new MerchantHelper(this);

        // If reading the extras throws, both values fall back to the string "NULL", and the check
        // at the end of onCreate then skips the load.
        try {
            pksNo = getIntent().getStringExtra("pks_no");
            custNoMerchant = getIntent().getStringExtra("cust_no_merchant");
            Log.d("DATA_S", "pks_no "+pksNo+" cust_no_merchant "+custNoMerchant);
        } catch (Exception e){
            pksNo = "NULL";
            custNoMerchant = "NULL";
        }

        token = MerchantHelper.getMerchantData(this, "tn");

        try {
            deviceId = MerchantHelper.getFcmRegId(PksDspHistory.this);
        } catch (Exception e){
            deviceId = MerchantHelper.getFcmRegId(PksDspHistory.this);
        }

        // The merchant id, token and device id are loaded into fields here, while loadHistory
        // reads its own copies from MerchantHelper.
        custNo = MerchantHelper.getMerchantData(this,"idm");

        layoutToko = findViewById(R.id.layout_toko);
        tvStatus = findViewById(R.id.tv_status);
        layoutDescAppr = findViewById(R.id.view_desc_appr);
        tvDescAppr = findViewById(R.id.tv_desc_appr);
        tvPksNo = findViewById(R.id.tv_pks_no);
        tvTanggal = findViewById(R.id.tv_tanggal);
        tvNamaSales = findViewById(R.id.tv_nama_sales);
        // The sales name comes from the stored "nama" value, not from the server response, so it
        // is set once here and showHistory does not change it.
        tvNamaSales.setText(MerchantHelper.getDatabaseString(this,"nama"));
        tvMid = findViewById(R.id.tv_mid);
        tvNoHp = findViewById(R.id.tv_no_hp);
        tvNamaToko = findViewById(R.id.tv_nama_toko);
        tvPemilik = findViewById(R.id.tv_pemilik);
        tvSolrilin = findViewById(R.id.tv_solrilin);
        lvProgram = findViewById(R.id.lv_program);
        tvValuePerPeriode = findViewById(R.id.tv_value_perperiode);

        imgFotoPks = findViewById(R.id.img_foto_pks);
        imgFotoKtp = findViewById(R.id.img_foto_ktp);
        imgFotoSelfie = findViewById(R.id.img_foto_selfie);
        btnCapturePks = findViewById(R.id.btn_capture_pks);
        btnCaptureKtp = findViewById(R.id.btn_capture_ktp);
        btnCaptureSelfie = findViewById(R.id.btn_capture_selfie);

        // The divider is added once here because showHistory replaces only the adapter and layout
        // manager on each load.
        lvProgram.addItemDecoration(new DividerItemDecoration(lvProgram.getContext(), DividerItemDecoration.VERTICAL));

        // The three buttons and the three images open the same zoom dialog. Each listener reads
        // its path field when tapped, so a tap before the history loads shows the initial "ktp"
        // value.
        btnCapturePks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZoomImageDialog dialog = new ZoomImageDialog(PksDspHistory.this);
                dialog.setImageUrl(fotoPksPath);
                dialog.show();
            }
        });

        btnCaptureKtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZoomImageDialog dialog = new ZoomImageDialog(PksDspHistory.this);
                dialog.setImageUrl(fotoKtpPath);
                dialog.show();
            }
        });

        btnCaptureSelfie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZoomImageDialog dialog = new ZoomImageDialog(PksDspHistory.this);
                dialog.setImageUrl(fotoSelfiePath);
                dialog.show();
            }
        });

        imgFotoPks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZoomImageDialog dialog = new ZoomImageDialog(PksDspHistory.this);
                dialog.setImageUrl(fotoPksPath);
                dialog.show();
            }
        });

        imgFotoKtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZoomImageDialog dialog = new ZoomImageDialog(PksDspHistory.this);
                dialog.setImageUrl(fotoKtpPath);
                dialog.show();
            }
        });

        imgFotoSelfie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ZoomImageDialog dialog = new ZoomImageDialog(PksDspHistory.this);
                dialog.setImageUrl(fotoSelfiePath);
                dialog.show();
            }
        });

        // The comparison is with the literal string "NULL", the fallback set above. When it
        // matches, no request is sent and the views keep their layout defaults.
        if( !custNoMerchant.equals("NULL") ) {
            loadHistory();
        }
    }
}
