/*
 * Runs RNHotUpdate end to end under Robolectric against a local UpdateServer that serves zips from
 * a temporary folder. WeiBangApi is pointed at that server through the system property. Each test
 * writes ANDROID-app.zip, runs sync or exceptionSync through a future that waits for the callback,
 * then checks the returned flag and the content of the bundle file now chosen. The server and the
 * property are reset after every test, so a later test never reaches an earlier test's port.
 */
package com.calnovan.codepush.hotupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.calnovan.MainActivity;
import com.calnovan.api.WeiBangApi;
import com.calnovan.common.shareprefs.WbSharedUtil;
import com.calnovan.server.UpdateServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RNHotUpdateTest {
    /**
     * The path expected from getJSBundleFile for module app when no downloaded bundle is in use.
     */
    private static final String ASSET_BUNDLE = "assets://index.ANDROID-app.bundle";

    @Rule
    public TemporaryFolder zips = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
        // The property is cleared even when a test set it without starting a server, as the
        // server-down test does.
        System.clearProperty(WeiBangApi.API_URL_KEY);
    }

    private void startServer(int checkEveryLoad, long checkSeconds) throws Exception {
        server = UpdateServer.start(zips.getRoot(), 0, 1, checkEveryLoad, checkSeconds);
        // The port is read from the running server, so the address matches whatever port it
        // actually bound.
        System.setProperty(WeiBangApi.API_URL_KEY, "http://localhost:" + server.getAddress().getPort());
    }

    private void zip(String entryName, String content) throws Exception {
        // Always writes the same ANDROID-app.zip with a single entry, replacing the previous zip
        // so a test can offer new content mid-run.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(zips.getRoot(), "ANDROID-app.zip")))) {
            out.putNextEntry(new ZipEntry(entryName));
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static boolean await(Consumer<HotUpdateCallback> sync) throws Exception {
        CompletableFuture<Boolean> result = new CompletableFuture<>();
        // The callback completes the future, which turns the asynchronous sync into a value the
        // test can wait on.
        sync.accept(result::complete);
        // Waits at most 10 seconds. A sync whose callback never arrives fails the test with
        // TimeoutException.
        return result.get(10, TimeUnit.SECONDS);
    }

    private static String bundle(RNHotUpdate hotUpdate) throws Exception {
        return new String(Files.readAllBytes(new File(hotUpdate.getJSBundleFile()).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void getJSBundleFileFallsBackToShippedAsset() {
        // A fresh instance with nothing downloaded reports the shipped asset for app.
        assertEquals(ASSET_BUNDLE, new RNHotUpdate(context, "app").getJSBundleFile());
        // Any other module name gets an empty string rather than an asset path.
        assertEquals("", new RNHotUpdate(context, "other").getJSBundleFile());
    }

    @Test
    public void syncInstallsOfferedUpdateFoundInSubFolder() throws Exception {
        // The bundle sits in a subfolder, so installing it depends on searching the unzipped tree.
        zip("android/index.ANDROID-app.bundle", "v1");
        startServer(1, 0);
        RNHotUpdate hotUpdate = new RNHotUpdate(context, "app");
        // The first sync reports true and installs the offered zip.
        assertTrue(await(hotUpdate::sync));
        assertTrue(hotUpdate.getJSBundleFile().endsWith("/android/index.ANDROID-app.bundle"));
        assertEquals("v1", bundle(hotUpdate));
        // A second sync against the same zip reports false and keeps v1.
        assertFalse(await(hotUpdate::sync));
        assertEquals("v1", bundle(hotUpdate));
    }

    @Test
    public void syncWaitsForIntervalButExceptionSyncAlwaysAsks() throws Exception {
        zip("index.ANDROID-app.bundle", "v1");
        // Uses checkEveryLoad 0 and a 3600-second interval, so a later sync within the hour is
        // expected not to pick up new content.
        startServer(0, 3600);
        RNHotUpdate hotUpdate = new RNHotUpdate(context, "app");
        assertTrue(await(hotUpdate::sync));
        zip("index.ANDROID-app.bundle", "v2");
        // Even a new instance reports false and leaves v1 in place, although the zip now holds v2.
        assertFalse(await(new RNHotUpdate(context, "app")::sync));
        assertEquals("v1", bundle(hotUpdate));
        // exceptionSync asks regardless of the interval, so it installs v2 at once.
        assertTrue(await(hotUpdate::exceptionSync));
        assertEquals("v2", bundle(hotUpdate));
    }

    @Test
    public void clearUpdatesAndVersionCodeUpgradeDropInstalledUpdate() throws Exception {
        zip("index.ANDROID-app.bundle", "v1");
        startServer(1, 0);
        RNHotUpdate hotUpdate = new RNHotUpdate(context, "app");
        assertTrue(await(hotUpdate::sync));
        // clearUpdates drops the downloaded bundle immediately, so the asset path comes back.
        hotUpdate.clearUpdates();
        assertEquals(ASSET_BUNDLE, hotUpdate.getJSBundleFile());

        // With the update cleared, the same zip counts as new again.
        assertTrue(await(hotUpdate::sync));
        // A new instance picks up the bundle that is already installed.
        assertEquals("v1", bundle(new RNHotUpdate(context, "app")));
        // Storing version code 1 under app_version_code makes the next instance drop the installed
        // update, as happens after an app upgrade.
        WbSharedUtil.setComInt(context, "app_version_code", 1);
        assertEquals(ASSET_BUNDLE, new RNHotUpdate(context, "app").getJSBundleFile());
    }

    @Test
    public void serverDownFailedDownloadOrZipWithoutBundleInstallNothing() throws Exception {
        RNHotUpdate hotUpdate = new RNHotUpdate(context, "app");
        // Nothing listens on port 1, so the request fails and sync reports false.
        System.setProperty(WeiBangApi.API_URL_KEY, "http://localhost:1");
        assertFalse(await(hotUpdate::sync));
        // The entry name is not index.ANDROID-app.bundle, so the zip holds no bundle to install.
        zip("index.android.bundle", "v1");
        startServer(1, 0);
        assertFalse(await(hotUpdate::sync));
        assertEquals(ASSET_BUNDLE, hotUpdate.getJSBundleFile());
        try (RandomAccessFile truncated = new RandomAccessFile(new File(zips.getRoot(), "ANDROID-app.zip"), "rw")) {
            // Cuts the archive to 40 bytes, so it can no longer be extracted as a whole.
            truncated.setLength(40);
        }
        assertFalse(await(hotUpdate::sync));

        // Replaces the check endpoint with one that offers a forced update whose zip, none.zip,
        // was never written.
        server.removeContext("/checkAndGetReactNativeCode");
        server.createContext("/checkAndGetReactNativeCode", exchange -> {
            String zipUrl = "http://localhost:" + server.getAddress().getPort() + "/zips/none.zip";
            // org.json accepts single-quoted strings, so this reply still parses.
            byte[] answer = ("{'data':{'apps':[{'name':'ANDROID-app','md5':'1','isforceupdate':1,'gzip':'" + zipUrl + "'}]}}").getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        // A forced update still reports false when its download fails, and the asset stays in use.
        assertFalse(await(hotUpdate::sync));
        assertEquals(ASSET_BUNDLE, hotUpdate.getJSBundleFile());
    }

    /** The app's start; run alone with -Dcalnovan.api=... it uses the server running there. */
    @Test
    public void mainActivitySyncsAndLogsBundle() throws Exception {
        // A local server is started only when no address was given on the command line.
        if (System.getProperty(WeiBangApi.API_URL_KEY) == null) {
            zip("index.ANDROID-app.bundle", "v1");
            startServer(1, 0);
        }
        Robolectric.buildActivity(MainActivity.class).setup();
        // Polls the captured logs for up to 10 seconds, 100 waits of 100 ms each, until the sync
        // log line appears.
        for (int i = 0; i < 100 && ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("bundle = ")); i++) {
            Thread.sleep(100);
        }
        // Either the asset path or a downloaded path passes, as long as it ends in
        // index.ANDROID-app.bundle.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.matches("sync >>> .*bundle = .*index.ANDROID-app.bundle")));
    }
}
