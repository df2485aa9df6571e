/*
 * Makes sure the app's main expansion file is on storage before moving on to the next screen, and
 * downloads it through the expansion downloader library when it is missing. onCreate loads the
 * dialog strings and calls beginDownload. beginDownload first checks the storage permission; if
 * the permission has to be requested, the answer comes back through onRequestPermissionsResult or
 * onActivityResult, and both re-enter beginDownload. When the file is already there, endAction
 * starts the next screen. Otherwise the user is asked to confirm, and the confirm handler starts
 * the downloader service and connects the client stub. Service callbacks store the download state
 * in mDState, and procState acts on it once the screen is active.
 */
package com.calvotor.vtc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.calvotor.ari.LogMes;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Implements IDownloaderClient so that the downloader service reports state and progress back here
 * through the stub created in startDownload.
 */
public class DownloadManager extends Activity implements IDownloaderClient {
    /**
     * Request code passed to requestPermissions. onRequestPermissionsResult acts only on this
     * code.
     */
    static final int CODE_PERMISSION_REQUEST = 202;
    /**
     * Request code for the settings screens opened by gotoAppInfo. onActivityResult reruns
     * beginDownload when a result with this code comes back.
     */
    static final int CODE_OPEN_APP_INFO = 203;

    /**
     * Set to this in onCreate. It is used as the context for the permission check and for the
     * progress dialog built inside the confirm listener.
     */
    private Activity mActivity;
    private String mErrorMessage;
    private Handler mHandler;
    private String mPath;
    /**
     * Stays null until the user accepts the download. onDownloadStateChanged calls procState only
     * after it exists, and onDownloadProgress updates it only after it exists.
     */
    private ProgressDialog mProgressDialog = null;
    private int mProgress = 0;
    private Handler mProgressHandler = null;
    private boolean mCanPauseFinish = false;
    private boolean mHasFocus = true;
    private boolean mIsFinished = false;
    /**
     * Set true only in the confirm handler. While it is false, onServiceConnected pauses the
     * service, and onResume does not ask it to continue.
     */
    private boolean mCanDownload = false;
    /**
     * Set when onServiceConnected paused the service, so that the confirm handler asks the service
     * to continue.
     */
    private boolean mIsPausedDownload = false;
    /**
     * True from onCreate or onResume until onPause. While it is false, procState leaves mDState
     * pending, and onResume picks it up later.
     */
    private boolean mIsActive = false;

    public static final int ERR_NOT_URL = 1;
    public static final int ERR_DOWNLOAD = 2;
    public static final int ERR_SERVER = 3;
    public static final int ERR_ZIP = 4;
    public static final int ERR_FS = 5;
    public static final int CONNECT_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 10000;
    /**
     * Exact text expected in crc.txt. getPhase compares whole strings, so the trailing newline and
     * the spacing must match too.
     */
    private static final String crcTxt = "00 resource/.res.bin 499446703 383374970\n00 resource/.res-de.bin 3614035201 32464\n00 resource/.res-en.bin 1592149583 39788\n00 resource/.res-es.bin 160504712 33642\n00 resource/.res-fr.bin 1160449819 33037\n00 resource/.res-gb.bin 2748914731 31742\n00 resource/.res-it.bin 3797290935 33234\n00 resource/.res-ja.bin 4229588723 37305\n00 resource/.res-ko.bin 4273852468 33272\n00 resource/.res-ru.bin 3092878749 41108\n00 resource/.res-zh.bin 4236156836 31869\n";
    private static int m_split_read = 1024 * 32;
    private static int m_split_extruct = 1024 * 32;
    /**
     * Phase values returned by getPhase.
     */
    private static final int P_DOWNLOAD = 0;
    private static final int P_DONE = 2;

