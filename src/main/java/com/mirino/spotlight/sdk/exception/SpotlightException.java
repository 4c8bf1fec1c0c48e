/*
 * Defines the SDK's unchecked exception type and a nested subtype for invalid-state errors, both
 * carrying only a message.
 */
package com.mirino.spotlight.sdk.exception;

public class SpotlightException extends RuntimeException {
    public SpotlightException(String message) {
        super(message);
    }

    public static class InvalidState extends SpotlightException {
        public InvalidState(String message) {
            super(message);
        }
    }
}
