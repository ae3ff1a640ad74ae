/*
 * Shows the local log-history rows, filtered by the controls in a side drawer. applyFilter turns
 * the drawer's state into a SQL where clause, its bound arguments and an order, and keeps them in
 * three fields. setUI copies those fields, loads matching rows on a worker thread and swaps them
 * into the adapter's list on the UI thread. resetFilter only puts the controls back to their
 * defaults, so applyFilter must follow it for the change to count, as onCreate and the
 * remove-filter item do. The static instance lets other code reach the live screen, and only the
 * instance that set it clears it.
 */
package com.melretia.vhlite.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melretia.vhlite.R;
import com.melretia.vhlite.adapter.HistoryAdapter;
import com.melretia.vhlite.base.BaseActivity;
import com.melretia.vhlite.databinding.ActivityHistoryBinding;
import com.melretia.vhlite.databinding.FilterLayoutBinding;
import com.melretia.vhlite.utils.DatePickerUtils;
import com.melretia.vhlite.utils.MaterialProgressDialog;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The download and upload history (LogHistory rows; by default the logged-in user's, newest
 * first), with the upload status line that the upload cycle refreshes (setUI) and the filter
 * drawer (menu filter / remove filter): device types, ghost coolers or all, the order of download
 * time and, with the advanced filter, a MAC or serial search, a date range and current or all users.
 */
public class HistoryActivity extends BaseActivity {
    /**
     * Set in onCreate and cleared in onDestroy only when it still points here, so an older
     * screen's destroy cannot wipe a newer one.
     */
    public static HistoryActivity instance;

    public ActivityHistoryBinding binding;
    public MaterialProgressDialog progressDialog;
    public Language language;
    /**
     * Final and shared with the adapter by reference; setUI changes its contents only on the UI
     * thread.
     */
    public final List<SqLiteLogHistory> items = new ArrayList<>();
    public HistoryAdapter adapter;

    /** The filter in force (the drawer's last Apply): its where clause with its values, and order. */
    private String filterSelection;
    private String[] filterArgs;
    private String filterOrder;
    /**
     * The cast makes comparison and sorting numeric even when the column holds text, where "900"
     * would sort after "1000".
     */
    private static final String DOWNLOAD_TIME = "CAST(downloadStartTime AS INTEGER)";

    /**
     * Null before the first onCreate and after the live screen is destroyed.
     */
    public static HistoryActivity getHistoryActivity() {
        return instance;
    }

    /**
     * The start of the given day.
     */
    public static Calendar buildCalendar(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so the result is 00:00:00.000 of that day in the default
        // time zone; month is zero-based, so 0 is January.
        calendar.clear();
        calendar.set(year, month, dayOfMonth);
        return calendar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        language = Language.getInstance();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_history);
        setLogoInActionBar(binding.toolbar.toolbar);
        binding.toolbar.title.setText(language.get("ActionHistory", "History"));
        handleWindowInsets(binding.getRoot());

        adapter = new HistoryAdapter(items, this);
        binding.historyLayout.historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.historyLayout.historyRecyclerView.setAdapter(adapter);
        binding.historyLayout.historyButton.setOnClickListener(v -> binding.drawerLayout.openDrawer(Gravity.END));

        // The filter's start date (textView9) may not pass its end date (textView6), and neither
        // lies in the future.
        binding.filterLayout.textView9.setOnClickListener(v -> DatePickerUtils.showDatePicker(this, null,
                dateTag(binding.filterLayout.textView6.getTag(), System.currentTimeMillis()),
                (Long) binding.filterLayout.textView9.getTag(), new HistoryDateSetListener(this, 0)));
        binding.filterLayout.textView6.setOnClickListener(v -> DatePickerUtils.showDatePicker(this,
                (Long) binding.filterLayout.textView9.getTag(), System.currentTimeMillis(),
                (Long) binding.filterLayout.textView6.getTag(), new HistoryDateSetListener(this, 1)));
        FilterLayoutBinding filter = binding.filterLayout;
        // The advanced controls are shown only while checkBox1 is checked, and applyFilter reads
        // them only then.
        filter.checkBox1.setOnCheckedChangeListener((v, checked) -> filter.filterGroup.setVisibility(checked ? View.VISIBLE : View.GONE));
        filter.radioGroup3.setOnCheckedChangeListener((group, id) -> {
            // The search text is cleared when switching between MAC and serial, so an old term is
            // never applied to the other column.
            filter.editText.setText("");
            filter.editText.setHint(id == R.id.rdSerialNumber ? R.string.enter_serial_number : R.string.enter_mac_address);
        });
        filter.filterButton.setOnClickListener(v -> {
            // The filter fields must be updated before setUI copies them, or the reload would use
            // the previous filter.
            applyFilter();
            binding.drawerLayout.closeDrawer(Gravity.END);
            new HistoryUiRunnable(this, 2).run();
            setUI();
        });
        // The three filter fields are null until applyFilter first runs, so it must come before
        // the first setUI.
        resetFilter();
        applyFilter();

