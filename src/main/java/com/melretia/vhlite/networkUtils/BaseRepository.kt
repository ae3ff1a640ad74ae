/*
 * Runs suspend Retrofit calls and wraps each outcome in NetworkResponse, as Success with the body
 * or as Error with a message and status. Known HTTP error codes and thrown exceptions are turned
 * into user-facing strings from app resources or Language. Every response that arrives is logged
 * through logResponse first. Subclasses must assign apiClient before using it, and getTimeouts
 * builds a separate string map of timeout settings.
 */
package com.melretia.vhlite.networkUtils

import android.accounts.NetworkErrorException
import com.bugfender.sdk.MyBugfender
import com.melretia.vhlite.R
import com.melretia.vhlite.melreTiaApp
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.zendeto.androidlelibrary.localization.Language
import com.zendeto.androidlelibrary.networkUtils.ApiClient
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import retrofit2.Response

/**
 * BaseRepository for handling Network Response to return out network result.
 *
 */
abstract class BaseRepository {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var apiClient: ApiClient

    /**
     * Builds a new map on each call, with each value turned into a string such as "120000".
     */
    @Synchronized
    fun getTimeouts(): HashMap<String, String> {
        val connectTimeout = 120000L
        val readTimeout = 120000L
        val writeTimeout = 120000L
        val map = HashMap<String, String>().apply {
            put("CONNECT_TIMEOUT", connectTimeout.toString())
            put("READ_TIMEOUT", readTimeout.toString())
            put("WRITE_TIMEOUT", writeTimeout.toString())
        }
        return map
    }

    /**
     * The method is used for remote call handling
     *
     * @return NetworkResponse
     */
    suspend fun <T : Any> safeApiCall(
        apiName: String, apiCall: suspend () -> Response<T>
    ): NetworkResponse<T> {
        return try {
            val response = apiCall()

            // Logging happens before the success check, so error responses are logged too, with
            // Gson printing "null" for their missing body.
            logResponse(this, "RESPONSE >> $apiName", response) // For logs

            val responseCode = response.raw().code
            // isSuccessful covers codes 200 to 299. A success with a null body makes !! throw
            // NullPointerException, which the catch maps to msgSomethingWentWrong with status -1.
            if (response.raw().isSuccessful) {
                NetworkResponse.Success(response.body()!!)
            } else {
                when (responseCode) {
                    // The server's raw error text is passed on unparsed, or an empty string when
                    // there is no error body.
                    400, 422 -> NetworkResponse.Error(response.errorBody()?.string() ?: "", responseCode)
                    401, 403 -> {
                        val apiErrorMessage =
                            melreTiaApp.getStringRes(R.string.msgSessionTimeout)
                        NetworkResponse.Error(apiErrorMessage, responseCode)
                    }
                    404 -> {
                        val apiErrorMessage =
                            melreTiaApp.getStringRes(R.string.msgNoDataFound)
                        NetworkResponse.Error(apiErrorMessage, responseCode)
                    }
                    500, 503 -> {
                        val apiErrorMessage =
                            melreTiaApp.getStringRes(R.string.msgSomethingWentWrong)
                        NetworkResponse.Error(apiErrorMessage, responseCode)
                    }
                    else -> {
                        // Any other code, such as 502, falls back to the HTTP reason phrase of the
                        // response.
                        val apiErrorMessage = response.raw().message
                        NetworkResponse.Error(apiErrorMessage, responseCode)
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()

            // Branches are tried in order and the first match wins. SSLHandshakeException is a
            // subclass of SSLException, so both branches give the same message.
            val errorMessage = when {
                ex is JsonIOException -> {
                    melreTiaApp.getStringRes(R.string.msgJSONParseFailed)
                }
                ex is SocketTimeoutException -> {
                    melreTiaApp.getStringRes(R.string.msgConnectionTimeoutPleaseTryAgain)
                }
                ex is NetworkErrorException || ex is SocketException -> {
                    Language.getInstance().get("CheckInternet", "No internet connection. Check your network and try again.")
                }
                ex is SSLHandshakeException
                        || ex is SSLException -> {
                    melreTiaApp.getStringRes(R.string.msgSocketException)
                }
                ex is UnknownHostException -> {
                    melreTiaApp.getStringRes(R.string.msgConnectionTimeoutPleaseTryAgain)
                }
                else -> {
                    melreTiaApp.getStringRes(R.string.msgSomethingWentWrong)
                }
            }
            // -1 marks a failure where no HTTP status was received.
            NetworkResponse.Error(errorMessage, -1)
        }
    }

    // For logs
    companion object {
        @JvmStatic
        fun logResponse(repository: BaseRepository, tag: String, response: Response<*>) {
            // A new pretty-printing Gson is built on each call.
            val gsonSub = GsonBuilder().setPrettyPrinting().create()
            val respSub = java.lang.StringBuilder().append("\n")
                .append(gsonSub.toJson(response.body())).toString()
            println("*******************************************************")
            MyBugfender.Log.d("BaseRepository", "$respSub   ")
        }
    }
}
