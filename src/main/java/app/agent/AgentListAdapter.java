/*
 * Feeds a list view with agent rows and narrows them by name. getView binds each AgentInfo from
 * the current list into a recycled row layout, rewrites the phone prefix, and loads the avatar as
 * a circular bitmap with Glide. getFilter swaps the shared agents list for the matches and keeps
 * the first list it saw in filteredAgents, so later searches and a null constraint start from that
 * full list again. getCount, getItem and getView all read whatever agents points to at that
 * moment.
 */
package app.agent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;
import java.util.List;

import app.util2.MerchantHelper;
import lpi.myboss.R;

public class AgentListAdapter extends BaseAdapter implements Filterable {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * agents is the list shown now and is replaced by the filter; filteredAgents holds the
     * unfiltered list once the first filter run has stored it.
     */
    private List<AgentInfo> agents, filteredAgents;

    public AgentListAdapter(Activity activity, List<AgentInfo> agents) {
        this.agents = agents;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return agents.size();
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<AgentInfo> filteredData = new ArrayList<>();

                // The list held on the first run is kept as the full set, so each search scans it
                // rather than the previous matches: typing "an" and then "ann" checks every agent
                // both times.
                if (filteredAgents==null)
                    filteredAgents = agents;

                if (constraint != null) {
                    if (filteredAgents != null && filteredAgents.size() > 0) {
                        for (AgentInfo agentInfo : filteredAgents) {
                            // The name and the constraint are both lowercased.
                            if (agentInfo.getFullName().toLowerCase()
                                    .contains(constraint.toString().toLowerCase()))
                                filteredData.add(agentInfo);
                        }
                    }

                    // Only a non-null constraint sets values, and it does so even when nothing
                    // matched, which gives an empty list; a null constraint leaves values null.
                    results.values = filteredData;
                }

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Null values mean there was no constraint, so the full list comes back; Filter
                // calls publishResults on the UI thread, where notifyDataSetChanged has to run.
                if (results.values != null)
                    agents = (ArrayList<AgentInfo>) results.values;
                else
                    agents = filteredAgents;
                notifyDataSetChanged();
            }
        };

        return filter;
    }

    @Override
    public Object getItem(int location) {
        return agents.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id, so ids shift whenever the filter changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched on the first row and then reused; a non-null convertView is a
        // recycled row whose views are all rebound below.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.agentlist_item, null);

        ImageView avatar = (ImageView) convertView
                .findViewById(R.id.foto_merchant);
        TextView fullName = (TextView) convertView
                .findViewById(R.id.agent_fullName);
        TextView foto_url = (TextView) convertView
                .findViewById(R.id.agent_avatar);
        TextView address = (TextView) convertView
                .findViewById(R.id.agent_address);
        TextView phoneNumber = (TextView) convertView
                .findViewById(R.id.agent_phoneNumber);
        TextView latitude = (TextView) convertView
                .findViewById(R.id.agent_latitude);
        TextView longitude = (TextView) convertView
                .findViewById(R.id.agent_longitude);
        TextView distanceToMe = (TextView) convertView
                .findViewById(R.id.agent_distance);

        // getting agent data for the row
        AgentInfo agentInfo = agents.get(position);
        String mFullName = agentInfo.getFullName();
        String mFotoUrl = agentInfo.getAvatar();
        String mAddress = agentInfo.getAddress();
        String mPhoneNumber = agentInfo.getPhoneNumber();
        String mLatitude = agentInfo.getLatitude();
        String mLongitude = agentInfo.getLongitude();
        String mDistanceToMe = agentInfo.getDistance();

        fullName.setText(mFullName);
        foto_url.setText(mFotoUrl);
        address.setText(mAddress);
        // A number containing "+62" has its first three characters replaced by 0, so "+628123"
        // becomes "08123"; the check below compares this shortened text.
        if (mPhoneNumber.contains("+62"))
            mPhoneNumber = "0" + mPhoneNumber.substring(3);
        phoneNumber.setText(mPhoneNumber);
        latitude.setText(mLatitude);
        longitude.setText(mLongitude);
        distanceToMe.setText(mDistanceToMe);

        // A row whose phone text is exactly "phoneNumber" hides the avatar and phone views; any
        // other row sends the avatar URL through MerchantHelper.replaceBaseUrl and loads it.
        if (mPhoneNumber.equals("phoneNumber")) {
                avatar.setVisibility(View.GONE);
                phoneNumber.setVisibility(View.GONE);
        } else {
            // loading agent avatar into the image view
            Glide.with(activity).load(MerchantHelper.replaceBaseUrl(activity, mFotoUrl))
                    .asBitmap()
                    .centerCrop()
                    .into(new BitmapImageViewTarget(avatar) {
                @Override
                protected void setResource(Bitmap resource) {
                    // Glide hands over the center-cropped bitmap here, and wrapping it in a
                    // circular RoundedBitmapDrawable instead of setting it directly gives the
                    // round avatar.
                    RoundedBitmapDrawable creator = RoundedBitmapDrawableFactory.create(
                            activity.getResources(), resource);
                    creator.setCircular(true);
                    avatar.setImageDrawable(creator);
                }
            });
        }
        return convertView;
    }
}
