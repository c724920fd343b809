// Stand-in for Glide 3 (not served here): the with(...).load(url).asBitmap().centerCrop().into(target)
// chain the app calls, with the image fetched and decoded by Picasso (served).
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;

public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Activity activity) {
        return new RequestManager(activity);
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
