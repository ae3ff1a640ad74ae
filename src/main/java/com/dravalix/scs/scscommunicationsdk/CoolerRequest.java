/*
 * Exposes only getters for a request's authorisation, error and retry counts, state, timing,
 * connection and readiness.
 */
package com.dravalix.scs.scscommunicationsdk;

public interface CoolerRequest {
    SCSAuthorisation getAuthorisation();

    int getErrorCount();

    long getLastSeen();

    int getRetryCount();

    int getState();

    long getUptime();

    boolean isConnected();

    boolean isReady();
}
