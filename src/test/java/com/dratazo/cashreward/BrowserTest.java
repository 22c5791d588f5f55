/*
 * Tests the in-app browser that opens from home's game tile. It covers the loaded page, the ad
 * broadcast to home, title trimming, reload, JavaScript commands and back navigation. Commands are
 * run on separate threads, as page JavaScript calls the bridge off the main thread.
 */
package com.dratazo.cashreward;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dratazo.AppTestBase;
import com.dratazo.cashreward.control.JsBridge;
import com.dratazo.cashreward.view.HomeHeadView;
import com.moneyreward.fun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BrowserTest extends AppTestBase {

    /** Home's mini game opens the browser, which asks home for its ad; title, refresh, commands from the game's own site and back work there. */
    @Test
    public void miniGameInBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        register();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.game_layout).performClick();
        BrowserActivity browser = next(BrowserActivity.class);
        WebView webView = browser.findViewById(R.id.webview);
        ShadowWebView web = shadowOf(webView);
        assertEquals("http://games.example/page/mini_game", web.getLastLoadedUrl());
        Intent showAd = new Intent(HomeHeadView.ACTION_SHOW_AD);
        // The browser must both send the show-ad broadcast and have a registered receiver for it.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> showAd.getAction().equals(i.getAction())));
        assertFalse(shadowOf(app).getReceiversForIntent(showAd).isEmpty());

        web.getWebChromeClient().onReceivedTitle(webView, "Mini Game - Cash Reward");
        // The title keeps only the part before the " - " separator.
        assertEquals("Mini Game", ((TextView) browser.findViewById(R.id.base_title)).getText().toString());
        browser.findViewById(R.id.base_action).performClick();
        assertEquals(1, web.getReloadInvocations());

        JsBridge bridge = (JsBridge) web.getJavascriptInterface("cashreward");
        // The command 2|5 from the game's own site opens the offer list with offer type 5.
        Thread page = new Thread(() -> bridge.command("2|5"));
        page.start();
        page.join();
        assertEquals("5", next(OfferListActivity.class).getIntent().getStringExtra("extra_offer_type"));
        webView.loadUrl("http://ads.example/landing"); // a link on the game page leads to another site
        Thread other = new Thread(() -> bridge.command("2|5"));
        other.start();
        other.join();
        // Running the looper first lets any queued start happen before started checks, so a false
        // result really means nothing started.
        waitFor(() -> true);
        assertFalse(started(OfferListActivity.class));

        web.pushEntryToHistory("http://games.example/page/mini_game");
        web.pushEntryToHistory("http://games.example/page/level_2");
        // The first back steps back within the page history, and the second finishes the activity.
        back(browser);
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(browser.isFinishing());
        back(browser);
        assertTrue(browser.isFinishing());
    }

    /**
     * Sends a down event and then an up event, the way a key press is delivered.
     */
    private static void back(BrowserActivity browser) {
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
