/*
 * Row mapping for a table of device sightings. Each row holds a data file path, the device's MAC
 * address and serial number, the signal strength, first and last seen times as text, the user id
 * and a location fix. GetColumnValues turns the fields into ContentValues for writing, and fetch
 * copies a cursor row back into a model. Both use the column-name constants, so renaming a column
 * in one place means renaming it in the other. create supplies fresh instances to the SQLiteModel
 * base class.
 */
package com.torneren.thirdpartysdk.brivotec.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import com.zendeto.androidlelibrary.sqlite.SQLiteModel;

public class SqLiteBrivotecDevicePingModel extends SQLiteModel<SqLiteBrivotecDevicePingModel> {
    public static final String TABLE_NAME = "BrivotecDevicePing";

    /**
     * Primary key column. fetch reads it, but GetColumnValues does not write it.
     */
    public static final String KEY_COLUMN = "Id";


    public static final String DATA_FILE_PATH = "DataFilePath";
    public static final String DEVICE_MAC_ADDRESS = "DeviceMacAddress";
    public static final String DEVICE_SERIAL_NUMBER = "DeviceSerialNumber";
    public static final String RSSI = "Rssi";
    public static final String LAST_SEEN = "LastSeen";
    public static final String FIRST_SEEN = "FirstSeen";
    public static final String USER_ID = "userId";
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";
    public static final String ACCURACY = "Accuracy";


    public String dataFilePath;
    public String deviceMacAddress;
    public String deviceSerialNumber;
    public int rssi;
    /**
     * Seen times are strings here, unlike the long values used for lastSeen in the device data
     * table.
     */
    public String lastSeen;
    public String firstSeen;

    public int userId;
    /**
     * Location fields default to zero, so a row saved without a fix stores 0 for latitude,
     * longitude and accuracy.
     */
    public double latitude = 0;
    public double longitude = 0;
    public double accuracy = 0;


    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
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


    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getFirstSeen() {
        return firstSeen;
    }

    public void setFirstSeen(String firstSeen) {
        this.firstSeen = firstSeen;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public String getKeyColumn() {
        return KEY_COLUMN;
    }


    @Override
    public SqLiteBrivotecDevicePingModel create() {
        return new SqLiteBrivotecDevicePingModel();
    }

    @Override
    public ContentValues GetColumnValues() {
        // Id is left out, so the map carries only data columns. Ints and doubles go in through the
        // typed put overloads and keep their numeric types.
        ContentValues contentValues = new ContentValues();
        contentValues.put(DATA_FILE_PATH, this.dataFilePath);
        contentValues.put(DEVICE_MAC_ADDRESS, this.deviceMacAddress);
        contentValues.put(DEVICE_SERIAL_NUMBER, this.deviceSerialNumber);
        contentValues.put(RSSI, this.rssi);
        contentValues.put(LAST_SEEN, this.lastSeen);
        contentValues.put(FIRST_SEEN, this.firstSeen);

        contentValues.put(LATITUDE, this.latitude);
        contentValues.put(LONGITUDE, this.longitude);
        contentValues.put(ACCURACY, this.accuracy);
        contentValues.put(USER_ID, this.userId);

        return contentValues;
    }

    @Override
    public void fetch(SqLiteBrivotecDevicePingModel sqLiteBrivotecDevicePingModel, Cursor cursor) {
        // The key is read first through the inherited setId, which restores the identity that
        // GetColumnValues does not carry.
        sqLiteBrivotecDevicePingModel.setId(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_COLUMN)));
        sqLiteBrivotecDevicePingModel.setDataFilePath(cursor.getString(cursor.getColumnIndexOrThrow(DATA_FILE_PATH)));
        sqLiteBrivotecDevicePingModel.setDeviceMacAddress(cursor.getString(cursor.getColumnIndexOrThrow(DEVICE_MAC_ADDRESS)));
        sqLiteBrivotecDevicePingModel.setDeviceSerialNumber(cursor.getString(cursor.getColumnIndexOrThrow(DEVICE_SERIAL_NUMBER)));
        sqLiteBrivotecDevicePingModel.setRssi(cursor.getInt(cursor.getColumnIndexOrThrow(RSSI)));
        sqLiteBrivotecDevicePingModel.setFirstSeen(cursor.getString(cursor.getColumnIndexOrThrow(FIRST_SEEN)));
        sqLiteBrivotecDevicePingModel.setLastSeen(cursor.getString(cursor.getColumnIndexOrThrow(LAST_SEEN)));
        sqLiteBrivotecDevicePingModel.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow(LATITUDE)));
        sqLiteBrivotecDevicePingModel.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow(LONGITUDE)));
        sqLiteBrivotecDevicePingModel.setAccuracy(cursor.getDouble(cursor.getColumnIndexOrThrow(ACCURACY)));
        sqLiteBrivotecDevicePingModel.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow(USER_ID)));
    }
}
