/*
 * Downloads stored history records from a beacon over a SyncGatt session that is already
 * connected. downloadData reads the beacon clock to get its offset from phone time and asks for
 * the record count. It can narrow the range to records after a start timestamp, then sets the
 * start index, enables notifications on the data characteristic and requests a sequential read.
 * Each notification arrives through onCharacteristicChanged, which appends a HistoryItem and
 * refreshes the last-receive time. Meanwhile downloadData polls until enough items arrive or ten
 * seconds pass without one, and hands the list to Callback.onDownloadComplete.
 */
package com.sellavia.beaconhistory;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.zaldaro.utils.SyncGatt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.UUID;

public class HistoryDownloadTask implements DownloadTask {

    private static final UUID HIST_SERVICE_UUID = UUID.fromString("00001623-1212-efde-1623-785feabcd127");
    private static final UUID CFG_SERVICE_UUID = UUID.fromString("00001523-1212-efde-1523-785feabcd127");
    private static final UUID TIME_CHAR_UUID = UUID.fromString("00001528-1212-efde-1523-785feabcd127");
    private static final UUID TOTAL_CHAR_UUID = UUID.fromString("00001624-1212-efde-1623-785feabcd127");
    private static final UUID CURRENT_CHAR_UUID = UUID.fromString("00001625-1212-efde-1623-785feabcd127");
    private static final UUID DATA_CHAR_UUID = UUID.fromString("00001626-1212-efde-1623-785feabcd127");
    private static final UUID SEQREAD_CHAR_UUID = UUID.fromString("00001628-1212-efde-1623-785feabcd127");
    private static final UUID READFLAG_CHAR_UUID = UUID.fromString("00001629-1212-efde-1623-785feabcd127");
    private static final UUID SEARCH_CHAR_UUID = UUID.fromString("0000162A-1212-efde-1623-785feabcd127");
    private static final UUID CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private Callback callback;
    private BluetoothGattCharacteristic dataChar;
    /**
     * Phone time minus beacon time, in milliseconds since it is computed against
     * currentTimeMillis. It is passed to every HistoryItem and used to convert startTimestamp into
     * a search index.
     */
    private long timeDiff;
    /**
     * Number of records to receive. It starts as the total and may be replaced by the search reply
     * and capped by maxRecords. The notification thread also reads it to report progress.
     */
    private int toLoad;
    /**
     * Volatile because the notification thread writes it and the polling loop reads it.
     */
    private volatile long lastReceiveMillis = 0;
    private final ArrayList<HistoryItem> history = new ArrayList<>();
    private Long startTimestamp;
    /**
     * Null or a value of zero or less means no cap.
     */
    private Integer maxRecords;

    interface Callback {
        void onDownloadStarted();

        void onDownloadComplete(ArrayList<HistoryItem> history, HistoryItem mostRecent);

        void onDownloadProgress(int downloaded, int total);

        void onLogMessage(String msg);
    }

    HistoryDownloadTask(Integer maxRecords, Long startTimestamp, Callback callback) {
        this.startTimestamp = startTimestamp;
        this.maxRecords = maxRecords;
        this.callback = callback;
    }

    private void updateState(String s) {
        callback.onLogMessage(s);
    }

