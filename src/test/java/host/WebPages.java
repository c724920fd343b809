// The phone's WebView engine for the start command (Robolectric's WebView loads nothing): the page a
// shown WebView was told to load is fetched from where its address leads (the stand-in server), its
// text kept for the screen print, and the WebView's client told the page started, loaded and finished.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;

final class WebPages {
    private final Map<WebView, String> loaded = new WeakHashMap<>();
    private final Map<WebView, String> texts = new WeakHashMap<>();

    /** Loads the page of a WebView whose address changed. */
    void load(WebView view) throws Exception {
        String url = shadowOf(view).getLastLoadedUrl();
        if (url == null || url.equals(loaded.get(view)) || !url.startsWith("http")) {
            return;
        }
        loaded.put(view, url);
        String[] page = new String[1];
        Thread fetch = new Thread(() -> page[0] = fetch(url));
        fetch.start();
        fetch.join();
        texts.put(view, page[0]);
        WebViewClient client = shadowOf(view).getWebViewClient();
        if (client != null) {
            client.onPageStarted(view, url, null);
            client.onLoadResource(view, url);
            client.onPageFinished(view, url);
        }
    }

    /** The address and the page text of the WebView's page, or null before it loaded one. */
    String shown(WebView view) {
        return loaded.containsKey(view) ? loaded.get(view) + "\n  page: " + texts.get(view) : null;
    }

    private static String fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int status = connection.getResponseCode();
            String type = String.valueOf(connection.getContentType());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                if (in != null) {
                    in.transferTo(body);
                }
            }
            String text = type.startsWith("text/") ? body.toString(StandardCharsets.UTF_8)
                    .replaceAll("(?is)<(head|script|style)[^>]*>.*?</\\1>", " ").replaceAll("<[^>]*>", " ")
                    .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ").replace("&amp;", "&")
                    .replaceAll("\\s+", " ").trim() : "(" + type + ", " + body.size() + " bytes)";
            return (status == 200 ? "" : "[" + status + "] ") + text;
        } catch (Exception e) {
            return "(page not loaded: " + e + ")";
        }
    }
}
