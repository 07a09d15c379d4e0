/*
 * Shows a bundled HTML page, privacy policy or terms of use, in a full-screen WebView chosen by
 * the "content" extra, with an up arrow that acts as back.
 */
package com.teltelin.lyricalsadvideostatus.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class CommonWebView extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        WebView webView = new WebView(this);
        setContentView(webView);
        // "pap" and "toc" each pick an asset page and a title; any other value leaves the view
        // blank and the title unchanged.
        switch (getIntent().getStringExtra("content")) {
            case "pap":
                getSupportActionBar().setTitle("Privacy and Policy");
                webView.loadUrl("file:///android_asset/page/pap.html");
                break;
            case "toc":
                getSupportActionBar().setTitle("Terms of Use Agreement");
                webView.loadUrl("file:///android_asset/page/toc.html");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back; true is returned for every item, so none reaches super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
