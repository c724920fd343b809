/*
 * Builds and sends one multipart/form-data POST. The constructor sets the headers and opens the
 * request body. Each addFormField or addFilePart call then writes one part at once. finish writes
 * the closing boundary, reads the status and the reply, and disconnects. Calls must follow that
 * order, and no part can be added after finish. Text goes through a UTF-8 PrintWriter, while file
 * bytes go straight to the underlying stream. Each part therefore flushes the writer before raw
 * bytes are written, which keeps the two in sequence.
 */
package app.network;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A multipart/form-data POST: fields and files are written as they are added, finish() ends the
 * body and returns the reply text. The token goes in the x-toko-pintar-key header when useToken
 * is true, the request id in the request-id header (as TpRequest sends them).
 */
public class HttpFormRequest {
    private static final String LINE = "\r\n";
    /**
     * The boundary is built from the current time in milliseconds when the object is created, and
     * it separates every part written by this instance.
     */
    private final String boundary = "===" + System.currentTimeMillis() + "===";
    private final HttpURLConnection connection;
    private final OutputStream out;
    private final PrintWriter writer;

    public HttpFormRequest(String requestUrl, String requestId, String token, boolean useToken) throws IOException {
        connection = (HttpURLConnection) new URL(requestUrl).openConnection();
        // Only a read timeout of 60 seconds is set here. The connect phase uses the connection's
        // default.
        connection.setReadTimeout(60 * 1000);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // A null token or the literal text "NULL" leaves the header out, and so does useToken
        // being false.
        if (useToken && token != null && !token.equals("NULL")) {
            connection.setRequestProperty("x-toko-pintar-key", token);
        }
        if (requestId != null && !requestId.equals("NULL")) {
            connection.setRequestProperty("request-id", requestId);
        }
        // getOutputStream starts the request, so every header must already be set above this line.
        out = connection.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE);
        writer.append("Content-Type: text/plain; charset=UTF-8").append(LINE);
        // String.valueOf turns a null value into the four characters "null" in the body.
        writer.append(LINE).append(String.valueOf(value)).append(LINE);
        writer.flush();
    }

    public void addFilePart(String name, File file) throws IOException {
        writer.append("--").append(boundary).append(LINE);
        writer.append("Content-Disposition: form-data; name=\"").append(name)
                .append("\"; filename=\"").append(file.getName()).append("\"").append(LINE);
        writer.append("Content-Type: application/octet-stream").append(LINE);
        writer.append(LINE);
        // The writer buffers text and append does not trigger its auto-flush. The part headers
        // must therefore be pushed out here, before the file bytes go to out, or they would land
        // after the file content.
        writer.flush();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        // The trailing CRLF is written through the writer, so the raw bytes are flushed first to
        // keep the order of the data.
        out.flush();
        writer.append(LINE);
        writer.flush();
    }

    /** Ends the body and returns the reply (the error body for a status other than 200). */
    public String finish() throws IOException {
        // The closing boundary has two dashes on each side. Closing the writer also closes the
        // request body.
        writer.append("--").append(boundary).append("--").append(LINE);
        writer.close();
        int status = connection.getResponseCode();
        // For any status other than 200 the error stream is read instead. It can be null, and then
        // the reply stays empty.
        InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
        StringBuilder reply = new StringBuilder();
        if (in != null) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so a multi-line reply comes back joined into one
                    // line.
                    reply.append(line);
                }
            }
        }
        connection.disconnect();
        // A status other than 200 with a non-empty body returns that body like a success. Only an
        // empty body on such a status throws. For example, 500 with no body raises "Server
        // returned status 500".
        if (status != HttpURLConnection.HTTP_OK && reply.length() == 0) {
            throw new IOException("Server returned status " + status);
        }
        return reply.toString();
    }
}
