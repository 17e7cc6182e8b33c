/*
 * A persistent store of strings under names: one directory per store (<cacheDir>/<name>), one
 * file per key. It keeps whole manifests across restarts.
 */
package com.example.lib_bridging_gift.utils.cache;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Instances are shared per directory path, so every caller using one name locks the same object,
 * and each file access goes through that instance's synchronized methods.
 */
public class ACache {
    /**
     * Keyed by the directory's path; entries are added and never removed.
     */
    private static final Map<String, ACache> mInstances = new HashMap<>();
    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        // mkdirs also creates any missing parent directories and leaves an existing directory as
        // it is.
        mDir.mkdirs();
    }

    /**
     * Synchronized so that two threads asking for the same name at once get one instance.
     */
    public static synchronized ACache get(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        ACache cache = mInstances.get(dir.getPath());
        if (cache == null) {
            cache = new ACache(dir);
            mInstances.put(dir.getPath(), cache);
        }
        return cache;
    }

    private File file(String key) {
        // The file name is the key's hashCode in decimal; for example, the key "a" is stored in
        // the file "97".
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    public synchronized void put(String key, String value) {
        // FileOutputStream truncates an existing file, so put replaces the whole value; an
        // IOException is only printed and the caller is not told.
        try (OutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            // A missing file gives null, just as a read failure does below.
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized boolean remove(String key) {
        // Returns false when there was no file for the key to delete.
        return file(key).delete();
    }
}
