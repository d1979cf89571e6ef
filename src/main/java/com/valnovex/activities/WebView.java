/*
 * Loads the page named by the "url" extra in an embedded WebView with JavaScript enabled, titled
 * with the "from" extra, behind a cancelable progress dialog that closes when the page finishes or
 * the activity is destroyed.
 */
package com.valnovex.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebViewClient;

import com.valnovex.R;
import com.valnovex.common.MyActivity;
import com.valnovex.common.Toolbar;

public class WebView extends MyActivity {
    String url;
    ProgressDialog progressDialog;
    private android.webkit.WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Toolbar toolbar = new Toolbar(WebView.this);
        toolbar.initViews(true);
        // This title is replaced by the "from" extra below.
        toolbar.setTitle(getResources().getString(R.string.favorite));
        toolbar.setBackVisible(true);

        progressDialog = ProgressDialog.show(WebView.this, "", getString(R.string.wait), true);
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);

        Intent i = getIntent();
        url = i.getStringExtra("url");

        toolbar.setTitle(i.getStringExtra("from"));

        webView = (android.webkit.WebView) findViewById(R.id.webview);

        // Every request from this view sends the fixed user agent "android-webview".
        webView.getSettings().setUserAgentString("android-webview");
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                progressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from leaking its window when the activity closes before
        // the page finishes.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
