// Stand-in for Glide 3's DrawableTypeRequest (Glide is not served here).
package com.bumptech.glide;

public class DrawableTypeRequest {
    private final String url;

    DrawableTypeRequest(String url) {
        this.url = url;
    }

    public BitmapTypeRequest asBitmap() {
        return new BitmapTypeRequest(url);
    }
}
