/*
 * Hosts a WebView that loads the URL from the intent's extra_url extra, both when created and on
 * each new intent. initToolbar builds the WebView and its JsBridge before loadIntentUrl runs,
 * because loadIntentUrl uses both. The bridge is exposed to page scripts as cashreward and is
 * given each loaded URL through setHost. The page and chrome clients drive the progress bar and
 * the toolbar title, and the back key walks the WebView history before leaving the screen.
 */
package com.dratazo.cashreward;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.moneyreward.fun.R;
import com.dratazo.cashreward.control.JsBridge;
import com.dratazo.cashreward.view.HomeHeadView;

public class BrowserActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private JsBridge jsBridge;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before loadIntentUrl, since it creates webView and jsBridge, which that method
        // uses without null checks.
        initToolbar();
        loadIntentUrl(getIntent());
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadIntentUrl(intent);
    }

    private void loadIntentUrl(Intent intent) {
        if (intent == null) return;
        String url = intent.getStringExtra("extra_url");
        jsBridge.setHost(url);
        webView.loadUrl(url);
        // Only this exact URL string also broadcasts ACTION_SHOW_AD; any other URL, even the same
        // page with a query string added, sends nothing.
        boolean miniGame = "http://games.example/page/mini_game".equals(url);
        if (miniGame)
            sendBroadcast(new Intent(HomeHeadView.ACTION_SHOW_AD));
    }

    private void initToolbar() {
        // The action button becomes a refresh control that reloads the current page.
        actionButton.setText(R.string.refresh);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                webView.reload();
            }
        });
        initWebView();
    }

    @SuppressWarnings("deprecation")
    private void initWebView() {
        // Inflates the browser layout straight into contentLayout, so the findViewById calls below
        // find its progress bar and WebView.
        View.inflate(this, R.layout.activity_browser, contentLayout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // WebChromeClient reports progress as 0 to 100, so this max lets the reported value go
        // straight into setProgress.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);
        webView.setDownloadListener(downloadListener);
        jsBridge = new JsBridge(this, webView);
        // Page JavaScript reaches jsBridge through a global object named cashreward.
        webView.addJavascriptInterface(jsBridge, "cashreward");
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            settings.setLoadWithOverviewMode(true);
            settings.setDomStorageEnabled(true);
        }
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLightTouchEnabled(true);
        settings.setSupportZoom(true);
        settings.setSaveFormData(true);
        settings.setSavePassword(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(false);
        // Each touch requests focus for the WebView, and returning false leaves the event to the
        // WebView's own handling, so taps and scrolling still work.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent event) {
                v.requestFocus();
                return false;
            }
        });
    }

    /**
     * Called from both onReceivedTitle and onPageFinished; a title that is empty after trimming
     * leaves the toolbar text unchanged.
     */
    private void updateTitle(String title) {
        title = trimTitle(title);
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);
    }

    // Keeps only the part of the page title before the first " - ".
    private String trimTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            // For example, "Daily Bonus - Rewards" becomes "Daily Bonus" and a title without the
            // separator comes back whole, but a title that starts with " - " yields an empty first
            // part and so is not shown.
            String[] parts = title.split(" - ");
            if (parts.length > 0)
                title = parts[0];
        }
        return title;
    }

    private WebViewClient pageClient = new WebViewClient() {

        // Returns the default, which intercepts nothing, so links open inside this WebView.
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            updateTitle(view.getTitle());
        }

    };

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            progressBar.setProgress(newProgress);
        }

        @Override public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            updateTitle(title);
        }
    };

    private final DownloadListener downloadListener = new DownloadListener() {

        @Override public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

        }
    };

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when the WebView has history to step back through; otherwise the
        // key goes to the superclass handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && goBack()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean goBack() {
        // The null check covers a call made before initWebView has created the view.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

}
