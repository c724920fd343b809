package http;

import sf.a0_2;
import sf.q_2;

public class HttpResponse {
    private String body;
    private int statusCode;
    private q_2 headers;

    HttpResponse(int statusCode, String body, q_2 headers) {
        this.statusCode = statusCode;
        this.body = body;
        this.headers = headers;
    }

    static HttpResponse from(a0_2 response) {
        // A missing body leaves content null instead of failing.
        String content = response.a() == null ? null : response.a().g();
        return new HttpResponse(response.d(), content, response.j());
    }

    public String getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Delegates to the stored header object, which applies its own lookup rules.
     */
    public String getHeader(String name) {
        return headers.c(name);
    }

}
