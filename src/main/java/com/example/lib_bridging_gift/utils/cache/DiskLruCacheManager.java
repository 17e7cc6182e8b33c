/*
 * Keeps a set of named DiskLruCache instances, each in its own directory under the app's internal
 * files dir, and fills them with files downloaded over HTTP. A cache must be opened with
 * createDiskLruCache before any other call for that name. Until then, lookups return 0 or null and
 * downloads return false. Every entry is stored and found under the key that getUrlHashKey derives
 * from its url, with one value per entry at index 0. A download streams straight into an entry
 * editor and is committed only when the whole body was copied, so get never returns a half-written
 * file.
 */
package com.example.lib_bridging_gift.utils.cache;

import android.content.Context;
import android.text.TextUtils;

import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.toolkit.ToolKit;
import com.example.lib_bridging_gift.utils.transport.TransportCompat;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 磁盘缓存机制
 * 需要下载文件的地方依赖此类来保证下载文件的磁盘缓存管理以及复用
 */
public enum DiskLruCacheManager {
    /**
     * The only constant, so every caller shares the same pair of maps below.
     */
    aCache;

    /**
     * sticker背景图相关缓存
     */
    public static final String RELATIONSHIP_RESOURCE = "RelationshipResource";
    /**
     * 亲密关系换装
     */
    public static final String RELATIONSHIP_RESOURCE_DRESSUP = "RelationshipResourceDressup";
    /**
     * PK相关缓存
     */
    public static final String BLOOD_RESOURCE_CACHE = "BloodResource";

    /**
     * Each name constant is both the map key for its cache and the directory name under the files
     * dir, so changing a value points that cache at a new, empty directory.
     */
    public static final String PET_SKIN_CACHE = "PetSkin";
    /**
     * 魔法坐榻相关缓存
     */
    public static final String CP_SEAT_CACHE = "CpSeat";

    /**
     * 聊天相关缓存
     */
    public static final String EMOTION_CACHE = "Emotion";

    public static final String NAME_DECOR_CACHE = "NameDecor";

    public static final String MSG_DECOR_CACHE = "MsgDecor";

    /**
     * 头像框特效缓存
     */
    public static final String HEAD_DECOR_CACHE = "HeadDecor";
    /**
     * 房间头像框装饰缓存
     */
    public static final String ROOM_HEAD_DECOR_CACHE = "RoomHeadDecor";

    public static final String CARD_DECOR_CACHE = "CardDecor";

    public static final String FM_DECOR_CACHE = "FmDecoration";

    public static final String WEALTH_DECOR_CACHE = "WealthDecor";
    /**
     * 宠物相关缓存
     */
    public static final String PET_CACHE = "Pet";
    public static final String VOICE_DECOR_CACHE = "VoiceDecoration";

    public static final String MIC_DECOR_CACHE = "MicDecor";

    public static final String FAMILY_DECOR_CACHE = "FamilyDecor";
    /**
     * 礼物特效相关缓存
     */
    public static final String GIFT_IMAGE_CACHE = "Gift";
    /**
     * 语音房间礼物特效缓存
     */
    public static final String GIFT_GIVING_SPECIAL_EFFECTS = "GIFT_GIVING_SPECIAL_EFFECTS";
    /**
     * 语音房间用户点赞特效
     */
    public static final String LIKE_EFFECTS = "LikeEffects";

    public static final String ROOM_DECORATE_CACHE = "ROOM_DECORATE_CACHE";

    public static final String PAGE_EFFECT = "PageEffect";
    /**
     * 语音房间用户标签特效
     */
    public static final String LABEL_EFFECTS = "LabelEffects";
    /**
     * 小视频闪屏特效装饰缓存
     */
    public static final String SHIMMER_DECORATE_CACHE = "SHIMMER_DECORATE_CACHE";
    /**
     * 房间欢迎特效缓存
     */
    public static final String ROOM_WELCOME_EFFECT_CACHE = "ROOM_WELCOME_EFFECT_CACHE";
    /**
     * 用户进房特效装饰缓存
     */
    public static final String ENTER_EFFECT_CACHE = "ENTER_EFFECT_CACHE";
    /**
     * 勋章进场特效装饰缓存
     */
    public static final String MEDAL_EFFECT_CACHE = "MEDAL_EFFECT_CACHE";
    /**
     * 生日蛋糕缓存
     */
    public static final String CAKE_CACHE = "Cake";
    /**
     * 红包皮肤资源缓存
     */
    public static final String RED_PACKET_COVER = "RedPacketCover";
    /**
     * 狼人杀资源装饰缓存
     */
    public static final String WERWEOLF_RESOURCE_CACHE = "WereWolfResource";
    /**
     * 狼人杀-led屏幕放映特效缓存
     */
    public static final String WEREWOLF_CACHE = "WereWolf";
    /**
     * 祝福卡缓存
     */
    public static final String BLESS_CARD_CACHE = "BLESS_CARD_CACHE";

