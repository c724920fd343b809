/*
 * Binds a list of MissionHistoryItem rows into a list view, with one inflated
 * dsp_misi_dsp_history_item layout per row. getView reuses the recycled view when one is given. It
 * fills raw values and labelled summary text views, loads the row's photo thumbnail, and makes a
 * tap on that thumbnail open a zoom dialog. The item list is held by reference, so the caller's
 * changes appear once the adapter is told to refresh.
 */
package app.mission;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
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

public class MissionHistoryAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Shared with the caller. getCount and getView read it on every call, so it must not be null.
     */
    private List<MissionHistoryItem> items;

    public MissionHistoryAdapter(Activity activity, List<MissionHistoryItem> items) {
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
        // The row position serves as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched from the activity on first use and kept for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a fresh view is inflated. A recycled convertView keeps its old text until the
        // setText calls below overwrite it.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.dsp_misi_dsp_history_item, null);

        ImageView icon = (ImageView) convertView.findViewById(R.id.img_icon);

        // Content Data
        TextView id_mst_foto = (TextView) convertView.findViewById(R.id.id_mst_foto);
        TextView id_tipedisplay = (TextView) convertView.findViewById(R.id.id_tipedisplay);
        TextView nm_tipedisplay= (TextView) convertView.findViewById(R.id.nm_tipedisplay);
        TextView tgl_foto= (TextView) convertView.findViewById(R.id.tgl_foto);
        TextView url_foto= (TextView) convertView.findViewById(R.id.url_foto);
        TextView total_program= (TextView) convertView.findViewById(R.id.total_program);
        TextView proses= (TextView) convertView.findViewById(R.id.proses);
        TextView approve= (TextView) convertView.findViewById(R.id.approve);
        TextView reject= (TextView) convertView.findViewById(R.id.reject);
        TextView view_total_program= (TextView) convertView.findViewById(R.id.view_total_program);
        TextView view_proses= (TextView) convertView.findViewById(R.id.view_proses);
        TextView view_approve= (TextView) convertView.findViewById(R.id.view_approve);
        TextView view_reject= (TextView) convertView.findViewById(R.id.view_reject);
        TextView detail_approval= (TextView) convertView.findViewById(R.id.detail_approval);
        ImageView img_qr = (ImageView) convertView.findViewById(R.id.img_qr);
        TextView trans_date= (TextView) convertView.findViewById(R.id.trans_date);
        TextView trans_time= (TextView) convertView.findViewById(R.id.trans_time);
        TextView week_no= (TextView) convertView.findViewById(R.id.week_no);

        // getting data for the row
        final MissionHistoryItem item = items.get(position);


        // icon
        if(item.getPhotoUrl().length()>4){
            // Taken when the photo URL has more than four characters. getPhotoUrl must not return
            // null, because length() is called on it.
            ImageLoader.with(this.activity)
            .load(MerchantHelper.replaceBaseUrl(this.activity, item.getPhotoUrl()))
            .thumbnail(0.5f)
            .into(icon);
        }else{
            // A URL of four characters or fewer, such as an empty string, loads the fixed
            // placeholder instead. Both paths pass through replaceBaseUrl.
            ImageLoader.with(this.activity)
            .load(MerchantHelper.replaceBaseUrl(this.activity, "https://api.store.example/uploads/img_toko.jpg"))
            .thumbnail(0.5f)
            .into(icon);
        }

            // Raw values go to the plain text views. The view_ text views below show the same
            // counts inside labels, so a process count of "3" appears as "Proses (3) / ".
            id_mst_foto.setText(item.getPhotoId());
            id_tipedisplay.setText(item.getDisplayTypeId());
            nm_tipedisplay.setText(item.getDisplayTypeName());
            tgl_foto.setText(item.getPhotoDate());
            url_foto.setText(item.getPhotoUrl());
            total_program.setText(item.getTotalProgram());
            proses.setText(item.getProcessCount());
            approve.setText(item.getApprove());
            reject.setText(item.getRejectCount());

            trans_date.setText(item.getTransDate());
            trans_time.setText(item.getTransTime());
            week_no.setText(item.getWeekNo());

            view_total_program.setText("Jml Program : "+item.getTotalProgram()+"");
            view_proses.setText("Proses ("+item.getProcessCount()+") / ");
            view_approve.setText("Approve ("+item.getApprove()+") / ");
            view_reject.setText("Reject ("+item.getRejectCount()+")");
            view_reject.setText("Reject ("+item.getRejectCount()+")");

            Log.d("LOG_DATA","data.getDetailApproval() "+item.getDetailApproval());
            // An exception while setting the detail text is caught and ignored, so the row is
            // still returned.
            try{
                detail_approval.setText(item.getDetailApproval());
            }catch(Exception e){

            }

            // The listener is replaced on each bind, so a recycled row zooms its current item. The
            // dialog gets the item's own URL even when the placeholder was shown.
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZoomImageDialog dialog = new ZoomImageDialog(activity);
                    dialog.setImageUrl(MerchantHelper.replaceBaseUrl(activity, item.getPhotoUrl()));
                    dialog.show();
                }
            });


        return convertView;
    }
}
