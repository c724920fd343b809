package http;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import sf.d_2;
import sf.r_2;
import sf.t_2;
import sf.u_2;
import sf.v_2;
import sf.y_2;
import sf.z_2;

/**
 * Collects URL entries, form fields and a lazily created body, then runs one request on a client
 * shared by all builders.
 */
public class RequestBuilder {
    /**
     * Built once for every builder, configured with 10000 ms.
     */
    private static final v_2 CLIENT = new v_2().x()
            .c(10000, TimeUnit.MILLISECONDS)
            .a();
    private final Map<String, String> headers;
    private final Map<String, String> formFields;
    private final String url;
    private final HttpMethod method;

    private u_2.a_2 bodyBuilder = null;

    public RequestBuilder(HttpMethod method, String url, Map<String, String> headers) {
        this.method = method;
        this.url = url;
        this.headers = headers;
        formFields = new HashMap<>();
    }

    private y_2 buildRequest() {
        y_2.a_2 builder = new y_2.a_2()
                .b(new d_2.a_2().c().a());
        // Entries of the map named headers are applied to the URL builder, not to the request
        // itself.
        r_2.a_2 uriBuilder = r_2.q(url)
                .o();
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            uriBuilder = uriBuilder.a(entry.getKey(), entry.getValue());
        }
        builder = builder.h(uriBuilder.b());

        for (Map.Entry<String, String> entry : formFields.entrySet()) {
            builder = builder.c(entry.getKey(), entry.getValue());
        }
        u_2.a_2 requestBodyBuilder = bodyBuilder;
        // If neither addHeader nor addFile was called, the method is sent with a null body.
        u_2 requestBody = requestBodyBuilder == null ? null : requestBodyBuilder.d();
        return builder.e(method.name(), requestBody).a();
    }

    /**
     * Created on first use. Every later call appends to this same instance.
     */
    private u_2.a_2 getBodyBuilder() {
        if (bodyBuilder == null) {
            bodyBuilder = new u_2.a_2().e(u_2.j);
        }
        return bodyBuilder;
    }


    public HttpResponse execute() {
        y_2 request = buildRequest();
        return HttpResponse.from(CLIENT.b(request).a());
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
                .a(key, value);
        return this;
    }

    public RequestBuilder addFile(String fieldName, String fileName, String mediaType, File file) {
        t_2 mediaTypeObj = t_2.d(mediaType);
        z_2 fileBody = z_2.c(mediaTypeObj, file);
        bodyBuilder = getBodyBuilder()
                .b(fieldName, fileName, fileBody);
        return this;
    }
}
