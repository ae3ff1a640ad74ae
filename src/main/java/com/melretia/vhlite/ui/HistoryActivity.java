package com.melretia.vhlite.ui;

import android.os.Bundle;
import android.view.Gravity;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.melretia.vhlite.R;
import com.melretia.vhlite.adapter.HistoryAdapter;
import com.melretia.vhlite.base.BaseActivity;
import com.melretia.vhlite.databinding.ActivityHistoryBinding;
import com.melretia.vhlite.utils.DatePickerUtils;
import com.melretia.vhlite.utils.MaterialProgressDialog;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.localization.Language;
import com.zendeto.androidlelibrary.sqlite.SqLiteLogHistory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The download and upload history of the logged-in user (LogHistory rows, newest first), with the
 * upload status line that the upload cycle refreshes (setUI) and the filter drawer's date pickers.
 */
public class HistoryActivity extends BaseActivity {
    public static HistoryActivity instance;

    public ActivityHistoryBinding binding;
    public MaterialProgressDialog progressDialog;
    public Language language;
    public final List<SqLiteLogHistory> items = new ArrayList<>();
    public HistoryAdapter adapter;

    public static HistoryActivity getHistoryActivity() {
        return instance;
    }

    /**
     * The start of the given day.
     */
    public static Calendar buildCalendar(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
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

        new HistoryUiRunnable(this, 2).run();
        setUI();
    }

    private static Long dateTag(Object tag, long fallback) {
        return tag != null ? (Long) tag : fallback;
    }

    /**
     * Reloads the rows and refreshes the upload status line.
     */
    public void setUI() {
        new Thread(() -> {
            List<SqLiteLogHistory> rows = new SqLiteLogHistory().load(this, "userId = ?",
                    new String[]{String.valueOf(DPreferences.getUserId(this))}, 0, "Id DESC");
            runOnUiThread(() -> {
                items.clear();
                items.addAll(rows);
                adapter.notifyDataSetChanged();
                binding.historyLayout.totalItemsText.setText(language.get("TotalItems", "Total Items") + " : " + items.size());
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
