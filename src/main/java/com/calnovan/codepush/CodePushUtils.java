/*
 * Small helpers for joining paths, for reading and writing a JSON object as a UTF-8 file, and for
 * putting a JSON value without handling org.json's checked exception.
 */
package com.calnovan.codepush;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class CodePushUtils {
    public static String appendPathComponent(String basePath, String appendPathComponent) {
        // The parts are joined with the platform separator, so (a, b/c) gives a/b/c.
        return new File(basePath, appendPathComponent).getPath();
    }

    public static JSONObject getJsonObjectFromFile(String filePath) throws IOException {
        String content = new String(Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.UTF_8);
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            // Malformed content is raised as IOException, so one catch at the caller covers both
            // bad JSON and unreadable files.
            throw new IOException("Malformed JSON in " + filePath, e);
        }
    }

    public static void writeJsonToFile(JSONObject json, String filePath) throws IOException {
        // Any existing content is replaced, because Files.write truncates by default.
        Files.write(new File(filePath).toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void setJSONValueForKey(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // Turns the checked exception into an unchecked one. org.json throws here for a null
            // key or a non-finite number.
            throw new CodePushUnknownException("Unable to set value " + value + " for key " + key, e);
        }
    }

    public static void logBundleUrl(String path) {
        Timber.i("Loading JS bundle from \"%s\"", path);
    }
}
