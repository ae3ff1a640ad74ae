/*
 * Maps one row of the DordelixDeviceData table to public fields and back for the SQLiteModel base.
 * GetColumnValues turns the fields into column values, fetch copies a cursor row into a given
 * model, and create supplies a new empty model. Both directions use the same column-name
 * constants, so a column added to one must also be added to the other and to the table itself.
 * getJSONFilePath moves the stored file path onto the current storage root when it is read.
 */
package com.torneren.thirdpartysdk.nexo.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.sqlite.SQLiteModel;

import java.io.File;

/**
 * DordelixDeviceData
 */
public final class SQLiteDordelixModel extends SQLiteModel<SQLiteDordelixModel> {
    public static final String TABLE_NAME = "DordelixDeviceData";
    /**
     * The key column is read in fetch through setId but never put into GetColumnValues.
     */
    private static final String KEY_COLUMN = "Id";

    public static final String DEVICE_SERIAL_NUMBER = "DeviceSerialNumber";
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
    /**
     * The flag is stored as an int column and defaults to 0.
     */
    public static final String ISUNENCRYPTED = "isUnEncrypted";
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";
    public static final String ACCURACY = "Accuracy";

    //VALUES
    public String deviceSerialNumber;
    public String deviceMacAddress;
    public String jsonFilePath;
    /**
     * lastSeen and timeStamp are stored as numeric columns, while the three download times below
     * are stored as strings.
     */
    public long lastSeen;
    public long timeStamp;
    public String downloadStartTime;
    public String downloadFinishTime;
    public String downloadFailureReason;
    public int userId;
    public int deviceType = 0;
    public int deviceSubType = 0;
    public String lastEventsAndStatsTimestamp;
    public int isUnEncrypted = 0;
    /**
     * The location columns are always written, so a row whose location was never set holds 0 for
     * all three.
     */
    public double latitude = 0;
    public double longitude = 0;
    public double accuracy = 0;

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public void setJSONFilePath(String jsonFilePath) {
        this.jsonFilePath = jsonFilePath;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setDownloadStartTime(String downloadStartTime) {
        this.downloadStartTime = downloadStartTime;
    }

    public void setDownloadFinishTime(String downloadFinishTime) {
        this.downloadFinishTime = downloadFinishTime;
    }

    public void setDownloadFailureReason(String downloadFailureReason) {
        this.downloadFailureReason = downloadFailureReason;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceSubType(int deviceSubType) {
        this.deviceSubType = deviceSubType;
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

    public int getDeviceSubType() {
        return deviceSubType;
    }

    public String getDownloadStartTime() {
        return downloadStartTime;
    }

    public String getDownloadFinishTime() {
        return downloadFinishTime;
    }

    public String getDownloadFailureReason() {
        return downloadFailureReason;
    }

    /**
     * Rebases a stored absolute path onto the current storage root, as the other device-data
     * models do.
     */
    public String getJSONFilePath(Context context) {
        // A null or empty path skips the rebasing and is returned as stored.
        if (!TextUtils.isEmpty(jsonFilePath)) {
            // The folder name is wrapped in separators, so only a whole path segment matches, not
            // a name that merely contains it.
            String logFolder = File.separator + Utils.vhliteLogFolder + File.separator;
            if (jsonFilePath.contains(logFolder)) {
                // The minus one keeps the folder's closing separator. For example, a 5-character
                // logFolder starting at index 7 gives startIndex 11, so the result is the storage
                // path followed by that separator and whatever comes after the folder. Only the
                // first occurrence of the folder is used.
                int startIndex = jsonFilePath.indexOf(logFolder) + logFolder.length() - 1;
                return DPreferences.getStoragePath(context) + jsonFilePath.substring(startIndex);
            }
        }
        // A path that does not contain the log folder is returned as stored.
        return jsonFilePath;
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
    public SQLiteDordelixModel create() {
        return new SQLiteDordelixModel();
    }

    /**
     * The key column is left out here; fetch reads it back separately.
     */
    @Override
    public ContentValues GetColumnValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DEVICE_SERIAL_NUMBER, deviceSerialNumber);
        contentValues.put(DEVICE_MAC_ADDRESS, deviceMacAddress);
        contentValues.put(JSON_FILE_PATH, jsonFilePath);
        contentValues.put(LAST_SEEN, lastSeen);
        contentValues.put(TIME_STAMP, timeStamp);
        contentValues.put(DOWNLOAD_START_TIME, downloadStartTime);
        contentValues.put(DOWNLOAD_FINISH_TIME, downloadFinishTime);
        contentValues.put(DOWNLOAD_FAILURE_REASON, downloadFailureReason);
        contentValues.put(USER_ID, userId);
        contentValues.put(DEVICE_TYPE, deviceType);
        contentValues.put(DEVICE_SUB_TYPE, deviceSubType);
        contentValues.put(LAST_EVENTS_AND_STATS_TIME_STAMP, lastEventsAndStatsTimestamp);
        contentValues.put(ISUNENCRYPTED, isUnEncrypted);
        contentValues.put(LATITUDE, latitude);
        contentValues.put(LONGITUDE, longitude);
        contentValues.put(ACCURACY, accuracy);
        return contentValues;
    }

    @Override
    public void fetch(SQLiteDordelixModel model, Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so a
        // table lacking any one of these columns fails the whole fetch instead of leaving a
        // default.
        model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(KEY_COLUMN)));
        model.deviceSerialNumber = cursor.getString(cursor.getColumnIndexOrThrow(DEVICE_SERIAL_NUMBER));
        model.deviceMacAddress = cursor.getString(cursor.getColumnIndexOrThrow(DEVICE_MAC_ADDRESS));
        model.jsonFilePath = cursor.getString(cursor.getColumnIndexOrThrow(JSON_FILE_PATH));
        model.lastSeen = cursor.getLong(cursor.getColumnIndexOrThrow(LAST_SEEN));
        model.timeStamp = cursor.getLong(cursor.getColumnIndexOrThrow(TIME_STAMP));
        model.downloadStartTime = cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_START_TIME));
        model.downloadFinishTime = cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_FINISH_TIME));
        model.downloadFailureReason = cursor.getString(cursor.getColumnIndexOrThrow(DOWNLOAD_FAILURE_REASON));
        model.userId = cursor.getInt(cursor.getColumnIndexOrThrow(USER_ID));
        model.deviceType = cursor.getInt(cursor.getColumnIndexOrThrow(DEVICE_TYPE));
        model.deviceSubType = cursor.getInt(cursor.getColumnIndexOrThrow(DEVICE_SUB_TYPE));
        model.lastEventsAndStatsTimestamp = cursor.getString(cursor.getColumnIndexOrThrow(LAST_EVENTS_AND_STATS_TIME_STAMP));
        // Read back as the raw int, with no mapping to a boolean.
        model.isUnEncrypted = cursor.getInt(cursor.getColumnIndexOrThrow(ISUNENCRYPTED));
        // The location columns come back as stored, 0 when they were never set.
        model.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow(LATITUDE));
        model.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow(LONGITUDE));
        model.accuracy = cursor.getDouble(cursor.getColumnIndexOrThrow(ACCURACY));
    }
}