    private String PERMISSION_STORAGE_INITIAL_TITLE;
    private String PERMISSION_STORAGE_INITIAL_TEXT;
    private String PERMISSION_STORAGE_DISABLED_TITLE;
    private String PERMISSION_STORAGE_DISABLED_MESSAGE;
    private String PERMISSION_STORAGE_DISABLED_MESSAGE_DENY_ALL;
    private String TEXT_CANCEL;
    private String TEXT_OK;
    private String TEXT_SETTINGS;
    private String TEXT_RETRY;
    private static final String LOG_TAG_PERMISSION = "VTC_PERMISSION";
    private String[] permissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Decides whether the download step can be skipped. beginDownload calls it only after the
     * storage permission is granted.
     */
    private boolean expansionFilesDelivered() {
        // Builds the name of the main expansion file (true) for version code res_ver.
        String fileName = Helpers.getExpansionAPKFileName(this, true, DownloadDefine.res_ver);
        LogMes.i("SEGADEBUG", fileName);
        // Passes only if the file exists and its length is exactly res_size bytes. A partial or
        // oversized file counts as not delivered.
        return Helpers.doesFileExist(this, fileName, DownloadDefine.res_size, true);
    }

    /**
     * Starts the downloader service only when the library reports that a download is needed. The
     * pending intent points back at this activity with CLEAR_TOP, so launching it reuses the
     * running instance rather than stacking a new one.
     */
    public void startDownload() {
        Log.v("SYS", "startDownload");
        Intent notifierIntent = new Intent(this, DownloadManager.class);
        notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                DownloadManager.this,
                0,
                notifierIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // If the package lookup throws, startResult keeps this initial value and is compared below
        // like any other result.
        int startResult = 0;
        try {
            startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(this, pendingIntent, MyDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogMes.i("SEGADEBUG", "startResult = " + startResult);
        // A stub is created only when there is work to do. Otherwise mDownloaderClientStub stays
        // null, and the null checks in the confirm handler, onResume and onStop skip connect and
        // disconnect.
        if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
            LogMes.i("SEGADEBUG", "start download");
            mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, MyDownloaderService.class);
        }

    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Log.v("SYS", "DownloadManager.onCreate:" + this);
        // Set here as well as in onResume, so that procState can act on a state that arrives
        // before the first onResume.
        mIsActive = true;
        LogMes.i("SEGADEBUG", "Start download manager.");
        this.mActivity = this;

        // The strings must be loaded before beginDownload, because the permission dialogs that
        // checkPermission and the result handlers show use them.
        Resources res = getResources();
        PERMISSION_STORAGE_INITIAL_TITLE = res.getString(R.string.PERMISSION_STORAGE_INITIAL_TITLE);
        PERMISSION_STORAGE_INITIAL_TEXT = res.getString(R.string.PERMISSION_STORAGE_INITIAL_TEXT);
        PERMISSION_STORAGE_DISABLED_TITLE = res.getString(R.string.PERMISSION_STORAGE_DISABLED_TITLE);
        PERMISSION_STORAGE_DISABLED_MESSAGE_DENY_ALL = res.getString(R.string.PERMISSION_STORAGE_DISABLED_MESSAGE_DENY_ALL);
        PERMISSION_STORAGE_DISABLED_MESSAGE = res.getString(R.string.PERMISSION_STORAGE_DISABLED_MESSAGE);
        TEXT_CANCEL = res.getString(R.string.TEXT_CANCEL);
        TEXT_OK = res.getString(R.string.TEXT_OK);
        TEXT_SETTINGS = res.getString(R.string.TEXT_SETTINGS);
        TEXT_RETRY = res.getString(R.string.TEXT_RETRY);

        beginDownload();
    }

