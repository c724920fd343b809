package lpi.myboss.CHP;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.Waits;

/** Phones on installment: the server's list, a tapped phone opens HpDetail with its terms. */
@RunWith(RobolectricTestRunner.class)
public class HpListTest {

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        StubServer server = StubServer.start();
        BillFlow.signIn(1000000);
        JSONObject phone = new JSONObject().put("piCode", "HP1").put("piName", "Phone X").put("salePrice", "2500000")
                .put("basePrice", "2400000").put("downPayment", "500000").put("tenor", "30").put("angsuran", "70000")
                .put("image1_data", "").put("piDescription", "4 GB");
        ((Map<String, Object>) server.state.computeIfAbsent("money_phones", k -> new java.util.concurrent.ConcurrentHashMap<>())).put("HP1", phone);
    }

    @Test
    public void listsThePhonesAndOpensOne() {
        HpList screen = Robolectric.buildActivity(HpList.class).setup().get();
        ListView list = screen.findViewById(lpi.myboss.R.id.lv_hp);
        Waits.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Phone X\nRp. 2,500,000", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent detail = BillFlow.next(screen, "HpDetail");
        assertEquals("HP1", detail.getStringExtra("data_piCode"));
        assertEquals("500000", detail.getStringExtra("data_downPayment"));
    }
}
