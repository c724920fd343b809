package qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Collections;

import pdf417.Pdf417Writer;

/**
 * The example of the barcode library (pdf417, qrcode): each text of the system property "text"
 * (';'-separated) is encoded as PDF417 by Pdf417Writer (its size and rows printed), and the module
 * matrix of its QR code is scored by PenaltyScorer's four rules. Not a test.
 */
public final class BarcodeExample {
    public static void main(String[] args) throws Exception {
        for (String text : System.getProperty("text", "INV-17 Rp 150.000").split(";")) {
            BitMatrix symbol = new Pdf417Writer().encode(text, BarcodeFormat.PDF_417, 0, 0,
                    Collections.singletonMap(EncodeHintType.MARGIN, 1));
            System.out.println("PDF417 of \"" + text + "\": " + symbol.getWidth() + " x " + symbol.getHeight());
            System.out.print(symbol.toString("#", " "));

            QRCode qr = Encoder.encode(text, ErrorCorrectionLevel.M);
            ByteMatrix modules = qr.getMatrix();
            ModuleMatrix matrix = new ModuleMatrix(modules.getWidth(), modules.getHeight());
            for (int y = 0; y < modules.getHeight(); y++) {
                for (int x = 0; x < modules.getWidth(); x++) {
                    matrix.set(x, y, modules.get(x, y));
                }
            }
            int runs = PenaltyScorer.totalPenalty(matrix);
            int blocks = PenaltyScorer.blockPenalty(matrix);
            int finders = PenaltyScorer.finderPenalty(matrix);
            int balance = PenaltyScorer.balancePenalty(matrix);
            System.out.println("QR of \"" + text + "\": " + matrix.getWidth() + " x " + matrix.getHeight()
                    + ", mask " + qr.getMaskPattern() + "; penalties: runs " + runs + ", blocks " + blocks
                    + ", finder patterns " + finders + ", dark balance " + balance
                    + ", total " + (runs + blocks + finders + balance));
        }
    }
}
