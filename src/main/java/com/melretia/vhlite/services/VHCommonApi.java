/*
 * Both public methods lead into the private upload, which checks the file, adds the shared parts,
 * sends one multipart request through VHApiCallbackImpl and returns its HttpModel. Any exception,
 * local or from the request, is logged and returned inside an HttpModel instead of being thrown.
 */
package com.melretia.vhlite.services;

import android.content.Context;

import com.bugfender.sdk.MyBugfender;
import com.melretia.vhlite.networkUtils.VHApiCallbackImpl;
import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.model.HttpModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Uploads a device's JSON file (data or ping) with its parts: bdToken, smartDeviceCode (serial, or
 * MAC for Sellavia/Brivotec), gwMAC, isEncrypted (0/1), the file part "file" and the caller's
 * parts. A local failure (no file, no token...) answers status -1 without a request.
 */
public class VHCommonApi {

    private static final String TAG = "VHCommonApi";

    public HttpModel getUploadThirdPartyDeviceDataResponse(String apiName, Context context, String smartDeviceCode, VHApiCallbackImpl apiCallback, String gwMac, String filePath, Map<String, RequestBody> parts, int isEncrypted) {
        // The parts are put into this copy, so the caller's map stays unchanged; a caller part
        // with the same key as one added here is overwritten.
        Map<String, RequestBody> allParts = new HashMap<>(parts);
        // String.valueOf turns a null gateway MAC into the text "null" instead of failing.
        allParts.put("gwMAC", apiCallback.createStringPart(String.valueOf(gwMac)));
        return upload(apiName, context, "controllers/mobileV2/smartDevice/uploadData", smartDeviceCode, apiCallback, filePath, allParts, isEncrypted);
    }

    /** The Dordelix upload: no gateway MAC and no extra parts. */
    public HttpModel getUploadThirdPartyDeviceDataResponseNewUpdatedAPI(String apiName, Context context, String smartDeviceCode, VHApiCallbackImpl apiCallback, String filePath, int isEncrypted) {
        return upload(apiName, context, "controllers/mobileV2/smartDevice/uploadDordelixData", smartDeviceCode, apiCallback, filePath, new HashMap<>(), isEncrypted);
    }

    private HttpModel upload(String apiName, Context context, String path, String smartDeviceCode, VHApiCallbackImpl apiCallback, String filePath, Map<String, RequestBody> parts, int isEncrypted) {
        try {
            // A null path becomes the name "null", which the isFile check below then rejects
            // unless such a file exists.
            File file = new File(String.valueOf(filePath));
            if (!file.isFile()) {
                throw new FileNotFoundException(filePath);
            }
            // The token is read from preferences on every upload, so a new login's token is used
            // by the next call.
            parts.put("bdToken", apiCallback.createStringPart(DPreferences.getBdToken(context)));
            parts.put("smartDeviceCode", apiCallback.createStringPart(smartDeviceCode));
            parts.put("isEncrypted", apiCallback.createStringPart(String.valueOf(isEncrypted)));
            MyBugfender.Log.d(TAG, apiName + " >> " + smartDeviceCode + " >> " + file.getName());
            // Only isEncrypted equal to 1 sends the file as an octet stream; 0, or any other value
            // such as 2, sends it as JSON.
            return apiCallback.upload(path, parts, apiCallback.createFilePart("file", MediaType.get(isEncrypted == 1 ? Config.MEDIA_TYPE.OCTET_STREAM : Config.MEDIA_TYPE.APPLICATION_JSON), file));
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, apiName, e);
            HttpModel httpModel = new HttpModel();
            httpModel.setException(e);
            return httpModel;
        }
    }
}
