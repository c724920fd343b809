/*
 * Opens the prepaid menu against StubServer's menu reply and checks both of its rows. The first
 * row's product grid starts TrxPulsa, and the promo row's button starts PromoMenu. Each check
 * waits on the RecyclerView because rows appear only after the reply is bound.
 */
package lpi.myboss.IsiPls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.Waits;

/** The prepaid menu: categories from /api/v1/android/menu/filter, a tapped product opens TrxPulsa. */
@RunWith(RobolectricTestRunner.class)
public class PulsaMenuTest {

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        StubServer.start();
        BillFlow.signIn(100000);
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
    }

    @Test
    public void showsTheServersMenusAndOpensTheProduct() {
        PulsaMenu screen = Robolectric.buildActivity(PulsaMenu.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyler_menu_pls_main);
        // There are two adapter items, the category row and the promo row. Children must also be
        // laid out before the first row's grid can be read.
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0);
        GridView grid = list.getChildAt(0).findViewById(R.id.gridDenom);
        assertEquals(4, grid.getAdapter().getCount());
        // Of the four grid items, position 1 is the one expected to open the data product.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        Intent trx = BillFlow.next(screen, "TrxPulsa");
        assertNotNull(trx);
        assertEquals("pulsa_data", trx.getStringExtra("pulsa_product"));

        // the promo row, its picture loaded from the address the server gives, opens PromoMenu
        list.scrollToPosition(1);
        // Scrolling to position 1 lets the promo row be bound. Its view holder stays null until
        // then.
        Waits.until(() -> list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Promo pulsa pilihan", ((android.widget.TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvPromo)).getText().toString());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.button_selangkapnya).performClick();
        assertNotNull(BillFlow.next(screen, "PromoMenu"));
    }
}
