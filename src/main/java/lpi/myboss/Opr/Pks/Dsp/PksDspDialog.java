/*
 * Builds one selectable list, picked by the tipe_data extra, and saves the user's choice. A PKS
 * click runs saveProgram, then saveProgramList, then saveProgramListAndFinish. Each step re-reads
 * the "opr_pks_dsp" JSON file, applies one SlotFileUpdater change and writes the file back before
 * calling the next. A package choice is first confirmed in an AlertDialog and checked with the
 * server by submitPaketSelection. On "OK", loadPaketItems feeds each package item through
 * saveDisplayItem into that same chain. The paketItem and paketCount fields decide which pass
 * finishes the activity. The reset row instead copies "opr_pks_dsp_raw" over the working file.
 */
package lpi.myboss.Opr.Pks.Dsp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.misi.JsonFileHelper;
import app.network.TpRequest;
import app.calvilor.Program;
import app.calvilor.ProgramAdapter;
import app.slotupdate.SlotFileUpdater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

/**
 * Dialog-style list whose mode comes from the "tipe_data" extra. PKS lists programs for one
 * display type. SOLRILIN_BUNDLE lists wholesalers parsed from the "id_program" extra. PAKET_PROGRAM
 * lists packages for one region. Choices are saved in the "opr_pks_dsp" JSON file and the
 * "DspPksData" preferences.
 */
