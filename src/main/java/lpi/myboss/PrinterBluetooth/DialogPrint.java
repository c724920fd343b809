package lpi.myboss.PrinterBluetooth;

import android.os.Bundle;

/**
 * Print screen for a receipt given in parts: the shop ("shop_name", "shop_address"), the user
 * ("user_name", "user_phone"), the date ("tanggal"), the title ("nama_struk"), the body
 * ("isi_struk") and the footer ("footer"). It lays them out as one text and prints it as
 * DialogPrintData does.
 */
public class DialogPrint extends DialogPrintData {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getStringExtra("data_string") == null) {
            StringBuilder text = new StringBuilder();
            append(text, "shop_name");
            append(text, "shop_address");
            append(text, "user_name");
            append(text, "user_phone");
            append(text, "tanggal");
            text.append("\n");
            append(text, "nama_struk");
            append(text, "isi_struk");
            append(text, "footer");
            getIntent().putExtra("data_string", text.toString());
        }
        super.onCreate(savedInstanceState);
    }

    private void append(StringBuilder text, String key) {
        String value = getIntent().getStringExtra(key);
        if (value != null && value.length() > 0) {
            text.append(value);
            if (!value.endsWith("\n")) {
                text.append("\n");
            }
        }
    }
}
