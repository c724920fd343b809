package http;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Collects URL entries, form fields and a lazily created body, then runs one request on a client
 * shared by all builders.
 */
public class RequestBuilder {
    /**
     * Built once for every builder, configured with 10000 ms.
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
        this.headers = headers;
        formFields = new HashMap<>();
    }

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder()
                .cacheControl(new CacheControl.Builder().noCache().build());
        // Entries of the map named headers are applied to the URL builder, not to the request
        // itself.
        HttpUrl.Builder uriBuilder = HttpUrl.parse(url)
                .newBuilder();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            uriBuilder = uriBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        builder = builder.url(uriBuilder.build());

        for (Map.Entry<String, String> entry : formFields.entrySet()) {
            builder = builder.header(entry.getKey(), entry.getValue());
        }
        MultipartBody.Builder requestBodyBuilder = bodyBuilder;
        // If neither addHeader nor addFile was called, the method is sent with a null body.
        MultipartBody requestBody = requestBodyBuilder == null ? null : requestBodyBuilder.build();
        return builder.method(method.name(), requestBody).build();
    }

    /**
     * Created on first use. Every later call appends to this same instance.
     */
    private MultipartBody.Builder getBodyBuilder() {
        if (bodyBuilder == null) {
            bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        }
        return bodyBuilder;
    }


    public HttpResponse execute() throws IOException {
        Request request = buildRequest();
        return HttpResponse.from(CLIENT.newCall(request).execute());
    }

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

    /**
     * This goes to the body builder, so calling it alone still makes the request carry a body.
     */
    public RequestBuilder addHeader(String key, String value) {
        bodyBuilder = getBodyBuilder()
                .addFormDataPart(key, value);
        return this;
    }

    public RequestBuilder addFile(String fieldName, String fileName, String mediaType, File file) {
        MediaType mediaTypeObj = MediaType.parse(mediaType);
        RequestBody fileBody = RequestBody.create(mediaTypeObj, file);
        bodyBuilder = getBodyBuilder()
                .addFormDataPart(fieldName, fileName, fileBody);
        return this;
    }
}
