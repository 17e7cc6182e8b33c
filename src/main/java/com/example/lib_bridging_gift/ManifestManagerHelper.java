/*
 * Wraps an ACache key-value store for manifest strings and integer versions, writing versions as
 * decimal strings and reading them back as ints. The createDiskLruCache methods do not touch that
 * store; they forward to the shared DiskLruCacheManager.aCache, so disk caches are set up through
 * the same helper.
 */
package com.example.lib_bridging_gift;

import android.content.Context;
import android.text.TextUtils;

import com.example.lib_bridging_gift.utils.cache.ACache;
import com.example.lib_bridging_gift.utils.cache.DiskLruCacheManager;

public class ManifestManagerHelper {

    private ACache mCache;

    public ManifestManagerHelper(ACache cache) {
        mCache = cache;
    }

    public void createDiskLruCache(Context context, String diskCacheSubDir) {
        DiskLruCacheManager.aCache.createDiskLruCache(context, diskCacheSubDir);
    }

    public void createDiskLruCache(Context context, String diskCacheSubDir, long maxSize) {
        DiskLruCacheManager.aCache.createDiskLruCache(context, diskCacheSubDir, maxSize);
    }

    /**
     * A missing, empty or unparsable value reads as 0: "12" gives 12, while "v2" gives 0.
     */
    public int getVersionFromCache(String versionKey) {
        final String oldVersionStr = mCache.getAsString(versionKey);
        if (TextUtils.isEmpty(oldVersionStr)) {
            return 0;
        }
        int oldVersion = 0;
        try {
            oldVersion = Integer.parseInt(oldVersionStr);
        } catch (Exception e) {
            oldVersion = 0;
        }
        return oldVersion;
    }

    public void putVersionIntoCache(String versionKey, int version) {
        mCache.put(versionKey, Integer.toString(version));
    }

    public void remove(String key) {
        mCache.remove(key);
    }

    public void putString(String key, String value) {
        mCache.put(key, value);
    }

    public String getAsString(String key) {
        return mCache.getAsString(key);
    }

}
