/*
 * Maps one WhiteListDevice row to a Java object and back for the SQLiteModel base. The model's id
 * carries the server's device number: GetColumnValues writes it into the key column and fetch
 * reads it back with setId, so the row keeps that number rather than one the database picks. The
 * other six columns carry the device's type id, serial number, MAC address, default password,
 * access token and last record event time.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * WhiteListDevice: the smart devices the server knows. The table has no Id column; the row is
 * keyed by the server's SmartDeviceId.
 */
public final class SqLiteWhiteListDeviceModel extends SQLiteModel<SqLiteWhiteListDeviceModel> {
    /**
     * An int column; nothing here ties it to a known type.
     */
    public int smartDeviceTypeId;
    public String serialNumber;
    public String macAddress;
    public String defaultPassword;
    public String accessToken;
    public String lastRecordEventTime;

    public int getSmartDeviceTypeId() {
        return smartDeviceTypeId;
    }

    public void setSmartDeviceTypeId(int smartDeviceTypeId) {
        this.smartDeviceTypeId = smartDeviceTypeId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * The MAC address has a setter only; it leaves the object through GetColumnValues.
     */
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDefaultPassword() {
        return defaultPassword;
    }

    public void setDefaultPassword(String defaultPassword) {
        this.defaultPassword = defaultPassword;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Access token and default password are stored exactly as given, as text columns.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getLastRecordEventTime() {
        return lastRecordEventTime;
    }

    public void setLastRecordEventTime(String lastRecordEventTime) {
        this.lastRecordEventTime = lastRecordEventTime;
    }

    /**
     * Names the SmartDeviceId column since this table has no Id, so the value set with setId is
     * what identifies the row.
     */
    @Override
    public String getKeyColumn() {
        return SQLiteHelper.WHITELIST_DEVICES_COLUMN_SMART_DEVICE_ID;
    }

    @Override
    public String getTableName() {
        return SQLiteHelper.WHITELIST_DEVICES_TABLE_NAME;
    }

    @Override
    public SqLiteWhiteListDeviceModel create() {
        return new SqLiteWhiteListDeviceModel();
    }

    /**
     * Puts getId() under the SmartDeviceId column, so setId with the server's number has to come
     * before writing these values.
     */
    @Override
    public ContentValues GetColumnValues() {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.WHITELIST_DEVICES_COLUMN_SMART_DEVICE_ID, getId());
        values.put(SQLiteHelper.WHITELIST_DEVICES_COLUMN_SMART_DEVICE_TYPE_ID, smartDeviceTypeId);
        values.put(SQLiteHelper.WHITELIST_DEVICES_COLUMN_SERIAL_NUMBER, serialNumber);
        values.put(SQLiteHelper.WHITELIST_DEVICES_COLUMN_MAC_ADDRESS, macAddress);
        values.put(SQLiteHelper.WHITELIST_DEVICES_COLUMN_DEFAULT_PASSWORD, defaultPassword);
        values.put(SQLiteHelper.WHITELIST_DEVICES_COLUMN_ACCESSTOKEN, accessToken);
        values.put(SQLiteHelper.WHITELIST_DEVICES_COLUMN_LASTRECORDEVENTTIME, lastRecordEventTime);
        return values;
    }

    /**
     * Reads each column by name into the passed model; getColumnIndexOrThrow throws if the cursor
     * lacks one, for example from a query selecting only some columns.
     */
    @Override
    public void fetch(SqLiteWhiteListDeviceModel model, Cursor cursor) {
        model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(SQLiteHelper.WHITELIST_DEVICES_COLUMN_SMART_DEVICE_ID)));
        model.setSmartDeviceTypeId(cursor.getInt(cursor.getColumnIndexOrThrow(SQLiteHelper.WHITELIST_DEVICES_COLUMN_SMART_DEVICE_TYPE_ID)));
        model.setSerialNumber(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelper.WHITELIST_DEVICES_COLUMN_SERIAL_NUMBER)));
        model.setMacAddress(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelper.WHITELIST_DEVICES_COLUMN_MAC_ADDRESS)));
        model.setDefaultPassword(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelper.WHITELIST_DEVICES_COLUMN_DEFAULT_PASSWORD)));
        model.setAccessToken(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelper.WHITELIST_DEVICES_COLUMN_ACCESSTOKEN)));
        model.setLastRecordEventTime(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelper.WHITELIST_DEVICES_COLUMN_LASTRECORDEVENTTIME)));
    }
}
