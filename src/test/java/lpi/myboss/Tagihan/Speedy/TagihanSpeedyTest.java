/*
 * Covers the TagihanSpeedy screen: one full inquiry, payment and print, and two runs in which the
 * stub's normal inquiry reply is edited. Those runs reach the stub's private TagihanApi.answer by
 * reflection to build the usual reply, then change one field in it. With accname removed, a second
 * inquiry must fail and clear the amount shown. With an empty transactiontime, the bill must still
 * print and move on to confirmation.
 */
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
        // answer is not public, so it is looked up by name and made accessible. It is invoked with
        // a null target, which works only because it is static.
        java.lang.reflect.Method answer = Class.forName("stubserver.TagihanApi").getDeclaredMethod("answer", StubServer.class, String.class);
        answer.setAccessible(true);
        TagihanSpeedy screen = Robolectric.buildActivity(TagihanSpeedy.class).setup().get();
        BillFlow.inquire(screen, "122300445566");
        // The override is installed after the first inquiry, so the first customer's amount is
        // already on screen before the second, nameless reply arrives.
        server.on("/api/v1/cek/tagihan/listrik", call -> StubServer.Reply.xml(((String) answer.invoke(null, server, call.body)).replaceAll("<accname>[^<]*</accname>", "")));
        ((TextView) screen.findViewById(R.id.editText3)).setText("122300447777");
        screen.findViewById(R.id.imageView5).performClick();
        testsupport.Waits.until(() -> "Proses Inquiry Gagal ()".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // hrg_d must be empty, so the first customer's amount is not left showing after the second
        // inquiry failed.
        assertEquals("", ((TextView) screen.findViewById(R.id.hrg_d)).getText().toString());
    }

    @Test
    public void aBillWhoseInquiryReplyHasAnEmptyTimeIsPrintedAndGoesOnToPayment() throws Exception {
        java.lang.reflect.Method answer = Class.forName("stubserver.TagihanApi").getDeclaredMethod("answer", StubServer.class, String.class);
        answer.setAccessible(true);
        // Here the override is installed before the screen is built, so the very first inquiry
        // already gets the emptied transactiontime.
        server.on("/api/v1/cek/tagihan/listrik", call -> StubServer.Reply.xml(((String) answer.invoke(null, server, call.body)).replaceAll("<transactiontime>[^<]*</transactiontime>", "<transactiontime></transactiontime>")));
        TagihanSpeedy screen = Robolectric.buildActivity(TagihanSpeedy.class).setup().get();
        BillFlow.inquire(screen, "122300445566");
        screen.findViewById(R.id.btnPrintTagihan).performClick();
        String printed = BillFlow.printed(printTagihanSpeedy.class, BillFlow.next(screen, "printTagihanSpeedy"));
        assertTrue(printed, printed.contains("122300445566"));
        screen.findViewById(R.id.btnBeli).performClick();
        assertTrue(BillFlow.next(screen, "TPConfirm") != null);
    }
}
