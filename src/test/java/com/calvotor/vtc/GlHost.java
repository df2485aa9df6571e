package com.calvotor.vtc;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays the GL host's part under Robolectric, where no GL thread draws: the game view's own
 * renderer is called for surface created, surface changed and frames.
 */
public final class GlHost
{
    /** A GL whose strings are empty and whose calls do nothing. */
    static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
        new Class<?>[] { GL10.class },
        (proxy, method, args) -> method.getReturnType() == String.class ? "" : null);

    private final GLSurfaceView.Renderer mRenderer;

    public GlHost(VTCActivity activity) throws Exception
    {
        GLSurfaceView view = find(activity.getMainLayout());
        Field field = DefaultGLView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        mRenderer = (GLSurfaceView.Renderer) field.get(view);
    }

    private static GLSurfaceView find(View view)
    {
        if (view instanceof GLSurfaceView)
            return (GLSurfaceView) view;
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                GLSurfaceView found = find(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    public void surface(int width, int height)
    {
        mRenderer.onSurfaceCreated(GL, null);
        mRenderer.onSurfaceChanged(GL, width, height);
    }

    public void frames(int count)
    {
        for (int i = 0; i < count; i++)
            mRenderer.onDrawFrame(GL);
    }

    /** What the GL thread runs when the game view goes: the engine's shutdown. */
    public void shutdown() throws Exception
    {
        mRenderer.getClass().getMethod("onDestroyCallback").invoke(mRenderer);
    }
}
