/*
 * Builds the wallet screen: onCreate formats the stored "saldo" setting into textView4, then sets
 * up a two-tab pager for sending and receiving. Unlike the QR selling screen, it keeps no static
 * reference to the balance view, and the text is set once here.
 */
package lpi.myboss.Dompet;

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

import app.dompet.ReceivedTransferFragment;
import app.dompet.SentTransferFragment;
import jd.DatabaseHelper;
import lpi.myboss.R;

/**
 * Wallet transfers: tab "Kirim" sends (SentTransferFragment), tab "Terima" receives by token. The
 * balance shows in textView4, which both fragments update.
 */
public class DompetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dompet_activity);
        // The cursor closes with the try block. With no row or a null value, the view keeps its
        // layout text.
        try (Cursor cursor = new DatabaseHelper(this).getReadableDatabase()
                .rawQuery("SELECT text1 FROM tabel_setting WHERE kode = ?", new String[]{"saldo"})) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                // Locale.US formatting gives comma grouping, e.g. "250000" shows as "Rp. 250,000".
                // A non-numeric value makes parseDouble throw.
                DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
                ((TextView) findViewById(R.id.textView4)).setText("Rp. " + format.format(Double.parseDouble(cursor.getString(0))));
            }
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Only the visible tab is resumed. Position 0 is the send tab and any other position the
        // receive tab, and getCount limits them to two.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new SentTransferFragment() : new ReceivedTransferFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Kirim" : "Terima";
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(viewPager);
    }
}
