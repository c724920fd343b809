/*
 * Binds MissionPksItem rows into a list, with one dsp_misi_pks_history_item layout per row, using
 * the same recycle, thumbnail and zoom pattern as the history list. The image URL comes from
 * getPksNo, which returns the value given to setImageUrl. The text views are filled from the
 * item's other getters.
 */
package app.mission;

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

public class MissionPksAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<MissionPksItem> items;

    public MissionPksAdapter(Activity activity, List<MissionPksItem> items) {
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
        // The position serves as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a new row is inflated. A recycled row is reused with its old contents until they
        // are overwritten below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.dsp_misi_pks_history_item, null);

        ImageView icon = (ImageView) convertView.findViewById(R.id.img_icon);

        // Content Data
        TextView pks_no = (TextView) convertView.findViewById(R.id.pks_no);
        TextView tgl_pks = (TextView) convertView.findViewById(R.id.tgl_pks);
        TextView cust_no= (TextView) convertView.findViewById(R.id.cust_no);
        TextView cust_no_hp=  (TextView) convertView.findViewById(R.id.cust_no_hp);
        TextView cust_name= (TextView) convertView.findViewById(R.id.cust_name);
        TextView cust_nama_toko= (TextView) convertView.findViewById(R.id.cust_nama_toko);
        TextView status= (TextView) convertView.findViewById(R.id.status);

        // getting data for the row
        final MissionPksItem item = items.get(position);


        // icon
        if (item.getPksNo().length()>4) {
            // getPksNo must not return null. A value longer than four characters is loaded as the
            // image URL, and a shorter one gets the placeholder.
            ImageLoader.with(this.activity)
            .load(MerchantHelper.replaceBaseUrl(this.activity, item.getPksNo()))
            .thumbnail(0.5f)
            .into(icon);
        }else{
            ImageLoader.with(this.activity)
            .load(MerchantHelper.replaceBaseUrl(this.activity, "https://api.store.example/uploads/img_toko.jpg"))
            .thumbnail(0.5f)
            .into(icon);
        }

            //get data
            pks_no.setText(item.getCustPhone());
            // getCustPhone returns the setPksNo value shown in pks_no above. getPksDate returns
            // the setStoreName value, shown as "Toko : " followed by the name. getStoreName
            // returns the setPksDate value shown in tgl_pks.
            cust_nama_toko.setText("Toko : "+item.getPksDate());
            tgl_pks.setText(item.getStoreName());

            // A null status shows as "Status : null", because string concatenation prints null.
            status.setText("Status : "+item.getStatus());
            cust_no.setText(item.getCustNo());

            // Set again on each bind, so a recycled row zooms its current item's image, even when
            // the placeholder was shown.
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ZoomImageDialog dialog = new ZoomImageDialog(activity);
                    dialog.setImageUrl(MerchantHelper.replaceBaseUrl(activity, item.getPksNo()));
                    dialog.show();
                }
            });

        return convertView;
    }
}
