/*
 * Downloads stored history records from a beacon over GATT, blocking the caller inside
 * downloadData while records arrive as notifications through onCharacteristicChanged. downloadData
 * finds two services and seven characteristics and reads the beacon clock to get a
 * phone-minus-beacon millisecond offset. It then reads the record total, can ask the beacon where
 * a start time falls, sets the start index, enables notifications and requests a count of records.
 * Each data notification becomes a LogItem appended to a shared list under a lock. downloadData
 * polls that list every 500 ms until the count is reached or 10 seconds pass with nothing new, and
 * reports results, progress and status text through Callback.
 */
package com.jalbevel.blesdk.beaconhistory;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalbevel.blesdk.utils.SyncGatt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.UUID;

/// Log download task
public class LogDownloadTask implements DownloadTask {

    //region Handler callback

    public interface Callback {
        void onDownloadStarted();
        /**
         * log is the list collected so far and last its final element. On a read timeout this is
         * still called with partial data before downloadData throws. When a start timestamp
         * matches nothing, it gets an empty list and a last item parsed from a separate data read.
         */
        void onDownloadComplete(ArrayList<LogItem> log, LogItem last);
        /**
         * current is the number of items received so far; total is the target count after any
         * maxRecords cap.
         */
        void onDownloadProgress(int current, int total);
        void onLogMessage(String msg);
    }

    //endregion

    //region Constants

    private final static UUID HIST_SERVICE_UUID = UUID.fromString("00001623-1212-efde-1623-785feabcd127");
    private final static UUID CFG_SERVICE_UUID = UUID.fromString("00001523-1212-efde-1523-785feabcd127");

    private final static UUID TIME_CHAR_UUID = UUID.fromString("00001528-1212-efde-1523-785feabcd127");
    private final static UUID TOTAL_CHAR_UUID = UUID.fromString("00001624-1212-efde-1623-785feabcd127");
    private final static UUID CURRENT_CHAR_UUID = UUID.fromString("00001625-1212-efde-1623-785feabcd127");
    private final static UUID DATA_CHAR_UUID = UUID.fromString("00001626-1212-efde-1623-785feabcd127");
    private final static UUID SEQREAD_CHAR_UUID = UUID.fromString("00001628-1212-efde-1623-785feabcd127");
    private final static UUID READFLAG_CHAR_UUID = UUID.fromString("00001629-1212-efde-1623-785feabcd127");
    private final static UUID SEARCH_CHAR_UUID = UUID.fromString("0000162A-1212-efde-1623-785feabcd127");

    private final static UUID CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    //endregion

    //region Fields

    private Callback callback;
    /**
     * Phone-clock milliseconds; when null, the download starts at index 0 and covers the whole
     * total.
     */
    private Long startTimestamp;
    private Integer maxRecords;

    /**
     * onCharacteristicChanged appends to this list while the polling loop in downloadData reads
     * its size, so both lock on the list itself.
     */
    private final ArrayList<LogItem> log = new ArrayList<>();
    private BluetoothGattCharacteristic dataChar;
    /**
     * Target record count: first the total, then the search result, then capped by maxRecords.
     */
    private int toLoad;
    /**
     * Phone time minus beacon time in milliseconds, passed to every LogItem built from a record.
     */
    private long timeDiff;
    /**
     * The notification callback updates this while the polling loop reads it to detect 10 seconds
     * of silence.
     */
    private volatile long lastReceiveMillis = 0;

    //endregion

    //region Constructor

    /**
     * @param startTimestamp Start timestamp in *milliseconds*
     * @param maxRecords maximum number of records to download (download limit), passing null or any value <= 0 means no limit
     * @param callback callback described in {@link com.jalbevel.blesdk.beaconhistory.LogDownloadTask.Callback}
     */
    public LogDownloadTask(@Nullable Integer maxRecords, @Nullable Long startTimestamp, @NonNull Callback callback) {
        // Arguments come in the order maxRecords then startTimestamp, not the order of the
        // parameter docs above.
        this.startTimestamp = startTimestamp;
        this.maxRecords = maxRecords;
        this.callback = callback;
    }

    //endregion

    //region Private Methods

    private void updateState(String message) {
        this.callback.onLogMessage(message);
    }

    //endregion

    //region Public Methods