public class PksDspDialog extends Activity {
    ListView listView;
    ProgramAdapter adapter;
    TextView headerText;
    /**
     * Shared by all three loaders. It is cleared before a reload only when an adapter already
     * exists; on the first load it is still empty.
     */
    List<Program> items = new ArrayList<Program>();
    /**
     * Filled from intent extras in onCreate. getStringExtra returns null for any extra that is
     * absent.
     */
    String tipeData, tipeDisplay, slotDisplay, programData, region;
    MerchantHelper helper;
    Dialog loadingDialog;
    /**
     * Written by loadPaketItems and read by saveProgramListAndFinish. paketItem is the index of
     * the package item being saved and paketCount is the package's item count.
     */
    int paketItem, paketCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.pks_dsp_program_dialog);
        helper = new MerchantHelper(PksDspDialog.this);
        tipeData = getIntent().getStringExtra("tipe_data");
        tipeDisplay = getIntent().getStringExtra("id_tipedisplay");
        slotDisplay = getIntent().getStringExtra("id_slotdisplay");
        programData = getIntent().getStringExtra("id_program");
        try {
            region = getIntent().getStringExtra("region");
        } catch(Exception e){
            region = "-";
        }
        Log.d("DIALOG_DATA", programData);

        headerText = (TextView) findViewById(R.id.tv_header);
        listView = (ListView) findViewById(R.id.list_program);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
                // Values are read back from the clicked row's text views, which ProgramAdapter
                // fills from the Program fields set by the loaders.
                if (tipeData.equals("PKS")) {
                    String id_program = ((TextView) view.findViewById(R.id.tv_id_program)).getText().toString();
                    String nama_program = ((TextView) view.findViewById(R.id.tv_nama_program)).getText().toString();
                    String value_perpriode = ((TextView) view.findViewById(R.id.value_perpriode)).getText().toString();
                    String in_id_tipedisplay = ((TextView) view.findViewById(R.id.id_tipedisplay)).getText().toString();
                    // "Kosong" is the id of the placeholder row loadProgramList adds when nothing
                    // matches, so clicking it just closes the screen.
                    if (!id_program.equals("Kosong")) saveProgram(tipeDisplay, slotDisplay, id_program, nama_program, value_perpriode);
                    else finish();
                } else if (tipeData.equals("SOLRILIN_BUNDLE")) {
                    String id_program = ((TextView) view.findViewById(R.id.tv_id_program)).getText().toString();
                    String nama_program = ((TextView) view.findViewById(R.id.tv_nama_program)).getText().toString();
                    String value_perpriode = ((TextView) view.findViewById(R.id.value_perpriode)).getText().toString();
                    String in_id_tipedisplay = ((TextView) view.findViewById(R.id.id_tipedisplay)).getText().toString();
                    // The SOLRILIN_ID saved here is read later by submitPaketSelection as
                    // gpWholesalerId, defaulting to "-" when none has been chosen.
                    SharedPreferences.Editor editor = getSharedPreferences("DspPksData", MODE_PRIVATE).edit();
                    editor.putBoolean("SOLRILIN_DATA", true);
                    editor.putString("SOLRILIN_ID", id_program);
                    editor.putString("SOLRILIN_NAME", nama_program);
                    // In loadSolrilinList this row's tipe id holds region_id.
                    editor.putString("SOLRILIN_REGION", in_id_tipedisplay);
                    editor.commit();
                    finish();
                } else if (tipeData.equals("PAKET_PROGRAM")) {
                    // In package mode, loadPaketList puts nama_paket in the id view, area_paket in
                    // the name view, and id_paket (or "RESET") in the period view. The package
                    // description goes in the tipe view and kode_bundle in the additional data
                    // view.
                    final String id_paket = ((TextView) view.findViewById(R.id.tv_id_program)).getText().toString();
                    final String nama_paket = ((TextView) view.findViewById(R.id.tv_nama_program)).getText().toString();
                    final String id_paket_area = ((TextView) view.findViewById(R.id.value_perpriode)).getText().toString();
                    final String in_id_tipedisplay = ((TextView) view.findViewById(R.id.id_tipedisplay)).getText().toString();
                    final String gp_pg_bundle_id = ((TextView) view.findViewById(R.id.additional_data)).getText().toString();
                    AlertDialog alertDialog;
                    // "RESET" is the period value of the reset row, which loadPaketList always
                    // puts first.
                    if(id_paket_area.equals("RESET")){
                        alertDialog = new AlertDialog.Builder(PksDspDialog.this).create();
                        alertDialog.setMessage("Anda yakin akan mengosongkan paket yang telah di pilih sebelumnya?");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YA",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences.Editor editor = getSharedPreferences("DspPksData", MODE_PRIVATE).edit();
                                        // For the reset row the tipe text is "Pilih Paket", so
                                        // PAKET_NAME becomes that text and the bundle id is set
                                        // back to "-". resetPaketSelection then restores the file
                                        // and closes the screen.
                                        editor.putBoolean("PAKET_DATA", true);
                                        editor.putString("PAKET_NAME", in_id_tipedisplay);
                                        editor.putString("SOLRILIN_ID_BUNDLE", "-");
                                        editor.commit();
                                        resetPaketSelection();
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "TIDAK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    } else {
                        alertDialog = new AlertDialog.Builder(PksDspDialog.this).create();
                        alertDialog.setMessage(in_id_tipedisplay + "\nPilih paket ini?");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YA",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // id_paket_area holds the JSON id_paket, which
                                        // loadPaketItems uses to find the package's items.
                                        submitPaketSelection(id_paket, nama_paket, id_paket_area, gp_pg_bundle_id);
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "TIDAK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }

                    // The same dialog variable serves both branches. Nothing is saved until the
                    // positive button is tapped.
                    alertDialog.show();
                }
            }
        });

        // Any other tipe_data value leaves the list empty and the header unchanged.
        if (tipeData.equals("PKS")) {
            headerText.setText("Pilih Program");
            loadProgramList();
        } else if (tipeData.equals("SOLRILIN_BUNDLE")) {
            headerText.setText("Pilih Solrilin");
            loadSolrilinList();
        } else if (tipeData.equals("PAKET_PROGRAM")) {
            headerText.setText("Pilih Paket");
            loadPaketList();
        }
    }

    private void loadProgramList() {
        if (adapter != null) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
        // Reads the file and expects an object shaped {"message":{"program":[...]}}. A missing
        // "message" or "program" key lands in the outer JSONException catch, and no adapter is
        // set.
        JSONObject data = SlotFileUpdater.readJsonFile(this, "opr_pks_dsp");
        try {
            JSONArray program = data.getJSONObject("message").getJSONArray("program");
            for (int i = 0; i < program.length(); i++) {
                // Per-node try: an entry missing any of the five keys is skipped without logging.
                try {
                    JSONObject node = program.getJSONObject(i);
                    String id = node.getString("id_program");
                    String name = node.getString("nm_program");
                    String value_perperiode = node.getString("value_perpriode");
                    String id_tipedisplay = node.getString("id_tipedisplay");
                    String mb_pilih = node.getString("mb_pilih");
                    Program prog;
                    // Keeps only programs of the requested display type that are not yet chosen,
                    // compared as strings. For example, with tipeDisplay "3", an entry whose
                    // id_tipedisplay is "3" and mb_pilih is "true" is left out.
                    if (id_tipedisplay.equals(tipeDisplay) && mb_pilih.equals("false")) {
                        prog = new Program();
                        prog.setProgramId(id);
                        prog.setProgramName(name);
                        prog.setPeriodValue(value_perperiode);
                        prog.setTipeId(id_tipedisplay);
                        prog.setAdditionalData("-");
                        items.add(prog);
                    }
                } catch (Exception ex) {
                }
            }
            try {
                // With no match, a single "Kosong" row is shown so the list is never empty.
                if(items.isEmpty()) {
                    Program add = new Program();
                    add.setProgramId("Kosong");
                    add.setProgramName("Program Tidak Tersedia");
                    add.setPeriodValue("0");
                    add.setTipeId("0");
                    add.setAdditionalData("-");
                    items.add(add);
                }
            } catch (Exception ex) {
            }
            // A new adapter is built on every load rather than reusing the earlier one.
            adapter = new ProgramAdapter(this, items);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadPaketList() {
        if (adapter != null) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
        JSONObject data = SlotFileUpdater.readJsonFile(this, "opr_pks_dsp");
        try {
            JSONArray paket_program = data.getJSONObject("message").getJSONArray("paket_program");
            Program prog;
            // The reset row is always added, even if paket_program turns out empty.
            prog = new Program();
            prog.setProgramId("Reset");
            prog.setProgramName("Kosongkan Paket Terpilih");
            prog.setPeriodValue("RESET");
            prog.setTipeId("Pilih Paket");
            prog.setAdditionalData("-");
            items.add(prog);

            for (int i = 0; i < paket_program.length(); i++) {
                try {
                    JSONObject node = paket_program.getJSONObject(i);
                    String nama_paket = node.getString("nama_paket");
                    String area_paket = node.getString("area_paket");
                    String id_paket = node.getString("id_paket");
                    String gp_pg_bundle_id = node.getString("kode_bundle");
                    String pilih_paket = node.getString("pilih_paket");
                    // Entries named "Pilih Paket" are skipped and never shown.
                    if (nama_paket.equals("Pilih Paket")) {
                        Log.d("PAKET", "PILIH1");
                    } else {
                        Log.d("PAKET", "PILIH2");
                        String paket = "";
                        JSONArray daftar_paket = node.getJSONArray("paket");
                        // Builds a numbered product list. For programs A and B the text is "1.
                        // A\n2. B\n".
                        for (int i2 = 0; i2 < daftar_paket.length(); i2++) {
                            JSONObject node2 = daftar_paket.getJSONObject(i2);
                            String nm_program = node2.getString("nm_program");
                            Log.d("PAKET", "PILIH2 " + nm_program);
                            paket += (i2 + 1) + ". " + nm_program + "\n";
                        }

                        // Only the package whose id_paket equals the region extra is listed. With
                        // region "R1", an entry with id_paket "R2" is dropped even though its
                        // products were already read.
                        if(id_paket.equals(region)) {
                            prog = new Program();
                            prog.setProgramId(nama_paket);
                            prog.setProgramName(area_paket);
                            prog.setPeriodValue(id_paket);
                            // This text becomes the confirm dialog's message: name, area in
                            // brackets, then the numbered product list.
                            prog.setTipeId(nama_paket + "(" + area_paket + ")" + "\nProduct : " + "\n" + paket);
                            // kode_bundle travels with the row and is later sent as gpIdBundle.
                            prog.setAdditionalData(gp_pg_bundle_id);
                            items.add(prog);
                        }
                    }

                } catch (Exception ex) {
                    Log.d("PAKET", "Exception " + ex.toString());
                }
            }
            adapter = new ProgramAdapter(this, items);
            listView.setAdapter(adapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadSolrilinList() {
        if (adapter != null) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
        JSONArray response = null;
        try {
            // The id_program extra is parsed as a JSON array. If parsing fails, response stays
            // null, the loop's length call throws into the outer catch, and no adapter is set.
            response = new JSONArray(programData);
        } catch(Exception e){
            e.printStackTrace();
        }
        try {
            for (int i = 0; i < response.length(); i++) {
                try {
                    JSONObject node = response.getJSONObject(i);
                    // Each entry needs id, name and region_id; an entry missing any of them is
                    // skipped.
                    String id_solrilin = node.getString("id");
                    String kode_solrilin = node.getString("name");
                    String region_id = node.getString("region_id");
                    Program prog = new Program();
                    prog.setProgramId(id_solrilin);
                    prog.setProgramName(kode_solrilin);
                    prog.setPeriodValue("");
                    // region_id is placed in the tipe field, which the click handler saves as
                    // SOLRILIN_REGION.
                    prog.setTipeId(region_id);
                    prog.setAdditionalData("-");
                    items.add(prog);
                } catch (Exception ex) {
                }
            }
            adapter = new ProgramAdapter(this, items);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPaketItems(String in_paket_id) {
        JSONObject data = SlotFileUpdater.readJsonFile(this, "opr_pks_dsp");
        try {
            JSONArray paket_program = data.getJSONObject("message").getJSONArray("paket_program");
            for (int i = 0; i < paket_program.length(); i++) {
                try {
                    JSONObject node = paket_program.getJSONObject(i);
                    String nama_paket = node.getString("nama_paket");
                    String area_paket = node.getString("area_paket");
                    String id_paket = node.getString("id_paket");
                    String pilih_paket = node.getString("pilih_paket");
                    // Every package whose id_paket matches is processed, not only the first.
                    if (in_paket_id.equals(id_paket)) {
                        Log.d("PAKET", "id_paket");
                        JSONArray daftar_paket = node.getJSONArray("paket");
                        // paketCount is set before the loop, and paketItem is set before each
                        // save. This way the finish check reached inside saveDisplayItem compares
                        // against the current index.
                        paketCount = daftar_paket.length();
                        for (int i2 = 0; i2 < daftar_paket.length(); i2++) {
                            paketItem = i2;
                            JSONObject node2 = daftar_paket.getJSONObject(i2);
                            String id_slotdisplay = node2.getString("id_slot");
                            String id_size = node2.getString("id_size");
                            String name_size = node2.getString("nm_size");
                            String id_program = node2.getString("id_program");
                            String nama_program = node2.getString("nm_program");
                            String value_perpriode = node2.getString("value_perpriode");
                            String tipe_display = node2.getString("id_tipedisplay");
                            // Each call runs the whole save chain synchronously, re-reading the
                            // file the previous item wrote.
                            saveDisplayItem(tipe_display, id_slotdisplay, id_size, name_size, id_program, nama_program, value_perpriode);
                        }
                    }
                } catch (Exception ex) {
                    Log.d("PAKET", "Exception " + ex.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void submitPaketSelection(final String in_id_paket, final String in_nama_paket, final String in_paket_id, final String in_gp_pg_bundle_id) {
        SharedPreferences sharedPreferences = getSharedPreferences("DspPksData", MODE_PRIVATE);
        // Both preferences fall back to "-" when they have not been stored yet.
        final String GP_WHOLESALER_ID = sharedPreferences.getString("SOLRILIN_ID", "-");
        final String CUST_NO_MERCHANT = sharedPreferences.getString("CUST_NO_MERCHANT", "-");

        // The loading dialog stays up until one of the two callbacks hides it.
        showLoading();
        HashMap<String, String> hashMap = new HashMap<>();
        // custNo and the request's token argument come from the merchant values stored under "idm"
        // and "tn".
        hashMap.put("custNo", MerchantHelper.getMerchantData(this, "idm"));
        hashMap.put("custNoMerchant", CUST_NO_MERCHANT);
        hashMap.put("gpWholesalerId", GP_WHOLESALER_ID);
        hashMap.put("gpIdBundle", in_gp_pg_bundle_id);

        TpRequest.send(PksDspDialog.this, MerchantHelper.pksCheckPackageUrl,
                hashMap,  MerchantHelper.getMerchantData(this, "tn") ,  "NULL", new TpRequest.TpResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        hideLoading();
                        try {
                            String status = response.getString("status");
                            // Only "OK" saves the package and applies its items. "ERR" shows the
                            // server message, and any other status does nothing beyond hiding the
                            // loader.
                            if(status.equals("OK")){
                                SharedPreferences.Editor editor = getSharedPreferences("DspPksData", MODE_PRIVATE).edit();
                                editor.putBoolean("PAKET_DATA", true);
                                // PAKET_NAME joins the row's name and area, so "Gold" and "Jawa"
                                // become "Gold | Jawa".
                                editor.putString("PAKET_NAME", in_id_paket + " | " + in_nama_paket);
                                editor.putString("SOLRILIN_ID_BUNDLE", in_gp_pg_bundle_id);
                                editor.commit();
                                loadPaketItems(in_paket_id);
                            } else if(status.equals("ERR")){
                                try {
                                    String message = response.getString("message");
                                    helper.showDialog("Informasi", message);
                                } catch (Exception e){
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(JSONObject errorData) {
                        Log.d("FORM_PKS","errorData inquiry "+errorData.toString());
                        hideLoading();
                        try {
                            String status = errorData.getString("status");
                            // A non-"ERR" status shows a generic toast, while a body without
                            // "status" falls to the catch below and toasts its message, or an
                            // empty string.
                            if (status.equals("ERR")) {
                                try {
                                    String message = errorData.getString("message");
                                    helper.showDialog("Informasi", message);
                                } catch (Exception e){
                                }
                            } else {
                                Toast.makeText(PksDspDialog.this, "Error with code ###", Toast.LENGTH_LONG).show();
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(PksDspDialog.this.getApplicationContext(),
                                    errorData.optString("message"),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void saveProgram(String in_id_tipedisplay, String in_id_slotdisplay, String in_id_program, String in_nama_program, String in_value_perpriode) {
        String json_info;
        Log.d("SAVEPROGRAM", in_id_tipedisplay + " -- " + in_id_slotdisplay + " -- " + in_id_program + " -- " + in_nama_program + " -- " + in_value_perpriode);
        JSONObject file = JsonFileHelper.readJsonFile(this, "opr_pks_dsp");
        try {
            // Marks the slot in the master data with the chosen program and the "true" flag. Only
            // element 0 of the returned array, the updated JSON text, is used.
            String[] updateMaster = SlotFileUpdater.updateMasterSlot(this, file, in_id_tipedisplay, in_id_slotdisplay, in_id_program, in_nama_program, in_value_perpriode, "true");
            json_info = updateMaster[0];
            Log.d("PKSDSPDIALOG", "UPDATE saveDataProgram");
            SlotFileUpdater.writeFile(this, "opr_pks_dsp", json_info);
            // The next step re-reads the file just written, so each change builds on the previous
            // one.
            saveProgramList(in_id_tipedisplay, in_id_slotdisplay, in_id_program, in_value_perpriode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveProgramList(String in_id_tipedisplay, String in_id_slotdisplay, String in_id_program, String in_value_perpriode){
        String json_info;
        JSONObject file = JsonFileHelper.readJsonFile(this, "opr_pks_dsp");
        try {
            // selectProgram records the chosen program for this display type and slot, again
            // keeping only the JSON text it returns.
            String[] updateProgram = SlotFileUpdater.selectProgram(this, file, in_id_tipedisplay, in_id_slotdisplay, in_id_program, in_value_perpriode);
            json_info = updateProgram[0];
            Log.d("PKSDSPDIALOG", "UPDATE saveDataProgramList");
            SlotFileUpdater.writeFile(this, "opr_pks_dsp", json_info);
            saveProgramListAndFinish(in_id_tipedisplay, in_id_slotdisplay, in_id_program, in_value_perpriode);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void saveProgramListAndFinish(String in_id_tipedisplay, String in_id_slotdisplay, String in_id_program, String in_value_perpriode){
        String json_info;
        JSONObject file = JsonFileHelper.readJsonFile(this, "opr_pks_dsp");
        try {
            // This step passes programData, the id_program extra from the intent, rather than the
            // newly chosen in_id_program.
            String[] updateProgram = SlotFileUpdater.deselectProgram(this, file, in_id_tipedisplay, in_id_slotdisplay, programData, in_value_perpriode);
            json_info = updateProgram[0];
            Log.d("PKSDSPDIALOG", "UPDATE saveDataProgramList");
            SlotFileUpdater.writeFile(this, "opr_pks_dsp", json_info);
            // The same JSON is also written to "opr_pks_dsp_old", keeping both files in step after
            // each save.
            SlotFileUpdater.writeFile(this, "opr_pks_dsp_old", json_info);
            // For a package, finish only after its last item has been saved
            if(tipeData.equals("PAKET_PROGRAM")){
                int data_paket_item = paketItem;
                data_paket_item = data_paket_item + 1;
                Log.d("PKSDSPDIALOG", "Save Program");
                Log.d("PKSDSPDIALOG", "data_paket_jml " +paketCount+ " | data_paket_item " +paketItem+ " | data_paket_item+1 " + data_paket_item);
                if(paketCount == data_paket_item) {
                    finish();
                }
            } else
                finish();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void resetPaketSelection(){
        String json_info;
        // Copies the "opr_pks_dsp_raw" file over the working file as text, discarding every
        // selection saved in "opr_pks_dsp".
        JSONObject file = JsonFileHelper.readJsonFile(this, "opr_pks_dsp_raw");
        try {
            json_info = String.valueOf(file);
            Log.d("PKSDSPDIALOG", "UPDATE OLD TO NEW");
            SlotFileUpdater.writeFile(this, "opr_pks_dsp", json_info);
            finish();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void saveDisplayItem(String in_id_tipedisplay, String in_id_slotdisplay, String in_id_size, String in_name_size, String in_id_program, String in_nama_program, String in_value_perpriode) {
        String json_info;
        JSONObject file = JsonFileHelper.readJsonFile(this, "opr_pks_dsp");
        try {
            // Marks the display type's size as chosen, writes both files, then hands the program
            // fields to saveProgram to finish the item.
            String[] updateMaster = SlotFileUpdater.updateMasterSize(this, file, in_id_tipedisplay, "true", in_id_size, in_name_size);
            json_info = updateMaster[0];
            Log.d("PKSDSPDIALOG", "UPDATE");
            SlotFileUpdater.writeFile(this, "opr_pks_dsp", json_info);
            SlotFileUpdater.writeFile(this, "opr_pks_dsp_old", json_info);
            saveProgram(in_id_tipedisplay, in_id_slotdisplay, in_id_program, in_nama_program, in_value_perpriode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLoading() {
        try {
            // Any exception, for example a dialog that was never created, is swallowed.
            loadingDialog.dismiss();
        } catch (Exception e){}
    }

    private void showLoading() {
        View v = LayoutInflater.from(this).inflate(R.layout.start_loading, null);
        // A new dialog is created on each call and replaces the field. It cannot be cancelled by
        // Back or an outside touch, so only hideLoading closes it.
        loadingDialog = new Dialog(this, R.style.ThemeCustomDialog2);
        loadingDialog.setContentView(v);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }
}
