/*
 * Sets up the state that the upload tests start from: login preferences that point the app at a
 * running CompanyServer, plus pending data rows, JSON files, commission rows and ping rows for
 * each device kind. Tests call loggedIn first, because it fetches a live token, and then whichever
 * row builders they need. rowsLeft sums what is still pending in the data, commission and ping
 * tables, so zero means all of it was taken. runUntil pumps the main looper while background work
 * goes on in real time. The shared serials and MACs let tests match seeded rows against what the
 * server records.
 */
package com.melretia.vhlite.services;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.dordelix.sqlite.SQLiteHelper;
import com.melretia.vhlite.networkUtils.VHApiCallbackImplTest;
import com.torneren.thirdpartysdk.brivotec.sqlite.SqLiteBrivotecDevicePingModel;
import com.torneren.thirdpartysdk.brivotec.sqlite.SqLiteBrivotecModel;
import com.torneren.thirdpartysdk.nexo.sqlite.SQLiteDordelixModel;
import com.torneren.thirdpartysdk.nexo.sqlite.SQLiteNexoModel;
import com.torneren.thirdpartysdk.nexo.sqlite.SqLiteNexoDevicePingModel;
import com.torneren.thirdpartysdk.sellavia.sqlite.SqLiteSellaviaDevicePingModel;
import com.torneren.thirdpartysdk.sellavia.sqlite.SqLiteSellaviaModel;
import com.torneren.thirdpartysdk.wellington.sqlite.SqLiteWellingtonDevicePingModel;
import com.torneren.thirdpartysdk.wellington.sqlite.SqLiteWellingtonModel;
import com.zendeto.androidlelibrary.ble.SmartDevice;
import com.zendeto.androidlelibrary.config.DPreferences;
import com.zendeto.androidlelibrary.config.ServerConfig;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.sqlite.SqLiteCommissionLog;

import org.json.JSONObject;

import java.io.File;

import standin.server.CompanyServer;
import standin.start.AppStart;

/**
 * The state the upload jobs start from: a user logged in to the server stand-in (the preferences
 * the login leaves), and the rows and JSON files the downloads and the scan leave behind.
 */
final class PendingUploads {
    static final String USER = "tech.one";
    static final String PASSWORD = "Cooler#2024";
    /**
     * The same serial and MAC values are reused by pings and commission, so one device's data,
     * ping and commission rows all point at the same device.
     */
    static final String WELLINGTON_SERIAL = "WD2401000001";
    static final String SELLAVIA_MAC = "C4:7F:51:00:12:34";
    static final String BRIVOTEC_MAC = "E8:6B:EA:20:01:0A";
    static final String NEXO_SERIAL = "NX0001234";
    /**
     * One timestamp text, with an AM/PM suffix, serves as both first and last seen for every ping
     * row that pings writes.
     */
    static final String SEEN = "2024-05-01 10:00:00 AM";

    private PendingUploads() {
    }

    /** The login the app sends (one token a user: an earlier one stops working); its token. */
    static String login(Context context) throws Exception {
        // Reads the login response body as JSON and returns its bdToken field. A body that is not
        // JSON, or that lacks the field, throws JSONException.
        return new JSONObject(VHApiCallbackImplTest.login(context, USER, PASSWORD).getResponse()).getString("bdToken");
    }

    /** The preferences a logged-in user has, the app pointed at the server. */
    static void loggedIn(Context context, CompanyServer server) throws Exception {
        AppStart.newProcess();
        // The server URL is set as a system property before the login further down, so that login
        // reaches this server.
        System.setProperty(ServerConfig.SERVER_URL_PROPERTY, server.baseUrl());
        DPreferences.setUserName(context, USER);
        DPreferences.setPassword(context, PASSWORD);
        DPreferences.setPrefix_Index(context, 1);
        DPreferences.setServerName(context, "Stand-in");
        DPreferences.setUserId(context, 1041);
        // The token comes from a live login at this point, so each call replaces whatever token
        // was issued before for USER.
        DPreferences.setBdToken(context, login(context));
        // The logged-out flag is cleared last. The Login sync tests set it back to true, and the
        // token back to empty, right after calling this.
        DPreferences.setIsLogout(context, false);
    }

