/*
 * Tests SQLiteHelper and its models on a fresh database. The tests cover preferences stored as a
 * single JSON row, a model's save, list, count and delete cycle, and the upgrade of an older
 * database file. Each test closes the shared helper afterwards so the next one opens the database
 * anew.
 */
package com.zendeto.androidlelibrary.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;


import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.Utils;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// The SDK on its own: the app's start (melreTiaApp) would set up the same shared state first.
@Config(application = android.app.Application.class)
public class SQLiteHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void release() {
        SQLiteHelper.onDestroy();
    }

    /**
     * Collects the named column from every row; try-with-resources closes the cursor even when
     * getColumnIndexOrThrow throws for a missing column.
     */
    private static List<String> column(SQLiteDatabase db, String sql, String name) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
            }
        }
        return values;
    }

    @Test
    public void preferencesLiveAsJsonInRowOneAndSurviveANewHelper() {
        DPreferences.setUserName(context, "tech1");
        DPreferences.setUserId(context, 42);
        // Closing the helper drops the open database, so the reads below must reopen it from the
        // file.
        SQLiteHelper.onDestroy();

        assertEquals("tech1", DPreferences.getUserName(context));
        assertEquals(42, DPreferences.getUserId(context));
        // The logout flag, never set in this test, reads true.
        assertTrue(DPreferences.getIsLogout(context));
        List<SqLitePreference> rows = new SqLitePreference().load(context, "Id = 1");
        assertEquals(1, rows.size());
        // All preferences sit together as JSON text in the row with Id 1.
        assertTrue(rows.get(0).getJsonText().contains("\"UserName\":\"tech1\""));
    }

    @Test
    public void aModelSavesUpdatesByKeyListsWithAWhereClauseAndDeletes() {
        SqLiteCommissionLog log = new SqLiteCommissionLog();
        log.setCommissionSN("SN-1");
        log.setIsSuccess(1);
        log.save(context);
        SqLiteCommissionLog other = new SqLiteCommissionLog();
        other.setCommissionSN("SN-2");
        other.save(context);

        // Both rows start with isUploaded 0, since setIsSuccess does not change it.
        List<SqLiteCommissionLog> pending = log.list(context, 0, "isUploaded = 0", new String[]{});
        assertEquals(2, pending.size());
        log.setIsUploaded(1);
        // Saving the same object again updates its row by key, so the count below is still 2.
        log.save(context);
        pending = log.list(context, 0, "isUploaded = 0", new String[]{});
        assertEquals(1, pending.size());
        assertEquals("SN-2", pending.get(0).getCommissionSN());
        assertEquals(2, log.count(context));

        // delete returns true for the removed row, and the count falls to 1.
        assertTrue(pending.get(0).delete(context));
        assertEquals(1, log.count(context));
    }

    @Test
    public void anOlderDatabaseIsUpgradedToEveryTableAndColumnOfVersionSix() {
        // Plain Android SQLite writes the old file at the path the helper opens: the default log
        // folder plus DATABASE_NAME.
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                Utils.createDefaultLogFolder(context) + "/" + SQLiteHelper.DATABASE_NAME, null);
        old.execSQL("create table LogHistory (Id integer primary key autoincrement, MacAddress text)");
        // Version 5 with a single two-column table, so opening through the helper has to run the
        // upgrade.
        old.setVersion(5);
        old.close();

        SQLiteDatabase db = SQLiteHelper.getWritableDatabaseInstance(context);

        List<String> tables = column(db, "select name from sqlite_master where type = 'table'", "name");
        for (String table : new String[]{"LogHistory", "Preference", "DataLastEventTime", "WellingtonDevicePing",
                "SellaviaDevicePing", "NexoDevicePing", "BrivotecDevicePing", "WellingtonDeviceData", "SellaviaDeviceData",
                "NexoDeviceData", "DordelixDeviceData", "BrivotecDeviceData", "CommissionLog", "WhiteListDevice"}) {
            assertTrue(table, tables.contains(table));
        }
        List<String> columns = column(db, "PRAGMA table_info(LogHistory)", "name");
        // A sample of the columns the upgrade must add to the existing LogHistory table.
        assertTrue(columns.containsAll(List.of("DeviceSubType", "DataType", "isGhostCooler", "OutletLongitude")));
    }
}
