/*
 * Downloads a beacon's event history over GATT and hands the parsed records to a Callback.
 * downloadData runs the exchange in a fixed order: it checks the services and characteristics,
 * reads the device clock to get timeDiff, reads the record count, can ask the device how many
 * records follow a start time, selects the first record, subscribes to notifications and requests
 * a sequential read. Records then arrive through onCharacteristicChanged, which appends to the
 * shared log. Meanwhile downloadData polls that log until toLoad items arrive or notifications
 * stop for 10 seconds.
 */
package com.sellavia.beaconhistory;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.zaldaro.utils.SyncGatt;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.UUID;

public class LogDownloadTask implements DownloadTask {
    private static final UUID HIST_SERVICE_UUID =
            UUID.fromString("00001623-1212-efde-1623-785feabcd127");
    private static final UUID CFG_SERVICE_UUID =
            UUID.fromString("00001523-1212-efde-1523-785feabcd127");
    private static final UUID TIME_CHAR_UUID =
            UUID.fromString("00001528-1212-efde-1523-785feabcd127");
    private static final UUID TOTAL_CHAR_UUID =
            UUID.fromString("00001624-1212-efde-1623-785feabcd127");
    private static final UUID CURRENT_CHAR_UUID =
            UUID.fromString("00001625-1212-efde-1623-785feabcd127");
    private static final UUID DATA_CHAR_UUID =
            UUID.fromString("00001626-1212-efde-1623-785feabcd127");
    private static final UUID SEQREAD_CHAR_UUID =
            UUID.fromString("00001628-1212-efde-1623-785feabcd127");
    private static final UUID READFLAG_CHAR_UUID =
            UUID.fromString("00001629-1212-efde-1623-785feabcd127");
    private static final UUID SEARCH_CHAR_UUID =
            UUID.fromString("0000162A-1212-efde-1623-785feabcd127");

    private static final UUID CONFIG_DESCRIPTOR =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    interface Callback {
        void onLogMessage(String msg);

        void onDownloadStarted();
        void onDownloadProgress(int received, int total);
        void onDownloadComplete(ArrayList<LogItem> log, LogItem lastItem);
    };

    private Callback callback;
    private Integer maxRecords;
    private Long startTimestamp;
    /**
     * Written by onCharacteristicChanged and read by the polling loop in downloadData, hence
     * volatile; a gap of more than 10000 ms since the last notification ends the download as a
     * timeout.
     */
    private volatile long lastReceiveMillis = 0;
    /**
     * Starts as the device total, may be replaced by the search result and is then capped by
     * maxRecords.
     */
    private int toLoad;
    /**
     * Phone clock minus device clock in milliseconds; adding it to a device timestamp gives phone
     * time. Example: phone 1,000,000 ms and device 400,000 ms give 600,000.
     */
    private long timeDiff;
    private BluetoothGattCharacteristic dataChar;
    /**
     * Appended to from the notification path while downloadData polls it, so its size is checked
     * under synchronized (log).
     */
    private final ArrayList<LogItem> log = new ArrayList<>();

    LogDownloadTask(Integer maxRecords, Long startTimestamp, Callback callback) {
        this.startTimestamp = startTimestamp;
        this.maxRecords = maxRecords;
        this.callback = callback;
    }

    private void updateState(String state){
        callback.onLogMessage(state);
    }

