/*
 * Builds a one-column list from the stored "menu_support" JSON. Each element of its "message"
 * array becomes a two-line row of name and detail, and a failure to read or parse adds the row
 * "Tidak ada data".
 */
package lpi.myboss.Fungsi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.misi2.QuestionStore;

/**
 * The support menu (GeneralMenu with "menu_support") as a plain list: each entry's name and
 * detail, read from the menu GeneralMenu last stored.
 */
public class GeneralList extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Bantuan");
        ListView list = new ListView(this);
        setContentView(list);

        List<String> rows = new ArrayList<>();
        try {
            JSONObject menu = QuestionStore.readJsonFile(this, "menu_support");
            JSONArray items = menu.getJSONArray("message");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // optString gives an empty string for a missing key, so an entry without
                // "menu_detil" still adds a row.
                rows.add(item.optString("menu_nama") + "\n" + item.optString("menu_detil"));
            }
        } catch (Exception e) {
            // Rows added before the failure stay: if the third entry is bad, the list shows two
            // rows and then this one.
            rows.add("Tidak ada data");
        }
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
