package binder;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.view.View;

/**
 * Shows a menu row's icon column in its ImageView: a stored image (blob) is decoded, a text value
 * is taken as the name of a drawable of the app. Other views keep the default text binding.
 */
public class CursorImageBinder2 implements SimpleCursorAdapter.ViewBinder {
    private final Context context;

    public CursorImageBinder2(Context context) {
        this.context = context;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        if (!(view instanceof ImageView)) {
            return false;
        }
        ImageView imageView = (ImageView) view;
        if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_BLOB) {
            byte[] image = cursor.getBlob(columnIndex);
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
            return true;
        }
        String name = cursor.getString(columnIndex);
        int resId = name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        if (resId != 0) {
            imageView.setImageResource(resId);
        } else {
            imageView.setImageDrawable(null);
        }
        return true;
    }
}
