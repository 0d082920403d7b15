/*
 * Runs each submitted task on a newly started thread, with no pooling.
 */
package com.ralnevel.android.eventedge.materials;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor implements Executor {
    @Override
    public void execute(Runnable r) {
        new Thread(r).start();
    }
}
