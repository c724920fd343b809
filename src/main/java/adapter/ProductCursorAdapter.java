package adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/** Binds tabel_master_product rows (denomination, price, code, name) to a product grid cell. */
public class ProductCursorAdapter extends SimpleCursorAdapter {

    public ProductCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
        super(context, layout, cursor, from, to, 0);
    }
}
