/*
 * Stand-in for the Didomi consent SDK's ready callback.
 */
package io.didomi.sdk;

public interface DidomiCallable {
    void call();
}
