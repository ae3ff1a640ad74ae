/*
 * Inflates the item_history data-binding layout for a SqLiteLogHistory and checks what the bound
 * views show. bind sets showCooler and the history, then executes the pending bindings so the
 * views hold their final values before the assertions. The first case is a ghost-cooler row with a
 * download duration and an upload failure, shown with the cooler permission. The second is a row
 * with only upload times and no failure, shown without it.
 */
package com.melretia.vhlite.databinding;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.databinding.DataBindingUtil;

import com.melretia.vhlite.R;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A history row as the history list binds it: its status, durations, identifier and ghost marks.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemHistoryBindingTest {
    private Context context;

    @Before
    public void setUp() {
        // Inflating through a context themed with the app's style lets theme attributes used by
        // the layout resolve.
        context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.CustomActionBarTheme);
        Language.init(context, 1);
    }

    private ItemHistoryBinding bind(SqLiteLogHistory history, boolean showCooler) {
        ItemHistoryBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.item_history,
                new FrameLayout(context), false);
        binding.setShowCooler(showCooler);
        binding.setLogHistory(history);
        // Without this the bindings would wait for the next frame, and the views would still show
        // the layout's defaults.
        binding.executePendingBindings();
        return binding;
    }

    @Test
    public void aFailedGhostCoolerRowIsIncompleteWithItsDownloadDuration() {
        SqLiteLogHistory history = new SqLiteLogHistory();
        history.setMacAddress("AA:BB:CC:DD:EE:FF");
        history.setSerialNumber("WD2401000001");
        history.setGhostCooler(true);
        history.setDownloadStartTime("1000");
        // 25 h, 1 min, 1 s and 1 ms later: the hours run past a day
        history.setDownloadFinishTime(String.valueOf(1000L + 90061001L));
        // A failure reason makes the row incomplete; its text appears where the upload finish time
        // would otherwise be.
        history.setUploadFailureReason("Upload failed");

        ItemHistoryBinding row = bind(history, true);

        assertEquals("Incomplete", row.txtStatus.getText().toString());
        assertEquals(Color.RED, row.txtStatus.getCurrentTextColor());
        // The duration is finish minus start: 90061001 ms = 90000000 + 60000 + 1000 + 1.
        assertEquals("25:01:01.01", row.tvDownloadTakenValue.getText().toString());
        // With no upload times set, the upload duration view is hidden.
        assertEquals(View.GONE, row.txtUploadTimeValue.getVisibility());
        // When a MAC address is set it is shown as the identifier instead of the serial number.
        assertEquals("AA:BB:CC:DD:EE:FF", row.tvUuidValue.getText().toString());
        assertEquals("Upload failed", row.tvUploadFinishTime.getText().toString());
        assertEquals(View.VISIBLE, row.tvGhostCooler.getVisibility());
        assertEquals(View.VISIBLE, row.imgCooler.getVisibility());
    }

    @Test
    public void aRowWithoutFailuresIsCompletedAndHidesTheCoolerWithoutThePermission() {
        SqLiteLogHistory history = new SqLiteLogHistory();
        history.setSerialNumber("WD2401000001");
        history.setGhostCooler(true);
        history.setUploadStartTime("5000");
        // 7500 - 5000 = 2500 ms, shown below as 00:00:02.500.
        history.setUploadFinishTime("7500");

        ItemHistoryBinding row = bind(history, false);

        assertEquals("Completed", row.txtStatus.getText().toString());
        assertEquals(context.getColor(R.color.vhlite_dark_green), row.txtStatus.getCurrentTextColor());
        assertEquals("00:00:02.500", row.txtUploadTimeValue.getText().toString());
        // With no download times set, the download duration view is hidden.
        assertEquals(View.GONE, row.tvDownloadTakenValue.getVisibility());
        assertEquals("WD2401000001", row.tvUuidValue.getText().toString());
        // showCooler false hides both the ghost mark and the cooler image, even though the row is
        // a ghost cooler.
        assertEquals(View.GONE, row.tvGhostCooler.getVisibility());
        assertEquals(View.GONE, row.imgCooler.getVisibility());
    }
}
