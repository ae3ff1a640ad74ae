/*
 * Tests the fallback order of ServerConfig.fetchServerList using a local CompanyServer. The list
 * first comes from the live reply. Once the server stops, it comes from the reply saved at the
 * last success, and once that saved reply is blanked, from the bundled list. The server URL comes
 * from a system property that the test sets and @After clears.
 */
package com.zendeto.androidlelibrary.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zendeto.androidlelibrary.model.ServerInfoModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.CompanyServer;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearSetting() {
        // Cleared so no later test is pointed at the stopped server.
        System.clearProperty(ServerConfig.SERVER_URL_PROPERTY);
    }

    private List<ServerInfoModel> fetch() throws InterruptedException {
        AtomicReference<List<ServerInfoModel>> list = new AtomicReference<>();
        // The callback may come on another thread; the loop polls up to 200 times with 25 ms
        // sleeps, about 5 seconds, and idles the main looper each round for work posted there.
        ServerConfig.fetchServerList(context, list::set);
        for (int i = 0; i < 200 && list.get() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.get();
    }

    @Test
    public void theServerListComesFromTheServerElseFromItsLastReplyElseFromTheBundledList() throws Exception {
        CompanyServer server = CompanyServer.start();
        System.setProperty(ServerConfig.SERVER_URL_PROPERTY, server.baseUrl());
        List<ServerInfoModel> online = fetch();
        assertEquals(server.baseUrl(), online.get(0).getUrl());

        server.stop();
        List<ServerInfoModel> cached = fetch();
        assertEquals(server.baseUrl(), cached.get(0).getUrl());

        // Blanking the saved reply leaves only the bundled list, whose first entry is checked by
        // name and id.
        DPreferences.setInfoServerResponse(context, "");
        List<ServerInfoModel> offline = fetch();
        assertEquals(8, offline.size());
        assertEquals("PRODUCTION", offline.get(0).getName());
        assertEquals(1, offline.get(0).getId());
    }
}
