package com.calvotor.vtc;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.mopub.common.logging.MoPubLog;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;
import java.util.LinkedList;

/**
 * Shows one MoPub native ad at a time for a single screen type, keeps up to two loaded ads, and
 * reloads and swaps them on timers while no product is purchased.
 */
public class MyNativeAds
{
	static final long TIME_MIN_CACHE = 3 * 1000;
	static final long TIME_MIN_REFRESH = 10 * 1000;
	
	Activity mainActivity;
	RelativeLayout mainLayout;
	View viewNativeAds;
	View viewSuperNativeAds;
	MoPubNative moPubNative;
	String nativeAdID = "";
	int idNativeAdLayout;
	int typeNativeAds = 1; // MainMenu->1, PauseGame->2, Multiplayer->3
	LinkedList<NativeAd> nativeQueue;
	Runnable mRunnableLoadNative , mRunnableShowAds;
	Handler mHandlerLoadNative;
	boolean isPaused = false , isShowingAds = false;
	
	public MyNativeAds(Activity act, RelativeLayout layout, int adtype)
	{
		this.isPaused = false;
		this.mainActivity = act;
		this.mainLayout = layout;
		// Determine the type of NATIVE ADS
		this.typeNativeAds = adtype;
		// Must run after mainActivity is set because it reads string resources. Any type other
		// than 1, 2 or 3 leaves the layout id and ad unit ID at their defaults.
		updateNativeAdInfo();
		
		nativeQueue = new LinkedList<NativeAd>();
		
		mRunnableLoadNative = new Runnable() {
			@Override
			public void run()
			{
				loadNativeAd();
			}
		};
		
		mRunnableShowAds = new Runnable() {
			@Override
			public void run() {
				showNativeAds();
			}
		};
		
		// The no-argument Handler posts to the Looper of the thread that builds this object, so
		// both runnables run there.
		mHandlerLoadNative = new Handler();
	}		

	// Update info of native ADS base on the type of ADS
	void updateNativeAdInfo() 
	{
		switch (typeNativeAds) {
		case 1: // Main menu
			idNativeAdLayout = R.layout.native_ad_4asset_layout;
			nativeAdID = mainActivity.getResources().getString(R.string.MOPUB_NATIVE_MAINMENU_ID); 
			break;
		case 2: // Pause game
			idNativeAdLayout = R.layout.native_ad_layout;
			nativeAdID = mainActivity.getResources().getString(R.string.MOPUB_NATIVE_PAUSEGAME_ID);
			break;
		case 3: // Multiplayer
			idNativeAdLayout = R.layout.native_ad_4asset_mp_layout;
			nativeAdID = mainActivity.getResources().getString(R.string.MOPUB_NATIVE_MULTIPLAYER_ID);
			break;
		}
	}

    void scheduleRefreshTimer()
    {
        MoPubLog.i("scheduleRefreshTimer");
        // A pending show stays, so a failed load does not stop the rotation. While paused nothing
        // is posted.
        mHandlerLoadNative.removeCallbacks(mRunnableLoadNative);

        if(!isPaused)
        	mHandlerLoadNative.postDelayed(mRunnableLoadNative, TIME_MIN_CACHE);
    }

    void cancelRefreshTimer(){
    	mHandlerLoadNative.removeCallbacks(mRunnableLoadNative);
    	mHandlerLoadNative.removeCallbacks(mRunnableShowAds);
    }  
    
	public void onPause()
	{
		isPaused = true;
		cancelRefreshTimer();
	}
	
	public void onResume() 
	{
		isPaused = false;
		// Only re-shows if ads were showing before the pause, which also restarts both timers
		// cancelled in onPause.
		if(isShowingAds)
			showNativeAds();
	}
	
