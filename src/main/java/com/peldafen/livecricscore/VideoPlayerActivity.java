/*
 * Plays one YouTube video full screen in a JavaScript-enabled WebView, loading the embed page for
 * the "video_id" string extra of the launching intent.
 */
package com.peldafen.livecricscore;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class VideoPlayerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        // With no "video_id" extra the id is null, which string concatenation writes as "null".
        webView.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("video_id"));
    }
}
