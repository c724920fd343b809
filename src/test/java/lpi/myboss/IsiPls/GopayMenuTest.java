package lpi.myboss.IsiPls;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jd.DatabaseHelper;
import lpi.myboss.IsiPls.ProductPulsa.TrxPulsa;
import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;

/** GoPay top-up: the two GoPay products of tabel_tagihan_path; a tapped one opens TrxPulsa for it. */
@RunWith(RobolectricTestRunner.class)
public class GopayMenuTest {

    @Test
    public void listsGopayProductsAndOpensTrxPulsa() throws Exception {
        StubServer.start();
        BillFlow.signIn(50000);
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO tabel_tagihan_path (kode, nama, info, icon) VALUES (?,?,?,?), (?,?,?,?)",
                new Object[]{"10101", "GoPay", "Saldo GoPay", "vsaldo_gopay", "10102", "GoPay Driver", "Saldo driver", "vsaldo_gopay_driver"});

        GopayMenu screen = Robolectric.buildActivity(GopayMenu.class).setup().get();
        GridView grid = screen.findViewById(R.id.gridDenom);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        Intent trx = BillFlow.next(screen, "TrxPulsa");
        assertEquals("pulsa_gopay_driver", trx.getStringExtra("pulsa_product"));
        TrxPulsa gopay = Robolectric.buildActivity(TrxPulsa.class, trx).setup().get();
        assertEquals("Rp. 50,000", ((TextView) gopay.findViewById(R.id.tv_saldo)).getText().toString());
    }
}
