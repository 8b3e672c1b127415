package util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The crypto SDK's own background executor. Every task is queued, never dropped, so a caller
 * waiting on the Future only times out when the task itself is slow.
 */
public class PrefUtil {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "crypto-sdk");
        thread.setDaemon(true);
        return thread;
    });

    public static <T> Future<T> submit(Callable<T> task) {
        return EXECUTOR.submit(task);
    }
}
