package command;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Builds the ESC/POS byte sequences the receipt screens send to a Bluetooth printer.
 * buildCommand turns a piece of text into its bytes preceded by the text settings; build frames
 * a block of such bytes under a command byte (0x44, 'D' = print this data block).
 */
public class PrinterCommandBuilder {

    /** 'D': print the data block: reset the printer, send the block, feed the paper out. */
    public static final byte PRINT_DATA = 0x44;

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final String CHARSET = "GBK";

    /**
     * Frames len bytes of data, from off, under the given command. For PRINT_DATA the block is
     * preceded by ESC @ (initialise) and followed by ESC d 3 (print and feed three lines); any
     * other command byte is sent before the block as it is.
     */
    public static byte[] build(byte command, byte[] data, int off, int len) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(len + 8);
        if (command == PRINT_DATA) {
            out.write(ESC);
            out.write('@');
            out.write(data, off, len);
            out.write(ESC);
            out.write('d');
            out.write(3);
        } else {
            out.write(command);
            out.write(data, off, len);
        }
        return out.toByteArray();
    }

    /**
     * The bytes of text.substring(off, off + len) preceded by its settings: ESC a align
     * (0 left, 1 centre, 2 right), GS ! size (1 = normal width and height, each step doubles),
     * ESC E bold (the low bit: '0' off, '1' on) and ESC 3 spacing (line spacing in dots).
     */
    public static byte[] buildCommand(String text, int off, int len, byte align, byte size,
                                      byte bold, byte spacing) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(len + 12);
        out.write(ESC);
        out.write('a');
        out.write(align);
        out.write(GS);
        out.write('!');
        out.write(size <= 1 ? 0 : ((size - 1) << 4) | (size - 1));
        out.write(ESC);
        out.write('E');
        out.write(bold);
        out.write(ESC);
        out.write('3');
        out.write(spacing);
        byte[] bytes;
        try {
            bytes = text.substring(off, off + len).getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            bytes = text.substring(off, off + len).getBytes();
        }
        out.write(bytes, 0, bytes.length);
        return out.toByteArray();
    }
}
