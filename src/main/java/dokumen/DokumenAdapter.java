/*
 * Binds the list of Dokumen to rows: getView reuses a recycled row when given one, otherwise it
 * inflates dokumen_ksp_item. It then writes seven of the document's texts into named TextViews.
 */
package dokumen;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import lpi.myboss.R;

/**
 * One row per agreement document. DokumenKesepahaman reads the row's texts back when a row is
 * clicked: nodoc, item_name (dokumen), detail_one (the raw "detil" JSON), detail_two/three (date
 * and time), detail_four (deskripsi) and detail_keterangan.
 */
public class DokumenAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * The list is held, not copied, so the caller's later changes reach getCount and getView.
     */
    private final List<Dokumen> items;

    public DokumenAdapter(Activity activity, List<Dokumen> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() { return items.size(); }

    @Override
    public Object getItem(int position) { return items.get(position); }

    /**
     * The position serves as the id, so an id follows the row's place, not the document.
     */
    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.dokumen_ksp_item, parent, false);
        }
        // Every field is set on each call, null ones included, so a recycled row keeps nothing of
        // the document it showed before.
        Dokumen d = items.get(position);
        ((TextView) convertView.findViewById(R.id.nodoc)).setText(d.getDocMstId());
        ((TextView) convertView.findViewById(R.id.item_name)).setText(d.getDokumen());
        ((TextView) convertView.findViewById(R.id.detail_one)).setText(d.getDetil());
        ((TextView) convertView.findViewById(R.id.detail_two)).setText(d.getDocCreatedDate());
        ((TextView) convertView.findViewById(R.id.detail_three)).setText(d.getDocCreatedTime());
        ((TextView) convertView.findViewById(R.id.detail_four)).setText(d.getDeskripsi());
        ((TextView) convertView.findViewById(R.id.detail_keterangan)).setText(d.getKeterangan());
        return convertView;
    }
}
