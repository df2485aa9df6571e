/*
 * Sends analytics events to AppsFlyer, first parsing an optional JSON payload into a map and
 * letting handleEvent add timer readings or purchase details by event name. A lazily built
 * singleton reports a version change once per install of a new build, using a stored version
 * string. A separate static path counts app launches in shared preferences and reports the first
 * open or a reopen.
 */
package com.calvotor.f2fextension;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class Android_BehaviorTracking {
    public final static String TAG = "behavior tracking";

    public static final String age_gate_complete = "age_gate";
    public static final String session_length = "session_length";
    public static final String pausemenu_start = "pause_start";
    public static final String pausemenu_end = "pause_duration";
    public static final String emulation_boot = "emu_boot";
    public static final String session_online = "session_with_connectivity";
    public static final String session_offline = "session_without_connectivity";
    public static final String app_update = "game_update";

    public static final String IAP_purchase = "af_purchase";
    public static final String ad_impression = "ad_impression";
    public static final String ad_clicked = "ad_clicked";
    public static final String ad_request = "ad_request";
    public static final String interstitial_click = "ad_interstitial_clicked";
    public static final String native_click = "ad_native_clicked";

    /**
     * Maps integer codes to event names (4, 0 and 1 to boot, pause start and pause end); the map
     * is unmodifiable after the static block.
     */
    public static final Map<Integer, String> MAP_EVENT_CODE;


    static {
        Map<Integer, String> m = new HashMap<Integer, String>();
        m.put(4, emulation_boot);
        m.put(0, pausemenu_start);
        m.put(1, pausemenu_end);
        MAP_EVENT_CODE = Collections.unmodifiableMap(m);
    }


    private static final String APP_OPEN_TIME_KEY = "f2f_app_open";

    private static Android_BehaviorTracking m_instance = null;

    private static final String PAST_VERSION_KEY = "past_version";

    private Android_BehaviorTracking() {
        try {
            String app_version = Android_Utils.getActivity().getPackageManager().getPackageInfo(Android_Utils.getActivity().getPackageName(), 0).versionName;
            String previousVersion = UserValue.getValueDataString(PAST_VERSION_KEY, "");
            // On first run the stored value is the empty default, so an update event is also sent
            // then; the version is saved only after tracking, so later instances in the same
            // install stay silent.
            if (!app_version.equals(previousVersion)) {
                // JSONObject.quote escapes the version, so it becomes a valid JSON string for
                // trackEvent's Gson parsing.
                trackEvent(app_update, "{\"app_version\":" + JSONObject.quote(app_version) + "}");
                UserValue.saveValueString(PAST_VERSION_KEY, app_version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionHandler.getInstance().logException(e, null);
        }
    }

    /**
     * Synchronized so concurrent first calls build one instance; the constructor's version check
     * therefore runs once per process.
     */
    public static synchronized Android_BehaviorTracking getInstance() {
        if (m_instance == null) {
            m_instance = new Android_BehaviorTracking();
        }
        return m_instance;
    }

    public void trackEvent(String eventname, @Nullable String data) {
        // When tracking is off, nothing is parsed or sent and no timers are started or stopped.
        if (Android_Utils.NO_TRACKING) return;
        try {
            Map<String, Object> eventValues = null;
            if (data != null && data.length() > 0) {
                // Gson turns JSON numbers in an Object map into Double; malformed JSON throws and
                // is logged by the catch below.
                eventValues = new Gson().fromJson(data, new TypeToken<HashMap<String, Object>>() {
                }.getType());
            } else
                eventValues = new HashMap<String, Object>();

            handleEvent(eventValues, eventname);

            // An empty map, such as after pause_start, is sent as null rather than an empty map.
            if (eventValues != null && !eventValues.isEmpty()) {
                AppsFlyerLib.getInstance().trackEvent(Android_Utils.getActivity(), eventname, eventValues);
            } else {
                AppsFlyerLib.getInstance().trackEvent(Android_Utils.getActivity(), eventname, null);
            }

        } catch (Exception ex) {
            ExceptionHandler.getInstance().logException(ex, TAG);
        }
    }

    private void handleEvent(Map<String, Object> eventValues, String eventName) {
        // The new map is local to this method, so if trackEvent passed null it still sends null
        // and these additions are lost.
        if (eventValues == null) {
            eventValues = new HashMap<String, Object>();
        }

        if (emulation_boot.equals(eventName)) {
            // The boot event reads the SEC_SINCE_STARTUP timer but files it under the
            // PAUSE_DURATION key name.
            eventValues.put(Android_Utils.TimerName.PAUSE_DURATION.toString(), Android_Utils.stopTimer(Android_Utils.TimerName.SEC_SINCE_STARTUP));

        } else if (pausemenu_start.equals(eventName)) {
            // pause_start only starts the timer that pause_end later stops and reports.
            Android_Utils.startTimer(Android_Utils.TimerName.PAUSE_DURATION);

        } else if (pausemenu_end.equals(eventName)) {
            eventValues.put(Android_Utils.TimerName.PAUSE_DURATION.toString(), Android_Utils.stopTimer(Android_Utils.TimerName.PAUSE_DURATION));

        } else if (session_length.equals(eventName)) {
            eventValues.put(Android_Utils.TimerName.SESSION_LENGTH.toString(), Android_Utils.stopTimer(Android_Utils.TimerName.SESSION_LENGTH));
        } else if (IAP_purchase.equals(eventName)) {
            // The cast throws ClassCastException if sku is not a string; trackEvent's catch logs
            // it and the event is not sent.
            eventValues.put("af_revenue", Android_IAB.getNumberIAP((String) eventValues.get("sku")));
            eventValues.put("af_currency", Android_IAB.getCurrencyIAP());
        }

    }

    private static int GetAppLaunchTime() {
        SharedPreferences prefs = Android_Utils.getActivity().getApplicationContext().getSharedPreferences("MyPreferences", Android_Utils.getActivity().getApplicationContext().MODE_PRIVATE);
        SharedPreferences.Editor edits = prefs.edit();
        // Returns the count before this launch: with 2 stored, it returns 2 and stores 3; a fresh
        // install returns 0.
        int launchTime = prefs.getInt(APP_OPEN_TIME_KEY, 0);
        edits.putInt(APP_OPEN_TIME_KEY, launchTime + 1);
        // commit writes synchronously, so the incremented count is stored before the value is
        // used.
        edits.commit();
        return launchTime;
    }

    public static void trackAppLaunchTime(long timestamp) {
        int launchTime = GetAppLaunchTime();
        Log.d(TAG, "trackAppLaunchTime " + launchTime);
        // A zero count means no earlier launch was recorded, so first_open is sent without the
        // timestamp.
        if (launchTime == 0) {
            Android_Tracking.trackEvent(Android_Tracking.EEvent.first_open.toString());
        } else {
            Android_Tracking.trackEvent(Android_Tracking.EEvent.app_reopen.toString(), "timestamp",
                    Long.toString(timestamp));
        }
    }
}
