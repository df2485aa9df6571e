/*
 * Shows rewarded videos through Unity Ads using one placement, index 0 of group 2 in the shared
 * Android_Unity_Ads manager. It checks readiness with UnityAds.isReady before showing and reports
 * progress through F2FAndroidJNI.rewardedVideoAdsCallBack. The load and lifecycle methods make no
 * SDK calls, so availability depends only on readiness of that one placement. The protected
 * onUnityAds handlers map a placement ID back into group 2 and turn Unity start and finish events
 * into numeric callback codes.
 */
package com.calvotor.f2fextension.unity;

import android.app.Activity;
import android.util.Log;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_RewardVideo;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.unity3d.ads.UnityAds;

public class Android_Unity_RewardVideo implements Android_RewardVideo {
    static final String TAG = "Unity RewardVideo Ads";
    private Android_Unity_Ads mAdsMgr = null;

    public Android_Unity_RewardVideo(Android_Unity_Ads mgr) {
        mAdsMgr = mgr;
    }

    /**
     * Guards initRewardVideo: the first call returns S_OK and any later call returns S_INITED. No
     * other method reads this flag.
     */
    private boolean mIsInited = false;
    @Override
    public RESULT initRewardVideo(Activity activity) {
        if (mIsInited) return RESULT.S_INITED;
        mIsInited = true;
        return RESULT.S_OK;
    }

    @Override
    public RESULT loadRewardedVideo() {
        // Reports success without calling the SDK; readiness is checked only in showRewardedVideo
        // and haveRewardedVideo.
        return RESULT.S_OK;
    }

    @Override
    public RESULT showRewardedVideo() {
        // Only index 0 of group 2 is used. On an empty ID or an ad that is not ready, native gets
        // code -1 and the caller gets S_FAILED.
        String pID = mAdsMgr.getPlacemenIDbyIdx(0, 2);

        if ( !pID.isEmpty() && UnityAds.isReady(pID)) {
            UnityAds.show(Android_Utils.getActivity(), pID);
            return RESULT.S_OK;
        } else {
            Log.d(TAG, "[Unity Ads] showRewardedVideo FAILED");
            F2FAndroidJNI.rewardedVideoAdsCallBack(-1, 0, "");
            return RESULT.S_FAILED;
        }
    }

    @Override
    public RESULT haveRewardedVideo() {
        // The checks run in the same order as the interstitial one: S_EMPTY when no placement is
        // configured, S_NOT_EXIST when it is configured but not ready.
        String pID = mAdsMgr.getPlacemenIDbyIdx(0, 2);
        if (pID.isEmpty()) return RESULT.S_EMPTY;
        boolean isLoaded = UnityAds.isReady(pID);
        if (isLoaded) return RESULT.S_OK;
        else return RESULT.S_NOT_EXIST;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void setConsent(boolean isConsent) {
        // Only logs the value; nothing is passed to the SDK.
        Log.v(TAG, "Consent status of reward video unity set to :" + isConsent);
    }

    // MARK: - Unity Listener
    protected void onUnityAdsRewardReady(String placementId) {
        // The index is only tested for being non-negative. The callback carries no type, so any
        // matching group-2 placement yields code 0.
        final int type = mAdsMgr.getIndexOfPlacementID(placementId, 2);
        if (type >= 0) {
            Log.v(TAG, "[Unity Ads] onUnityAdsInterstitalReady type: " + type);

            F2FAndroidJNI.rewardedVideoAdsCallBack(0, 0, "");
        } else {
            Log.v(TAG, "[Unity Ads] onUnityAdsInterstitalReady don't have placement ID : " + placementId);
        }
    }

    protected void onUnityAdsRewardStart(String placementId) {
        int type = mAdsMgr.getIndexOfPlacementID(placementId, 2);
        if (type>=0) {
            Log.v(TAG, "[Unity Ads] onUnityAdsRewardStart type: " + type);
            F2FAndroidJNI.rewardedVideoAdsCallBack(1, 0, "");

        } else {
            Log.v(TAG, "[Unity Ads] onUnityAdsRewardStart don't have placement ID : " + placementId);
        }
    }

    protected void onUnityAdsRewardFinish(String placementId, UnityAds.FinishState state) {
        int type = mAdsMgr.getIndexOfPlacementID(placementId, 2);
        if (type>=0) {
            // Finish states map to codes: -2 for ERROR, 4 for COMPLETED and 3 for SKIPPED. No
            // common closing code follows, and any other state sends nothing.
            if (state == UnityAds.FinishState.ERROR) {
                Log.v(TAG, "[Unity Ads] onUnityAdsRewardFinish ERROR type: " + type);
                F2FAndroidJNI.rewardedVideoAdsCallBack(-2, 0, "");

            } else if (state == UnityAds.FinishState.COMPLETED) {
                Log.v(TAG, "[Unity Ads] onUnityAdsRewardFinish  COMPLETED type: " + type);
                F2FAndroidJNI.rewardedVideoAdsCallBack(4, 0, "");
            } else if (state == UnityAds.FinishState.SKIPPED) {
                Log.v(TAG, "[Unity Ads] onUnityAdsRewardFinish SKIPPED type: " + type);
                F2FAndroidJNI.rewardedVideoAdsCallBack(3, 0, "");

            }

        } else {
            Log.v(TAG, "[Unity Ads] onUnityAdsRewardFinish don't have placement ID : " + placementId);
        }
    }

    /**
     * Only logged; native is not notified of SDK-level errors.
     */
    protected void onUnityAdsRewardError(UnityAds.UnityAdsError error, String message) {
        Log.v(TAG, "[Unity Ads] onUnityAdsRewardError ERROR type: " + error + "with message : " + message);
    }

}
