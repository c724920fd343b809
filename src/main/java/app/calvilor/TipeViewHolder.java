/*
 * Binds one display-type row of a RecyclerView and routes its taps to a detail screen. The adapter
 * sends id 101 rows to bindTipe, which shows only an add panel, and others to bindProgramRow,
 * which shows the type, size and a numbered list of selected slots with edit and delete icons.
 * Taps act only in FORM mode: adding counts unselected master entries in the stored opr_pks_dsp
 * JSON, editing asks for confirmation, and deleting rewrites that JSON through SlotFileUpdater,
 * each then opening the detail screen. Listeners are set on every bind, so a recycled row reacts
 * for its current item.
 */
package app.calvilor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.misi.JsonFileHelper;
import app.slotupdate.SlotFileUpdater;
import lpi.myboss.Opr.Pks.Dsp.PksDspDetil;
import lpi.myboss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipeViewHolder extends RecyclerView.ViewHolder {
    private View itemView;
    /**
     * The context of the inflated row view, used to build dialogs, start the detail activity and
     * read and write the stored JSON files.
     */
    private Context context;

    public TipeViewHolder(View v, Context c) {
        super(v);
        this.itemView = v;
        this.context = c;
    }

    /**
     * Reads the stored opr_pks_dsp JSON, counts master entries not yet chosen and opens the detail
     * screen for a new item with id 101 and that count. A file without message.master logs the
     * error and returns without opening anything.
     */
    private void openAddTipe()
    {
        JSONObject mObject = SlotFileUpdater.readJsonFile(context, "opr_pks_dsp");
        JSONArray mArray;
        // Stays 0 when the master array is empty, and 0 is then what the detail screen receives.
        int dataCount = 0;

        try {
            mArray = mObject.getJSONObject("message").getJSONArray("master");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // count the display types that are not selected yet
        for (int i = 0; i < mArray.length(); i++) {
            // Each entry must carry all six keys read here; getString throws on a missing one, the
            // catch below swallows it, and that entry is left out of the count.
            try {
                JSONObject jsonObject = mArray.getJSONObject(i);
                String id = jsonObject.getString("id_tipedisplay");
                String n = jsonObject.getString("nm_tipedisplay");
                String mb_pilih = jsonObject.getString("mb_pilih");
                String id_size = jsonObject.getString("id_size");
                String nm_size = jsonObject.getString("nm_size");
                String slot = jsonObject.getString("slot");

                // Only the exact text false counts: with three entries marked false, true, false,
                // dataCount ends at 2 and the extra carries the string 2.
                if(mb_pilih.equals("false")){
                    dataCount++;
                }
            } catch (Exception e) {
            }
        }

        String dataS = String.valueOf(dataCount);
        Log.d("DATA_S",dataS);
        // The detail screen receives the fixed id 101 and the count as a string, unlike the edit
        // path, which sends the row's own id and 1.
        Intent intent = new Intent(context, PksDspDetil.class);
        intent.putExtra("id_tipedisplay", "101");
        intent.putExtra("data_size_data", dataS);
        context.startActivity(intent);
    }

    /**
     * Shows an id 101 row as an add panel only. The panel's visibility follows enabled, and both
     * the panel and its button open the add flow in FORM mode.
     */
    public void bindTipe(final String mode, final String tipeId, final String tipeMd, final String size, final String slotId, final  String sizeName, final String slotData, final String enabled) {

        final LinearLayout tvL = (LinearLayout) this.itemView.findViewById(R.id.layout_tipe);
        final LinearLayout tvT = (LinearLayout) this.itemView.findViewById(R.id.layout_tambah);

        final TextView tvTe = (TextView) this.itemView.findViewById(R.id.id_tipedisplay);
        final TextView tvTd = (TextView) this.itemView.findViewById(R.id.nm_tipedisplay);
        final TextView tvSx = (TextView) this.itemView.findViewById(R.id.nm_size);
        final TextView tvSt = (TextView) this.itemView.findViewById(R.id.tv_slot);
        final TextView tvTmbh = (TextView) this.itemView.findViewById(R.id.btn_tambah);

        // The detail layout is hidden for this row; the add panel stays hidden only when enabled
        // is exactly 0, and a null enabled throws, which the adapter's catch logs.
        tvL.setVisibility(View.GONE);
        if(enabled.equals("0"))
            tvT.setVisibility(View.GONE);
        else
            tvT.setVisibility(View.VISIBLE);
        // Set on every bind because rows are recycled; each listener captures this call's final
        // parameters.
        tvT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any mode other than FORM makes the tap do nothing.
                if(mode.equals("FORM")) {
                    // The adapter calls this method only for id 101, so from there taps reach
                    // openAddTipe; the dialog branch serves any other id.
                    if (tipeId.equals("101")) {
                        openAddTipe();
                    } else {
                        // The detail screen opens only after YA; TIDAK just closes the dialog.
                        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setTitle("Informasi");
                        alertDialog.setMessage("Anda yakin merubah data?");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YA",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(context, PksDspDetil.class);
                                        intent.putExtra("id_tipedisplay", tipeId);
                                        intent.putExtra("data_size_data", "1");
                                        // Every confirmed edit sends 1 as the count, whatever the
                                        // row holds.
                                        context.startActivity(intent);
                                    }
                                });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "TIDAK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                }
            }
        });

        // The add button repeats the panel's handler, so a tap on either leads to the same screen.
        tvTmbh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mode.equals("FORM")) {
                    if (tipeId.equals("101")) {
                        openAddTipe();
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setTitle("Informasi");
                        alertDialog.setMessage("Anda yakin merubah data?");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YA",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(context, PksDspDetil.class);
                                        intent.putExtra("id_tipedisplay", tipeId);
                                        intent.putExtra("data_size_data", "1");
                                        context.startActivity(intent);
                                    }
                                });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "TIDAK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Shows a regular row: id, type name, size name and the selected slots from slotData, with
     * edit and delete icons, or switches to the add panel when tipeId is 101.
     */
    public void bindProgramRow(final String mode, final String tipeId, final String tipeMd, final String size, final String slot, final  String sizeName, final String slotData, final String enabled) {
        final LinearLayout tvL = (LinearLayout) this.itemView.findViewById(R.id.layout_tipe);
        final LinearLayout tvT = (LinearLayout) this.itemView.findViewById(R.id.layout_tambah);

        final TextView tvTe = (TextView) this.itemView.findViewById(R.id.id_tipedisplay);
        final TextView tvTd = (TextView) this.itemView.findViewById(R.id.nm_tipedisplay);
        final TextView tvSx = (TextView) this.itemView.findViewById(R.id.nm_size);
        final TextView tvSt = (TextView) this.itemView.findViewById(R.id.tv_slot);

        final ImageView imgEdit = (ImageView) this.itemView.findViewById(R.id.img_edit);
        final ImageView imgDelete = (ImageView) this.itemView.findViewById(R.id.img_delete);

        // Icon visibility is set on every bind so a recycled row never keeps icons from an item
        // with a different enabled value.
        if(enabled.equals("0")){
            imgEdit.setVisibility(View.GONE);
            imgDelete.setVisibility(View.GONE);
        } else {
            imgEdit.setVisibility(View.VISIBLE);
            imgDelete.setVisibility(View.VISIBLE);
        }
        // Default layout for a regular row; both branches below set the two layouts again for
        // their own case.
        tvT.setVisibility(View.GONE);
        tvL.setVisibility(View.VISIBLE);

        // For id 101 only the id text is written and the add panel is shown, with the same
        // listener on the panel and its button.
        if(tipeId.equals("101")){
            tvTe.setText(tipeId);
            tvL.setVisibility(View.GONE);
            tvT.setVisibility(View.VISIBLE);
            View.OnClickListener addClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The enabled flag is checked again at tap time because the panel itself is
                    // shown regardless of it here.
                    if(enabled.equals("0")){
                        Log.d("PROGRAM_MANUAL","TIDAK BISA PILIH PROGRAM");
                    } else if(mode.equals("FORM")) {
                        openAddTipe();
                    }
                }
            };
            tvT.setOnClickListener(addClick);
            this.itemView.findViewById(R.id.btn_tambah).setOnClickListener(addClick);
        } else {
            tvL.setVisibility(View.VISIBLE);
            tvT.setVisibility(View.GONE);

            tvTe.setText(tipeId);
            tvTd.setText(tipeMd);
            tvSx.setText(sizeName);

            // slotData must be a JSON array text; if it does not parse, the catch below logs it
            // and the slot view keeps the text from the row's previous bind.
            try {
                Log.d("DATA_SLOT",slotData);
                JSONArray jsonArray = new JSONArray(slotData);
                int r = 0;
                String stringP = "";
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // only selected slots are listed
                        String s_stus = jsonObject.getString("mb_pilih");
                        // Read before the selection test, so a selected entry lacking the
                        // per-period key throws and is left out of the list.
                        String s_perpriode = jsonObject.getString("mb_value_perpriode");
                        if(s_stus.equals("true")) {
                            Log.d("DATA_SLOT", s_stus);
                            // r counts only selected entries, so numbering stays 1, 2, 3 even when
                            // unselected ones sit between them.
                            r += 1;
                            String s_idslot = jsonObject.getString("id_slotdisplay");
                            String s_nmpgrm = jsonObject.getString("mb_nm_program");
                            stringP += r + ". " + s_idslot + " : " + s_nmpgrm + "\n";
                            String s_idpgrm = jsonObject.getString("mb_id_program");
                            String prg = i + "";
                        }
                    } catch (Exception e) {

                    }
                }
                Log.d("DATA_SLOT", stringP);
                // The list text is written only after the loop; with no selected entries the view
                // is cleared to an empty string.
                tvSt.setText(stringP);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Applied after the enabled check, so HISTORY hides the icons even for enabled rows.
        if(mode.equals("HISTORY")){
            imgEdit.setVisibility(View.GONE);
            imgDelete.setVisibility(View.GONE);
        }

        // Tapping the row body does nothing when enabled is 0 or outside FORM mode; otherwise id
        // 101 opens the add flow and any other id asks for confirmation, naming the type, before
        // the detail screen opens with 1.
        tvL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(enabled.equals("0")){
                    Log.d("PROGRAM_MANUAL","TIDAK BISA PILIH PROGRAM");
                } else{
                    if(mode.equals("FORM")) {
                        if (tipeId.equals("101")) {
                            openAddTipe();
                        } else {
                            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                            alertDialog.setTitle("Informasi");
                            alertDialog.setMessage("Anda yakin akan merubah program " + tipeMd + "?");
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YA",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(context, PksDspDetil.class);
                                            intent.putExtra("id_tipedisplay", tipeId);
                                            intent.putExtra("data_size_data", "1");
                                            context.startActivity(intent);
                                        }
                                    });
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "TIDAK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }
                    }
                }
            }
        });

        // The edit icon behaves like the row body and differs only in the dialog title and
        // wording.
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(enabled.equals("0")){
                    Log.d("PROGRAM_MANUAL","TIDAK BISA PILIH PROGRAM");
                } else{
                    if(mode.equals("FORM")) {
                        if (tipeId.equals("101")) {
                            openAddTipe();
                        } else {
                            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                            alertDialog.setTitle("Ubah Program");
                            alertDialog.setMessage("Anda yakin akan mengubah program " + tipeMd + "?");
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YA",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(context, PksDspDetil.class);
                                            intent.putExtra("id_tipedisplay", tipeId);
                                            intent.putExtra("data_size_data", "1");
                                            context.startActivity(intent);
                                        }
                                    });
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "TIDAK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }
                    }
                }
            }
        });

        // Delete acts only for ids other than 101 in FORM mode with enabled not 0, and only after
        // YA.
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(enabled.equals("0")){
                    Log.d("PROGRAM_MANUAL","TIDAK BISA PILIH PROGRAM");
                } else{
                    if(mode.equals("FORM")) {
                        if (!tipeId.equals("101")) {
                            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                            alertDialog.setTitle("Hapus Program");
                            alertDialog.setMessage("Anda yakin akan menghapus program " + tipeMd + "?");
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YA",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The current stored JSON is read just before the
                                            // change so the reset works on the latest saved state.
                                            JSONObject jsonObject = JsonFileHelper.readJsonFile(context, "opr_pks_dsp");

                                            try {
                                                // The first element of the returned array is taken
                                                // as the new file text and saved under the same
                                                // name.
                                                String msg = SlotFileUpdater.resetMasterByType(context, jsonObject, tipeId)[0];
                                                Log.d("PKSDSPDIALOG", "Delete saveProgramReset "+tipeId);
                                                SlotFileUpdater.writeFile(context, "opr_pks_dsp", msg);
                                                // Read again after the write so the deselection step
                                                // starts from the reset data, not the earlier copy.
                                                JSONObject jsonObject2 = JsonFileHelper.readJsonFile(context, "opr_pks_dsp");

                                                try {
                                                    String msg_list = SlotFileUpdater.deselectProgramsByType(context, jsonObject2, tipeId)[0];
                                                    Log.d("PKSDSPDIALOG", "UPDATE saveDataProgramResetList");
                                                    SlotFileUpdater.writeFile(context, "opr_pks_dsp", msg_list);
                                                    // Both stored copies receive the same deselected
                                                    // text.
                                                    SlotFileUpdater.writeFile(context, "opr_pks_dsp_old", msg_list);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                // Reached even when the deselection step fails,
                                                // since its own catch absorbs the error; a failure
                                                // in the reset step skips the navigation.
                                                dialog.dismiss();
                                                Intent intent = new Intent(context, PksDspDetil.class);
                                                intent.putExtra("id_tipedisplay", tipeId);
                                                // Unlike the add and edit paths, the extra carries
                                                // the text DELETE rather than a count.
                                                intent.putExtra("data_size_data", "DELETE");
                                                context.startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "TIDAK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }
                    }
                }
            }
        });
    }
}
