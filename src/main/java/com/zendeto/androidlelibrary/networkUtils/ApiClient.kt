/*
 * Builds and holds Retrofit instances for a primary and a secondary base URL, and runs RxJava
 * calls with results delivered on the Android main thread. create or create2 must run before
 * createService or createService2, which use !! on the stored Retrofit. Building a Retrofit first
 * makes a blocking probe request to the base URL and pins the certificates the server presents; if
 * that probe fails, an unpinned client is used instead. Every client carries an interceptor that
 * lets single requests override connect, read and write timeouts through headers.
 */
package com.zendeto.androidlelibrary.networkUtils

import android.text.TextUtils

import com.bugfender.sdk.MyBugfender

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.security.NoSuchAlgorithmException
import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.CertificatePinner
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {
    /**
     * Last URL passed to create; null until then, which isBaseUrlEqual treats as matching any URL.
     */
    private var baseUrl: String? = null
    /**
     * Same role as baseUrl, for create2 and secondaryRetrofit.
     */
    private var secondaryBaseUrl: String? = null
    private var retrofit: Retrofit? = null
    private var secondaryRetrofit: Retrofit? = null

    /**
     * Subscribes on the IO scheduler and observes on the main thread, so callback methods run on
     * the UI thread; the Disposable is not kept, so the call cannot be cancelled here, and a null
     * callback drops every event.
     */
    fun <K> addObserver(observable: Observable<Response<K>>, callback: ApiCallback<K>?) {
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Response<K>> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: Response<K>) {
                    callback?.onResponse(t)
                }

                override fun onError(e: Throwable) {
                    callback?.onError(e)
                }

                override fun onComplete() {
                    callback?.onComplete()
                }
            })
    }

    /**
     * Rebuilds only when the URL changes, compared without case; the same URL with an existing
     * Retrofit does nothing. baseUrl is assigned before the build, so if createRetrofitBuilder
     * returns null the !! throws NullPointerException, retrofit stays null, and a later call with
     * the same URL tries again.
     */
    fun create(baseUrl: String) {
        if (isBaseUrlEqual(this.baseUrl, baseUrl)) {
            if (retrofit == null) {
                this.baseUrl = baseUrl
                retrofit = createRetrofitBuilder(baseUrl)!!.build()
            }
        } else {
            retrofit = null
            this.baseUrl = baseUrl
            retrofit = createRetrofitBuilder(baseUrl)!!.build()
        }
    }

    /**
     * Mirror of create for the secondary fields; the two URL and Retrofit pairs never share state.
     */
    fun create2(baseUrl: String) {
        if (isBaseUrlEqual(this.secondaryBaseUrl, baseUrl)) {
            if (secondaryRetrofit == null) {
                this.secondaryBaseUrl = baseUrl
                secondaryRetrofit = createRetrofitBuilder(baseUrl)!!.build()
            }
        } else {
            secondaryRetrofit = null
            this.secondaryBaseUrl = baseUrl
            secondaryRetrofit = createRetrofitBuilder(baseUrl)!!.build()
        }
    }

    /**
     * The file is wrapped as a body of mediaType under form field key; its contents are read only
     * when the request is written.
     */
    fun createFilePart(key: String, mediaType: MediaType, file: File): MultipartBody.Part {
        val requestFile = file.asRequestBody(mediaType)
        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(key, file.name, requestFile)
    }

    /**
     * Throws NullPointerException if create has not yet built retrofit.
     */
    fun <T> createService(service: Class<T>): T {
        return retrofit!!.create(service)
    }

    fun <T> createService2(service: Class<T>): T {
        return secondaryRetrofit!!.create(service)
    }

    /**
     * Typed as multipart/form-data so it can sit beside createFilePart parts in a multipart
     * request.
     */
    fun createStringPart(value: String): RequestBody {
        return value.toRequestBody(MultipartBody.FORM)
    }

    /**
     * A null pinner leaves pinning unset; a non-null one limits connections to the pinned
     * certificates for its hosts.
     */
    fun getClient(certificatePinner: CertificatePinner?): OkHttpClient {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY

        val builder = OkHttpClient.Builder()
        builder.addInterceptor(timeoutInterceptor)

        certificatePinner?.let {
            builder.certificatePinner(it)
        }
        return builder.build()
    }

    /**
     * Produces header pairs that timeoutInterceptor reads back, e.g. (5000, 30000, 30000) gives
     * CONNECT_TIMEOUT=5000 and READ_TIMEOUT=WRITE_TIMEOUT=30000, all in milliseconds.
     */
    @Synchronized
    fun getTimeoutHeader(connectTimeOut: Long, readTimeOut: Long, writeTimeOut: Long): Map<String, String> {
        val timeoutMap = HashMap<String, String>()
        timeoutMap[CONNECT_TIMEOUT] = connectTimeOut.toString()
        timeoutMap[READ_TIMEOUT] = readTimeOut.toString()
        timeoutMap[WRITE_TIMEOUT] = writeTimeOut.toString()
        return timeoutMap
    }

    /**
     * A header value replaces the client's timeout for that call only; an absent or empty header
     * keeps the chain's current value.
     */
    private val timeoutInterceptor: Interceptor = Interceptor { chain ->
        val originalRequest = chain.request()
        val headers = originalRequest.headers
        // Original connectTimeout, readTimeout, writeTimeout values
        var connectTimeout = chain.connectTimeoutMillis()
        var readTimeout = chain.readTimeoutMillis()
        var writeTimeout = chain.writeTimeoutMillis()

        val requestConnectTimeoutString = headers[CONNECT_TIMEOUT]
        val requestReadTimeoutString = headers[READ_TIMEOUT]
        val requestWriteTimeoutString = headers[WRITE_TIMEOUT]
        // Values must parse as Int milliseconds; a non-numeric header throws NumberFormatException
        // inside the call.
        if (!TextUtils.isEmpty(requestConnectTimeoutString)) {
            connectTimeout = requestConnectTimeoutString!!.toInt()
        }
        if (!TextUtils.isEmpty(requestReadTimeoutString)) {
            readTimeout = requestReadTimeoutString!!.toInt()
        }
        if (!TextUtils.isEmpty(requestWriteTimeoutString)) {
            writeTimeout = requestWriteTimeoutString!!.toInt()
        }
        // The timeout headers stay on originalRequest, so they are also sent to the server.
        chain.withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS).withReadTimeout(readTimeout, TimeUnit.MILLISECONDS).withWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS).proceed(originalRequest)
    }

    /**
     * Returns a Retrofit builder with Gson and RxJava2 adapters, preferring a certificate-pinned
     * client and falling back to an unpinned one; null only if both attempts throw.
     */
    fun createRetrofitBuilder(baseUrl: String): Retrofit.Builder? {
        // The probe request carries 10000 ms for all three timeouts, which timeoutInterceptor
        // applies to it.
        val builder = Request.Builder()
            .header(CONNECT_TIMEOUT, (10 * 1000).toLong().toString())
            .header(READ_TIMEOUT, (10 * 1000).toLong().toString())
            .header(WRITE_TIMEOUT, (10 * 1000).toLong().toString())

        var wsBaseUrl = baseUrl
        if (baseUrl.startsWith("ws:", ignoreCase = true)) {
            wsBaseUrl = "http:" + baseUrl.substring(3)
        } else if (baseUrl.startsWith("wss:", ignoreCase = true)) {
            wsBaseUrl = "https:" + baseUrl.substring(4)
        }

        val request = builder
            .url(wsBaseUrl)
            .build()

        try {
            // Runs the probe on the IO scheduler, but blockingGet waits for it, so the calling
            // thread stalls for the network round trip and any failure is rethrown here.
            val pinnedClient = Single.fromCallable {
                createPinnedClient(request)
            }.subscribeOn(Schedulers.io()).blockingGet()
            if (pinnedClient != null) {
                MyBugfender.Log.e("ApiClient", "Secure Connection")
                val retrofitBuilder = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(pinnedClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

                return retrofitBuilder
            }
        } catch (e: Exception) {
            MyBugfender.Log.e("ApiClient", e)
        }

        // Reached after any probe failure, including a plain-http URL whose response has no
        // handshake.
        MyBugfender.Log.e("ApiClient", "UnSecure Connection")
        try {
            val client = getClient(null)
            val retrofitBuilder = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())

            return retrofitBuilder
        } catch (e: Exception) {
            MyBugfender.Log.e("ApiClient", e)
        }

        return null
    }

    /**
     * A null stored URL counts as equal, which sends the first create call down the branch that
     * builds because Retrofit is still null.
     */
    fun isBaseUrlEqual(baseUrl1: String?, baseUrl2: String): Boolean {
        return baseUrl1 == null || baseUrl1.equals(baseUrl2, ignoreCase = true)
    }

    // Pins the certificates presented by the server on a first request
    @Throws(NoSuchAlgorithmException::class)
    fun createPinnedClient(request: Request): OkHttpClient {
        // The probe goes through timeoutInterceptor like any call; execute throws on network
        // failure, which createRetrofitBuilder catches.
        val client = getClient(null)
        val response = client.newCall(request).execute()

        val certificatePinnerBuilder = CertificatePinner.Builder()
        // handshake is null for a plain-http URL, so the !! throws and the caller falls back;
        // otherwise each certificate in the chain becomes a sha256 pin for the request's host.
        for (certificate in response.handshake!!.peerCertificates) {
            certificatePinnerBuilder.add(request.url.host, CertificatePinner.pin(certificate))
        }
        // Closing the body releases the connection; the response content itself is not used.
        response.body?.close()

        // A fresh client with the same timeout interceptor plus these pins.
        return getClient(certificatePinnerBuilder.build())
    }

    companion object {
        @JvmStatic
        fun getInstance(): ApiClient? {
            if (instance == null) {
                synchronized(ApiClient::class.java) {
                    if (instance == null) {
                        instance = ApiClient()
                    }
                }
            }
            return instance
        }

        private var instance: ApiClient? = null

        // HTTP CONNECT TIMEOUT
        const val CONNECT_TIMEOUT: String = "CONNECT_TIMEOUT"

        // HTTP READ TIMEOUT
        const val READ_TIMEOUT: String = "READ_TIMEOUT"

        // HTTP WRITE TIMEOUT
        const val WRITE_TIMEOUT: String = "WRITE_TIMEOUT"
    }
}
