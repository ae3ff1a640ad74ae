package com.melretia.vhlite.model;

/**
 * The last upload, as melreTiaApp keeps it: the device's serial number, its MAC address, the final
 * status and the time of the upload.
 */
public class UploadState {
    public String serialNumber;
    public String macAddress;
    public String finalStatus;
    /**
     * Text, kept as given; nothing parses it here.
     */
    public String uploadTime;
}
