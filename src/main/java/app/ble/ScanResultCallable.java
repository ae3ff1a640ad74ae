/*
 * Builds an SCSCooler from one scanned Bluetooth device through the communication object's
 * CoolerFactory, with the kind choosing how the identifier and validity arguments are filled. Both
 * branches pass the same settings: rssi, name prefix and suffix, the bottler list, the auto-time
 * flag and the communication's test, log, secure, debug, OEM, scan-filter and auto-connect values.
 * Kind 0 looks up a stored CoolerIdentifierUpdate for the device and passes false for validity;
 * any other kind passes no identifier and the device's own isValid result.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.dravalix.scs.scscommunicationsdk.AbstractCommunication;
import com.dravalix.scs.scscommunicationsdk.AssetReader;
import com.dravalix.scs.scscommunicationsdk.AutoTimeChecker;
import com.dravalix.scs.scscommunicationsdk.ConnectionQueue;
import com.dravalix.scs.scscommunicationsdk.CoolerFactory;
import com.dravalix.scs.scscommunicationsdk.CoolerIdentifierUpdate;
import com.dravalix.scs.scscommunicationsdk.ItemListHolder;
import com.dravalix.scs.scscommunicationsdk.SCSCommunicationImpl;
import com.dravalix.scs.scscommunicationsdk.SCSCooler;
import com.dravalix.scs.scscommunicationsdk.SCSScannedBluetoothDevice;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.concurrent.Callable;

public final class ScanResultCallable implements Callable<SCSCooler> {
    public final  AbstractCommunication communication;
    public final int kind;
    public final  ConnectionQueue connectionQueue;
    public final  Context context;
    public final  SCSScannedBluetoothDevice device;
    public final  ItemListHolder bottlers;

    public ScanResultCallable(AbstractCommunication communication, ConnectionQueue connectionQueue, Context context, SCSScannedBluetoothDevice sCSScannedBluetoothDevice, ItemListHolder bottlers, int kind) {
        this.kind = kind;
        this.communication = communication;
        this.connectionQueue = connectionQueue;
        this.context = context;
        this.device = sCSScannedBluetoothDevice;
        this.bottlers = bottlers;
    }

    @Override // java.util.concurrent.Callable
    public final SCSCooler call() throws NoSuchAlgorithmException {
        // Starts false and becomes true only when an AutoTimeChecker exists and reports auto time
        // enabled; a missing checker counts as disabled.
        boolean z  = false;
        // 0 looks up the stored identifier for the device, anything else uses the device's validity
        switch (this.kind) {
            case 0:
                AbstractCommunication communication = this.communication;
                CoolerFactory coolerFactory = communication.coolerFactory;
                SCSScannedBluetoothDevice sCSScannedBluetoothDevice = this.device;
                // Device, rssi and name come from the scan result; everything else is read from
                // the communication's settings at call time.
                BluetoothDevice bluetoothDevice = sCSScannedBluetoothDevice.getBluetoothDevice();
                int rssi = sCSScannedBluetoothDevice.getRssi();
                String str = communication.coolerSuffix;
                String str2 = communication.coolerPrefix;
                AutoTimeChecker autoTimeChecker = communication.autoTimeChecker;
                if (autoTimeChecker != null && autoTimeChecker.isAutoTimeEnabled()) {
                    z = true;
                }
                // testMode is read through SCSCommunicationImpl, so any other
                // AbstractCommunication subclass makes this cast throw ClassCastException.
                boolean z2 = ((SCSCommunicationImpl) communication).testMode;
                boolean z3 = communication.logEnabled;
                boolean z4 = communication.secureMode;
                boolean z5 = communication.debugMode;
                HashMap identifiersByController = communication.identifiersByController;
                AssetReader assetReader = communication.securityUtils;
                String address =sCSScannedBluetoothDevice.getBluetoothDeviceName();
                // Throws NullPointerException here when securityUtils is null, even though
                // addressKey itself is called statically.
                assetReader.getClass();
                // The map key is built from the device name, not the hardware address; a device
                // with no entry yields a null identifier, the same value the other branch passes.
                CoolerIdentifierUpdate identifier = (CoolerIdentifierUpdate) identifiersByController.get(AssetReader.addressKey(address));
                int oemId = communication.oemId;
                String deviceName = sCSScannedBluetoothDevice.getBluetoothDeviceName();
                boolean scanFiltered = communication.scanFiltered;
                boolean autoConnect = communication.autoConnect;
                // In this branch the validity slot is always false, whatever the device reports.
                return coolerFactory.create(this.connectionQueue, this.context, bluetoothDevice, rssi, str, str2, this.bottlers, z, z2, z3, z4, z5, identifier, false, oemId, deviceName, scanFiltered, autoConnect);
            default:
                AbstractCommunication communication2 = this.communication;
                CoolerFactory coolerFactory2 = communication2.coolerFactory;
                SCSScannedBluetoothDevice sCSScannedBluetoothDevice2 = this.device;
                BluetoothDevice bluetoothDevice2 = sCSScannedBluetoothDevice2.getBluetoothDevice();
                int rssi2 = sCSScannedBluetoothDevice2.getRssi();
                String str3 = communication2.coolerSuffix;
                String str4 = communication2.coolerPrefix;
                AutoTimeChecker autoTimeChecker2 = communication2.autoTimeChecker;
                if (autoTimeChecker2 != null && autoTimeChecker2.isAutoTimeEnabled()) {
                    z = true;
                }
                // Same cast as in the first branch, with the same requirement on the concrete
                // type.
                boolean z6 = ((SCSCommunicationImpl) communication2).testMode;
                boolean z7 = communication2.logEnabled;
                boolean z8 = communication2.secureMode;
                boolean z9 = communication2.debugMode;
                // Validity comes from the scanned device itself, while the identifier argument
                // below is always null.
                boolean isValid = sCSScannedBluetoothDevice2.isValid();
                int oemId2 = communication2.oemId;
                String deviceName2 = sCSScannedBluetoothDevice2.getBluetoothDeviceName();
                boolean scanFiltered2 = communication2.scanFiltered;
                boolean autoConnect2 = communication2.autoConnect;
                return coolerFactory2.create(this.connectionQueue, this.context, bluetoothDevice2, rssi2, str3, str4, this.bottlers, z, z6, z7, z8, z9, null, isValid, oemId2, deviceName2, scanFiltered2, autoConnect2);
        }
    }
}
