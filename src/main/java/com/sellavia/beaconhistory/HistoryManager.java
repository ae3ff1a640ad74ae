/*
 * Decides from a BLE advertisement whether a device has unread data, and downloads that device's
 * history and logs over a connection, reporting the results to listeners. A request parses the
 * advertisement into a DeviceFrame, then either starts a load for that MAC or joins one already
 * running. Each MAC has one DownloadTaskHolder in currentLoads, holding at most one history task
 * and one log task plus the callbacks of every request that joined. The first request builds a
 * BeaconConnectionTask and queues it on a single-thread executor, and that task pulls the holder's
 * tasks in insertion order through getNextTask. Every result, progress, log and error event is
 * posted to the main looper and goes first to the load's own callbacks, then to the global
 * callbacks list.
 */
package com.sellavia.beaconhistory;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zaldaro.utils.BatteryFrameParser;
import com.zaldaro.utils.BeaconFrameParser;
import com.zaldaro.utils.DeviceFrame;
import com.zaldaro.utils.DongleFrameParser;
import com.zaldaro.utils.EncryptionManager;
import com.zaldaro.utils.EncryptionManagerException;
import com.zaldaro.utils.ParseException;
import com.zaldaro.utils.ProtocolType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryManager {

    /**
     * Colbacks for loading events
     */
    public interface Callback {
        /**
         * This method is called when history load complete
         * @param mac MAC address of the beacon
         * @param items History items
         * @param historyJSON History in the server update JSON format
         */
        void onHistoryLoadComplete(String mac, ArrayList<HistoryItem> items, String historyJSON);

        /**
         * This method is called when history load progress update
         * @param mac MAC address of the beacon
         * @param done Number of done item
         * @param total Total number of items
         */
        void onHistoryLoadProgress(String mac, int done, int total);

        /**
         * This method is called when all load ended successful
         * @param address MAC address of the beacon
         */
        void onLoadComplete(String address);

        /**
         * This method is called when any error ocurred
         * @param address MAC address of the beacon
         * @param e Error that occurred
         */
        void onLoadError(String address, Exception e);

        /**
         * This method is caled to report brief description of current state
         * @param mac MAC address of the beacon
         * @param message Description of the current state
         */
        void onLogEvent(String mac, String message);

        /**
         * This method is called when log load complete
         * @param mac MAC address of the beacon
         * @param items Log items
         * @param historyJSON Logs in the server update JSON format
         */
        void onLogLoadComplete(String mac, ArrayList<LogItem> items, String historyJSON);

        /**
         * This method is called when log load progress update
         * @param mac MAC address of the beacon
         * @param done Number of done item
         * @param total Total number of items
         */
        void onLogLoadProgress(String mac, int done, int total);
    }

    /**
     * Per-MAC load state, read and written only while holding the currentLoads lock.
     * isLoadComplete turns true once getNextTask has run past the last task or the download
     * completes. While it is true, new requests for the MAC are refused until the holder is
     * removed.
     */
    private static class DownloadTaskHolder {
        boolean isLoadComplete;
        /**
         * Keyed by task class name, so a second request of the same kind adds no task;
         * LinkedHashMap keeps the order in which the kinds were first requested.
         */
        LinkedHashMap<String, DownloadTask> tasks;
        /**
         * Index into tasks of the next task getNextTask will hand out; starts at 0.
         */
        int currentTask;
        /**
         * Listeners of every request that joined this load; each gets history and log events
         * alike, whichever kind it asked for.
         */
        ArrayList<Callback> callbacks;
        /**
         * Wall-clock millis set by onConnectionStarted; stays 0 until then, and is copied into
         * ConnectionStartTimestamp of the result JSON.
         */
        long connectionStartTime;
    }

    /**
     * Global listeners, also the lock for their own list; they get every event for every MAC,
     * after the per-load listeners.
     */
    private static final ArrayList<Callback> callbacks = new ArrayList<>();

    /**
     * One worker thread, so connections to different beacons run one after another, each queued
     * until the previous one returns.
     */
    private static Executor executor = Executors.newFixedThreadPool(1);
    /**
     * Main-looper handler; every Callback method in this class is invoked from a runnable posted
     * here, so listeners run on the main thread.
     */
    private static Handler mth = new Handler(Looper.getMainLooper());
    /**
     * MAC to load state, also used as the lock for every holder. An entry exists from the first
     * request until completion, a download error or a failed setup removes it.
     */
    private static final HashMap<String, DownloadTaskHolder> currentLoads = new LinkedHashMap<>();
    /**
     * Context of the most recent downloadData call, visible to the package.
     */
    static Context lastCtx;

    /**
     * Used by checkBLEPacket and by every overload that takes no EncryptionManager; replaced
     * through setEncryptionManager.
     */
    private static EncryptionManager encManager = new NoEncryptionManager();

    /**
     * MAC to its connection task so interrupt can reach it; entries are added in downloadData and
     * removed by interrupt.
     */
    private static final LinkedHashMap<String, BeaconConnectionTask> beaconConnectionTasks = new LinkedHashMap<>();

    /**
     * The list allows duplicates, so a listener added twice receives each event twice.
     */
    public static void addCallback(Callback callback){
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    /**
     * Parses with the global encManager. A frame whose history is already read gives noNewData,
     * any other parsed frame gives newDataAvailable. Any exception gives unknownBeacon, including
     * an unrecognised protocol type and a parse or decryption failure.
     */
    public static PacketType checkBLEPacket(ScanRecord scanRecord, String mac){
        try {
            DeviceFrame f = getDeviceFrame(scanRecord, mac, encManager);
            if (f.isHistoryRead()){
                return PacketType.noNewData;
            } else {
                return PacketType.newDataAvailable;
            }

        } catch (Exception e){
           return PacketType.unknownBeacon;
        }
    }

    /**
     * Convenience form that takes the record and the device address from the scan result.
     */
    public static PacketType checkBLEPacket(ScanResult scanResult){
        return checkBLEPacket(scanResult.getScanRecord(), scanResult.getDevice().getAddress());
    }

    /**
     * Precondition: the caller has just put a holder for mac into currentLoads and still holds
     * that lock. The BeaconConnectionTask callback below bridges the connection to the holder,
     * looking it up by MAC on each call.
     */
    private static void downloadData(Context ctx, DeviceFrame f, String mac, EncryptionManager encryptionManager, Callback fcallback){
        try {
            lastCtx = ctx;

            BeaconConnectionTask task = new BeaconConnectionTask(f.getDescriptor(), encryptionManager, ctx, mac, new BeaconConnectionTask.Callback() {
                @Override
                public DownloadTask getNextTask() {
                    synchronized (currentLoads) {

                        DownloadTaskHolder t = currentLoads.get(mac);
                        if (t.currentTask < t.tasks.size()){
                            // Converts the key set to an array on every call so a task appended by
                            // a joining request is still found while currentTask has not passed
                            // it.
                            DownloadTask task = t.tasks.get(t.tasks.keySet().toArray(new String[0])[t.currentTask]);
                            t.currentTask++;
                            return task;
                        } else {
                            // No more work will be asked for, so later requests must not join
                            // this load.
                            t.isLoadComplete = true;
                            return null;
                        }
                    }
                }

                @Override
                public void onConnectionStarted() {
                    synchronized (currentLoads){
                        DownloadTaskHolder d = currentLoads.get(mac);
                        d.connectionStartTime = System.currentTimeMillis();
                    }
                }

                @Override
                public void onDownloadComplete() {
                    final ArrayList<Callback> callbacks;

                    DownloadTaskHolder d;
                    synchronized (currentLoads){
                        d = currentLoads.get(mac);
                        d.isLoadComplete = true;
                        callbacks = d.callbacks;
                        currentLoads.remove(mac);
                    }
                    // The load's listeners are notified first, then the global ones, on the main
                    // thread.
                    mth.post(()->{
                        if (callbacks != null)
                            for (Callback callback : callbacks){
                                callback.onLoadComplete(mac);
                            }
                        synchronized (HistoryManager.callbacks){
                            for (Callback callback : HistoryManager.callbacks){
                                callback.onLoadComplete(mac);
                            }
                        }
                    });
                }

                @Override
                public void onDownloadError(Exception e) {
                    final ArrayList<Callback> callbacks;
                    synchronized (currentLoads){
                        callbacks = currentLoads.get(mac).callbacks;
                        currentLoads.remove(mac);
                    }
                    mth.post(()->{
                        if (callbacks != null)
                            for (Callback callback : callbacks){
                                callback.onLoadError(mac, e);
                            }
                        synchronized (HistoryManager.callbacks){
                            for (Callback callback : HistoryManager.callbacks){
                                callback.onLoadError(mac, e);
                            }
                        }
                    });
                }

                @Override
                public void onLogMessage(String message) {
                    final ArrayList<Callback> callbacks;
                    synchronized (currentLoads){
                        callbacks = currentLoads.get(mac).callbacks;
                    }
                    mth.post(()->{
                        if (callbacks != null)
                            for (Callback callback : callbacks){
                                callback.onLogEvent(mac, message);
                            }
                        synchronized (HistoryManager.callbacks){
                            for (Callback callback : HistoryManager.callbacks){
                                callback.onLogEvent(mac, message);
                            }
                        }
                    });
                }
            });
            // Registered before execution so interrupt can find the task even while it waits
            // behind another beacon's connection.
            synchronized (beaconConnectionTasks){
                beaconConnectionTasks.put(mac, task);
            }
            executor.execute(task);
        } catch (Exception e){
            synchronized (currentLoads){
                currentLoads.remove(mac);
            }
            mth.post(()->{
                if (fcallback != null) fcallback.onLoadError(mac, e);
                synchronized (HistoryManager.callbacks){
                    for (Callback callback : HistoryManager.callbacks){
                        callback.onLoadError(mac, e);
                    }
                }
            });
        }
    }

    /**
     * Parses the frame first; if parsing or decryption fails, the catch reports onLoadError and
     * nothing is registered. maxCount and maxTime go to HistoryDownloadTask, and null means the
     * caller gave no limit.
     */
    public static void downloadHistory(Context ctx, ScanRecord scanRecord, int rssi, String mac, Integer maxCount, Long maxTime, EncryptionManager encryptionManager, Callback fcallback){
        try {

            DeviceFrame f = getDeviceFrame(scanRecord, mac, encryptionManager);

            DownloadTask task = new HistoryDownloadTask(maxCount, maxTime,
                    new HistoryDownloadTask.Callback() {
                        // Millis when the task reported its start; 0 if onDownloadStarted was
                        // never called.
                        long st;
                        @Override
                        public void onDownloadComplete(ArrayList<HistoryItem> historyItems, HistoryItem first) {
                            final ArrayList<Callback> callbacks;
                            final long finalConnectionTime;
                            synchronized(currentLoads){
                                callbacks = currentLoads.get(mac).callbacks;
                                finalConnectionTime = currentLoads.get(mac).connectionStartTime;
                            }
                            // Shape: InsCoolerInfo with device and timing fields,
                            // LastEventsAndStatsTimestamp, and SCSCoolerEvent holding one JSON
                            // object per history item.
                            JSONObject history = new JSONObject(){{
                                try {
                                    put("InsCoolerInfo", new JSONObject(){{
                                        put("CoolerId", f.getInstanceId());
                                        put("Address", mac);
                                        put("Rssi", rssi);
                                        // Scaled by 1000L so the product is a long; for example, a
                                        // raw value of 5 becomes 5000.
                                        put("LastCoolerEventRawTimestamp", 1000L * first.getRawTimestamp());
                                        put("ConnectionStartTimestamp", finalConnectionTime);
                                        put("DownloadStartTimestamp", st);
                                        // OtaCodeRevision and ProtocolVersion both take the
                                        // frame's firmware version.
                                        put("OtaCodeRevision", f.getFirmwareVersion());
                                        put("ProtocolVersion", f.getFirmwareVersion());
                                        // Inside this initializer, this is the inner InsCoolerInfo
                                        // object, so the frame adds its own fields to it.
                                        f.putInsCoolerInfo(this);
                                    }});
                                    put("LastEventsAndStatsTimestamp", first.getTimestamp().getTime());
                                    JSONArray evt = new JSONArray();
                                    for (HistoryItem item : historyItems){
                                        evt.put(item.toJson());
                                    }
                                    put("SCSCoolerEvent", evt);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }};
                            // The JSON is turned into a string on the main thread, once, and
                            // shared by every listener.
                            mth.post(()->{
                                String sh = history.toString();
                                if (callbacks != null)
                                    for (Callback callback : callbacks){
                                        callback.onHistoryLoadComplete(mac, historyItems, sh);
                                    }
                                synchronized (HistoryManager.callbacks){
                                    for (Callback callback : HistoryManager.callbacks){
                                        callback.onHistoryLoadComplete(mac, historyItems, sh);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onDownloadProgress(int done,int total) {
                            final ArrayList<Callback> callbacks;
                            synchronized(currentLoads){
                                callbacks = currentLoads.get(mac).callbacks;
                            }
                            mth.post(()->{
                                if (callbacks != null)
                                    for (Callback callback : callbacks){
                                        callback.onHistoryLoadProgress(mac, done, total);
                                    }
                                synchronized (HistoryManager.callbacks){
                                    for (Callback callback : HistoryManager.callbacks){
                                        callback.onHistoryLoadProgress(mac, done, total);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onDownloadStarted() {
                            st = System.currentTimeMillis();
                        }

                        @Override
                        public void onLogMessage(String message) {
                            final ArrayList<Callback> callbacks;
                            synchronized (currentLoads){
                                callbacks = currentLoads.get(mac).callbacks;
                            }
                            mth.post(()->{
                                if (callbacks != null)
                                    for (Callback callback : callbacks){
                                        callback.onLogEvent(mac, message);
                                    }
                                synchronized (HistoryManager.callbacks){
                                    for (Callback callback : HistoryManager.callbacks){
                                        callback.onLogEvent(mac, message);
                                    }
                                }
                            });
                        }
                    });

            // Decides, under the lock, whether this request joins a running load, is refused, or
            // starts a new one.
            synchronized(currentLoads){

                if (currentLoads.containsKey(mac)){
                    DownloadTaskHolder d = currentLoads.get(mac);
                    // A joinable load adds this request's listener to it. A load that has already
                    // run out of tasks but has not yet been removed is refused with an exception,
                    // which the catch reports through onLoadError.
                    if (d != null && !d.isLoadComplete){
                        if (fcallback != null && currentLoads.get(mac).callbacks != null) currentLoads.get(mac).callbacks.add(fcallback);
                        // If a history task is already queued, this task is dropped and this
                        // call's maxCount and maxTime have no effect; only the listener is added.
                        if (!d.tasks.containsKey(HistoryDownloadTask.class.getName()))
                            d.tasks.put(HistoryDownloadTask.class.getName(), task);
                    } else {
                        // Reached in the window between getNextTask returning null and
                        // onDownloadComplete removing the holder.
                        throw new Exception("Download error");
                    }
                } else {
                    // First request for this MAC: a new holder with this single task, then the
                    // connection is started while the lock is still held.
                    ArrayList<Callback> l = new ArrayList<>();
                    if (fcallback != null) l.add(fcallback);
                    currentLoads.put(mac, new DownloadTaskHolder(){{
                        callbacks = l;
                        tasks = new LinkedHashMap<>();
                        tasks.put(HistoryDownloadTask.class.getName(), task);
                        currentTask = 0;
                    }});

                    downloadData(ctx, f, mac, encryptionManager, fcallback);

                }
            }
        }  catch (Exception e){
            // Covers frame parsing and refusals; only the caller's fcallback and the global
            // listeners hear about it.
            mth.post(()->{
                if (fcallback != null) fcallback.onLoadError(mac, e);
                synchronized (HistoryManager.callbacks){
                    for (Callback callback : HistoryManager.callbacks){
                        callback.onLoadError(mac, e);
                    }
                }
            });
        }
    }

    /**
     * No limits, no per-call listener, and the global encManager.
     */
    public static void downloadHistory(Context ctx, ScanResult scanResult){
        downloadHistory(ctx, scanResult, null, null, encManager, null);
    }

    public static void downloadHistory(Context ctx, ScanResult scanResult, Callback callback){
        downloadHistory(ctx, scanResult, null, null, encManager, callback);
    }

    public static void downloadHistory(Context ctx, ScanResult scanResult, Integer maxCount){
        downloadHistory(ctx, scanResult, maxCount, null, encManager, null);
    }

    public static void downloadHistory(Context ctx, ScanResult scanResult, Integer maxCount, final Callback fcallback){
        downloadHistory(ctx, scanResult, maxCount, null, encManager, fcallback);
    }

    public static void downloadHistory(Context ctx, ScanResult scanResult, Integer maxCount, Long maxTime){
        downloadHistory(ctx, scanResult, maxCount, maxTime, encManager, null);
    }

    /**
     * Takes the record, signal strength and device address from the scan result; the RSSI ends up
     * in the result JSON.
     */
    public static void downloadHistory(Context ctx, ScanResult scanResult, Integer maxCount, Long maxTime, EncryptionManager encryptionManager, final Callback fcallback){
        downloadHistory(ctx, scanResult.getScanRecord(), scanResult.getRssi(), scanResult.getDevice().getAddress(), maxCount, maxTime, encryptionManager, fcallback);
    }

    /**
     * The null listener resolves to the Long and Callback overload below, since maxTime is a Long.
     */
    public static void downloadHistory(Context ctx, ScanResult scanResult, Long maxTime){
        downloadHistory(ctx, scanResult, maxTime, null);
    }

    public static void downloadHistory(Context ctx, ScanResult scanResult, Long maxTime, final Callback fcallback){
        // The cast makes the null read as the maxCount argument of the six-argument overload,
        // which adds the global encManager.
        downloadHistory(ctx, scanResult, (Integer)null, maxTime, encManager, fcallback);
    }


    /**
     * Same join-or-start flow as downloadHistory, but queues a LogDownloadTask and reports through
     * onLogLoadProgress and onLogLoadComplete.
     */
    public static void downloadLogs(Context ctx, ScanRecord scanRecord, int rssi, String mac, Integer maxCount, Long maxTime, EncryptionManager encryptionManager, Callback fcallback){
        try {

            DeviceFrame f = getDeviceFrame(scanRecord, mac, encryptionManager);

            DownloadTask task = new LogDownloadTask(maxCount, maxTime,
                    new LogDownloadTask.Callback() {
                        long st;
                        @Override
                        public void onDownloadComplete(ArrayList<LogItem> items, LogItem first) {
                            final ArrayList<Callback> callbacks;
                            final long finalConnectionTime;
                            synchronized(currentLoads){
                                callbacks = currentLoads.get(mac).callbacks;
                                finalConnectionTime = currentLoads.get(mac).connectionStartTime;
                            }
                            // Unlike the history JSON, there is no LastEventsAndStatsTimestamp and
                            // no frame-specific fields, and the items go under SyosCoolerEvent.
                            JSONObject history = new JSONObject(){{
                                try {
                                    put("InsCoolerInfo", new JSONObject(){{
                                        put("CoolerId", f.getInstanceId());
                                        put("Address", mac);
                                        put("Rssi", rssi);
                                        // Scaled by 1000L as in the history result; a raw value of
                                        // 5 becomes 5000.
                                        put("LastCoolerEventRawTimestamp", 1000L * first.getRawTimestamp());
                                        put("ConnectionStartTimestamp", finalConnectionTime);
                                        put("DownloadStartTimestamp", st);
                                        put("OtaCodeRevision", f.getFirmwareVersion());
                                        put("ProtocolVersion", f.getFirmwareVersion());
                                    }});
                                    JSONArray evt = new JSONArray();
                                    for (LogItem item : items){
                                        evt.put(item.toJson());
                                    }
                                    put("SyosCoolerEvent", evt);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }};
                            mth.post(()->{
                                String sh = history.toString();
                                if (callbacks != null)
                                    for (Callback callback : callbacks){
                                        callback.onLogLoadComplete(mac, items, sh);
                                    }
                                synchronized (HistoryManager.callbacks){
                                    for (Callback callback : HistoryManager.callbacks){
                                        callback.onLogLoadComplete(mac, items, sh);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onDownloadProgress(int done,int total) {
                            final ArrayList<Callback> callbacks;
                            synchronized(currentLoads){
                                callbacks = currentLoads.get(mac).callbacks;
                            }
                            mth.post(()->{
                                if (callbacks != null)
                                    for (Callback callback : callbacks){
                                        callback.onLogLoadProgress(mac, done, total);
                                    }
                                synchronized (HistoryManager.callbacks){
                                    for (Callback callback : HistoryManager.callbacks){
                                        callback.onLogLoadProgress(mac, done, total);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onDownloadStarted() {
                            st = System.currentTimeMillis();
                        }

                        @Override
                        public void onLogMessage(String message) {
                            final ArrayList<Callback> callbacks;
                            synchronized (currentLoads){
                                callbacks = currentLoads.get(mac).callbacks;
                            }
                            mth.post(()->{
                                if (callbacks != null)
                                    for (Callback callback : callbacks){
                                        callback.onLogEvent(mac, message);
                                    }
                                synchronized (HistoryManager.callbacks){
                                    for (Callback callback : HistoryManager.callbacks){
                                        callback.onLogEvent(mac, message);
                                    }
                                }
                            });
                        }
                    });

            synchronized(currentLoads){

                if (currentLoads.containsKey(mac)){
                    DownloadTaskHolder d = currentLoads.get(mac);
                    if (d != null && !d.isLoadComplete){
                        if (fcallback != null && currentLoads.get(mac).callbacks != null)
                            currentLoads.get(mac).callbacks.add(fcallback);
                        // A log task already queued for this load means this one is dropped, with
                        // its limits; only the listener is added.
                        if (!d.tasks.containsKey(LogDownloadTask.class.getName()))
                            d.tasks.put(LogDownloadTask.class.getName(), task);
                    } else {
                        // Refused because the running load has already handed out its last task;
                        // reported through the catch below.
                        throw new Exception("Download error");
                    }
                } else {
                    // First request for this MAC: a new holder with only the log task, then the
                    // connection is started while the lock is still held.
                    ArrayList<Callback> l = new ArrayList<>();
                    if (fcallback != null) l.add(fcallback);
                    currentLoads.put(mac, new DownloadTaskHolder(){{
                        callbacks = l;
                        tasks = new LinkedHashMap<>();
                        tasks.put(LogDownloadTask.class.getName(), task);
                        currentTask = 0;
                    }});

                    downloadData(ctx, f, mac, encryptionManager, fcallback);

                }
            }
        }  catch (Exception e){
            mth.post(()->{
                if (fcallback != null) fcallback.onLoadError(mac, e);
                synchronized (HistoryManager.callbacks){
                    for (Callback callback : HistoryManager.callbacks){
                        callback.onLoadError(mac, e);
                    }
                }
            });
        }
    }

    /**
     * No limits, no per-call listener, and the global encManager.
     */
    public static void downloadLogs(Context ctx, ScanResult scanResult){
        downloadLogs(ctx, scanResult, null, null, encManager, null);
    }

    public static void downloadLogs(Context ctx, ScanResult scanResult, Callback callback){
        downloadLogs(ctx, scanResult, null, null, encManager, callback);
    }

    public static void downloadLogs(Context ctx, ScanResult scanResult, Integer maxCount){
        downloadLogs(ctx, scanResult, maxCount, null, encManager, null);
    }

    public static void downloadLogs(Context ctx, ScanResult scanResult, Integer maxCount, final Callback fcallback){
        downloadLogs(ctx, scanResult, maxCount, null, encManager, fcallback);
    }

    public static void downloadLogs(Context ctx, ScanResult scanResult, Integer maxCount, Long maxTime){
        downloadLogs(ctx, scanResult, maxCount, maxTime, encManager, null);
    }

    public static void downloadLogs(Context ctx, ScanResult scanResult, Integer maxCount, Long maxTime, EncryptionManager encryptionManager, final Callback fcallback){
        // Takes the record, signal strength and device address from the scan result.
        downloadLogs(ctx, scanResult.getScanRecord(), scanResult.getRssi(), scanResult.getDevice().getAddress(), maxCount, maxTime, encryptionManager, fcallback);
    }

    public static void downloadLogs(Context ctx, ScanResult scanResult, Long maxTime){
        // The null listener resolves to the Long and Callback overload below.
        downloadLogs(ctx, scanResult, maxTime, null);
    }

    public static void downloadLogs(Context ctx, ScanResult scanResult, Long maxTime, final Callback fcallback){
        downloadLogs(ctx, scanResult, null, maxTime, encManager, fcallback);
    }



    /**
     * Reads the manufacturer-specific data under id 89 and lets ProtocolType choose among the
     * beacon, dongle and battery parsers, each built with the given encryption manager. Any other
     * type throws ParseException. Every failure propagates to the caller, which turns it into
     * unknownBeacon or onLoadError.
     */
    private static DeviceFrame getDeviceFrame(ScanRecord scanRecord, String mac, EncryptionManager encryptionManager) throws EncryptionManagerException, ParseException {
        byte[] data = scanRecord.getManufacturerSpecificData(89);
        ProtocolType type = ProtocolType.valueOf(data);

        switch (type){
            case SYOS_BEACON:
                return new BeaconFrameParser(encryptionManager).parse(data, mac);
            case SYOS_DONGLE:
                return new DongleFrameParser(encryptionManager).parse(data, mac);
            case SYOS_BATTERY:
                return new BatteryFrameParser(encryptionManager).parse(data, mac);
            default:
                throw new ParseException("Bad frame marker");
        }

    }

    /**
     * Removes the task before interrupting it, so a second call for the same address does nothing.
     * An address with no registered task is ignored. What happens to the load state is up to the
     * task's own callbacks.
     */
    public static void interrupt(String addr){
        synchronized (beaconConnectionTasks){
            if (beaconConnectionTasks.containsKey(addr)){
                BeaconConnectionTask t = beaconConnectionTasks.remove(addr);
                t.interrupt();
            }
        }
    }

    /**
     * True from the first request for the address until completion, a download error or a failed
     * setup removes its holder.
     */
    public static boolean isLoadInProgress(String address){
        synchronized (currentLoads){
            return currentLoads.containsKey(address);
        }
    }

    /**
     * ArrayList.remove removes only the first matching entry, so a listener added twice must be
     * removed twice.
     */
    public static void removeCallback(Callback colback){
        synchronized(callbacks){
            callbacks.remove(colback);
        }
    }

    /**
     * Affects only calls made afterwards that take no EncryptionManager of their own, and
     * checkBLEPacket; loads already started keep the manager they were given.
     */
    public static void setEncryptionManager(EncryptionManager encryptionManager){
        encManager = encryptionManager;
    }


}
