package lpi.myboss.Reward;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import app.reward.PointFragment;
import app.reward.RewardVoucherFragment;
import app.reward.VoucherFragment;
import app.util2.MerchantHelper;
import lpi.myboss.R;

/**
 * Points and vouchers: tab 0 the points (PointFragment), tab 1 the customer's vouchers
 * (RewardVoucherFragment), tab 2 the vouchers to get with points (VoucherFragment). The int extra
 * "select" picks the first tab shown. The fragments write the balance into R.id.textView4.
 */
public class Reward extends AppCompatActivity {
    private TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward_main);
        ((TextView) findViewById(R.id.textView2)).setText(MerchantHelper.getDatabaseString(this, "nama"));
        ((TextView) findViewById(R.id.textView3)).setText(MerchantHelper.getDatabaseString(this, "hp"));
        tabs = (TabLayout) findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText("Point"));
        tabs.addTab(tabs.newTab().setText("Voucher Saya"));
        tabs.addTab(tabs.newTab().setText("Tukar Point"));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                show(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        int select = getIntent().getIntExtra("select", 0);
        if (select < 0 || select >= tabs.getTabCount()) {
            select = 0;
        }
        if (select == 0) {
            show(0);
        } else {
            tabs.getTabAt(select).select();
        }
    }

    private void show(int position) {
        Fragment fragment = position == 1 ? new RewardVoucherFragment()
                : position == 2 ? new VoucherFragment() : new PointFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.reward_frame, fragment).commit();
    }

    /**
     * A point of the grid (PointGridAdapter's "Tukar" menu) is exchanged on the tab of vouchers to
     * get with points.
     */
    public void redeemPoint(String dataPoint, String idDetailPoint, String title) {
        tabs.getTabAt(2).select();
    }
}
