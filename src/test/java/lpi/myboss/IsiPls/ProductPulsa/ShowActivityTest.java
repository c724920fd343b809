/*
 * Checks the e-money card screen with a shadowed IsoDep that answers each transceive call with the
 * next queued reply, whatever was sent. Each case fills the queue in call order, opens
 * ShowActivity with NFC present and enabled, then delivers a tag-discovered intent through
 * onNewIntent. The first case expects the card number and balance to be shown. The second ends its
 * balance reply with a different status and expects the balance field left empty.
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
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.util.ArrayDeque;
import java.util.Queue;

import lpi.myboss.R;

/** E-money card balance: a tapped IsoDep card answers the select, serial number and balance commands. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShowActivityTest.Card.class)
public class ShowActivityTest {

    /** The tapped card: answers each command with the next reply. */
    @Implements(IsoDep.class)
    public static class Card extends ShadowIsoDep {
        /**
         * Static, so the shadow and the tests share it; each test clears it first, and poll gives
         * null once it runs out.
         */
        static final Queue<byte[]> replies = new ArrayDeque<>();

        @Override
        @Implementation
        protected byte[] transceive(byte[] command) {
            return replies.poll();
        }
    }

    @Before
    public void setUp() {
        // The hardware flag, the system feature and the adapter state are all set so the device
        // reports working NFC.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    private static Intent tap() throws Exception {
        byte[] id = {1, 2, 3, 4};
        // Tag.createMockTag is hidden, so it is called by reflection with four id bytes and one
        // technology entry with an empty extras bundle.
        Tag tag = (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, id, new int[]{3}, new Bundle[]{new Bundle()}, 0L);
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id);
    }

    @Test
    public void readsTheCardsNumberAndBalance() throws Exception {
        Card.replies.clear();
        Card.replies.add(new byte[]{(byte) 0x90, 0});
        // Eight data bytes, then the same closing pair as the first reply; the expected number is
        // these bytes as hex digits: 60 32 98 76 54 32 10 01 gives 6032987654321001.
        Card.replies.add(new byte[]{0x60, 0x32, (byte) 0x98, 0x76, 0x54, 0x32, 0x10, 0x01, (byte) 0x90, 0});
        // 100,000 little-endian, then OK
        Card.replies.add(new byte[]{(byte) 0xA0, (byte) 0x86, 0x01, 0x00, (byte) 0x90, 0});
        ActivityController<ShowActivity> controller = Robolectric.buildActivity(ShowActivity.class).setup();
        // The tag reaches the already running screen as a new intent.
        controller.newIntent(tap());
        ShowActivity screen = controller.get();
        assertEquals("6032987654321001", ((TextView) screen.findViewById(R.id.et_card_id)).getText().toString());
        // 0x0186A0 is 100000, shown with a dot as the thousands separator.
        assertEquals("100.000", ((TextView) screen.findViewById(R.id.et_balance)).getText().toString());
    }

    @Test
    public void aCardThatRefusesTheBalanceCommandIsReported() throws Exception {
        Card.replies.clear();
        Card.replies.add(new byte[]{(byte) 0x90, 0});
        Card.replies.add(new byte[]{0x60, 0x32, (byte) 0x98, 0x76, 0x54, 0x32, 0x10, 0x01, (byte) 0x90, 0});
        // Four data bytes, but a closing pair other than the 0x90 0x00 that ends the earlier
        // replies.
        Card.replies.add(new byte[]{0, 0, 0, 0, 0x6A, (byte) 0x82});
        ActivityController<ShowActivity> controller = Robolectric.buildActivity(ShowActivity.class).setup();
        controller.newIntent(tap());
        ShowActivity screen = controller.get();
        // A refused balance leaves the field empty rather than showing zero.
        assertEquals("", ((TextView) screen.findViewById(R.id.et_balance)).getText().toString());
    }
}
