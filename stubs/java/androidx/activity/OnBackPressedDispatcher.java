// Stand-in for androidx.activity's OnBackPressedDispatcher (its registry is not reachable here):
// a back press goes to the newest enabled callback, or to the fallback when none is enabled.
package androidx.activity;

import android.app.Activity;

import java.util.ArrayList;

public final class OnBackPressedDispatcher
{
    private final ArrayList<OnBackPressedCallback> mCallbacks = new ArrayList<OnBackPressedCallback>();
    private final Runnable mFallback;

    public OnBackPressedDispatcher(Runnable fallback)
    {
        mFallback = fallback;
    }

    public void addCallback(Activity owner, OnBackPressedCallback callback)
    {
        mCallbacks.add(callback);
    }

    public void onBackPressed()
    {
        for (int i = mCallbacks.size() - 1; i >= 0; i--)
        {
            if (mCallbacks.get(i).isEnabled())
            {
                mCallbacks.get(i).handleOnBackPressed();
                return;
            }
        }
        mFallback.run();
    }
}
