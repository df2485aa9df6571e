// Stand-in for the expansion-file downloader library (not to be had here): starts the download
// service and connects a client to it through Messengers.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller
{
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final int MSG_ONDOWNLOADPROGRESS = 11;

    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    public static final String EXTRA_PENDING_INTENT = "EPI";

    /**
     * Starts the service, which first asks the store's licence server for the expansion file.
     * Throws when the package itself can't be looked up.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException
    {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        Intent service = new Intent(context, serviceClass);
        service.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        context.startService(service);
        // The service is always started and LVL_CHECK_REQUIRED always returned; the library
        // returns NO_DOWNLOAD_REQUIRED without starting anything when its records show the files
        // already complete.
        return LVL_CHECK_REQUIRED;
    }

    /** The form the alarm uses: the pending intent comes in the alarm's intent. */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException
    {
        PendingIntent pending = notificationClient.getParcelableExtra(EXTRA_PENDING_INTENT);
        return startDownloadServiceIfRequired(context, pending, serviceClass);
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
    {
        return new IStub()
        {
            private boolean mBound;

            private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    // The state is read from arg1 and progress from obj; the library's messages
                    // carry both in the message's Bundle instead.
                    if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
                        client.onDownloadStateChanged(msg.arg1);
                    else if (msg.what == MSG_ONDOWNLOADPROGRESS)
                        client.onDownloadProgress((DownloadProgressInfo) msg.obj);
                }
            });

            private final ServiceConnection mConnection = new ServiceConnection()
            {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service)
                {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name)
                {
                }
            };

            @Override
            public Messenger getMessenger()
            {
                return mMessenger;
            }

            @Override
            public void connect(Context c)
            {
                mBound = c.bindService(new Intent(c, serviceClass), mConnection,
                    Context.BIND_DEBUG_UNBIND);
            }

            @Override
            public void disconnect(Context c)
            {
                if (mBound)
                    c.unbindService(mConnection);
                mBound = false;
            }
        };
    }
}
