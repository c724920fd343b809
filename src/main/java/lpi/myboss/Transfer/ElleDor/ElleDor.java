/*
 * Hosts three list fragments in a swipeable pager under a tab strip. setupWithViewPager takes each
 * tab's label from getPageTitle and keeps tab taps and page swipes in step.
 */
package lpi.myboss.Transfer.ElleDor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.elledor.ElleDorFragment;
import app.elledor.ElleDorHistoryFragment;
import app.elledor.TransferHistoryFragment;
import lpi.myboss.R;

/**
 * Casbon (IOU between users): the three casbon lists, by the history type each fragment asks the
 * server for (1, 2, 3), as tabs. A row or the new-casbon button opens ElleDorDetil.
 */
public class ElleDor extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elledor);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment is resumed;
        // neighbouring pages the pager keeps stay at most started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            private final String[] titles = {"Casbon", "Transfer", "Riwayat"};

            @Override
            public Fragment getItem(int position) {
                if (position == 1) {
                    return new TransferHistoryFragment();
                }
                if (position == 2) {
                    return new ElleDorHistoryFragment();
                }
                return new ElleDorFragment();
            }

            @Override
            public int getCount() {
                // The tab count follows the titles array, so a new tab needs both a title and a
                // getItem branch.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }
}
