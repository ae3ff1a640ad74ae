package com.melretia.vhlite.model;

/** The login a deep link carries (its decrypted payload): user name, password and server id. */
public class DeepLinkLoginRequest {
    private String userName;
    private String password;
    /**
     * Reads 0 when the payload has no server id.
     */
    private int serverId;

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public int getServerId() {
        return serverId;
    }
}
