/*
 * Feeds a grid with one cell per label, each cell inflated from the grid_menu layout and filled
 * with the label and image resource at the same index.
 */
package app.menu.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lpi.myboss.R;

public class GridMenuAdapter extends BaseAdapter {

    private Context context;
    private final String[] labels;
    /**
     * Parallel to labels: cell i shows labels[i] and imageIds[i], so this array needs at least as
     * many entries as labels.
     */
    private final int[] imageIds;

    public GridMenuAdapter(Context c, String[] web, int[] Imageid) {
        context = c;
        imageIds = Imageid;
        labels = web;
    }

    @Override
    public int getCount() {
        // The cell count comes from labels alone; imageIds is only indexed when a cell is bound.
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled convertView is reused as it is, and only a null one gets a freshly inflated
        // grid_menu layout.
        View gridView = convertView;
        if (gridView == null) {
            new View(context);
            gridView = inflater.inflate(R.layout.grid_menu, null);
        }
        // Bind on every call so recycled views show the current position
        TextView textView = (TextView) gridView.findViewById(R.id.android_gridview_text);
        ImageView imageView = (ImageView) gridView.findViewById(R.id.android_gridview_image);
        textView.setText(labels[position]);
        imageView.setImageResource(imageIds[position]);

        return gridView;
    }


}
