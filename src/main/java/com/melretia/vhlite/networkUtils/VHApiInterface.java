package com.melretia.vhlite.networkUtils;

import com.melretia.vhlite.ui.assetTypeSelection.network.AssetTypeResponse;
import com.melretia.vhlite.ui.assetTypeSelection.network.OutletDetailsResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The app's calls to the company server. The timeouts map travels as the CONNECT_TIMEOUT,
 * READ_TIMEOUT and WRITE_TIMEOUT headers that ApiClient's interceptor reads.
 */
public interface VHApiInterface {
    /**
     * Each call posts its body map to a path relative to the client's base URL. The header map
     * only sets that call's timeouts.
     */
    @POST("controllers/mobilev2/get/outlet")
    Call<OutletDetailsResponse> getOutletDetails(@HeaderMap Map<String, String> timeouts, @Body HashMap<String, Object> body);

    @POST("controllers/mobilev2/get/assetType")
    Call<AssetTypeResponse> getAssetType(@HeaderMap Map<String, String> timeouts, @Body HashMap<String, Object> body);

    @POST("controllers/mobilev2/association/addVHLite")
    Call<BaseResponse> addAssociation(@HeaderMap Map<String, String> timeouts, @Body HashMap<String, Object> body);

    /** A form post to a full URL (VHApiCallbackImpl.post). */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> post(@Url String url, @FieldMap Map<String, Object> fields);

    /** A multipart upload of string parts and one file (VHApiCallbackImpl.upload). */
    @Multipart
    @POST
    Call<ResponseBody> upload(@Url String url, @PartMap Map<String, RequestBody> parts, @Part MultipartBody.Part file);

    @Streaming
    @GET
    Call<ResponseBody> download(@Url String url);
}
