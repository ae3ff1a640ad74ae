/*
 * Runs one of three teardown steps on a BleManager, chosen by kind: 0 asks the current GATT to
 * disconnect, 1 closes it and resets connection state, and any other value handles a disconnect
 * that never got a callback by closing anyway. GATT work goes through the manager's execute method
 * rather than calling the GATT directly.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;

import com.dravalix.scs.scscommunicationsdk.BleManager;
import com.dravalix.scs.scscommunicationsdk.CloseGattRetryAction;
import com.dravalix.scs.scscommunicationsdk.DisconnectGattAction;

import timber.log.Timber;

public final class BleManagerRunnable implements Runnable {
    public final int kind;
    public final BleManager manager;

    public BleManagerRunnable(BleManager connection, int kind) {
        this.kind = kind;
        this.manager = connection;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // kind selects the task: 0 disconnects, 1 closes, anything else handles a disconnect timeout
        switch (this.kind) {
            case 0:
                BleManager protocol = this.manager;
                BluetoothGatt gatt = protocol.gatt;
                if (gatt != null) {
                    Timber.d("BLE_MANAGER: BleManager.disconnect calling gatt.disconnect. We're on the %s thread.", Thread.currentThread().getName());
                    protocol.execute(new DisconnectGattAction(gatt));
                    return;
                }
                return;
            case 1:
                BleManager protocol2 = this.manager;
                // Holding the manager's lock makes the close and the field resets a single step
                // for other code that takes the same lock.
                synchronized (protocol2.lock) {
                    if (protocol2.gatt != null) {
                        Timber.d("BLE_MANAGER: BleManager.close calling gatt.close. We're on the %s thread.", Thread.currentThread().getName());
                        protocol2.execute(new CloseGattRetryAction(protocol2));
                        protocol2.gatt = null;
                    }
                    // These resets run whether or not a GATT existed, so closing an already closed
                    // manager still leaves it idle.
                    protocol2.connected = false;
                    protocol2.connectionState = 0;
                    protocol2.disconnecting = false;
                    protocol2.pendingOperation = null;
                    protocol2.device = null;
                }
                return;
            default:
                BleManager protocol3 = this.manager;
                Timber.e("BLE_MANAGER Tried to disconnect, but never got a callback so closing gatt anyway", new Object[0]);
                // disconnecting is cleared before close() so the timeout path ends in the same
                // state as a normal close, and disconnectTimeout is nulled after it.
                protocol3.disconnecting = false;
                protocol3.close();
                protocol3.disconnectTimeout = null;
                return;
        }
    }
}
