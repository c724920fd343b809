/*
 * Stores a questionnaire as JSON in app-private files and applies one answer to it. readJsonFile
 * reads a named file back into a JSONObject, and writeFile overwrites a named file with a string.
 * updateAnswers edits the question objects inside a JSONObject in place and returns its JSON text.
 * Besides the JSON, updateAnswers writes the boolean statusJawab into the DataMisi shared
 * preferences, and the value left there is whichever write came last in its loop. readJsonFile and
 * writeFile print I/O errors instead of rethrowing them.
 */
package app.misi2;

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
 * All members are static, and nothing is kept between calls.
 */
public class QuestionStore {


    /**
     * Returns the parsed object, or null when the file cannot be opened or read or its text is not
     * valid JSON. Lines are appended without their line breaks, which JSON parsing does not need.
     */
    public static JSONObject readJsonFile(Context context, String FILENAME){
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader =null;
        BufferedReader bufferedReader = null;
        StringBuilder sb = new StringBuilder();
        JSONObject jsonObject = null;

        try{
            // open and read the file into a StringBuilder
            fileInputStream = context.openFileInput(FILENAME);
            inputStreamReader = new InputStreamReader(fileInputStream);
            bufferedReader = new BufferedReader(inputStreamReader);

            String line = bufferedReader.readLine();
            while(line != null){
                sb.append(line);
                line = bufferedReader.readLine();
            }
            // Streams are closed before parsing, so a JSONException leaves nothing open and the
            // catch below only has to clean up after I/O failures.
            bufferedReader.close();
            inputStreamReader.close();
            fileInputStream.close();
            // convert the json string back to object JSONObject
            jsonObject = new JSONObject(sb.toString());
        }catch(IOException e){
            //close quietly
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // A missing file arrives here as FileNotFoundException before any stream exists, so
            // all three null checks are skipped and null is returned.
            e.printStackTrace();
        }catch(JSONException e){
            e.printStackTrace();
        }
        // jsonObject stays null unless every step, parsing included, succeeded.
        return jsonObject;
    }

