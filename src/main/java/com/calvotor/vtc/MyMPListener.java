/*
 * Records MoPub interstitial events in the analytics manager and keeps the interstitial loaded.
 * After a failed load it retries after a delay; after a dismissal it loads the next ad at once.
 * Each reload is counted as an ad request.
 */
package com.calvotor.vtc;

import android.os.Handler;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MyMPListener implements MoPubInterstitial.InterstitialAdListener
{
	/**
	 * Retry delay in milliseconds: 5000 means five seconds.
	 */
	private static final int TIME_MIN_RELOAD = 5000;
	MoPubInterstitial mMoPubInterstitial;
	public MyMPListener(MoPubInterstitial val)
	{
		mMoPubInterstitial = val;
	}
	
	@Override
	public void onInterstitialLoaded(MoPubInterstitial interstitial) 
	{
		Log.d("Mopub", "onInterstitialLoaded");
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) 
	{
		Log.d("Mopub", "onInterstitialFailed."+errorCode.toString());
		// A Handler built with no arguments uses the calling thread's Looper, so the retry runs on
		// the thread that received the failure callback.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() 
		{
		    public void run()
		    {   
		    	mMoPubInterstitial.load();		    	
		    	AnalyticManager.trackAdRequest(AnalyticManager.EAdType.interstitial);
		    }
		}, TIME_MIN_RELOAD);
				
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial interstitial) 
	{
		Log.d("Mopub", "onInterstitialShown.");
		AnalyticManager.trackAdImpression(AnalyticManager.EAdType.interstitial);
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial interstitial) 
	{
		Log.d("Mopub", "onInterstitialClicked.");
		AnalyticManager.trackAdClick(AnalyticManager.EAdType.interstitial);
	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial interstitial) 
	{
		Log.d("Mopub", "onInterstitialDismissed.");
		mMoPubInterstitial.load();
		AnalyticManager.trackAdRequest(AnalyticManager.EAdType.interstitial);	    	
	}
}
