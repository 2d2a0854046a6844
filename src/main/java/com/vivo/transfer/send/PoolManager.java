package com.vivo.transfer.send;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The file-send pool: FileSendAsyncTasks run on a fixed number of threads, one per recipient,
 * so files go to several phones at once.
 */
public class PoolManager {
    private static PoolManager instance;
    private final int size;
    private ExecutorService executor;

    private PoolManager(int size) {
        this.size = Math.max(1, size);
    }

    /** The pool for this many recipients; a pool of another size is replaced once its sends end. */
    public static synchronized PoolManager GetPoolManagerInstance(int size) {
        if (instance == null || instance.size != Math.max(1, size)) {
            if (instance != null && instance.executor != null) {
                instance.executor.shutdown();
            }
            instance = new PoolManager(size);
        }
        return instance;
    }

    public synchronized void start() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(size);
        }
    }

    /** Stops the pool, interrupting the sends under way. */
    public synchronized void stop() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public synchronized void addAsyncTask(FileSendAsyncTask task) {
        start();
        task.executeOnExecutor(executor);
    }
}
