/*
 * Keeps one cached manifest of type T together with the files it points to. The raw manifest
 * string and its integer version live in a key-value cache reached through mHelper, under the keys
 * mCacheManifestFile and mCacheManifestVersionFile. A parsed copy is held in mQuickData and built
 * lazily by the subclass's transformData. Version, manifest and parsed-copy access share the lock
 * object, and runInLock lets callers group several of these steps under that same lock. Resource
 * URLs are fetched into the disk LRU cache of type mDiskLruType, either queued through
 * FileDownloadManager or downloaded on the calling thread, and per-type success sets remember
 * which ids already passed verification.
 */
package com.example.lib_bridging_gift;

import android.text.TextUtils;
import android.util.SparseArray;

import com.example.lib_bridging_gift.utils.cache.DiskLruCacheManager;
import com.example.lib_bridging_gift.utils.download.FileDownloadManager;
import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.toolkit.ApkResourceManager;
import com.example.lib_bridging_gift.utils.toolkit.ToolKit;
import com.example.lib_bridging_gift.utils.toolkit.action.ActionFilter;

import java.io.File;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

public abstract class EffectsManifestHolder<T> {

    private static final String TAG = "EffectsManifestHolder";

    /**
     * Maps a manifest version to the set of ids that passed verification; it is filled by
     * recordSuccessItem and emptied only by cleanVerifySuccess.
     */
    private SparseArray<Set<String>> mVerifySuccessMap = new SparseArray<Set<String>>();

    protected Object lock = new Object();

    /**
     * Parsed manifest; null means not yet parsed or cleared, which makes getManifestData parse the
     * stored string again.
     */
    protected T mQuickData;

    protected String mCacheManifestFile;

    protected String mCacheManifestVersionFile;

    protected ManifestManagerHelper mHelper;

    protected String mDiskLruType;

    public EffectsManifestHolder(ManifestManagerHelper helper, String cacheManifestFile, String cacheManifestVersionFile, String diskLruType) {
        mHelper = helper;
        mCacheManifestFile = cacheManifestFile;
        mCacheManifestVersionFile = cacheManifestVersionFile;
        mDiskLruType = diskLruType;
    }

    /**
     * True only when itemId was recorded for this exact manifest version; an id recorded under
     * another version does not count.
     */
    protected boolean checkSuccessItem(int version, String itemId) {
        Set<String> set = mVerifySuccessMap.get(version);
        if(set != null && set.contains(itemId)) {
            return true;
        }
        return false;
    }

    /**
     * Creates the set for a version on first use; recording the same id twice keeps a single entry.
     */
    protected void recordSuccessItem(int version, String itemId) {
        Set<String> set = mVerifySuccessMap.get(version);
        if(set == null) {
            set = new HashSet<>();
            mVerifySuccessMap.put(version, set);
        }
        set.add(itemId);
    }

    protected abstract void deleteAll();

    protected abstract T transformData(String manifestData);

    /**
     * Stored as a decimal string; getVersion reads it back, giving 0 when it is absent or cannot
     * be parsed.
     */
    public void putVersion(int version) {
        synchronized (lock) {
            mHelper.putVersionIntoCache(mCacheManifestVersionFile, version);
        }
    }

    public void putManifest(String manifestData) {
        synchronized (lock) {
            mHelper.putString(mCacheManifestFile, manifestData);
        }
    }

    public int getVersion() {
        synchronized (lock) {
            return mHelper.getVersionFromCache(mCacheManifestVersionFile);
        }
    }

    /**
     * Replaces only the parsed copy and leaves the stored manifest string as it is, so
     * clearQuickData followed by getManifestData brings back the parse of the stored string.
     */
    public void updateManifest(T data) {
        synchronized (lock) {
            mQuickData = data;
        }
    }

    public String getManifestDataString() {
        return mHelper.getAsString(mCacheManifestFile);
    }