    @Override
    public void downloadData(SyncGatt gatt) throws Exception {

        // Fetch the services and characteristics
        BluetoothGattService historyService = gatt.getGatt().getService(HIST_SERVICE_UUID);
        BluetoothGattService configService = gatt.getGatt().getService(CFG_SERVICE_UUID);

        // Both services are required, and missing either one aborts before any read or write.
        if ((historyService == null) || (configService == null))
            throw new SyncGatt.Exception("Service not found", null);

        BluetoothGattCharacteristic timeChar = configService.getCharacteristic(TIME_CHAR_UUID);
        BluetoothGattCharacteristic totalChar = historyService.getCharacteristic(TOTAL_CHAR_UUID);
        BluetoothGattCharacteristic currentChar = historyService.getCharacteristic(CURRENT_CHAR_UUID);
        dataChar = historyService.getCharacteristic(DATA_CHAR_UUID);
        BluetoothGattCharacteristic seqReadChar = historyService.getCharacteristic(SEQREAD_CHAR_UUID);
        BluetoothGattCharacteristic readFlagChar = historyService.getCharacteristic(READFLAG_CHAR_UUID);
        BluetoothGattCharacteristic searchChar = historyService.getCharacteristic(SEARCH_CHAR_UUID);

        if (timeChar == null || totalChar == null || currentChar == null || dataChar == null || seqReadChar == null || readFlagChar == null || searchChar == null)
            throw new SyncGatt.Exception("Characteristic not found", null);

        // Read current beacon time and adjust timestamps

        updateState("Reading time");
        // The value is taken from timeChar right after this call, so the read must be complete
        // when it returns.
        gatt.readCharacteristic(timeChar);
        ByteBuffer timeBuf = ByteBuffer.wrap(timeChar.getValue()).order(ByteOrder.LITTLE_ENDIAN);
        // The first 8 bytes are the beacon's current time, which the offset treats as
        // milliseconds: phone 50000 and beacon 20000 give timeDiff 30000.
        long beaconTime = timeBuf.getLong();
        timeDiff = System.currentTimeMillis() - beaconTime;

        // Skip the uptime value
        timeBuf.getLong();

        // Write type

        updateState("Writing type");
        // The total is read back from this same characteristic right after this write.
        totalChar.setValue(new byte[] { 0x01, 0x01 });
        gatt.writeCharacteristic(totalChar);

        // Read number of total elements

        updateState("Reading total");
        gatt.readCharacteristic(totalChar);
        ByteBuffer totalBuf = ByteBuffer.wrap(totalChar.getValue()).order(ByteOrder.LITTLE_ENDIAN);

        // An unsigned 16-bit count, 0 to 65535. An empty history ends the download with an
        // exception before anything is requested.
        int total = totalBuf.getShort() & 0xFFFF;
        if (total == 0)
            throw new SyncGatt.Exception("Beacon history is empty", null);

        updateState("Total " + total + " values");

        toLoad = total;

        if (startTimestamp != null) {
            updateState("Searching for provided timestamp");
            // Converts the phone-time start to beacon seconds by subtracting timeDiff:
            // startTimestamp 95000 with timeDiff 30000 sends 65. A start earlier than timeDiff is
            // sent as 0 so the value never goes negative.
            searchChar.setValue(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).
                    putInt(startTimestamp < timeDiff ? 0 : (int) ((startTimestamp - timeDiff) / 1000)).array());
            gatt.writeCharacteristic(searchChar);
            gatt.readCharacteristic(searchChar);

            // The beacon answers on the same characteristic with the number of records from that
            // time onward, which replaces the total as the download count.
            toLoad = ByteBuffer.wrap(searchChar.getValue()).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (toLoad == 0) {
                // No matching records
                gatt.readCharacteristic(dataChar);
                updateState("No records matching provided timestamp");
                callback.onDownloadComplete(log, new LogItem(dataChar.getValue(), timeDiff));
                return;
            }
        }

        // Set current element

        currentChar.setValue(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).
                putShort((short) (total - toLoad)).array());
        // The start index is total minus toLoad: total 100 with a search result of 30 starts at
        // 70. It uses the count before the maxRecords cap, so a cap of 10 then requests 10 records
        // starting at index 70.
        updateState("Setting start element");
        gatt.writeCharacteristic(currentChar);

        // Subscribe for data changes
        updateState("Subscribing for data notifications");
        // Notifications are enabled in two steps, the descriptor write to the beacon and
        // setCharacteristicNotification for local delivery to onCharacteristicChanged. Both happen
        // before the request below, so records sent in answer to it arrive as notifications.
        BluetoothGattDescriptor changeDescriptor = dataChar.getDescriptor(CONFIG_DESCRIPTOR);
        changeDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(changeDescriptor);
        gatt.getGatt().setCharacteristicNotification(dataChar, true);
        if (maxRecords != null && maxRecords > 0) {
            toLoad = Math.min(toLoad, maxRecords);
        }
        // Request elements
        updateState("Requesting " + toLoad + " history elements");
        // The count is sent as a 16-bit little-endian value.
        seqReadChar.setValue(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) toLoad).array());
        gatt.writeCharacteristic(seqReadChar);

        callback.onDownloadStarted();

        // Wait for values, failing after 10 seconds without new data

        lastReceiveMillis = System.currentTimeMillis();
        // The idle clock starts when the request is sent, so the first record also gets 10 seconds
        // to arrive.
        boolean didCompleteDownload = false;
        boolean isTimeoutError = false;
        while (!didCompleteDownload) {
            synchronized (log) {
                didCompleteDownload = log.size() >= toLoad;
            }
            updateState("Received " + log.size() + " of " + toLoad + " items");

            // Measures time since the last notification, not since the start, so a slow but steady
            // download does not time out.
            if (System.currentTimeMillis() - lastReceiveMillis > 10000) {
                isTimeoutError = true;
                break;
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt leaves the loop without setting the timeout flag and falls through
                // to the success report below.
                break;
            }
        }

        if (isTimeoutError) {
            if (log.size() > 0) {
                // Partial success
                callback.onDownloadComplete(log, log.get(log.size() - 1));
            }

            // The exception is thrown even after partial data has been delivered, so callers get
            // both the items and the error.
            throw new SyncGatt.Exception("Read timeout", null);
        }

        updateState("Successfully received " + log.size() + " items!");
        // last is the final element received.
        callback.onDownloadComplete(log, log.get(log.size() - 1));
    }

    //endregion

    //region Callbacks

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Compares references with the characteristic fetched in downloadData, so notifications
        // from any other characteristic are ignored.
        if (characteristic == dataChar) {
            int size;
            synchronized (log) {
                log.add(new LogItem(dataChar.getValue(), timeDiff));
                size = log.size();
            }
            // Progress is reported outside the lock, using the size captured inside it.
            callback.onDownloadProgress(size, toLoad);

           // Resets the idle clock that the polling loop checks against 10 seconds.
           lastReceiveMillis = System.currentTimeMillis();
        }
    }

    //endregion

}
