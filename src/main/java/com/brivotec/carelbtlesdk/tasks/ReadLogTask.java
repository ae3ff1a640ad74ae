/*
 * Reads the stored logs from a connected controller in the background, builds one JSON document
 * with an entry per log, writes it to a timestamped file under the listener's storage path and
 * reports the outcome through setReadLogTaskResponse. doInBackground picks a decoder from the
 * device type, asks the device how many logs it holds, then walks them in order, reading each
 * common header to decide whether the log is periodic or event based. The read position is a page
 * number plus a byte offset, moved past each log's header and body so that the next header can be
 * found. For periodic logs, stateJson keeps each log's id and timestamps so that a later run can
 * read only the samples added since then, and the updated state is handed back as text on success.
 */
package com.brivotec.carelbtlesdk.tasks;

import android.bluetooth.BluetoothGatt;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEConstants;
import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEStatusListener;
import com.brivotec.carelbtlesdk.carelblediscover.BrivotecBLEUtils;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLELog;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecBLELogHeader;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecIJM;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZ;
import com.brivotec.carelbtlesdk.carelblediscover.carelbleobjects.BrivotecPJEZSmall;
import com.brivotec.carelbtlesdk.utils.BrivotecDeviceAccess;
import com.zendeto.androidlelibrary.config.Utils;

