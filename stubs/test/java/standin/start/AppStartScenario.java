package standin.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.melretia.vhlite.R;
import com.melretia.vhlite.ui.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.server.CompanyServer;

/**
 * The start, run by AppStart.main (its name keeps it out of the test run): the server stand-in,
 * Splash → Login, then the user opens the server choice and picks the first server of the list.
 * Leaves target/start/login.txt (the screen's text and the server list) and target/start/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartScenario {

    @Test
    public void startsAtLogin() throws Exception {
        CompanyServer server = CompanyServer.start();
        try {
            Login login = AppStart.startToLogin(server);

            login.findViewById(R.id.txtServerSelect).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog serverDialog = ShadowAlertDialog.getLatestAlertDialog();
            StringBuilder servers = new StringBuilder();
            ListAdapter items = serverDialog.getListView().getAdapter();
            for (int i = 0; i < items.getCount(); i++) servers.append(i == 0 ? "" : ", ").append(items.getItem(i));
            serverDialog.getListView().performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();

            View screen = login.getWindow().getDecorView();
            String text = "Login screen (server stand-in at " + server.baseUrl() + ")\n"
                    + AppStart.screenText(screen)
                    + "Server list offered: " + servers + "\n";
            File dir = new File("target/start");
            AppStart.writePng(screen, new File(dir, "login.png"));
            Files.write(new File(dir, "login.txt").toPath(), text.getBytes(StandardCharsets.UTF_8));
            System.out.println(text + "PNG: " + new File(dir, "login.png").getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
