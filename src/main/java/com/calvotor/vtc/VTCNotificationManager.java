/*
 * Schedules a chain of local reminder notifications, one alarm at a time, with each gap taken from
 * an interval table indexed by how many reminders have already been shown. setAlarm turns the
 * current counter into a wake-up time and registers a single broadcast alarm. onAlarm increments
 * and persists that counter, then posts a notification whose text depends on it. The counter,
 * loaded from shared preferences in the constructor, is the state both paths share, and once it
 * reaches the table length setAlarm schedules nothing more.
 */
package com.calvotor.vtc;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VTCNotificationManager 
{
	private static String NOTIFY_TAG = "VTC LocalNotification_Tag";
	
	/**
	 * Delays in milliseconds, added to the current time in CalculateTimeHelper; entry i is used
	 * when i reminders have already been shown, so 3600000 means the first reminder comes one hour
	 * after scheduling.
	 */
	int[] repeatTimesRELEASE = {3600000, 86400000, 86400000, 345600000, 604800000, 1382400000, 1296000000 };
    int[] repeatTimesTEST	 = { 30000, 30000, 30000, 30000, 60000, 60000, 60000 };
    int[] repeatTimesQA	 = { 60000, 2 * 60000, 2 * 60000, 3 * 60000, 4 * 60000, 5 * 60000, 6 * 60000 };
    
    int[] repeatTimes;
    /**
     * setAlarm checks these flags in order and the last true one wins, so with RELEASE_STORE true
     * the release table is used whatever the other two hold.
     */
    boolean LOCAL_TEST = false;
    boolean QA_TEST = false;
    boolean RELEASE_STORE = true;
    
    int repeatTime = 0;
    /**
     * Fixed 17:15 time of day, applied only to release alarms after the first reminder.
     */
    int conditionHour = 17;
    int conditionMin  = 15 ;
    
    Context context;
    /**
     * Count of reminders already shown, persisted under the save_notification key so the sequence
     * resumes across restarts.
     */
    int notificationCounter = 0; 
    
    public VTCNotificationManager(Context pContext)
    {
    	Log.e(NOTIFY_TAG, "VTCNotificationManager");
    	context = pContext;
        SharedPreferences set = context.getSharedPreferences(context.getString(R.string.share_preference_file),
        		Context.MODE_PRIVATE);
        
        // Defaults to 0 when nothing has been saved yet, which starts the sequence at the first
        // interval.
        notificationCounter =  set.getInt(context.getString(R.string.save_notification) , 0);
    }
    
    public  void  setAlarm()
    {
    	if (LOCAL_TEST)
			repeatTimes = repeatTimesTEST;
		if (QA_TEST)
			repeatTimes = repeatTimesQA;
		if (RELEASE_STORE)
			repeatTimes = repeatTimesRELEASE;
		
		// With seven entries, counters 0 to 6 schedule an alarm and any higher value ends the
		// chain silently.
		if (notificationCounter < repeatTimes.length)
		{
			repeatTime = repeatTimes[notificationCounter];
			
			// Schedule the display-notification broadcast
            AlarmManager am = (AlarmManager) context
            		.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
            intent.addCategory("android.intent.category.DEFAULT");
            
            // The fixed request code 100 together with FLAG_UPDATE_CURRENT reuses one
            // PendingIntent, so each call replaces any alarm still pending instead of adding a
            // second.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 100, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            
            Calendar cal = Calendar.getInstance();
            String time = new SimpleDateFormat("yyyy-MM-dd  HH-mm-ss")
            .format(cal.getTime());
             Log.e(NOTIFY_TAG,"setAlarm Before calculate = " + time);
            cal = CalculateTimeHelper();
            time = new SimpleDateFormat("yyyy-MM-dd  HH-mm-ss")
            .format(cal.getTime());
             Log.e(NOTIFY_TAG,"setAlarm After calculate = " + time);
            
            /* set fire alarm schedule */
            am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis() , pendingIntent);
		}
    }
    
    public void onAlarm() 
    {
    	
		// Incrementing before saving and building the text makes the counter 1-based here, which
		// getTextContentHelper relies on when it indexes with counter minus 1.
		notificationCounter++;
       
        Log.e(NOTIFY_TAG,"onReceive Alarm Receiver : " + notificationCounter);
        
        SharedPreferences set = context.getSharedPreferences(context.getString(R.string.share_preference_file), 
        		Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = set.edit();
        
        editor.putInt(context.getString(R.string.save_notification), notificationCounter);
        
        editor.commit();
        
        Resources res = context.getResources();
    
        String contentText = getTextContentHelper(res);
        
        Log.e(NOTIFY_TAG,"onReceive TEXT : " + contentText);
        
        // Building Intent
        Intent intent = new Intent(context, DownloadManager.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code comes from the current time, truncated to int, so each notification
        // gets its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), intent, 0);
        
        // Style Message
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(res.getString(R.string.act_name)).bigText(contentText);

        // Large icon
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        
        // Build notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.icon_sega).setContentTitle(res.getString(R.string.act_name))
                .setLargeIcon(bm).setTicker(contentText)
                .setContentText(contentText);
        
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setContentIntent(pendingIntent);
        
        // Every post uses id 10, so a new reminder replaces the previous one in the shade.
        NotificationManager mNotificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        mNotificationManager.notify(10, mBuilder.build());
    }
    
    String getTextContentHelper(Resources res)
    {
    	String[] Texts = res.getStringArray(R.array.texts_notification);
        String contentText;
        
        // Counters past the array clamp to the last text; with five texts, counter 3 uses index 2
        // and counter 8 uses index 4.
        if (notificationCounter > Texts.length)
        	contentText = Texts[ Texts.length - 1 ];
        else
        	contentText = Texts[notificationCounter - 1 ];
        
        int tempCounter = 0;
        if (notificationCounter > Texts.length)
        	tempCounter = Texts.length - 1;
        else
        	tempCounter = notificationCounter - 1;
        
        // The suffix depends on the clamped index, so the first text gets three symbols, the third
        // one, and the sixth two.
        switch (tempCounter) 
        {
        	case 2:
        			contentText += " \uD83C\uDF55"; // Pizza
        			break;
        	case 0:
        			contentText += " \uD83D\uDE95\uD83D\uDCA8\uD83D\uDCA8"; // cars
        			break;
        	case 5:
        			contentText += " \uD83D\uDE95\uD83D\uDCA8"; // cars
        			break;
        	default:
        	        break;
        }
    	return contentText;
    }
    
    private Calendar CalculateTimeHelper()
	{
		Date currentDate = new Date(System.currentTimeMillis());

		Calendar CurrentCal = Calendar.getInstance();

		CurrentCal.setTime(currentDate);

		// Only the seconds are zeroed, while milliseconds carry over. At 10:20:45 with counter 0
		// this gives 11:20:00 the same day.
		CurrentCal.add(Calendar.MILLISECOND, repeatTime);
		CurrentCal.set(Calendar.SECOND, 0);
		Log.e(NOTIFY_TAG,"setAlarm After calculate 0 = "+ CurrentCal.toString());
		// for RELEASE LEVEL , we need to override the Time to always 5:15 PM
		if (notificationCounter > 0)
		{
			Log.e(NOTIFY_TAG,"CalculateTimeHelper - less or equal !!!");
			// With counter 1 at 10:20:45, one day is added and the time becomes 17:15 the next
			// day, while counter 0 keeps its plain one-hour offset.
			if (RELEASE_STORE) // 5:15 PM
			{
				CurrentCal.set(Calendar.HOUR_OF_DAY, conditionHour);
				CurrentCal.set(Calendar.MINUTE, conditionMin);
				Log.e(NOTIFY_TAG,"setAlarm After calculate 1 = "+ CurrentCal.toString());
			}
		}
		return CurrentCal;
		
	}
}
