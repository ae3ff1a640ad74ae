/*
 * Runs VHApiCallbackImpl's login call against a local CompanyServer. Before each test, startServer
 * points the server URL system property at that server. After each test, stopServer clears the
 * property, stops the server and calls SQLiteHelper.onDestroy. login builds the parameter map the
 * upload services send and takes its base URL from Config.getBaseURL, which the tests expect to
 * lead to the local server once the property is set. One test checks a successful login's token
 * and ids, and the other checks that a 401 sets the unauthorized-login flag in DPreferences.
 */
package com.melretia.vhlite.networkUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zendeto.androidlelibrary.config.Config;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.ServerConfig;
import com.zendeto.androidlelibrary.model.HttpModel;
import com.zendeto.androidlelibrary.sqlite.SQLiteHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import standin.server.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class VHApiCallbackImplTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CompanyServer server;

    @Before
    public void startServer() {
        server = CompanyServer.start();
        // The property must be in place before login reads the base URL, or the call would not go
        // to this server.
        System.setProperty(ServerConfig.SERVER_URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        // The property is cleared before the server stops, so no later code sees the URL of a
        // server that is gone.
        System.clearProperty(ServerConfig.SERVER_URL_PROPERTY);
        server.stop();
        SQLiteHelper.onDestroy();
    }

    /** The login as the upload services send it. */
    public static HttpModel login(Context context, String user, String password) {
        Map<String, Object> params = new HashMap<>();
        params.put("bdId", user);
        params.put("password", password);
        params.put("gwMAC", "02:00:00:00:00:00");
        params.put("gwRegFlag", false);
        params.put("UseClientTokenLimit", true);
        params.put("limit", 1);
        params.put("AppInfo", "{}");
        String baseUrl = Config.getBaseURL(context, DPreferences.getPrefix_Index(context));
        // The same base URL goes both to the constructor and to callLogin.
        return new VHApiCallbackImpl(baseUrl, context).callLogin(baseUrl, params);
    }

    @Test
    public void loginAnswersTheTokenAndTheUsersIds() throws Exception {
        HttpModel response = login(context, "tech.one", "Cooler#2024");

        assertEquals(200, response.getStatusCode());
        JSONObject body = new JSONObject(response.getResponse());
        assertTrue(body.getBoolean("success"));
        assertFalse(body.getString("bdToken").isEmpty());
        // The user id, client code and device code are the fixed values the local server holds for
        // the account "tech.one".
        assertEquals(1041, body.getInt("userId"));
        assertEquals("CL-NORTH", body.getString("ClientCode"));
        assertEquals("TPD-NORTH-01", body.getString("ThirdPartyDeviceCode"));
    }

    @Test
    public void aWrongPasswordGets401AndMarksTheLoginRequired() {
        HttpModel response = login(context, "tech.one", "wrong");

        assertEquals(401, response.getStatusCode());
        // Besides the status code, the 401 must leave this flag set in DPreferences after the call
        // has returned.
        assertTrue(DPreferences.getIsUnauthorizedLoginRequired(context));
    }
}
