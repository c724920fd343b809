/*
 * Produces the string options for a spinner from a JSON document that QuestionStore reads locally
 * under the name "opr_sales_absen", with a fixed prompt always placed first. The constructor only
 * hands the context to SpinnerLoaderBase, while loadReasons takes its own context for the file
 * read.
 */
package app.sales;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.misi2.QuestionStore;
import data.SpinnerLoaderBase;

public class AbsenReasonLoader extends SpinnerLoaderBase {
    public AbsenReasonLoader(Context context) {
        super(context);
    }

    public String[] loadReasons(Context context) {
        List<String> reasons = new ArrayList<>();
        // The prompt sits at index 0, so the first entry taken from the JSON lands at index 1.
        reasons.add("Pilih Keterangan");

            JSONObject jsonData = QuestionStore.readJsonFile(context, "opr_sales_absen");
            Log.d("SPINNER_ABSEN", "data " + jsonData);
            try {
                // If the message object or its data_alasan array is missing, the JSONException is
                // caught below and the result holds only the prompt.
                JSONArray reasonArr = jsonData.getJSONObject("message").getJSONArray("data_alasan");
                if(reasonArr.length() != 0) {
                    for (int i = 0; i < reasonArr.length(); i++) {
                        try {
                            // An entry that lacks kode_opt, kode_qst or data_opt throws in
                            // getString and is skipped on its own, while the loop goes on; only
                            // data_opt is added to the result.
                            JSONObject reasonObj = reasonArr.getJSONObject(i);
                            String kode_opt = reasonObj.getString("kode_opt");
                            String kode_qst = reasonObj.getString("kode_qst");
                            String data_opt = reasonObj.getString("data_opt");
                            reasons.add(data_opt);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        return (String[]) reasons.toArray(new String[reasons.size()]);
    }
}
