/*
 * Builds the SDK's communication entry point by passing its settings to AbstractCommunication and
 * then wiring the injected collaborators in init. Construction then starts the TzdataCopier job,
 * reads bottler_settings.json from assets and loads it with a hashed SDK key. A missing settings
 * file or a missing digest algorithm aborts construction with an SCSError. An SCSException from
 * loading is only logged, so the object is still returned.
 */
package com.dravalix.scs.scscommunicationsdk

import android.content.Context
import java.io.IOException
import java.security.NoSuchAlgorithmException
import timber.log.Timber

internal class SCSCommunicationImpl(context : Context,
                                    sdkKey : String,
                                    @JvmField val testMode : Boolean,
                                    logEnabled : Boolean,
                                    secureMode : Boolean,
                                    debugMode : Boolean,
                                    scanFiltered : Boolean,
                                    autoConnect : Boolean,
                                    oemId : Int,
                                    fileHelper : FileUtils2,
                                    securityUtils : AssetReader,
                                    deviceFactory: ReadOptions,
                                    time: AutoTimeChecker,
                                    connectionQueue: ConnectionQueue?,
                                    executors: AppExecutors,
                                    coolerFactory: CoolerFactory,
                                    libraryVerifier: LibraryVerifierImpl)
    : AbstractCommunication(context = context,
    sdkKey = sdkKey,
    logEnabled = logEnabled,
    secureMode = secureMode,
    debugMode = debugMode,
    fileHelper = fileHelper,
    securityUtils = securityUtils,
    coolerImplFactory = coolerFactory,
    oemID = oemId,
    scanFiltered = scanFiltered,
    autoConnect = autoConnect,
    libraryVerifier = libraryVerifier), SCSCommunication{

    init {
        // Collaborators are stored on the base class before the settings file is read.
        this.identifiersLoader = deviceFactory
        this.autoTimeChecker = time
        this.connectionQueue = connectionQueue
        this.appExecutors = executors

        BinaryUtils.runOnExecutor(TzdataCopier(fileHelper, context))
        try{
            // The result of runOnExecutor is cast to String, so any other result type throws
            // ClassCastException, which none of the catch blocks handle.
            val settingsString = BinaryUtils.runOnExecutor {
                fileHelper.readTextFile(context = context,
                    fileName = "bottler_settings.json", useAssets = true)}
            // The key is passed already hashed by AssetReader.hash, not as given.
            loadSettingsFile(fileContents = settingsString as String, sdkKey = AssetReader.hash(sdkKey))
        }catch (e: IOException){
            //IOException, probably missing settings file
            Timber.e(e)
            // If contextRef yields no context, the error message falls back to an empty string.
            val message = contextRef.get()?.getString(R.string.scsc_missing_settings_file_error) ?: ""
            throw SCSError(0, message)
        }catch (e: NoSuchAlgorithmException){
            Timber.e(e)
            val message = contextRef.get()?.getString(R.string.scsc_security_error) ?: ""
            // Code 4 is used here and code 0 for the IOException case, letting callers tell the
            // two failures apart.
            throw SCSError(4, message)
        }catch (e: SCSException){
            // Construction continues without loaded settings.
            Timber.e(e)
        }
    }

    /**
     * Nothing is released here.
     */
    override fun close() {
    }
}
