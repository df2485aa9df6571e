/*
 * Reports Chartboost interstitial clicks and displays to the analytics manager as cross-promotion
 * ad events; the location argument is ignored.
 */
package com.calvotor.vtc;

import com.chartboost.sdk.ChartboostDelegate;

public class MyChartboostListener extends ChartboostDelegate {
    public MyChartboostListener() {
    }

    @Override
    public void didClickInterstitial(String location) {
        AnalyticManager.trackAdClick(AnalyticManager.EAdType.cross_ads);
    }

    @Override
    public void didDisplayInterstitial(String location) {
        AnalyticManager.trackAdImpression(AnalyticManager.EAdType.cross_ads);
    }
}
