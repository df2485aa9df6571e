package com.calvotor.vtc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The program's start under Robolectric, its host here (not part of the test run): the launcher
 * activity named in the manifest is started and resumed with the engine stand-in loaded. The
 * start plays the device's and the user's parts: storage is mounted, the store has delivered the expansion file, the
 * user allows storage access and the intro video plays to its end. Each screen the program opens
 * is started in turn; on the game screen the GL host's part is played for the first frames, and
 * the screen's views are printed beside the engine stand-in's lines.
 * Run it with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    public static void main(String[] args)
    {
        System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        deliverExpansionFile(app);

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (next != null && next.getComponent() != null)
        {
            System.out.println("screen: " + next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            screen = Robolectric.buildActivity(type, next).setup().get();
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            if (asked != null)
            {
                System.out.println("the user allows " + String.join(", ", asked.requestedPermissions));
                shadowOf(screen).getNextStartedActivity();
                shadowOf(app).grantPermissions(asked.requestedPermissions);
                screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[] { PackageManager.PERMISSION_GRANTED });
            }
            if (screen instanceof MyVideoView)
            {
                VideoView video = (VideoView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
                System.out.println("the intro video plays: " + shadowOf(video).getVideoURIString());
                shadowOf(video).getOnCompletionListener().onCompletion(null);
            }
            ShadowLooper.idleMainLooper();
            next = shadowOf(screen).getNextStartedActivity();
        }

        GlHost gl = new GlHost((VTCActivity) screen);
        gl.surface(1280, 720);
        gl.frames(3);
        System.out.println("views of " + screen.getClass().getSimpleName() + ":");
        print(screen.getWindow().getDecorView(), "  ");
        gl.shutdown();
    }

    /** The store's part: the main expansion file, as a sparse file of the expected size. */
    static void deliverExpansionFile(Application app) throws IOException
    {
        File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/"
            + app.getPackageName() + "/main." + DownloadDefine.res_ver + "." + app.getPackageName() + ".obb");
        obb.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(obb, "rw"))
        {
            file.setLength(DownloadDefine.res_size);
        }
    }

    static void print(View view, String indent)
    {
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getSimpleName() + id);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
