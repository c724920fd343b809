/*
 * Assembles one OkHttp request and sends it synchronously. Headers and form fields are kept in
 * maps, and files go into a multipart builder that is created lazily. Nothing is combined until
 * execute calls buildRequest. The reply is wrapped in HttpResponse, which reads the whole body
 * before execute returns.
 */
package http;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Collects headers, form fields and a lazily created body, then runs one request on a client
 * shared by all builders.
 */
public class RequestBuilder {
    /**
     * One client for every instance, so connections are pooled and each request gets a ten-second
     * connect timeout.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient().newBuilder()
            .connectTimeout(10000, TimeUnit.MILLISECONDS)
            .build();
    private final Map<String, String> headers;
    private final Map<String, String> formFields;
    private final String url;
    private final HttpMethod method;

    private MultipartBody.Builder bodyBuilder = null;

    public RequestBuilder(HttpMethod method, String url, Map<String, String> headers) {
        this.method = method;
        this.url = url;
        // Copied so that later addHeader calls leave the caller's map unchanged.
        this.headers = new HashMap<>(headers);
        formFields = new HashMap<>();
    }

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder()
                .cacheControl(new CacheControl.Builder().noCache().build())
                .url(url);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // header() replaces any earlier value with the same name, so each key is sent once.
            builder = builder.header(entry.getKey(), entry.getValue());
        }

        // File parts are copied out of bodyBuilder into a fresh multipart builder and form fields
        // are appended after them. Files therefore come before fields, and the order of the fields
        // follows HashMap iteration, which is not fixed.
        MultipartBody.Builder requestBodyBuilder = null;
        if (bodyBuilder != null || !formFields.isEmpty()) {
            requestBodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (bodyBuilder != null) {
                for (MultipartBody.Part part : bodyBuilder.build().parts()) {
                    requestBodyBuilder.addPart(part);
                }
            }
            for (Map.Entry<String, String> entry : formFields.entrySet()) {
                requestBodyBuilder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        // If neither addField nor addFile was called, methods that require a body get an empty one,
        // others are sent with a null body.
        RequestBody requestBody = requestBodyBuilder == null ? null : requestBodyBuilder.build();
        // Among the HttpMethod constants, OkHttp's requiresRequestBody holds for POST and PUT
        // only.
        if (requestBody == null && okhttp3.internal.http.HttpMethod.requiresRequestBody(method.name())) {
            requestBody = RequestBody.create(null, new byte[0]);
        }
        return builder.method(method.name(), requestBody).build();
    }

    private MultipartBody.Builder getBodyBuilder() {
        if (bodyBuilder == null) {
            bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }
        return bodyBuilder;
    }


    /**
     * Blocks the calling thread until the response arrives and its body has been read. Network
     * failures surface as IOException.
     */
    public HttpResponse execute() throws IOException {
        Request request = buildRequest();
        return HttpResponse.from(CLIENT.newCall(request).execute());
    }

    /**
     * A repeated key overwrites the earlier value.
     */
    public RequestBuilder addField(String key, String value) {
        formFields.put(key, value);
        return this;
    }

    public RequestBuilder addEntry(Map.Entry<String, String> entry) {
        return addField(entry.getKey(), entry.getValue());
    }

    public String getMethodName() {
        return method.name();
    }

    public RequestBuilder addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * Each call adds another part, so several files may share one field name. MediaType.parse
     * gives null for an unparsable type, and the part is then sent without a content type.
     */
    public RequestBuilder addFile(String fieldName, String fileName, String mediaType, File file) {
        MediaType mediaTypeObj = MediaType.parse(mediaType);
        RequestBody fileBody = RequestBody.create(mediaTypeObj, file);
        bodyBuilder = getBodyBuilder()
                .addFormDataPart(fieldName, fileName, fileBody);
        return this;
    }
}
