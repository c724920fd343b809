/*
 * Shows a home banner carousel from a JSON array and drives auto-scroll through a message loop. A
 * posted runnable sends a what=1 message delayed by 8 seconds; its handler advances a wrapping
 * position, reports it to the listener and schedules the next round. The volatile flags paused and
 * touching are shared between the UI callbacks and that loop: touching holds the position while a
 * finger is down or a banner dialog is open, and paused stops the rescheduling. Tapping a page
 * opens an information dialog for items without a product, or the cart flow for items with one.
 */
package app.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.dialog.InformationDialog;
import app.dialog.PurchaseDialog;
import app.solrilin.api.CartHelper;
import app.solrilin.api.ForwardingHandlers;

import com.squareup.picasso.Picasso;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerAdapter extends PagerAdapter implements View.OnTouchListener {
    private JSONArray items;
    private Context context;
    private final int viewType = 1;
    /**
     * Set only by pauseAutoScroll; the next message then ends the loop instead of rescheduling it.
     */
    private volatile boolean paused = false;
    /**
     * True while a finger rests on a page or a banner dialog is open; the loop keeps ticking but
     * does not advance.
     */
    private volatile boolean touching = false;
    private Handler handler;
    /**
     * Because it is static, it holds the runnable scheduled most recently by any instance, and
     * removeCallbacks below acts on that stored runnable.
     */
    private static Runnable autoScrollTask;

    /**
     * The listener receives positions from the auto-scroll loop; this adapter does not move the
     * pager itself.
     */
    public BannerAdapter(Context context, JSONArray items, final OnPageSelectedListener listener) {
        this.context = context;
        this.items = items;
        this.handler = ForwardingHandlers.createForwarder(new ForwardingHandlers.MessageListener() {
            private boolean callbacksRemoved = false;
            // The position is tracked here rather than read from the pager, so a manual swipe does
            // not change where auto-scroll continues.
            private int position = 0;

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (!paused) {
                        if (!touching) {
                            // arg1 carries the last index. For example, with 3 items arg1 is 2, so
                            // the positions run 1, 2, 0, 1 from the start value 0.
                            position = (position == msg.arg1) ? 0 : position + 1;
                            listener.onPageSelected(position);
                        }
                        // The loop is rescheduled even while touching, so it keeps polling every 8
                        // seconds and resumes advancing once the flag clears.
                        scheduleAutoScroll();
                    } else if (!callbacksRemoved) {
                        // After a pause, the loop is not rescheduled, and the flag makes sure the
                        // latest runnable is taken off the queue only once.
                        handler.removeCallbacks(autoScrollTask);
                        callbacksRemoved = true;
                    }
                }
            }
        });
        // Starts the loop at construction, so the first advance, to page 1, is reported about 8
        // seconds after the adapter is created.
        scheduleAutoScroll();
    }

    private JSONObject getProduct(JSONObject item) {
        // isNull covers both a missing key and a JSON null, and either one leads to the
        // announcement path on click.
        if(item.isNull("product"))
            return null;
        return item.optJSONObject("product");
    }


    private void scheduleAutoScroll() {
        // Each call replaces the static runnable. The runnable only queues the delayed message,
        // and it reads the item count when it runs, so the wrap point follows the array length at
        // that moment.
        autoScrollTask = new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = items.length() - 1;
                // The 8000 ms delay sets the interval between page advances.
                handler.sendMessageDelayed(msg, 8000);
            }
        };
        handler.post(autoScrollTask);
    }

    public void pauseAutoScroll() {
        paused = true;
    }

    public interface OnPageSelectedListener {

        void onPageSelected(int position);
    }

    @Override
    public int getCount() {
        return items.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public Object instantiateItem(final ViewGroup container, final int position) {
        final JSONObject product = getProduct(items.optJSONObject(position));
        ImageView view = (ImageView) LayoutInflater.from(context).inflate(R.layout.gp_pager_home_banner, container, false);
        // The view is attached before its image loads, and the same view is returned as the page
        // key.
        container.addView(view);
        // The touch listener consumes down, up and cancel events and calls performClick on up, so
        // taps still reach the click listener set below.
        view.setOnTouchListener(this);
        Picasso.get()
                .load(items.optJSONObject(position).optString("img_url"))
                .fit()
                .placeholder(R.drawable.gp_ic_baseline_placeholder)
                .into(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set so the pager holds still while a dialog is open. Closing either dialog
                // clears it here.
                touching = true;

                // An item with no product is treated as an announcement: its "description" is
                // shown in an information dialog with the title "Pengumuman".
                if(product == null) {
                    InformationDialog dialog = new InformationDialog(context);
                    // Closing this dialog clears touching.
                    dialog.setContent(items.optJSONObject(position).optString("description"),
                            "Pengumuman", new InformationDialog.Callback() {
                                @Override
                                public void onClose() {
                                    touching = false;
                                }
                            });
                    dialog.show();
                }
                else {
                    // With a product, the cart flow starts. Both cancel and dismiss clear
                    // touching, while onReady leaves it set.
                    CartHelper.addToCart(context, product, true, new CartHelper.DialogListener() {
                        @Override
                        public void onReady(PurchaseDialog dialog) {

                        }

                        @Override
                        public void onCancel() {
                            touching = false;
                        }

                        @Override
                        public void onDismiss() {
                            touching = false;
                        }
                    });
                }
            }
        });


        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The event is consumed for down, up and cancel; any other action, such as a move, returns
        // false.
        boolean result = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Holds the page advance while a finger rests on the banner.
                touching = true;
                break;

            case MotionEvent.ACTION_UP:
                // Every up event here becomes a click, so the click handler sets touching again
                // right after this line clears it.
                touching = false;
                v.performClick();
                break;

            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;

            default:
                result = false;

        }

        return result;
    }
}
