/*
 * Defers one of four static routines that take a central manager and a peripheral: e on
 * BluetoothCentralManager for opcode 0, or a, e or b on BluetoothCentralManager$internalCallback$1
 * for opcode 1, opcode 2 and anything else.
 */
package com.jalbevel.blesdk.ble;

public final class PeripheralCallbackTask implements Runnable {

  public final BluetoothCentralManager manager;
  public final BluetoothPeripheral peripheral;
  public final int opcode;

  public PeripheralCallbackTask(BluetoothCentralManager manager, BluetoothPeripheral peripheral,
      int opcode) {
    this.opcode = opcode;
    this.manager = manager;
    this.peripheral = peripheral;
  }

  @Override
  public final void run() {
    // Opcodes 0 and 2 both call a method named e, but on different classes.
    switch (this.opcode) {
      case 0:
        BluetoothCentralManager.e(this.manager, this.peripheral);
        return;
      case 1:
        BluetoothCentralManager$internalCallback$1.a(this.manager, this.peripheral);
        return;
      case 2:
        BluetoothCentralManager$internalCallback$1.e(this.manager, this.peripheral);
        return;
      default:
        BluetoothCentralManager$internalCallback$1.b(this.manager, this.peripheral);
        return;
    }
  }
}
