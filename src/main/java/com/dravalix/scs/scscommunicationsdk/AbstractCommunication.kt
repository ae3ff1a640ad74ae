/*
 * Sets up a Bluetooth cooler communication layer. The constructor checks the SDK key and the
 * library assets. loadSettingsFile fills bottlers from a signed settings file, and
 * getIdentifiersFileStatus fills identifiersByController from a signed identifiers file and
 * records loadStatus. createAuthorisation then filters scan results by signal strength and name,
 * using that map (only while loadStatus is LOADED) and the bottlers list, and connectCooler turns
 * a scanned device into a cooler through ScanResultCallable or coolerFactory. Both signed files
 * are checked the same way: a hash of the encrypted key plus the payload must match the checksum,
 * and the encrypted key must match an expected key.
 */
package com.dravalix.scs.scscommunicationsdk

import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Base64
import timber.log.Timber
import java.io.FileNotFoundException
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SignatureException
import java.security.cert.CertificateException
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.ble.ScanResultCallable

/**
 * SCS Communication Interface
 */
internal abstract class AbstractCommunication(
    context: Context,
    sdkKey: String,
    logEnabled: Boolean,
    secureMode: Boolean,
    debugMode: Boolean,
    fileHelper: FileUtils2,
    securityUtils: AssetReader,
    coolerImplFactory: CoolerFactory,
    oemID: Int,
    scanFiltered: Boolean,
    autoConnect: Boolean,
    libraryVerifier: LibraryVerifierImpl
) {
    /** Bottlers with their configured peripherals, commands and parameters. */
    @JvmField
    var bottlers: ItemListHolder? = null
    /** SDK key used to validate the settings and identifiers files. */
    @JvmField
    val sdkKey: String
    /** Boolean value used to determine if logging is enabled. */
    @JvmField
    val logEnabled: Boolean
    /** Boolean value used to determine if secure actions are used. */
    @JvmField
    val secureMode: Boolean
    /** Boolean value used to determine if debug protocol actions are enabled. */
    @JvmField
    val debugMode: Boolean

    /**
     * Passed to coolerFactory.create as autoReconnect when connectCooler builds a cooler without a
     * main looper.
     */
    @JvmField
    val scanFiltered: Boolean
    /**
     * Passed to coolerFactory.create as firmware_update_available on that same path.
     */
    @JvmField
    val autoConnect: Boolean

    /**
     * Hashes and verifies the checksums and keys of both signed files, and maps scanned names to
     * identifier keys in createAuthorisation.
     */
    @JvmField
    val securityUtils: AssetReader
    /**
     * Builds coolers directly in connectCooler when no main looper exists.
     */
    @JvmField
    val coolerFactory: CoolerFactory
    /**
     * Passed to coolerFactory.create as state.
     */
    @JvmField
    val oemId: Int
    /**
     * Starts as NOT_LOADED and changes only in getIdentifiersFileStatus; createAuthorisation
     * consults identifiersByController only while it is LOADED.
     */
    private var loadStatus: SCSLoadIdentifiersFileStatus

    /**
     * Only null-checked in this class: createAuthorisation returns null for every device while
     * this is null.
     */
    var identifiersLoader: ReadOptions? = null

    /**
     * Prefix passed to every created cooler.
     */
    @JvmField
    val coolerPrefix: String
    /**
     * Suffix passed to every created cooler.
     */
    @JvmField
    val coolerSuffix: String

    /**
     * A mapping of upper-cased controller IDs to SCS Identifiers details.
     */
    @JvmField
    var identifiersByController : HashMap<String, CoolerIdentifierUpdate>

    /**
     * Held weakly so this object does not keep the context alive; each use copes with a cleared
     * reference, falling back to empty messages or a null result.
     */
    @JvmField
    val contextRef: WeakReference<Context>

    @JvmField
    var autoTimeChecker: AutoTimeChecker? = null

    /**
     * Its main-thread handler receives the cooler task when connectCooler runs off the main
     * thread.
     */
    protected var appExecutors: AppExecutors? = null

    /**
     * Required by connectCooler; while it is null, no cooler is created.
     */
    @JvmField
    var connectionQueue: ConnectionQueue? = null

    init {
        Timber.d("SCSCommunicationImpl %s", Thread.currentThread().toString())
        // Check the SDK key

        if (sdkKey == "") {
            // An empty key fails construction with code 4 before any field below is assigned.
            throw SCSError(4, context.getString(R.string.scsc_sdkkey_error).orEmpty())
        }

        loadStatus = SCSLoadIdentifiersFileStatus.NOT_LOADED

        coolerPrefix = ""
        coolerSuffix = ""
        identifiersByController = HashMap()

        contextRef = WeakReference(context)
        Handler(Looper.getMainLooper())
        val context = contextRef.get()
        context?.apply {

            // The library check reads the context's assets; a failed check throws code 4 and
            // construction fails.
            if (!libraryVerifier.verify(context.assets)) {
                throw SCSError(
                    4,
                    getString(R.string.scsc_security_error_key).orEmpty()
                )
            }

        }
        this.sdkKey = sdkKey
        this.logEnabled = logEnabled
        this.secureMode = secureMode
        this.debugMode = debugMode
        this.securityUtils = securityUtils
        this.coolerFactory = coolerImplFactory
        this.oemId = oemID
        this.scanFiltered = scanFiltered
        this.autoConnect = autoConnect
    }

    /**
     * Creates an SCSCooler instance for the given scanned device.
     * @return An SCSCooler instance if created, null otherwise
     */
    fun connectCooler(device: SCSScannedBluetoothDevice): SCSCooler? {
        // Copies the mutable properties into locals so the null checks below smart-cast and stay
        // valid for the rest of the call.
        val adapter = connectionQueue
        val context = contextRef.get()
        val bottlers = this.bottlers

        var futureCallable: Callable<SCSCooler?>

        // A device needing an identifier update takes mode 0, but only once
        // identifiersByController has entries; otherwise a valid device takes mode 1. Both
        // branches also need a queue, a live context and loaded bottlers, so calling this before
        // loadSettingsFile returns null.
        if (device.isIdentifierUpdateRequired && identifiersByController.isNotEmpty() && null != adapter && null != context && null != bottlers) {
            futureCallable = ScanResultCallable(
                this,
                adapter,
                context,
                device,
                bottlers,
                0
            )
        } else if (device.isValid() && null != adapter && null != context && null != bottlers) {
            futureCallable = ScanResultCallable(
                this,
                adapter,
                context,
                device,
                bottlers,
                1
            )
        } else {
            // Cannot create cooler at this point.
            return null
        }

        // If creating this on the UI thread, Run it immediately since we're not allowed to wait on a future.
        // If creating this on any other thread, it's needed on the UI thread.
        var cooler: SCSCooler? = null
        try {
            if (Looper.getMainLooper() != null) {

                // On the main thread the task runs inline, because blocking there on a future that
                // the main thread itself must run would never finish. From any other thread the
                // task is posted to the main handler, and this thread waits in get() until it
                // completes.
                cooler = if (Looper.getMainLooper().thread === Thread.currentThread()) {
                    futureCallable.call()
                } else {
                    val futureTask = FutureTask(futureCallable)
                    appExecutors?.mainThreadExecutor?.handler?.post(futureTask)

                    // This will wait for the task to finish before continuing.
                    futureTask.get()
                }

            } else {
                // Without a main looper the cooler is built here on the calling thread. The cast
                // to SCSCommunicationImpl throws ClassCastException for any other subclass, and
                // that exception is caught below like the rest.
                with(device) {
                    cooler = coolerFactory.create(
                        adapter,
                        context,
                        bluetoothDevice,
                        rssi,
                        coolerSuffix,
                        coolerPrefix,
                        bottlers,
                        true,
                        (this@AbstractCommunication as SCSCommunicationImpl).testMode,
                        logEnabled,
                        secureMode,
                        debugMode,
                        null,
                        acceptAllRequests = true,
                        state = oemId,
                        deviceName = bluetoothDeviceName,
                        autoReconnect = scanFiltered,
                        firmware_update_available = autoConnect
                    )
                }
            }

        } catch (ex: Exception) {

            // Log and ignore these exceptions.
            Timber.e(ex)

        }

        // Null when the task or the factory threw, because the exception is only logged.
        return cooler
    }

    /**
     * Removes line breaks and tabs (spaces are kept) before parsing. The hash of encryptedSDKKey
     * joined to the decoded bottlers JSON must verify against checksum, and encryptedSDKKey must
     * verify against the given sdkKey; either mismatch throws code 1. Each bottler entry then
     * becomes a BottlerImpl stored in bottlers.
     */
    @Throws(SCSException::class)
    fun loadSettingsFile(fileContents: String, sdkKey : String?) {
        // Parse the file into the necessary components.
        try {
            // Remove all whitespace from the file.
            val pattern = Regex("(\\r\\n|\\n|\\r|\\t)")
            val trimmedFile = fileContents.replace(pattern, "")

            val settingsFile = JSONObject(trimmedFile)
            val checksum = settingsFile.getString("checksum")
            val encryptedKey = settingsFile.getString("encryptedSDKKey")
            val bottlersEncoded = settingsFile.getString("bottlers")
            // The bottlers field holds Base64 of the JSON array text; the decoded text, not the
            // encoded one, goes into the checksum.
            val bottlersJson = Base64.decode(bottlersEncoded, Base64.DEFAULT).toString(Charsets.UTF_8)

            val composedKey = encryptedKey + bottlersJson
            val hashedKey = securityUtils.hash(composedKey)
            // Parsed before the checks run, so malformed bottlers JSON ends in the JSONException
            // branch with code 1 even when the checksum is also wrong.
            val bottlersList = JSONArray(bottlersJson)

            if (!securityUtils.verify(checksum, hashedKey)) {
                throw SCSError(1, contextRef.get()?.getString(R.string.scsc_invalid_settings_file_error).orEmpty())
            }

            // Here the raw sdkKey argument is the expected value, whereas parseIdentifiers is
            // given the hash of the stored key.
            if (!securityUtils.verify(encryptedKey, sdkKey)) {
                throw SCSError(1, contextRef.get()?.getString(R.string.scsc_invalid_settings_file_error).orEmpty())
            }

            val tmpList = arrayListOf<BottlerImpl>()

            for (i in 0 until bottlersList.length()) {
                val listItem = bottlersList.getJSONObject(i)
                val uid = listItem.getInt("bottlerId")
                val label = listItem.getString("bottlerName")
                val peripherals = listItem.getJSONArray("peripherals")
                val commands = listItem.getJSONArray("commands")
                val params = listItem.getJSONArray("parameters")

                val peripheralList = ArrayList<String>()
                for (j in 0 until peripherals.length()) {
                    peripheralList.add(peripherals.getString(j))
                }

                val commandList = ArrayList<String>()
                for (j in 0 until commands.length()) {
                    commandList.add(commands.getString(j))
                }

                val bottlerParams = ArrayList<BottlerParameterImpl>()
                for (j in 0 until params.length()) {
                    val param = params.getJSONObject(j)
                    val paramId = param.getString("parameterId")
                    // A missing minValue or maxValue becomes NaN and a missing permission becomes
                    // false, following org.json's opt methods. The other fields are required, and
                    // a missing one throws JSONException, reported as code 1.
                    val min = param.optDouble("minValue")
                    val max = param.optDouble("maxValue")
                    val perm = param.optBoolean("permission")
                    bottlerParams.add(BottlerParameterImpl(paramId, min, max, perm))
                }

                tmpList.add(BottlerImpl(uid, label, bottlerParams, peripheralList, commandList))

                bottlers = ItemListHolder(tmpList)

                if (bottlers?.size == 0) {
                    throw SCSException(contextRef.get()?.getString(R.string.scsc_no_bottler_id_found_error).orEmpty())
                }
            }
        } catch (ex: NoSuchAlgorithmException) {
            // Hashing and signature failures of these kinds are only logged. They arise before the
            // bottler loop, so the call returns normally and bottlers keeps its previous value.
            Timber.e(ex)
        } catch (ex: UnsupportedEncodingException) {
            Timber.e(ex)
        } catch (ex: SignatureException) {
            Timber.e(ex)
        } catch (ex: JSONException) {
            Timber.e(ex)
            throw SCSError(1, contextRef.get()?.getString(R.string.scsc_invalid_settings_file_error).orEmpty())
        } catch (ex: InvalidKeyException) {
            // A key problem is reported as code 3, distinct from the code 1 used for content
            // errors.
            Timber.e(ex)
            throw SCSError(3, contextRef.get()?.getString(R.string.scsc_invalid_certificate_error).orEmpty())
        } catch (ex: CertificateException) {
            Timber.e(ex)
        } catch (ex: IOException) {
            Timber.e(ex)
        }
    }

    /**
     * Parses the given JSON data string into a usable {Map} instance.
     *
     * @param fileContents Raw JSON string
     * @param expectedKey Hashed SDK key the file must match
     * @return Parsed map of information, empty map if the checksum does not match
     */
    protected fun parseIdentifiers(
        fileContents: String,
        expectedKey: String
    ): HashMap<String, CoolerIdentifierUpdate> {
        // Returned empty when the checksum fails, so a tampered file yields no entries without
        // raising an error. A key mismatch instead throws code 7, which getIdentifiersFileStatus
        // reports as INVALID.
        var identifiers = HashMap<String, CoolerIdentifierUpdate>()

        try {
            // Remove all whitespace from the file.
            val pattern = Regex("(\\r\\n|\\n|\\r|\\t)")
            val trimmedFile = fileContents.replace(pattern, "")

            val settingsFile = JSONObject(trimmedFile)
            val checksum = settingsFile.getString("checksum")
            val encryptedKey = settingsFile.getString("encryptedSDKKey")
            val codeValues = settingsFile.getString("coolers")

            // Unlike the settings file, the coolers string is hashed as it is, with no Base64
            // decoding.
            val composedKey = encryptedKey + codeValues
            val hashedKey = securityUtils.hash(composedKey)
            val jsonArray = JSONArray(codeValues)

            if (!securityUtils.verify(checksum, hashedKey)) {
                Timber.e(contextRef.get()?.getString(R.string.scsc_invalid_identifiers_update_file_error).orEmpty())
                return identifiers
            }

            if (!securityUtils.verify(encryptedKey, expectedKey)) {
                Timber.e(contextRef.get()?.getString(R.string.scsc_invalid_identifiers_update_file_error).orEmpty())
                throw SCSError(7, contextRef.get()?.getString(R.string.scsc_invalid_identifiers_update_file_error).orEmpty())
            }

            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.getJSONObject(i)
                // Controller IDs are upper-cased with Locale.ROOT so lookups ignore case without
                // locale effects. Two entries that differ only in case share one key, and the
                // later entry wins.
                val beaconIDKey = item.getString(
                    "controllerId"
                ).uppercase(Locale.ROOT)
                val oemID = item.getInt("oemId")
                val bottlerID = item.getInt("bottlerId")
                val brandID = item.getInt("brandId")
                val controllerID = item.getString(
                    "controllerId"
                ).uppercase(Locale.ROOT)
                // optString does not throw when oemSerial is absent; every other field is
                // required.
                val oemSerial = item.optString("oemSerial")
                val macAddress = item.getString("beaconUuid")
                val coolerID = item.getString("coolerId")
                identifiers[beaconIDKey] = CoolerIdentifierUpdate(
                    oemID,
                    bottlerID,
                    brandID,
                    controllerID,
                    oemSerial,
                    macAddress,
                    coolerID)
            }

        } catch (ex: NoSuchAlgorithmException) {
            // Every failure is rethrown as an SCSError, and getIdentifiersFileStatus maps the
            // codes: 7 to INVALID, and 6 or any other code to NOT_FOUND. A security failure (code
            // 4) therefore also reads as NOT_FOUND.
            Timber.e(ex)
            throw SCSError(4, contextRef.get()?.getString(R.string.scsc_security_error).orEmpty())
        } catch (ex: UnsupportedEncodingException) {
            Timber.e(ex)
            throw SCSError(4, contextRef.get()?.getString(R.string.scsc_security_error).orEmpty())
        } catch (ex: SignatureException) {
            Timber.e(ex)
            throw SCSError(4, contextRef.get()?.getString(R.string.scsc_security_error).orEmpty())
        } catch (ex: JSONException) {
            Timber.e(ex)
            throw SCSError(7, contextRef.get()?.getString(R.string.scsc_invalid_identifiers_update_file_error).orEmpty())
        } catch (ex: InvalidKeyException) {
            Timber.e(ex)
            throw SCSError(3, contextRef.get()?.getString(R.string.scsc_invalid_certificate_error).orEmpty())
        } catch (ex: CertificateException) {
            Timber.e(ex)
            throw SCSError(4, contextRef.get()?.getString(R.string.scsc_security_error).orEmpty())
        } catch (ex: IOException) {
            Timber.e(ex)
            throw SCSError(6, contextRef.get()?.getString(R.string.scsc_missing_identifiers_update_file_error).orEmpty())
        }

        return identifiers
    }

    /**
     * Loads the SCS Identifiers file and returns its load status.
     * @return A SCSLoadIdentifiersFileStatus instance indicating the current status
     */
    fun getIdentifiersFileStatus(): SCSLoadIdentifiersFileStatus {
            // Reads the identifiers file under the VHLite folder through BinaryUtils.runOnExecutor
            // and parses it against the hash of this instance's sdkKey. identifiersByController is
            // replaced only when parsing returns, so on any failure the old map remains.
            try {
                // Validate the file contents, even though they could be bad (expired certificate, etc.)
                val time = SystemClock.currentThreadTimeMillis()
                val data = (contextRef.get()?.let {
                    BinaryUtils.runOnExecutor(LazyContextValue(it, "/VHLite/" + "identifier_update.json"))
                } as String?).orEmpty()
                identifiersByController = parseIdentifiers(data, securityUtils.hash(sdkKey))
                Timber.d("Load time: %s", SystemClock.currentThreadTimeMillis() - time)

                // No exceptions were raised, so the data must be good.
                loadStatus = SCSLoadIdentifiersFileStatus.LOADED
            } catch (ex: SCSException) {
                loadStatus = SCSLoadIdentifiersFileStatus.INVALID
            } catch (ex: SCSError) {
                // For example, malformed JSON raises code 7 and gives INVALID, while an unreadable
                // file raises code 6 and gives NOT_FOUND.
                loadStatus = when (ex.code) {
                    6 -> SCSLoadIdentifiersFileStatus.NOT_FOUND
                    7 -> SCSLoadIdentifiersFileStatus.INVALID
                    else -> SCSLoadIdentifiersFileStatus.NOT_FOUND
                }
            } catch (ex: FileNotFoundException) {
                loadStatus = SCSLoadIdentifiersFileStatus.NOT_FOUND
            } catch (ex: Throwable) {
                // Any other failure leaves the previous status unchanged.
            }

            // Return the status regardless of the result.
            return loadStatus
        }

    /**
     * Returns the version of this library as a string.
     * @return String representing the version of this library
     */
    fun getSdkVersion(): String {
        // Drops a trailing .9999, so "4.3.1.9999" becomes "4.3.1" and the result reads
        // "ScsCommunicationSDK v4.3.1".
        val versionText: String = "4.3.1.9999".removeSuffix(".9999")
        val result = String.format(
            "%s v%s",
            "ScsCommunicationSDK",
            versionText
        )
        return if (!"releaseMinified".contains(
                "release"
            )) {
            "$result releaseMinified"
        } else result
    }

    /**
     * Wraps a scan result as a ScannedBluetoothDeviceImpl that records whether the controller is
     * in the identifiers map and whether its bottler ID matches a loaded bottler. It returns null
     * for every device while identifiersLoader is null.
     */
    @Throws(NoSuchAlgorithmException::class)
    fun createAuthorisation(
        bluetoothDevice: BluetoothDevice,
        name: String?,
        rssi: Int,
        scannedTime: Long
    ): ScannedBluetoothDeviceImpl? {

        var scanName = name

        // Fall back to the name read from the device itself.
        if (null == scanName) {
            // A name the caller did not supply is read from the device. If that read throws
            // SecurityException, the name stays null and the filters below are skipped.
            scanName = getDeviceNameSafely(bluetoothDevice, contextRef.get())
        }
        val scanner: ScannedBluetoothDeviceImpl?

        val rssiAtHundred = rssi > -90

        var inList = false
        var hasLocked = false
        var bottlerID = 0

        // Filter the result if it meets minimum qualifications.
        if (rssiAtHundred && scanName != null && scanName!!.length == 19) {
            // Only names of exactly 19 characters from devices stronger than -90 dBm are examined,
            // and -90 itself fails. Characters 13 to 15 hold the bottler number: a name with "042"
            // there gives 42, and a non-numeric slice gives -1.
            val bottlerText = scanName!!.substring(13, 16)

            // Set the bottlerID if it is valid.
            bottlerID = try {
                bottlerText.toInt()
            } catch (ex: NumberFormatException) {
                -1
            }

            // Check if the processed beacon has data in the identifiers... file.
            if (SCSLoadIdentifiersFileStatus.LOADED == loadStatus) {
                // The map is consulted only while loadStatus is LOADED, so
                // getIdentifiersFileStatus must run first for inList to become true.
                inList = identifiersByController[securityUtils.toIdentifierKey(scanName!!)] != null
                Timber.d("Checking: %s, in list: %s", scanName, inList)
            }

            // Otherwise check whether a configured bottler uses this bottler ID.
            if (!inList) {
                // hasLocked is checked only when the device is not in the identifiers map, so the
                // two flags are never both true.
                hasLocked = bottlers?.items?.any { (it as BottlerImpl).bottlerId == bottlerID } == true
            }
        }
        scanner = if (identifiersLoader != null) {
            ScannedBluetoothDeviceImpl(
                bluetoothDevice,
                scanName.orEmpty(),
                rssi,
                scannedTime,
                hasLocked,
                bottlerID,
                inList,
            )
        } else {
            null
        }

        return scanner
    }

    /** The device's own name, or null when the app may not read it. */
    private fun getDeviceNameSafely(device: BluetoothDevice, context: Context?): String? =
        try {
            // Reading the name can require Bluetooth permission on recent Android versions. The
            // SecurityException is turned into null so scan handling continues.
            device.name
        } catch (e: SecurityException) {
            null
        }
}
