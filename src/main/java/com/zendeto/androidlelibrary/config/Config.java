/*
 * Supplies charset and media-type names, server timeouts in milliseconds, and a base URL lookup by
 * service id. In that lookup a JVM system property overrides everything; otherwise the id is
 * matched against ServerConfig's offline list.
 */
package com.zendeto.androidlelibrary.config;

import android.content.Context;

import com.zendeto.androidlelibrary.model.ServerInfoModel;

import java.util.List;

public class Config {

    public static final class CHARSET {
        public static final String UTF_8 = "UTF-8";
    }

    public static final class MEDIA_TYPE {
        public static final String APPLICATION_JSON = "application/json";
        public static final String TEXT_PLAIN = "text/plain";
        public static final String OCTET_STREAM = "application/octet-stream";
    }

    public static String getBaseURL(Context context, int serviceId) {
        // When this system property is set, it is returned for every serviceId, and the offline
        // list is never consulted.
        if (System.getProperty(ServerConfig.SERVER_URL_PROPERTY) != null)
            return System.getProperty(ServerConfig.SERVER_URL_PROPERTY);
        List<ServerInfoModel> models = ServerConfig.getOfflineList(context);
        if (models != null) {
            for (ServerInfoModel model : models) {
                if (model.getId() == serviceId) {
                    return model.getUrl();
                }
            }
        }
        // Returns an empty string, not null, when the list is missing or no entry carries the
        // requested id.
        return "";
    }

    /**
     * 200 * 1000 = 200000 ms, which is 200 seconds. The 120 and 60 values follow the same pattern.
     */
    public static final int SERVER_TIMEOUT_200 = 200 * 1000;
    public static final int SERVER_TIMEOUT_120 = 120 * 1000;
    public static final int SERVER_TIMEOUT_60 = 60 * 1000;
}
