/*
 * Checks Pdf417Writer by a round trip and by two refusals. One test turns the encoded symbol into
 * pixels, binarizes them and decodes them with Pdf417Reader, expecting the same text and format
 * back. The others expect a WriterException for oversized text and an IllegalArgumentException for
 * a format other than PDF417.
 */
package pdf417;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;

public class Pdf417WriterTest {

    @Test
    public void encodedTextReadsBack() throws Exception {
        String text = "INV-2024-00017 Rp 150.000 Toko Maju";
        BitMatrix symbol = new Pdf417Writer().encode(text, BarcodeFormat.PDF_417, 600, 200);

        int[] pixels = new int[symbol.getWidth() * symbol.getHeight()];
        for (int y = 0; y < symbol.getHeight(); y++) {
            for (int x = 0; x < symbol.getWidth(); x++) {
                // Set modules become opaque black ARGB pixels and unset ones opaque white, stored
                // row by row so index y * width + x matches the layout RGBLuminanceSource reads.
                pixels[y * symbol.getWidth() + x] = symbol.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(symbol.getWidth(), symbol.getHeight(), pixels)));
        Result result = new Pdf417Reader().decode(image);

        assertEquals(text, result.getText());
        assertEquals(BarcodeFormat.PDF_417, result.getBarcodeFormat());
    }

    @Test
    public void tooLongMessageIsRefused() {
        StringBuilder text = new StringBuilder();
        // 2000 repetitions of two characters give 4000 characters, which the test expects encode
        // to reject.
        for (int i = 0; i < 2000; i++) {
            text.append("x9");
        }
        assertThrows(WriterException.class,
                () -> new Pdf417Writer().encode(text.toString(), BarcodeFormat.PDF_417, 600, 200));
    }

    @Test
    public void otherFormatsAreRefused() {
        assertThrows(IllegalArgumentException.class,
                () -> new Pdf417Writer().encode("x", BarcodeFormat.QR_CODE, 100, 100));
    }
}
