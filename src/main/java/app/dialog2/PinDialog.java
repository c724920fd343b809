/*
 * Keypad dialog that collects a four-digit PIN from ten digit buttons and a backspace, lighting
 * one indicator per entered digit. Pressing the fourth digit reports the PIN to the listener;
 * cancelling reports whatever partial digits were typed. The digit buffer and count are shared by
 * every handler, and updateIndicators needs pinViewGroup, which exists only after onCreate has
 * inflated the layout.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import lpi.myboss.R;

public class PinDialog extends Dialog implements View.OnClickListener, DialogInterface.OnCancelListener {
    public interface PinListener {
        void onPinEntered(String pin);
        void onPinCancelled(String pin);
    }

    /**
     * The array length sets the PIN size; digitCount holds how many slots are filled, from 0 to 4.
     */
    private char[] digits = new char[4];
    private int digitCount = 0;
    private LinearLayout pinViewGroup;
    private PinListener listener;

    public PinDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
    }

    private void deleteDigit() {
        // Backspace on an empty PIN does nothing; the removed digit stays in the buffer and is
        // overwritten by the next append.
        if (digitCount != 0) {
            digitCount--;
            updateIndicators();
        }
    }

    private void appendDigit(char digit) {
        // Presses beyond four store nothing, but since the count stays at 4 the full PIN is
        // reported again on each extra press.
        if (digitCount < digits.length) digits[digitCount++] = digit;
        // Report the PIN once every slot is filled
        if (digitCount == digits.length) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < digitCount; i++) {
                builder.append(digits[i]);
            }
            // The listener runs before onClick lights the last indicator.
            if (listener != null) listener.onPinEntered(builder.toString());
        }
    }

    private void updateIndicators() {
        // Each child must be a LinearLayout whose first child is the dot; indexes below digitCount
        // turn orange, the rest gray. With two digits entered, dots 0 and 1 are orange.
        for (int i = 0; i < pinViewGroup.getChildCount(); i++) {
            if (i < digitCount) {
                ((LinearLayout)pinViewGroup.getChildAt(i)).getChildAt(0).setBackgroundResource(R.drawable.gp_circle_s_orange);
            } else {
                ((LinearLayout)pinViewGroup.getChildAt(i)).getChildAt(0).setBackgroundResource(R.drawable.gp_circle_s_gray);
            }
        }
    }

    public void setListener(PinListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        StringBuilder builder = new StringBuilder();
        // Only the first digitCount characters are sent, e.g. "12" after pressing 1 then 2.
        for (int i = 0; i < digitCount; i++) {
            builder.append(digits[i]);
        }
        if (listener != null) listener.onPinCancelled(builder.toString());
    }

    @Override
    public void onClick(final View view) {
        char key = 0;
        switch (view.getId()) {
            case R.id.code_a:
                key = '1';
                break;
            case R.id.code_b:
                key = '2';
                break;
            case R.id.code_c:
                key = '3';
                break;
            case R.id.code_d:
                key = '4';
                break;
            case R.id.code_e:
                key = '5';
                break;
            case R.id.code_f:
                key = '6';
                break;
            case R.id.code_g:
                key = '7';
                break;
            case R.id.code_h:
                key = '8';
                break;
            case R.id.code_i:
                key = '9';
                break;
            case R.id.code_j:
                key = '0';
                break;
            case R.id.code_backspace:
                deleteDigit();
                return;
            // Unknown view ids return before appending, so the placeholder key 0 is never stored.
            default:
                return;
        }
        appendDigit(key);
        updateIndicators();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tp_confirmation_dialog);

        pinViewGroup = (LinearLayout)findViewById(R.id.pin_view_group);
        findViewById(R.id.code_a).setOnClickListener(this);
        findViewById(R.id.code_b).setOnClickListener(this);
        findViewById(R.id.code_c).setOnClickListener(this);
        findViewById(R.id.code_d).setOnClickListener(this);
        findViewById(R.id.code_e).setOnClickListener(this);
        findViewById(R.id.code_f).setOnClickListener(this);
        findViewById(R.id.code_g).setOnClickListener(this);
        findViewById(R.id.code_h).setOnClickListener(this);
        findViewById(R.id.code_i).setOnClickListener(this);
        findViewById(R.id.code_j).setOnClickListener(this);
        findViewById(R.id.code_backspace).setOnClickListener(this);

        // Registered here so back-press or outside-touch cancellation reaches onCancel; a plain
        // dismiss does not call it.
        setOnCancelListener(this);
        updateIndicators();
    }
}