    /**
     * Writes json to a new file in the storage directory and returns its path. The name is the
     * prefix, then System.nanoTime(), then .json; for example, TC_ followed by digits and .json.
     * That is the same name shape VHProcessUtilsTest expects for downloaded files.
     */
    static String file(Context context, String prefix, String json) {
        String path = DPreferences.getStoragePath(context) + File.separator + prefix + System.nanoTime() + ".json";
        Utils.WriteString(path, json);
        return path;
    }

    /**
     * Unlike the other builders, this one takes its path from the caller, so a test can pass a
     * path where no file was ever written.
     */
    static SqLiteWellingtonModel wellington(Context context, String serial, String path) {
        SqLiteWellingtonModel row = new SqLiteWellingtonModel();
        row.setDeviceSerialNumber(serial);
        row.setJSONFilePath(path);
        row.setDeviceType(SmartDevice.BLETYPE.WELLINGTON_DEVICE.getId());
        // The cycle test expects this exact text in the LastEventsAndStatsTimestamp part of the
        // data upload, so the two must change together.
        row.setLastEventsAndStatsTimestamp("1714557600");
        row.setIsUnEncrypted(1);
        // 1041 is the same user id that loggedIn stores, so the row belongs to the logged-in user.
        row.setUserId(1041);
        row.save(context);
        return row;
    }

    /**
     * The MAC is a parameter so the sync tests can seed a second MAC, one the server treats as a
     * ghost cooler.
     */
    static SqLiteSellaviaModel sellavia(Context context, String mac) {
        SqLiteSellaviaModel row = new SqLiteSellaviaModel();
        row.setDeviceMacAddress(mac);
        row.setJSONFilePath(file(context, "TC_", "[{\"Temperature\":4.5}]"));
        row.setDeviceType(SmartDevice.BLETYPE.SYOS_DEVICE.getId());
        row.setIsUnEncrypted(1);
        row.setUserId(1041);
        row.save(context);
        return row;
    }

    /**
     * The row is returned so a caller can read its JSON path and later check whether the file was
     * deleted.
     */
    static SqLiteBrivotecModel brivotec(Context context) {
        SqLiteBrivotecModel row = new SqLiteBrivotecModel();
        row.setDeviceMacAddress(BRIVOTEC_MAC);
        row.setJSONFilePath(file(context, "CD_", "[{\"Register\":40001}]"));
        row.setDeviceType(SmartDevice.BLETYPE.BRIVOTEC_DEVICE.getId());
        row.setIsUnEncrypted(1);
        row.setUserId(1041);
        row.save(context);
        return row;
    }

    /** A Nexo download: the Dordelix row and file, the events' alarm in the Dordelix SDK's database. */
    static void nexoDownload(Context context) {
        // Seeds three things: a data row with an ED_ file, an alarm row in the com.dordelix
        // database, and an SQLiteNexoModel row with an ND_ file. The cycle test expects one upload
        // for each file and one vision alarm.
        SQLiteDordelixModel row = new SQLiteDordelixModel();
        row.setDeviceSerialNumber(NEXO_SERIAL);
        row.setJSONFilePath(file(context, "ED_", "[{\"event_enum\":3}]"));
        row.setDeviceType(SmartDevice.BLETYPE.DORDELIX_DEVICE.getId());
        row.setIsUnEncrypted(1);
        row.save(context);
        ContentValues alarm = new ContentValues();
        alarm.put(SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_DEVICE_NAME, NEXO_SERIAL);
        alarm.put(SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_ALARM_TIMESTAMP, "1714557600");
        // insertOrThrow throws SQLException instead of returning -1, so an alarm row that cannot
        // be written fails the seeding rather than leaving the alarm table empty.
        SQLiteHelper.getWritableDatabaseInstance(context).insertOrThrow(SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_TABLE_NAME, null, alarm);
        SQLiteNexoModel nexo = new SQLiteNexoModel();
        nexo.deviceSerialNumber = NEXO_SERIAL;
        nexo.jsonFilePath = file(context, "ND_", "[{\"event_enum\":4}]");
        nexo.save(context);
    }

