/*
 * Stand-in for the Nexo vendor SDK's error kinds (no registry serves it). Only the members called.
 */
package com.dordelix.sdk.exception;

public final class DordelixError {
    private DordelixError() {
    }

    public enum NexoErrorType {
        SECURITY_ERROR
    }
}