    /**
     * Reached from onCreate, from a granted permission result and on return from the settings
     * screen. It does nothing when checkPermission had to ask, because the answer re-enters this
     * method later.
     */
    void beginDownload() {
        if (checkPermission()) {
            boolean expFilePresent = expansionFilesDelivered();
            if (!expFilePresent) {
                setContentView(R.layout.main);
                LogMes.i("SEGADEBUG", "nai yo.");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dm_title);
                builder.setMessage(R.string.dm_usage);
                // The order matters. The progress dialog must exist before startDownload, because
                // state callbacks are only handled once it is non-null. mCanDownload is set before
                // connect, so the later onServiceConnected does not pause the service.
                builder.setPositiveButton(R.string.dm_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mProgressHandler = new Handler() {

                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                            }
                        };
                        mProgressDialog = new ProgressDialog(mActivity);
                        mProgressDialog.setTitle(R.string.downloading);
                        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        // The initial 0 to 100 scale is temporary. onDownloadProgress replaces
                        // both max and progress with the overall byte counts.
                        mProgressDialog.setMax(100);
                        mProgress = 0;
                        mProgressDialog.show();
                        mProgressDialog.setProgress(mProgress);
                        // Not cancelable, so the back key cannot dismiss it. It stays up until the
                        // activity finishes.
                        mProgressDialog.setCancelable(false);
                        mProgressHandler.sendEmptyMessage(P_DOWNLOAD);
                        startDownload();
                        mCanDownload = true;

                        if (mDownloaderClientStub != null) {
                            mDownloaderClientStub.connect(DownloadManager.this);
                        }

                        // If an earlier connection paused the service while the user had not yet
                        // accepted, it is resumed here.
                        if (mIsPausedDownload) {
                            mRemoteService.requestContinueDownload();
                        }

                        // Handles any state that arrived before the progress dialog existed,
                        // because onDownloadStateChanged deferred it.
                        procState();
                    }
                });
                builder.setNegativeButton(R.string.dm_no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                // Not cancelable, so the user must choose yes, which downloads, or no, which
                // finishes the activity.
                dialog.setCancelable(false);
                dialog.show();
            } else {
                // 拡張ファイルは既にある
                endAction();
            }
        }
    }

    /**
     * Returns P_DONE only when crc.txt under mPath equals crcTxt exactly. A missing or unreadable
     * file, or any other content, gives P_DOWNLOAD.
     */
    public int getPhase() {
        int res = P_DOWNLOAD;
        // まずcrc.txtをチェックする。
        String crcpath = mPath + "crc.txt";
        File crcf = new File(crcpath);
        String ccrc = "";
        if (crcf.exists()) {
            try {
                FileInputStream crcin = new FileInputStream(crcf);
                byte[] crcbyte = new byte[1024];
                int crcsize = 0;
                while (true) {
                    int crcread = crcin.read(crcbyte);
                    if (crcread == -1) {
                        break;
                    } else {
                        crcsize += crcread;
                    }
                }
                crcin.close();
                ccrc = new String(crcbyte, 0, crcsize);
                if (ccrc.equals(crcTxt)) {
                    LogMes.i("SEGADEBUG", "This crc code is collect.");
                    return P_DONE;
                }
            } catch (IOException ex) {
                LogMes.i("SEGADEBUG", "exception");
            }
            LogMes.i("SEGADEBUG", "This crc code isn't collect." + ccrc);
        }

        return res;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        Log.v("SYS", "DownloadManager.onActivityResult:requestCode=" + requestCode + "  resultCode=" + resultCode);
        LogMes.i("SEGADEBUG", "Caught child finish.");
        Log.d(LOG_TAG_PERMISSION, "Back from App Info.");
        // Only the return from the settings screen is handled. The user may have granted storage
        // there, so the whole check runs again and either asks again or shows the download prompt.
        switch (requestCode) {
            case CODE_OPEN_APP_INFO:
                beginDownload();
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // While inactive, procState returns early and mDState keeps the latest state until
        // onResume.
        mIsActive = false;


        mHasFocus = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsActive = true;
        // Acts first on any state that arrived while the screen was paused.
        procState();

        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.connect(DownloadManager.this);
        }
        // Continues only after the user accepted, undoing the pause that onStop requested.
        if (mRemoteService != null && mCanDownload) {
            mRemoteService.requestContinueDownload();
        }

        mHasFocus = true;
        if (mIsFinished) {
            endAction();
        }
    }

    /**
     * Leaving the screen pauses the running download and detaches this client. onResume reconnects
     * the stub and continues the download that the user accepted.
     */
    @Override
    public void onStop() {
        if (mRemoteService != null) {
            mRemoteService.requestPauseDownload();
        }
        if (mDownloaderClientStub != null) {
            mDownloaderClientStub.disconnect(DownloadManager.this);
        }
        super.onStop();
    }

    /**
     * Common exit path for both an existing file and a finished download. It hands off to the next
     * screen and finishes this one.
     */
    public void endAction() {
        Log.v("SYS", "endAction()");
        LogMes.i("SEGADEBUG", "end action.");
        mCanPauseFinish = true;
        retryStartGame();
    }

    /**
     * Recursively sums file lengths under a folder, and gives 0 for anything that is not a
     * directory. For example, files of 10 and 20 bytes plus a subfolder holding a 5-byte file give
     * 10 + 20 + 5 = 35.
     */
    public long getSize(File download_folder) {
        long size = 0;
        if (!download_folder.isDirectory()) {
            size = 0;
        } else {
            File[] fList = download_folder.listFiles();
            for (File file : fList) {
                if (!file.isDirectory()) {
                    size += file.length();
                } else {
                    size += getSize(file);
                }
            }
        }


        return size;
    }

    /**
     * Created in startDownload. It is connected in the confirm handler and in onResume, and
     * disconnected in onStop.
     */
    private IStub mDownloaderClientStub;
    /**
     * Null until onServiceConnected builds the proxy from the service's messenger.
     */
    private IDownloaderService mRemoteService;

    /**
     * Registers this client's messenger with the service so that callbacks arrive here. If the
     * user has not accepted yet, the service is paused at once and the pause is remembered for the
     * confirm handler.
     */
    @Override
    public void onServiceConnected(Messenger m) {
        LogMes.i("SEGADEBUG", "serviceConnected");
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
        if (!mCanDownload) {
            mRemoteService.requestPauseDownload();
            mIsPausedDownload = true;
        }
    }

    /**
     * Acts on the pending state at most once. Resetting mDState to -1 before acting stops the
     * calls from onResume, the confirm handler and onDownloadStateChanged from showing the same
     * dialog twice.
     */
    public void procState() {
        if (!mIsActive || -1 == mDState) {
            return;
        }

        int newState = mDState;
        mDState = -1;
        // Logs the library's message text for the state before branching on its number.
        LogMes.i("SEGADEBUG", getResources().getString(Helpers.getDownloaderStringResourceIDFromState(newState)));

        if (newState == 5) {
            // download finish!
            LogMes.i("SEGADEBUG", "download complete");
            endAction();
        } else {
            // State 6 shows the library's message and finishes the activity when the user presses
            // the button.
            if (newState == 6) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(getResources().getString(Helpers.getDownloaderStringResourceIDFromState(newState)));
                builder.setPositiveButton(R.string.dm_yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
            }
            // states 8 to 12: set download flag 1 and continue
            if (newState <= 12 && newState >= 8) {
                mRemoteService.setDownloadFlags(1);
                // re-connect
                mRemoteService.requestContinueDownload();
            }

            // Any state of 13 or above shows its message and finishes on confirmation. Values
            // below 5 and state 7 are only logged. For example, state 10 takes only the continue
            // branch above.
            if (newState >= 13) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(Helpers.getDownloaderStringResourceIDFromState(newState)));
                builder.setPositiveButton(R.string.dm_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    /**
     * -1 means no state is pending. onDownloadStateChanged writes it and procState clears it, so a
     * later state overwrites one that was never handled.
     */
    private int mDState = -1;

    /**
     * Always stores the state, but acts on it at once only after the progress dialog exists.
     * Before that, the state waits for the confirm handler's procState call.
     */
    @Override
    public void onDownloadStateChanged(int newState) {
        mDState = newState;
        if(mProgressDialog != null)
            procState();
    }

    /**
     * Before the dialog exists, progress updates are dropped. Afterwards, the bar shows the
     * overall byte counts cast to int.
     */
    @Override
    public void onDownloadProgress(DownloadProgressInfo progress) {
        LogMes.i("SEGADEBUG", "progress t:" + progress.mOverallTotal + " p:" + progress.mOverallProgress);

        if (mProgressDialog != null) {
            mProgressDialog.setMax((int) progress.mOverallTotal);
            mProgressDialog.setProgress((int) progress.mOverallProgress);
        }
    }

    /**
     * Only one permission is requested, so only grantResults[0] is checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        Log.d(LOG_TAG_PERMISSION, "No explanation needed, we can request the permission.");
        switch (requestCode) {
            case CODE_PERMISSION_REQUEST: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(LOG_TAG_PERMISSION, "permission was granted, yay! Do the");
                        beginDownload();
                    } else {
                        Log.d(LOG_TAG_PERMISSION, "permission denied, go to settings!");
                        // On denial, offers the settings screen or cancel. Cancel finishes the
                        // activity, and so does dismissing the dialog by other means where a
                        // dismiss listener is attached.
                        showMessageOKCancel(
                                PERMISSION_STORAGE_DISABLED_TITLE,
                                PERMISSION_STORAGE_DISABLED_MESSAGE_DENY_ALL,
                                TEXT_SETTINGS,
                                TEXT_CANCEL,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The screen waits for the settings' result, so closing
                                        // the dialog must not finish it.
                                        ((Dialog) dialog).setOnDismissListener(null);
                                        gotoAppInfo();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                },
                                new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                }
                        );
                    }
                } else {
                    Log.d(LOG_TAG_PERMISSION, "permission denied, retry!");
                    // An empty result means the request did not complete. checkPermission asks
                    // again, and its answer comes back to this method.
                    checkPermission();
                }
                return;
            }
        }
    }

    /**
     * Opens this app's details page, and falls back to the general applications list when no
     * activity handles the details action. Both use CODE_OPEN_APP_INFO, so coming back reruns
     * beginDownload.
     */
    private void gotoAppInfo() {
        try {
            Intent intent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            );
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, CODE_OPEN_APP_INFO);
        } catch (ActivityNotFoundException e) {
            Intent intent = new Intent(
                    Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS
            );
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivityForResult(intent, CODE_OPEN_APP_INFO);
        }
    }

    /**
     * The dismiss listener is attached only on API 17 and above, where AlertDialog.Builder offers
     * setOnDismissListener. On older versions, closing the dialog without a button does not run
     * it.
     */
    private void showMessageOKCancel(String title, String message, String textOK, String textCancel, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener,
                                     DialogInterface.OnDismissListener dismissListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            new AlertDialog.Builder(DownloadManager.this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(textOK, okListener)
                    .setNegativeButton(textCancel, cancelListener)
                    .setOnDismissListener(dismissListener)
                    .create()
                    .show();
        } else {
            new AlertDialog.Builder(DownloadManager.this)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(textOK, okListener)
                    .setNegativeButton(textCancel, cancelListener)
                    .create()
                    .show();
        }
    }

    /**
     * Single-button dialog, used for the permission rationale. Its listener makes the real
     * request.
     */
    private void showMessageOK(String title, String message, String textOK, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(DownloadManager.this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(textOK, okListener)
                .create()
                .show();
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts an
     * asynchronous request, directly or after the rationale dialog, and returns false. The answer
     * arrives in onRequestPermissionsResult.
     */
    private boolean checkPermission() {
        boolean isGranted = false;
        Log.d(LOG_TAG_PERMISSION, "Should we show an explanation? 0");
        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            Log.d(LOG_TAG_PERMISSION, "Should we show an explanation?");
            if (ActivityCompat.shouldShowRequestPermissionRationale(DownloadManager.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                Log.d(LOG_TAG_PERMISSION, "Show an explanation to the user *asynchronously*");
                showMessageOK(
                        PERMISSION_STORAGE_INITIAL_TITLE,
                        PERMISSION_STORAGE_INITIAL_TEXT,
                        TEXT_OK,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(
                                        DownloadManager.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        CODE_PERMISSION_REQUEST
                                );
                            }
                        }
                );
            } else {
                // should be request the permission.
                Log.d(LOG_TAG_PERMISSION, "No explanation needed, we can request the permission.");
                ActivityCompat.requestPermissions(
                        DownloadManager.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        CODE_PERMISSION_REQUEST
                );
            }
        } else {
            // Permission has already been granted
            isGranted = true;
        }
        return isGranted;
    }

    private void retryStartGame() {
        // Chooses the next screen by MyVideoView.isVideoCompleted(): VTCActivity when it returns
        // 1, MyVideoView for any other value.
        if (MyVideoView.isVideoCompleted() == 1) {
            Intent dis = new Intent(this, VTCActivity.class);
            startActivity(dis);
        } else {
            Intent dis = new Intent(this, MyVideoView.class);
            startActivity(dis);
        }
        // Finishing removes this screen, so back does not return to it.
        finish();
    }

    /**
     * Receives a broadcast and asks the library to start the downloader service if a download is
     * still required. It passes the received intent rather than a pending intent, and a failed
     * package lookup is only printed.
     */
    public static final class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("SYS", "AlarmReceiver.onReceive");
            try {
                DownloaderClientMarshaller.startDownloadServiceIfRequired(
                        context, intent, MyDownloaderService.class);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
