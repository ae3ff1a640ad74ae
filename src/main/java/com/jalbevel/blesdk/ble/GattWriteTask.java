/*
 * Serves two callers with one Runnable: a BluetoothPeripheral path and a
 * BluetoothPeripheralManager path, told apart by which constructor is used, since each fixes the
 * opcode. Shared Object and Parcelable fields hold whichever owner and descriptor or device apply,
 * and run casts them back.
 */
package com.jalbevel.blesdk.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Parcelable;

public final class GattWriteTask implements Runnable {

  /**
   * Typed as Object so it can hold either owner kind; the opcode decides which cast run applies.
   */
  public final Object owner;
  public final BluetoothGattCharacteristic characteristic;
  public final boolean flag;
  public final byte[] value;
  /**
   * Holds a BluetoothGattDescriptor for opcode 0 or a BluetoothDevice for opcode 1; both types are
   * Parcelable.
   */
  public final Parcelable parcel;
  public final int opcode;

  public GattWriteTask(BluetoothPeripheral owner,
      BluetoothGattCharacteristic characteristic,
      boolean flag, byte[] value, BluetoothGattDescriptor desc) {
    this.opcode = 0;
    this.owner = owner;
    this.characteristic = characteristic;
    this.flag = flag;
    this.value = value;
    this.parcel = desc;
  }

  @Override
  public final void run() {
    // The casts hold because each constructor pairs its opcode with the matching owner and parcel
    // types, and the final fields cannot be changed afterwards.
    switch (this.opcode) {
      case 0:
        BluetoothPeripheral.b((BluetoothPeripheral) this.owner, this.characteristic, this.flag,
            this.value,
            (BluetoothGattDescriptor) this.parcel);
        return;
      default:
        // Argument order differs from the peripheral branch: the device comes second and the flag
        // last.
        BluetoothPeripheralManager.a((BluetoothPeripheralManager) this.owner,
            (BluetoothDevice) this.parcel, this.characteristic, this.value, this.flag);
        return;
    }
  }

  public GattWriteTask(BluetoothPeripheralManager owner, BluetoothDevice device,
      BluetoothGattCharacteristic characteristic,
      byte[] value, boolean flag) {
    this.opcode = 1;
    this.owner = owner;
    this.parcel = device;
    this.characteristic = characteristic;
    this.value = value;
    this.flag = flag;
  }
}
