/*
 * Manages on-disk hot-update packages under a documents directory, nested in a module subfolder
 * when a module name is set. A status file, codepush.json, records the current package hash under
 * "currentPackage". Each package lives in a folder named by its hash, with an app.json metadata
 * file. downloadPackage fetches an archive, unzips it through a staging folder into the hash
 * folder and writes metadata holding the bundle path it found; installPackage then points the
 * status file at that hash and deletes the previous package folder. Every path is rebuilt from
 * mModuleName on each call, so changing that field moves all later reads and writes.
 */
package com.calnovan.codepush;

import android.text.TextUtils;

import com.calnovan.api.https.HttpsClient;
import com.calnovan.api.https.ProgressCallBack;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import timber.log.Timber;

public class CodePushUpdateManager {
    /**
     * Subfolder name under the documents directory; empty means packages sit directly in it.
     * downloadPackage and installPackage overwrite it with the package "name".
     */
    private String mModuleName = "";
    private String mDocumentsDirectory;

    public CodePushUpdateManager(String documentsDirectory, String moduleName) {
        this.mModuleName = moduleName;

        Timber.i("CodePushUpdateManager >>> documentsDirectory = %s", documentsDirectory);
        this.mDocumentsDirectory = documentsDirectory;
    }

    private String getDocumentsDirectory() {
        return mDocumentsDirectory;
    }

    /**
     * With documents "/d" and module "m" this yields "/d/m"; with an empty or null module it
     * yields "/d".
     */
    private String getCodePushPath() {
        if (!TextUtils.isEmpty(mModuleName)) {
            return CodePushUtils.appendPathComponent(getDocumentsDirectory(), mModuleName);
        } else {
            return getDocumentsDirectory();
        }
    }

    private String getDownloadFilePath() {
        return CodePushUtils.appendPathComponent(getCodePushPath(), "download.zip");
    }

    private String getUnzippedFolderPath() {
        return CodePushUtils.appendPathComponent(getCodePushPath(), "unzipped");
    }

    private String getStatusFilePath() {
        return CodePushUtils.appendPathComponent(getCodePushPath(), "codepush.json");
    }

    /**
     * A missing status file yields an empty object, so callers see no "currentPackage" rather than
     * an error. A file that exists but cannot be read is rethrown as an unchecked exception.
     */
    public JSONObject getCurrentPackageInfo() {
        String statusFilePath = getStatusFilePath();
        if (!FileUtils.fileAtPathExists(statusFilePath)) {
            return new JSONObject();
        }
        try {
            return CodePushUtils.getJsonObjectFromFile(statusFilePath);
        } catch (IOException e) {
            throw new CodePushUnknownException("Error getting current package info", e);
        }
    }

    /**
     * Rewrites the whole status file with the given object, so callers pass the object read from
     * getCurrentPackageInfo with their change applied.
     */
    public void updateCurrentPackageInfo(JSONObject packageInfo) {
        try {
            CodePushUtils.writeJsonToFile(packageInfo, getStatusFilePath());
        } catch (IOException e) {
            throw new CodePushUnknownException("Error updating current package info", e);
        }
    }

    public String getCurrentPackageFolderPath() {
        JSONObject info = getCurrentPackageInfo();
        String packageHash = info.optString("currentPackage", null);
        if (packageHash == null) {
            return null;
        }
        return getPackageFolderPath(packageHash);
    }

    /**
     * Returns null when no current hash is recorded or its app.json cannot be read. Otherwise the
     * metadata's "bundlePath" wins over the bundleFileName argument, which is used only when that
     * key is absent.
     */
    public String getCurrentPackageBundlePath(String bundleFileName) {
        String packageFolder = getCurrentPackageFolderPath();
        if (packageFolder == null) {
            return null;
        }

        JSONObject currentPackage = getCurrentPackage();
        if (currentPackage == null) {
            return null;
        }

        String bundlePath = currentPackage.optString("bundlePath", null);
        if (bundlePath == null) {
            // 元数据中没有bundlePath时使用默认的bundle文件名
            return CodePushUtils.appendPathComponent(packageFolder, bundleFileName);
        } else {
            return CodePushUtils.appendPathComponent(packageFolder, bundlePath);
        }
    }

    public String getPackageFolderPath(String packageHash) {
        return CodePushUtils.appendPathComponent(getCodePushPath(), packageHash);
    }

    public String getCurrentPackageHash() {
        JSONObject info = getCurrentPackageInfo();
        return info.optString("currentPackage", null);
    }

    /**
     * Reads <codepush path>/<hash>/app.json. Any read failure is reported as null instead of an
     * exception, and getCurrentPackageBundlePath relies on that null.
     */
    public JSONObject getPackage(String packageHash) {
        String appJson = CodePushUtils.appendPathComponent(getPackageFolderPath(packageHash), "app.json");
        try {
            return CodePushUtils.getJsonObjectFromFile(appJson);
        } catch (IOException e) {
            return null;
        }
    }

    public JSONObject getCurrentPackage() {
        String packageHash = getCurrentPackageHash();
        if (packageHash == null) {
            return null;
        }
        return getPackage(packageHash);
    }

