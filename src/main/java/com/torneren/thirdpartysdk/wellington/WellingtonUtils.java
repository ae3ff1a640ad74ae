/*
 * Runs one Bluetooth session with a cooler through the SCS SDK and turns the SDK callbacks into
 * saved records and app callbacks. onCreate must run first: it sets the context, a main-thread
 * handler, the callback and the communication object. Connect then resets the per-session state,
 * connects to the scanned device and sends either an identifier-update request or a track request
 * that resumes at the last saved event timestamp. SDK callbacks fill the shared json object, move
 * lastEventsAndStatsTimestamp forward and re-arm a 40-second watchdog. When the request completes
 * or the cooler disconnects, DataSaveAsync writes the JSON file and a database row if a block
 * download happened, or a log-history row if not, and then reports the connection state.
 */
package com.torneren.thirdpartysdk.wellington;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bugfender.sdk.MyBugfender;
import com.torneren.thirdpartysdk.general.OtherDeviceModel;
import com.torneren.thirdpartysdk.wellington.callback.WellingtonCallback;
import com.torneren.thirdpartysdk.wellington.sqlite.SqLiteWellingtonModel;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.sqlite.SqLiteCommissionLog;
import com.zendeto.androidlelibrary.sqlite.SqLiteDataLastEventTime;
import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory;
import com.dravalix.scs.scscommunicationsdk.SCSBeaconConfiguration;
import com.dravalix.scs.scscommunicationsdk.SCSCommunication;
import com.dravalix.scs.scscommunicationsdk.SCSCooler;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerCapabilities;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerCommunicationEvent;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerEventsAndStatistics;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerIdentifiersUpdateCallback;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerIdentifiersUpdateRequestBuilder;
import com.dravalix.scs.scscommunicationsdk.SCSCoolerInfo;
import com.dravalix.scs.scscommunicationsdk.SCSException;
import com.dravalix.scs.scscommunicationsdk.SCSRequestStatus;
import com.dravalix.scs.scscommunicationsdk.SCSScannedBluetoothDevice;
import com.dravalix.scs.scscommunicationsdk.SCSStoreHours;
import com.dravalix.scs.scscommunicationsdk.SCSTrackCoolerCallback;
import com.dravalix.scs.scscommunicationsdk.SCSTrackRequestBuilder;
import com.dravalix.scs.scscommunicationsdk.CoolerIdentifiersUpdateRequest;
import com.dravalix.scs.scscommunicationsdk.ParamVariantOne;
import com.dravalix.scs.scscommunicationsdk.RequestBuilderBase;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

/**
 * Helper for operations on the SCS SDK.
 */

public final class WellingtonUtils implements SCSTrackCoolerCallback, SCSCoolerIdentifiersUpdateCallback {

    private static final String TAG = "WellingtonUtils";
    /**
     * Set from the scanned device in Connect. It picks the identifier-update request over the
     * track request, and it makes handleCoolerDisconnected report the state directly when no
     * download took place.
     */
    public boolean identifierUpdateMode = false;

    @Nullable
    public WellingtonCallback callback = null;
    @Nullable
    public Context context = null;
    @Nullable
    public SCSCommunication communication;
    @Nullable
    public SCSCooler cooler;
    @Nullable
    public SmartDevice device = null;
    /**
     * Collects cooler info, beacon configuration and events/stats for one session. Connect
     * replaces it with an empty object, and saveDataFile writes its text to disk.
     */
    @Nullable
    public JSONObject json = new JSONObject();
    /**
     * Bound to the main looper in onCreate, so the watchdog and the delayed disconnect handling
     * run on the main thread. It stays null if onCreate was not called or failed early, and then
     * no watchdog is ever armed.
     */
    @Nullable
    public Handler handler;
    /**
     * Becomes true only after saveDataFile has stored a row. It is passed to
     * onWellingtonConnectionStateChanged and is reset by Connect and by the watchdog.
     */
    public boolean dataSaved = false;
    /**
     * Track id where the download resumes. Connect seeds it from the stored last record time, or 0
     * if there is none. Each events/stats callback replaces it, and saveDataFile persists it for
     * the next session.
     */
    public long lastEventsAndStatsTimestamp;
    /**
     * Lets only the first non-null cooler info of a session into json. Both onCoolerInfoRetrieved
     * and onCoolerDetailsUpdated clear it.
     */
    public boolean needCoolerInfo = true;
    /**
     * Set by a READING_BLOCK event. DataSaveAsync clears it and saves the data file only if it was
     * set; otherwise it records a log-history entry.
     */
    public boolean downloading;
    /**
     * Stays true until CONNECTED_TO_SCS_COOLER arrives. While it is true, onCoolerError ends the
     * session. FAILED_TO_CONNECT and FINISHED_NO_ASSET_NUMBER set it back to true.
     */
    public boolean awaitingConnection = true;
    /**
     * Holds the time the current request was sent. Saved records use it as the download start time
     * and skip it when it is null.
     */
    @Nullable
    public DataState dataState = null;
    /**
     * Supplied by each Connect and dropped by disconnect.
     */
    @Nullable
    public SqLiteDataLastEventTime lastEventTime = null;

