/*
 * Defers one of four static BluetoothCentralManager routines so it can run later as a Runnable;
 * the opcode fixed at construction picks which routine receives the stored manager.
 */
package com.jalbevel.blesdk.ble;

public final class CentralManagerTask implements Runnable {

  public final BluetoothCentralManager manager;
  public final int opcode;

  public CentralManagerTask(BluetoothCentralManager manager, int opcode) {
    this.opcode = opcode;
    this.manager = manager;
  }

  @Override
  public final void run() {
    // Only 0, 1 and 2 have their own cases, so 3, -1 or any other value all reach d.
    switch (this.opcode) {
      case 0:
        BluetoothCentralManager.f(manager);
        break;
      case 1:
        BluetoothCentralManager.h(manager);
        break;
      case 2:
        BluetoothCentralManager.c(manager);
        break;
      default:
        BluetoothCentralManager.d(manager);
        break;
    }
  }
}
