/*
 * Shows and hides Unity banners inside a layout inflated from the app's banner resources, and
 * reports banner events to the native side and to tracking. showBanner inflates and scales the
 * container on the UI thread, stores the size index, and requests an ad for the placement that
 * index maps to in the ads manager. The SDK's banner callbacks arrive through the manager's banner
 * listener. They store or drop the loaded view, set current_state_banner and send numeric state
 * codes to the native side. hideBanner detaches everything on the UI thread.
 */
package com.calvotor.f2fextension.unity;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calvotor.RESULT;
import com.calvotor.f2fextension.Android_BannerAds;
import com.calvotor.f2fextension.Android_Tracking;
import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.utils.F2F_Func;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.view.BannerPosition;

import java.util.HashMap;
import java.util.Map;

public class Android_Unity_BannerAds extends Android_BannerAds{

    /**
     * Holds the view from the last onUnityBannerLoaded. It is cleared only by
     * onUnityBannerUnloaded, and while it is non-null, showBanner does not request a new ad.
     */
    private View                 mBannerUnityView        = null;
    private Android_Unity_Ads            mAdsMgr                 = null;

    public Android_Unity_BannerAds(Android_Unity_Ads ads) {
        mAdsMgr = ads;
    }

    @Override
    public boolean init(RelativeLayout layoutMain)
    {
        super.init(layoutMain);
        return true;
    }


    public boolean onPause(boolean isPause) {
        return super.onPause(isPause);
    }

