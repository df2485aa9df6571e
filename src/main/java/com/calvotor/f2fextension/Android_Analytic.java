/*
 * Sends app analytics events to the AppsFlyer SDK, but only after the user has given GDPR consent.
 * initialize stores the Application and its context, and later calls rely on them. trackAppLaunch
 * checks NO_TRACKING and consent, sets its flag, runs init to set up AppsFlyer with its dev key
 * and a listener that only logs, and then starts tracking. The ad, generic, JSON and session
 * helpers build string-keyed parameter maps, usually holding the AppsFlyer UID under ses_id. They
 * pass these maps through the two _logEvent overloads, which check only NO_TRACKING, not consent
 * or whether init ran.
 */
package com.calvotor.f2fextension;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class Android_Analytic {
    static final String TAG = "F2F_Analytic";
    /**
     * Set by initialize and used as the context for every AppsFlyer call; it stays null until
     * then.
     */
    private static Context applicationContext;
    private static Application application;
    /**
     * Guards init so AppsFlyer is set up at most once per process.
     */
    private static Boolean have_init_analytics = false;
    /**
     * Set once tracking has started, so each later trackAppLaunch returns early.
     */
    static boolean is_start_tracking = false;

    public enum EAdType {
        interstitial,
        ad_native,
        cross_ads,
        banner_ads
    }

    public enum EParam {
        ses_id,
        timestamp,
        ad_type
    }

    public enum EEvent {

        ad_initialize,
        ad_complete,
        ad_request,
        ad_impression,
        ad_banner_clicked,
        ad_native_clicked,
        ad_interstitial_clicked,
        ad_clicked,
        pause_menu_open,
        pause_menu_duration,
        level_start,
        level_complete,
        app_reopen,
        first_open
    }
    /**
     * Returns without doing anything until consent is given or once setup is done. It is reached
     * only from trackAppLaunch, so its own call to trackAppLaunch at the end returns at once,
     * because is_start_tracking is already set.
     */
    private static void init() {
        if (!f2fextensionInterface.isUserConsentGDPR())
            return;
        if (have_init_analytics)
            return;
        // The listener keeps no conversion or attribution data; each callback only writes it to
        // the log.
        AppsFlyerLib.getInstance().init(Android_Utils.ADS_ID(ADS_ID.ID_APPSFYLER_DEV_KEY), new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.d(TAG, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(TAG, "error onAttributionFailure : " + errorMessage);
            }
        }, applicationContext);
        have_init_analytics = true;
        trackAppLaunch();
    }
    /**
     * Must run before any other method here, or events go out with a null context and getDeviceID
     * returns an empty string.
     */
    public static void initialize(Application application) {
        Android_Analytic.application = application;
        applicationContext = Android_Analytic.application.getApplicationContext();
        if (Android_Utils.NO_TRACKING)
            return;
    }

    /**
     * A stopMode of 1 passes true to AppsFlyer and any other value passes false. Before initialize
     * the call does nothing.
     */
    public static void stopTracking(int stopMode) {
        if (applicationContext == null)
            return;
        if (stopMode == 1) {
            AppsFlyerLib.getInstance().stopTracking(true, applicationContext);
        } else {
            AppsFlyerLib.getInstance().stopTracking(false, applicationContext);
        }
    }

    public static void trackAppLaunch() {
        if (Android_Utils.NO_TRACKING)
            return;
        // Before consent nothing starts and the flag stays clear, so a call after consent runs.
        if (!f2fextensionInterface.isUserConsentGDPR())
            return;
        if (is_start_tracking)
            return;
        // The flag is set before init() because init() calls trackAppLaunch again, and this makes
        // that nested call return at once.
        is_start_tracking = true;
        init();
        // Runs only after init has set up the SDK in the same call.
        AppsFlyerLib.getInstance().startTracking(application);
    }

    /**
     * The enum constant's name is the event name, so EEvent.ad_request is sent as "ad_request".
     */
    public static void _logEvent(EEvent eventName, Map<String, Object> params) {
        if (Android_Utils.NO_TRACKING)
            return;
        AppsFlyerLib.getInstance().trackEvent(applicationContext, eventName.toString(), params);
    }

    public static void _logEvent(String eventName, Map<String, Object> params) {
        if (Android_Utils.NO_TRACKING)
            return;
        AppsFlyerLib.getInstance().trackEvent(applicationContext, eventName, params);
    }

    /**
     * Copies each entry into a Bundle as a string extra; a null map gives an empty Bundle.
     */
    static Bundle getBundle(Map<String, String> params) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {

                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }

    public static void trackAdInitialize() {
        Log.d(TAG, "@trackAdInitialize");
        // These events carry no parameters, so null is passed straight through to AppsFlyer.
        Map<String, Object> params = null;
        _logEvent(EEvent.ad_initialize, params);
    }

    public static void trackAdComplete() {

        Log.d(TAG, "@trackAdComplete");
        Map<String, Object> params = null;
        _logEvent(EEvent.ad_complete, params);
    }

    public static void trackAdRequest(EAdType ad_type) {
        Log.d(TAG, "@trackAdRequest - type=" + ad_type.toString());
        Map<String, Object> params;
        // Two entries: ses_id holds the AppsFlyer UID ("" before initialize), and ad_type holds
        // the enum name, such as "banner_ads".
        params = new HashMap<String, Object>(1);
        params.put(EParam.ses_id.toString(), getDeviceID());
        params.put(EParam.ad_type.toString(), ad_type.toString());
        _logEvent(EEvent.ad_request, params);
    }

    public static void trackAdImpression(EAdType ad_type) {
        Log.d(TAG, "@trackAdImpression - type=" + ad_type.toString());
        Map<String, Object> params;
        params = new HashMap<String, Object>(1);
        params.put(EParam.ses_id.toString(), getDeviceID());
        params.put(EParam.ad_type.toString(), ad_type.toString());
        _logEvent(EEvent.ad_impression, params);
    }

    public static void trackAdClick(EAdType ad_type) {
        Log.d(TAG, "@trackAdClick - type=" + ad_type.toString());
        Map<String, Object> params;
        params = new HashMap<String, Object>(1);
        params.put(EParam.ses_id.toString(), getDeviceID());
        params.put(EParam.ad_type.toString(), ad_type.toString());
        // Only three ad types have click events. For example, banner_ads sends ad_banner_clicked
        // with ad_type "banner_ads", while cross_ads sends nothing.
        if (ad_type == EAdType.interstitial)
            _logEvent(EEvent.ad_interstitial_clicked, params);
        else if (ad_type == EAdType.banner_ads)
            _logEvent(EEvent.ad_banner_clicked, params);
        else if (ad_type == EAdType.ad_native)
            _logEvent(EEvent.ad_native_clicked, params);
    }

    public static void trackEvent(String eventKey) {
        Log.d(TAG, "@trackEvent: " + eventKey);
        _logEvent(eventKey, null);
    }

    public static void trackEvent(String eventKey, String paramKey, String paramValue) {
        Log.d(TAG, "@trackEvent: " + eventKey + ", name: " + paramKey + ", " + paramValue);
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put(paramKey, paramValue);
        _logEvent(eventKey, params);
    }

    public static void trackEvent(String eventKey, HashMap<String, Object> params) {
        Log.d(TAG, "@trackEvent: " + eventKey);
        _logEvent(eventKey, params);
    }

    /**
     * Expects content to be a JSON object, which Gson turns into a map. JSON numbers become
     * Double, so {"level":3} is sent as level=3.0.
     */
    public static void trackEventJSON(String eventKey, String content) {
        if (Android_Utils.NO_TRACKING)
            return;
        Map<String, Object> mapObject;
        if (content == null || content == "")
            mapObject = new HashMap<String, Object>();
        else {
            Gson gson = new Gson();
            mapObject = gson.fromJson(content, new TypeToken<HashMap<String, Object>>() {
            }.getType());
        }
        if (mapObject != null && !mapObject.isEmpty()) {
            for (Map.Entry<String, Object> entry : mapObject.entrySet()) {
                Log.d(TAG, "eventName " + eventKey + " | " + entry.getKey() + "/" + entry.getValue());
            }
        }
        // An empty map, or the null that Gson gives for the text "null", is sent as a null
        // parameter map.
        if (mapObject != null && !mapObject.isEmpty()) {
            _logEvent(eventKey, mapObject);
        } else {
            _logEvent(eventKey, null);
        }
    }

    public static String getDeviceID() {
        if (application != null) {
            return AppsFlyerLib.getInstance().getAppsFlyerUID(application.getApplicationContext());
        } else {
            Log.e(TAG, "Cannot retrieve device UUID");
            return "";
        }
    }

    public static void trackSessionStart(boolean hasConnectivity) {
        // The timer started here is the one that trackSessionEnd stops.
        TimeHelper.getInstance().startTimer(TimeHelper.TimerName.SESSION_LENGTH);
        trackEvent("session_start");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ses_id", getDeviceID());
        // After the bare session_start event, exactly one connectivity event follows, and it
        // carries ses_id.
        if (hasConnectivity)
            trackEvent("session_with_connectivity", params);
        else
            trackEvent("session_without_connectivity", params);
    }

    public static void trackSessionEnd() {
        // Only a positive timer result is reported, as a decimal string under num_sec; for
        // example, 42 is sent as "42".
        long calcTime = TimeHelper.getInstance().stopTimer(TimeHelper.TimerName.SESSION_LENGTH);
        if (calcTime > 0) {
            Log.d(TAG, "trackSessionEnd, length = " + calcTime);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("ses_id", getDeviceID());
            params.put("num_sec", Long.toString(calcTime));
            trackEvent("session_length", params);
        }
    }
}
