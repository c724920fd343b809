/*
 * Drives the e-money update screen through two taps of one simulated card. The IsoDep shadow
 * answers the screen's card commands from a static balance, so the test can seed the card before a
 * tap and read it afterwards. setUp makes NFC present and enabled before each activity is built.
 * The test then delivers tag-discovered intents through newIntent and checks the shown balance,
 * the stored value and the refusal on the second tap.
 */
package lpi.myboss.IsiPls.ProductPulsa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowNfcAdapter;


import lpi.myboss.R;
import stubserver.StubServer;
import testsupport.Waits;

/** E-money update: a card with a waiting top-up is read, written by the server's command and read again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpdateActivityTest.Card.class)
public class UpdateActivityTest {

    /** A card holding a balance: reads it, and takes the write command 00E5000004 + balance little-endian. */
    @Implements(IsoDep.class)
    public static class Card extends ShadowIsoDep {
        /**
         * Static because Robolectric creates the shadow instance itself and the test has no handle
         * on it. Volatile so that a value written on the thread calling transceive is seen by the
         * waiting test thread.
         */
        static volatile long balance;

        @Override
        @Implementation
        protected byte[] transceive(byte[] c) {
            // The second APDU byte picks the command. This one replies with the balance as four
            // little-endian bytes followed by 90 00, so 150,000 comes back as F0 49 02 00 90 00.
            if (c[1] == (byte) 0xB5) {
                return new byte[]{(byte) balance, (byte) (balance >> 8), (byte) (balance >> 16), (byte) (balance >> 24), (byte) 0x90, 0};
            }
            if (c[1] == (byte) 0xE5) {
                // The new balance sits in bytes 5 to 8, least significant first. The top byte is
                // widened to long before the shift, so a top byte of 0x80 or more cannot turn
                // negative through int sign extension.
                balance = (c[5] & 0xFF) | (c[6] & 0xFF) << 8 | (c[7] & 0xFF) << 16 | (long) (c[8] & 0xFF) << 24;
                return new byte[]{(byte) 0x90, 0};
            }
            // Any other command gets a fixed ten-byte reply that also ends in 90 00.
            return new byte[]{0x60, 0x32, (byte) 0x98, 0x76, 0x54, 0x32, 0x10, 0x01, (byte) 0x90, 0};
        }
    }

    @Before
    public void setUp() {
        // The activity must find NFC hardware, the feature flag and an enabled adapter before
        // setup runs, so all three are set here.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void writesTheWaitingTopUpToTheCard() throws Exception {
        StubServer server = StubServer.start();
        Card.balance = 100000;
        byte[] id = {1, 2, 3, 4};
        // createMockTag is reached by reflection because it is not part of the public SDK. The
        // same id goes into the tag and into the intent extra.
        Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, id, new int[]{3}, new Bundle[]{new Bundle()}, 0L);
        ActivityController<UpdateActivity> controller = Robolectric.buildActivity(UpdateActivity.class).setup();
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id));
        TextView shown = controller.get().findViewById(R.id.et_balance);
        Waits.until(() -> shown.getText().length() > 0);
        // The card starts at 100,000 and ends at 150,000, so the server's write command added
        // 50,000. The screen shows the result with a dot as the thousands separator.
        assertEquals("150.000", shown.getText().toString());
        assertEquals(150000, Card.balance);
        // held again, with nothing waiting: the refusal's reason alone
        controller.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id));
        // Waiting for the prefix first keeps the exact-message assertion from running against an
        // earlier dialog or a missing one.
        Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("RC ERROR"));
        assertEquals("RC ERROR : NO PENDING BALANCE", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
