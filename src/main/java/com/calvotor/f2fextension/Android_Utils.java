/*
 * Keeps the activity that Android_F2F.initActivity registers in a static field, so shell code
 * without a Context can reach it; onShowToast posts its toast through runOnUiThread, so callers
 * may be on any thread.
 */
package com.calvotor.f2fextension;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shell helpers on the game's activity, which Android_F2F registers here.
 */
public class Android_Utils
{
    private static Activity mActivity;

    static void setActivity(Activity activity)
    {
        mActivity = activity;
    }

    public static Activity getActivity()
    {
        return mActivity;
    }

    public static void onShowToast(final String message)
    {
        mActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
