/*
 * Supplies ViewPager pages from a JSON array of advertisement items. Each page inflates an ad
 * layout, loads the item's "img_url" image through Picasso with a placeholder, and wires a
 * checkout area that passes the item's "product" object to CartHelper.addToCart. Pages are added
 * to the container when created and removed when destroyed, and the inflated view itself serves as
 * the page key.
 */
package app.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import app.dialog.PurchaseDialog;
import app.solrilin.api.CartHelper;

import com.squareup.picasso.Picasso;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsPagerAdapter extends PagerAdapter {
    private JSONArray items;
    private Context context;

    public AdsPagerAdapter(Context context, JSONArray items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The page count follows the array length, so an empty array yields no pages.
        return items.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the inflated view as the page key.
        return object == view;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        final JSONObject item = items.optJSONObject(position);

        View view = LayoutInflater.from(context).inflate(R.layout.gp_pager_advertisement, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.gp_ads_image);
        LinearLayout checkout = (LinearLayout) view.findViewById(R.id.gp_ads_checkout);
        // fit() scales the image to the ImageView's measured size, and the placeholder shows until
        // the download completes.
        Picasso.get().load(item.optString("img_url")).fit().placeholder(R.drawable.default_ads_image).into(image);

        checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The product object is read from the captured item at click time and passed with
                // the flag true; none of the listener callbacks act on the result.
                CartHelper.addToCart(context, item.optJSONObject("product"), true, new CartHelper.DialogListener() {
                    @Override
                    public void onReady(PurchaseDialog dialog) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onDismiss() {


                    }
                });
            }
        });

        // The page has to be in the container before it is returned, and destroyItem removes this
        // same view.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
