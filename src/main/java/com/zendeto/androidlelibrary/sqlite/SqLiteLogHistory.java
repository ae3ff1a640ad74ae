/*
 * Maps one row of the LogHistory table to a Java object and back, recording a device's download
 * and upload timings, failure reasons, user, type codes, device and outlet coordinates and cooler
 * identifiers. GetColumnValues turns the fields into ContentValues for writing, while fetch fills
 * a fresh instance from the current Cursor row using the same column names, and create supplies
 * that fresh instance. getLogHistory runs a caller-given query on the readable database and builds
 * one object per row through create and fetch; execSQL runs a caller-given statement on the
 * writable database. Failures in both are logged through MyBugfender rather than thrown.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bugfender.sdk.MyBugfender;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * The getters and setters below are plain accessors with no checks, so null strings and any int or
 * double value pass straight through to the columns.
 */
public final class SqLiteLogHistory extends SQLiteModel<SqLiteLogHistory> implements Serializable{
        public static final String GHOST_COOLER = "1";
        /**
         * Values for dataType; toString prints "DATA" only for 0 and "PING" for every other value,
         * so a code of 5 is shown as PING.
         */
        public static final int DATA= 0, PING= 1;


        /**
         * Left null by the constructor, as are the serial number and the six time and
         * failure-reason strings, and ContentValues then carries them as SQL NULL.
         */
        public String macAddress;
        public String serialNumber;
        public int deviceType;
        /**
         * Times are held as plain strings; this class neither parses nor checks their format.
         */
        public String downloadStartTime;
        public String downloadFinishTime;
        public String downloadFailureReason;
        public String uploadStartTime;
        public String uploadFinishTime;
        public String uploadFailureReason;
        public int userId;
        public int deviceSubType;
        public int dataType;
        public double deviceLatitude;
        public double deviceLongitude;
        public double deviceAccuracy;
        /**
         * Persisted through the integer column isGhostCooler, 1 for true and 0 for false.
         */
        public boolean ghostCooler;
        public String coolerId;
        public String equipmentNumber;
        public String technicalIdentificationNumber;
        public String outlet;
        public String outletCode;
        public double outletLatitude;
        public double outletLongitude;


    /**
     * Sets the cooler and outlet strings to empty text rather than null, so those columns get ""
     * when written; the numeric assignments only repeat Java's own defaults.
     */
    public SqLiteLogHistory(){
                deviceType = 0;
                deviceSubType = 0;
                dataType = 0;
                deviceLatitude = 0;
                deviceLongitude = 0;
                deviceAccuracy = 0;
                ghostCooler = false;
                coolerId = "";
                equipmentNumber = "";
                technicalIdentificationNumber = "";
                outlet = "";
                outletCode = "";
                outletLatitude = 0;
                outletLongitude = 0;
    }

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

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getDownloadStartTime() {
        return downloadStartTime;
    }

    public void setDownloadStartTime(String downloadStartTime) {
        this.downloadStartTime = downloadStartTime;
    }

    public String getDownloadFinishTime() {
        return downloadFinishTime;
    }

    public void setDownloadFinishTime(String downloadFinishTime) {
        this.downloadFinishTime = downloadFinishTime;
    }

    public String getDownloadFailureReason() {
        return downloadFailureReason;
    }

    public void setDownloadFailureReason(String downloadFailureReason) {
        this.downloadFailureReason = downloadFailureReason;
    }

    public String getUploadStartTime() {
        return uploadStartTime;
    }

    public void setUploadStartTime(String uploadStartTime) {
        this.uploadStartTime = uploadStartTime;
    }

    public String getUploadFinishTime() {
        return uploadFinishTime;
    }

    public void setUploadFinishTime(String uploadFinishTime) {
        this.uploadFinishTime = uploadFinishTime;
    }

    public String getUploadFailureReason() {
        return uploadFailureReason;
    }

