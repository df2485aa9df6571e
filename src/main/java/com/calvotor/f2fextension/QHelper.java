/*
 * Eager singleton that keeps the current activity and its application context, and reads and
 * writes string values in the same MyPreferences file the billing code uses.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class QHelper {
    private static QHelper ourInstance = new QHelper();

    public static QHelper getInstance() {
        return ourInstance;
    }

    private QHelper() {
    }

    private Context context;
    private Activity refActivity;

    public String printStackTrace() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        String res = "";

        // Starts at index 3 and stops before index 20, so at most 17 frames are returned, one per
        // line.
        for (int i = 3; i < trace.length && i < 20; i++) {
            res += trace[i].toString() + "\n";
        }

        return res;
    }

    public Context getMotherOfContext() {
        return context;
    }

    public Activity getActivity() {
        return refActivity;
    }

    /**
     * Must be called before either preference method, because both use the stored context.
     */
    public void setActivity(Activity act) {
        refActivity = act;
        context = act.getApplicationContext();
    }

    public String getDefaultSharedPreferences(String key) {
        SharedPreferences pref = context.getSharedPreferences("MyPreferences",
                Context.MODE_PRIVATE);
        // A missing key yields an empty string.
        return pref.getString(key, "");
    }

    public void setDefaultSharedPreferences(final String key, final String value) {
        SharedPreferences pref = context.getSharedPreferences("MyPreferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = pref.edit();
        prefsEditor.putString(key, value);
        // commit writes synchronously, unlike apply, so the value has been saved when this method
        // returns.
        prefsEditor.commit();
    }

    public boolean isTablet() {
        return false;
    }
}
