/*
 * Entry point that checks the phone supports BLE and obtains the system Bluetooth adapter. During
 * construction it drops existing bonds with devices whose address begins with a fixed MAC prefix.
 * connect then builds a BrivotecBluetoothLeService bound to the adapter and both listeners, and
 * the later read, write, notification and MTU calls are forwarded to that service. connect must
 * therefore run before those forwarding calls; only disconnect and closeConnection check for a
 * missing service.
 */
package com.brivotec.carelbtlesdk.carelblediscover;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLECharacteristic;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLEDevice;
import com.brivotec.carelbtlesdk.carelblediscover.carelexceptions.UnsupportedDeviceException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

public class BrivotecBLEManager {
    /**
     * First three octets of a MAC address, the manufacturer-assigned part; addresses are compared
     * by prefix after trimming.
     */
    public final static String MACPREFIX = "00:0A:5C";
    public final BrivotecBLEListener listener;
    public final BrivotecBLEStatusListener statusListener;
    public final BluetoothAdapter adapter;
    /**
     * Null until the first connect and replaced by a new instance on every connect.
     */
    public BrivotecBluetoothLeService bluetoothService;

    public BrivotecBLEManager(Context context, BrivotecBLEListener listener, BrivotecBLEStatusListener statusListener) throws UnsupportedDeviceException {
        this.listener = listener;
        this.statusListener = statusListener;

        // Without the BLE system feature the manager cannot be built, so callers must handle
        // UnsupportedDeviceException.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new UnsupportedDeviceException();
        }
        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            throw new UnsupportedDeviceException();
        }
        adapter = bluetoothManager.getAdapter();



        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        if(bondedDevices.size() > 0) {
            for (BluetoothDevice device : bondedDevices) {
                if (device.getAddress().trim().startsWith(MACPREFIX)) {
                    // remove any existing bond with devices carrying the vendor MAC prefix
                    try {
                        // removeBond is not part of the public BluetoothDevice API, so it is
                        // looked up and invoked by reflection; any failure is caught and the loop
                        // moves on to the next device.
                        Method m = device.getClass()
                                .getMethod("removeBond", (Class[]) null);
                        m.invoke(device, (Object[]) null);
                    } catch (Exception e) {
                        device.getAddress();
                    }
                }
            }
        }

        new ArrayList<String>();
    }

    /**
     * Returns true when the adapter is already off, otherwise the result of the request to turn it
     * off.
     */
    public boolean disable() {
        if (adapter.isEnabled()) {
            return adapter.disable();
        }
        return true;
    }

    /**
     * Returns true even if the enable request is refused; the adapter turns on asynchronously, so
     * check isEnabled afterwards.
     */
    public boolean enable() {
        if (!adapter.isEnabled()) {
            adapter.enable();
        }
        return true;
    }

    /**
     * Only this method checks for a missing adapter, and it throws instead of returning false.
     */
    public boolean isEnabled() throws UnsupportedDeviceException {
        if (adapter == null) {
            throw new UnsupportedDeviceException("There's no BT scanner on this device");
        }
        return adapter.isEnabled();
    }

    public boolean startScan(int timeout) {return true;}

    public boolean stopScan() {return true;}

    public boolean isScanning() {return false;}

    /**
     * Each call creates and initializes a fresh service before connecting; the return value is the
     * service's connect result.
     */
    public boolean connect(BrivotecBLEDevice sdevice) {
        this.bluetoothService = new BrivotecBluetoothLeService();

        this.bluetoothService.initialize(this.adapter, this.listener, this.statusListener);

        return this.bluetoothService.connect(sdevice);
    }


    /**
     * Needs a prior connect; with no service this throws NullPointerException, as do the other
     * forwarding methods below.
     */
    public boolean discoverServices() {
        return this.bluetoothService.discoverServices();
    }

    /**
     * Does nothing when connect has never run.
     */
    public void disconnect() {
        if (this.bluetoothService != null) {
            this.bluetoothService.disconnect();
        }
    }

    public void closeConnection() {
        if (this.bluetoothService != null) {
            this.bluetoothService.closeConnection();
        }
    }

    public boolean readBuffer(BrivotecBLECharacteristic characteristic) {
        return this.bluetoothService.readCharacteristic(characteristic.getCharacteristic());
    }

    /**
     * The notification, indication and local-notification toggles come in disable/enable pairs
     * that differ only in the boolean passed to the service.
     */
    public boolean disableNotifForCharacteristic(BrivotecBLECharacteristic characteristic) {
        return this.bluetoothService.setCharacteristicNotification(characteristic.getCharacteristic(), false);
    }

    public boolean disableIndForCharacteristic(BrivotecBLECharacteristic characteristic) {
        return this.bluetoothService.setCharacteristicInd(characteristic.getCharacteristic(), false);
    }

    public boolean disableLocalNotifForCharacteristic(BrivotecBLECharacteristic characteristic) {
        return this.bluetoothService.setLocalCharacteristicNotification(characteristic.getCharacteristic(), false);
    }


    public boolean enableNotifForCharacteristic(BrivotecBLECharacteristic characteristic) {
        return this.bluetoothService.setCharacteristicNotification(characteristic.getCharacteristic(), true);
    }

    public boolean enableIndForCharacteristic(BrivotecBLECharacteristic characteristic) {
        return this.bluetoothService.setCharacteristicInd(characteristic.getCharacteristic(), true);
    }

    public boolean enableLocalNotifForCharacteristic(BrivotecBLECharacteristic characteristic) {
        return this.bluetoothService.setLocalCharacteristicNotification(characteristic.getCharacteristic(), true);
    }

    /**
     * Hands the whole array to the service in one call; this method does no splitting by MTU.
     */
    public boolean writeBuffer(byte[] out, BrivotecBLECharacteristic characteristic) {
        return this.bluetoothService.writeToCharacteristic(out, characteristic.getCharacteristic());
    }

    /**
     * Forwards the requested size, for example BRIVOTEC_BLE_DEVICE_MTU (300), to the current
     * service.
     */
    public boolean setMTUForDevice(int mtu) {
        return this.bluetoothService.setMTUForDevice(mtu);
    }

}
