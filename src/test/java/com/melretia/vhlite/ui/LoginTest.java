/*
 * Tests the Login screen under Robolectric against a CompanyServer that each test instance starts
 * for itself. They cover online login and what it saves, the whitelist and identifier download,
 * refusals for bad input, offline login rules, radius and language relabelling, the release
 * history, update prompts, the forgot-password screen and deep links. Each test resets the process
 * in newProcess, reaches Login through AppStart.startToLogin or loggedInEarlier plus loginScreen,
 * and drives it by clicks. It pumps the main looper, and waitFor polls with short sleeps while the
 * app's worker threads talk to the server. Dialogs are read back through ShadowDialog's latest
 * dialog.
 */
package com.melretia.vhlite.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melretia.vhlite.R;
import com.torneren.thirdpartysdk.sellavia.SellaviaUtils;
import com.zendeto.androidlelibrary.ble.SmartDeviceType;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.ServerConfig;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;
import com.zendeto.androidlelibrary.sqlite.SqLiteWhiteListDeviceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.CompanyServer;
import standin.start.AppStart;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String USER = "tech.one";
    private static final String PASSWORD = "Cooler#2024";

    /**
     * JUnit builds a new instance for each test method, so every test gets its own started server,
     * which stopServer stops.
     */
    private final CompanyServer server = CompanyServer.start();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        // Runs before each test so the app starts as in a fresh process, as AppStart.newProcess
        // arranges, rather than with the previous test's state.
        AppStart.newProcess();
    }

    @After
    public void stopServer() {
        server.stop();
        // The server URL property points at this test's server. It is cleared so a later test
        // cannot pick up the URL of a stopped server.
        System.clearProperty(ServerConfig.SERVER_URL_PROPERTY);
        SQLiteHelper.onDestroy();
    }

    /** The start to Login, then the server chosen (optional), user and password typed, a location fix. */
    private Login loginScreen(boolean chooseServer, String user, String password) throws Exception {
        Login login = AppStart.startToLogin(server);
        // Without chooseServer the field keeps whatever server the preferences already hold, which
        // the offline and second-login cases rely on.
        if (chooseServer) {
            login.findViewById(R.id.txtServerSelect).performClick();
            idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            idle();
        }
        ((EditText) login.findViewById(R.id.txtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(10.5);
        fix.setLongitude(106.25);
        fix.setTime(System.currentTimeMillis());
        // The fix is simulated on the application's LocationManager, which is where Login's
        // location requests go.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Location callbacks may be delivered on loopers other than the main one, so every looper
        // is drained before the main looper runs what they posted back.
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        idle();
        return login;
    }

    private static void idle() {
        // Runs only the main-looper tasks due now, with no sleep. Work on app threads is therefore
        // not waited for, and calls that need the server go through waitFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper while the app's worker threads talk to the server, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each 25 ms sleep, so a condition that already holds
        // returns at once. The loop stops after 600 rounds, about 15 seconds.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        // A condition still false after the last round fails the test here rather than letting
        // later assertions fail obscurely.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is not an AlertDialog or has been dismissed, so
        // assertNull(shownDialog()) proves that no message is up.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** Ok of the message shown. */
    private static void ok() {
        // Throws NullPointerException when no message is showing; the idle then runs the click's
        // handlers and the dismissal.
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String message(AlertDialog dialog) {
        // getMessage gives a CharSequence, hence String.valueOf. A null dialog yields null, so
        // message(shownDialog()) is safe inside a polling condition.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String nextActivity(Activity activity) {
        // Peeks without consuming, so waitFor can poll it repeatedly and the assertion after it
        // still sees the same intent.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        // Null both when nothing was started and when the started intent names no component, as
        // with an ACTION_VIEW intent.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    private void offline() {
        // With no active network info, the app's connectivity check sees the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void onlineLoginSetsTheUsersPreferencesDownloadsTheWhiteListAndIdentifierFileAndOpensHome() throws Exception {
        Login login = loginScreen(true, USER, PASSWORD);
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());

        login.findViewById(R.id.btnLogin).performClick();
        // Login completes on worker threads after the server answers, so the click is followed by
        // polling until Home has been started.
        waitFor(() -> nextActivity(login) != null);

        assertEquals(HomeActivity.class.getName(), nextActivity(login));
        assertTrue(login.isFinishing());
        // The user id, client code and device code are the values this test's server returns for
        // USER; the token only has to be non-empty.
        assertEquals(1041, DPreferences.getUserId(app));
        assertFalse(DPreferences.getBdToken(app).isEmpty());
        assertEquals("CL-NORTH", DPreferences.getClientCode(app));
        assertEquals("TPD-NORTH-01", DPreferences.getThirdPartyDeviceCode(app));
        assertEquals(USER, DPreferences.getUserName(app));
        assertEquals(1, DPreferences.getPrefix_Index(app));
        assertEquals("Stand-in", DPreferences.getServerName(app));
        assertTrue(System.currentTimeMillis() - DPreferences.getLastLogin(app) < 60_000);
        assertFalse(DPreferences.getIsLogout(app));
        // Zero here because no update was offered; the optional-update test sees 1 after the
        // update prompt.
        assertEquals(0, SPreferences.getAPIVersionResponse(app));
        // The identifier file lies where the SCS SDK loads it from.
        File identifiers = new File(app.getFilesDir(), "VHLite/identifier_update.json");
        // The downloaded file must match, byte for byte, the resource the server serves.
        try (InputStream served = getClass().getResourceAsStream("/standin/server/files/identifier_update.json")) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(identifiers.toPath()));
        }
        assertTrue(SPreferences.getLastSentOnDateTime(app) > 0);
        // The client's whitelist and beacon keys came with the login.
        SqLiteWhiteListDeviceModel brivotec = Utils.getWhiteListDeviceModel(app, "00:0A:5C:10:20:40");
        assertEquals("BT-102040", brivotec.getSerialNumber());
        assertEquals(SmartDeviceType.BrivotecPJBTM2.getSmartDeviceTypeId(), brivotec.getSmartDeviceTypeId());
        assertEquals("12345678", brivotec.getDefaultPassword());
        assertEquals(3, new SqLiteWhiteListDeviceModel().list(app).size());
        assertEquals(1, SellaviaUtils.loadEncryptionKeys().size());

        // Logged out and in again: the row keeps what a download advanced; a device no longer listed goes.
        Utils.setWhitelistLastRecordEventTime(app, "00:0A:5C:10:20:40", "1714557600000");
        SqLiteWhiteListDeviceModel gone = new SqLiteWhiteListDeviceModel();
        gone.setId(999);
        gone.insert(app);
        // Consumes the Home intent that the first Login started.
        shadowOf(login).getNextStartedActivity();
        DPreferences.setIsLogout(app, true);
        // No server is chosen this time; the selection saved by the first login carries over.
        Login again = loginScreen(false, USER, PASSWORD);
        again.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> nextActivity(again) != null);
        assertEquals("1714557600000", Utils.getWhiteListDeviceModel(app, "BT-102040").getLastRecordEventTime());
        assertEquals(3, new SqLiteWhiteListDeviceModel().list(app).size());
    }

    @Test
    public void loginIsRefusedWithoutServerWithAnEmptyFieldAndWithAWrongPassword() throws Exception {
        Login login = loginScreen(false, USER, PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        assertEquals("Please select server first.", message(shownDialog()));
        ok();

        login.findViewById(R.id.txtServerSelect).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        ((EditText) login.findViewById(R.id.txtPassword)).setText("");
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        assertEquals("Username and password does not exist", message(shownDialog()));
        ok();
        assertNull(shownDialog());

        // The server's 401: the user stays on Login with its message, logged out.
        ((EditText) login.findViewById(R.id.txtPassword)).setText("Cooler#2025");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "Username and password does not exist".equals(message(shownDialog())));
        assertNull(nextActivity(login));
        assertFalse(login.isFinishing());
        assertTrue(DPreferences.getIsLogout(app));
        assertEquals("", DPreferences.getBdToken(app));
    }

    /** A user who logged in today, then logged out; the server list cached from that login. */
    private void loggedInEarlier(long lastLogin) {
        DPreferences.setUserName(app, USER);
        DPreferences.setPassword(app, PASSWORD);
        DPreferences.setPrefix_Index(app, 1);
        DPreferences.setServerName(app, "Stand-in");
        // Caches a server list of one entry whose url is this test's server, so Login can show the
        // server without fetching the list.
        DPreferences.setInfoServerResponse(app, "{\"serverInfoModel\":[{\"id\":1,\"name\":\"Stand-in\",\"url\":\"" + server.baseUrl() + "\"}]}");
        // Stored under the raw key because setLastLogin only records the current time, while these
        // tests need an earlier one.
        DPreferences.saveLong(app, "LastLogin", lastLogin);
        DPreferences.setIsLogout(app, true);
    }

    @Test
    public void offlineLoginOfTheSameUserServerAndRadiusOnTheSameDayOpensHome() throws Exception {
        loggedInEarlier(System.currentTimeMillis());
        // Goes offline after the preferences are written and before Login is built, so the screen
        // starts without a network.
        offline();
        Login login = loginScreen(false, USER, PASSWORD);
        // The field is labelled from the saved server name although no server was picked in the
        // dialog.
        assertEquals("Stand-in", text(login, R.id.txtServerSelect));

        login.findViewById(R.id.btnLogin).performClick();
        // Offline login is decided on the device, so a main-looper idle settles it without
        // waitFor.
        idle();

        assertEquals(HomeActivity.class.getName(), nextActivity(login));
        assertFalse(DPreferences.getIsLogout(app));
    }

    @Test
    public void offlineLoginOfAnotherPasswordOrOnAnotherDayIsRefused() throws Exception {
        // Exactly one day earlier, which counts as another day.
        loggedInEarlier(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        offline();
        Login login = loginScreen(false, USER, "Cooler#2025");

        login.findViewById(R.id.btnLogin).performClick();
        idle();
        // A password that differs from the saved one is refused with the no-network message,
        // before the day is considered.
        assertEquals("No internet connection. Check your network and try again.", message(shownDialog()));
        ok();

        ((EditText) login.findViewById(R.id.txtPassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        assertEquals("Session expired, please check your internet connection and login again", message(shownDialog()));
        assertTrue(DPreferences.getIsSessionExpired(app));
        assertNull(nextActivity(login));
        ok();

        // The same day of the month and of the year, a year earlier, is another day too.
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        // Only LastLogin changes; the password and the offline state stay as in the previous step.
        DPreferences.saveLong(app, "LastLogin", yearAgo.getTimeInMillis());
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        assertEquals("Session expired, please check your internet connection and login again", message(shownDialog()));
        assertNull(nextActivity(login));
    }

    @Test
    public void theRadiusAndLanguageChosenRelabelTheScreen() throws Exception {
        // A language file as the LanguagePath preference names it, loaded at the app's start.
        File languages = new File(app.getFilesDir(), "language.json");
        Files.write(languages.toPath(), "{\"English\":{},\"Español\":{\"Login\":\"Iniciar sesión\",\"ForgotPassword\":\"Olvidé mi contraseña\"}}".getBytes(StandardCharsets.UTF_8));
        DPreferences.setLanguagePath(app, languages.getPath());
        // Runs before loginScreen, so Login is built after the language data has been loaded.
        Language.init(app, 1);
        Login login = loginScreen(true, USER, PASSWORD);

        login.findViewById(R.id.txtLocationRadius).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        idle();
        assertEquals("Radius 3 KM", text(login, R.id.txtLocationRadius));

        login.findViewById(R.id.txtChangeLanguage).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // One entry for each top-level key of the file: English and Español.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals("Español", text(login, R.id.txtChangeLanguageLabel));
        assertEquals("Iniciar sesión", text(login, R.id.btnLogin));
        assertEquals("Olvidé mi contraseña", text(login, R.id.txtResetPassword));
        assertEquals("Español", DPreferences.getLanguageName(app));
    }

    @Test
    public void aLongPressOnTheVersionShowsTheReleaseHistory() throws Exception {
        Login login = AppStart.startToLogin(server);

        login.findViewById(R.id.txtVersion).performLongClick();
        idle();

        try (InputStream history = app.getResources().openRawResource(R.raw.release_history)) {
            // Both sides are trimmed, so surrounding whitespace in the raw file does not matter.
            assertEquals(new String(history.readAllBytes(), StandardCharsets.UTF_8).trim(), message(shownDialog()).trim());
        }
    }

    private AlertDialog updateAlertAfterLogin(Login login) throws Exception {
        login.findViewById(R.id.btnLogin).performClick();
        // The Update prompt comes only after the server has answered the login, so the test polls
        // for a showing dialog with that title; String.valueOf turns the CharSequence title into
        // text.
        waitFor(() -> shownDialog() != null && "Update".equals(String.valueOf(shadowOf(shownDialog()).getTitle())));
        return shownDialog();
    }

    @Test
    public void anOptionalUpdateIsOfferedAndItsCancelGoesOnToHome() throws Exception {
        // With these two versions from the server the update is optional, as the cancel that still
        // leads to Home shows.
        server.setAppVersions("8.0", "7.0");
        Login login = loginScreen(true, USER, PASSWORD);

        AlertDialog update = updateAlertAfterLogin(login);
        assertEquals("A new version of VH Lite is available.", message(update));
        assertEquals(1, SPreferences.getAPIVersionResponse(app));
        // The negative button is the optional prompt's cancel.
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        assertEquals(HomeActivity.class.getName(), nextActivity(login));
    }

    @Test
    public void aForcedUpdateLogsOutAndOffersOnlyTheUpdate() throws Exception {
        server.setAppVersions("8.0", "8.0");
        Login login = loginScreen(true, USER, PASSWORD);

        AlertDialog update = updateAlertAfterLogin(login);
        assertTrue(DPreferences.getIsLogout(app));
        assertTrue(DPreferences.getIsSessionExpired(app));
        Button cancel = update.getButton(AlertDialog.BUTTON_NEGATIVE);
        // A forced prompt either has no cancel button or hides it.
        assertTrue(cancel == null || cancel.getVisibility() != View.VISIBLE);
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The update button opens the download URL as an ACTION_VIEW intent and finishes Login.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://downloads.example.com/vhlite/latest.apk", next.getDataString());
        assertTrue(login.isFinishing());
    }

    private ForgotPassword forgotPasswordScreen() throws Exception {
        // The server is chosen but the credential fields stay empty; ForgotPassword takes its own
        // input.
        Login login = loginScreen(true, "", "");
        // The user has let the app ignore battery optimisations, which the screen asks for first.
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        login.findViewById(R.id.txtResetPassword).performClick();
        idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPassword.class.getName(), next.getComponent().getClassName());
        // Robolectric does not start the activity it recorded, so the screen is built by hand from
        // the intent Login sent.
        return Robolectric.buildActivity(ForgotPassword.class, next).setup().get();
    }

    @Test
    public void forgotPasswordOfAUserNameIsAnsweredByTheChosenServer() throws Exception {
        ForgotPassword screen = forgotPasswordScreen();

        screen.binding.usernameInput.setText(USER);
        screen.binding.btnLogin.performClick();
        // The reset request goes to the server on a worker thread; the test polls until its result
        // message is showing.
        waitFor(() -> message(shownDialog()) != null);

        assertEquals("A password reset link was sent to tech.one@example.com.", message(shownDialog()));
        assertEquals(1, server.passwordResets().size());
        // The server recorded the request body, with the typed name under userName.
        assertEquals(USER, server.passwordResets().get(0).get("userName"));
        ok();
        // OK on the success message also finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void forgotPasswordNeedsExactlyOneFieldAndTheNetwork() throws Exception {
        ForgotPassword screen = forgotPasswordScreen();

        // Both fields empty is refused.
        screen.binding.btnLogin.performClick();
        idle();
        assertEquals("Please enter either username or email.", message(shownDialog()));
        ok();

        screen.binding.usernameInput.setText(USER);
        screen.binding.emailInput.setText("tech.one@example.com");
        screen.binding.btnLogin.performClick();
        idle();
        assertEquals("UserName Prefix not match.", message(shownDialog()));
        ok();

        screen.binding.emailInput.setText("");
        // Only the user name is left, so the request is valid but the device is offline.
        offline();
        screen.binding.btnLogin.performClick();
        idle();
        assertEquals("No internet connection. Check your network and try again.", message(shownDialog()));
        // The offline refusal happens before any request, so the server has recorded no reset.
        assertTrue(server.passwordResets().isEmpty());
    }

    @Test
    public void aDeepLinkReachesLoginThroughSplashAndIsRefused() throws Exception {
        // The test starts SplashActivity itself instead of through AppStart, so it sets the server
        // URL and grants the permissions directly.
        System.setProperty(ServerConfig.SERVER_URL_PROPERTY, server.baseUrl());
        shadowOf(app).grantPermissions(AppStart.USER_GRANTED_PERMISSIONS);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("vhlite://login?payload=bm9uY2Vub25jZW5vbmNlY2lwaGVydGV4dHRhZw%3D%3D&checksum=00ff"));
        ResolveInfo handler = app.getPackageManager().resolveActivity(link, 0);
        assertNotNull(handler);
        // The manifest routes the deep link to SplashActivity.
        assertEquals(SplashActivity.class.getName(), handler.activityInfo.name);

        Activity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // Advances the main looper's clock by the splash delay, so the delayed hand-off to Login
        // runs.
        ShadowLooper.idleMainLooper(SplashActivity.SPLASH_DELAY_MS, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Splash forwards the link's data in the intent it starts.
        assertEquals(link.getData(), next.getData());
        Login login = Robolectric.buildActivity(Login.class, next).setup().get();
        idle();

        // The link is rejected on Login with this message, and confirming it finishes Login.
        assertEquals("Invalid link. Please contact the support team.", message(shownDialog()));
        ok();
        assertTrue(login.isFinishing());
    }
}
