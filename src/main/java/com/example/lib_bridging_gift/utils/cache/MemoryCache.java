/*
 * Holds seven separate in-memory LRU caches behind one shared instance reached through
 * getInstance, all keyed by string: six hold Bitmaps and one holds raw byte arrays. Each cache has
 * its own limit in KB and weighs its entries in KB, so a put evicts the least recently used
 * entries of that cache only, once its own total passes its limit. Every put ignores a null key or
 * value, stores the entry, and then, when PLog.needLog is set, logs how much of that cache is used
 * and left. destroy empties every cache, but the instance stays in place and later puts work as
 * before.
 */
package com.example.lib_bridging_gift.utils.cache;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.example.lib_bridging_gift.utils.log.PLog;
import com.example.lib_bridging_gift.utils.toolkit.action.Destroyable;

public class MemoryCache implements Destroyable {

    private static final String TAG = "MemoryCache";
    /**
     * Limit in KB taken from the heap ceiling: maxMemory is in bytes, so dividing by 1024 gives
     * KB, and dividing by 15 takes a fifteenth of that; a 256 MB heap gives 262144 / 15 = 17476
     * KB. It is computed once, when the class is initialized.
     */
    private final static int GIFT_CACHE_SIZE = (int) ((Runtime.getRuntime().maxMemory() / 1024) / 15); //礼物动画缓存总大小
    /**
     * 1024 * 100 KB is 102400 KB, or 100 MB, a fixed limit that does not depend on the heap size,
     * unlike the gift cache.
     */
    private final static int HEAD_CACHE_SIZE = 1024 * 100; //头像缓存大小。单位为 KB
    /**
     * 40960 KB, or 40 MB; the owner cache below uses the same limit.
     */
    private final static int MIC_CACHE_SIZE = 1024 * 40; //单位为 KB
    private final static int OWNER_CACHE_SIZE = 1024 * 40;
    /**
     * 2048 KB, or 2 MB; the emotion cache measures byte arrays rather than bitmaps against this
     * limit.
     */
    private final static int EMOTION_CACHE_SIZE = 1024 * 2;
    private final static int LABEL_CACHE_SIZE = 1024 * 2;
    private final static int RELATION_CACHE_SIZE = 1024 * 20;
    /**
     * 各缓存的大小均按 KB 计算
     */
    private LruCache<String, Bitmap> mMemoryGiftCache = new LruCache<String, Bitmap>(GIFT_CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Weight is the bitmap's allocated bytes in whole KB, rounded down, so it is in the
            // same units as the KB limit; a bitmap of 1000 bytes weighs 0 and adds nothing to the
            // total.
            return value.getAllocationByteCount() / 1024;
        }
    };

    private LruCache<String, Bitmap> mMemoryHeadCache = new LruCache<String, Bitmap>(HEAD_CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getAllocationByteCount() / 1024;
        }
    };
    private LruCache<String, Bitmap> mMemoryMicCache = new LruCache<String, Bitmap>(MIC_CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getAllocationByteCount() / 1024;
        }
    };
    private LruCache<String, byte[]> mMemoryEmotionCache = new LruCache<String, byte[]>(EMOTION_CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            // Weight is the array length in whole KB; a 3000-byte array weighs 2, and any array
            // under 1024 bytes weighs 0.
            return value.length / 1024;
        }
    };

    private LruCache<String, Bitmap> mMemoryLabelCache = new LruCache<String, Bitmap>(LABEL_CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getAllocationByteCount() / 1024;
        }
    };

    private LruCache<String, Bitmap> mRelationshipCache = new LruCache<String, Bitmap>(RELATION_CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getAllocationByteCount() / 1024;
        }
    };

    private LruCache<String, Bitmap> mMemoryOwnerCache = new LruCache<String, Bitmap>(OWNER_CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getAllocationByteCount() / 1024;
        }
    };

    /**
     * Private, so the single instance can only come from getInstance.
     */
    private MemoryCache() {

    }

    private static volatile MemoryCache ourInstance;

    /**
     * Creates the instance on first use; the second null check inside the lock stops two threads
     * that both saw null from each creating their own instance.
     */
    public static MemoryCache getInstance() {
        if (ourInstance == null) {
            synchronized (MemoryCache.class) {
                if (ourInstance == null) {
                    ourInstance = new MemoryCache();
                }
            }
        }

        return ourInstance;
    }

    /**
     * A repeated key replaces the earlier bitmap, and the put may evict least recently used gift
     * entries until the total is back within GIFT_CACHE_SIZE.
     */
    public void putBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        mMemoryGiftCache.put(key, bitmap);
        if (PLog.needLog) {
            StringBuilder builder = new StringBuilder();
            // Read after the put, so the figures already include any eviction it caused; with a
            // limit of 17476 KB and 5000 KB in use, the log reports 12476 KB left.
            int originalSize = mMemoryGiftCache.size();
            int remainSize = mMemoryGiftCache.maxSize() - originalSize;
            builder.append("After put [")
                    .append(key)
                    .append("] into the GiftCache")
                    .append(", ")
                    .append("cache ").append(originalSize).append("KB")
                    .append(", ")
                    .append("still left").append(remainSize).append("KB");
            PLog.debug(TAG, builder.toString());
        }
    }

    /**
     * Returns null on a miss; a hit marks the entry as most recently used, which puts off its
     * eviction.
     */
    public Bitmap getBitmapFromMemory(String key) {
        return mMemoryGiftCache.get(key);
    }

    /**
     * Same null handling, replacement and eviction as the gift put, but within the label cache's
     * 2048 KB.
     */
    public void putLabelBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        mMemoryLabelCache.put(key, bitmap);
        if (PLog.needLog) {
            StringBuilder builder = new StringBuilder();
            int originalSize = mMemoryLabelCache.size();
            int remainSize = mMemoryLabelCache.maxSize() - originalSize;
            builder.append("After put [")
                    .append(key)
                    .append("] into the LabelCache")
                    .append(", ")
                    .append("cache ").append(originalSize).append("KB")
                    .append(", ")
                    .append("still left").append(remainSize).append("KB");
            PLog.debug(TAG, builder.toString());
        }
    }

    public Bitmap getLabelBitmapFromMemory(String key) {
        return mMemoryLabelCache.get(key);
    }

    /**
     * The only put for raw bytes; these entries are read back through getBytesFromMemory.
     */
    public void putEmotionBytesToMemoryCache(String key, byte[] bytes) {
        if (key == null || bytes == null) {
            return;
        }
        mMemoryEmotionCache.put(key, bytes);
        if (PLog.needLog) {
            StringBuilder builder = new StringBuilder();
            int originalSize = mMemoryEmotionCache.size();
            int remainSize = mMemoryEmotionCache.maxSize() - originalSize;
            builder.append("After put [")
                    .append(key)
                    .append("] into the EmotionCache")
                    .append(", ")
                    .append("cache ").append(originalSize).append("KB")
                    .append(", ")
                    .append("still left").append(remainSize).append("KB");
            PLog.debug(TAG, builder.toString());
        }
    }

    public byte[] getBytesFromMemory(String key) {
        return mMemoryEmotionCache.get(key);
    }

    /**
     * Each getter reads one cache only, so a key must be read from the cache it was put into; the
     * same key in two caches names two separate entries.
     */
    public Bitmap getHeadBitmapFromMemory(String key) {
        return mMemoryHeadCache.get(key);
    }


    public Bitmap getMicBitmapFromMemory(String key) {
        return mMemoryMicCache.get(key);
    }

    public Bitmap getOwnerBitmapFromMemory(String key) {
        return mMemoryOwnerCache.get(key);
    }

    /**
     * Takes a Bitmap and stores it in the head cache, whose limit is 100 MB.
     */
    public void putHeadBytesToMemoryCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        mMemoryHeadCache.put(key, bitmap);
        if (PLog.needLog) {
            StringBuilder builder = new StringBuilder();
            int originalSize = mMemoryHeadCache.size();
            int remainSize = mMemoryHeadCache.maxSize() - originalSize;
            builder.append("After put [")
                    .append(key)
                    .append("] into the HeadCache")
                    .append(", ")
                    .append("cache ").append(originalSize).append("KB")
                    .append(", ")
                    .append("still left").append(remainSize).append("KB");
            PLog.debug(TAG, builder.toString());
        }
    }

    /**
     * Stores into the mic cache, limited to 40960 KB.
     */
    public void putMicBytesToMemoryCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        mMemoryMicCache.put(key, bitmap);
        if (PLog.needLog) {
            StringBuilder builder = new StringBuilder();
            int originalSize = mMemoryMicCache.size();
            int remainSize = mMemoryMicCache.maxSize() - originalSize;
            builder.append("After put [")
                    .append(key)
                    .append("] into the MicCache")
                    .append(", ")
                    .append("cache ").append(originalSize).append("KB")
                    .append(", ")
                    .append("still left").append(remainSize).append("KB");
            PLog.debug(TAG, builder.toString());
        }
    }

    /**
     * Stores into the owner cache, which has its own 40960 KB limit separate from the mic cache.
     */
    public void putOwnerBytesToMemoryCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        mMemoryOwnerCache.put(key, bitmap);
        if (PLog.needLog) {
            StringBuilder builder = new StringBuilder();
            int originalSize = mMemoryOwnerCache.size();
            int remainSize = mMemoryOwnerCache.maxSize() - originalSize;
            builder.append("After put [")
                    .append(key)
                    .append("] into the OwnerCache")
                    .append(", ")
                    .append("cache ").append(originalSize).append("KB")
                    .append(", ")
                    .append("still left").append(remainSize).append("KB");
            PLog.debug(TAG, builder.toString());
        }
    }

    /**
     * Stores into the relationship cache, limited to 20480 KB.
     */
    public void putRelationshipBytesToMemoryCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            return;
        }
        mRelationshipCache.put(key, bitmap);
        if (PLog.needLog) {
            StringBuilder builder = new StringBuilder();
            int originalSize = mRelationshipCache.size();
            int remainSize = mRelationshipCache.maxSize() - originalSize;
            builder.append("After put [")
                    .append(key)
                    .append("] into the RelationCache")
                    .append(", ")
                    .append("cache ").append(originalSize).append("KB")
                    .append(", ")
                    .append("still left").append(remainSize).append("KB");
            PLog.debug(TAG, builder.toString());
        }
    }

    public Bitmap getRelationshipBitmapFromMemory(String key) {
        return mRelationshipCache.get(key);
    }

    /**
     * evictAll drops every entry in each of the seven caches but keeps each cache's limit, so the
     * shared instance can be filled again afterwards.
     */
    @Override
    public void destroy() {
        mMemoryGiftCache.evictAll();
        mMemoryHeadCache.evictAll();
        mMemoryOwnerCache.evictAll();
        mMemoryMicCache.evictAll();
        mMemoryEmotionCache.evictAll();
        mMemoryLabelCache.evictAll();
        mRelationshipCache.evictAll();
    }
}
