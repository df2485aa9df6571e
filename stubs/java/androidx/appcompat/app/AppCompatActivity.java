// Stand-in for androidx.appcompat's AppCompatActivity (its registry is not reachable here): an
// Activity whose back presses go through its OnBackPressedDispatcher.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.activity.OnBackPressedDispatcher;

public class AppCompatActivity extends Activity
{
    private final OnBackPressedDispatcher mDispatcher = new OnBackPressedDispatcher(new Runnable()
    {
        @Override
        public void run()
        {
            AppCompatActivity.super.onBackPressed();
        }
    });

    public final OnBackPressedDispatcher getOnBackPressedDispatcher()
    {
        return mDispatcher;
    }

    @Override
    public void onBackPressed()
    {
        mDispatcher.onBackPressed();
    }
}
