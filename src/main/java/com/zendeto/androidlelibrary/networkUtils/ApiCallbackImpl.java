/*
 * Thin wrapper that takes the ApiClient from getInstance(), configures it with a base URL at
 * construction, and then delegates multipart part-building to it.
 */
package com.zendeto.androidlelibrary.networkUtils;

import android.content.Context;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ApiCallbackImpl {

    private ApiClient apiClient = null;

    public ApiCallbackImpl(String baseUrl, Context context) {
        this.apiClient = ApiClient.getInstance();
        // create(baseUrl) runs here, before any part-building call, so every later call on this
        // wrapper goes through a client that has already been given its base URL.
        this.apiClient.create(baseUrl);
    }

    public RequestBody createStringPart(String value){
        return apiClient.createStringPart(value);
    }

    public MultipartBody.Part createFilePart(String partName,MediaType mediaType, File file){
        return apiClient.createFilePart(partName,mediaType,file);
    }


}
