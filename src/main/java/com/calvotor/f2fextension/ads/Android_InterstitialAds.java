/*
 * Manages a fixed set of interstitial ad slots, one per type index, for a native caller reached
 * through F2FAndroidJNI. onInit builds the slot array from getAdsID and leaves a slot null when
 * its id is empty; until it has run, the other public methods do nothing or return S_NOT_INITED.
 * isAvailable and onShow clamp the requested type onto the array, report a missing slot to native
 * code with INTERS_INIT_FAILED, and refuse when Android_IAB reports that the user removed ads.
 * Activity lifecycle calls are forwarded to each non-null slot, and onDestroy drops the array so
 * onInit can build it again.
 */
package com.calvotor.f2fextension.ads;

import android.util.Log;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_IAB;
import com.calvotor.f2fextension.F2FAndroidJNI;

public class Android_InterstitialAds {

    //====================================
    // AD message id
    public static final int INTERS_FAILED = -1;
    /**
     * Event codes passed as the second argument of F2FAndroidJNI.jni_callbackInterstitialAds; this
     * class itself sends INTERS_INIT_FAILED when a requested slot is missing.
     */
    public static final int INTERS_INIT_FAILED = -2;
    public static final int INTERS_LOADED = 0;  // loaded
    public static final int INTERS_SHOWN = 1;   // shown
    public static final int INTERS_CLICKED = 2;
    public static final int INTERS_DISMISSED = 3;        // hide
    public static final int INTERS_SHOWN_FAILED = 4;  // show failed
    public static final int INTERS_START_SHOWN = 5;


    public static final int TIME_REFRESH = 5000;// 5s
    public static final int TIME_REFRESH_XPROMOTE = 1 * 1000;// 1s
    public static final int MAX_RELOAD_XPROMOTE = 2;
    public static final String TAG = "Android_InterstitialAds";

    /**
     * Maps a slot type to a label; 0 to 3 match the four slots from getAdsCount, and any other
     * value, negative ones included, gives the unknown label.
     */
    public static String getNameInterstitial(int type) {
        if (type == 0) {
            return "Android_Ads.INTERSTITIAL_PRESTITIAL";
        } else if (type == 1) {
            return "Android_Ads.INTERSTITIAL_INTERSTITIAL";
        } else if (type == 2) {
            return "Android_Ads.INTERSTITIAL_RESUME";
        } else if (type == 3) {
            return "Android_Ads.INTERSTITIAL_XPROMOTION";
        } else {
            return ("Android_Ads.TYPE_UNKNOWN");
        }

    }

    /**
     * Sets both the length of mListInterstitials and the loop bound in every method here, so a
     * subclass that changes it also changes the clamping in isAvailable and onShow.
     */
    protected int getAdsCount() {
        return 4;
    }


    protected int getAdsProvider() {

        return 0;


    }

    /**
     * onInit treats an empty id returned here as meaning the slot is not created.
     */
    protected String getAdsID(int type) {
        return Android_Ads.ADS_ID(getAdsProvider(), 1, type);
    }

    //====================================
    // Implement
    protected boolean mInited = false;
    /**
     * Indexed by type: onInit stores the entry for type i at index i, or null when its id was
     * empty and checkAdsID is true.
     */
    protected Android_F2F_Interstitial[] mListInterstitials;

    /**
     * Each entry gets this object as its owner through onInit, along with its id and type.
     */
    protected Android_F2F_Interstitial createInterstitial(String id, int type) {
        Android_F2F_Interstitial interstitial = new Android_F2F_Interstitial();
        interstitial.onInit(id, type, this);
        return interstitial;
    }

    /**
     * When true, onInit leaves slots with an empty id null; a subclass returning false creates
     * them anyway.
     */
    protected boolean checkAdsID() {
        return true;
    }

    protected boolean checkAdsType() {
        return true;
    }

    /**
     * Scans slots in index order; with checkAdsType false it returns the first non-null slot
     * whatever its type, otherwise the first whose getType matches, or null.
     */
    public Android_F2F_Interstitial getInterstitialByType(int type) {
        for (int i = 0; i < getAdsCount(); i++) {
            if (mListInterstitials[i] != null) {
                if (!checkAdsType()) {
                    return mListInterstitials[i];
                } else {
                    if (mListInterstitials[i].getType() == type) {
                        return mListInterstitials[i];
                    }
                }
            }
        }

        return null;
    }

