/*
 * Checks ari/Util's static helpers from inside a running VTCActivity: drawing text into a byte
 * buffer, writing and reading files, the tablet check, toasts and opening the privacy page.
 * Robolectric's native graphics mode makes the text drawing put real pixels in the buffer.
 */
package com.calvotor.ari;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calvotor.vtc.GameWebView;
import com.calvotor.vtc.VTCActivity;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** ari/Util as the engine calls it from the running game, with real text drawing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilTest
{
    private VTCActivity activity;

    @Before
    public void startGame() throws Exception
    {
        // each test is a new start of the game: ari/Util keeps the first game screen it is given
        Field first = Util.class.getDeclaredField("mMainActivity");
        first.setAccessible(true);
        // Clearing the field lets the VTCActivity built next register itself as the game screen in
        // place of one from an earlier test.
        first.set(null, null);
        activity = Robolectric.buildActivity(VTCActivity.class).setup().get();
    }

    @Test
    public void makeBitmapFontGivesWidthHeightAndOneAlphaBytePerPixel()
    {
        ByteBuffer font = Util.MakeBitmapFont("Name: AB", 24, "AB");
        // The header is read little-endian, with the width in bytes 0 to 3 and the height in 4 to
        // 7, then one alpha byte per pixel, so a 20 by 10 result has capacity 8 + 200 = 208.
        font.order(ByteOrder.LITTLE_ENDIAN);
        int width = font.getInt(0);
        int height = font.getInt(4);
        assertTrue(width > 0 && height > 0);
        assertEquals(8 + width * height, font.capacity());
        int inked = 0;
        for (int i = 8; i < font.capacity(); i++)
            if (font.get(i) != 0)
                inked++;
        // At least one non-zero alpha byte shows the glyphs were drawn and not only measured.
        assertTrue(inked > 0);
        // only the trimmed text is measured
        assertTrue(width < Util.MakeBitmapFont("ABABAB", 24, "ABABAB").getInt(0));
    }

    @Test
    public void writtenFileReadsBackAndAMissingOneIsNull()
    {
        byte[] data = { 3, 1, 4, 1, 5, 9, 2, 6 };
        assertTrue(Util.WriteFileSrc("save/slot1.dat", ByteBuffer.wrap(data)));
        ByteBuffer back = Util.CreateFileSrc("save/slot1.dat");
        byte[] read = new byte[data.length];
        // CreateFileSrc hands back the buffer with its position after the data, so flip is needed
        // before get reads from the start.
        back.flip();
        back.get(read);
        assertArrayEquals(data, read);
        assertNull(Util.CreateFileSrc("save/none.dat"));
    }

    @Test
    public void isTabletFollowsTheScreenWidthAndToastShows()
    {
        // On Robolectric's default narrow screen IsTablet is false; a 1280dp width makes it true
        // on the next call.
        assertFalse(Util.IsTablet());
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-mdpi");
        assertTrue(Util.IsTablet());

        Util.toast("Saved", 0);
        // The looper is run so that a toast posted to the main thread is shown before its text is
        // read.
        ShadowLooper.idleMainLooper();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyLinkOpensThePolicyInGameWebView()
    {
        Util.visit_PrivacyPolicy();
        // visit_PrivacyPolicy starts GameWebView from the game screen; building that activity from
        // the very intent shows which address it loads.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameWebView.class.getName(), opened.getComponent().getClassName());
        GameWebView page = Robolectric.buildActivity(GameWebView.class, opened).setup().get();
        assertEquals("http://www.policy.example/mprivacy",
            shadowOf((android.webkit.WebView) page.findViewById(com.calvotor.vtc.R.id.android_web_view)).getLastLoadedUrl());
    }
}
