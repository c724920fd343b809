/*
 * Adapts a list of Wholesaler records to an AdapterView through BaseAdapter, filling one
 * oprcb_daftar_solrilin_item row per entry. The inflater is created lazily from the activity and
 * then reused, rows are recycled through convertView, and five text fields are written on every
 * call.
 */
package app.sales;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import lpi.myboss.R;

public class WholesalerAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Wholesaler> wholesalers;

    public WholesalerAdapter(Activity activity, List<Wholesaler> wholesalers) {
        this.activity = activity;
        this.wholesalers = wholesalers;
    }

    @Override
    public int getCount() {
        return wholesalers.size();
    }

    @Override
    public Object getItem(int location) {
        // Returns the Wholesaler itself, so callers must cast it back.
        return wholesalers.get(location);
    }

    /**
     * Uses the position as the id, so ids shift when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root element's layout_ attributes; a recycled
        // convertView skips inflation entirely.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.oprcb_daftar_solrilin_item, null);

        TextView id = (TextView) convertView.findViewById(R.id.wholesaler_id);
        TextView name = (TextView) convertView.findViewById(R.id.wholesaler_name);
        TextView address = (TextView) convertView.findViewById(R.id.wholesaler_address);
        TextView distance = (TextView) convertView.findViewById(R.id.wholesaler_distance);
        TextView phone = (TextView) convertView.findViewById(R.id.wholesaler_phone);
        ImageView wholesalerImage = (ImageView) convertView.findViewById(R.id.wholesaler_image);

        Wholesaler w = wholesalers.get(position);

        String s_id = w.getId();
        String s_name = w.getName();
        String s_address = w.getAddress();
        String s_distance = w.getDistance();
        String s_phone = w.getPhone();
        String s_img_url = w.getImage();

        // All five texts are set on each call, so a recycled row never keeps a previous entry's
        // text.
        id.setText(s_id);
        name.setText(s_name);
        address.setText(s_address);
        distance.setText(s_distance);
        phone.setText(s_phone);

        return convertView;
    }
}
