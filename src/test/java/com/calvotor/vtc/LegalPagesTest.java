/*
 * Opens the legal pages through VTCActivity.onOpenWebView and checks which asset URL GameWebView
 * loads for the default locale and how it handles keys. open() builds the game, takes the intent
 * it started and builds GameWebView from that intent. The default locale is restored after each
 * test because one test changes it.
 */
package com.calvotor.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The legal pages the game opens in GameWebView. */
@RunWith(RobolectricTestRunner.class)
public class LegalPagesTest
{
    /**
     * Captured at construction, before a test changes the default, so restoreLocale can put it
     * back.
     */
    private final Locale device = Locale.getDefault();

    @After
    public void restoreLocale()
    {
        Locale.setDefault(device);
    }

    private static GameWebView open(int idUrl)
    {
        VTCActivity game = Robolectric.buildActivity(VTCActivity.class).setup().get();
        // idUrl 0 opens the terms page and 1 the privacy page, as the expected URLs show.
        game.onOpenWebView(idUrl);
        Intent opened = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(GameWebView.class, opened).setup().get();
    }

    private static WebView web(GameWebView page)
    {
        return (WebView) page.findViewById(R.id.android_web_view);
    }

    @Test
    public void termsAndPrivacyPagesInTheDevicesLanguage()
    {
        assertEquals("file:///android_asset/Legal/Term_US.html", shadowOf(web(open(0))).getLastLoadedUrl());
        assertEquals("file:///android_asset/Legal/Privacy_US.html", shadowOf(web(open(1))).getLastLoadedUrl());
        // Only the default Locale is changed; the page choice follows it on the next open, where
        // the first two checks used the test's starting locale.
        Locale.setDefault(Locale.FRANCE);
        assertEquals("file:///android_asset/Legal/Term_FR.html", shadowOf(web(open(0))).getLastLoadedUrl());
        assertEquals("file:///android_asset/Legal/Privacy_FR.html", shadowOf(web(open(1))).getLastLoadedUrl());
    }

    @Test
    public void dpadScrollsAndBackCloses()
    {
        GameWebView page = open(0);
        page.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        page.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        page.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // Two steps down and one up leave one step down, so each step is expected to scroll by 20.
        assertEquals(20, web(page).getScrollY());
        // Back is sent as a key up, not a key down, and finishes the page.
        page.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }
}
