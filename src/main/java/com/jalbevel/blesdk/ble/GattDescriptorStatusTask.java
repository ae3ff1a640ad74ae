/*
 * Holds the arguments for a deferred descriptor callback; run hands the peripheral, value,
 * descriptor and status to static e or k on BluetoothPeripheral$bluetoothGattCallback$1.
 */
package com.jalbevel.blesdk.ble;

import android.bluetooth.BluetoothGattDescriptor;

public final class GattDescriptorStatusTask implements Runnable {

  public final BluetoothPeripheral peripheral;
  public final byte[] value;
  public final BluetoothGattDescriptor descriptor;
  public final GattStatus status;
  public final int opcode;

  public GattDescriptorStatusTask(final BluetoothPeripheral peripheral, final byte[] value,
      final BluetoothGattDescriptor descriptor, final GattStatus status, int opcode) {
    this.opcode = opcode;
    this.peripheral = peripheral;
    // The array reference is stored as given, so later writes to it by the caller show up when run
    // executes.
    this.value = value;
    this.descriptor = descriptor;
    this.status = status;
  }

  @Override
  public final void run() {
    // Opcode 0 goes to e; all other values go to k.
    switch (this.opcode) {
      case 0:
        BluetoothPeripheral$bluetoothGattCallback$1
            .e(this.peripheral, this.value, this.descriptor, this.status);
        return;
      default:
        BluetoothPeripheral$bluetoothGattCallback$1
            .k(this.peripheral, this.value, this.descriptor, this.status);
        return;
    }
  }
}
