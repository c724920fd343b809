/*
 * Runs the data-package purchase from start to finish: choose a number on TrxPulsa's Data tab,
 * confirm, buy, then reach the receipt screen. setUp gives StubServer and the app the same 100,000
 * balance and one catalogue item, so each test starts from the same state. PrepaidFlow and
 * BillFlow carry the intent from each screen to the next. The tests check the balance, the receipt
 * text, the wrapping of a long address, the scan menu without Bluetooth and the number field's
 * handling of a pasted +62 number.
 */
package lpi.myboss.IsiPls.PulsaData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import app.pulsa.fragment.PulsaDataFragment;
import lpi.myboss.IsiPls.PrepaidFlow;
import lpi.myboss.IsiPls.ProductPulsa.TrxPulsa;
import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.Waits;

/** Buying a data package from TrxPulsa's Data tab, with a printed receipt. */
@RunWith(RobolectricTestRunner.class)
public class prosesPulsaDataTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The server's balance and the signIn amount match, so app and server agree before the
        // purchase.
        server.state.put("balance", 100000L);
        BillFlow.signIn(100000);
        PrepaidFlow.catalogue("data", "D25", "25000", "26000");
    }

    @Test
    public void buysADataPackageAndPrintsItsReceipt() throws Exception {
        TrxPulsa screen = PrepaidFlow.choose("pulsa_data", PulsaDataFragment.class, "081298765432");
        Intent toProses = PrepaidFlow.confirm(isiPlsDataKonfirmasi.class, BillFlow.next(screen, "isiPlsDataKonfirmasi"), true, "prosesPulsaData");
        prosesPulsaData buying = PrepaidFlow.buy(prosesPulsaData.class, toProses);
        Intent receipt = BillFlow.next(buying, "printStrukData");

        // 100,000 less 25,000, the first of the two amounts given to catalogue, leaves 75,000 on
        // the server. The app's saved "saldo" must follow it.
        assertEquals(75000L, server.state.get("balance"));
        assertEquals("75000", BillFlow.setting("saldo"));
        String printed = BillFlow.printed(printStrukData.class, receipt);
        assertTrue(printed, printed.contains("081298765432"));
    }

    @Test
    public void aLongStoreAddressIsPrintedWhole() throws Exception {
        TrxPulsa screen = PrepaidFlow.choose("pulsa_data", PulsaDataFragment.class, "081298765432");
        Intent toProses = PrepaidFlow.confirm(isiPlsDataKonfirmasi.class, BillFlow.next(screen, "isiPlsDataKonfirmasi"), true, "prosesPulsaData");
        prosesPulsaData buying = PrepaidFlow.buy(prosesPulsaData.class, toProses);
        Intent receipt = BillFlow.next(buying, "printStrukData");
        // The address extra is replaced after the purchase, so only the printing sees it.
        receipt.putExtra("alamat_toko", "Jl. Merdeka Barat No. 17 RT 05 RW 02 Gambir Jakarta Pusat 10110");

        String printed = BillFlow.printed(printStrukData.class, receipt);
        // The address is cut after 42 characters, mid-word at "Gambi". The remaining "r Jakarta
        // Pusat 10110" continues on the next line after a leading space.
        assertTrue(printed, printed.contains("Jl. Merdeka Barat No. 17 RT 05 RW 02 Gambi\n"));
        assertTrue(printed, printed.contains(" r Jakarta Pusat 10110\n"));
    }

    @Test
    public void theScanMenuOnAPhoneWithoutBluetoothLeavesTheReceiptOpen() throws Exception {
        TrxPulsa screen = PrepaidFlow.choose("pulsa_data", PulsaDataFragment.class, "081298765432");
        Intent toProses = PrepaidFlow.confirm(isiPlsDataKonfirmasi.class, BillFlow.next(screen, "isiPlsDataKonfirmasi"), true, "prosesPulsaData");
        Intent receipt = BillFlow.next(PrepaidFlow.buy(prosesPulsaData.class, toProses), "printStrukData");
        // Bluetooth support is switched off before the receipt activity is built, so the screen
        // starts without an adapter.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        printStrukData shown = Robolectric.buildActivity(printStrukData.class, receipt).setup().get();

        shadowOf(shown).clickMenuItem(R.id.action_scan);
        // Choosing scan without Bluetooth must not close the receipt.
        assertFalse(shown.isFinishing());
    }

    @Test
    public void aPastedInternationalNumberKeepsItsDigits() {
        // TrxPulsa is built directly, without choosing from the catalogue, since only the number
        // field is under test.
        TrxPulsa screen = Robolectric.buildActivity(TrxPulsa.class, new Intent().putExtra("pulsa_product", "pulsa_data")).setup().get();
        Waits.until(() -> PrepaidFlow.page(screen, PulsaDataFragment.class) != null);
        EditText number = PrepaidFlow.page(screen, PulsaDataFragment.class).findViewById(R.id.editText3);
        // The +62 prefix is replaced by a leading 0: "+6281298765432" becomes "081298765432".
        number.setText("+6281298765432");
        assertEquals("081298765432", number.getText().toString());
    }
}
