/*
 * Reads and writes JSON kept in private files in the app's internal storage. It also picks entries
 * out of a document whose "message" array holds objects with a "master" string and a "detail"
 * array. Reading joins the file's lines and parses them as one object; any read or parse failure
 * yields null. Both lookups scan every message entry and keep what they find in the last entry
 * whose master contains the category text. The array variant reports problems through an error
 * dialog instead of returning silently.
 */
package app.util2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFileUtil {

    /**
     * Returns null when the file cannot be opened or read, or when its text is not a JSON object.
     * Errors are printed, never rethrown.
     */
    public static JSONObject readJsonFile(Context context, String filename) {

        FileInputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        JSONObject json = null;
        try {
            inputStream = context.openFileInput(filename);
            // No charset is given, so bytes are decoded with the platform default, which is UTF-8
            // on Android.
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line breaks, so lines are joined with nothing between them; JSON
            // tolerates this because newlines only separate tokens.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }

            json = new JSONObject(sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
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
        } finally {
            // Runs on every path, closing the reader first and the raw stream last. If one close
            // throws, the closes after it in this block are skipped.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * MODE_PRIVATE without MODE_APPEND truncates, so any existing file of that name is replaced.
     * The content is encoded with the platform default charset, and a null content throws an
     * uncaught NullPointerException.
     */
    public static void writeJsonFile(Context context, String filename, String content) {
        FileOutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            outputStream.write(content.getBytes());
            outputStream.close();
        } catch (IOException e) {
            // A failed write leaves the stream open, so it is closed here; on success it was
            // already closed in the try block.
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

    /**
     * Returns element index of the detail array from the last entry whose master contains
     * categories, or null. Example: with entries {master "A-food", detail [x,y]} and {master
     * "food", detail [z]}, categories "food" and index 1 give y. The second entry's
     * getJSONObject(1) throws and is skipped, so the earlier match stays.
     */
    public static JSONObject findDetailObject(Context context, JSONObject json, String categories, int index) {
        JSONObject jsonObject = null;
        try {
            // A missing or non-array "message" throws JSONException, which the outer catch turns
            // into a null result.
            JSONArray jsonArray = json.getJSONArray("message");
            if (jsonArray.length() == 0) {
            } else {
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject item = jsonArray.getJSONObject(i);
                        String master = item.optString("master");
                        JSONArray detail = item.optJSONArray("detail");
                        if (detail != null) {
                            if (detail.length() == 0) {
                            } else {
                                // contains is a substring test, so "food" also matches a master of
                                // "seafood".
                                if (master.contains(categories)) {
                                    // A later match overwrites an earlier one. An out-of-range
                                    // index or a non-object element throws inside the per-entry
                                    // try, so that entry is skipped.
                                    jsonObject = detail.getJSONObject(index);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns the whole detail array of the last entry whose master contains categories, or null.
     * Because failures open an AlertDialog, the context must be able to host a dialog and the call
     * must run on the UI thread.
     */
    public static JSONArray findDetailArray(Context context, JSONObject json, String categories) {
        // optJSONArray returns null instead of throwing when "message" is missing or not an array;
        // the check below sends that case to the error dialog.
        JSONArray jsonArray = json.optJSONArray("message");
        JSONArray jsonArray2 = null;
        if (jsonArray != null && jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String master = jsonObject.optString("master");
                    JSONArray detail = jsonObject.optJSONArray("detail");
                    if (detail != null) {
                        if (detail.length() == 0) {
                        } else {
                            if (master.contains(categories)) {
                                jsonArray2 = detail;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A dialog is built per malformed entry and the loop goes on, so several bad
                    // entries stack several dialogs.
                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setTitle("ERROR");
                    alertDialog.setMessage("Terjadi kesalahan untuk menyimpan data");
                    alertDialog.setCancelable(false);
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        } else {
            // Reached when "message" is absent, not an array, or empty; the caller still receives
            // null after the dialog.
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle("ERROR");
            alertDialog.setMessage("Terjadi kesalahan untuk menyimpan data");
            alertDialog.setCancelable(false);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }

        return jsonArray2;
    }
}
