/*
 * Manages rewarded video entries kept in a list indexed by tag, for a native caller notified
 * through F2FAndroidJNI.callbackRewardVideo. onInit reports REWARDEDVIDEO_INIT_FAILED with tag -1
 * and returns S_EMPTY when the id for tag 0 is empty; otherwise it creates the tag 0 entry and
 * starts loading it. onLoad, onShow and isAvailable check the tag against the list before touching
 * it, and onShow and isAvailable refuse when Android_IAB reports that the user removed ads.
 * Lifecycle methods forward to each non-null entry and do nothing before onInit.
 */
package com.calvotor.f2fextension.ads;

import android.app.Activity;
import android.util.Log;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.F2FAndroidJNI;

import java.util.LinkedList;

public class Android_RewardVideo {
    public static final String TAG = "Android_RewardVideo";

    // Rewarded video call back define
    public static final int REWARDEDVIDEO_FAILED = -1;
    /**
     * Codes passed as the second argument of callbackRewardVideo; this class itself sends
     * REWARDEDVIDEO_INIT_FAILED, with 0.0F and an empty string as the last two arguments.
     */
    public static final int REWARDEDVIDEO_FAILED_TO_START = -2;
    public static final int REWARDEDVIDEO_INIT_FAILED = -3;
    public static final int REWARDEDVIDEO_LOADED = 0;
    public static final int REWARDEDVIDEO_STARTED = 1;
    public static final int REWARDEDVIDEO_END = 2;
    public static final int REWARDEDVIDEO_SHOWING_INTERRUPTED = 3;
    public static final int REWARDEDVIDEO_COMPLETED = 4;
    public static final int REWARDEDVIDEO_WAITING = 5;
    public static final int REWARDEDVIDEO_LOADING = 6;
    public static final String REWARD_VIDEO_CONSENT_STATUS = "REWARD_VIDEO_CONSENT_STATUS";

    protected int getAdsProvider() {

        return 0;
    }

    protected String getAdsID(int type) {
        return Android_Ads.ADS_ID(getAdsProvider(), 2, type);
    }
    //====================================
    // Implement

    protected boolean mInited = false;

    /**
     * Position in the list is the tag, and an entry may be null, so each access checks for that.
     */
    protected LinkedList<Android_F2F_RewardVideo> mListRewardVideos;

    protected Android_F2F_RewardVideo createRewardVideo(String id, int tag) {
        Android_F2F_RewardVideo rewardVideo = new Android_F2F_RewardVideo();
        rewardVideo.onInit(id, tag);
        return rewardVideo;
    }

    public RESULT isAvailable(int tag) {
        if (!mInited) return RESULT.S_NOT_INITED;

        if (Android_IAB.stateUserRemoveAds() == 1) {
            return RESULT.S_FAILED;
        }

        // Bounds are tested before get, so an out-of-range tag returns S_FAILED instead of
        // throwing; with one entry, tags 1 and -1 both fail and only tag 0 can pass.
        if (tag < 0 || (tag >= mListRewardVideos.size()) ||
                mListRewardVideos.get(tag) == null || !mListRewardVideos.get(tag).isAvailable()) {
            return RESULT.S_FAILED;
        }
        return RESULT.S_OK;
    }

    public RESULT onInit(Activity g_Context) {

        if (mInited) return RESULT.S_INITED;

        // This runs before mInited is set, so after an S_EMPTY result a later onInit call tries
        // again.
        if (getAdsID(0).isEmpty()) {
            F2FAndroidJNI.callbackRewardVideo(-1, REWARDEDVIDEO_INIT_FAILED, 0.0F, "");
            return RESULT.S_EMPTY;
        }

        mInited = true;
        mListRewardVideos = new LinkedList<>();

        if (!getAdsID(0).isEmpty()) {
            // The tag 0 entry starts loading at once, before any native onLoad call.
            Android_F2F_RewardVideo rewardedVideo = createRewardVideo(getAdsID(0), 0);
            rewardedVideo.onLoad();
            mListRewardVideos.add(rewardedVideo);
        } else {
            mListRewardVideos.add(null);
        }

        return RESULT.S_OK;
    }

