/*
 * Enum singleton that measures elapsed time between startRecord and endRecord calls sharing a tag,
 * only while PLog.needLog is set. Both timestamps are taken on one private single-thread executor,
 * which also serializes all access to the plain HashMap.
 */
package com.example.lib_bridging_gift.utils.toolkit;

import com.example.lib_bridging_gift.utils.log.PLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 代码执行时间记录和统计;
 *
 * @apiNote startRecord 与 endRecord 需要以相同的 tag 配对调用
 */
public enum CodeTimeRecord {
    iRecord;

    private static final String TAG = "CodeTimeRecord";

    private final Executor executor = Executors.newSingleThreadExecutor();
    private final Map<String, Long> timeRecord = new HashMap<>();

    /**
     * 记录该代码实现开始并存储起始时间
     */
    public void startRecord(String tag) {
        if (!PLog.needLog) {
            return;
        }
        executor.execute(() -> timeRecord.put(tag, System.currentTimeMillis()));
    }

    public void endRecord(String tag) {
        if (!PLog.needLog) {
            return;
        }
        // Captured here because inside the task the current thread would be the executor's own.
        String threadTag = Thread.currentThread().getName();
        executor.execute(() -> {
            try {
                // With no matching start, get returns null and unboxing throws, which the catch
                // prints, so nothing is logged; a repeated start with the same tag overwrites the
                // earlier time.
                long startTime = timeRecord.get(tag);
                long endTime = System.currentTimeMillis();
                PLog.i(TAG, "[" + tag + "]-[" + threadTag + "]: cost Time [" + (endTime - startTime) + "]");
                timeRecord.remove(tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Deprecated
    public void recordCodeEnd(String tag) {
    }

    @Deprecated
    public void recordCodeStart(String tag) {
    }
}
