/*
 * Reformats the number typed into one EditText with comma thousands separators after every change.
 * afterTextChanged first detaches the watcher. It then turns a leading dot or stray leading zero
 * into "0", strips existing commas and reformats through formatNumber. Finally it moves the cursor
 * to the end and reattaches the watcher, so its own setText calls do not call it again.
 */
package app.util2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.StringTokenizer;

public class ThousandsTextWatcher implements TextWatcher
{
    EditText editText;

    public ThousandsTextWatcher(EditText editText)
    {
        this.editText = editText;
    }

    /**
     * Groups the digits before the dot in threes from the right and appends the part after the
     * dot. For example, "1234567.5" splits into "1234567" and "5", giving "1,234,567.5". Empty
     * input makes charAt throw, which the caller catches.
     */
    public static String formatNumber(String numberString) {
        String mantissa = numberString;
        String exponent  = "";
        StringTokenizer tok   = new StringTokenizer(numberString, ".");

        int    tokens  = tok.countTokens();

        // The text is split only with two or more tokens; anything after a second dot is dropped,
        // so "1.2.3" becomes "1.2".
        if (tokens > 1) {
            mantissa = tok.nextToken();
            exponent = tok.nextToken();
        }

        int end  = mantissa.length() - 1;
        int nm   = 0;

        String result = "";

        // A trailing dot yields a single token and stays in the mantissa. This branch keeps it, so
        // "1234." formats to "1,234." and the user can go on typing decimals.
        if (mantissa.charAt(mantissa.length() - 1) == '.') {
            end--;
            result = ".";
        }

        for (int i = end; i >= 0; i--) {
            if (nm == 3) {
                result = "," + result;
                nm = 0;
            }
            result = mantissa.charAt(i) + result;
            nm++;
        }

        if (exponent.length() > 0)
            result = result + "." + exponent;
        return result;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // Detaching first keeps the setText calls below from re-entering this method.
            editText.removeTextChangedListener(this);

            String withOutComas = editText.getText().toString();

            if (withOutComas != null && !withOutComas.equals("")) {

                // A leading dot replaces the whole text with "0", so ".5" becomes "0".
                if (withOutComas.startsWith(".")) {
                    editText.setText("0");
                }

                // A leading zero not followed by a dot also replaces the whole text, so "05"
                // becomes "0".
                if (withOutComas.startsWith("0") && !withOutComas.startsWith("0.")) {
                    editText.setText("0");
                }

                // The field is read again because the lines above may have replaced it, and commas
                // are dropped so formatting starts from bare digits.
                String str = editText.getText().toString().replaceAll(",", "");
                if (!withOutComas.equals(""))
                {
                    try{
                        editText.setText(formatNumber(str));
                    } catch (Exception e){
                        // If formatNumber throws, the comma-free text is shown without grouping.
                        editText.setText(str);
                    }
                }
                // setText moves the cursor, so it is put back at the end. An edit in the middle of
                // the number therefore makes the cursor jump to the end.
                editText.setSelection(editText.getText().toString().length());

            }
            editText.addTextChangedListener(this);

        } catch (Exception e) {
            e.printStackTrace();
            // Reattaching on the error path keeps formatting active for later edits.
            editText.addTextChangedListener(this);
        }
    }
}
