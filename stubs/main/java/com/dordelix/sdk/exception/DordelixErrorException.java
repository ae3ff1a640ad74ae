/*
 * Stand-in for the Nexo vendor SDK's checked error (no registry serves it): its kind is its
 * message. Only the members called.
 */
package com.dordelix.sdk.exception;

public class DordelixErrorException extends Exception {

    public DordelixErrorException(DordelixError.NexoErrorType type) {
        super(type.name());
    }
}
