/*
 * Maps one row of the SellaviaDeviceData table to fields and back. fetch reads sixteen columns, Id
 * included, from a Cursor into a given model, and GetColumnValues writes the other fifteen.
 * getJSONFilePath(Context) is more than a plain getter. When the stored path runs through the log
 * folder, it replaces everything up to and including that folder with the current storage path
 * from DPreferences. The saved path stays as written, while readers get one under the current
 * storage root.
 */
package com.torneren.thirdpartysdk.sellavia.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.sqlite.SQLiteModel;

import java.io.File;

/**
 * Row model for the SellaviaDeviceData table; every column in fetch must also appear in
 * GetColumnValues or it will not survive a save and reload.
 */
public final class SqLiteSellaviaModel extends SQLiteModel<SqLiteSellaviaModel> {


    /**
     * Compared against isUnEncrypted, an int column that defaults to 0 when never set.
     */
    public static final int YES_ISUNENCRYPTED = 1;
    public String deviceMacAddress;
    public String jsonFilePath;
    /**
     * Both are saved as Long values and read with getLong, unlike the string times below.
     */
    public long timeStamp, lastSeen;
    public String downloadStartTime, downloadFinishTime, downloadFailureReason;
    public double latitude = 0.00, longitude = 0.00,accuracy=0.00;
    /**
     * deviceType and deviceSubType default to 0, which is what gets saved when they are never set.
     */
    public int userId,   deviceType=0, deviceSubType=0;
    public String lastEventsAndStatsTimestamp;

    public int isUnEncrypted=0;

    @Override
    public SqLiteSellaviaModel create() {
        return new SqLiteSellaviaModel();
    }

    @Override
    public void fetch(SqLiteSellaviaModel model, Cursor cursor) {

        // Any column missing from the cursor makes getColumnIndexOrThrow throw
        // IllegalArgumentException, which stops the load.
        model.setId(cursor.getLong(cursor.getColumnIndexOrThrow("Id")));
        model.setDeviceMacAddress(cursor.getString(cursor.getColumnIndexOrThrow("DeviceMacAddress")));
        // Keeps the path exactly as stored; only getJSONFilePath(Context) rebases it.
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
    public ContentValues GetColumnValues() {
        ContentValues values = new ContentValues();
        values.put("DeviceMacAddress", deviceMacAddress);
        // Saves the field as set, not the rebased path that getJSONFilePath returns.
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
    public String getKeyColumn() {
        return "Id";
    }

    @Override
    public String getTableName() {
        return "SellaviaDeviceData";
    }

    public String getDeviceMacAddress() {
        return deviceMacAddress;
    }

    public void setDeviceMacAddress(String deviceMacAddress) {
        this.deviceMacAddress = deviceMacAddress;
    }

    // Rebases a stored path inside the log folder onto the current storage path.
    public String getJSONFilePath(Context context) {
        // Null or empty paths, and paths without the folder name between two separators, come back
        // unchanged.
        if (!TextUtils.isEmpty(jsonFilePath)) {
            // Separators on both sides keep the match from landing on a longer name that merely
            // contains the folder name.
            String vhliteLogFolder = File.separator + Utils.vhliteLogFolder + File.separator;
            if(jsonFilePath.contains(vhliteLogFolder)){
                // indexOf finds the first occurrence, so if the folder name appears twice the cut
                // is made at the earlier one.
                int lastIndexOf = jsonFilePath.indexOf(vhliteLogFolder);
                // Minus one keeps the folder's trailing separator. If the folder were Logs, then
                // for /old/root/Logs/a/b.json the match starts at 9 and the segment /Logs/ has
                // length 6. startIndex is 14, and the kept part is /a/b.json.
                int startIndex=lastIndexOf+vhliteLogFolder.length()-1;
                String substring = jsonFilePath.substring(startIndex);
                // The prefix and the folder name itself are dropped, so the result is the storage
                // path followed by /a/b.json.
                return DPreferences.getStoragePath(context) + substring;
            }
        }
        return jsonFilePath;
    }


    public void setJSONFilePath(String jsonFilePath) {
        // Accepts the path unchanged; no rebasing happens on write.
        this.jsonFilePath = jsonFilePath;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(long lastSeen) {
        this.lastSeen = lastSeen;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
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

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public String getLastEventsAndStatsTimestamp() {
        return lastEventsAndStatsTimestamp;
    }

    public void setLastEventsAndStatsTimestamp(String lastEventsAndStatsTimestamp) {
        this.lastEventsAndStatsTimestamp = lastEventsAndStatsTimestamp;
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

    public int getIsUnEncrypted() {
        return isUnEncrypted;
    }

    public void setIsUnEncrypted(int isUnEncrypted) {
        this.isUnEncrypted = isUnEncrypted;
    }
}
