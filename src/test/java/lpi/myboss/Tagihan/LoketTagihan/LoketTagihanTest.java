/*
 * Drives the LoketTagihan counter end to end under Robolectric, against a StubServer started fresh
 * for each test. A customer is added, given a bill, checked, paid in a batch and printed, and the
 * same bill is then checked and paid again to see it refused. Each step builds the next activity
 * from the intent the previous screen started, which BillFlow.next returns for a named screen.
 * Results are read from three places: views on screen, rows in the app's SQLite tables through
 * DatabaseHelper, and the stub's recorded state. Two tests skip the add screens by inserting the
 * customer and bill rows with SQL.
 */
package lpi.myboss.Tagihan.LoketTagihan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jd.DatabaseHelper;
import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import lpi.myboss.Tagihan.LoketTagihan.Bayar.konfirmasiBayarBS;
import lpi.myboss.Tagihan.LoketTagihan.Bayar.printPembayaranBS;
import lpi.myboss.Tagihan.LoketTagihan.Bayar.prosesBayarBS;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoketTagihanTest {
    /**
     * Kept so assertions can read server.state and so tests can replace a reply with on(). It is
     * replaced in setUp before each test.
     */
    StubServer server;

    /**
     * Runs before each test, so every test gets its own stub and a signed-in balance of 1000000.
     * That balance is the base the balance assertions subtract from. product registers the product
     * code that the stored bill row is later expected to carry.
     */
    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        BillFlow.signIn(1000000);
        BillFlow.product("PAMBDG", "PDAM KOTA BANDUNG");
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text laid out at a phone's size
    public void aCustomerWithABillIsStoredAndTheBatchPaymentPaysAndPrintsIt() throws Exception {
        // The customer is entered through the add screen rather than by SQL, so the save click
        // itself must store the row that LoketTagihan lists afterwards.
        TambahCustomer add = Robolectric.buildActivity(TambahCustomer.class).setup().get();
        ((EditText) add.findViewById(R.id.ed_nocust)).setText("C-01");
        ((EditText) add.findViewById(R.id.ed_nama_cust)).setText("Ani");
        ((EditText) add.findViewById(R.id.ed_hp_cust)).setText("081211112222");
        add.findViewById(R.id.simpan).performClick();
        // The save is expected to move on to TagihanPelanggan. Its intent is kept and reused to
        // open both the add-bill screen and the bill list for the same customer number.
        Intent bills = BillFlow.next(add, "TagihanPelanggan");
        // Built only after the save, so its list reflects the stored row. A child count of exactly
        // one also rules out a duplicate row.
        LoketTagihan book = Robolectric.buildActivity(LoketTagihan.class).setup().get();
        android.widget.ListView customers = book.findViewById(android.R.id.list);
        assertTrue(customers.getChildCount() == 1 && customers.getChildAt(0).getGlobalVisibleRect(new android.graphics.Rect())); // the customer's row is on screen
        assertEquals("C-01", bills.getStringExtra("nomor_pelanggan"));

        TambahTagihan addBill = Robolectric.buildActivity(TambahTagihan.class, bills).setup().get();
        ((Spinner) addBill.findViewById(R.id.spinner_tipe)).setSelection(1);
        // Spinner selection callbacks are delivered later on the main looper. Idling it lets the
        // listener react to the chosen type before the account number is filled in and saved.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) addBill.findViewById(R.id.ed_acc1)).setText("100200");
        addBill.findViewById(R.id.simpan).performClick();
        // Reads the saved bill row straight from SQLite. Its product_code must equal the code
        // registered in setUp, because the add-bill screen never set one directly.
        try (Cursor row = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT product_code, nopel1 FROM tabel_tagihan_customer WHERE no_cust = ?", new String[]{"C-01"})) {
            assertTrue(row.moveToFirst());
            assertEquals("PAMBDG", row.getString(0));
        }

        TagihanPelanggan customerBills = Robolectric.buildActivity(TagihanPelanggan.class, bills).setup().get();
        android.widget.ListView billRows = customerBills.findViewById(android.R.id.list);
        assertTrue(billRows.getChildCount() == 1 && billRows.getChildAt(0).getGlobalVisibleRect(new android.graphics.Rect())); // the bill's row shows on the phone's screen
        // Cek finishes later. The test polls the inquiry table for up to 20000 ms until a row with
        // transactionstatus 000 exists for this customer, then idles the looper so the list
        // redraws with the amount.
        customerBills.findViewById(R.id.btnCek).performClick();
        testsupport.Waits.until(() -> inquired("C-01"), 20000);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.TextView amount = billRows.getChildAt(0).findViewById(R.id.tv_tagihan);
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(amount.getText().toString().startsWith("Rp.") && amount.getGlobalVisibleRect(shown) && shown.width() == amount.getWidth() && shown.height() == amount.getHeight()); // the bill's amount shows whole in its row

        customerBills.findViewById(R.id.btnByr).performClick();
        konfirmasiBayarBS confirm = Robolectric.buildActivity(konfirmasiBayarBS.class,
                BillFlow.next(customerBills, "konfirmasiBayarBS")).setup().get();
        // Switches the shadow default Bluetooth adapter on before paying, so the print step that
        // follows payment finds an enabled adapter.
        org.robolectric.Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The total is taken from the shown text by dropping every non-digit, so "Rp. 12,500"
        // would become 12500. That figure is what the balance assertion expects to have been
        // deducted.
        long total = Long.parseLong(((android.widget.TextView) confirm.findViewById(R.id.tv_total_bayar)).getText().toString().replaceAll("[^0-9]", ""));
        ((EditText) confirm.findViewById(R.id.pin)).setText(BillFlow.PIN);
        confirm.findViewById(R.id.cBya).performClick();
        assertTrue(confirm.findViewById(R.id.button2).isEnabled()); // ticking a print box is what enables paying
        confirm.findViewById(R.id.button2).performClick();
        // pay builds the payment screen from the confirm screen's intent. The receipt intent is
        // fetched from it next, and the latest dialog must no longer be showing once payment has
        // moved on.
        prosesBayarBS paying = BillFlow.pay(prosesBayarBS.class, BillFlow.next(confirm, "prosesBayarBS"));
        Intent receipt = BillFlow.next(paying, "printPembayaranBS");
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1000000L - total, server.state.get("balance")); // the balance fell by the bills' sum
        // The printed receipt must contain the account number typed on the add-bill screen.
        String printed = BillFlow.printed(printPembayaranBS.class, receipt);
        assertTrue(printed, printed.contains("100200"));

        // checked and paid again, the bill paid is refused: the screen says so and its history row fails
        org.robolectric.shadows.ShadowToast.reset();
        customerBills.findViewById(R.id.btnCek).performClick();
        testsupport.Waits.until(() -> "Data Inquiry Tersimpan".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 20000);
        customerBills.findViewById(R.id.btnByr).performClick();
        konfirmasiBayarBS again = Robolectric.buildActivity(konfirmasiBayarBS.class,
                BillFlow.next(customerBills, "konfirmasiBayarBS")).setup().get();
        ((EditText) again.findViewById(R.id.pin)).setText(BillFlow.PIN);
        again.findViewById(R.id.cBya).performClick();
        again.findViewById(R.id.button2).performClick();
        // This time the pay result is not kept. The refusal is read from the alert dialog's
        // message, and the history row for account 100200 must read GAGAL.
        BillFlow.pay(prosesBayarBS.class, BillFlow.next(again, "prosesBayarBS"));
        assertEquals("Silahkan Cek Mutasi Anda", org.robolectric.Shadows.shadowOf((android.app.AlertDialog)
                org.robolectric.shadows.ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals("GAGAL", BillFlow.storedStatus("100200"));
    }

    /**
     * The customer and bill rows are inserted directly and no inquiry row exists for C-02. This
     * way Print and Bayar both run on a bill that was never checked.
     */
    @Test
    public void aBillNotYetCheckedOpensThePrintScreenAndThePaymentConfirmation() {
        android.database.sqlite.SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("INSERT INTO tabel_master_customer VALUES ('C-02', 'Budi', '0812')");
        db.execSQL("INSERT INTO tabel_tagihan_customer (no_cust, tipe_tagihan, product_code, nopel1) VALUES ('C-02', 'PDAM KOTA BANDUNG', 'PAMBDG', '300400')");
        TagihanPelanggan bills = Robolectric.buildActivity(TagihanPelanggan.class,
                new Intent().putExtra("nomor_pelanggan", "C-02")).setup().get();
        bills.findViewById(R.id.btnPrint).performClick();
        PrintTagihanPelanggan print = Robolectric.buildActivity(PrintTagihanPelanggan.class,
                BillFlow.next(bills, "PrintTagihanPelanggan")).setup().get();
        assertEquals("-", ((android.widget.TextView) print.findViewById(R.id.tv_admin_pelanggan)).getText().toString()); // no inquiry, no date
        bills.findViewById(R.id.btnByr).performClick(); // Bayar without a Cek first
        konfirmasiBayarBS confirm = Robolectric.buildActivity(konfirmasiBayarBS.class,
                BillFlow.next(bills, "konfirmasiBayarBS")).setup().get();
        // Without a checked bill, the confirm screen must stay open rather than finish itself, and
        // its total must read zero.
        assertTrue(!confirm.isFinishing());
        assertEquals("Rp. 0", ((android.widget.TextView) confirm.findViewById(R.id.tv_total_bayar)).getText().toString()); // no checked bill, nothing to pay
    }

    /**
     * Only setUp runs before this test and nothing is inserted, so the heading text checked here
     * comes from what the app provides by itself.
     */
    @Test
    public void theCounterShowsItsNameFromTheShippedBillTable() {
        LoketTagihan counter = Robolectric.buildActivity(LoketTagihan.class).setup().get();
        assertEquals("Billing Statement", ((android.widget.TextView) counter.findViewById(R.id.tv_tagihan)).getText().toString());
    }

    /**
     * A pay reply that carries only transactionstatus 000, with no time or other fields, must
     * still lead to the receipt screen and a SUKSES history row.
     */
    @Test
    public void aPaymentReplyWithoutATransactionTimeIsStoredAndPrinted() {
        android.database.sqlite.SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("INSERT INTO tabel_master_customer VALUES ('C-03', 'Cici', '0813')");
        db.execSQL("INSERT INTO tabel_tagihan_customer (no_cust, tipe_tagihan, product_code, nopel1) VALUES ('C-03', 'PDAM KOTA BANDUNG', 'PAMBDG', '500600')");
        TagihanPelanggan bills = Robolectric.buildActivity(TagihanPelanggan.class,
                new Intent().putExtra("nomor_pelanggan", "C-03")).setup().get();
        bills.findViewById(R.id.btnCek).performClick();
        testsupport.Waits.until(() -> inquired("C-03"), 20000);
        // The override is installed after the inquiry wait, so the inquiry still gets the stub's
        // normal reply. Only the pay endpoint answers with the bare status.
        server.on("/api/v1/transaksi/bayar/pam", call -> StubServer.Reply.xml("<transaction-status><transactionstatus>000</transactionstatus></transaction-status>"));
        bills.findViewById(R.id.btnByr).performClick();
        konfirmasiBayarBS confirm = Robolectric.buildActivity(konfirmasiBayarBS.class, BillFlow.next(bills, "konfirmasiBayarBS")).setup().get();
        org.robolectric.Shadows.shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ((EditText) confirm.findViewById(R.id.pin)).setText(BillFlow.PIN);
        confirm.findViewById(R.id.cBya).performClick();
        confirm.findViewById(R.id.button2).performClick();
        prosesBayarBS paying = BillFlow.pay(prosesBayarBS.class, BillFlow.next(confirm, "prosesBayarBS"));
        assertTrue(BillFlow.next(paying, "printPembayaranBS") != null);
        assertEquals("SUKSES", BillFlow.storedStatus("500600"));
    }

    /**
     * Used as the condition of the Cek waits. It returns true once the customer has an inquiry row
     * with transactionstatus 000. Each poll opens a fresh DatabaseHelper, and try-with-resources
     * closes the cursor every time.
     */
    static boolean inquired(String customer) {
        try (Cursor row = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT 1 FROM tabel_tagihan_inquiry WHERE no_cust = ? AND transactionstatus = '000'", new String[]{customer})) {
            return row.moveToFirst();
        }
    }
}
