/*
 * Holds a download's total and received byte counts. The download counts as completed only when
 * the two are equal, so a total of -1 never completes.
 */
package com.calnovan.codepush;

public class DownloadProgress {
    private final long mTotalBytes;
    private final long mReceivedBytes;

    public DownloadProgress(long totalBytes, long receivedBytes) {
        mTotalBytes = totalBytes;
        mReceivedBytes = receivedBytes;
    }

    public boolean isCompleted() {
        return mTotalBytes == mReceivedBytes;
    }
}
