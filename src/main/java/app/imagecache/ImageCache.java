/*
 * Contract for a string-keyed bitmap store with size limits.
 */
package app.imagecache;

import android.graphics.Bitmap;

public interface ImageCache {

    void put(String key,Bitmap bitmap);

    Bitmap get(String key);

    int size();

    int getMaxSize();
}
