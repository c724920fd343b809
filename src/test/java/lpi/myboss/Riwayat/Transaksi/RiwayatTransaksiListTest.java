package lpi.myboss.Riwayat.Transaksi;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jd.DatabaseHelper;
import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.HistoryState;

@RunWith(RobolectricTestRunner.class)
public class RiwayatTransaksiListTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        HistoryState.loggedIn(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        for (String[] r : new String[][]{{"TRA1", "081211110000", "Telkomsel 5K"}, {"TRA2", "085722220000", "Indosat 10K"}}) {
            db.execSQL("INSERT INTO tabel_riwayat (tracecode, accnumber, nominal, transactiontime, transactionstatus, status, display_product, info, detail_transaksi, datetime) VALUES (?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{r[0], r[1], "5000", "16.12.26 10:00", "000", "SUKSES", r[2], "SN", "pulsa", now});
        }
    }

    @Test
    public void typingANumberNarrowsTheLocalHistory() {
        RiwayatTransaksiList screen = Robolectric.buildActivity(RiwayatTransaksiList.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) screen.findViewById(R.id.et)).setText("0857");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Indosat 10K", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_display_product)).getText().toString());
    }
}
