/*
 * Snapshot of an OkHttp response holding the status code, body text and headers, all captured by
 * from.
 */
package http;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;

public class HttpResponse {
    private String body;
    private int statusCode;
    private Headers headers;

    HttpResponse(int statusCode, String body, Headers headers) {
        this.statusCode = statusCode;
        this.body = body;
        this.headers = headers;
    }

    static HttpResponse from(Response response) throws IOException {
        // string() reads the whole body into memory and consumes it. A response without a body
        // keeps a null body.
        String content = response.body() == null ? null : response.body().string();
        return new HttpResponse(response.code(), content, response.headers());
    }

    public String getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * OkHttp returns the last value for the name, or null when absent.
     */
    public String getHeader(String name) {
        return headers.get(name);
    }

}
