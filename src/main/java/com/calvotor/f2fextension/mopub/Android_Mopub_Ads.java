/*
 * Sets up MoPub mediation for the app's ads and forwards privacy choices to the mediated SDKs.
 * initAdvertisement builds a MoPub SdkConfiguration from the interstitial id, extras that depend
 * on age and country, and an AppLovin key. Its initialization callback then creates the
 * interstitial, reward-video and banner objects in a fixed order before calling
 * jni_callback_SEGA_State(3). The consent and GDPR overrides call the superclass first, then
 * update MoPub's PersonalInfoManager, Verizon privacy data and InMobi. The reward-video
 * implementation is chosen by android_rewardvideo_provider and loaded by reflection, and
 * reflection errors are logged rather than thrown.
 */
package com.calvotor.f2fextension.mopub;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.AppLovinAdapterConfiguration;
import com.mopub.mobileads.GooglePlayServicesRewardedVideo;
import com.mopub.mobileads.InMobiGDPR;
import com.calvotor.RESULT;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_Ads;
import com.calvotor.f2fextension.Android_AgeGate;
import com.calvotor.f2fextension.Android_RewardVideo;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.unity3d.ads.UnityAds;
import com.verizon.ads.VASAds;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/********************************************************************************************************************************/
public class Android_Mopub_Ads extends Android_Ads {
	/********************************************************************************************************************************/
	/********************************************************************************************************************************/

	public static Android_Mopub_Ads create() {
		return new Android_Mopub_Ads();
	}

	@Override
	public void withdrawConsent() {
		super.withdrawConsent();
		// Without a MoPub consent manager, only the revoke call is skipped; the Verizon and InMobi
		// updates below still run.
		PersonalInfoManager consentManager = MoPub.getPersonalInformationManager();
		if(consentManager != null)
		{
			consentManager.revokeConsent();
		}
		// Verizon receives a nested map, gdpr to consentMap to iab, with "0" here and "1" in
		// grantConsent.
		Map<String, Object> iab = new HashMap<>();
		iab.put("iab","0"); // 0 = opt Out
		Map<String, Object> gdpr = new HashMap<>();
		gdpr.put("consentMap",iab);
		Map<String, Object> privacyData = new HashMap<>();
		privacyData.put("gdpr", gdpr);
		VASAds.setPrivacyData(privacyData);

		InMobiGDPR.revokeConsent();
	}

	@Override
	public boolean grantConsent() {
		super.grantConsent();
		PersonalInfoManager consentManager = MoPub.getPersonalInformationManager();
		if(consentManager != null)
		{
			consentManager.grantConsent();
		}
		Map<String, Object> iab = new HashMap<>();
		iab.put("iab","1"); // 1 = opt In
		Map<String, Object> gdpr = new HashMap<>();
		gdpr.put("consentMap",iab);
		Map<String, Object> privacyData = new HashMap<>();
		privacyData.put("gdpr", gdpr);
		VASAds.setPrivacyData(privacyData);

		InMobiGDPR.grantConsent();
		// Returns true only when MoPub's manager existed, although Verizon and InMobi were updated
		// either way.
		return (consentManager != null);
	}

	@Override
	public void setGDPRApplicable(boolean mGDPRApplies) {
		super.setGDPRApplicable(mGDPRApplies);

		PersonalInfoManager consentManager = MoPub.getPersonalInformationManager();
		if(consentManager != null)
		{
			// InMobi is told only when a MoPub manager exists. When GDPR does not apply, MoPub is
			// not changed and only InMobi is updated.
			if (mGDPRApplies) {
				consentManager.forceGdprApplies();
				InMobiGDPR.isGDPRApplicable(true);
			}
			else
			{
				InMobiGDPR.isGDPRApplicable(false);
			}
		}
	}

