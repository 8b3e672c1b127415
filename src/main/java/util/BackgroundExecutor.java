package util;

import com.calrorix.number.utils.DefaultPoolExecutor;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * The crypto SDK's background executor: the app's shared pool.
 */
public class BackgroundExecutor {
    public static <T> Future<T> submit(Callable<T> task) {
        return DefaultPoolExecutor.getThreadPoolExecutorInstance().submit(task);
    }
}
