/*
 * Returns the app's external files folder for a type; Android gives null when that storage is
 * unavailable.
 */
package com.calnovan.common.utils;

import android.content.Context;

import java.io.File;

public class WBStorageUtils {
    public static File getExternalFilesDir(Context context, String type) {
        return context.getExternalFilesDir(type);
    }
}
