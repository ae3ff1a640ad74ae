/*
 * Stand-in for the Nexo vendor SDK's server answer (no registry serves it): whether the "Vision"
 * server took the call, and for a fetch the data it sent (a JSON array as text, null on failure).
 */
package com.dordelix.sdk.model;

public final class HttpModel {
    private final boolean success;
    private final String jsonData;

    public HttpModel(boolean success, String jsonData) {
        this.success = success;
        this.jsonData = jsonData;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getJsonData() {
        return jsonData;
    }
}
