/*
 * Drives the launcher activity DownloadManager under Robolectric through its start-up branches:
 * the storage permission request and its refusal dialog, the case where the expansion file is
 * already on storage, and the case where it is missing and a download is offered. Each test builds
 * a fresh launcher with launch(). It then uses dialog() and click() to drain the main looper
 * before reading or pressing the newest AlertDialog, and started() to read which activity a screen
 * asked to open. The download case binds a real MyDownloaderService, so the launcher talks to that
 * instance.
 */
package com.calvotor.vtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.VideoView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The launcher: storage permission, expansion-file check, download, intro video, game. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
    /**
     * The Robolectric application; its shadow is where the tests grant the storage permission and
     * read started services and bindings.
     */
    private Application app;

    @Before
    public void device()
    {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setup() runs the whole create-to-resume lifecycle, so any permission request or dialog the
     * launcher makes on start-up has already been issued when the activity is returned.
     */
    private DownloadManager launch()
    {
        return Robolectric.buildActivity(DownloadManager.class).setup().get();
    }

    /**
     * The looper is drained first so dialogs shown from work posted to the main thread are
     * counted; getLatestAlertDialog then gives the most recent AlertDialog shown, or null if none
     * was.
     */
    private static AlertDialog dialog()
    {
        ShadowLooper.idleMainLooper();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The looper is idled after the click so whatever the button's listener posts, such as a new
     * dialog, an activity start or finish, has happened before the test checks it.
     */
    private static void click(AlertDialog dialog, int which)
    {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so a second call sees the
     * following start; null means the activity started nothing.
     */
    private static String started(android.app.Activity activity)
    {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void storagePermissionIsAskedAndTheAnswerResumesTheFlow()
    {
        DownloadManager launcher = launch();
        // The request is already recorded because it is made during setup(); the same code 202
        // must be passed back to onRequestPermissionsResult below.
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(202, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Consumed here so that the queue's next entry, read after the Settings button is pressed,
        // is the settings intent and not this one.
        shadowOf(launcher).getNextStartedActivityForResult(); // the system's permission screen

        // refused: the explanation, with Settings and Cancel
        launcher.onRequestPermissionsResult(202, request.requestedPermissions,
            new int[] { PackageManager.PERMISSION_DENIED });
        AlertDialog refused = dialog();
        assertEquals(launcher.getString(R.string.PERMISSION_STORAGE_DISABLED_MESSAGE_DENY_ALL),
            shadowOf(refused).getMessage());
        assertEquals(launcher.getString(R.string.TEXT_CANCEL),
            refused.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The positive button is expected to open the app's details page in Settings for a result,
        // while the launcher stays open.
        click(refused, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(launcher).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertFalse(launcher.isFinishing());

        // allowed there: back from the settings, the flow goes on to the expansion-file check,
        // here the download prompt; granted at the request, it goes on the same way
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted on the application before the result arrives, so the
        // launcher's recheck finds it; the test expects the flow to go on even though the settings
        // screen reports RESULT_CANCELED.
        shadowOf(launcher).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // With the permission in place and no expansion file delivered in this test, the next step
        // is the download prompt with the dm_usage message.
        assertEquals(launcher.getString(R.string.dm_usage), shadowOf(dialog()).getMessage());
        launcher.onRequestPermissionsResult(202, request.requestedPermissions,
            new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(launcher.getString(R.string.dm_usage), shadowOf(dialog()).getMessage());
    }

    @Test
    public void presentFilePlaysTheIntroThenTheGameAndASecondPassSkipsIt() throws Exception
    {
        // Both preconditions are set before launch: the permission is granted and the sparse
        // expansion file exists, so no dialog is expected.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Start.deliverExpansionFile(app);

        DownloadManager launcher = launch();
        // With the file found, the launcher opens MyVideoView and finishes itself.
        assertEquals(MyVideoView.class.getName(), started(launcher));
        assertTrue(launcher.isFinishing());

        // The intro is built by hand because Robolectric does not run the activity the launcher
        // started.
        MyVideoView intro = Robolectric.buildActivity(MyVideoView.class).setup().get();
        // The test reads the VideoView as the first child of the content frame.
        VideoView video = (VideoView) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        // The expected URI is the android.resource form built from the package name and the raw
        // resource id of the bundled intro.
        assertEquals("android.resource://com.calvotor.vtc/" + R.raw.intro, shadowOf(video).getVideoURIString());
        // isVideoCompleted is static and reads 0 before the completion callback and 1 after; the
        // test passes null for the MediaPlayer, so the listener is expected not to need it.
        assertEquals(0, MyVideoView.isVideoCompleted());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(1, MyVideoView.isVideoCompleted());
        assertEquals(VTCActivity.class.getName(), started(intro));
        assertTrue(intro.isFinishing());

        // After the completed intro a new launch is expected to open VTCActivity directly,
        // skipping the video.
        assertEquals(VTCActivity.class.getName(), started(launch()));
    }

    @Test
    public void missingFileOffersTheDownloadWhichTheLicenceServerRefuses()
    {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // No closes the screen
        DownloadManager declined = launch();
        // The negative button of the download prompt is pressed, and the launcher is expected to
        // finish.
        click(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(declined.isFinishing());

        // the download service, as Android runs it when bound or started
        Intent serviceIntent = new Intent(app, MyDownloaderService.class);
        // Only create() runs here; the binder from onBind is registered so the launcher's
        // bindService connects to this instance, and its start is delivered by hand below.
        ServiceController<MyDownloaderService> service =
            Robolectric.buildService(MyDownloaderService.class, serviceIntent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
            new ComponentName(app, MyDownloaderService.class), service.get().onBind(serviceIntent));

        // The controller is kept so the test can drive pause, stop, restart and resume later.
        ActivityController<DownloadManager> controller = Robolectric.buildActivity(DownloadManager.class).setup();
        DownloadManager launcher = controller.get();
        AlertDialog prompt = dialog();
        assertEquals(launcher.getString(R.string.dm_title), shadowOf(prompt).getTitle());
        // Accepting shows a ProgressDialog and starts MyDownloaderService; the recorded start
        // intent is then handed to the service, since Robolectric does not run started services on
        // its own.
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(MyDownloaderService.class.getName(), start.getComponent().getClassName());
        // startCommand passes flags 0 and start id 1; the licence server refuses, and the launcher
        // reports state_failed_unlicensed.
        service.withIntent(start).startCommand(0, 1);

        AlertDialog refused = dialog();
        assertEquals(launcher.getString(
            com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed),
            shadowOf(refused).getMessage());
        // The refusal leaves the launcher open until its dialog is answered.
        assertFalse(launcher.isFinishing());

        // leaving the screen pauses the download, and coming back continues it: it is asked anew
        controller.pause().stop();
        // Idled so any work posted on stop runs before the service is checked; a paused download
        // leaves the service running.
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        controller.restart().resume();
        AlertDialog again = dialog();
        // On return the launcher shows a new dialog with the same refusal message rather than the
        // old one again.
        assertNotSame(refused, again);
        assertEquals(shadowOf(refused).getMessage(), shadowOf(again).getMessage());
        // Accepting the refusal finishes the launcher.
        click(again, DialogInterface.BUTTON_POSITIVE);
        assertTrue(launcher.isFinishing());
    }
}
