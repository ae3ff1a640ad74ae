/*
 * Receives progress, results and log lines from a LogDownloadTask for one address. Each is
 * forwarded, posted on the main thread, to that load's callbacks from currentLoads and then to
 * every global callback. On completion it builds a JSON report from the advertised frame, the scan
 * RSSI, the holder's connection start time and this object's download start time.
 */
package com.jalbevel.blesdk.beaconhistory;

import com.jalbevel.blesdk.utils.DeviceFrame;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class HistoryManagerLogCallback implements LogDownloadTask.Callback {
    public HistoryManagerLogCallback(String macAddress, DeviceFrame df, int rssi) {
        this.mac = macAddress;
        this.packet = df;
        this.rssi = rssi;
    }
    final String mac;
    final DeviceFrame packet;
    final int rssi;
    /**
     * Set by onDownloadStarted; stays 0 if that never runs before completion.
     */
    long downloadStartTime;

    @Override
    public void onDownloadStarted() {
        downloadStartTime = System.currentTimeMillis();
    }

    @Override
    public void onDownloadProgress(int currentLoad, int pages) {
        ArrayList<HistoryManager.Callback> udCallbacks;
        synchronized (HistoryManager.getCurrentLoads()) {
            // Expects the holder for this address to exist while the task runs.
            udCallbacks = HistoryManager.getCurrentLoads().get(mac).callbacks;
        }
        HistoryManager.getMainHandler().post(() -> {
            if (udCallbacks != null) {
                for (HistoryManager.Callback uc : udCallbacks) {
                    uc.onLogLoadProgress(mac, currentLoad, pages);
                }
            }

            synchronized (HistoryManager.getCallbacks()) {
                for (HistoryManager.Callback uc : HistoryManager.getCallbacks()) {
                    uc.onLogLoadProgress(mac, currentLoad, pages);
                }
            }
        });
    }

    @Override
    public void onDownloadComplete(ArrayList<LogItem> items, LogItem lastItem) {
        ArrayList<HistoryManager.Callback> udCallbacks;
        long sTime;
        synchronized (HistoryManager.getCurrentLoads()) {
            udCallbacks = HistoryManager.getCurrentLoads().get(mac).callbacks;
            // Zero if the connection callback never recorded a start time.
            sTime = HistoryManager.getCurrentLoads().get(mac).connectionStartTime;
        }
        // Double-brace JSONObject: a JSONException stops filling and leaves the keys set so far.
        JSONObject jsonResult = new JSONObject() {{
            try {
                JSONObject insBoxInfo = new JSONObject() {{
                    put("CoolerId", packet.getInstanceId());
                    put("Address", mac);
                    put("Rssi", rssi);
                    // lastItem is dereferenced, so it must not be null; its raw timestamp is
                    // multiplied by 1000, e.g. raw 1200 gives 1200000.
                    put("LastCoolerEventRawTimestamp", lastItem.getRawTimestamp() * 1000L);
                    put("ConnectionStartTimestamp", sTime);
                    put("DownloadStartTimestamp", downloadStartTime);
                    put("OtaCodeRevision", packet.getFirmwareVersion());
                    put("ProtocolVersion", packet.getFirmwareVersion());
                }};

                put("InsCoolerInfo", insBoxInfo);
                JSONArray itemsArray = new JSONArray();
                for (LogItem it : items) {
                    itemsArray.put(it.toJson());
                }
                put("SyosCoolerEvent", itemsArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }};

        // Callbacks receive the same items list instance the task passed in.
        HistoryManager.getMainHandler().post(() -> dispatchDownloadComplete(jsonResult, udCallbacks, mac, items));
    }

    @Override
    public void onLogMessage(String msg) {
        ArrayList<HistoryManager.Callback> udCallbacks;
        synchronized (HistoryManager.getCurrentLoads()) {
            udCallbacks = HistoryManager.getCurrentLoads().get(mac).callbacks;
        }

        HistoryManager.getMainHandler().post(() -> dispatchLogEvent(udCallbacks, mac, msg));
    }

    private static void dispatchDownloadComplete(JSONObject jRes, ArrayList<HistoryManager.Callback> udCallbacks, String macAddress, ArrayList<LogItem> items) {
        // Serialized once, so every callback gets the same string.
        String result = jRes.toString();
        if (udCallbacks != null) {
            for (HistoryManager.Callback ci : udCallbacks) {
                ci.onLogLoadComplete(macAddress, items, result);
            }
        }
        synchronized (HistoryManager.getCallbacks()) {
            for (HistoryManager.Callback ci : HistoryManager.getCallbacks()) {
                ci.onLogLoadComplete(macAddress, items, result);
            }
        }
    }

    private static void dispatchLogEvent(ArrayList<HistoryManager.Callback> udCallbacks, String macAddress, String msg) {
        if (udCallbacks != null) {
            for (HistoryManager.Callback ci : udCallbacks) {
                ci.onLogEvent(macAddress, msg);
            }
        }

        synchronized (HistoryManager.getCallbacks()) {
            for (HistoryManager.Callback ci : HistoryManager.getCallbacks()) {
                ci.onLogEvent(macAddress, msg);
            }
        }
    }
}
