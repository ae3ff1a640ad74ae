package com.melretia.vhlite.model;

import com.zendeto.androidlelibrary.ble.SmartDevice;

import java.util.List;

/** The download in progress, as melreTiaApp keeps it. */
public class DownloadState {
    /**
     * Public and written directly; nothing here keeps downloading, finished and failed consistent.
     */
    public boolean downloading;
    public List<SmartDevice> deviceList;
    public SmartDevice currentDevice;
    public String message;
    public boolean finished;
    public boolean failed;
    public int progress;
}
