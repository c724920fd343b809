/*
 * Sets up the QR selling screen. onCreate binds the static balance view, fills it from the "saldo"
 * row of tabel_setting, and then attaches a two-page pager to the tabs. updateBalance writes into
 * whatever view balanceText holds at that moment. onDestroy releases that view only while it still
 * belongs to this activity.
 */
package lpi.myboss.Belanja.PenjualanBrgQr;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import app.qrpay.BayarQrFragment;
import app.qrpay.BayarQrFragment2;
import jd.DatabaseHelper;
import lpi.myboss.R;

/**
 * Selling by QR: tab "Bayar" pays a merchant (BayarQrFragment), tab "Terima" makes and prints a
 * payment QR for an item (BayarQrFragment2). The balance shows in textView4, which the fragments
 * also read.
 */
public class PenjualanBrgQr extends AppCompatActivity {
    /**
     * Static so updateBalance can be called without an activity reference. It is null between
     * onDestroy and the next onCreate, and updateBalance then does nothing.
     */
    static TextView balanceText;

    /** Shows the given amount as the balance, formatted "Rp. 1,000". */
    public static void updateBalance(String balance) {
        if (balanceText == null) {
            return;
        }
        // Locale.US groups with commas and uses a dot for decimals, e.g. "1000" becomes "Rp.
        // 1,000" and "1500.5" becomes "Rp. 1,500.5". Double.parseDouble throws
        // NumberFormatException on a non-numeric string.
        DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        balanceText.setText("Rp. " + format.format(Double.parseDouble(balance)));
    }

    @Override
    protected void onDestroy() {
        // Clears the field only if it still points at this activity's view, so a newer instance
        // created before this one is destroyed keeps its reference.
        if (balanceText == findViewById(R.id.textView4)) {
            balanceText = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.penjualan_brg_qr);
        balanceText = (TextView) findViewById(R.id.textView4);
        // try-with-resources closes the cursor. If there is no "saldo" row, or its value is null,
        // the balance text keeps its layout default.
        try (Cursor cursor = new DatabaseHelper(this).getReadableDatabase()
                .rawQuery("SELECT text1 FROM tabel_setting WHERE kode = ?", new String[]{"saldo"})) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                updateBalance(cursor.getString(0));
            }
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT moves only the visible page to the resumed state.
        // getItem is asked only when the fragment manager holds no fragment for a position.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 maps to the second page, and getCount keeps positions
                // at 0 and 1.
                return position == 0 ? new BayarQrFragment() : new BayarQrFragment2();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Bayar" : "Terima";
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }
}
