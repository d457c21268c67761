package com.torreren.volunteer.utils;

import java.io.File;

/**
 * Removes local files the app made (captured photos, recorded videos, compressed copies).
 */
public class DataCleanManager {

    /**
     * Deletes the file at filePath, or the folder at filePath with everything in it. A missing
     * path or an empty string does nothing.
     */
    public static void deleteFolderFile(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return;
        }
        delete(new File(filePath));
    }

    private static void delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        if (file.exists()) {
            file.delete();
        }
    }
}
