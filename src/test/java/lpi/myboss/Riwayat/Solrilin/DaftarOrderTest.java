/*
 * Robolectric tests of DaftarOrder, the list of today's sales orders served by the stub server.
 * setUp logs in and adds one order with a single item to the server's sales_orders state.
 * printFromRow builds the screen, taps the order, answers the "Print dengan harga?" question with
 * the given button and returns the intent for DialogPrintData. The two tests read its data_string
 * extra and check that prices appear only when the positive answer was given.
 */
package lpi.myboss.Riwayat.Solrilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lpi.myboss.PrinterBluetooth.DialogPrintData;
import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.HistoryState;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class DaftarOrderTest {
    private StubServer server;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        server = StubServer.start();
        HistoryState.loggedIn(RuntimeEnvironment.getApplication());
        // One item of two units at 65000 each, so its line total and the order total are both
        // 130000.
        JSONArray items = new JSONArray().put(new JSONObject().put("name", "Beras 5kg").put("qty", 2).put("price", 65000));
        ((List<JSONObject>) server.state.computeIfAbsent("sales_orders", k -> new java.util.ArrayList<JSONObject>()))
                .add(new JSONObject().put("order_no", "ORD-77").put("order_date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()))
                        .put("wholesaler_name", "Grosir Maju").put("retail_id", "M-100").put("retail_name", "Toko Ani")
                        .put("status_desc", "Dikirim").put("items", items));
    }

    /**
     * button is a DialogInterface button constant; the returned intent is recorded by Robolectric,
     * not launched, so only its extras are inspected.
     */
    private Intent printFromRow(int button) {
        DaftarOrder screen = Robolectric.buildActivity(DaftarOrder.class).setup().get();
        ListView list = HistoryState.newestFirst(screen, 1);
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Print dengan harga?", shadowOf(ask).getMessage().toString());
        // Clicks the dialog's own button, which runs the listener attached to that answer.
        ask.getButton(button).performClick();
        Waits.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent print = shadowOf(screen).getNextStartedActivity();
        assertEquals(DialogPrintData.class.getName(), print.getComponent().getClassName());
        return print;
    }

    @Test
    public void aDaysOrderIsPrintedWithPrices() {
        String text = printFromRow(DialogInterface.BUTTON_POSITIVE).getStringExtra("data_string");
        // With prices, each item line shows quantity and line total, 2 x 65000 = 130000, followed
        // by a TOTAL line.
        assertTrue(text.contains("Beras 5kg x2 = 130000"));
        assertTrue(text.contains("TOTAL = 130000"));
    }

    @Test
    public void orWithoutPrices() {
        String text = printFromRow(DialogInterface.BUTTON_NEGATIVE).getStringExtra("data_string");
        assertTrue(text.contains("Beras 5kg x2"));
        // Without prices, 130000 must appear nowhere, neither as the line total nor as a TOTAL
        // line.
        assertFalse(text.contains("130000"));
    }
}
