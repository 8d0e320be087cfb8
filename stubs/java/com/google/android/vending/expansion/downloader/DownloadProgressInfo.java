// Replacement for Google Play's expansion-file downloader library, written from Logo's calls:
// the progress figures handed to the client.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {

    public long mOverallTotal;
    public long mOverallProgress;
    public float mCurrentSpeed;

    public DownloadProgressInfo(long overallTotal, long overallProgress, float currentSpeed) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
        mCurrentSpeed = currentSpeed;
    }
}
