/*
 * Tests the customer-service mail screen, which either files a complaint with the server or hands
 * the message to a mail app. fill builds the screen and adds the from and data extras only when an
 * origin is given. It then types all five fields. With the device_id origin, the complaint lands
 * in the server's complaints list. With no origin, a chooser wrapping an ACTION_SEND intent
 * starts, and an emptied body sends nothing.
 */
package lpi.myboss.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.Waits;

@RunWith(RobolectricTestRunner.class)
public class SendEmailCsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    private SendEmailCs fill(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendEmailCs.class);
        // Without from, the screen has no origin, and that is the case that sends the message to a
        // mail app.
        if (from != null) {
            intent.putExtra("from", from).putExtra("data", "uuid-lama");
        }
        SendEmailCs screen = Robolectric.buildActivity(SendEmailCs.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.txt_input_nohp)).setText("081234567890");
        ((EditText) screen.findViewById(R.id.txt_input_nama)).setText("Budi");
        ((EditText) screen.findViewById(R.id.txt_input_email)).setText("budi@mail.example");
        ((EditText) screen.findViewById(R.id.txt_input_subject)).setText("Ganti HP");
        ((EditText) screen.findViewById(R.id.txt_input_body)).setText("HP saya hilang");
        return screen;
    }

    @Test
    public void deviceComplaintIsFiledWithCustomerService() throws Exception {
        SendEmailCs screen = fill("device_id");
        screen.findViewById(R.id.btn_send).performClick();
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Pesan terkirim".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        @SuppressWarnings("unchecked")
        List<JSONObject> threads = (List<JSONObject>) server.state.get("complaints");
        // With the device_id origin the complaint is filed under the DEVICE_ID category.
        assertEquals("DEVICE_ID", threads.get(0).getString("kategori"));
        // The value of the data extra must appear inside the message text.
        assertTrue(threads.get(0).getString("pesan").contains("uuid-lama"));
    }

    @Test
    public void withoutAnOriginTheMailAppOpens() {
        SendEmailCs screen = fill(null);
        screen.findViewById(R.id.btn_send).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void incompleteFormIsNotSent() {
        SendEmailCs screen = fill("device_id");
        ((EditText) screen.findViewById(R.id.txt_input_body)).setText("");
        screen.findViewById(R.id.btn_send).performClick();
        assertEquals("Silahkan lengkapi data", ShadowToast.getTextOfLatestToast());
        // The toast and zero complaint calls together show that a single empty field blocks the
        // request.
        assertEquals(0, server.callsTo("/api/v1/android/support/complaint/add").size());
    }
}