    /**
     * The outcome is reported only through progressCallback, from inside the client's
     * ProgressCallBack: as (100, 100) once metadata is written, or as (100, 0) on failure.
     */
    public void downloadPackage(JSONObject updatePackage, DownloadProgressCallback progressCallback) throws IOException {
        // The assignment inside the format call sets mModuleName to the package "name" before any
        // path is built, so both the hash folder and download.zip use that name. For example, name
        // "x" expects "index.x.bundle".
        String expectedBundleFileName = String.format("index.%s.bundle", mModuleName = updatePackage.optString("name", null));
        final String newUpdateFolderPath = getPackageFolderPath(updatePackage.optString("md5", null));
        final String newUpdateMetadataPath = CodePushUtils.appendPathComponent(newUpdateFolderPath, "app.json");

        // Removes any earlier copy of the same hash so the new contents are not mixed with stale
        // files.
        if (FileUtils.fileAtPathExists(newUpdateFolderPath)) {
            FileUtils.deleteDirectoryAtPath(newUpdateFolderPath);
        }

        final String gzipUrl = updatePackage.optString("gzip", null);

        // mkdirs creates the module folder on first use so the archive has a place to be written.
        final File downloadFolder = new File(getCodePushPath());
        downloadFolder.mkdirs();
        final File downloadFile = new File(downloadFolder, "download.zip");

        HttpsClient.getInstance().uiFileDownloadHttpGet(gzipUrl, downloadFile, new ProgressCallBack() {
            @Override
            public void onProgress(long progress, long total) {
                // Percent of bytes received: 512 of 2048 gives 25, and a zero or unknown total
                // gives -1. The value is only logged.
                int iprogress = (int) (total > 0 ? (progress * 1.0 / total) * 100 : -1);
                Timber.i("onProgress = %s", iprogress);
            }

            @Override
            public void onFailure() {
                Timber.i("onFailure ");
                if (progressCallback != null) {
                    progressCallback.call(new DownloadProgress(100, 0));
                }
            }

            @Override
            public void onSuccess() {
                Timber.i("onSuccess ");
                try {
                    String unzippedFolderPath = getUnzippedFolderPath();
                    // Contents pass through the shared "unzipped" staging folder before being
                    // copied into the hash folder. The archive and the staging folder are deleted
                    // along the way.
                    FileUtils.unzipFile(downloadFile, unzippedFolderPath);
                    FileUtils.deleteFileOrFolderSilently(downloadFile);

                    FileUtils.copyDirectoryContents(unzippedFolderPath, newUpdateFolderPath);

                    FileUtils.deleteFileAtPathSilently(unzippedFolderPath);

                    // Its result becomes "bundlePath" in app.json, which
                    // getCurrentPackageBundlePath later reads.
                    String updateContentsPath = CodePushUpdateUtils.findJSBundleInUpdateContents(newUpdateFolderPath, expectedBundleFileName);

                    if (updateContentsPath == null) {
                        throw new CodePushInvalidUpdateException("Update is invalid - A JS bundle file named \""
                                + expectedBundleFileName
                                + "\" could not be found within the downloaded contents. Please check that you are releasing your CodePush updates using the exact same JS bundle file name that was shipped with your app's binary.");
                    }

                    // Deletes any app.json that came inside the archive so the metadata written
                    // next replaces it.
                    if (FileUtils.fileAtPathExists(newUpdateMetadataPath)) {
                        new File(newUpdateMetadataPath).delete();
                    }

                    CodePushUtils.setJSONValueForKey(updatePackage, "bundlePath", updateContentsPath);
                    CodePushUtils.writeJsonToFile(updatePackage, newUpdateMetadataPath);
                    if (progressCallback != null) {
                        progressCallback.call(new DownloadProgress(100, 100));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure();
                }
            }
        });
    }

    /**
     * Sets the module name from the package, then records the package "md5" as current. Installing
     * the hash that is already current changes nothing. Otherwise the previously current package
     * folder is deleted before the new hash is written.
     */
    public void installPackage(JSONObject updatePackage) {
        mModuleName = updatePackage.optString("name", null);
        String packageHash = updatePackage.optString("md5", null);
        JSONObject info = getCurrentPackageInfo();
        String currentPackageHash = info.optString("currentPackage", null);

        if (packageHash != null && packageHash.equals(currentPackageHash)) {
            return;
        }

        // Read before the status file changes, so this is the old package's folder.
        String currentPackageFolderPath = getCurrentPackageFolderPath();
        if (currentPackageFolderPath != null) {
            FileUtils.deleteDirectoryAtPath(currentPackageFolderPath);
        }

        CodePushUtils.setJSONValueForKey(info, "currentPackage", packageHash);
        updateCurrentPackageInfo(info);
    }

    /**
     * Deletes the whole codepush path for the current module name, including the status file, so
     * getCurrentPackageInfo then returns an empty object.
     */
    public void clearUpdates() {
        FileUtils.deleteDirectoryAtPath(getCodePushPath());
    }
}
