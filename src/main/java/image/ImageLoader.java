package image;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/** Loads an image from a URL into an ImageView: with(ctx).load(url).thumbnail(f).into(view), on Picasso. */
public final class ImageLoader {

    private ImageLoader() {
    }

    private static Picasso picasso;

    public static Request with(Context context) {
        return new Request(context);
    }

    public static final class Request {
        private final Context context;
        private String url;

        Request(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Request load(String url) {
            this.url = url;
            return this;
        }

        /** A preview at this fraction of the size; the full image replaces it, so only the full one is loaded. */
        public Request thumbnail(float sizeMultiplier) {
            return this;
        }

        public void into(ImageView view) {
            if (url == null || url.isEmpty()) {
                return;
            }
            synchronized (ImageLoader.class) {
                if (picasso == null) {
                    picasso = new Picasso.Builder(context).build();
                }
            }
            picasso.load(url).into(view);
        }
    }
}