    /**
     * Open caches keyed by cache name; a later createDiskLruCache for the same name replaces the
     * stored instance.
     */
    private final ConcurrentHashMap<String, DiskLruCache> mDiskLruCacheMap = new ConcurrentHashMap<>();
    /**
     * Directory path per cache name, filled as a side effect of getDiskCacheDir, so a name has an
     * entry once createDiskLruCache ran for it, even if opening then failed.
     */
    private final ConcurrentHashMap<String, String> mCacheDirMap = new ConcurrentHashMap<>();

    private static final String TAG = "DiskLruCacheManager";
    /**
     * Disk LruCache 默认最大占用空间（Long.MAX_VALUE byte）
     */
    private static final long MAX_CACHE_SIZE = Long.MAX_VALUE;

    /**
     * Long.MAX_VALUE as the limit means size-based eviction never removes entries from a cache
     * opened this way.
     */
    public void createDiskLruCache(Context context, String cacheName) {
        createDiskLruCache(context, cacheName, MAX_CACHE_SIZE);
    }

    /**
     * An empty name is ignored. If the first open throws, the journal file is deleted and open is
     * tried once more. If that also fails, the name stays absent from the map, so later calls for
     * it return 0, null or false.
     */
    public void createDiskLruCache(Context context, String cacheName, long maxSize) {
        if (TextUtils.isEmpty(cacheName))
            return;
        try {
            File file = getDiskCacheDir(context, cacheName);
            if (!file.exists()) {
                PLog.i(TAG, "mkdirs");
                file.mkdirs();
            }
            PLog.i(TAG, "DiskLruCache open:" + file);
            // The value count of 1 is why every read and write below uses value index 0.
            DiskLruCache diskLruCache = DiskLruCache.open(file, 1, 1, maxSize);
            mDiskLruCacheMap.put(cacheName, diskLruCache);
            PLog.i(TAG, "init [" + cacheName + "] Success !");
        } catch (Exception e) {
            PLog.i(TAG, "init [" + cacheName + "] Failed !" + e);
            try {
                File file = getDiskCacheDir(context, cacheName);
                if (!file.exists()) {
                    PLog.i(TAG, "mkdirs");
                    file.mkdirs();
                }
                //删除日志文件后重新打开缓存
                File journal = new File(file + File.separator + "journal");
                // With the journal gone, the second open does not read the journal that made the
                // first attempt fail.
                if (journal.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    journal.delete();
                }
                DiskLruCache diskLruCache = DiskLruCache.open(file, 1, 1, maxSize);
                mDiskLruCacheMap.put(cacheName, diskLruCache);
                PLog.i(TAG, "reinit [" + cacheName + "] Success !");
            } catch (Exception e1) {
                PLog.i(TAG, "reinit [" + cacheName + "] Failed !" + e1);
            }
        }
    }

