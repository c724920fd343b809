/*
 * Turns a list of Slot objects into list rows, each showing the slot id and name and, for some
 * entries, the slot data and program id. Like ProgramAdapter it keeps the caller's list by
 * reference, creates its inflater lazily from the activity and reuses recycled row views, so each
 * getView call must rewrite every text view it uses.
 */
package app.calvilor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lpi.myboss.R;

public class SlotAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Slot> slots;

    public SlotAdapter(Activity activity, List<Slot> slots) {
        this.activity = activity;
        this.slots = slots;
    }

    @Override
    public int getCount() {
        return slots.size();
    }

    @Override
    public Object getItem(int location) {
        // Returns the Slot at that position as an Object, so callers must cast it; an out-of-range
        // index throws from the list.
        return slots.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated without a parent; a recycled one keeps its views and is
        // rewritten below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.pks_dsp_slot_item, null);

        TextView slotId = (TextView) convertView.findViewById(R.id.tv_id_slot);
        TextView slotName = (TextView) convertView.findViewById(R.id.tv_nama_slot);
        TextView slotData = (TextView) convertView.findViewById(R.id.tv_data_slot);
        TextView programId = (TextView) convertView.findViewById(R.id.tv_id_program);

        Slot m = slots.get(position);

        slotId.setText(m.getSlotId());
        slotName.setText(m.getSlotName());
        // Slot data and program id are written only when programId is longer than 2 characters
        // ("P01" shows, "01" does not). Otherwise those two views are cleared. A
        // null programId throws here.
        if (m.getProgramId().length() > 2) {
            slotData.setText(m.getSlotData());
            programId.setText(m.getProgramId());
        } else {
            slotData.setText("");
            programId.setText("");
        }
        return convertView;
    }

}
