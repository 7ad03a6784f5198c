/*
 * File helpers for update folders: existence checks, recursive deletion that ignores failures,
 * recursive copying of a folder's contents, and extracting a zip archive into a folder. Deletion
 * works bottom-up because a folder can only be removed once it is empty.
 */
package com.calnovan.codepush;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
    public static boolean fileAtPathExists(String filePath) {
        return filePath != null && new File(filePath).exists();
    }

    public static void deleteDirectoryAtPath(String directoryPath) {
        deleteFileOrFolderSilently(new File(directoryPath));
    }

    public static void deleteFileAtPathSilently(String path) {
        deleteFileOrFolderSilently(new File(path));
    }

    public static void deleteFileOrFolderSilently(File file) {
        // This is null for a plain file or a missing path, so the same method deletes both single
        // files and whole folder trees.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFileOrFolderSilently(child);
            }
        }
        // The result of delete is ignored, so anything that cannot be removed stays without
        // notice.
        file.delete();
    }

    public static void copyDirectoryContents(String sourceDirectoryPath, String destinationDirectoryPath) throws IOException {
        File destinationDir = new File(destinationDirectoryPath);
        destinationDir.mkdirs();
        // The source must be an existing folder. Otherwise listFiles gives null and this loop
        // throws NullPointerException.
        for (File source : new File(sourceDirectoryPath).listFiles()) {
            File destination = new File(destinationDir, source.getName());
            if (source.isDirectory()) {
                copyDirectoryContents(source.getPath(), destination.getPath());
            } else {
                // Files already in the destination are overwritten, while files that exist only
                // there are kept.
                Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    public static void unzipFile(File zipFile, String destination) throws IOException {
        try (ZipInputStream zipStream = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            while ((entry = zipStream.getNextEntry()) != null) {
                // Entry names are resolved under destination as written, so android/x.bundle lands
                // in destination/android/x.bundle.
                File file = new File(destination, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Parent folders are created here because an archive may list a file without
                    // an earlier directory entry for it.
                    file.getParentFile().mkdirs();
                    // Reading from a ZipInputStream stops at the end of the current entry, so the
                    // next getNextEntry moves on to the following entry.
                    Files.copy(zipStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