    /**
     * Replaces any existing file of that name, because MODE_PRIVATE without append truncates it,
     * with the bytes of hello in the platform default charset, which is UTF-8 on Android.
     */
    public static void writeFile(Context context, String FILENAME, String hello){
        FileOutputStream fos = null;

        try {
            fos = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            fos.write(hello.getBytes());
            fos.close();
        } catch (IOException e) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            e.printStackTrace();
        }

    }


    /**
     * Records userAnswer and jawabValue on the question whose idp equals keyString. It then
     * unlocks or clears other questions by comparing their numeric antrian values, and returns the
     * JSON text of data followed by four more entries. data is modified in place, so the caller's
     * object holds the same edits. A question that lacks a key, or has a non-numeric antrian where
     * one is compared, throws into the catch at the bottom of the loop and is left as far as it
     * got.
     */
    public static String[] updateAnswers(Context context, JSONObject data, String code_awal_akhir, String keyString, String userAnswer, String jawabValue, String statusJwb, String idpNext){


        Log.d("PERTANYAAN"," idpNext "+idpNext);

        // These four placeholders are never replaced, so elements 1 to 4 of the result are always
        // KOSONG.
        String[] idpNexts= new String[]{"KOSONG", "KOSONG","KOSONG","KOSONG"};


        JSONArray arrPertanyaans = null;



        try {
            JSONArray jArray = data.getJSONArray("message");

            if( jArray.length() != 0 ) {
                // the last message entry carrying questions wins
                for (int i = 0; i < jArray.length(); i++) {

                    // An entry without a pertanyaan array throws here and leaves arrPertanyaans as
                    // an earlier entry set it.
                    try {
                        JSONObject jObject = jArray.getJSONObject(i);
                        arrPertanyaans = jObject.getJSONArray("pertanyaan");

                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }




        // Questions are visited in array order, which need not match antrian order. Later
        // iterations can overwrite what earlier ones wrote, including the statusJawab preference.
        if( arrPertanyaans.length() != 0 ) {
            for (int my_i = 0; my_i < arrPertanyaans.length(); my_i++) {
                //cek status jawab
                JSONObject arrObject2 = null;
                try
                {
                    arrObject2 = arrPertanyaans.getJSONObject(my_i);
                    // getString turns a JSON boolean into the text true, so akhir matches whether
                    // it is stored as a boolean or as a string.
                    String s_kode_awal_pertanyaan = arrObject2.getString("antrian");
                    String s_idp = arrObject2.getString("idp");
                    String s_jenis = arrObject2.getString("jenis");

                    String s_isakhir = arrObject2.getString("akhir");
                    Log.d("FILE_UPDATE",s_kode_awal_pertanyaan+" "+s_isakhir);

                    // This is the answered question: its answer fields are set and status_jawab
                    // becomes 1 whatever its jenis.
                    if(s_idp.equals(keyString)) {
                        arrObject2.put("jawaban", userAnswer);
                        arrObject2.put("jawab_value", jawabValue);
                        arrObject2.put("status_jawab", "1");

                        // statusJawab records whether the answered question is marked last. commit
                        // writes synchronously, so the value is stored before the method goes on.
                        if(s_isakhir.equals("true"))
                        {
                            try {
                                SharedPreferences pref1 = context.getSharedPreferences("DataMisi", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref1.edit();
                                editor.putBoolean("statusJawab", true);
                                editor.commit();
                            }catch (Exception e)
                            {
                                Log.d("STATUSJWB", "ERR");
                            }
                        }
                        else
                        {
                            try {
                                SharedPreferences pref1 = context.getSharedPreferences("DataMisi", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref1.edit();
                                editor.putBoolean("statusJawab", false);
                                editor.commit();
                            }catch (Exception e)
                            {
                                Log.d("STATUSJWB", "ERR");
                            }
                        }
                        // For a radio answer, the question named by idpNext is unlocked with
                        // placeholder answers and status 1, and every other question with a larger
                        // antrian than the answered one is cleared to status 0. Example: answering
                        // antrian 3 with idpNext at antrian 7 leaves 1 to 3 alone, clears 4 to 6
                        // and everything above 7, and marks 7 with status 1.
                        if (s_jenis.equals("RadioButton")) {
                            Log.d("FILE_UPDATE", s_jenis + " " + userAnswer);
                            // Questions after this one in the array still reach the outer else
                            // branch on later iterations, which can change what this pass wrote.
                            for (int i = 0; i < arrPertanyaans.length(); i++) {
                                try {
                                    JSONObject mylocalItem = arrPertanyaans.getJSONObject(i);

                                    try {

                                        String s_idp_another = mylocalItem.getString("idp");


                                        String s_kode_awal_pertanyaan_localitem = mylocalItem.getString("antrian");

                                        if (s_idp_another.equals(idpNext)) {
                                            mylocalItem.put("jawaban", "Belum Jawab");
                                            mylocalItem.put("jawab_value", "Belum Jawab");
                                            mylocalItem.put("status_jawab", "1");
                                        } else if (keyString.equals(s_idp_another)) {

                                        } else {
                                            // An item with a non-numeric antrian throws here and
                                            // is left unchanged.
                                            if (Integer.parseInt(s_kode_awal_pertanyaan_localitem) > Integer.parseInt(s_kode_awal_pertanyaan)) {
                                                mylocalItem.put("jawaban", "Belum Jawab");
                                                mylocalItem.put("jawab_value", "Belum Jawab");
                                                mylocalItem.put("status_jawab", "0");
                                            }
                                        }


                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        else if (s_jenis.equals("CheckBox") || s_jenis.equals("TimePicker") || s_jenis.equals("QRCode") || s_jenis.equals("EditText") || s_jenis.equals("Photo"))
                        {
                            // For these types only the idpNext question is unlocked, and no later
                            // question is cleared.
                            for (int i = 0; i < arrPertanyaans.length(); i++) {
                                try {
                                    JSONObject mylocalItem = arrPertanyaans.getJSONObject(i);

                                    try {
                                        String s_kode_awal_pertanyaan_localitem = mylocalItem.getString("antrian");

                                        String s_idp_another = mylocalItem.getString("idp");
                                        // getString throws for an item that lacks jenis or akhir,
                                        // so such an item is skipped even when it matches idpNext.
                                        String s_jenis_in_another = mylocalItem.getString("jenis");
                                        String s_isakhir_another = mylocalItem.getString("akhir");
                                        Log.d("FILE_UPDATE", s_kode_awal_pertanyaan + " " + s_isakhir);

                                        if (s_idp_another.equals(idpNext)) {
                                            mylocalItem.put("jawaban", "Belum Jawab");
                                            mylocalItem.put("jawab_value", "Belum Jawab");
                                            mylocalItem.put("status_jawab", "1");
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    else
                    {
                        if(s_idp.equals(keyString))
                        {
                            Log.d("FILE_UPDATE","SKIP s_kode_awal_pertanyaan.equals(keyString)");
                        }
                        else {
                            Log.d("FILE_UPDATE", " a b " + s_kode_awal_pertanyaan + " " + code_awal_akhir);

                            // Other questions are touched only when their antrian is numerically
                            // above code_awal_akhir. Example: with code_awal_akhir 5, antrian 6 is
                            // handled and antrian 5 is skipped.
                            if (Integer.parseInt(s_kode_awal_pertanyaan) > Integer.parseInt(code_awal_akhir)) {
                                    // statusJwb is compared as text, so only the exact string true
                                    // takes this branch, and any other value, including TRUE, goes
                                    // to the else.
                                    if(statusJwb.equals("true")) {
                                        // In this branch, antrian 11111 is the only question kept
                                        // at status 1, and it sets statusJawab to true. Every
                                        // other later question is cleared to status 0 and sets
                                        // statusJawab to false.
                                        if (s_kode_awal_pertanyaan.equals("11111")) {
                                            Log.d("FILE_UPDATE", "SKIP a>b update belum jawab antrian " + s_kode_awal_pertanyaan);
                                            arrObject2.put("jawaban", "Belum Jawab");
                                            arrObject2.put("jawab_value", "Belum Jawab");
                                            arrObject2.put("status_jawab", "1");
                                            try {
                                                SharedPreferences pref1 = context.getSharedPreferences("DataMisi", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = pref1.edit();
                                                editor.putBoolean("statusJawab", true);
                                                editor.commit();
                                            } catch (Exception e) {
                                                Log.d("STATUSJWB", "ERR");
                                            }
                                        } else {
                                            Log.d("FILE_UPDATE", "SKIP a>b update belum jawab antrian " + s_kode_awal_pertanyaan);
                                            arrObject2.put("jawaban", "Belum Jawab");
                                            arrObject2.put("jawab_value", "Belum Jawab");
                                            arrObject2.put("status_jawab", "0");
                                            try {
                                                SharedPreferences pref1 = context.getSharedPreferences("DataMisi", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = pref1.edit();
                                                editor.putBoolean("statusJawab", false);
                                                editor.commit();
                                            } catch (Exception e) {
                                                Log.d("STATUSJWB", "ERR");
                                            }

                                        }

                                    }
                                    else
                                    {
                                        // When statusJwb is not true, the idpNext question keeps
                                        // its current fields, so an unlock written earlier
                                        // survives. Every other later question is cleared to
                                        // status 0.
                                        if(s_idp.equals(idpNext))
                                        {
                                            Log.d("STATUSJWB", "s_idp.equals(idpNext)");

                                        }
                                        else {
                                            Log.d("FILE_UPDATE", "SKIP a>b update belum jawab antrian " + s_kode_awal_pertanyaan);
                                            arrObject2.put("jawaban", "Belum Jawab");
                                            arrObject2.put("jawab_value", "Belum Jawab");
                                            arrObject2.put("status_jawab", "0");

                                            try {
                                                SharedPreferences pref1 = context.getSharedPreferences("DataMisi", Context.MODE_PRIVATE);
                                                SharedPreferences.Editor editor = pref1.edit();
                                                editor.putBoolean("statusJawab", false);
                                                editor.commit();
                                            } catch (Exception e) {
                                                Log.d("STATUSJWB", "ERR");
                                            }
                                        }

                                    }

                            }
                            else
                            {
                                Log.d("FILE_UPDATE", "SKIP a<b");
                            }
                        }
                    }



                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // String.valueOf uses the toString of data, giving compact JSON that includes the edits
        // made above.
        return new String[]{String.valueOf(data), idpNexts[0],idpNexts[1],idpNexts[2],idpNexts[3]};


    }
}
