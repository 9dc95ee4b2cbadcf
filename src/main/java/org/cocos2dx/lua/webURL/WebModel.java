package org.cocos2dx.lua.webURL;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Shows the "url" extra of the activity in a WebView.
 */
public class WebModel {

    public void bind(Activity activity) {
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        webView.loadUrl(activity.getIntent().getStringExtra("url"));
    }
}
