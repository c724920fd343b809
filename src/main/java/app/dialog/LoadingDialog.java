/*
 * Shows a full-screen loading dialog with a transparent window that closes itself if loading takes
 * too long. When the view is created, a runnable is posted to a forwarding handler and queues a
 * delayed message. If that message comes back with the expected what and arg1 while the dialog is
 * still active, the dialog dismisses itself and the hosting PurchaseActivity shows a reload hint.
 * onDestroy clears the active flag so that a late message does nothing.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import app.solrilin.api.ForwardingHandlers;
import lpi.solrilin_pintar.PurchaseActivity;
import lpi.myboss.R;

public class LoadingDialog extends DialogFragment {

    private final int whatLoaded = 1;
    private final int argTimeout = 2;
    private Handler handler;
    private Runnable timeoutRunnable;
    /**
     * Set true in onCreate and false in onDestroy; the handler reads it before dismissing, so a
     * timeout message delivered after destruction is ignored.
     */
    private volatile boolean active;

    public LoadingDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar);
        active = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        final View view = inflater.inflate(R.layout.gp_dialog_loading, container, false);
        // Closes the dialog and asks the user to reload once the timeout message arrives.
        this.handler = ForwardingHandlers.createForwarder(new ForwardingHandlers.MessageListener() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == whatLoaded) {
                    if (active && msg.arg1 == argTimeout) {
                        // dismissAllowingStateLoss does not throw when the activity has already
                        // saved its state, which can happen by the time ten seconds have passed.
                        LoadingDialog.this.dismissAllowingStateLoss();

                        // The host activity must be a PurchaseActivity, otherwise this cast
                        // throws.
                        if (getActivity() != null) {
                            ((PurchaseActivity) getActivity()).showInfoMessage("Cobalah untuk memuat kembali halaman ini");
                        }
                    }
                }
            }
        });
        // Schedules the timeout message ten seconds ahead.
        this.timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = whatLoaded;
                message.arg1 = argTimeout;
                handler.sendMessageDelayed(message, 10000);
            }
        };
        handler.post(timeoutRunnable);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        active = false;
        handler.removeCallbacks(timeoutRunnable);
    }
}
