/*
 * Maps one row of the NexoDevicePing table to public fields and back for the SQLiteModel base.
 * Column names are written out as literals in both GetColumnValues and fetch, so renaming a column
 * means changing both. Unlike the device-data models, this model stores its seen times as strings.
 */
package com.torneren.thirdpartysdk.nexo.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.zendeto.androidlelibrary.sqlite.SQLiteModel;

/**
 * NexoDevicePing: when a Nexo device was seen, and where.
 */
public class SqLiteNexoDevicePingModel extends SQLiteModel<SqLiteNexoDevicePingModel> {
    public String dataFilePath;
    public String deviceMacAddress;
    public String deviceSerialNumber;
    public int rssi;
    /**
     * lastSeen and firstSeen are stored as text, not as numeric timestamps.
     */
    public String lastSeen;
    public String firstSeen;
    /**
     * The location defaults to 0 and is always written, so a ping recorded without a location
     * reads back as 0.
     */
    public double latitude = 0.0d;
    public double longitude = 0.0d;
    public double accuracy = 0.0d;
    public int userId;

    @Override
    public ContentValues GetColumnValues() {
        // The key column is left out here; fetch reads it back through setId.
        ContentValues values = new ContentValues();
        values.put("DataFilePath", dataFilePath);
        values.put("DeviceMacAddress", deviceMacAddress);
        values.put("DeviceSerialNumber", deviceSerialNumber);
        values.put("Rssi", rssi);
        values.put("LastSeen", lastSeen);
        values.put("FirstSeen", firstSeen);
        values.put("Latitude", latitude);
        values.put("Longitude", longitude);
        values.put("Accuracy", accuracy);
        values.put("userId", userId);
        return values;
    }

    @Override
    public SqLiteNexoDevicePingModel create() {
        return new SqLiteNexoDevicePingModel();
    }

    @Override
    public void fetch(SqLiteNexoDevicePingModel model, Cursor cursor) {
        // Each getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
        // which fails the whole fetch.
        model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
        model.dataFilePath = cursor.getString(cursor.getColumnIndexOrThrow("DataFilePath"));
        model.deviceMacAddress = cursor.getString(cursor.getColumnIndexOrThrow("DeviceMacAddress"));
        model.deviceSerialNumber = cursor.getString(cursor.getColumnIndexOrThrow("DeviceSerialNumber"));
        model.rssi = cursor.getInt(cursor.getColumnIndexOrThrow("Rssi"));
        // Columns are looked up by name, so reading FirstSeen before LastSeen does not depend on
        // the column order in the table.
        model.firstSeen = cursor.getString(cursor.getColumnIndexOrThrow("FirstSeen"));
        model.lastSeen = cursor.getString(cursor.getColumnIndexOrThrow("LastSeen"));
        model.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("Latitude"));
        model.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("Longitude"));
        model.accuracy = cursor.getDouble(cursor.getColumnIndexOrThrow("Accuracy"));
        model.userId = cursor.getInt(cursor.getColumnIndexOrThrow("userId"));
    }

    @Override
    public String getKeyColumn() {
        return "Id";
    }

    @Override
    public String getTableName() {
        return "NexoDevicePing";
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public String getFirstSeen() {
        return firstSeen;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public int getRssi() {
        return rssi;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }
}