    /**
     * Must run before Connect; without it communication stays null and Connect only logs and
     * reports the state. An exception is printed and can leave some fields unset.
     */
    public void onCreate(@NonNull Context context, @NonNull WellingtonCallback callback) {
        try {
            MyBugfender.Log.d(TAG, "onCreate", Log.INFO);
            this.context = context;
            // The application's main looper is used, so posted tasks run on the main thread
            // whatever thread calls onCreate.
            handler = new Handler(context.getApplicationContext().getMainLooper());
            this.callback = callback;

            communication = SCSUtils.getInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fully disconnects the cooler, then clears every pending handler task (the watchdog and any
     * delayed disconnect handling) so none of them runs after teardown.
     */
    public void onDestroy() {
        disconnect(true);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Watchdog. It is posted 40 s after a connection starts and re-posted on every cooler event
     * and events/stats callback, so it fires only after 40 s with no activity. It marks the
     * session as waiting, clears dataSaved, and then disconnects and notifies through
     * notifyConnectionState(true).
     */
    public final Runnable timeoutDisconnectTask = new Runnable() {
        @Override
        public void run() {
            MyBugfender.Log.d(TAG, "timeoutDisconnect", Log.DEBUG);
            awaitingConnection = true;
            dataSaved = false;
            notifyConnectionState(true);
        }
    };

    /**
     * Resets the per-session state and then tries to connect. Only a command that was sent returns
     * early. Every other path (no communication, no device, no scanned device, a device neither
     * valid nor needing an identifier update, a null cooler, an SCSException or any other
     * exception) reaches notifyConnectionState(true) at the end, so the caller always gets a state
     * report.
     */
    public void Connect(@Nullable SmartDevice device, @NonNull SqLiteDataLastEventTime lastEventTime) {
        try {
            this.lastEventTime = lastEventTime;
            if (!TextUtils.isEmpty(lastEventTime.getLastRecordEventTime())) {
                // The stored time is a decimal string, for example "12345" becomes 12345. A
                // non-numeric value throws NumberFormatException, which the outer catch handles,
                // so the session ends without connecting.
                lastEventsAndStatsTimestamp = Long.parseLong(lastEventTime.getLastRecordEventTime());
            } else {
                lastEventsAndStatsTimestamp = 0;
            }
            this.device = device;
            dataSaved = false;
            needCoolerInfo = true;
            awaitingConnection = true;
            downloading = false;
            json = new JSONObject();

            if (communication != null) {
                SCSUtils.loadIdentifierFile(communication);

                MyBugfender.Log.d(TAG, "Connect " + (device != null
                        ? device.getName() + " Wellington SDK V : " + communication.getSdkVersion()
                        : ""), Log.DEBUG);
                if (device != null) {
                    SCSScannedBluetoothDevice foundDevice = null;
                    OtherDeviceModel otherDeviceModel = device.getOtherDeviceModel();
                    if (otherDeviceModel != null) {
                        if (otherDeviceModel.getWellingtonDeviceModel() != null) {
                            foundDevice = otherDeviceModel.getWellingtonDeviceModel().getFoundBluetoothDevice();
                        }
                    }
                    if (foundDevice != null) {
                        // A device that needs an identifier update is connected even if isValid()
                        // is false.
                        identifierUpdateMode = foundDevice.isIdentifierUpdateRequired();
                        if (foundDevice.isValid() || identifierUpdateMode) {
                            cooler = communication.connectCooler(foundDevice);
                            if (cooler != null) {
                                try {
                                    // Passes this object to the cooler.
                                    cooler.setWellingtonUtils(this);
                                    if (handler != null) {
                                        handler.removeCallbacks(timeoutDisconnectTask);
                                        // Removing the watchdog before posting it keeps only one
                                        // copy pending. 40000 ms is 40 seconds.
                                        handler.postDelayed(timeoutDisconnectTask, 40000);
                                    }

                                    // The bottler id is zero-padded to three digits, for example 7
                                    // becomes "007".
                                    MyBugfender.Log.d(TAG, device.getName()
                                            + " Wellington Connect RSSI = > "
                                            + cooler.getRssi()
                                            + " | BottlerId = > "
                                            + String.format("%03d", foundDevice.getBottlerId())
                                            + " | identifierUpdateMode = > "
                                            + identifierUpdateMode
                                            + " | LastEventsAndStatsTimestamp = > "
                                            + lastEventsAndStatsTimestamp, Log.VERBOSE
                                    );

                                    if (identifierUpdateMode) {
                                        // Both request builders take the current time in UTC
                                        // milliseconds.
                                        RequestBuilderBase builder = new SCSCoolerIdentifiersUpdateRequestBuilder(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis());
                                        dataState = new DataState();
                                        // Recorded just before the command is sent; the saved
                                        // records later use it as the download start time.
                                        dataState.startTime = System.currentTimeMillis();
                                        // Identifier update request built from the builder's timestamp
                                        CoolerIdentifiersUpdateRequest request = new CoolerIdentifiersUpdateRequest(0L, builder.authorisation, 0L, false, 0, "CoolerIdentifiersUpdateRequest");
                                        request.requestState = ParamVariantOne.instance;
                                        cooler.executeCommand(request);
                                        // Returning skips the final notify; from here the session
                                        // outcome comes from the SDK callbacks.
                                        return;
                                    } else {
                                        SCSTrackRequestBuilder builder = new SCSTrackRequestBuilder(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis());
                                        builder.isSecure = true;
                                        builder.isPartial = true;
                                        builder.isVerbose = true;
                                        // Resumes tracking from the last saved timestamp; with
                                        // nothing stored, the track id is 0.
                                        builder.setTrackId(lastEventsAndStatsTimestamp);
                                        dataState = new DataState();
                                        dataState.startTime = System.currentTimeMillis();
                                        cooler.executeCommand(builder.build());
                                        return;
                                    }
                                } catch (SCSException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }
            } else {
                BugfenderLog("Connect " + (device != null
                        ? device.getName()
                        : "")
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when no command was sent.
        notifyConnectionState(true);
    }

    /**
     * Posted 15 s after DISCONNECTED_FROM_SCS_COOLER. If a block download was seen, DataSaveAsync
     * saves it and then notifies. Otherwise, in identifier-update mode, the state is reported
     * directly. In every case the event is then forwarded to the callback with an empty message.
     */
    public final void handleCoolerDisconnected(SCSCoolerCommunicationEvent event) {
        MyBugfender.Log.d(TAG, device == null ? "" : device.getName() + " onSCSCoolerDisconnected", Log.VERBOSE);

        if (downloading) {
            new DataSaveAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (identifierUpdateMode) {
            notifyConnectionState(false);
        }

        if (callback != null) {
            callback.onWellingtonCoolerMessage(device, event, "");
        }
    }

    /**
     * Disconnects the cooler (fully only when disconnect is true) and reports the current flags
     * with the connected argument false. With no callback set it does nothing at all, so the
     * cooler is not disconnected either.
     */
    public final void notifyConnectionState(boolean disconnect) {
        try {
            if (callback != null) {
                disconnect(disconnect);
                callback.onWellingtonConnectionStateChanged(device, identifierUpdateMode, dataSaved, false, awaitingConnection);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The commission row is saved on a thread-pool thread while the callback is told at once, so
     * the callback can run before the row exists.
     */
    @Override
    public void onSCSCoolerIdentifiersUpdateRequestComplete(@NotNull String nonCommissionSerial,
                                                            @Nullable String commissionSerial,
                                                            boolean success) {
        MyBugfender.Log.d(TAG, device == null ? "" : device.getName()
                + " onSCSCoolerIdentifiersUpdateRequestComplete => "
                + nonCommissionSerial + " => " + commissionSerial
                + " success => " + success);

        // Runs on a separate task so the database write stays off the calling thread.
        new saveCommissionDetailAsync(nonCommissionSerial, commissionSerial, success).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        if (callback != null) {
            callback.onWellingtonIdentifierUpdating(device, nonCommissionSerial, commissionSerial, success);
        }
    }

    @Override
    public void onBeaconConfigurationRetrieved(SCSBeaconConfiguration scsBeaconConfiguration) {
        MyBugfender.Log.d(TAG, "onBeaconConfigurationRetrieved", Log.INFO);
        // Adds the beacon configuration to the session json that saveDataFile later writes.
        WellingtonJsonUtils.setBeaconConfigurationJson(json, scsBeaconConfiguration);
    }

    @Override
    public void onSCSDefaultNameFixed(@NonNull String coolerName, @NonNull String messageDetails) {
        MyBugfender.Log.e(TAG, "onSCSDefaultNameFixed coolerName : " + coolerName + " Ser : " + messageDetails, Log.VERBOSE);
    }

    @Override
    public void onCoolerInfoRetrieved(SCSCoolerInfo scsCoolerInfo) {
        MyBugfender.Log.d(TAG, device == null ? "" : device.getName() + " onCoolerInfoRetrieved", Log.INFO);
        // Only the first non-null info of a session is kept; later ones are ignored until Connect
        // sets the flag again.
        if (needCoolerInfo && scsCoolerInfo != null) {
            needCoolerInfo = false;
            WellingtonJsonUtils.setCoolerInfoJson(json, scsCoolerInfo);
        }
    }

    @Override
    public void onCoolerRawTimestampRetrieved(String s, long l) {
        MyBugfender.Log.d(TAG, "onCoolerRawTimestampRetrieved SCSCoolerName : " + s + " Raw Timestamp : " + l, Log.INFO);
    }

    public void onGetStoreHoursRetrieved(@NotNull String s, @NotNull List<? extends SCSStoreHours> list) {
        MyBugfender.Log.d(TAG, "onGetStoreHoursRetrieved CoolerName : " + s, Log.INFO);
    }

    @Override
    public void onSCSBlockCount(@NonNull String s, int i) {
        MyBugfender.Log.d(TAG, "onSCSBlockCount CoolerName : " + s + " numberOfBlocksToDownload : " + i, Log.INFO);
    }

    /**
     * Forwards the error text to the callback. It ends the session only if the cooler has not yet
     * reported CONNECTED_TO_SCS_COOLER. It does nothing at all unless both the callback and the
     * context are set.
     */
    @Override
    public void onCoolerError(SCSCoolerCommunicationEvent scsCoolerCommunicationEvent, SCSException e) {
        BugfenderLog(device == null ? "" : device.getName() + " onCoolerError ", e);
        if (callback != null && context != null) {
            callback.onWellingtonCoolerMessage(device, scsCoolerCommunicationEvent, e == null ? "" : e.toString());
            if (awaitingConnection) {
                notifyConnectionState(true);
            }
        }
    }

    /**
     * The switch only picks a log message and, for FAILED_TO_CONNECT and FINISHED_NO_ASSET_NUMBER,
     * marks the session as waiting again. Statuses without a case leave the message empty.
     */
    @Override
    public void onSCSRequestComplete(SCSRequestStatus requestStatus) {
        String message = "";
        switch (requestStatus) {
            case FAILED_TO_CONNECT:
                message = "Request failed.  Connection failure.";
                awaitingConnection = true;
                break;
            case IN_PROGRESS:
                message = "Request failed.  Connection interrupted.";
                break;
            case FINISHED_COMPLETE_DOWNLOAD:
                message = "Request completed. All requested data was retrieved.";
                break;
            case FINISHED_COMMAND_EXECUTION:
                message = "FINISHED_COMMAND_EXECUTION";
                break;
            case FINISHED_GET_CAPABILITIES_REQUEST:
                message = "Cooler capabilities request completed.";
                break;
            case FINISHED_INCOMPLETE_DOWNLOAD:
                message = "Request failed.  Not all requested data was retrieved.";
                break;
            case FINISHED_NO_ASSET_NUMBER:
                message = "Request failed. No asset number found.";
                awaitingConnection = true;
                break;
            case FINISHED_NO_NEW_DATA_TO_DOWNLOAD:
                message = "Request completed.  No new data was available.";
                break;
            case FINISHED_UPDATE_COMPLETE:
                message = "Request completed. Update successful.";
                break;
            case FINISHED_UPDATE_FAILED:
                message = "Request completed. Update failed.";
                break;
        }
        MyBugfender.Log.d(TAG, device == null ? "" : device.getName() + " onSCSRequestComplete Status : " + message, Log.VERBOSE);

        // Every status runs DataSaveAsync. It saves the data file or a log-history entry, then
        // disconnects and reports the state.
        new DataSaveAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onSCSGetCapabilitiesRequestComplete(SCSCoolerCapabilities scsCoolerCapabilities) {
        MyBugfender.Log.d(TAG, "onSCSGetCapabilitiesRequestComplete", Log.INFO);
    }

    /**
     * Synchronized on this object, the same monitor as saveLogHistory and saveCommissionDetail, so
     * deliveries don't interleave their updates to json and the timestamp.
     * setEventsAndStatisticsJson returns the new timestamp, which replaces the old one.
     */
    @Override
    public synchronized void onStatAndEventsRetrieved(SCSCoolerEventsAndStatistics eventsAndStatistics) {
        MyBugfender.Log.d(TAG, device == null ? "" : device.getName() + " onStatAndEventsRetrieved", Log.VERBOSE);
        if (handler != null) {
            handler.removeCallbacks(timeoutDisconnectTask);
            handler.postDelayed(timeoutDisconnectTask, 40000);
        }
        // The returned value becomes the next resume point and is persisted by saveDataFile.
        lastEventsAndStatsTimestamp = WellingtonJsonUtils.setEventsAndStatisticsJson(json, eventsAndStatistics, lastEventsAndStatsTimestamp);
    }

    /**
     * Same handling as onStatAndEventsRetrieved: it re-arms the watchdog and merges the statistics
     * into json, even though no new events arrived.
     */
    @Override
    public synchronized void onNoNewStatAndEventsRetrieved(SCSCoolerEventsAndStatistics eventsAndStatistics) {
        MyBugfender.Log.d(TAG, "onNoNewStatAndEventsRetrieved", Log.INFO);
        if (handler != null) {
            handler.removeCallbacks(timeoutDisconnectTask);
            handler.postDelayed(timeoutDisconnectTask, 40000);
        }
        lastEventsAndStatsTimestamp = WellingtonJsonUtils.setEventsAndStatisticsJson(json, eventsAndStatistics, lastEventsAndStatsTimestamp);
    }

    @Override
    public void onCoolerDetailsUpdated(SCSCoolerInfo scsCoolerInfo) {
        MyBugfender.Log.d(TAG, "onCoolerDetailsUpdated", Log.INFO);
        if (needCoolerInfo && scsCoolerInfo != null) {
            needCoolerInfo = false;
            WellingtonJsonUtils.setCoolerInfoJson(json, scsCoolerInfo);
        }
    }

    /**
     * Every event re-arms the watchdog first. Most cases only log. All events except
     * DISCONNECTED_FROM_SCS_COOLER are then forwarded to the callback at the end.
     */
    @Override
    public void onCoolerEvent(SCSCoolerCommunicationEvent scsCoolerCommunicationEvent) {
        if (handler != null) {
            handler.removeCallbacks(timeoutDisconnectTask);
            handler.postDelayed(timeoutDisconnectTask, 40000);
        }
        MyBugfender.Log.d(TAG, "onCoolerEvent", Log.INFO);
        switch (scsCoolerCommunicationEvent.getEventTypes()) {
            case CONNECTED_TO_SCS_COOLER:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : CONNECTED_TO_SCS_COOLER");
                try {
                    if (callback != null) {
                        // The callback sees awaitingConnection still true here, because it is
                        // cleared only after this call.
                        callback.onWellingtonConnectionStateChanged(device, identifierUpdateMode, dataSaved, true, awaitingConnection);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                MyBugfender.Log.d(TAG, device == null ? "" : device.getName() + " onSCSCoolerConnected", Log.VERBOSE);
                if (handler != null) {
                    handler.removeCallbacks(timeoutDisconnectTask);
                    handler.postDelayed(timeoutDisconnectTask, 40000);
                }
                // From now on onCoolerError no longer ends the session.
                awaitingConnection = false;
                break;
            case DISCONNECTED_FROM_SCS_COOLER:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : DISCONNECTED_FROM_SCS_COOLER");
                if (handler != null) {
                    // Disconnect handling waits 15 s. The early return keeps the message from
                    // being forwarded now; handleCoolerDisconnected forwards it when it runs.
                    handler.postDelayed(() -> handleCoolerDisconnected(scsCoolerCommunicationEvent), 15000);
                }
                return;
            case CONNECTING_TO_SCS_COOLER:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : CONNECTING_TO_SCS_COOLER");
                break;
            case AUTH_REQUEST_SUCCESS:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : AUTH_REQUEST_SUCCESS");
                break;
            case AUTHORISATION_SUCCESS:
                MyBugfender.Log.d(TAG,
                        " onCoolerEvent Status : AUTHORISATION_SUCCESS coolerName : " + scsCoolerCommunicationEvent.getCoolerName()
                                + " prodRev : " + scsCoolerCommunicationEvent.getProductRevision()
                                + " bottlerAssetName : " + scsCoolerCommunicationEvent.getBottlerAssetName()
                                + " protocolVersion : " + scsCoolerCommunicationEvent.getProtocolVersion()
                                + " productId : " + scsCoolerCommunicationEvent.getProductId()
                                + " controllerCodeRevision : " + scsCoolerCommunicationEvent.getControllerCodeRevision(), Log.VERBOSE
                );
                break;
            case COOLER_ERROR:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : COOLER_ERROR");
                break;
            case TIMESTAMP_VALUE:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : TIMESTAMP_VALUE");
                break;
            case EXECUTE_COMMAND_COMPLETE:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : EXECUTE_COMMAND_COMPLETE");
                break;
            case GOT_CAPABILITIES:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : GOT_CAPABILITIES");
                break;
            case GOT_PARAMETER_DATA:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : GOT_PARAMETER_DATA");
                break;
            case GOT_PERIPHERAL_DATA:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : GOT_PERIPHERAL_DATA");
                break;
            case GOT_SCS_STATUS_SUCCESS:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : GOT_SCS_STATUS_SUCCESS");
                break;
            case GOT_LIFETIME_COUNTS_1_SUCCESS:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : GOT_LIFETIME_COUNTS_1_SUCCESS");
                break;
            case GOT_LIFETIME_COUNTS_2_SUCCESS:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : GOT_LIFETIME_COUNTS_2_SUCCESS");
                break;
            case GOT_BEACON_INFO_SUCCESS:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : GOT_BEACON_INFO_SUCCESS");
                break;
            case GOT_STORE_HOURS:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : GOT_STORE_HOURS");
                break;
            case UPDATED_PARAMETER:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : UPDATED_PARAMETER");
                break;
            case UPDATED_STORE_HOURS:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : UPDATED_STORE_HOURS");
                break;
            case UPDATED_BEACON_CONFIG:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : UPDATED_BEACON_CONFIG");
                break;
            case UPDATED_TIME_OFFSET:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : UPDATED_TIME_OFFSET");
                break;
            case LOGIN_SUCCESS:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : LOGIN_SUCCESS");
                break;
            case LAST_CACHE_TIMESTAMP:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : LAST_CACHE_TIMESTAMP");
                break;
            case READING_EVENTS_AND_STATS:
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : READING_EVENTS_AND_STATS");
                break;
            case READING_BLOCK:
                if (callback != null) {
                    // The callback is told about downloading on every block, not only the first
                    // one.
                    callback.onWellingtonDownloading(device, true);
                }
                BugfenderLog(device == null ? "" : device.getName() + " onCoolerEvent Status : READING_BLOCK");
                // Makes the next DataSaveAsync run write the data file instead of a log-history
                // entry.
                downloading = true;
                break;
            default:
                break;
        }
        if (callback != null) {
            callback.onWellingtonCoolerMessage(device, scsCoolerCommunicationEvent, "");
        }
    }

    /**
     * Does nothing unless a device with a non-null name is set. The file is named WD_ plus the
     * current milliseconds plus .json, for example WD_12345.json. Only a successful write creates
     * the row, sets dataSaved and stores the timestamp in both places the next Connect can read it
     * from. Any exception is logged and recorded as DATA_SAVE_EXCEPTION.
     */
    public final void saveDataFile() {
        try {
            if (device != null && device.getName() != null) {
                String jsonPath = DPreferences.getStoragePath(context) + File.separator
                        + "WD_" + System.currentTimeMillis()
                        + ".json";

                // If the write fails, nothing is stored and dataSaved stays false.
                if (Utils.WriteString(jsonPath, json.toString())) {
                    SqLiteWellingtonModel wellingtonData = new SqLiteWellingtonModel();
                    wellingtonData.setDeviceSerialNumber(device.getName());
                    wellingtonData.setJSONFilePath(jsonPath);
                    // Last seen is stored in seconds and the timestamp in milliseconds; for
                    // example 12345678 ms gives 12345.
                    wellingtonData.setLastSeen(System.currentTimeMillis() / 1000);
                    wellingtonData.setTimeStamp(System.currentTimeMillis());
                    if (dataState != null) {
                        // Filled in only when a request was sent in this session.
                        wellingtonData.setDownloadStartTime(String.valueOf(dataState.startTime));
                        wellingtonData.setDownloadFinishTime(String.valueOf(System.currentTimeMillis()));
                        wellingtonData.setDownloadFailureReason("");
                    }
                    wellingtonData.setUserId(DPreferences.getUserId(context));
                    wellingtonData.setDeviceType(SmartDevice.BLETYPE.WELLINGTON_DEVICE.getId());
                    wellingtonData.setDeviceSubType(device.getSmartDeviceTypeId());
                    wellingtonData.setLastEventsAndStatsTimestamp(String.valueOf(lastEventsAndStatsTimestamp));
                    wellingtonData.setIsUnEncrypted(1);
                    // Double.parseDouble throws on a null or non-numeric stored string; the row is
                    // then not saved and the catch logs DATA_SAVE_EXCEPTION.
                    wellingtonData.setLatitude(Double.parseDouble(SPreferences.getLatitude(context)));
                    wellingtonData.setLongitude(Double.parseDouble(SPreferences.getLongitude(context)));
                    wellingtonData.setAccuracy(Double.parseDouble(SPreferences.getAccuracy(context)));

                    wellingtonData.save(context);
                    // Set only after save returns without an exception.
                    dataSaved = true;

                    // Stores the same resume timestamp that was just written to the row.
                    Utils.setWhitelistLastRecordEventTime(context
                            , device.getName().trim()
                            , String.valueOf(lastEventsAndStatsTimestamp));

                    Utils.setSqLiteDataLastEventTime(context
                            , SmartDevice.BLETYPE.WELLINGTON_DEVICE
                            , device.getName()
                            , ""
                            , String.valueOf(lastEventsAndStatsTimestamp)
                    );

                    MyBugfender.Log.d(TAG, device == null ? "" : device.getName()
                            + " Wellington Save File and LastEventsAndStatsTimestamp : "
                            + lastEventsAndStatsTimestamp, Log.VERBOSE);
                }
            }
        } catch (Exception ex) {
            MyBugfender.Log.e(TAG, ex);
            // Holds the same monitor that the synchronized callbacks use.
            synchronized (WellingtonUtils.this) {
                saveLogHistory("DATA_SAVE_EXCEPTION");
            }
        }
    }

    /**
     * connect() (which drops the callback) is always called on the cooler, and disconnect() only when disconnect is true. The
     * watchdog is cancelled in both cases.
     */
    public final void disconnect(boolean disconnect) {
        MyBugfender.Log.d(TAG, device == null ? "" : device.getName() + " Disconnect", Log.INFO);
        try {
            if (handler != null) {
                // The watchdog is cancelled first so it cannot fire after an explicit disconnect.
                handler.removeCallbacks(timeoutDisconnectTask);
                MyBugfender.Log.d(TAG, "Disconnect removeCallbacks timeoutDisconnect", Log.INFO);
            }
            if (cooler != null) {
                cooler.connect();
                if (disconnect) {
                    cooler.disconnect();
                }
            }
            if (lastEventTime != null) {
                // The next Connect must supply a new last-event record.
                lastEventTime = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the end-of-session save off the main thread. The downloading flag is cleared before
     * saving, so a second run in the same session (for example, request completion and then the
     * delayed disconnect handling) records DEVICE_DISCONNECTED instead of writing the same json
     * again.
     */
    public class DataSaveAsync extends AsyncTask<Void, Void, Boolean> {
        @Override
        public final Boolean doInBackground(Void... voids) {
            try {
                if (downloading) {
                    downloading = false;
                    saveDataFile();
                } else {
                    synchronized (WellingtonUtils.this) {
                        saveLogHistory("DEVICE_DISCONNECTED");
                    }
                }
            } catch (Exception e) {
                MyBugfender.Log.e(TAG, e);
            }
            // Always returns true, so onPostExecute runs the same way whatever happened.
            return true;
        }

        @Override
        public final void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            notifyConnectionState(true);
        }
    }

    /**
     * Records a session outcome with a failure reason, and only when both a device and a context
     * are set. The start time is included only if a request was sent. A non-numeric stored
     * latitude, longitude or accuracy makes Double.parseDouble throw, and no row is saved.
     */
    public final synchronized void saveLogHistory(String failureReason) {
        MyBugfender.Log.d(TAG, device == null ? "" : device.getName() + " Wellington saveLogHistory FailureReason : " + failureReason, Log.VERBOSE);

        if (device != null && context != null) {
            SqLiteLogHistory logHistory = new SqLiteLogHistory();
            logHistory.setSerialNumber(device.getName());
            logHistory.setDeviceType(SmartDevice.BLETYPE.WELLINGTON_DEVICE.getId());
            if (dataState != null) {
                logHistory.setDownloadStartTime(String.valueOf(dataState.startTime));
            }
            // The finish time is the moment of this call, not the moment the session actually
            // ended.
            logHistory.setDownloadFinishTime(String.valueOf(System.currentTimeMillis()));
            logHistory.setDownloadFailureReason(failureReason);
            logHistory.setUserId(DPreferences.getUserId(context));
            logHistory.setDeviceSubType(device.getSmartDeviceTypeId());
            logHistory.setDataType(0);
            logHistory.setDeviceLatitude(Double.parseDouble(SPreferences.getLatitude(context)));
            logHistory.setDeviceLongitude(Double.parseDouble(SPreferences.getLongitude(context)));
            logHistory.setDeviceAccuracy(Double.parseDouble(SPreferences.getAccuracy(context)));

            logHistory.save(context);

            MyBugfender.Log.d(TAG, "Device data upload download saved", Log.INFO);
        }
    }

    /**
     * Per-request state created just before a command is sent.
     */
    public class DataState {
        public long startTime = 0;
    }

    public class saveLogHistoryAsync extends AsyncTask<Void, Void, Boolean> {
        @Override
        public final Boolean doInBackground(Void... voids) {
            throw null;
        }
    }

    /**
     * Keeps the callback's arguments in final fields, so the background work uses the values from
     * that callback.
     */
    public class saveCommissionDetailAsync extends AsyncTask<Void, Void, Boolean> {
        public final String nonCommissionSerial;
        public final String commissionSerial;
        public final boolean isSuccess;

        public saveCommissionDetailAsync(String nonCommissionSerial, String commissionSerial, boolean isSuccess) {
            this.nonCommissionSerial = nonCommissionSerial;
            this.commissionSerial = commissionSerial;
            this.isSuccess = isSuccess;
        }

        @Override
        public final Boolean doInBackground(Void... voids) {
            saveCommissionDetail(nonCommissionSerial, commissionSerial, isSuccess);
            return true;
        }
    }

    /**
     * Returns without saving when no device or context is set. The bottler code is the three
     * characters before the last three of the commission serial; for example "X1234567" (length 8)
     * gives substring(2, 5) = "234", which is 234.
     */
    private synchronized void saveCommissionDetail(String nonCommissionSerial, String commissionSerial, boolean success) {
        if (device == null || context == null) return;

        SqLiteCommissionLog commissionLog = new SqLiteCommissionLog();
        commissionLog.setNonCommissionSN(nonCommissionSerial);
        commissionLog.setCommissionSN(commissionSerial);
        // Serials shorter than 7 characters, null or empty get no bottler code.
        if (!TextUtils.isEmpty(commissionSerial) && commissionSerial.length() >= 7) {
            // Non-digit characters in that range make Integer.parseInt throw NumberFormatException
            // out of this method, and no row is saved.
            int bottlerId = Integer.parseInt(commissionSerial.substring(commissionSerial.length() - 6, commissionSerial.length() - 3));
            commissionLog.setBottlerCode(bottlerId);
        }
        commissionLog.setIsSuccess(success ? 1 : 0);
        commissionLog.setIsUploaded(0);

        // The format is 12-hour time with an AM/PM marker in UTC, and the English locale keeps the
        // output the same on every device locale.
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = df.format(new Date());

        commissionLog.setChangedOn(date);
        commissionLog.setUserId(DPreferences.getUserId(context));
        commissionLog.save(context);

        MyBugfender.Log.d(TAG, "save Commission Detail", Log.INFO);
    }

    /**
     * Sends a debug-level message under this class's tag.
     */
    private void BugfenderLog(String msg) {
        MyBugfender.Log.d(TAG, msg, Log.DEBUG);
    }

    /**
     * Sends an error-level message with the exception attached.
     */
    private void BugfenderLog(String msg, Exception throwable) {
        MyBugfender.Log.e(TAG, msg, throwable);
    }
}