    public RESULT isAvailable(int type) {
        if (!mInited) return RESULT.S_NOT_INITED;

        if (Android_IAB.stateUserRemoveAds() == 1) {
            return RESULT.S_FAILED;
        }

        // Types past the end are clamped to the last slot: with 4 slots, type 7 uses index 3 while
        // type 2 uses index 2. A negative type gives a negative index, but the type < 0 test below
        // runs first and stops the array access.
        int index = (type < getAdsCount() ? type : getAdsCount() - 1);

        if (type < 0 || mListInterstitials[index] == null) {
            Log.e(TAG, "[ERROR] isAvailable :  FAILED with type : " + type);
            F2FAndroidJNI.jni_callbackInterstitialAds(type, INTERS_INIT_FAILED);
            return RESULT.S_NULL_POINTER;
        }

        if (mListInterstitials[index].isAvailable())
            return RESULT.S_OK;
        return RESULT.S_FAILED;
    }

    public RESULT onInit() {
        // A second call returns S_INITED and keeps the existing slots.
        if (mInited) return RESULT.S_INITED;
        mInited = true;

        mListInterstitials = new Android_F2F_Interstitial[getAdsCount()];
        for (int i = 0; i < getAdsCount(); i++) {
            String id = getAdsID(i);
            if (checkAdsID() && id.isEmpty()) {
                mListInterstitials[i] = null;
            } else {
                mListInterstitials[i] = createInterstitial(id, i);
            }


        }
        return RESULT.S_OK;
    }

    //====================================
    // Native interface

    public RESULT onShow(int type) {
        if (Android_IAB.stateUserRemoveAds() == 1) {
            return RESULT.S_FAILED;
        }

        if (!mInited) return RESULT.S_NOT_INITED;

        Log.d(TAG, "onShow with type : " + type);

        // Same clamping as isAvailable, but here the ad-removal check comes before the init check,
        // so a user who removed ads gets S_FAILED even before onInit.
        int index = (type >= getAdsCount() ? getAdsCount() - 1 : type);
        if (type < 0 || mListInterstitials[index] == null) {
            Log.e(TAG, "[ERROR] onShow with type : " + type + " FAILED : null pointer !!");
            F2FAndroidJNI.jni_callbackInterstitialAds(type, INTERS_INIT_FAILED);
            return RESULT.S_NULL_POINTER;
        }

        if (mListInterstitials[index] != null) {
            // A false result means the slot exists but reported it was not ready, which is
            // returned as S_NOT_EXIST.
            boolean ready = mListInterstitials[index].onShow();
            if (!ready) {
                return RESULT.S_NOT_EXIST;
            }
            return RESULT.S_OK;
        }
        return RESULT.S_FAILED;
    }

    //====================================
    // declare Activity life cycle interface
    public void onResume() {
        if (!mInited) return;
        Log.d(TAG, "onResume");
        for (int i = 0; i < getAdsCount(); i++) {
            Android_F2F_Interstitial interstitial = mListInterstitials[i];
            if (interstitial != null) {
                interstitial.onResume();
            }
        }
    }

    public void onPause() {
        if (!mInited) return;

        Log.d(TAG, "onPause");
        for (int i = 0; i < getAdsCount(); i++) {
            Android_F2F_Interstitial interstitial = mListInterstitials[i];
            if (interstitial != null) {
                interstitial.onPause();
            }
        }
    }

    public void onDestroy() {
        if (!mInited) return;
        Log.d(TAG, "onDestroy");
        for (int i = 0; i < getAdsCount(); i++) {
            Android_F2F_Interstitial interstitial = mListInterstitials[i];
            if (interstitial != null) {
                interstitial.onDestroy();
            }
        }
        // Clearing both makes every method return early again and lets a later onInit build fresh
        // slots.
        mListInterstitials = null;
        mInited = false;
    }

    public void onStop() {
        if (!mInited) return;
        Log.d(TAG, "onStop");
        for (int i = 0; i < getAdsCount(); i++) {
            Android_F2F_Interstitial interstitial = mListInterstitials[i];
            if (interstitial != null) {
                interstitial.onStop();
            }
        }

    }

    public boolean onCache() {
        if (!mInited) {
            Log.v(TAG, "onCache failed due not init");
            return false;
        }
        Log.v(TAG, "onCache");
        // cache AD
        for (int i = 0; i < getAdsCount(); i++) {
            getAdsID(i);
            if (mListInterstitials[i] != null) {
                // Asks each non-null slot to load; the method returns false only when onInit has
                // not run.
                mListInterstitials[i].onLoad();
            }
        }

        return true;
    }

    public boolean isShown() {
        if (!mInited) return false;
        for (int i = 0; i < getAdsCount(); i++) {
            if (mListInterstitials[i] != null) {
                // True as soon as any slot reports that it is showing.
                if (mListInterstitials[i].isShow()) {
                    return true;
                }
            }
        }

        return false;
    }
}
