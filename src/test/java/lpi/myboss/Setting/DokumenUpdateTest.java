/*
 * A test that a document waiting for the merchant's approval can be opened from the document list,
 * approved, and then appears among the agreements. The test logs in the first stub account and
 * takes the pending document from the stub server's state. It taps the list row, builds the detail
 * screen from the intent that tap started, and confirms the approval dialog. It then checks that
 * the server-side document changed status and that the agreement screen lists one entry.
 */
package lpi.myboss.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import lpi.myboss.R;
import lpi.myboss.Setting.DokumenKesepahaman.DokumenKesepahaman;
import stubserver.StubServer;
import testsupport.AccountSession;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class DokumenUpdateTest {
    private StubServer server;
    private JSONObject document;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class); // a phone starts it with the app
        // the first account registered has the data file's document waiting for its approval
        assertEquals("M0000001", AccountSession.logIn(RuntimeEnvironment.getApplication(), server).getString("cust_no"));
        @SuppressWarnings("unchecked")
        java.util.List<JSONObject> documents = (java.util.List<JSONObject>) server.state.get("account_documents");
        document = documents.get(0);
    }

    @Test
    public void approvedDocumentBecomesAnAgreement() throws Exception {
        DokumenUpdate list = Robolectric.buildActivity(DokumenUpdate.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_data);
        // Two waits: first the adapter must hold the one document the server returned, then the
        // list must have laid out a child view for it.
        Waits.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        Waits.until(() -> rows.getChildCount() == 1);
        assertTrue("the document's row is on screen", rows.getChildAt(0).getGlobalVisibleRect(new android.graphics.Rect()));
        // Building the row view with getView and clicking it triggers the list's item listener
        // just as a tap on row 0 would.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        // The detail is keyed by the document number, passed in the "nodoc" extra.
        assertEquals(document.getString("no_doc"), detailIntent.getStringExtra("nodoc"));

        DokumenUpdateDetil detail = Robolectric.buildActivity(DokumenUpdateDetil.class, detailIntent).setup().get();
        detail.findViewById(R.id.btn_setuju).performClick();
        // The agree button only asks for confirmation; the request is sent once the dialog's
        // positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The detail closes itself after the server accepts the approval, so its finishing marks
        // the end of the request.
        Waits.until(detail::isFinishing);
        assertEquals("APPROVED", document.getString("status"));

        DokumenKesepahaman agreements = Robolectric.buildActivity(DokumenKesepahaman.class).setup().get();
        ListView agreed = agreements.findViewById(R.id.lv_data);
        Waits.until(() -> agreed.getAdapter() != null && agreed.getAdapter().getCount() == 1);
    }
}
