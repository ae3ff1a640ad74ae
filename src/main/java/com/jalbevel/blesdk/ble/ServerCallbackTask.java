/*
 * Uses one Runnable shape for three deferred jobs. Opcodes 0 and 1 pass an index, manager,
 * central, descriptor or characteristic, device and int to static a or d on
 * BluetoothPeripheralManager$bluetoothGattServerCallback$1. Opcode 2 uploads a scan record through
 * VHProcessUtils. Generic Object fields hold whatever the chosen constructor supplies, and run
 * casts them back by opcode.
 */
package com.jalbevel.blesdk.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Parcelable;

import com.bugfender.sdk.MyBugfender;
import com.melretia.vhlite.Common;
import com.melretia.vhlite.VirtualHubUpdateType;
import com.melretia.vhlite.services.VHProcessUtils;
import com.zendeto.androidlelibrary.ble.SmartDevice;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class ServerCallbackTask implements Runnable {

  public final int opcode;
  public final int index;
  /**
   * The Object fields change meaning with the opcode: for opcode 2, owner is a VHProcessUtils,
   * central and gatt hold the sn and su strings, and device holds the timestamp string.
   */
  public final Object owner;
  public final Object central;
  public final Object gatt;
  public final Object device;
  /**
   * Set from offset by the first constructor and from last by the second.
   */
  public final int count;

  /**
   * The caller passes opcode 0 when gatt is a descriptor and 1 when it is a characteristic, since
   * run casts gatt on that basis.
   */
  public ServerCallbackTask(int index, BluetoothPeripheralManager manager,
      BluetoothCentral central,
      Parcelable gatt, BluetoothDevice device, int offset, int opcode) {
    this.opcode = opcode;
    this.index = index;
    this.owner = manager;
    this.central = central;
    this.gatt = gatt;
    this.device = device;
    this.count = offset;
  }

  @Override
  public final void run() {
    switch (this.opcode) {
      case 0:
        BluetoothPeripheralManager$bluetoothGattServerCallback$1
            .a(this.index, (BluetoothPeripheralManager) this.owner,
                (BluetoothCentral) this.central,
                (BluetoothGattDescriptor) this.gatt, (BluetoothDevice) this.device, this.count);
        return;
      case 1:
        BluetoothPeripheralManager$bluetoothGattServerCallback$1
            .d(this.index, (BluetoothPeripheralManager) this.owner,
                (BluetoothCentral) this.central,
                (BluetoothGattCharacteristic) this.gatt, (BluetoothDevice) this.device, this.count);
        return;
      default:
        // Opcode 2 from the second constructor reaches this branch, and the fields are unpacked
        // back into the values that constructor received.
        VHProcessUtils processUtils = (VHProcessUtils) this.owner;
        String sn = (String) this.central;
        String su = (String) this.gatt;
        int threshold = this.index;
        int last = this.count;
        String timeStamp = (String) this.device;
        int processCode = VHProcessUtils.PROCESS_CODE;
        try {
          // The upload runs first, so the last-update time and the log entry are written only when
          // it returns without throwing.
          processUtils.uploadService.uploadScanRecord(sn, su, threshold, last, true, null);
          Date time = Calendar.getInstance().getTime();
          Common.setLastUpdate(time, timeStamp);
          // The log line is the local time, a bar, then the caller's timestamp string, for example
          // 14:05:09 | followed by timeStamp.
          SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
          Common.appendLog(format.format(time) + " | " + timeStamp);
          synchronized (processUtils) {
            VirtualHubUpdateType type = VirtualHubUpdateType.ScanRecord;
          }

          // The step returns to idle only on success; if anything above throws, the exception is
          // logged under the VHProcessUtils tag and currentStep keeps its previous value.
          processUtils.currentStep = VHProcessUtils.ProcessStep.idle;
        } catch (Exception e) {
          MyBugfender.Log.e("VHProcessUtils", e);
        }
        return;
    }
  }

  /**
   * Fixes opcode 2 and stores threshold in index and last in count, which is where run reads them
   * back.
   */
  public ServerCallbackTask(final VHProcessUtils vhProcessUtils, final String sn,
      final String su,
      final int threshold, final int last, final String timeStamp, final SmartDevice smartDevice) {
    this.opcode = 2;
    this.owner = vhProcessUtils;
    this.central = sn;
    this.gatt = su;
    this.index = threshold;
    this.count = last;
    this.device = timeStamp;
  }
}
