/*
 * Wires the Unity Ads SDK into the app's shared ads manager and routes SDK events to the matching
 * interstitial, banner or rewarded-video handler. initAdvertisement must run first. It fills three
 * placement maps, registers two listener objects, initializes the SDK and creates the three
 * handlers. Each SDK callback names a placement, which getTypeOfPlacementID looks up in those maps
 * to pick the handler that receives the event. The banner handler goes the other way: it turns a
 * size index back into a placement name through getPlacemenIDbyIdx. Consent changes are written to
 * the SDK as metadata.
 */
package com.calvotor.f2fextension.unity;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.ADS_ID;
import com.calvotor.f2fextension.Android_Ads;
import com.calvotor.f2fextension.Android_AgeGate;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;

import java.util.HashMap;

public class Android_Unity_Ads extends Android_Ads {

    private static final String TAG = "Android_Unity_Ads";

    /**
     * These constants are the type argument of the lookup methods, which use it to pick a map, and
     * getTypeOfPlacementID returns them to say which map held a placement.
     */
    protected static final int TYPE_INTERSTITIAL = 0;
    protected static final int TYPE_BANNER = 1;
    protected static final int TYPE_REWARD_VIDEO = 2;

    /**
     * Each map links a placement name to its index within one ad kind. initAdvertisement fills
     * them, and the lookup methods and listeners read them without null checks, so it must run
     * before any lookup.
     */
    private HashMap<String, Integer> mListPlacementIDInterstitial;
    private HashMap<String, Integer> mListPlacementIDBanner;
    private HashMap<String, Integer> mListPlacementIDRewardVideo;

    @Override
    public void setGDPRApplicable(boolean value)
    {
    }

    /**
     * Writes the consent flag as SDK metadata after the base class has recorded the withdrawal.
     * The value is handed to the SDK only when commit is called.
     */
    @Override
    public void withdrawConsent()
    {
        super.withdrawConsent();
        MetaData consentMetaData = new MetaData(Android_Utils.getActivity());
        consentMetaData.set("gdpr.consent", false);
        consentMetaData.commit();
    }
    /**
     * Mirrors withdrawConsent with a true flag. It always reports success, whatever the base call
     * returned.
     */
    @Override
    public boolean grantConsent()
    {
        super.grantConsent();
        MetaData consentMetaData = new MetaData(Android_Utils.getActivity());
        consentMetaData.set("gdpr.consent", true);
        consentMetaData.commit();
        return true;
    }
    /**
     * The type argument plays no part in the result. Only the device class and the age gate choose
     * among the four configured IDs: for example, a tablet that fails the age gate gets the tablet
     * COPPA ID.
     */
    @Override
    public String getAdsId(int type, boolean isTablet) {
        if (isTablet) {
            if (Android_AgeGate.isEnoughtAge()) {
                return Android_Utils.ADS_ID(ADS_ID.ID_UNITY_ADS_TABLET);
            } else {
                return Android_Utils.ADS_ID(ADS_ID.ID_UNITY_ADS_TABLET_COPPA);
            }

        } else {
            if (Android_AgeGate.isEnoughtAge()) {
                return Android_Utils.ADS_ID(ADS_ID.ID_UNITY_ADS);
            } else {
                return Android_Utils.ADS_ID(ADS_ID.ID_UNITY_ADS_COPPA);
            }
        }
    }

