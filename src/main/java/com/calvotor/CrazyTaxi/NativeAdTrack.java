/*
 * Pairs a MoPub native ad with a flag recording whether it has been shown.
 */
package com.calvotor.CrazyTaxi;

import com.mopub.nativeads.NativeAd;

public class NativeAdTrack {
    public NativeAdTrack(NativeAd inativeAd){
        nativeAd = inativeAd;
    }

    public boolean isShown = false;
    public NativeAd nativeAd = null;
}
