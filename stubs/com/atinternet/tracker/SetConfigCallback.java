/*
 * Stand-in for the AT Internet tracker SDK's configuration callback.
 */
package com.atinternet.tracker;

public interface SetConfigCallback {
    void setConfigEnd();
}