    /**
     * 根据url检查缓存
     */
    public long getLengthFromCacheByUrl(String cacheName, String url) {
        // An empty url, an unopened cache, a missing entry and any exception all give 0, so 0
        // cannot tell an absent entry from an empty cached file.
        if (TextUtils.isEmpty(url))
            return 0;
        String key = getUrlHashKey(url);
        DiskLruCache diskLruCache = mDiskLruCacheMap.get(cacheName);
        try {
            if (diskLruCache != null) {
                DiskLruCache.Snapshot snapShot = diskLruCache.get(key);
                if (snapShot != null) {
                    // The length is read before the snapshot is closed, so this lookup leaves no
                    // cache file open.
                    long length = snapShot.getLength(0);
                    try {
                        snapShot.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    return length;
                }
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * 根据url返回缓存数据
     */
    public InputStream getInputStreamFromCacheByUrl(String cacheName, String url) {
        if (TextUtils.isEmpty(url))
            return null;
        String key = getUrlHashKey(url);
        DiskLruCache diskLruCache = mDiskLruCacheMap.get(cacheName);
        try {
            if (diskLruCache != null) {
                DiskLruCache.Snapshot snapShot = diskLruCache.get(key);
                if (snapShot != null) {
                    // The snapshot is not closed here; the caller owns the returned stream and
                    // must close it.
                    return snapShot.getInputStream(0);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据url删除缓存数据
     */
    public void deleteCacheByUrl(String cacheName, String url) {
        // There is no empty-url check here, unlike the two readers; removing a key that has no
        // entry changes nothing.
        String key = getUrlHashKey(url);
        DiskLruCache diskLruCache = mDiskLruCacheMap.get(cacheName);
        try {
            if (diskLruCache != null) {
                diskLruCache.remove(key);
                PLog.i(TAG, "deleteCacheByUrl " + url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载资源到Cache
     */
    public boolean downloadUrlResourceToCache(String cacheName, String url) {
        // Returns false only when the cache is not open or an exception escapes. A declined edit,
        // or a failed download that was aborted, still returns true, so true does not prove the
        // entry exists.
        String key = getUrlHashKey(url);
        DiskLruCache diskLruCache = mDiskLruCacheMap.get(cacheName);
        OutputStream outputStream = null;
        try {
            if (diskLruCache != null) {
                // edit returns null while another editor for the same key is open, and in that
                // case nothing is written for this call.
                DiskLruCache.Editor editor = diskLruCache.edit(key);
                if (editor != null) {
                    outputStream = editor.newOutputStream(0);
                    if (downloadUrlToStream(url, outputStream)) {
                        // commit makes the new file visible to get; abort discards the partial
                        // file.
                        editor.commit();
                        PLog.debug("DownloadManager", "finish " + url);
                    } else {
                        editor.abort();
                        PLog.e("DownloadManager", "not finish " + url);
                    }
                }
                // flush writes the pending journal records to disk, so the commit or abort is
                // recorded there.
                diskLruCache.flush();
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            PLog.e("DownloadManager", "Exception " + e);
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * 下载资源到Cache，成功后执行回调
     */
    public boolean downloadUrlResourceToCachePriority(String cacheName, String url, Runnable success) {
        // Same flow as downloadUrlResourceToCache, except that success runs on the calling thread
        // right after commit, so anything it starts can already read the entry; success is not run
        // when the download fails.
        String key = getUrlHashKey(url);
        DiskLruCache diskLruCache = mDiskLruCacheMap.get(cacheName);
        OutputStream outputStream = null;
        try {
            if (diskLruCache != null) {
                DiskLruCache.Editor editor = diskLruCache.edit(key);
                if (editor != null) {
                    outputStream = editor.newOutputStream(0);
                    if (downloadUrlToStream(url, outputStream)) {
                        editor.commit();
                        PLog.debug("DiskLruCacheManager", "downloadUrl " + url + " finish");
                        success.run();
                    } else {
                        editor.abort();
                    }
                }
                diskLruCache.flush();
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * @param urlString:下载地址
     * @param outputStream:输出流
     */
    private boolean downloadUrlToStream(String urlString, OutputStream outputStream) {
        // Returns true only for a 200 response read to the end of the stream. Any other status,
        // for example 206 or 304, returns false before anything is written to outputStream.
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            urlConnection = (HttpURLConnection) new URL(urlString).openConnection();
            TransportCompat.compatURLConnection(urlConnection);
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                PLog.e("DownloadManager", "downloadUrlToStream: " + urlString + " code:" + urlConnection.getResponseCode());
                return false;
            }
            in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
            out = new BufferedOutputStream(outputStream, 8 * 1024);
            int b;
            // Copies one byte per call, while the 8 KiB buffers on both sides keep the number of
            // underlying reads and writes low.
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            // The finally block runs before this true reaches the caller, and closing out flushes
            // the buffered tail into the entry before the caller commits.
            return true;
        } catch (final IOException e) {
            // Only IOException is caught here, MalformedURLException included. Other exceptions,
            // such as the ClassCastException from a non-HTTP url, reach the caller's catch block.
            PLog.e("DownloadManager", "FileNotFound: " + urlString);
        } finally {
            try {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                // The editor's stream passed in by the caller is closed here too, before the
                // caller commits or aborts.
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private File getDiskCacheDir(Context context, String uniqueName) {
        // For example, uniqueName "Gift" gives the path <filesDir>/Gift, and the path is recorded
        // in mCacheDirMap on every call.
        String cachePath = context.getFilesDir().getPath() + File.separator + uniqueName;
        mCacheDirMap.put(uniqueName, cachePath);
        return new File(cachePath);
    }

    /**
     * Returns null for a name that was never passed to createDiskLruCache.
     */
    public String getCacheDirPath(String name) {
        return mCacheDirMap.get(name);
    }

    private String getUrlHashKey(String url) {
        // Readers, writers and deleteCacheByUrl all derive keys here, so they agree on the entry
        // for a given url.
        return ToolKit.GetHashKey(url);
    }
}
