// Stand-in for the expansion-file downloader library (not to be had here): what the download
// service tells its client, with the states the service reports.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient
{
    int STATE_FETCHING_URL = 2;
    int STATE_FAILED_UNLICENSED = 15;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
