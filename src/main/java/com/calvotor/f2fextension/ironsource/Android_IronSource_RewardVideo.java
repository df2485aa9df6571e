/*
 * Wraps the IronSource rewarded-video unit behind the Android_RewardVideo interface and passes its
 * events to native code through F2FAndroidJNI.rewardedVideoAdsCallBack. initRewardVideo must run
 * first: it picks an age-dependent app key, starts the SDK, installs the listener and sets isInit,
 * which every other method checks before acting. One second later a delayed task applies any
 * stored consent choice. The listener and haveRewardedVideo both write isRewardAvailable, while
 * showRewardedVideo asks the SDK directly.
 */
package com.calvotor.f2fextension.ironsource;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.ironsource.adapters.admob.AdMobAdapter;
import com.ironsource.adapters.facebook.FacebookAdapter;
import com.ironsource.adapters.inmobi.InMobiAdapter;
import com.ironsource.adapters.mopub.MoPubAdapter;
import com.ironsource.adapters.unityads.UnityAdsAdapter;
import com.ironsource.mediationsdk.IntegrationData;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.mopub.common.logging.MoPubLog;
import com.calvotor.RESULT;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_AgeGate;
import com.calvotor.f2fextension.Android_RewardVideo;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.UserValue;

/************************************************************************************************************************************/
/****                                            Android IronSource Reward Video                                                 ****/
/************************************************************************************************************************************/
public class Android_IronSource_RewardVideo implements Android_RewardVideo {

	/********************************************************************************************************************************/
	static final String TAG = "IronSourceRewardVideoAd";

	/**
	 * App key chosen by getAdsId; an empty value stops initialization before the SDK is touched.
	 */
	private String rewardVideoAppKey;
	/**
	 * Listener registered with IronSource by addListerner and held for the lifetime of this
	 * object.
	 */
	private RewardedVideoListener rewardedVideoListener ;

	/**
	 * Set only by a successful initRewardVideo. Public methods return early, or return
	 * S_NOT_INITED, while it is false, and addListerner registers nothing until it is true.
	 */
	boolean isInit = false;
	/**
	 * Cached availability. It is set true only when the SDK reports a video, and cleared on
	 * reward, show failure, close, reported unavailability and re-init.
	 */
	boolean isRewardAvailable = false;
	/********************************************************************************************************************************/

	String getAdsId(boolean isTablet)
	{
		String appKey = "";
		// The age gate selects the normal key or the COPPA key; the tablet flag does not affect
		// the choice.
		if (Android_AgeGate.isEnoughtAge())
		{
			appKey = Android_Utils.ADS_ID(ADS_ID.ID_IRONSRC_REWARD_VIDEO);
		}
		else
		{
			appKey = Android_Utils.ADS_ID(ADS_ID.ID_IRONSRC_REWARD_VIDEO_COPPA);
		}
		return appKey;
	}
	/**
	 * Found by name and invoked through reflection with no instance in
	 * Android_Mopub_Ads.initRewardVideo, so it must stay public, static and argument-free.
	 */
	public static Android_RewardVideo create(){
		Android_RewardVideo rewardVideo = new Android_IronSource_RewardVideo();
		return  rewardVideo;
	}

	@Override
	public RESULT initRewardVideo(Activity activity)
	{
		rewardVideoAppKey = getAdsId(Android_Utils.isTablet());
		// With an empty key, S_EMPTY is returned, isInit stays false and the SDK is not started.
		if(rewardVideoAppKey.isEmpty()) return RESULT.S_EMPTY;
		// Must be set before addListerner, which silently does nothing otherwise.
		isInit = true;
		isRewardAvailable = false;
		/********************************************************/
		IronSource.init(activity, rewardVideoAppKey, IronSource.AD_UNIT.REWARDED_VIDEO);
		addListerner();

		/********************************************************/
		new Handler().postDelayed(new Runnable() {
			public void run() {

				// The default -1 means nothing has been stored, so neither setConsent call runs
				// and the SDK keeps its own default. For example, an earlier setConsent(false)
				// stores 0, which leads to IronSource.setConsent(false) here.
				int consent = UserValue.getValueDataInt("REWARD_VIDEO_CONSENT_STATUS", -1);

				if (consent == 1)
				{
					IronSource.setConsent(true);
				}
				else if(consent == 0)
				{
					IronSource.setConsent(false);
				}

				// Loading runs after consent is applied, inside the same delayed task.
				loadRewardedVideo();

			}
		}, 1000);

		if(!Android_Utils.NO_ADS)
		{
			// For each adapter, a null integration result is logged as " REMOVED " instead of a
			// version; the whole block is skipped under NO_ADS.
			IntegrationData adapter = null;
			adapter = MoPubAdapter.getIntegrationData(Android_Utils.getActivity());
			String version =  adapter != null ? adapter.version : " REMOVED ";
			Log.v("F2F_SDK_VERSION", "IronSource: Mopub Adapter version : "+version);

			// Google Admob Adapter
			adapter = AdMobAdapter.getIntegrationData(Android_Utils.getActivity());
			version =  adapter != null ? adapter.version : " REMOVED ";
			Log.v("F2F_SDK_VERSION", "IronSource: Google Admob Adapter version : "+version);

			// Facebook Adapter
			adapter = FacebookAdapter.getIntegrationData(Android_Utils.getActivity());
			version =  adapter != null ? adapter.version : " REMOVED ";
			Log.v("F2F_SDK_VERSION", "IronSource: Facebook Adapter version : "+version);

			// Unity Ads Adapter
			adapter = UnityAdsAdapter.getIntegrationData(Android_Utils.getActivity());
			version =  adapter != null ? adapter.version : " REMOVED ";
			Log.v("F2F_SDK_VERSION", "IronSource: Unity Ads Adapter version : "+version);

			// ====================================================================
			// AdColony Adapter
			Log.v("F2F_SDK_VERSION", "IronSource: AdColony Adapter version : 4.3.0");

			// AppLovin Adapter
			Log.v("F2F_SDK_VERSION", "IronSource: AppLovin Adapter version : 4.3.9");

			// Vungle Adapter
			Log.v("F2F_SDK_VERSION", "IronSource: Vungle Adapter version : "+"4.3.1");

			// Inmobi Adapter
			adapter = InMobiAdapter.getIntegrationData(Android_Utils.getActivity());
			version =  adapter != null ? adapter.version : " REMOVED ";
			Log.v("F2F_SDK_VERSION", "IronSource: InMobi Adapter version : "+version);

			// TapJoy Adapter
			Log.v("F2F_SDK_VERSION", "IronSource: TapJoy Adapter version : REMOVED");
		}
		return RESULT.S_OK;
	}

