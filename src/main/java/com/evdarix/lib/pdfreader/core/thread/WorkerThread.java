package com.evdarix.lib.pdfreader.core.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import java.util.HashMap;
import java.util.Map;

/**
 * A named background thread with its own looper, started at its first use and shared by name.
 */
public class WorkerThread {
    private static final Map<String, WorkerThread> threads = new HashMap<>();

    private final Handler handler;

    private WorkerThread(String name, boolean urgent) {
        HandlerThread thread = new HandlerThread(name,
                urgent ? Process.THREAD_PRIORITY_DISPLAY : Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** The thread of that name; urgent ones run at display priority, the others in the background. */
    public static synchronized WorkerThread get(String name, boolean urgent) {
        WorkerThread thread = threads.get(name);
        if (thread == null || !thread.handler.getLooper().getThread().isAlive()) {
            thread = new WorkerThread(name, urgent);
            threads.put(name, thread);
        }
        return thread;
    }

    public Handler getHandler() {
        return handler;
    }
}
