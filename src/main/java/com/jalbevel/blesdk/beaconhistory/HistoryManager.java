/*
 * Coordinates history and log downloads and firmware updates for BLE beacons, keyed by device
 * address. Entry points parse the advertised frame. downloadHistory connects directly.
 * downloadLogs records a DownloadTaskHolder in currentLoads and runs needUpdateAsync, then submits
 * a connection task to a one-thread executor when no update starts or once one ends. A firmware
 * list fetched as a zip through FwManager fills fwList, which drives update decisions and
 * recognises addresses of devices in DFU mode. Events go to a load's own callbacks, then to the
 * global ones, mostly posted to the main thread. Each shared collection is guarded by its own
 * monitor.
 */
package com.jalbevel.blesdk.beaconhistory;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalbevel.blesdk.ble.BluetoothCentralManager;
import com.jalbevel.blesdk.ble.BluetoothCentralManagerCallback;
import com.jalbevel.blesdk.ble.BluetoothPeripheral;
import com.jalbevel.blesdk.ble.BluetoothPeripheralCallback;
import com.jalbevel.blesdk.utils.BatteryFrameParser;
import com.jalbevel.blesdk.utils.BeaconFrame;
import com.jalbevel.blesdk.utils.BeaconFrameParser;
import com.jalbevel.blesdk.utils.BeaconFrameV2Parser;
import com.jalbevel.blesdk.utils.DeviceFrame;
import com.jalbevel.blesdk.utils.DongleFrame;
import com.jalbevel.blesdk.utils.DongleFrameParser;
import com.jalbevel.blesdk.utils.EncryptionManager;
import com.jalbevel.blesdk.utils.EncryptionManagerException;
import com.jalbevel.blesdk.utils.ParseException;
import com.jalbevel.blesdk.utils.ProtocolType;
import com.jalbevel.blesdk.utils.Util;
import com.jalbevel.blesdk.utils.firmware.BaseFWUpdater;
import com.jalbevel.blesdk.utils.firmware.FWUpdater;
import com.jalbevel.blesdk.utils.firmware.FWUpdaterBg;
import com.jalbevel.blesdk.utils.firmware.MaintenanceFrame;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import no.nordicsemi.android.dfu.DfuBaseService;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so one set of loads, updaters and callbacks is shared by the whole process.
 */
public class HistoryManager {
    /**
     * Set to the Context of the latest downloadData call.
     */
    static Context lastCtx;
    /**
     * Global listeners told of events for every address; guarded by their own monitor, which the
     * helper callback classes also take through getCallbacks before iterating.
     */
    private static final ArrayList<Callback> callbacks = new ArrayList<>();
    /**
     * A single worker thread, so queued BeaconConnectionTask runs happen one at a time in
     * submission order.
     */
    private static Executor executor = Executors.newFixedThreadPool(1);
    /**
     * Used to post callback dispatch onto the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One holder per device address for a load that is queued, connecting or waiting on a firmware
     * update; every read and write takes this map's monitor, and an entry's presence is what
     * isLoadInProgress reports.
     */
    private static final HashMap<String, DownloadTaskHolder> currentLoads = new LinkedHashMap<>();

    private static FwManager fwManager;
    /**
     * Service class handed to FWUpdater for list type 1 and for maintenance restores.
     */
    private static Class<? extends DfuBaseService> dfuService;
    
    /**
     * Context from setFwManager; used to parse refetched firmware lists and to build updaters.
     */
    private static Context fwContext;
    
    /**
     * Default used by every overload that takes no EncryptionManager, and by checkBLEPacket,
     * getDeviceInfo, getDeviceFrame(ScanResult) and the update check.
     */
    private static EncryptionManager encManager = new NoEncryptionManager();

    /**
     * Running connection task per address, kept so interrupt can stop it; a new downloadData for
     * the same address replaces the entry.
     */
    private static final LinkedHashMap<String, BeaconConnectionTask> beaconConnectionTasks = new LinkedHashMap<>();
    /**
     * Updater per address while an update runs; while an entry exists no second update for that
     * address is started.
     */
    private static final LinkedHashMap<String, BaseFWUpdater> updaterProcess = new LinkedHashMap<>();

