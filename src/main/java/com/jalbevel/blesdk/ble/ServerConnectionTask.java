/*
 * Defers a GATT server connection callback for a central; run passes the manager and central to
 * static c on BluetoothPeripheralManager$bluetoothGattServerCallback$1 for opcode 0, or to g for
 * any other opcode.
 */
package com.jalbevel.blesdk.ble;

public final class ServerConnectionTask implements Runnable {

  public final BluetoothPeripheralManager manager;
  public final BluetoothCentral central;
  public final int opcode;

  public ServerConnectionTask(BluetoothPeripheralManager manager, BluetoothCentral central,
      int opcode) {
    this.opcode = opcode;
    this.manager = manager;
    this.central = central;
  }

  @Override
  public final void run() {
    switch (this.opcode) {
      case 0:
        BluetoothPeripheralManager$bluetoothGattServerCallback$1
            .c(this.manager, this.central);
        return;
      default:
        BluetoothPeripheralManager$bluetoothGattServerCallback$1
            .g(this.manager, this.central);
        return;
    }
  }
}
