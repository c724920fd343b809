// Stand-in for Glide 3's BitmapImageViewTarget (Glide is not served here): shows the loaded bitmap
// in its ImageView unless a subclass overrides setResource.
package com.bumptech.glide.request.target;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BitmapImageViewTarget {
    protected final ImageView view;

    public BitmapImageViewTarget(ImageView view) {
        this.view = view;
    }

    public ImageView getView() {
        return view;
    }

    protected void setResource(Bitmap resource) {
        view.setImageBitmap(resource);
    }

    /** Called by the request once the bitmap is decoded. */
    public void deliver(Bitmap resource) {
        setResource(resource);
    }
}
