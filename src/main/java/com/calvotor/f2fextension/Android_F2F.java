package com.calvotor.f2fextension;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.widget.RelativeLayout;

/**
 * Base of the game's activity: holds the main layout that the GL view and the other views of the
 * screen go into. The game's activity answers the ids and layouts that the shell asks for.
 */
public abstract class Android_F2F extends Activity
{
    private RelativeLayout mMainLayout;

    public void initActivity()
    {
        Android_Utils.setActivity(this);
        QHelper.getInstance().setActivity(this);
        mMainLayout = new RelativeLayout(this);
        setContentView(mMainLayout);
    }

    public void setGlView(GLSurfaceView glView)
    {
        mMainLayout.addView(glView);
    }

    public RelativeLayout getMainLayout()
    {
        return mMainLayout;
    }

    public abstract void setSystemUiVisibilityImmersive(Activity f2fActivity);

    public abstract String GetAdsID(ADS_ID id);

    public abstract int GetNativeAdsLayout(int layoutNo);

    public abstract int GetBannerLayout(int layoutNo);

    public abstract int GetOuterViewBannerLayout(int layoutNo);
}
