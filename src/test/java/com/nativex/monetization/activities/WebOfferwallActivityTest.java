/*
 * Robolectric tests of WebOfferwallActivity, opened with an intent that carries the page URL and
 * the wall type. Before each test the SDK is initialised with no listener and a reward wall is
 * opened. The tests then call the web view's clients directly, as a page would, and check the
 * progress bar, the started intents and finishing. After each test the first wall is destroyed.
 */
package com.nativex.monetization.activities;

import static galnofen.unity.androidbridge.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.nativex.monetization.custom.views.WebOfferwallWebView;
import com.nativex.monetization.manager.MonetizationSharedDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebOfferwallActivityTest {
    private static final String PAGE = "http://localhost/nativex/webwall.html";
    private ActivityController<WebOfferwallActivity> web;
    private WebView view;

    private ActivityController<WebOfferwallActivity> open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebOfferwallActivity.class)
                .putExtra("WebDiscoveryWallUrl", PAGE).putExtra(WebOfferwallActivity.EXTRA_OFFERWALL_TYPE, type);
        // setup runs create, start and resume, so the page load has already begun when this
        // returns.
        return Robolectric.buildActivity(WebOfferwallActivity.class, intent).setup();
    }

    @Before
    public void openRewardWall() throws Exception {
        StubServer.start();
        MonetizationSharedDataManager.initialize(RuntimeEnvironment.getApplication(), null);
        web = open(WebOfferwallActivity.TYPE_REWARD_WEB_OFFERWALL);
        view = web.get().findViewById(WebOfferwallActivity.LAYOUT_WEBVIEW_ID);
    }

    @After
    public void close() {
        web.pause().stop().destroy();
    }

    @Test
    public void thePageLoadsAndItsLoadTimeGoesToStatsD() throws Exception {
        assertEquals(PAGE, shadowOf(view).getLastLoadedUrl());
        // The progress bar is the second child of the web view's parent.
        ProgressBar bar = (ProgressBar) ((android.view.ViewGroup) view.getParent()).getChildAt(1);
        // Cases: 1, 99 and 50 show the bar, while 0 and 100 hide it. The order checks that the bar
        // switches both off and on again.
        for (int progress : new int[] {1, 99, 0, 50, 100}) {
            shadowOf(view).getWebChromeClient().onProgressChanged(view, progress);
            assertEquals(progress > 0 && progress < 100, bar.getVisibility() == View.VISIBLE);
        }
        // The finished load reports its time to StubServer under a key that starts with the reward
        // wall's name.
        idleUntil(() -> StubServer.timings.stream().anyMatch(t -> t.startsWith("RewardWebDiscoveryWall:")));
    }

    @Test
    public void thePageClosesTheWallAndSendsFeedbackByMail() {
        // The feedback link starts a mail activity but leaves the wall open.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, WebOfferwallWebView.FEEDBACK_URL);
        Intent mail = shadowOf(web.get()).getNextStartedActivity();
        assertEquals("mailto:support@localhost", mail.getDataString());
        assertFalse(web.get().isFinishing());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, WebOfferwallWebView.CLOSE_URL);
        assertTrue(web.get().isFinishing());
    }

    @Test
    public void backWithNoPageHistoryFinishes() {
        // With no page history to go back to, back leaves the wall.
        web.get().onBackPressed();
        assertTrue(web.get().isFinishing());
    }

    @Test
    public void aSecondWallFinishesAtOnce() {
        // A non-reward wall opened while a reward wall is open finishes at once, and so does a
        // second reward wall: only one web wall is open at a time, whatever its type.
        ActivityController<WebOfferwallActivity> second = open(WebOfferwallActivity.TYPE_NON_REWARD_WEB_OFFERWALL);
        assertTrue(second.get().isFinishing());
        // Destroyed here, because the After method only closes the first wall.
        second.pause().stop().destroy();
        assertFalse(web.get().isFinishing());
        ActivityController<WebOfferwallActivity> third = open(WebOfferwallActivity.TYPE_REWARD_WEB_OFFERWALL);
        assertTrue(third.get().isFinishing());
        third.pause().stop().destroy();
    }
}
