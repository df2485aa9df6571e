/*
 * Base tracking class whose hooks do nothing; only onCreate keeps state, in static fields shared
 * by every instance.
 */
package com.calvotor.f2fextension.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Map;

public class Android_Tracking_Interface {
    static final String TAG = "Android_Tracking_Interface";
    protected static Context applicationContext;
    protected static Application application;

    public static final String REVENUE = "REVENUE", CURRENCY = "CURRENCY";

    public void init(String debugKey, String releaseKey) {
    }
	public void onCreate(Activity mainActivity, Application application){
		// Static field, so any later onCreate call replaces the application seen by all instances.
		this.application = application;
		applicationContext = application.getApplicationContext();
	}

    public void beginTrack() {
    }

	public void pauseTrack(int time){

	}
    /**
     * Returns an empty string rather than null when no ID exists.
     */
    public String getDeviceTrackingID() {
        return "";
    }



    public void track(String name, Map<String, Object> prams){
    }




    public void logException(Exception ex){

    }


    public void printVerionWithTag(String tag){

    }

    public String getStringTrack(String nameKey){
        return "";
    }

}
