/*
 * Connects InMobi interstitial ads to MoPub's rewarded-video custom event. checkAndInitializeSdk
 * reads accountid and placementid from the server extras and starts the InMobi SDK once per
 * instance. loadWithSdkInitialized then builds an interstitial for that placement and loads it,
 * with this object as its listener. The listener callbacks turn InMobi load, display, dismiss,
 * click, reward and display-failure events into MoPubRewardedVideoManager calls keyed by
 * placementId. Showing is gated on the interstitial reporting itself ready.
 */
package com.mopub.mobileads;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;
import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InmobiRewardedVideoForMopub extends CustomEventRewardedVideo implements
        InMobiInterstitial.InterstitialAdListener2 {

    /**
     * Null until loadWithSdkInitialized runs, which keeps hasVideoAvailable false before any load.
     */
    private InMobiInterstitial inmobiInterstitial;
    private JSONObject serverParams;
    /**
     * A per-instance flag, so each adapter instance calls InMobiSdk.init on its first successful
     * check only.
     */
    boolean isInitialized = false;
    private String accountId = "";
    /**
     * Empty until checkAndInitializeSdk reads it; getAdNetworkId and every manager callback report
     * under this value.
     */
    private String placementId = "";


    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        try {
            serverParams = new JSONObject(serverExtras);
        } catch (Exception e) {
            Log.e("InMobiInterstitialCE", "Could not parse server parameters");
            e.printStackTrace();
        }


        // Reported under getAdNetworkId, which is still "" on an instance's first call because
        // placementId has not been read yet.
        if (launcherActivity == null) {
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(InmobiRewardedVideoForMopub.class,
                    getAdNetworkId(), MoPubErrorCode.UNSPECIFIED);
            return false;
        }


        // A missing key reports a configuration error, and the SDK is not initialized.
        try {
            accountId = serverParams.getString("accountid");
            placementId = serverParams.getString("placementid");
        } catch (JSONException e) {
            e.printStackTrace();
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(InmobiRewardedVideoForMopub.class,
                    getAdNetworkId(), MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            return false;
        }
        if (!isInitialized) {
            // Uses the account id read just above, so the SDK is never started without both ids
            // present.
            InMobiSdk.init(launcherActivity, accountId);
            isInitialized = true;
        }

        return true;
    }

    @Override
    protected void loadWithSdkInitialized(@NonNull Activity activity, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) throws Exception {
        // The placement id must be numeric; otherwise Long.parseLong throws NumberFormatException,
        // which the throws clause passes to the caller.
        inmobiInterstitial = new InMobiInterstitial(activity, Long.parseLong(getAdNetworkId()), this);
        Map<String, String> map = new HashMap<>();
        // These two extras are attached to every load request made by this adapter.
        map.put("tp", "c_mopub");
        map.put("tp-ver", "5.5.0");
        inmobiInterstitial.setExtras(map);
        inmobiInterstitial.load();
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        return placementId;
    }

    @Override
    protected void onInvalidate() {

    }

    @Override
    protected boolean hasVideoAvailable() {
        // True only after a load has created the interstitial and InMobi reports it ready.
        if (null != inmobiInterstitial) {
            return inmobiInterstitial.isReady();
        } else {
            return false;
        }

    }

    @Override
    protected void showVideo() {
        // Without a ready ad, MoPub gets a playback error instead of a show.
        if (hasVideoAvailable()) {
            inmobiInterstitial.show();
        } else {
            MoPubRewardedVideoManager.onRewardedVideoPlaybackError(InmobiRewardedVideoForMopub.class, placementId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
        }
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Nullable
    @Override
    protected CustomEventRewardedVideoListener getVideoListenerForSdk() {
        return null;
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        Log.v("InMobiMopubRewardedCE", "Ad load succeeded");
        // Load success is reported only when the callback hands back a non-null ad.
        if (null != inMobiInterstitial) {
            MoPubRewardedVideoManager.onRewardedVideoLoadSuccess(InmobiRewardedVideoForMopub.class, placementId);
        }
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
        Log.v("InMobiMopubRewardedCE", "Ad failed to load:" + inMobiAdRequestStatus.getStatusCode().toString());
        // Maps InMobi status codes to MoPub errors. For example, REQUEST_INVALID becomes
        // ADAPTER_CONFIGURATION_ERROR, NETWORK_UNREACHABLE becomes NETWORK_INVALID_STATE and
        // REQUEST_TIMED_OUT becomes NETWORK_TIMEOUT. Any unlisted code becomes UNSPECIFIED.
        if (inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR) {
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(InmobiRewardedVideoForMopub.class,
                    getAdNetworkId(), MoPubErrorCode.INTERNAL_ERROR);
        } else if (inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.REQUEST_INVALID) {
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(InmobiRewardedVideoForMopub.class,
                    getAdNetworkId(), MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        } else if (inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE) {
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(InmobiRewardedVideoForMopub.class,
                    getAdNetworkId(), MoPubErrorCode.NETWORK_INVALID_STATE);
        } else if (inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.NO_FILL) {
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(InmobiRewardedVideoForMopub.class,
                    getAdNetworkId(), MoPubErrorCode.NO_FILL);
        } else if (inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.REQUEST_TIMED_OUT) {
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(InmobiRewardedVideoForMopub.class,
                    getAdNetworkId(), MoPubErrorCode.NETWORK_TIMEOUT);
        } else if (inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.SERVER_ERROR) {
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(InmobiRewardedVideoForMopub.class,
                    getAdNetworkId(), MoPubErrorCode.SERVER_ERROR);
        } else {
            MoPubRewardedVideoManager.onRewardedVideoLoadFailure(InmobiRewardedVideoForMopub.class,
                    getAdNetworkId(), MoPubErrorCode.UNSPECIFIED);
        }
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
        Log.v("InMobiMopubRewardedCE", "Ad displayed");
        // MoPub treats the ad as started once InMobi reports it on screen.
        MoPubRewardedVideoManager.onRewardedVideoStarted(InmobiRewardedVideoForMopub.class, placementId);
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
        Log.v("InMobiMopubRewardedCE", "Ad dismissed");
        MoPubRewardedVideoManager.onRewardedVideoClosed(InmobiRewardedVideoForMopub.class, placementId);
    }

    @Override
    public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        Log.v("InMobiMopubRewardedCE", "Ad interaction");
        // Each InMobi interaction is reported to MoPub as a click.
        MoPubRewardedVideoManager.onRewardedVideoClicked(InmobiRewardedVideoForMopub.class, placementId);
    }

    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        Log.v("InMobiMopubRewardedCE", "Rewards");
        String reward_name = "";
        String reward_amount = "";
        // Each pass overwrites both strings, so with several entries only the last one iterated is
        // reported. For example, {"coins":5} yields reward "coins" with amount 5.
        for (Object key : map.keySet()) {
            reward_name = key.toString();
            reward_amount = map.get(reward_name).toString();
            Log.d("Rewards: ", reward_name + ":" + reward_amount);
        }
        // An empty map grants the default amount. Otherwise reward_amount must parse as an int, or
        // Integer.parseInt throws NumberFormatException.
        MoPubRewardedVideoManager.onRewardedVideoCompleted(InmobiRewardedVideoForMopub.class, null, MoPubReward.success(reward_name,
                reward_amount.isEmpty() ? MoPubReward.DEFAULT_REWARD_AMOUNT : Integer.parseInt(reward_amount)));
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
        Log.v("InMobiMopubRewardedCE", "User left application");
    }

    @Override
    public void onAdReceived(InMobiInterstitial inMobiInterstitial) {

    }

    @Override
    public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {

    }

    @Override
    public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
        // A failure to display is reported the same way as showing with no ready ad.
        MoPubRewardedVideoManager.onRewardedVideoPlaybackError(InmobiRewardedVideoForMopub.class, placementId, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);
    }
}
