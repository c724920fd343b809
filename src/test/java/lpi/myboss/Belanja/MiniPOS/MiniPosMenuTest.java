/*
 * Walks the Mini POS and QR-sale flows on Robolectric screens. An item added through the list
 * dialog is checked in tabel_stock and in the list, and the till is opened. A QR sale's slip is
 * printed, and a QR made on tab Terima by one merchant is paid on tab Bayar by another. Screens
 * are chained by building each one from the intent the previous one started, and the active
 * merchant is switched by rewriting the MerchantInfo preferences. The last test checks that a
 * non-token QR fills nothing.
 */
package lpi.myboss.Belanja.MiniPOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.util2.MerchantHelper;
import jd.DatabaseHelper;
import lpi.myboss.Belanja.PenjualanBrgQr.PenjualanBrgQr;
import lpi.myboss.Belanja.PenjualanBrgQr.PrintQRBrg;
import lpi.myboss.Fungsi.QRScanner;
import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import lpi.myboss.Transfer.MerchantToMerchant.TransferDirectConfirm;
import lpi.myboss.Transfer.MerchantToMerchant.TransferDirectProses;
import stubserver.AccountApi;
import stubserver.MoneyApi;
import stubserver.StubServer;
import testsupport.HistoryState;
import testsupport.Waits;

/** Shop tools: the Mini POS menu opens the item list (an added item is stored and listed) and the till; an item sold by QR prints its slip, and another merchant pays it by its token. */
@RunWith(RobolectricTestRunner.class)
public class MiniPosMenuTest {

