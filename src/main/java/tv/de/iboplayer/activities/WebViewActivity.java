/*
 * Opens the website at Constants.web_url in a WebView with JavaScript enabled.
 */
package tv.de.iboplayer.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import tv.de.iboplayer.R;
import tv.de.iboplayer.apps.Constants;

/**
 * The website where a device's playlists are managed (Constants.web_url).
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        WebView web_view = findViewById(R.id.web_view);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser app.
        web_view.setWebViewClient(new WebViewClient());
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.loadUrl(Constants.web_url);
    }
}
