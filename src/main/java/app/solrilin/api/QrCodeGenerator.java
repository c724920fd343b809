/*
 * Renders text as a square QR code bitmap with ZXing, copying each module of the encoded matrix to
 * a black or white ARGB pixel. When encoding fails, the error is printed and null is returned.
 */
package app.solrilin.api;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.EnumMap;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class QrCodeGenerator {

    public static Bitmap createQrBitmap(String link, int size) {

        Bitmap bitmap = null;

        try {

            Map<EncodeHintType, Integer> hintMap = new EnumMap<>(EncodeHintType.class);
            // A margin of 0 asks ZXing for no quiet zone, so the code reaches the edges of the
            // bitmap.
            hintMap.put(EncodeHintType.MARGIN, 0);
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix qrBitMatrix = writer.encode(link, BarcodeFormat.QR_CODE, size, size, hintMap);

            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    // BitMatrix.get takes column then row, matching setPixel's x and y order.
                    int pixelColor = qrBitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    bitmap.setPixel(x, y, pixelColor);
                }
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
