package com.melretia.vhlite.model;

/** The version check's answer: apiVersionResponse 2 = must update, 1 = may update, 0 = up to date. */
public class VersionCheckModel {
    private boolean success;
    /**
     * 0 both when the server says up to date and when the field is missing. Other values fall
     * outside the 0-2 mapping.
     */
    private int apiVersionResponse;
    private String appDownloadLink;
    private String appUpdateText;

    public boolean isSuccess() {
        return success;
    }

    public int getApiVersionResponse() {
        return apiVersionResponse;
    }

    public String getAppDownloadLink() {
        return appDownloadLink;
    }

    public String getAppUpdateText() {
        return appUpdateText;
    }
}
