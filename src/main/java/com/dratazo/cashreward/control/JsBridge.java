package com.dratazo.cashreward.control;

import android.content.Context;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dratazo.common.util.ThreadUtil;
import com.dratazo.common.util.UrlOpener;

/**
 * Registered on the browser's WebView as "cashreward": pages run app commands with
 * cashreward.command("2|1"). Only pages on the host of the link the app opened are obeyed.
 */
public class JsBridge {
    private Context context;
    private WebView webView;
    private String host;

    public JsBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }

    public void setHost(String url) {
        // A null url clears the host, and then no command is obeyed.
        host = url == null ? null : Uri.parse(url).getHost();
    }

    @JavascriptInterface
    public void command(final String command) {
        // WebView calls this on its own thread; commands touch the UI, and so does getUrl.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The host must match exactly. With host "a.example", a page on "b.a.example" is
                // ignored. A null page url becomes the string "null", whose parsed host is null,
                // so it never matches.
                if (host != null && host.equals(Uri.parse(String.valueOf(webView.getUrl())).getHost())) {
                    UrlOpener.handleCommand(context, command);
                }
            }
        });
    }
}
