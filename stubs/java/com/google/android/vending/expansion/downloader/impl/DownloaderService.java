// Stand-in for the expansion-file downloader library's download service (not to be had here).
// Before any download it asks the store's licence server for the expansion file; that server is
// not to be had either, and its stand-in, licenceServerAllows, always refuses, so the service
// reports STATE_FAILED_UNLICENSED to its client and downloads nothing.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service
{
    private int mState = IDownloaderClient.STATE_FETCHING_URL;
    private Messenger mClient;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    mClient = msg.replyTo;
                    reportState();
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    checkLicence();
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_ABORT_DOWNLOAD:
                    stopSelf();
                    break;
                default:
                    break;
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        checkLicence();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mMessenger.getBinder();
    }

    private void checkLicence()
    {
        mState = IDownloaderClient.STATE_FETCHING_URL;
        reportState();
        if (!licenceServerAllows(getPackageName(), getPublicKey(), getSALT()))
        {
            mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
            reportState();
        }
    }

    /** Stand-in for the store's licence server: it refuses every request. */
    private static boolean licenceServerAllows(String packageName, String publicKey, byte[] salt)
    {
        return false;
    }

    private void reportState()
    {
        if (mClient == null)
            return;
        try
        {
            mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED,
                mState, 0));
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }
}
