/*
 * Runs a six-slide onboarding pager on first launch, followed by a terms dialog that leads to
 * registration. On a later launch, onCreate skips the slides and shows the terms dialog at once.
 * On first launch, it starts a maintenance check, builds the pager and dot indicators, and wires
 * up the skip and next buttons. The page-change listener keeps the dots and button labels in step
 * with the current slide. Skipping, or pressing next on the last slide, marks first launch as done
 * before showing the dialog, and agreeing to the terms opens Registration and closes this
 * activity.
 */
package lpi.myboss.Intro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import lpi.myboss.R;
import lpi.myboss.Register.Registration;
import lpi.myboss.Register.SyaratDanKetentuan;
import maintenance.MaintenanceChecker;
import session.SessionHelper;

public class IntroAppsBersama extends AppCompatActivity {

    private ViewPager viewPager;
    private IntroPagerAdapter pagerAdapter;
    private LinearLayout dotsLayout;
    /**
     * Rebuilt from scratch on every call to updateDots.
     */
    private TextView[] dots;
    /**
     * Drives the page count, the dot count and the last-page check, since all three read its
     * length.
     */
    private int[] layoutIds;
    private Button skipButton, nextButton;
    private SessionHelper sessionHelper;

    /**
     * On the last page, the next button reads "start" and skip is hidden. Every other page
     * restores the next label and shows skip again.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        public void onPageSelected(int position) {
            updateDots(position);
            // With six layouts, only position 5 counts as the last page.
            if (position == layoutIds.length - 1) {
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.GONE);
            } else {
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Clears the first-launch flag before showing the dialog. Even if the user closes the dialog,
     * the next launch skips the slides and goes straight to the terms.
     */
    private void showTermsAndExit() {
        sessionHelper.setFirstLaunch(false);
        showTermsDialog();
    }

    /**
     * Has no bounds check; the next-button handler compares the result with layoutIds.length
     * itself.
     */
    private int getItemAfter(int direction) {
        return viewPager.getCurrentItem() + direction;
    }

    /**
     * Removes and recreates every dot on each call. Both colors come from resource arrays indexed
     * by the page, so those arrays need at least layoutIds.length entries. For example, index 2
     * paints all dots colorsInactive[2] and then dot 2 colorsActive[2].
     */
    private void updateDots(int index) {

        dots = new TextView[layoutIds.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // Renders the HTML character entity as a single glyph used as the dot.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[index]);
            dotsLayout.addView(dots[i]);
        }
        // With no layouts there is no dot to highlight, so indexing would fail without this guard.
        if (dots.length > 0) {
            dots[index].setTextColor(colorsActive[index]);
        }
    }

    private void setTransparentStatusBar() {
        Window w = getWindow();
        // The status bar color only takes effect when the window draws the system bar backgrounds.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * The dialog is cancelable. Pressing back or BATAL only closes it and leaves this activity
     * open.
     */
    private void showTermsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(IntroAppsBersama.this);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.pernyataan_syarat_dan_ketentuan, null);
        builder.setCancelable(true);
        builder.setTitle("Syarat Penggunaan dan Kebijakan Privasi");

        TextView text = dialogView.findViewById(R.id.text);

        TextView textSyarat = dialogView.findViewById(R.id.text_syarat);
        TextView textKebijakan = dialogView.findViewById(R.id.text_kebijakan);
        textSyarat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the page with a title and a link extra; the dialog stays beneath it.
                Intent syaratDanKetentuan = new Intent(IntroAppsBersama.this, SyaratDanKetentuan.class);
                syaratDanKetentuan.putExtra("title", "Syarat Penggunaan");
                syaratDanKetentuan.putExtra("link", "https://www.store.example/pages/terms-and-conditions");
                startActivity(syaratDanKetentuan);
            }
        });
        textKebijakan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent kebijakanPrivasi = new Intent(IntroAppsBersama.this, SyaratDanKetentuan.class);
                kebijakanPrivasi.putExtra("title", "Kebijakan Privasi");
                kebijakanPrivasi.putExtra("link", "https://www.store.example/pages/privacy-and-policy");
                startActivity(kebijakanPrivasi);
            }
        });
        builder.setView(dialogView);

        builder.setPositiveButton("SETUJU", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(IntroAppsBersama.this, Registration.class);
                // Together with finish below, this keeps the intro off the back stack once
                // registration starts.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("BATAL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionHelper = new SessionHelper(IntroAppsBersama.this);

        // Returning here skips setContentView and all view setup, so none of the view fields are
        // assigned on this path.
        if (!sessionHelper.isFirstLaunch()) {
            showTermsAndExit();
            return;
        }

        // The maintenance check runs only on the first-launch path.
        MaintenanceChecker maintenanceChecker = new MaintenanceChecker(this);
        maintenanceChecker.checkMaintenance();

        View decorView = getWindow().getDecorView();

        // Lets the layout extend under the status bar, which setTransparentStatusBar then makes
        // see-through.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        setContentView(R.layout.intro_app_bersama);

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        skipButton = findViewById(R.id.btn_skip);
        nextButton = findViewById(R.id.btn_next);
        layoutIds = new int[]{
                R.layout.intro_app_bersama_1,
                R.layout.intro_app_bersama_2,
                R.layout.intro_app_bersama_3,
                R.layout.intro_app_bersama_4,
                R.layout.intro_app_bersama_5,
                R.layout.intro_app_bersama_6
        };
        // The page listener is attached only later, so the first page's dots are set here
        // directly.
        updateDots(0);
        setTransparentStatusBar();
        pagerAdapter = new IntroPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTermsAndExit();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, pressing next on page 5 of 6 gives 6, which equals the length and
                // so leads to the terms dialog.
                int nextPosition = getItemAfter(1);
                if (nextPosition < layoutIds.length) {
                    viewPager.setCurrentItem(nextPosition);
                } else {
                    showTermsAndExit();
                }
            }
        });
    }

    /**
     * instantiateItem inflates layoutIds[position] and adds it to the container. Because it returns
     * the view itself, isViewFromObject matches by identity, and destroyItem removes that same view.
     */
    public class IntroPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        private LayoutInflater inflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Fetches the inflater service each time a page is built.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without attaching to the container, then added once by the next line, so
            // the returned view is the exact child that destroyItem later removes.
            View view = inflater.inflate(layoutIds[position], container, false);
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            // The page count follows layoutIds, so adding a layout there adds a page and a dot.
            return layoutIds.length;
        }

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }
}
