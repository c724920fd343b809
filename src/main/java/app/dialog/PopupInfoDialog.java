/*
 * Shows a popup with an image and a text; it fades in over three seconds and is dismissed by
 * tapping its root view. setData supplies the drawable id, the text and the close listener, and it
 * must be called before show, since onCreate binds them. The canClose flag links the two parts:
 * the animator's end callback sets it, and onClick checks it before dismissing. Dismissal then
 * calls onClose.
 */
package app.dialog;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lpi.myboss.R;

public class PopupInfoDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    private PopupCloseListener closeListener;
    private int imageRes;
    private String text;
    /**
     * Starts false so that taps during the fade do nothing; nothing resets it to false afterwards.
     */
    private boolean canClose = false;

    public PopupInfoDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
    }

    /**
     * The listener must be non-null, since onDismiss calls it without a check.
     */
    public void setData(int imageRes, String text, PopupCloseListener closeListener) {
        this.imageRes = imageRes;
        this.text = text;
        this.closeListener = closeListener;
    }

    @Override
    public void onClick(View view) {
        if (this.canClose) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gp_dialog_popup_info);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ImageView imageView = (ImageView) findViewById(R.id.popup_image);
        TextView textView = (TextView) findViewById(R.id.popup_text);
        LinearLayout container = (LinearLayout) findViewById(R.id.popup_container);
        LinearLayout root = (LinearLayout) findViewById(R.id.root_popup_dialog);

        imageView.setImageResource(this.imageRes);
        textView.setText(this.text);

        // The popup can only be closed once the fade-in has finished.
        container.setAlpha(0.0f);
        // Example: a tap 1000 ms after showing is ignored, while a tap after 3000 ms closes the
        // popup.
        container.animate().alpha(1.0f).setDuration(3000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                PopupInfoDialog.this.canClose = true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        // Only the root gets this listener, so taps reach onClick when they land on the root or on
        // children that do not consume clicks themselves.
        root.setOnClickListener(this);
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.closeListener.onClose();
    }

    public interface PopupCloseListener {
        void onClose();
    }
}
