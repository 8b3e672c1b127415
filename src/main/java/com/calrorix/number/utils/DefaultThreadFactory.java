/*
 * Builds named, non-daemon, normal-priority threads for an executor. Each factory takes the next
 * pool number, so its threads are named like number-pool-2-thread-3.
 */
package com.calrorix.number.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool's threads and keeps them non-daemon at normal priority.
 */
public class DefaultThreadFactory implements ThreadFactory {
    private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
    private final AtomicInteger mThreadNumber = new AtomicInteger(1);
    private final String mNamePrefix = "number-pool-" + POOL_NUMBER.getAndIncrement() + "-thread-";

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, mNamePrefix + mThreadNumber.getAndIncrement());
        // These settings stop the thread from inheriting daemon status and priority from whichever
        // thread calls newThread.
        thread.setDaemon(false);
        thread.setPriority(Thread.NORM_PRIORITY);
        return thread;
    }
}
