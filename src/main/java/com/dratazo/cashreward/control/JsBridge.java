package com.dratazo.cashreward.control;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dratazo.common.util.ThreadUtil;
import com.dratazo.common.util.UrlOpener;

/**
 * Registered on the browser's WebView as "cashreward": pages run app commands with
 * cashreward.command("2|1").
 */
public class JsBridge {
    private Context context;

    public JsBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void command(final String command) {
        // WebView calls this on its own thread; commands touch the UI.
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UrlOpener.handleCommand(context, command);
            }
        });
    }
}
