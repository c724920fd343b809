/*
 * Feeds a ListView from three parallel string arrays, where each position shows a name, a status
 * and a note taken from the same index. Every row is inflated fresh from the reward history
 * layout.
 */
package app.misi.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import lpi.myboss.R;

public class RewardHistoryAdapter extends BaseAdapter {
    /**
     * Treated as parallel arrays indexed by position. The row count comes from names alone, so
     * statuses and notes must be at least as long, or getView throws
     * ArrayIndexOutOfBoundsException.
     */
    String[] names, statuses, notes;
    Context context;
    /**
     * Held per instance. The constructor sets it to the inflater
     * from its own context.
     */
    private LayoutInflater inflater = null;
    public RewardHistoryAdapter(Context context, String[] prgmNameList, String[] statusList, String[] keteranganList) {
        names = prgmNameList;
        statuses = statusList;
        notes = keteranganList;
        this.context = context;
        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }



    @Override
    public int getCount() {
        return names.length;
    }

    /**
     * Returns the position itself, boxed as an Integer, rather than any of the row's strings.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder{
        TextView nameView, statusView, noteView;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row on every call and ignores convertView. The holder is filled only for
        // this call and is never attached to the view.
        ViewHolder holder=new ViewHolder();
        View rowView;
        rowView = inflater.inflate(R.layout.reward_history_detail_item, null);
        holder.nameView = (TextView) rowView.findViewById(R.id.principal_name);
        holder.statusView = (TextView) rowView.findViewById(R.id.status);
        holder.noteView = (TextView) rowView.findViewById(R.id.keterangan);


        holder.nameView.setText(names[position]);
        // Prefixes are added here, so the arrays hold only the raw values; "DONE" is shown as
        // "Status :  DONE".
        holder.statusView.setText("Status :  " + statuses[position]);
        holder.noteView.setText("Keterangan :  " + notes[position]);

        return rowView;
    }

}
