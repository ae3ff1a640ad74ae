/*
 * Sets up and holds the shared state for talking to coolers over Bluetooth. The constructor
 * rejects an empty SDK key or a failed library check. processBottlerSettings turns a checksummed
 * settings file into Settings, and loadIdentifiersFile builds a map of identifier updates from a
 * second checksummed file. Scan results pass through getSCSScannedBluetoothDevice, which reads a
 * bottler id from the device name and flags devices as valid or needing an update; getSCSCooler
 * then builds a cooler for such a device on the main thread. Settings must be loaded, and the
 * factory, time, executor and connection-manager properties assigned, before those scan methods
 * run, since they dereference them with !!.
 */
package com.dravalix.scs.scscommunicationsdk

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import java.io.FileNotFoundException
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.SignatureException
import java.security.cert.CertificateException
import java.util.Collections
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * Provides common utility and operating functions for communication with Coolers.
 *
 *
 * For example, verifies the SDK key and library, parses the settings file, and loads the public
 * key certificate.
 */
@Suppress("TooManyFunctions")
internal abstract class BaseCommunicationImpl(
    context: Context,
    sdkKey: String,
    validatedUtcTimestampMs: Long,
    _includeCoolersWithNoAssetNumber: Boolean,
    support1700: Boolean,
    supportLancer: Boolean,
    supportMonitor: Boolean,
    fileHelper: FileHelper,
    securityUtils: SecurityUtils,
    coolerImplFactory: CoolerImplFactory,
    bluetoothConnectionRetries: Int,
    libraryVerifier: LibraryVerifier
) {

    companion object

    /**
     * These four properties start as null and are dereferenced with !! in the scan and cooler
     * methods, so they must be assigned before those methods are called.
     */
    var scannedBluetoothDeviceFactory: SCSScannedBluetoothDeviceFactory? = null
    var timeUtils: TimeUtils? = null
    var appExecutors: AppExecutors? = null
    var bleConnectionManager: BleConnectionManagerImpl? = null
    /**
     * Set by processBottlerSettings; bottlerList, isBottlerIdEnabled and
     * updateBottlersEnabledStatus all read it with !! and throw if no settings were processed.
     */
    protected var settings: Settings? = null
    internal var callerIsWDTL: Boolean = false
    private var publicKey: PublicKey? = null
    private val sdkKey: String
    private val support1700: Boolean
    private val supportLancer: Boolean
    private val supportMonitor: Boolean
    internal val fileHelper: FileHelper
    private val securityUtils: SecurityUtils
    private val coolerImplFactory: CoolerImplFactory
    private val bluetoothConnectionRetries: Int
    /**
     * Starts as NOT_LOADED and changes only in loadIdentifiersFile; identifier updates are flagged
     * during scans only while it is LOADED.
     */
    private var identifiersFileStatus =
        SCSLoadIdentifiersFileStatus.NOT_LOADED
    /**
     * Passed unchanged into every cooler that getSCSCooler creates.
     */
    internal var mConnectionFilter = ""
    internal var mCoolerRename = ""
    val bottlers: MutableList<SCSBottler> = mutableListOf()
    /**
     * Keyed by the uppercased controllerId from the identifiers file; it is replaced wholesale on
     * each successful load and keeps its old contents when a load fails.
     */
    private var identifiersUpdateMap = HashMap<String?, CoolerIdentifierUpdate>()

    /**
     * Held weakly so this object does not keep the Context alive; each get()!! throws if the
     * Context has already been collected.
     */
    var weakContext: WeakReference<Context>
    var includeCoolersWithNoAssetNumber = false

    val bottlerList: List<SCSBottler>
        get() {
            // Wraps the live settings list in a read-only view, so later changes to settings show
            // through, but callers cannot add or remove entries.
            return Collections.unmodifiableList(settings!!.bottlers())
        }

    init {
        this.sdkKey = sdkKey
        this.support1700 = support1700
        this.supportLancer = supportLancer
        this.supportMonitor = supportMonitor
        this.fileHelper = fileHelper
        this.securityUtils = securityUtils
        this.coolerImplFactory = coolerImplFactory
        this.bluetoothConnectionRetries = bluetoothConnectionRetries
        Thread.currentThread().toString()

        weakContext = WeakReference(context)

        this.includeCoolersWithNoAssetNumber = _includeCoolersWithNoAssetNumber

        // Ensure that we have a valid SDK key
        if (sdkKey != "") {
            Handler(Looper.getMainLooper())
            val assets = this.weakContext.get()!!.assets

            // Ensure that we are using a valid library
            if (!libraryVerifier.verify(assets)) {
                throw SCSError(
                    4,
                    weakContext.get()!!.getString(R.string.scsc_security_error_key)
                )
            }
        } else {
            throw SCSError(
                4,
                weakContext.get()!!.getString(R.string.scsc_sdkkey_error)
            )
        }
    }

    @Throws(SCSException::class)
    fun getPublicKey(): PublicKey? {
        // Loads the key lazily and caches it on success; a failed load leaves the field null, so
        // the next call tries again.
        if (publicKey == null) {
            try {
                publicKey = securityUtils.publicKey
                return publicKey
            } catch (e: IOException) {
                Timber.e(e)
                throw SCSError(
                    2,
                    weakContext.get()!!.getString(R.string.scsc_missing_certificate_error)
                )
            } catch (e: CertificateException) {
                Timber.e(e)

                throw SCSError(
                    3,
                    weakContext.get()!!.getString(R.string.scsc_invalid_certificate_error)
                )
            } catch (e: java.lang.Exception) {
                Timber.e(e)
                throw SCSException(
                    -1,
                    weakContext.get()!!.getString(R.string.scsc_security_error)
                )
            }
        }
        return publicKey
    }

    fun getSCSCooler(
        discoveredBluetoothDevice: SCSScannedBluetoothDevice
    ): SCSCooler? {

        // Build a "Callable" to return the newly created Cooler. This will be executed later
        // on the main thread.
        val callableCooler: Callable<SCSCooler?>
        // A device that needs an identifier update takes precedence over validity and gets its
        // update entry looked up by the hash of its name; a device that is neither flagged nor
        // valid yields null without creating anything.
        if (discoveredBluetoothDevice.identifierUpdateRequired && !identifiersUpdateMap.isEmpty()) {
            callableCooler = Callable {
                coolerImplFactory.create(
                    bleConnectionManager!!,
                    weakContext.get()!!,
                    discoveredBluetoothDevice.bluetoothDevice,
                    discoveredBluetoothDevice.rssi,
                    mCoolerRename,
                    mConnectionFilter,
                    callerIsWDTL,
                    settings!!,
                    timeUtils!!.isTrustedTime,
                    includeCoolersWithNoAssetNumber,
                    support1700,
                    supportLancer,
                    supportMonitor,
                    identifiersUpdateMap[securityUtils.hashString_SHA256(discoveredBluetoothDevice.bluetoothDeviceName)],
                    false,
                    bluetoothConnectionRetries
                )
            }
        } else if (discoveredBluetoothDevice.isValid) {
            callableCooler = Callable {
                coolerImplFactory.create(
                    bleConnectionManager!!,
                    weakContext.get()!!,
                    discoveredBluetoothDevice.bluetoothDevice,
                    discoveredBluetoothDevice.rssi,
                    mCoolerRename,
                    mConnectionFilter,
                    callerIsWDTL,
                    settings!!,
                    timeUtils!!.isTrustedTime,
                    includeCoolersWithNoAssetNumber,
                    support1700,
                    supportLancer,
                    supportMonitor,
                    null,
                    discoveredBluetoothDevice.isValid,
                    bluetoothConnectionRetries
                )
            }
        } else {
            return null
        }
        return try {
            // With no main looper, the callable is bypassed and the cooler is built directly on
            // this thread with trusted time and validity forced to true and no identifier update.
            return if (Looper.getMainLooper() == null) {
                coolerImplFactory.create(
                    bleConnectionManager!!,
                    weakContext.get()!!,
                    discoveredBluetoothDevice.bluetoothDevice,
                    discoveredBluetoothDevice.rssi,
                    mCoolerRename,
                    mConnectionFilter,
                    callerIsWDTL,
                    settings!!,
                    true,
                    includeCoolersWithNoAssetNumber,
                    support1700,
                    supportLancer,
                    supportMonitor,
                    null,
                    true,
                    bluetoothConnectionRetries
                )
            } else if (Looper.getMainLooper().thread == Thread.currentThread()) {
                // Main looper exists and we are on the main thread, so execute it now on the current
                //      thread.
                callableCooler.call()
            } else {
                // Execute "callableCooler" on the main thread. The caller's thread waits
                //      synchronously until it is done and then receives the result as if it had
                //      called "callableCooler.call()" or constructed the cooler object directly.
                val futureTask = FutureTask(callableCooler)
                // futureTask.get() blocks this thread until the main thread has run the callable;
                // any exception thrown there, or while waiting, is logged below and turns into a
                // null result.
                appExecutors!!.mainThread().execute(futureTask)
                futureTask.get()
            }
        } catch (e: Exception) {
            Timber.e(e)
            null
        }
    }

    @Throws(NoSuchAlgorithmException::class)
    fun getSCSScannedBluetoothDevice(
        bluetoothDevice: BluetoothDevice,
        bluetoothDeviceName: String?,
        rssi: Int,
        scannedTime: Long
    ): SCSScannedBluetoothDevice? {
        // Prefers the name reported by the BluetoothDevice and falls back to the name passed in
        // only when the device reports none.
        var bluetoothDeviceName = bluetoothDeviceName
        var bottlerId = 0
        var isBottlerIdValid = false
        var isIdentifierUpdateRequired = false

        bluetoothDeviceName =
            if (bluetoothDevice.name != null) bluetoothDevice.name else bluetoothDeviceName
        // Only devices stronger than -90 dBm with a 19-character name are examined; for example, a
        // device at -95 keeps bottlerId 0 and both flags false, but is still returned.
        if (rssi > -90 && bluetoothDeviceName != null && bluetoothDeviceName.length == 19) {
            bottlerId = try {
                // Takes the three characters at positions 13 to 15 as the bottler id, so a name
                // with "042" there gives 42, and non-digits give -1, which matches no bottler.
                bluetoothDeviceName.substring(13, 16).toInt()
            } catch (e: NumberFormatException) {
                -1
            }

            // A lookup only hits if hashString_SHA256 returns the same letter case as the
            // uppercased keys stored by parseIdentifiersUpdate.
            isIdentifierUpdateRequired =
                identifiersFileStatus == SCSLoadIdentifiersFileStatus.LOADED && identifiersUpdateMap[securityUtils.hashString_SHA256(
                    bluetoothDeviceName
                )] != null
            // A device flagged for an identifier update is never also marked valid, which makes
            // getSCSCooler choose exactly one of its two creation paths.
            isBottlerIdValid = !isIdentifierUpdateRequired && isBottlerIdEnabled(bottlerId)
        }
        return scannedBluetoothDeviceFactory!!.create(
            bluetoothDevice,
            bluetoothDeviceName,
            rssi,
            scannedTime,
            isBottlerIdValid,
            bottlerId,
            isIdentifierUpdateRequired
        )
    }

    /**
     * Yields "SCSCommunicationSDK v3.2.2", with the build type appended for non-release builds,
     * for example "SCSCommunicationSDK v3.2.2 debug".
     */
    val scsVersionInfo: String
        get() {
            var version = String.format(
                "%s v%s", "SCSCommunicationSDK",
                "3.2.2"
            )
            if (BuildConfig.BUILD_TYPE != "release")
                version = "$version ${BuildConfig.BUILD_TYPE}"
            return version
        }

    open fun loadIdentifiersFile(folderName: String): SCSLoadIdentifiersFileStatus {
        try {
            SystemClock.currentThreadTimeMillis()
            // The file name is appended directly to folderName, so the folder must end with a
            // separator: "ids/" gives "ids/identifier_update.json".
            val fileName = folderName + "identifier_update.json"
            val fileContent =
                fileHelper.getFileContents(weakContext.get()!!, fileName, false)
            // The file is checked against the checksum of the SDK key, not the raw key. A checksum
            // mismatch inside the file yields an empty map, yet the status still becomes LOADED.
            identifiersUpdateMap =
                parseIdentifiersUpdate(fileContent, securityUtils.calculateCheckSum(sdkKey))
            SystemClock.currentThreadTimeMillis()
            identifiersFileStatus = SCSLoadIdentifiersFileStatus.LOADED
        } catch (e: FileNotFoundException) {
            identifiersFileStatus = SCSLoadIdentifiersFileStatus.NOT_FOUND
        } catch (e: SCSError) {
            // Code 7 means the file failed the key check or was malformed JSON and maps to
            // INVALID; code 6 and every other SCSError code map to NOT_FOUND.
            identifiersFileStatus = when (e.errorCode) {
                6 -> {
                    SCSLoadIdentifiersFileStatus.NOT_FOUND
                }
                7 -> {
                    SCSLoadIdentifiersFileStatus.INVALID
                }
                else -> {
                    SCSLoadIdentifiersFileStatus.NOT_FOUND
                }
            }
        } catch (e: SCSException) {
            identifiersFileStatus = SCSLoadIdentifiersFileStatus.INVALID
        } catch (e: Throwable) {
            // Any other failure keeps the previous status
        }
        return identifiersFileStatus
    }

    @Throws(SCSException::class)
    fun processBottlerSettings(fileContents: String, sdkKey: String) {
        try {
            var fileContents = fileContents
            // Line breaks and tabs are stripped before parsing so the checksum is computed over
            // the same compact text however the file was formatted.
            fileContents = fileContents.replace("(\\r\\n|\\n|\\r|\\t)".toRegex(), "")
            val jsonObject = JSONObject(fileContents)
            val checksum = jsonObject.getString("checksum")
            val encryptedSDKKey = jsonObject.getString("encryptedSDKKey")
            // The bottlers section is Base64 encoded
            val bytes = Base64.decode(jsonObject.getString("bottlers"), Base64.DEFAULT)
            val bottlersNik = String(bytes, Charsets.UTF_8)
            // The checksum covers the encrypted key followed by the decoded bottlers text. Because
            // the array is parsed before verification, a malformed bottlers section fails as an
            // invalid settings file even when the checksum would also fail.
            val contentsChecksum = securityUtils.calculateCheckSum(encryptedSDKKey + bottlersNik)
            val bottlerJSONArray = JSONArray(bottlersNik)
            if (securityUtils.verify(checksum, contentsChecksum)) {
                // verify that the SDK key is correct
                // throw SCSError if incorrect
                if (!securityUtils.verify(encryptedSDKKey, sdkKey)) {
                    throw SCSError(
                        1,
                        weakContext.get()!!.getString(R.string.scsc_invalid_settings_file_error)
                    )
                }
                val bottlerList: MutableList<Bottler> = mutableListOf()
                // An empty bottler array is rejected with code 15 before any settings are built.
                if (bottlerJSONArray.length() == 0) {
                    throw SCSException(
                        15,
                        weakContext.get()!!.getString(R.string.scsc_no_bottler_id_found_error)
                    )
                }
                for (j in 0 until bottlerJSONArray.length()) {
                    val bottlerJSONArrayObject = bottlerJSONArray.getJSONObject(j)
                    val bottlerId = bottlerJSONArrayObject.getInt("bottlerId")
                    val bottlerName = bottlerJSONArrayObject.getString("bottlerName")
                    val peripheralList: MutableList<String> = mutableListOf()
                    // The peripherals, commands and parameters arrays are required: a missing one
                    // throws a JSONException, which is reported as an invalid settings file.
                    val peripherals = bottlerJSONArrayObject.getJSONArray("peripherals")
                    for (k in 0 until peripherals.length()) {
                        peripheralList.add(peripherals.getString(k))
                    }
                    val commandList: MutableList<String> = mutableListOf()
                    val commands = bottlerJSONArrayObject.getJSONArray("commands")
                    for (k in 0 until commands.length()) {
                        commandList.add(commands.getString(k))
                    }
                    val parameterList: MutableList<BottlerParameter> = mutableListOf()
                    val parametersArray = bottlerJSONArrayObject.getJSONArray("parameters")
                    for (k in 0 until parametersArray.length()) {
                        val parametersJSONArrayObject = parametersArray.getJSONObject(k)
                        val parameterId = parametersJSONArrayObject.getString("parameterId")
                        // The limits and permission are optional; a missing limit becomes NaN and
                        // a missing permission becomes false.
                        val minValue = parametersJSONArrayObject.optDouble("minValue")
                        val maxValue = parametersJSONArrayObject.optDouble("maxValue")
                        val canUpdate = parametersJSONArrayObject.optBoolean("permission")
                        parameterList.add(
                            BottlerParameterImpl(
                                parameterId,
                                minValue,
                                maxValue,
                                canUpdate
                            )
                        )
                    }
                    bottlerList.add(
                        BottlerImpl(
                            bottlerId,
                            bottlerName,
                            peripheralList,
                            parameterList,
                            commandList
                        )
                    )
                    // Settings are rebuilt after each bottler is added, so after the loop they
                    // hold every bottler. If a later entry fails to parse, settings keep the
                    // bottlers parsed before it.
                    settings = SettingsFactory.create(bottlerList)
                    if (settings != null && settings!!.bottlerCount() == 0) {
                        throw SCSException(
                            15,
                            weakContext.get()!!.getString(R.string.scsc_no_bottler_id_found_error)
                        )
                    }
                }
            } else {
                throw SCSError(
                    1,
                    weakContext.get()!!.getString(R.string.scsc_invalid_settings_file_error)
                )
            }
        } catch (ignored: NoSuchAlgorithmException) {
            Timber.e(ignored)
        } catch (ignored: UnsupportedEncodingException) {
            Timber.e(ignored)
        } catch (ignored: SignatureException) {
            Timber.e(ignored)
        } catch (e: JSONException) {
            Timber.e(e)
            throw SCSError(
                1,
                weakContext.get()!!.getString(R.string.scsc_invalid_settings_file_error)
            )
        } catch (e: InvalidKeyException) {
            Timber.e(e)
            throw SCSError(
                3,
                weakContext.get()!!.getString(R.string.scsc_invalid_certificate_error)
            )
        } catch (ignored: CertificateException) {
            Timber.e(ignored)
        } catch (ignored: IOException) {
            Timber.e(ignored)
        }
    }

    @Throws(SCSException::class)
    fun updateBottlersEnabledStatus(bottlers: List<SCSBottler>) {
        // Proceeds only if at least one entry is enabled; an empty list or an all-disabled list
        // throws code 16 and leaves settings unchanged.
        for (bottler in bottlers) {
            if (bottler.bottlerEnabled) {
                // Copies each entry's enabled flag, true or false, onto the settings bottler with
                // the same id. For example, [A enabled, B disabled] enables A and disables B; ids
                // not in settings are ignored.
                for (bottler2 in bottlers
                ) {
                    for (bottler in settings!!.bottlers()) {
                        if (bottler2.bottlerId == bottler.bottlerId) {
                            // update enabled status
                            bottler.bottlerEnabled = bottler2.bottlerEnabled
                            break
                        }
                    }
                }
                return
            }
        }

        // Will be here if none of the bottlers were enabled
        throw SCSException(
            16,
            weakContext.get()!!.getString(R.string.scsc_no_bottlers_enabled_error)
        )
    }

    /**
     * Unknown ids, including the -1 produced for non-numeric names, count as disabled.
     */
    private fun isBottlerIdEnabled(bottlerId: Int): Boolean {
        for (bottler in settings!!.bottlers()) {
            if (bottler.bottlerId == bottlerId) {
                return bottler.bottlerEnabled
            }
        }
        return false
    }

    private fun parseIdentifiersUpdate(
        fileContent: String,
        sdkKey: String
    ): HashMap<String?, CoolerIdentifierUpdate> {
        val map = HashMap<String?, CoolerIdentifierUpdate>()
        try {
            val contents = fileContent.replace("(\\r\\n|\\n|\\r|\\t)".toRegex(), "")

            val jsonObject = JSONObject(contents)
            val checksum = jsonObject.getString("checksum")
            val encryptedSDKKey = jsonObject.getString("encryptedSDKKey")
            // Unlike the settings file, the coolers section is read as plain text and is not
            // Base64 decoded.
            val coolers = jsonObject.getString("coolers")

            val contentsChecksum = securityUtils.calculateCheckSum(encryptedSDKKey + coolers)
            val jsonArray = JSONArray(coolers)

            // verify that the data file was created by TCS and no changes have occurred
            if (securityUtils.verify(checksum, contentsChecksum)) {
                //verify that the SDK key is correct
                if (securityUtils.verify(encryptedSDKKey, sdkKey)) {
                    for (i in 0 until jsonArray.length()) {
                        val jsonArrayObject = jsonArray.getJSONObject(i)
                        // Keys are uppercased, and a repeated controllerId replaces the earlier
                        // entry, so the last one in the file wins.
                        val bluetoothBeaconIdHash = jsonArrayObject.getString("controllerId").uppercase(Locale.getDefault())
                        val currentUpdate = map.put(
                            bluetoothBeaconIdHash,
                            CoolerIdentifierUpdate(
                                jsonArrayObject.getInt("oemId"),
                                jsonArrayObject.getInt("bottlerId"),
                                jsonArrayObject.getInt("brandId"),
                                jsonArrayObject.getString("controllerId").uppercase(Locale.getDefault()),
                                jsonArrayObject.optString("oemSerial"),
                                jsonArrayObject.getString("beaconUuid"),
                                jsonArrayObject.getString("coolerId"),
                                385,
                                385
                            )
                        )
                    }
                } else {
                    weakContext.get()!!.getString(R.string.scsc_invalid_identifiers_update_file_error)
                    throw SCSError(
                        7,
                        weakContext.get()!!.getString(R.string.scsc_invalid_identifiers_update_file_error)
                    )
                }
            } else {
                // return empty map if the checksum is not valid
                // returning a non-null map prevents throwing any null pointer exceptions
                weakContext.get()!!.getString(R.string.scsc_invalid_identifiers_update_file_error)
                return map
            }
        } catch (e: NoSuchAlgorithmException) {
            // Algorithm, encoding, signature and certificate failures map to code 4, a key failure
            // to 3, malformed JSON to 7 and I/O failure to 6; loadIdentifiersFile turns these
            // codes into a load status.
            Timber.e(e)
            throw SCSError(
                4,
                weakContext.get()!!.getString(R.string.scsc_security_error)
            )
        } catch (e: UnsupportedEncodingException) {
            Timber.e(e)
            throw SCSError(
                4,
                weakContext.get()!!.getString(R.string.scsc_security_error)
            )
        } catch (e: SignatureException) {
            Timber.e(e)
            throw SCSError(
                4,
                weakContext.get()!!.getString(R.string.scsc_security_error)
            )
        } catch (e: JSONException) {
            Timber.e(e)
            throw SCSError(
                7,
                weakContext.get()!!.getString(R.string.scsc_invalid_identifiers_update_file_error)
            )
        } catch (e: InvalidKeyException) {
            Timber.e(e)
            throw SCSError(
                3,
                weakContext.get()!!.getString(R.string.scsc_invalid_certificate_error)
            )
        } catch (e: CertificateException) {
            Timber.e(e)
            throw SCSError(
                4,
                weakContext.get()!!.getString(R.string.scsc_security_error)
            )
        } catch (e: IOException) {
            Timber.e(e)
            throw SCSError(
                6,
                weakContext.get()!!.getString(R.string.scsc_missing_identifiers_update_file_error)
            )
        }
        return map
    }
}
