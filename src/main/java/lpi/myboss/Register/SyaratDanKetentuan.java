/*
 * Shows a page in a WebView, with the toolbar titled from the "title" extra and the page loaded
 * from the URL in the "link" extra.
 */
package lpi.myboss.Register;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.analytics.FirebaseAnalytics;

import lpi.myboss.R;

public class SyaratDanKetentuan extends AppCompatActivity {

    String pageTitle, pageLink;
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //get instance google analytics
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.syarat_dan_ketentuan_main);

        pageTitle = getIntent().getStringExtra("title");
        pageLink =  getIntent().getStringExtra("link");

        //default toolbar

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        myToolbar.setTitle(pageTitle);

        webView = (WebView) findViewById(R.id.web_view);
        // Loading starts as soon as the view is found; no WebView client or settings are set here,
        // so the defaults apply.
        webView.loadUrl(pageLink);

    }

}
