/*
 * Runs background work on one process-wide cached pool whose threads are daemons named
 * bird-videoads, so idle threads are reused and none of them keeps the JVM running.
 */
package bird.videoads.sdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one background executor shared by config loading, downloads and image preloads.
 */
public class TaskExecutor {

    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "bird-videoads");
        thread.setDaemon(true);
        return thread;
    });

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
