/*
 * Shows a server-supplied message with a banner image, a share button and a next button. setData
 * must be called before show, because onCreate reads the keys "message", "message_image" and
 * "message_share" from the JSON object. The content fades in over 1.5 seconds. Next dismisses the
 * dialog, which calls onClose, while share only starts a plain-text send intent and leaves the
 * dialog open.
 */
package app.dialog;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import lpi.myboss.R;

import org.json.JSONObject;

public class PopupInfoV2Dialog extends Dialog implements DialogInterface.OnDismissListener {
    private Context context;
    private JSONObject data;
    private PopupV2CloseListener listener;

    public PopupInfoV2Dialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
    }

    /**
     * data and listener must be non-null, and context is used to start the share intent.
     */
    public void setData(Context context, JSONObject data, PopupV2CloseListener listener) {
        this.data = data;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_dialog_popup_info_v2);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        LinearLayout container = (LinearLayout) findViewById(R.id.popup_v2_container);
        LinearLayout share = (LinearLayout) findViewById(R.id.popup_v2_share);
        LinearLayout next = (LinearLayout) findViewById(R.id.popup_v2_next);
        TextView message = (TextView) findViewById(R.id.popup_message);
        // optString yields an empty string when "message" is missing.
        message.setText(data.optString("message"));
        ImageView banner = (ImageView) findViewById(R.id.popup_v2_banner);
        container.setAlpha(0.0f);
        // Unlike the other popup, this animator listener does nothing, so the buttons already work
        // during the fade.
        container.animate().alpha(1.0f).setDuration(1500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // isNull is true for a missing key or a JSON null, so both show the default image.
        // Otherwise Picasso loads the URL, shows the default image while loading, and fit scales
        // the result to the banner's size.
        if (data.isNull("message_image")) {
            banner.setImageResource(R.drawable.default_ads_image);
        } else {
            Picasso.get().load(data.optString("message_image")).fit().placeholder(R.drawable.default_ads_image).into(banner);
        }
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // A missing "message_share" sends an empty text.
                intent.putExtra(Intent.EXTRA_TEXT, data.optString("message_share"));
                intent.setType("text/plain");
                context.startActivity(intent);
            }
        });
        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs after any dismissal, including a back-press cancel.
        listener.onClose();
    }

    public interface PopupV2CloseListener {
        void onClose();
    }
}
