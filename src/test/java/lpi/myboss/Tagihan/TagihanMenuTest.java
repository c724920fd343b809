/*
 * Checks that the first cell of TagihanMenu's grid starts TagihanListrik and passes both extras as
 * strings: S_KODE must be the text "1" and S_NAMA the cell's name. Before the test, a stub is
 * started and a user signed in, though no reference to the stub is kept.
 */
package lpi.myboss.Tagihan;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lpi.myboss.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TagihanMenuTest {
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        BillFlow.signIn(1000000);
    }

    @Test
    public void aBillerCellOpensItsScreenWithItsKodeAsText() {
        TagihanMenu menu = Robolectric.buildActivity(TagihanMenu.class).setup().get();
        GridView grid = menu.findViewById(R.id.gridDenom);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent open = BillFlow.next(menu, "TagihanListrik");
        assertEquals("1", open.getStringExtra("S_KODE"));
        assertEquals("Loket PLN", open.getStringExtra("S_NAMA"));
    }
}
