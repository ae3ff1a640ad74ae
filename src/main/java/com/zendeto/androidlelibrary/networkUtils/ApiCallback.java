package com.zendeto.androidlelibrary.networkUtils;

import retrofit2.Response;

/** Receives the outcome of one server call made through ApiClient. */
public interface ApiCallback<T> {
    /**
     * A Retrofit Response can carry a non-2xx status; check isSuccessful before reading the body.
     */
    void onResponse(Response<T> response);

    void onError(Throwable throwable);

    void onComplete();
}
