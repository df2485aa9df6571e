/*
 * Opens Android_PopJam_Activity from a running game and checks what the engine hears, which page
 * the WebView loads, how links are routed, and how full-screen video and Back behave. EngineLog
 * gives the engine's calls as text lines in the order they were made.
 */
package com.calvotor.f2fextension.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvotor.f2fextension.R;
import com.calvotor.vtc.EngineLog;
import com.calvotor.vtc.VTCActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The PopJam feed screen, opened from the game. */
@RunWith(RobolectricTestRunner.class)
public class PopJamTest
{
    private EngineLog engine;
    private ActivityController<Android_PopJam_Activity> controller;
    private Android_PopJam_Activity screen;
    private WebView web;

    @Before
    public void openFromTheGame() throws Exception
    {
        VTCActivity game = Robolectric.buildActivity(VTCActivity.class).setup().get();
        // The log is made before the screen opens, so take returns every engine call the opening
        // makes.
        engine = new EngineLog();
        Android_PopJam_Activity.openPopJamActivity(game);
        Intent opened = shadowOf(game).getNextStartedActivity();
        // The screen is built from the intent the game actually started, so whatever
        // openPopJamActivity puts into it reaches onCreate.
        controller = Robolectric.buildActivity(Android_PopJam_Activity.class, opened).setup();
        screen = controller.get();
        ShadowLooper.idleMainLooper();
        web = (WebView) screen.findViewById(R.id.pj_web_view);
    }

    @Test
    public void openingReportsToTheEngineLoadsTheFeedAndShowsItOncePageFinished() throws Exception
    {
        // Opening makes exactly these four engine calls in this order, with a provider query for
        // index 0 that answers 0 between the first two callbackPopJam codes.
        assertEquals(Arrays.asList("callbackPopJam(1)", "getTypeAdsProvider(0) = 0",
            "callbackPopJam(4)", "callbackPopJam(2)"), engine.take());
        assertEquals("file:///android_asset/popjam/feed.html", shadowOf(web).getLastLoadedUrl());
        // no PopJam id in this build: the bottom row is hidden
        assertEquals(View.GONE, screen.findViewById(R.id.layout_popjam_bot).getVisibility());
        // The WebView stays invisible while the feed loads; onPageFinished is played by hand to
        // show it, hide the loading icon and send one more callbackPopJam.
        assertEquals(View.INVISIBLE, web.getVisibility());

        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pj_icon_loading).getVisibility());
        assertEquals(Arrays.asList("callbackPopJam(6)"), engine.take());
    }

    @Test
    public void deeplinksStayInTheFeedOtherLinksOpenInAnotherAppOrToast()
    {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning false lets the WebView load a deeplink itself, so no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://sdk.popjam.com/deeplink?id=5"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Any other address is taken away from the WebView and handed to another app as an
        // ACTION_VIEW intent carrying the same address.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/clip"));
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/clip", view.getDataString());

        // a link in an app's own scheme, which java.net.URL does not know
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=game"));
        assertEquals("market://details?id=game", shadowOf(screen).getNextStartedActivity().getDataString());

        // With checkActivities on, Robolectric makes startActivity fail for an intent that no
        // activity resolves, which drives the screen into its toast path; the toast is read after
        // the looper runs.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(web, "https://example.org/clip");
        ShadowLooper.idleMainLooper();
        assertEquals("Have error when open url https://example.org/clip", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fullScreenVideoShowsInLandscapeAndBackLeavesItBeforeClosing() throws Exception
    {
        engine.take();
        ViewGroup container = (ViewGroup) screen.findViewById(R.id.customViewContainer);
        View video = new View(screen);
        boolean[] hidden = { false };
        // Plays the WebView asking to show a video full screen; the callback records when the
        // screen gives the video back.
        shadowOf(web).getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback()
        {
            @Override
            public void onCustomViewHidden()
            {
                hidden[0] = true;
            }
        });
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(video, container.getChildAt(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());

        // The first Back only leaves full screen: it calls onCustomViewHidden, hides the
        // container, returns to portrait and sends codes 7 then 8 without finishing.
        screen.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        assertFalse(screen.isFinishing());
        assertEquals(Arrays.asList("callbackPopJam(7)", "callbackPopJam(8)"), engine.take());

        // With no video showing, Back finishes the screen, and destroying the screen also destroys
        // its WebView.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }
}