    /**
     * Parses lazily: if transformData throws, the trace is printed, null is returned and the next
     * call tries again; a null result from transformData is likewise retried on the next call.
     */
    public T getManifestData() {
        synchronized (lock) {
            if (mQuickData == null) {
                try {
                    mQuickData = transformData(getManifestDataString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return mQuickData;
        }
    }

    public void clearQuickData() {
        synchronized (lock) {
            mQuickData = null;
        }
    }

    public abstract void downloadManifestResource(T data, boolean force);

    public abstract Set<String> verifyManifest(T data);

    public abstract void saveManifest(T data);

    /**
     * Hands the url to downloadUrlIntoCache, where an empty url does nothing and force goes to
     * FileDownloadManager unchanged.
     */
    public void downloadAndSaveIfNeed(String id, String url, boolean force) {
        downloadUrlIntoCache(url, force);
    }

    public void downloadAndSaveIfNeedForGif(String id, String url, boolean force) {
        downloadUrlIntoCache(url, force);
    }

    public void downloadAndSaveIfNeedForVap(String id, String url, boolean force) {
        downloadUrlIntoCache(url, force);
    }

    /**
     * The filter is asked with the id, not the url: a true answer skips the download, and a null
     * filter means the download is always queued.
     */
    public void downloadAndSaveIfNeed(String id, String url, boolean force, ActionFilter<String> filter) {
        if(TextUtils.isEmpty(url)) {
            return;
        }
        if(filter != null) {
            if(filter.filter(id)) {
                return;
            }
            downloadUrlIntoCache(url, force);
        }
        else {
            downloadUrlIntoCache(url, force);
        }
    }

    public void downloadAndSaveIfNeedBySerial(String id, String url, boolean force) {
        // The default filter skips the download whenever the mipmap/drawable lookup for id returns
        // a nonzero value.
        downloadAndSaveIfNeedBySerial(id, url, force, value -> {
            if(ApkResourceManager.GetApkResourceFromMipMapAndDrawable(id) != 0) {
                return true;
            }
            else {
                return false;
            }
        });
    }

    public void downloadAndSaveIfNeedBySerial(String id, String url, boolean force, ActionFilter<String> filter) {
        if(TextUtils.isEmpty(url)) {
            return;
        }
        if(filter != null) {
            if(filter.filter(id)) {
                return;
            }
            downloadUrlIntoCacheBySerial(url, force);
        }
        else {
            downloadUrlIntoCacheBySerial(url, force);
        }
    }

    /**
     * Unlike downloadUrlIntoCache, this downloads on the calling thread through
     * DiskLruCacheManager and only logs the outcome. Without force, a url whose cached file length
     * is above zero is skipped; with force it is fetched again.
     */
    public void downloadUrlIntoCacheBySerial(String url, boolean force) {
        if(TextUtils.isEmpty(url)) {
            return;
        }
        if(force == false) {
            if(findFileByUrl(url)) {
                PLog.debug(TAG, "this [" + url + "] resource has been download");
                return;
            }
        }
        if(DiskLruCacheManager.aCache.downloadUrlResourceToCache(mDiskLruType, url)) {
            PLog.debug(TAG, "this [" + url + "] download success!");
        }
        else {
            PLog.debug(TAG, "this [" + url + "] download failed!");
        }
    }

    public void deleteCacheByUrl(String url) {
        if(TextUtils.isEmpty(url)) {
            return;
        }
        // Removes the cached file for this url from this holder's cache type only.
        FileDownloadManager.INSTANCE.deleteFile(url, mDiskLruType);
    }

    /**
     * 下载url文件并缓存到磁盘缓存
     * @param url 下载路径
     */
    public void downloadUrlIntoCache(String url, boolean force) {
        if(TextUtils.isEmpty(url)) {
            return;
        }
        FileDownloadManager.INSTANCE.downloadFile(url, mDiskLruType, force);
    }

    /**
     * 判断url对应的文件是否已在磁盘缓存中
     * @param url 目标url
     * @return 缓存文件长度大于0则true，否则false
     */
    public boolean findFileByUrl(String url) {
        // A zero-length entry counts as absent, the same as no entry at all.
        return DiskLruCacheManager.aCache.getLengthFromCacheByUrl(mDiskLruType, url) > 0;
    }

    /**
     * Same result as findFileByUrl, except that a null or empty url gives false before the cache
     * is asked.
     */
    public boolean verifyUrlData(String url) {
        if(TextUtils.isEmpty(url)) {
            return false;
        }
        boolean ok = false;
        if(findFileByUrl(url)) {
            ok = true;
        }
        return ok;
    }

    public void removeVersion() {
        synchronized (lock) {
            mHelper.remove(mCacheManifestVersionFile);
        }
    }

    public void removeManifest() {
        synchronized (lock) {
            mHelper.remove(mCacheManifestFile);
        }
    }

    /**
     * Lets a caller run several locked steps, such as removeVersion then removeManifest, with no
     * other locked method running in between. A null runnable does nothing, and the log line runs
     * after the lock is released.
     */
    public void runInLock(Runnable runnable) {
        synchronized (lock) {
            if(runnable != null) {
                runnable.run();
            }
        }
        PLog.debug(TAG, "runInLock: finish runInLock");
    }

    public String getUrlFileCacheName(String url) {
        // The name is the url's hash key plus ".0"; a hash key "abc" gives "abc.0".
        String name = ToolKit.GetHashKey(url) + ".0";
        return name;
    }

    public String getCacheFileDir(String url) {
        // Joins the cache directory of mDiskLruType with getUrlFileCacheName, so the result is a
        // file path such as dir/abc.0.
        String dirPath = DiskLruCacheManager.aCache.getCacheDirPath(mDiskLruType);
        String filePath = dirPath + File.separator + getUrlFileCacheName(url);
        return filePath;
    }

    public InputStream getInputStream(String url) {
        return DiskLruCacheManager.aCache.getInputStreamFromCacheByUrl(mDiskLruType, url);
    }

    /**
     * Clears every type at once, so checkSuccessItem returns false for all ids until
     * recordSuccessItem runs again.
     */
    public void cleanVerifySuccess() {
        mVerifySuccessMap.clear();
    }

    /**
     * 以高优先级下载url文件并缓存到磁盘缓存
     * @param url 下载路径
     */
    public void downloadUrlIntoHighCache(String url, boolean force) {
        // Same as downloadUrlIntoCache, but queued at high priority in FileDownloadManager.
        if(TextUtils.isEmpty(url)) {
            return;
        }
        FileDownloadManager.INSTANCE.downloadFileHighPriority(url, mDiskLruType, force);
    }
}
