/*
 * Fills a grid from parallel String arrays, where index i of every array describes the same
 * biller. getView writes the i-th values into the cell's text views and looks up the i-th menuName
 * as a drawable resource for the icon. getCount uses kode's length, so every other array must be
 * at least that long or getView throws ArrayIndexOutOfBoundsException.
 */
package banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import lpi.myboss.R;

/**
 * Grid adapter of the bill menu: one cell per biller, showing its name, info and icon, and
 * holding the biller's kode, flags and product code in hidden views that the grid's click
 * handler reads back.
 */
public class BannerAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The arrays are kept by reference, so changes the caller makes to them appear on the next
     * redraw.
     */
    private final String[] kode, nama, info, menuName, isEnable, iconText, namaProvider, statusProduct;

    public BannerAdapter(Context context, String[] kode, String[] nama, String[] info, String[] menuName,
                         String[] isEnable, String[] iconText, String[] namaProvider, String[] statusProduct) {
        this.context = context;
        this.kode = kode;
        this.nama = nama;
        this.info = info;
        this.menuName = menuName;
        this.isEnable = isEnable;
        this.iconText = iconText;
        this.namaProvider = namaProvider;
        this.statusProduct = statusProduct;
    }

    @Override
    public int getCount() {
        return kode.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is only the biller's name, while the other values are reachable only through
        // the cell's views.
        return nama[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell gets every text view and the icon set again below, so nothing from the
        // previous biller remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.tagihanmenu_grid_item, parent, false);
        ((TextView) view.findViewById(R.id.android_gridview_kode)).setText(kode[position]);
        ((TextView) view.findViewById(R.id.android_gridview_nama)).setText(nama[position]);
        ((TextView) view.findViewById(R.id.android_gridview_info)).setText(info[position]);
        ((TextView) view.findViewById(R.id.android_gridview_enable)).setText(isEnable[position]);
        ((TextView) view.findViewById(R.id.android_gridview_icon_text)).setText(iconText[position]);
        ((TextView) view.findViewById(R.id.android_gridview_nama_provider)).setText(namaProvider[position]);
        ((TextView) view.findViewById(R.id.android_gridview_kode_product)).setText(namaProvider[position]);
        ((TextView) view.findViewById(R.id.android_gridview_status_product)).setText(statusProduct[position]);
        ImageView icon = view.findViewById(R.id.android_gridview_image);
        // The resource name is looked up at runtime in this app's package. For example, a menuName
        // of "ic_pln" would resolve only if a drawable with exactly that name exists, and
        // otherwise 0 comes back.
        int resId = context.getResources().getIdentifier(menuName[position], "drawable", context.getPackageName());
        if (resId != 0) {
            icon.setImageResource(resId);
        } else {
            // Clearing the image on a miss stops a recycled cell from keeping the icon of the
            // biller it showed before.
            icon.setImageDrawable(null);
        }
        return view;
    }
}
