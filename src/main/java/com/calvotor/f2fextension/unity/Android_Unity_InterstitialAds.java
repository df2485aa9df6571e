/*
 * Shows interstitial ads through the Unity Ads SDK and reports their progress to native code. Each
 * interstitial type index is mapped to a placement ID by the shared Android_Unity_Ads manager
 * using group 0, and UnityAds.isReady is checked before any show. The protected onUnityAds
 * handlers receive a placement ID and map it back to a type. They then update the inherited
 * interstitalStates array and forward numeric codes through
 * F2FAndroidJNI.jni_callbackInterstitialAds. The init, display and lifecycle overrides defer to
 * the base class.
 */
package com.calvotor.f2fextension.unity;

import android.util.Log;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.Android_InterstitialAds;
import com.calvotor.f2fextension.Android_Tracking;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.unity3d.ads.UnityAds;

public class Android_Unity_InterstitialAds extends Android_InterstitialAds {

    private String EXTRAS_KEY = "F2F_ANDROID_INTERS";

    /**
     * Manager shared with the reward-video class, supplying placement lookups in both directions.
     * It is set only by the constructor, and every method dereferences it without a null check.
     */
    private Android_Unity_Ads mAdsMgr = null;

    public Android_Unity_InterstitialAds(Android_Unity_Ads mgr) {
        super();
        mAdsMgr = mgr;
    }

    @Override
    public void initInterstitial() {
        super.initInterstitial();
    }

    @Override
    public void initInterstitialXPromotion() {
        super.initInterstitialXPromotion();
    }

    @Override
    public RESULT showInterstitial(int interstitial_type) {
        if (Android_IAB.stateUserRemoveAds() == 1) {
            return RESULT.S_FAILED;
        }
        // Type 3 returns S_NOT_EXIST before any placement lookup, so it never reaches the SDK.
        if (interstitial_type == 3) {
            return RESULT.S_NOT_EXIST;
        }

        if (Android_IAB.stateUserRemoveAds() == 0) {
            return RESULT.S_FAILED;
        }

        // Placement for this type in group 0. An empty ID or an ad the SDK reports as not ready
        // takes the failure branch. That branch also sends code -1 to native, so the failure
        // arrives through the callback as well as through the S_ERROR return.
        String pID = mAdsMgr.getPlacemenIDbyIdx(interstitial_type, 0);

        if (!pID.isEmpty() && UnityAds.isReady(pID)) {
            UnityAds.show(Android_Utils.getActivity(),pID);
            return RESULT.S_OK;
        } else {
            Log.d("f2f Interstitial Ads", "[Unity Ads] showInterstitial FAILED");
            F2FAndroidJNI.jni_callbackInterstitialAds(interstitial_type, -1);
            return RESULT.S_ERROR;
        }
    }

    @Override
    public RESULT isInterstitialLoaded(int interstitial_type) {
        // Only types 0 through 3 are looked up; for example, -1 or 4 returns S_ERROR at once.
        if (interstitial_type < 0 || interstitial_type >= 4) {
            Log.d("f2f Interstitial Ads", "SSEGA Interstital wrong type!:" + interstitial_type);
            return RESULT.S_ERROR;
        }
        String pID = mAdsMgr.getPlacemenIDbyIdx(interstitial_type, 0);
        // The results come in a fixed order: S_EMPTY when no placement is configured for the type,
        // S_NOT_EXIST when one is configured but not ready, otherwise S_OK.
        if (pID.isEmpty()){
            return RESULT.S_EMPTY;
        }

        boolean isLoaded = UnityAds.isReady(pID);
        if (!isLoaded) {
            return RESULT.S_NOT_EXIST;
        }
        return RESULT.S_OK;
    }

    @Override
    public boolean isInterstitialDisplay() {
        return super.isInterstitialDisplay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    // MARK: - Unity Listener

    protected void onUnityAdsInterstitalReady(String placementId) {
        // Reverse lookup in group 0. A negative index means the placement matches no interstitial
        // type, so the event is only logged and native gets no callback.
        final int type = mAdsMgr.getIndexOfPlacementID(placementId, 0);
        if (type >= 0) {
            Log.v("f2f Interstitial Ads", "[Unity Ads] onUnityAdsInterstitalReady type: " + type);

            F2FAndroidJNI.jni_callbackInterstitialAds(type, 0);
        } else {
            Log.v("f2f Interstitial Ads", "[Unity Ads] onUnityAdsInterstitalReady don't have placement ID : " + placementId);
        }

    }

    protected void onUnityAdsInterstitalStart(String placementId) {
        int type = mAdsMgr.getIndexOfPlacementID(placementId, 0);
        if (type >= 0) {
            Android_Tracking.trackAdImpression(Android_Tracking.EAdType.interstitial);
            // Marks the type as on screen in the inherited state array, right after counting an
            // impression. onUnityAdsInterstitalFinish resets the entry to 0, and native receives
            // code 1 here.
            interstitalStates[type] = 1;
            Log.v("f2f Interstitial Ads", "[Unity Ads] onUnityAdsInterstitalStart type: " + type);
            F2FAndroidJNI.jni_callbackInterstitialAds(type, 1);
        } else {
            Log.v("f2f Interstitial Ads", "[Unity Ads] onUnityAdsInterstitalStart don't have placement ID : " + placementId);
        }
    }

    protected void onUnityAdsInterstitalFinish(String placementId, UnityAds.FinishState state) {
        int type = mAdsMgr.getIndexOfPlacementID(placementId, 0);
        if (type>=0) {
            // The state is cleared for every finish state. An ERROR finish sends -1 first. Every
            // matched placement then receives code 3, so native sees 3 after a skip, a completion
            // or an error alike.
            interstitalStates[type] = 0;
            if (state == UnityAds.FinishState.ERROR) {
                Log.v("f2f Interstitial Ads", "[Unity Ads] onUnityAdsInterstitalFinish ERROR type: " + type);
                F2FAndroidJNI.jni_callbackInterstitialAds(type, -1);

                if (F2FAndroidJNI.isNotLoadIntsId(type)) {
                    Log.d("f2f Interstitial Ads", "[Unity Ads] onUnityAdsInterstitalFinish not load: " + type);
                }
            } else if (state == UnityAds.FinishState.SKIPPED ||
                    state == UnityAds.FinishState.COMPLETED) {
                Log.v("f2f Interstitial Ads", "[Unity Ads] onUnityAdsInterstitalFinish SKIPPED | COMPLETED type: " + type);
            }

            F2FAndroidJNI.jni_callbackInterstitialAds(type, 3);

        } else {
            Log.v("f2f Interstitial Ads", "[Unity Ads] onUnityAdsInterstitalFinish don't have placement ID : " + placementId);
        }
    }

    /**
     * SDK-level errors carry no placement ID, so they are only logged and no native callback is
     * made.
     */
    protected void onUnityAdsInterstitialError(UnityAds.UnityAdsError error, String message) {
        Log.v("f2f Interstitial Ads", "[Unity Ads] onUnityAdsInterstitialError ERROR type: " + error + "with message : " + message);
    }

}
