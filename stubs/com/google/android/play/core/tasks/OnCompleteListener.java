/*
 * Stand-in for the Play Core library's task listener (the in-app review runs in the Play Store).
 */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
