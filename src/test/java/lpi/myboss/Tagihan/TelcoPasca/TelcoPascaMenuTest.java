/*
 * Covers the postpaid telco menu and two of its screens. The first test registers a menu entry and
 * opens TagihanXplor from the menu's first cell. It pays and prints a bill, checks that the screen
 * clears the paid bill, then inquires the same number again and pays it to see the payment refused
 * with the balance unchanged. The second test gives printPembayaranMatrix the extras of a paid
 * bill directly and waits for a paired test printer to connect. It then checks the printer's
 * received bytes for the reference line.
 */
package lpi.myboss.Tagihan.TelcoPasca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import lpi.myboss.Tagihan.TelcoPasca.Matrix.printPembayaranMatrix;
import lpi.myboss.Tagihan.TelcoPasca.Xplor.TagihanXplor;
import lpi.myboss.Tagihan.TelcoPasca.Xplor.printPembayaranXplor;
import lpi.myboss.Tagihan.TelcoPasca.Xplor.prosesBayarXplor;
import stubserver.StubServer;
import testsupport.PrinterDevices;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class TelcoPascaMenuTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        BillFlow.signIn(1000000);
    }

    @Test
    public void paysAnXplorPostpaidBillChosenFromTheMenu() throws Exception {
        BillFlow.path("62", "XL Xplor", "telcopasca_xplor");
        TelcoPascaMenu menu = Robolectric.buildActivity(TelcoPascaMenu.class).setup().get();
        GridView grid = menu.findViewById(R.id.gridDenom);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // The menu is expected to start TagihanXplor, so the component's class name is compared
        // before that intent is used to build the screen.
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(TagihanXplor.class.getName(), open.getComponent().getClassName());

        TagihanXplor screen = Robolectric.buildActivity(TagihanXplor.class, open).setup().get();
        // its title and the balance, as TagihanHalo shows them
        assertEquals("XL Xplor", screen.getTitle().toString());
        // The balance of 1000000 is expected with comma grouping and the "Rp. " prefix.
        assertEquals("Rp. 1,000,000", ((android.widget.TextView) screen.findViewById(R.id.textView4)).getText().toString());
        BillFlow.Paid paid = BillFlow.payAndPrint(screen, "087712345678", prosesBayarXplor.class, printPembayaranXplor.class);
        assertTrue(server.callsTo("/api/v1/cek/tagihan/listrik").get(0).body.contains("<productcode>HPXLPLOR</productcode>"));
        assertEquals(1000000L - paid.shownTotal, server.state.get("balance"));
        assertEquals("SUKSES", BillFlow.storedStatus("087712345678"));
        assertTrue(paid.printed, paid.printed.contains("087712345678"));
        // the paid bill is gone, and Beli with it
        assertEquals("", ((android.widget.TextView) screen.findViewById(R.id.hrg_d)).getText().toString());
        assertEquals(android.view.View.INVISIBLE, screen.findViewById(R.id.btnBeli).getVisibility());

        // the same bill asked and paid again: the biller refuses the bill already paid
        BillFlow.inquire(screen, "087712345678");
        // The period is the current month formatted as MMM-yy in the default locale, so the
        // expected value is computed when the test runs rather than fixed.
        String month = new java.text.SimpleDateFormat("MMM-yy").format(new java.util.Date());
        assertEquals(month, ((android.widget.TextView) screen.findViewById(R.id.tv_periode_pelanggan)).getText().toString());
        screen.findViewById(R.id.btnBeli).performClick();
        Intent toConfirm = BillFlow.next(screen, "TPConfirm");
        // the confirmation shows the inquiry's time and the period as the other bill screens do
        String detail = toConfirm.getStringExtra("data_detil");
        // The pattern fixes the first three lines: the heading, a time as digit pairs such as
        // dd.dd.dd dd:dd, and the ID line. (?s) lets the remainder span any number of lines.
        assertTrue(detail, detail.matches("TAGIHAN XPLOR\n\\d\\d\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d\nID PEL : 087712345678\n(?s).*"));
        assertTrue(detail, detail.contains("\nPeriode : " + month + "\n"));
        BillFlow.pay(prosesBayarXplor.class, BillFlow.confirm(toConfirm, true));
        // The balance must still equal the value after the first payment, which shows the refused
        // second payment deducted nothing.
        assertEquals(1000000L - paid.shownTotal, server.state.get("balance"));
        assertEquals("GAGAL", BillFlow.storedStatus("087712345678"));
    }

    @Test
    public void printsTheReferenceNumberOnAMatrixPaymentReceipt() throws Exception {
        // The test printer is set up before the screen is built. What it receives is read back
        // after the print click.
        PrinterDevices printer = PrinterDevices.paired("RPP02N");
        // the extras prosesBayarMatrix sends with a paid bill that has a reference number
        Intent paid = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), printPembayaranMatrix.class)
                .putExtra("nama_toko", "TOKO MAJU").putExtra("alamat_toko", "JL. MERDEKA 1")
                .putExtra("status_transaksi", "SUKSES").putExtra("inquiry_transactionstatus", "000")
                .putExtra("inquiry_transactiontime", "261216100000").putExtra("listrik_pasca_nominal", "150,000")
                .putExtra("listrik_pasca_adminfee", "2,500").putExtra("new_total_bayar", "152,500")
                .putExtra("listrik_pasca_accname", "BUDI").putExtra("listrik_pasca_billingperiod", "DEC-26")
                .putExtra("listrik_pasca_accnumber1", "081512345678").putExtra("listrik_pasca_noresi", "R001")
                .putExtra("listrik_pasca_namaoperator", "INDOSAT").putExtra("listrik_pasca_namabiller", "matrix")
                .putExtra("reference_telco", "REF123456");
        printPembayaranMatrix screen = Robolectric.buildActivity(printPembayaranMatrix.class, paid).setup().get();
        android.widget.Button connect = screen.findViewById(R.id.btn_connect);
        // Printing waits until the connect button reads Disconnect, so the print click comes only
        // after the connection attempt has finished.
        Waits.until(() -> connect.getText().toString().equals("Disconnect"));

        screen.findViewById(R.id.print_struk).performClick();

        String text = PrinterDevices.text(printer.received());
        // The expected line includes the label's padding and the trailing newline, so both the
        // alignment and the line break of the reference entry are checked.
        assertTrue(text, text.contains("NO. REF         : REF123456\n"));
    }
}