    //====================================
    // Native interface
    public RESULT onLoad(int tag) {
        // A tag of -1 skips the null-entry check, because it stands for every entry; other negative
        // tags fail. A not-inited call stops at the first test, before the list is touched.
        if (!mInited || (tag >= mListRewardVideos.size()) || (tag != -1 && (tag < 0 || mListRewardVideos.get(tag) == null))) {
            // Every rejected case sends the failure callback, and the block then returns, giving
            // S_NOT_INITED ahead of S_NOT_EXIST.
            F2FAndroidJNI.callbackRewardVideo(tag, REWARDEDVIDEO_INIT_FAILED, 0.0F, "");
            Log.e(TAG, "OnLoad ERROR with type : " + tag);

            if (!mInited) {
                return RESULT.S_NOT_INITED;
            }
            if ((tag >= mListRewardVideos.size()) || (tag != -1 && (tag < 0 || mListRewardVideos.get(tag) == null))) {
                return RESULT.S_NOT_EXIST;
            }
        }

        Log.d(TAG, "OnLoad with type : " + tag);

        RESULT result = RESULT.S_FAILED;

        // Past the check only tag -1 reaches the else branch, which loads every non-null entry;
        // with one entry, tag -1 and tag 0 both load that same entry.
        if (tag >= 0) {
            if (mListRewardVideos.get(tag) != null) {
                mListRewardVideos.get(tag).onLoad();
                result = RESULT.S_OK;
            }
        } else {
            for (int i = 0; i < mListRewardVideos.size(); i++) {
                if (mListRewardVideos.get(i) != null) {
                    mListRewardVideos.get(i).onLoad();
                }
            }

            result = RESULT.S_OK;
        }

        return result;
    }

    public RESULT onShow(int tag) {
        if (Android_IAB.stateUserRemoveAds() == 1) {
            return RESULT.S_FAILED;
        }

        // Negative tags pass this check, so no callback is sent for them; they fall through to
        // S_FAILED below, so tag -1 returns S_FAILED.
        if (!mInited || (tag >= mListRewardVideos.size()) || (tag >= 0 && mListRewardVideos.get(tag) == null)) {
            F2FAndroidJNI.callbackRewardVideo(tag, REWARDEDVIDEO_INIT_FAILED, 0.0F, "");

            Log.e(TAG, "OnShow ERROR with type : " + tag);

            if (!mInited) {
                return RESULT.S_NOT_INITED;
            }
            if ((tag >= mListRewardVideos.size()) || (tag >= 0 && mListRewardVideos.get(tag) == null)) {
                return RESULT.S_NOT_EXIST;
            }
        }

        Log.d(TAG, "OnShow with type : " + tag);

        RESULT result = RESULT.S_FAILED;

        // The entry's onShow result is not read, so S_OK means a show was requested on an existing
        // entry.
        if (tag >= 0 && mListRewardVideos.get(tag) != null) {
            mListRewardVideos.get(tag).onShow();
            result = RESULT.S_OK;
        }

        return result;
    }

    //====================================
    // declare Activity life cycle interface
    public void onResume() {
        if (!mInited) return;
        Log.d(TAG, "onResume");
        for (int i = 0; i < mListRewardVideos.size(); i++) {
            if (mListRewardVideos.get(i) != null) {
                mListRewardVideos.get(i).onResume();
            }

        }
    }

    public void onPause() {
        if (!mInited) return;
        Log.d(TAG, "onPause");
        for (int i = 0; i < mListRewardVideos.size(); i++) {
            if (mListRewardVideos.get(i) != null) {
                mListRewardVideos.get(i).onPause();
            }

        }
    }

    public void onDestroy() {
        if (!mInited) return;
        Log.d(TAG, "onDestroy");
        for (int i = 0; i < mListRewardVideos.size(); i++) {
            if (mListRewardVideos.get(i) != null) {
                mListRewardVideos.get(i).onDestroy();
            }

        }
        // The list is kept but mInited goes false, so later calls return early and a new onInit
        // replaces the list.
        mInited = false;
    }

    public void onStop() {
        if (!mInited) return;

        // Only logs; the call is not forwarded to the entries.
        Log.d(TAG, "onStop");
    }


    public void setConsent(boolean isConsented) {
        if (!mInited) return;
        // Only logs the value; nothing is stored or passed on to the entries.
        Log.v(TAG, "Consent status of reward video set to :" + isConsented);
    }
}
