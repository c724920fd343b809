/*
 * Shows a list of MenuItem2 offers, each as a row with a provider label, a name, fourteen detail
 * lines and an image. getView copies the getters into the views and formats two amounts with a
 * label. It then loads the image with Picasso, either from the item's URL or from a fixed default
 * icon. It shares the caller's list without copying it.
 */
package lending.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import app.util2.MerchantHelper;
import lpi.myboss.R;

public class MenuAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<MenuItem2 > items;
    private List<MenuItem2 > allItems;

    /**
     * items and allItems point to the same caller-owned list, so edits to it show after a refresh.
     */
    public MenuAdapter(Activity activity, List<MenuItem2> items) {
        this.activity = activity;
        this.items = items;
        this.allItems = items;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched once, on the first row, and kept for the adapter's lifetime.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.landingmenu_item, null);

        TextView item_tipe = (TextView) convertView
                .findViewById(R.id.item_tipe);

        ImageView item_image = (ImageView) convertView
                .findViewById(R.id.item_image);


        TextView item_name = (TextView) convertView
                .findViewById(R.id.item_name);

        TextView detail_one = (TextView) convertView
                .findViewById(R.id.detail_one);

        TextView detail_two = (TextView) convertView
                .findViewById(R.id.detail_two);
        TextView detail_three = (TextView) convertView
                .findViewById(R.id.detail_three);
        TextView detail_four = (TextView) convertView
                .findViewById(R.id.detail_four);
        TextView detail_five = (TextView) convertView
                .findViewById(R.id.detail_five);

        TextView detail_six = (TextView) convertView
                .findViewById(R.id.detail_six);

        TextView detail_seven = (TextView) convertView
                .findViewById(R.id.detail_seven);

        TextView detail_eight = (TextView) convertView
                .findViewById(R.id.detail_eight);

        TextView detail_nine = (TextView) convertView
                .findViewById(R.id.detail_nine);

        TextView detail_ten = (TextView) convertView
                .findViewById(R.id.detail_ten);


        TextView detail_eleven = (TextView) convertView
                .findViewById(R.id.detail_eleven);

        TextView detail_twelve = (TextView) convertView
                .findViewById(R.id.detail_twelve);

        TextView detail_thirteen = (TextView) convertView
                .findViewById(R.id.detail_thirteen);


        TextView detail_fourteen = (TextView) convertView
                .findViewById(R.id.detail_fourteen);



        // The position must be inside the list; getCount keeps the list view from asking for rows
        // past its end.
        MenuItem2 m = items.get(position);

        // The local names do not follow the getters. For example, disbursedamount holds the
        // available amount, startdate holds the disbursed amount, enddate holds the interest,
        // interest holds the name and tipe holds the description. Follow each getter to see which
        // view shows which field.
        String provider = m.getProvider();
        String disbursedamount = m.getAvailableAmount();
        String startdate = m.getDisbursedAmount();
        String enddate = m.getInterest();
        String status = m.getLimit();
        String amount = m.getPlafon();
        String grading = m.getTenor();
        String tenor = m.getNote();
        String type = m.getFee();
        String plafon = m.getStatus();
        String unit = m.getStartDate();
        String availableamount = m.getEndDate();
        String warehouse = m.getMinAmount();
        String harga = m.getMaxAmount();

        String tipe = m.getDescription();
        String interest = m.getName();
        String imagepic = m.getImageUrl();

        item_tipe.setText(provider);
        item_name.setText(interest);


        // Only these two detail lines carry a label and go through formatRupiah: the first shows
        // the available amount and the second the disbursed amount.
        detail_one.setText("Tersedia  : "+ MerchantHelper.formatRupiah(disbursedamount));
        detail_two.setText("Dicairkan : "+MerchantHelper.formatRupiah(startdate));
        // The remaining detail lines show their strings as they are; a null here gives an empty
        // text view.
        detail_three.setText(status);
        detail_four.setText(amount);
        detail_five.setText(grading);
        detail_six.setText(tenor);
        detail_seven.setText(type);
        detail_eight.setText(plafon);
        detail_nine.setText(unit);
        detail_ten.setText(availableamount);
        detail_eleven.setText(warehouse);
        detail_twelve.setText(harga);
        detail_thirteen.setText(tipe);
        detail_fourteen.setText(enddate);

        // An exact, case-sensitive match on one provider value always uses the fixed default icon
        // and ignores the item's imageUrl. A null provider throws a NullPointerException here.
        if (provider.equals("TOKOPINTAR"))
        {
            try{
                Picasso.get().load(MerchantHelper.replaceBaseUrl(activity,"https://api.store.example/uploads/icon_store.png")).into(item_image);
            }
            catch (Exception e)
            {
                // A failure to start the load is printed and ignored, so the row is still returned
                // with its image view unchanged.
                e.printStackTrace();
            }
        }
        else
        {
            // length() runs outside the try block, so imageUrl must be non-null. A null would
            // throw out of getView instead of being caught below.
            int image_size=imagepic.length();
            try{
                // short values are not usable image addresses, so the default icon is shown
                if (image_size>5)
                {
                    // The length test is the only check on the value, so a 5-character string gets
                    // the default icon while a 6-character string goes to Picasso as an address.
                    Picasso.get().load(MerchantHelper.replaceBaseUrl(activity,imagepic)).into(item_image);
                }
                else
                {
                    Picasso.get().load(MerchantHelper.replaceBaseUrl(activity,"https://api.store.example/uploads/icon_store.png")).into(item_image);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // The same view is returned whichever image branch ran. Picasso loads the image into it
        // later, after getView has returned.
        return convertView;
    }



}
