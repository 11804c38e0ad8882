/*
 * Holds one process-wide single-thread executor, so tasks handed to execute run in submission
 * order, one at a time, on a background thread named BoxExecutor.
 */
package com.lansosdk.box;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the SDK's background tasks, one at a time, off the caller's thread.
 */
public class BoxExecutor {

    private static final BoxExecutor instance = new BoxExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BoxExecutor");
            // A daemon thread does not keep the process alive once other threads end.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static BoxExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
