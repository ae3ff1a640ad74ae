package com.melretia.vhlite.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The server's answer to a data or ping upload: the device's cooler and outlet, or a ghost cooler. */
public class DataPingResponse {
    private boolean success;
    private String message;
    private boolean saveHistory;
    /**
     * Read from the JSON key isGhostCooler; the other fields use their own names.
     */
    @SerializedName("isGhostCooler")
    private boolean ghostCooler;
    /**
     * Null when the answer carries no devices key.
     */
    private List<Device> devices;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public boolean shouldSaveHistory() {
        return saveHistory;
    }

    public boolean getGhostCooler() {
        return ghostCooler;
    }

    public List<Device> getDevices() {
        return devices;
    }
}
