/*
 * Binds a list of agent items to rows of an adapter view. getCount and getItem read the shared
 * list directly. getView reuses or inflates a row layout and fills its image and text views from
 * the item at that position. The photo URL goes through MerchantHelper.replaceBaseUrl and is then
 * loaded into the image view by Picasso with a CircleTransform. If loading fails, Picasso shows
 * the image_ppc drawable instead.
 */
package app.util2;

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

import app.solrilin.api.CircleTransform;
import lpi.myboss.R;

public class AgentListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<AgentItem> items;

    /**
     * The list is kept by reference, not copied, so later changes the caller makes to it are what
     * getCount and getView see.
     */
    public AgentListAdapter(Activity activity, List<AgentItem> items) {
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
        // The position doubles as the row id, so an item's id changes when items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched on the first getView call and then cached for every later row.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only a null convertView is inflated; recycled rows are refilled in place. Inflating with
        // a null parent means the root layout params of va_item are not applied.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.va_item, null);

        ImageView piroductImage = (ImageView) convertView.findViewById(R.id.foto_merchant);
        TextView fullName = (TextView) convertView.findViewById(R.id.agent_fullName);
        TextView agentNumber = (TextView) convertView.findViewById(R.id.agent_phoneNumber);
        TextView agentAddress = (TextView) convertView.findViewById(R.id.agent_address);
        // The view with id agent_avatar receives the photo URL as text below, while the distance
        // text goes to agent_distance.
        TextView agentDistance = (TextView) convertView.findViewById(R.id.agent_avatar);
        TextView agentDistanceKM = (TextView) convertView.findViewById(R.id.agent_distance);

        // getting agent data for the row
        AgentItem item = items.get(position);

        // agent profile pic
        Picasso.get().load(MerchantHelper.replaceBaseUrl(activity, item.getPhotoUrl()))
                .transform(new CircleTransform())
                .error(R.drawable.image_ppc)
                .into(piroductImage);

        // agent fullname
        fullName.setText(item.getFullName());

        // agent phone number
        agentNumber.setText(item.getPhoneNumber());

        // agent address
        agentAddress.setText(item.getAddress());

        // agent photo url
        agentDistance.setText(item.getPhotoUrl());

        // distance
        agentDistanceKM.setText(item.getDistance());

        return convertView;
    }
}
