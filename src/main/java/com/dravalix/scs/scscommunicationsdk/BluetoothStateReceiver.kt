/*
 * Listens for bluetooth adapter state broadcasts for one cooler and, when the adapter turns off,
 * reports a disconnection through that cooler's GATT callback.
 */
package com.dravalix.scs.scscommunicationsdk

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class BluetoothStateReceiver(private val cooler: CoolerImpl) : BroadcastReceiver() {

    /**
     * Reports a disconnection to the GATT callback when bluetooth is turned off
     */
    override fun onReceive(
        context: Context,
        intent: Intent
    ) {

        val action = intent.action

        if (action == BluetoothAdapter.ACTION_STATE_CHANGED) {

            // A missing state extra yields Int.MIN_VALUE, which never equals STATE_OFF, so nothing
            // is reported.
            if (

                intent.getIntExtra(

                    BluetoothAdapter.EXTRA_STATE,
                    Int.MIN_VALUE

                )

                == BluetoothAdapter.STATE_OFF

            ) {

                // With no gatt nothing is reported; otherwise status 0 and STATE_DISCONNECTED are
                // passed to the callback's connection change method.
                cooler.gatt?.let {

                    cooler.gattCallback?.onConnectionStateChange(it, 0, BluetoothGatt.STATE_DISCONNECTED)

                }
            }
        }
    }
}
