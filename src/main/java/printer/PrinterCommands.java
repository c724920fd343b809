package printer;

/**
 * ESC/POS commands the receipt screens send as they are. ALIGN, TEXT_MODE and CHAR_MODE carry
 * their parameter in the last byte, which the screens set before sending.
 */
public class PrinterCommands {

    /** ESC @: initialise the printer. */
    public static byte[] RESET = {0x1B, 0x40};

    /** ESC ! 0, ESC 2: font A, normal size, default line spacing. */
    public static byte[] DEFAULT_MODE = {0x1B, 0x21, 0x00, 0x1B, 0x32};

    /** ESC a n: 0 left, 1 centre, 2 right. */
    public static byte[] ALIGN = {0x1B, 0x61, 0x00};

    /** ESC ! n: print mode (font, bold, double height/width bits). */
    public static byte[] TEXT_MODE = {0x1B, 0x21, 0x00};

    /** GS ! n: character size (width in the high, height in the low nibble). */
    public static byte[] CHAR_MODE = {0x1D, 0x21, 0x00};

    /** ESC d 4: print and feed four lines, so the receipt can be torn off. */
    public static byte[] END_RECEIPT = {0x1B, 0x64, 0x04};
}
