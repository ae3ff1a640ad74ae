package com.torneren.thirdpartysdk.nexo;

import android.content.Context;
import android.os.AsyncTask;

import bugfender.sdk.MyLog;

import com.bugfender.sdk.MyBugfender;
import com.dordelix.sdk.DordelixDeviceConnect;
import com.dordelix.sdk.DordelixServerAPI;
import com.dordelix.sdk.builder.SearchBy;
import com.dordelix.sdk.callback.DordelixCallback;
import com.dordelix.sdk.exception.DordelixBleError;
import com.dordelix.sdk.model.DordelixIdentifier;
import com.torneren.thirdpartysdk.nexo.callback.DordelixInternalCallback;
import com.torneren.thirdpartysdk.nexo.sqlite.SQLiteDordelixModel;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory;

import java.io.File;

import org.json.JSONArray;

public class DordelixUtils {
    private static final String TAG = "DordelixUtils";
    /**
     * This field is declared but not read anywhere in this class.
     */
    private static final int NO_OF_CONNECTION_ATTEMPT = 1;
    private DordelixInternalCallback dordelixInternalCallback = null;
    private DordelixDeviceConnect dordelixDeviceConnect = null;
    private SmartDevice smartDevice = null;
    private Context context = null;
    private DataState dataState = null;
    private boolean isConnected = false;
    private boolean isErrorGenerated = false;
    private boolean isDataDownloaded = false;


    /**
     * public interface for context and DordelixInternalCallback
     *
     * @param context                current context
     * @param dordelixInternalCallback call back to update value to UI interface
     */
    public void onCreate(Context context, DordelixInternalCallback dordelixInternalCallback) {
        this.context = context;
        this.dordelixInternalCallback = dordelixInternalCallback;
    }


    public void onDestroy() {
        context = null;
        this.dordelixInternalCallback = null;
    }


    /**
     * connects to the Dordelix device, or disconnects it if it is not in disconnected state
     *
     * @param smartDevice object contain device details
     */
    public void connect(SmartDevice smartDevice) {
        // All three flags must be reset before each attempt, because onDeviceDisconnected uses
        // them to decide which error, if any, to report.
        isConnected = false;//initial state
        isErrorGenerated = false;//initial state
        isDataDownloaded = false;//initial state

        this.smartDevice = smartDevice;
        dataState = new DataState();
        dataState.downloadStartTime = System.currentTimeMillis();
        // A new connection object is built on every call, so isDisconnected applies to that fresh
        // instance. If it is not disconnected, disconnectDevice runs and no connect happens on
        // this call.
        dordelixDeviceConnect = new DordelixDeviceConnect(
                context,
                true,
                true,
                smartDevice.getDevice(),
                dordelixCallback);
        MyLog.Log.e(TAG, "connect" + smartDevice.getAddress());
        if (dordelixDeviceConnect != null) {
            if (dordelixDeviceConnect.isDisconnected()) {
                dordelixDeviceConnect.connectDevice();
            } else {
                dordelixDeviceConnect.disconnectDevice();
            }
        }
    }


