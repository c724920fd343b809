/*
 * Displays a message with an optional title and reports every dismissal to a callback through its
 * own dismiss listener. setContent or showMessage must run before show; onCreate reads the stored
 * strings and registers the dismiss listener. The close button and the outer area dismiss, while
 * taps on the inner container reach onClick but match neither id.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import lpi.myboss.R;

public class InformationDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    public interface Callback {
        void onClose();
    }

    private Callback callback;
    private String message;
    private String title;

    public InformationDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
    }

    /**
     * title may be null, and the title view then keeps its layout text. The callback must be set
     * before show, since every dismissal calls it.
     */
    public void setContent(String mess, String title, Callback call) {
        this.message = mess;
        this.title = title;
        this.callback = call;
    }

    /**
     * Passes a null title, so the layout's own title text stays.
     */
    public void showMessage(String mess, Callback callback) {
        this.setContent(mess, null, callback);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close_dialog || id == R.id.information_parent) {
            // dismiss() reaches onDismiss, which calls onClose.
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gp_dialog_information);

        if (getWindow() != null)
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (title != null) {
            TextView titleLabel = findViewById(R.id.information_title);
            titleLabel.setText(title);
        }

        findViewById(R.id.close_dialog).setOnClickListener(this);
        findViewById(R.id.information_container).setOnClickListener(this);
        findViewById(R.id.information_parent).setOnClickListener(this);

        TextView messageLbl = findViewById(R.id.information_message);
        messageLbl.setText(message);

        // Registered in onCreate, so a dismissal by the back key or by other code reaches onClose
        // just as a button tap does.
        this.setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        callback.onClose();
    }
}
