/*
 * Shows the detail of one display-photo history record, taken entirely from Intent extras: the
 * photo, the display-type name, the date, the program counts and a list of per-program approval
 * results. onCreate reads the extras, fills the header views and builds the QR payload from the
 * merchant "idm" value and the week number. It then wires the click handlers and finally calls
 * loadDetails, which parses the "detail_approval" JSON array into Slot rows held in the shared
 * items list and adapter. Tapping the photo opens a zoom dialog, tapping a row shows its slot and
 * program text in an alert, and tapping the QR image starts the barcode activity with qrData.
 */
package lpi.myboss.Reward.MisiFoto.Dsp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import app.calvilor.Slot;
import app.calvilor.SlotAdapter;

import app.dialog.ZoomImageDialog;
import app.util2.MerchantHelper;

import image.ImageLoader;

import lpi.myboss.Fungsi.DialogBarcodeTimeLocation;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DspHistoryDetail extends Activity {

    MerchantHelper helper;
    /**
     * Set in onCreate from the "id_mst_foto" extra, the transaction date and the transaction time,
     * joined by "|" characters.
     */
    String transactionKey;
    /**
     * QR payload read by the QR click listener: the merchant "idm" value, a "|" and the "week_no"
     * extra.
     */
    String qrData;
    /**
     * Filled by loadDetails; the adapter is built over this same list, so every row appended
     * before the adapter is created is shown.
     */
    List<Slot> items = new ArrayList<>();
    SlotAdapter adapter;
    ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.dsp_history_detail_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        helper = new MerchantHelper(this);
        // Holds the "id_mst_foto" extra despite its name; it is only used as the first part of
        // transactionKey.
        final String url_foto = this.getIntent().getStringExtra("id_mst_foto");
        String id_tipedisplay = this.getIntent().getStringExtra("nm_tipedisplay");
        toolbar.setTitle(id_tipedisplay);


        // Keeps the display-type name before id_tipedisplay is overwritten with the
        // "id_tipedisplay" extra, so the header text below shows the name rather than the id.
        String id_tipe = id_tipedisplay;
        id_tipedisplay = this.getIntent().getStringExtra("id_tipedisplay");
        String tgl_foto = this.getIntent().getStringExtra("tgl_foto");
        final String url_foto2 = this.getIntent().getStringExtra("url_foto");
        String total_program = this.getIntent().getStringExtra("total_program");
        String proses_ = this.getIntent().getStringExtra("proses");
        String approve_ = this.getIntent().getStringExtra("approve");
        String reject_ = this.getIntent().getStringExtra("reject");
        final String detail = this.getIntent().getStringExtra("detail_approval");

        ImageView img_icon = (ImageView) this.findViewById(R.id.img_icon);
        final TextView tv_id_tipedisplay = (TextView) this.findViewById(R.id.nm_tipedisplay);
        final TextView tv_tgl_foto = (TextView) this.findViewById(R.id.tgl_foto);
        final TextView tv_total_program = (TextView) this.findViewById(R.id.view_total_program);
        final TextView tv_proses = (TextView) this.findViewById(R.id.view_proses);
        final TextView tv_approve = (TextView) this.findViewById(R.id.view_approve);
        final TextView tv_reject = (TextView) this.findViewById(R.id.view_reject);
        ImageView img_qr = (ImageView) this.findViewById(R.id.img_qr);
        listView = (ListView) this.findViewById(R.id.item_detail);

        String trans_date = this.getIntent().getStringExtra("trans_date");
        String trans_time = this.getIntent().getStringExtra("trans_time");
        String week_no = this.getIntent().getStringExtra("week_no");

        // Download Image from URL
            int l = url_foto2.length();
            // Only values longer than four characters are loaded, so an empty or very short URL
            // leaves the icon unset; the base URL is rewritten first and a half-size thumbnail is
            // requested.
            if (l > 4) {
                ImageLoader.with(this)
                        .load(MerchantHelper.replaceBaseUrl(this, url_foto2))
                        .thumbnail(0.5f)
                        .into(img_icon);
            }

        tv_id_tipedisplay.setText(id_tipe);
        tv_tgl_foto.setText(tgl_foto);

        // Extras are concatenated as they are, and a missing one prints as "null"; with proses
        // "3", approve "2" and reject "1" the line reads "Proses (3) / Approve (2) / Reject (1)".
        tv_total_program.setText("Jml Program : " + total_program);
        tv_proses.setText("Proses (" + proses_ + ") / ");
        tv_approve.setText("Approve (" + approve_ + ") / ");
        tv_reject.setText("Reject (" + reject_ + ")");


        transactionKey = url_foto + "|" + trans_date + "|" + trans_time;
        qrData = MerchantHelper.getMerchantData(this, "idm") + "|" + week_no;

        img_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZoomImageDialog imageDialog = new ZoomImageDialog(DspHistoryDetail.this);
                // Uses the same rewritten URL as the header image.
                imageDialog.setImageUrl(MerchantHelper.replaceBaseUrl(DspHistoryDetail.this, url_foto2));
                imageDialog.show();
            }
        });


        // ITEM CLICK
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // Slot and program text are read back from the tapped row's views, so the dialog
                // shows whatever SlotAdapter put into tv_id_slot and tv_id_program.
                TextView tv_id_slot = (TextView) view.findViewById(R.id.tv_id_slot);
                String id_slot = tv_id_slot.getText().toString();

                TextView tv_id_program = (TextView) view.findViewById(R.id.tv_id_program);
                String id_program = tv_id_program.getText().toString();

                AlertDialog alDialog = new AlertDialog.Builder(
                        DspHistoryDetail.this).create();
                alDialog.setTitle(id_slot);
                // Setting Dialog Message
                alDialog.setMessage(id_program);
                alDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                // Showing Alert Message
                alDialog.show();
            }

        });

        img_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception while starting the barcode activity is only logged, so a
                    // failed launch leaves the screen unchanged.
                    Intent a = new Intent(DspHistoryDetail.this, DialogBarcodeTimeLocation.class);
                    a.putExtra("data_text", qrData);
                    a.putExtra("show_text", "no");
                    a.putExtra("text", "");
                    startActivity(a);
                } catch (Exception e) {
                    Log.d("CREATE_QR", "Exception " + e.toString());
                }

            }

        });

        // Runs last, after listView has been found and its item listener set.
        loadDetails(detail);

    }

    /**
     * Each array element must have all five keys read below; an element that lacks one throws
     * inside the inner try and is skipped, so the other elements still become rows. If the string
     * does not parse as a JSON array, the stack trace is printed and no adapter is set.
     */
    private void loadDetails(String detail) {
        try {
            JSONArray jsonArray = new JSONArray(detail);

            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonDetail = jsonArray.getJSONObject(i);

                    String id_appv_foto = jsonDetail.getString("id_appv_foto");
                    String id_slotdisplay = jsonDetail.getString("id_slotdisplay");
                    String id_program = jsonDetail.getString("id_program");
                    String status_ = jsonDetail.getString("status");
                    String desc_app = jsonDetail.getString("desc_approver");

                    Slot slot = new Slot();
                    // The program id fills both slot id and slot name, and the tipe and size ids
                    // are set to the string "true".
                    slot.setSlotId(id_program);
                    slot.setSlotName(id_program);
                    slot.setTipeId("true");
                    slot.setSizeId("true");


                    // The match is exact and case-sensitive: "APPROVE" is shown alone, while any
                    // other status gets the approver description appended, e.g. status "REJECT"
                    // with description "blur" gives "REJECT : blur".
                    if (status_.equals("APPROVE")) {
                        slot.setProgramId(status_);
                        slot.setSlotData(status_);
                    } else {
                        slot.setProgramId(status_ + " : " + desc_app);
                        slot.setSlotData(status_ + " : " + desc_app);
                    }
                    // The raw status, without the description, is kept as the period value.
                    slot.setPeriodValue(status_);

                    items.add(slot);
                } catch (Exception e) {
                    // entries with missing fields are skipped
                }

            }
            // The adapter is created once after the loop; an empty array gives a list with no
            // rows.
            adapter = new SlotAdapter(this, items);
            listView.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
