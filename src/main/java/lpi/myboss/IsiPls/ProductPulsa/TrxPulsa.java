/*
 * Sets up the purchase screen: the title from the "menu_nama" extra, the balance from the
 * tabel_setting "saldo" row, and a three-page ViewPager tied to the tab bar. The static saldoView
 * lets updateBalance change the bottom bar without a reference to the activity, and onDestroy
 * clears it.
 */
package lpi.myboss.IsiPls.ProductPulsa;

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

import app.pulsa.PulsaFragment;
import app.pulsa.fragment.PulsaDataFragment;
import app.pulsa.listrik.PulsaListrikFragment;
import jd.DatabaseHelper;
import lpi.myboss.R;

/**
 * Prepaid purchase screen: tabs Pulsa, Data and PLN (the app.pulsa fragments) over a bottom bar
 * with the balance. The extra "pulsa_product" picks the first tab shown.
 */
public class TrxPulsa extends AppCompatActivity {
    /**
     * Static and shared with updateBalance; it points at the view of the most recently created
     * TrxPulsa.
     */
    static TextView saldoView;

    /** Shows the given balance text (already formatted, e.g. "Rp. 1,000") in the bottom bar. */
    public static void updateBalance(String balance) {
        // Calls made before onCreate sets the view, or after onDestroy clears it, are ignored.
        if (saldoView == null) return;
        saldoView.setText(balance);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trx_pulsa);
        saldoView = (TextView) findViewById(R.id.tv_saldo);
        TextView titleView = (TextView) findViewById(R.id.tv_menu_nama);
        String menuName = getIntent().getStringExtra("menu_nama");
        titleView.setText(menuName != null ? menuName : "Isi Pulsa");

        // try-with-resources closes the cursor. A missing row or a null text1 leaves the balance
        // text as the layout set it.
        try (Cursor cursor = new DatabaseHelper(this).getReadableDatabase()
                .rawQuery("SELECT text1 FROM tabel_setting WHERE kode = ?", new String[]{"saldo"})) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                // Locale.US groups thousands with commas: "1500000" becomes "Rp. 1,500,000", and
                // "2500.5" becomes "Rp. 2,500.5".
                DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                updateBalance("Rp. " + format.format(Double.parseDouble(cursor.getString(0))));
            }
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            private final String[] titles = {"Pulsa", "Data", "PLN"};

            @Override
            public Fragment getItem(int position) {
                // Positions match titles: 0 is Pulsa, 1 is Data and 2 is PLN; any other index
                // falls back to the Pulsa fragment.
                if (position == 1) {
                    return new PulsaDataFragment();
                }
                if (position == 2) {
                    return new PulsaListrikFragment();
                }
                return new PulsaFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);

        String product = getIntent().getStringExtra("pulsa_product");
        // "data" is checked first, so "paket_data" opens tab 1 and "token_pln" opens tab 2, while
        // null or anything else keeps tab 0. A value containing both words opens Data.
        if (product != null && product.contains("data")) {
            viewPager.setCurrentItem(1);
        } else if (product != null && (product.contains("listrik") || product.contains("pln"))) {
            viewPager.setCurrentItem(2);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still holds this activity's view, so a newer TrxPulsa created before
        // this one is destroyed keeps its bar.
        if (saldoView == findViewById(R.id.tv_saldo)) saldoView = null;
        super.onDestroy();
    }
}
