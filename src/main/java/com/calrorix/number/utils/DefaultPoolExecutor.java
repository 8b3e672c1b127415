/*
 * Builds thread pools on ThreadPoolExecutor, each with a bounded queue of 128 tasks.
 * getSinglePoolExecutor returns a new one-thread pool on every call, while
 * getThreadPoolExecutorInstance lazily creates one shared pool sized from the CPU count, using
 * double-checked locking on a volatile field. Every pool uses an empty rejection handler, so a
 * task submitted when the queue is full and no more threads may start is silently dropped.
 */
package com.calrorix.number.utils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DefaultPoolExecutor extends ThreadPoolExecutor {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Core size stays between 2 and 4: with 8 CPUs it is max(2, min(7, 4)) = 4, and with 1 CPU it
     * is max(2, min(0, 4)) = 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * With 8 CPUs this is 17, and it is never below the core size (1 CPU gives 3 against a core of
     * 2).
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 30;
    private static final int WORK_QUEUE_COUNT = 128;

    private static volatile DefaultPoolExecutor sInstance;

    private DefaultPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
            TimeUnit unit, BlockingQueue<Runnable> workQueue,
            ThreadFactory threadFactory) {
        super(
                corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                unit,
                workQueue,
                threadFactory,
                new RejectedExecutionHandler() {
                    // The empty body drops rejected tasks without throwing, so callers get no
                    // signal when the queue overflows.
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    }
                });
    }

    /**
     * Creates a new single-thread executor.
     */
    public static DefaultPoolExecutor getSinglePoolExecutor() {
        // Each call creates a separate pool that the caller must shut down; with one core and one
        // maximum thread, the zero keep-alive never applies.
        return new DefaultPoolExecutor(
                1,
                1,
                0L,
                TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<>(WORK_QUEUE_COUNT),
                new DefaultThreadFactory());
    }

    public static DefaultPoolExecutor getThreadPoolExecutorInstance() {
        if (sInstance == null) {
            synchronized (DefaultPoolExecutor.class) {
                // The second null check under the class lock stops two racing threads from each
                // creating a pool; the volatile field publishes the finished instance.
                if (sInstance == null) {
                    sInstance = new DefaultPoolExecutor(
                            CORE_POOL_SIZE,
                            MAXIMUM_POOL_SIZE,
                            KEEP_ALIVE_SECONDS,
                            TimeUnit.SECONDS,
                            new ArrayBlockingQueue<>(WORK_QUEUE_COUNT),
                            new DefaultThreadFactory());
                    // Lets even core threads exit after 30 idle seconds, so the shared pool holds
                    // no threads while unused.
                    sInstance.allowCoreThreadTimeOut(true);
                }
            }
        }
        return sInstance;
    }
}
