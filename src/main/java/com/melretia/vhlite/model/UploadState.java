package com.melretia.vhlite.model;

/**
 * The last upload, as melreTiaApp keeps it: status = the device's serial number, message = its MAC
 * address, details = the final status, error = the time of the upload.
 */
public class UploadState {
    public String status;
    public String message;
    public String details;
    public String error;
}
