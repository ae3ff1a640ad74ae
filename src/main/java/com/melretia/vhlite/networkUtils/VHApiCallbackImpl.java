package com.melretia.vhlite.networkUtils;

import android.content.Context;

import com.bugfender.sdk.MyBugfender;
import com.melretia.vhlite.manager.ProgressStatus;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.networkUtils.ApiCallbackImpl;
import com.zendeto.androidlelibrary.networkUtils.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * The app's blocking calls to the company server at one base URL: each answers an HttpModel
 * (status 0 and the exception when no answer came) passed through Utils.getHttpModel, which marks
 * a 401 as "login required". Call it off the main thread.
 */
public class VHApiCallbackImpl extends ApiCallbackImpl {

    private static final String TAG = "VHApiCallbackImpl";

    private final String baseUrl;
    private final Context context;

    /**
     * Passes a null context on to ApiCallbackImpl and Utils.getHttpModel.
     */
    public VHApiCallbackImpl(String baseUrl) {
        this(baseUrl, null);
    }

    public VHApiCallbackImpl(String baseUrl, Context context) {
        super(baseUrl, context);
        this.baseUrl = baseUrl;
        this.context = context;
    }

    /** Fields: bdId, password, gwMAC, gwRegFlag, UseClientTokenLimit, limit, AppInfo. */
    public HttpModel callLogin(String baseUrl, Map<String, ?> params) {
        // baseUrl must end with a slash, because paths are appended with no separator.
        return post(baseUrl + "controllers/mobileV2/bd/login", params);
    }

    /** Fields: authToken, appIdentifier, applicationVersion; the body reads as VersionCheckModel. */
    public HttpModel fetchVersionCheck(String baseUrl, Map<String, ?> params) {
        return post(baseUrl + "controllers/mobileV2/info/versionCheck", params);
    }

    /** Fields: bdToken, lastSentOnDateTime; the body holds success, upgrade and fileUrl. */
    public HttpModel fetchIdentifierFile(String baseUrl, Map<String, ?> params) {
        return post(baseUrl + "controllers/mobileV2/info/identifierFile", params);
    }

    /**
     * Fields: bdToken; the body holds success, WhiteListDevices (SmartDeviceId, SmartDeviceTypeId,
     * SerialNumber, MacAddress, AccessToken, DefaultPassword) and EncryptionKeys (deviceValue,
     * nameSpaceValue) of the user's client.
     */
    public HttpModel fetchWhiteList(String baseUrl, Map<String, ?> params) {
        return post(baseUrl + "controllers/mobileV2/smartDevice/whiteList", params);
    }

    /** Fields: bdToken, nonCommissionDeviceSerial, commissionDeviceSerial, bottlerCode, changedOn, isSuccess. */
    public HttpModel callSmartDeviceCommissionStatus(String baseUrl, Map<String, ?> params) {
        return post(baseUrl + "controllers/mobileV2/smartDevice/commissionStatus", params);
    }

    /** Posts the fields form-encoded to a full URL. */
    public HttpModel post(String url, Map<String, ?> params) {
        HttpModel httpModel = new HttpModel();
        try {
            // Copied into a HashMap because the service takes a map of objects, not Map<String,
            // ?>.
            execute(service().post(url, new HashMap<>(params)), httpModel);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            // Status 0 marks that no answer came; the exception travels with it.
            httpModel.setStatusCode(0);
            httpModel.setException(e);
        }
        // Every path, including exceptions, goes through Utils.getHttpModel.
        return Utils.getHttpModel(context, httpModel);
    }

    /** Posts the string parts and the file part multipart to a path under the base URL. */
    public HttpModel upload(String path, Map<String, RequestBody> parts, MultipartBody.Part file) {
        HttpModel httpModel = new HttpModel();
        try {
            execute(service().upload(baseUrl + path, parts, file), httpModel);
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            httpModel.setStatusCode(0);
            httpModel.setException(e);
        }
        return Utils.getHttpModel(context, httpModel);
    }

    /** Saves the file at url to filePath (creating its folder); true when the whole file came. */
    public boolean downloadFileFromUrl(String url, String filePath, ProgressStatus progressStatus) {
        try {
            Response<ResponseBody> response = service().download(url).execute();
            // Error statuses and empty bodies return false without creating a file.
            if (!response.isSuccessful() || response.body() == null) {
                return false;
            }
            File file = new File(filePath);
            file.getParentFile().mkdirs();
            // -1 when the server sends no length; then no progress is reported.
            long total = response.body().contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (progressStatus != null && total > 0) {
                        // In long arithmetic, so large files cannot overflow: 4096 of 8192 bytes
                        // gives "Downloading 50%".
                        progressStatus.onProgress("Downloading " + (done * 100 / total) + "%");
                    }
                }
            }
            return true;
        } catch (Exception e) {
            MyBugfender.Log.e(TAG, e);
            return false;
        }
    }

    /**
     * A service from the shared ApiClient on every call.
     */
    private static VHApiInterface service() {
        return ApiClient.getInstance().createService(VHApiInterface.class);
    }

    private static void execute(Call<ResponseBody> call, HttpModel httpModel) throws Exception {
        Response<ResponseBody> response = call.execute();
        httpModel.setStatusCode(response.code());
        // Error bodies are read too, so a failed call's text still reaches the HttpModel.
        // try-with-resources closes the body.
        try (ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody()) {
            // string() reads the whole body into memory.
            httpModel.setResponse(body == null ? null : body.string());
        }
    }
}
