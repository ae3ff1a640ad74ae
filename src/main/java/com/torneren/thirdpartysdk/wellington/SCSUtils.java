package com.torneren.thirdpartysdk.wellington;

import android.content.Context;
import android.util.Log;

import com.bugfender.sdk.MyBugfender;
import com.dravalix.scs.scscommunicationsdk.AppContextInfo;
import com.dravalix.scs.scscommunicationsdk.AppExecutors;
import com.dravalix.scs.scscommunicationsdk.AssetReader;
import com.dravalix.scs.scscommunicationsdk.AutoTimeChecker;
import com.dravalix.scs.scscommunicationsdk.BleConnection;
import com.dravalix.scs.scscommunicationsdk.ConnectionQueue;
import com.dravalix.scs.scscommunicationsdk.CoolerFactory;
import com.dravalix.scs.scscommunicationsdk.FileUtils2;
import com.dravalix.scs.scscommunicationsdk.LibraryVerifierImpl;
import com.dravalix.scs.scscommunicationsdk.ReadOptions;
import com.dravalix.scs.scscommunicationsdk.SCSCommunication;
import com.dravalix.scs.scscommunicationsdk.SCSCommunicationImpl;
import com.dravalix.scs.scscommunicationsdk.SCSError;
import com.dravalix.scs.scscommunicationsdk.SCSLoadIdentifiersFileStatus;
import com.dravalix.scs.scscommunicationsdk.SharedConnection;

/**
 * The app's single SCS communication. It is built from the SDK's own component (BleConnection:
 * the SDK key, the option flags, the OEM id, the asset reader and the library verifier), so the
 * SDK's checks decide whether it exists: when the SDK refuses (a missing key, a library that does
 * not verify, missing settings), there is no communication and the app goes on without it.
 */
public final class SCSUtils {
    private static final String TAG = "SCSUtils";

    /**
     * Process-wide. It stays null until a start succeeds and is never cleared once set.
     */
    private static SCSCommunication communication;

    private SCSUtils() {
    }

    /**
     * The communication, built on the first call; null while the SDK refuses to start. A refused
     * start is tried again on the next call.
     */
    public static synchronized SCSCommunication getInstance(Context context) {
        if (communication == null) {
            // The application context is kept so the static communication holds no activity. The
            // given context is used when there is none.
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            try {
                BleConnection component = new BleConnection(new AppContextInfo(appContext, System.currentTimeMillis()));
                // Set before the communication is built. If the constructor then throws,
                // SharedConnection keeps this component while communication stays null.
                SharedConnection.instance = component;
                communication = new SCSCommunicationImpl(appContext,
                        (String) component.stringProvider.get(),
                        (Boolean) component.booleanFalseOneProvider.get(),
                        (Boolean) component.booleanFalseTwoProvider.get(),
                        (Boolean) component.booleanFalseThreeProvider.get(),
                        (Boolean) component.booleanTrueTwoProvider.get(),
                        (Boolean) component.booleanTrueOneProvider.get(),
                        (Boolean) component.booleanFalseFourProvider.get(),
                        (Integer) component.threeProvider.get(),
                        FileUtils2.INSTANCE,
                        (AssetReader) component.assetManagerProvider.get(),
                        (ReadOptions) component.sessionManagerProvider.get(),
                        new AutoTimeChecker(appContext),
                        new ConnectionQueue(),
                        new AppExecutors(),
                        CoolerFactory.INSTANCE,
                        (LibraryVerifierImpl) component.libraryVerifierProvider.get());
            } catch (SCSError e) {
                // Only logged: communication stays null, and the next call tries again.
                MyBugfender.Log.e(TAG, "SCS SDK refused to start (" + e.getCode() + "): " + e.getMessage());
            } catch (Exception | LinkageError e) {
                // The SDK's native library could not be loaded or asked: the SDK cannot start.
                MyBugfender.Log.e(TAG, "SCS SDK library unavailable: " + e);
            }
        }
        return communication;
    }

    /**
     * Loads the identifiers update file (filesDir/VHLite/identifier_update.json, downloaded by
     * WellingtonIdentifierManager) into the communication; without a communication there is
     * nothing to load it into.
     */
    public static void loadIdentifierFile(SCSCommunication communication) {
        // Null here means the SDK refused to start.
        if (communication == null) {
            return;
        }
        // Only the status is read and logged at info level; nothing else is done with it here.
        SCSLoadIdentifiersFileStatus status = communication.getIdentifiersFileStatus();
        MyBugfender.Log.d(TAG, "Identifiers file: " + status, Log.INFO);
    }
}
