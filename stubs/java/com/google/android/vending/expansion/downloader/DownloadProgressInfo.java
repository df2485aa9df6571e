// Stand-in for the expansion-file downloader library (not to be had here): download progress in
// bytes.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo
{
    public long mOverallTotal;
    public long mOverallProgress;
}
