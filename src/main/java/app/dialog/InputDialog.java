/*
 * Edits one value in one of four modes chosen by setup. Member and message modes copy the text as
 * typed into value, while number and price modes show thousands-formatted text and keep the digits
 * without commas in value. setup must run before show: onCreate finds the views, wires the buttons
 * and the Done action, then calls the setter for the mode. Each setter fills the field before
 * adding its TextWatcher, and both confirm paths hand the current value to the callback.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.solrilin.api.NumberFormatter;

import lpi.myboss.R;

public class InputDialog extends Dialog implements View.OnClickListener {
    public interface Callback {
        void onConfirm(String value);

        void onCancel();
    }

    private int mode;
    private Callback callback;
    private EditText input;
    private TextView title;
    private String value;

    public InputDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
    }

    /**
     * Price and number modes differ only in the title; both use formatInput.
     */
    private void setPriceTitle() {
        title.setText(R.string.gp_input_price_title);
        formatInput();
    }

    private void setNumberTitle() {
        title.setText(R.string.gp_input_number_title);
        formatInput();
    }

    private void setMemberTitle() {
        title.setText(R.string.gp_wholesaler_member);
        // The text is set before the watcher is added, so the initial value is not copied back
        // through it.
        input.setText(value);

        // listener
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                value = editable.toString();
            }
        });
    }

    private void setMessageTitle() {
        title.setText(R.string.gp_message_editor);
        // Only message mode sets a text input type; the other modes keep the layout's input type.
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint("Pesan anda...");
        input.setText(value);

        // listener
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                value = editable.toString();
            }
        });
    }

    /**
     * Shows value formatted and moves the cursor to the end, then adds a watcher that strips
     * commas, drops one leading zero and reformats. value must be non-null here, because the
     * watcher's previous starts as value and is compared with equals.
     */
    private void formatInput() {

        input.setText(NumberFormatter.formatThousands(value));
        input.setSelection(input.getText().length());

        // listener
        input.addTextChangedListener(new TextWatcher() {
            private String previous = value;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // The check against previous ends the loop caused by setText below. Typing 5 after
                // 1,234 gives 1,2345, which becomes value 12345 and is set as formatted text; that
                // nested call differs from previous, so it strips and sets the same text once
                // more, and the next nested call equals previous and stops.
                if (!previous.equals(editable.toString())) {
                    previous = editable.toString();
                    value = previous.replace(",", "");

                    if (value.length() > 1) {

                        // drop a leading zero
                        if (value.charAt(0) == '0') {
                            value = value.substring(1, value.length());
                        }

                    } else if (value.length() == 0) {
                        // Clearing the field stores 0, so the field shows a formatted zero rather
                        // than staying empty.
                        value = "0";
                    }

                    input.setText(NumberFormatter.formatThousands(value));
                    input.setSelection(input.getText().length());
                }
            }
        });
    }

    /**
     * Only stores the arguments; nothing reaches the views until onCreate, so calling it after the
     * first show does not change the field.
     */
    public void setup(int mode, String value, Callback callback) {
        this.value = value;
        this.callback = callback;
        // 1 - member
        // 2 - number
        // 3 - price
        // 4 - message
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.input_denied) {
            callback.onCancel();
        } else if (id == R.id.input_next) {
            callback.onConfirm(value);
        } else if (id == R.id.root_dialog_input) {
            callback.onCancel();
        } else {
            return;
        }

        // Only the three matched ids get here; a tap on input_container returns above without
        // closing.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gp_dialog_input);
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        findViewById(R.id.root_dialog_input).setOnClickListener(this);
        findViewById(R.id.input_container).setOnClickListener(this);
        findViewById(R.id.input_denied).setOnClickListener(this);
        findViewById(R.id.input_next).setOnClickListener(this);

        title = findViewById(R.id.input_title);
        input = findViewById(R.id.input_quantity);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Done confirms and dismisses like the next button; returning false also lets the
                // editor run its default action.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    callback.onConfirm(value);
                    dismiss();
                }

                return false;
            }
        });

        switch (mode) {
            case 2:
                setNumberTitle();
                break;
            case 3:
                setPriceTitle();
                break;
            case 4:
                setMessageTitle();
                break;
            // Mode 1 and any unknown mode both use the member setup.
            case 1:
            default:
                setMemberTitle();
                break;
        }
    }
}
