package com.ralsatec.global.utils;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * The app's external cache dir when it is usable, otherwise the internal cache dir.
     */
    public static File getCacheDirectory(Context context) {
        File dir = null;
        try {
            dir = context.getExternalCacheDir();
        } catch (Exception ignored) {
        }
        // The external cache is null when storage is not mounted; a dir that cannot be created
        // also falls back to the internal cache.
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            dir = context.getCacheDir();
        }
        return dir;
    }
}
