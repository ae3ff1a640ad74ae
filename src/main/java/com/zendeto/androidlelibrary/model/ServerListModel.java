/*
 * Carries the server list; the getter returns the stored list itself, not a copy.
 */
package com.zendeto.androidlelibrary.model;

import java.util.List;

/** The server list: {"serverInfoModel": [ServerInfoModel, ...]}. */
public class ServerListModel {
    private List<ServerInfoModel> serverInfoModel;

    public List<ServerInfoModel> getServerInfoModel() {
        return serverInfoModel;
    }
}
