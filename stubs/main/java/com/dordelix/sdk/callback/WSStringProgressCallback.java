/*
 * Stand-in for the Nexo vendor SDK's upload callback (no registry serves it). Called on the main
 * thread.
 */
package com.dordelix.sdk.callback;

import com.dordelix.sdk.model.HttpModel;

public interface WSStringProgressCallback {
    void onProgress(long bytesWritten, String percentage);

    void onSuccess(HttpModel response);

    void onFailure(String responseString, int statusCode, Exception throwable);
}
