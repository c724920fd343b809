/*
 * Static helpers that keep a JSON questionnaire in app-private storage and rewrite its answer
 * state. readJsonFile loads a whole file into a JSONObject, and writeFile replaces a file's
 * content with a string. updateAnswers changes the question objects inside the JSONObject it is
 * given, in place, and records a "statusJawab" boolean in the "DataMisi" shared preferences as it
 * goes. It returns the updated document as text, in the form writeFile accepts, together with
 * details of the last dependent question it enabled. The methods share no fields, only the files
 * and preferences they touch.
 */
package app.misi;

import android.content.Context;
import android.content.SharedPreferences;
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
 * Holds no state and has only static members, so calls need no instance.
 */
public class JsonFileHelper {

    /**
     * Reads the named file from the app's private files directory and parses it as one JSON
     * object. It returns null when the file can't be opened or read, or when its text is not a
     * JSON object; failures are only printed, never thrown.
     */
    public static JSONObject readJsonFile(Context context, String nama_file){
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader bufferedReader = null;
        JSONObject jsonObject = null;
        try {
            // A missing file raises FileNotFoundException, which is an IOException, so it lands in
            // the first handler and the method returns null.
            fis = context.openFileInput(nama_file);
            isr = new InputStreamReader(fis);
            bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line terminators and the lines are joined with no separator, which
            // leaves JSON intact because raw newlines may appear only between tokens. For example,
            // the two lines "{\"a\":" and "1}" become "{\"a\":1}".
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            // An empty file yields "", which throws JSONException, so the result stays null.
            jsonObject = new JSONObject(sb.toString());
            bufferedReader.close();
            isr.close();
            fis.close();
        } catch (IOException e) {
            // Closes whichever of the three streams had been created before the I/O failure;
            // streams never opened are still null and are passed over.
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            if (isr != null)
                try {
                    isr.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            if (bufferedReader != null)
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            e.printStackTrace();
        } catch (JSONException e) {
            // Parsing runs only after the reader exists, so it is non-null on this path, and
            // closing a BufferedReader also closes the streams it wraps.
            try {
                bufferedReader.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();
        }
        // Null unless both reading and parsing succeeded.
        return jsonObject;
    }

    /**
     * Creates the named private file, or truncates it if it exists, and writes the string's bytes
     * in the platform default charset, which is UTF-8 on Android. I/O errors are printed, not
     * thrown, so the caller cannot tell whether the write succeeded.
     */
    public static void writeFile(Context context, String nama_file, String asset){
        FileOutputStream outputStream = null;
        try {
            outputStream= context.openFileOutput(nama_file, Context.MODE_PRIVATE);
            // Only IOException is caught, so a null asset throws NullPointerException out of this
            // method.
            outputStream.write(asset.getBytes());
            outputStream.close();
        } catch (
                IOException e) {
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            e.printStackTrace();
        }
    }

    /**
     * Stores answer and answerValue on the question whose "idp" equals keyString and marks it
     * answered. It then enables or disables other questions based on that question's "jenis",
     * "akhir" and the other entries' "kode_awal_pertanyaan" and "nilai_kondisi". Questions that
     * are not dependents and sit after keyCurrentQueue are reset, and key_orientasi "true" exempts
     * queue "11111" from that reset. The passed jsonObject is modified directly, and preferences
     * are committed synchronously on the calling thread each time a status changes.
     */
    public static String[] updateAnswers(Context context, JSONObject jsonObject, String keyCurrentQueue,String keyString, String answer, String answerValue, String key_orientasi){
        // These four stay "KOSONG" unless some entry is switched to status "1" by the dependent
        // scans below. Status "0" resets and the later-queue reset never assign them.
        String idp = "KOSONG", status_jawab="KOSONG", akhir="KOSONG", antrian1 = "KOSONG";
        // The question list is taken from the last "message" entry that has a "pertanyaan" array
        JSONArray arrMsg = null;
        try {
            JSONArray arrMessage = jsonObject.getJSONArray("message");
            if (arrMessage.length() != 0) {
                for (int i2 = 0; i2 < arrMessage.length(); i2++) {
                    JSONArray localarrMsg = null;
                    try {
                        // An entry without a "pertanyaan" array throws here; the error is printed
                        // and the loop moves on, so arrMsg keeps the last array found. With
                        // [{pertanyaan:A},{x:1},{pertanyaan:B}], arrMsg becomes B.
                        localarrMsg = arrMessage.getJSONObject(i2).getJSONArray("pertanyaan");
                        arrMsg = localarrMsg;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty question list skips all updates, so the result carries the unchanged document
        // and four "KOSONG" values.
        if(arrMsg.length()!=0){
            // Each entry has its own try. If any of the five getString reads below fails, for
            // example because "akhir" is missing, only that entry is skipped and the others are
            // still processed.
            for (int i = 0; i < arrMsg.length(); i++) {
                try{
                    JSONObject jsonObject1 = arrMsg.getJSONObject(i);
                    String s_antrian = jsonObject1.getString("antrian");
                    String s_idp = jsonObject1.getString("idp");
                    String s_jenis = jsonObject1.getString("jenis");
                    String s_akhir = jsonObject1.getString("akhir");
                    String s_kode_awal_pertanyaan = jsonObject1.getString("kode_awal_pertanyaan");
                    Log.d("FILE_UPDATE", s_antrian+" "+s_akhir);
                    // The answered entry gets the new values with status "1". Its "jenis" then
                    // decides which dependents, if any, are scanned. Types other than the four
                    // named below get only this own-entry update.
                    if(s_idp.equals(keyString)){
                        jsonObject1.put("jawaban",answer);
                        jsonObject1.put("jawab_value",answerValue);
                        jsonObject1.put("status_jawab","1");
                        // For these three types the scan covers every entry, including the
                        // answered one. Unlike the RadioButton branch, the given answer text plays
                        // no part here.
                        if(s_jenis.equals("CheckBox")||s_jenis.equals("TimePicker")||s_jenis.equals("QRCode")){
                            for(int l = 0; l<arrMsg.length();l++){
                                String s_idpLocal = null;
                                String s_kode_awal_pertanyaanLocal = null;
                                String s_nilai_kondisiLocal = null;
                                String s_antrianLocal = null;
                                try {
                                    JSONObject jsonObjectFlagLocal = arrMsg.getJSONObject(l);
                                    s_idpLocal = jsonObjectFlagLocal.getString("idp");
                                    s_kode_awal_pertanyaanLocal = jsonObjectFlagLocal.getString("kode_awal_pertanyaan");
                                    s_nilai_kondisiLocal = jsonObjectFlagLocal.getString("nilai_kondisi");
                                    s_antrianLocal = jsonObjectFlagLocal.getString("antrian");
                                    String s_akhirLocal = jsonObjectFlagLocal.getString("akhir");
                                    String s_status_jawabLocal = jsonObjectFlagLocal.getString("status_jawab");
                                    // This tests the answered question's own "akhir", not the
                                    // scanned entry's. When it is "true", only the entry with idp
                                    // "OPRKC1" is changed, and the kode_awal_pertanyaan checks are
                                    // never reached.
                                    if(s_akhir.equals("true")){
                                        Log.d("FILE_UPDATE",s_antrian+" in "+s_akhir);
                                        if(s_idpLocal.equals("OPRKC1")){
                                            Log.d("FILE_UPDATE", s_antrian+" exe "+s_akhir);
                                            jsonObjectFlagLocal.put("jawaban", "Belum Jawab");
                                            jsonObjectFlagLocal.put("jawab_value","Belum Jawab");
                                            jsonObjectFlagLocal.put("status_jawab","1");
                                            try {
                                                // commit writes synchronously and its boolean result
                                                // is ignored. Only exceptions reach the log.
                                                SharedPreferences.Editor sharedPrefs = context.getSharedPreferences("DataMisi",
                                                        Context.MODE_PRIVATE).edit();
                                                sharedPrefs.putBoolean("statusJawab", true);
                                                sharedPrefs.commit();
                                            } catch (Exception e) {
                                                Log.d("STATUSJWB","ERR");
                                            }
                                            // status_jawab reports the entry's value as read
                                            // before the put above, not the new "1". Later matches
                                            // in list order overwrite all four values, so the
                                            // result describes the last one.
                                            idp = s_idpLocal;
                                            status_jawab = s_status_jawabLocal;
                                            akhir = s_akhirLocal;
                                            antrian1 = s_antrianLocal;

                                        }
                                    }else if(s_kode_awal_pertanyaanLocal.equals(keyString)){
                                        // For these types, dependents with "FALSE" or "NA" become
                                        // answerable with status "1" and are reported in the
                                        // result.
                                        if(s_nilai_kondisiLocal.equals("FALSE")){
                                            jsonObjectFlagLocal.put("jawaban", "Belum Jawab");
                                            jsonObjectFlagLocal.put("jawab_value","Belum Jawab");
                                            jsonObjectFlagLocal.put("status_jawab","1");
                                            idp = s_idpLocal;
                                            status_jawab = s_status_jawabLocal;
                                            akhir = s_akhirLocal;
                                            antrian1 = s_antrianLocal;
                                        }else if(s_nilai_kondisiLocal.equals("NA")){
                                            jsonObjectFlagLocal.put("jawaban", "Belum Jawab");
                                            jsonObjectFlagLocal.put("jawab_value","Belum Jawab");
                                            jsonObjectFlagLocal.put("status_jawab","1");
                                            idp = s_idpLocal;
                                            status_jawab = s_status_jawabLocal;
                                            akhir = s_akhirLocal;
                                            antrian1 = s_antrianLocal;
                                        }else{
                                            // Any other "nilai_kondisi" falls here, for example
                                            // "TRUE" or a blank value. That dependent gets status
                                            // "0" and the preference flag becomes false, without
                                            // changing the returned fields.
                                            jsonObjectFlagLocal.put("jawaban", "Belum Jawab");
                                            jsonObjectFlagLocal.put("jawab_value","Belum Jawab");
                                            jsonObjectFlagLocal.put("status_jawab","0");
                                            try {
                                                SharedPreferences.Editor sharedPrefs = context.getSharedPreferences("DataMisi",
                                                        Context.MODE_PRIVATE).edit();
                                                sharedPrefs.putBoolean("statusJawab", false);
                                                sharedPrefs.commit();
                                            } catch (Exception e) {
                                                Log.d("STATUSJWB","ERR");
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            continue;
                        }else if(s_jenis.equals("RadioButton")){
                            Log.d("FILE_UPDATE", s_jenis+" "+answer);
                            // Under "YA", dependents whose condition is "TRUE" or "NA" get status
                            // "1" and are reported, and "FALSE" ones get status "0". Any other
                            // condition value is left as it was.
                            if(answer.equals("YA")){
                                for(int l = 0; l<arrMsg.length();l++){
                                    try {
                                        JSONObject jsonObjectFlagLocal = arrMsg.getJSONObject(l);
                                        String s_idpLocal = jsonObjectFlagLocal.getString("idp");
                                        String s_kode_awal_pertanyaanLocal = jsonObjectFlagLocal.getString("kode_awal_pertanyaan");
                                        String s_nilai_kondisiLocal = jsonObjectFlagLocal.getString("nilai_kondisi");
                                        String s_antrianLocal = jsonObjectFlagLocal.getString("antrian");
                                        String s_akhirLocal = jsonObjectFlagLocal.getString("akhir");
                                        String s_status_jawabLocal = jsonObjectFlagLocal.getString("status_jawab");

                                        // Same final-question handling as the checkbox branch:
                                        // only the "OPRKC1" entry changes, and the dependent
                                        // checks are skipped.
                                        if(s_akhir.equals("true")){
                                            Log.d("FILE_UPDATE",s_antrian+" in "+s_akhir);
                                            if(s_idpLocal.equals("OPRKC1")){
                                                Log.d("FILE_UPDATE", s_antrian+" exe "+s_akhir);
                                                jsonObjectFlagLocal.put("jawaban", "Belum Jawab");
                                                jsonObjectFlagLocal.put("jawab_value","Belum Jawab");
                                                jsonObjectFlagLocal.put("status_jawab","1");
                                                try {
                                                    SharedPreferences.Editor sharedPrefs = context.getSharedPreferences("DataMisi",
                                                            Context.MODE_PRIVATE).edit();
                                                    sharedPrefs.putBoolean("statusJawab", true);
                                                    sharedPrefs.commit();
                                                } catch (Exception e) {
                                                    Log.d("STATUSJWB","ERR");
                                                }
                                                idp = s_idpLocal;
                                                status_jawab = s_status_jawabLocal;
                                                akhir = s_akhirLocal;
                                                antrian1 = s_antrianLocal;
                                            }
                                        }else
                                            if(s_kode_awal_pertanyaanLocal.equals(keyString)){
                                            Log.d("FILE_UPDATE",s_jenis+" "+answer+" "+s_nilai_kondisiLocal+" - "+s_kode_awal_pertanyaanLocal+" "+keyString);
                                            // For example, a dependent with "nilai_kondisi" "TRUE"
                                            // under answer "YA" becomes "Belum Jawab" with status
                                            // "1", and its queue and idp are returned.
                                            if(s_nilai_kondisiLocal.equals("TRUE")){
                                                Log.d("FILE_UPDATE",s_jenis+" "+answer+" "+s_nilai_kondisiLocal+" - TRUE update 1");
                                                jsonObjectFlagLocal.put("jawaban", "Belum Jawab");
                                                jsonObjectFlagLocal.put("jawab_value","Belum Jawab");
                                                jsonObjectFlagLocal.put("status_jawab","1");
                                                idp = s_idpLocal;
                                                status_jawab = s_status_jawabLocal;
                                                akhir = s_akhirLocal;
                                                antrian1 = s_antrianLocal;
                                            }else if(s_nilai_kondisiLocal.equals("NA")){
                                                Log.d("FILE_UPDATE",s_jenis+" "+answer+" "+s_nilai_kondisiLocal+" - FALSE NA 1");
                                                jsonObjectFlagLocal.put("jawaban", "Belum Jawab");
                                                jsonObjectFlagLocal.put("jawab_value","Belum Jawab");
                                                jsonObjectFlagLocal.put("status_jawab","1");
                                                idp = s_idpLocal;
                                                status_jawab = s_status_jawabLocal;
                                                akhir = s_akhirLocal;
                                                antrian1 = s_antrianLocal;
                                            }else if(s_nilai_kondisiLocal.equals("FALSE")){
                                                Log.d("FILE_UPDATE",s_jenis+" "+answer+" "+s_nilai_kondisiLocal+" - FALSE update 0");
                                                jsonObjectFlagLocal.put("jawaban", "Belum Jawab");
                                                jsonObjectFlagLocal.put("jawab_value","Belum Jawab");
                                                jsonObjectFlagLocal.put("status_jawab","0");
                                                try {
                                                    SharedPreferences.Editor sharedPrefs = context.getSharedPreferences("DataMisi",
                                                            Context.MODE_PRIVATE).edit();
                                                    sharedPrefs.putBoolean("statusJawab", false);
                                                    sharedPrefs.commit();
                                                } catch (Exception e) {
                                                    Log.d("STATUSJWB","ERR");
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }else
                            if(answer.equals("TIDAK")){
                                for(int l = 0; l<arrMsg.length();l++){
                                    try {
                                        JSONObject jsonObjectFlagLocal = arrMsg.getJSONObject(l);
                                        String s_idpLocal = jsonObjectFlagLocal.getString("idp");
                                        String s_kode_awal_pertanyaanLocal = jsonObjectFlagLocal.getString("kode_awal_pertanyaan");
                                        String s_nilai_kondisiLocal = jsonObjectFlagLocal.getString("nilai_kondisi");
                                        String s_antrianLocal = jsonObjectFlagLocal.getString("antrian");
                                        String s_akhirLocal = jsonObjectFlagLocal.getString("akhir");
                                        String s_status_jawabLocal = jsonObjectFlagLocal.getString("status_jawab");

                                        // The answered question's "akhir" again decides whether
                                        // only the "OPRKC1" entry is touched.
                                        if(s_akhir.equals("true")){
                                            Log.d("FILE_UPDATE",s_antrian+" in "+s_akhir);
                                            if(s_idpLocal.equals("OPRKC1")){
                                                Log.d("FILE_UPDATE", s_antrian+" exe "+s_akhir);
                                                jsonObjectFlagLocal.put("jawaban", "Belum Jawab");
                                                jsonObjectFlagLocal.put("jawab_value","Belum Jawab");
                                                jsonObjectFlagLocal.put("status_jawab","1");
                                                try {
                                                    SharedPreferences.Editor sharedPrefs = context.getSharedPreferences("DataMisi",
                                                            Context.MODE_PRIVATE).edit();
                                                    sharedPrefs.putBoolean("statusJawab", true);
                                                    sharedPrefs.commit();
                                                } catch (Exception e) {
                                                    Log.d("STATUSJWB","ERR");
                                                }
                                                idp = s_idpLocal;
                                                status_jawab = s_status_jawabLocal;
                                                akhir = s_akhirLocal;
                                                antrian1 = s_antrianLocal;
                                            }
                                        }else
                                        if(s_kode_awal_pertanyaanLocal.equals(keyString)){
                                            // Matches the checkbox branch's "FALSE" and "NA"
                                            // handling, and also reports the entry in the result.
                                            if(s_nilai_kondisiLocal.equals("FALSE")){
                                                Log.d("FILE_UPDATE",s_jenis+" "+answer+" "+s_nilai_kondisiLocal+" - FALSE update 1");
                                                jsonObjectFlagLocal.put("jawaban", "Belum Jawab");
                                                jsonObjectFlagLocal.put("jawab_value","Belum Jawab");
                                                jsonObjectFlagLocal.put("status_jawab","1");
                                                idp = s_idpLocal;
                                                status_jawab = s_status_jawabLocal;
                                                akhir = s_akhirLocal;
                                                antrian1 = s_antrianLocal;
                                            }else if(s_nilai_kondisiLocal.equals("NA")){
                                                Log.d("FILE_UPDATE",s_jenis+" "+answer+" "+s_nilai_kondisiLocal+" - FALSE NA 1");
                                                jsonObjectFlagLocal.put("jawaban", "Belum Jawab");
                                                jsonObjectFlagLocal.put("jawab_value","Belum Jawab");
                                                jsonObjectFlagLocal.put("status_jawab","1");
                                                idp = s_idpLocal;
                                                status_jawab = s_status_jawabLocal;
                                                akhir = s_akhirLocal;
                                                antrian1 = s_antrianLocal;
                                            }else if(s_nilai_kondisiLocal.equals("TRUE")){
                                                Log.d("FILE_UPDATE",s_jenis+" "+answer+" "+s_nilai_kondisiLocal+" - TRUE update 0");
                                                jsonObjectFlagLocal.put("jawaban", "Belum Jawab");
                                                jsonObjectFlagLocal.put("jawab_value","Belum Jawab");
                                                jsonObjectFlagLocal.put("status_jawab","0");
                                                try {
                                                    SharedPreferences.Editor sharedPrefs = context.getSharedPreferences("DataMisi",
                                                            Context.MODE_PRIVATE).edit();
                                                    sharedPrefs.putBoolean("statusJawab", false);
                                                    sharedPrefs.commit();
                                                } catch (Exception e) {
                                                    Log.d("STATUSJWB","ERR");
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }else{
                        try {
                            // Dependents of the answered question are skipped so this branch never
                            // overwrites what the scans set. Entries earlier in the list are
                            // handled here before the answered entry's scan runs. Entries later in
                            // the list are handled after it, so for a later non-dependent entry,
                            // including the one with idp "OPRKC1", this reset is what remains.
                            if(s_kode_awal_pertanyaan.equals(keyString)){
                                Log.d("FILE_UPDATE", "SKIP s_kode_awal_pertanyaan.equals(keyString)");
                                continue;
                            }
                            Log.d("FILE_UPDATE", " a b "+s_antrian+" "+keyCurrentQueue);
                            // Both values must parse as integers, otherwise the exception is
                            // caught below and the entry is left as is. With keyCurrentQueue "5",
                            // entries at queue "3" or "5" keep their answers and one at "7" is
                            // reset.
                            if (Integer.parseInt(s_antrian)<=Integer.parseInt(keyCurrentQueue))
                            {
                                Log.d("FILE_UPDATE", "SKIP a<b");
                                continue;
                            }
                            // Only the exact text "11111" matches, so "011111" is reset normally
                            // even though it parses to the same number.
                            if(key_orientasi.equals("true")){
                                // With orientation on, this entry stays answerable: it gets status
                                // "1" and sets the flag true, then the loop moves on so the reset
                                // below does not apply to it.
                                if(s_antrian.equals("11111")){
                                    Log.d("FILE_UPDATE", "SKIP a>b update belum jawab antrian "+s_antrian);
                                    jsonObject1.put("jawaban", "Belum Jawab");
                                    jsonObject1.put("jawab_value","Belum Jawab");
                                    jsonObject1.put("status_jawab","1");
                                    try {
                                        SharedPreferences.Editor sharedPrefs = context.getSharedPreferences("DataMisi",
                                                Context.MODE_PRIVATE).edit();
                                        sharedPrefs.putBoolean("statusJawab", true);
                                        sharedPrefs.commit();
                                    } catch (Exception e) {
                                        Log.d("STATUSJWB","ERR");
                                    }
                                    continue;
                                }
                            }
                            // Every other entry later in the queue is cleared to "Belum Jawab"
                            // with status "0". Because each such entry commits the flag,
                            // "statusJawab" ends with whichever write came last in list order.
                            Log.d("FILE_UPDATE", "SKIP a>b update belum jawab antrian "+s_antrian);
                            jsonObject1.put("jawaban", "Belum Jawab");
                            jsonObject1.put("jawab_value","Belum Jawab");
                            jsonObject1.put("status_jawab","0");
                            try {
                                SharedPreferences.Editor sharedPrefs = context.getSharedPreferences("DataMisi",
                                        Context.MODE_PRIVATE).edit();
                                sharedPrefs.putBoolean("statusJawab", false);
                                sharedPrefs.commit();
                            } catch (Exception e) {
                                Log.d("STATUSJWB","ERR");
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Layout: [0] the updated document as compact JSON text, [1] queue, [2] "akhir", [3] idp
        // and [4] prior status of the last reported dependent, each "KOSONG" if none was reported.
        String[] result = new String[5];
        result[0] = String.valueOf(jsonObject);
        result[1] = antrian1;
        result[2] = akhir;
        result[3] = idp;
        result[4] = status_jawab;
        return result;
    }
}
