package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melretia.vhlite.manager.ManagerActionReceiver;
import com.melretia.vhlite.melreTiaApp;
import com.melretia.vhlite.ui.HistoryActivity;
import com.melretia.vhlite.ui.HomeActivity;
import com.melretia.vhlite.ui.Login;
import com.melretia.vhlite.ui.SplashActivity;
import com.melretia.vhlite.utils.LiveDataBus;
import com.zendeto.androidlelibrary.ble.BluetoothUtils;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.ServerConfig;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import standin.server.CompanyServer;

/**
 * The app's start (the host here is Robolectric): main() runs AppStartScenario, which starts the
 * server stand-in, points the app at it and launches the launcher activity. startToLogin() is the
 * start itself: a device whose user has granted the app's permissions and allows its
 * notifications, with location on,
 * SplashActivity launched, its main looper run until Login shows with the server list.
 */
public final class AppStart {
    public static final String[] USER_GRANTED_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.FOREGROUND_SERVICE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.POST_NOTIFICATIONS};
    /** The manifest's normal permissions, which the device grants at install. */
    public static final String[] INSTALL_TIME_PERMISSIONS = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};

    /** The simulated device's Android id (the app derives its hub MAC address from it). */
    public static final String DEVICE_ANDROID_ID = "5e2c9a4b7d31f086";

    private AppStart() {
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStartScenario.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("AppStart: " + failure.getTestHeader() + " failed: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Robolectric gives each test a new Application, but the app's process-wide singletons outlive
     * it: the LocalBroadcastManager, with the receivers of earlier tests' apps (each would run its
     * own login), the database helper, open on an earlier test's database, the screens an earlier
     * test left open (Home, Login, History), the event channels with their last values, and the
     * Bluetooth adapter BluetoothUtils keeps. So do an earlier test's worker threads (a login or an
     * identifier download still running): one that asks for the app's files between two tests
     * leaves Robolectric's external storage, where the database lives, in the earlier test's
     * folder. For a test whose app must be a process of its own (call it before setting the app's
     * preferences): the workers are waited for, as a process's end would end them, the storage
     * folders are set up anew, all else is dropped and this app's manager receiver is registered
     * again.
     */
    public static void newProcess() {
        melreTiaApp app = (melreTiaApp) RuntimeEnvironment.getApplication();
        awaitEarlierWorkers();
        ShadowEnvironment.reset();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        SQLiteHelper.onDestroy();
        HomeActivity.instance = null;
        Login.loginActivity = null;
        HistoryActivity.instance = null;
        LiveDataBus.instance.channels.clear();
        BluetoothUtils.bluetoothManager = null;
        BluetoothUtils.bluetoothAdapter = null;
        app.managerActionReceiver = ManagerActionReceiver.register(app);
    }

    /**
     * Waits, ten seconds at most, until no other thread runs the app's code or an HTTP call of
     * it (OkHttp names a thread after the URL it calls), three looks in a row.
     */
    private static void awaitEarlierWorkers() {
        long end = System.currentTimeMillis() + 10_000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            quiet = appThreadRunning() ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            if (thread.getKey().getName().startsWith("OkHttp http")) return true;
            for (StackTraceElement frame : thread.getValue()) {
                if (APP_PACKAGES.matcher(frame.getClassName()).lookingAt()) return true;
            }
        }
        return false;
    }

    /** The packages of the app and its vendor SDKs. */
    private static final Pattern APP_PACKAGES = Pattern.compile(
            "(com\\.(melretia|zendeto|torneren|dravalix|brivotec|jalbevel|sellavia|dordelix|zaldaro)|uk\\.co\\.gardaza|it\\.brivotec|app|ui\\.settings)\\.");

    /**
     * Launches SplashActivity with the app pointed at the server and returns the Login screen it
     * hands on to, once Login has the server list.
     */
    public static Login startToLogin(CompanyServer server) throws InterruptedException {
        System.setProperty(ServerConfig.SERVER_URL_PROPERTY, server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(USER_GRANTED_PERMISSIONS);
        shadowOf(app).grantPermissions(INSTALL_TIME_PERMISSIONS);
        shadowOf(app.getSystemService(NotificationManager.class)).setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ANDROID_ID);

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(SplashActivity.SPLASH_DELAY_MS, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null || !Login.class.getName().equals(next.getComponent().getClassName())) {
            throw new IllegalStateException("Splash did not hand on to Login: " + next);
        }
        Login login = Robolectric.buildActivity(Login.class, next).setup().get();
        for (int i = 0; i < 400 && TextUtils.isEmpty(DPreferences.getInfoServerResponse(app)); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /**
     * The texts a view shows, one line per text view in layout order ("id: text"; a hint in
     * brackets when the view is empty).
     */
    public static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collectText(view, out);
        return out.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString().trim();
            if (text.isEmpty() && textView.getHint() != null) text = "[" + textView.getHint() + "]";
            if (!text.isEmpty()) {
                String id = view.getId() != View.NO_ID ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
                out.append(id).append(text.replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), out);
        }
    }

    public static void writePng(View view, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