import java.io.File;
import java.util.BitSet;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReadLogTask extends AsyncTask<Void, Void, Void> {
    public static final boolean LOG_DEBUG = false;
    public final BrivotecBLEStatusListener listener;
    public final BrivotecDeviceAccess deviceAccess;
    public final boolean readPowerOnLog;
    public final boolean readEventLogs;
    /**
     * When true, every periodic log is read in full even if stateJson already holds its id and
     * timestamps.
     */
    public final boolean forceFullRead;
    /**
     * Decoder chosen in doInBackground from the device type; it builds the header JSON, the CSV
     * rows and the decoded event data, so it must be set before any write method runs.
     */
    public BrivotecPJEZ controller;
    /**
     * Saved per-log read state, keyed by PLOG_ID_, PLOG_START_ and PLOG_LAST_ plus the log id; it
     * is null only when the given state text fails to parse.
     */
    public JSONObject stateJson = null;

    public ReadLogTask(BrivotecBLEStatusListener listener, BrivotecDeviceAccess deviceAccess, boolean readPowerOnLog, boolean readEventLogs, boolean forceFullRead, String state){
        this.listener = listener;
        this.deviceAccess = deviceAccess;
        this.readPowerOnLog = readPowerOnLog;
        this.readEventLogs = readEventLogs;
        this.forceFullRead = forceFullRead;
        // An empty or null state starts with no saved logs; text that fails to parse is only
        // printed, which leaves stateJson null, so saveLogInfo then does nothing and getLogInfo
        // fills nothing in.
        try {
            if (TextUtils.isEmpty(state)) {
                stateJson = new JSONObject();
            } else {
                stateJson = new JSONObject(state);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads every written sample row of one periodic log, turns them into rows in dataArray
     * through the controller, and records the log's id and timestamps in stateJson. Sample rows
     * follow the header and the power-on bitmap, so the table's base offset adds both of them to
     * the given start offset.
     */
    public final void writePeriodicLog(JSONObject entry, JSONArray dataArray, int page_health, int page_sample, BrivotecBLELogHeader plh, BitSet bitSet) {
        // The bitmap has one bit per sample, rounded up to whole bytes: 20 samples give 20/8 = 2
        // with a remainder of 4, so 3 bytes.
        int log_powerOn_bitMap_len = plh.getSamples_count() / 8;
        if (plh.getSamples_count() % 8 != 0) {
            log_powerOn_bitMap_len++;
        }
        // A sample count or sample length of zero gives zero, which skips all reads but still
        // saves the timestamps.
        int log_file_len = plh.getSamples_count()*plh.getSample_length();
        try {
            entry.put("UID", BrivotecBLEUtils.longToHex(plh.getCUID()));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        if (log_file_len != 0) {
            /** read the rows **/
            PeriodicLogTable plt = new PeriodicLogTable(listener.getDevice(), plh, bitSet, page_sample, page_health + BrivotecBLEConstants.BRIVOTEC_BLE_PERIODIC_LOG_HEADER_SIZE + log_powerOn_bitMap_len);
            int firstRow = 0;
            // A full log (current equals capacity) is read completely; otherwise the read stops
            // after the last written index, e.g. capacity 100, 40 current and last index 39 give
            // rows 0 up to 40.
            int lastRow = plh.getSamples_count() == plh.getCurrent_samples() ? plh.getSamples_count() : (plh.getLast_sample_index() + 1);// read to the last real written log
            Byte[] logData = plt.dumpRows(listener, firstRow, lastRow);
            // A failed dump returns before state is saved, so the next run compares against the
            // previously saved timestamps again.
            if (logData == null) return;
            controller.extractCSV(listener, dataArray, plh, bitSet, logData, firstRow, lastRow);
            // Saving only after extraction lets the next run compare these timestamps to choose
            // between a full and an incremental read.
            saveLogInfo(plh.getLog_id(), plh.getUtc_start_log_timestamp(), plh.getUtc_last_log_timestamp());
        } else {    // no samples
            saveLogInfo(plh.getLog_id(), plh.getUtc_start_log_timestamp(), plh.getUtc_last_log_timestamp());
        }
    }

    /**
     * Reads only the samples logged after startTime, which is the last timestamp saved by an
     * earlier run, by counting back from the end of the written rows.
     */
    public final void writePeriodicLogSince(JSONObject entry, JSONArray dataArray, int page_health, int page_sample, BrivotecBLELogHeader plh, BitSet bitSet, int startTime) {
        int log_powerOn_bitMap_len = plh.getSamples_count() / 8;
        if (plh.getSamples_count() % 8 != 0) {
            log_powerOn_bitMap_len++;
        }
        PeriodicLogTable plt = new PeriodicLogTable(listener.getDevice(), plh, bitSet, page_sample, page_health + BrivotecBLEConstants.BRIVOTEC_BLE_PERIODIC_LOG_HEADER_SIZE + log_powerOn_bitMap_len);
        // Counts whole sample periods, e.g. last timestamp 10600, start 10000 and sample time 60
        // give 10; integer division drops a partial period, and a sample time of zero throws
        // ArithmeticException.
        int NewSamples_No = (plh.getUtc_last_log_timestamp() - startTime) / plh.getSample_time();
        int last_sample_index = plh.getCurrent_samples() == plh.getSamples_count() ? plh.getSamples_count() : plh.getLast_sample_index() + 1;
        // Counts back from the end of the written data, so lastRow always equals
        // last_sample_index. New rows that reach back past the first stored row are read in full.
        if (NewSamples_No > last_sample_index) {
            writePeriodicLog(entry, dataArray, page_health, page_sample, plh, bitSet);
            return;
        }
        // With 10 new samples and a last_sample_index of 40, rows 30 up to 40 are read.
        int firstRow = last_sample_index - NewSamples_No;
        int lastRow = firstRow + NewSamples_No;
        try {
            entry.put("UID", BrivotecBLEUtils.longToHex(plh.getCUID()));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        Byte[] logData = plt.dumpRows(listener, firstRow, lastRow);
        // As in writePeriodicLog, a failed dump leaves the saved state unchanged.
        if (logData == null) return;
        controller.extractCSV(listener,dataArray,plh,bitSet, logData, firstRow, lastRow);
        saveLogInfo(plh.getLog_id(), plh.getUtc_start_log_timestamp(), plh.getUtc_last_log_timestamp());
    }

    @Override
    public Void doInBackground(Void... params) {
        BrivotecDeviceAccess deviceAccess = this.deviceAccess;
        BrivotecBLEStatusListener listener = this.listener;
        if(listener == null)
            return null;
        long startTime = System.currentTimeMillis();
        try {
            // A device-info status of 1073 is reported as an unidentified controller before any
            // log is touched.
            if (listener.getDevice().getDeviceInfo().first == 1073) {
                listener.clearLog();
                listener.updateLog("Unable to identify controller\n");
                long endTime = System.currentTimeMillis();
                listener.setReadLogTaskResponse(false, startTime, endTime, null,null);
                return null;
            }
            // Device types 0, 1 and 2 or 3 choose the decoder; any other type leaves controller
            // null and is reported as unsupported.
            if (deviceAccess.getDeviceType() == 0) {
                this.controller = new BrivotecPJEZ();
            } else if (deviceAccess.getDeviceType() == 1) {
                this.controller = new BrivotecPJEZSmall();
            } else if (deviceAccess.getDeviceType() == 2 || deviceAccess.getDeviceType() == 3) {
                this.controller = new BrivotecIJM();
            }
            if (controller == null) {
                listener.clearLog();
                listener.updateLog("Unsupported controller\n");
                long endTime = System.currentTimeMillis();
                listener.setReadLogTaskResponse(false, startTime, endTime, null,null);
                return null;
            }

        }catch (InterruptedException e){
            e.printStackTrace();
            return null;
        }
        JSONObject obj = new JSONObject();
        // Reading goes ahead only while the listener's read flag is set; the loop checks the flag
        // again before each log, so clearing it stops the walk after the current log.
        if (listener.isReadLog()) {
            try {
                if(listener.getDevice().getStatus() != BluetoothGatt.STATE_CONNECTED)
                    listener.onProgressUpdate(true,"Device Not Connected!");
                /** get the log number to discard useless selectors **/
                int addedResponseByteBLE = 0;
                // Only a status of 900 together with a true flag adds 40 bytes to the starting
                // offset.
                Pair<Integer, Boolean> compressionHeaderAvailableBLE = listener.getDevice().checkCompressionHeader(listener, 5000);
                if(compressionHeaderAvailableBLE.first == 900 && compressionHeaderAvailableBLE.second)
                    addedResponseByteBLE = 40;
                // The count read here bounds the loop; any status other than 900 falls through to
                // the failure response.
                Pair<Integer, Integer> logNumber = listener.getDevice().getLogNumber(listener, addedResponseByteBLE, 5000);
                if (logNumber.first == 900) {
                    try {
                        obj.put("MAC", listener.getDevice().getAddress() + "");
                        obj.put("LogCount", logNumber.second);
                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (null != logNumber.second) {
                        JSONArray jSONArray = new JSONArray();
                        // pointerLog starts at -1 because the loop condition pre-increments it, so
                        // logs 0 to count-1 are visited.
                        int pointerLog = -1;
                        // page_health and addedResponseByteBLE together form the read position:
                        // the page starts at 1000, and the offset within it is carried over from
                        // log to log.
                        int page_health = 1000;
                        addedResponseByteBLE += 16; //byte added into response after uncompressing
                        while (listener.isReadLog() && (++pointerLog) < logNumber.second) {    // for each log iteration
                            if(listener.getDevice().getStatus() != BluetoothGatt.STATE_CONNECTED) {
                                listener.onProgressUpdate(true,"Device Not Connected!");
                                break;
                            }
                            JSONObject entry = new JSONObject();
                            // A status other than 900 stops the walk, but entries already
                            // collected are still written to the file.
                            Pair<Integer, BrivotecBLELogHeader> logHeader = listener.getDevice().getCommonLogHeader(listener, page_health, addedResponseByteBLE, 5000);
                            if (logHeader.first != 900)
                                break;
                            // Type 0 is handled as a periodic log and type 1 as an event log;
                            // other types leave the entry empty, but it is still appended.
                            if (logHeader.second != null && logHeader.second.getType() == 0) {        // periodic log
                                JSONArray jSONArray2 = new JSONArray();
                                Pair<Integer, BrivotecBLELogHeader> plogHeader = listener.getDevice().getPeriodicLogHeader(listener, page_health, addedResponseByteBLE, 5000);
                                if (plogHeader.first == 900) {
                                    int log_powerOn_bitMap_len = ((BrivotecBLELogHeader) plogHeader.second).getSamples_count()  / 8;
                                    if (((BrivotecBLELogHeader) plogHeader.second).getSamples_count() % 8 != 0) {
                                        log_powerOn_bitMap_len++;
                                    }
                                    int log_file_len = ((BrivotecBLELogHeader) plogHeader.second).getSamples_count() *  ((BrivotecBLELogHeader) plogHeader.second).getSample_length();
                                    try {
                                        controller.setBrivotecBLELogHeaderJson(entry, plogHeader.second);
                                        entry.put("Size", log_file_len);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    // Sample data is read only together with the power-on bitmap,
                                    // so with readPowerOnLog false the entry holds just the header
                                    // fields, Size and an empty Data array.
                                    if (readPowerOnLog) {
                                        /*** get the bitmap data power on log ***/
                                        Pair<Integer, BrivotecBLELog> brivotecBLELog = listener.getDevice().getPartialLogFile(this.listener, page_health, addedResponseByteBLE + BrivotecBLEConstants.BRIVOTEC_BLE_PERIODIC_LOG_HEADER_SIZE, log_powerOn_bitMap_len, 5000);
                                        if (brivotecBLELog.first == 900) {
                                            byte[] poBytes = ArrayUtils.toPrimitive(((BrivotecBLELog) brivotecBLELog.second).getLog());
                                            // BitSet.valueOf uses little-endian order: bit 0 is
                                            // the lowest bit of the first byte.
                                            BitSet powerOnBitSet = BitSet.valueOf(poBytes);
                                            try {
                                                entry.put("PowerOnSize", log_powerOn_bitMap_len);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            LogInfo li = getLogInfo(plogHeader.second.getLog_id());
                                            // A log with no saved state (logId -1), or any log
                                            // when forceFullRead is set, is read in full.
                                            if (li.logId == -1 || forceFullRead) {
                                                // Arguments are passed as (addedResponseByteBLE,
                                                // page_health) into the (page_health, page_sample)
                                                // parameters, and the UID is written into
                                                // entry.
                                                writePeriodicLog(entry, jSONArray2, addedResponseByteBLE, page_health, plogHeader.second, powerOnBitSet);
                                            } else {
                                                // A start timestamp that differs from the saved one
                                                // leads to a full read; an unchanged start with a
                                                // different last timestamp reads only the new
                                                // samples; if both match, nothing is read and Data
                                                // stays empty.
                                                if (li.startTimestamp != plogHeader.second.getUtc_start_log_timestamp()) {
                                                    writePeriodicLog(entry, jSONArray2, addedResponseByteBLE, page_health, plogHeader.second, powerOnBitSet);
                                                } else if (li.lastTimestamp != plogHeader.second.getUtc_last_log_timestamp()) {
                                                    writePeriodicLogSince(entry, jSONArray2, addedResponseByteBLE, page_health, plogHeader.second, powerOnBitSet, li.lastTimestamp);
                                                }
                                            }
                                        }
                                    }
                                    try {
                                        entry.put("Data", jSONArray2);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    // The walk moves past the whole periodic log (header, bitmap
                                    // and samples) whether or not any part of it was read.
                                    int totalLen = BrivotecBLEConstants.BRIVOTEC_BLE_PERIODIC_LOG_HEADER_SIZE + log_powerOn_bitMap_len + log_file_len;
                                    int positionDelta = addedResponseByteBLE + totalLen;
                                    int numberOfPage = page_health;
                                    int offset = positionDelta;
                                    // Offsets wrap at 20000 bytes per page, e.g. page 1000, offset
                                    // 19950 and a 120-byte log give 20070, so page 1001, offset
                                    // 70.
                                    Pair positions = new Pair<Integer, Integer>(numberOfPage + offset / 20000, offset % 20000);
                                    page_health = (int)positions.first;
                                    addedResponseByteBLE = (int)positions.second;
                                }

                            } else if (logHeader.second != null && logHeader.second.getType() == 1) {     // event log
                                Pair<Integer, BrivotecBLELogHeader> elogHeader = listener.getDevice().getEventLogHeader(listener, page_health, addedResponseByteBLE, 5000);
                                if (elogHeader.first == 900) {
                                    int log_file_len = ((BrivotecBLELogHeader) elogHeader.second).getSamples_count() * ((BrivotecBLELogHeader) elogHeader.second).getSample_length();
                                    // Each event sample takes its own length plus 4 more bytes,
                                    // e.g. 10 samples of 8 bytes give 80 + 40 = 120.
                                    int error_log_sample_len = log_file_len + 4 * ((BrivotecBLELogHeader) elogHeader.second).getSamples_count();
                                    // When event logs are skipped, the entry stays empty, yet the
                                    // position below still moves past this log so that the next
                                    // header is found.
                                    if (readEventLogs) {
                                        try {
                                            controller.setBrivotecBLELogEventHeaderJson(entry, elogHeader.second);
                                            entry.put("Size", error_log_sample_len);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        if (error_log_sample_len != 0) {
                                            /*** get the event log data ***/
                                            Pair<Integer, BrivotecBLELog> brivotecBLELogEvent = listener.getDevice().getPartialLogFile(this.listener, page_health, addedResponseByteBLE + BrivotecBLEConstants.BRIVOTEC_BLE_EVENT_LOG_HEADER_SIZE, error_log_sample_len, 5000);
                                            if (brivotecBLELogEvent.first == 900) {
                                                try {
                                                    entry.put("C", controller.decodeEventLog(elogHeader.second, brivotecBLELogEvent.second));
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                    int totalLen = BrivotecBLEConstants.BRIVOTEC_BLE_EVENT_LOG_HEADER_SIZE + error_log_sample_len;
                                    int positionDelta = addedResponseByteBLE + totalLen;
                                    int numberOfPage = page_health;
                                    int offset = positionDelta;
                                    Pair positions = new Pair<Integer, Integer>(numberOfPage + offset / 20000, offset % 20000);
                                    page_health = (int)positions.first;
                                    addedResponseByteBLE = (int)positions.second;
                                }
                            }
                            // Entries are appended in device order, including empty ones for
                            // skipped or unrecognised logs.
                            jSONArray.put(entry);
                        }
                        long endTime = System.currentTimeMillis();
                        try {
                            // Success is reported only if the device is still connected, at least
                            // one entry exists and the file write succeeds; every other outcome
                            // falls through to the failure response below.
                            if(listener.getDevice().getStatus() == BluetoothGatt.STATE_CONNECTED && jSONArray.length() > 0) {
                                obj.put("Log", jSONArray);
                                // A fresh millisecond timestamp in the name gives each run its own
                                // file.
                                String fileName = listener.getStorgePath() + File.separator + "Brivotec_" + System.currentTimeMillis() + ".json";
                                if (Utils.WriteString(fileName, obj.toString())) {
                                    // stateJson goes back as text holding the PLOG_ keys that
                                    // getLogInfo reads, so passing it in as state on a later run
                                    // enables incremental reads.
                                    listener.setReadLogTaskResponse(true, startTime, endTime, fileName, stateJson.toString());
                                    return null;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reached on every failed or interrupted read, including a cleared read flag or a device
        // that reports no logs.
        long endTime = System.currentTimeMillis();
        listener.setReadLogTaskResponse(false, startTime, endTime, null, null);
        return null;
    }

    /**
     * Looks up the saved state for one log id; a missing id key yields -1, which the caller treats
     * as never read, and missing timestamps yield 0.
     */
    public final LogInfo getLogInfo(int id){
        LogInfo out = new LogInfo();
        if(stateJson != null){
            try {
                out.logId = stateJson.optInt("PLOG_ID_" + id, -1);
                out.startTimestamp =  stateJson.optInt("PLOG_START_" + id, 0);
                out.lastTimestamp = stateJson.optInt("PLOG_LAST_" + id, 0);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return out;
    }

    /**
     * Stores three keys per log id, replacing any earlier values, in the layout that getLogInfo
     * reads.
     */
    public final void saveLogInfo(int id, int start, int last){
        if(stateJson != null){
            try {
                stateJson.put("PLOG_ID_" + id, id);
                stateJson.put("PLOG_START_" + id, start);
                stateJson.put("PLOG_LAST_" + id, last);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
}
