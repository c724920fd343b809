/*
 * Feeds a list of Program objects into a ListView-style adapter, turning each entry into a row
 * whose five text views show the program's string fields. The list is kept by reference, so the
 * row count and contents follow whatever the caller's list holds when the view asks again.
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

public class ProgramAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<Program> programs;

    public ProgramAdapter(Activity activity, List<Program> programs) {
        this.activity = activity;
        this.programs = programs;
    }

    @Override
    public int getCount() {
        return programs.size();
    }

    @Override
    public Object getItem(int location) {
        return programs.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched from the activity on the first getView call and reused
        // afterwards.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row is reused as is; only a fresh one is inflated, with no parent attached.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.pks_dsp_program_item, null);

        TextView tvProgramId = (TextView) convertView.findViewById(R.id.tv_id_program);
        TextView tvProgramName = (TextView) convertView.findViewById(R.id.tv_nama_program);
        TextView tvValuePerpriode = (TextView) convertView.findViewById(R.id.value_perpriode);
        TextView tvIdDisplay = (TextView) convertView.findViewById(R.id.id_tipedisplay);
        TextView tvAdditionalData = (TextView) convertView.findViewById(R.id.additional_data);

        // Every text view is overwritten below, so a reused row shows nothing left from its
        // previous item.
        Program m = programs.get(position);

        tvProgramId.setText(m.getProgramId());
        tvProgramName.setText(m.getProgramName());
        tvValuePerpriode.setText(m.getPeriodValue());
        tvIdDisplay.setText(m.getTipeId());
        tvAdditionalData.setText(m.getAdditionalData());

        return convertView;
    }

}
