/*
 * Receives the single boolean result of a hot-update sync.
 */
package com.calnovan.codepush.hotupdate;

public interface HotUpdateCallback {
    void onComplete(boolean isForceUpdate);
}
