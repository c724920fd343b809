/*
 * setUp starts the test server at 200000, signs in with the same balance, grants location and
 * files S10 (denom 10000, price 10500) under Telkomsel. The cases run through TrxPulsa with
 * PrepaidFlow and BillFlow. A sale lowers both balances and leaves a SUKSES history row that opens
 * its detail, while a sale without funds keeps the balance and leaves a GAGAL row. A short number
 * is stopped with a toast, a pasted +62 number is turned into its 0 form, and the confirmation's
 * two print boxes exclude each other.
 */
package lpi.myboss.IsiPls.ProductPulsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.pulsa.PulsaFragment;
import jd.DatabaseHelper;
import lpi.myboss.IsiPls.PrepaidFlow;
import lpi.myboss.IsiPls.Pulsa.isiPlsPlsKonfirmasi;
import lpi.myboss.IsiPls.Pulsa.prosesPulsa;
import lpi.myboss.R;
import lpi.myboss.Riwayat.Transaksi.Pulsa.RiwayatPlsDetail;
import lpi.myboss.Riwayat.Transaksi.RiwayatTransaksiList;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.Waits;

/** Buying airtime: number → product by prefix → confirmation with PIN → purchase and status check. */
@RunWith(RobolectricTestRunner.class)
public class TrxPulsaTest {
    /**
     * Set in setUp and used by the cases to set or read the server-side balance.
     */
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.state.put("balance", 200000L);
        // The local balance matches the server's 200000.
        BillFlow.signIn(200000);
        // the phone lets the app read the location, so the confirmation does not ask for it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // S10 is filed under prefix 0812, which starts every number the purchase cases type.
        PrepaidFlow.catalogue("pulsa", "S10", "10000", "10500");
    }

    /** A purchase still being sent when a test ends finishes before the next test starts. */
    @After
    public void tearDown() {
        Waits.settle();
    }

    @Test
    public void buysAirtimeStoresTheRowAndShowsTheNewBalance() throws Exception {
        TrxPulsa screen = PrepaidFlow.choose("pulsa", PulsaFragment.class, "081234567890");
        // The 200000 from signIn, with comma grouping.
        assertEquals("Rp. 200,000", ((TextView) screen.findViewById(R.id.tv_saldo)).getText().toString());
        Intent toProses = PrepaidFlow.confirm(isiPlsPlsKonfirmasi.class, BillFlow.next(screen, "isiPlsPlsKonfirmasi"), false, "prosesPulsa");

        prosesPulsa buying = PrepaidFlow.buy(prosesPulsa.class, toProses);
        assertNotNull(BillFlow.next(buying, "DialogMessageImage"));
        // the stand-in sells S10 for its code's 10 thousand
        assertEquals(190000L, server.state.get("balance"));
        // The local saldo setting follows the server's balance.
        assertEquals("190000", BillFlow.setting("saldo"));
        // The screen's balance label changes only after the purchase completes, so the test waits
        // for it.
        Waits.until(() -> ((TextView) screen.findViewById(R.id.tv_saldo)).getText().toString().equals("Rp. 190,000"));
        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT status, nohp FROM tabel_riwayat_pulsa", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("SUKSES", c.getString(0));
            assertEquals("081234567890", c.getString(1));
        }
        // the purchase's row in Riwayat Transaksi opens its detail
        RiwayatTransaksiList history = Robolectric.buildActivity(RiwayatTransaksiList.class).setup().get();
        ListView rows = history.findViewById(android.R.id.list);
        // Row 0 is the one purchase just made.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        assertEquals(RiwayatPlsDetail.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedPurchaseForLackOfBalanceKeepsTheBalance() throws Exception {
        // 5000 is below the 10000 S10 costs on the server, so the sale cannot go through.
        server.state.put("balance", 5000L);
        TrxPulsa screen = PrepaidFlow.choose("pulsa", PulsaFragment.class, "081234567890");
        Intent toProses = PrepaidFlow.confirm(isiPlsPlsKonfirmasi.class, BillFlow.next(screen, "isiPlsPlsKonfirmasi"), false, "prosesPulsa");
        PrepaidFlow.buy(prosesPulsa.class, toProses);
        assertEquals(5000L, server.state.get("balance"));
        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT status FROM tabel_riwayat_pulsa", null)) {
            assertTrue(c.moveToFirst());
            // A failed sale is still recorded, with status GAGAL.
            assertEquals("GAGAL", c.getString(0));
        }
    }

    @Test
    public void aShortNumberIsRefusedBeforeAnyPurchase() {
        TrxPulsa screen = Robolectric.buildActivity(TrxPulsa.class).setup().get();
        Waits.until(() -> PrepaidFlow.page(screen, PulsaFragment.class) != null);
        View page = PrepaidFlow.page(screen, PulsaFragment.class);
        ((EditText) page.findViewById(R.id.editText3)).setText("0812");
        page.findViewById(R.id.btnBeli).performClick();
        assertEquals("Silakan Lengkapi No HP", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No confirmation screen was started.
        assertEquals(null, BillFlow.next(screen, "isiPlsPlsKonfirmasi"));
    }

    @Test
    public void aPastedInternationalNumberKeepsItsDigits() {
        TrxPulsa screen = Robolectric.buildActivity(TrxPulsa.class).setup().get();
        Waits.until(() -> PrepaidFlow.page(screen, PulsaFragment.class) != null);
        EditText number = PrepaidFlow.page(screen, PulsaFragment.class).findViewById(R.id.editText3);
        number.setText("+6281234567890");
        // The +62 prefix becomes 0 and the remaining digits stay as typed.
        assertEquals("081234567890", number.getText().toString());
    }

    @Test
    public void eachPrintBoxOfTheConfirmationUnticksTheOther() {
        // Opened without extras; only the print choice boxes and the submit button are checked.
        lpi.myboss.Fungsi.PulsaHandler.KonfirmasiTransaksi confirm = Robolectric.buildActivity(lpi.myboss.Fungsi.PulsaHandler.KonfirmasiTransaksi.class).setup().get();
        android.widget.CheckBox print = confirm.findViewById(R.id.cBya);
        android.widget.CheckBox noPrint = confirm.findViewById(R.id.cBtdk);
        print.performClick();
        noPrint.performClick();
        org.junit.Assert.assertFalse(print.isChecked());
        assertTrue(noPrint.isChecked());
        // Once a choice is made, the submit button is enabled.
        assertTrue(confirm.findViewById(R.id.button2).isEnabled());
    }
}
