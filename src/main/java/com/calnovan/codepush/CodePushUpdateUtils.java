/*
 * Searches a folder tree depth-first for a file with the given name and returns that file's path
 * relative to the starting folder.
 */
package com.calnovan.codepush;

import java.io.File;

public class CodePushUpdateUtils {
    /** The bundle's path relative to folderPath, or null where none. */
    public static String findJSBundleInUpdateContents(String folderPath, String expectedFileName) {
        File[] files = new File(folderPath).listFiles();
        if (files == null) {
            return null;
        }
        // listFiles gives no set order, so when two files match, whichever is met first wins. A
        // match inside an earlier subfolder can beat a file further down this folder.
        for (File file : files) {
            if (file.isDirectory()) {
                String path = findJSBundleInUpdateContents(file.getPath(), expectedFileName);
                if (path != null) {
                    // The subfolder name is prefixed while the recursion unwinds, so
                    // root/android/x.bundle yields android/x.bundle.
                    return CodePushUtils.appendPathComponent(file.getName(), path);
                }
            } else if (file.getName().equals(expectedFileName)) {
                return file.getName();
            }
        }
        return null;
    }
}
