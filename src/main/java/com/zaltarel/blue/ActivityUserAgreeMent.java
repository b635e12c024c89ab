/*
 * Shows a WebView under the toolbar and loads one fixed web page into it once the view is ready.
 */
package com.zaltarel.blue;

import android.os.Bundle;
import android.webkit.WebView;

import com.zaltarel.blue.framework.ToolbarActivity;

public class ActivityUserAgreeMent extends ToolbarActivity {
    private WebView mWebView;


    @Override
    protected int onLoadViewResource() {
        return R.layout.activity_useragreement;
    }

    @Override
    protected void onViewDidLoad(Bundle savedInstanceState) {
        mWebView = (WebView) findViewById(R.id.useragreement_webview);
        mWebView.loadUrl("https://www.baidu.com");
    }

}
