/*
 * Loads the page named by the url extra in a WebView with JavaScript on, and exposes this activity
 * to the page as GKSDK so the page can send back a result.
 */
package com.lantalix.gksdk;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class WebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "GKSDK");
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /** Called by the page: GKSDK.onResult(code, msg). */
    @JavascriptInterface
    public void onResult(String code, String msg) {
        // JavaScript interface methods run on a WebView background thread, so the callback and
        // finish are moved to the UI thread.
        runOnUiThread(() -> {
            if (GKManager.share().webCallback != null) {
                GKManager.share().webCallback.onResult(code, msg);
            }
            finish();
        });
    }
}
