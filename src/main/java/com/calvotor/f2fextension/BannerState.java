/*
 * Holds one banner's views and readiness, schedules delayed reloads on a shared Handler, and
 * pauses then restores the MoPub view's auto-refresh; pauseAdsRefresh must run before
 * resumeAdsRefresh.
 */
package com.calvotor.f2fextension;

import android.os.Handler;
import android.view.View;

import com.mopub.mobileads.MoPubView;

class BannerState {
    public View viewBanner;
    public MoPubView moPubView;
    public int type;
    public boolean isReady;

    boolean isAutoRefresh = false;
    Handler mHandler;
    Runnable mRunnableLoadAds;

    public BannerState(Handler handler) {
        mHandler = handler;

        mRunnableLoadAds = new Runnable()
        {
            @Override
            public void run() {
                if (moPubView != null) {
                    moPubView.loadAd();
                }
            }
        };
    }

    /**
     * Any pending load is cancelled first, so repeated calls within 3000 ms end in one loadAd.
     */
    public void postDelayLoadAds(){
        mHandler.removeCallbacks(mRunnableLoadAds);
        mHandler.postDelayed(mRunnableLoadAds, 3000L);
    }

    public void pauseAdsRefresh() {
        if (!isAutoRefresh) {
            isAutoRefresh = moPubView.getAutorefreshEnabled();
        }
        moPubView.setAutorefreshEnabled(false);
    }

     public void resumeAdsRefresh() {
         moPubView.setAutorefreshEnabled(isAutoRefresh);
     }
}
