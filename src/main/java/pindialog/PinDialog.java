/*
 * Asks for the stored PIN under a formatted total and reports the outcome through Callback. The
 * values set by configure() are read in onCreate, when the dialog is first shown, and again on
 * every button press. The Context given to configure, not the constructor's, is the one used for
 * the PIN lookup and the toasts.
 */
package pindialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.solrilin.api.NumberFormatter;
import app.util2.MerchantHelper;

import lpi.myboss.R;

/**
 * PIN check before a cash or balance order: shows the total and asks for the stored PIN. Call
 * configure() before show(). A wrong PIN leaves the dialog open for another try; only a match
 * calls onConfirm and dismisses.
 */
public class PinDialog extends Dialog implements View.OnClickListener {

    public interface Callback {
        void onConfirm();
        void onCancel();
    }

    private Context context;
    private String total;
    private Callback callback;
    private EditText pinText;

    public PinDialog(Context context) {
        super(context);
    }

    public void configure(Context context, String total, Callback callback) {
        this.context = context;
        this.total = total;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gp_dialog_pin_order);
        ((TextView) findViewById(R.id.pin_order_total)).setText("Rp. " + NumberFormatter.formatThousands(total));
        pinText = findViewById(R.id.pin_order_input);
        ((Button) findViewById(R.id.pin_order_confirm)).setOnClickListener(this);
        ((Button) findViewById(R.id.pin_order_cancel)).setOnClickListener(this);
    }

    /**
     * Closing the dialog any other way, such as with Back, calls neither callback. On both buttons
     * the dialog is dismissed before the callback runs.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.pin_order_confirm) {
            String correctPin = MerchantHelper.getDatabaseString(context, "pin");
            // The typed text must equal the stored PIN exactly, with no trimming; if the stored
            // PIN is null, nothing matches.
            if (pinText.getText().toString().equals(correctPin)) {
                dismiss();
                callback.onConfirm();
            } else {
                Toast.makeText(context, "Pin yang anda masukkan tidak cocok, coba untuk memeriksanya kembali", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.pin_order_cancel) {
            dismiss();
            callback.onCancel();
        }
    }
}
