/*
 * Checks that a path is neither null nor empty and that it names an existing file or folder.
 */
package com.calnovan.utils;

import android.text.TextUtils;

import java.io.File;

public class FileUtils {
    public static boolean checkFilePathExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
