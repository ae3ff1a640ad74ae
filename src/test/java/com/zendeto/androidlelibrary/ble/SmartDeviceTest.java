/*
 * Checks that constructing a SmartDevice for a scanned address takes data from the whitelist
 * table. The row inserted first supplies the serial number and the device type, while the name
 * comes from the advertisement bytes. The row must be committed before the constructor runs, and
 * the shared helper is closed after the test.
 */
package com.zendeto.androidlelibrary.ble;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.torneren.thirdpartysdk.general.OtherDeviceModel;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartDeviceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void release() {
        SQLiteHelper.onDestroy();
    }

    @Test
    public void aScannedWhitelistedDeviceCarriesItsSerialAndType() {
        SqLiteWhiteListDeviceModel whitelisted = new SqLiteWhiteListDeviceModel();
        whitelisted.setId(11);
        whitelisted.setSmartDeviceTypeId(SmartDeviceType.BrivotecIJBT.getSmartDeviceTypeId());
        whitelisted.setSerialNumber("IJ-0042");
        whitelisted.setMacAddress("C0:11:22:33:44:55");
        // Inserted before the SmartDevice is built, since the constructor is where the serial and
        // type are picked up.
        whitelisted.insert(context);

        // A flags element and a name element "IJBT", which getName returns.
        byte[] advertisement = {2, 0x01, 0x06, 5, 0x09, 'I', 'J', 'B', 'T'};
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:55");
        SmartDeviceModel model = new SmartDeviceModel();
        model.setScanRecordParsing(ScanRecordParsing.parse(advertisement));
        OtherDeviceModel other = new OtherDeviceModel();
        other.bletype = SmartDevice.BLETYPE.BRIVOTEC_DEVICE;
        model.setOtherDeviceModel(other);

        // Uses the same MAC as the row; the RSSI and flags are not checked here.
        SmartDevice smartDevice = new SmartDevice(context, true, device, -61, advertisement, 0, model);

        assertEquals("IJBT", smartDevice.getName());
        assertEquals("IJ-0042", smartDevice.getSerialNumber());
        assertEquals(SmartDeviceType.BrivotecIJBT, smartDevice.getSmartDeviceType());
        // The server name is the device type's enum constant name.
        assertEquals("BrivotecIJBT", smartDevice.getSmartDeviceServerName());
    }
}
