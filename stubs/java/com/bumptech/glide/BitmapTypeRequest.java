// Stand-in for Glide 3's BitmapTypeRequest (Glide is not served here): loads the bitmap through
// Picasso and hands it to the target.
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class BitmapTypeRequest {
    private final String url;
    private boolean centerCrop;

    BitmapTypeRequest(String url) {
        this.url = url;
    }

    public BitmapTypeRequest centerCrop() {
        centerCrop = true;
        return this;
    }

    public BitmapImageViewTarget into(final BitmapImageViewTarget target) {
        com.squareup.picasso.Target picassoTarget = new com.squareup.picasso.Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                target.deliver(bitmap);
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Picasso keeps targets weakly; the view holds this one while the load runs.
        target.getView().setTag(picassoTarget);
        RequestCreator request = Picasso.get().load(url == null || url.isEmpty() ? null : url);
        if (centerCrop && target.getView().getWidth() > 0 && target.getView().getHeight() > 0) {
            request.resize(target.getView().getWidth(), target.getView().getHeight()).centerCrop();
        }
        request.into(picassoTarget);
        return target;
    }
}
