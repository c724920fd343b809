/*
 * Displays one fixed PDF by loading it through the Google Docs viewer inside a WebView with
 * JavaScript enabled, after a maintenance check has been started. The progress bar stays visible
 * until the page finishes loading.
 */
package lpi.myboss.Fungsi;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import lpi.myboss.R;

import maintenance.MaintenanceChecker;

public class PdfViewer extends AppCompatActivity {

    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        new MaintenanceChecker(this).checkMaintenance();

        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.pgbr);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://docs.google.com/gview?embedded=true&url=" + "https://api.merchant.example/uploads/android/contoh.pdf");
        // The client is attached after loadUrl is called, and onPageFinished hides the progress
        // bar each time a page finishes loading.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
