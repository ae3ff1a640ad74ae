/*
 * Owns one SQLCipher-encrypted database file that holds four tables of BLE scan pings, device
 * records and device alarm events. A single helper object and a single open database handle are
 * kept in static fields. Every public entry point is a static synchronized method, so opening,
 * reusing and closing the handle happen under the class lock. Both accessors hand out the same
 * handle, and they first check that the file still exists on disk so a deleted database is rebuilt
 * on the next call. onCreate and onUpgrade build the schema with create-if-not-exists statements,
 * and errors are logged rather than thrown.
 */
package com.dordelix.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.init.SDKInsigma;

import java.io.File;

import net.sqlcipher.database.SQCipherOpenHelper;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public final class SQLiteHelper extends SQCipherOpenHelper<SQLiteDatabase> {
  private static final String TAG = "SQLiteHelper";
  /**
   * File name used both when the helper is built and by getDBPath, so changing it moves the file
   * and the existence check together.
   */
  public static final String DATABASE_NAME = "elstatsmartcooler.db";
  /**
   * Passed to the superclass as the schema version; moving it above the number stored in an
   * existing file makes the opener run onUpgrade with both numbers.
   */
  public static final int DATABASE_VERSION = 2;

  /* Dordelix Vision device ping data */
  public static final String DORDELIX_VISION_DEVICE_PING_TABLE_NAME = "DordelixVisionDevicePing";
  /**
   * Each table's columns are kept as constants so the create statements and any queries built
   * elsewhere share one spelling; the two Vision tables use capitalised names and the other two
   * use lowercase ones.
   */
  public static final String DORDELIX_VISION_DEVICE_PING_COLUMN_ID = "Id";
  public static final String DORDELIX_VISION_DEVICE_PING_COLUMN_RSSI = "Rssi";
  public static final String DORDELIX_VISION_DEVICE_PING_COLUMN_FIRST_SEEN = "FirstSeen";
  public static final String DORDELIX_VISION_DEVICE_PING_COLUMN_LAST_SEEN = "LastSeen";
  public static final String DORDELIX_VISION_DEVICE_PING_COLUMN_LATITUDE = "Latitude";
  public static final String DORDELIX_VISION_DEVICE_PING_COLUMN_LONGITUDE = "Longitude";
  public static final String DORDELIX_VISION_DEVICE_PING_COLUMN_ACCURACY = "Accuracy";
  public static final String DORDELIX_VISION_DEVICE_PING_COLUMN_DEVICE_MAC_ADDRESS = "DeviceMacAddress";
  public static final String DORDELIX_VISION_DEVICE_PING_COLUMN_DEVICE_SERIAL_NUMBER = "DeviceSerialNumber";

  /* Dordelix Vision device data */
  public static final String DORDELIX_VISION_DEVICE_DATA_TABLE_NAME = "DordelixVisionDeviceData";
  public static final String DORDELIX_VISION_DEVICE_DATA_COLUMN_ID = "Id";
  public static final String DORDELIX_VISION_DEVICE_DATA_DEVICE_NAME = "DeviceName";
  public static final String DORDELIX_VISION_DEVICE_DATA_JSON_FILE_PATH = "JSONFilePath";
  public static final String DORDELIX_VISION_DEVICE_DATA_LAST_SEEN = "LastSeen";
  public static final String DORDELIX_VISION_DEVICE_DATA_TIME_STAMP = "TimeStamp";

  /**
   * Several column names here, such as "devicename" and "timestamp", repeat in the alarm table;
   * they are separate constants, so renaming one table's column leaves the other table unchanged.
   */
  public static final String DORDELIX_DEVICE_DATA_TABLE_NAME = "DordelixDeviceData";
  public static final String DORDELIX_DEVICE_DATA_COLUMN_ID = "Id";
  public static final String DORDELIX_DEVICE_DATA_DEVICE_NAME = "devicename";
  public static final String DORDELIX_DEVICE_DATA_TIMESTAMP = "timestamp";
  public static final String DORDELIX_DEVICE_DATA_DEVICE_TYPE = "devicetype";
  public static final String DORDELIX_DEVICE_DATA_EVENT_ENUM = "event_enum";
  public static final String DORDELIX_DEVICE_DATA_EVENT_PRIORITY_ENUM = "event_priority_enum";
  public static final String DORDELIX_DEVICE_DATA_POSITION_LATITUDE = "position_latitude";
  public static final String DORDELIX_DEVICE_DATA_POSITION_LONGITUDE = "position_longitude";
  public static final String DORDELIX_DEVICE_DATA_POSITION_ACCURACY = "position_accuracy";
  public static final String DORDELIX_DEVICE_DATA_DORDELIX_USER_ID = "dordelix_user_id";
  public static final String DORDELIX_DEVICE_DATA_DORDELIX_APPLIANCE_TEMPERATURE = "dordelix_appliance_temperature";
  public static final String DORDELIX_DEVICE_DATA_DORDELIX_ASSET_ID = "dordelix_asset_id";
  public static final String DORDELIX_DEVICE_DATA_DORDELIX_AVERAGE_MAINS_POWER = "dordelix_average_mains_power";
  public static final String DORDELIX_DEVICE_DATA_DORDELIX_AVERAGE_MAINS_VOLTAGE = "dordelix_average_mains_voltage";
  public static final String DORDELIX_DEVICE_DATA_DORDELIX_CLIENT_ID = "dordelix_client_id";
  public static final String DORDELIX_DEVICE_DATA_DORDELIX_COMPRESSOR_ON_TIME = "dordelix_compressor_on_time";
  public static final String DORDELIX_DEVICE_DATA_DORDELIX_DEVICE_ID = "dordelix_device_id";
  public static final String DORDELIX_DEVICE_DATA_DORDELIX_DOOR_COUNTS = "dordelix_door_counts";
  public static final String DORDELIX_DEVICE_DATA_DORDELIX_EVAP_TEMPERATURE = "dordelix_evap_temperature";
  public static final String DORDELIX_DEVICE_DATA_DORDELIX_EVENT_ENUM = "dordelix_event_enum";
  public static final String DORDELIX_DEVICE_DATA_DORDELIX_FAN_ON_TIME = "dordelix_fan_on_time";
  public static final String DORDELIX_DEVICE_DATA_DORDELIX_FIRMWARE_VERSION = "dordelix_firmware_version";
  public static final String DORDELIX_DEVICE_DATA_DORDELIX_HEATER_ON_TIME = "dordelix_heater_on_time";
  public static final String DORDELIX_DEVICE_DATA_DORDELIX_HT_TEMPERATURE = "dordelix_ht_temperature";
  public static final String DORDELIX_DEVICE_DATA_DORDELIX_LIGHTS_ON_TIME = "dordelix_lights_on_time";
  public static final String DORDELIX_DEVICE_DATA_DORDELIX_MOTION_COUNTS = "dordelix_motion_counts";
  public static final String DORDELIX_DEVICE_DATA_DORDELIX_OUTPUTS_STATE = "dordelix_outputs_state";

  /**
   * Alarm rows carry the same identity and position columns as device data rows, plus factory
   * reset time, alarm time and an event bitmap.
   */
  public static final String DORDELIX_DEVICE_ALARM_DATA_TABLE_NAME = "DordelixDeviceAlarmData";
  public static final String DORDELIX_DEVICE_ALARM_DATA_COLUMN_ID = "Id";
  public static final String DORDELIX_DEVICE_ALARM_DATA_DEVICE_NAME = "devicename";
  public static final String DORDELIX_DEVICE_ALARM_DATA_TIMESTAMP = "timestamp";
  public static final String DORDELIX_DEVICE_ALARM_DATA_DEVICE_TYPE = "devicetype";
  public static final String DORDELIX_DEVICE_ALARM_DATA_EVENT_ENUM = "event_enum";
  public static final String DORDELIX_DEVICE_ALARM_DATA_EVENT_PRIORITY_ENUM = "event_priority_enum";
  public static final String DORDELIX_DEVICE_ALARM_DATA_FACTORY_RESET_TIMESTAMP = "factory_reset_timestamp";
  public static final String DORDELIX_DEVICE_ALARM_DATA_POSITION_LATITUDE = "position_latitude";
  public static final String DORDELIX_DEVICE_ALARM_DATA_POSITION_LONGITUDE = "position_longitude";
  public static final String DORDELIX_DEVICE_ALARM_DATA_POSITION_ACCURACY = "position_accuracy";
  public static final String DORDELIX_DEVICE_ALARM_DATA_DORDELIX_ASSET_ID = "dordelix_asset_id";
  public static final String DORDELIX_DEVICE_ALARM_DATA_DORDELIX_CLIENT_ID = "dordelix_client_id";
  public static final String DORDELIX_DEVICE_ALARM_DATA_DORDELIX_DEVICE_ID = "dordelix_device_id";
  public static final String DORDELIX_DEVICE_ALARM_DATA_DORDELIX_EVENT_ENUM = "dordelix_event_enum";
  public static final String DORDELIX_DEVICE_ALARM_DATA_DORDELIX_FIRMWARE_VERSION = "dordelix_firmware_version";
  public static final String DORDELIX_DEVICE_ALARM_DATA_ALARM_TIMESTAMP = "alarm_timestamp";
  public static final String DORDELIX_DEVICE_ALARM_DATA_EVENT_BITMAP = "event_bitmap";

  /**
   * Lazily created singleton, cleared by resetObject; volatile so a thread reading it outside the
   * lock sees the latest write.
   */
  private static volatile SQLiteHelper sqLiteHelper;
  /**
   * One open handle shared by the readable and writable accessors. It is public, but this class
   * only assigns it under the class lock; code that reads it directly skips the file-existence
   * check and may see null after onDestroy.
   */
  public static volatile SQLiteDatabase dbWritableDatabase;

  /**
   * Key passed with every open call; a file created with one key cannot be opened with another, so
   * changing it means an existing database will no longer open.
   */
  private static final String ACCESS = "<DATABASE_PASSWORD>";

  /**
   * Initialize the SQLHelper.
   *
   * @param context the context
   */
  private SQLiteHelper(final Context context) {
    // No cursor factory is supplied, and the version constant drives the create or upgrade
    // callbacks.
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  /**
   * @return the DB full path name
   */
  public static String getDBPath(Context context) {
    // Builds folder plus separator plus file name; the accessors use this only to test whether the
    // file is still present.
    return Utils.getDefaultLogFolderPath(context) + File.separator + DATABASE_NAME;
  }

  /**
   * To get the instance of the SQLiteHelper class.
   *
   * @param context the context
   * @return the SQLiteHelper object
   */
  public static synchronized SQLiteHelper getInstance(Context context) {
    // A failure during construction is printed and swallowed, so callers get null, or the earlier
    // instance, instead of an exception.
    try {
      if (sqLiteHelper == null) {
        if (context != null) {
          // The application context is stored rather than the caller's context, so the long-lived
          // singleton does not keep an activity alive. A null context on the first call leaves the
          // field null.
          sqLiteHelper = new SQLiteHelper(context.getApplicationContext());
        }
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }
    return sqLiteHelper;
  }

  /**
   * To get the readable database instance.
   *
   * @param context the context
   * @return the SQLiteDatabase object
   */
  public static synchronized SQLiteDatabase getReadableDatabaseInstance(Context context) {
    try {
    	// If the file at this path is missing while a handle is cached, resetObject closes and
    	// clears both statics. The open call below then creates a fresh file and onCreate builds
    	// all four tables. Example: the file is deleted while the app runs; the next call finds no
    	// file, resets, reopens and returns an empty database.
    	final String dbPath = SQLiteHelper.getDBPath(context);
    	if (!TextUtils.isEmpty(dbPath)) {
    	  final File databaseFile = new File(dbPath);
    	  if (!databaseFile.exists()) {
    	    resetObject();
      }
    	}
      // Only opens when nothing is cached, so repeated calls return the same object; this readable
      // accessor returns a writable handle too.
      if (dbWritableDatabase == null) {
        if (context != null) {
          // The first argument is the storage folder, the same directory getDBPath
          // joins the file name onto; a null context skips opening and leaves the returned handle
          // null.
          dbWritableDatabase = SQLiteHelper.getInstance(context).getWritableDatabase(Utils.createDefaultLogFolder(context), ACCESS);
          // Turns off the handle's own per-operation locking; the shared handle then relies on the
          // callers and on the synchronized accessors here for coordination.
          dbWritableDatabase.setLockingEnabled(false);
        }
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }

    return dbWritableDatabase;
  }

  /**
   * To get the writable database instance.
   *
   * @param context the context
   * @return the SQLiteDatabase object
   */
  public static synchronized SQLiteDatabase getWritableDatabaseInstance(final Context context) {
    try {
      // Same existence check and reset as the readable accessor, so either method repairs a
      // deleted file.
      final String dbPath = SQLiteHelper.getDBPath(context);
      if (!TextUtils.isEmpty(dbPath)) {
        final File databaseFile = new File(dbPath);
        if (!databaseFile.exists()) {
        resetObject();
      }
      }
      if (dbWritableDatabase == null) {
        if (context != null) {
          // Opens through the singleton with the storage folder and the key, then caches the
          // result for both accessors.
          dbWritableDatabase = SQLiteHelper.getInstance(context).getWritableDatabase(Utils.createDefaultLogFolder(context), ACCESS);
          dbWritableDatabase.setLockingEnabled(false);
        }
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }

    return dbWritableDatabase;
  }

  /**
   * Locks the class so closing cannot interleave with an accessor that is opening or handing out
   * the handle; the next accessor call reopens from scratch.
   */
  public static synchronized void onDestroy() {
    resetObject();
  }

  /**
   * Not synchronized itself; it is only called from the synchronized static methods above, which
   * already hold the class lock.
   */
  private static void resetObject() {
    try {
      // The database is closed before the helper so the handle the helper produced is released
      // first.
      if (dbWritableDatabase != null) dbWritableDatabase.close();
    } catch (Exception e) {
      MyBugfender.Log.e(TAG, e);
    } finally {
      // Cleared in finally so a failed close still forces a reopen on the next accessor call.
      dbWritableDatabase = null;
    }
    try {
      // Each close has its own try, so a failure closing the database does not stop the helper
      // from being closed and cleared.
      if (sqLiteHelper != null) sqLiteHelper.close();
    } catch (Exception e) {
      MyBugfender.Log.e(TAG, e);
    } finally {
      sqLiteHelper = null;
    }
  }

  @Override
  public void onCreate(final SQLiteDatabase database) {
    try {
      // The file path is logged only in debug builds.
      if (SDKInsigma.isDebug()) MyBugfender.Log.d(TAG, "onCreate: DB path => " + database.getPath(), Log.INFO);
      // Each table is created by its own executeStatement call, and that method logs and swallows
      // its own errors, so one bad statement does not stop the remaining tables from being
      // created.
      executeStatement(database,
          "create table IF NOT EXISTS " + DORDELIX_VISION_DEVICE_PING_TABLE_NAME + "("
              + DORDELIX_VISION_DEVICE_PING_COLUMN_ID + " integer primary key autoincrement,"
              + DORDELIX_VISION_DEVICE_PING_COLUMN_RSSI + " integer,"
              + DORDELIX_VISION_DEVICE_PING_COLUMN_FIRST_SEEN + " text,"
              + DORDELIX_VISION_DEVICE_PING_COLUMN_LAST_SEEN + " text,"
              + DORDELIX_VISION_DEVICE_PING_COLUMN_LATITUDE + " double,"
              + DORDELIX_VISION_DEVICE_PING_COLUMN_LONGITUDE + " double,"
              + DORDELIX_VISION_DEVICE_PING_COLUMN_ACCURACY + " double,"
              + DORDELIX_VISION_DEVICE_PING_COLUMN_DEVICE_MAC_ADDRESS + " text,"
              + DORDELIX_VISION_DEVICE_PING_COLUMN_DEVICE_SERIAL_NUMBER + " text"
              + ");");
      // Stores a file path for each device's JSON instead of the JSON itself, with last-seen and
      // timestamp text columns.
      executeStatement(database,
          "create table IF NOT EXISTS " + DORDELIX_VISION_DEVICE_DATA_TABLE_NAME + "("
              + DORDELIX_VISION_DEVICE_DATA_COLUMN_ID + " integer primary key autoincrement,"
              + DORDELIX_VISION_DEVICE_DATA_DEVICE_NAME + " text,"
              + DORDELIX_VISION_DEVICE_DATA_JSON_FILE_PATH + " text,"
              + DORDELIX_VISION_DEVICE_DATA_LAST_SEEN + " text,"
              + DORDELIX_VISION_DEVICE_DATA_TIME_STAMP + " text"
              + ");");
      // The user id column defaults to 1, so inserts that omit it still get a value; temperatures
      // and identifiers are stored as text and counters and on-times as integers.
      executeStatement(database,
          "create table IF NOT EXISTS " + DORDELIX_DEVICE_DATA_TABLE_NAME + "("
              + DORDELIX_DEVICE_DATA_COLUMN_ID + " integer primary key autoincrement,"
              + DORDELIX_DEVICE_DATA_DEVICE_NAME + " text,"
              + DORDELIX_DEVICE_DATA_DEVICE_TYPE + " integer,"
              + DORDELIX_DEVICE_DATA_EVENT_ENUM + " integer,"
              + DORDELIX_DEVICE_DATA_EVENT_PRIORITY_ENUM + " integer,"
              + DORDELIX_DEVICE_DATA_POSITION_LATITUDE + " double,"
              + DORDELIX_DEVICE_DATA_POSITION_LONGITUDE + " double,"
              + DORDELIX_DEVICE_DATA_POSITION_ACCURACY + " double,"
              + DORDELIX_DEVICE_DATA_TIMESTAMP + " text,"
              + DORDELIX_DEVICE_DATA_DORDELIX_USER_ID + " integer DEFAULT 1,"
              + DORDELIX_DEVICE_DATA_DORDELIX_APPLIANCE_TEMPERATURE + " text,"
              + DORDELIX_DEVICE_DATA_DORDELIX_ASSET_ID + " text,"
              + DORDELIX_DEVICE_DATA_DORDELIX_AVERAGE_MAINS_POWER + " integer,"
              + DORDELIX_DEVICE_DATA_DORDELIX_AVERAGE_MAINS_VOLTAGE + " integer,"
              + DORDELIX_DEVICE_DATA_DORDELIX_CLIENT_ID + " text,"
              + DORDELIX_DEVICE_DATA_DORDELIX_COMPRESSOR_ON_TIME + " integer,"
              + DORDELIX_DEVICE_DATA_DORDELIX_DEVICE_ID + " text,"
              + DORDELIX_DEVICE_DATA_DORDELIX_DOOR_COUNTS + " integer,"
              + DORDELIX_DEVICE_DATA_DORDELIX_EVAP_TEMPERATURE + " text,"
              + DORDELIX_DEVICE_DATA_DORDELIX_EVENT_ENUM + " integer,"
              + DORDELIX_DEVICE_DATA_DORDELIX_FAN_ON_TIME + " integer,"
              + DORDELIX_DEVICE_DATA_DORDELIX_FIRMWARE_VERSION + " text,"
              + DORDELIX_DEVICE_DATA_DORDELIX_HEATER_ON_TIME + " integer,"
              + DORDELIX_DEVICE_DATA_DORDELIX_HT_TEMPERATURE + " text,"
              + DORDELIX_DEVICE_DATA_DORDELIX_LIGHTS_ON_TIME + " integer,"
              + DORDELIX_DEVICE_DATA_DORDELIX_MOTION_COUNTS + " integer,"
              + DORDELIX_DEVICE_DATA_DORDELIX_OUTPUTS_STATE + " integer"
              + ");");
      // Timestamps are stored as text and positions as doubles, matching the other tables, so one
      // query pattern can serve both device tables.
      executeStatement(database,
          "create table IF NOT EXISTS " + DORDELIX_DEVICE_ALARM_DATA_TABLE_NAME + "("
              + DORDELIX_DEVICE_ALARM_DATA_COLUMN_ID + " integer primary key autoincrement,"
              + DORDELIX_DEVICE_ALARM_DATA_DEVICE_NAME + " text,"
              + DORDELIX_DEVICE_ALARM_DATA_DEVICE_TYPE + " integer,"
              + DORDELIX_DEVICE_ALARM_DATA_EVENT_ENUM + " integer,"
              + DORDELIX_DEVICE_ALARM_DATA_EVENT_PRIORITY_ENUM + " integer,"
              + DORDELIX_DEVICE_ALARM_DATA_FACTORY_RESET_TIMESTAMP + " text,"
              + DORDELIX_DEVICE_ALARM_DATA_TIMESTAMP + " text,"
              + DORDELIX_DEVICE_ALARM_DATA_DORDELIX_ASSET_ID + " text,"
              + DORDELIX_DEVICE_ALARM_DATA_DORDELIX_CLIENT_ID + " text,"
              + DORDELIX_DEVICE_ALARM_DATA_DORDELIX_DEVICE_ID + " text,"
              + DORDELIX_DEVICE_ALARM_DATA_DORDELIX_EVENT_ENUM + " integer,"
              + DORDELIX_DEVICE_ALARM_DATA_DORDELIX_FIRMWARE_VERSION + " text,"
              + DORDELIX_DEVICE_ALARM_DATA_ALARM_TIMESTAMP + " text,"
              + DORDELIX_DEVICE_ALARM_DATA_EVENT_BITMAP + " integer,"
              + DORDELIX_DEVICE_ALARM_DATA_POSITION_LATITUDE + " double,"
              + DORDELIX_DEVICE_ALARM_DATA_POSITION_LONGITUDE + " double,"
              + DORDELIX_DEVICE_ALARM_DATA_POSITION_ACCURACY + " double"
              + ");");
    } catch (Exception e) {
      MyBugfender.Log.e(TAG, e);
    }
  }

  /**
   * Called when the database needs to be upgraded.
   */
  @Override
  public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
    // Upgrading only reruns the create statements. Because each one has IF NOT EXISTS, existing
    // tables and their rows stay, tables missing from the file are added, and columns added to an
    // existing table's definition are not applied to it.
    if (SDKInsigma.isDebug()) MyBugfender.Log.d(TAG, "onUpgrade: DB path => " + database.getPath(), Log.INFO);
    onCreate(database);

    try {
      MyBugfender.Log.w(TAG,
          "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data",
          3
      );
    } catch (Exception e) {
      MyBugfender.Log.e(TAG, e);
    }
  }

  private void alterTable(SQLiteDatabase db, String tableName, String columnName, String colType, String defValue) {
    try {
      Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ");", null);
      if (cursor != null) {
        // A table that does not exist yields no rows, so nothing is altered and no error is
        // raised.
        if (cursor.getCount() > 0) {
          boolean isColumnFound = false;
          if (cursor.moveToFirst()) {
            // Walks every row without stopping early; the flag records whether any row matched the
            // wanted name exactly, with case-sensitive comparison.
            while ((!cursor.isAfterLast())) {
              String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
              if (!TextUtils.isEmpty(name) && name.equals(columnName)) {
                isColumnFound = true;
              }
              cursor.moveToNext();
            }
            if (SDKInsigma.isDebug()) MyBugfender.Log.d(TAG, "alterTable: isColumnFound => " + isColumnFound, Log.INFO);
            if (!isColumnFound) {
              String alterQuery;
              // An empty default drops the DEFAULT clause. Example: alterTable(db,
              // "DordelixDeviceData", "foo", "integer", "0") builds ALTER TABLE DordelixDeviceData
              // ADD COLUMN foo 'integer' DEFAULT 0; with the type quoted and the default inserted
              // as written.
              if (TextUtils.isEmpty(defValue)) {
                alterQuery = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " '" + colType + "';";
              } else {
                alterQuery = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " '" + colType + "' DEFAULT " + defValue + ";";
              }
              if (SDKInsigma.isDebug()) MyBugfender.Log.d(TAG, "alterTable: alterQuery => " + alterQuery, Log.INFO);
              db.execSQL(alterQuery);
            }
          }
        }
        // Closed after any alter on the normal path; when an exception is thrown, the catch logs
        // it and the method returns without reaching this line.
        cursor.close();
      }
    } catch (Exception e) {
      MyBugfender.Log.e(TAG, e);
    }
  }

  /**
   * Compiles, runs and closes one statement while holding this helper's lock. Failures are logged
   * and not rethrown, so callers cannot tell whether the statement ran.
   */
  private synchronized void executeStatement(final SQLiteDatabase database, final String statement) {
    try {
      final SQLiteStatement sqLiteStatement = database.compileStatement(statement);
      sqLiteStatement.execute();
      sqLiteStatement.close();
    } catch (final Exception e) {
      MyBugfender.Log.e(TAG, e);
    }
  }
}
