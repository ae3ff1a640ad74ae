/*
 * Maps one device data record onto the WellingtonDeviceData table, covering its serial number,
 * data file path, seen and download times, user, device type, encryption flag and location.
 * GetColumnValues writes fifteen columns by name, and fetch reads those plus Id from a cursor row
 * into a given model, so both methods must agree on every column name. The stored file path is
 * kept exactly as written. getJSONFilePath is the one accessor that rewrites it, re-rooting it on
 * the current storage path when it is read.
 */
package com.torneren.thirdpartysdk.wellington.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.sqlite.SQLiteModel;

import java.io.File;

public final class SqLiteWellingtonModel extends SQLiteModel<SqLiteWellingtonModel> {

    public String deviceSerialNumber;
    public String jsonFilePath;
    /**
     * The seen time and record time are longs. The download start and finish times and the
     * events-and-stats timestamp are strings stored as text.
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
    /**
     * Stored as an int flag. YES_ISUNENCRYPTED names the value 1, and the default 0 is written for
     * any record where the flag is never set.
     */
    public int isUnEncrypted = 0;
    public static final int YES_ISUNENCRYPTED = 1;
    public double latitude = 0.0d;
    public double longitude = 0.0d;
    public double accuracy = 0.0d;

    /**
     * Id is not included, so the key is never written from here. Column names mix casing, such as
     * JSONFilePath and downloadStartTime, and must match fetch exactly.
     */
    @Override
    public ContentValues GetColumnValues() {
        ContentValues values = new ContentValues();
        values.put("DeviceSerialNumber", deviceSerialNumber);
        // Stores the raw path as set, not the re-rooted form that getJSONFilePath returns.
        values.put("JSONFilePath", jsonFilePath);
        values.put("LastSeen", lastSeen);
        values.put("TimeStamp", timeStamp);
        values.put("downloadStartTime", downloadStartTime);
        values.put("downloadFinishTime", downloadFinishTime);
        values.put("downloadFailureReason", downloadFailureReason);
        values.put("userId", userId);
        values.put("DeviceType", deviceType);
        values.put("DeviceSubType", deviceSubType);
        values.put("LastEventsAndStatsTimestamp", lastEventsAndStatsTimestamp);
        values.put("isUnEncrypted", isUnEncrypted);
        values.put("Latitude", latitude);
        values.put("Longitude", longitude);
        values.put("Accuracy", accuracy);
        return values;
    }

    @Override
    public SqLiteWellingtonModel create() {
        return new SqLiteWellingtonModel();
    }

    @Override
    public void fetch(SqLiteWellingtonModel model, Cursor cursor) {
        model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
        model.setDeviceSerialNumber(cursor.getString(cursor.getColumnIndexOrThrow("DeviceSerialNumber")));
        // Reads the raw stored path back unchanged; the storage re-rooting happens only when
        // getJSONFilePath is called.
        model.setJSONFilePath(cursor.getString(cursor.getColumnIndexOrThrow("JSONFilePath")));
        model.setLastSeen(cursor.getLong(cursor.getColumnIndexOrThrow("LastSeen")));
        model.setTimeStamp(cursor.getLong(cursor.getColumnIndexOrThrow("TimeStamp")));
        model.setDownloadStartTime(cursor.getString(cursor.getColumnIndexOrThrow("downloadStartTime")));
        model.setDownloadFinishTime(cursor.getString(cursor.getColumnIndexOrThrow("downloadFinishTime")));
        model.setDownloadFailureReason(cursor.getString(cursor.getColumnIndexOrThrow("downloadFailureReason")));
        model.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow("userId")));
        model.setDeviceType(cursor.getInt(cursor.getColumnIndexOrThrow("DeviceType")));
        model.setDeviceSubType(cursor.getInt(cursor.getColumnIndexOrThrow("DeviceSubType")));
        model.setLastEventsAndStatsTimestamp(cursor.getString(cursor.getColumnIndexOrThrow("LastEventsAndStatsTimestamp")));
        model.setIsUnEncrypted(cursor.getInt(cursor.getColumnIndexOrThrow("isUnEncrypted")));
        model.setLatitude(cursor.getDouble(cursor.getColumnIndexOrThrow("Latitude")));
        model.setLongitude(cursor.getDouble(cursor.getColumnIndexOrThrow("Longitude")));
        model.setAccuracy(cursor.getDouble(cursor.getColumnIndexOrThrow("Accuracy")));
    }

    @Override
    public String getKeyColumn() {
        return "Id";
    }

    @Override
    public String getTableName() {
        return "WellingtonDeviceData";
    }

    public double getAccuracy() {
        return accuracy;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public int getDeviceSubType() {
        return deviceSubType;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getDownloadFailureReason() {
        return downloadFailureReason;
    }

    public String getDownloadFinishTime() {
        return downloadFinishTime;
    }

    public String getDownloadStartTime() {
        return downloadStartTime;
    }

    public int getIsUnEncrypted() {
        return isUnEncrypted;
    }

    /**
     * A null or empty path, or one without the log folder segment, is returned unchanged.
     * Otherwise, everything after the first occurrence of the segment is kept and the stored
     * prefix is replaced. Example with separator / and folder L: in /old/L/a/b.json the segment
     * /L/ starts at index 4 and is 3 long. The substring therefore starts at 4 + 3 - 1 = 6, giving
     * /a/b.json, and the result is the storage path followed by /a/b.json.
     */
    public String getJSONFilePath(Context context) {
        if (!TextUtils.isEmpty(jsonFilePath)) {
            String vhlitePathString = File.separator + Utils.vhliteLogFolder + File.separator;
            // Re-root the stored path onto the current storage path, keeping the part after the log folder
            if (jsonFilePath.contains(vhlitePathString)) {
                int indexOfVhlitePathString = jsonFilePath.indexOf(vhlitePathString);
                // The minus one keeps the segment's trailing separator, so relativePath always
                // begins with File.separator and joins the storage path with a slash. The folder
                // name itself is dropped.
                String relativePath = jsonFilePath.substring(indexOfVhlitePathString + vhlitePathString.length() - 1);
                // The storage path is looked up on each call rather than kept in the record.
                return DPreferences.getStoragePath(context) + relativePath;
            }
        }
        return jsonFilePath;
    }

    public String getLastEventsAndStatsTimestamp() {
        return lastEventsAndStatsTimestamp;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getUserId() {
        return userId;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public void setDeviceSubType(int deviceSubType) {
        this.deviceSubType = deviceSubType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setDownloadFailureReason(String downloadFailureReason) {
        this.downloadFailureReason = downloadFailureReason;
    }

    public void setDownloadFinishTime(String downloadFinishTime) {
        this.downloadFinishTime = downloadFinishTime;
    }

    public void setDownloadStartTime(String downloadStartTime) {
        this.downloadStartTime = downloadStartTime;
    }

    /**
     * Accepts any int, but only the value 1 matches YES_ISUNENCRYPTED.
     */
    public void setIsUnEncrypted(int isUnEncrypted) {
        this.isUnEncrypted = isUnEncrypted;
    }

    public void setJSONFilePath(String jsonFilePath) {
        this.jsonFilePath = jsonFilePath;
    }

    public void setLastEventsAndStatsTimestamp(String lastEventsAndStatsTimestamp) {
        this.lastEventsAndStatsTimestamp = lastEventsAndStatsTimestamp;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
