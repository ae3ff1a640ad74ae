/*
 * Exercises the History screen under Robolectric against LogHistory rows saved by row(), each
 * dated a whole number of days before noon today. The setup stores a user id, a token and a
 * not-logged-out flag so History opens as it does for a logged-in user. open() builds the activity
 * and drains the main looper, and assertRows() polls the activity's items and progressDialog until
 * the expected serials show. Tests that open or close the drawer call slide() afterwards, date
 * filters go through pickDate(), and holder() forces a layout so row views exist to be clicked.
 */
package com.melretia.vhlite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melretia.vhlite.R;
import com.melretia.vhlite.adapter.HistoryAdapter;
import com.melretia.vhlite.melreTiaApp;
import com.melretia.vhlite.ui.assetTypeSelection.AssetTypeSelectionActivity;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import standin.start.AppStart;

/**
 * The History screen of a logged-in user, on LogHistory rows the test writes: the list from Home's
 * menu, the filter drawer, the date order, the upload status line and a row's actions.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    /**
     * The user id every test's own rows carry; rows saved with 2002 belong to another user and
     * stay out of the list unless the all-users option is picked.
     */
    private static final int USER = 1041;
    /**
     * One day in milliseconds; because DAY is a long, daysAgo * DAY in row() is computed in long
     * arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Application app;
    /** Noon today: rows are written a whole number of days before it. */
    private long noon;

    @Before
    public void loggedInUser() {
        AppStart.newProcess();
        app = RuntimeEnvironment.getApplication();
        DPreferences.setUserId(app, USER);
        DPreferences.setBdToken(app, "token-1041");
        DPreferences.setIsLogout(app, false);
        // Only the hour is set, so the current minutes, seconds and milliseconds stay: a run at
        // 08:30:15 gives noon = 12:30:15. Keeping rows near midday keeps each whole-day offset on
        // the intended calendar day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        noon = calendar.getTimeInMillis();
    }

    /**
     * Saves one row whose start time is daysAgo days before noon and whose finish is 5000 ms
     * later, both stored as millisecond strings. The row is returned so a test can set more fields
     * and save it again.
     */
    private SqLiteLogHistory row(String serial, SmartDevice.BLETYPE type, int userId, boolean ghost, int daysAgo) {
        SqLiteLogHistory row = new SqLiteLogHistory();
        row.setSerialNumber(serial);
        row.setDeviceType(type.getId());
        row.setUserId(userId);
        row.setGhostCooler(ghost);
        row.setDownloadStartTime(String.valueOf(noon - daysAgo * DAY));
        row.setDownloadFinishTime(String.valueOf(noon - daysAgo * DAY + 5000));
        row.save(app);
        return row;
    }

    private static HistoryActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume. The idle then runs the work
        // those steps posted to the main looper. Tests pass null for a plain launch.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return history;
    }

    /** Waits for the list to show these serial numbers in this order, then checks the total. */
    private static void assertRows(HistoryActivity history, String... serials) throws InterruptedException {
        List<String> shown = new ArrayList<>();
        // Up to 200 rounds with a 10 ms sleep each, because the list fills after the activity
        // opens. The loop stops early only when the order matches and no progress dialog is left.
        // On timeout, the assertEquals below reports the last list seen.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shown.clear();
            for (SqLiteLogHistory item : history.items) shown.add(item.getSerialNumber());
            if (shown.equals(Arrays.asList(serials)) && history.progressDialog == null) break;
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList(serials), shown);
        // The footer must give the same count, for example "Total Items : 2" for two serials, or
        // "Total Items : 0" when no serial is passed.
        assertEquals("Total Items : " + serials.length, history.binding.historyLayout.totalItemsText.getText().toString());
    }

    private static void click(HistoryActivity history, int id) {
        // The idle after the click runs whatever the click handler posted, so callers can assert
        // at once.
        history.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static HistoryAdapter.MyViewHolder holder(HistoryActivity history, int position) {
        RecyclerView list = history.binding.historyLayout.historyRecyclerView;
        // Robolectric lays nothing out by itself, so findViewHolderForAdapterPosition would find
        // no holder. A forced 1080 by 4000 pixel pass leaves room for every row these tests save.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return (HistoryAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /** Lets the drawer slide to its end: Robolectric draws no frames, which would move it. */
    private static void slide(HistoryActivity history) {
        // 60 steps of 16 ms move the looper clock about 960 ms. Each computeScroll lets the
        // drawer's settling scroll advance one step, so it reaches fully open or fully closed.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            history.binding.drawerLayout.computeScroll();
        }
    }

    /** Picks a date in the picker that the date field opens (OK pressed). */
    private static void pickDate(HistoryActivity history, int field, long millis) {
        click(history, field);
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(millis);
        // The newest dialog is taken to be the picker that the click just opened. Calendar months
        // are zero-based, the same as the months that updateDate takes.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Pressing OK fires the picker's date-set listener, as a user's confirm would.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homesMenuOpensTheUsersRowsNewestFirstWithTheirTotal() throws Exception {
        row("WD-OLD", SmartDevice.BLETYPE.WELLINGTON_DEVICE, USER, false, 2);
        row("SY-NEW", SmartDevice.BLETYPE.SYOS_DEVICE, USER, false, 0);
        row("WD-OTHER", SmartDevice.BLETYPE.WELLINGTON_DEVICE, 2002, false, 1);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_history);
        HistoryActivity history = open(shadowOf(home).getNextStartedActivity());

        assertRows(history, "SY-NEW", "WD-OLD");
        assertEquals("SYOS | 0", holder(history, 0).binding.txtDeviceType.getText().toString());
        assertEquals("Wellington | 0", holder(history, 1).binding.txtDeviceType.getText().toString());
    }

    @Test
    public void theDrawerNarrowsByDeviceTypeAndGhostCoolersInDownloadOrderUntilTheFilterIsRemoved() throws Exception {
        row("WD-GHOST", SmartDevice.BLETYPE.WELLINGTON_DEVICE, USER, true, 2);
        row("WD-KNOWN", SmartDevice.BLETYPE.WELLINGTON_DEVICE, USER, false, 1);
        row("SY-GHOST", SmartDevice.BLETYPE.SYOS_DEVICE, USER, true, 0);
        row("NX-GHOST", SmartDevice.BLETYPE.DORDELIX_DEVICE, USER, true, 3);
        HistoryActivity history = open(null);
        assertRows(history, "SY-GHOST", "WD-KNOWN", "WD-GHOST", "NX-GHOST");

        shadowOf(history).clickMenuItem(R.id.action_filter);
        slide(history);
        assertTrue(history.binding.drawerLayout.isDrawerOpen(Gravity.END));
        click(history, R.id.chkNexo);
        click(history, R.id.rdGhost);
        click(history, R.id.rdAsc);
        click(history, R.id.btnFilterApply);
        slide(history);

        assertFalse(history.binding.drawerLayout.isDrawerOpen(Gravity.END));
        assertRows(history, "WD-GHOST", "SY-GHOST");

        shadowOf(history).clickMenuItem(R.id.action_remove_filter);
        assertRows(history, "SY-GHOST", "WD-KNOWN", "WD-GHOST", "NX-GHOST");
    }

    @Test
    public void theAdvancedFilterSearchesSerialsOfAllUsersWithinWholeDaysAndMayFindNothing() throws Exception {
        row("WD-200", SmartDevice.BLETYPE.WELLINGTON_DEVICE, USER, false, 1);
        row("WD-201", SmartDevice.BLETYPE.WELLINGTON_DEVICE, 2002, false, 2);
        row("WD-202", SmartDevice.BLETYPE.WELLINGTON_DEVICE, USER, false, 4);
        row("WD-300", SmartDevice.BLETYPE.WELLINGTON_DEVICE, USER, false, 1);
        row("WD-203", SmartDevice.BLETYPE.WELLINGTON_DEVICE, USER, false, 0);
        HistoryActivity history = open(null);

        click(history, R.id.imgFilter);
        slide(history);
        // The search value field is hidden until the advanced filter box is checked.
        assertFalse(history.findViewById(R.id.edtSearchOptionValue).isShown());
        click(history, R.id.chkApplyAdvanceFilter);
        assertTrue(history.findViewById(R.id.edtSearchOptionValue).isShown());
        click(history, R.id.rdSerialNumber);
        ((EditText) history.findViewById(R.id.edtSearchOptionValue)).setText(" WD-2 ");
        // From two days ago at midnight to the whole of yesterday (noon of the end day and later).
        pickDate(history, R.id.txtStartDate, noon - 2 * DAY);
        pickDate(history, R.id.txtEndDate, noon - DAY);
        // Without this, the other user's WD-201 would not be among the results.
        click(history, R.id.rdAllUser);
        click(history, R.id.btnFilterApply);
        assertRows(history, "WD-200", "WD-201");

        shadowOf(history).clickMenuItem(R.id.action_filter);
        ((EditText) history.findViewById(R.id.edtSearchOptionValue)).setText("WD-9");
        click(history, R.id.btnFilterApply);
        assertRows(history);
    }

    @Test
    public void aStartDateAfterTheEndDateIsRefused() {
        HistoryActivity history = open(null);
        click(history, R.id.chkApplyAdvanceFilter);
        pickDate(history, R.id.txtEndDate, noon - 2 * DAY);
        TextView start = history.findViewById(R.id.txtStartDate);

        click(history, R.id.txtStartDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The tag holds the end date in milliseconds; it is unboxed so that the long overload of
        // assertEquals compares it.
        assertEquals((long) (Long) history.findViewById(R.id.txtEndDate).getTag(), picker.getDatePicker().getMaxDate());
        Calendar later = Calendar.getInstance();
        later.setTimeInMillis(noon - DAY);
        shadowOf(picker).getOnDateSetListenerCallback().onDateSet(picker.getDatePicker(),
                later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));

        assertEquals("Start Date must be less than End Date", ShadowToast.getTextOfLatestToast());
        assertNull(start.getTag());
        assertEquals("", start.getText().toString());
    }

    @Test
    public void theUploadCyclesResultShowsOnTheStatusLine() throws Exception {
        HistoryActivity history = open(null);
        assertRows(history);

        ((melreTiaApp) app).setUploadState(true, "WD-100", "AA:BB:CC:DD:EE:01", "Completed", "13-12-2026 10:00:00", true);
        HistoryActivity.getHistoryActivity().setUI();
        TextView status = history.binding.historyLayout.statusText;
        for (int i = 0; i < 200 && status.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("WD-100 > AA:BB:CC:DD:EE:01 > Completed", history.binding.historyLayout.statusText.getText().toString());
    }

    @Test
    public void aRowShowsItsAssetIdsOrOffersAGhostCoolerForAssociationAndOpensItsOutletOnTheMap() throws Exception {
        SqLiteLogHistory known = row("WD-KNOWN", SmartDevice.BLETYPE.WELLINGTON_DEVICE, USER, false, 1);
        known.setCoolerId("C-77");
        known.setEquipmentNumber("EQ-1");
        known.setTechnicalIdentificationNumber("T-9");
        known.setOutlet("Corner Shop");
        known.setOutletLatitude(47.5);
        known.setOutletLongitude(8.25);
        known.save(app);
        row("WD-GHOST", SmartDevice.BLETYPE.WELLINGTON_DEVICE, USER, true, 0);
        DPreferences.setGhostCoolerPermission(app, true);
        HistoryActivity history = open(null);
        assertRows(history, "WD-GHOST", "WD-KNOWN");

        holder(history, 1).binding.imgCooler.performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("C-77", ((TextView) details.findViewById(R.id.tvAssetId)).getText().toString());
        assertEquals("EQ-1", ((TextView) details.findViewById(R.id.tvEquipId)).getText().toString());
        assertEquals("T-9", ((TextView) details.findViewById(R.id.tvTechId)).getText().toString());

        holder(history, 0).binding.imgCooler.performClick();
        Intent association = shadowOf(history).getNextStartedActivity();
        assertEquals(AssetTypeSelectionActivity.class.getName(), association.getComponent().getClassName());
        assertEquals("WD-GHOST", ((SqLiteLogHistory) association.getSerializableExtra("com.melretia.vhlite.associationReqData")).getSerialNumber());

        holder(history, 1).binding.locationView.performClick();
        Intent map = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:0,0?q=47.5,8.25(Corner%20Shop)", map.getData().toString());
    }
}
