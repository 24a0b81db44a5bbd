/*
 * Process-wide singleton holding a foreground flag that starts false; NotificationsModule writes
 * it on resume and pause, and PushService reads it.
 */
package com.zenmevan.android.nativeModule.batch;

public class State {
    private static State ourInstance = new State();

    private boolean inForeground = false;

    public static State getInstance() {
        return ourInstance;
    }

    public boolean isInForeground() {
        return inForeground;
    }

    public void setIsInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }
}
