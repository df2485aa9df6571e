/*
 * Shows a web feed in its own portrait activity and reports each lifecycle and fullscreen step to
 * native code through F2FAndroidJNI.callbackPopJam. openPopJamActivity marks the feed as shown and
 * starts the activity. onCreate sizes three stacked rows by screen width and sets up the WebView,
 * onStart loads the feed URL from Android_PopJam, and onPageFinished swaps the loading icon for
 * the page. Static fields shared across instances expose the live activity, the shown flag and the
 * fully visible flag. The inner chrome client swaps the page for a video's fullscreen view in
 * landscape and back.
 */
package com.calvotor.f2fextension.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvotor.f2fextension.Android_Utils;
import com.calvotor.f2fextension.F2FAndroidJNI;
import com.calvotor.f2fextension.R;

import java.io.IOException;
import java.net.URL;

public class Android_PopJam_Activity extends Activity {

    /**
     * Holds the current instance between onCreate or onResume and onStop, and is null otherwise,
     * so the static getters can only reach views while the activity is started.
     */
    private static Activity mActivityRef = null;
    /**
     * Set true by openPopJamActivity before the activity even starts, and cleared only by
     * onBackPressed, so leaving the activity any other way keeps it true.
     */
    private static boolean mIsShow = false;
    /**
     * True only between onResume and onPause.
     */
    private static boolean mIsFullyVisible = false;

    /**
     * Non-null exactly while a fullscreen view from the page is shown; inCustomView tests this
     * field.
     */
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private FrameLayout mCustomViewContainer;
    private myWebChromeClient mWebChromeClient;

