/*
 * Supplies banner image pages to a ViewPager from a JSON array and drives a timed auto-advance.
 * Each page is an inflated ImageView whose image comes from a bitmap LruCache or is fetched with
 * Picasso, and a tap on a page may open a WhatsApp chat built from the banner's fields.
 * Auto-advance runs on a Handler: scheduleAutoScroll posts a runnable that sends message 1 after 8
 * seconds, and handleMessage moves a private index forward, reports it through PageListener and
 * schedules again. pauseAutoScroll and resumeAutoScroll toggle the paused and scheduled flags that
 * this loop checks.
 */
package banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import com.squareup.picasso.Callback;
import app.util2.MerchantHelper;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONObject;

// Adapter untuk ViewPager menangani banyak gambar dengan Picasso
public class BannerPagerAdapter extends PagerAdapter implements View.OnTouchListener {
    private Context context;
    /**
     * Banner objects read by position; getCount returns its length, so it also bounds the
     * auto-advance index.
     */
    private JSONArray banners;
    private Handler handler;
    /**
     * Latest runnable from scheduleAutoScroll, kept so pauseAutoScroll and handleMessage can
     * remove it from the handler's queue.
     */
    private Runnable autoScrollTask;
    private final int pageStep = 1;
    /**
     * Set by pauseAutoScroll and read by both the runnable and handleMessage; when true the loop
     * stops at its next check instead of advancing.
     */
    private volatile boolean paused = false;
    /**
     * Set on a banner tap; while true, handleMessage stops advancing in the same way as when
     * paused.
     */
    private volatile boolean userInteracting = false;
    /**
     * True while a runnable has been posted. scheduleAutoScroll returns early while it is set, and
     * pauseAutoScroll and the handler callback clear it.
     */
    private boolean scheduled = false;
    /**
     * Keyed by image URL and weighed in kilobytes, as set up in initCache.
     */
    private LruCache<String, Bitmap> bitmapCache;

