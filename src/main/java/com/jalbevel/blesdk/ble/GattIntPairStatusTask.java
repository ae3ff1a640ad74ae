/*
 * Defers a callback that takes a peripheral, two ints and a GATT status; run forwards them
 * unchanged to static g or f on BluetoothPeripheral$bluetoothGattCallback$1, according to the
 * opcode.
 */
package com.jalbevel.blesdk.ble;

public final class GattIntPairStatusTask implements Runnable {

  public final BluetoothPeripheral peripheral;
  public final int handle;
  public final int offset;
  public final GattStatus status;
  public final int opcode;

  /**
   * Opcode comes before status here, so a call with (p, 5, 0, 1, s) stores handle 5, offset 0 and
   * opcode 1, which routes to f.
   */
  public GattIntPairStatusTask(final BluetoothPeripheral peripheral, final int handle,
      final int offset, int opcode, final GattStatus status) {
    this.opcode = opcode;
    this.peripheral = peripheral;
    this.handle = handle;
    this.offset = offset;
    this.status = status;
  }

  @Override
  public final void run() {
    switch (this.opcode) {
      case 0:
        BluetoothPeripheral$bluetoothGattCallback$1
            .g(this.peripheral, this.handle, this.offset, this.status);
        return;
      default:
        BluetoothPeripheral$bluetoothGattCallback$1
            .f(this.peripheral, this.handle, this.offset, this.status);
        return;
    }
  }
}
