/*
 * Callback that receives status text, such as download progress messages.
 */
package com.melretia.vhlite.manager;

public interface ProgressStatus {
    void onProgress(String status);
}
