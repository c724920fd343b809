/*
 * Feeds a ListView with point-mutation rows. Each PointMutation in the supplied list becomes one
 * row showing its point, ending point, transaction number and date as text. getCount and getItem
 * read the list directly, so positions map one-to-one to list indices, and the row id is just the
 * position.
 */
package app.reward2;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lpi.myboss.R;

public class MutationListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<PointMutation> items;

    public MutationListAdapter(Activity activity, List<PointMutation> list) {
        this.activity = activity;
        this.items = list;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // The inflater is fetched from the activity on the first row request and kept for all
        // later rows.
        if (this.inflater == null) {
            this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // A recycled row is reused as it is, and only a missing one is inflated. The four text
        // views are refilled from the item on every call, so a reused row never shows stale
        // values.
        if (view == null) {
            view = this.inflater.inflate(R.layout.reward_point_mts_item, (ViewGroup) null);
        }
        TextView pointView = (TextView) view.findViewById(R.id.point);
        TextView endingPointView = (TextView) view.findViewById(R.id.point_akhir);
        TextView transactionView = (TextView) view.findViewById(R.id.no_trans_solrilin);
        TextView dateView = (TextView) view.findViewById(R.id.tanggal);
        PointMutation pointMutation = this.items.get(position);
        pointView.setText(pointMutation.getPoint());
        endingPointView.setText(pointMutation.getEndingPoint());
        transactionView.setText(pointMutation.getTransactionNo());
        dateView.setText(pointMutation.getDate());
        return view;
    }
}
