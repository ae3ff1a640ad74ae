/*
 * Exercises HomeActivity under Robolectric against a CompanyServer, using HomeStart helpers to log
 * in, open Home, set Bluetooth and run the looper. Each test begins with AppStart.newProcess().
 * Afterwards the server is stopped, HomeStart.dropBroadcasts() is called and the server URL system
 * property is cleared, so no later test sees this test's server. logoutStatus() posts a logout
 * straight to the server to learn whether a token is still live: 200 while it is, 401 once it is
 * gone.
 */
package com.melretia.vhlite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.TextView;

import com.bugfender.sdk.UserFeedbackActivity;
import com.google.android.material.tabs.TabLayout;
import com.melretia.vhlite.R;
import com.melretia.vhlite.networkUtils.VHApiCallbackImpl;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.ServerConfig;
import com.zendeto.androidlelibrary.date.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import standin.server.CompanyServer;
import standin.start.AppStart;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private final CompanyServer server = CompanyServer.start();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() {
        AppStart.newProcess();
    }

    @After
    public void stopServer() {
        // The server is stopped first, then the broadcasts are dropped and the system property is
        // cleared, so nothing left in place points at a server that no longer answers.
        server.stop();
        HomeStart.dropBroadcasts();
        System.clearProperty(ServerConfig.SERVER_URL_PROPERTY);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The server's answer to a logout with this token: 401 once the token is gone. */
    private int logoutStatus(String token) {
        // A new VHApiCallbackImpl on the server's base URL posts the token and HomeStart.USER to
        // the mobileV2 logout path. Only the HTTP status code is returned.
        Map<String, Object> fields = new HashMap<>();
        fields.put("bdToken", token);
        fields.put("userName", HomeStart.USER);
        return new VHApiCallbackImpl(server.baseUrl()).post(server.baseUrl() + "controllers/mobileV2/bd/logout", fields).getStatusCode();
    }

    @Test
    public void afterLoginHomeShowsTheUserServerAndLastLoginUnderItsHomeAndSettingsTabs() throws Exception {
        HomeStart.bluetooth(true);
        HomeActivity home = HomeStart.loginToHome(server);

        assertEquals(HomeStart.USER, text(home, R.id.txtUserName));
        assertEquals("Stand-in", text(home, R.id.txtServerName));
        assertEquals(DateUtils.getSimpleDateFormat("yyyy/MM/dd hh:mm:ss a", DateUtils.getCalendarDate(DPreferences.getLastLogin(app))),
                text(home, R.id.txtLastLoginTime));
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("Settings", tabs.getTabAt(1).getText().toString());
    }

    @Test
    public void withAutoStartAndBluetoothOnHomeStartsTheServiceScan() throws Exception {
        HomeStart.bluetooth(true);
        HomeStart.openHome(server);

        assertTrue(DPreferences.getRunAsService(app));
        assertTrue(HomeStart.service.processUtils.isRunning());
    }

    @Test
    public void theServiceStatusPostedOnTheEventChannelShowsOnHome() throws Exception {
        HomeActivity home = HomeStart.openHome(server);

        HomeStart.service.processUtils.updateStatus("Scanning for devices", false);
        HomeStart.idle();

        home.findViewById(R.id.imgClient).performLongClick();
        assertTrue(text(home, R.id.virtualHubStatus), text(home, R.id.virtualHubStatus).endsWith(" | Scanning for devices"));
    }

    @Test
    public void aStatusPostedBeforeThePermissionsAreGrantedLeavesHomeOpen() throws Exception {
        HomeStart.saveLoggedInUser(server);
        shadowOf(app).denyPermissions(AppStart.USER_GRANTED_PERMISSIONS);
        HomeActivity home = HomeStart.openSavedHome();

        HomeStart.service.processUtils.updateStatus("Scanning for devices", false);
        HomeStart.idle();

        assertFalse(home.isFinishing());
    }

    @Test
    public void withBluetoothOffHomeAsksToTurnItOnAndStartsNoScan() throws Exception {
        HomeStart.bluetooth(false);
        HomeActivity home = HomeStart.openHome(server);

        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
        assertFalse(HomeStart.service.processUtils.isRunning());
    }

    @Test
    public void aNewAppVersionLogsTheSavedUserInAgain() throws Exception {
        HomeStart.saveLoggedInUser(server);
        DPreferences.setAppVersion(app, HomeStart.VERSION_CODE - 1);
        HomeStart.openSavedHome();

        HomeStart.idleUntil(() -> DPreferences.getAppVersion(app) == HomeStart.VERSION_CODE);
        assertEquals(200, logoutStatus(DPreferences.getBdToken(app)));
    }

    @Test
    public void historyInTheMenuOpensTheHistoryScreen() throws Exception {
        HomeActivity home = HomeStart.openHome(server);

        shadowOf(home).clickMenuItem(R.id.action_history);

        assertEquals(HistoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userFeedbackOpensTheFeedbackScreenAndTellsWhetherItWasSent() throws Exception {
        HomeActivity home = HomeStart.openHome(server);

        shadowOf(home).clickMenuItem(R.id.action_user_feedback);
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(UserFeedbackActivity.class.getName(), asked.intent.getComponent().getClassName());
        UserFeedbackActivity feedback = Robolectric.buildActivity(UserFeedbackActivity.class, asked.intent).setup().get();
        feedback.message.setText("The scan stops after two devices.");
        feedback.send.performClick();
        assertTrue(feedback.isFinishing());
        shadowOf(home).receiveResult(asked.intent, shadowOf(feedback).getResultCode(), null);
        assertEquals("Feedback Sent", ShadowToast.getTextOfLatestToast());

        shadowOf(home).clickMenuItem(R.id.action_user_feedback);
        asked = shadowOf(home).getNextStartedActivityForResult();
        feedback = Robolectric.buildActivity(UserFeedbackActivity.class, asked.intent).setup().get();
        feedback.onBackPressed();
        shadowOf(home).receiveResult(asked.intent, shadowOf(feedback).getResultCode(), null);
        assertEquals("Feedback Cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutLogsOutOnTheServerAndReturnsToLoginWithTheUserLoggedOut() throws Exception {
        HomeStart.bluetooth(true);
        HomeActivity home = HomeStart.loginToHome(server);
        String token = DPreferences.getBdToken(app);
        assertTrue(HomeStart.service.processUtils.isRunning());

        shadowOf(home).clickMenuItem(R.id.action_logout);
        HomeStart.idleUntil(home::isFinishing);

        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(DPreferences.getIsLogout(app));
        assertTrue(DPreferences.getIsUnauthorizedLoginRequired(app));
        assertTrue(DPreferences.getIsStop(app));
        assertFalse(HomeStart.service.processUtils.isRunning());
        assertEquals(401, logoutStatus(token));
    }

    @Test
    public void theLoginScreenLogsAStillLoggedInUserOutOnTheServer() throws Exception {
        HomeStart.loginToHome(server);
        String token = DPreferences.getBdToken(app);
        // A newer version is out (optional update): the next start stops at Login.
        SPreferences.setAPIVersionResponse(app, 1);
        SPreferences.setAppDownloadLink(app, server.baseUrl() + "files/vhlite.apk");

        // Starting again now stops at Login. The wait ends once the logout flag is stored, and
        // then the old token must already get a 401 from the server.
        AppStart.startToLogin(server);
        HomeStart.idleUntil(() -> DPreferences.getIsLogout(app));

        assertTrue(DPreferences.getIsUnauthorizedLoginRequired(app));
        assertEquals(401, logoutStatus(token));
    }
}
