/*
 * Shows a feedback survey web page full-screen and closes itself on a timer. onCreate loads a URL
 * built from the merchant value stored under "idm", and at the same moment starts a 10-second
 * countdown that finishes the screen whether or not the page has loaded.
 */
package lpi.myboss.Fungsi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lpi.myboss.R;

import app.util2.MerchantHelper;

public class SurveyFeedBack extends Activity {

  WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.survey_feedback);

    webView = findViewById(R.id.webview);
    WebSettings webSettings = webView.getSettings();
    // The survey page needs JavaScript and DOM storage, so both are turned on before the first
    // load.
    webSettings.setJavaScriptEnabled(true);
    webSettings.setDomStorageEnabled(true);
    loadSurvey("https://feedback-portal.example/additional/feedback/customer/"+ MerchantHelper.getMerchantData(this,"idm"));
    finishAfterDelay();

  }

  private void loadSurvey(String url) {
    webView.setWebViewClient(new WebViewClient() {
      public void onLoadResource(WebView view, String url) {

      }

      public void onPageFinished(WebView view, String url) {

      }

      // Returning true after loading the URL in this same view keeps every link the user follows
      // inside the WebView.
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
      }
    });
    webView.getSettings().setJavaScriptEnabled(true);
    webView.loadUrl(url);
  }

  private void finishAfterDelay() {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        // The delayed task, posted on the thread that built the Handler, starts a separate thread
        // whose only job is calling finish().
        new Thread(new Runnable() {
          @Override
          public void run() {
            finish();
          }
        }).start();
      }
    }, 10000); // tutup activity otomatis setelah 10 detik
  }

}
