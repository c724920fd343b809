/*
 * Shows a pager of advertisements from a JSON array on a transparent full-screen dialog, and
 * closes only once every advertisement has been seen. setData must run before show, because
 * onCreate builds the adapter from the stored context and array. Each selected page writes
 * "is_view" true into its own JSON object, so the caller's array is marked in place. A tap on the
 * close button or the outer area calls allViewed, which scrolls to the first unseen advertisement
 * instead of dismissing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.viewpager.widget.ViewPager;

import app.banner.AdsPagerAdapter;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;

public class AdvertisementDialog extends Dialog implements View.OnClickListener {
    private JSONArray advertisements;
    private Context context;
    private ViewPager pager;

    /**
     * The context given here is not stored; the adapter gets the context passed to setData.
     */
    public AdvertisementDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
    }

    /**
     * Scans in array order and stops at the first object whose "is_view" is false or missing,
     * scrolling the pager there and returning false. For example, with pages 0 and 2 seen but page
     * 1 not, a close tap animates to page 1. An empty array returns true.
     */
    private boolean allViewed() {

        for (int i = 0; i < advertisements.length(); i++) {

            if (!advertisements.optJSONObject(i).optBoolean("is_view")) {
                pager.setCurrentItem(i, true);
                return false;
            }
        }

        return true;
    }

    public void setData(Context context, JSONArray data) {
        this.context = context;
        this.advertisements = data;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.advertisement_root || id == R.id.advertisement_close) {

            if (allViewed()) {
                dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gp_dialog_advertisement);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        pager = findViewById(R.id.advertisement_pager);
        pager.setAdapter(new AdsPagerAdapter(context, advertisements));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int adPosition) {

                try {
                    // putOpt changes the object held by the caller's array, so the marks stay if
                    // the same array is shown again.
                    advertisements.optJSONObject(adPosition).putOpt("is_view", true);
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }

            }
        });

        // The first page is on screen without a page-selected event, so it counts as seen now.
        if (advertisements.length() > 0) {
            try {
                advertisements.optJSONObject(0).putOpt("is_view", true);
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }

        findViewById(R.id.advertisement_root).setOnClickListener(this);
        // The container shares this listener, but its id matches neither id in onClick, so taps
        // inside the advertisement are consumed without closing.
        findViewById(R.id.advertisement_container).setOnClickListener(this);
        findViewById(R.id.advertisement_close).setOnClickListener(this);
    }
}
