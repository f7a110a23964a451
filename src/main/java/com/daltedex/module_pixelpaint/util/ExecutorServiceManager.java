/*
 * Lazily creates one shared single-thread executor, so file tasks submitted from anywhere run on a
 * thread named pixel-file-io. getIns uses double-checked locking on the volatile field, so the
 * executor is built once even when several threads make the first call.
 */
package com.daltedex.module_pixelpaint.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One background thread for file work (copying and unzipping the materials). Tasks run one at a
 * time in the order submitted.
 */
public class ExecutorServiceManager {
    private static volatile ExecutorServiceManager sIns;

    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "pixel-file-io");
            // A daemon thread does not keep the process alive, so queued file work may not finish
            // when the process ends.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static ExecutorServiceManager getIns() {
        if (sIns == null) {
            synchronized (ExecutorServiceManager.class) {
                if (sIns == null) {
                    sIns = new ExecutorServiceManager();
                }
            }
        }
        return sIns;
    }

    private ExecutorServiceManager() {
    }

    public ExecutorService getExecutorService() {
        return mExecutorService;
    }
}
