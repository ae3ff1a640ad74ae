/*
 * Row mapping for the device data table. Each row holds a device's MAC address, the path of its
 * JSON file, last seen and time-stamp values, download start, finish and failure text, the user
 * id, the device type and subtype, an unencrypted flag and a location fix. GetColumnValues and
 * fetch translate between fields and columns through the name constants, and create gives the base
 * class new instances. The JSON path is stored as given. getJSONFilePath rebases it when read,
 * moving any path under the log folder onto the current storage root.
 */
package com.torneren.thirdpartysdk.brivotec.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.sqlite.SQLiteModel;

import java.io.File;

/**
 * BrivotecDeviceData
 */
public final class SqLiteBrivotecModel extends SQLiteModel<SqLiteBrivotecModel> {
    public static final String TABLE_NAME = "BrivotecDeviceData";

    /**
     * Private, unlike the key name in the ping table. fetch reads this Id column, and
     * GetColumnValues never writes it.
     */
    private static final String KEY_COLUMN = "Id";

    public static final String DEVICE_MAC_ADDRESS = "DeviceMacAddress";
    public static final String JSON_FILE_PATH = "JSONFilePath";
    public static final String LAST_SEEN = "LastSeen";
    public static final String TIME_STAMP = "TimeStamp";
    public static final String DOWNLOAD_START_TIME = "downloadStartTime";
    public static final String DOWNLOAD_FINISH_TIME = "downloadFinishTime";
    public static final String DOWNLOAD_FAILURE_REASON = "downloadFailureReason";
    public static final String USER_ID = "userId";
    public static final String DEVICE_TYPE = "DeviceType";
    public static final String DEVICE_SUB_TYPE = "DeviceSubType";
    public static final String LAST_EVENTS_AND_STATS_TIME_STAMP = "LastEventsAndStatsTimestamp";
    public static final String ISUNENCRYPTED = "isUnEncrypted";
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";
    public static final String ACCURACY = "Accuracy";

    //VALUES
    public String deviceMacAddress;
    public String jsonFilePath;
    /**
     * lastSeen and timeStamp are longs and go in through the long put overload. The download times
     * and lastEventsAndStatsTimestamp stay strings.
     */
    public long lastSeen;
    public long timeStamp;
    public String downloadStartTime;
    public String downloadFinishTime;
    public String downloadFailureReason;
    public int userId;
    /**
     * Type and subtype stay 0 unless they are set.
     */
    public int deviceType = 0;
    public int deviceSubType = 0;
    public String lastEventsAndStatsTimestamp;
    /**
     * Stored as an int flag. YES_ISUNENCRYPTED (1) marks it as set, and the default 0 means it is
     * not set.
     */
    public int isUnEncrypted = 0;

    public double latitude = 0;
    public double longitude = 0;
    public double accuracy = 0;

    public static final int YES_ISUNENCRYPTED = 1;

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

    public String getLastEventsAndStatsTimestamp() {
        return lastEventsAndStatsTimestamp;
    }

    public void setLastEventsAndStatsTimestamp(String lastEventsAndStatsTimestamp) {
        this.lastEventsAndStatsTimestamp = lastEventsAndStatsTimestamp;
    }

    public int getIsUnEncrypted() {
        return isUnEncrypted;
    }

