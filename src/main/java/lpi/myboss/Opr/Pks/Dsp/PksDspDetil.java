package lpi.myboss.Opr.Pks.Dsp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.slotupdate.SlotFileUpdater;
import lpi.myboss.R;

/**
 * One display type of the PKS display contract, from the local file "opr_pks_dsp" (PksDsp writes
 * it). Opened by TipeViewHolder with "id_tipedisplay" and "data_size_data":
 * "101" = add a type: the types not yet chosen are listed, the one picked is marked chosen;
 * "DELETE" = the type was already removed from the file, so the screen closes;
 * otherwise the slots of the type are listed and a slot opens PksDspDialog to pick its program.
 */
public class PksDspDetil extends AppCompatActivity {
    private String tipeDisplay;
    private TextView headerText;
    private ListView listView;
    private final List<JSONObject> rows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tipeDisplay = getIntent().getStringExtra("id_tipedisplay");
        if ("DELETE".equals(getIntent().getStringExtra("data_size_data"))) {
            finish();
            return;
        }
        setContentView(R.layout.pks_dsp_detil);
        headerText = (TextView) findViewById(R.id.tv_header);
        listView = (ListView) findViewById(R.id.list_slot);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            JSONObject row = rows.get(position);
            if ("101".equals(tipeDisplay)) {
                chooseType(row);
            } else {
                Intent i = new Intent(PksDspDetil.this, PksDspDialog.class);
                i.putExtra("tipe_data", "PKS");
                i.putExtra("id_tipedisplay", tipeDisplay);
                i.putExtra("id_slotdisplay", row.optString("id_slotdisplay"));
                i.putExtra("id_program", row.optString("mb_id_program", "-"));
                i.putExtra("region", "-");
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listView != null) {
            load();
        }
    }

    /** Marks the picked display type chosen (with its size) in both files, then lists its slots. */
    private void chooseType(JSONObject master) {
        JSONObject file = SlotFileUpdater.readJsonFile(this, "opr_pks_dsp");
        String json = SlotFileUpdater.updateMasterSize(this, file, master.optString("id_tipedisplay"), "true",
                master.optString("id_size"), master.optString("nm_size"))[0];
        SlotFileUpdater.writeFile(this, "opr_pks_dsp", json);
        SlotFileUpdater.writeFile(this, "opr_pks_dsp_old", json);
        tipeDisplay = master.optString("id_tipedisplay");
        load();
    }

    private void load() {
        rows.clear();
        List<String> labels = new ArrayList<>();
        JSONObject file = SlotFileUpdater.readJsonFile(this, "opr_pks_dsp");
        JSONArray master = file == null || file.optJSONObject("message") == null ? null
                : file.optJSONObject("message").optJSONArray("master");
        for (int i = 0; master != null && i < master.length(); i++) {
            JSONObject type = master.optJSONObject(i);
            if (type == null) {
                continue;
            }
            if ("101".equals(tipeDisplay)) {
                headerText.setText("Pilih Tipe Display");
                if ("false".equals(type.optString("mb_pilih"))) {
                    rows.add(type);
                    labels.add(type.optString("nm_tipedisplay") + " - " + type.optString("nm_size"));
                }
            } else if (type.optString("id_tipedisplay").equals(tipeDisplay)) {
                headerText.setText(type.optString("nm_tipedisplay") + " - " + type.optString("nm_size"));
                JSONArray slots = type.optJSONArray("slot");
                for (int k = 0; slots != null && k < slots.length(); k++) {
                    JSONObject slot = slots.optJSONObject(k);
                    if (slot != null) {
                        rows.add(slot);
                        String program = slot.optString("mb_nm_program", "-");
                        labels.add(slot.optString("nm_slotdisplay") + " : " + ("-".equals(program) || program.isEmpty() ? "Pilih Program" : program));
                    }
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }
}
