/*
 * Process-wide registry of named executors, built once in a static block, with post methods that
 * pick a pool by key and wrap the task so any Exception it throws is printed and logged instead of
 * escaping the worker thread. The three single-thread pools (SinglePool, LoggerPool, gpuPool) each
 * run their tasks one at a time in submission order, WorkerPool grows threads on demand, and
 * AnimFrames has a fixed core size. UI work goes through UIActuator, and postIntoCurThread runs
 * inline.
 */
package com.example.lib_bridging_gift.utils.thread;

import com.example.lib_bridging_gift.utils.log.PLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadToolKit {

    private static final String TAG = "ThreadToolKit";

    private final static int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core size is CPU_COUNT - 1 clamped to 2..4: 8 cores give min(7, 4) = 4, and 2 cores give
     * max(2, 1) = 2.
     */
    private final static int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));

    private static final String AnimFrames = "AnimFrames";
    private static final String LoggerPool = "LoggerPool";
    private static final String SinglePool = "SinglePool";
    private static final String gpuPool = "gpuPool";
    private static final String WorkerPool = "WorkerPool";

    /**
     * Filled only in the static block; in the AnimFrames pool the work queue is unbounded, so its
     * threads never exceed CORE_POOL_SIZE and the DiscardPolicy drops tasks only once the executor
     * is shut down.
     */
    private static Map<String, Executor> mExecutors = new ConcurrentHashMap<String, Executor>();

    static {
        //动画资源线程池
        mExecutors.put(AnimFrames, new ThreadPoolExecutor(CORE_POOL_SIZE, CPU_COUNT * 2 + 1,
                30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadsFactory(AnimFrames), new ThreadPoolExecutor.DiscardPolicy()));
        // 单例线程池
        mExecutors.put(SinglePool, Executors.newSingleThreadExecutor(new ThreadsFactory(SinglePool)));
        // 工作线程池
        mExecutors.put(WorkerPool, Executors.newCachedThreadPool(new ThreadsFactory(WorkerPool)));
        // 日志 单任务线程池
        mExecutors.put(LoggerPool, Executors.newSingleThreadExecutor(new ThreadsFactory(LoggerPool)));
        // gpu 单任务线程池
        mExecutors.put(gpuPool, Executors.newSingleThreadExecutor(new ThreadsFactory(gpuPool)));
    }

    /**
     * Names threads "<tag>#<n>" with n counting from 1 per factory, so the first SinglePool thread
     * is "SinglePool#1", and logs each creation.
     */
    private static class ThreadsFactory implements ThreadFactory {

        private String mTag = "Default";
        private final AtomicInteger mCount = new AtomicInteger(1);

        public ThreadsFactory(String tag) {
            mTag = tag;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            String threadName = mTag + "#" + mCount.getAndIncrement();
            PLog.debug(TAG, "createThread  " + threadName);
            return new Thread(runnable, threadName);
        }
    }

    /**
     * A null runnable throws NullPointerException inside the wrapper, which is caught and logged
     * like any other task failure; Errors are not caught.
     */
    public static void postIntoGpuPool(Runnable runnable) {
        Executor executor = mExecutors.get(gpuPool);
        if (executor != null) {
            executor.execute(() -> {
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    PLog.e(TAG, "postIntoGpuPool:" + e);
                }
            });
        }
    }


    public static void postIntoSinglePool(Runnable runnable) {
        Executor executor = mExecutors.get(SinglePool);
        if (executor != null) {
            executor.execute(() -> {
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    PLog.e(TAG, "postIntoSinglePool:" + e);
                }
            });
        }
    }


    public static void postIntoLoggerPool(Runnable runnable) {
        Executor executor = mExecutors.get(LoggerPool);
        if (executor != null) {
            executor.execute(() -> {
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    PLog.e(TAG, "postIntoLoggerPool:" + e);
                }
            });
        }
    }


    public static void postIntoAnimPool(Runnable runnable) {
        Executor executor = mExecutors.get(AnimFrames);
        if (executor != null) {
            executor.execute(() -> {
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    PLog.e(TAG, "postIntoAnimPool:" + e);
                }
            });
        }
    }


    /**
     * Unlike the other pool methods, a null runnable is skipped before running rather than failing
     * inside the try.
     */
    public static void postIntoWorkerPool(Runnable runnable) {
        Executor executor = mExecutors.get(WorkerPool);
        if (executor != null) {
            executor.execute(() -> {
                if (runnable != null) {
                    try {
                        runnable.run();
                    } catch (Exception e) {
                        e.printStackTrace();
                        PLog.e(TAG, "postIntoWorkerPool:" + e);
                    }
                }
            });
        }
    }


    /**
     * Posts to the main thread via UIActuator; the catch also covers the debug log, and a null
     * runnable is ignored.
     */
    public static void postIntoUIThread(Runnable runnable) {
        UIActuator.post(() -> {
            try {
                PLog.debug(TAG, "run in main thread");
                if (runnable != null) {
                    runnable.run();
                }
            } catch (Exception e) {
                e.printStackTrace();
                PLog.e(TAG, "postIntoUIThread:" + e);
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread with no catch, so exceptions propagate to the
     * caller.
     */
    public static void postIntoCurThread(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }
}
