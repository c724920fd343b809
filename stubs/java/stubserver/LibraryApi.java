package stubserver;

import org.json.JSONObject;

/**
 * Endpoints of the library part: http.RequestBuilder's uploads. The reply tells what arrived:
 * the method and the query and form fields.
 */
public final class LibraryApi {
    private LibraryApi() {
    }

    public static void register(StubServer s) {
        s.on("/api/v1/upload", call -> {
            JSONObject reply = new JSONObject();
            reply.put("status", "OK");
            reply.put("method", call.method);
            reply.put("fields", new JSONObject(call.params));
            return StubServer.Reply.json(reply.toString());
        });
    }
}
