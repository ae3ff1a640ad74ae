/*
 * Lets code queue any of nineteen single-argument routines on a peripheral as a Runnable. Opcodes
 * 0 through 17 each map to one static BluetoothPeripheral method, and every other opcode reaches
 * static i on BluetoothPeripheral$bluetoothGattCallback$1. The task keeps no state beyond the
 * peripheral and the opcode.
 */
package com.jalbevel.blesdk.ble;

public final class PeripheralTask implements Runnable {

  public final BluetoothPeripheral peripheral;
  public final int opcode;

  public PeripheralTask(BluetoothPeripheral peripheral, int opcode) {
    this.opcode = opcode;
    this.peripheral = peripheral;
  }

  @Override
  public final void run() {
    // The mapping follows no alphabetical order, so read the case list rather than inferring a
    // method from its opcode; opcode 9 calls A while opcode 10 calls a.
    switch (this.opcode) {
      case 0:
        BluetoothPeripheral.p(this.peripheral);
        return;
      case 1:
        BluetoothPeripheral.q(this.peripheral);
        return;
      case 2:
        BluetoothPeripheral.f(this.peripheral);
        return;
      case 3:
        BluetoothPeripheral.l(this.peripheral);
        return;
      case 4:
        BluetoothPeripheral.d(this.peripheral);
        return;
      case 5:
        BluetoothPeripheral.r(this.peripheral);
        return;
      case 6:
        BluetoothPeripheral.o(this.peripheral);
        return;
      case 7:
        BluetoothPeripheral.y(this.peripheral);
        return;
      case 8:
        BluetoothPeripheral.h(this.peripheral);
        return;
      case 9:
        BluetoothPeripheral.A(this.peripheral);
        return;
      case 10:
        BluetoothPeripheral.a(this.peripheral);
        return;
      case 11:
        BluetoothPeripheral.i(this.peripheral);
        return;
      case 12:
        BluetoothPeripheral.m(this.peripheral);
        return;
      case 13:
        BluetoothPeripheral.e(this.peripheral);
        return;
      case 14:
        BluetoothPeripheral.u(this.peripheral);
        return;
      case 15:
        BluetoothPeripheral.s(this.peripheral);
        return;
      case 16:
        BluetoothPeripheral.v(this.peripheral);
        return;
      case 17:
        BluetoothPeripheral.w(this.peripheral);
        return;
      // Opcode 18, any negative value and any value above 18 all land here.
      default:
        BluetoothPeripheral$bluetoothGattCallback$1.i(this.peripheral);
        return;
    }
  }
}
