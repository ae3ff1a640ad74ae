package com.zendeto.androidlelibrary.model;

/** One server of the server list: {"id", "name", "url"}. */
public class ServerInfoModel {
    /**
     * Getters only; the field names are the keys of the documented JSON.
     */
    private int id;
    private String name;
    private String url;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
