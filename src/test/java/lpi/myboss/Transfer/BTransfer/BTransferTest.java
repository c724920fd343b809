/*
 * Robolectric tests of the ATM Bersama bank transfer screen against a StubServer holding 600,000.
 * setUp stores an encrypted merchant level "2" in tabel_setting before the screen is built. The
 * main test fills the form and waits for the bank name lookup. It runs the inquiry, delivers the
 * confirmation result and waits for the server balance to drop. It then reads the receipt text
 * from the DialogPrint intent. The other test checks that a form with only a bank code shows a
 * toast and never reaches the inquiry endpoint.
 */
package lpi.myboss.Transfer.BTransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jd.DatabaseHelper;
import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.StubServer;
import testsupport.OnScreen;
import testsupport.Waits;

/** Bank transfer (ATM Bersama): bank code, inquiry of the account holder, confirmation, transfer, receipt. */
@RunWith(RobolectricTestRunner.class)
public class BTransferTest {
    StubServer server;
    BTransfer screen;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The server's balance and the signed-in balance are both 600,000, so the app and the
        // server start out agreeing.
        server.state.put("balance", 600000L);
        BillFlow.signIn(600000);
        ContentValues level = new ContentValues();
        level.put("kode", "level");
        // The level is stored through MerchantHelper.encryptString, and CONFLICT_REPLACE
        // overwrites any "level" row already there.
        level.put("text1", app.util2.MerchantHelper.encryptString(RuntimeEnvironment.getApplication(), "2"));
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .insertWithOnConflict("tabel_setting", null, level, SQLiteDatabase.CONFLICT_REPLACE);
        // Built last, so the level setting is in place when the screen starts.
        screen = Robolectric.buildActivity(BTransfer.class).setup().get();
    }

    /**
     * Fills all five fields the inquiry needs; bank code 014 is the one the lookup at the first
     * wait resolves to BANK BCA.
     */
    private void fill(String nominal) {
        ((TextView) screen.findViewById(R.id.tx_bank)).setText("014");
        ((TextView) screen.findViewById(R.id.tx_nomor_rekening)).setText("1234567890");
        ((TextView) screen.findViewById(R.id.tx_nominal_transfer)).setText(nominal);
        ((TextView) screen.findViewById(R.id.tx_keterangan)).setText("bayar kos");
        ((TextView) screen.findViewById(R.id.tx_nohppelanggan)).setText("081277778888");
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text laid out at a phone's size
    public void sendsMoneyToABankAccountAndPrintsTheReceiptText() throws Exception {
        fill("250000");
        // Typing the bank code triggers a lookup; the inquiry is only tapped once the bank name
        // has arrived.
        Waits.until(() -> "BANK BCA".equals(((TextView) screen.findViewById(R.id.tx_nama_bank)).getText().toString()));
        screen.findViewById(R.id.btnInquiry).performClick();
        Waits.until(() -> ((TextView) screen.findViewById(R.id.tx_nama_penerima)).getText().length() > 0);
        assertEquals("PEMILIK 1234567890", ((TextView) screen.findViewById(R.id.tx_nama_penerima)).getText().toString());
        // on the phone the page scrolls down to the total, below the form
        OnScreen.scrollTo(screen.findViewById(R.id.tx_total_bayar));

        screen.findViewById(R.id.btnTransfer).performClick();
        Intent confirm = BillFlow.next(screen, "TPConfirm");
        assertNotNull(confirm);
        // Delivers the confirmation screen's result directly as request and result code 190, with
        // print, location, mock-location flag and the payment method "Saldo".
        screen.onActivityResult(190, 190, new Intent().putExtra("print", "print_ya")
                .putExtra("lat", "-6.2").putExtra("long", "106.8").putExtra("mocklocation", "0").putExtra("metode_transaksi", "Saldo"));
        // 600,000 minus 256,500 leaves 343,500 once the transfer has gone through.
        Waits.until(() -> server.state.get("balance").equals(343500L));
        Intent[] receipt = new Intent[1];
        // A one-element array lets the lambda keep the DialogPrint intent it found, since a lambda
        // cannot assign a local variable.
        Waits.until(() -> (receipt[0] = BillFlow.next(screen, "DialogPrint")) != null);
        // 250,000 + admin 6,500
        assertTrue(receipt[0].getStringExtra("isi_struk"), receipt[0].getStringExtra("isi_struk").contains("PEMILIK 1234567890"));
    }

    @Test
    public void anIncompleteFormIsNotSent() {
        ((TextView) screen.findViewById(R.id.tx_bank)).setText("014");
        // Only the bank code is set, so the screen must stop at its completeness check.
        screen.findViewById(R.id.btnInquiry).performClick();
        assertEquals("Mohon lengkapi data yang dibutuhkan.", ShadowToast.getTextOfLatestToast());
        // No call reached the inquiry endpoint.
        assertTrue(server.callsTo("/api/v1/atmbersamabankmayora/inquiryatmb").isEmpty());
    }
}