        new HistoryUiRunnable(this, 2).run();
        setUI();
    }

    private static Long dateTag(Object tag, long fallback) {
        // Falls back when no date has been picked; a tag that is not a Long throws
        // ClassCastException.
        return tag != null ? (Long) tag : fallback;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            // The same menu item toggles the drawer open and closed.
            if (binding.drawerLayout.isDrawerOpen(Gravity.END)) {
                binding.drawerLayout.closeDrawer(Gravity.END);
            } else {
                binding.drawerLayout.openDrawer(Gravity.END);
            }
            return true;
        } else if (item.getItemId() == R.id.action_remove_filter) {
            // Same sequence as the drawer's Apply button, but with the controls reset first.
            resetFilter();
            applyFilter();
            binding.drawerLayout.closeDrawer(Gravity.END);
            new HistoryUiRunnable(this, 2).run();
            setUI();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The drawer's choices without a filter: every device type, all coolers, newest download
     * first, the advanced filter off (current user, MAC search, no dates).
     */
    private void resetFilter() {
        FilterLayoutBinding filter = binding.filterLayout;
        // checkBox2 to checkBox5 are the four device-type boxes read by applyFilter, so all types
        // are selected.
        filter.checkBox2.setChecked(true);
        filter.checkBox3.setChecked(true);
        filter.checkBox4.setChecked(true);
        filter.checkBox5.setChecked(true);
        filter.radioButton1.setChecked(true);
        filter.radioButton5.setChecked(true);
        filter.checkBox1.setChecked(false);
        filter.filterGroup.setVisibility(View.GONE);
        filter.radioButton7.setChecked(true);
        filter.editText.setText("");
        // A null tag means no date bound, so applyFilter adds no date clause; the text is cleared
        // to match.
        filter.textView9.setTag(null);
        filter.textView9.setText(null);
        filter.textView6.setTag(null);
        filter.textView6.setText(null);
        filter.radioButton4.setChecked(true);
    }

    /**
     * Makes the drawer's choices the filter in force. The end date counts as the whole day.
     */
    private void applyFilter() {
        FilterLayoutBinding filter = binding.filterLayout;
        List<String> clauses = new ArrayList<>();
        List<String> args = new ArrayList<>();
        List<String> types = new ArrayList<>();
        // boxes and boxTypes are paired by index, so the two arrays must keep the same order.
        CompoundButton[] boxes = {filter.checkBox5, filter.checkBox4, filter.checkBox3, filter.checkBox2};
        SmartDevice.BLETYPE[] boxTypes = {SmartDevice.BLETYPE.WELLINGTON_DEVICE, SmartDevice.BLETYPE.SYOS_DEVICE,
                SmartDevice.BLETYPE.DORDELIX_DEVICE, SmartDevice.BLETYPE.BRIVOTEC_DEVICE};
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i].isChecked()) {
                types.add("?");
                args.add(String.valueOf(boxTypes[i].getId()));
            }
        }
        // Example: with two boxes checked this becomes "DeviceType IN (?,?)", and their two ids go
        // into args in box order.
        clauses.add("DeviceType IN (" + TextUtils.join(",", types) + ")");
        // With radioButton6 not checked, no ghost-cooler clause is added.
        if (filter.radioButton6.isChecked()) {
            clauses.add("isGhostCooler = 1");
        }
        // With the advanced filter off, allUsers stays false, so the current-user clause is always
        // added.
        boolean allUsers = false;
        if (filter.checkBox1.isChecked()) {
            String search = filter.editText.getText().toString().trim();
            if (!search.isEmpty()) {
                clauses.add((filter.radioButton8.isChecked() ? "SerialNumber" : "MacAddress") + " LIKE ?");
                // The term is bound as an argument wrapped in %, which makes it a substring match:
                // "AB12" matches "00AB1234".
                args.add("%" + search + "%");
            }
            if (filter.textView9.getTag() != null) {
                clauses.add(DOWNLOAD_TIME + " >= ?");
                // The tag's milliseconds are compared as stored.
                args.add(String.valueOf(filter.textView9.getTag()));
            }
            if (filter.textView6.getTag() != null) {
                // The end bound is moved to the same time on the next day and made exclusive, so a
                // tag at midnight of a day admits every row of that day. Calendar.add keeps the
                // day boundary correct across a daylight-saving change, where adding 86,400,000 ms
                // would not.
                Calendar dayAfter = Calendar.getInstance();
                dayAfter.setTimeInMillis((Long) filter.textView6.getTag());
                dayAfter.add(Calendar.DAY_OF_MONTH, 1);
                clauses.add(DOWNLOAD_TIME + " < ?");
                args.add(String.valueOf(dayAfter.getTimeInMillis()));
            }
            allUsers = filter.radioButton2.isChecked();
        }
        if (!allUsers) {
            clauses.add("userId = ?");
            args.add(String.valueOf(DPreferences.getUserId(this)));
        }
        // The arguments follow the order of the placeholders: types, search, start, end, user.
        // Example: all four types and no advanced filter give "DeviceType IN (?,?,?,?) AND userId
        // = ?" with five args.
        filterSelection = TextUtils.join(" AND ", clauses);
        filterArgs = args.toArray(new String[0]);
        // Ascending only when radioButton3 is checked; otherwise newest first.
        filterOrder = DOWNLOAD_TIME + (filter.radioButton3.isChecked() ? " ASC" : " DESC");
    }

    /**
     * Reloads the rows under the filter in force and refreshes the upload status line.
     */
    public void setUI() {
        // Copied to locals so that an applyFilter on the UI thread cannot change the query the
        // worker thread is running.
        String selection = filterSelection;
        String[] selectionArgs = filterArgs;
        String order = filterOrder;
        new Thread(() -> {
            List<SqLiteLogHistory> rows = new SqLiteLogHistory().load(this, selection, selectionArgs, 0, order);
            runOnUiThread(() -> {
                // The list changes only here on the UI thread, followed at once by the adapter
                // notification.
                items.clear();
                items.addAll(rows);
                adapter.notifyDataSetChanged();
                binding.historyLayout.totalItemsText.setText(language.get("TotalItems", "Total Items") + " : " + items.size());
                // The runnables run only after the new rows and the count are in place.
                new HistoryUiRunnable(this, 0).run();
                new HistoryUiRunnable(this, 1).run();
            });
        }).start();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (instance == this) instance = null;
        super.onDestroy();
    }
}
