/*
 * Reads and writes small JSON documents in the app's private file area. Both readers follow the
 * same path: open the file, join its lines into one string, parse it as a JSON array or object,
 * then close the streams. Any I/O or parse failure is printed, and the reader returns null.
 * writeFile encodes with the same default charset that the readers decode with.
 */
package app.solrilin.api;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class JsonFileStorage {

    /**
     * Returns null when the file does not exist, because openFileInput then throws
     * FileNotFoundException, which is an IOException. It also returns null when the text is not a
     * JSON array.
     */
    public static org.json.JSONArray readJsonArray(Context context, String filename) {
        org.json.JSONArray jsonArray = null;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader bufferedReader = null;
        try {
            fis = context.openFileInput(filename);
            isr = new InputStreamReader(fis);
            bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line terminators, so the lines are joined with nothing between them
            // before parsing.
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            jsonArray = new org.json.JSONArray(sb.toString());
            bufferedReader.close();
            isr.close();
            fis.close();
        } catch (org.json.JSONException e) {
            // A JSONException can only come from the parse, after all three readers exist. Closing
            // the BufferedReader also closes the streams it wraps.
            try {
                bufferedReader.close();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
            e.printStackTrace();

        } catch (IOException e2) {
            // Which streams exist depends on where the failure happened: if openFileInput throws,
            // all three are still null, so each is checked before closing.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e32) {
                    e32.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e322) {
                    e322.printStackTrace();
                }
            }
            e2.printStackTrace();
        }
        return (jsonArray);
    }

    /**
     * Same steps as readJsonArray but expects an object; text that holds an array fails with a
     * JSONException and yields null.
     */
    public static org.json.JSONObject readJsonObject(Context context, String filename) {
        org.json.JSONObject jsonObject = null;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader bufferedReader = null;
        try {
            fis = context.openFileInput(filename);
            isr = new InputStreamReader(fis);
            bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            jsonObject = new org.json.JSONObject(sb.toString());
            bufferedReader.close();
            isr.close();
            fis.close();
        } catch (org.json.JSONException e) {
            try {
                bufferedReader.close();
            } catch (IOException e3) {
                e3.printStackTrace();
            }
            e.printStackTrace();

        } catch (IOException e2) {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e32) {
                    e32.printStackTrace();
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e322) {
                    e322.printStackTrace();
                }
            }
            e2.printStackTrace();
        }
        return (jsonObject);
    }

    public static void writeFile(Context context, String filename, String content) {

        FileOutputStream outputStream = null;
        try {
            // MODE_PRIVATE replaces any earlier content of the file rather than appending to it.
            outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            outputStream.write(content.getBytes());

            outputStream.close();
        } catch (IOException e) {
            // If openFileOutput itself fails, outputStream is still null and there is nothing to
            // close.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            e.printStackTrace();

        }
    }
}
