package com.zendeto.androidlelibrary.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The server list: {"servers": [ServerInfoModel, ...]}. */
public class ServerListModel {
    @SerializedName("servers")
    private List<ServerInfoModel> serverInfoModel;

    public List<ServerInfoModel> getServerInfoModel() {
        return serverInfoModel;
    }
}
