/* Stand-in for the host ad SDK (com.torvalia.adsdk.lib), which is not in this repo: see README. */
package com.torvalia.adsdk.lib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService IO = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ptg-io");
        thread.setDaemon(true);
        return thread;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void runIO(Runnable runnable) {
        IO.execute(runnable);
    }

    public static void runMain(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** Posts the task to the main looper, replacing an earlier posting of the same task. */
    public static void runMainOnlyTask(Runnable runnable, long delayMs) {
        MAIN.removeCallbacks(runnable);
        MAIN.postDelayed(runnable, delayMs);
    }
}
