/*
 * Opens the message dialog with a header, a slash-separated message and the sparator flag set. It
 * then checks the header and that each slash became a line break.
 */
package lpi.myboss.Fungsi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lpi.myboss.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DialogMessageTextTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @Test
    public void showsTheHeaderAndTheMessageSplitIntoLines() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogMessageText.class)
                .putExtra("header", "VIRTUAL ACCOUNT")
                .putExtra("message", "BCA/8808 1234 5678/Berlaku 24 jam")
                .putExtra("sparator", true);
        DialogMessageText dialog = Robolectric.buildActivity(DialogMessageText.class, intent).setup().get();

        assertEquals("VIRTUAL ACCOUNT", ((TextView) dialog.findViewById(R.id.tv_header)).getText().toString());
        // "BCA/8808 1234 5678/Berlaku 24 jam" becomes three lines, and the spaces inside each part
        // stay.
        assertEquals("BCA\n8808 1234 5678\nBerlaku 24 jam", ((TextView) dialog.findViewById(R.id.tv_info)).getText().toString());
    }
}