    /**
     * initCache runs before any page is instantiated because loadImage reads bitmapCache, and the
     * first schedule is made here, so auto-advance starts as soon as the adapter exists.
     */
    public BannerPagerAdapter(Context context, JSONArray banners,PageListener listener) {
        this.context = context;
        this.banners = banners;
        // Handler(Callback) binds to the looper of the thread that builds the adapter, so messages
        // and the runnable run on that thread.
        this.handler = new Handler(new Handler.Callback() {
            // Makes removeCallbacks run only once across all stopped messages; nothing here sets
            // it back to false.
            private boolean callbacksRemoved = false;
            // Page index kept by the handler alone, starting at 0; it is not read from the pager's
            // actual position.
            private int index=0;
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    // cek dulu sebelum ngapain-ngapain
                    if ( paused || userInteracting) {
                        // kalau sudah dihentikan, jangan buat callback baru
                        if (!callbacksRemoved) {
                            // Removes the posted runnable; the loop then ends because this branch
                            // sends no new message.
                            handler.removeCallbacks(autoScrollTask);
                            callbacksRemoved = true;
                        }
                    } else {
                        // Wraps back to the first page: with 3 banners the index goes 0, 1, 2, 0.
                        index = (index + 1) % banners.length();
                        listener.onPageChanged(index);
                        // Cleared first, otherwise scheduleAutoScroll would return early and the
                        // loop would stop after this page.
                        scheduled = false;
                        scheduleAutoScroll();
                    }
                }
                // Returning true marks every message as handled, including ones whose what is not
                // 1.
                return true;
            }
        });
        initCache();
        scheduleAutoScroll();
    }

    /**
     * Returns the banner's "product" object, or null when that key is absent or holds JSON null.
     */
    private JSONObject getProductObject(JSONObject banner) {
        if (banner.isNull("product")) {
            return null;
        } else {
            return banner.optJSONObject("product");
        }
    }

    /**
     * The runnable is posted at once and itself sends the delayed message, so each cycle waits
     * 8000 ms before handleMessage runs.
     */
    private void scheduleAutoScroll() {
        if (scheduled) return; // kalau sudah scheduled, jangan nambah lagi
        autoScrollTask = new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable actually runs, so a pause between post and run sends
                // no message.
                if (paused || handler == null) return;
                Message message = handler.obtainMessage(1);
                handler.sendMessageDelayed(message, 8000);
            }
        };
        handler.post(autoScrollTask);
        scheduled = true;
    }

    /**
     * Schedules only when scheduled is false, which pauseAutoScroll ensures by clearing it.
     */
    public void resumeAutoScroll() {
        paused = false;
        if (!scheduled) {
            scheduleAutoScroll();
        }
    }

    /**
     * Removes the pending runnable, but a delayed message already sent stays queued; when it
     * arrives, handleMessage sees paused and does not advance.
     */
    public void pauseAutoScroll() {
        paused = true;
        if (handler != null && autoScrollTask != null) {
            handler.removeCallbacks(autoScrollTask); // cabut semua callback untuk runnable ini
            scheduled = false; // reset status
        }
    }

    // Custom cache helper methods
    public void cacheBitmap(String url, Bitmap bitmap) {
        // Recycled bitmaps are refused, so the cache holds only bitmaps that can still be drawn.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmapCache.put(url, bitmap);
        }
    }

    public Bitmap getCachedBitmap(String url) {
        Bitmap bitmap = bitmapCache.get(url);
        // A bitmap recycled after it was cached is evicted on lookup and reported as a miss.
        if (bitmap != null && bitmap.isRecycled()) {
            bitmapCache.remove(url);
            return null;
        }
        return bitmap;
    }

    // Initialize LruCache
    public void initCache() {
        // Heap limit in kilobytes, matching the kilobyte units of sizeOf: a 256 MB limit gives
        // 262144 KB and a cache of 32768 KB.
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8; // Use 1/8th of the maximum available memory

        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entries are weighed by pixel bytes in KB, so the LruCache evicts by memory used
                // rather than by entry count.
                return bitmap.getByteCount() / 1024; // Size in KB
            }
        };
    }

    // Method untuk load image dengan Picasso
    public void loadImage(String url, final ImageView view) {
        // Check if we have a cached version
        Bitmap cachedBitmap = getCachedBitmap(url);
        // On a hit the cached bitmap is set directly; the Target may later replace it with a
        // freshly loaded bitmap.
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            view.setImageBitmap(cachedBitmap);
            Picasso.get().load(url).fit().into(new Target() {
                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    Log.e("Picasso", "Image loading failed", e);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    view.setImageBitmap(bitmap);
                }
            });
        } else {
            // No cache hit, load from network with Picasso
            view.setImageDrawable(null);
            // Miss: the placeholder shows while loading, and fit() waits for the view's measured
            // size before resizing the request.
            Picasso.get().load(url)
                            .placeholder(R.drawable.gp_ic_baseline_placeholder)
                            .fit().into(view, new Callback() {
                                @Override
                                public void onError(Exception e) {
                                    Log.e("Picasso", "Error loading image", e);
                                }

                                @Override
                                public void onSuccess() {
                                    // The drawing cache captures what the view now shows, and that
                                    // bitmap is stored under the URL so the next bind of this
                                    // banner is a hit.
                                    view.buildDrawingCache();
                                    Bitmap bitmap = view.getDrawingCache();
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        cacheBitmap(url, bitmap);
                                    }
                                }
                            });
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, so identity is the match; instantiateItem returns the
        // view and destroyItem removes that same object.
        return (object == view);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return banners.length();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        getProductObject(banners.optJSONObject(position));

        // Inflated without attaching so addView can place it explicitly before it is returned as
        // the page key.
        ImageView view = (ImageView) LayoutInflater.from(context).inflate(R.layout.tp_home_banner, container, false);
        container.addView(view);
        view.setOnTouchListener(this);
        // Load image using Picasso
        try {
            // A null banner object at this position throws here, and the catch shows the
            // placeholder instead.
            String url = MerchantHelper.replaceBaseUrl(context, banners.optJSONObject(position).optString("banner_image"));
            loadImage(url, view);
        } catch (Exception ex) {
            view.setImageResource(R.drawable.gp_ic_baseline_placeholder);
        }
        // Set click listener
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before any check, so every tap stops auto-advance at the next handled
                // message even when no action follows.
                userInteracting = true;
                try {
                    Log.d("BANNER_CLICK", banners.optJSONObject(position).optString("initial_data"));
                    // Both tests compare strings, so the flag must be the text "true" and the type
                    // "whatsapp"; any other banner does nothing on tap.
                    if(banners.optJSONObject(position).optString("status_click").equals("true")) {
                        if (banners.optJSONObject(position).optString("initial_data").equals("whatsapp")) {
                            // The phone number comes from the "addtional_data" key as spelled
                            // here, and the greeting with the merchant's name, ID and store name
                            // is Uri-encoded so spaces and line breaks survive in the query.
                            String url = "https://api.whatsapp.com/send?phone=" + banners.optJSONObject(position).optString("addtional_data")
                                    + "&text=" + Uri.encode("Halo CS Contoh.\nSaya " + MerchantHelper.getDatabaseString(context, "nama")
                                    + "\nMID : " + MerchantHelper.getMerchantData(context, "idm") + "\nNama Toko : "
                                    + MerchantHelper.getDatabaseString(context, "nama_toko") + "\n");
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            // Any failure in this block, such as no activity able to open the
                            // link, is swallowed by the empty catch.
                            context.startActivity(i);
                        }
                    }
                } catch (Exception ignored) {
                }
            }});
        return view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }

    /**
     * Receives the handler's next index every 8 seconds; the adapter never changes the pager's
     * page itself, so the listener must do it for the advance to show.
     */
    public interface PageListener {
        void onPageChanged(int nextPage);
    }
}
