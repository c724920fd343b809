/*
 * Two Robolectric tests of the ticket list, each logged in against a fresh StubServer. One opens
 * it from the home grid and expects the empty-list message. The other inserts a row into
 * tabel_transfer before the screen is built and expects that row's name in the list's first row.
 */
package lpi.myboss.Tiket;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lpi.myboss.MainActivity;
import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.AccountSession;

/** Home's "Tiket" opens the ticket list, which says so when it has no rows. */
@RunWith(RobolectricTestRunner.class)
public class TiketListTest {
    @Test
    public void anEmptyListSaysSo() throws Exception {
        AccountSession.logIn(RuntimeEnvironment.getApplication(), StubServer.start());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView menu = home.findViewById(R.id.main_menu);
        // Position 13 of the home menu grid is the Tiket tile; its view comes from the grid's
        // adapter, as performItemClick needs one.
        menu.performItemClick(menu.getAdapter().getView(13, null, menu), 13, 13);
        // The list is built from the intent the home screen started, so the tile's navigation is
        // covered too.
        TiketList screen = Robolectric.buildActivity(TiketList.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Tidak ada data transaksi", ((TextView) screen.findViewById(R.id.data_kosong)).getText().toString());
    }

    @Test
    public void itsRowsAreShownOnTheScreen() throws Exception {
        AccountSession.logIn(RuntimeEnvironment.getApplication(), StubServer.start());
        android.content.ContentValues row = new android.content.ContentValues(); // a row as LoginActivity seeds it
        row.put("kode", "0");
        row.put("nama", "Program Cicilan");
        row.put("icon", "pcicil");
        // Written before the screen is built, so the row already exists when the list loads.
        new jd.DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("tabel_transfer", null, row);
        TiketList screen = Robolectric.buildActivity(TiketList.class).setup().get();
        // Runs the main looper's pending work so the list's rows are laid out before getChildAt(0)
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.ListView list = screen.findViewById(android.R.id.list);
        assertEquals("Program Cicilan", ((TextView) list.getChildAt(0).findViewById(R.id.tv_tagihan)).getText().toString());
    }
}
