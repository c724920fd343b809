/*
 * Renders a list of MissionItem entries as rows. Each row loads the evidence image through
 * ImageLoader, writes the item's fields into text views, and relabels the PROSES_ADM status.
 * Tapping the image opens a ZoomImageDialog with the same rebased URL. The inflater is fetched on
 * first use, and recycled rows are rebound in full on each call.
 */
package app.misi.history;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import image.ImageLoader;

import java.util.List;

import lpi.myboss.R;

import app.dialog.ZoomImageDialog;

import app.util2.MerchantHelper;

public class RewardMissionAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Held by reference, so getCount and getItem always reflect the list's current contents.
     */
    private List<MissionItem> items;

    public RewardMissionAdapter(Activity activity, List<MissionItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int location, View convertView, ViewGroup parent) {
        // Fetched from the activity on the first getView call and kept for later calls.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled rows are reused. Because every view, including the image, is rebound below, no
        // value from a previous row stays visible.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.reward_misi_foto_item_history, null);

        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.img_icon);
        TextView itemName = (TextView) convertView.findViewById(R.id.item_name);
        TextView status = (TextView) convertView.findViewById(R.id.status);

        TextView idProgram = (TextView) convertView.findViewById(R.id.id_program);
        TextView product = (TextView) convertView.findViewById(R.id.product);
        TextView totalWeekPeriode = (TextView) convertView.findViewById(R.id.total_week_periode);
        TextView description = (TextView) convertView.findViewById(R.id.description);
        TextView imgBanner = (TextView) convertView.findViewById(R.id.img_banner);

        TextView idTrxMst = (TextView) convertView.findViewById(R.id.id_trx_mst);
        TextView custNo = (TextView) convertView.findViewById(R.id.cust_no);
        TextView idTrxDet = (TextView) convertView.findViewById(R.id.id_trx_det);
        TextView transDate = (TextView) convertView.findViewById(R.id.trans_date);
        TextView transTime = (TextView) convertView.findViewById(R.id.trans_time);
        TextView imageEvidence = (TextView) convertView.findViewById(R.id.image_evidence);
        TextView weekNo = (TextView) convertView.findViewById(R.id.week_no);
        TextView keterangan = (TextView) convertView.findViewById(R.id.keterangan);
        TextView programMethod = (TextView) convertView.findViewById(R.id.program_method);
        TextView detailApproval = (TextView) convertView.findViewById(R.id.detail_approval);

        // Final so the click listener can read the item after getView returns.
        final MissionItem item = items.get(location);

        // only load when the evidence path is long enough to be a real path
        if (item.getImageEvidence().length() > 4)
            ImageLoader.with(activity).load(MerchantHelper.replaceBaseUrl(activity, item.getImageEvidence())).thumbnail(0.5f).into(imgIcon);
        else
            imgIcon.setImageDrawable(null);

        // Replaces every occurrence of PROSES_ADM, so "PROSES_ADM" becomes "Verifikasi" and
        // "PROSES_ADM_2" becomes "Verifikasi_2"; other statuses pass through unchanged. A null
        // status throws here.
        String displayStatus = "";
        if (item.getStatus().contains("PROSES_ADM"))
            displayStatus = item.getStatus().replace("PROSES_ADM", "Verifikasi");
        else
            displayStatus = item.getStatus();

        itemName.setText(item.getItemName());

        status.setText("Status : "+ displayStatus);

        idProgram.setText(item.getIdProgram());
        // The product view also shows the item name; MissionItem has no separate product field.
        product.setText(item.getItemName());
        // The week number appears twice: here with its label, and raw in weekNo below.
        totalWeekPeriode.setText("Minggu Ke : " +item.getWeekNo());
        description.setText(item.getDescription());
        imgBanner.setText(item.getImgBanner());

        idTrxMst.setText(item.getIdTrxMst());
        custNo.setText(item.getCustNo());
        idTrxDet.setText(item.getIdTrxDet());
        transDate.setText(item.getTransDate());
        transTime.setText(item.getTransTime());
        imageEvidence.setText(item.getImageEvidence());
        weekNo.setText(item.getWeekNo());
        keterangan.setText(item.getKeterangan());
        programMethod.setText(item.getProgramMethod());
        detailApproval.setText(item.getDetailApproval());



        // Set on every bind, replacing the listener of a recycled row. It is attached even when no
        // image was loaded, so tapping still opens the dialog with whatever evidence string the
        // item holds.
        imgIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                ZoomImageDialog zoomDialog = new ZoomImageDialog(activity);
                zoomDialog.setImageUrl(MerchantHelper.replaceBaseUrl(activity, item.getImageEvidence()));
                zoomDialog.show();
            }
        });


        return convertView;
    }
}
