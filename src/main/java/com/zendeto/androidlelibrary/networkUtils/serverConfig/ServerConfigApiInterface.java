/*
 * Declares a single Retrofit POST with no body to a fixed relative path, giving the whole Response
 * with its ServerListModel body as an Observable.
 */
package com.zendeto.androidlelibrary.networkUtils.serverConfig;

import com.zendeto.androidlelibrary.model.ServerListModel;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.POST;

public interface ServerConfigApiInterface {
    @POST("controllers/mobileV2/info/vhLiteServer")
    Observable<Response<ServerListModel>> getServerInfo();
}