    /**
     * A callback added twice is told twice; removeCallback removes only the first occurrence.
     */
    public static void addCallback(@NonNull Callback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    public static void removeCallback(@NonNull Callback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * Affects only calls made afterwards; a connection task already built keeps the manager it was
     * given.
     */
    public static void setEncryptionManager(EncryptionManager encManager) {
        HistoryManager.encManager = encManager;
    }

    /**
     * Stores the firmware source and immediately requests the firmware list, which is parsed with
     * the given context when FwManager calls back.
     */
    public static void setFwManager(@NonNull FwManager fwManager, @NonNull Context context, Class<? extends DfuBaseService> dfuService) {
        synchronized ((fwManager)) {
            HistoryManager.fwManager = fwManager;
            HistoryManager.fwContext = context;
            HistoryManager.dfuService = dfuService;
        }
        fwManager.getFWList(new FwManagerCallback() {
            @Override
            public void onComplete(Uri uri) {
                parseFWList(context, uri);
            }
        });
    }

    /**
     * needUpdateAsync and updateFwListFile check this first; without a manager no list is fetched
     * and no update starts.
     */
    public static boolean checkFwManager () {
        return fwManager != null;
    }

    /**
     * The short overloads fill the missing arguments with null and the default encManager; all
     * lead to the eight-argument downloadHistory.
     */
    public static void downloadHistory(@NonNull Context context, @NonNull ScanResult sr) {
        downloadHistory(context, sr, null, null, encManager, null);
    }

    public static void downloadHistory(@NonNull Context context, @NonNull ScanResult sr, @Nullable Callback callback) {
        downloadHistory(context, sr, null, null, encManager, callback);
    }

    public static void downloadHistory(@NonNull Context context, @NonNull ScanResult sr, @Nullable Integer maxRecords) {
        downloadHistory(context, sr, maxRecords, null, encManager, null);
    }

    public static void downloadHistory(@NonNull Context context, @NonNull ScanResult sr, @Nullable Integer maxRecords, @Nullable Callback callback) {
        downloadHistory(context, sr, maxRecords, null, encManager, callback);
    }

    public static void downloadHistory(@NonNull Context context, @NonNull ScanResult sr, @Nullable Long startTimeStamp) {
        downloadHistory(context, sr, null, startTimeStamp, encManager, null);
    }

    public static void downloadHistory(@NonNull Context context, @NonNull ScanResult sr, @Nullable Long startTimeStamp, @Nullable Callback callback) {
        downloadHistory(context, sr, null, startTimeStamp, encManager, callback);
    }

    public static void downloadHistory(@NonNull Context context, @NonNull ScanResult sr, @Nullable Integer maxRecords, @Nullable Long startTimeStamp) {
        downloadHistory(context, sr, maxRecords, startTimeStamp, encManager, null);
    }

    /**
     * Re-arms the list fetch; updateFwListFile(false) honours it only while fwList is empty.
     */
    public static void markUpdateInfoNeeded() {
        needUpdateInfo = true;
    }

    /**
     * True only when no records are loaded and a fetch is allowed; once a parse yields at least
     * one record this stays false while the list is non-empty, so updateFwListFile(false) stops
     * refetching.
     */
    public static boolean needUpdateInfo() {
        return fwList.isEmpty() && needUpdateInfo;
    }

    /**
     * Replaces fwList with the 17-byte records of the first zip entry whose name starts with
     * beacon_fw_list; later entries are not read, and if no such entry exists the old list is
     * kept.
     */
    public static void parseFWList(Context context, Uri fwListUri) {
        try {
            InputStream is = context.getContentResolver().openInputStream(fwListUri);

            ZipInputStream zstream = new ZipInputStream(is);
            ZipEntry sourceEntry;
            while ((sourceEntry = zstream.getNextEntry()) != null) {
                if (!sourceEntry.getName().startsWith("beacon_fw_list")) continue;

                // The list entry is a sequence of fixed 17-byte records
                byte[] buf = new byte[17];
                // Clearing and refilling under the list's monitor means readers in getUpdateInfo
                // and checkBLEPacket never see a half-built list.
                synchronized (HistoryManager.fwList) {
                    fwList.clear();
                    // Reading stops at the first short read, so a trailing partial record is
                    // dropped; e.g. a 40-byte entry yields two records and ignores the last 6
                    // bytes.
                    while (readRecord(zstream, buf) == buf.length) {
                        fwList.add(new FirmwareUpdateInfo(buf));
                    }
                }

                zstream.closeEntry();
                break;
            }
        } catch (IOException e) {
            // An I/O failure is only printed; records already added after the clear stay in the
            // list.
            e.printStackTrace();
        }
    }

    /**
     * Fills buf across as many read calls as needed, since one read on a zip stream may return
     * fewer bytes than asked; returns less than buf.length only when the stream ends first.
     */
    private static int readRecord(InputStream in, byte[] buf) throws IOException {
        int total = 0;
        while (total < buf.length) {
            int n = in.read(buf, total, buf.length - total);
            if (n < 0) break;
            total += n;
        }
        return total;
    }

    /**
     * Starts a list refresh if one is due, but that fetch completes asynchronously, so this search
     * uses the list as it is now. A record matches on the namespace and instance pair, or on the
     * device address alone (&& binds before ||); the first match in list order wins.
     */
    public static FirmwareUpdateInfo getUpdateInfo(DeviceFrame dFrame, String mac) {
        updateFwListFile(false);
        synchronized (fwList) {
            for (HistoryManager.FirmwareUpdateInfo fuInfo : fwList) {
                if (fuInfo.namespaceId.equals(dFrame.getNamespaceId()) && fuInfo.instanceId.equals(dFrame.getInstanceId()) ||
                        fuInfo.mac.equals(mac))
                    return fuInfo;
            }
        }
        return null;
    }

    /**
     * Matches on dfuMac, the address a device shows in DFU mode, so a scan of a device in that
     * mode finds its list record.
     */
    public static FirmwareUpdateInfo getUpdateInfo(String mac) {
        updateFwListFile(false);
        synchronized (fwList) {
            for (HistoryManager.FirmwareUpdateInfo fuInfo : fwList) {
                if (fuInfo.dfuMac.equals(mac))
                    return fuInfo;
            }
        }
        return null;
    }
    /**
     * Starts true so the first updateFwListFile(false) with an empty list fetches.
     */
    private static boolean needUpdateInfo = true;
    /**
     * Guarded by its own monitor; refilled in place by parseFWList rather than replaced.
     */
    private static List<FirmwareUpdateInfo> fwList = new ArrayList<>();

    public static void updateFwListFile(boolean set) {
        // With set false the fetch runs only when needUpdateInfo() allows it; set true always
        // fetches again.
        // Without a fwManager (setFwManager never called) there is no list to fetch.
        if (!checkFwManager() || !set && !needUpdateInfo()) return;

        // Cleared before the async fetch so further calls don't start duplicate fetches meanwhile;
        // the callback sets it again, so if the parse leaves the list empty the next
        // updateFwListFile(false) fetches again.
        needUpdateInfo = false;

        fwManager.getFWList(new FwManagerCallback() {
            @Override
            public void onComplete(Uri fwListUri) {
                // Parse failures are swallowed so the flag is still re-armed.
                try {
                    parseFWList(getFwContext(), fwListUri);
                } catch (Exception ignored) {}
                markUpdateInfoNeeded();
            }
        });
    }

    /**
     * The per-call callback is told first, then every global callback; callers post this to the
     * main thread.
     */
    private static void dispatchDownloadDataLoadError(Callback ownerCallback, String mac, Exception error) {
        if (ownerCallback != null) ownerCallback.onLoadError(mac, error);

        synchronized (HistoryManager.callbacks) {
            for (Callback ci : HistoryManager.callbacks)
                ci.onLoadError(mac, error);
        }
    }

    /**
     * Per-address load state shared with the connection and log callbacks. tasks is keyed by task
     * class name, so at most one task of each kind is queued; currentTask indexes their insertion
     * order; isLoadComplete is set once the queue is exhausted and then blocks new joins in
     * downloadLogs. Holders created by doMaintance carry only callbacks, with tasks left null.
     */
    public static class DownloadTaskHolder {
        LinkedHashMap<String, DownloadTask> tasks;
        ArrayList<Callback> callbacks;
        long connectionStartTime;
        boolean isLoadComplete;
        int currentTask;
    }

    /**
     * Classifies an advertisement without connecting: a parsed frame whose history is already read
     * gives noNewData, any other parsed frame gives newDataAvailable. When parsing fails, an
     * address equal to some record's dfuMac still gives newDataAvailable, otherwise unknownBeacon.
     */
    public static PacketType checkBLEPacket(@NonNull ScanRecord scanRecord, @NonNull String macAddress) {
        try {
            // Parses with the default encManager and no peripheral.
            DeviceFrame df = getDeviceFrame(scanRecord, macAddress, encManager, null);
            if (df.isHistoryRead()) return PacketType.noNewData;
        } catch (Exception e) {
            synchronized (HistoryManager.fwList) {
                for (HistoryManager.FirmwareUpdateInfo fuInfo : fwList) {
                    if (fuInfo.dfuMac.equals(macAddress))
                        return PacketType.newDataAvailable;
                }
            }
            return PacketType.unknownBeacon;
        }
        return PacketType.newDataAvailable;
    }

    public static PacketType checkBLEPacket(@NonNull ScanResult sr) {
        return checkBLEPacket(sr.getScanRecord(), sr.getDevice().getAddress());
    }

    /**
     * Always forced: an available newer version is installed even when the list record's force
     * flag is off.
     */
    public static void checkUpdateAsync(ScanRecord scanRecord, String macAddress, FwUpdaterCallback callback) {
        needUpdateAsync(scanRecord, macAddress, true, callback);
    }

    /**
     * Decides on and starts an update. Returns true only when doUpgradeAsync was called; then the
     * callback is not called now but by the updater listener when the update ends. Every other
     * path calls the callback at once, with true only when an update for this address is already
     * running.
     */
    private static boolean needUpdateAsync(ScanRecord scanRecord, String macAddress, boolean force, FwUpdaterCallback callback) {
        if (!checkFwManager()) {
            callback.onComplete(false);
            return false;
        }

        synchronized (HistoryManager.updaterProcess) {
            if (HistoryManager.updaterProcess.containsKey(macAddress)) {
                callback.onComplete(true);
                return false;
            }
        }

        DeviceFrame df;
        boolean doMaint;
        try {
            // An advertisement that fails to parse is taken as a device needing a maintenance
            // restore, so doMaint later selects FWUpdater.restoreUpdate.
            df = getDeviceFrame(scanRecord, macAddress, encManager, null);
            doMaint = false;
        } catch (Exception e) {
            df = new MaintenanceFrame();
            doMaint = true;
        }

        // Only these frame classes can be updated; any other frame reports no update.
        boolean isFrame = (BeaconFrame.class.isInstance(df) || DongleFrame.class.isInstance(df) || MaintenanceFrame.class.isInstance(df));
        if (!isFrame) {
            callback.onComplete(false);
            return false;
        }

        FirmwareUpdateInfo info = getUpdateInfo(df, macAddress);

        if (info != null) {
            CountDownLatch latch = new CountDownLatch(1);
            ArrayList<Uri> uriArray = new ArrayList<>();
            // Updates only when the list version is strictly newer; e.g. list version 12 against
            // device version 12 falls through to onComplete(false).
            if (info.version > df.getFirmwareVersion()) {
                // An unforced check, as from downloadLogs, updates only if the record's force byte
                // was 1.
                if (!force && !info.force) {
                    callback.onComplete(false);
                    return false;
                }

                // The latch hands the Uri from getFW's callback to this thread and bounds the
                // wait.
                fwManager.getFW(info.version, info.fwId, uri -> {
                    try {
                        uriArray.add(uri);
                    } catch (Exception ignored) {
                    } finally {
                        latch.countDown();
                    }
                });

                try {
                    // Blocks the calling thread up to five seconds; if getFW has not answered by
                    // then, uriArray is empty, no update is reported, and a later answer is
                    // ignored.
                    latch.await(5, TimeUnit.SECONDS);

                    if (!uriArray.isEmpty()) {
                        // Only the first delivered Uri is used.
                        doUpgradeAsync(fwContext, scanRecord, macAddress, info.version, info.type, uriArray.get(0), doMaint, callback);
                        return true;
                    }
                } catch (Exception ignored) {
                    callback.onComplete(false);
                    return false;
                }
            }
        }
        callback.onComplete(false);
        return false;
    }

    /**
     * Picks the updater: list type 1, or any maintenance restore, uses FWUpdater with the
     * configured DFU service; other types use FWUpdaterBg. The updater is registered before its
     * listener is set and before it starts, so concurrent calls for the same address see it.
     */
    private static void doUpgradeAsync(Context context, ScanRecord scanRecord, String mac, int version, int type, Uri fw, boolean doMaint, FwUpdaterCallback callback) {

        BaseFWUpdater dfuService;

        if (type == 1 || doMaint) {
            dfuService = new FWUpdater(scanRecord, mac, mac, fw, null, null, context, HistoryManager.dfuService);
        } else {
            dfuService = new FWUpdaterBg(scanRecord, mac, fw, null, context);
        }

        synchronized (HistoryManager.updaterProcess) {
            // If another thread registered an updater for this address first, this one is dropped
            // without starting.
            if (HistoryManager.updaterProcess.containsKey(mac)) return;
            HistoryManager.updaterProcess.put(mac, dfuService);
        }

        dfuService.setListener(new BaseFWUpdater.UpdateListener() {
            @Override
            public void onProgressChanged(int progressPercent, float speedKBps, float averageSpeedKBps) {

                ArrayList<Callback> fcs;

                // Per-load callbacks come from the currentLoads holder for this address, such as
                // one created by doMaintance or downloadLogs; with no holder only global callbacks
                // hear the progress.
                synchronized (HistoryManager.currentLoads) {
                    fcs = HistoryManager.currentLoads.containsKey(mac) ? HistoryManager.currentLoads.get(mac).callbacks : new ArrayList<>();
                }

                mainHandler.post(() -> {
                    if (fcs != null) {
                        for (Callback fc : fcs) {
                            fc.onFwUpdateProgress(mac, progressPercent);
                        }
                    }

                    synchronized (HistoryManager.callbacks) {
                        for (Callback uc : callbacks) {
                            uc.onFwUpdateProgress(mac, progressPercent);
                        }
                    }
                });
            }

            @Override
            public void onStatusChanged(BaseFWUpdater.DFUState state, String message) {
                ArrayList<Callback> udCallbacks;

                synchronized (HistoryManager.currentLoads) {
                    udCallbacks = HistoryManager.currentLoads.containsKey(mac) ? HistoryManager.currentLoads.get(mac).callbacks : new ArrayList<>();
                }

                mainHandler.post(() -> {
                    if (udCallbacks != null) {
                        for (Callback ucb : udCallbacks) {
                            ucb.onFwUpdateEvent(mac, state.toString(), message);
                            if (state == BaseFWUpdater.DFUState.completed) {
                                // Per-load callbacks get the DeviceInfo parsed from the pre-update
                                // scan record, while global callbacks below get it with version
                                // set to the version just installed.
                                ucb.onFwUpdateComplete(mac, getDeviceInfo(scanRecord, mac));
                            }
                        }
                    }

                    synchronized (HistoryManager.callbacks) {
                        for (Callback ucb : callbacks) {
                            ucb.onFwUpdateEvent(mac, state.toString(), message);
                            if (state == BaseFWUpdater.DFUState.completed) {
                                DeviceInfo dInfo = getDeviceInfo(scanRecord, mac);
                                dInfo.version = version;
                                ucb.onFwUpdateComplete(mac, dInfo);
                            }
                        }
                    }

                    // Both terminal states free the address for another update and call back with
                    // false; for downloadLogs that false starts the queued download, and for
                    // doMaintance it removes the holder.
                    if (state == BaseFWUpdater.DFUState.completed || state == BaseFWUpdater.DFUState.error) {
                        synchronized (HistoryManager.updaterProcess) {
                            HistoryManager.updaterProcess.remove(mac);
                        }

                        callback.onComplete(false);
                    }
                });

                if (state == BaseFWUpdater.DFUState.completed) {
                    // A finished update forces a fresh list fetch, bypassing needUpdateInfo().
                    updateFwListFile(true);
                }
            }
        });

        // The cast holds because doMaint always selects FWUpdater above; a maintenance restore
        // resumes an update instead of starting a new one.
        if (doMaint)
            ((FWUpdater) dfuService).restoreUpdate();
        else
            dfuService.startUpdate();
    }

    /**
     * The given encManager overrides the default for this call only.
     */
    public static void downloadHistory(@NonNull Context context, @NonNull ScanResult sr, @Nullable Integer maxRecords, @Nullable Long startTimeStamp, @NonNull EncryptionManager encManager, @Nullable Callback callback) {
        downloadHistory(context, sr, sr.getRssi(), sr.getDevice().getAddress(), maxRecords, startTimeStamp, encManager, callback);
    }

    /**
     * Connects directly and runs HistoryDownloadTask, bypassing currentLoads, the update check and
     * the worker thread. Each call builds its own BluetoothCentralManager on the main looper.
     */
    public static void downloadHistory(@NonNull Context ctx, @NonNull ScanResult sr, int rssi, @NonNull String macAddress, @Nullable Integer maxRecords, @Nullable Long startTimeStamp, @NonNull EncryptionManager encManager, @Nullable Callback callback) {

        // A one-element array lets the anonymous callbacks read the frame assigned inside the try.
        final DeviceFrame[] df = new DeviceFrame[1];

        try {
            ScanRecord scanRecord = sr.getScanRecord();
            BluetoothCentralManagerCallback bluetoothCentralManagerCallback = new BluetoothCentralManagerCallback() {};
            BluetoothCentralManager centralManager = new BluetoothCentralManager(ctx, bluetoothCentralManagerCallback, new Handler(Looper.getMainLooper()));
            BluetoothPeripheral peripheral = centralManager.getPeripheral(sr.getDevice().getAddress());

            // This parse gets the peripheral, unlike the other paths, which pass null.
            df[0] = getDeviceFrame(scanRecord, macAddress, encManager, peripheral);

            // A null startTimeStamp means no lower bound, so the filter starts at the epoch.
            Instant fromFilterInstant = startTimeStamp != null ? Instant.ofEpochSecond(startTimeStamp) : Instant.EPOCH;

            peripheral.setPeripheralCallback(new BluetoothPeripheralCallback() {
                @Override
                public void onServicesDiscovered(@NotNull BluetoothPeripheral peripheral) {
                    super.onServicesDiscovered(peripheral);
                    // Runs only after service discovery, which follows the connect call at the end
                    // of the try.
                    HistoryDownloadTask.INSTANCE.obtainHistoricalData(df[0], encManager, Date.from(fromFilterInstant), new HistoryDownloadTask.InstrumentHistoricalDataObtainingCallback() {
                        @Override
                        public void onSuccess(@NotNull List<? extends HistoryItem> historyItems) {
                            // Double-brace initialisation: the anonymous JSONObject fills itself
                            // in its initializer, and a JSONException stops filling and leaves the
                            // keys set so far.
                            JSONObject jsonResult = new JSONObject() {{
                                try {
                                    JSONObject insCoolerInfo = new JSONObject() {{
                                        put("CoolerId", df[0].getInstanceId());
                                        put("Address", macAddress);
                                        put("Rssi", rssi);
                                        // The first item's raw timestamp is multiplied by 1000,
                                        // e.g. raw 1200 becomes 1200000; an empty result writes 0.
                                        put("LastCoolerEventRawTimestamp", historyItems.isEmpty() ? 0L : historyItems.get(0).getRawTimestamp() * 1000L);
                                        // Holds startTimeStamp as passed; when it is null the key
                                        // is left out, since JSONObject.put with a null value
                                        // removes the mapping.
                                        put("ConnectionStartTimestamp", startTimeStamp);
                                        put("DownloadStartTimestamp", System.currentTimeMillis());
                                        put("OtaCodeRevision", df[0].getFirmwareVersion());
                                        put("ProtocolVersion", df[0].getFirmwareVersion());
                                        // The frame adds its own fields to the same object.
                                        df[0].putInsCoolerInfo(this);
                                    }};

                                    put("InsCoolerInfo", insCoolerInfo);
                                    put("LastEventsAndStatsTimestamp", historyItems.isEmpty() ? 0L : historyItems.get(0).getTimestamp().getTime());
                                    JSONArray itemsArray = new JSONArray();

                                    for (HistoryItem item : historyItems) {
                                        itemsArray.put(item.toJson());
                                    }

                                    put("SCSCoolerEvent", itemsArray);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }};

                            // With no callback given, only the first registered global callback is
                            // told, if one is registered.
                            if (callback != null)
                                callback.onHistoryLoadComplete(sr.getDevice().getAddress(), new ArrayList<>(historyItems), jsonResult.toString());
                            else
                                synchronized (callbacks) {
                                    if (!callbacks.isEmpty())
                                        callbacks.get(0).onHistoryLoadComplete(sr.getDevice().getAddress(), new ArrayList<>(historyItems), jsonResult.toString());
                                }

                        }

                        @Override
                        public void onError() {
                            if (callback != null)
                                callback.onLoadError(sr.getDevice().getAddress(), new Exception("Download error"));
                            else
                                synchronized (callbacks) {
                                    if (!callbacks.isEmpty())
                                        callbacks.get(0).onLoadError(sr.getDevice().getAddress(), new Exception("Download error"));
                                }
                        }
                    });
                }
            });

            peripheral.connect();

        } catch (Exception e) {
            // Any failure before connecting, including a frame that will not parse, is reported
            // unless the address has a DFU list record; then a maintenance update is attempted
            // instead.
            if (getUpdateInfo(macAddress) == null) {
                mainHandler.post(() -> dispatchDownloadDataLoadError(callback, macAddress, e));
            }
            else {
                doMaintance(ctx, sr.getScanRecord(), macAddress, callback);
            }
        }
    }

    /**
     * Expects macAddress to be the DFU-mode address; the list record maps it back to the device
     * address info.mac, which keys both the update and the load entry.
     */
    public static void doMaintance(@NonNull Context ctx, @NonNull ScanRecord scanRecord, @NonNull String macAddress, @Nullable Callback callback) {
        HistoryManager.FirmwareUpdateInfo info = getUpdateInfo(macAddress);
        if (info == null) return;

        // Locks on the caller's Context, so concurrent calls sharing one Context run one at a
        // time.
        synchronized (ctx) {
            if (needUpdateAsync(scanRecord, info.mac, true, new FwUpdaterCallback() {
                @Override
                public void onComplete(boolean started) {
                    // Called with false both when no update starts and when a started update ends,
                    // so either way the load entry goes away.
                    if (!started) {
                        synchronized (HistoryManager.currentLoads) {
                            HistoryManager.currentLoads.remove(info.mac);
                        }
                    }
                }
            })) {
                // A holder with only callbacks lets the update listener route progress and status
                // to the caller; an existing holder is left untouched.
                HashMap<String, DownloadTaskHolder> cl = currentLoads;
                synchronized (cl) {
                    if (!cl.containsKey(info.mac)) {
                        ArrayList<Callback> cbks = new ArrayList<>();
                        if (callback != null)
                            cbks.add(callback);

                        cl.put(info.mac, new DownloadTaskHolder() {{
                            callbacks = cbks;
                        }});
                    }
                }
            }
        }
    }

    /**
     * Runs the connection task for a load whose holder downloadLogs already put in currentLoads;
     * HistoryManagerConnectionCallback then pulls tasks from that holder.
     */
    private static void downloadData(@NonNull Context ctx, @NonNull ScanRecord scanRecord, @NonNull String macAddress, @NonNull EncryptionManager encManager, @Nullable Callback callback) {
        try {
            lastCtx = ctx;
            DeviceFrame df = getDeviceFrame(scanRecord, macAddress, encManager, null);

            BeaconConnectionTask beaconConnectionTask = new BeaconConnectionTask(df.getDescriptor(), encManager, ctx, macAddress, new HistoryManagerConnectionCallback(macAddress, scanRecord));

            synchronized (HistoryManager.beaconConnectionTasks) {
                // Registered before submission so interrupt can find the task even while it waits
                // in the executor queue.
                HistoryManager.beaconConnectionTasks.put(macAddress, beaconConnectionTask);
            }

            executor.execute(beaconConnectionTask);

        } catch (Exception e) {
            // On failure the holder is removed so a later downloadLogs can start a fresh load.
            synchronized (currentLoads) {
                currentLoads.remove(macAddress);
            }
            mainHandler.post(() -> dispatchDownloadDataLoadError(callback, macAddress, e));
        }
    }

    public static void startDownloadData(Context context, ScanRecord scanRecord, String macAddress, EncryptionManager encManager, @Nullable Callback callback) {
        HistoryManager.downloadData(context, scanRecord, macAddress, encManager, callback);
    }

    /**
     * The short overloads fill the missing arguments with null and the default encManager; all
     * lead to the eight-argument downloadLogs.
     */
    public static void downloadLogs(@NonNull Context context, @NonNull ScanResult sr) {
        downloadLogs(context, sr, null, null, encManager, null);
    }

    public static void downloadLogs(@NonNull Context context, @NonNull ScanResult sr, @Nullable Callback callback) {
        downloadLogs(context, sr, null, null, encManager, callback);
    }

    public static void downloadLogs(@NonNull Context context, @NonNull ScanResult sr, @Nullable Integer maxRecords) {
        downloadLogs(context, sr, maxRecords, null, encManager, null);
    }

    public static void downloadLogs(@NonNull Context context, @NonNull ScanResult sr, @Nullable Integer maxRecords, @Nullable Callback callback) {
        downloadLogs(context, sr, maxRecords, null, encManager, callback);
    }

    public static void downloadLogs(@NonNull Context context, @NonNull ScanResult sr, @Nullable Long startTimeStamp) {
        downloadLogs(context, sr, null, startTimeStamp, encManager, null);
    }

    public static void downloadLogs(@NonNull Context context, @NonNull ScanResult sr, @Nullable Long startTimeStamp, @Nullable Callback callback) {
        downloadLogs(context, sr, null, startTimeStamp, encManager, callback);
    }

    public static void downloadLogs(@NonNull Context context, @NonNull ScanResult sr, @Nullable Integer maxRecords, @Nullable Long startTimeStamp) {
        downloadLogs(context, sr, maxRecords, startTimeStamp, encManager, null);
    }

    public static void downloadLogs(@NonNull Context context, @NonNull ScanResult sr, @Nullable Integer maxRecords, @Nullable Long startTimeStamp, @NonNull EncryptionManager encManager, @Nullable Callback callback) {
        downloadLogs(context, sr.getScanRecord() ,sr.getRssi(), sr.getDevice().getAddress(), maxRecords, startTimeStamp, encManager, callback);
    }

    /**
     * Queues a log download. If a load for this address is active and not complete, the call joins
     * it: its callback is added and a log task queued if none is, so the running connection picks
     * it up through getNextTask. Otherwise a new holder is created and an unforced update check
     * runs; the download starts at once if no update began, or through the updater's final
     * onComplete(false) after the update ends.
     */
    public static void downloadLogs(@NonNull Context ctx, @NonNull ScanRecord scanRecord, int rssi, @NonNull String macAddress, @Nullable Integer maxRecords, @Nullable Long startTimeStamp, @NonNull EncryptionManager encManager, @Nullable Callback callback) {
        try {
            DeviceFrame df = getDeviceFrame(scanRecord, macAddress, encManager, null);

            DownloadTask task = new LogDownloadTask(maxRecords, startTimeStamp, new HistoryManagerLogCallback(macAddress, df, rssi));

            synchronized (HistoryManager.currentLoads) {
                if (HistoryManager.currentLoads.containsKey(macAddress)) {
                    DownloadTaskHolder h = HistoryManager.currentLoads.get(macAddress);
                    // A completed load has handed out its last task, so a join would never run;
                    // this throws into the catch below, which reports the error unless the address
                    // has a DFU list record.
                    if (h == null || h.isLoadComplete) {
                        throw new Exception("Download error");
                    }
                    if (callback != null)
                        if (HistoryManager.currentLoads.get(macAddress).callbacks != null)  HistoryManager.currentLoads.get(macAddress).callbacks.add(callback);
                    if (!h.tasks.containsKey(LogDownloadTask.class.getName())) {
                        h.tasks.put(LogDownloadTask.class.getName(), task);
                    }
                    return;
                }

                ArrayList<Callback> cbks = new ArrayList<>();
                if (callback != null)
                    cbks.add(callback);

                currentLoads.put(macAddress, new DownloadTaskHolder() {{
                    callbacks = cbks;
                    tasks = new LinkedHashMap<String, DownloadTask>() {{
                        put(LogDownloadTask.class.getName(), task);
                    }};
                    currentTask = 0;
                }});
            }

            // When an update is already running for this address the check answers true and no
            // download starts from here.
            needUpdateAsync(scanRecord, macAddress, false, new FwUpdaterCallback() {
                @Override
                public void onComplete(boolean upgradeStarted) {
                    if (!upgradeStarted)
                        startDownloadData(ctx, scanRecord, macAddress, encManager, callback);
                }
            });

        } catch (Exception e) {
            // Addresses with a DFU list record get no error report here.
            if (getUpdateInfo(macAddress) == null) {
                mainHandler.post(() -> dispatchDownloadDataLoadError(callback, macAddress, e));
            }
        }
    }

    /**
     * Reads the manufacturer data stored under id 0x59 and lets ProtocolType choose the parser
     * from its bytes; unknown types throw ParseException, which callers treat as an unparseable
     * frame.
     */
    private static DeviceFrame getDeviceFrame(@NonNull ScanRecord scanRecord, @NonNull String macAddress, @NonNull EncryptionManager encManager, @NonNull BluetoothPeripheral peripheral) throws ParseException, EncryptionManagerException {
        byte[] scData = scanRecord.getManufacturerSpecificData(0x59);
        ProtocolType pType = ProtocolType.valueOf(scData);

        switch (pType) {
            case SYOS_BEACON:
                return new BeaconFrameParser(encManager).parse(scData, macAddress, peripheral);
            case SYOS_BEACON_V2:
                return new BeaconFrameV2Parser(encManager).parse(scData, macAddress, peripheral);
            case SYOS_DONGLE:
                return new DongleFrameParser(encManager).parse(scData, macAddress, peripheral);
            case SYOS_BATTERY:
                return new BatteryFrameParser(encManager).parse(scData, macAddress, peripheral);
            default:
                throw new ParseException("Bad frame marker");
        }
    }

    /**
     * Returns null instead of throwing when the advertisement cannot be parsed.
     */
    public static DeviceFrame getDeviceFrame(@NonNull ScanResult sr) {
        try {
            return getDeviceFrame(sr.getScanRecord(), sr.getDevice().getAddress(), encManager, null);
        } catch (Exception e) {
            return null;
        }
    }

    public static DeviceInfo getDeviceInfo(@NonNull ScanResult sr) {
        return getDeviceInfo(sr.getScanRecord(), sr.getDevice().getAddress());
    }

    /**
     * Never throws: on a parse failure it returns version 0 and fixed placeholder ids.
     */
    public static DeviceInfo getDeviceInfo(@NonNull ScanRecord scanRecord, @NonNull String macAddress) {
        DeviceInfo info = new HistoryManager.DeviceInfo();

        try {
            DeviceFrame df = getDeviceFrame(scanRecord, macAddress, encManager, null);
            info.version = df.getFirmwareVersion();
            info.namespaceId = df.getNamespaceId();
            info.instanceId = df.getInstanceId();
        } catch (Exception e) {
            info.version = 0;
            info.namespaceId = "FFFF";
            info.instanceId = "FFFFFF";
        }

        return info;
    }

    /**
     * Stops and forgets the connection task, and removes the updater entry so a new update can be
     * started for this address; the currentLoads holder is not touched.
     */
    public static void interrupt(String mac) {
        synchronized (HistoryManager.beaconConnectionTasks) {
            if (HistoryManager.beaconConnectionTasks.containsKey(mac)) {
                HistoryManager.beaconConnectionTasks.remove(mac).interrupt();
            }
        }

        synchronized (HistoryManager.updaterProcess) {
            if (HistoryManager.updaterProcess.containsKey(mac)) {
                HistoryManager.updaterProcess.remove(mac);
            }
        }

    }

    public static Context getFwContext() {
        return fwContext;
    }

    /**
     * Returns the live list; callers hold its monitor while iterating, as the helper callbacks do.
     */
    public static ArrayList<Callback> getCallbacks() {
        return callbacks;
    }

    /**
     * Live map; callers synchronize on it for every access.
     */
    public static HashMap<String, DownloadTaskHolder> getCurrentLoads() {
        return currentLoads;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static LinkedHashMap getUpdaterProcess() {
        return updaterProcess;
    }

    /**
     * Also true while a maintenance update holds a callbacks-only holder.
     */
    public static boolean isLoadInProgress(String macAddress) {
        synchronized (HistoryManager.currentLoads) {
            return HistoryManager.currentLoads.containsKey(macAddress);
        }
    }

    public static class DeviceInfo {
        public String namespaceId;
        public String instanceId;
        public int version;
    }

    /**
     * One firmware list record: device address, derived DFU address, namespace and instance ids,
     * target version, firmware id, updater type and force flag.
     */
    public static class FirmwareUpdateInfo {
        public FirmwareUpdateInfo(String namespaceId, String instanceId, int version, int fwId, int type, boolean force) {
            this.namespaceId = namespaceId;
            this.instanceId = instanceId;
            this.version = version;
            this.fwId = fwId;
            this.type = type;
            this.force = force;
        }

        /**
         * Decodes a 17-byte record: bytes 0-5 address, 6-7 namespace id, 8-10 instance id, 11-12
         * version and 13-14 firmware id as big-endian signed shorts, 15 type, 16 force, where only
         * the value 1 counts as true.
         */
        public FirmwareUpdateInfo(byte[] buf) {
            this.mac = String.format("%02X:%02X:%02X:%02X:%02X:%02X", buf[0], buf[1], buf[2], buf[3], buf[4], buf[5]);
            // The six address bytes go to offsets 2-7 of an 8-byte buffer so they can be read as
            // one long.
            byte[] macFill = new byte[8];
            String[] macParts = mac.split(":");

            for (int i = 0; i < macParts.length; i++)
                macFill[i + 2] = Integer.decode("0x"+macParts[i]).byteValue();
            // The DFU address is the device address incremented by one
            this.dfuMac = Util.arrayToHexString(Util.toUnsignedIntArray(ByteBuffer.allocate(8).putLong(ByteBuffer.wrap(macFill).getLong() + 1).array()), 2, 6).replaceAll("(.{2})", "$1:").substring(0, 17);
            this.namespaceId = String.format("%02X%02X", buf[6], buf[7]);
            this.instanceId = String.format("%02X%02X%02X", buf[8], buf[9], buf[10]);
            // E.g. bytes 0x01 0x02 give version 258.
            this.version = ByteBuffer.wrap(new byte[] {buf[11], buf[12]}).getShort();
            this.fwId = ByteBuffer.wrap(new byte[] {buf[13], buf[14]}).getShort();
            this.type = buf[15];
            this.force = buf[16] == 1;
        }
        public String namespaceId;
        public String instanceId;
        public String mac;
        public String dfuMac;
        public int version;
        public int fwId;
        public int type;
        public boolean force;
    }

    /**
     * updaterStarted is true only when needUpdateAsync finds an update for the address already
     * running; the updater listener and every other path pass false.
     */
    public interface FwUpdaterCallback {
        void onComplete(boolean updaterStarted);
    }

    /**
     * Events for an address go first to that load's own callbacks and then to every global
     * callback; most are posted to the main thread, while downloadHistory calls back from within
     * the history task's callback.
     */
    public interface Callback {
        void  onLoadComplete(String macAddress);
        void onLoadError(String macAddress, Exception error);

        void onHistoryLoadProgress(String macAddress, int currentLoad, int pages);
        void onHistoryLoadComplete(String macAddress, ArrayList<HistoryItem> historyItems, String jsonResult);

        void onLogLoadProgress(String macAddress, int currentLoad, int pages);
        void onLogLoadComplete(String macAddress, ArrayList<LogItem> logItems, String jsonResult);

        void onFwUpdateEvent(String macAddres, String state, String msg);
        void onFwUpdateComplete(String macAddress, DeviceInfo info);
        void onFwUpdateProgress(String macAddress, int progressPercents);

        void onLogEvent(String macAddres, String msg);
    }

    /**
     * getFW must answer within five seconds for needUpdateAsync to use the Uri; getFWList must
     * deliver a zip holding a beacon_fw_list entry.
     */
    public interface FwManager {
        void getFW(int fwVersion, int fwId, FwManagerCallback callback);
        void getFWList(FwManagerCallback callback);
    }

    public interface FwManagerCallback {
        void onComplete(Uri fwUri);
    }
}