	public void loadNativeAd()
	{
		if (!IABManager.getInstance().IsPurchasedProduct()) {
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
	
					ViewBinder viewBinder = new ViewBinder.Builder(idNativeAdLayout)
							.mainImageId(R.id.mainImageId)
							.iconImageId(R.id.iconImageId).titleId(R.id.titleId)
							.textId(R.id.textId).callToActionId(R.id.ctaId)
							.privacyInformationIconImageId(R.id.privacyId).build();
					
					MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
					GooglePlayServicesAdRenderer admobRenderer = new GooglePlayServicesAdRenderer(
							new ViewBinder.Builder(idNativeAdLayout)
									.mainImageId(R.id.mainImageId)
									.iconImageId(R.id.iconImageId)
									.titleId(R.id.titleId).textId(R.id.textId)
									.callToActionId(R.id.ctaId)
									.privacyInformationIconImageId(R.id.privacyId).build());

					MoPubLog.d("Native ADS ID:" + nativeAdID);
					
					// A new MoPubNative is built on every load. Both renderers bind the same
					// layout and view ids.
					moPubNative = new MoPubNative(mainActivity, nativeAdID,
							new MoPubNative.MoPubNativeNetworkListener() {
								@Override
								public void onNativeLoad(NativeAd nativeAd) {
									MoPubLog.i("onNativeLoad");

									// Keeps at most two ads and drops the one already shown.
									// Example: [next, shown] rotates to [shown, next], C is added,
									// and the head is polled, giving [next, C]. [A] plus B gives
									// [A, B].
									if (nativeQueue.size() > 1) {
										NativeAd ad = nativeQueue.peek();
										nativeQueue.poll();
										nativeQueue.offer(ad);
									}
									nativeQueue.offer(nativeAd);
									if (nativeQueue.size() > 2)
										nativeQueue.poll();
								}	
								
								@Override
								public void onNativeFail(NativeErrorCode errorCode)
								{
									MoPubLog.i("onNativeFail@#:" + errorCode);
									// A failed request retries after TIME_MIN_CACHE unless paused.
									scheduleRefreshTimer();
								}

							});

					moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
					moPubNative.registerAdRenderer(admobRenderer);

					final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet
							.of(RequestParameters.NativeAdAsset.TITLE,
									RequestParameters.NativeAdAsset.TEXT,
									RequestParameters.NativeAdAsset.ICON_IMAGE,
									RequestParameters.NativeAdAsset.MAIN_IMAGE,
									RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
					final RequestParameters mRequestParameters = new RequestParameters.Builder()
							.desiredAssets(desiredAssets).build();
					moPubNative.makeRequest(mRequestParameters);
					AnalyticManager.trackAdRequest(AnalyticManager.EAdType.ad_native);
				}
			});
		}
	}
	
	public void showNativeAds() 
	{
		if(!IABManager.getInstance().IsPurchasedProduct()) {
			// Set before any ad is known to exist, so onResume retries showing even if nothing was
			// displayed.
			isShowingAds = true;
			MoPubLog.d("showNativeAds:" + typeNativeAds);
			mHandlerLoadNative.removeCallbacks(mRunnableShowAds);
			if (nativeQueue != null)
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run(){
						final NativeAd nativeAd = nativeQueue.peek();
						if (nativeAd != null) {
							final BaseNativeAd baseNativeAd = nativeAd
									.getBaseNativeAd();
							if (baseNativeAd != null) {

								// Removes the previous ad view so the layout holds only one.
								if (viewSuperNativeAds != null)
									mainLayout.removeView(viewSuperNativeAds);

								viewSuperNativeAds = mainActivity
										.getLayoutInflater().inflate(
												idNativeAdLayout, mainLayout,
												false);
								viewNativeAds = viewSuperNativeAds.findViewById(R.id.native_outer_view);
								mainLayout.addView(viewSuperNativeAds);

								nativeAd.getMoPubAdRenderer().renderAdView(
										viewNativeAds, baseNativeAd);
								nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener(){
			                        @Override
			                        public void onImpression(final View view) {
			                            MoPubLog.d("native impression event");
										AnalyticManager.trackAdImpression(AnalyticManager.EAdType.ad_native);
			                        }

			                        @Override
			                        public void onClick(View view) {
										AnalyticManager.trackAdClick(AnalyticManager.EAdType.ad_native);
			                        }
			                    });
								baseNativeAd.prepare(viewNativeAds
										.findViewById(R.id.iconImageId));
								baseNativeAd.prepare(viewNativeAds
										.findViewById(R.id.titleId));
								// Only the main image is checked for presence before prepare.
								if (viewNativeAds
										.findViewById(R.id.mainImageId) != null) {
									baseNativeAd.prepare(viewNativeAds
											.findViewById(R.id.mainImageId));
								}
								baseNativeAd.prepare(viewNativeAds
										.findViewById(R.id.ctaId));
								baseNativeAd.prepare(viewNativeAds
										.findViewById(R.id.fakeView));

								viewSuperNativeAds.setVisibility(View.VISIBLE);
								
								// With two ads, the shown one moves to the tail so the next show
								// uses the other. With one, the same ad is shown again.
								if (nativeQueue.size() > 1) {
									nativeQueue.poll();
									nativeQueue.offer(nativeAd);
									scheduleRefreshTimer(); // Load new native ADS
								}
								else {
									scheduleRefreshTimer();
								}
								
								// Reset timer to show new ADS
								mHandlerLoadNative.postDelayed(mRunnableShowAds, TIME_MIN_REFRESH);
								
							}
						}
					}

				});
		}
	}
	
	public void hideNativeAds()	
	{
		// Only hides the view, which stays in the layout. A pending load still runs.
		isShowingAds = false;
		mHandlerLoadNative.removeCallbacks(mRunnableShowAds);
		if(viewNativeAds != null)
		{
			mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(viewSuperNativeAds != null)
						viewSuperNativeAds.setVisibility(View.GONE);
				}
	
			});
		}
	}
	
}