	@Override
	public Map<String, Object> setChildTag(Map<String, Object> request)
	{
		// A null request gets a fresh map; otherwise the caller's map is modified in place and
		// returned.
		if(request == null) request = new HashMap<String, Object>();

		int countryType = F2FAndroidJNI.getCountryType();
		if (!F2FAndroidJNI.isEnoughtAge()) {
			request.put("tagForChildDirectedTreatment", true);
		} else {
			request.put("tagForChildDirectedTreatment", false);
		}

		// Child-directed depends on age alone, but under-age-of-consent also needs countryType 1.
		// For example, countryType 3 with an under-age user gives true and false.
		if (countryType == 1 && !F2FAndroidJNI.isEnoughtAge()) {

			request.put("tagForUnderAgeOfConsent", true);
		}
		else request.put("tagForUnderAgeOfConsent", false);

		return request;
	}

	@Override
	public String getAdsId(int type, boolean isTablet)
	{
		// type [0:PRESTITIAL, 1:INTERSTITIAL, 2:RESUME_INTERSTITIAL, 3:XPROMOTE_INTERSTITIAL]
		String appKey = "";

		// Each of the four types picks a tablet or phone id, then its COPPA variant when the age
		// gate fails.
		if (isTablet) {
			if (type == 0) // PRESTITIAL
			{
				if (Android_AgeGate.isEnoughtAge())
					appKey = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL);
				else
					appKey = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL_COPPA);
			} else if (type == 1) // INTERSTITIAL
			{
				if (Android_AgeGate.isEnoughtAge())
					appKey = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_INTERESTITIAL);
				else
					appKey = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_INTERESTITIAL_COPPA);
			} else if (type == 2) // RESUME_INTERSTITIAL
			{
				if (Android_AgeGate.isEnoughtAge())
					appKey = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_RESUME_INTERSTITIAL);
				else
					appKey = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_RESUME_INTERSTITIAL_COPPA);
			} else if (type == 3) // XPROMOTE_INTERSTITIAL
			{
				if (Android_AgeGate.isEnoughtAge())
					appKey = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL);
				else
					appKey = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL_COPPA);
			}
		} else {
			if (type == 0) // PRESTITIAL
			{
				if (Android_AgeGate.isEnoughtAge())
					appKey = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL);
				else
					appKey = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL_COPPA);
			} else if (type == 1) // INTERSTITIAL
			{
				if (Android_AgeGate.isEnoughtAge())
					appKey = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_INTERESTITIAL);
				else
					appKey = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_INTERESTITIAL_COPPA);
			} else if (type == 2) // RESUME_INTERSTITIAL
			{
				if (Android_AgeGate.isEnoughtAge())
					appKey = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_RESUME_INTERSTITIAL);
				else
					appKey = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_RESUME_INTERSTITIAL_COPPA);
			} else if (type == 3) // XPROMOTE_INTERSTITIAL
			{
				if (Android_AgeGate.isEnoughtAge())
					appKey = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL);
				else
					appKey = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL_COPPA);
			}
		}

		// Unknown type: fall back to the phone prestitial id
		if (type < 0 || type > 3) {
			// Also overrides the tablet branch and ignores the age gate. For example, type 5 on a
			// tablet still yields the phone prestitial id, never a COPPA id.
			appKey = Android_Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL);
		}
		return appKey;
	}

	@Override
	protected boolean initAdvertisement()
	{
		// NO_ADS returns false before the superclass runs. A false result from the superclass also
		// stops initialization here.
		if(Android_Utils.NO_ADS) return false;
		boolean isNeedPermission = super.initAdvertisement();
		if(!isNeedPermission) return false;

		// The interstitial id serves as the ad unit that MoPub is initialized with.
		String mopubKey = getAdsId(1, Android_Utils.isTablet()); // INTERSTITIAL
		List<String> classNamesList = new ArrayList<>();
		classNamesList.add("com.mopub.mobileads.AdColonyRewardedVideo");
		classNamesList.add("com.mopub.mobileads.GooglePlayServicesRewardedVideo");
		classNamesList.add("com.mopub.mobileads.AppLovinCustomEventRewardedVideo");
		classNamesList.add("com.mopub.mobileads.FacebookRewardedVideo");
		classNamesList.add("com.mopub.mobileads.VerizonRewardVideo");
		classNamesList.add("com.mopub.mobileads.UnityRewardedVideo");
		classNamesList.add("com.mopub.mobileads.VungleRewardedVideo");
		// Create SDK Configuration

		Bundle extras = new Bundle();

		// "npa" is added only for countryType 1 or 3 with an under-age user. The child-directed
		// and under-age flags follow the same rules as setChildTag, and the bundle goes to the
		// Google Play Services mediation settings.
		int countryType = F2FAndroidJNI.getCountryType();
		if(countryType == 1 || countryType == 3)
		{
			if(!F2FAndroidJNI.isEnoughtAge())
				extras.putString("npa", "1");
		}

		if (!F2FAndroidJNI.isEnoughtAge()) {
			extras.putBoolean("tagForChildDirectedTreatment", true);
		} else {
			extras.putBoolean("tagForChildDirectedTreatment", false);
		}
		if (countryType == 1 && !F2FAndroidJNI.isEnoughtAge()) {

			extras.putBoolean("tagForUnderAgeOfConsent", true);
		}
		else extras.putBoolean("tagForUnderAgeOfConsent", false);

		// ====================================================================
		MoPubLog.LogLevel logLevel = MoPubLog.LogLevel.INFO;

		Map<String, String> appLovinConfig = new HashMap<String, String>();
		String appLovinKey = Android_Utils.ADS_ID(ADS_ID.ID_APPLOVIN_SDK);
		// When ADS_ID supplies no AppLovin key, an age-dependent key from getApplovinSDKKey is
		// used.
		if(appLovinKey.isEmpty()) appLovinKey = getApplovinSDKKey();
		appLovinConfig.put("sdk_key", appLovinKey);

		SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(mopubKey)
				.withMediationSettings(new GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings(extras))
				.withMediatedNetworkConfiguration(AppLovinAdapterConfiguration.class.getName(), appLovinConfig)
				.withLogLevel(logLevel)
				.build();

		// Everything that needs MoPub running is created inside this callback, not after
		// initializeSdk returns. Returning true below only means initialization was requested. The
		// order is consent check, version log, COPPA flag, interstitial cross-promotion, reward
		// video, interstitial, then a cached banner in mLayout.
		MoPub.initializeSdk(Android_Utils.getActivity(), sdkConfiguration, new SdkInitializationListener() {
			@Override
			public void onInitializationFinished() {
				//F2F Consent checking
				F2FAndroidJNI.checkConsentGDPR();

				printfSDK();

				// Mopub COPPA setting
				if(!Android_AgeGate.isEnoughtAge()) VASAds.setCoppa(true);
				else VASAds.setCoppa(false);
				// ****************************************************************************
				mInterAds = new Android_Mopub_InterstitialAds();
				mInterAds.initInterstitialXPromotion();

				// ================ Mopub-VideoReward =================//
				initRewardVideo();
				// ====================================================//
				mInterAds.initInterstitial();

				mBannerAds = new Android_Mopub_BannerAds();
				mBannerAds.init(mLayout);

				// ===================================================//
				mBannerAds.cacheBanner(true);
				F2FAndroidJNI.jni_callback_SEGA_State(3);
			}
		});

		return true;
	}

	@Override
	protected void initRewardVideo() {

		if(Android_Utils.NO_ADS) return;

		// Result stays S_OK when reflection fails or the provider is neither 0 nor 1, so -3 is
		// sent only when create succeeded and its init returned non-OK. For example, provider 1
		// with an empty IronSource key returns S_EMPTY, which leads to callback -3.
		RESULT result = RESULT.S_OK;
		try {
			Class<?> classInterest = null;
			if(android_rewardvideo_provider == 0) classInterest = Class.forName("com.calvotor.f2fextension.mopub.Android_Mopub_RewardVideo");
			else if(android_rewardvideo_provider == 1) classInterest = Class.forName("com.calvotor.f2fextension.ironsource.Android_IronSource_RewardVideo");

			Method methodISnst = null;
			if(classInterest != null) methodISnst = classInterest.getMethod("create");

			if (methodISnst != null)
			{
				// invoke receives null as its target because create is static.
				mRewardVideo = (Android_RewardVideo)methodISnst.invoke(null);
				result = mRewardVideo.initRewardVideo(Android_Utils.getActivity());
			}
		} catch (SecurityException e) {
			Log.e("Android_Ads", "ERROR : initRewardVideo: SecurityException:"+e.getMessage());
		} catch(ClassNotFoundException e) {
			Log.e("Android_Ads", "ERROR : initRewardVideo: ClassNotFoundException:"+e.getMessage());
		} catch(NoSuchMethodException e) {
			Log.e("Android_Ads", "ERROR : initRewardVideo: NoSuchMethodException:"+e.getMessage());
		} catch(IllegalAccessException e) {
			Log.e("Android_Ads", "ERROR : initRewardVideo: IllegalAccessException:"+e.getMessage());
		} catch(IllegalArgumentException e) {
			Log.e("Android_Ads", "ERROR : initRewardVideo: IllegalArgumentException:"+e.getMessage());
		} catch(InvocationTargetException e) {
			Log.e("Android_Ads", "ERROR : initRewardVideo: InvocationTargetException:"+e.getMessage());
		}
		if (result != RESULT.S_OK) {
			F2FAndroidJNI.rewardedVideoAdsCallBack(-3, 0, "");
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onStop(Activity activity)
	{
		super.onStop(activity);
	}

	@Override
	public void onStart(Activity activity)
	{
		super.onStart(activity);
	}
	/**************************************************************************************************/
	@Override
	public void printfSDK()
	{
		if(Android_Utils.NO_ADS) return;

		super.printfSDK();
		String googleAdmobSDKVersion = "UNKNOWN";
		// The Admob version comes from the "version" key of the play-services-ads resource bundle
		// and otherwise stays "UNKNOWN".
		ResourceBundle info = ResourceBundle.getBundle("play-services-ads");
		if (info != null) {
			googleAdmobSDKVersion = info.getString("version");
		}

		Log.v("F2F_SDK_VERSION", "========== sdk version ==========");
		Log.v("F2F_SDK_VERSION", "Mopub sdk version :5.11.1");
		Log.v("F2F_SDK_VERSION", "Ironsource sdk version :" + IronSourceUtils.getSDKVersion());
		Log.v("F2F_SDK_VERSION", "AdColony sdk version :4.1.3");
		Log.v("F2F_SDK_VERSION", "Google Admob sdk version :" + googleAdmobSDKVersion);
		Log.v("F2F_SDK_VERSION", "Applovin sdk version :" + AppLovinSdk.VERSION);
		Log.v("F2F_SDK_VERSION", "Facebook sdk version :5.9.0");
		Log.v("F2F_SDK_VERSION", "Verizon sdk version : 1.5.0");
		Log.v("F2F_SDK_VERSION", "Unity Ads sdk version :" + UnityAds.getVersion());
		Log.v("F2F_SDK_VERSION", "Vungle sdk version :6.5.3");
		Log.v("F2F_SDK_VERSION", "Inmobi sdk version :" + InMobiSdk.getVersion());
		Log.v("F2F_SDK_VERSION", "Millennial(AOL) sdk version :REMOVED");
		Log.v("F2F_SDK_VERSION", "Tapjoy sdk version : REMOVED");
		Log.v("F2F_SDK_VERSION", "========== IronSource adapter sdk version ==========");
	}
	private String getApplovinSDKKey()
	{
		// The age gate picks between two keys; this is used only when ADS_ID has no AppLovin key.
		if (F2FAndroidJNI.isEnoughtAge()) {
			return "YOUR_APPLOVIN_SDK_KEY";
		} else {
			return "YOUR_APPLOVIN_SDK_KEY_COPPA";
		}
	}
}