    /**
     * Dordelix library callback
     */
    private DordelixCallback dordelixCallback = new DordelixCallback() {
        // Passed as the record limit when fetching device data from the server. The name implies
        // 2-minute records: 21600 × 2 min = 30 days.
        private final int ROLLOVER_MAX_LIMIT_2MINUTES = 21600;

        /**
         * <p>Called when the device is connected.</p>
         *
         * @param dordelixIdentifier the identifier of the connected {@link DordelixIdentifier}.
         */

        @Override
        public void onDeviceConnected(DordelixIdentifier dordelixIdentifier) {
            isConnected = true;
            if (dordelixInternalCallback != null) {
                dordelixInternalCallback.onDordelixUpdate(smartDevice, "Connected");
            }
            if (dordelixDeviceConnect != null && dataState != null) {
                // Resets the start time to the moment of connection, so the logged duration leaves
                // out connect time.
                dataState.downloadStartTime = System.currentTimeMillis();
                dordelixDeviceConnect.downloadData();
            }
        }

        /**
         * <p>Called when the device is in disconnected state.</p>
         *
         * @param dordelixIdentifier the identifier of the disconnected {@link DordelixIdentifier}.
         */

        @Override
        public void onDeviceDisconnected(DordelixIdentifier dordelixIdentifier) {
            if (dordelixInternalCallback != null) {
                // A disconnect with no error and no download reports DATA_SOURCE_NOT_FOUND if a
                // link was made, or NOT_ABLE_TO_CONNECT if not. After an error or a completed
                // download it reports nothing, so the error is not sent twice.
                if (!isErrorGenerated && !isDataDownloaded && isConnected) {
                    dordelixInternalCallback.onDordelixLoadError(smartDevice, new DordelixBleError(DordelixBleError.DordelixBleErrorType.DATA_SOURCE_NOT_FOUND));

                } else if (!isErrorGenerated && !isDataDownloaded && !isConnected) {
                    dordelixInternalCallback.onDordelixLoadError(smartDevice, new DordelixBleError(DordelixBleError.DordelixBleErrorType.NOT_ABLE_TO_CONNECT));
                }


            }
        }

        /**
         * <p>Called when the device data has downloaded.</p>
         *
         * @param dordelixIdentifier the identifier of the {@link DordelixIdentifier} whose data has been downloaded.
         * @param isDataCompleted  download completion flag
         * @param data             parsed string data as JSON String.
         */

        @Override
        public void onDataDownloaded(DordelixIdentifier dordelixIdentifier, boolean isDataCompleted, String data) {
            // Set before the server fetch, so a later disconnect is not reported as a failure even
            // while the save is still running. The data passed to this callback is unused; what
            // gets saved is the server response.
            isDataDownloaded = true;
            /*
             * fetch the device data from the server and save it
             */
            DordelixServerAPI dordelixServerAPI = new DordelixServerAPI(context);
            // Reads the Dordelix id through getOtherDeviceModel().getDordelixDeviceModel(), which must
            // be filled in or this throws. The save runs on the thread pool so parallel downloads
            // are not queued one after another.
            dordelixServerAPI.fetchDeviceData(new SearchBy.Builder()
                    .setLimit(ROLLOVER_MAX_LIMIT_2MINUTES)
                    .setSerial(smartDevice.getOtherDeviceModel().getDordelixDeviceModel().getDordelixId())
                    .create(), response -> new DataSaveAsync(response.getJsonData()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
        }

        /**
         * <p>Called when progress of downloaded data changes.</p>
         *
         * @param dordelixIdentifier the identifier of the {@link DordelixIdentifier}.
         * @param progress         current data download progress.
         * @param message          current data download progress message.
         */

        @Override
        public void onDataProgress(DordelixIdentifier dordelixIdentifier, int progress, String message) {
            if (dordelixInternalCallback != null) {
                dordelixInternalCallback.onDordelixProgress(smartDevice, progress, message);
            }
        }


        /**
         * <p>Called when device sent any message.</p>
         *
         * @param dordelixIdentifier the identifier of the {@link DordelixIdentifier}.
         * @param message          information message.
         */

        @Override
        public void onUpdate(DordelixIdentifier dordelixIdentifier, String message) {
            if (dordelixInternalCallback != null) {
                dordelixInternalCallback.onDordelixUpdate(smartDevice, message);
            }
        }


        @Override
        public void onFWUpdate(DordelixIdentifier dordelixIdentifier, String s) {

        }


        @Override
        public void onUpdateRssi(DordelixIdentifier dordelixIdentifier, int i, int i1, double v, String s) {

        }


        /**
         * <p>Called when device updated log message.</p>
         *
         * @param dordelixIdentifier the identifier of the {@link DordelixIdentifier}.
         * @param message          log message.
         */

        @Override
        public void onLogUpdate(DordelixIdentifier dordelixIdentifier, String message) {
            if (dordelixInternalCallback != null) {
                dordelixInternalCallback.onDordelixUpdate(smartDevice, message);
            }
        }


        /**
         * <p>Called when device returned an error.</p>
         *
         * @param dordelixIdentifier the identifier of the {@link DordelixIdentifier}.
         * @param error            the {@link DordelixBleError}.
         */

        @Override
        public void onError(DordelixIdentifier dordelixIdentifier, DordelixBleError error) {
            isErrorGenerated = true;
            if (dordelixInternalCallback != null) {
                dordelixInternalCallback.onDordelixLoadError(smartDevice, error);
            }
        }

    };


    /**
     * async task for saving Dordelix download data to file and sql
     */
    private class DataSaveAsync extends AsyncTask<Void, Void, Boolean> {

        private String data = null;
        private final SmartDevice smartDevice = DordelixUtils.this.smartDevice;
        private final DataState dataState = DordelixUtils.this.dataState;

        DataSaveAsync(String data) {
            this.data = data;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean isSuccess = false;
            // A null response is treated as a failure and produces no log history entry.
            if (data != null) {
                try {
                    isSuccess = saveDownload(data, smartDevice, dataState);

                } catch (Exception e) {
                    MyBugfender.Log.e(TAG, e);
                    saveLogHistory("DATA_SAVE_EXCEPTION");
                }

            }
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The callback may have been cleared by onDestroy while the task ran, so it is checked
            // again here.
            if (dordelixInternalCallback != null) {
                dordelixInternalCallback.onDordelixLoadComplete(smartDevice, data, aBoolean);
            }
        }
    }


    /**
     * Save failures in sql as failure download
     *
     * @param reason is failure reason data.
     */
    public synchronized void saveLogHistory(String reason) {

        // The name and the reason are logged only when a device is set; otherwise the message is
        // empty.
        MyBugfender.Log.d(TAG, smartDevice == null ? "" : smartDevice.getName() + " Dordelix saveLogHistory FailureReason : " + reason, 2);
        // Nothing is stored if onDestroy has cleared the context or no device has been connected
        // yet.
        if (smartDevice != null && context != null) {

            SqLiteLogHistory sqLiteLogHistory = new SqLiteLogHistory();
            sqLiteLogHistory.setSerialNumber(smartDevice.getName());
            sqLiteLogHistory.setDeviceType(SmartDevice.BLETYPE.DORDELIX_DEVICE.getId());
            if (dataState != null) {
                sqLiteLogHistory.setDownloadStartTime(String.valueOf(dataState.downloadStartTime));
            }
            sqLiteLogHistory.setDownloadFinishTime(String.valueOf(System.currentTimeMillis()));
            sqLiteLogHistory.setDownloadFailureReason(reason);
            sqLiteLogHistory.setUserId(DPreferences.getUserId(context));
            sqLiteLogHistory.setDeviceSubType(smartDevice.getSmartDeviceTypeId());
            sqLiteLogHistory.save(context);
            MyBugfender.Log.d(TAG, "Device data upload download saved", 4);
        }
    }


    /**
     * save Dordelix download data to file and then save to sql
     *
     * @param data download as json String
     * @return true of false download success.
     */
    private synchronized boolean saveDownload(String data, SmartDevice smartDevice, DataState dataState) {
        try {
            if (smartDevice != null && smartDevice.getAddress() != null) {
                // Parses the data to confirm it is a JSON array before writing anything. Invalid
                // input throws, which records DATA_SAVE_EXCEPTION and returns false.
                data = new JSONArray(data).toString();
                // The millisecond timestamp makes the file name unique for each save. Two saves in
                // the same millisecond would overwrite the same file.
                String file_path = DPreferences.getStoragePath(getContext()) + File.separator + "ED_" + System.currentTimeMillis() + ".json";
                //save to file
                boolean isSuccess = Utils.WriteString(file_path, data);
                //save to sql if file_save success
                if (isSuccess) {
                    SQLiteDordelixModel sqLiteDordelixModel = new SQLiteDordelixModel();
                    sqLiteDordelixModel.setDeviceSerialNumber(smartDevice.getName());
                    sqLiteDordelixModel.setJSONFilePath(file_path);
                    // Last seen is stored in seconds, while the timestamp is in milliseconds.
                    sqLiteDordelixModel.setLastSeen(System.currentTimeMillis() / 1000);
                    sqLiteDordelixModel.setTimeStamp(System.currentTimeMillis());

                    if (dataState != null) {
                        sqLiteDordelixModel.setDownloadStartTime(String.valueOf(dataState.downloadStartTime));
                        sqLiteDordelixModel.setDownloadFinishTime(String.valueOf(System.currentTimeMillis()));
                        sqLiteDordelixModel.setDownloadFailureReason("");
                    }
                    sqLiteDordelixModel.setUserId(DPreferences.getUserId(context));
                    sqLiteDordelixModel.setDeviceType(SmartDevice.BLETYPE.DORDELIX_DEVICE.getId());
                    sqLiteDordelixModel.setDeviceSubType(smartDevice.getSmartDeviceTypeId());
                    sqLiteDordelixModel.setIsUnEncrypted(1);
                    sqLiteDordelixModel.save(context);
                }
                return isSuccess;
            }
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            saveLogHistory("DATA_SAVE_EXCEPTION");
        }
        // Also returned when there is no device or address, and no log history entry is made in
        // that case.
        return false;
    }


    private Context getContext() {
        return context;
    }


    private class DataState {
        private long downloadStartTime = 0;
    }


}
