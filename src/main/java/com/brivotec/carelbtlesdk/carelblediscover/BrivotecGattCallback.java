/*
 * Drives one BLE connection of a BrivotecBluetoothLeService through setup, then reassembles the
 * frames it receives. After connecting it binds the device and, one second later, asks for a
 * 300-byte MTU and high priority. Only an MTU of exactly 300 leads to service discovery, and
 * discovery succeeds only when every required service and characteristic is found; then the
 * services are wrapped, servicesReady is set and the connection monitor starts. Each failure path
 * cancels the timeout task, closes the connection and reports onDeviceDisconnected. Notifications
 * are appended to the service's shared buffer until inspectBuffer finds a whole frame whose CRC
 * matches.
 */
package com.brivotec.carelbtlesdk.carelblediscover;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLECharacteristic;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLEService;
import com.brivotec.carelbtlesdk.utils.LogType;
import com.brivotec.carelbtlesdk.utils.Utils;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class BrivotecGattCallback extends BluetoothGattCallback {
    /**
     * Every callback reads and writes this service's public fields directly (gatt, device,
     * handler, listeners, buffer, bufferLength, servicesReady), so those fields are the state
     * shared with the rest of the connection code.
     */
    public final BrivotecBluetoothLeService service;

    public BrivotecGattCallback(BrivotecBluetoothLeService service) {
        this.service = service;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

        if (this.service.statusListener != null)
            this.service.statusListener.debugLog("BRIVOTEC_BLE_DEMO", LogType.D, "onConnectionStateChange => Status : " + status + " newState : " + newState + " Device : " + this.service.device.getAddress().trim(), null);

        if (newState == BluetoothProfile.STATE_CONNECTED) {
            if (this.service.statusListener != null)
                this.service.statusListener.debugLog("BRIVOTEC_BLE_DEMO", LogType.D, "Connected to device " + this.service.device.getAddress().trim(), null);


            this.service.device.bind();
            if (this.service.handler != null) {
                // The link is up, so the pending connection timeout is cancelled; any later setup
                // step that fails closes the connection itself.
                this.service.handler.removeCallbacks(this.service.timeoutTask);
                // The MTU and priority requests run one second after connecting, not at once; with
                // no handler they are never sent and setup goes no further.
                this.service.handler.postDelayed(() -> {
                    configureConnection();
                }, 1000);
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            //Disconnected
            if (this.service.statusListener != null)
                this.service.statusListener.debugLog("BRIVOTEC_BLE_DEMO", LogType.D, "Disconnected from device " + this.service.device.getAddress().trim(), null);

            // A disconnect takes the same teardown path as a failure: cancel the timeout, close,
            // then notify the listener.
            if (this.service.handler != null) {
                this.service.handler.removeCallbacks(this.service.timeoutTask);
            }
            this.service.closeConnection();
            if (this.service.listener != null) {
                this.service.listener.onDeviceDisconnected(this.service.device);
            }
        }
    }

    /**
     * Both requests are sent back to back, but only the MTU result is handled, in onMtuChanged,
     * which continues setup; the 300 here must match the value checked there.
     */
    public void configureConnection() {
        this.service.gatt.requestMtu(300);
        this.service.gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        if (this.service.statusListener != null)
            this.service.statusListener.debugLog("BRIVOTEC_BLE_DEMO", LogType.D, "onMtuChanged", null);
        // Any other negotiated MTU, even a larger one, is treated as incompatible and the
        // connection is closed. A non-success status also closes the connection.
        if (status == BluetoothGatt.GATT_SUCCESS && mtu == 300) {
            if (this.service.statusListener != null)
                this.service.statusListener.debugLog("BRIVOTEC_BLE_DEMO", LogType.D, "Changed MTU to 300", null);
            if (this.service.gatt != null) {
                // If gatt is null at this point, discovery is not started and no later callback
                // continues setup.
                this.service.gatt.discoverServices();
            }
        } else {
            if (this.service.statusListener != null)
                this.service.statusListener.debugLog("BRIVOTEC_BLE_DEMO", LogType.E, "Cannot change MTU of device " + this.service.device.getAddress().trim(), null);

            if (this.service.handler != null) {
                this.service.handler.removeCallbacks(this.service.timeoutTask);
            }
            this.service.closeConnection();
            if (this.service.listener != null) {
                this.service.listener.onDeviceDisconnected(this.service.device);
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {

        if (this.service.statusListener != null)
            this.service.statusListener.debugLog("BRIVOTEC_BLE_DEMO", LogType.D, "onServicesDiscovered => Status : " + status, null);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Both flags start true and are ANDed for each lookup, so one missing service or
            // characteristic makes the device incompatible, while an empty serviceUuids list
            // passes.
            boolean isAllServicesPresent = true;
            boolean isAllCharPresent = true;
            for (UUID serviceUUID : (List<UUID>) BrivotecBLEConstants.serviceUuids) {
                BluetoothGattService mbService = gatt.getService(serviceUUID);
                isAllServicesPresent = isAllServicesPresent && (mbService != null);
                // Device types 1 and 3 are checked against the characteristic list from uuidLookup
                // for the service, and every other type against nameLookup. A missing service is
                // only recorded in isAllServicesPresent, and its characteristics are not checked.
                if (mbService != null && (this.service.statusListener.getBrivotecDeviceAccess().getDeviceType() == 1 || this.service.statusListener.getBrivotecDeviceAccess().getDeviceType() == 3)) {
                    for (UUID uuid : (List<UUID>) BrivotecBLEConstants.uuidLookup.get(serviceUUID)) {

                        BluetoothGattCharacteristic brivotecBLECharacteristic = mbService.getCharacteristic(uuid);

                        isAllCharPresent = isAllCharPresent && (brivotecBLECharacteristic != null);
                    }
                } else if (mbService != null) {
                    for (UUID uuid : (List<UUID>) BrivotecBLEConstants.nameLookup.get(serviceUUID)) {

                        BluetoothGattCharacteristic brivotecBLECharacteristic = mbService.getCharacteristic(uuid);

                        isAllCharPresent = isAllCharPresent && (brivotecBLECharacteristic != null);
                    }
                }

            }
            if (isAllServicesPresent && isAllCharPresent) {
                if (this.service.statusListener != null)
                    this.service.statusListener.debugLog("BRIVOTEC_BLE_DEMO", LogType.D, "Device is compatible with Brivotec Standards " + this.service.device.getAddress().trim(), null);

                // device is brivotec device -- start services and characteristic discover
                for (android.bluetooth.BluetoothGattService android_ble_service : gatt.getServices()) {
                    BrivotecBLEService service = new BrivotecBLEService();
                    service.setGattService(android_ble_service);

                    for (BluetoothGattCharacteristic ble_char : android_ble_service.getCharacteristics()) {
                        BrivotecBLECharacteristic brivotecBLECharacteristic = new BrivotecBLECharacteristic();
                        brivotecBLECharacteristic.setCharacteristic(ble_char);
                        service.addCharacteristic(brivotecBLECharacteristic);

                    }
                    this.service.device.addService(service);
                }


                if (this.service.handler != null) {
                    this.service.handler.removeCallbacks(this.service.timeoutTask);
                }
                // servicesReady must be set before the monitor is posted, because the monitor
                // disconnects as soon as it sees the flag false.
                this.service.servicesReady = true;
                if (this.service.handler != null) {
                    // Removing the monitor before posting it keeps a single scheduled chain if
                    // this runs again.
                    this.service.handler.removeCallbacks(this.service.connectionMonitor);
                    this.service.handler.post(this.service.connectionMonitor);
                }
                this.service.listener.onSupportedDeviceConnected(this.service.device);
            } else {
                if (this.service.statusListener != null)
                    this.service.statusListener.debugLog("BRIVOTEC_BLE_DEMO", LogType.E, "Device is not compatible with Brivotec Standards " + this.service.device.getAddress().trim(), null);

                if (this.service.handler != null) {
                    this.service.handler.removeCallbacks(this.service.timeoutTask);
                }
                this.service.closeConnection();
                if (this.service.listener != null)
                    this.service.listener.onDeviceDisconnected(this.service.device);
            }
        } else {
            // A failed discovery status gets the same teardown as an incompatible device.
            if (this.service.statusListener != null)
                this.service.statusListener.debugLog("BRIVOTEC_BLE_DEMO", LogType.E, "Cannot discover services of Device " + this.service.device.getAddress().trim(), null);

            if (this.service.handler != null) {
                this.service.handler.removeCallbacks(this.service.timeoutTask);
            }
            this.service.closeConnection();
            if (this.service.listener != null) {
                this.service.listener.onDeviceDisconnected(this.service.device);
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Failed reads are dropped without notifying the read listener.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            try {
                this.service.device.getmRListener().onCharacteristicRead(characteristic.getValue());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        try {
            // Descriptor write results are only logged here, for success and failure alike.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (this.service.statusListener != null)
                    this.service.statusListener.debugLog("BRIVOTEC_BLE_DEMO", LogType.D, "Descriptor write SUCCESS " + descriptor.getUuid().toString() + " Device : " + this.service.device.getAddress().trim(), null);
            } else {
                if (this.service.statusListener != null)
                    this.service.statusListener.debugLog("BRIVOTEC_BLE_DEMO", LogType.E, "Descriptor write FAILED " + descriptor.getUuid().toString() + " Device : " + this.service.device.getAddress().trim(), null);
            }
        } catch (Exception e) {
            if (this.service.statusListener != null)
                this.service.statusListener.debugLog("BRIVOTEC_BLE_DEMO", LogType.E, "Descriptor write FAILED Device : " + this.service.device.getAddress().trim(), e);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // first: 1 = complete frame, 2 = more bytes needed, 3 = CRC mismatch
        Pair<Integer, Integer> result = inspectBuffer(characteristic);
        // On a complete frame the whole shared buffer array is passed on and bufferLength is
        // reset, so the next notification starts a new frame. A result of 2 leaves bufferLength
        // unchanged, so the next chunk is appended after the bytes already held.
        if (result.first == 1) {
            // Complete message received.
            try {
                this.service.device.getmRWListener().onRXChanged(this.service.buffer);
                this.service.bufferLength = 0;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else if (result.first == 3) {
            // A CRC mismatch or an overflow discards every buffered byte; on overflow the incoming
            // chunk was never copied in.
            this.service.bufferLength = 0;
        }
    }

    /**
     * Appends a notification value to the shared buffer and decides whether the buffer now holds a
     * full frame. The frame size comes from the header: byte 1 is a command, and that command
     * (plus, for 0x47, an operation in byte 2) selects either a fixed size or a base size plus a
     * count byte. The result is (1, size) when the frame is complete and its CRC matches, (2, 0)
     * when more bytes are needed, and (3, 0) on overflow or a CRC mismatch.
     */
    private Pair<Integer, Integer> inspectBuffer(BluetoothGattCharacteristic characteristic) {
        // buffLocal is the same array as service.buffer, so the bytes copied in below can be read
        // through it.
        byte[] buffLocal = this.service.buffer;
        Utils.addToFile(this.service.statusListener.getContext(), "Characteristic Changed: " + BrivotecBLEUtils.bytesToHex(characteristic.getValue()));

        // The chunk must fit in the space left after bufferLength. For example, a 20-byte chunk
        // with 10 bytes free returns 3 and nothing is copied.
        if (characteristic.getValue().length > this.service.buffer.length - this.service.bufferLength) {
            // Data does not fit in the receive buffer: discard the pending frame.
            return new Pair<>(3, 0);
        }

        System.arraycopy(characteristic.getValue(), 0, this.service.buffer, this.service.bufferLength, characteristic.getValue().length);
        this.service.bufferLength += characteristic.getValue().length;
        int bufferLength = this.service.bufferLength;
        int controlSequenceSize;
        int expectedBufferSize;
        int CRC16Start;
        int CRC16End;
        // With fewer than three bytes, the command or count byte may not have arrived yet, so the
        // size cannot be decided.
        if (bufferLength < 3) {
            return new Pair<>(2, 0);
        } else {
            byte deviceAddress = buffLocal[0];
            byte command = buffLocal[1];
            // A command byte with its high bit set is an error reply, fixed at five bytes:
            // address, command, one more byte and the two CRC bytes.
            if ((command & 0x80) == 0x80) {
                // Modbus error
                controlSequenceSize = 5;
            } else {
                switch (command) {
                    case 0x10:
                        // This totals eight bytes, so the CRC is read from indexes 6 and 7.
                        controlSequenceSize = 3 /* 3x2 bytes*/ + 2 /* CRC16 */ + 3;
                        break;
                    case 0x11:
                        // FALL-THROUGH
                    case 0x14:
                        // Uses the same count rule as commands 1 to 4 below.
                        controlSequenceSize = 5 + (buffLocal[2] & 0xFF);
                        break;
                    case 1:
                    case 2:
                    case 3:
                        // FALL-THROUGH
                    case 4:
                        // Byte 2 is read unsigned as a data count, added to five framing bytes.
                        // Example: command 0x03 with byte 2 equal to 4 gives 9 bytes, with the CRC
                        // at indexes 7 and 8.
                        controlSequenceSize = 5 + (buffLocal[2] & 0xFF);
                        break;
                    case 5:
                        // FALL-THROUGH
                    case 6:
                        controlSequenceSize = 3 /* 3x2 bytes*/ + 2 /* CRC16 */ + 3;
                        break;
                    case 7:
                        controlSequenceSize = 5;
                        break;
                    case 0x47:
                        // For 0x47 the operation in byte 2 chooses the size. Some sizes are fixed;
                        // others add an unsigned count from byte 3 (byte 7 for operation 8) to a
                        // base. Example: operation 5 with byte 3 equal to 10 gives 16 bytes.
                        byte operation = buffLocal[2];
                        switch (operation) {
                            case 1:
                                controlSequenceSize = 10;
                                break;
                            case 2:
                                controlSequenceSize = 7;
                                break;
                            case 3:
                                controlSequenceSize = 12;
                                break;
                            case 4:
                                // FALL-THROUGH
                            case 7:
                                controlSequenceSize = 9;
                                break;
                            case 5:
                                controlSequenceSize = 6 + (buffLocal[3] & 0xFF);
                                break;
                            case 6:
                                controlSequenceSize = 14;
                                break;
                            case 8:
                                controlSequenceSize = 10 + (buffLocal[7] & 0xFF);
                                break;
                            case 9:
                                controlSequenceSize = 6 + (buffLocal[3] & 0xFF);
                                break;
                            case 10:
                                controlSequenceSize = 6;
                                break;
                            case 11:
                                controlSequenceSize = 11;
                                break;
                            case 13:
                                controlSequenceSize = 6 + (buffLocal[3] & 0xFF);
                                break;
                            case 15:
                                controlSequenceSize = 5;
                                break;
                            case 17:
                                controlSequenceSize = 6 + (buffLocal[3] & 0xFF);
                                break;
                            default:
                                // An unknown operation falls back to three bytes, as an unknown
                                // command does below.
                                controlSequenceSize = 3;
                                break;
                        }
                        break;
                    default:
                        // UNDEFINED
                        controlSequenceSize = 3;
                        break;
                }
            }
            expectedBufferSize = controlSequenceSize;
        }
        // Until the computed size has arrived, the caller waits for more chunks; the size is
        // worked out again from the header on every call.
        if (bufferLength < expectedBufferSize) {
            return new Pair<>(2, 0);
        } else {
            // Use only the first expectedBufferSize bytes to calculate and
            // compare with CRC 16 at expectedBufferSize-2 and expectedBufferSize-1
            CRC16Start = expectedBufferSize - 2;
            CRC16End = expectedBufferSize - 1;

            // The received CRC is the last two bytes of the frame, kept in buffer order and
            // compared with crc16CCITT's result over buffLocal, which is given CRC16Start.
            byte difCRC_first_byte = buffLocal[CRC16Start];
            byte difCRC_second_byte = buffLocal[CRC16End];
            byte[] difCRC = new byte[]{difCRC_first_byte, difCRC_second_byte};
            byte[] calculatedCRC = BrivotecBLEUtils.crc16CCITT(buffLocal, CRC16Start);
            if (!Arrays.equals(difCRC, calculatedCRC)) {
                return new Pair<>(3, 0);
            } else {
                // On success the second value carries the frame size that was checked.
                return new Pair<>(1, expectedBufferSize);
            }
        }
    }
}
