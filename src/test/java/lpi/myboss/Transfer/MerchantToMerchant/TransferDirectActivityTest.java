/*
 * Tests TransferDirectActivity, the merchant-to-merchant payment by phone number, against
 * StubServer. setUp seeds a 300,000 balance for merchant M0001, signs in with the same amount and
 * builds the screen that both tests share. One test takes the QR text produced by the UserAccount
 * profile card and feeds it back as a scan result, expecting the payee phone to be filled in. The
 * other looks up a payee, then goes through TransferDirectConfirm with the PIN and on to
 * TransferDirectProses. It checks the server balance, the tabel_riwayat_m2m row and the payer's
 * Mutasi receipt, then switches the stored merchantId to the receiver to check the receiver's
 * Mutasi, Riwayat and Rekap.
 */
package lpi.myboss.Transfer.MerchantToMerchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jd.DatabaseHelper;
import lpi.myboss.R;
import lpi.myboss.Setting.UserAccount.UserAccount;
import lpi.myboss.Tagihan.BillFlow;
import stubserver.AccountApi;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.HistoryState;
import testsupport.Waits;

/** Paying a merchant by phone number: lookup, confirmation with PIN, transfer, history row. */
@RunWith(RobolectricTestRunner.class)
public class TransferDirectActivityTest {
    StubServer server;
    /**
     * Built in setUp after sign-in, so its setup runs with the signed-in session already in place.
     */
    TransferDirectActivity screen;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.state.put("balance", 300000L);
        server.state.put("balance_of", "M0001"); // the 300,000 is this merchant's, not the last test's merchant's, whose screens' late requests may come first
        BillFlow.signIn(300000);
        screen = Robolectric.buildActivity(TransferDirectActivity.class).setup().get();
    }

    @Test
    public void theMerchantsOwnQrFillsThePayeesPhone() throws Exception {
        // The profile's QR card is clicked only after an account is logged in and both location
        // permissions are granted.
        AccountSession.logIn(RuntimeEnvironment.getApplication(), server);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        UserAccount profile = Robolectric.buildActivity(UserAccount.class).setup().get();
        profile.findViewById(R.id.cardQr).performClick();
        Waits.until(() -> shadowOf(profile).peekNextStartedActivity() != null);
        // The QR text travels in the data_text extra of the activity the card starts, and it is
        // passed to the transfer screen unchanged.
        String qr = shadowOf(profile).getNextStartedActivity().getStringExtra("data_text");
        // Request and result code 100 with a token extra is the form in which the screen receives
        // a scan.
        screen.onActivityResult(100, 100, new Intent().putExtra("token", qr)); // Bayar Merchant's scanner read it
        assertEquals("081234567890", ((EditText) screen.findViewById(R.id.eTxNoHpPenerima)).getText().toString());
    }

    @Test
    public void paysAMerchantAndStoresTheM2mRow() throws Exception {
        // The receiver's account; its cust_no is read later to switch the history screens to the
        // receiver's side.
        org.json.JSONObject sari = AccountApi.addAccount(server, "081299990000", "Sari", "sari123", "1111");
        AccountApi.addAccount(server, "081234567890", "Budi", "budi123", "2222").put("cust_no", "M0001").put("cust_nama_toko", "Toko Budi"); // the payer
        ((EditText) screen.findViewById(R.id.eTxNoHpPenerima)).setText("081299990000");
        ((EditText) screen.findViewById(R.id.eTxNominal)).setText("75000");
        screen.findViewById(R.id.btnProses).performClick();
        // The payee lookup answers after the click; the payee name appearing in eTxInfoMerchant
        // marks its arrival.
        Waits.until(() -> ((TextView) screen.findViewById(R.id.eTxInfoMerchant)).getText().length() > 0);
        assertEquals("Sari", ((TextView) screen.findViewById(R.id.eTxInfoMerchant)).getText().toString());
        assertFalse(screen.findViewById(R.id.eTxInfoNominal).isShown()); // one Nominal (eTxNominal, which Kirim reads)
        ((EditText) screen.findViewById(R.id.eTxInfoKeterangan)).setText("bayar stok");
        screen.findViewById(R.id.btnKirim).performClick();

        TransferDirectConfirm confirm = Robolectric.buildActivity(TransferDirectConfirm.class, BillFlow.next(screen, "TransferDirectConfirm")).setup().get();
        confirm.findViewById(R.id.cBtdk).performClick();
        ((EditText) confirm.findViewById(R.id.pin)).setText(BillFlow.PIN);
        confirm.findViewById(R.id.button2).performClick();
        TransferDirectProses proses = Robolectric.buildActivity(TransferDirectProses.class, BillFlow.next(confirm, "TransferDirectProses")).setup().get();
        // The transfer is finished once TransferDirectProses has written a row to
        // tabel_riwayat_m2m; each poll opens a fresh DatabaseHelper, and try-with-resources closes
        // the cursor.
        Waits.until(() -> {
            try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                    .rawQuery("SELECT 1 FROM tabel_riwayat_m2m", null)) {
                return c.moveToFirst();
            }
        });

        // 300,000 minus the 75,000 sent leaves 225,000.
        assertEquals(225000L, server.state.get("balance"));
        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT nohp, nominal, status FROM tabel_riwayat_m2m", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("081299990000", c.getString(0));
            assertEquals("SUKSES", c.getString(2));
        }
        android.view.View row = HistoryState.mutation();
        assertEquals("225000", ((TextView) row.findViewById(R.id.saldo)).getText().toString()); // the balance after
        String detail = shadowOf(HistoryState.pick(row)).getNextStartedActivity().getStringExtra("isi_struk");
        // The receiver's number appears in the receipt with 62 in place of its leading 0.
        assertTrue(detail, detail.contains("Nama Pengirim   : Budi\nToko Pengirim   : Toko Budi\n\nNo.HP Penerima  : 6281299990000\nNama Penerima   : Sari\n")); // its detail names the payer and the receiver
        assertTrue(detail, detail.contains("Keterangan      : bayar stok\n")); // and the note typed
        // Storing the receiver's cust_no, encrypted through MerchantHelper, as merchantId makes
        // the history screens below read as the receiver.
        RuntimeEnvironment.getApplication().getSharedPreferences("MerchantInfo", android.content.Context.MODE_PRIVATE).edit()
                .putString("merchantId", app.util2.MerchantHelper.encryptString(RuntimeEnvironment.getApplication(), sari.getString("cust_no"))).commit();
        assertEquals("75000", ((TextView) HistoryState.mutation().findViewById(R.id.harga)).getText().toString()); // the receiver's Mutasi: its one row, money in
        lpi.myboss.Riwayat.RiwayatTransaksi riwayat = Robolectric.buildActivity(lpi.myboss.Riwayat.RiwayatTransaksi.class).setup().get();
        android.widget.ListView day = HistoryState.newestFirst(riwayat, 1);
        // Clearing the queue first means the peek below can only see the start made by the row
        // click.
        shadowOf(riwayat).clearNextStartedActivities(); // the payment's receipt dialog (DialogMessageImageM2M), started late
        day.performItemClick(day.getAdapter().getView(0, null, day), 0, 0);
        Waits.until(() -> shadowOf(riwayat).peekNextStartedActivity() != null);
        // The receiver's own row is checked, so the value is the positive 75000.
        assertTrue(shadowOf(riwayat).getNextStartedActivity().getStringExtra("isi_struk").contains("Nilai Transfer  : 75000\n")); // its Riwayat detail: its own row, not the payer's -75000
        android.widget.ListView recap = HistoryState.newestFirst(Robolectric.buildActivity(lpi.myboss.Riwayat.RiwayatTPMutasiRekap.class).setup().get(), 1);
        assertEquals("MASUK", ((TextView) recap.getAdapter().getView(0, null, recap).findViewById(R.id.tipe_data)).getText().toString()); // and its Rekap
    }
}