    @Test
    public void anAddedItemIsStoredAndListedAndTheTillOpens() throws Exception {
        BillFlow.signIn(250000);
        MiniPosMenu menu = Robolectric.buildActivity(MiniPosMenu.class).setup().get();
        TextView empty = menu.findViewById(R.id.data_kosong); // tabel_belanja has no rows here
        assertEquals("Tidak ada data transaksi", empty == null ? null : empty.getText().toString());
        assertTrue(empty.isShown());
        menu.findViewById(R.id.btn_listbrg).performClick();
        // The list screen is built from the intent the menu started.
        ListBarang items = Robolectric.buildActivity(ListBarang.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        items.findViewById(R.id.btnTambah).performClick();
        // The add dialog is an androidx AlertDialog, so its fields and positive button are reached
        // through that class.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ed_kode_brg)).setText("B01");
        ((EditText) dialog.findViewById(R.id.ed_nama_brg)).setText("Gula 1kg");
        ((EditText) dialog.findViewById(R.id.ed_harga_brg)).setText("14000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the save posted to the main looper before the table is queried.
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT kode_brg, nama_brg, harga_brg FROM tabel_stock", null)) {
            // If no row was stored, the cursor is empty and getString fails instead of comparing.
            c.moveToFirst();
            assertEquals("B01|Gula 1kg|14000", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
        }
        ListView list = items.findViewById(android.R.id.list);
        // One entry means the list was refreshed after the save.
        assertEquals(1, list.getAdapter().getCount());

        menu.findViewById(R.id.btn_pos).performClick();
        Intent toTill = shadowOf(menu).getNextStartedActivity();
        MiniPos till = Robolectric.buildActivity(MiniPos.class, toTill).setup().get();
        // textView2 is where the till shows the merchant name.
        assertEquals("Budi", ((TextView) till.findViewById(R.id.textView2)).getText().toString());

        // selling the item by QR: tab "Terima" makes its payment QR, which is printed
        PenjualanBrgQr sale = Robolectric.buildActivity(PenjualanBrgQr.class).setup().get();
        ((ViewPager) sale.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // "android:switcher:<pager id>:<position>" is the tag a FragmentPagerAdapter gives its
        // pages; position 1 is Terima and position 0 is Bayar.
        View page = sale.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1").getView();
        View pay = sale.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").getView();
        // A height above zero and a bottom inside the page mean the button is neither collapsed
        // nor cut off.
        assertTrue(pay.findViewById(R.id.btnKonfirmasi).getHeight() > 0 && pay.findViewById(R.id.btnKonfirmasi).getBottom() <= pay.getHeight()); // tab Bayar's Konfirmasi shows whole in its page
        page.findViewById(R.id.btnQR).performClick(); // no nominal yet: no QR, nothing to print
        assertEquals(View.INVISIBLE, page.findViewById(R.id.printQR).getVisibility());
        ((EditText) page.findViewById(R.id.eTxNominal)).setText("14000");
        ((EditText) page.findViewById(R.id.eTxKeterangan)).setText("Gula 1kg");
        page.findViewById(R.id.btnQR).performClick();
        page.findViewById(R.id.printQR).performClick();
        PrintQRBrg print = Robolectric.buildActivity(PrintQRBrg.class, shadowOf(sale).getNextStartedActivity()).setup().get();
        String slip = print.getIntent().getStringExtra("data_string");
        // The amount 14000 is printed as "Rp. 14,000".
        assertTrue(slip, slip.startsWith("Toko Budi\nJl. Mawar 1\n\nProduk : Gula 1kg\nHarga  : Rp. 14,000\nToken  : "));
        // The prefix checked above is 70 characters (10+12+1+18+20+9), so more than 80 means more
        // than 10 characters follow "Token  : ".
        assertTrue(slip, slip.length() > 80);
    }

    /**
     * Two accounts are added on the server. The assertions expect each to start at 1,000,000 and
     * 15,000 to move from Dian to Sari: 1,000,000 - 15,000 = 985,000 and 1,000,000 + 15,000 =
     * 1,015,000.
     */
    @Test
    public void aQrMadeOnTerimaIsPaidOnBayar() throws Exception {
        StubServer server = StubServer.start();
        JSONObject sari = AccountApi.addAccount(server, "081211112222", "Sari", "sari123", "1111");
        JSONObject dian = AccountApi.addAccount(server, "081255556666", "Dian", "dian123", "2222");
        BillFlow.signIn(1000000);
        loggedInAs(sari); // Sari makes a QR of 15,000 for "teh botol" on tab Terima and prints it
        PenjualanBrgQr made = Robolectric.buildActivity(PenjualanBrgQr.class).setup().get();
        ((ViewPager) made.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View terima = made.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1").getView();
        ((EditText) terima.findViewById(R.id.eTxNominal)).setText("15000");
        ((EditText) terima.findViewById(R.id.eTxKeterangan)).setText("teh botol");
        terima.findViewById(R.id.btnQR).performClick();
        terima.findViewById(R.id.printQR).performClick();
        // The token extra given to the print screen is the value Dian later scans.
        String token = shadowOf(made).getNextStartedActivity().getStringExtra("token");

        loggedInAs(dian); // Dian scans it on tab Bayar
        PenjualanBrgQr pays = Robolectric.buildActivity(PenjualanBrgQr.class).setup().get();
        // No page change is needed because Bayar is the pager's first page.
        View bayar = pays.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").getView();
        bayar.findViewById(R.id.btnScanQr).performClick();
        Intent toScanner = shadowOf(pays).getNextStartedActivity();
        QRScanner scanner = Robolectric.buildActivity(QRScanner.class, toScanner).setup().get();
        // The scanner gets a decoded Result directly, with no raw bytes or points, as if the
        // camera had read the token.
        scanner.handleResult(new Result(token, null, null, BarcodeFormat.QR_CODE));
        // Hands the scanner's result code and intent back to the sale screen as the answer to the
        // request it started.
        shadowOf(pays).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The form is filled later, so the test waits until Konfirmasi is shown before reading the
        // fields.
        Waits.until(() -> bayar.findViewById(R.id.btnKonfirmasi).isShown());
        assertEquals("Sari 081211112222 15,000 teh botol", text(bayar, R.id.eTxInfoMerchant) + " " + text(bayar, R.id.eTxInfoNoHp)
                + " " + text(bayar, R.id.eTxInfoNominal) + " " + text(bayar, R.id.eTxInfoKeterangan));
        bayar.findViewById(R.id.btnKonfirmasi).performClick();

        TransferDirectConfirm confirm = Robolectric.buildActivity(TransferDirectConfirm.class, BillFlow.next(pays, "TransferDirectConfirm")).setup().get();
        confirm.findViewById(R.id.cBtdk).performClick();
        ((EditText) confirm.findViewById(R.id.pin)).setText(BillFlow.PIN);
        confirm.findViewById(R.id.button2).performClick();
        // Building and setting up the process screen sends the transfer; the balance is then
        // polled on the server.
        Robolectric.buildActivity(TransferDirectProses.class, BillFlow.next(confirm, "TransferDirectProses")).setup();
        String dianNo = dian.getString("cust_no");
        Waits.until(() -> MoneyApi.balanceOf(server, dianNo) == 985000L);
        assertEquals(1015000L, MoneyApi.balanceOf(server, sari.getString("cust_no")));
        View row = HistoryState.mutation(); // Dian's Mutasi: the 15,000 paid, 985,000 left
        assertEquals("-15000 985000", text(row, R.id.harga) + " " + text(row, R.id.saldo));
        // Switching back to Sari makes the next mutation read show her history.
        loggedInAs(sari);
        row = HistoryState.mutation(); // Sari's: the 15,000 received
        assertEquals("15000 1015000", text(row, R.id.harga) + " " + text(row, R.id.saldo));
    }

    @Test
    public void aForeignQrScannedOnBayarLeavesTheFormEmpty() throws Exception {
        BillFlow.signIn(100000);
        PenjualanBrgQr pays = Robolectric.buildActivity(PenjualanBrgQr.class).setup().get();
        View bayar = pays.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":0").getView();
        bayar.findViewById(R.id.btnScanQr).performClick();
        Intent toScanner = shadowOf(pays).getNextStartedActivity();
        QRScanner scanner = Robolectric.buildActivity(QRScanner.class, toScanner).setup().get();
        // The scanned text is a plain URL, not a token made on Terima.
        scanner.handleResult(new Result("https://toko.example/menu", null, null, BarcodeFormat.QR_CODE));
        shadowOf(pays).receiveResult(toScanner, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        // The nominal field stays empty because nothing was filled from that code.
        assertEquals("", text(bayar, R.id.eTxInfoNominal));
    }

    /** The app on this phone logged in as that merchant. */
    private static void loggedInAs(JSONObject account) throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Both values are stored encrypted with MerchantHelper. commit() writes them
        // synchronously, so screens built right after read the new merchant.
        app.getSharedPreferences("MerchantInfo", android.content.Context.MODE_PRIVATE).edit()
                .putString("merchantId", MerchantHelper.encryptString(app, account.getString("cust_no")))
                .putString("noHp", MerchantHelper.encryptString(app, "0" + account.getString("cust_no_hp").substring(2))).commit();
    }

    private static String text(View parent, int id) {
        // Casts to TextView, so an id of a view of another type throws ClassCastException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