    /**
     * The order matters here. The NO_ADS and base-class checks come first, then the maps are
     * filled, the listeners are registered and the SDK is initialized, and only then are the
     * handlers created and set up. The method returns true only after every step has been reached.
     */
    @Override
    protected boolean initAdvertisement()
    {
        if(Android_Utils.NO_ADS)
        {
            return false;
        }

        if(!super.initAdvertisement())
        {
            return false;
        }

        // The null checks keep a second call from rebuilding the maps. Within each map the index
        // values are distinct, so the reverse lookup by index finds at most one name.
        if(mListPlacementIDInterstitial == null)
        {
            mListPlacementIDInterstitial = new HashMap<>();
            mListPlacementIDInterstitial.put("video",1);
            mListPlacementIDInterstitial.put("rewardedVideo",0);
            mListPlacementIDInterstitial.put("tabletVideo",2);
            mListPlacementIDInterstitial.put("tabletRewardedVideo",3);
        }

        if(mListPlacementIDBanner == null)
        {
            mListPlacementIDBanner = new HashMap<>();
            mListPlacementIDBanner.put("Banner_320x50",0);
            mListPlacementIDBanner.put("Banner_PopJam",TYPE_REWARD_VIDEO);
            mListPlacementIDBanner.put("Banner",TYPE_BANNER);
        }

        if(mListPlacementIDRewardVideo == null)
        {
            mListPlacementIDRewardVideo = new HashMap<>();
            mListPlacementIDRewardVideo.put("reward",0);
        }

        // Both listeners hold a reference back to this manager. They are created before initialize
        // so the SDK has a dispatcher for every event it raises afterwards.
        UnityAdsListener unityAdsListener = new UnityAdsListener(this);
        UnityBanners.setBannerListener(new UnityBannerListener(this));

        // The 0 passed as type is ignored by getAdsId. The device class read here decides between
        // the phone and tablet app IDs.
        UnityAds.initialize(Android_Utils.getActivity(),getAdsId(0, Android_Utils.isTablet()),unityAdsListener,testMode);
        if (mInterAds == null) {
            mInterAds = new Android_Unity_InterstitialAds(this);
        }

        // The rewarded-video handler is created and set up before initInterstitial runs on the
        // interstitial handler, which may have been created just above or on an earlier call.
        initRewardVideo();
        mInterAds.initInterstitial();

        // The banner handler is created and bound to mLayout only on the first successful call.
        // Later calls reuse it without calling init again.
        if(mBannerAds == null){
            mBannerAds = new Android_Unity_BannerAds(this);
            mBannerAds.init(mLayout);

        }
        // Reports state code 3 to the native side once the setup has been reached.
        F2FAndroidJNI.jni_callback_SEGA_State(3);
        return true;
    }

    /**
     * Looks up a name in the map chosen by type. For example, ("tabletVideo", TYPE_INTERSTITIAL)
     * returns 2, while an unknown name or an unknown type returns -1.
     */
    protected int getIndexOfPlacementID(String placementID,int type) {

        if(type == TYPE_INTERSTITIAL)
        {
            if(mListPlacementIDInterstitial.containsKey(placementID))
            {
                return mListPlacementIDInterstitial.get(placementID);
            }
        }
        else
        if(type == TYPE_BANNER)
        {
            if(mListPlacementIDBanner.containsKey(placementID))
            {
                return mListPlacementIDBanner.get(placementID);
            }
        }
        else
        if(type == TYPE_REWARD_VIDEO)
        {
            if(mListPlacementIDRewardVideo.containsKey(placementID))
            {
                return mListPlacementIDRewardVideo.get(placementID);
            }
        }

        return -1;
    }
    /**
     * Reverse of getIndexOfPlacementID: it scans the chosen map for the entry whose value equals
     * index. For example, (1, TYPE_BANNER) yields "Banner" and (0, TYPE_BANNER) yields
     * "Banner_320x50".
     */
    protected String getPlacemenIDbyIdx(int index, int type) {

        if(type == TYPE_INTERSTITIAL)
        {
            for (HashMap.Entry<String, Integer> entry : mListPlacementIDInterstitial.entrySet()) {
                if(index == entry.getValue())
                    return entry.getKey();
            }
        }
        else
        if(type == TYPE_BANNER)
        {
            for (HashMap.Entry<String, Integer> entry : mListPlacementIDBanner.entrySet()) {
                if(index == entry.getValue())
                    return entry.getKey();
            }
        }
        else
        if(type == TYPE_REWARD_VIDEO)
        {
            for (HashMap.Entry<String, Integer> entry : mListPlacementIDRewardVideo.entrySet()) {
                if(index == entry.getValue())
                    return entry.getKey();
            }
        }

        // Returned when no entry matches or the type is unknown.
        return "";
    }


    /**
     * The maps are checked in a fixed order: interstitial, then banner, then rewarded video. A
     * name present in more than one map would therefore count as interstitial, and a name in none
     * returns -1.
     */
    protected int getTypeOfPlacementID(String placementID)
    {
        if(mListPlacementIDInterstitial.containsKey(placementID))
        {
            return TYPE_INTERSTITIAL;
        }
        else
        if(mListPlacementIDBanner.containsKey(placementID))
        {
            return TYPE_BANNER;
        }
        else
        if(mListPlacementIDRewardVideo.containsKey(placementID))
        {
            return TYPE_REWARD_VIDEO;
        }

        return -1;
    }


    /**
     * Builds the rewarded-video handler only once. If its init does not return S_OK, the native
     * side gets a rewarded-video callback with -3.
     */
    @Override
    protected void initRewardVideo()
    {
        if(Android_Utils.NO_ADS) return;

        if (mRewardVideo == null) {
            mRewardVideo = new Android_Unity_RewardVideo(this);
            // The handler stays assigned even after a failed init, so a later call does not try
            // again.
            if(mRewardVideo.initRewardVideo(Android_Utils.getActivity()) != RESULT.S_OK)
            {
                F2FAndroidJNI.rewardedVideoAdsCallBack(-3, 0.0F, "");
            }
        }
    }

