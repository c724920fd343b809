// Stand-in for the daimajia AndroidImageSlider library's ViewPagerEx (not served here): only its
// page-change listener, which the account screens implement.
package com.daimajia.slider.library.Tricks;

public class ViewPagerEx {
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
