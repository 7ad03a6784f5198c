/*
 * Streams a URL into a file through one shared client and reports the running byte count after
 * each read. It then reports exactly one of failure or success. Any IOException, including a
 * status other than 200, is logged and turned into onFailure. onSuccess comes only after both
 * streams have closed.
 */
package com.calnovan.api.https;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import timber.log.Timber;

public class HttpsClient {
    private static final HttpsClient INSTANCE = new HttpsClient();

    public static HttpsClient getInstance() {
        return INSTANCE;
    }

    /** Downloads on the calling thread; what the callback throws reaches the caller. */
    public void uiFileDownloadHttpGet(String url, File file, ProgressCallBack callBack) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // This is -1 when the server sends no length, and it is passed to onProgress
            // unchanged.
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long progress = 0;
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                    progress += count;
                    // Progress is cumulative. For a 20000-byte body read in full 8192-byte chunks,
                    // the calls get 8192, 16384 and then 20000.
                    callBack.onProgress(progress, total);
                }
            }
        } catch (IOException e) {
            Timber.e(e, "uiFileDownloadHttpGet >>> url = %s", url);
            // Any part of the file written before the failure is left on disk.
            callBack.onFailure();
            return;
        }
        callBack.onSuccess();
    }
}
