package lpi.myboss.Tagihan.Speedy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TagihanSpeedyTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        BillFlow.signIn(1000000);
    }

    @Test
    public void paysTheSpeedyBill() throws Exception {
        TagihanSpeedy screen = Robolectric.buildActivity(TagihanSpeedy.class).setup().get();
        BillFlow.Paid paid = BillFlow.payAndPrint(screen, "122300445566", prosesBayarSpeedy.class, printPembayaranSpeedy.class);
        assertEquals(1000000L - paid.shownTotal, server.state.get("balance"));
        assertEquals("SUKSES", BillFlow.storedStatus("122300445566"));
        assertTrue(paid.printed, paid.printed.contains("122300445566"));
    }

    @Test
    public void aSecondReplyLackingTheNameDoesNotShowTheFirstCustomersBill() throws Exception {
        java.lang.reflect.Method answer = Class.forName("stubserver.TagihanApi").getDeclaredMethod("answer", StubServer.class, String.class);
        answer.setAccessible(true);
        TagihanSpeedy screen = Robolectric.buildActivity(TagihanSpeedy.class).setup().get();
        BillFlow.inquire(screen, "122300445566");
        server.on("/api/v1/cek/tagihan/listrik", call -> StubServer.Reply.xml(((String) answer.invoke(null, server, call.body)).replaceAll("<accname>[^<]*</accname>", "")));
        ((TextView) screen.findViewById(R.id.editText3)).setText("122300447777");
        screen.findViewById(R.id.imageView5).performClick();
        testsupport.Waits.until(() -> "Proses Inquiry Gagal ()".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((TextView) screen.findViewById(R.id.hrg_d)).getText().toString());
    }

    @Test
    public void printsAnInquiryWhoseReplyLeftTheTransactionTimeEmpty() throws Exception {
        // TagihanSpeedy hands on the inquiry reply's transaction time as it came, here empty
        Intent inquiry = new Intent(RuntimeEnvironment.getApplication(), printTagihanSpeedy.class)
                .putExtra("nama_toko", "Toko Budi").putExtra("alamat_toko", "Jl. Mawar 1")
                .putExtra("inquiry_transactiontime", "").putExtra("new_total_bayar", "52,500")
                .putExtra("listrik_pasca_accnumber1", "122300445566");
        String printed = BillFlow.printed(printTagihanSpeedy.class, inquiry);
        assertTrue(printed, printed.contains("Total Bayar    : Rp. 52,500"));
    }
}
