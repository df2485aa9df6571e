/*
 * Coordinates the app's advertising (MoPub-mediated banners, interstitials and rewarded video,
 * plus a grid ad) through static state shared by every caller. setActivity must run first, because
 * init, reInit and onDestroy post work through mActivity.runOnUiThread. initAdvertisement builds
 * the grid ad, then starts the MoPub SDK; only its completion callback creates the interstitial,
 * reward video and banner objects. Banner and grid requests that arrive before then are held in
 * mAdsStack and mGridWaiting and replayed by that callback. Consent helpers and an in-app price
 * formatter sit alongside.
 */
package com.calvotor.f2fextension;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.inneractive.api.ads.sdk.external.InneractiveAdManager;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.GooglePlayServicesBanner;
import com.mopub.mobileads.GooglePlayServicesInterstitial;
import com.mopub.mobileads.GooglePlayServicesRewardedVideo;
import com.calvotor.ptxpromo.GridInterstitial;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AdvertisementManager {

	/**
	 * Equals the number of interstitial type constants below, 0 through 3.
	 */
	public static final int NUMBER_INTERS = 4;

	public static RelativeLayout mLayout;
	public static Activity mActivity;

	/**
	 * Set to true at the start of SDK setup, before the components exist, so callers also check
	 * each component reference for null.
	 */
	static boolean isInitialized = false;
	
	private static final boolean DEBUG = true;
	
	static final String TAG = "f2fextension Ads";

	public static Android_BannerAds bannerAds;

	public static Android_RewardVideo rewardVideo;

	public static Android_InterstitialAds interAds;

	/**
	 * Read only by initRewardVideo; values other than 0 or 1 leave rewardVideo null.
	 */
	public static int android_rewardvideo_provider = 0;

	// -- Reward video
	public static final int MOPUB_RV_PROVIDER = 0;

	// IronSource Reward Video
	public static final int IRONSOURCE_RV_PROVIDER = 1;

	// -- Interstitial
	public static final int MOPUB_INTERSTITIAL_PRESTITIAL = 0;

	public static final int MOPUB_INTERSTITIAL_INTERESTITIAL = 1;

	// Resume interstitial
	public static final int MOPUB_INTERSTITIAL_RESUME = 2;

	public static final int MOPUB_INTERSTITIAL_XPROMOTION = 3;

	/**
	 * Banner positions requested before bannerAds exists, kept in request order with duplicates;
	 * replayed and cleared by the SDK callback, discarded by hideBannerAds.
	 */
	private static List<Integer> mAdsStack = new ArrayList<Integer>();

	public static SegaGridAds gridAds;

	/**
	 * Records a grid button request made before setup finished.
	 */
	private static boolean mGridWaiting = false;

	public static void setActivity(Activity act, RelativeLayout gameView) {
		mActivity = act;

		mLayout = gameView;
	}

	public static void withdrawConsent() {
		final PersonalInfoManager consentManager = MoPub.getPersonalInformationManager();

		if (consentManager != null) {
			consentManager.revokeConsent();
		}
	}

	/**
	 * Returns false when MoPub has no personal info manager, so the caller can tell consent was
	 * not recorded.
	 */
	public static boolean grantConsent() {
		final PersonalInfoManager consentManager = MoPub.getPersonalInformationManager();

		if (consentManager != null) {
			consentManager.grantConsent();

			return true;
		}

		return false;
	}

	/**
	 * Passing false does nothing; it never undoes an earlier forceGdprApplies.
	 */
	public static void setGDPRApplicable(boolean applied) {
		final PersonalInfoManager consentManager = MoPub.getPersonalInformationManager();

		if (consentManager != null && applied) {
			consentManager.forceGdprApplies();
		}
	}

	/**
	 * Repeated calls are harmless: after the first, initAdvertisement stops at the isInitialized
	 * guard.
	 */
	public static void init() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initAdvertisement();
			}
		});
	}

	/**
	 * Clears the flag before posting so initAdvertisement runs its full setup again. Components
	 * are destroyed and nulled before re-initialising. gridAds is kept because it is non-null.
	 */
	public static void reInit() {
		if (Utils.NO_ADS) {
			return;
		}

		if (!isInitialized) {
			return;
		}

		isInitialized = false;

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (interAds != null) {
					interAds.onDestroy();
					interAds = null;
				}

				if (bannerAds != null) {
					bannerAds.onDestroy();
					bannerAds = null;
				}

				if (rewardVideo != null) {
					rewardVideo.onDestroy();
					rewardVideo = null;
				}

				InneractiveAdManager.destroy();

				initAdvertisement();
			}
		});
	}

	/**
	 * Every case returns, so there is no fall-through. Any unknown type, on tablet or phone,
	 * reaches the final phone prestitial id; for example type 7 on a tablet returns
	 * ID_MOPUB_PHONE_PRESTITIAL.
	 */
	static String getAdsId(int adsType, boolean isTablet) {
		if (isTablet) {
			switch (adsType) {
			case MOPUB_INTERSTITIAL_PRESTITIAL:
				if (!AgeGatePolicy.isEnoughtAge()) {
					return Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL_COPPA);
				}
				else {
					return Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_PRESTITIAL);
				}

			case MOPUB_INTERSTITIAL_INTERESTITIAL:
				if (!AgeGatePolicy.isEnoughtAge()) {
					return Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_INTERESTITIAL_COPPA);
				}
				else {
					return Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_INTERESTITIAL);
				}

			case MOPUB_INTERSTITIAL_RESUME:
				if (!AgeGatePolicy.isEnoughtAge()) {
					return Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_RESUME_INTERSTITIAL_COPPA);
				}
				else {
					return Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_RESUME_INTERSTITIAL);
				}

			case MOPUB_INTERSTITIAL_XPROMOTION:
				if (!AgeGatePolicy.isEnoughtAge()) {
					return Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL_COPPA);
				}
				else {
					return Utils.ADS_ID(ADS_ID.ID_MOPUB_TABLET_XPROMOTE_INTERSTITIAL);
				}
			}
		}
		else {
			switch (adsType) {
			case MOPUB_INTERSTITIAL_PRESTITIAL:
				if (!AgeGatePolicy.isEnoughtAge()) {
					return Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL_COPPA);
				}
				else {
					return Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL);
				}

			case MOPUB_INTERSTITIAL_INTERESTITIAL:
				if (!AgeGatePolicy.isEnoughtAge()) {
					return Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_INTERESTITIAL_COPPA);
				}
				else {
					return Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_INTERESTITIAL);
				}

			case MOPUB_INTERSTITIAL_RESUME:
				if (!AgeGatePolicy.isEnoughtAge()) {
					return Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_RESUME_INTERSTITIAL_COPPA);
				}
				else {
					return Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_RESUME_INTERSTITIAL);
				}

			case MOPUB_INTERSTITIAL_XPROMOTION:
				if (!AgeGatePolicy.isEnoughtAge()) {
					return Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL_COPPA);
				}
				else {
					return Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_XPROMOTE_INTERSTITIAL);
				}
			}
		}

		return Utils.ADS_ID(ADS_ID.ID_MOPUB_PHONE_PRESTITIAL);
	}

	static void initAdvertisement() {
		if (Utils.NO_ADS) {
			return;
		}

		Log.d("Mopub", "initAdvertisement");

		// The grid ad is built once, even on a re-init. Its listener is attached only for users
		// without the purchase; it pauses banners while the grid shows and reports 1 on show and 0
		// on hide.
		if (gridAds == null) {
			gridAds = new SegaGridAds(mActivity, mLayout);
			
			if (!IABManager.getInstance().IsPurchasedProduct()) {
				gridAds.setGridEventListener(new GridInterstitial.GridEventListener() {
					@Override
					public void onHide() {
						if (bannerAds != null) {
							bannerAds.onResume();
						}

						f2fextensionInterface.CallbackGridAds(0);
					}

					@Override
					public void onShow() {
						if (bannerAds != null) {
							bannerAds.onPause();
						}

						f2fextensionInterface.CallbackGridAds(1);
					}
				});
			}
		}

		if (isInitialized) {
			return;
		}

		// Set before the asynchronous SDK start, so a second call during startup returns early.
		isInitialized = true;

		String idPrestiTialAds = getAdsId(MOPUB_INTERSTITIAL_PRESTITIAL, Utils.isTablet());

		// Rewarded video adapter class names.
		List<String> adapters = new ArrayList<String>();
		// Add Applovin Rewarded Video custom event name.
		adapters.add("com.mopub.mobileads.AppLovinCustomEventRewardedVideo");
		// Add AdColony Rewarded Video custom event name.
		adapters.add("com.mopub.mobileads.AdColonyRewardedVideo");
		// Add Google Rewarded Video custom event name.
		adapters.add("com.mopub.mobileads.GooglePlayServicesRewardedVideo");
		// Add Millennial Rewarded Video custom event name.
		adapters.add("com.mopub.mobileads.MillennialRewardedVideo");
		// Add Tapjoy Rewarded Video custom event name.
		adapters.add("com.mopub.mobileads.TapjoyRewardedVideo");
		// Add Unity Rewarded Video custom event name.
		adapters.add("com.mopub.mobileads.UnityRewardedVideo");
		// Add Vungle Rewarded Video custom event name.
		adapters.add("com.mopub.mobileads.VungleRewardedVideo");
		// Add InnerActive Rewarded Video custom event name.
		adapters.add("com.inneractive.api.ads.mediations.InneractiveRewardedVideoForMopub");
		// Add Facebook Rewarded Video custom event name.
		adapters.add("com.mopub.mobileads.FacebookRewardedVideo");

		// Bundle for the adapter containing the consent state.
		Bundle npaBundle = new Bundle();
		// Non-personalized ads are requested only for an under-age user in a consent country;
		// otherwise the bundle stays empty.
		if (f2fextensionInterface.isConsentCountry() && f2fextensionInterface.isEnoughtAge() == false) {
			// Request non-personalized ads only.
			npaBundle.putString("npa", "1");
		}
		SdkConfiguration sdkConfiguration;
		// The SDK is keyed by the prestitial ad unit id, and the same bundle goes to the Google
		// banner, interstitial and rewarded settings.
		sdkConfiguration = new SdkConfiguration.Builder(idPrestiTialAds)
		.withMediationSettings(new GooglePlayServicesBanner.GooglePlayServicesMediationSettings(npaBundle),
				new GooglePlayServicesInterstitial.GooglePlayServicesMediationSettings(npaBundle),
				new GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings((npaBundle)))
		.build();

		// Runs once the SDK is ready. The cross-promotion interstitial is created for every user,
		// but purchasers return before reward video and banners are built.
		MoPub.initializeSdk(mActivity, sdkConfiguration, new SdkInitializationListener() {
			@Override
			public void onInitializationFinished() {
				f2fextensionInterface.checkConsentGDPR(1);

				interAds = new Android_InterstitialAds();
				interAds.initInterstitialXPromotion();
				
				if (IABManager.getInstance().IsPurchasedProduct()) {
					return;
				}
				
				Log.d("Mopub", "initAdvertisement1");

				initRewardVideo();
				interAds.initInterstitial();

				bannerAds = new Android_BannerAds(mActivity, mLayout);
				bannerAds.cacheBanner(true);

				// Each queued position is passed to showBannerAds, which now finds bannerAds set
				// and shows it; a queue of [1, 2] shows position 1, then 2.
				if (!mAdsStack.isEmpty()) {
					for (int i = 0; i < mAdsStack.size(); i++) {
						showBannerAds(mAdsStack.get(i));
					}
				}

				mAdsStack.clear();
				
				// Completes a grid request made before the SDK finished.
				if (mGridWaiting) {
					showGridButton();
				}
			}
		});
	}

	/**
	 * Builds the provider chosen by android_rewardvideo_provider; a later setRewardProvider call
	 * does not replace an existing instance.
	 */
	static void initRewardVideo() {
		if (Utils.NO_ADS) {
			return;
		}

		// Mopub Reward Video
		if (android_rewardvideo_provider == MOPUB_RV_PROVIDER) {
			rewardVideo = new MopubRewardVideo();
			rewardVideo.initRewardVideo(mActivity);
		}
		else if (android_rewardvideo_provider == IRONSOURCE_RV_PROVIDER) {
			rewardVideo = new IronSourceRewardVideo();
			rewardVideo.initRewardVideo(mActivity);
		}
	}

	/**
	 * Before setup, or while gridAds is null, the request is only remembered for the SDK callback.
	 */
	public static void showGridButton() {
		if (isInitialized && gridAds != null) {
			gridAds.showGridButton();
			
			mGridWaiting = false;
		}
		else {
			mGridWaiting = true;
		}
	}

	/**
	 * Clears any pending request so the SDK callback will not show a hidden grid.
	 */
	public static void hideGridButton() {
		mGridWaiting = false;
		if (gridAds != null) {
			gridAds.hideGridButton();
		}
	}

	public static boolean isGridVisible() {
		if (gridAds != null) {
			return gridAds.isGridVisible();
		}

		return false;
	}

	/**
	 * Delegates to a static setter, so it works before any SegaGridAds instance exists.
	 */
	public static void setGridPos(int pos) {
		SegaGridAds.setGridPos(pos);
	}

	public static void setGridRouter(String router) {
		SegaGridAds.setGridRouter(router);
	}

	public static void setGridSize(int width, int height) {
		SegaGridAds.setGridSize(width, height);
	}

	public static void cacheBannerAds(boolean animate) {
		if (isInitialized && bannerAds != null) {
			bannerAds.cacheBanner(animate);
		}
	}

	/**
	 * The purchase check comes before queueing, so purchasers never build up queued positions.
	 */
	public static void showBannerAds(int pos) {
		if (Utils.NO_ADS) {
			return;
		}

		if (IABManager.getInstance().IsPurchasedProduct()) {
			return;
		}

		if (isInitialized && bannerAds != null) {
			bannerAds.showBanner(pos);
		}
		else {
			mAdsStack.add(pos);
		}
	}

	/**
	 * Emptying the queue keeps a pending SDK callback from showing banners that were already
	 * hidden.
	 */
	public static void hideBannerAds() {
		mAdsStack.clear();

		if (bannerAds != null) {
			bannerAds.hideBanner();
		}
	}

	/**
	 * Returns 0 while no banner object exists.
	 */
	public static int getBannerAdsState() {
		if (bannerAds != null) {
			return bannerAds.getState();
		}

		return 0;
	}

	/**
	 * Does nothing before the SDK callback has created rewardVideo.
	 */
	public static void showRewardVideo() {
		if (isInitialized && rewardVideo != null) {
			rewardVideo.showRewardedVideo();
		}
	}

	public static boolean hasRewardVideo() {
		if (isInitialized && rewardVideo != null) {
			return rewardVideo.hasRewardedVideo();
		}

		return false;
	}

	public static void loadRewardVideo() {
		if (isInitialized && rewardVideo != null) {
			rewardVideo.loadRewardedVideo();
		}
	}

	public static void setRewardProvider(int code) {
		android_rewardvideo_provider = code;
	}

	/**
	 * Purchasers never see interstitials; before setup the call is dropped, not queued.
	 */
	public static void showInterstitialAds(int type) {
		if (IABManager.getInstance().IsPurchasedProduct()) {
			return;
		}

		if (isInitialized && interAds != null) {
			interAds.showMoPubInterstitial(type);
		}
	}

	/**
	 * Unlike onResume, pausing requires the initialized flag.
	 */
	public static void onPause() {
		if (Utils.NO_ADS) {
			return;
		}

		if (!isInitialized) {
			return;
		}

		if (bannerAds != null) {
			bannerAds.onPause();
		}

		if (rewardVideo != null) {
			rewardVideo.onPause();
		}
	}

	public static void onResume() {
		if (Utils.NO_ADS) {
			return;
		}

		Log.d(TAG, "onResume");

		if (bannerAds != null) {
			bannerAds.onResume();
		}

		if (rewardVideo != null) {
			rewardVideo.onResume();
		}
	}

	/**
	 * The flag is cleared at once, so every guarded call stops before the posted teardown runs.
	 * rewardVideo keeps its reference after onDestroy, while the other components are nulled.
	 */
	public static void onDestroy() {
		if (Utils.NO_ADS) {
			return;
		}
		
		isInitialized = false;

		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (interAds != null) {
					interAds.onDestroy();
					interAds = null;
				}

				if (bannerAds != null) {
					bannerAds.onDestroy();
					bannerAds = null;
				}

				InneractiveAdManager.destroy();

				if (rewardVideo != null) {
					rewardVideo.onDestroy();
				}
			}
		});
	}

	/**
	 * Only the interstitial and reward video receive stop; banners do not.
	 */
	public static void onStop(Activity activity) {
		if (Utils.NO_ADS) {
			return;
		}

		if (interAds != null) {
			interAds.onStop();
		}

		if (rewardVideo != null) {
			rewardVideo.onStop();
		}
	}

	public static void onStart(Activity activity) {
		if (Utils.NO_ADS) {
			return;
		}
	}

	public static void doRemoveAds()
	{
		System.out.println("doRemoveAds:");
	}

	/**
	 * Stays empty until setPriceStringIAP receives a non-empty price.
	 */
	static String formatIAP = "";

	public static String getPriceStringIAP()
	{
		return formatIAP;
	}

	static String priceIAP = "";

	/**
	 * Splits the price into digits, '.' and ',' versus every other character, spaces included. For
	 * example "$1.99" gives priceStr "1.99" and currStr "$". An empty price returns early, leaving
	 * formatIAP unchanged.
	 */
	@SuppressLint("NewApi")
	public static void setPriceStringIAP(String price)
	{
		String priceStr = "";
		String currStr  = "";
		String codeStr  = "";

		priceIAP = price;

		if ("".equals(priceIAP)) {
			return;
		}

		for (char i : priceIAP.toCharArray()) {
			if (i >= '0' && i <= '9' || i == '.' || i == ',') {
				priceStr += i;
			}
			else {
				currStr += i;
			}
		}

		// Map the currency symbol to its currency code
		if (Build.VERSION.SDK_INT >= 19) {
			Set<Currency> c = Currency.getAvailableCurrencies();
			Iterator<Currency> it = c.iterator();
			Currency temp;

			while (it.hasNext()) {
				temp = it.next();
				// Symbols depend on the default locale, and the first match in set iteration order
				// wins.
				if (temp.getSymbol().equals(currStr)) {
					codeStr = temp.toString();
					break;
				}
			}
		}

		formatIAP = priceStr + " " + codeStr;
	}
}
