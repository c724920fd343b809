/*
 * Sends a Volley POST as multipart/form-data and delivers the reply body to the listener as a
 * string. The body holds one text part per parameter, an optional file part and a closing
 * boundary. The boundary is fixed per instance and shared by the body and its Content-Type header.
 * Headers fall back to Volley's defaults when null.
 */
package app.solrilin.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

public class MultipartRequest extends Request<String> {
    private final Response.Listener<String> listener;
    private final Map<String, String> headers;
    private final Map<String, String> params;

    private final File file;
    private final String fileField;

    /**
     * Built once from the creation time, so getBody and getBodyContentType always use the same
     * boundary.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final String contentType = "multipart/form-data;boundary=" + boundary;

    public MultipartRequest(String url, File file, String fileField, Map<String, String> params, Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.headers = headers;
        this.params = params;
        this.file = file;
        this.fileField = fileField;
    }

    /**
     * Streams the file in 1024-byte chunks after its part headers, then ends the part with CRLF.
     * writeBytes keeps only the low byte of each char, so the field and file names are sent as
     * single bytes.
     */
    private void writeFilePart(DataOutputStream outputStream, String fileField, File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);

        outputStream.writeBytes("--" + boundary + "\r\n");
        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + file.getName() + "\"\r\n");
        outputStream.writeBytes("Content-Type: application/octet-stream\r\n\r\n");

        int bytesAvailable;
        int maxBufferSize = 1024;
        byte[] buffer = new byte[maxBufferSize];

        while ((bytesAvailable = fis.read(buffer)) != -1)
            outputStream.write(buffer, 0, bytesAvailable);
        outputStream.writeBytes("\r\n");

        fis.close();
    }

    /**
     * A null value is written as the text "null" through string concatenation.
     */
    private void writeTextPart(DataOutputStream outputStream, String key, String value) throws IOException {
        outputStream.writeBytes("--" + boundary + "\r\n");
        outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
        outputStream.writeBytes(value + "\r\n");
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    /**
     * Text parts come first, then the optional file, then the "--boundary--" terminator; an
     * IOException fails the request instead of returning a partial body.
     */
    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(bos);
        try {
            // With null params, only the file part and the terminator are written; with neither
            // params nor file, the body is just the closing boundary.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writeTextPart(outputStream, entry.getKey(), entry.getValue());
                }
            }

            if (file != null) {
                writeFilePart(outputStream, fileField, file);
            }

            outputStream.writeBytes("--" + boundary + "--\r\n");
        } catch (IOException e) {
            throw new IllegalStateException("Could not build multipart body", e);
        }
        return bos.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null map falls back to Volley's default headers, which are empty.
        return headers == null ? super.getHeaders() : headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params == null ? super.getParams() : params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset uses the Content-Type charset and falls back to ISO-8859-1 when none is
            // given. An unsupported charset raises an IOException, which becomes a ParseError.
            return Response.success(
                new String(response.data, HttpHeaderParser.parseCharset(response.headers)),
                HttpHeaderParser.parseCacheHeaders(response));
        } catch (IOException e) {
            return Response.error(new ParseError(e));
        }
    }
}
