/*
 * Callback also given the controller and bottler ids after an update, and whether the asset id
 * changed.
 */
package com.dravalix.scs.scscommunicationsdk;

public interface SCSCoolerIdentifiersUpdateCallback extends SCSCoolerCallback {
    void onSCSCoolerIdentifiersUpdateRequestComplete(String controllerId, String bottlerId, boolean hasAssetIdChanged);
}
