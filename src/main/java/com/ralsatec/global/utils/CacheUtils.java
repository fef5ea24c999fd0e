package com.ralsatec.global.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable values kept in files under the app's files dir ("hg_cache"), one file per key.
 */
public class CacheUtils {

    /**
     * One static lock for all instances, because get() builds a new instance on every call; all
     * cache file access is serialized.
     */
    private static final Object LOCK = new Object();
    private final File dir;

    private CacheUtils(File dir) {
        this.dir = dir;
    }

    public static CacheUtils get(Context context) {
        File dir = new File(context.getApplicationContext().getFilesDir(), "hg_cache");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new CacheUtils(dir);
    }

    private File file(String key) {
        // The file name is the MD5 hex of the key, so any key string gives a valid file name.
        return new File(dir, MD5Utils.hexdigest(key));
    }

    /**
     * The value must be Serializable (for a list, also its elements). A null value removes the
     * key. Written to a temporary file first, so a failed write keeps the old value.
     */
    public void put(String key, Object value) {
        synchronized (LOCK) {
            File target = file(key);
            if (value == null) {
                target.delete();
                return;
            }
            File tmp = new File(dir, target.getName() + ".tmp");
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
                // A value that is not Serializable throws here, and so does a non-serializable
                // element; either way the temp file is dropped and the old value stays.
                out.writeObject((Serializable) value);
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
                tmp.delete();
                return;
            }
            // When renaming over an existing file fails, the old file is deleted and the rename
            // tried once more.
            if (!tmp.renameTo(target)) {
                target.delete();
                tmp.renameTo(target);
            }
        }
    }

    /**
     * Null when the key is absent or its file cannot be read.
     */
    public Object getAsObject(String key) {
        synchronized (LOCK) {
            File target = file(key);
            if (!target.exists()) {
                return null;
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(target))) {
                // The stored object comes back with whatever type was written, so callers must
                // check it.
                return in.readObject();
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
                return null;
            }
        }
    }
}