	void addListerner()
	{
		if(!isInit) return;
		// Each callback maps an SDK event to a code for rewardedVideoAdsCallBack: started 1,
		// rewarded 4 with the placement's amount and name, show failure -2, closed 2, available 0,
		// unavailable -1. Opened, ended and clicked send nothing.
		rewardedVideoListener = new RewardedVideoListener()
		{
			@Override
			public void onRewardedVideoAdOpened()
			{}
			@Override
			public void onRewardedVideoAdStarted() {
				MoPubLog.d("rewardVideoAppKey onRewardedVideoStarted");
				F2FAndroidJNI.rewardedVideoAdsCallBack(1, 0, "");
			}
			@Override
			public void onRewardedVideoAdEnded() {
			}
			@Override
			public void onRewardedVideoAdRewarded(Placement placement) {
				MoPubLog.d("onRewardedVideoCompleted:"+placement.getRewardName()+":"+placement.getRewardAmount());
				F2FAndroidJNI.rewardedVideoAdsCallBack(4, placement.getRewardAmount(), placement.getRewardName());
				// After a reward, the cached flag stays false until the SDK reports availability
				// again or haveRewardedVideo refreshes it.
				isRewardAvailable = false;
			}
			@Override
			public void onRewardedVideoAdShowFailed(IronSourceError error)
			{
				MoPubLog.d("rewardVideoAppKey onRewardedVideoPlaybackError: -errorCode " + error.getErrorMessage());
				F2FAndroidJNI.rewardedVideoAdsCallBack(-2, 0, "");
				isRewardAvailable = false;
			}
			@Override
			public void onRewardedVideoAdClosed() {
				MoPubLog.d("IronSource RewardVideoID onRewardedVideoClosed");
				F2FAndroidJNI.rewardedVideoAdsCallBack(2, 0, "");
				isRewardAvailable = false;
			}
			@Override
			public void onRewardedVideoAvailabilityChanged(boolean haveRewardVideo)
			{
				if (haveRewardVideo) {
					F2FAndroidJNI.rewardedVideoAdsCallBack(0, 0, "");
					isRewardAvailable = true;
				}
				else
				{
					F2FAndroidJNI.rewardedVideoAdsCallBack(-1, 0, "");
					isRewardAvailable = false;
				}
			}
			@Override
			public void onRewardedVideoAdClicked(Placement placement) {
			}
		};
		// From here on, the SDK delivers rewarded-video events to this listener.
		IronSource.setRewardedVideoListener(rewardedVideoListener);
	}
	@Override
	public RESULT loadRewardedVideo() {

		// Logs and posts a task to the UI thread; the result depends only on isInit.
		if (!isInit) return RESULT.S_NOT_INITED;
		Log.d(TAG, "loadRewardedVideo");
		Activity activity = Android_Utils.getActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
		return RESULT.S_OK;
	}
	@Override
	public RESULT showRewardedVideo() {

		// Availability is rechecked on the UI thread at show time rather than trusted from
		// isRewardAvailable. If no video is ready, nothing is shown and no callback is sent, yet
		// S_OK is still returned.
		if (!isInit) return RESULT.S_NOT_INITED;
		MoPubLog.d("rewardVideoAppKey:showRewardedVideo");
		Activity activity = Android_Utils.getActivity();
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (IronSource.isRewardedVideoAvailable()) {
					IronSource.showRewardedVideo();
				}
			}
		});
		return RESULT.S_OK;
	}
	@Override
	public RESULT haveRewardedVideo() {

		if (!isInit) return RESULT.S_NOT_INITED;
		Log.d(TAG, "hasRewardVideo");
		Activity activity = Android_Utils.getActivity();
		// runOnUiThread runs the task at once on the UI thread and posts it otherwise. In the
		// posted case, the check below reads the value left by the listener or an earlier call.
		activity.runOnUiThread(new Runnable() {
			public void run() {

				isRewardAvailable = IronSource.isRewardedVideoAvailable();

			}
		});
		if(isRewardAvailable)
			return RESULT.S_OK;
		else
			return RESULT.S_NOT_EXIST;
	}
	@Override
	public void onDestroy() {
		if (!isInit) return;
	}
	@Override
	public void onStop() {
		if (!isInit) return;
	}
	@Override
	public void onResume() {
		// Lifecycle forwarding to the SDK is skipped before init.
		if (!isInit) return;
		IronSource.onResume(Android_Utils.getActivity());
	}
	@Override
	public void onPause() {
		if (!isInit) return;
		IronSource.onPause(Android_Utils.getActivity());
	}
	@Override
	public void setConsent(boolean consent) {
		// Stored as 1 or 0 and read only by the delayed task in initRewardVideo, so a change made
		// after init applies on the next init.
		UserValue.saveValueInt("REWARD_VIDEO_CONSENT_STATUS", (consent)?1:0);
	}
}
