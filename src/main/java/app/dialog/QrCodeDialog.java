/*
 * Renders the string given to setContent as a 500 by 500 QR code with ZXing and shows it in the
 * zoom image view, or a placeholder icon when encoding fails. onCreate only looks up the view; the
 * bitmap is built in onStart, so each time the dialog starts it encodes the current content again.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import lpi.myboss.R;

public class QrCodeDialog extends Dialog {
    private String content;
    private ImageView imageView;

    public QrCodeDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
    }

    private Bitmap createQrBitmap() {

        try {
            // The bitmap below is made the same 500 by 500 size as this matrix, so every x and y
            // index lines up.
            BitMatrix result = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, 500, 500);

            Bitmap bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
            // Set matrix cells become black pixels and the rest white; nothing is drawn outside
            // the loop.
            for (int x = 0; x < 500; x++) {
                for (int y = 0; y < 500; y++) {
                    bitmap.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            return bitmap;

        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setContent(String str) {
        this.content = str;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gp_dialog_zoom_image);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        imageView = findViewById(R.id.zoom_image);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Bitmap qr = createQrBitmap();

        // Null comes only from a caught WriterException, which shows the placeholder icon instead
        // of an empty view.
        if (qr != null) {
            imageView.setImageBitmap(qr);
        } else {
            imageView.setImageResource(R.drawable.gp_ic_baseline_visibility_off);
        }
    }
}
