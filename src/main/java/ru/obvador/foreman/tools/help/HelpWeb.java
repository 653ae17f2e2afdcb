/*
 * Opens the page named by the "url" extra in a WebView, with JavaScript and pinch zoom turned on.
 */
package ru.obvador.foreman.tools.help;

import android.os.Bundle;
import android.webkit.WebView;

import ru.obvador.foreman.R;
import ru.obvador.foreman.app.BaseActivity;

public class HelpWeb extends BaseActivity {

    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        String url = getIntent().getStringExtra("url");
        webView = findViewById(R.id.web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // The URL is loaded exactly as passed; Help_menu passes local asset pages.
        webView.loadUrl(url);
    }

}
