/*
 * Builds a dialog with one text field and a "Print" button, and passes the typed text to the
 * listener given at construction. The dialog is built once in the constructor, and show() can then
 * display it any number of times.
 */
package lpi.myboss.BluetoothPrinter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import lpi.myboss.R;

public class PrintInputDialog {
    private AlertDialog dialog;
    private PrintListener listener;

    public PrintInputDialog(Context context, PrintListener printListener) {
        this.listener = printListener;
        View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
        // Declared final so the anonymous click handler can read the field's current text when the
        // button is pressed.
        final EditText editText = (EditText) inflate.findViewById(R.id.editText);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Input Text");
        builder.setView(inflate).setPositiveButton("Print", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String text = editText.getText().toString();
                // Nothing happens if there is no listener or the field is empty.
                if (PrintInputDialog.this.listener != null && !text.equals("")) {
                    PrintInputDialog.this.listener.print(text);
                }
            }
        });
        this.dialog = builder.create();
    }

    public void show() {
        this.dialog.show();
    }

    public interface PrintListener {
        void print(String text);
    }
}
