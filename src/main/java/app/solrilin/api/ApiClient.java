/*
 * Sends form-encoded POST requests on a background task and hands the JSON reply to a listener.
 * send and sendFrom fill shared static fields: the merchant token header, params with version and
 * view_id, the base URL, the view id and the listener. They then start a RequestTask, which copies
 * those statics when it is constructed. The task posts the body and returns the response or error
 * text. onPostExecute parses it and routes code 1 to onSuccess and anything else, including
 * unparseable text wrapped as error JSON, to onError.
 */
package app.solrilin.api;

import android.content.Context;
import android.content.SharedPreferences;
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

public class ApiClient {
    /**
     * Holds the view id of the latest send or sendFrom call; buildErrorJson reads it when a reply
     * arrives instead of using a copy held by the task.
     */
    public static String view = "";

    /**
     * These static fields are copied by RequestTask when it is created, so each send or sendFrom
     * call's task keeps its own headers, params and listener.
     */
    private static HashMap<String, String> headers;
    private static HashMap<String, String> params;
    private static ResponseListener listener;

    private static String baseUrl;
    private static String viewId;

    static String getBaseUrl() {
        return baseUrl;
    }

    static String getViewId() {
        return viewId;
    }

    /**
     * Adds version and view_id to the caller's own map, replacing any values under those keys, and
     * fills the statics before the task is created because the task copies them in its
     * constructor. The log after execute shows only header names, not the token value.
     */
    public static void send(Context context, String view_id, HashMap<String, String> param, ResponseListener resListener) {
        headers = new HashMap<>();
        headers.put("token", MerchantHelper.getMerchantData(context, "tn"));
        param.put("version", "1.5");
        param.put("view_id", view_id);

        loadBaseUrl(context);
        view = view_id;
        viewId = view_id;

        params = param;
        listener = resListener;

        new RequestTask().execute();

        android.util.Log.d("Networkutil", "Body :" + param.toString());
        android.util.Log.d("Networkutil", "Header :" + headers.keySet().toString());
    }

    private static void loadBaseUrl(Context context) {
        SharedPreferences sharedPreference = context.getSharedPreferences("TokoPintar", Context.MODE_PRIVATE);
        // The flag is read, but the base URL is always the same.
        boolean url_access = sharedPreference.getBoolean("url_access", true);
        baseUrl = "https://api.example";
    }

    /**
     * Does the same work as send through an instance, without logging, and writes the same shared
     * static fields.
     */
    public void sendFrom(Context context, String view_id, HashMap<String, String> param, ResponseListener resListener){
        headers = new HashMap<>();
        headers.put("token", MerchantHelper.getMerchantData(context, "tn"));
        param.put("version", "1.5");
        param.put("view_id", view_id);

        loadBaseUrl(context);
        view = view_id;
        viewId = view_id;

        params = param;
        listener = resListener;

        new RequestTask().execute();
    }

    public interface ResponseListener {
        void onSuccess(JSONObject response);
        void onError(JSONObject response);
    }

    /**
     * The field initializers run when the task is constructed on the calling thread, before
     * execute, which ties each task to the call that created it.
     */
    private static class RequestTask extends AsyncTask<Void, Void, String> {
        private final HashMap<String, String> headers = ApiClient.headers;
        private final HashMap<String, String> params = ApiClient.params;
        private final ResponseListener listener = ApiClient.listener;
        private final String baseUrl = ApiClient.getBaseUrl();
        private final String viewId = ApiClient.getViewId();

        @Override
        protected String doInBackground(Void... voids) {
            URL url;
            HttpURLConnection urlConnection = null;
            InputStreamReader inputReader = null;
            BufferedReader bufferedReader;

            StringBuilder stringBuilder = new StringBuilder();
            String output;

            try {
                // The view id is appended right after "/grosirpintar" with no separator, so a view
                // id of "/login" gives baseUrl + "/grosirpintar/login".
                url = new URL(baseUrl + "/grosirpintar" + viewId);
                Log.d("PREFERRED_URL", baseUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(60 * 1000);

                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }

                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // Opening the output stream starts the request; URLEncoder output is ASCII only,
                // so the writer's default charset leaves the body unchanged.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream());
                outputStreamWriter.write(encodeParams(params));
                outputStreamWriter.flush();
                outputStreamWriter.close();

                // Any status other than 200 reads the error stream instead, so error bodies from
                // the server still reach the JSON parsing in onPostExecute.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    inputReader = new InputStreamReader(urlConnection.getInputStream());
                    bufferedReader = new BufferedReader(inputReader);
                } else {
                    if (urlConnection.getErrorStream() == null) {
                        // With no error body, text such as "HTTP 500" becomes the whole result and
                        // is later wrapped by buildErrorJson.
                        throw new IOException("HTTP " + urlConnection.getResponseCode());
                    }
                    inputReader = new InputStreamReader(urlConnection.getErrorStream());
                    bufferedReader = new BufferedReader(inputReader);
                }

                while ((output = bufferedReader.readLine()) != null) {
                    stringBuilder.append(output);
                }

                inputReader.close();
                bufferedReader.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                stringBuilder.append(e.getMessage());
            } catch (IOException e) {
                e.printStackTrace();
                stringBuilder.append(e.getMessage());
            } finally {
                if (urlConnection != null) urlConnection.disconnect();
            }

            return stringBuilder.toString();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            JSONObject resultObject;

            try {
                resultObject = new JSONObject(response);
                // optInt yields 0 when "code" is missing or not numeric and converts numeric
                // strings, so {"code":"1"} succeeds while {"code":2} or {} goes to onError.
                if (resultObject.optInt("code") == 1) {
                    listener.onSuccess(resultObject);
                } else {
                    listener.onError(resultObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Text that is not a JSON object, such as "HTTP 500", becomes
                // {"code":0,"view":<current view>,"message":"HTTP 500"}, so listeners always
                // receive an object.
                resultObject = buildErrorJson(response);
                listener.onError(resultObject);
            }

            android.util.Log.d("resultObject", resultObject.toString());
        }

        private JSONObject buildErrorJson(String message) {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.putOpt("code", 0);
                jsonObject.putOpt("view", view);
                jsonObject.putOpt("message", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        /**
         * Joins the pairs as key=value with "&" in HashMap iteration order, which need not match
         * insertion order. URLEncoder turns spaces into "+", so {"q":"a b"} gives "q=a+b". Keys
         * and values must not be null.
         */
        private String encodeParams(HashMap<String, String> params) throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            boolean first = true;

            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    result.append("&");
                }

                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }

            return result.toString();
        }
    }
}