    /**
     * Adds one successful commission log for WELLINGTON_SERIAL that is not yet uploaded. The cycle
     * test expects its commission serial to reach the server as commissionDeviceSerial.
     */
    static void commission(Context context) {
        SqLiteCommissionLog row = new SqLiteCommissionLog();
        row.setNonCommissionSN(WELLINGTON_SERIAL);
        row.setCommissionSN("WD2401000077");
        row.setBottlerCode(12);
        row.setChangedOn("05/01/2024 10:00:00 AM");
        row.setIsSuccess(1);
        // isUploaded 0 is the exact filter rowsLeft counts, so the row leaves that count once the
        // upload marks it, even if it stays in the table.
        row.setIsUploaded(0);
        row.save(context);
    }

    /** The pings of each vendor's devices, as the scan records them. */
    static void pings(Context context, boolean withNexo) {
        // Only the first of these ping rows gets an RSSI value; the others save without one.
        SqLiteWellingtonDevicePingModel wellington = new SqLiteWellingtonDevicePingModel();
        wellington.setDeviceSerialNumber(WELLINGTON_SERIAL);
        SqLiteSellaviaDevicePingModel sellavia = new SqLiteSellaviaDevicePingModel();
        sellavia.setDeviceMacAddress(SELLAVIA_MAC);
        SqLiteBrivotecDevicePingModel brivotec = new SqLiteBrivotecDevicePingModel();
        brivotec.setDeviceMacAddress(BRIVOTEC_MAC);
        wellington.setFirstSeen(SEEN);
        wellington.setLastSeen(SEEN);
        wellington.setRssi(61);
        sellavia.setFirstSeen(SEEN);
        sellavia.setLastSeen(SEEN);
        brivotec.setFirstSeen(SEEN);
        brivotec.setLastSeen(SEEN);
        wellington.save(context);
        sellavia.save(context);
        brivotec.save(context);
        // The sync test passes false and then expects six uploads: three data files plus three
        // pings. The cycle test passes true and expects four pings.
        if (withNexo) {
            SqLiteNexoDevicePingModel nexo = new SqLiteNexoDevicePingModel();
            nexo.deviceSerialNumber = NEXO_SERIAL;
            nexo.firstSeen = SEEN;
            nexo.lastSeen = SEEN;
            nexo.save(context);
        }
    }

    /**
     * Adds up the list sizes of ten tables: five data tables, the unuploaded commission logs, and
     * four ping tables. The alarm table is not counted. For example, seeding only sellavia and
     * brivotec gives 2 before the upload and 0 after it.
     */
    static int rowsLeft(Context context) {
        return new SqLiteWellingtonModel().list(context).size() + new SqLiteSellaviaModel().list(context).size()
                + new SqLiteBrivotecModel().list(context).size() + new SQLiteDordelixModel().list(context).size()
                + new SQLiteNexoModel().list(context).size() + new SqLiteCommissionLog().list(context, 0, "isUploaded = 0", new String[0]).size()
                + new SqLiteWellingtonDevicePingModel().list(context).size() + new SqLiteSellaviaDevicePingModel().list(context).size()
                + new SqLiteBrivotecDevicePingModel().list(context).size() + new SqLiteNexoDevicePingModel().list(context).size();
    }

    /** Runs the main looper (the worker threads go on by themselves) until done or 20 s passed. */
    static void runUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Runs at most 800 rounds of a main-looper idle followed by a 25 ms sleep, which is about
        // 20 s of sleep in total. It returns without failing on timeout, so callers must assert
        // the outcome themselves.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle after the loop runs main-looper work posted during the last sleep or just
        // as done became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
