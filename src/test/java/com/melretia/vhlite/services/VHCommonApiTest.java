/*
 * Calls VHCommonApi.getUploadThirdPartyDeviceDataResponse directly against a CompanyServer. Each
 * test logs in, stores the token and builds a VHApiCallbackImpl. It then uploads a file path and
 * checks both the returned HttpModel and what the server recorded. An existing file must arrive
 * byte for byte, with its form parts. A path with no file gives status -1 and no request.
 */
package com.melretia.vhlite.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.melretia.vhlite.model.DataPingResponse;
import com.melretia.vhlite.networkUtils.VHApiCallbackImpl;
import com.melretia.vhlite.networkUtils.VHApiCallbackImplTest;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import standin.server.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class VHCommonApiTest {
    /**
     * The first test expects the server to answer this serial with cooler CLR-0001.
     */
    private static final String SERIAL = "WD2401000001";
    /**
     * Each test gets a new instance, because JUnit 4 creates one per test method, so every test
     * has its own server from logIn.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private CompanyServer server;
    private VHApiCallbackImpl api;

    @Before
    public void logIn() throws Exception {
        server = CompanyServer.start();
        // The property is set before the login so that the login reaches the server just started.
        System.setProperty(ServerConfig.SERVER_URL_PROPERTY, server.baseUrl());
        HttpModel login = VHApiCallbackImplTest.login(context, "tech.one", "Cooler#2024");
        DPreferences.setBdToken(context, new JSONObject(login.getResponse()).getString("bdToken"));
        api = new VHApiCallbackImpl(Config.getBaseURL(context, DPreferences.getPrefix_Index(context)), context);
    }

    @After
    public void stopServer() {
        // The property is cleared before the server stops, so a later test does not inherit a URL
        // pointing at a stopped server.
        System.clearProperty(ServerConfig.SERVER_URL_PROPERTY);
        server.stop();
        SQLiteHelper.onDestroy();
    }

    /**
     * Adds a single caller part, LastEventsAndStatsTimestamp. The first test finds it on the
     * server beside smartDeviceCode and isEncrypted, which the call adds itself.
     */
    private HttpModel upload(String filePath) {
        Map<String, RequestBody> parts = new HashMap<>();
        parts.put("LastEventsAndStatsTimestamp", api.createStringPart("2024-05-01 10:00:00"));
        return new VHCommonApi().getUploadThirdPartyDeviceDataResponse("UploadWellingtonDeviceData", context, SERIAL, api, "02:00:00:00:00:00", filePath, parts, 0);
    }

    @Test
    public void anUploadedFileIsStoredAndAnsweredWithTheDevicesCooler() throws Exception {
        File file = new File(context.getFilesDir(), "wellington.json");
        byte[] data = "{\"Events\":[{\"EventId\":1}]}".getBytes(StandardCharsets.UTF_8);
        // The file goes under getFilesDir(), and its bytes are kept so they can be compared with
        // what the server stored.
        Files.write(file.toPath(), data);

        HttpModel response = upload(file.getPath());

        assertEquals(200, response.getStatusCode());
        DataPingResponse answer = new Gson().fromJson(response.getResponse(), DataPingResponse.class);
        assertTrue(answer.isSuccess());
        assertFalse(answer.getGhostCooler());
        assertEquals("CLR-0001", answer.getDevices().get(0).getCoolerId());
        CompanyServer.Upload stored = server.uploads().get(0);
        // The stored copy must equal the written bytes exactly, so the upload sends the file
        // content unchanged.
        assertArrayEquals(data, Files.readAllBytes(stored.stored()));
        assertEquals(SERIAL, stored.parts().get("smartDeviceCode"));
        assertEquals("0", stored.parts().get("isEncrypted"));
        assertEquals("2024-05-01 10:00:00", stored.parts().get("LastEventsAndStatsTimestamp"));
    }

    @Test
    public void aMissingFileGivesMinusOneWithoutARequest() {
        HttpModel response = upload(new File(context.getFilesDir(), "absent.json").getPath());

        // -1 stands for a call that never reached the server, and the empty uploads list confirms
        // that no request was made.
        assertEquals(-1, response.getStatusCode());
        assertTrue(server.uploads().isEmpty());
    }
}
