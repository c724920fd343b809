/*
 * Opens the barcode dialog with data, a show flag and a caption, then checks that the caption is
 * visible. It decodes the image view's bitmap with ZXing's QR reader and expects the exact data
 * string back.
 */
package lpi.myboss.Fungsi;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lpi.myboss.R;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DialogBarcodeTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @Test
    public void showsTheCodeOfTheDataAndTheTextBeneathIt() throws Exception {
        // With show_text set to "yes", tv_info is expected visible and holding the text extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogBarcode.class)
                .putExtra("data_text", "VCR-0042|081234567890").putExtra("show_text", "yes").putExtra("text", "Voucher VCR-0042");
        DialogBarcode dialog = Robolectric.buildActivity(DialogBarcode.class, intent).setup().get();

        TextView info = dialog.findViewById(R.id.tv_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("Voucher VCR-0042", info.getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imgQr)).getDrawable()).getBitmap();
        // Copies every ARGB pixel of the drawn code into one array, row by row, for ZXing's
        // luminance source.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        // decode throws if it finds no QR code, which fails the test.
        assertEquals("VCR-0042|081234567890", new QRCodeReader().decode(image).getText());
    }
}
