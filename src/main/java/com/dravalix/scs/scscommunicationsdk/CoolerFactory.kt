/*
 * Single entry point that turns scan results and settings into a CoolerImpl. It passes a
 * ModuleFactory built from SharedConnection.instance, or null when no shared connection exists.
 */
package com.dravalix.scs.scscommunicationsdk

import android.bluetooth.BluetoothDevice
import android.content.Context

internal object CoolerFactory

    {
// Arguments are passed by position; autoReconnect and firmware_update_available move ahead of
// state and deviceName to match the CoolerImpl constructor order.
fun create(bleConnectionManager: ConnectionQueue,
context: Context,
device: BluetoothDevice,
scannedRssi: Int,
coolerRename: String,
connectionFilter: String,
bottlerSettings: ItemListHolder,
isConnectable: Boolean,
isDlEnabled: Boolean,
isSecureChannel: Boolean,
isLoggingEnabled: Boolean,
isRetryOnFailure: Boolean,
identifiers: CoolerIdentifierUpdate?,
acceptAllRequests: Boolean,
state: Int,
deviceName: String,
autoReconnect:Boolean,
firmware_update_available:Boolean) = CoolerImpl(

(SharedConnection.instance?.let { ModuleFactory(it) }),
    bleConnectionManager,
    context,
    device,
    scannedRssi,
    coolerRename,
    connectionFilter,
    bottlerSettings,
    isConnectable,
    isDlEnabled,
    isSecureChannel,
    isLoggingEnabled,
    isRetryOnFailure,
    identifiers,
    acceptAllRequests,
    autoReconnect,
    firmware_update_available,
    state,
    deviceName
)
}
