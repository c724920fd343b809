/*
 * Adapter over DetilImage pages: getView reuses or inflates dokumen_ksp_detil_item. It then has
 * Picasso's shared instance load the page's URL, after MerchantHelper.replaceBaseUrl, into the
 * row's ImageView.
 */
package dokumen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.util2.MerchantHelper;
import lpi.myboss.R;

/** Shows the page images of one agreement document, one per row. */
public class DetilAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<DetilImage> items;

    public DetilAdapter(Activity activity, List<DetilImage> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() { return items.size(); }

    @Override
    public Object getItem(int position) { return items.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.dokumen_ksp_detil_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.item_image);
        String url = items.get(position).getDetailImg();
        if (url != null && !url.isEmpty()) {
            Picasso.get().load(MerchantHelper.replaceBaseUrl(activity, url)).into(image);
        } else {
            // With no URL, any request still pending for this recycled view is cancelled and its
            // image is cleared, so a row never shows a picture from the row it showed before.
            Picasso.get().cancelRequest(image);
            image.setImageDrawable(null);
        }
        return convertView;
    }
}
