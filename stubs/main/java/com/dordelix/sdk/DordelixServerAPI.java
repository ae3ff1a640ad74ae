/*
 * Stand-in for the Nexo vendor SDK's "Vision" server client (no registry serves it), written from
 * its callers. It posts JSON to the routes below at ClientSettings' URL, as its user with its
 * access token: the events a download brought (uploadDeviceData), the query of a device's events
 * (fetchDeviceData), and the alarms kept in the SDK's own database (its DordelixDeviceAlarmData
 * table, com.dordelix.sqlite.SQLiteHelper) until uploadDeviceAlarmData sends them. The routes and
 * fields are chosen (the vendor's are unknown); README.md lists them. Answers come on the main
 * thread; the network and database work runs on a worker thread.
 */
package com.dordelix.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import bugfender.sdk.MyLog;

import com.dordelix.sdk.builder.SearchBy;
import com.dordelix.sdk.callback.WSDataCallback;
import com.dordelix.sdk.callback.WSStringProgressCallback;
import com.dordelix.sdk.model.HttpModel;
import com.dordelix.sqlite.SQLiteHelper;
import com.dordelix.utils.ClientSettings;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DordelixServerAPI {
    private static final String TAG = "DordelixServerAPI";
    static final String UPLOAD_DEVICE_DATA = "controllers/mobileV2/vision/uploadDeviceData";
    static final String FETCH_DEVICE_DATA = "controllers/mobileV2/vision/fetchDeviceData";
    static final String UPLOAD_ALARM_DATA = "controllers/mobileV2/vision/uploadDeviceAlarmData";
    /** An event the device reports as an alarm carries this field. */
    static final String ALARM_FIELD = SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_ALARM_TIMESTAMP;
    private static final String[] ALARM_COLUMNS = {
            SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_DEVICE_NAME, SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_DEVICE_TYPE,
            SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_EVENT_ENUM, SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_EVENT_PRIORITY_ENUM,
            SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_FACTORY_RESET_TIMESTAMP, SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_TIMESTAMP,
            SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_DORDELIX_ASSET_ID, SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_DORDELIX_CLIENT_ID,
            SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_DORDELIX_DEVICE_ID, SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_DORDELIX_EVENT_ENUM,
            SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_DORDELIX_FIRMWARE_VERSION, SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_ALARM_TIMESTAMP,
            SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_EVENT_BITMAP, SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_POSITION_LATITUDE,
            SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_POSITION_LONGITUDE, SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_POSITION_ACCURACY};

    static final ExecutorService WORKER = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "dordelix-sdk");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public DordelixServerAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The newest search.limit events the server holds for search.serial, oldest first. */
    public void fetchDeviceData(SearchBy search, WSDataCallback callback) {
        WORKER.execute(() -> {
            HttpModel result = new HttpModel(false, null);
            try {
                Answer answer = post(FETCH_DEVICE_DATA, new JSONObject().put("serial", search.getSerial()).put("limit", search.getLimit()));
                JSONObject body = new JSONObject(answer.body);
                if (answer.status == 200 && body.optBoolean("success")) {
                    result = new HttpModel(true, body.getJSONArray("data").toString());
                } else {
                    MyLog.Log.e(TAG, "fetchDeviceData " + answer.status + " " + answer.body);
                }
            } catch (Exception e) {
                MyLog.Log.e(TAG, e);
            }
            HttpModel response = result;
            main.post(() -> callback.onResponse(response));
        });
    }

    public boolean isDeviceAlarmDataAvailableForUpload() {
        SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
        if (db == null) return false;
        try (Cursor cursor = db.rawQuery("select count(*) from " + SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_TABLE_NAME, null)) {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        }
    }

    /** Sends every kept alarm; the rows sent are deleted once the server took them. */
    public void uploadDeviceAlarmData(WSStringProgressCallback callback) {
        WORKER.execute(() -> {
            try {
                SQLiteDatabase db = SQLiteHelper.getWritableDatabaseInstance(context);
                JSONArray alarms = new JSONArray();
                long lastId = 0;
                try (Cursor cursor = db.rawQuery("select * from " + SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_TABLE_NAME + " order by Id", null)) {
                    while (cursor.moveToNext()) {
                        lastId = cursor.getLong(cursor.getColumnIndexOrThrow(SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_COLUMN_ID));
                        alarms.put(row(cursor));
                    }
                }
                Answer answer = post(UPLOAD_ALARM_DATA, new JSONObject().put("alarms", alarms));
                main.post(() -> callback.onProgress(answer.sent, "100"));
                if (answer.status == 200 && new JSONObject(answer.body).optBoolean("success")) {
                    db.delete(SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_TABLE_NAME, "Id <= ?", new String[]{String.valueOf(lastId)});
                    main.post(() -> callback.onSuccess(new HttpModel(true, null)));
                } else {
                    main.post(() -> callback.onFailure(answer.body, answer.status, null));
                }
            } catch (Exception e) {
                main.post(() -> callback.onFailure(String.valueOf(e.getMessage()), -1, e));
            }
        });
    }

    public void onDestroy() {
        SQLiteHelper.onDestroy();
    }

    /** After a download (on the worker): keeps the alarms among the events, then uploads all of them. */
    boolean saveDownload(String serial, JSONArray events) throws Exception {
        SQLiteDatabase db = SQLiteHelper.getWritableDatabaseInstance(context);
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            if (!event.has(ALARM_FIELD)) continue;
            ContentValues values = new ContentValues();
            values.put(SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_DEVICE_NAME, serial);
            for (String column : ALARM_COLUMNS) {
                if (event.has(column)) values.put(column, event.get(column).toString());
            }
            db.insertOrThrow(SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_TABLE_NAME, null, values);
        }
        Answer answer = post(UPLOAD_DEVICE_DATA, new JSONObject().put("serial", serial).put("events", events));
        return answer.status == 200 && new JSONObject(answer.body).optBoolean("success");
    }

    private static JSONObject row(Cursor cursor) throws Exception {
        JSONObject row = new JSONObject();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String name = cursor.getColumnName(i);
            int type = cursor.getType(i);
            if (name.equals(SQLiteHelper.DORDELIX_DEVICE_ALARM_DATA_COLUMN_ID) || type == Cursor.FIELD_TYPE_NULL) continue;
            row.put(name, type == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(i)
                    : type == Cursor.FIELD_TYPE_FLOAT ? (Object) cursor.getDouble(i) : cursor.getString(i));
        }
        return row;
    }

    private static final class Answer {
        final int status;
        final String body;
        final long sent;

        Answer(int status, String body, long sent) {
            this.status = status;
            this.body = body;
            this.sent = sent;
        }
    }

    /** Posts the body, with the Vision user and access token added, to the route at the Vision URL. */
    private static Answer post(String route, JSONObject body) throws Exception {
        ClientSettings settings = ClientSettings.getInstance();
        body.put("visionUserName", settings.getVisionUserName()).put("visionAccess", settings.getVisionAccess());
        HttpURLConnection connection = (HttpURLConnection) new URL(settings.getVisionUrl() + route).openConnection();
        try {
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(30_000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(text);
                }
            }
            return new Answer(status, text.toString("UTF-8"), bytes.length);
        } finally {
            connection.disconnect();
        }
    }
}
