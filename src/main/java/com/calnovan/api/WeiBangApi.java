/*
 * Sends the app's version name and the name and md5 of each installed bundle to the server's
 * /checkAndGetReactNativeCode path as a JSON body, then hands the parsed JSON reply to a callback.
 * The server address is read from a system property with a localhost default, so tests can point
 * requests at a local server. The work runs on a new thread per call, and the callback runs on
 * that thread too.
 */
package com.calnovan.api;

import com.calnovan.vo.RNCodePushDetail;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class WeiBangApi {
    /** System property: the app's server address. */
    public static final String API_URL_KEY = "calnovan.api";

    public interface ApiCallback {
        void onResult(JSONObject message);
    }

    /** Asks the app's server off the calling thread; the callback gets null when the request fails. */
    public static void checkAndGetReactNativeCodeApi(String versionName, List<RNCodePushDetail> details, ApiCallback callback) {
        new Thread(() -> {
            JSONObject message = null;
            try {
                JSONArray apps = new JSONArray();
                for (RNCodePushDetail detail : details) {
                    // org.json drops a key whose value is null, so a detail without a name or md5
                    // sends an entry that lacks that key.
                    apps.put(new JSONObject().put("name", detail.getName()).put("md5", detail.getMd5()));
                }
                byte[] body = new JSONObject().put("versionName", versionName).put("apps", apps).toString().getBytes(StandardCharsets.UTF_8);
                URL url = new URL(System.getProperty(API_URL_KEY, "http://localhost:8090") + "/checkAndGetReactNativeCode");
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Enabling output and writing the body makes HttpURLConnection send a POST instead
                // of a GET.
                connection.setDoOutput(true);
                connection.getOutputStream().write(body);
                try (InputStream in = connection.getInputStream()) {
                    // getInputStream throws IOException on an error status, so such a reply leaves
                    // message null.
                    message = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
            } catch (IOException | JSONException e) {
                Timber.e(e, "checkAndGetReactNativeCodeApi >>> failed");
            }
            // This runs on the worker thread, so a callback that touches UI must switch threads
            // itself.
            callback.onResult(message);
        }).start();
    }
}
