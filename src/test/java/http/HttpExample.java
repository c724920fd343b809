package http;

import java.util.Collections;

import stubserver.StubServer;

/**
 * The example of the http library: the stand-in server is started as the start host does, and a
 * RequestBuilder POST with a header (system property "header", name=value) and form fields
 * ("fields", name=value;...) goes to its upload endpoint; the response's status, content type and
 * body are printed. Not a test.
 */
public final class HttpExample {
    public static void main(String[] args) throws Exception {
        // what the tests' JVM is given (pom.xml, surefire's argLine): the hosts the app names reach
        // the stand-in (target/hosts) and its certificate is trusted
        System.setProperty("jdk.net.hosts.file", "target/hosts");
        System.setProperty("javax.net.ssl.trustStore", "target/stub.jks");
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        try {
            StubServer.start();
            String[] header = System.getProperty("header", "x-request-id=R9").split("=", 2);
            RequestBuilder request = new RequestBuilder(HttpMethod.POST, "https://api.shop-app.example/api/v1/upload",
                    Collections.singletonMap("x-toko-pintar-key", "K1")).addHeader(header[0], header[1]);
            for (String field : System.getProperty("fields", "kode=TRX-7;nama=Budi").split(";")) {
                String[] pair = field.split("=", 2);
                request.addField(pair[0], pair.length > 1 ? pair[1] : "");
            }
            HttpResponse response = request.execute();
            System.out.println(request.getMethodName() + " https://api.shop-app.example/api/v1/upload: "
                    + response.getStatusCode() + " " + response.getHeader("Content-Type"));
            System.out.println(response.getBody());
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        // the stand-in's server threads would keep the JVM running
        System.exit(0);
    }
}
