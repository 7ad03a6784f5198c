/*
 * Decides which JS bundle a React Native module loads and keeps its downloaded update current.
 * Per-module state lives in shared preferences: package metadata is read under "ANDROID-<module>",
 * the last check time is kept under "<module>_lastCheckUpdateTime", and the app version code under
 * "app_version_code". Package files go through a CodePushUpdateManager rooted at the external
 * "CodePush" folder. sync or exceptionSync reports the current package to the server. If it
 * returns an app, the package is downloaded, installed and saved to preferences, and the check
 * settings are reloaded. Outcomes reach the stored HotUpdateCallback, whose flag is true only for
 * an installed package marked "isforceupdate".
 */
package com.calnovan.codepush.hotupdate;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.calnovan.api.WeiBangApi;
import com.calnovan.codepush.CodePushInvalidUpdateException;
import com.calnovan.codepush.CodePushUnknownException;
import com.calnovan.codepush.CodePushUpdateManager;
import com.calnovan.codepush.CodePushUtils;
import com.calnovan.common.AppVersion;
import com.calnovan.common.shareprefs.WbSharedUtil;
import com.calnovan.common.utils.WBStorageUtils;
import com.calnovan.utils.FileUtils;
import com.calnovan.utils.JSONUtils;
import com.calnovan.vo.RNCodePushDetail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class RNHotUpdate {
    public static final boolean CHECK_UPDATE_EVERY = true;
    /**
     * Seconds, not milliseconds: 3600 * 12 = 43200, or twelve hours. sync multiplies the interval
     * by 1000 before comparing it with the clock.
     */
    public static final long CHECK_UPDATE_INTERVAL = 3600 * 12;
    public static final String LAST_CHECK_UPDATE_TIME = "_lastCheckUpdateTime";
    private String mBundleFileName = "";
    private String mModuleName = "";
    private Context mContext;
    /**
     * Whether sync checks on every call, and otherwise the minimum number of seconds between
     * checks. initConfigData resets both.
     */
    private boolean mRnOpenSyncEvery = CHECK_UPDATE_EVERY;
    private long mRnOpenSyncInterval = CHECK_UPDATE_INTERVAL;
    private CodePushUpdateManager mUpdateManager;
    private HotUpdateCallback mHotUpdateCallback;

    public RNHotUpdate(Context context, String moduleName) {
        mContext = context;
        mModuleName = moduleName;
        mBundleFileName = getBundleFileName(moduleName);
        // The manager's subfolder is the "ANDROID-<module>" name, so files land in <CodePush
        // dir>/ANDROID-<module> until a download replaces the manager's name with the package
        // "name".
        mUpdateManager = new CodePushUpdateManager(getDestDirPath(), mBundleFileName);

        Timber.i("RNHotUpdate >>> moduleName = %s, mBundleFileName = %s", moduleName, mBundleFileName);
        // Runs before initConfigData, so after a native upgrade the config is read from the
        // already cleared preferences.
        versionCodeUpgrade();
        initConfigData();
    }

    private void initConfigData() {
        JSONObject bundleObj = WbSharedUtil.getComJson(mContext, mBundleFileName);
        Timber.i("initConfigData >>> bundleObj = %s", bundleObj);
        // With no saved metadata, checks run on every sync and the interval falls back to 30 * 60
        // = 1800 seconds. Saved metadata supplies both values instead.
        if (null == bundleObj || TextUtils.isEmpty(bundleObj.optString("name"))) {
            mRnOpenSyncEvery = CHECK_UPDATE_EVERY;
            mRnOpenSyncInterval = 30 * 60;
        } else {
            // Any positive "ischeckupdateateverytimeload" turns on checking at every sync.
            mRnOpenSyncEvery = JSONUtils.getInt(bundleObj, "ischeckupdateateverytimeload") > 0;
            mRnOpenSyncInterval = JSONUtils.getLong(bundleObj, "checkupdatetimesecond");
        }
        Timber.i("initConfigData >>> checkUpdateAtEveryTimeload = %s, checkUpdateTimesecond = %s", mRnOpenSyncEvery, mRnOpenSyncInterval);
    }

    public String getJSBundleFile() {
        String assetsBundleName = String.format("index.%s.bundle", mBundleFileName);
        String assetsBundleUrl = "assets://" + assetsBundleName;
        if (!isAssetsFileExists(assetsBundleName)) {
            assetsBundleUrl = "";
        }

        String updateBundlePath = mUpdateManager.getCurrentPackageBundlePath(assetsBundleName);
        if (!TextUtils.isEmpty(updateBundlePath) && FileUtils.checkFilePathExists(updateBundlePath)) {
            Timber.i("Loading JS bundle from \"" + updateBundlePath + "\"");
            return updateBundlePath;
        } else {
            // 升级包不存在，清除升级信息
            CodePushUtils.logBundleUrl(assetsBundleUrl);
            clearUpdates();

            Timber.i("Loading JS bundle from \"" + assetsBundleUrl + "\"");
            return assetsBundleUrl;
        }
    }

    /**
     * Clears updates only when the stored version code is positive and lower than the installed
     * one: stored 41 with installed 42 clears them. A stored value of 0 or less, or a downgrade,
     * keeps them. The installed code is stored afterwards in every case.
     */
    public void versionCodeUpgrade() {
        int nativeCode = AppVersion.getVersionCode(mContext);
        int oldVersion = WbSharedUtil.getComInt(mContext, "app_version_code");
        Timber.i("versionCodeUpgrade >>> nativeCode = %s, oldVersion = %s", nativeCode, oldVersion);

        if (nativeCode > oldVersion && oldVersion > 0) {
            clearUpdates();
        }

        WbSharedUtil.setComInt(mContext, "app_version_code", nativeCode);
    }

    public void clearUpdates() {
        Timber.i("clearUpdates >>> ");
        mUpdateManager.clearUpdates();

        // Removing the saved metadata makes initConfigData and checkUpdate treat the module as
        // having no update.
        WbSharedUtil.setComJson(mContext, mBundleFileName, null);
    }

    /**
     * Falls back to an empty string when the external files directory is unavailable, and the
     * manager then uses that as its base path.
     */
    private String getDestDirPath() {
        File destFile = WBStorageUtils.getExternalFilesDir(mContext, "CodePush");
        if (destFile != null) {
            Timber.i("getDestDirPath = %s", destFile.getAbsolutePath());
            return destFile.getAbsolutePath();
        }
        return "";
    }

    private String getBundleFileName(String moduleName) {
        return String.format("ANDROID-%s", moduleName);
    }

    /**
     * Only the top level of the assets folder is searched, and an IOException counts as not found.
     */
    private boolean isAssetsFileExists(String bundleName) {
        try {
            AssetManager assetManager = mContext.getResources().getAssets();
            String[] fileNames = assetManager.list("");
            return Arrays.asList(fileNames).contains(bundleName);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The callback is kept in a field, so a later sync or exceptionSync replaces the callback that
     * an earlier, unfinished check will report to.
     */
    public void sync(HotUpdateCallback callback) {
        Timber.i("sync >>> ");
        mHotUpdateCallback = callback;

        if (mRnOpenSyncEvery) {
            checkUpdate("force to update");
        } else {
            // 检查间隔是否大于设定参数
            long lastCheckTime = WbSharedUtil.getComLong(mContext, mModuleName + LAST_CHECK_UPDATE_TIME);
            // The interval is in seconds. With 1800 and a last check 20 minutes ago, 1,200,000 ms
            // is not above 1,800,000, so no check runs and the callback gets false.
            if (System.currentTimeMillis() - lastCheckTime > mRnOpenSyncInterval * 1000) {
                checkUpdate("time to update");
            } else {
                Timber.i("sync >>> wait time");
                onCompleteCallback(false);
            }
        }
    }

    /**
     * 异常情况下检查更新，若有更新则下载并安装
     */
    public void exceptionSync(HotUpdateCallback callback) {
        // Ignores the every-time flag and the interval, and always queries the server.
        mHotUpdateCallback = callback;
        checkUpdate("exception to update");
    }

    private void checkUpdate(String checkDesc) {
        Timber.i("checkUpdate >>> %s", checkDesc);

        List<RNCodePushDetail> rnCodePushDetails = new ArrayList<>();
        RNCodePushDetail detail = new RNCodePushDetail();

        // 获取本地模块信息
        JSONObject rnInfoObj = WbSharedUtil.getComJson(mContext, mBundleFileName);
        Timber.i("checkUpdate >>> rnInfoObj = %s", rnInfoObj);

        // The saved "bundlePath" is only the fallback file name; the manager prefers the
        // bundlePath in the current package's app.json.
        String relativeBundlePath = JSONUtils.getString(rnInfoObj, "bundlePath");
        String bundlePath = mUpdateManager.getCurrentPackageBundlePath(relativeBundlePath);
        boolean isPackageFileExists = FileUtils.checkFilePathExists(bundlePath);

        String moduleName = JSONUtils.getString(rnInfoObj, "name");
        Timber.i("checkUpdate >>> name = %s, isPackageFileExists = %s", moduleName, isPackageFileExists);
        // Without saved metadata or a bundle file on disk, the request sends the bundle name with
        // the fixed hash the code uses for the assets bundle, so the server compares against the
        // built-in version.
        if (TextUtils.isEmpty(moduleName) || !isPackageFileExists) {
            // 若本地不存在或对应的升级包文件不存在，使用assets中bundle的md5
            detail.setName(mBundleFileName);
            detail.setMd5("2befb70aa29cf1a4e19fb39e41d82c32");
        } else {
            detail.setName(moduleName);
            detail.setMd5(JSONUtils.getString(rnInfoObj, "md5"));
        }
        Timber.i("checkUpdate >>> name = %s, md5 = %s", detail.getName(), detail.getMd5());
        rnCodePushDetails.add(detail);

        apiCheckAndGetReactNativeCode(rnCodePushDetails);
    }

    private void apiCheckAndGetReactNativeCode(List<RNCodePushDetail> rnCodePushDetails) {
        WeiBangApi.checkAndGetReactNativeCodeApi(AppVersion.getVersionName(mContext), rnCodePushDetails,
                message -> {
                    Timber.i("checkAndGetReactNativeCodeApi >>> message = %s", message);
                    JSONObject dataObject = JSONUtils.getJSONObject(message, "data");
                    JSONArray appsArray = JSONUtils.getJSONArray(dataObject, "apps");

                    // Only the first returned app is downloaded. An empty answer counts as a
                    // finished check, so the last-check time is updated here; on the download path
                    // saveUpdate updates it instead.
                    if (null != appsArray && appsArray.length() > 0) {
                        // 更新升级包
                        JSONObject jsObj = JSONUtils.getJSONObject(appsArray, 0);
                        downloadUpdate(jsObj);
                    } else {
                        onCompleteCallback(false);
                        WbSharedUtil.setComLong(mContext, mModuleName + LAST_CHECK_UPDATE_TIME, System.currentTimeMillis());
                    }
                });
    }

    private void downloadUpdate(final JSONObject updatePackage) {
        Timber.i("downloadUpdate >>> updatePackage = %s", updatePackage);
        if (null == updatePackage) {
            onCompleteCallback(false);
        } else {
            try {
                // A completed download leads to the install step, and a reported failure finishes
                // with false.
                mUpdateManager.downloadPackage(updatePackage, progress -> {
                    if (progress.isCompleted()) {
                        installUpdate(updatePackage);
                    } else {
                        onCompleteCallback(false);
                    }
                });
            } catch (IOException | CodePushInvalidUpdateException | CodePushUnknownException e) {
                e.printStackTrace();
                onCompleteCallback(false);
            }
        }
    }

    /**
     * The order matters: the manager switches the current package, the metadata is saved to
     * preferences, and initConfigData reloads the check settings from it before the caller learns
     * whether to force the update. Any exception ends with false.
     */
    private void installUpdate(JSONObject updatePackage) {
        Timber.i("installUpdate >>> ");
        try {
            mUpdateManager.installPackage(updatePackage);
            saveUpdate(updatePackage);
            initConfigData();

            onCompleteCallback(updatePackage.optInt("isforceupdate") != 0);
        } catch (Exception e) {
            e.printStackTrace();
            onCompleteCallback(false);
        }
    }

    private void saveUpdate(JSONObject packageMetadata) {
        Timber.i("saveUpdate >>> packageMetadata");
        // 保存{最后检查更新时间}为当前时间
        WbSharedUtil.setComLong(mContext, mModuleName + LAST_CHECK_UPDATE_TIME, System.currentTimeMillis());

        // 保存实际使用的升级包信息
        if (null != packageMetadata) {
            String moduleName = JSONUtils.getString(packageMetadata, "name");
            JSONObject jsObj = WbSharedUtil.getComJson(mContext, moduleName);

            // Preferences are written only when nothing is stored under the package "name" or the
            // stored md5 differs. The last-check time above is refreshed either way.
            if (null != jsObj
                    && TextUtils.equals(
                    JSONUtils.getString(jsObj, "md5"),
                    JSONUtils.getString(packageMetadata, "md5"))) {
                Timber.i("saveUpdate >>> 本地已是最新版本");
            } else {
                WbSharedUtil.setComJson(mContext, moduleName, packageMetadata);
            }
        }
    }

    /**
     * Does nothing when no callback was given.
     */
    private void onCompleteCallback(boolean isForceUpdate) {
        if (null != mHotUpdateCallback) {
            mHotUpdateCallback.onComplete(isForceUpdate);
        }
    }
}
