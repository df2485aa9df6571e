/*
 * Checks the reminder chain: stopping VTCActivity sets one RTC_WAKEUP alarm about an hour ahead,
 * and each fired alarm posts a notification with the next text and sets the following alarm. The
 * position in the series is kept in the preference file named by share_preference_file under the
 * save_notification key. fire() writes a chosen count, has VTCNotificationManager set its alarm,
 * sends that alarm's PendingIntent and reads notification 10.
 */
package com.calvotor.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/** The reminder series: it starts when the game goes to the background. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
    private Application app;
    /**
     * getNextScheduledAlarm removes the alarm it returns, so a second call sees the next one or
     * null.
     */
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void device()
    {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private SharedPreferences counter()
    {
        return app.getSharedPreferences(app.getString(R.string.share_preference_file), Context.MODE_PRIVATE);
    }

    @Test
    public void leavingTheGameSchedulesTheFirstReminderAnHourAhead()
    {
        // Taken before the activity stops, so the trigger is bounded on both sides: later than an
        // hour less a minute after this point (3600000 and 60000 ms), and no later than an hour
        // after the check.
        long before = System.currentTimeMillis();
        Robolectric.buildActivity(VTCActivity.class).setup().pause().stop();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime > before + 3600000L - 60000L);
        assertTrue(alarm.triggerAtTime <= System.currentTimeMillis() + 3600000L);
        // The alarm's PendingIntent carries the DISPLAY_NOTIFICATION action, matched as text.
        assertEquals("android.media.action.DISPLAY_NOTIFICATION", shadowOf(alarm.operation).getSavedIntent().getAction());
        // Leaving the game sets only this one alarm.
        assertNull(alarms.getNextScheduledAlarm());
    }

    /** Fires the scheduled alarm, as Android does when its time comes. */
    private Notification fire(int counterBefore) throws Exception
    {
        // commit() writes at once, so setAlarm reads the new count.
        counter().edit().putInt(app.getString(R.string.save_notification), counterBefore).commit();
        // send() delivers the alarm's intent now, and idling the looper lets its receiver post the
        // notification.
        new VTCNotificationManager(app).setAlarm();
        alarms.getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        // 10 is the id the notification is posted under.
        return shadowOf(notifications).getNotification(10);
    }

    private static String text(Notification notification)
    {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void alarmShowsTheNextTextAndSchedulesTheNextAt1715() throws Exception
    {
        String[] texts = app.getResources().getStringArray(R.array.texts_notification);
        // Count 0 shows texts[0] with a suffix and moves the count to 1; tapping the notification
        // opens DownloadManager, the launcher.
        Notification first = fire(0);
        assertEquals(texts[0] + " \uD83D\uDE95\uD83D\uDCA8\uD83D\uDCA8", text(first));
        assertEquals(app.getString(R.string.act_name), first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(DownloadManager.class.getName(),
            shadowOf(first.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, counter().getInt(app.getString(R.string.save_notification), 0));

        // the next one: the second delay (a day) ahead, at 17:15
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, 1);
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms.getNextScheduledAlarm().triggerAtTime);
        // The next alarm is a day ahead, at 17:15 local time.
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
        assertEquals(17, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(15, next.get(Calendar.MINUTE));

        // The suffix depends on the index: count 2 gets one, counts 3 and 6 show the plain text;
        // after count 6 no alarm follows, so the series ends there.
        assertEquals(texts[2] + " \uD83C\uDF55", text(fire(2)));
        assertEquals(texts[3], text(fire(3)));
        assertEquals(texts[6], text(fire(6)));
        // past the last delay: no alarm is set
        assertNull(alarms.getNextScheduledAlarm());
    }
}
