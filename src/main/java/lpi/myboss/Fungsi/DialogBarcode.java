/*
 * Shows a QR code for a string passed in the launching intent, with an optional caption under it.
 * onCreate reads the extras data_text, show_text and text and fills the caption first, then calls
 * generateQrCode, which sizes the image from the screen and puts the encoded bitmap into the image
 * view.
 */
package lpi.myboss.Fungsi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.transfer.QrCodeEncoder;

import lpi.myboss.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

public class DialogBarcode extends Activity {

    String dataText;
    String showText;
    String text;

    ImageView qrImage;

    TextView infoView;

    String tag ="DialogBarcode";


    /**
     * Sizes the code to three quarters of the shorter screen side so it fits in either
     * orientation; on a 1080 by 1920 screen that is 1080 * 3 / 4 = 810 pixels.
     */
    private void generateQrCode() {

        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        int smallerDimension = width < height ? width : height;
        smallerDimension = smallerDimension * 3 / 4;

        //Encode with a QR Code image

        QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(String.valueOf(dataText),
                null,
                "TEXT_TYPE",
                BarcodeFormat.QR_CODE.toString(),
                smallerDimension);
        // If encoding fails, the stack trace is printed and the image view keeps whatever it
        // showed before.
        try {
            Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();
            qrImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.dialog_barcode);

        dataText = getIntent().getStringExtra("data_text");
        showText = getIntent().getStringExtra("show_text");
        text = getIntent().getStringExtra("text");

        qrImage = findViewById(R.id.imgQr);
        infoView = findViewById(R.id.tv_info);
        // The caption starts hidden and becomes visible only when show_text is exactly "yes"; "no"
        // and any other value leave it hidden.
        infoView.setVisibility(View.INVISIBLE);
        infoView.setText(text);

        if(showText.equals("yes")) {
            infoView.setVisibility(View.VISIBLE);
        }
        else if(showText.equals("no")) {
            infoView.setVisibility(View.INVISIBLE);
        }

        generateQrCode();
    }
}
