/*
 * Shows a message with three buttons, denied, next and parent, each mapped to one callback method,
 * and dismisses after the callback has run. setMessage must run before show, because onCreate
 * reads the message and onClick calls the callback without a null check.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import lpi.myboss.R;

public class ConfirmationDialog extends Dialog implements View.OnClickListener {
    public interface Callback {
        void onDenied();

        void onParent();

        void onNext();
    }

    private Callback callback;
    private String message;

    public ConfirmationDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
    }

    public void setMessage(String s, Callback call) {
        this.message = s;
        this.callback = call;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.confirmation_denied) {
            callback.onDenied();
        } else if (id == R.id.confirmation_next) {
            callback.onNext();
        } else if (id == R.id.confirmation_parent) {
            callback.onParent();
        } else {
            // Any other view, in particular the container registered in onCreate, returns here, so
            // taps on the message body keep the dialog open.
            return;
        }

        // Reached only after one callback method ran, so the callback still sees the dialog
        // showing.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gp_dialog_confirmation);
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView messageLbl = findViewById(R.id.confirmation_text);
        messageLbl.setText(message);

        findViewById(R.id.confirmation_denied).setOnClickListener(this);
        findViewById(R.id.confirmation_next).setOnClickListener(this);
        findViewById(R.id.confirmation_parent).setOnClickListener(this);
        findViewById(R.id.confirmation_container).setOnClickListener(this);
    }
}
