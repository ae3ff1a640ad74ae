package com.melretia.vhlite.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melretia.vhlite.R;
import com.melretia.vhlite.manager.ManagerActionReceiver;
import com.melretia.vhlite.melreTiaApp;
import com.melretia.vhlite.services.UploadDataService;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.ServerConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import standin.server.CompanyServer;
import standin.start.AppStart;

/**
 * Home as the app reaches it: through the start and Login (loginToHome), or for a user whose
 * preferences say logged in (openHome). The upload service the Login screen starts is created as
 * the system would.
 */
public final class HomeStart {
    public static final String USER = "tech.one";
    public static final String PASSWORD = "Cooler#2024";
    /** The app's version code (the manifest's). */
    public static final int VERSION_CODE = 79;

    public static UploadDataService service;

    private HomeStart() {
    }

    /** After a test: the next test's app registers with a new LocalBroadcastManager. */
    public static void dropBroadcasts() {
        // LocalBroadcastManager keeps its singleton in the static mInstance, tied to the
        // application it was first made for. Clearing it makes the next getInstance build a new
        // one for the next test's application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * A device with Bluetooth LE, Bluetooth on or off. BluetoothUtils keeps the adapter it got
     * first, which may be an earlier test's: it fetches this test's again.
     */
    public static void bluetooth(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        // The Bluetooth LE feature is declared present so the device counts as having Bluetooth LE
        // whatever the adapter's state.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // true makes BluetoothUtils fetch this test's adapter instead of returning the one it
        // kept.
        shadowOf(BluetoothUtils.getBluetoothAdapter(app, true)).setEnabled(on);
    }

    /**
     * The start, then on Login: the server, the user's credentials, a location fix and Login.
     * Returns the Home screen Login opens.
     */
    public static HomeActivity loginToHome(CompanyServer server) throws InterruptedException {
        // Set before the start so the screens that ask for this go on without showing the request.
        allowWithoutBatteryOptimizations();
        Login login = AppStart.startToLogin(server);
        // Must follow startToLogin, which starts the upload service. The service is built from
        // that start intent, as the system would build it.
        createStartedService();
        login.findViewById(R.id.txtServerSelect).performClick();
        // Lets the server list dialog show. Item 0 is the first server listed.
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ((EditText) login.findViewById(R.id.txtUserName)).setText(USER);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(PASSWORD);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.5);
        fix.setLongitude(106.25);
        fix.setTime(System.currentTimeMillis());
        // A GPS fix stamped with the current time, handed to Login's location manager. The idle
        // below delivers it.
        shadowOf(login.getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
        login.findViewById(R.id.btnLogin).performClick();
        // Login talks to the server on worker threads. This waits up to about 20 s for the intent
        // that opens Home.
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // getNextStartedActivity also takes the intent off the queue, so a later peek does not see
        // it again.
        return open(shadowOf(login).getNextStartedActivity());
    }

    /**
     * The preferences a logged-in user of the server stand-in has (no token: nothing logged in on
     * the server), then Home as Login opens it, the upload service created.
     */
    public static HomeActivity openHome(CompanyServer server) throws InterruptedException {
        saveLoggedInUser(server);
        return openSavedHome();
    }

    public static void saveLoggedInUser(CompanyServer server) {
        // The app reads the server URL from this system property. It is cleared again in
        // LoginTest.stopServer.
        System.setProperty(ServerConfig.SERVER_URL_PROPERTY, server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(AppStart.USER_GRANTED_PERMISSIONS);
        allowWithoutBatteryOptimizations();
        DPreferences.setUserName(app, USER);
        DPreferences.setPassword(app, PASSWORD);
        // The prefix index and server name are the ones an online login with the first listed
        // server leaves (see LoginTest).
        DPreferences.setPrefix_Index(app, 1);
        DPreferences.setServerName(app, "Stand-in");
        // The last login is stamped now, so it falls on the same day the test runs.
        DPreferences.setLastLogin(app);
        DPreferences.setAppVersion(app, VERSION_CODE);
        DPreferences.setIsLogout(app, false);
    }

    /** Home as Login opens it, for the preferences saved. */
    public static HomeActivity openSavedHome() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Built without an intent. No Login ran here to start the service, so it is created
        // directly. The static field is replaced on every call.
        service = Robolectric.buildService(UploadDataService.class).create().get();
        // The same task flags Login uses when it opens Home.
        return open(new Intent(app, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The user has let the app run without battery optimizations (Home asks for it). */
    private static void allowWithoutBatteryOptimizations() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    private static void createStartedService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(UploadDataService.class, started).create().get();
    }

    private static HomeActivity open(Intent intent) throws InterruptedException {
        // setup runs create, start, post-create, resume and visible.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        return home;
    }

    /** Runs the main looper while the background work the app started goes on. */
    public static void idle() throws InterruptedException {
        // Four rounds of a 25 ms sleep and a main-looper idle, about 100 ms in all. Results that
        // worker threads post later than that are not waited for.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 800 rounds of 25 ms, about 20 s. The condition is checked before each round, so
        // one that already holds costs no sleep.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked again because the loop can also end on the count.
        if (!done.getAsBoolean()) throw new AssertionError("the app did not get there");
    }
}
