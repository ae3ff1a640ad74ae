/*
 * Maps a DataLastEventTime row, which pairs a device's MAC address, serial number and type with
 * the time of its last downloaded record, to a Java object and back. GetColumnValues writes the
 * four data fields, fetch reads them and the Id back from a cursor into a given model, and create
 * supplies that model.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * DataLastEventTime: the time of the last record downloaded from each device.
 */
public final class SqLiteDataLastEventTime extends SQLiteModel<SqLiteDataLastEventTime> {
    public String macAddress;
    public String serialNumber;
    public int deviceType;
    public String lastRecordEventTime;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Device type has a setter only; it leaves the object through GetColumnValues as an int
     * column.
     */
    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getLastRecordEventTime() {
        return lastRecordEventTime;
    }

    /**
     * The event time is kept as the text it was given; nothing here parses or checks its format.
     */
    public void setLastRecordEventTime(String lastRecordEventTime) {
        this.lastRecordEventTime = lastRecordEventTime;
    }

    @Override
    public String getKeyColumn() {
        return SQLiteHelper.DATA_LAST_EVENT_TIME_COLUMN_ID;
    }

    @Override
    public String getTableName() {
        return SQLiteHelper.DATA_LAST_EVENT_TIME_TABLE_NAME;
    }

    @Override
    public SqLiteDataLastEventTime create() {
        return new SqLiteDataLastEventTime();
    }

    /**
     * Id is not written, so saving these values leaves the row's key as the database holds it.
     */
    @Override
    public ContentValues GetColumnValues() {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.DATA_LAST_EVENT_TIME_COLUMN_MAC_ADDRESS, macAddress);
        values.put(SQLiteHelper.DATA_LAST_EVENT_TIME_COLUMN_SERIAL_NUMBER, serialNumber);
        values.put(SQLiteHelper.DATA_LAST_EVENT_TIME_COLUMN_DEVICE_TYPE, deviceType);
        values.put(SQLiteHelper.DATA_LAST_EVENT_TIME_COLUMN_LAST_RECORD_EVENT_TIME, lastRecordEventTime);
        return values;
    }

    /**
     * Fills the passed model by column name; a column missing from the cursor makes
     * getColumnIndexOrThrow throw.
     */
    @Override
    public void fetch(SqLiteDataLastEventTime model, Cursor cursor) {
        model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(SQLiteHelper.DATA_LAST_EVENT_TIME_COLUMN_ID)));
        model.setMacAddress(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelper.DATA_LAST_EVENT_TIME_COLUMN_MAC_ADDRESS)));
        model.setSerialNumber(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelper.DATA_LAST_EVENT_TIME_COLUMN_SERIAL_NUMBER)));
        model.setDeviceType(cursor.getInt(cursor.getColumnIndexOrThrow(SQLiteHelper.DATA_LAST_EVENT_TIME_COLUMN_DEVICE_TYPE)));
        model.setLastRecordEventTime(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelper.DATA_LAST_EVENT_TIME_COLUMN_LAST_RECORD_EVENT_TIME)));
    }
}
