/*
 * Stand-in for the Outbrain SDK's error (Outbrain's recommendation servers are not reachable here).
 */
package com.outbrain.OBSDK;

public class OutbrainException extends Exception {
    public OutbrainException(String message) {
        super(message);
    }
}
