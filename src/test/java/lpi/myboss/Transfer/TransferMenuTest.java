package lpi.myboss.Transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.GridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.Waits;

/** The transfer hub: its grid comes from /api/v1/android/menu/filter; layout_view 1 opens TransferActivity. */
@RunWith(RobolectricTestRunner.class)
public class TransferMenuTest {

    @Test
    @SuppressWarnings("unchecked")
    public void showsTheServersMenuAndOpensCashTransfer() throws Exception {
        StubServer server = StubServer.start();
        BillFlow.signIn(100000);
        JSONArray menus = new JSONArray();
        for (String[] m : new String[][]{{"Kirim Tunai", "1"}, {"Bayar Merchant", "2"}}) {
            menus.put(new JSONObject().put("menu_nama", m[0]).put("menu_detil", m[0]).put("menu_icon", "").put("layout_view", m[1])
                    .put("tipe_produk", "transfer").put("tipe_input", "1").put("background", "-").put("api_whitelist", "-")
                    .put("status_click", "1").put("initial_data", "-").put("addtional_data", "-"));
        }
        ((Map<String, JSONArray>) server.state.get("menus")).put("menu_transfer", menus);

        TransferMenu screen = Robolectric.buildActivity(TransferMenu.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridDenom);
        Waits.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        assertNotNull(BillFlow.next(screen, "CashToCash.TransferActivity"));
    }
}
