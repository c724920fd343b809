package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The web pages the app's WebViews load (FAQ's profile page, Survey's marketplace page, the
 * account screen's terms pages, Panduan's PDF) and, standing in for docs.google.com's document
 * viewer (an outside service), a plain page naming the document it is asked to show.
 *
 * State: "web_pages" (Map address without scheme, host and path -> page HTML; an address ending in
 * .pdf holds the document's text, served as a one-page PDF).
 */
public final class WebApi {

    private WebApi() {
    }

    public static void register(StubServer s) {
        s.state.computeIfAbsent("web_pages", k -> new LinkedHashMap<String, String>());
        for (String address : pages(s).keySet()) {
            s.on(address.substring(address.indexOf('/')), c -> page(s, c));
        }
        s.on("/gview", c -> {
            String url = c.param("url", "").replace("&", "&amp;").replace("<", "&lt;");
            String name = url.substring(url.lastIndexOf('/') + 1);
            return new StubServer.Reply(200, "text/html", "<html><head><title>" + name + "</title></head><body><p>"
                    + name + "</p><p>" + url + "</p></body></html>");
        });
    }

    /** The page at the call's host and path, 404 on another host. */
    static StubServer.Reply page(StubServer s, StubServer.Call c) {
        String host = c.host == null ? "" : c.host.replaceFirst(":\\d+$", "");
        String page = pages(s).get(host + c.path);
        if (page == null) {
            return new StubServer.Reply(404, "text/html", "<html><body><p>Halaman tidak ditemukan</p></body></html>");
        }
        return c.path.endsWith(".pdf") ? new StubServer.Reply(200, "application/pdf", pdf(page))
                : new StubServer.Reply(200, "text/html", page);
    }

    /** A one-page PDF showing the text. */
    static byte[] pdf(String text) {
        String content = "BT /F1 14 Tf 72 770 Td (" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + content.length() + ">>\nstream\n" + content + "\nendstream",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<</Size ").append(objects.length + 1).append("/Root 1 0 R>>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> pages(StubServer s) {
        return (Map<String, String>) s.state.get("web_pages");
    }
}
