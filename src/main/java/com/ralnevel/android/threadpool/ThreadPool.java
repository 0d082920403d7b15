package com.ralnevel.android.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Fixed number of worker threads running submitted tasks in order of submission. The threads are
 * daemons, so a pool left running never keeps the process alive.
 */
public class ThreadPool {

    private final ExecutorService executor;

    private ThreadPool(int size) {
        executor = Executors.newFixedThreadPool(size, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ThreadPool");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static ThreadPool getNewIntance(int size) {
        return new ThreadPool(size);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * Queued tasks still run; new ones are refused.
     */
    public void shutdown() {
        executor.shutdown();
    }
}
