/*
 * Tests RequestBuilder against the StubServer started before each test: a multipart POST with a
 * header, a field and a file, a POST with no fields, and a GET to an unknown path. Each test
 * checks the HttpResponse and, where it matters, the call the server recorded.
 */
package http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import stubserver.StubServer;

public class RequestBuilderTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // A server is started for every test, and its recorded calls are read back with callsTo.
        server = StubServer.start();
    }

    @Test
    public void postsFieldsAndTheFileWithItsHeaders() throws Exception {
        File photo = File.createTempFile("selfie", ".jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3, 4, 5});

        // The constructor's map and addHeader both add headers: K1 and R9 are each checked on the
        // recorded call.
        RequestBuilder request = new RequestBuilder(HttpMethod.POST,
                "https://api.shop-app.example/api/v1/upload", Collections.singletonMap("x-toko-pintar-key", "K1"))
                .addHeader("x-request-id", "R9").addField("kode", "TRX-7").addFile("foto", "selfie.jpg", "image/jpeg", photo);
        HttpResponse response = request.execute();

        assertEquals("POST", request.getMethodName());
        assertEquals(200, response.getStatusCode());
        assertTrue(response.getHeader("Content-Type").startsWith("application/json"));
        JSONObject fields = new JSONObject(response.getBody()).getJSONObject("fields");
        assertEquals("TRX-7", fields.getString("kode"));
        assertEquals("<file 5 bytes>", fields.getString("foto"));
        // get(0) is the first call recorded for the path, which here is the only one.
        StubServer.Call call = server.callsTo("/api/v1/upload").get(0);
        assertEquals("api.shop-app.example", call.host);
        assertEquals("K1", call.headers.get("x-toko-pintar-key"));
        assertEquals("R9", call.headers.get("x-request-id"));
        // Adding a field and a file makes the body multipart/form-data.
        assertTrue(call.headers.get("content-type").startsWith("multipart/form-data"));
    }

    @Test
    public void aPostWithoutFieldsIsSent() throws Exception {
        // With an empty header map and no fields, the method still reaches the server as POST.
        HttpResponse response = new RequestBuilder(HttpMethod.POST,
                "https://api.shop-app.example/api/v1/upload", Collections.emptyMap()).execute();
        assertEquals(200, response.getStatusCode());
        assertEquals("POST", server.callsTo("/api/v1/upload").get(0).method);
    }

    @Test
    public void unknownEndpointGivesItsStatus() throws Exception {
        HttpResponse response = new RequestBuilder(HttpMethod.GET,
                "https://api.shop-app.example/api/v1/none", Collections.emptyMap()).execute();
        // A 404 comes back as the response's status code, not as an exception.
        assertEquals(404, response.getStatusCode());
    }
}
