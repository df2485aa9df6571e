/*
 * Wraps one private SharedPreferences file along with the app's label and manifest meta-data,
 * giving the SDK typed reads and writes of its saved values. The constructor does all setup: it
 * prefixes the API key, opens the preferences, creates one editor reused by every write, and reads
 * the label and meta-data bundle. Each store method commits before returning. A metrics ID arrives
 * as a JSON response and is saved only when its status is 1, while isFrequencyMatched keeps a
 * counter in the same preferences to decide which calls pass.
 */
package com.calvotor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SGSharedVars {

	private static final String TAG = "SG_AGENT : ";
	public static final String KEY_MID = "mid";
	public static final String KEY_STATUS = "status";

	private SharedPreferences pref = null;
	/**
	 * Every write method shares this one editor, so a change staged but not yet committed is
	 * written out by whichever method commits next.
	 */
	private SharedPreferences.Editor editor = null;
	private Handler handler = null;
	private Bundle bundle = null;
	
	private String segaAPIKey = null;
	private String segaGameId = null;
	private String appName = null;

	public SGSharedVars(Context context, String segaAPIKey, String segaGameId) {
		// The caller's key is stored with a fixed prefix in front, and getSegaAPIKey returns this
		// combined string.
		this.segaAPIKey = "YOUR_SEGA_API_KEY_PREFIX" + segaAPIKey;
		this.segaGameId = segaGameId;
		pref = context.getSharedPreferences("com.calvotor.anlytics", Context.MODE_PRIVATE);
		editor = pref.edit();
		// Bound to the main thread here, so getHandler never returns null, whichever thread built this.
		handler = new Handler(context.getMainLooper());
		try {

			//Getting an instance of the package manager
			PackageManager packageManager = context.getPackageManager();

			//Obtaining the application info object associated with the context object --> (context)
			ApplicationInfo applicationInformation = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

			appName = (String) ((applicationInformation != null) ? packageManager.getApplicationLabel(applicationInformation) : "(unknown)");

			// Stays null if the package lookup fails or the manifest declares no meta-data; then
			// getBundle returns null for every key, and checkAndStoreMetricsId marks the player
			// anonymous.
			this.bundle = applicationInformation.metaData;

		} catch (PackageManager.NameNotFoundException e) {

			SGLog.logDebug(TAG, "Application package not found");
		}
		

	}

	public String getAppName() {
		return appName;
	}

	public boolean isKeyPresent(String key) {
		return (pref.getString(key, null) != null);
	}
	
	public boolean getBooleanKeyPresent(String key) {
		return pref.getBoolean(key, false);
	}

	public void storeKeyValue(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public void storeBooleanValue(String key, Boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void storeIntValue(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public void storeKeyValues(HashMap<String, String> keyValues) {
		Set<String> keys = keyValues.keySet();
		for (String key : keys)
			editor.putString(key, keyValues.get(key));
		editor.commit();
	}

	/**
	 * Reads the value for the given key from the application's meta data.
	 */
	public Object getBundle(String key) {

		return (bundle != null) ? bundle.get(key) : null;

	}

	public String getKey(String key) {
		// A missing key reads as an empty string, so use isKeyPresent to tell a missing key from
		// one stored as empty.
		return pref.getString(key, "");
	}

	public void clearKeys(List<String> keys) {
		for (String key: keys) {
			editor.putString(key, null);
		}
		editor.commit();
	}

	public void removeKeys(List<String> keys) {
		for (String key: keys) {
			editor.remove(key);
		}
		editor.commit();
	}

	public void clearMetricsId() {
		editor.remove("mat_id");
		editor.commit();
	}

	/**
	 * With frequency 3 and ssCount at 0, successive calls return true (count set to 1), false (2),
	 * false (3), then true again with the count reset to 1, so one call in three passes. A
	 * frequency of 0 or unset always passes and leaves the counter alone.
	 */
	public boolean isFrequencyMatched() {
		int frequency = pref.getInt("frequency", 0);
		int ssCount = pref.getInt("ssCount", 0);
		if (pref.getInt("frequency", 0) == 0)
			return true;
		else {
			if (frequency > 0 && ssCount == 0) {
				storeIntValue("ssCount", 1);
				return true;
			} else if (frequency == ssCount) {
				storeIntValue("ssCount", 1);
				return true;
			} else {
				storeIntValue("ssCount", ssCount + 1);
				return false;
			}
		}
	}

	public void checkAndStoreMetricsId(String response) {

		try {
			JSONObject jResponse = new JSONObject(response);
			// Any other or missing status leaves the stored ID unchanged; a status of 1 with no
			// mid field saves an empty string.
			if (jResponse.optInt(SGSharedVars.KEY_STATUS) == 1) {
				editor.putString("mat_id", jResponse.optString(SGSharedVars.KEY_MID));
				if(bundle==null){
					editor.putBoolean("anonymousPlayer", true);
				}else{
					editor.remove("anonymousPlayer");
				}
				
				SGLog.logDebug(TAG, "Obtained metrics ID " + jResponse.optString(SGSharedVars.KEY_MID));
				editor.commit();
			}

		}catch (JSONException e) {
			SGLog.logDebug(TAG, "Metrics ID fetch failed");
		}
	}

	public Handler getHandler() {
		return handler;
	}

	public String getSegaAPIKey() {
		return segaAPIKey;
	}

	public String getSegaGameId() {
		return segaGameId;
	}

}
