/*
 * Drives the game's ads from static state, running SDK work on the UI thread: MoPub interstitials
 * and native slots, Fyber rewarded video, Tapdaq cross-promotion and more-apps, plus store and
 * purchase hooks. setActivity must run before the methods that use the stored activity. init0 then
 * starts Tapdaq and Fyber, and init/initAdvertisement builds the MoPub objects once unless
 * IABManager reports a purchase. Rewarded video goes through requestOfferReward, then
 * requestCallback caching an intent, then showRewardAds and onRewardResult, and each outcome is
 * reported as a REWARD_* code through offerRewardCallback. isInitialized gates the show, pause,
 * resume and hide calls, so they do nothing until initAdvertisement has run.
 */
package com.calvotor.vtc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.fyber.utils.FyberLogger;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubInterstitial;
import com.tapdaq.sdk.CreativeType;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.ads.TapdaqPlacement;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.listeners.TMAdListener;
import com.tapjoy.Tapjoy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AdvertisementManager {

    private static final String MOPUB_INTERS_ID_TABLET = "YOUR_MOPUB_INTERS_ID_TABLET";
    private static final String MOPUB_PRESTITIAL_ID_TABLET = "YOUR_MOPUB_PRESTITIAL_ID_TABLET";
    private static final String MOPUB_BANNER_ID = "YOUR_MOPUB_BANNER_ID";
    private static final String MOPUB_NATIVE_ID = "YOUR_MOPUB_NATIVE_ID";
    private static final String MOPUB_NATIVE_ID_TABLET = "YOUR_MOPUB_NATIVE_ID_TABLET";

    private static final String MOPUB_PRESTITIAL_ID = "YOUR_MOPUB_PRESTITIAL_ID";
    private static final String MOPUB_INTERS_ID = "YOUR_MOPUB_INTERS_ID";
    private static final String FYBER_TAG = "Fyber";
    private static String fyberAppId="YOUR_FYBER_APP_ID";
    private static String fyberSecurityToken = "YOUR_FYBER_SECURITY_TOKEN";
    /**
     * Set by setActivity and used for UI-thread posting, resources, system services and activity
     * launches; methods that touch it assume setActivity has already run.
     */
    private static Activity mActivity;

    static final String TAG = "VTC";
    private static MoPubInterstitial mMoPubInterstitial;
    private static MoPubInterstitial mMoPubPrestitial;
    /**
     * Set only by initAdvertisement and never cleared here; while false, the show, pause, resume
     * and hide methods return without acting, which also covers the case where a purchase blocked
     * initialization.
     */
    static boolean isInitialized = false;

    private static RelativeLayout mLayout;

    static RequestCallback requestCallback;
    static{
        // Fyber's answer to a rewarded-video request. An available ad caches its intent for
        // showRewardAds and reports REWARD_AVAILABLE, while no fill or a failed request clears the
        // intent and reports REWARD_NONE or REWARD_ERROR, so isOfferRewardAvailable follows the
        // latest answer.
        requestCallback = new RequestCallback() {
            @Override
            public void onAdAvailable(Intent intent) {
                rewardedVideoIntent = intent;
                SegaLibBridge.offerRewardCallback(REWARD_AVAILABLE, 0);
                Log.d(FYBER_TAG, "RewardVideo  are available");
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {
                rewardedVideoIntent = null;
                SegaLibBridge.offerRewardCallback(REWARD_NONE, 0);
                Log.d(FYBER_TAG, "RewardVideo No ad available");
            }

            @Override
            public void onRequestError(RequestError requestError) {
                rewardedVideoIntent = null;
                SegaLibBridge.offerRewardCallback(REWARD_ERROR, 0);
                Log.d(FYBER_TAG, "RewardVideo Something went wrong with the request: " + requestError.getDescription());
            }
        };
    }

    static VirtualCurrencyCallback virtualCurrencyCallback;
    static{
        // Receives the virtual-currency result attached to each rewarded-video request. A success
        // forwards the coin delta, a double narrowed to float, with REWARD_GAIN, and both failure
        // paths report REWARD_ERROR with amount 0.
        virtualCurrencyCallback =new VirtualCurrencyCallback() {
            @Override
            public void onSuccess(VirtualCurrencyResponse virtualCurrencyResponse) {
                double currencyAmount = virtualCurrencyResponse.getDeltaOfCoins();
                Log.d(FYBER_TAG, "Virtual currency success: " + currencyAmount);
                SegaLibBridge.offerRewardCallback(REWARD_GAIN, (float)currencyAmount);
            }

            @Override
            public void onRequestError(RequestError requestError) {
                Log.d(TAG, "request error: " + requestError.getDescription());
                SegaLibBridge.offerRewardCallback(REWARD_ERROR, 0);
            }

            @Override
            public void onError(VirtualCurrencyErrorResponse virtualCurrencyErrorResponse) {
                Log.d(TAG, "VCS error received - " + virtualCurrencyErrorResponse.getErrorMessage());
                SegaLibBridge.offerRewardCallback(REWARD_ERROR, 0);
            }
        };
    }

    /**
     * Status codes passed as the first argument of offerRewardCallback, paired with an amount that
     * is 0 except for REWARD_GAIN.
     */
    static final int REWARD_AVAILABLE = 0;
    static final int REWARD_NONE = 1;
    static final int REWARD_START = 2;
    static final int REWARD_ERROR =3;
    static final int REWARD_GAIN =4;
    static final int REWARD_COUNT =5;

    // NATIVE ADS
    static HashMap<Integer, MyNativeAds> nativeQueue;
    /**
     * Cleared on the first showNativeAds(1), so the preload of slots 2 and 3 happens only once.
     */
    static boolean isFirstShowAds = true;
    static int typeNativeAds = 1;
    /**
     * Non-null from an onAdAvailable callback until the next no-fill or error answer.
     */
    private static Intent rewardedVideoIntent;
    private static boolean mVisible;
    private static int mParam;

    /**
     * Must be called before init0, init or any other method that uses the activity; the layout is
     * handed to each native slot built in initAdvertisement.
     */
    public static void setActivity(Activity act, RelativeLayout layout){
        mActivity = act;
        mLayout = layout;
    }



    public static void init0() {

        // Tapdaq setup and Fyber start run on the UI thread. The Fyber id and token are read from
        // resources here and kept in the static fields, so onResume can restart Fyber with the
        // same values.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadTapdaq();
                Log.d(FYBER_TAG, "initAdvertisement");
                FyberLogger.enableLogging(true);
                fyberAppId = ((Activity)mActivity).getResources().getString(R.string.FYBER_APP_ID);
                fyberSecurityToken =  ((Activity)mActivity).getResources().getString(R.string.FYBER_SEC_TOKEN);
                Fyber.with(fyberAppId, mActivity).withSecurityToken(fyberSecurityToken).start();
            }
        });

    }


    /**
     * Posts initAdvertisement to the UI thread so the MoPub objects are created there.
     */
    public static void init(final int param) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initAdvertisement(param);
            }
        });
    }
    public static void initAdvertisement(int param){
        // Runs at most once and only while no purchase is recorded; isInitialized is set before
        // the work, so a repeated call is a no-op.
        if(!IABManager.getInstance().IsPurchasedProduct() && !isInitialized) {
            isInitialized = true;
            Log.d("Mopub", "initAdvertisement");

            String MoPubIntersID = ((Activity)mActivity).getResources().getString(R.string.MOPUB_INTERS_ID);
            String MoPubPresID = ((Activity)mActivity).getResources().getString(R.string.MOPUB_PRESTITIAL_ID);
            MoPubLog.d("MoPubIntersID ADS ID:"+ MoPubIntersID);
            MoPubLog.d("MoPubPresID ADS ID:"+ MoPubPresID);

            // The interstitial and the prestitial are separate MoPub instances. Each gets its own
            // listener wrapping that instance, starts loading at once, and is counted as one
            // interstitial ad request for analytics.
            mMoPubInterstitial = new MoPubInterstitial(mActivity, MoPubIntersID);
            mMoPubInterstitial.setInterstitialAdListener(new MyMPListener(mMoPubInterstitial));
            Log.d("Mopub", "init MoPubInterstitial");
            mMoPubInterstitial.load();
            AnalyticManager.trackAdRequest(AnalyticManager.EAdType.interstitial);

            mMoPubPrestitial = new MoPubInterstitial(mActivity, MoPubPresID);
            mMoPubPrestitial.setInterstitialAdListener(new MyMPListener(mMoPubPrestitial));
            Log.d("Mopub", "init MoPubPrestitial");
            mMoPubPrestitial.load();
            AnalyticManager.trackAdRequest(AnalyticManager.EAdType.interstitial);

            // Three native slots keyed by type 1, 2 and 3, all sharing the activity and layout;
            // only slot 1 starts loading now, and slots 2 and 3 wait for the first
            // showNativeAds(1).
            nativeQueue = new HashMap<Integer, MyNativeAds>();
            nativeQueue.put(1, new MyNativeAds(mActivity, mLayout,  1));
            nativeQueue.put(2, new MyNativeAds(mActivity, mLayout,  2));
            nativeQueue.put(3, new MyNativeAds(mActivity, mLayout,  3));
            loadNativeAd(1);
        }
    }

    public static void openStore() {
        try {
            // Tries the store app's market URI first; if no activity can handle it, the same
            // listing opens as a web page instead.
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.co.sega.vtc")));
        }
        catch(ActivityNotFoundException anfe) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=jp.co.sega.vtc")));
        }
    }

    public static void showBanner() {
    }
    /**
     * True only when the network check passes and Tapdaq reports more-apps content ready; any
     * exception from Tapdaq is printed and the result stays false. The network check shows a toast
     * when offline, so this query alone can show it.
     */
    public static boolean canShowMoreGames() {
        boolean ret = false;
        if (checkNetwork()) {
            try {
                if(Tapdaq.getInstance().isMoreAppsReady(mActivity) == true){
                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
    public static void showMoreGames() {
        if (checkNetwork()) {
            try {

                // When the content is not ready, showing is skipped silently and no reload is
                // started here.
                if(Tapdaq.getInstance().isMoreAppsReady(mActivity) == true){
                    Tapdaq.getInstance().showMoreApps(mActivity, new TapdaqMoreAppsListener());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showMoPubInterstitial(){
        MoPubLog.d("showMoPubInterstitial");
        // Skipped entirely after a purchase or before initAdvertisement has run.
        if(!IABManager.getInstance().IsPurchasedProduct() && isInitialized) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("showMoPubInterstitial Launch");
                    if (mMoPubInterstitial != null) {
                        // When the ad is not ready, forceRefresh starts a new load instead of
                        // showing, so a later call may find it ready.
                        if (mMoPubInterstitial.isReady()) {
                            mMoPubInterstitial.show();
                        }
                        else {
                            mMoPubInterstitial.forceRefresh();
                        }
                    }
                }
            });
        }
    }
    /**
     * Same flow as showMoPubInterstitial, applied to the prestitial instance.
     */
    public static void showMoPubPrestitial(){
        MoPubLog.d("showMoPubPrestitial");
        if(!IABManager.getInstance().IsPurchasedProduct() && isInitialized) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    System.out.println("showMoPubPrestitial Launch");
                    if (mMoPubPrestitial != null) {
                        if (mMoPubPrestitial.isReady()) {
                            mMoPubPrestitial.show();
                        }
                        else {
                            mMoPubPrestitial.forceRefresh();
                        }
                    }
                }
            });
        }
    }

    public static void setBannerVisable(boolean b) {
        mVisible = b;
    }
    public static void onPause() {
        if(isInitialized) {
            // nativeQueue is filled in the same step that sets isInitialized, so it is non-null
            // here.
            for (MyNativeAds na : nativeQueue.values()) {
                na.onPause();
            }
        }
    }
    public static void onResume() {
        if(isInitialized) {
            Log.d(FYBER_TAG, "onResume");
            FyberLogger.enableLogging(true);
            // Fyber is restarted on every resume with the id and token cached by init0.
            Fyber.with(fyberAppId, mActivity).withSecurityToken(fyberSecurityToken).start();

            if (nativeQueue != null) {
                for (MyNativeAds na : nativeQueue.values()) {
                    na.onResume();
                }
            }
        }
    }
    public static void onDestroy() {
        if (mMoPubInterstitial != null) {
            mMoPubInterstitial.destroy();
        }if (mMoPubPrestitial != null) {
            mMoPubPrestitial.destroy();
        }
    }

    public static void onStop(Activity act) {
        Tapjoy.onActivityStop(act);
    }
    public static void onStart(Activity act) {
        Tapjoy.onActivityStart(act);
    }

    /**
     * Returns true as soon as the mobile or the Wi-Fi network reports CONNECTED, checking mobile
     * first. Otherwise, including when the connectivity service is missing, it posts a short toast
     * to the UI thread and returns false.
     */
    private static boolean checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity, "Network Unavailable", Toast.LENGTH_SHORT).show();
            }
        });
        return false;
    }
    
    public static boolean isOfferRewardAvailable(){
        // True while requestCallback holds an intent from the last availability answer.
        return rewardedVideoIntent !=null;
    }

    public static void showRewardAds(){
        if(rewardedVideoIntent !=null) {
            // REWARD_START is reported before launching; the activity's result for this launch
            // carries request code 5678.
            SegaLibBridge.offerRewardCallback(REWARD_START,0);
            mActivity.startActivityForResult(rewardedVideoIntent, REWARDED_VIDEO_REQUEST_CODE);
        }
    }
    public static final int REWARDED_VIDEO_REQUEST_CODE = 5678;
    public static void onRewardResult(int resultCode, Intent data) {
        Log.d(FYBER_TAG, "onRewardResult:" + resultCode);
        // Only RESULT_OK is inspected, so any other result code produces no callback; statuses
        // outside the three cases pass through the switch silently.
        if (resultCode == Activity.RESULT_OK) {
            String status = data.getStringExtra("ENGAGEMENT_STATUS");
            Log.d(FYBER_TAG, "Complete watching video => " + status);
            switch(status){
                // A finished view only logs here; no offerRewardCallback is sent from this branch.
                case "CLOSE_FINISHED":{
                    Log.d(FYBER_TAG, "Complete watching video => reward!");
                }
                break;
                // An aborted view and a playback error both report REWARD_ERROR with amount 0.
                case "CLOSE_ABORTED":{
                    Log.d(FYBER_TAG, "Complete watching video => ABORTED!");
                    SegaLibBridge.offerRewardCallback(REWARD_ERROR,0);
                }
                break;
                case "ERROR":{
                    Log.d(FYBER_TAG, "Complete watching video => ERROR!");
                    SegaLibBridge.offerRewardCallback(REWARD_ERROR,0);
                }
                break;
            }
        }
    }
    public static void requestOfferReward(){
        Log.d(FYBER_TAG, "requestOfferReward");
        // The Handler is created on the UI thread so it binds to the main looper, then waits 10000
        // ms (10 s) before building the requesters. The answer arrives through requestCallback
        // and, for the currency part, through virtualCurrencyCallback.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VirtualCurrencyRequester virtualCurrencyRequester = VirtualCurrencyRequester.create(virtualCurrencyCallback);


                                RewardedVideoRequester.create(requestCallback)
                                        .withVirtualCurrencyRequester(virtualCurrencyRequester)
                                        .request(mActivity);
                            }
                        });
                    }
                }, 10000);
            }
        });
    }


    static void loadNativeAd(int adtype) {
        // A no-op before initAdvertisement has built nativeQueue or after a purchase; adtype must
        // be one of the keys 1, 2 or 3.
        if(!IABManager.getInstance().IsPurchasedProduct() && nativeQueue != null) {
            nativeQueue.get(adtype).loadNativeAd();
        }
    }
    public static void showNativeAds(int adtype){
        if(!IABManager.getInstance().IsPurchasedProduct() && isInitialized) {
            MoPubLog.d("showNativeAds:"+adtype);
            // Types other than 1 skip the special case and go straight to their own slot.
            switch (adtype) {
                case 1: {
                    // The first main-menu show also preloads the other native slots
                    if (isFirstShowAds == true) {
                        isFirstShowAds = false;
                        loadNativeAd(3);
                        loadNativeAd(2);
                    }
                }
                break;
            }

            if (nativeQueue != null) {
                nativeQueue.get(adtype).showNativeAds();
            }
        }
    }

    public static void showCrossAds(){
        Log.d(TAG,"Tapdaq showCrossAds");
        Log.d(TAG,"Tapdaq showCrossAds has ads");
        try {
            // Shows the landscape interstitial registered under the main_menu placement in
            // loadTapdaq. The listener records an impression on display and a click on click, and
            // its other callbacks only log; any exception is printed and swallowed.
            Tapdaq.getInstance().showInterstitial(mActivity,TAPDAQ_PLC_MAINMENU, new TMAdListener() {
                @Override
                public void didLoad() {
                    Log.d(TAG,"Tapdaq showCrossAds didLoad");
                }

                @Override
                public void willDisplay() {
                    Log.d(TAG,"Tapdaq showCrossAds willDisplay");
                }

                @Override
                public void didDisplay() {
                    Log.d(TAG,"Tapdaq showCrossAds didDisplay");
                    AnalyticManager.trackAdImpression(AnalyticManager.EAdType.cross_ads);
                }

                @Override
                public void didClick() {
                    Log.d(TAG,"Tapdaq showCrossAds didClick");
                    AnalyticManager.trackAdClick(AnalyticManager.EAdType.cross_ads);
                }

                @Override
                public void didClose() {
                    Log.d(TAG,"Tapdaq showCrossAds didClose");
                }

                @Override
                public void didFailToLoad(TMAdError error) {
                    super.didFailToLoad(error);
                    Log.d(TAG,"Tapdaq showCrossAds didFailToLoad");
                }

                @Override
                public void didComplete() {
                    Log.d(TAG,"Tapdaq showCrossAds didComplete");
                }

                @Override
                public void didEngagement() {
                    Log.d(TAG,"Tapdaq showCrossAds didEngagement");
                }

                @Override
                public void onUserDeclined() {
                    Log.d(TAG,"Tapdaq showCrossAds onUserDeclined");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void hideNativeAds() {
        if(isInitialized) {
            // Hides every native slot; nativeQueue is non-null whenever isInitialized is true.
            for (MyNativeAds na : nativeQueue.values()) {
                na.hideNativeAds();
            }
        }
    }

    public static final String TAPDAQ_PLC_MAINMENU = "main_menu";
    public static void loadTapdaq() {
        // Registers six placements: the main_menu landscape interstitial used by showCrossAds and
        // five square-medium tray positions.
        final List<TapdaqPlacement> enabledPlacements = new ArrayList<>();
        enabledPlacements.add(TapdaqPlacement.createPlacement(Arrays.asList(CreativeType.INTERSTITIAL_LANDSCAPE), TAPDAQ_PLC_MAINMENU));
        enabledPlacements.add(TapdaqPlacement.createPlacement(Arrays.asList(CreativeType.SQUARE_MEDIUM), "tray-position-1"));
        enabledPlacements.add(TapdaqPlacement.createPlacement(Arrays.asList(CreativeType.SQUARE_MEDIUM), "tray-position-2"));
        enabledPlacements.add(TapdaqPlacement.createPlacement(Arrays.asList(CreativeType.SQUARE_MEDIUM), "tray-position-3"));
        enabledPlacements.add(TapdaqPlacement.createPlacement(Arrays.asList(CreativeType.SQUARE_MEDIUM), "tray-position-4"));
        enabledPlacements.add(TapdaqPlacement.createPlacement(Arrays.asList(CreativeType.SQUARE_MEDIUM), "tray-position-5"));

        TapdaqConfig config = new TapdaqConfig(mActivity);
        config.withPlacementTagSupport(enabledPlacements.toArray(new TapdaqPlacement[enabledPlacements.size()]));

        String mApplicationId = mActivity.getApplication().getResources().getString(R.string.TAPDAQ_APP_ID);
        String mClientKey = mActivity.getApplication().getResources().getString(R.string.TAPDAQ_DEV_KEY);
        MoPubLog.i("load tapdaq:"+mApplicationId);
        // Tapdaq is initialized with the app id and key from resources, and TapdaqInitListener
        // receives the result; the cross_ads request is counted for analytics as soon as
        // initialize is called.
        Tapdaq.getInstance().initialize(mActivity, mApplicationId, mClientKey, config, new TapdaqInitListener(mActivity));
        AnalyticManager.trackAdRequest(AnalyticManager.EAdType.cross_ads);
    }

    public static void doRemoveAds(){
        System.out.println("doRemoveAds:" );
        // The purchase flow is started on the UI thread through IABManager.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IABManager.getInstance().PurchaseProducts(true);
            }
        });
    }
    public static void doRestorePurchase(){
        System.out.println("doRestorePurchase:");
    }

    static int menuType = 1;
    static final int TYPE_MAIN_MENU = 1;
    static final int TYPE_PAUSE_GAME = 2;
    static final int TYPE_MULTIPLAYER = 3;

    static void updateMenuInfo(int itype) {
        // Stores the index shifted by 2, so updateMenuInfo(1) sets menuType to 3; menuType is only
        // logged here.
        menuType = itype+2;
        Log.d("CTC","updateMenuInfo:"+menuType);
    }
    /**
     * Returns the constant "MenuInfo" whatever menuType holds; analytics uses it as the adLocation
     * value.
     */
    static String getMenuInfo(){
        Log.d("VTC","getMenuInfo:");
        return "MenuInfo";
    }
   

    /**
     * Replaced by setPriceStringIAP and returned unchanged by getPriceStringIAP.
     */
    static String priceIAP="";

    public static String getPriceStringIAP() {
        return priceIAP;
    }

    public static void setPriceStringIAP(String infoIAP) {
        priceIAP = infoIAP;
    }
}
