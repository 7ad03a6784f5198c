package com.calnovan;

import android.app.Activity;
import android.os.Bundle;

import com.calnovan.codepush.hotupdate.RNHotUpdate;

import timber.log.Timber;

/**
 * The app's start: brings the "app" module's JS bundle up to date and logs the bundle to load.
 */
public class MainActivity extends Activity {
    static {
        Timber.plant(new Timber.DebugTree());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RNHotUpdate hotUpdate = new RNHotUpdate(this, "app");
        hotUpdate.sync(isForceUpdate -> Timber.i("sync >>> isForceUpdate = %s, bundle = %s", isForceUpdate, hotUpdate.getJSBundleFile()));
    }
}
