/*
 * Posts a form to a MerchantHelper-resolved URL on a background AsyncTask and reports the JSON
 * reply to a callback on the main thread. send stores the application context, URL, form, token
 * and request id, then starts a task whose fields copy them. doInBackground returns the raw body
 * or an exception message. onPostExecute treats the reply as success only when its status field
 * equals OK and otherwise calls onError, using a fixed error object when the text cannot be parsed
 * or has no status.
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

/**
 * Sends one form-encoded POST and reports the parsed JSON to a callback. Request state is kept in
 * static fields that each task copies when it is created. A later send replaces the fields but
 * not the copies held by tasks already created.
 */
public class TpRequest {
    private static TpResponseCallback callback;
    private static HashMap<String, String> params;
    private static HashMap<String, String> headers;
    private static String url;
    /**
     * Application context, used only to resolve the URL again for the log lines in onPostExecute.
     */
    private static Context context;
    static String getUrl() {
        return url;
    }
    private static String token;
    static String getToken() {
        return token;
    }
    private static String requestId;

    public interface TpResponseCallback {
        public void onSuccess(JSONObject response);

        public void onError(JSONObject response);
    }

    /**
     * tokenGot and requestIdSet must be non-null, since the task calls equals on them; the string
     * "NULL" omits the matching header. headers is always cleared here, so only those two headers
     * can be added.
     */
    public static void send(Context ctx, String formUrl, HashMap<String, String> formParam, String tokenGot, String requestIdSet, TpResponseCallback responseCallback) {
        context = ctx.getApplicationContext();
        url = MerchantHelper.replaceBaseUrl(ctx, formUrl);
        headers = null;
        params = formParam;
        token = tokenGot;
        requestId = requestIdSet;
        callback = responseCallback;
        TpRequestTask task = new TpRequestTask();
        task.execute();
    }

    private static class TpRequestTask extends AsyncTask<Void, Void, String> {
        // Copies of the request state, taken when the task is created.
        private final TpResponseCallback callback = TpRequest.callback;
        private final HashMap<String, String> formParams = TpRequest.params;
        private final HashMap<String, String> headers = TpRequest.headers;
        private final String url = TpRequest.url;
        private final Context context = TpRequest.context;
        private final String token = TpRequest.token;
        private final String requestId = TpRequest.requestId;

        /**
         * Pairs are joined with & in HashMap iteration order, each key and value UTF-8
         * URL-encoded; for example {q="a b"} gives q=a+b, and an empty map gives an empty body.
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
         * The argument is only logged; every failure yields the same object with status ERR and a
         * fixed message, so the raw text never reaches the callback.
         */
        private JSONObject createErrorJson(String error) {
            try {
                Log.d("TPNET", "createMessageError s "+error);
            }
            catch (Exception e) {
                Log.d("TPNET", "createMessageError Exception "+e.toString());
            }
            String message = "Gagal Terhubung..";
            String status = "ERR";
            JSONObject errorObject = new JSONObject();
            try {
                errorObject.putOpt("status", status);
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
                URL u = new URL(url);
                c = (HttpURLConnection) u.openConnection();
                // A read that stalls past 60 seconds throws an IOException whose message becomes
                // the result, which then fails to parse.
                c.setReadTimeout(60 * 1000);
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");

                // "NULL" marks a missing token / request id
                if (token.equals("NULL")) {
                    Log.d("TPNET", "token NULL");
                }
                else {
                    Log.d("TPNET", "token NOT NULL");
                    c.setRequestProperty("x-toko-pintar-key", token);
                }

                if (requestId.equals("NULL")) {
                    Log.d("TPNET", "requestId NULL : "+requestId);
                }
                else {
                    Log.d("TPNET", "requestId NOT NULL");
                    Log.d("TPNET", "requestId : "+requestId);
                    c.setRequestProperty("request-id", requestId);
                }

                if (headers != null)
                    for (Map.Entry<String, String> entry : headers.entrySet())
                        c.setRequestProperty(entry.getKey(), entry.getValue());
                c.setDoInput(true);
                c.setDoOutput(true);
                OutputStreamWriter writer = new OutputStreamWriter(
                        c.getOutputStream());
                // getOutputStream connects, so all request properties must be set before this
                // point.
                writer.write(encodeParams(formParams));
                writer.flush();
                writer.close();
                int statusCode = c.getResponseCode();
                InputStreamReader in;
                // Any status other than 200 is read from the error stream when there is one, so a
                // JSON error body still reaches onPostExecute.
                if (statusCode == 200) {
                    in = new InputStreamReader(c.getInputStream());
                } else {
                    in = new InputStreamReader(c.getErrorStream() != null ? c.getErrorStream() : c.getInputStream());
                }
                BufferedReader reader = new BufferedReader(in);
                String line;
                // readLine strips line breaks, and the pieces are joined with nothing between
                // them.
                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }
                in.close();
                reader.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // The exception message is appended after any body already read, and becomes the
                // text that onPostExecute fails to parse.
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
            // This is set just before onSuccess, so an exception thrown by that callback is
            // printed and not followed by a second report through onError.
            boolean delivered = false;
            try {
                Log.d("TPNET", "onPostExecute s "+s +", " + MerchantHelper.replaceBaseUrl(context, url));
                resultObject = new JSONObject(s);
                Log.d("TPNET", "onPostExecute : resultObject "+resultObject.toString() +", " + MerchantHelper.replaceBaseUrl(context, url));
                // getString throws when status is missing, which sends the reply to the catch
                // block and the fixed error object.
                Log.d("TPNET", "onPostExecute : resultObject status "+resultObject.getString("status"));
                if (resultObject.getString("status").equals("OK")) {
                    Log.d("TPNET", "onPostExecute : OK onComplete ");
                    delivered = true;
                    callback.onSuccess(resultObject);
                } else {
                    Log.d("TPNET", "onPostExecute : ERROR onComplete ");
                    // If onError itself throws here, delivered is still false, so the catch block
                    // calls onError a second time with the fixed error object.
                    callback.onError(resultObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (delivered) return;
                Log.d("TPNET", "onPostExecute Exception "+e.toString());
                resultObject = createErrorJson(s);
                try {
                    callback.onError(resultObject);
                }
                catch (Exception ce){
                    // A failure in that second onError is rethrown as a RuntimeException rather
                    // than swallowed.
                    throw new RuntimeException(ce);
                }
            }
        }
    }
}
