/*
 * Shows a web page inside the app: the launching intent's "title" extra becomes the screen title
 * and its "url" extra is loaded in the layout's WebView.
 */
package com.zaltarel.blue;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltarel.blue.framework.BaseActivity;
import com.stkj.xtools.Bind;

/**
 * A web page in the app: extras "title" and "url".
 */
public class ActivityWebView extends BaseActivity {

    @Bind(id = R.id.webview)
    WebView mWebView;

    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        setTitle(getIntent().getStringExtra("title"));
        // A plain WebViewClient keeps links that are followed inside this WebView instead of
        // handing them to an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public Context getCls() {
        return this;
    }
}
