/*
 * onCreate builds the screen from the intent's extras, wires the bar's close control and the
 * WebView, and keeps the WebView in a field that onKeyDown reads for page history and onDestroy
 * releases and clears.
 */
package com.eldevik.library.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.eldevik.library.offlinemap.R;

/**
 * Shows one web page under a plain top bar with a back control. Extras: "web_view_url" (the
 * page) and "web_view_title" (the bar's title). Links open inside the view; back goes back in
 * the page history first, then closes the screen.
 */
public class WebViewActivity extends Activity {

    public static final String EXTRA_URL = "web_view_url";
    public static final String EXTRA_TITLE = "web_view_title";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sdk_web_view);

        String url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);

        TextView titleTextView = (TextView) findViewById(R.id.sdk_web_view_title);
        // A missing title leaves the bar empty.
        titleTextView.setText(title == null ? "" : title);

        findViewById(R.id.sdk_web_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar's control closes the screen at once, without stepping back through page
                // history as the back key does.
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.sdk_web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String newUrl) {
                // Loading the link here and returning true keeps every followed link in this view
                // instead of handing it to another app.
                view.loadUrl(newUrl);
                return true;
            }
        });

        // With no URL extra the view stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The null check covers a key event arriving after onDestroy has cleared the field.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Removing the view from its parent before destroy() keeps the layout from holding a
            // destroyed WebView.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
