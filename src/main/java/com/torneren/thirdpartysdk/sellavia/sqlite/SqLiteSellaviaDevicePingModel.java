/*
 * Maps one row of the SellaviaDevicePing table to fields and back. fetch copies each named column
 * from a Cursor into the model it is given, and GetColumnValues packs the fields into
 * ContentValues for writing. getTableName and getKeyColumn name the table and its Id key. Both
 * sides use the same column names, except that Id is read but never written.
 */
package com.torneren.thirdpartysdk.sellavia.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.zendeto.androidlelibrary.sqlite.SQLiteModel;

/**
 * Row model for the SellaviaDevicePing table; column names here must match the table schema exactly.
 */
public class SqLiteSellaviaDevicePingModel extends SQLiteModel<SqLiteSellaviaDevicePingModel> {

    /**
     * FirstSeen and LastSeen are stored as strings here, unlike the long values kept in
     * SqLiteSellaviaModel.
     */
    public String deviceMacAddress, dataFilePath, deviceSerialNumber, firstSeen, lastSeen;
    public int rssi,userId;
    /**
     * Location fields start at 0.0, so a row saved before they are set stores zeros rather than
     * null.
     */
    public double latitude = 0.00, longitude = 0.00,accuracy=0.00;


    /**
     * Returns a fresh empty instance; fetch fills the model passed to it, not the receiver.
     */
    @Override
    public SqLiteSellaviaDevicePingModel create() {
        return new SqLiteSellaviaDevicePingModel();
    }

    @Override
    public String getTableName() {
        return "SellaviaDevicePing";
    }

    @Override
    public void fetch(SqLiteSellaviaDevicePingModel model, Cursor cursor) {

        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so one
        // absent name makes the whole row fail to load.
        model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
        model.setDataFilePath(cursor.getString(cursor.getColumnIndexOrThrow("DataFilePath")));
        model.setDeviceMacAddress(cursor.getString(cursor.getColumnIndexOrThrow("DeviceMacAddress")));
        model.setDeviceSerialNumber(cursor.getString(cursor.getColumnIndexOrThrow("DeviceSerialNumber")));
        model.setRssi(cursor.getInt(cursor.getColumnIndexOrThrow("Rssi")));
        model.setFirstSeen(cursor.getString(cursor.getColumnIndexOrThrow("FirstSeen")));
        model.setLastSeen(cursor.getString(cursor.getColumnIndexOrThrow("LastSeen")));
        model.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("Latitude")));
        model.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("Longitude")));
        model.setAccuracy(cursor.getDouble(cursor.getColumnIndexOrThrow("Accuracy")));
        // The key is userId with a lowercase first letter, unlike the other columns, and must be
        // spelled the same way in GetColumnValues.
        model.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("userId")));
    }

    @Override
    public ContentValues GetColumnValues() {
        // Id is left out, so these values never set the key column; Rssi and userId are always
        // written as numbers, 0 when never set.
        ContentValues values = new ContentValues();
        values.put("DataFilePath", dataFilePath);
        values.put("DeviceMacAddress", deviceMacAddress);
        values.put("DeviceSerialNumber", deviceSerialNumber);
        values.put("Rssi", rssi);
        values.put("LastSeen", lastSeen);
        // FirstSeen and LastSeen go in as whatever strings were set, and a null string is stored
        // as SQL NULL.
        values.put("FirstSeen", firstSeen);
        values.put("Latitude", latitude);
        values.put("Longitude", longitude);
        values.put("Accuracy", accuracy);
        values.put("userId", userId);
        return values;
    }


    /**
     * Names the key column that fetch reads through setId.
     */
    @Override
    public String getKeyColumn() {
        return "Id";
    }

    public String getDataFilePath() {
        return dataFilePath;
    }

    public void setDataFilePath(String dataFilePath) {
        this.dataFilePath = dataFilePath;
    }

    public String getDeviceMacAddress() {
        return deviceMacAddress;
    }

    public void setDeviceMacAddress(String deviceMacAddress) {
        this.deviceMacAddress = deviceMacAddress;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public String getFirstSeen() {
        return firstSeen;
    }

    public void setFirstSeen(String firstSeen) {
        this.firstSeen = firstSeen;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
