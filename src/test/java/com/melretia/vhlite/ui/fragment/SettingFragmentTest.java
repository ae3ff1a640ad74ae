/*
 * Robolectric tests for the Settings tab, page 1 of HomeActivity's ViewPager. Each test simulates
 * a new process with Bluetooth on, saves a logged-in user, optionally writes preferences, and then
 * opens the tab. The tests check how saved DPreferences and SPreferences values map onto the
 * views, and that Apply saves them, starts or stops the service scan and returns to page 0. They
 * also cover Cancel returning without saving, reset putting defaults on screen, the two list
 * dialogs, RSSI range checks, the scan mode buttons, working-hours ordering and the vibration and
 * sound samples. After each test the server is stopped, broadcasts dropped and the URL property
 * cleared.
 */
package com.melretia.vhlite.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melretia.vhlite.R;
import com.melretia.vhlite.ui.HomeActivity;
import com.melretia.vhlite.ui.HomeStart;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.SPreferences;
import com.zendeto.androidlelibrary.config.ServerConfig;
import com.zendeto.androidlelibrary.date.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.CompanyServer;
import standin.start.AppStart;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * A new server for each test instance, stopped in stopServer.
     */
    private final CompanyServer server = CompanyServer.start();
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void newProcess() {
        // Runs before every test so no process state from the previous test is seen; Bluetooth is
        // reported as on.
        AppStart.newProcess();
        HomeStart.bluetooth(true);
    }

    @After
    public void stopServer() {
        server.stop();
        HomeStart.dropBroadcasts();
        System.clearProperty(ServerConfig.SERVER_URL_PROPERTY);
    }

    /** Home for the logged-in user, on its Settings tab. */
    private void openSettings() throws InterruptedException {
        // Home has to be opened after the preferences are written, since the tab reads them when
        // it is shown; idling lets the page attach so its views can be found.
        home = HomeStart.openSavedHome();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        HomeStart.idle();
    }

    private <T extends View> T view(int id) {
        // The fragment's views are searched through the activity's window, so any id on the
        // Settings page resolves here.
        return home.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean checked(int id) {
        return ((CompoundButton) view(id)).isChecked();
    }

    private void click(int id) {
        view(id).performClick();
        // Idling runs posted work, such as dialogs, toasts and preference writes, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private static long clock(int hour, int minute) {
        // Today's date at the given hour and minute, in milliseconds, so saved and expected times
        // are built the same way.
        return DateUtils.getCalendarTime(hour, minute).getTimeInMillis();
    }

    /** Picks a time in the working-hours picker the view opens, then OK. */
    private void pickTime(int id, int hour, int minute) {
        click(id);
        // The picker the view opens is the latest dialog; its time is set, then OK is pressed.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int currentTab() {
        return ((ViewPager) view(R.id.pager)).getCurrentItem();
    }

    /**
     * Writes a non-default value for each setting. For example, scan mode 0 shows as rdSlow
     * checked, scan time 25 as "25 Seconds", stop count 5 as "5 Scan", and clock(9, 30) as "09:30
     * AM".
     */
    private void saveOtherSettings() {
        DPreferences.setScanModes(app, 0);
        DPreferences.setScanTime(app, 25);
        DPreferences.setAutoStart(app, false);
        DPreferences.setRunAsService(app, false);
        DPreferences.setVHStopCounter(app, true);
        DPreferences.setVHStopCount(app, 5);
        DPreferences.setServiceFrequency(app, 7);
        DPreferences.setRSSISignalRange(app, -88);
        DPreferences.setRunOnlyInWorkingHours(app, true);
        DPreferences.setWorkingClockInTime(app, clock(9, 30));
        DPreferences.setWorkingClockOutTime(app, clock(17, 0));
        DPreferences.setUseNotificationVibration(app, false);
        DPreferences.setUseNotificationSound(app, true);
        SPreferences.setBugfenderLogStatus(app, true);
    }

    @Test
    public void theSettingsTabShowsTheSavedSettings() throws Exception {
        HomeStart.saveLoggedInUser(server);
        saveOtherSettings();
        openSettings();

        assertTrue(checked(R.id.rdSlow));
        assertEquals("25 Seconds", text(R.id.txtConfigureFrequency));
        assertFalse(checked(R.id.switchAutoStart));
        assertFalse(checked(R.id.switchRunAsVHService));
        assertTrue(checked(R.id.switchScanLimit));
        assertEquals("5 Scan", text(R.id.txtConfigureScanLimit));
        assertEquals("7", text(R.id.txtServiceFrequency));
        assertEquals("-88", text(R.id.txtRssiValue));
        assertTrue(checked(R.id.switchWorkingHours));
        assertEquals("09:30 AM", text(R.id.txtStartHours));
        assertEquals("05:00 PM", text(R.id.txtEndHours));
        assertFalse(checked(R.id.switchVibrateNotification));
        assertTrue(checked(R.id.switchSoundNotification));
        assertTrue(checked(R.id.switchBugfender));
    }

    @Test
    public void applySavesTheSettingsAndRestartsOrStopsTheServiceScan() throws Exception {
        HomeStart.saveLoggedInUser(server);
        openSettings();

        // rdFast sets scan mode 2 and scan time 15.
        click(R.id.rdFast);
        ((CompoundButton) view(R.id.switchAutoStart)).setChecked(false);
        ((CompoundButton) view(R.id.switchScanLimit)).setChecked(true);
        click(R.id.txtConfigureScanLimit);
        // List position 4 saves a stop count of 6: the count is the position plus 2, as 5 giving
        // "7 Scan" shows further down.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);
        type(R.id.txtServiceFrequency, "9");
        pickTime(R.id.txtEndHours, 17, 30);
        ((CompoundButton) view(R.id.switchVibrateNotification)).setChecked(false);
        ((CompoundButton) view(R.id.switchSoundNotification)).setChecked(false);
        click(R.id.btnApply);
        HomeStart.idle();

        assertEquals(2, DPreferences.getScanModes(app));
        assertEquals(15, DPreferences.getScanTime(app));
        assertFalse(DPreferences.getAutoStart(app));
        assertTrue(DPreferences.getVHStopCounter(app));
        assertEquals(6, DPreferences.getVHStopCount(app));
        assertEquals(9, DPreferences.getServiceFrequency(app));
        // The run-as-service switch was left on, so after Apply the service scan is running.
        assertTrue(DPreferences.getRunAsService(app));
        assertTrue(DPreferences.getRunOnlyInWorkingHours(app));
        assertEquals(clock(17, 30), DPreferences.getWorkingClockOutTime(app));
        assertFalse(DPreferences.getUseNotificationVibration(app));
        assertFalse(DPreferences.getUseNotificationSound(app));
        assertTrue(HomeStart.service.processUtils.isRunning());
        // Apply returns the pager to page 0, so the second round has to move back to Settings.
        assertEquals(0, currentTab());

        ((ViewPager) view(R.id.pager)).setCurrentItem(1);
        HomeStart.idle();
        ((CompoundButton) view(R.id.switchRunAsVHService)).setChecked(false);
        // A click toggles the working-hours switch, which was on, to off.
        click(R.id.switchWorkingHours);
        ((CompoundButton) view(R.id.switchBugfender)).setChecked(true);
        // This number does not fit in an int; the saved frequency stays 9.
        type(R.id.txtServiceFrequency, "99999999999");
        click(R.id.btnApply);
        HomeStart.idle();

        assertFalse(DPreferences.getRunAsService(app));
        assertFalse(DPreferences.getRunOnlyInWorkingHours(app));
        assertEquals(9, DPreferences.getServiceFrequency(app));
        assertFalse(HomeStart.service.processUtils.isRunning());
        assertTrue(SPreferences.getBugfenderLogStatus(app));
        assertEquals("Please relaunch the VHLite app.", ShadowToast.getTextOfLatestToast());
        // The second Apply ends with the relaunch toast; idling the main looper two seconds runs
        // the delayed step that finishes home.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(home.isFinishing());
    }

    @Test
    public void cancelGoesBackToTheHomeTabWithoutSaving() throws Exception {
        HomeStart.saveLoggedInUser(server);
        openSettings();

        click(R.id.rdFast);
        click(R.id.btnCancel);
        HomeStart.idle();

        assertEquals(0, currentTab());
        // Scan mode stays 1, its value before rdFast was clicked, because Cancel saves nothing.
        assertEquals(1, DPreferences.getScanModes(app));
    }

    @Test
    public void resetPutsTheDefaultsOnTheScreen() throws Exception {
        HomeStart.saveLoggedInUser(server);
        saveOtherSettings();
        openSettings();

        // Reset is checked only on the views: optimize mode with 20 seconds, -95, stop count 3,
        // and 08:00 AM to 06:00 PM.
        click(R.id.txtResetLabel);

        assertTrue(checked(R.id.rdOptimize));
        assertEquals("20 Seconds", text(R.id.txtConfigureFrequency));
        assertEquals("-95", text(R.id.txtRssiValue));
        assertTrue(checked(R.id.switchRunAsVHService));
        assertTrue(checked(R.id.switchAutoStart));
        assertFalse(checked(R.id.switchScanLimit));
        assertEquals("3 Scan", text(R.id.txtConfigureScanLimit));
        assertTrue(checked(R.id.switchVibrateNotification));
        assertTrue(checked(R.id.switchSoundNotification));
        assertFalse(checked(R.id.switchBugfender));
        assertTrue(checked(R.id.switchWorkingHours));
        assertEquals("08:00 AM", text(R.id.txtStartHours));
        assertEquals("06:00 PM", text(R.id.txtEndHours));
        assertEquals("Please relaunch the VHLite app.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theScanTimeAndStopCountDialogsKeepThePickAndRelabel() throws Exception {
        HomeStart.saveLoggedInUser(server);
        // The stop counter is switched on in preferences before the tab opens.
        DPreferences.setVHStopCounter(app, true);
        openSettings();

        click(R.id.txtConfigureFrequency);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Position 30 gives "35 Seconds", which is the position plus 5. Reopening the list shows
        // 30 checked, so the pick is kept.
        dialog.getListView().performItemClick(null, 30, 30);
        assertFalse(dialog.isShowing());
        assertEquals("35 Seconds", text(R.id.txtConfigureFrequency));
        click(R.id.txtConfigureFrequency);
        assertEquals(30, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());

        click(R.id.txtConfigureScanLimit);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Position 5 gives "7 Scan", the position plus 2.
        dialog.getListView().performItemClick(null, 5, 5);
        assertFalse(dialog.isShowing());
        assertEquals("7 Scan", text(R.id.txtConfigureScanLimit));
        click(R.id.txtConfigureScanLimit);
        assertEquals(5, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void rssiSetAcceptsMinus120ToMinus70AndRefusesOtherValues() throws Exception {
        HomeStart.saveLoggedInUser(server);
        openSettings();

        // -120 is the lowest accepted value; it is saved at once and the info text stays hidden.
        type(R.id.txtRssiValue, "-120");
        click(R.id.btnChangeRssiValue);
        assertEquals(-120, DPreferences.getRSSISignalRange(app));
        assertEquals(View.GONE, view(R.id.txtRssiInfo).getVisibility());

        // -60 is above the -70 limit. It is refused, the info text appears, and the field reverts
        // to the saved -120.
        type(R.id.txtRssiValue, "-60");
        click(R.id.btnChangeRssiValue);
        assertEquals(-120, DPreferences.getRSSISignalRange(app));
        assertEquals(View.VISIBLE, view(R.id.txtRssiInfo).getVisibility());
        assertEquals("RSSI range should be between -120 and -70", text(R.id.txtRssiInfo));
        assertEquals("-120", text(R.id.txtRssiValue));

        // A lone minus sign is not a number; nothing is saved and the field again reverts to -120.
        type(R.id.txtRssiValue, "-");
        click(R.id.btnChangeRssiValue);
        assertEquals(-120, DPreferences.getRSSISignalRange(app));
        assertEquals("-120", text(R.id.txtRssiValue));
    }

    @Test
    public void theScanModeButtonsSetTheScanTime() throws Exception {
        HomeStart.saveLoggedInUser(server);
        openSettings();

        click(R.id.rdFast);
        assertEquals("15 Seconds", text(R.id.txtConfigureFrequency));
        click(R.id.rdSlow);
        assertEquals("25 Seconds", text(R.id.txtConfigureFrequency));
        click(R.id.rdOptimize);
        assertEquals("20 Seconds", text(R.id.txtConfigureFrequency));
    }

    @Test
    public void theWorkingHoursPickersRefuseAnEndBeforeTheStartAndAStartAfterTheEnd() throws Exception {
        HomeStart.saveLoggedInUser(server);
        // Saved on an earlier day: the pickers compare times of day.
        DPreferences.setWorkingClockInTime(app, clock(8, 0) - TimeUnit.DAYS.toMillis(1));
        DPreferences.setWorkingClockOutTime(app, clock(18, 0) - TimeUnit.DAYS.toMillis(1));
        openSettings();

        // An end of 7:00 is before the 8:00 start, so it is refused: the field keeps 06:00 PM and
        // an alert explains why.
        pickTime(R.id.txtEndHours, 7, 0);
        assertEquals("06:00 PM", text(R.id.txtEndHours));
        assertEquals("Clock out time must require greater than clock in time.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // 19:00 is after the start and is taken, which makes 19:00 the end for the next check.
        pickTime(R.id.txtEndHours, 19, 0);
        assertEquals("07:00 PM", text(R.id.txtEndHours));

        // A start of 20:00 is after the new 19:00 end, so it is refused and 08:00 AM stays.
        pickTime(R.id.txtStartHours, 20, 0);
        assertEquals("08:00 AM", text(R.id.txtStartHours));
        assertEquals("Clock in time must require less than clock out time.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void turningVibrationAndSoundOnPlaysTheirSample() throws Exception {
        HomeStart.saveLoggedInUser(server);
        DPreferences.setUseNotificationVibration(app, false);
        DPreferences.setUseNotificationSound(app, false);
        // A nonzero ring volume, a notification sound URI and 500 ms of media info for that URI
        // let the shadow MediaPlayer prepare and play the sample.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, sound.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Records every player created, so the test can count the sound samples.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        openSettings();

        ((CompoundButton) view(R.id.switchVibrateNotification)).setChecked(true);
        // Turning vibration on vibrates for 30 ms straight away.
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertEquals(30, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

        ((CompoundButton) view(R.id.switchSoundNotification)).setChecked(true);
        // The sound sample starts only after the main looper idles; exactly one player is then
        // created and started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
    }
}
