/*
 * Contract the host app implements so the BLE layer can do its work. The app supplies the storage
 * path, device access record, context, device and selected firmware. Boolean queries tell the
 * layer which read or write tasks are currently requested. The app also receives status text, log
 * lines, progress steps and debug messages, and each requested task is answered through its
 * matching set...TaskResponse call with a success flag and, for reads, the value obtained.
 */
package com.brivotec.carelbtlesdk.carelblediscover;

import android.content.Context;

import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLEDevice;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLEFirmware;
import com.brivotec.carelbtlesdk.utils.BrivotecDeviceAccess;

public interface BrivotecBLEStatusListener {

    String getStorgePath();
    BrivotecDeviceAccess getBrivotecDeviceAccess();
    void saveDownload(String name);

    void updateStatus(String status);
    void updateLog(String log);
    void clearLog();
    void debugLog(String tag, int type, String message, Exception e);
    void onProgressUpdate(boolean increase, String message);
    boolean isReadTemp();
    boolean isReadSetpoint();
    boolean isReadTimezone();
    boolean isReadTimestamp();
    boolean isRefreshEEPROM();
    boolean isResetLogs();
    boolean isReadRTCFail();
    boolean isWriteTimezone();
    boolean isWriteTimestamp();
    boolean isWriteSetpoint();
    boolean isReadLog();
    boolean isWritePassword();
    boolean isWriteNewPassword();
    void setFWFlashStatus(boolean status);
    /**
     * success is true when the read produced a usable value.
     */
    void setReadTempTaskResponse(boolean success, String temperature);
    void setReadSetpointTaskResponse(boolean success, String setpoint);
    void setReadTimezoneTaskResponse(boolean success, String timeString);
    void setReadTimestampTaskResponse(boolean success, long timestamp);
    void setRefreshEEPROMTaskResponse(boolean success);
    void setResetLogsTaskResponse(boolean success);
    void setReadRTCFailTaskResponse(boolean success, byte[] response);
    void setWriteTimezoneTaskResponse(boolean success);
    void setWriteTimestampTaskResponse(boolean success);
    void setWriteSetpointTaskResponse(boolean success);
    /**
     * Besides the success flag, this passes the start and end times, the path of a file holding a
     * JSON list, and the last record event time as a string.
     */
    void setReadLogTaskResponse(boolean success, long startTime, long endTime, String jsonListStringFilePath, String lastRecordEventTime);
    void setWritePasswordTaskResponse(boolean success);
    void setWriteNewPasswordTaskResponse(boolean success);
    Context getContext();
    BrivotecBLEDevice getDevice();
    BrivotecBLEFirmware getSelectedFirmware();



}