    @Override
    public void downloadData(SyncGatt gatt) throws SyncGatt.Exception {

        BluetoothGattService historyService = gatt.getGatt().getService(HIST_SERVICE_UUID);
        BluetoothGattService configService = gatt.getGatt().getService(CFG_SERVICE_UUID);
        if (historyService == null || configService == null)
            throw new SyncGatt.Exception("Service not found");

        BluetoothGattCharacteristic timeChar = configService.getCharacteristic(TIME_CHAR_UUID);
        BluetoothGattCharacteristic totalChar = historyService.getCharacteristic(TOTAL_CHAR_UUID);
        BluetoothGattCharacteristic currentChar = historyService.getCharacteristic(CURRENT_CHAR_UUID);
        dataChar = historyService.getCharacteristic(DATA_CHAR_UUID);
        BluetoothGattCharacteristic seqReadChar = historyService.getCharacteristic(SEQREAD_CHAR_UUID);
        BluetoothGattCharacteristic searchChar = historyService.getCharacteristic(SEARCH_CHAR_UUID);

        if (timeChar == null || totalChar == null || currentChar == null || dataChar == null
                || seqReadChar == null ||
                historyService.getCharacteristic(READFLAG_CHAR_UUID) == null || searchChar == null)
            throw new SyncGatt.Exception("Characteristic not found");

        updateState( "Reading time");

        gatt.readCharacteristic(timeChar);
        // The first 8 bytes of the time value are the device clock in milliseconds, little-endian.
        long currentMillis = ByteBuffer.wrap(timeChar.getValue()).order(ByteOrder.LITTLE_ENDIAN).getLong();
        timeDiff = System.currentTimeMillis() - currentMillis;
        long currentSeconds = ByteBuffer.wrap(timeChar.getValue()).order(ByteOrder.LITTLE_ENDIAN).getLong(8);

        //Writing type
        updateState( "Writing type");
        totalChar.setValue(new byte[]{0x01, 0x01});
        gatt.writeCharacteristic(totalChar);

        //Reading total
        updateState( "Reading total");
        gatt.readCharacteristic(totalChar);

        // Read as an unsigned 16-bit count, so 0xFFFF gives 65535 rather than -1; an empty history
        // ends the download with an exception.
        int total = ByteBuffer.wrap(totalChar.getValue()).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
        if (total == 0) throw new SyncGatt.Exception("Beacon history is empty");

        updateState( "Total " + total + " values");

        toLoad = total;
        if (startTimestamp != null) {
            updateState( "Searching for provided timestamp");

            long startMillis = startTimestamp;

            int startSeconds;
            // Converts the phone-time start to device seconds by subtracting timeDiff. Example:
            // start 1,600,000 ms with timeDiff 600,000 gives 1000 seconds; a start earlier than
            // timeDiff is clamped to 0 instead of going negative.
            if (startMillis < timeDiff)
                startSeconds = 0;
            else
                startSeconds = (int) ((startMillis - timeDiff) / 1000);

            byte[] tmp = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(startSeconds).array();
            searchChar.setValue(tmp);
            gatt.writeCharacteristic(searchChar);
            gatt.readCharacteristic(searchChar);

            // The device answers with the number of records from the start time onward, which
            // replaces the total.
            toLoad = ByteBuffer.wrap(searchChar.getValue()).order(ByteOrder.LITTLE_ENDIAN).getInt();
            // With nothing to download, one read of the data characteristic supplies the item
            // reported as last, next to the empty log.
            if (toLoad == 0) {
                gatt.readCharacteristic(dataChar);
                updateState( "No records matching provided timestamp");
                callback.onDownloadComplete(log, new LogItem(dataChar.getValue(), timeDiff));
                return;
            }
        }


        //select current
        currentChar.setValue(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)(total - toLoad)).array());
        // The start index written just above is total - toLoad, so the newest toLoad records are
        // read; e.g. total 500 with 120 matching gives 380.
        updateState( "Setting start element");
        gatt.writeCharacteristic(currentChar);

        //Setting notification
        updateState( "Subscribing for data notifications");

        // Notifications are enabled both on the device, through the client configuration
        // descriptor, and locally, and both happen before the sequential read is requested.
        BluetoothGattDescriptor dataDesc = dataChar.getDescriptor(CONFIG_DESCRIPTOR);
        dataDesc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(dataDesc);
        gatt.getGatt().setCharacteristicNotification(dataChar, true);

        // The cap is applied after the start index is written, so it shortens the read instead of
        // moving its start: with start 380 and maxRecords 50, records 380 to 429 are requested.
        if (maxRecords != null && maxRecords > 0)
            toLoad = Math.min(toLoad, maxRecords);

        //Requesting history
        updateState( "Requesting " + toLoad + " history elements");
        seqReadChar.setValue(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)toLoad).array());
        gatt.writeCharacteristic(seqReadChar);

        // Waiting for all data to be processed
        callback.onDownloadStarted();
        boolean finished = false;
        boolean timeoutExpired = false;
        lastReceiveMillis = System.currentTimeMillis();

        // Polls every 500 ms and reports progress on each pass. The loop ends when the log reaches
        // toLoad, or when nothing has arrived for over 10 seconds. An interrupt also ends it and
        // falls through to the success path below.
        while (!finished) {
            synchronized (log) {
                finished = log.size() >= toLoad;
            }

            updateState( "Received " + log.size() + " of " + toLoad + " items");

            if (System.currentTimeMillis() - lastReceiveMillis > 10000) {
                finished = true;
                timeoutExpired = true;
            }

            if (!timeoutExpired) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        // Partial records are still delivered, with the newest as last, before the timeout
        // exception is thrown.
        if (timeoutExpired) {
            if (log.size() > 0)
                callback.onDownloadComplete(log, log.get(log.size() - 1));
            throw new SyncGatt.Exception("Read timeout");
        }
        updateState( "Successfully received " + log.size() + " items!");
        callback.onDownloadComplete(log, log.get(log.size() - 1));
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Identity comparison: only the same object stored in dataChar by downloadData counts, and
        // other characteristics are ignored.
        if (characteristic == this.dataChar) {
            int size;
            synchronized (log) {
                log.add(new LogItem(dataChar.getValue(), timeDiff));
                size = log.size();
            }
            callback.onDownloadProgress(size, toLoad);
            lastReceiveMillis = System.currentTimeMillis();
        }
    }


}
