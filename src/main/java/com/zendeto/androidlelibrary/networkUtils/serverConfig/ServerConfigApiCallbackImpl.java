/*
 * Wraps one server-info request. The constructor takes the ApiClient from getInstance and hands it
 * the server URL through create2. getServerInfo builds the call from ServerConfigApiInterface and
 * passes it, with the callback, to addObserver.
 */
package com.zendeto.androidlelibrary.networkUtils.serverConfig;

import com.zendeto.androidlelibrary.model.ServerListModel;
import com.zendeto.androidlelibrary.networkUtils.ApiCallback;
import com.zendeto.androidlelibrary.networkUtils.ApiClient;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Response;

public class ServerConfigApiCallbackImpl {

    public ApiClient apiClient = null;

    public ServerConfigApiCallbackImpl(String serverUrl){

        apiClient = ApiClient.getInstance();
        apiClient.create2(serverUrl);

    }

    public void getServerInfo(ApiCallback callback){

        Observable<Response<ServerListModel>> call = apiClient.createService2(ServerConfigApiInterface.class).getServerInfo();

        // The request runs on the io scheduler and its emissions are delivered on the Android main
        // thread.
        Observable<Response<ServerListModel>> thisCall = call
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());


        apiClient.addObserver(thisCall, callback);
    }

}