    public void setUploadFailureReason(String uploadFailureReason) {
        this.uploadFailureReason = uploadFailureReason;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getDeviceSubType() {
        return deviceSubType;
    }

    public void setDeviceSubType(int deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public double getDeviceLatitude() {
        return deviceLatitude;
    }

    public void setDeviceLatitude(double deviceLatitude) {
        this.deviceLatitude = deviceLatitude;
    }

    public double getDeviceLongitude() {
        return deviceLongitude;
    }

    public void setDeviceLongitude(double deviceLongitude) {
        this.deviceLongitude = deviceLongitude;
    }

    public double getDeviceAccuracy() {
        return deviceAccuracy;
    }

    public void setDeviceAccuracy(double deviceAccuracy) {
        this.deviceAccuracy = deviceAccuracy;
    }

    public boolean isGhostCooler() {
        return ghostCooler;
    }

    public void setGhostCooler(boolean ghostCooler) {
        this.ghostCooler = ghostCooler;
    }

    public String getCoolerId() {
        return coolerId;
    }

    public void setCoolerId(String coolerId) {
        this.coolerId = coolerId;
    }

    public String getEquipmentNumber() {
        return equipmentNumber;
    }

    public void setEquipmentNumber(String equipmentNumber) {
        this.equipmentNumber = equipmentNumber;
    }

    public String getTechnicalIdentificationNumber() {
        return technicalIdentificationNumber;
    }

    public void setTechnicalIdentificationNumber(String technicalIdentificationNumber) {
        this.technicalIdentificationNumber = technicalIdentificationNumber;
    }

    public String getOutlet() {
        return outlet;
    }

    public void setOutlet(String outlet) {
        this.outlet = outlet;
    }

    public String getOutletCode() {
        return outletCode;
    }

    public void setOutletCode(String outletCode) {
        this.outletCode = outletCode;
    }

    public double getOutletLatitude() {
        return outletLatitude;
    }

    public void setOutletLatitude(double outletLatitude) {
        this.outletLatitude = outletLatitude;
    }

    public double getOutletLongitude() {
        return outletLongitude;
    }

    public void setOutletLongitude(double outletLongitude) {
        this.outletLongitude = outletLongitude;
    }

    @Override
    public String getKeyColumn() {
        return "Id";
    }

    @Override
    public String getTableName() {
        return "LogHistory";
    }

    @Override
    public ContentValues GetColumnValues() {
        ContentValues values = new ContentValues();
        values.put("MacAddress", this.macAddress);
        values.put("SerialNumber", this.serialNumber);
        values.put("DeviceType", this.deviceType);
        values.put("downloadStartTime", this.downloadStartTime);
        values.put("downloadFinishTime", this.downloadFinishTime);
        values.put("downloadFailureReason", this.downloadFailureReason);
        values.put("uploadStartTime", this.uploadStartTime);
        values.put("uploadFinishTime", this.uploadFinishTime);
        values.put("uploadFailureReason", this.uploadFailureReason);
        values.put("userId", this.userId);
        values.put("DeviceSubType", this.deviceSubType);
        values.put("DataType", this.dataType);
        values.put("DeviceLatitude", this.deviceLatitude);
        values.put("DeviceLongitude", this.deviceLongitude);
        values.put("DeviceAccuracy", this.deviceAccuracy);
        // fetch treats only a stored 1 as true, so any other number, such as 2, loads back as
        // false.
        values.put("isGhostCooler", this.ghostCooler ?1: 0);
        values.put("CoolerId", this.coolerId);
        values.put("EquipmentNumber", this.equipmentNumber);
        values.put("TechnicalIdentificationNumber", this.technicalIdentificationNumber);
        values.put("Outlet", this.outlet);
        values.put("OutletCode", this.outletCode);
        values.put("OutletLatitude", this.outletLatitude);
        values.put("OutletLongitude", this.outletLongitude);
        return values;
    }

    @Override
    public SqLiteLogHistory create() {
        // Returns an instance with constructor defaults; getLogHistory calls it once per row
        // before fetch overwrites every mapped field.
        return new SqLiteLogHistory();
    }

    @Override
    public void fetch(SqLiteLogHistory model, Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent from the
        // cursor, so the query must select all 24 mapped columns, Id included; fetch fills the
        // model argument, not this object.
        model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
        model.setMacAddress(cursor.getString(cursor.getColumnIndexOrThrow("MacAddress")));
        model.setSerialNumber(cursor.getString(cursor.getColumnIndexOrThrow("SerialNumber")));
        model.setDeviceType(cursor.getInt(cursor.getColumnIndexOrThrow("DeviceType")));
        model.setDownloadStartTime(cursor.getString(cursor.getColumnIndexOrThrow("downloadStartTime")));
        model.setDownloadFinishTime(cursor.getString(cursor.getColumnIndexOrThrow("downloadFinishTime")));
        model.setDownloadFailureReason(cursor.getString(cursor.getColumnIndexOrThrow("downloadFailureReason")));
        model.setUploadStartTime(cursor.getString(cursor.getColumnIndexOrThrow("uploadStartTime")));
        model.setUploadFinishTime(cursor.getString(cursor.getColumnIndexOrThrow("uploadFinishTime")));
        model.setUploadFailureReason(cursor.getString(cursor.getColumnIndexOrThrow("uploadFailureReason")));
        model.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("userId")));
        model.setDeviceSubType(cursor.getInt(cursor.getColumnIndexOrThrow("DeviceSubType")));
        model.setDataType(cursor.getInt(cursor.getColumnIndexOrThrow("DataType")));
        model.setDeviceLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("DeviceLatitude")));
        model.setDeviceLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("DeviceLongitude")));
        model.setDeviceAccuracy(cursor.getDouble(cursor.getColumnIndexOrThrow("DeviceAccuracy")));
        int value = cursor.getInt(cursor.getColumnIndexOrThrow("isGhostCooler"));
        model.setGhostCooler(value == 1);
        model.setCoolerId(cursor.getString(cursor.getColumnIndexOrThrow("CoolerId")));
        model.setEquipmentNumber(cursor.getString(cursor.getColumnIndexOrThrow("EquipmentNumber")));
        model.setTechnicalIdentificationNumber(cursor.getString(cursor.getColumnIndexOrThrow("TechnicalIdentificationNumber")));
        model.setOutlet(cursor.getString(cursor.getColumnIndexOrThrow("Outlet")));
        model.setOutletCode(cursor.getString(cursor.getColumnIndexOrThrow("OutletCode")));
        model.setOutletLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("OutletLatitude")));
        model.setOutletLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("OutletLongitude")));
    }

    /**
     * Synchronized on this object only, so calls on two different SqLiteLogHistory instances are
     * not serialized against each other. Runs whatever single statement the caller passes; the log
     * line labels it a history delete whatever the statement is.
     */
    public synchronized boolean execSQL(Context context, String sql) {
        // A null context skips all work and returns false.
        if (context != null) {
            try {
                // An exception while opening the database reaches the outer catch, is logged, and
                // yields false.
                SQLiteDatabase database = SQLiteHelper.getWritableDatabaseInstance(context);
                try {
                    MyBugfender.Log.i("SqLiteLogHistory", " History Delete :"+sql);
                    database.execSQL(sql);
                    // true means only that execSQL returned without throwing; this call gives no
                    // count of affected rows.
                    return true;
                } catch (OutOfMemoryError ex) {
                    // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
                    // be logged and turned into false instead of propagating.
                    MyBugfender.Log.e("SqLiteLogHistory", ex);
                }catch (Exception ex) {
                    MyBugfender.Log.e("SqLiteLogHistory", ex);
                }
            } catch (Exception ex) {
                MyBugfender.Log.e("SqLiteLogHistory", ex);
            }
        }
        return false;
    }

    /**
     * Also synchronized per instance; the receiver serves only as a factory through create and
     * fetch, and its own fields stay unchanged. The result is an empty list, never null, when the
     * context is null or the database cannot be opened.
     */
    public synchronized List<SqLiteLogHistory> getLogHistory(Context context, String sql) {
        List<SqLiteLogHistory> models = new ArrayList<>();
        if (context != null) {
            try {
                // A failure to open the readable database is caught by the outer handler, leaving
                // the list empty.
                SQLiteDatabase database = SQLiteHelper.getReadableDatabaseInstance(context);
                try {
                    // No bind arguments are passed, so sql must be the complete query text.
                    Cursor cursor = database.rawQuery(sql, null);
                    // On an empty result moveToFirst fails and isAfterLast is already true, so the
                    // loop is skipped and the list stays empty.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        SqLiteLogHistory entity = this.create();
                        this.fetch(entity, cursor);
                        models.add(entity);
                        cursor.moveToNext();
                    }
                    cursor.close();
                } catch (OutOfMemoryError ex) {
                    // Reached when the query or a row fails; rows added before the failure remain
                    // in the returned list.
                    MyBugfender.Log.e("SqLiteLogHistory", ex);
                }catch (Exception ex) {
                    MyBugfender.Log.e("SqLiteLogHistory", ex);
                }
            } catch (Exception ex) {
                MyBugfender.Log.e("SqLiteLogHistory", ex);
            }
        }
        return models;
    }

    @Override
    public String toString() {
        // Prints every field with the id first and dataType as its DATA or PING label; null
        // strings print as the text null.
        return "SqLiteLogHistory{" +
                "id="+ getId()+
                "macAddress='" + macAddress + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", deviceType=" + deviceType +
                ", downloadStartTime='" + downloadStartTime + '\'' +
                ", downloadFinishTime='" + downloadFinishTime + '\'' +
                ", downloadFailureReason='" + downloadFailureReason + '\'' +
                ", uploadStartTime='" + uploadStartTime + '\'' +
                ", uploadFinishTime='" + uploadFinishTime + '\'' +
                ", uploadFailureReason='" + uploadFailureReason + '\'' +
                ", userId=" + userId +
                ", deviceSubType=" + deviceSubType +
                ", dataType=" + (dataType == DATA ?"DATA" : "PING") +
                ", deviceLatitude=" + deviceLatitude +
                ", deviceLongitude=" + deviceLongitude +
                ", deviceAccuracy=" + deviceAccuracy +
                ", isGhostCooler=" + ghostCooler +
                ", coolerId='" + coolerId + '\'' +
                ", equipmentNumber='" + equipmentNumber + '\'' +
                ", technicalIdentificationNumber='" + technicalIdentificationNumber + '\'' +
                ", outlet='" + outlet + '\'' +
                ", outletCode='" + outletCode + '\'' +
                ", outletLatitude=" + outletLatitude +
                ", outletLongitude=" + outletLongitude +
                '}';
    }
}
