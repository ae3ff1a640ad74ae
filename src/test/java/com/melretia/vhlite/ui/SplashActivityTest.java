/*
 * Checks the app's start up to Login against a CompanyServer that each test instance starts for
 * itself; the server is stopped after the test and its URL property is cleared. The test confirms
 * that the Application's onCreate finished and that Login is the screen shown. It then checks that
 * the server dialog lists the one server from the server list and that picking it labels the
 * field.
 */
package com.melretia.vhlite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melretia.vhlite.R;
import com.melretia.vhlite.melreTiaApp;
import com.zendeto.androidlelibrary.config.ServerConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.CompanyServer;
import standin.start.AppStart;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final CompanyServer server = CompanyServer.start();

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ServerConfig.SERVER_URL_PROPERTY);
    }

    @Test
    public void splashHandsOnToLoginWhichOffersTheServersOfTheServerList() throws Exception {
        Login login = AppStart.startToLogin(server);

        // The Application's onCreate ran to its end: the manager actions have their receiver.
        assertNotNull(((melreTiaApp) RuntimeEnvironment.getApplication()).managerActionReceiver);
        // Login keeps a static reference to its shown instance, and it must be the same one
        // AppStart returned.
        assertSame(login, Login.loginActivity);

        login.findViewById(R.id.txtServerSelect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog serverDialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter servers = serverDialog.getListView().getAdapter();
        // The server list holds exactly one entry, shown by its name.
        assertEquals(1, servers.getCount());
        assertEquals("Stand-in", servers.getItem(0));

        serverDialog.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Stand-in", ((TextView) login.findViewById(R.id.txtServerSelect)).getText().toString());
    }
}
