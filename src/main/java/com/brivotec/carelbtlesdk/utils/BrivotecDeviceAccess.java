package com.brivotec.carelbtlesdk.utils;

/**
 * What a connection needs to unlock a controller: the access token (hex, empty for the built-in
 * one), the device type (0 PJBT, 1 PJBTM2, 2 IJBT, 3 IJBTM2) and the password.
 */
public class BrivotecDeviceAccess {
    public String accessToken;
    /**
     * Only 0 to 3 are described. Any other value is stored without a check.
     */
    public int deviceType;
    /**
     * The password is kept as a plain String, with no validation here.
     */
    public String password;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
