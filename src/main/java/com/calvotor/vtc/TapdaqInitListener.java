package com.calvotor.vtc;

import android.app.Activity;
import android.util.Log;

import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.listeners.TMAdListener;
import com.tapdaq.sdk.listeners.TMInitListener;
import com.tapdaq.sdk.moreapps.TMMoreAppsConfig;

class TapdaqInitListener extends TMInitListener {
    private Activity mActivity;
    public TapdaqInitListener(Activity activity)
    {
        this.mActivity = activity;
    }
    @Override
    public  void didInitialise()
    {
        super.didInitialise();
        Log.d("CTT", "Tapdaq didInitialise");
        // Only the interstitial load is guarded. An exception here is logged and the More Apps
        // load still runs.
        try {
            // Preloads an interstitial for the "main_menu" placement. Load results are only
            // logged.
            Tapdaq.getInstance().loadInterstitial(mActivity, "main_menu", new TMAdListener() {
                @Override
                public void didLoad() {
                    super.didLoad();
                    Log.d("VTC", "Tapdaq didLoad");
                }

                @Override
                public void didFailToLoad(TMAdError tmAdError) {
                    Log.d("VTC", "Tapdaq didFailToLoad");
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }


        //Show More Apps
        TMMoreAppsConfig moreAppsConfig = new TMMoreAppsConfig();
        moreAppsConfig.setHeaderText("More Example Games");
        moreAppsConfig.setInstalledButtonText("Play");
        // The More Apps load is outside the try block, so an exception from it propagates out of
        // didInitialise.
        Tapdaq.getInstance().loadMoreApps(this.mActivity, moreAppsConfig, new TapdaqMoreAppsListener());

    }
}