    public boolean onResume() {
        return super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The SDK banner is destroyed only if a view was loaded. The base class then detaches the
     * container.
     */
    protected void removeBannerFromParent()
    {
        if(mBannerUnityView != null) {
            UnityBanners.destroy();
        }
        super.removeBannerFromParent();
    }

    /**
     * Reloads the placement for the current size index. For example, with mCurrentBannerSizeType 1
     * it loads "Banner".
     */
    protected void onRefreshCurrentBanner()
    {
        UnityBanners.loadBanner(Android_Utils.getActivity(),mAdsMgr.getPlacemenIDbyIdx(mCurrentBannerSizeType,Android_Unity_Ads.TYPE_BANNER));
    }

    /**
     * Returns S_NOT_EXIST at once for a type the app may not show. Otherwise it returns S_OK as
     * soon as the UI work is queued, before the layout exists or any ad is requested.
     */
    @Override
    public RESULT showBanner(final int idx)
    {
        if(!Android_Utils.canShowBannerWithType(idx))
        {
            return RESULT.S_NOT_EXIST;
        }

        // Size and scale come from the native side for this banner type. The values are captured
        // here, off the UI thread, and passed through the map below.
        final int                      size_banner     = F2FAndroidJNI.getSizeBannerType(idx);
        final float                         scale   = F2FAndroidJNI.getScaleBannerType(idx);

        super.showBanner(idx);
        Log.d(TAG, "Show Baner type : " + idx + " with scale : " + scale);
        if(mCurrentBannerType != idx) {
            mCurrentBannerType = idx;
        }

        HashMap<String,Object>	map	= new HashMap<String,Object>();
        map.put("TYPE_BANNER",idx);
        map.put("SCALE_BANNER",scale);
        map.put("SIZE_BANNER",size_banner);

        Android_Utils.runOnUiThread(map, new F2F_Func<Map<String,Object>,Void>(){
            @Override
            public Void call(Map<String,Object> _map){
                int idx;
                int size_banner;
                float scale;
                try	{
                    // Unboxing a missing key throws NullPointerException. The catch turns that
                    // into a silent return, with no layout and no request.
                    idx = (int)_map.get("TYPE_BANNER");
                    size_banner =(int)_map.get("SIZE_BANNER");
                    scale  = (float)_map.get("SCALE_BANNER");
                }catch (NullPointerException e){
                    return null;
                }

                layoutBanner = (ViewGroup)Android_Utils.getActivity().getLayoutInflater().inflate(Android_Utils.getLayoutBanner(idx), getTopMainLayout(), false);
                layoutBanner.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

                ViewGroup layoutVuforia = layoutBanner.findViewById(Android_Utils.getLayoutViewOuterBanner(idx));
                if(layoutVuforia != null)
                {
                    layoutVuforia.setScaleX(scale);
                    layoutVuforia.setScaleY(scale);
                    layoutVuforia.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                }

                // The size index is set before requestAdsBannerUnity, so the placement lookup uses
                // the new size rather than the previous one.
                mCurrentBannerSizeType = size_banner;
                getTopMainLayout().addView(layoutBanner);
                layoutBanner.setVisibility(View.VISIBLE);

                // An ad is requested only when no Unity view is held. A banner that is still
                // loaded is reused without a new request.
                if(mBannerUnityView == null){
                    UnityBanners.setBannerPosition(BannerPosition.BOTTOM_CENTER);
                    requestAdsBannerUnity();
                }

                // If the banner was paused, onPause(false) is called once the new layout is in
                // place.
                if (isBannerPause) { onPause(false);}

                return null;
            }

        });



        return 	RESULT.S_OK;
    }

    /**
     * With a layout present, detaching, stopping refresh and hiding all happen on the UI thread.
     * Without one, only refresh is stopped and S_NULL_POINTER is returned.
     */
    @Override
    public RESULT hideBanner() {
        super.hideBanner();
        Log.d(TAG, "Hide Banner");
        if(layoutBanner != null) {
            Android_Utils.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeBannerFromParent();
                    stopRefresh();
                    layoutBanner.setVisibility(View.GONE);
                }
            });
            return RESULT.S_OK;
        }

        stopRefresh();
        return RESULT.S_NULL_POINTER;
    }

    /**
     * Each load request is counted as a banner ad request for tracking.
     */
    private void requestAdsBannerUnity() {

        UnityBanners.loadBanner(Android_Utils.getActivity(),mAdsMgr.getPlacemenIDbyIdx(mCurrentBannerSizeType,Android_Unity_Ads.TYPE_BANNER));

        Android_Tracking.trackAdRequest(Android_Tracking.EAdType.banner_ads);
    }

    /**
     * The SDK view is added to the current container if one exists. Otherwise it is only stored.
     */
    protected void onUnityBannerLoaded(String placementId, View view)
    {
        Log.v(TAG, "[Unity Ads] onUnityBannerLoaded : " + placementId);

        mBannerUnityView = view;
        if(layoutBanner != null) {
            layoutBanner.addView(mBannerUnityView);
        }
    }

    protected void onUnityBannerUnloaded(String bannerID)
    {
        Log.v(TAG, "[Unity Ads] onUnityBannerUnloaded : " + bannerID);
        // Dropping the reference lets the next showBanner request a fresh ad.
        mBannerUnityView = null;
    }

    protected void onUnityBannerShow(String bannerID)
    {
        Log.v(TAG, "[Unity Ads] onUnityBannerShow : " + bannerID);
        // Marks the banner state as 1 and sends state code 4 with the current type and size index,
        // then records an impression.
        current_state_banner = 1;
        F2FAndroidJNI.callbackBannerState(mCurrentBannerType,mCurrentBannerSizeType,4);

        Android_Tracking.trackAdImpression(Android_Tracking.EAdType.banner_ads);
    }

    protected void onUnityBannerClick(String bannerID)
    {
        Log.v(TAG, "[Unity Ads] onUnityBannerClick : " + bannerID);
        F2FAndroidJNI.callbackBannerState(mCurrentBannerType,mCurrentBannerSizeType,3);

        Android_Tracking.trackAdClick(Android_Tracking.EAdType.banner_ads);
    }

    protected void onUnityBannerHide(String bannerID)
    {
        Log.v(TAG, "[Unity Ads] onUnityBannerHide : " + bannerID);
        // Marks the banner state as 2 and sends state code 5.
        current_state_banner = 2;
        F2FAndroidJNI.callbackBannerState(mCurrentBannerType,mCurrentBannerSizeType,5);
    }

    protected void onUnityBannerError(String message)
    {
        Log.v(TAG, "[Unity Ads] onUnityBannerError ERROR msg : " + message);
        // Sends state code 1 and destroys the SDK banner. mBannerUnityView is not cleared here.
        F2FAndroidJNI.callbackBannerState(mCurrentBannerType,mCurrentBannerSizeType,1);
        UnityBanners.destroy();
    }

}
