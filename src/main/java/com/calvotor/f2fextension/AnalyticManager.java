/*
 * Sends app events to AppsFlyer once the user has given GDPR consent, and JSON events to
 * BehaviorTracking. initialize stores the Application and, unless Utils.NO_TRACKING is set, calls
 * init. init registers a conversion listener with the dev key from Utils.ADS_ID and starts
 * tracking through trackAppLaunch. The two flags make this happen once, even when consent arrives
 * later and trackAppLaunch is called then. The track* helpers turn the enums into event names and
 * an ad_type parameter and pass them to _logEvent.
 */
package com.calvotor.f2fextension;

import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AnalyticManager {

    final static String TAG = "F2F_Analytic";
    
    /**
     * Constant names are sent unchanged as event names through toString, for example ad_request.
     */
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
        first_open
    }

    public enum EAdType {
        interstitial,
        ad_native,
        cross_ads
    }

    public enum EParam {
        ses_id,
        timestamp,
        ad_type
    }

	/**
	 * Set by trackAppLaunch before its first start and never cleared, so tracking starts at most
	 * once per process.
	 */
	static boolean is_start_tracking = false;
	private static Application application;

    /**
     * Set only after AppsFlyer init succeeds, so init runs at most once.
     */
    private static Boolean have_init_analytics = false;
    private static void init()
    {
        // Without consent init returns before setting any flag, so a later trackAppLaunch after
        // consent can still initialise.
        if (!f2fextensionInterface.isUserConsentGDPR()) {
            return;
        }

        if (have_init_analytics) return;

        // The callbacks only write conversion and attribution data, or the failure message, to the
        // debug log.
        final AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
			@Override
			public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
				for (String attrName : conversionData.keySet()) {
					Log.d("AppsFlyer_4.8.18", "attribute: " + attrName + " = " + conversionData.get(attrName));
				}
			}

			@Override
			public void onInstallConversionFailure(String errorMessage) {
				Log.d("AppsFlyer_4.8.18", "error getting conversion data: " + errorMessage);
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> conversionData) {
				for (String attrName : conversionData.keySet()) {
					Log.d("AppsFlyer_4.8.18", "attribute: " + attrName + " = " + conversionData.get(attrName));
				}
			}

			@Override
			public void onAttributionFailure(String errorMessage) {
				Log.d("AppsFlyer_4.8.18", "error onAttributionFailure : " + errorMessage);
			}
		};
        AppsFlyerLib.getInstance().init(Utils.ADS_ID(ADS_ID.ID_APPSFYLER_DEV_KEY), conversionListener, application);

        have_init_analytics = true;

        // When init came from initialize, this call starts tracking; when it came from
        // trackAppLaunch it returns at once, and trackAppLaunch starts tracking itself.
        AnalyticManager.trackAppLaunch();
    }

	static public void initialize(Application applicationContext) {
		AnalyticManager.application = applicationContext;

		if (Utils.NO_TRACKING) {
			return;
		}

        init();
	}
	
	/***
	 * type 1 passes true to AppsFlyer stopTracking, any other value passes false.
	 */
	static public void stopTracking(final int type) {
		// Returns before initialize has stored the Application.
		if (AnalyticManager.application == null) {
			return;
		}

		if (type == 1) {
			AppsFlyerLib.getInstance().stopTracking(true, application);
		} else {
			AppsFlyerLib.getInstance().stopTracking(false, application);
		}

	}
	
	/**
	 * Does nothing while tracking is disabled or before GDPR consent; after that it runs once per
	 * process. The flag is set before init so that init's own call back here returns at once.
	 */
	static public void trackAppLaunch() {
        if (Utils.NO_TRACKING || !f2fextensionInterface.isUserConsentGDPR()) return;
        if (is_start_tracking) return;
        is_start_tracking = true;

        init();

		AppsFlyerLib.getInstance().startTracking(application);
	}

    /**
     * Gated only by NO_TRACKING, not by consent. A non-null map is copied into a new HashMap
     * before it is passed on, and null passes through as null.
     */
    static public void _logEvent(EEvent event, Map<String, String> params) {
        if (Utils.NO_TRACKING) {
            return;
        }

		if (params != null) {
			params = new HashMap<String, String>(params);
		}

        AppsFlyerLib.getInstance().trackEvent(AnalyticManager.application, event.toString(), params);
    }

	static public void _logEvent(String name, Map<String, String> params) {
        if (Utils.NO_TRACKING) {
            return;
        }

		if (params != null) {
			params = new HashMap<String, String>(params);
		}

		AppsFlyerLib.getInstance().trackEvent(AnalyticManager.application, name, params);
	}

    /**
     * A null map gives an empty Bundle; each entry becomes a string extra.
     */
    static Bundle getBundle(Map<String, String> param) {
        Bundle bundle = new Bundle();
        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        return bundle;
    }

    /* --- INTERFACE --- */

    public static void trackAdInitialize () {
        Log.d(TAG, "@trackAdInitialize");
        _logEvent(EEvent.ad_initialize, null);
    }

    public static void trackAdComplete () {
        Log.d(TAG, "@trackAdComplete");
        _logEvent(EEvent.ad_complete, null);
    }

    /**
     * For example, EAdType.interstitial sends event "ad_request" with {"ad_type": "interstitial"}.
     */
    public static void trackAdRequest (EAdType adType) {
        Log.d(TAG, "@trackAdRequest: " + adType.toString());
        Map<String, String> params = new HashMap<>(1);
        params.put(EParam.ad_type.toString(), adType.toString());
        _logEvent(EEvent.ad_request, params);
    }

    public static void trackAdImpression (EAdType ad_type) {
        Log.d(TAG, "@trackAdImpression:" + ad_type.toString());
        Map<String, String> params = new HashMap<>(1);
        params.put(EParam.ad_type.toString(), ad_type.toString());
        _logEvent(EEvent.ad_impression, params);
    }

    public static void trackAdClick (EAdType ad_type) {
        Log.d(TAG, "@trackAdClick");

        Map<String, String> params = new HashMap<>(1);
        params.put(EParam.ad_type.toString(), ad_type.toString());
        _logEvent(EEvent.ad_clicked, params);
    }

    public static void trackEvent(String event) {
        Log.d(TAG, "@trackEvent: " + event);
        _logEvent(event, null);
    }

    public static void trackEvent(String event, String param, String value) {
        Log.d(TAG, "@trackEvent: " + event + ", name: " + param + ", " + value);
        Map<String, String> params = new HashMap<>(1);
        params.put(param, value);
        _logEvent(event, params);
    }

    /**
     * Goes to BehaviorTracking with the raw param string, not to AppsFlyer, and is still gated by
     * NO_TRACKING.
     */
    public static void trackEventJSON(String event, String param) {
        if (Utils.NO_TRACKING) {
            return;
        }
        BehaviorTracking.getInstance().trackEvent(event, param);
    }
}