    /**
     * These lifecycle overrides only delegate to the base class.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop(Activity act) {
        super.onStop(act);
    }
    @Override
    public void onStart(Activity act) {
        super.onStart(act);
    }

    /**
     * Logs the Unity SDK version after the base output, unless ads are disabled.
     */
    @Override
    public void printfSDK() {
        if(Android_Utils.NO_ADS) return;
        super.printfSDK();
        Log.v("F2F_SDK_VERSION", "Unity sdk version :" + UnityAds.getVersion());
    }

    /**
     * Passed to UnityAds.initialize as its test-mode flag.
     */
    private boolean                     testMode                = false;

    /**
     * Forwards SDK banner events to the banner handler. Each event is forwarded only if its
     * placement is a known banner placement and the handler exists. Otherwise it is logged.
     */
    private class UnityBannerListener implements IUnityBannerListener {
        private Android_Unity_Ads         mAdsMgr      = null;

        protected UnityBannerListener(Android_Unity_Ads ads) {
            mAdsMgr = ads;
        }

        public void onUnityBannerLoaded(String placementId, View view) {
            if(mAdsMgr != null)
            {
                // The cast is valid because the only banner handler initAdvertisement creates is
                // an Android_Unity_BannerAds.
                if (mAdsMgr.getTypeOfPlacementID(placementId) == Android_Unity_Ads.TYPE_BANNER && mAdsMgr.mBannerAds != null)
                {
                    ((Android_Unity_BannerAds) mAdsMgr.mBannerAds).onUnityBannerLoaded(placementId, view);
                } else {
                    Log.v(TAG, "ERROR UnityBannerListener : onUnityBannerLoaded have issue with id : " + placementId);
                }
            }
            else {
                Log.v(TAG, "ERROR UnityBannerListener : onUnityBannerLoaded mAdsMgr = null");
            }
        }

        public void onUnityBannerUnloaded(String placementId) {
            if(mAdsMgr != null)
            {
                if (mAdsMgr.getTypeOfPlacementID(placementId) == Android_Unity_Ads.TYPE_BANNER && mAdsMgr.mBannerAds != null)
                {
                    ((Android_Unity_BannerAds) mAdsMgr.mBannerAds).onUnityBannerUnloaded(placementId);
                } else {
                    Log.v(TAG, "ERROR UnityBannerListener : onUnityBannerUnloaded have issue with id : " + placementId);
                }
            }else {
                Log.v(TAG, "ERROR UnityBannerListener : onUnityBannerUnloaded mAdsMgr = null");
            }
        }

        public void onUnityBannerShow(String placementId) {
            if(mAdsMgr != null)
            {
                if (mAdsMgr.getTypeOfPlacementID(placementId) == Android_Unity_Ads.TYPE_BANNER && mAdsMgr.mBannerAds != null) {

                    ((Android_Unity_BannerAds) mAdsMgr.mBannerAds).onUnityBannerShow(placementId);
                } else {
                    Log.v(TAG, "ERROR UnityBannerListener : onUnityBannerShow have issue with id : " + placementId);
                }
            }else {
                Log.v(TAG, "ERROR UnityBannerListener : onUnityBannerShow mAdsMgr = null");
            }
        }

        public void onUnityBannerClick(String placementId) {
            if(mAdsMgr != null)
            {
                if (mAdsMgr.getTypeOfPlacementID(placementId) == Android_Unity_Ads.TYPE_BANNER && mAdsMgr.mBannerAds != null) {
                    ((Android_Unity_BannerAds) mAdsMgr.mBannerAds).onUnityBannerClick(placementId);
                } else {
                    Log.v(TAG, "ERROR UnityBannerListener : onUnityBannerClick have issue with id : " + placementId);
                }
            }else {
                Log.v(TAG, "ERROR UnityBannerListener : onUnityBannerClick mAdsMgr = null");
            }

        }

        public void onUnityBannerHide(String placementId) {
            if(mAdsMgr != null)
            {
                if (mAdsMgr.getTypeOfPlacementID(placementId) == Android_Unity_Ads.TYPE_BANNER && mAdsMgr.mBannerAds != null) {
                    ((Android_Unity_BannerAds) mAdsMgr.mBannerAds).onUnityBannerHide(placementId);
                } else {
                    Log.v(TAG, "ERROR UnityBannerListener : onUnityBannerHide have issue with id : " + placementId);
                }
            }else {
                Log.v(TAG, "ERROR UnityBannerListener : onUnityBannerHide mAdsMgr = null");
            }
        }

