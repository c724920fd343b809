package printer;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/** ESC/POS paper-feed and QR-code commands. */
public class BarcodeCommands {

    /** ESC J n: print and feed the paper n dots. */
    public static byte[] build(int dots) {
        return new byte[]{0x1B, 0x4A, (byte) dots};
    }

    /** ESC 3 spacing, ESC d lines: feed the given number of lines of the given height in dots. */
    public static byte[] build(int lines, int spacing) {
        return new byte[]{0x1B, 0x33, (byte) spacing, 0x1B, 0x64, (byte) lines};
    }

    /**
     * GS ( k: prints text as a QR code (model 2) with the given module size in dots and error
     * correction level (0 L, 1 M, 2 Q, 3 H). version is the QR symbol version, 0 for the
     * smallest that holds the text; ESC/POS always picks it itself, so it is not sent.
     */
    public static byte[] encodeQrCode(String text, int version, int errorLevel, int moduleSize) {
        byte[] data;
        try {
            data = text.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            data = text.getBytes();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 32);
        // model 2
        out.write(new byte[]{0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0x00}, 0, 9);
        // module size
        out.write(new byte[]{0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, (byte) moduleSize}, 0, 8);
        // error correction
        out.write(new byte[]{0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, (byte) (0x30 + errorLevel)}, 0, 8);
        // store the data
        int n = data.length + 3;
        out.write(new byte[]{0x1D, 0x28, 0x6B, (byte) (n & 0xFF), (byte) (n >> 8), 0x31, 0x50, 0x30}, 0, 8);
        out.write(data, 0, data.length);
        // print it
        out.write(new byte[]{0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30}, 0, 8);
        return out.toByteArray();
    }
}
