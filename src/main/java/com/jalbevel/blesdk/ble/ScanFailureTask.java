/*
 * Defers handling of a ScanFailure, and the order of the constructor's parameters chooses the
 * target: (manager, failure) sets opcode 1 and (failure, manager) sets opcode 0.
 */
package com.jalbevel.blesdk.ble;

public final class ScanFailureTask implements Runnable {

  public final BluetoothCentralManager manager;
  public final ScanFailure failure;
  public final int opcode;

  public ScanFailureTask(BluetoothCentralManager manager, ScanFailure failure) {
    this.opcode = 1;
    this.manager = manager;
    this.failure = failure;
  }

  @Override
  public final void run() {
    // Opcode 0 calls g on BluetoothCentralManager; opcode 1 calls a on
    // BluetoothCentralManager$autoConnectScanCallback$1.
    switch (this.opcode) {
      case 0:
        BluetoothCentralManager.g(this.manager, this.failure);
        return;
      default:
        BluetoothCentralManager$autoConnectScanCallback$1.a(this.manager, this.failure);
        return;
    }
  }

  public ScanFailureTask(ScanFailure failure, BluetoothCentralManager manager) {
    this.opcode = 0;
    this.failure = failure;
    this.manager = manager;
  }
}
