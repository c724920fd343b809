/*
 * Robolectric tests of the MasBro loan collection against a freshly started StubServer with a
 * signed-in balance of 1,000,000. The cash test walks menu, scan result, confirmation and
 * processing. Each screen is built from the intent its predecessor started, taken with
 * BillFlow.next. The test then checks the receipt intent and the server balance. The failure test
 * starts the processing screen directly while both the transaction and the status endpoints fail.
 * It expects a dialog whose negative button ends the screen.
 */
package lpi.myboss.Tagihan.masBroTagihan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import lpi.myboss.R;
import lpi.myboss.Tagihan.BillFlow;
import lpi.myboss.Tagihan.TagihanMenu;
import stubserver.StubServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class TagihanMasBroTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        BillFlow.signIn(1000000);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void collectsTheScannedLoanInCash() throws Exception {
        // The shadow Bluetooth adapter is switched on before any screen opens; the flow ends at a
        // receipt screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        TagihanMenu bills = Robolectric.buildActivity(TagihanMenu.class).setup().get();
        GridView billGrid = bills.findViewById(R.id.gridDenom);
        // performItemClick needs the cell's view, its position and its id; the cell at position 5
        // is built from the grid's own adapter.
        billGrid.performItemClick(billGrid.getAdapter().getView(5, null, billGrid), 5, 5);
        TagihanMasBro screen = Robolectric.buildActivity(TagihanMasBro.class, BillFlow.next(bills, "TagihanMasBro")).setup().get();
        // Delivers a scan result directly as request code 101 with RESULT_OK (-1) and the scanned
        // code in the "token" extra.
        screen.onActivityResult(101, -1, new Intent().putExtra("token", "MB778899"));
        // The confirm button only turns visible once the screen has handled the token, so clicking
        // earlier would do nothing.
        Waits.until(() -> screen.findViewById(R.id.buttonConfirm).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.buttonConfirm).performClick();

        TagihanMasBroConfirm confirm = Robolectric.buildActivity(TagihanMasBroConfirm.class,
                BillFlow.next(screen, "TagihanMasBroConfirm")).setup().get();
        ((EditText) confirm.findViewById(R.id.pin)).setText(BillFlow.PIN);
        ((CheckBox) confirm.findViewById(R.id.cBya)).setChecked(true);
        // button2 submits the PIN with the cBya box ticked.
        confirm.findViewById(R.id.button2).performClick();

        TagihanMasBroProses proses = Robolectric.buildActivity(TagihanMasBroProses.class,
                BillFlow.next(confirm, "TagihanMasBroProses")).setup().get();
        // The receipt intent is only there once the processing screen has finished itself.
        Waits.until(() -> proses.isFinishing());
        Intent receipt = BillFlow.next(proses, "PrintMasBroLoans");
        assertEquals("SUKSES", receipt.getStringExtra("status"));
        // The collection lowers the server balance by 150,000, from 1,000,000 to 850,000.
        assertEquals(850000L, server.state.get("balance"));
    }

    @Test
    public void aCollectionWithNoReplyAndNoStatusEndsInAResultDialog() throws Exception {
        // Both calls fail with an empty JSON body, so neither the transaction nor the status check
        // yields a result.
        server.on("/api/v2/b2b/masbro/loan/transaction/", call -> new StubServer.Reply(500, "application/json", ""));
        server.on("/api/v2/b2b/masbro/cekstatus/", call -> new StubServer.Reply(500, "application/json", ""));
        // These extras are what the processing screen is started with from the confirmation,
        // including print "1" and the transaction key MBK1.
        Intent intent = new Intent().putExtra("print", "1").putExtra("masbroTransactionKey", "MBK1")
                .putExtra("amount", "150000").putExtra("transactionFee", "2500")
                .putExtra("customerFullname", "Rina").putExtra("customerPhoneNumber_new", "081234567890");
        TagihanMasBroProses proses = Robolectric.buildActivity(TagihanMasBroProses.class, intent).setup().get();
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Dismissing with the negative button must make the screen finish, which the next wait
        // checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Waits.until(() -> proses.isFinishing());
    }
}
