// Stand-in for an e-money card held to the phone for the start command's `nfc` step: an IsoDep
// card that answers the reads ShowActivity and UpdateActivity send (select, UID, card number,
// balance) from the card number and balance the step gives; any other command (the issuer's
// top-up session, which needs the issuer's keys) is refused with 6D00, "instruction not supported".
package host;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

import java.util.Arrays;

@Implements(IsoDep.class)
public class StandInCard extends ShadowIsoDep {
    static String number = "";
    static long balance;
    static final byte[] UID = {0x04, 0x12, 0x34, 0x56};

    @Override
    @Implementation
    protected byte[] transceive(byte[] command) {
        switch (command.length > 1 ? command[1] & 0xFF : -1) {
            case 0xF2:
                return ok(new byte[0]);
            case 0xCA:
                return ok(UID);
            case 0xB3:
                byte[] info = new byte[0x3F];
                String digits = (number + "0000000000000000").substring(0, 16);
                for (int i = 0; i < 8; i++) {
                    info[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
                }
                return ok(info);
            case 0xB5:
                byte[] purse = new byte[0x0A];
                for (int i = 0; i < 4; i++) {
                    purse[i] = (byte) (balance >> (8 * i));
                }
                return ok(purse);
            default:
                return new byte[]{0x6D, 0x00};
        }
    }

    private static byte[] ok(byte[] data) {
        byte[] reply = Arrays.copyOf(data, data.length + 2);
        reply[data.length] = (byte) 0x90;
        return reply;
    }
}
