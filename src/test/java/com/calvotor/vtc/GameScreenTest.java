/*
 * Drives a live VTCActivity the way the system does and reads back through EngineLog the calls the
 * game screen makes into the engine. These cover startup and frames on the GL side, touches, keys
 * and gamepad motion turned into engine events, volume keys handled locally, and the lost and
 * restore calls around a pause. Most tests first drop the lines that setup produced, so only their
 * own calls are compared.
 */
package com.calvotor.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest
{
    private ActivityController<VTCActivity> controller;
    private VTCActivity activity;
    private EngineLog engine;

    @Before
    public void startGameScreen()
    {
        // The log is started before the activity is built, so take also returns any engine calls
        // the building makes.
        engine = new EngineLog();
        controller = Robolectric.buildActivity(VTCActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void gameScreenStartsAndTheEngineGetsStartupAndFrames() throws Exception
    {
        // GlHost gives the screen an 800 by 480 surface, runs two frames and then shuts down, in
        // the order the test calls it.
        GlHost gl = new GlHost(activity);
        gl.surface(800, 480);
        gl.frames(2);
        gl.shutdown();
        List<String> lines = engine.take();
        assertEquals("initLib()", lines.get(0));
        assertEquals("localeFromJava(0)", lines.get(1));
        // Startup gets the surface size and a data folder; the pattern accepts any storage root in
        // front of the package's obb folder, so the check does not depend on the device's paths.
        assertTrue(lines.toString(), lines.get(2).matches("startup\\(800, 480, .*/Android/obb/com.calvotor.vtc/\\)"));
        assertEquals("shutdown() after 2 mainLoop frames", lines.get(3));
    }

    private static MotionEvent touch(int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at the current time with no meta state, which puts the pointer at
        // index 0.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void touchReachesTheEngineAsDownMoveUpWithItsPointer() throws Exception
    {
        engine.take();
        activity.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        activity.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, 25));
        activity.onTouchEvent(touch(MotionEvent.ACTION_UP, 16, 26));
        // Each touch arrives as x, y, pointer and action, where the action keeps MotionEvent's
        // values: 0 for down, 2 for move and 1 for up.
        assertEquals(Arrays.asList(
            "updateTouchEventFromJava(10, 20, 0, 0)",
            "updateTouchEventFromJava(15, 25, 0, 2)",
            "updateTouchEventFromJava(16, 26, 0, 1)"), engine.take());
    }

    @Test
    public void keysGoThroughTheMappingMenuIsStartAndBIsBackOutsideGamePlay() throws Exception
    {
        engine.take();
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.onKeyUp(KeyEvent.KEYCODE_BUTTON_B, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B));
        activity.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // Key events arrive as a key code and an action, 0 for down and 1 for up; outside game
        // play MENU is sent as BUTTON_START and B as BACK, while other keys such as DPAD_UP pass
        // through as they are.
        assertEquals(Arrays.asList(
            "updateKeyEventFromJava(" + KeyEvent.KEYCODE_BUTTON_START + ", 0)",
            "updateKeyEventFromJava(" + KeyEvent.KEYCODE_BACK + ", 1)",
            "updateKeyEventFromJava(" + KeyEvent.KEYCODE_DPAD_UP + ", 0)"), engine.take());
    }

    @Test
    public void volumeKeysStepTheMusicVolumeWithinItsRange()
    {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // Volume keys move the music stream one step per key up and stay inside 0 to its maximum:
        // down at 0 stays 0, two ups give 2, and up at the maximum stays there.
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private static MotionEvent stick(float x, float y, float hatX, float hatY)
    {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        properties.id = 0;
        properties.toolType = MotionEvent.TOOL_TYPE_UNKNOWN;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        coords.setAxisValue(MotionEvent.AXIS_HAT_X, hatX);
        coords.setAxisValue(MotionEvent.AXIS_HAT_Y, hatY);
        // A joystick move with one pointer carrying the X, Y and hat axes, with the remaining
        // fields left at zero or one.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
            new MotionEvent.PointerProperties[] { properties }, new MotionEvent.PointerCoords[] { coords },
            0, 0, 1, 1, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }

    @Test
    public void gamepadStickAndHatReachTheEngineAsDpadKeys() throws Exception
    {
        engine.take();
        // the stick left, past the dead zone; vertically at the dead zone's edge, where the hat up counts
        activity.onGenericMotionEvent(stick(-1f, 0.5f, 0f, -1f));
        // Each direction is reported as the opposite key up followed by the key down: a stick X of
        // -1 gives RIGHT up then LEFT down, and a hat Y of -1 gives DOWN up then UP down.
        assertEquals(Arrays.asList(
            "updateKeyEventFromJava(" + KeyEvent.KEYCODE_DPAD_RIGHT + ", 1)",
            "updateKeyEventFromJava(" + KeyEvent.KEYCODE_DPAD_LEFT + ", 0)",
            "updateKeyEventFromJava(" + KeyEvent.KEYCODE_DPAD_DOWN + ", 1)",
            "updateKeyEventFromJava(" + KeyEvent.KEYCODE_DPAD_UP + ", 0)"), engine.take());
        // A centred stick and hat release all four directions, in the order LEFT, RIGHT, UP, DOWN.
        activity.onGenericMotionEvent(stick(0f, 0f, 0f, 0f));
        assertEquals(Arrays.asList(
            "updateKeyEventFromJava(" + KeyEvent.KEYCODE_DPAD_LEFT + ", 1)",
            "updateKeyEventFromJava(" + KeyEvent.KEYCODE_DPAD_RIGHT + ", 1)",
            "updateKeyEventFromJava(" + KeyEvent.KEYCODE_DPAD_UP + ", 1)",
            "updateKeyEventFromJava(" + KeyEvent.KEYCODE_DPAD_DOWN + ", 1)"), engine.take());
    }

    @Test
    public void pausingReleasesTouchPointsAndTheEngineHearsLostAndRestore() throws Exception
    {
        GlHost gl = new GlHost(activity);
        gl.surface(800, 480);
        engine.take();
        // Pausing releases touch pointers 0 to 4 with coordinates 0, 0 and the up action before
        // onLostCallback.
        controller.pause();
        // the lost callback is queued to the GL view's thread
        List<String> lines = engine.take();
        // Polls for up to 100 rounds of 50 ms, about 5 seconds, gathering every line until
        // onLostCallback shows up.
        for (int wait = 0; !lines.contains("onLostCallback()") && wait < 100; wait++)
        {
            Thread.sleep(50);
            lines.addAll(engine.take());
        }
        assertEquals(Arrays.asList(
            "updateTouchEventFromJava(0, 0, 0, 1)",
            "updateTouchEventFromJava(0, 0, 1, 1)",
            "updateTouchEventFromJava(0, 0, 2, 1)",
            "updateTouchEventFromJava(0, 0, 3, 1)",
            "updateTouchEventFromJava(0, 0, 4, 1)",
            "onLostCallback()"), lines);
        controller.resume();
        // A new surface after resume is what brings onRestoreCallback.
        gl.surface(800, 480);
        assertTrue(engine.take().contains("onRestoreCallback()"));
    }
}
