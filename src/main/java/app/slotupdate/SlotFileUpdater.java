/*
 * Loads a JSON document from the app's private storage, edits it in place and writes text back to
 * a private file. The edit methods work on two arrays under the top-level "message" object:
 * "master", whose display-type entries each hold a "slot" array, and "program", a flat list tagged
 * with id_tipedisplay. Entries are matched by comparing string ids, and flags are stored as the
 * strings "true" and "false" rather than JSON booleans. Each edit changes the JSONObject it is
 * given and returns a String array whose first element is the whole edited document as text,
 * followed by echoed keys. The edits need a non-null object such as a successful readJsonFile
 * result, and writeFile can persist that first element.
 */
package app.slotupdate;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state; every method is static, so repeated edits on the same JSONObject add up until
 * its text is written out.
 */
public class SlotFileUpdater {

    /**
     * Returns null, rather than throwing, when the file can't be opened or read or its text
     * doesn't parse as a JSON object; the stack trace is printed in both cases.
     */
    public static JSONObject readJsonFile(Context context, String namaFile) {
        // Stays null unless the whole file was read and parsed.
        JSONObject jsonObject = null;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader bufferedReader = null;
        try {
            fis = context.openFileInput(namaFile);
            // No charset is given, so bytes are decoded with the platform default.
            isr = new InputStreamReader(fis);
            bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line terminators and lines are joined with nothing between them,
            // which keeps the JSON structure because whitespace between tokens is optional.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            jsonObject = new JSONObject(sb.toString());
            bufferedReader.close();
            isr.close();
            fis.close();
        } catch (IOException e) {
            // Only streams that were actually opened are closed, each in its own try so that one
            // failing close does not skip the rest.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            e.printStackTrace();
        } catch (JSONException e) {
            // Parsing runs only after all three streams exist, so bufferedReader is non-null here,
            // and closing it also closes the reader and stream it wraps.
            try {
                bufferedReader.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Write errors are printed and not passed back, so the caller can't tell whether the file was
     * saved.
     */
    public static void writeFile(Context context, String filename, String content) {
        FileOutputStream outputStream = null;
        try {
            // MODE_PRIVATE replaces any existing file of this name instead of appending to it, and
            // getBytes below encodes with the platform default charset.
            outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            outputStream.write(content.getBytes());
            outputStream.close();
        } catch (IOException e) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            e.printStackTrace();
        }
    }

    // Updates the program fields of the matching slot in the matching master entry
    public static String[] updateMasterSlot(
            Context context,
            JSONObject jsonObject,
            String keyTipeDisplay,
            String keySlotDisplay,
            String keyMbIdProgram,
            String mbNmProgram,
            String mbValuePerpriode,
            String keyMbPilih
    ) {


        // Only JSONException is caught at this level, so a null jsonObject ends in a
        // NullPointerException; a missing "message" or "master" just leaves the object unchanged.
        try {
            JSONArray masterArray = jsonObject.getJSONObject("message").getJSONArray("master");

            for (int i = 0; i < masterArray.length(); i++) {
                try {
                    JSONObject masterObj = masterArray.getJSONObject(i);
                    // Every master entry with this type is visited, so duplicate types are all
                    // updated; an entry without id_tipedisplay throws and is skipped by the catch
                    // below.
                    if (masterObj.getString("id_tipedisplay").equals(keyTipeDisplay)) {
                        Log.d("FILE_UPDATE", "id_tipedisplay.equals(keyTipeDisplay)");
                        JSONArray slotArray = masterObj.getJSONArray("slot");
                        for (int k = 0; k < slotArray.length(); k++) {
                            try {
                                // getString throws when a key is missing, and the catch then skips
                                // the slot, so a slot lacking any of these seven fields is never
                                // updated even when its id matches.
                                JSONObject slotObj = slotArray.getJSONObject(k);
                                String id_slotdisplay = slotObj.getString("id_slotdisplay");
                                String nm_slotdisplay = slotObj.getString("nm_slotdisplay");
                                String mb_show = slotObj.getString("mb_show");
                                String mb_pilih = slotObj.getString("mb_pilih");
                                String mb_id_program = slotObj.getString("mb_id_program");
                                String mb_nm_program = slotObj.getString("mb_nm_program");
                                String mb_value_perpriode = slotObj.getString("mb_value_perpriode");

                                if (id_slotdisplay.equals(keySlotDisplay)) {
                                    Log.d("FILE_UPDATE", "id_slotdisplay.equals(keySlotDisplay) " + id_slotdisplay + " " + keySlotDisplay);
                                    // Only these four fields change; for example, under the
                                    // matched type the slot with id_slotdisplay "3" takes the new
                                    // selection flag, program id, name and value while every other
                                    // slot keeps its own.
                                    slotObj.put("mb_pilih", keyMbPilih);
                                    slotObj.put("mb_id_program", keyMbIdProgram);
                                    slotObj.put("mb_nm_program", mbNmProgram);
                                    slotObj.put("mb_value_perpriode", mbValuePerpriode);
                                }
                            } catch (Exception ex) {

                            }
                        }
                    }
                } catch (Exception e) {

                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
        // Element 0 is the whole edited document serialized, and the rest echo the arguments in
        // order.
        String[] properties = {
                String.valueOf(jsonObject),
                keyTipeDisplay,
                keySlotDisplay,
                keyMbIdProgram,
                mbValuePerpriode
        };
        return properties;

    }


    /**
     * Sets mb_pilih to "true" on each entry of message.program whose type and program id both
     * match; keySlotDisplay and keyMbPilih take no part in the match and are only echoed in the
     * result.
     */
    public static String[] selectProgram(
            Context context,
            JSONObject jsonObject,
            String keyTipeDisplay,
            String keySlotDisplay,
            String keyMbIdProgram,
            String keyMbPilih

    ) {
        try {
            JSONArray masterArray = jsonObject.getJSONObject("message").getJSONArray("program");

            for (int i = 0; i < masterArray.length(); i++) {
                try {
                    JSONObject programObj = masterArray.getJSONObject(i);
                    String id_tipedisplay = programObj.getString("id_tipedisplay");
                    // An entry missing id_tipedisplay or id_program throws inside this try and is
                    // skipped, and so is left unchanged.
                    if (id_tipedisplay.equals(keyTipeDisplay)) {
                        Log.d("FILE_UPDATE", "id_tipedisplay.equals(keyTipeDisplay)");
                        String id_program = programObj.getString("id_program");
                        if (id_program.equals(keyMbIdProgram)) {
                            Log.d("FILE_UPDATE", "id_slotdisplay.equals(keySlotDisplay) " + id_program);
                            programObj.put("mb_pilih", "true");
                        }
                    }
                } catch (Exception e) {

                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
        String[] properties = {
                String.valueOf(jsonObject),
                keyTipeDisplay,
                keySlotDisplay,
                keyMbIdProgram,
                keyMbPilih
        };
        return properties;
    }

    /**
     * Mirrors selectProgram but stores "false"; the keyMbPilih echoed in the result is the
     * caller's value, not the one written.
     */
    public static String[] deselectProgram(
            Context context,
            JSONObject jsonObject,
            String keyTipeDisplay,
            String keySlotDisplay,
            String keyMbIdProgram,
            String keyMbPilih

    ) {
        try {
            JSONArray masterArray = jsonObject.getJSONObject("message").getJSONArray("program");

            for (int i = 0; i < masterArray.length(); i++) {
                try {
                    JSONObject programObj = masterArray.getJSONObject(i);
                    String id_tipedisplay = programObj.getString("id_tipedisplay");
                    if (id_tipedisplay.equals(keyTipeDisplay)) {
                        Log.d("FILE_UPDATE", "id_tipedisplay.equals(keyTipeDisplay)");
                        String id_program = programObj.getString("id_program");
                        // Every matching entry is cleared, so two program entries with the same
                        // type and id are both deselected.
                        if (id_program.equals(keyMbIdProgram)) {
                            Log.d("FILE_UPDATE", "id_slotdisplay.equals(keySlotDisplay) keySlotDisplay " + keySlotDisplay);
                            Log.d("FILE_UPDATE", "id_slotdisplay.equals(keySlotDisplay) keySlotDisplay " + keySlotDisplay);
                            programObj.put("mb_pilih", "false");
                        }
                    }
                } catch (Exception e) {

                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
        String[] properties = {
                String.valueOf(jsonObject),
                keyTipeDisplay,
                keySlotDisplay,
                keyMbIdProgram,
                keyMbPilih
        };
        return properties;
    }

    /**
     * Clears the selection and size of each master entry of this type and empties every one of its
     * slots, leaving the program list untouched.
     */
    public static String[] resetMasterByType(
            Context context,
            JSONObject jsonObject,
            String keyTipeDisplay
    ) {
        try {
            JSONArray masterArray = jsonObject.getJSONObject("message").getJSONArray("master");

            for (int i = 0; i < masterArray.length(); i++) {
                try {
                    JSONObject masterObj = masterArray.getJSONObject(i);
                    String id_tipedisplay = masterObj.getString("id_tipedisplay");
                    if (id_tipedisplay.equals(keyTipeDisplay)) {
                        Log.d("FILE_UPDATE", "id_tipedisplay.equals(keyTipeDisplay)");
                        // These master fields are set before the slot array is fetched, so a
                        // master without "slot" still loses its selection and size before the
                        // per-master catch swallows the error.
                        masterObj.put("mb_pilih", "false");
                        masterObj.put("id_size", "-");
                        masterObj.put("nm_size", "-");
                        JSONArray slotArray = masterObj.getJSONArray("slot");
                        for (int k = 0; k < slotArray.length(); k++) {
                            try {
                                JSONObject slotObj = slotArray.getJSONObject(k);
                                String id_slotdisplay = slotObj.getString("id_slotdisplay");
                                String nm_slotdisplay = slotObj.getString("nm_slotdisplay");
                                String mb_show = slotObj.getString("mb_show");
                                // As in updateMasterSlot, a slot missing any of these seven fields
                                // throws here and is left uncleared.
                                String mb_pilih = slotObj.getString("mb_pilih");
                                String mb_id_program = slotObj.getString("mb_id_program");
                                String mb_nm_program = slotObj.getString("mb_nm_program");
                                String mb_value_perpriode = slotObj.getString("mb_value_perpriode");
                                slotObj.put("mb_pilih", "false");
                                slotObj.put("mb_id_program", "");
                                slotObj.put("mb_nm_program", "");
                                // A cleared slot gets "0" as its value but empty strings for the
                                // program id and name.
                                slotObj.put("mb_value_perpriode", "0");
                            } catch (Exception ex) {

                            }
                        }
                    }
                } catch (Exception e) {

                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }

        String[] properties = {
                String.valueOf(jsonObject),
                keyTipeDisplay
        };
        return properties;
    }

    /**
     * Stores "false" on every program entry of the type regardless of its id; this covers the
     * program side that resetMasterByType leaves alone.
     */
    public static String[] deselectProgramsByType(
            Context context,
            JSONObject jsonObject,
            String keyTipeDisplay
    ) {
        try {
            JSONArray masterArray = jsonObject.getJSONObject("message").getJSONArray("program");

            for (int i = 0; i < masterArray.length(); i++) {
                try {
                    JSONObject programObj = masterArray.getJSONObject(i);
                    String id_tipedisplay = programObj.getString("id_tipedisplay");
                    // Entries of other types, or lacking id_tipedisplay, are left as they were.
                    if (id_tipedisplay.equals(keyTipeDisplay)) {
                        Log.d("FILE_UPDATE", "id_tipedisplay.equals(keyTipeDisplay)");
                        programObj.put("mb_pilih", "false");
                    }
                } catch (Exception e) {

                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
        String[] properties = {
                String.valueOf(jsonObject),
                keyTipeDisplay
        };
        return properties;
    }

    // Slots before the given index are kept; later ones are cleared and their programs deselected
    public static String[] resetSlotsFromIndex(
            Context context,
            JSONObject jsonObject,
            String keyIndexAwalReset,
            String keyTipeDisplay
    ) {
        // Parsed outside any try, so a non-numeric index throws NumberFormatException to the
        // caller before anything is changed.
        int indexAwal = Integer.parseInt(keyIndexAwalReset);

        try {
            JSONArray masterArray = jsonObject.getJSONObject("message").getJSONArray("master");

            for (int i = 0; i < masterArray.length(); i++) {
                try {
                    JSONObject masterObj = masterArray.getJSONObject(i);
                    String id_tipedisplay = masterObj.getString("id_tipedisplay");
                    if (id_tipedisplay.equals(keyTipeDisplay)) {
                        Log.d("FILE_UPDATE", "id_tipedisplay.equals(keyTipeDisplay)");
                        JSONArray slotArray = masterObj.getJSONArray("slot");
                        // k is the slot's position in the array, not its id: with an index of 2
                        // and five slots, positions 0 and 1 are kept and 2, 3 and 4 are cleared; a
                        // negative index clears all and one at or past the length clears none.
                        for (int k = 0; k < slotArray.length(); k++) {
                            try {
                                JSONObject slotObj = slotArray.getJSONObject(k);
                                String id_slotdisplay = slotObj.getString("id_slotdisplay");
                                String nm_slotdisplay = slotObj.getString("nm_slotdisplay");
                                String mb_show = slotObj.getString("mb_show");
                                String mb_pilih = slotObj.getString("mb_pilih");
                                // The old program id is captured here before the slot is cleared
                                // below, so the program search still finds the program the slot
                                // held.
                                String mb_id_program = slotObj.getString("mb_id_program");
                                String mb_nm_program = slotObj.getString("mb_nm_program");
                                String mb_value_perpriode = slotObj.getString("mb_value_perpriode");
                                // A kept slot only logs; neither the slot nor any program entry is
                                // touched.
                                if (k < indexAwal) {
                                    Log.d("RESETV2", "SKIP " + id_slotdisplay);
                                } else {
                                    slotObj.put("mb_pilih", "false");
                                    slotObj.put("mb_id_program", "");
                                    slotObj.put("mb_nm_program", "");
                                    slotObj.put("mb_value_perpriode", "0");
                                    try {
                                        // The program array is searched again for each cleared
                                        // slot, so the work grows with the number of slots times
                                        // the number of programs.
                                        JSONArray masterProgram = jsonObject.getJSONObject("message").getJSONArray("program");
                                        for (int j = 0; j < masterProgram.length(); j++) {
                                            try {
                                                JSONObject programObj = masterProgram.getJSONObject(j);
                                                String id_program = programObj.getString("id_program");
                                                String id_tipedisplay_m = programObj.getString("id_tipedisplay");
                                                if (id_tipedisplay_m.equals(keyTipeDisplay)) {
                                                    Log.d("FILE_UPDATE", "id_tipedisplay.equals(keyTipeDisplay)");
                                                    // Only programs of the same type with the old id are
                                                    // deselected; a slot whose id was "" affects only
                                                    // programs whose own id is also "".
                                                    if (mb_id_program.equals(id_program)) {
                                                        // A program shared by a kept slot is still
                                                        // deselected if a cleared slot also held it, since
                                                        // kept slots are not consulted here.
                                                        programObj.put("mb_pilih", "false");
                                                    }
                                                }
                                            } catch (Exception ex) {

                                            }
                                        }


                                    } catch (JSONException e) {

                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception ex) {

                            }

                        }
                    }
                } catch (Exception e) {

                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }

        String[] properties = {
                String.valueOf(jsonObject),
                keyTipeDisplay
        };
        return properties;
    }

    /**
     * Sets the selection flag and size id and name on each master entry of the type, without
     * touching its slots or the program list.
     */
    public static String[] updateMasterSize(
            Context context,
            JSONObject jsonObject,
            String keyTipeDisplay,
            String mb_pilih,
            String keyIdSize,
            String keyNmSize
    ) {


        try {
            JSONArray masterArray = jsonObject.getJSONObject("message").getJSONArray("master");

            for (int i = 0; i < masterArray.length(); i++) {
                try {
                    JSONObject masterObj = masterArray.getJSONObject(i);
                    String id_tipedisplay = masterObj.getString("id_tipedisplay");
                    if (id_tipedisplay.equals(keyTipeDisplay)) {
                        // The flag is stored as given, so callers that check for "true" or "false"
                        // must pass exactly those strings.
                        masterObj.put("mb_pilih", mb_pilih);
                        masterObj.put("id_size", keyIdSize);
                        masterObj.put("nm_size", keyNmSize);
                    }
                } catch (Exception ex) {
                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }
        // Only the serialized document and the type are returned, not the size values that were
        // written.
        String[] properties = {
                String.valueOf(jsonObject),
                keyTipeDisplay
        };
        return properties;
    }


}
