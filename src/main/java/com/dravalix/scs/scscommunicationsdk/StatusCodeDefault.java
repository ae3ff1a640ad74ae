/*
 * Default status code whose shared instance uses the no-argument base constructor, so its value is
 * 0.
 */
package com.dravalix.scs.scscommunicationsdk;

/**
 * Default Status code
 */
public final class StatusCodeDefault extends StatusCode {
    public static final StatusCodeDefault instance;

    public StatusCodeDefault() {}
    static {
        StatusCodeDefault statusCode = new StatusCodeDefault();
        instance = statusCode;
    }
}
