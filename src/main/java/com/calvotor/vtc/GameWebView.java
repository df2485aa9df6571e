/*
 * Shows one page in an embedded WebView, chosen from the launching intent. An int extra "IDURL"
 * selects a bundled terms or privacy page in French or US form by device language. Without it, a
 * string extra "URL" is loaded, and link navigation stays inside the view. Up and down keys scroll
 * the page, and several keys close the activity.
 */
package com.calvotor.vtc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

/**
 *
 * 網頁顯示類
 */
public class GameWebView extends Activity {
	// ID規約
	private static final int TERM_OF_USE = 0;
	private static final int PRIVACY_POLICY = 1;
	
	
	private WebView webView;
	
	boolean isloadURL = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.gamewebview);

		Intent i = getIntent();// 當前的IntentGet

		webView = this.findViewById(R.id.android_web_view);

		// 設置WebView屬性
		WebSettings settings = webView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);

		// Locale.getLanguage gives a lowercase ISO code such as "fr", which is matched by prefix
		// below.
		String id = Locale.getDefault().getLanguage();
		
		webView.getSettings().setJavaScriptEnabled(true); // 設置可以運行JS腳本
		webView.setWebViewClient(new WebViewClient() { //設置不跳轉到系統瀏覽器
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// any non-null link is swallowed
				return url != null;
			}
		});
		
		// The -1 default marks an absent extra and sends control to the URL branch.
		int idType = i.getIntExtra("IDURL", -1);
		if (idType != -1) {
			String myUrl = "";
			switch (idType) {
			case TERM_OF_USE:
				// Any language other than French gets the US page.
				if (id.startsWith("fr"))
					myUrl = "file:///android_asset/Legal/Term_FR.html";
				else
					myUrl = "file:///android_asset/Legal/Term_US.html";
				break;
			case PRIVACY_POLICY:
				if (id.startsWith("fr"))
					myUrl = "file:///android_asset/Legal/Privacy_FR.html";
				else
					myUrl = "file:///android_asset/Legal/Privacy_US.html";
				break;

			default:
				break;
			} 
				
			ShowUrl(myUrl);
		}
		else{
			
			// If "URL" is also absent, nothing is loaded and the page stays blank.
			String myUrl = i.getStringExtra("URL");
			if (myUrl != null) {
			   // Replaces the link-blocking client set above, so links in a given URL page open
			   // inside this same view.
			   webView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			   });
				
			   ShowUrl(myUrl);
			}
		}
		
	}

	/** webview顯示頁面*/
	void ShowUrl(String url) {
		// 在自身顯示URL,不使用broWser顯示
		webView.loadUrl(url);
	}

	/** get language */
	String getLanguageDevice() {
		Locale l = Locale.getDefault();
		return l.getDisplayLanguage();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:

			// Each press moves the page 20 pixels; DPAD_DOWN moves it 20 pixels the other way.
			// Both are consumed so the default key handling does not also run.
			webView.scrollTo(webView.getScrollX(), webView.getScrollY() - 20);

			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:

			webView.scrollTo(webView.getScrollX(), webView.getScrollY() + 20);
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 放開處理
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {

		// Closing happens on key release, so the matching key press does not reach whatever screen
		// comes back.
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_K:
		case KeyEvent.KEYCODE_BUTTON_B:

			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}
