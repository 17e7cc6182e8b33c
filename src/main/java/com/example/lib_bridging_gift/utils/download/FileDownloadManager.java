/*
 * Downloads resource files into the named disk caches (DiskLruCacheManager) off the calling
 * thread. Ordinary downloads wait their turn in one queue; high-priority ones (frames needed now)
 * start at once. A file already cached is skipped unless the caller forces a new fetch, and a url
 * already being fetched into a cache is not fetched twice.
 */
package com.example.lib_bridging_gift.utils.download;

import com.example.lib_bridging_gift.utils.cache.DiskLruCacheManager;
import com.example.lib_bridging_gift.utils.thread.ThreadToolKit;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public enum FileDownloadManager {
    INSTANCE;

    private final Set<String> mDownloading = ConcurrentHashMap.newKeySet();

    public void downloadFile(String url, String cacheName, boolean force) {
        if (shouldDownload(url, cacheName, force)) {
            ThreadToolKit.postIntoSinglePool(() -> download(url, cacheName));
        }
    }

    public void downloadFileHighPriority(String url, String cacheName, boolean force) {
        if (shouldDownload(url, cacheName, force)) {
            ThreadToolKit.postIntoWorkerPool(() -> download(url, cacheName));
        }
    }

    public void deleteFile(String url, String cacheName) {
        DiskLruCacheManager.aCache.deleteCacheByUrl(cacheName, url);
    }

    private boolean shouldDownload(String url, String cacheName, boolean force) {
        if (!force && DiskLruCacheManager.aCache.getLengthFromCacheByUrl(cacheName, url) > 0) {
            return false;
        }
        return mDownloading.add(cacheName + url);
    }

    private void download(String url, String cacheName) {
        try {
            DiskLruCacheManager.aCache.downloadUrlResourceToCache(cacheName, url);
        } finally {
            mDownloading.remove(cacheName + url);
        }
    }
}
