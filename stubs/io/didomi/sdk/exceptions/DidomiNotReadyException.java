/*
 * Stand-in for the Didomi consent SDK's not-ready error: thrown by calls made before Didomi is
 * initialised.
 */
package io.didomi.sdk.exceptions;

public class DidomiNotReadyException extends Exception {
    public DidomiNotReadyException() {
        super("Didomi is not ready");
    }
}
