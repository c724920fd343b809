/*
 * Asks for a referral code and passes it, upper-cased, to a listener when the trimmed text is not
 * empty; empty input opens an InformationDialog warning instead. The dialog registers itself as
 * its own cancel listener, so cancelling reaches onCancel2. With no listener set, both submit and
 * cancel do nothing.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import lpi.myboss.R;

public class ReferralCodeDialog extends Dialog implements DialogInterface.OnCancelListener {

    public interface Listener {
        void onCancel2();

        void onSubmit(String code);
    }

    private EditText codeInput;
    private Listener listener;

    public ReferralCodeDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
    }

    public void setListener(Listener _listener) {
        this.listener = _listener;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (listener != null) {
            listener.onCancel2();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gp_authenticated_text);

        codeInput = findViewById(R.id.gp_auth_access);
        // Set in onCreate, so a cancel by the back key or by other code is forwarded to the
        // listener.
        setOnCancelListener(this);

        TextView submit = findViewById(R.id.gp_auth_action);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    if (codeInput.getText().toString().trim().length() > 0) {
                        // Only the emptiness test trims; the code passed on is the raw text
                        // upper-cased, surrounding spaces included. Submitting does not dismiss
                        // this dialog.
                        listener.onSubmit(codeInput.getText().toString().toUpperCase());
                    } else {

                        // The warning gets a callback that does nothing, because InformationDialog
                        // calls its callback on every dismissal.
                        InformationDialog infoDialog = new InformationDialog(getContext());
                        infoDialog.showMessage("Kode referensi tidak boleh kosong!", new InformationDialog.Callback() {
                            @Override
                            public void onClose() {

                            }
                        });

                        infoDialog.show();

                    }
                }
            }
        });
    }
}
