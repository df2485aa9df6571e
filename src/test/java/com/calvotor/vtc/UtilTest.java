/*
 * Calls Util's static entry points the way the engine does while VTCActivity runs: the quit
 * confirmation in three languages, a plain alert, vibration, date to seconds and the Flurry log
 * parser. Util shows dialogs from its own thread, so nextDialog polls, idling the main looper,
 * until a different AlertDialog is the latest. The default locale is saved at construction and
 * restored after each test.
 */
package com.calvotor.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Vibrator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** vtc/Util as the engine calls it from the running game. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest
{
    private VTCActivity activity;
    private final Locale device = Locale.getDefault();

    @Before
    public void startGame()
    {
        // Util is used only after VTCActivity has been set up, as in the running game.
        activity = Robolectric.buildActivity(VTCActivity.class).setup().get();
    }

    @After
    public void restoreLocale()
    {
        Locale.setDefault(device);
    }

    /** Util posts its dialogs from a thread of its own: waits for the newest one. */
    private static AlertDialog nextDialog(AlertDialog previous) throws InterruptedException
    {
        // Polls up to 200 times at 10 ms, about two seconds, idling the main looper each time so
        // the posted dialog can show; passing the previous dialog, or null at first, makes it wait
        // for a new one.
        for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == previous; i++)
        {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Fails when no new dialog appeared within the wait.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != previous);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void exitConfirmationAsksInTheDevicesLanguageAndNoClosesIt() throws Exception
    {
        String[][] expected = {
            { "en", "Are you sure you want to quit?", "Yes", "No" },
            { "de", "Wirklich beenden?", "Ja", "Nein" },
            { "ja", "ゲームを終了してよろしいですか？", "はい", "いいえ" } };
        AlertDialog dialog = null;
        for (String[] language : expected)
        {
            Locale.setDefault(new Locale(language[0]));
            // The language is read again through detectLocale after each change, before suspend
            // shows the quit question.
            SegaLibBridge.detectLocale();
            Util.suspend();
            // The previous dialog is passed in so the loop waits for the new one in this language.
            dialog = nextDialog(dialog);
            assertTrue(dialog.isShowing());
            assertEquals(language[1], shadowOf(dialog).getMessage());
            assertEquals(language[2], dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
            assertEquals(language[3], dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
            // No only closes the dialog.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void alertShowsItsMessageWithOk() throws Exception
    {
        Util.showAlert("Network error");
        AlertDialog dialog = nextDialog(null);
        assertEquals("Network error", shadowOf(dialog).getMessage());
        // The OK text is the platform string android.R.string.ok, not one of the game's.
        assertEquals(activity.getString(android.R.string.ok),
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    @Test
    public void vibrationRunsOnlyAfterInitVib() throws Exception
    {
        Vibrator vibrator = (Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE);
        // Before initVib a start request has no effect.
        Util.startVibrator(300);
        assertFalse(shadowOf(vibrator).isVibrating());

        // The loop retries startVibrator every 10 ms, up to 200 times, until the shadow reports
        // vibration, since the test allows initVib to take effect later.
        Util.initVib();
        for (int i = 0; i < 200 && !shadowOf(vibrator).isVibrating(); i++)
        {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            Util.startVibrator(300);
        }
        assertTrue(shadowOf(vibrator).isVibrating());
        // getMilliseconds is the duration last passed to the vibrator.
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        Util.stopVibrator();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void getTimeSecTurnsADateIntoSeconds()
    {
        Calendar date = Calendar.getInstance();
        // getTimeSec takes the date as a yyyyMMdd integer and returns seconds, hence the times
        // 1000 for Calendar; 20240229 checks a leap day.
        date.setTimeInMillis(Util.getTimeSec(20240229) * 1000);
        assertEquals(2024, date.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, date.get(Calendar.MONTH));
        assertEquals(29, date.get(Calendar.DAY_OF_MONTH));
        // the day's start, whatever the time of the call
        assertEquals(0, date.get(Calendar.HOUR_OF_DAY) * 3600 + date.get(Calendar.MINUTE) * 60
            + date.get(Calendar.SECOND));
    }

    /**
     * Collects the trimmed messages logged under the FlurryEcho tag and clears the log, so the
     * next call sees only its own lines.
     */
    private static List<String> flurry()
    {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryEcho"))
            lines.add(item.msg.trim());
        ShadowLog.clear();
        return lines;
    }

    @Test
    public void flurryLogParsesIdAndKeyValuePairs()
    {
        ShadowLog.clear();
        // The id comes before ##, pairs are split by || and each pair splits key from value at $$;
        // broken and the valueless empty are dropped, and mode's later value 1 replaces 0, giving
        // three header lines plus two pairs, five in all.
        Util.FlurryLog("segka##mode$$0||url$$/aa/bb/||broken||empty$$||mode$$1");
        List<String> lines = flurry();
        assertEquals("logEvent(id,map)", lines.get(1));
        assertEquals("id:segka", lines.get(2));
        assertEquals(5, lines.size());
        assertTrue(lines.contains("key:mode val:1"));
        assertTrue(lines.contains("key:url val:/aa/bb/"));

        // no valid pair: the id alone; no id: nothing
        Util.FlurryLog("segka##broken");
        // With no pair left the plainer logEvent(id) form is logged; with an empty id nothing is
        // logged.
        assertEquals("logEvent(id)", flurry().get(1));
        Util.FlurryLog("##mode$$0");
        assertTrue(flurry().isEmpty());
    }
}
