/*
 * Shows the chosen top-up amount from the launching Intent and loads the transfer instructions
 * page from the web base URL into an embedded WebView. JavaScript and DOM storage are enabled for
 * the page.
 */
package lpi.myboss.Dompet.TopUpDompet;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import lpi.myboss.R;

import app.util2.MerchantHelper;

public class CaraTransferTopup extends Activity {
    String nominal;
    TextView nominalText;
    WebView webView;
    private void loadPage(final String s) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every clicked link inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(s);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cara_topup);
        nominal = getIntent().getStringExtra("data_nominal_denom");
        nominalText = (TextView) findViewById(R.id.nominal_denom);
        nominalText.setText(nominal);

        webView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The page path is appended to the shared web base URL, so the page changes along with
        // that base.
        loadPage(MerchantHelper.webBaseUrl + "/topup");
    }
}
