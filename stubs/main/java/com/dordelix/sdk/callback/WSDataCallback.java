/*
 * Stand-in for the Nexo vendor SDK's fetch callback (no registry serves it; its caller passes a
 * lambda, so the name is chosen): the server's answer, on the main thread.
 */
package com.dordelix.sdk.callback;

import com.dordelix.sdk.model.HttpModel;

public interface WSDataCallback {
    void onResponse(HttpModel response);
}
