/*
 * Sends analytic events to AppsFlyer and, when its flag is on, to Firebase; two compile-time flags
 * choose which backends initialize and _logEvent feed. initialize must run first, because
 * _logEvent passes the stored Application to AppsFlyer and Firebase logging needs the instance
 * created there. The track helpers build small string maps, such as ad_type and adLocation, and
 * pass them to _logEvent. _logEvent copies each map into a Bundle for Firebase or into an object
 * map for AppsFlyer.
 */
package com.calvotor.vtc;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticManager {

    /**
     * Both flags are compile-time constants, so with these values only the AppsFlyer branches run
     * in initialize and _logEvent.
     */
    public static final boolean  USING_FIREBASE_ANALYTIC = false;
    public static final boolean  USING_APPSFLYER_ANALYTIC = true;

    static final String TAG = "VTC_Analytic";

    public enum EEvent {
        ad_initialize,
        ad_complete,
        ad_request,
        ad_impression,
        ad_clicked,
        pause_menu_open,
        pause_menu_duration,
        level_start,
        level_complete,
        app_reopen,
    }

    public enum EParam {
        ses_id,
        timestamp,
        ad_type,
    }


    private static Application  application;
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Must run before any track call: AppsFlyer tracking starts with the dev key from resources,
     * and the Application is kept for later trackEvent calls.
     */
    public static void initialize(Application application) {
        if(USING_FIREBASE_ANALYTIC){
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(application);
        }
        if(USING_APPSFLYER_ANALYTIC){
            AnalyticManager.application = application;
            AppsFlyerLib.getInstance().startTracking(application, application.getResources().getString(R.string.APPSFLYER_DEV_KEY));
        }
    }

    /**
     * With null params, Firebase receives an empty Bundle and AppsFlyer a null value map;
     * otherwise the strings are copied into a new map typed for AppsFlyer.
     */
    public static void _logEvent(EEvent event, Map<String, String> params){
        if(USING_FIREBASE_ANALYTIC){
            Bundle bundle = getBundle(params);
            mFirebaseAnalytics.logEvent(event.toString(), bundle);
        }
        if(USING_APPSFLYER_ANALYTIC){
            Map<String, Object> eventValue = null;
            if(params != null) {
                eventValue = new HashMap<String, Object>(params);
            }
            AppsFlyerLib.getInstance().trackEvent(application, event.toString(), eventValue);
        }
    }

    /**
     * Used for free-form event names; this overload feeds AppsFlyer only, so Firebase never sees
     * these events even when its flag is on.
     */
    public static void _logEvent(String event, Map<String, String> params){
        if(USING_APPSFLYER_ANALYTIC){
            Map<String, Object> eventValue = null;
            if(params != null) {
                eventValue = new HashMap<String, Object>(params);
            }
            AppsFlyerLib.getInstance().trackEvent(application, event, eventValue);
        }
    }

    static Bundle getBundle(Map<String, String> params){
        Bundle bundle = new Bundle();
        if(params!= null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }


    public static void trackAdInitialize(){
        Log.d(TAG,"@trackAdInitialize");
        _logEvent(EEvent.ad_initialize, null);
    }
    public static void trackAdComplete(){
        Log.d(TAG,"@trackAdComplete");
        _logEvent(EEvent.ad_complete, null);
    }
    public enum EAdType {
        interstitial,
        ad_native,
        cross_ads,
    }
    public static void trackAdRequest(EAdType adtype){
        Log.d(TAG,"@trackAdRequest: "+ adtype.toString());
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put(EParam.ad_type.toString(), adtype.toString());
        // adLocation comes from getMenuInfo, which returns the same string on every call.
        params.put("adLocation", AdvertisementManager.getMenuInfo());
        _logEvent(EEvent.ad_request, params);
    }

    public static void trackAdImpression(EAdType adtype){
        Log.d(TAG,"@trackAdImpression:"+ adtype.toString());
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put(EParam.ad_type.toString(), adtype.toString());
        params.put("adLocation", AdvertisementManager.getMenuInfo());
        _logEvent(EEvent.ad_impression, params);
    }
    /**
     * Unlike request and impression events, clicks carry only ad_type, with no adLocation.
     */
    public static void trackAdClick(EAdType adtype){
        Log.d(TAG,"@trackAdClick");
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put(EParam.ad_type.toString(), adtype.toString());
        _logEvent(EEvent.ad_clicked, params);
    }

    public static void trackEvent(String event_name){
        Log.d(TAG,"@trackEvent: "+ event_name);
        _logEvent((String)(event_name), null);
    }

    /**
     * Sends one custom key/value pair; for example, trackEvent("x", "level", "3") logs event x
     * with level=3.
     */
    public static void trackEvent(String event_name, String name, String param){
        Log.d(TAG,"@trackEvent: "+ event_name+", name: "+name+", "+param);
        HashMap<String, String> params = new HashMap<String, String>(1);
        params.put(name, param);
        _logEvent((String)event_name, params);
    }
}