    private View mPopJamViewContainer = null;
    private WebView mWebView = null;
    private View mImgLoading = null;
    private View mBtnBackPopJam = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.popjam_activity);

        mActivityRef = this;
        mPopJamViewContainer = findViewById(R.id.popjam_view_container);
        mWebView = findViewById(R.id.pj_web_view);
        mImgLoading = findViewById(R.id.pj_icon_loading);
        mBtnBackPopJam = findViewById(R.id.btn_back_popjam);
        mCustomViewContainer = findViewById(R.id.customViewContainer);
        mWebChromeClient = new myWebChromeClient();

        mBtnBackPopJam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RelativeLayout top = findViewById(R.id.layout_popjam_top);
        RelativeLayout mid = findViewById(R.id.layout_popjam_mid);
        RelativeLayout bot = findViewById(R.id.layout_popjam_bot);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width in density-independent pixels, e.g. 1080 px at density 2.625 gives about 411 dp,
        // which takes the wide branch below.
        float dpWidth = dm.widthPixels / dm.density;

        float weightTop = 0.1f;
        float weightMid = 0.8f;
        float weightBot = 0.1f;

        // Each branch keeps the three weights summing to 1.0: wide screens get 0.075/0.85/0.075,
        // narrow ones 0.125/0.75/0.125, and the rest 0.1/0.8/0.1.
        if (dpWidth > 400) {
            weightTop = 0.075f;
            weightBot = 0.075f;
            weightMid = 0.85f;
        } else if (dpWidth < 200) {
            weightTop = 0.125f;
            weightBot = 0.125f;
            weightMid = 0.75f;
        }

        // A height of 0 with a weight lets the parent LinearLayout share its height among the rows
        // by weight instead of by content.
        LinearLayout.LayoutParams paramTop = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, weightTop);
        LinearLayout.LayoutParams paramMid = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, weightMid);
        LinearLayout.LayoutParams paramBot = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, weightBot);

        top.setLayoutParams(paramTop);
        mid.setLayoutParams(paramMid);
        bot.setLayoutParams(paramBot);

        View btnPopJamFeed1 = findViewById(R.id.btn_popjam_video_feed);
        View btnPopJamFeed2 = findViewById(R.id.btn_popjam_new_feed);

        btnPopJamFeed1.setVisibility(View.INVISIBLE);
        btnPopJamFeed2.setVisibility(View.INVISIBLE);

        // With no ID from Android_Ads for this provider and slot, the bottom row is hidden.
        String strPopJamID = Android_Ads.ADS_ID(F2FAndroidJNI.getTypeAdsProvider(0), 0, 2);
        if (strPopJamID.isEmpty()) {
            bot.setVisibility(View.GONE);
        }

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);                                     //Enable Javascript
        webSettings.setUseWideViewPort(true);                                       //Adapt the page size
        webSettings.setAllowFileAccess(true);                                       // Allow page loading from a file, such as webview loading native pictures
        webSettings.setSupportZoom(true);                                           // Allow zoom
        webSettings.setLoadWithOverviewMode(true);                                  // Adjust the width of web pages to fit the screen
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUserAgentString("Mozilla/4.0 (compatible; MSIE 5.01; Windows NT 5.0)");

        // The page stays hidden behind the loading icon until its first load finishes.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mImgLoading.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);

                // Reports code 6 to native code each time a page load finishes.
                F2FAndroidJNI.callbackPopJam(6);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Stays true, so the WebView does not load the URL itself, for every branch except
                // the deeplink one.
                boolean shouldOverrideUrl = true;
                try {
                    new URL(url); // throws for a scheme that URL does not know
                    // Only deeplink URLs go to the default handling; every other valid URL opens
                    // in an outside app via ACTION_VIEW.
                    if(url.contains("https://sdk.popjam.com/deeplink"))
                    {
                        shouldOverrideUrl = super.shouldOverrideUrlLoading(view, url);
                    }
                    else
                    {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            mActivityRef.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {
                            // When no app can handle the URL, a toast is shown and the WebView
                            // still does not load it.
                            Android_Utils.onShowToast("Have error when open url " + url);
                        }
                    }
                } catch (IOException e) {
                    // A scheme that URL does not know, such as an app's own, opens outside too.
                    try {
                        mActivityRef.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException ex) {
                        Android_Utils.onShowToast("Have error when open url " + url);
                    }
                }
                // Returning true tells the WebView the URL was handled here and must not be loaded
                // in place.
                return shouldOverrideUrl;
            }
        });

        mWebView.setWebChromeClient(mWebChromeClient);

        F2FAndroidJNI.callbackPopJam(4);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onPageFinished makes the WebView visible, so once a page has loaded, a later restart
        // does not reload the feed.
        if (mWebView == null || mWebView.getVisibility() != View.VISIBLE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(Android_PopJam.getVideoFeedUrl());
                    // Undoes the pauseTimers call made in onBackPressed, which pauses timers for
                    // every WebView in the process.
                    mWebView.resumeTimers();
                    mWebView.onResume();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again here since onStop clears it and onCreate does not run when the activity comes
        // back from the background.
        mActivityRef = this;
        F2FAndroidJNI.callbackPopJam(2);
        mIsFullyVisible = true;

        if(mWebView != null && mWebView.getVisibility() == View.VISIBLE) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        mIsFullyVisible = false;
        super.onPause();
        // Only a WebView that has finished loading is paused or resumed here; a still-loading one
        // keeps running.
        if(mWebView != null && mWebView.getVisibility() == View.VISIBLE) {
            mWebView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving fullscreen before stopping restores portrait and the page container and tells
        // the page its view is gone.
        if(inCustomView()){
            hideCustomView();
        }

        mActivityRef = null;

        F2FAndroidJNI.callbackPopJam(3);
    }

    @Override
    public void onBackPressed() {
        // A back press first only leaves fullscreen; a second one tears down the WebView and
        // closes the activity.
        if(inCustomView()){
            hideCustomView();
            return;
        }

        // The WebView is cleared and paused before super.onBackPressed finishes the activity;
        // onDestroy then destroys it.
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.onPause();
        mWebView.removeAllViews();
        mWebView.destroyDrawingCache();
        mWebView.pauseTimers();
        // The only place the shown flag is cleared.
        mIsShow = false;

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroyed after super.onDestroy, so no further WebView call may follow this line.
        mWebView.destroy();

        F2FAndroidJNI.callbackPopJam(0);
    }

    public void hideCustomView() {
        mWebChromeClient.onHideCustomView();
    }

    public static void openPopJamActivity(Activity activity){
        mIsShow = true;
        // Reports code 1 to native code before the start request, so this code arrives ahead of
        // the 4 sent by onCreate.
        F2FAndroidJNI.callbackPopJam(1);
        Intent intent = new Intent(activity, Android_PopJam_Activity.class);
        activity.startActivity(intent);
    }

    public static RelativeLayout getPopJamMainlayout() {
        // Returns null when no instance is between onCreate or onResume and onStop.
        if (mActivityRef == null) {
            return null;
        }
        return mActivityRef.findViewById(R.id.popjam_activity_layout);
    }

    public static Activity getPopJamActivity(){
        return mActivityRef;
    }

    public static boolean isPopJamInShown(){
        return mIsShow;
    }

    public static boolean isPopJamViewFullyVisible() { return mIsFullyVisible;}

    public boolean inCustomView() {
        return (mCustomView != null);
    }

    //	Handle Full screen:
    class myWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The orientation the page asks for is ignored; both variants share one path that
            // forces sensor landscape.
            onShowCustomView(view,callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one fullscreen view at a time: a second request is refused at once through its
            // callback and reported with the same code 8 as a hide.
            if(mCustomView!= null){
                callback.onCustomViewHidden();
                F2FAndroidJNI.callbackPopJam(8);
                return;
            }

            mCustomView = view;
            mPopJamViewContainer.setVisibility(View.GONE);
            mCustomViewContainer.setVisibility(View.VISIBLE);
            // The view is kept until onHideCustomView removes it, so it must not be added to
            // another parent meanwhile.
            mCustomViewContainer.addView(view);
            mCustomViewCallback = callback;
            mActivityRef.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

            F2FAndroidJNI.callbackPopJam(7);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Called directly by hideCustomView as well, so it returns early when no fullscreen
            // view is shown.
            if(mCustomView == null){
                return;
            }

            mPopJamViewContainer.setVisibility(View.VISIBLE);
            mCustomViewContainer.setVisibility(View.GONE);
            mCustomView.setVisibility(View.GONE);
            mCustomViewContainer.removeView(mCustomView);
            // Tells the page its fullscreen view is gone before the field is cleared, so
            // inCustomView is false from here on.
            mCustomViewCallback.onCustomViewHidden();
            mCustomView = null;
            mActivityRef.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            F2FAndroidJNI.callbackPopJam(8);
        }
    }
}
