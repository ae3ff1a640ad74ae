/*
 * Defers a callback taking a peripheral, one int and a GATT status; run calls static h for opcode
 * 0 and b for every other opcode.
 */
package com.jalbevel.blesdk.ble;

public final class GattIntStatusTask implements Runnable {

  public final BluetoothPeripheral peripheral;
  public final int value;
  public final GattStatus status;
  public final int opcode;

  /**
   * The opcode sits between the int and the status, so (p, 23, 0, s) stores value 23 and selects
   * h.
   */
  public GattIntStatusTask(final BluetoothPeripheral peripheral, final int value,
      int opcode, final GattStatus status) {
    this.opcode = opcode;
    this.peripheral = peripheral;
    this.value = value;
    this.status = status;
  }

  @Override
  public final void run() {
    switch (this.opcode) {
      case 0:
        BluetoothPeripheral$bluetoothGattCallback$1.h(this.peripheral, this.value, this.status);
        return;
      default:
        BluetoothPeripheral$bluetoothGattCallback$1.b(this.peripheral, this.value, this.status);
        return;
    }
  }
}
