package lpi.myboss.PriceList;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lpi.myboss.IsiPls.PrepaidFlow;
import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.Waits;

/** The price list: one row per provider and product type, with the prices of the user's level. */
@RunWith(RobolectricTestRunner.class)
public class PriceListTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        BillFlow.signIn(100000);
        PrepaidFlow.catalogue("pulsa", "S10", "10000", "10500");
    }

    @Test
    public void listsTheProvidersProductsAtTheUsersPrice() {
        PriceList screen = Robolectric.buildActivity(PriceList.class).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Telkomsel : pulsa ( 0812, )", ((TextView) row.findViewById(R.id.nama_provider)).getText().toString());
        GridView prices = row.findViewById(R.id.gridDenom);
        View product = prices.getAdapter().getView(0, null, prices);
        assertEquals("10500", ((TextView) product.findViewById(R.id.hrg_m)).getText().toString());
    }
}
