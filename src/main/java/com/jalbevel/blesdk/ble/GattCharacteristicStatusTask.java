/*
 * Captures a peripheral, a value, a characteristic and a GATT status so a static routine on
 * BluetoothPeripheral$bluetoothGattCallback$1 can run later as a Runnable; the opcode chooses
 * between l and j.
 */
package com.jalbevel.blesdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public final class GattCharacteristicStatusTask implements Runnable {

  public final BluetoothPeripheral peripheral;
  public final byte[] value;
  public final BluetoothGattCharacteristic characteristic;
  public final GattStatus status;
  public final int opcode;

  public GattCharacteristicStatusTask(final BluetoothPeripheral peripheral,
      final byte[] value,
      final BluetoothGattCharacteristic characteristic, final GattStatus status, int opcode) {
    this.opcode = opcode;
    this.peripheral = peripheral;
    // The array reference is kept as given, so writes the caller makes to it before run executes
    // are seen by the callback.
    this.value = value;
    this.characteristic = characteristic;
    this.status = status;
  }


  @Override
  public final void run() {
    // Opcode 0 selects l; any other value selects j.
    switch (this.opcode) {
      case 0:
        BluetoothPeripheral$bluetoothGattCallback$1
            .l(this.peripheral, this.value, this.characteristic, this.status);
        return;
      default:
        BluetoothPeripheral$bluetoothGattCallback$1
            .j(this.peripheral, this.value, this.characteristic, this.status);
        return;
    }
  }
}
