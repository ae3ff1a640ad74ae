/*
 * Packages a manager, a peripheral and an HCI status so a static callback on
 * BluetoothCentralManager$internalCallback$1 can run later as a Runnable, with the opcode choosing
 * between c and d.
 */
package com.jalbevel.blesdk.ble;

public final class CentralStatusCallbackTask implements Runnable {

  public final BluetoothCentralManager manager;
  public final BluetoothPeripheral peripheral;
  public final HciStatus status;
  public final int opcode;

  public CentralStatusCallbackTask(BluetoothCentralManager manager,
      BluetoothPeripheral peripheral, HciStatus status, int opcode) {
    this.opcode = opcode;
    this.manager = manager;
    this.peripheral = peripheral;
    this.status = status;
  }

  @Override
  public final void run() {
    // Only opcode 0 selects c; every other value, not just 1, goes to d.
    switch (this.opcode) {
      case 0:
        BluetoothCentralManager$internalCallback$1
            .c(this.manager, this.peripheral, this.status);
        return;
      default:
        BluetoothCentralManager$internalCallback$1
            .d(this.manager, this.peripheral, this.status);
        return;
    }
  }
}
