/*
 * Shows the details of one reward history entry, with every value taken from string extras on the
 * launching intent. onCreate reads the extras, binds them to the header views and loads the
 * evidence image through MerchantHelper.replaceBaseUrl. For entries whose program method is
 * MULTI-PRINCIPAL, bindPrincipalList parses the detail_approval JSON into three parallel arrays
 * and hands them to a RewardHistoryAdapter. Tapping the image opens a ZoomImageDialog on the same
 * rewritten URL.
 */
package lpi.myboss.Reward.MisiFoto;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import image.ImageLoader;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.ZoomImageDialog;

import app.util2.MerchantHelper;

import app.misi.history.RewardHistoryAdapter;

public class RewardHistoryDetail extends Activity {

    String itemName;
    String transDate;
    String totalWeekPeriod;
    String status;
    String remarks;
    String imageEvidence;
    String programMethod;
    String detailApproval;

    ImageView imgIcon;
    TextView itemNameText;
    TextView transDateText;
    TextView totalWeekText;
    TextView statusText;
    TextView remarksText;
    ListView itemDetailList;
    /**
     * Parallel arrays: index i of each holds the name, status and remarks of the i-th element of
     * the detail_approval JSON array.
     */
    String[] principalNames;
    String[] principalStatuses;
    String[] principalRemarks;

    // Fills the per-principal approval list from the detail_approval JSON array.
    private void bindPrincipalList() {
        // Stays null when the extra is not a valid JSON array, so the arrays below are not built
        // on this call.
        JSONArray detailApproval = null;
        try {
            detailApproval = new JSONArray(this.detailApproval);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty or unparseable array skips allocation, and the adapter then gets whatever the
        // arrays already hold, which is null on first use.
        if (detailApproval != null && detailApproval.length() != 0) {
            principalNames = new String[detailApproval.length()];
            principalStatuses = new String[detailApproval.length()];
            principalRemarks = new String[detailApproval.length()];
            for (int i = 0; i < detailApproval.length(); i++) {
                try {
                    // A missing key throws before any of the three assignments, so a bad element
                    // leaves all three slots at that index null; with two elements where the
                    // second lacks keterangan, index 1 is null in every array.
                    JSONObject approval  = detailApproval.getJSONObject(i);
                    String principalName = approval.getString("principal_name");
                    String status = approval.getString("status");
                    String remarks = approval.getString("keterangan");
                    principalNames[i] = principalName;
                    principalStatuses[i] = status;
                    principalRemarks[i] = remarks;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // Any exception from building the adapter leaves the list with no adapter rather than
        // ending onCreate.
        try {
            itemDetailList.setAdapter(new RewardHistoryAdapter(this, principalNames, principalStatuses, principalRemarks));
        } catch (Exception e) {
            itemDetailList.setAdapter(null);
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.reward_history_detail_main);


        itemName = getIntent().getStringExtra("item_name");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(itemName);
        transDate = getIntent().getStringExtra("trans_date");
        totalWeekPeriod = getIntent().getStringExtra("total_week_periode");
        status = getIntent().getStringExtra("status");
        remarks = getIntent().getStringExtra("keterangan");
        // Expects the keterangan extra to be present; the literal text "null" is shown as an empty
        // remark.
        if (remarks.equals("null")) {
            remarks = "";
        }
        imageEvidence = getIntent().getStringExtra("image_evidence");
        programMethod = getIntent().getStringExtra("program_method");
        detailApproval = getIntent().getStringExtra("detail_approval");

        imgIcon = (ImageView) findViewById(R.id.img_icon);
        itemNameText = (TextView) findViewById(R.id.item_name);
        transDateText = (TextView) findViewById(R.id.trans_date);
        totalWeekText = (TextView) findViewById(R.id.total_week_periode);
        statusText = (TextView) findViewById(R.id.status);
        remarksText = (TextView) findViewById(R.id.keterangan);
        itemDetailList = (ListView) findViewById(R.id.item_detail);

        // Only an evidence string longer than four characters starts a load; an empty one leaves
        // imgIcon unchanged.
        if (imageEvidence.length()>4) {
            ImageLoader
                .with(this)
                .load(MerchantHelper.replaceBaseUrl(this, imageEvidence))
                .thumbnail(0.5f)
                .into(imgIcon);
        }
        itemNameText.setText(itemName);
        transDateText.setText(transDate);
        totalWeekText.setText(totalWeekPeriod);
        statusText.setText(status);
        remarksText.setText(remarks);

        // Other program methods never fill the list, so it keeps no adapter.
        if (programMethod.equals("MULTI-PRINCIPAL")) {
            bindPrincipalList();
        }

        imgIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ZoomImageDialog dialog = new ZoomImageDialog(RewardHistoryDetail.this);
                // The URL is rewritten again at click time from the stored imageEvidence, matching
                // the one loaded into imgIcon.
                dialog.setImageUrl(MerchantHelper.replaceBaseUrl(RewardHistoryDetail.this, imageEvidence));
                dialog.show();
            }
        });
    }
}
