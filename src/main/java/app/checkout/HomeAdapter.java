/*
 * Builds a mixed home feed from a JSON array in which each entry's "type_view" picks the row:
 * member header, banner pager, flash sale countdown with products, product carousel, category grid
 * or divider. setItems enriches the entries in place before storing them: type 0 rows get member
 * data and type 2 schedules get a precomputed remaining-milliseconds value. getItemViewType reads
 * "type_view" so onCreateViewHolder can pick the holder, and each holder's bind reads its entry
 * from the shared items array by position. onViewRecycled and onDetachedFromRecyclerView stop
 * banner auto-scroll and cancel countdown timers. Each bind gives the nested carousels a new
 * CategoryAdapter, FlashSaleAdapter or BannerAdapter.
 */
package app.checkout;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.banner.BannerAdapter;
import app.solrilin.api.CircleTransform;
import app.solrilin.api.NumberFormatter;
import app.solrilin.api.TimeFormatter;

import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeViewHolder> {

    /**
     * Feed entries; this starts as an empty array, so getItemCount returns 0 until setItems
     * succeeds.
     */
    private JSONArray items;
    /**
     * Must be a PurchaseActivity, because setItems casts it to read member data for type 0 rows.
     */
    private Context context;

    public HomeAdapter(Context context) {
        this.context = context;
        this.items = new JSONArray();
    }

    @Override
    public void onBindViewHolder(@NonNull HomeViewHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public HomeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 0 member, 1 banner, 2 flash sale, 4 category, 5 product; anything else is a divider
        switch (viewType) {
            case 0:
                return new MemberViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_member_header, parent, false));
            case 1:
                return new BannerViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_home_banner, parent, false));
            case 2:
                return new FlashSaleViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_home_flashsale, parent, false));
            case 5:
                return new HomeProductViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_home_product, parent, false));
            case 4:
                return new HomeCategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_home_category, parent, false));
            // This covers type 3 and any unlisted value. An entry with no "type_view" reads as 0
            // and becomes a member header, not a divider.
            default: return new DividerViewHolder(LayoutInflater.from(context).inflate(R.layout.gp_item_home_divider, parent, false));
        }
    }

    @Override
    public void onViewRecycled(@NonNull HomeViewHolder holder) {
        super.onViewRecycled(holder);

        // Stops the outgoing holder's running work before the holder is reused; bind creates a new
        // adapter or timer for the next position.
        if (holder instanceof BannerViewHolder) {
            BannerViewHolder tmpHolder = (BannerViewHolder)holder;

            // The pager has no adapter until this holder has been bound at least once.
            if (tmpHolder.bannerPager.getAdapter() != null) {
                ((BannerAdapter)tmpHolder.bannerPager.getAdapter()).pauseAutoScroll();
            }
        } else if (holder instanceof FlashSaleViewHolder) {
            FlashSaleViewHolder tmpHolder = (FlashSaleViewHolder)holder;

            // Null when bind never found time left, because a timer is created only when the
            // remaining millis are above zero.
            if (tmpHolder.countDownTimer != null) {
                tmpHolder.countDownTimer.cancel();
            }
        }
    }

    public void setItems(JSONArray items) {
        // Each schedule's date and time strings are joined with a space and parsed as
        // day-month-year followed by 24-hour time.
        DateFormat timeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);

        // A null argument is treated as an empty feed.
        if (items == null) {
            items = new JSONArray();
        }

        try {
            for (int i = 0; i < items.length(); i++) {
                // A non-object entry makes optJSONObject return null, and this line would then
                // throw.
                int viewType = items.optJSONObject(i).optInt("type_view");

                if (viewType == 0) {
                    // Member data is copied into the entry under "data", so MemberViewHolder reads
                    // everything from its own row.
                    JSONObject memberData = ((PurchaseActivity)context).getMember().getJson();

                    items.optJSONObject(i).putOpt("data", memberData);
                }

                else if (viewType == 2) {
                    Date nowDate;
                    Date endDate;

                    try {
                        // Both instants come from the schedule's own now_* and end_* fields, not
                        // from the device clock.
                        nowDate = timeFormat.parse(items.optJSONObject(i).optJSONObject("schedule").optString("now_date") + " " + items.optJSONObject(i).optJSONObject("schedule").optString("now_time"));

                        endDate = timeFormat.parse(items.optJSONObject(i).optJSONObject("schedule").optString("end_date") + " " + items.optJSONObject(i).optJSONObject("schedule").optString("end_time"));

                        long elapsed = TimeFormatter.elapsedMillis(endDate, nowDate);
                        // Stored as "now_temp_milis". FlashSaleViewHolder uses it as the timer's
                        // starting value, and onTick overwrites it as the countdown runs.
                        items.optJSONObject(i).optJSONObject("schedule").putOpt("now_temp_milis", elapsed);

                    } catch (ParseException e) {
                        // A schedule that fails to parse gets no "now_temp_milis", so its row
                        // shows zeros and starts no timer.
                        e.printStackTrace();
                    }
                }
            }

            // The array is swapped in only after the loop finishes, so a JSONException keeps the
            // previous items. This method does not notify observers, so the caller has to refresh
            // the view.
            this.items = items;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    @Override
    public int getItemViewType(int position) {
        // A missing "type_view" yields 0.
        return items.optJSONObject(position).optInt("type_view");
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // Walks the child views still attached at detach time and stops each one's banner
        // auto-scroll or countdown.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            HomeViewHolder tmpHolder = (HomeViewHolder)recyclerView.getChildViewHolder(recyclerView.getChildAt(i));

            if (tmpHolder instanceof BannerViewHolder) {
                BannerViewHolder holder = (BannerViewHolder)tmpHolder;

                if (holder.bannerPager.getAdapter() != null) {
                    ((BannerAdapter)holder.bannerPager.getAdapter()).pauseAutoScroll();
                }
            } else if (tmpHolder instanceof FlashSaleViewHolder) {
                FlashSaleViewHolder holder = (FlashSaleViewHolder)tmpHolder;

                if (holder.countDownTimer != null) {
                    holder.countDownTimer.cancel();
                }
            }
        }
    }

    abstract class HomeViewHolder extends RecyclerView.ViewHolder {
        public HomeViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        abstract void bind(int position);
    }

    private class MemberViewHolder extends HomeViewHolder {
        private TextView nameText;
        private TextView phoneText;
        private TextView balanceText;
        private ImageView imageView;

        MemberViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = (TextView)itemView.findViewById(R.id.member_name);
            phoneText = (TextView)itemView.findViewById(R.id.member_phone);
            balanceText = (TextView)itemView.findViewById(R.id.member_balance);
            imageView = (ImageView)itemView.findViewById(R.id.member_image);
        }

        @Override
        void bind(int position) {
            // Reads the "data" object that setItems injected; if it is absent, the getters below
            // throw.
            JSONObject member = items.optJSONObject(position);

            nameText.setText(member.optJSONObject("data").optString("name"));
            phoneText.setText(NumberFormatter.toLocalPhone(member.optJSONObject("data").optString("phone")));

            // The raw balance string is grouped by NumberFormatter and prefixed with "Rp. ".
            String balance = "Rp. " + NumberFormatter.formatThousands(member.optJSONObject("data").optString("balance"));
            balanceText.setText(balance);

            Picasso.get().load(member.optJSONObject("data").optString("image")).transform(new CircleTransform()).into(imageView);
        }
    }

    private class BannerViewHolder extends HomeViewHolder {
        private ViewPager bannerPager;

        BannerViewHolder(@NonNull View itemView) {
            super(itemView);

            bannerPager = (ViewPager)itemView.findViewById(R.id.home_banner_pager);
        }

        @Override
        void bind(int position) {
            JSONObject viewItem = items.optJSONObject(position);

            // A new BannerAdapter is built on every bind from the entry's "banner" array; its page
            // callback moves the pager with a smooth scroll.
            bannerPager.setAdapter(new BannerAdapter(context, viewItem.optJSONArray("banner"), new BannerAdapter.OnPageSelectedListener() {
                @Override
                public void onPageSelected(int position) {
                    bannerPager.setCurrentItem(position, true);
                }
            }));
        }
    }

    private class FlashSaleViewHolder extends HomeViewHolder {
        private TextView hourText, minuteText, secondText;
        private RecyclerView productRecycler;
        private CountDownTimer countDownTimer;

        FlashSaleViewHolder(@NonNull View itemView) {
            super(itemView);

            hourText = (TextView)itemView.findViewById(R.id.flashsale_hour);
            minuteText = (TextView)itemView.findViewById(R.id.flashsale_minute);
            secondText = (TextView)itemView.findViewById(R.id.flashsale_second);
            productRecycler = (RecyclerView)itemView.findViewById(R.id.flashsale_recycler);
        }

        @Override
        void bind(final int position) {
            JSONObject item = items.optJSONObject(position);

            // A remaining time that is zero, missing or negative shows the zero string in all
            // three fields and starts no timer.
            if (item.optJSONObject("schedule").optLong("now_temp_milis") > 0) {
                hourText.setText(TimeFormatter.formatHours(item.optJSONObject("schedule").optLong("now_temp_milis")));
                minuteText.setText(TimeFormatter.formatMinutes(item.optJSONObject("schedule").optLong("now_temp_milis")));
                secondText.setText(TimeFormatter.formatSeconds(item.optJSONObject("schedule").optLong("now_temp_milis")));

                // Ticks every 1000 ms from the stored remaining millis. The reference is kept so
                // onViewRecycled and onDetachedFromRecyclerView can cancel it.
                countDownTimer = new CountDownTimer(item.optJSONObject("schedule").optLong("now_temp_milis"), 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        hourText.setText(TimeFormatter.formatHours(millisUntilFinished));
                        minuteText.setText(TimeFormatter.formatMinutes(millisUntilFinished));
                        secondText.setText(TimeFormatter.formatSeconds(millisUntilFinished));

                        try {
                            // Writes the remaining time back into the shared entry, so a rebind
                            // after recycling resumes from the last tick instead of the value
                            // setItems computed. The position is the one captured at bind time.
                            items.optJSONObject(position).optJSONObject("schedule").putOpt("now_temp_milis", millisUntilFinished);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();

            } else {
                hourText.setText(R.string.gp_flashsale_zero);
                minuteText.setText(R.string.gp_flashsale_zero);
                secondText.setText(R.string.gp_flashsale_zero);
            }

            productRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            // Flash sale rows pass an empty array as the extra views, while product rows pass
            // their "additional_view" array.
            productRecycler.setAdapter(new FlashSaleAdapter(context, item.optJSONArray("products"), new JSONArray()));
        }
    }

    private class HomeProductViewHolder extends HomeViewHolder {
        private TextView titleText;
        private RecyclerView recycler;

        HomeProductViewHolder(@NonNull View itemView) {
            super(itemView);

            titleText = (TextView)itemView.findViewById(R.id.home_product_title);
            recycler = (RecyclerView)itemView.findViewById(R.id.home_product_recycler);
        }

        @Override
        void bind(int position) {
            JSONObject item = items.optJSONObject(position);

            titleText.setText(item.optString("title"));

            recycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            recycler.setAdapter(new FlashSaleAdapter(context, item.optJSONArray("products"), item.optJSONArray("additional_view")));
        }
    }

    private class HomeCategoryViewHolder extends HomeViewHolder {
        HomeCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        void bind(int position) {
            JSONObject item = items.optJSONObject(position);

            ((RecyclerView)itemView).setLayoutManager(new GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false));
            ((RecyclerView)itemView).setAdapter(new CategoryAdapter(context, item.optJSONArray("categories")));
        }
    }

    private class DividerViewHolder extends HomeViewHolder {
        DividerViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Dividers carry no data, so there is nothing to bind.
         */
        @Override
        void bind(int position) {

        }
    }
}
