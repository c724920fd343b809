/*
 * Sends one form-encoded POST on a background AsyncTask and hands the parsed JSON reply to a
 * callback on the main thread. send resolves the URL through MerchantHelper, stores the request in
 * static fields and creates a task whose field initializers copy them at once, so a later send
 * does not change a task already made. doInBackground adds the optional token and request-id
 * headers, writes the body and collects the reply, or an exception message, as one string.
 * onPostExecute calls onSuccess only when that string parses and its code field is 1.
 */
package app.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.MerchantHelper;

public class SimpleRequest {
    /**
     * These hold only the latest request; each task copies them when it is constructed.
     */
    private static SimpleResponseCallback callback;
    private static HashMap<String, String> params;
    private static HashMap<String, String> headers;
    private static String url;

    /**
     * Reflects the most recent send, which may not be the request a running task is serving.
     */
    static String getUrl() {
        return url;
    }

    private static String token;

    static String getToken() {
        return token;
    }

    private static String requestId;

    public interface SimpleResponseCallback {
        public void onSuccess(JSONObject response);

        public void onError(JSONObject response);
    }

    /**
     * tokenGot and requestIdSet must be non-null, since the task calls equals on them; the string
     * "NULL" leaves the matching header off. headers is always cleared here, so no extra headers
     * are sent.
     */
    public static void send(Context ctx, String path, HashMap<String, String> formParam, String tokenGot, String requestIdSet, SimpleResponseCallback responseCallback) {
        url = MerchantHelper.replaceBaseUrl(ctx, path);
        headers = null;
        params = formParam;
        token = tokenGot;
        requestId = requestIdSet;
        callback = responseCallback;
        SimpleRequestTask task = new SimpleRequestTask();
        task.execute();
    }

    private static class SimpleRequestTask extends AsyncTask<Void, Void, String> {
        /**
         * These initializers run inside the constructor called from send, which fixes this task's
         * copy of the request before send returns.
         */
        private final String taskUrl = url;
        private final HashMap<String, String> taskParams = params;
        private final HashMap<String, String> taskHeaders = headers;
        private final String taskToken = token;
        private final String taskRequestId = requestId;
        private final SimpleResponseCallback taskCallback = callback;

        /**
         * Joins UTF-8 URL-encoded key=value pairs with &, in HashMap iteration order: {a="1 2",
         * b="x&y"} gives a=1+2&b=x%26y in either order, and an empty map gives an empty body.
         */
        private String encodeParams(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first)
                    first = false;
                else
                    result.append("&");
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return result.toString();
        }

        /**
         * Code 0 keeps the wrapped text on the error path, as for any reply whose code is not 1.
         */
        private JSONObject createErrorJson(String message) {
            JSONObject errorObject = new JSONObject();
            try {
                errorObject.putOpt("code", 0);
                errorObject.putOpt("message", message);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return errorObject;
        }

        @Override
        protected String doInBackground(Void... params) {
            StringBuilder result = new StringBuilder();
            HttpURLConnection c = null;
            try {
                URL u = new URL(taskUrl);
                c = (HttpURLConnection) u.openConnection();
                // A read that stalls past 60 seconds throws an IOException whose message becomes
                // the result.
                c.setReadTimeout(60 * 1000);
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                // "NULL" marks a missing token / request id
                if (taskToken.equals("NULL")) {
                    Log.d("TPNET", "token NULL");
                }
                else {
                    Log.d("TPNET", "token NOT NULL");
                    c.setRequestProperty("x-toko-pintar-key", taskToken);
                }

                if (taskRequestId.equals("NULL")) {
                    Log.d("TPNET", "requestId NULL : "+taskRequestId);
                }
                else {
                    Log.d("TPNET", "requestId NOT NULL");
                    Log.d("TPNET", "requestId : "+taskRequestId);
                    c.setRequestProperty("request-id", taskRequestId);
                }

                if (taskHeaders != null)
                    for (Map.Entry<String, String> entry : taskHeaders.entrySet())
                        c.setRequestProperty(entry.getKey(), entry.getValue());
                c.setDoInput(true);
                c.setDoOutput(true);
                OutputStreamWriter writer = new OutputStreamWriter(
                        c.getOutputStream());
                // getOutputStream connects, so every request property must be set before this
                // write.
                writer.write(encodeParams(taskParams));
                writer.flush();
                writer.close();
                // A non-200 body is read from the error stream, when there is one, so the server's
                // JSON can still be checked for its code.
                int statusCode = c.getResponseCode();
                InputStreamReader in;
                // For a status of 400 or more with no error stream, getInputStream throws and its
                // message becomes the result.
                if (statusCode == 200 || c.getErrorStream() == null) {
                    in = new InputStreamReader(c.getInputStream());
                } else {
                    in = new InputStreamReader(c.getErrorStream());
                }
                BufferedReader reader = new BufferedReader(in);
                String line;
                // readLine drops line breaks, so a multi-line body becomes one line, which still
                // parses as JSON.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                in.close();
                reader.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Appended after any body already read; a null message appends the text null.
                result.append(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                result.append(e.getMessage());
            } finally {
                if (c != null) {
                    c.disconnect();
                }
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            JSONObject resultObject;
            try {
                resultObject = new JSONObject(s);
                // optInt gives 0 for a missing or non-numeric code, so only code 1 counts as
                // success, whatever the HTTP status.
                if (resultObject.optInt("code") == 1) {
                    taskCallback.onSuccess(resultObject);
                } else {
                    taskCallback.onError(resultObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Text that does not parse, such as an exception message, reaches the caller as
                // the message of a code-0 object.
                resultObject = createErrorJson(s);
                taskCallback.onError(resultObject);
            }
        }
    }
}
