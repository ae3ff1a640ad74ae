/*
 * Maps one ping record onto the WellingtonDevicePing table. GetColumnValues turns the fields into
 * ContentValues keyed by column name. fetch reads the same columns back by name from a cursor row
 * into a given model, and create supplies the empty instance to fill. Both directions use the same
 * column names, so renaming a column means changing both methods. The Id key is only read, never
 * written.
 */
package com.torneren.thirdpartysdk.wellington.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.zendeto.androidlelibrary.sqlite.SQLiteModel;

public class SqLiteWellingtonDevicePingModel extends SQLiteModel<SqLiteWellingtonDevicePingModel> {

    public String dataFilePath;
    public String deviceMacAddress;
    public String deviceSerialNumber;
    public int rssi;
    public String lastSeen;
    public String firstSeen;
    /**
     * Location fields start at 0.0, so a ping saved without a location fix stores zeros.
     */
    public double latitude = 0.0d;
    public double longitude = 0.0d;
    public double accuracy = 0.0d;
    public int userId;


    /**
     * Id is left out, so the key column is never set from here. userId is the only column name
     * starting in lowercase, and it must match fetch exactly.
     */
    @Override
    public ContentValues GetColumnValues() {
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
    public SqLiteWellingtonDevicePingModel create() {
        return new SqLiteWellingtonDevicePingModel();
    }

    @Override
    public void fetch(SqLiteWellingtonDevicePingModel model, Cursor cursor) {
        model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
        model.setDataFilePath(cursor.getString(cursor.getColumnIndexOrThrow("DataFilePath")));
        model.setDeviceMacAddress(cursor.getString(cursor.getColumnIndexOrThrow("DeviceMacAddress")));
        model.setDeviceSerialNumber(cursor.getString(cursor.getColumnIndexOrThrow("DeviceSerialNumber")));
        model.setRssi(cursor.getInt(cursor.getColumnIndexOrThrow("Rssi")));
        // FirstSeen and LastSeen are read in a different order than they are written. This is
        // harmless because every lookup is by column name.
        model.setFirstSeen(cursor.getString(cursor.getColumnIndexOrThrow("FirstSeen")));
        model.setLastSeen(cursor.getString(cursor.getColumnIndexOrThrow("LastSeen")));
        model.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("Latitude")));
        model.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("Longitude")));
        model.setAccuracy(cursor.getDouble(cursor.getColumnIndexOrThrow("Accuracy")));
        model.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("userId")));
    }

    @Override
    public String getKeyColumn() {
        return "Id";
    }

    @Override
    public String getTableName() {
        return "WellingtonDevicePing";
    }

    public double getAccuracy() {
        return accuracy;
    }

    public String getDataFilePath() {
        return dataFilePath;
    }

    public String getDeviceMacAddress() {
        return deviceMacAddress;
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

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRssi() {
        return rssi;
    }

    public int getUserId() {
        return userId;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setDataFilePath(String dataFilePath) {
        this.dataFilePath = dataFilePath;
    }

    public void setDeviceMacAddress(String deviceMacAddress) {
        this.deviceMacAddress = deviceMacAddress;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public void setFirstSeen(String firstSeen) {
        this.firstSeen = firstSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