    @Override
    public void downloadData(SyncGatt gatt) throws SyncGatt.Exception {

        BluetoothGattService beaconHistoryService = gatt.getGatt().getService(HIST_SERVICE_UUID);
        BluetoothGattService configurationService = gatt.getGatt().getService(CFG_SERVICE_UUID);

        if (beaconHistoryService == null || configurationService == null) {
            throw new SyncGatt.Exception("Service not found");
        }

        BluetoothGattCharacteristic beaconTimeChar = configurationService.getCharacteristic(TIME_CHAR_UUID);
        BluetoothGattCharacteristic totalChar = beaconHistoryService.getCharacteristic(TOTAL_CHAR_UUID);
        BluetoothGattCharacteristic currentChar = beaconHistoryService.getCharacteristic(CURRENT_CHAR_UUID);
        this.dataChar = beaconHistoryService.getCharacteristic(DATA_CHAR_UUID);
        BluetoothGattCharacteristic seqReadChar = beaconHistoryService.getCharacteristic(SEQREAD_CHAR_UUID);
        BluetoothGattCharacteristic readFlagChar = beaconHistoryService.getCharacteristic(READFLAG_CHAR_UUID);
        BluetoothGattCharacteristic indexSearch = beaconHistoryService.getCharacteristic(SEARCH_CHAR_UUID);

        if (beaconTimeChar == null || totalChar == null || currentChar == null || dataChar == null || seqReadChar == null || readFlagChar == null || indexSearch == null) {
            throw new SyncGatt.Exception("Characteristic not found");
        }

        updateState("Reading time");
        gatt.readCharacteristic(beaconTimeChar);
        // calculate time diff
        ByteBuffer buffer = ByteBuffer.wrap(beaconTimeChar.getValue()).order(ByteOrder.LITTLE_ENDIAN);
        // The first eight little-endian bytes hold the beacon's current time. The next eight are
        // read and discarded.
        long beaconNow = buffer.getLong();
        buffer.getLong();
        timeDiff = System.currentTimeMillis() - beaconNow;

        // request data collection
        updateState("Writing type");
        // Two zero bytes are written first, and the total is read only after this write.
        totalChar.setValue(new byte[2]);
        gatt.writeCharacteristic(totalChar);

        // get data count
        updateState("Reading total");
        gatt.readCharacteristic(totalChar);
        ShortBuffer shortBuffer = ByteBuffer.wrap(totalChar.getValue()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        // Read as an unsigned 16-bit count, so values up to 65535 stay positive.
        int total = shortBuffer.get() & 0xFFFF;
        if (total == 0) {
            throw new SyncGatt.Exception("Beacon history is empty");
        }
        updateState("Total " + total + " values");
        toLoad = total;

        if (startTimestamp != null) {
            updateState("Searching for provided timestamp");
            // startTimestamp is converted to beacon time and then divided down to seconds.
            // Example: startTimestamp 1,000,000 and timeDiff 400,000 give index 600. A
            // startTimestamp below timeDiff would give a negative index, so it becomes 0.
            int searchIndex = (startTimestamp < timeDiff) ? 0 : (int) ((startTimestamp - timeDiff) / 1000);
            indexSearch.setValue(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(searchIndex).array());
            gatt.writeCharacteristic(indexSearch);
            gatt.readCharacteristic(indexSearch);
            ByteBuffer searchValue = ByteBuffer.wrap(indexSearch.getValue()).order(ByteOrder.LITTLE_ENDIAN);
            // The reply replaces toLoad with the number of records from the found position onward.
            // A reply of 0 means none match. In that case the current value of the data
            // characteristic is returned as the most recent item, with an empty list.
            toLoad = searchValue.getInt();
            if (toLoad == 0) {
                gatt.readCharacteristic(this.dataChar);
                updateState("No records matching provided timestamp");
                callback.onDownloadComplete(history, new HistoryItem(this.dataChar.getValue(), timeDiff));
                return;
            }
        }

        // The start index counts back from the end. Example: total 500 and toLoad 120 start at
        // index 380, so the last 120 records are requested.
        currentChar.setValue(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) (total - toLoad)).array());
        updateState("Setting start element");
        gatt.writeCharacteristic(currentChar);

        updateState("Subscribing for data notifications");
        BluetoothGattDescriptor configDescriptor = dataChar.getDescriptor(CONFIG_DESCRIPTOR);
        configDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // Writes the standard client configuration descriptor on the beacon and also enables local
        // delivery. Both are needed for notifications to reach onCharacteristicChanged.
        gatt.writeDescriptor(configDescriptor);
        gatt.getGatt().setCharacteristicNotification(dataChar, true);

        if (maxRecords != null && maxRecords > 0) {
            // Applied after the start index is written, so the cap takes the first maxRecords
            // records from that index, not the newest ones. Example: toLoad 120 and maxRecords 50
            // from start 380 read records 380 to 429.
            toLoad = Math.min(toLoad, maxRecords);
        }
        updateState("Requesting " + toLoad + " history elements");
        // The cast keeps the low 16 bits, so a count up to 65535 goes out as the same unsigned
        // little-endian value.
        seqReadChar.setValue(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) toLoad).array());
        gatt.writeCharacteristic(seqReadChar);

        callback.onDownloadStarted();
        // The inactivity timer starts here, so the first notification gets the full ten seconds to
        // arrive.
        lastReceiveMillis = System.currentTimeMillis();

        boolean interrupted = false;
        boolean loaded = false;
        while (!interrupted && !loaded) {
            synchronized (history) {
                loaded = (history.size() >= toLoad);
            }
            updateState("Received " + history.size() + " of " + toLoad + " items");
            long timeSinceLastMessage = System.currentTimeMillis() - lastReceiveMillis;
            // Measured from the last notification, not from the start, so a slow but steady
            // transfer does not time out. On timeout any partial list is delivered before the
            // exception is thrown.
            boolean timeout = timeSinceLastMessage > 10000;
            if (timeout) {
                if (history.size() > 0) {
                    callback.onDownloadComplete(history, history.get(history.size() - 1));
                }
                throw new SyncGatt.Exception("Read timeout");
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, but the code below still clears the read flag
                // and reports completion.
                interrupted = true;
            }
        }

        updateState("Clearing read flag");
        // Written only after a full or interrupted transfer, because the timeout path throws
        // before reaching this point.
        readFlagChar.setValue(new byte[]{1});
        gatt.writeCharacteristic(readFlagChar);
        updateState("Successfully received " + history.size() + " items!");
        callback.onDownloadComplete(history, history.get(history.size() - 1));
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
        // Compared by reference against the characteristic object kept from downloadData, so
        // notifications from any other characteristic are ignored.
        if (c == dataChar) {
            // history is guarded by its own monitor while it is read and while this add runs.
            int size;
            synchronized (history) {
                history.add(new HistoryItem(dataChar.getValue(), timeDiff));
                size = history.size();
            }
            callback.onDownloadProgress(size, toLoad);
            // Updated after the add, so the polling loop's timeout counts from the latest record.
            lastReceiveMillis = System.currentTimeMillis();
        }
    }


}
