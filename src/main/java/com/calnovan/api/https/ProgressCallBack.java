/*
 * Receives a download's cumulative byte count, then either a failure or a success signal.
 */
package com.calnovan.api.https;

public interface ProgressCallBack {
    void onProgress(long progress, long total);

    void onFailure();

    void onSuccess();
}