    public void setIsUnEncrypted(int isUnEncrypted) {
        this.isUnEncrypted = isUnEncrypted;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceSubType() {
        return deviceSubType;
    }

    public void setDeviceSubType(int deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getDeviceMacAddress() {
        return deviceMacAddress;
    }

    public void setDeviceMacAddress(String deviceMacAddress) {
        this.deviceMacAddress = deviceMacAddress;
    }


    /**
     * Rebases a saved path onto the current storage root. logFolder is the log folder name wrapped
     * in separators, and startIndex lands on the trailing separator of its first occurrence.
     * Everything from that point is appended to DPreferences.getStoragePath(context). For example,
     * "/old/root/F/a.json" with folder F puts startIndex at the slash before a.json, so the result
     * is the storage path plus "/a.json". A null or empty path, or a path without the folder, is
     * returned unchanged.
     */
    public String getJSONFilePath(Context context) {
        if (!TextUtils.isEmpty(jsonFilePath)) {
            String logFolder = File.separator + Utils.vhliteLogFolder + File.separator;
            if (jsonFilePath.contains(logFolder)) {
                // Subtracting one keeps the trailing separator, so the appended part starts with a
                // slash.
                int startIndex = jsonFilePath.indexOf(logFolder) + logFolder.length() - 1;
                String path = jsonFilePath.substring(startIndex);
                return DPreferences.getStoragePath(context) + path;
            }
        }
        return jsonFilePath;
    }

    /**
     * Stores the path exactly as given. No rebasing happens on write.
     */
    public void setJSONFilePath(String jsonFilePath) {
        this.jsonFilePath = jsonFilePath;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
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
    public SqLiteBrivotecModel create() {
        return new SqLiteBrivotecModel();
    }

    @Override
    public ContentValues GetColumnValues() {
        // Writes the raw jsonFilePath field rather than getJSONFilePath, so the stored path is
        // never rewritten and rebasing happens only on read. Id is not included.
        ContentValues contentValues = new ContentValues();
        contentValues.put(DEVICE_MAC_ADDRESS, getDeviceMacAddress());
        contentValues.put(JSON_FILE_PATH, jsonFilePath);
        contentValues.put(LAST_SEEN, getLastSeen());
        contentValues.put(TIME_STAMP, getTimeStamp());
        contentValues.put(DOWNLOAD_START_TIME, getDownloadStartTime());
        contentValues.put(DOWNLOAD_FINISH_TIME, getDownloadFinishTime());
        contentValues.put(DOWNLOAD_FAILURE_REASON, getDownloadFailureReason());
        contentValues.put(USER_ID, getUserId());
        contentValues.put(DEVICE_TYPE, getDeviceType());
        contentValues.put(DEVICE_SUB_TYPE, getDeviceSubType());
        contentValues.put(LAST_EVENTS_AND_STATS_TIME_STAMP, getLastEventsAndStatsTimestamp());
        contentValues.put(ISUNENCRYPTED, getIsUnEncrypted());
        // Although qualified with the class name, these resolve to this class's own constants, the
        // same ones that fetch reads.
        contentValues.put(SqLiteBrivotecModel.LATITUDE, getLatitude());
        contentValues.put(SqLiteBrivotecModel.LONGITUDE, getLongitude());
        contentValues.put(SqLiteBrivotecModel.ACCURACY, getAccuracy());
        return contentValues;
    }

    @Override
    public void fetch(SqLiteBrivotecModel brivotecDeviceModel, Cursor cursor) {
        brivotecDeviceModel.setId(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_COLUMN)));
        brivotecDeviceModel.setDeviceMacAddress(cursor.getString(cursor.getColumnIndexOrThrow(DEVICE_MAC_ADDRESS)));
        // Goes through setJSONFilePath, so the raw stored path is kept and rebasing waits until
        // getJSONFilePath is called.
        brivotecDeviceModel.setJSONFilePath(cursor.getString(cursor.getColumnIndexOrThrow(JSON_FILE_PATH)));
        brivotecDeviceModel.setLastSeen(cursor.getLong(cursor.getColumnIndexOrThrow(LAST_SEEN)));
        brivotecDeviceModel.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow(TIME_STAMP)));
        brivotecDeviceModel.setDownloadStartTime(cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_START_TIME)));
        brivotecDeviceModel.setDownloadFinishTime(cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_FINISH_TIME)));
        brivotecDeviceModel.setDownloadFailureReason(cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_FAILURE_REASON)));
        brivotecDeviceModel.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow(USER_ID)));
        brivotecDeviceModel.setDeviceType(cursor.getInt(cursor.getColumnIndexOrThrow(DEVICE_TYPE)));
        brivotecDeviceModel.setDeviceSubType(cursor.getInt(cursor.getColumnIndexOrThrow(DEVICE_SUB_TYPE)));
        brivotecDeviceModel.setLastEventsAndStatsTimestamp(cursor.getString(cursor.getColumnIndexOrThrow(LAST_EVENTS_AND_STATS_TIME_STAMP)));
        brivotecDeviceModel.setIsUnEncrypted(cursor.getInt(cursor.getColumnIndexOrThrow(ISUNENCRYPTED)));

        // Location is read last and by name, so its position in the query's column list does not
        // matter.
        brivotecDeviceModel.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow(LATITUDE)));
        brivotecDeviceModel.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow(LONGITUDE)));
        brivotecDeviceModel.setAccuracy(cursor.getDouble(cursor.getColumnIndexOrThrow(ACCURACY)));
    }
}
