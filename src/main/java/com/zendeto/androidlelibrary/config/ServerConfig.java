/*
 * Supplies the list of selectable servers, fetching it from the network when possible and falling
 * back to a cached or bundled copy. fetchServerList calls the server-info API against a base URL
 * taken from a system property, or else the production URL. A usable response is cached as JSON
 * through DPreferences and then handed to the callback. Errors, an empty body or no connectivity
 * route to deliverOfflineList, which reads that cache, or else the serverlist.json asset, through
 * getOfflineList. getServerNameList turns a resulting list into display names.
 */
package com.zendeto.androidlelibrary.config;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zendeto.androidlelibrary.model.ServerInfoModel;
import com.zendeto.androidlelibrary.model.ServerListModel;
import com.zendeto.androidlelibrary.networkUtils.ApiCallback;
import com.zendeto.androidlelibrary.networkUtils.serverConfig.ServerConfigApiCallbackImpl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Response;

public class ServerConfig {

    public static final String PRODUCTION_URL = "https://portal.platform-a.example/";
    /** Setting: a base URL that stands for PRODUCTION_URL and every server of the list (a test server). */
    public static final String SERVER_URL_PROPERTY = "vhlite.server.url";
    public static void setBaseUrl(String baseUrl) {
    }

    /**
     * Single-method callback through which both the online and the offline paths hand over their
     * result.
     */
    public interface ServerListCallBack {
        void getServerList(List<ServerInfoModel> serverInfoModelList);
    }

    public static void deliverOfflineList(final Context context, ServerListCallBack callback) {
        // With a null context or callback, nothing is delivered at all.
        if (context != null && callback != null) {
            try {
                callback.getServerList(getOfflineList(context));
            } catch (Exception e) {
                e.printStackTrace();
                // getOfflineList already catches its own errors, so this branch runs when the
                // callback itself throws; the callback is then called a second time with an empty
                // list.
                callback.getServerList(new ArrayList<ServerInfoModel>());
            }
        }
    }

    public  static synchronized void fetchServerList(final Context context, final ServerListCallBack callback) {
        try {
            // A value set for SERVER_URL_PROPERTY replaces the production base URL for this
            // request.
            ServerConfigApiCallbackImpl serverConfigApiCallbackImpl = new ServerConfigApiCallbackImpl(System.getProperty(SERVER_URL_PROPERTY, PRODUCTION_URL));
            if (Utils.isNetworkAvailable(context)) {
                serverConfigApiCallbackImpl.getServerInfo(new ApiCallback<ServerListModel>() {  //API call
                    @Override
                    public void onResponse(Response<ServerListModel> response) {
                        try {
                            // Each link of the chain is checked, so a response without a list
                            // falls back to offline data instead of delivering null.
                            if (callback != null && context != null && response != null && response.body() != null && response.body().getServerInfoModel() != null) {
                                // Caching before delivery means a later offline call returns this
                                // list from getOfflineList instead of the bundled asset.
                                DPreferences.setInfoServerResponse(context, new Gson().toJson(response.body()));
                                callback.getServerList(response.body().getServerInfoModel());
                            } else {
                                deliverOfflineList(context, callback);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Also reached when the callback throws, so the callback can receive a
                            // second list, taken from offline data.
                            deliverOfflineList(context, callback);

                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        deliverOfflineList(context, callback);
                    }

                    @Override
                    public void onComplete() {

                    }

                });
            } else {   // If not connected to internet fetch json from offline file
                deliverOfflineList(context, callback);

            }
        } catch (Exception e) {
            e.printStackTrace();
            deliverOfflineList(context, callback);
        }
    }

    /**
     * The last server list the server sent (cached by fetchServerList), else the bundled
     * serverlist.json. Never returns null: a null context, missing file, bad JSON or a missing
     * list all give an empty list.
     */
    public static synchronized List<ServerInfoModel> getOfflineList(Context context) {
        try {
            if (context == null)
                return new ArrayList<>();
            String response = DPreferences.getInfoServerResponse(context);
            if (TextUtils.isEmpty(response))
                response = Utils.getTextFromAssets(context, "serverlist.json");
            // Parsing into a JSONObject first rejects text that is not a JSON object before Gson
            // maps it onto ServerListModel.
            JSONObject jsonObject = new JSONObject(response);
            Gson gson = new Gson();
            Type type = TypeToken.get(ServerListModel.class).getType();
            ServerListModel serverListModel = gson.fromJson(jsonObject.toString(), type);
            if (serverListModel != null && serverListModel.getServerInfoModel() != null) {
                return serverListModel.getServerInfoModel();
            }
            return new ArrayList<>();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    synchronized public static String[] getServerNameList(List<ServerInfoModel> serverInfoModelList) {
        try {
            if (serverInfoModelList != null) {
                // Names keep list order, so index i of the result matches element i of the input;
                // a null input, or an exception such as a null element, yields null rather than an
                // empty array.
                String[] arr = new String[serverInfoModelList.size()];
                for (int i = 0; i < serverInfoModelList.size(); i++) {
                    arr[i] = serverInfoModelList.get(i).getName();
                }
                return arr;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


}
