/*
 * A single-method listener that receives a DownloadProgress snapshot.
 */
package com.calnovan.codepush;

public interface DownloadProgressCallback {
    void call(DownloadProgress downloadProgress);
}
