/*
 * Stand-in for the Nexo vendor SDK's settings (no registry serves it): where its "Vision" server
 * calls go, as whom and with which access token. Only the members called.
 */
package com.dordelix.utils;

public final class ClientSettings {
    private static final ClientSettings INSTANCE = new ClientSettings();

    private volatile String visionUrl, visionUserName, visionAccess;

    private ClientSettings() {
    }

    public static ClientSettings getInstance() {
        return INSTANCE;
    }

    public void setVisionUrl(String visionUrl) {
        this.visionUrl = visionUrl;
    }

    public void setVisionUserName(String visionUserName) {
        this.visionUserName = visionUserName;
    }

    public void setVisionAccess(String visionAccess) {
        this.visionAccess = visionAccess;
    }

    public String getVisionUrl() {
        return visionUrl;
    }

    public String getVisionUserName() {
        return visionUserName;
    }

    public String getVisionAccess() {
        return visionAccess;
    }
}