        /**
         * The error carries no placement ID, so there is no type check here. The message goes
         * straight to the banner handler.
         */
        public void onUnityBannerError(String message) {
            if(mAdsMgr != null) {
                ((Android_Unity_BannerAds) mAdsMgr.mBannerAds).onUnityBannerError(message);
            }else {
                Log.v(TAG, "ERROR UnityBannerListener : onUnityBannerHide mAdsMgr = null");
            }
        }
    }

    /**
     * Dispatches the SDK's full-screen ad events by placement type. Banner placements are accepted
     * and ignored here because the banner listener handles them.
     */
    private class UnityAdsListener implements IUnityAdsListener {
        private Android_Unity_Ads         mAdsMgr      = null;

        protected UnityAdsListener(Android_Unity_Ads ads) {
            mAdsMgr = ads;
        }

        public void onUnityAdsReady(String placementId) {

            if(mAdsMgr != null)
            {
                // A type of -1, or a known type whose handler is still null, falls through to the
                // error log below.
                int type = mAdsMgr.getTypeOfPlacementID(placementId);

                if(type == TYPE_INTERSTITIAL && mAdsMgr.mInterAds != null)
                {
                    ((Android_Unity_InterstitialAds)mAdsMgr.mInterAds).onUnityAdsInterstitalReady(placementId);
                }
                else
                if(type == TYPE_BANNER && mAdsMgr.mBannerAds != null)
                {
                    // banner placements are handled by the banner listener
                }
                else
                if(type == TYPE_REWARD_VIDEO && mAdsMgr.mRewardVideo != null)
                {
                    ((Android_Unity_RewardVideo)mAdsMgr.mRewardVideo).onUnityAdsRewardReady(placementId);
                }
                else
                {
                    // Reached for unknown placements, or when the handler for the placement's kind
                    // has not been created yet.
                    Log.v(TAG,"ERROR UnityAdsListener : onUnityAdsReady have issue with ID: " + placementId);
                }
            }
            else {
                Log.v(TAG, "ERROR UnityAdsListener : onUnityAdsReady mAdsMgr = null");
            }

        }

        public void onUnityAdsStart(String placementId) {

            if(mAdsMgr != null)
            {
                int type = mAdsMgr.getTypeOfPlacementID(placementId);

                if(type == TYPE_INTERSTITIAL && mAdsMgr.mInterAds != null)
                {
                    ((Android_Unity_InterstitialAds)mAdsMgr.mInterAds).onUnityAdsInterstitalStart(placementId);
                }
                else
                if(type == TYPE_BANNER && mAdsMgr.mBannerAds != null)
                {
                    // banner placements are handled by the banner listener
                }
                else
                if(type == TYPE_REWARD_VIDEO && mAdsMgr.mRewardVideo != null)
                {
                    ((Android_Unity_RewardVideo)mAdsMgr.mRewardVideo).onUnityAdsRewardStart(placementId);
                }
                else
                {
                    Log.v(TAG,"ERROR UnityAdsListener : onUnityAdsStart have issue with ID: " + placementId);
                }
            }
            else {
                Log.v(TAG, "ERROR UnityAdsListener : onUnityAdsStart mAdsMgr = null");
            }
        }


        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            if(mAdsMgr != null)
            {
                int type = mAdsMgr.getTypeOfPlacementID(placementId);

                if(type == TYPE_INTERSTITIAL && mAdsMgr.mInterAds != null)
                {
                    ((Android_Unity_InterstitialAds)mAdsMgr.mInterAds).onUnityAdsInterstitalFinish(placementId,finishState);
                }
                else
                if(type == TYPE_BANNER && mAdsMgr.mBannerAds != null)
                {
                    // banner placements are handled by the banner listener
                }
                else
                if(type == TYPE_REWARD_VIDEO && mAdsMgr.mRewardVideo != null)
                {
                    ((Android_Unity_RewardVideo)mAdsMgr.mRewardVideo).onUnityAdsRewardFinish(placementId,finishState);
                }
                else
                {
                    Log.v(TAG,"ERROR UnityAdsListener : onUnityAdsFinish have issue with ID: " + placementId);
                }
            }
            else {
                Log.v(TAG, "ERROR UnityAdsListener : onUnityAdsFinish mAdsMgr = null");
            }

        }


        /**
         * SDK errors are only logged. No handler or native callback hears about them.
         */
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            Log.v(TAG, " ERROR onUnityAdsError type: " + unityAdsError + "with message : " + s);
        }

    }
}
