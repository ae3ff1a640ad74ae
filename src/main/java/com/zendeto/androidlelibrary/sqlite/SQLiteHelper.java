/*
 * Defines the schema of the library's SQLCipher database and manages the one connection that
 * callers share. getWritableDatabaseInstance and getReadableDatabaseInstance lazily build the
 * singleton helper through getInstance, open a single handle and cache it in the static
 * dbWritableDatabase, then hand that same handle to every caller. onCreate runs a
 * create-if-missing statement for each table. onUpgrade runs onCreate again and then backfills
 * newer columns through addColumnIfMissing. releaseDatabases closes the handle and the helper so
 * that the next getter call opens fresh ones, and the public string constants are the single
 * source of the table and column names used by the DDL.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bugfender.sdk.MyBugfender;
import com.zendeto.androidlelibrary.config.Utils;
import com.zendeto.androidlelibrary.init.SDKInsigma;

import java.io.File;

import net.sqlcipher.database.SQCipherOpenHelper;
import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * The class is final and generic over the net.zetetic SQLiteDatabase type. So the db passed to
 * onCreate, onUpgrade and addColumnIfMissing, and the handle cached in dbWritableDatabase, are all
 * that class and not android.database.sqlite.SQLiteDatabase. Code that shares these handles must
 * import the same type.
 */
public final class SQLiteHelper extends SQCipherOpenHelper<SQLiteDatabase> {

    /**
     * The Preference table holds rows keyed by Id, with one jsonText text column. Its Id is a
     * plain integer primary key without autoincrement, so a caller may write a chosen Id directly,
     * and inserting an Id that already exists fails unless the statement replaces it. onUpgrade
     * backfills no columns here, so a column added to this table reaches existing databases only
     * if an addColumnIfMissing call is added as well.
     */
    public static final String	PREFERENCE_TABLE_NAME = "Preference";
    public static final String	PREFERENCE_COLUMN_ID = "Id";
    public static final String	PREFERENCE_COLUMN_JSONTEXT = "jsonText";

    /**
     * Each LogHistory value appears in the onCreate DDL, and the later columns also appear in an
     * addColumnIfMissing call in onUpgrade. Changing a value renames nothing in an existing
     * database. The old column stays, the upgrade step adds a second column under the new name,
     * and the data in older rows remains in the old column.
     */
    public static final String	LOGHISTORY_TABLE_NAME = "LogHistory";
    public static final String	LOGHISTORY_COLUMN_ID = "Id";
    public static final String	LOGHISTORY_COLUMN_MAC_ADDRESS = "MacAddress";
    public static final String	LOGHISTORY_COLUMN_SERIAL_NUMBER = "SerialNumber";
    public static final String	LOGHISTORY_COLUMN_DEVICE_TYPE = "DeviceType";
    public static final String	LOGHISTORY_COLUMN_DEVICE_SUB_TYPE = "DeviceSubType";
    /**
     * The download and upload start, finish and failure-reason columns are all declared text.
     * Times are therefore stored in whatever string form the writer uses, and SQL compares or
     * sorts them as strings, not as numbers.
     */
    public static final String	LOGHISTORY_COLUMN_DOWNLOAD_START_TIME = "downloadStartTime";
    public static final String	LOGHISTORY_COLUMN_DOWNLOAD_FINISH_TIME = "downloadFinishTime";
    public static final String	LOGHISTORY_COLUMN_DOWNLOAD_FAILURE_REASON = "downloadFailureReason";
    public static final String	LOGHISTORY_COLUMN_UPLOAD_START_TIME = "uploadStartTime";
    public static final String	LOGHISTORY_COLUMN_UPLOAD_FINISH_TIME = "uploadFinishTime";
    public static final String	LOGHISTORY_COLUMN_UPLOAD_FAILURE_REASON = "uploadFailureReason";
    public static final String	LOGHISTORY_COLUMN_USER_ID = "userId";
    public static final String	LOGHISTORY_COLUMN_DATA_TYPE = "DataType";
    /**
     * DeviceLatitude and DeviceLongitude are declared real and DeviceAccuracy double, each with
     * DEFAULT 0. In SQLite both type names get REAL affinity, so the three columns behave alike.
     * An insert that omits them stores 0 rather than NULL.
     */
    public static final String	LOGHISTORY_COLUMN_DEVICE_LATITUDE = "DeviceLatitude";
    public static final String	LOGHISTORY_COLUMN_DEVICE_LONGITUDE = "DeviceLongitude";
    public static final String	LOGHISTORY_COLUMN_DEVICE_ACCURACY = "DeviceAccuracy";
    /**
     * isGhostCooler is an integer with DEFAULT 0 because SQLite has no boolean type. Nothing in
     * the schema limits it to 0 and 1.
     */
    public static final String	LOGHISTORY_COLUMN_ISGHOSTCOOLER = "isGhostCooler";
    public static final String	LOGHISTORY_COLUMN_COOLERID = "CoolerId";
    public static final String	LOGHISTORY_COLUMN_EQUIPMENTNUMBER = "EquipmentNumber";
    public static final String	LOGHISTORY_COLUMN_TECHNICALIDENTIFICATIONNUMBER = "TechnicalIdentificationNumber";
    public static final String	LOGHISTORY_COLUMN_OUTLET = "Outlet";
    public static final String	LOGHISTORY_COLUMN_OUTLETCODE = "OutletCode";
    public static final String	LOGHISTORY_COLUMN_OUTLET_LATITUDE = "OutletLatitude";
    public static final String	LOGHISTORY_COLUMN_OUTLET_LONGITUDE = "OutletLongitude";

    /**
     * DataLastEventTime stores one LastRecordEventTime text value next to MacAddress, SerialNumber
     * and DeviceType. There is no unique constraint on any of these columns, so keeping one row
     * per device depends on the code that writes the table. onUpgrade backfills none of its
     * columns.
     */
    public static final String DATA_LAST_EVENT_TIME_TABLE_NAME = "DataLastEventTime";
    public static final String DATA_LAST_EVENT_TIME_COLUMN_ID = "Id";
    public static final String DATA_LAST_EVENT_TIME_COLUMN_MAC_ADDRESS = "MacAddress";
    public static final String DATA_LAST_EVENT_TIME_COLUMN_SERIAL_NUMBER = "SerialNumber";
    public static final String DATA_LAST_EVENT_TIME_COLUMN_DEVICE_TYPE = "DeviceType";
    public static final String DATA_LAST_EVENT_TIME_COLUMN_LAST_RECORD_EVENT_TIME	= "LastRecordEventTime";

    /********************* Wellington device ping  ***********************/
    public static final String	WELLINGTON_DEVICE_PING_TABLE_NAME = "WellingtonDevicePing";
    /**
     * The four ping tables (Wellington, Sellavia, Nexo, Brivotec) share the same eleven columns
     * and types: an autoincrement Id, integer Rssi, text FirstSeen and LastSeen, real Latitude and
     * Longitude, double Accuracy, text DataFilePath, DeviceMacAddress and DeviceSerialNumber, and
     * integer userId. onUpgrade adds no columns to any of them. Because onCreate uses IF NOT
     * EXISTS, an existing ping table keeps its old shape when its DDL changes.
     */
    public static final String	WELLINGTON_DEVICE_PING_COLUMN_ID = "Id";
    public static final String	WELLINGTON_DEVICE_PING_COLUMN_DEVICE_SERIAL_NUMBER = "DeviceSerialNumber";
    public static final String	WELLINGTON_DEVICE_PING_COLUMN_RSSI = "Rssi";
    public static final String	WELLINGTON_DEVICE_PING_COLUMN_FIRST_SEEN = "FirstSeen";
    public static final String	WELLINGTON_DEVICE_PING_COLUMN_LAST_SEEN = "LastSeen";
    public static final String	WELLINGTON_DEVICE_PING_COLUMN_LATITUDE = "Latitude";
    public static final String	WELLINGTON_DEVICE_PING_COLUMN_LONGITUDE = "Longitude";
    public static final String	WELLINGTON_DEVICE_PING_COLUMN_ACCURACY = "Accuracy";
    public static final String	WELLINGTON_DEVICE_PING_COLUMN_DATA_FILE_PATH = "DataFilePath";
    public static final String	WELLINGTON_DEVICE_PING_COLUMN_DEVICE_MAC_ADDRESS = "DeviceMacAddress";
    public static final String	WELLINGTON_DEVICE_PING_COLUMN_USER_ID = "userId";

    /********************* Sellavia device ping  ***********************/
    public static final String	SELLAVIA_DEVICE_PING_TABLE_NAME = "SellaviaDevicePing";
    public static final String	SELLAVIA_DEVICE_PING_COLUMN_ID = "Id";
    public static final String	SELLAVIA_DEVICE_PING_COLUMN_DEVICE_SERIAL_NUMBER = "DeviceSerialNumber";
    public static final String	SELLAVIA_DEVICE_PING_COLUMN_DEVICE_MAC_ADDRESS = "DeviceMacAddress";
    public static final String	SELLAVIA_DEVICE_PING_COLUMN_RSSI = "Rssi";
    public static final String	SELLAVIA_DEVICE_PING_COLUMN_FIRST_SEEN = "FirstSeen";
    public static final String	SELLAVIA_DEVICE_PING_COLUMN_LAST_SEEN = "LastSeen";
    public static final String	SELLAVIA_DEVICE_PING_COLUMN_LATITUDE = "Latitude";
    public static final String	SELLAVIA_DEVICE_PING_COLUMN_LONGITUDE = "Longitude";
    public static final String	SELLAVIA_DEVICE_PING_COLUMN_ACCURACY = "Accuracy";
    public static final String	SELLAVIA_DEVICE_PING_COLUMN_DATA_FILE_PATH = "DataFilePath";
    public static final String	SELLAVIA_DEVICE_PING_COLUMN_USER_ID = "userId";

    /********************* Nexo device ping  ***********************/
    public static final String	NEXO_DEVICE_PING_TABLE_NAME = "NexoDevicePing";
    public static final String	NEXO_DEVICE_PING_COLUMN_ID = "Id";
    public static final String	NEXO_DEVICE_PING_COLUMN_DEVICE_SERIAL_NUMBER = "DeviceSerialNumber";
    public static final String	NEXO_DEVICE_PING_COLUMN_DEVICE_MAC_ADDRESS = "DeviceMacAddress";
    public static final String	NEXO_DEVICE_PING_COLUMN_RSSI = "Rssi";
    public static final String	NEXO_DEVICE_PING_COLUMN_FIRST_SEEN = "FirstSeen";
    public static final String	NEXO_DEVICE_PING_COLUMN_LAST_SEEN = "LastSeen";
    public static final String	NEXO_DEVICE_PING_COLUMN_LATITUDE = "Latitude";
    public static final String	NEXO_DEVICE_PING_COLUMN_LONGITUDE = "Longitude";
    public static final String	NEXO_DEVICE_PING_COLUMN_ACCURACY = "Accuracy";
    public static final String	NEXO_DEVICE_PING_COLUMN_DATA_FILE_PATH = "DataFilePath";
    public static final String	NEXO_DEVICE_PING_COLUMN_USER_ID = "userId";

    /********************* Brivotec device ping  ***********************/
    public static final String	BRIVOTEC_DEVICE_PING_TABLE_NAME = "BrivotecDevicePing";
    public static final String	BRIVOTEC_DEVICE_PING_COLUMN_ID = "Id";
    public static final String	BRIVOTEC_DEVICE_PING_COLUMN_DEVICE_SERIAL_NUMBER = "DeviceSerialNumber";
    public static final String	BRIVOTEC_DEVICE_PING_COLUMN_DEVICE_MAC_ADDRESS = "DeviceMacAddress";
    public static final String	BRIVOTEC_DEVICE_PING_COLUMN_RSSI = "Rssi";
    public static final String	BRIVOTEC_DEVICE_PING_COLUMN_FIRST_SEEN = "FirstSeen";
    public static final String	BRIVOTEC_DEVICE_PING_COLUMN_LAST_SEEN = "LastSeen";
    public static final String	BRIVOTEC_DEVICE_PING_COLUMN_LATITUDE = "Latitude";
    public static final String	BRIVOTEC_DEVICE_PING_COLUMN_LONGITUDE = "Longitude";
    public static final String	BRIVOTEC_DEVICE_PING_COLUMN_ACCURACY = "Accuracy";
    public static final String	BRIVOTEC_DEVICE_PING_COLUMN_DATA_FILE_PATH = "DataFilePath";
    public static final String	BRIVOTEC_DEVICE_PING_COLUMN_USER_ID = "userId";

    /********************* Wellington device data  ***********************/
    public static final String	WELLINGTON_DEVICE_DATA_TABLE_NAME = "WellingtonDeviceData";
    /**
     * Wellington data rows carry DeviceSerialNumber but no DeviceMacAddress column. The Sellavia
     * and Brivotec data tables have DeviceMacAddress but no DeviceSerialNumber, and the Nexo and
     * Dordelix tables have both. JSONFilePath is a text column, so each row stores a path string.
     */
    public static final String	WELLINGTON_DEVICE_DATA_COLUMN_ID = "Id";
    public static final String	WELLINGTON_DEVICE_DATA_COLUMN_DEVICE_SERIAL_NUMBER = "DeviceSerialNumber";
    public static final String	WELLINGTON_DEVICE_DATA_COLUMN_JSON_FILE_PATH = "JSONFilePath";
    public static final String	WELLINGTON_DEVICE_DATA_COLUMN_LAST_SEEN = "LastSeen";
    public static final String	WELLINGTON_DEVICE_DATA_COLUMN_TIME_STAMP = "TimeStamp";
    public static final String	WELLINGTON_DEVICE_DATA_COLUMN_USER_ID = "userId";
    public static final String	WELLINGTON_DEVICE_DATA_COLUMN_DOWNLOAD_START_TIME = "downloadStartTime";
    public static final String	WELLINGTON_DEVICE_DATA_COLUMN_DOWNLOAD_FINISH_TIME = "downloadFinishTime";
    public static final String	WELLINGTON_DEVICE_DATA_COLUMN_DOWNLOAD_FAILURE_REASON = "downloadFailureReason";

    /**
     * DeviceType, DeviceSubType and LastEventsAndStatsTimestamp are part of the onCreate DDL and
     * are also backfilled by onUpgrade. The two type columns default to 0. The timestamp is added
     * as text with no default, so rows that existed before the backfill read NULL for it.
     */
    public static final String	WELLINGTON_DEVICE_DATA_COLUMN_DEVICE_TYPE	= "DeviceType";
    public static final String	WELLINGTON_DEVICE_DATA_COLUMN_DEVICE_SUB_TYPE = "DeviceSubType";
    public static final String	WELLINGTON_DEVICE_DATA_COLUMN_LAST_EVENTS_AND_STATS_TIMESTAMP = "LastEventsAndStatsTimestamp";
    /**
     * isUnEncrypted is an integer with DEFAULT 0. Rows that existed before onUpgrade added the
     * column take 0, which is the same value SQLite supplies to new inserts that leave it out.
     */
    public static final String	WELLINGTON_DEVICE_DATA_COLUMN_ISUNENCRYPTED = "isUnEncrypted";
    public static final String	WELLINGTON_DEVICE_DATA_COLUMN_LATITUDE = "Latitude";
    public static final String	WELLINGTON_DEVICE_DATA_COLUMN_LONGITUDE = "Longitude";
    public static final String	WELLINGTON_DEVICE_DATA_COLUMN_ACCURACY = "Accuracy";

    /********************* Sellavia device data  ***********************/
    public static final String	SELLAVIA_DEVICE_DATA_TABLE_NAME = "SellaviaDeviceData";
    /**
     * Sellavia data has the same columns as Wellington data except that it identifies the device
     * by DeviceMacAddress instead of DeviceSerialNumber. onUpgrade backfills the same seven
     * columns for both tables.
     */
    public static final String	SELLAVIA_DEVICE_DATA_COLUMN_ID = "Id";
    public static final String	SELLAVIA_DEVICE_DATA_COLUMN_DEVICE_MAC_ADDRESS = "DeviceMacAddress";
    public static final String	SELLAVIA_DEVICE_DATA_COLUMN_JSON_FILE_PATH = "JSONFilePath";
    public static final String	SELLAVIA_DEVICE_DATA_COLUMN_LAST_SEEN = "LastSeen";
    public static final String	SELLAVIA_DEVICE_DATA_COLUMN_TIME_STAMP = "TimeStamp";
    public static final String	SELLAVIA_DEVICE_DATA_COLUMN_USER_ID = "userId";
    public static final String	SELLAVIA_DEVICE_DATA_COLUMN_DOWNLOAD_START_TIME = "downloadStartTime";
    public static final String	SELLAVIA_DEVICE_DATA_COLUMN_DOWNLOAD_FINISH_TIME = "downloadFinishTime";
    public static final String	SELLAVIA_DEVICE_DATA_COLUMN_DOWNLOAD_FAILURE_REASON = "downloadFailureReason";
    public static final String	SELLAVIA_DEVICE_DATA_COLUMN_DEVICE_TYPE	= "DeviceType";
    public static final String	SELLAVIA_DEVICE_DATA_COLUMN_DEVICE_SUB_TYPE = "DeviceSubType";
    public static final String	SELLAVIA_DEVICE_DATA_COLUMN_LAST_EVENTS_AND_STATS_TIMESTAMP = "LastEventsAndStatsTimestamp";
    public static final String	SELLAVIA_DEVICE_DATA_COLUMN_ISUNENCRYPTED = "isUnEncrypted";
    public static final String	SELLAVIA_DEVICE_DATA_COLUMN_LATITUDE = "Latitude";
    public static final String	SELLAVIA_DEVICE_DATA_COLUMN_LONGITUDE = "Longitude";
    public static final String	SELLAVIA_DEVICE_DATA_COLUMN_ACCURACY = "Accuracy";

    /********************* Nexo device data  ***********************/
    public static final String	NEXO_DEVICE_DATA_TABLE_NAME = "NexoDeviceData";
    /**
     * Nexo data is the only data table without isUnEncrypted, Latitude, Longitude or Accuracy, and
     * onUpgrade backfills none of its columns. A column added here reaches existing databases only
     * if an addColumnIfMissing call for this table is added too.
     */
    public static final String	NEXO_DEVICE_DATA_COLUMN_ID = "Id";
    public static final String	NEXO_DEVICE_DATA_COLUMN_DEVICE_SERIAL_NUMBER = "DeviceSerialNumber";
    public static final String	NEXO_DEVICE_DATA_COLUMN_DEVICE_MAC_ADDRESS = "DeviceMacAddress";
    public static final String	NEXO_DEVICE_DATA_COLUMN_JSON_FILE_PATH = "JSONFilePath";
    public static final String	NEXO_DEVICE_DATA_COLUMN_LAST_SEEN = "LastSeen";
    public static final String	NEXO_DEVICE_DATA_COLUMN_TIME_STAMP = "TimeStamp";
    public static final String	NEXO_DEVICE_DATA_COLUMN_USER_ID = "userId";
    public static final String	NEXO_DEVICE_DATA_COLUMN_DOWNLOAD_START_TIME = "downloadStartTime";
    public static final String	NEXO_DEVICE_DATA_COLUMN_DOWNLOAD_FINISH_TIME = "downloadFinishTime";
    public static final String	NEXO_DEVICE_DATA_COLUMN_DOWNLOAD_FAILURE_REASON = "downloadFailureReason";
    public static final String	NEXO_DEVICE_DATA_COLUMN_DEVICE_TYPE	= "DeviceType";
    public static final String	NEXO_DEVICE_DATA_COLUMN_DEVICE_SUB_TYPE = "DeviceSubType";
    public static final String	NEXO_DEVICE_DATA_COLUMN_LAST_EVENTS_AND_STATS_TIMESTAMP = "LastEventsAndStatsTimestamp";

    /********************* DORDELIX device data  ***********************/
    public static final String	DORDELIX_DEVICE_DATA_TABLE_NAME = "DordelixDeviceData";
    /**
     * Dordelix data has the full set of data columns, including both serial number and MAC
     * address. onUpgrade backfills only its isUnEncrypted and three location columns. Its
     * DeviceType, DeviceSubType and LastEventsAndStatsTimestamp have no backfill, so they exist
     * only where the table was created with them.
     */
    public static final String	DORDELIX_DEVICE_DATA_COLUMN_ID = "Id";
    public static final String	DORDELIX_DEVICE_DATA_COLUMN_DEVICE_SERIAL_NUMBER = "DeviceSerialNumber";
    public static final String	DORDELIX_DEVICE_DATA_COLUMN_DEVICE_MAC_ADDRESS = "DeviceMacAddress";
    public static final String	DORDELIX_DEVICE_DATA_COLUMN_JSON_FILE_PATH = "JSONFilePath";
    public static final String	DORDELIX_DEVICE_DATA_COLUMN_LAST_SEEN = "LastSeen";
    public static final String	DORDELIX_DEVICE_DATA_COLUMN_TIME_STAMP = "TimeStamp";
    public static final String	DORDELIX_DEVICE_DATA_COLUMN_USER_ID = "userId";
    public static final String	DORDELIX_DEVICE_DATA_COLUMN_DOWNLOAD_START_TIME = "downloadStartTime";
    public static final String	DORDELIX_DEVICE_DATA_COLUMN_DOWNLOAD_FINISH_TIME = "downloadFinishTime";
    public static final String	DORDELIX_DEVICE_DATA_COLUMN_DOWNLOAD_FAILURE_REASON = "downloadFailureReason";
    public static final String	DORDELIX_DEVICE_DATA_COLUMN_DEVICE_TYPE	= "DeviceType";
    public static final String	DORDELIX_DEVICE_DATA_COLUMN_DEVICE_SUB_TYPE = "DeviceSubType";
    public static final String	DORDELIX_DEVICE_DATA_COLUMN_LAST_EVENTS_AND_STATS_TIMESTAMP = "LastEventsAndStatsTimestamp";
    public static final String	DORDELIX_DEVICE_DATA_COLUMN_ISUNENCRYPTED = "isUnEncrypted";
    public static final String	DORDELIX_DEVICE_DATA_COLUMN_LATITUDE = "Latitude";
    public static final String	DORDELIX_DEVICE_DATA_COLUMN_LONGITUDE = "Longitude";
    public static final String	DORDELIX_DEVICE_DATA_COLUMN_ACCURACY = "Accuracy";

    /********************* BRIVOTEC device data  ***********************/
    public static final String	BRIVOTEC_DEVICE_DATA_TABLE_NAME = "BrivotecDeviceData";
    /**
     * Brivotec data identifies devices by DeviceMacAddress only. Like Dordelix, its upgrade
     * backfill covers isUnEncrypted and the three location columns but not the type columns or the
     * stats timestamp.
     */
    public static final String	BRIVOTEC_DEVICE_DATA_COLUMN_ID = "Id";
    public static final String	BRIVOTEC_DEVICE_DATA_COLUMN_DEVICE_MAC_ADDRESS = "DeviceMacAddress";
    public static final String	BRIVOTEC_DEVICE_DATA_COLUMN_JSON_FILE_PATH = "JSONFilePath";
    public static final String	BRIVOTEC_DEVICE_DATA_COLUMN_LAST_SEEN = "LastSeen";
    public static final String	BRIVOTEC_DEVICE_DATA_COLUMN_TIME_STAMP = "TimeStamp";
    public static final String	BRIVOTEC_DEVICE_DATA_COLUMN_USER_ID = "userId";
    public static final String	BRIVOTEC_DEVICE_DATA_COLUMN_DOWNLOAD_START_TIME = "downloadStartTime";
    public static final String	BRIVOTEC_DEVICE_DATA_COLUMN_DOWNLOAD_FINISH_TIME = "downloadFinishTime";
    public static final String	BRIVOTEC_DEVICE_DATA_COLUMN_DOWNLOAD_FAILURE_REASON = "downloadFailureReason";
    public static final String	BRIVOTEC_DEVICE_DATA_COLUMN_DEVICE_TYPE	= "DeviceType";
    public static final String	BRIVOTEC_DEVICE_DATA_COLUMN_DEVICE_SUB_TYPE = "DeviceSubType";
    public static final String	BRIVOTEC_DEVICE_DATA_COLUMN_LAST_EVENTS_AND_STATS_TIMESTAMP = "LastEventsAndStatsTimestamp";
    public static final String	BRIVOTEC_DEVICE_DATA_COLUMN_ISUNENCRYPTED = "isUnEncrypted";
    public static final String	BRIVOTEC_DEVICE_DATA_COLUMN_LATITUDE = "Latitude";
    public static final String	BRIVOTEC_DEVICE_DATA_COLUMN_LONGITUDE = "Longitude";
    public static final String	BRIVOTEC_DEVICE_DATA_COLUMN_ACCURACY = "Accuracy";


    /********************* CommissionLog  ***********************/
    public static final String	COMMISSIONLOG_TABLE_NAME = "CommissionLog";
    /**
     * CommissionLog stores commissionSN, nonCommissionSN and changedOn as text, bottlerCode as
     * integer, and isSuccess and isUploaded as integers without defaults. An insert that omits a
     * flag leaves it NULL rather than 0, and in SQL a NULL flag does not match a filter such as
     * isUploaded = 0.
     */
    public static final String	COMMISSIONLOG_COLUMN_ID = "Id";
    public static final String	COMMISSIONLOG_COLUMN_COMMISSIONSN = "commissionSN";
    public static final String	COMMISSIONLOG_COLUMN_BOTTLER_CODE = "bottlerCode";
    public static final String	COMMISSIONLOG_COLUMN_CHANGED_ON = "changedOn";
    public static final String	COMMISSIONLOG_COLUMN_ISSUCCESS = "isSuccess";
    public static final String	COMMISSIONLOG_COLUMN_ISUPLOADED = "isUploaded";
    public static final String	COMMISSIONLOG_COLUMN_USER_ID = "userId";
    public static final String	COMMISSIONLOG_COLUMN_NON_COMMISSIONSN = "nonCommissionSN";

    /********************* WhiteListDevice  ***********************/
    public static final String	WHITELIST_DEVICES_TABLE_NAME = "WhiteListDevice";
    /**
     * WhiteListDevice has no Id column, primary key or unique constraint, and SmartDeviceId is a
     * plain integer. The schema therefore allows several rows for the same device, and keeping
     * them distinct is up to the writer. IBeaconMajor and IBeaconMinor are integers, the token,
     * password group and Eddystone columns are text, and PasswordFlag is an integer.
     */
    public static final String	WHITELIST_DEVICES_COLUMN_SMART_DEVICE_ID = "SmartDeviceId";
    public static final String	WHITELIST_DEVICES_COLUMN_MAC_ADDRESS = "MacAddress";
    public static final String	WHITELIST_DEVICES_COLUMN_SERIAL_NUMBER = "SerialNumber";
    public static final String	WHITELIST_DEVICES_COLUMN_PRIMARY_SAS_TOKEN = "PrimarySASToken";
    public static final String	WHITELIST_DEVICES_COLUMN_SECONDRY_SAS_TOKEN = "SecondarySASToken";
    public static final String	WHITELIST_DEVICES_COLUMN_PASSWORD_FLAG = "PasswordFlag";
    public static final String	WHITELIST_DEVICES_COLUMN_DEFAULT_PASSWORD = "DefaultPassword";
    public static final String	WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP1 = "PasswordGroup1";
    public static final String	WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP2 = "PasswordGroup2";
    public static final String	WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP3 = "PasswordGroup3";
    public static final String	WHITELIST_DEVICES_COLUMN_ACCESSTOKEN = "AccessToken";
    public static final String	WHITELIST_DEVICES_COLUMN_LASTRECORDEVENTTIME = "LastRecordEventTime";
    public static final String	WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP4 = "PasswordGroup4";
    public static final String	WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP5 = "PasswordGroup5";
    public static final String	WHITELIST_DEVICES_COLUMN_SMART_DEVICE_TYPE_ID = "SmartDeviceTypeId";
    public static final String	WHITELIST_DEVICES_COLUMN_COOLERID = "CoolerId";
    public static final String	WHITELIST_DEVICES_COLUMN_IBEACON_UUID = "IBeaconUuid";
    public static final String	WHITELIST_DEVICES_COLUMN_IBEACON_MAJOR = "IBeaconMajor";
    public static final String	WHITELIST_DEVICES_COLUMN_IBEACON_MINOR = "IBeaconMinor";
    public static final String	WHITELIST_DEVICES_COLUMN_EDDYSTONE_UID = "EddystoneUid";
    public static final String	WHITELIST_DEVICES_COLUMN_EDDYSTONE_NAMESPACE = "EddystoneNameSpace";
    public static final String	WHITELIST_DEVICES_COLUMN_EDDYSTONE_URL = "EddystoneURL";

    /**
     * The file name is used in two places: it goes to the superclass constructor, and getDBPath
     * joins it onto Utils.getDefaultLogFolderPath for the existence check in the getters. Changing
     * it makes getDBPath point at a different file than any already on disk.
     */
    public static final String	DATABASE_NAME = "eBestIOTVHLite.db";
    /**
     * This is the schema version passed to the superclass. onUpgrade does not branch on oldVersion
     * or newVersion; it reapplies every create and every column backfill. Raising this number
     * therefore needs the DDL and the backfill calls updated, not a separate step for each
     * version.
     */
    public static final int 	DATABASE_VERSION = 6;

    /**
     * This is the single cached handle filled by both getters. It is volatile, so a thread reading
     * it without the class lock sees the latest assignment, including the null written by
     * releaseDatabases. Because it is public, other code can read or replace it directly and skip
     * the file check and lazy open in the getters.
     */
    public static volatile SQLiteDatabase dbWritableDatabase;

    /**
     * Builds the path that the getters test for existence: the default log folder from Utils, then
     * the platform File.separator, then DATABASE_NAME. For example, a folder F gives F + "/" +
     * DATABASE_NAME on Android.
     */
    public static String getDBPath(Context context) {
        return Utils.getDefaultLogFolderPath(context) + File.separator + DATABASE_NAME;
    }

    // Used to get database Instance
    public static volatile SQLiteHelper instance;

    /**
     * Within this file only getInstance calls this constructor, and always with the application
     * context. It passes DATABASE_NAME, null as the third argument and DATABASE_VERSION. Because
     * the constructor is public, other code can still build extra helpers that do not fill or
     * share the cached handle.
     */
    public SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the helper lazily under the class lock, so two threads cannot build two instances.
     * Passing getApplicationContext means the helper never holds an Activity or Service context. A
     * null context with no instance yet returns null; once an instance exists, any context, null
     * included, returns it unchanged. Any exception during construction is printed, and the
     * current value, possibly null, is returned.
     */
    public static synchronized SQLiteHelper getInstance(Context context) {
        try {

            // Use the application context
            if (instance == null && context != null) {
                instance = new SQLiteHelper(context.getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Takes the class lock before releasing, so a shutdown cannot interleave with a getter that is
     * opening the handle under the same lock. It only delegates to releaseDatabases.
     */
    public static  synchronized void onDestroy() {
         releaseDatabases();
    }

    /**
     * This method is not synchronized itself. The getters and onDestroy call it while holding the
     * class lock, but a direct call from elsewhere runs unlocked. The handle is closed before the
     * helper, and each finally block nulls its field even when close throws, so the next getter
     * call builds a new helper and opens a new handle instead of reusing the closed ones.
     */
    public  static void releaseDatabases() {

        try {
            if (dbWritableDatabase != null) {
                dbWritableDatabase.close();
            }
        } catch (Exception e) {
            // A failure while closing the handle is logged through MyBugfender and not rethrown.
            // The field is still cleared in the finally block.
            MyBugfender.Log.e("SQLiteHelper", e);
        } finally {
            dbWritableDatabase = null;
        }

        // This block runs in its own try, so an exception while closing the handle above cannot
        // stop the helper from being closed and cleared.
        try {
            if (instance != null) {
                instance.close();
            }
        } catch (Exception e) {
            MyBugfender.Log.e("SQLiteHelper", e);
        } finally {
            instance = null;
        }
    }


    /**
     * Returns the same cached handle as getWritableDatabaseInstance. The body is identical, and
     * both methods fill the one dbWritableDatabase field, so a handle obtained here is the one
     * opened through getWritableDatabase and writes through it go to the same connection.
     */
    public static synchronized SQLiteDatabase getReadableDatabaseInstance(Context context) {
        try {

            String dbPath = getDBPath(context);

            // If the file at getDBPath is gone, both cached objects are released so the open below
            // starts again. For example, after the log folder is cleared, the next call sees
            // exists() return false, nulls both fields and reopens. An empty path skips the check.
            // The context is checked for null only after getDBPath has already received it.
            if (!TextUtils.isEmpty(dbPath) && !new File(dbPath).exists()) {
                releaseDatabases();
            }

            // The database is opened only when nothing is cached. A null context skips the open
            // and returns whatever is cached, which is null after a release. The open call
            // receives the value of Utils.createDefaultLogFolder(context) together with the
            // passphrase literal.
            if (dbWritableDatabase == null && context != null) {
                dbWritableDatabase = getInstance(context).getWritableDatabase(Utils.createDefaultLogFolder(context), "<db-passphrase>");
                // If the open returned null, getClass() throws NullPointerException. The catch
                // below then prints the trace and the method returns null.
                dbWritableDatabase.getClass();
            }
        } catch (Exception e) {
            // Any failure here is only printed, so the caller receives either null or the
            // previously cached handle and must check for null.
            e.printStackTrace();
        }
        return dbWritableDatabase;
    }


    /**
     * Has the same body and the same class lock as getReadableDatabaseInstance. Both fill the same
     * field, so callers of either method share one connection.
     */
    public static synchronized SQLiteDatabase getWritableDatabaseInstance(Context context) {
        try {
            String dbPath = getDBPath(context);
            // Releases the stale handle and helper when the file at getDBPath no longer exists, so
            // the open below runs again instead of returning the cached handle.
            if (!TextUtils.isEmpty(dbPath) && !new File(dbPath).exists()) {
                releaseDatabases();
            }
            if (dbWritableDatabase == null && context != null) {
                dbWritableDatabase = getInstance(context).getWritableDatabase(Utils.createDefaultLogFolder(context), "<db-passphrase>");
                // As in the readable getter, getClass() on a null handle throws, and the catch
                // below turns that into a null return.
                dbWritableDatabase.getClass();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dbWritableDatabase;
    }

    /**
     * Every statement uses IF NOT EXISTS, so onUpgrade can run this method again on an existing
     * database without errors. Tables that are already present are left untouched, and missing
     * ones get their full current shape. All statements share one try, so if one fails, the tables
     * after it are not created and the error is only logged. Running this method again, as
     * onUpgrade does, retries the remaining ones.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // The path is logged only when SDKInsigma.isDebug() returns true.
            if (SDKInsigma.isDebug()) {
                MyBugfender.Log.e("SQLiteHelper", "onCreate: DB path => " + db.getPath(), 4);
            }


            // The column list here must stay in step with the LogHistory backfills in onUpgrade. A
            // fresh database gets every column from this string, while an older one gets the later
            // columns only through addColumnIfMissing. A column added here without a matching
            // backfill exists only in databases whose LogHistory table was created after the
            // change.
            String DATABASE_CREATE =    "create table IF NOT EXISTS " + LOGHISTORY_TABLE_NAME
                    + " (" +
                    LOGHISTORY_COLUMN_ID + " integer primary key autoincrement," +
                    LOGHISTORY_COLUMN_MAC_ADDRESS + " text," +
                    LOGHISTORY_COLUMN_SERIAL_NUMBER + " text," +
                    LOGHISTORY_COLUMN_DEVICE_TYPE + " integer DEFAULT 0," +
                    LOGHISTORY_COLUMN_DOWNLOAD_START_TIME + " text," +
                    LOGHISTORY_COLUMN_DOWNLOAD_FINISH_TIME + " text," +
                    LOGHISTORY_COLUMN_DOWNLOAD_FAILURE_REASON + " text," +
                    LOGHISTORY_COLUMN_UPLOAD_START_TIME + " text," +
                    LOGHISTORY_COLUMN_UPLOAD_FINISH_TIME + " text," +
                    LOGHISTORY_COLUMN_UPLOAD_FAILURE_REASON + " text," +
                    LOGHISTORY_COLUMN_USER_ID + " integer," +
                    LOGHISTORY_COLUMN_DEVICE_SUB_TYPE + " integer DEFAULT 0," +
                    LOGHISTORY_COLUMN_DATA_TYPE + " integer DEFAULT 0," +
                    LOGHISTORY_COLUMN_DEVICE_LATITUDE + " real DEFAULT 0," +
                    LOGHISTORY_COLUMN_DEVICE_LONGITUDE + " real DEFAULT 0," +
                    LOGHISTORY_COLUMN_DEVICE_ACCURACY + " double DEFAULT 0," +
                    LOGHISTORY_COLUMN_ISGHOSTCOOLER + " integer DEFAULT 0," +
                    LOGHISTORY_COLUMN_COOLERID + " text," +
                    LOGHISTORY_COLUMN_EQUIPMENTNUMBER + " text," +
                    LOGHISTORY_COLUMN_TECHNICALIDENTIFICATIONNUMBER + " text," +
                    LOGHISTORY_COLUMN_OUTLET + " text," +
                    LOGHISTORY_COLUMN_OUTLETCODE + " text," +
                    LOGHISTORY_COLUMN_OUTLET_LATITUDE + " real DEFAULT 0," +
                    LOGHISTORY_COLUMN_OUTLET_LONGITUDE + " real DEFAULT 0" +");";

            db.execSQL(DATABASE_CREATE);

            // The Preference table has only two columns, an integer primary key Id and jsonText,
            // and it is created in a single inline statement.
            db.execSQL("create table IF NOT EXISTS " + PREFERENCE_TABLE_NAME +    " (" + PREFERENCE_COLUMN_ID + " integer primary key, " + PREFERENCE_COLUMN_JSONTEXT + " text);");

            // Last record event time per device
            String CREATE_DATA_LAST_EVENT_TIME_TABLE = "create table IF NOT EXISTS " + DATA_LAST_EVENT_TIME_TABLE_NAME +
                    " (" + DATA_LAST_EVENT_TIME_COLUMN_ID + " integer primary key autoincrement, "
                    + DATA_LAST_EVENT_TIME_COLUMN_MAC_ADDRESS + " text,"
                    + DATA_LAST_EVENT_TIME_COLUMN_SERIAL_NUMBER + " text,"
                    + DATA_LAST_EVENT_TIME_COLUMN_DEVICE_TYPE + " integer,"
                    + DATA_LAST_EVENT_TIME_COLUMN_LAST_RECORD_EVENT_TIME + " text"
                    + ");";

            // Creates the DataLastEventTime table. Like the other tables, it has no backfill in
            // onUpgrade.
            db.execSQL(CREATE_DATA_LAST_EVENT_TIME_TABLE);

            /********************* Wellington device ping  ***********************/
            // create table
            String CREATE_WELLINGTON_DEVICE_PING_TABLE = "create table IF NOT EXISTS " + WELLINGTON_DEVICE_PING_TABLE_NAME +
                    " (" + WELLINGTON_DEVICE_PING_COLUMN_ID + " integer primary key autoincrement,"
                    + WELLINGTON_DEVICE_PING_COLUMN_RSSI + " integer,"
                    + WELLINGTON_DEVICE_PING_COLUMN_FIRST_SEEN + " text,"
                    + WELLINGTON_DEVICE_PING_COLUMN_LAST_SEEN + " text,"
                    + WELLINGTON_DEVICE_PING_COLUMN_LATITUDE + " real,"
                    + WELLINGTON_DEVICE_PING_COLUMN_LONGITUDE + " real,"
                    + WELLINGTON_DEVICE_PING_COLUMN_ACCURACY + " double,"
                    + WELLINGTON_DEVICE_PING_COLUMN_DATA_FILE_PATH + " text,"
                    + WELLINGTON_DEVICE_PING_COLUMN_DEVICE_MAC_ADDRESS + " text,"
                    + WELLINGTON_DEVICE_PING_COLUMN_DEVICE_SERIAL_NUMBER + " text,"
                    + WELLINGTON_DEVICE_PING_COLUMN_USER_ID + " integer"
                    + ");";
            // The ping DDL lists Rssi right after Id and the serial number near the end, so the
            // physical column order differs from the order of the constants. Reads that use column
            // names through the cursor are unaffected by this.
            db.execSQL(CREATE_WELLINGTON_DEVICE_PING_TABLE);

            /********************* Sellavia device ping  ***********************/
            // create table
            String CREATE_SELLAVIA_DEVICE_PING_TABLE = "create table IF NOT EXISTS " + SELLAVIA_DEVICE_PING_TABLE_NAME +
                    " (" + SELLAVIA_DEVICE_PING_COLUMN_ID + " integer primary key autoincrement,"
                    + SELLAVIA_DEVICE_PING_COLUMN_RSSI + " integer,"
                    + SELLAVIA_DEVICE_PING_COLUMN_FIRST_SEEN + " text,"
                    + SELLAVIA_DEVICE_PING_COLUMN_LAST_SEEN + " text,"
                    + SELLAVIA_DEVICE_PING_COLUMN_LATITUDE + " real,"
                    + SELLAVIA_DEVICE_PING_COLUMN_LONGITUDE + " real,"
                    + SELLAVIA_DEVICE_PING_COLUMN_ACCURACY + " double,"
                    + SELLAVIA_DEVICE_PING_COLUMN_DATA_FILE_PATH + " text,"
                    + SELLAVIA_DEVICE_PING_COLUMN_DEVICE_MAC_ADDRESS + " text,"
                    + SELLAVIA_DEVICE_PING_COLUMN_DEVICE_SERIAL_NUMBER + " text,"
                    + SELLAVIA_DEVICE_PING_COLUMN_USER_ID + " integer"
                    + ");";
            // The Sellavia ping table uses the same column list and types as the Wellington ping
            // table, so a change to one usually has to be mirrored in the others by hand.
            db.execSQL(CREATE_SELLAVIA_DEVICE_PING_TABLE);

            /********************* Nexo device ping  ***********************/
            String CREATE_NEXO_DEVICE_PING_TABLE = "create table IF NOT EXISTS " + NEXO_DEVICE_PING_TABLE_NAME +
                    " (" + NEXO_DEVICE_PING_COLUMN_ID + " integer primary key autoincrement,"
                    + NEXO_DEVICE_PING_COLUMN_RSSI + " integer,"
                    + NEXO_DEVICE_PING_COLUMN_FIRST_SEEN + " text,"
                    + NEXO_DEVICE_PING_COLUMN_LAST_SEEN + " text,"
                    + NEXO_DEVICE_PING_COLUMN_LATITUDE + " real,"
                    + NEXO_DEVICE_PING_COLUMN_LONGITUDE + " real,"
                    + NEXO_DEVICE_PING_COLUMN_ACCURACY + " double,"
                    + NEXO_DEVICE_PING_COLUMN_DATA_FILE_PATH + " text,"
                    + NEXO_DEVICE_PING_COLUMN_DEVICE_MAC_ADDRESS + " text,"
                    + NEXO_DEVICE_PING_COLUMN_DEVICE_SERIAL_NUMBER + " text,"
                    + NEXO_DEVICE_PING_COLUMN_USER_ID + " integer"
                    + ");";
            db.execSQL(CREATE_NEXO_DEVICE_PING_TABLE);

            /********************* Brivotec device ping  ***********************/
            String CREATE_BRIVOTEC_DEVICE_PING_TABLE = "create table IF NOT EXISTS " + BRIVOTEC_DEVICE_PING_TABLE_NAME +
                    " (" + BRIVOTEC_DEVICE_PING_COLUMN_ID + " integer primary key autoincrement,"
                    + BRIVOTEC_DEVICE_PING_COLUMN_RSSI + " integer,"
                    + BRIVOTEC_DEVICE_PING_COLUMN_FIRST_SEEN + " text,"
                    + BRIVOTEC_DEVICE_PING_COLUMN_LAST_SEEN + " text,"
                    + BRIVOTEC_DEVICE_PING_COLUMN_LATITUDE + " real,"
                    + BRIVOTEC_DEVICE_PING_COLUMN_LONGITUDE + " real,"
                    + BRIVOTEC_DEVICE_PING_COLUMN_ACCURACY + " double,"
                    + BRIVOTEC_DEVICE_PING_COLUMN_DATA_FILE_PATH + " text,"
                    + BRIVOTEC_DEVICE_PING_COLUMN_DEVICE_MAC_ADDRESS + " text,"
                    + BRIVOTEC_DEVICE_PING_COLUMN_DEVICE_SERIAL_NUMBER + " text,"
                    + BRIVOTEC_DEVICE_PING_COLUMN_USER_ID + " integer"
                    + ");";
            // This is the last of the four ping tables. None of them has a unique constraint on
            // the MAC address or the serial number.
            db.execSQL(CREATE_BRIVOTEC_DEVICE_PING_TABLE);


            /*************** Wellington device data *******************/
            // Now creating the new table
            String CREATE_DATA_STATUS_TABLE = "create table IF NOT EXISTS " + WELLINGTON_DEVICE_DATA_TABLE_NAME +
                    " (" + WELLINGTON_DEVICE_DATA_COLUMN_ID + " integer primary key autoincrement,"
                    + WELLINGTON_DEVICE_DATA_COLUMN_DEVICE_SERIAL_NUMBER + " text,"
                    + WELLINGTON_DEVICE_DATA_COLUMN_JSON_FILE_PATH + " text,"
                    + WELLINGTON_DEVICE_DATA_COLUMN_LAST_SEEN + " text,"
                    + WELLINGTON_DEVICE_DATA_COLUMN_TIME_STAMP + " text,"
                    + WELLINGTON_DEVICE_DATA_COLUMN_DOWNLOAD_START_TIME + " text,"
                    + WELLINGTON_DEVICE_DATA_COLUMN_DOWNLOAD_FINISH_TIME + " text,"
                    + WELLINGTON_DEVICE_DATA_COLUMN_DOWNLOAD_FAILURE_REASON + " text,"
                    + WELLINGTON_DEVICE_DATA_COLUMN_USER_ID + " integer,"
                    + WELLINGTON_DEVICE_DATA_COLUMN_DEVICE_TYPE + " integer DEFAULT 0,"
                    + WELLINGTON_DEVICE_DATA_COLUMN_DEVICE_SUB_TYPE + " integer DEFAULT 0,"
                    + WELLINGTON_DEVICE_DATA_COLUMN_LAST_EVENTS_AND_STATS_TIMESTAMP + " text,"
                    + WELLINGTON_DEVICE_DATA_COLUMN_ISUNENCRYPTED + " integer DEFAULT 0,"
                    + WELLINGTON_DEVICE_DATA_COLUMN_LATITUDE + " real DEFAULT 0,"
                    + WELLINGTON_DEVICE_DATA_COLUMN_LONGITUDE + " real DEFAULT 0,"
                    + WELLINGTON_DEVICE_DATA_COLUMN_ACCURACY + " double DEFAULT 0"
                    + ");";
            // The Wellington data DDL already contains every column that onUpgrade backfills for
            // this table. On a fresh database those seven addColumnIfMissing calls therefore find
            // the columns present and do nothing.
            db.execSQL(CREATE_DATA_STATUS_TABLE);

            /*************** Sellavia device data *******************/
            // Now creating the new table
            String CREATE_SELLAVIA_DATA_STATUS_TABLE = "create table IF NOT EXISTS " + SELLAVIA_DEVICE_DATA_TABLE_NAME +
                    " (" + SELLAVIA_DEVICE_DATA_COLUMN_ID + " integer primary key autoincrement,"
                    + SELLAVIA_DEVICE_DATA_COLUMN_DEVICE_MAC_ADDRESS + " text,"
                    + SELLAVIA_DEVICE_DATA_COLUMN_JSON_FILE_PATH + " text,"
                    + SELLAVIA_DEVICE_DATA_COLUMN_LAST_SEEN + " text,"
                    + SELLAVIA_DEVICE_DATA_COLUMN_TIME_STAMP + " text,"
                    + SELLAVIA_DEVICE_DATA_COLUMN_DOWNLOAD_START_TIME + " text,"
                    + SELLAVIA_DEVICE_DATA_COLUMN_DOWNLOAD_FINISH_TIME + " text,"
                    + SELLAVIA_DEVICE_DATA_COLUMN_DOWNLOAD_FAILURE_REASON + " text,"
                    + SELLAVIA_DEVICE_DATA_COLUMN_USER_ID + " integer,"
                    + SELLAVIA_DEVICE_DATA_COLUMN_DEVICE_TYPE + " integer DEFAULT 0,"
                    + SELLAVIA_DEVICE_DATA_COLUMN_DEVICE_SUB_TYPE + " integer DEFAULT 0,"
                    + SELLAVIA_DEVICE_DATA_COLUMN_LAST_EVENTS_AND_STATS_TIMESTAMP + " text,"
                    + SELLAVIA_DEVICE_DATA_COLUMN_ISUNENCRYPTED + " integer DEFAULT 0,"
                    + SELLAVIA_DEVICE_DATA_COLUMN_LATITUDE + " real DEFAULT 0,"
                    + SELLAVIA_DEVICE_DATA_COLUMN_LONGITUDE + " real DEFAULT 0,"
                    + SELLAVIA_DEVICE_DATA_COLUMN_ACCURACY + " double DEFAULT 0"
                    + ");";
            // The Sellavia data DDL matches the Wellington one except that DeviceMacAddress
            // replaces DeviceSerialNumber.
            db.execSQL(CREATE_SELLAVIA_DATA_STATUS_TABLE);


            /*************** Nexo device data *******************/
            // Now creating the new table
            String CREATE_NEXO_DATA_STATUS_TABLE = "create table IF NOT EXISTS " + NEXO_DEVICE_DATA_TABLE_NAME +
                    " (" + NEXO_DEVICE_DATA_COLUMN_ID + " integer primary key autoincrement,"
                    + NEXO_DEVICE_DATA_COLUMN_DEVICE_SERIAL_NUMBER + " text,"
                    + NEXO_DEVICE_DATA_COLUMN_DEVICE_MAC_ADDRESS + " text,"
                    + NEXO_DEVICE_DATA_COLUMN_JSON_FILE_PATH + " text,"
                    + NEXO_DEVICE_DATA_COLUMN_LAST_SEEN + " text,"
                    + NEXO_DEVICE_DATA_COLUMN_TIME_STAMP + " text,"
                    + NEXO_DEVICE_DATA_COLUMN_DOWNLOAD_START_TIME + " text,"
                    + NEXO_DEVICE_DATA_COLUMN_DOWNLOAD_FINISH_TIME + " text,"
                    + NEXO_DEVICE_DATA_COLUMN_DOWNLOAD_FAILURE_REASON + " text,"
                    + NEXO_DEVICE_DATA_COLUMN_USER_ID + " integer,"
                    + NEXO_DEVICE_DATA_COLUMN_DEVICE_TYPE + " integer DEFAULT 0,"
                    + NEXO_DEVICE_DATA_COLUMN_DEVICE_SUB_TYPE + " integer DEFAULT 0,"
                    + NEXO_DEVICE_DATA_COLUMN_LAST_EVENTS_AND_STATS_TIMESTAMP + " text"
                    + ");";
            // The Nexo data DDL stops at LastEventsAndStatsTimestamp, so this table has no
            // isUnEncrypted or location columns.
            db.execSQL(CREATE_NEXO_DATA_STATUS_TABLE);

            /*************** DORDELIX device data *******************/
            // Now creating the new table
            String CREATE_DORDELIX_DATA_STATUS_TABLE = "create table IF NOT EXISTS " + DORDELIX_DEVICE_DATA_TABLE_NAME +
                    " (" + DORDELIX_DEVICE_DATA_COLUMN_ID + " integer primary key autoincrement,"
                    + DORDELIX_DEVICE_DATA_COLUMN_DEVICE_SERIAL_NUMBER + " text,"
                    + DORDELIX_DEVICE_DATA_COLUMN_DEVICE_MAC_ADDRESS + " text,"
                    + DORDELIX_DEVICE_DATA_COLUMN_JSON_FILE_PATH + " text,"
                    + DORDELIX_DEVICE_DATA_COLUMN_LAST_SEEN + " text,"
                    + DORDELIX_DEVICE_DATA_COLUMN_TIME_STAMP + " text,"
                    + DORDELIX_DEVICE_DATA_COLUMN_DOWNLOAD_START_TIME + " text,"
                    + DORDELIX_DEVICE_DATA_COLUMN_DOWNLOAD_FINISH_TIME + " text,"
                    + DORDELIX_DEVICE_DATA_COLUMN_DOWNLOAD_FAILURE_REASON + " text,"
                    + DORDELIX_DEVICE_DATA_COLUMN_USER_ID + " integer,"
                    + DORDELIX_DEVICE_DATA_COLUMN_DEVICE_TYPE + " integer DEFAULT 0,"
                    + DORDELIX_DEVICE_DATA_COLUMN_DEVICE_SUB_TYPE + " integer DEFAULT 0,"
                    + DORDELIX_DEVICE_DATA_COLUMN_LAST_EVENTS_AND_STATS_TIMESTAMP + " text,"
                    + DORDELIX_DEVICE_DATA_COLUMN_ISUNENCRYPTED + " integer DEFAULT 0,"
                    + DORDELIX_DEVICE_DATA_COLUMN_LATITUDE + " real DEFAULT 0,"
                    + DORDELIX_DEVICE_DATA_COLUMN_LONGITUDE + " real DEFAULT 0,"
                    + DORDELIX_DEVICE_DATA_COLUMN_ACCURACY + " double DEFAULT 0"
                    + ");";
            // The Dordelix data DDL has both device identifiers and the full set of flag and
            // location columns.
            db.execSQL(CREATE_DORDELIX_DATA_STATUS_TABLE);

            /*************** BRIVOTEC device data *******************/
            // Now creating the new table
            String CREATE_BRIVOTEC_DATA_STATUS_TABLE = "create table IF NOT EXISTS " + BRIVOTEC_DEVICE_DATA_TABLE_NAME +
                    " (" + BRIVOTEC_DEVICE_DATA_COLUMN_ID + " integer primary key autoincrement,"
                    + BRIVOTEC_DEVICE_DATA_COLUMN_DEVICE_MAC_ADDRESS + " text,"
                    + BRIVOTEC_DEVICE_DATA_COLUMN_JSON_FILE_PATH + " text,"
                    + BRIVOTEC_DEVICE_DATA_COLUMN_LAST_SEEN + " text,"
                    + BRIVOTEC_DEVICE_DATA_COLUMN_TIME_STAMP + " text,"
                    + BRIVOTEC_DEVICE_DATA_COLUMN_DOWNLOAD_START_TIME + " text,"
                    + BRIVOTEC_DEVICE_DATA_COLUMN_DOWNLOAD_FINISH_TIME + " text,"
                    + BRIVOTEC_DEVICE_DATA_COLUMN_DOWNLOAD_FAILURE_REASON + " text,"
                    + BRIVOTEC_DEVICE_DATA_COLUMN_USER_ID + " integer,"
                    + BRIVOTEC_DEVICE_DATA_COLUMN_DEVICE_TYPE + " integer DEFAULT 0,"
                    + BRIVOTEC_DEVICE_DATA_COLUMN_DEVICE_SUB_TYPE + " integer DEFAULT 0,"
                    + BRIVOTEC_DEVICE_DATA_COLUMN_LAST_EVENTS_AND_STATS_TIMESTAMP + " text,"
                    + BRIVOTEC_DEVICE_DATA_COLUMN_ISUNENCRYPTED + " integer DEFAULT 0,"
                    + BRIVOTEC_DEVICE_DATA_COLUMN_LATITUDE + " real DEFAULT 0,"
                    + BRIVOTEC_DEVICE_DATA_COLUMN_LONGITUDE + " real DEFAULT 0,"
                    + BRIVOTEC_DEVICE_DATA_COLUMN_ACCURACY + " double DEFAULT 0"
                    + ");";
            // The Brivotec data DDL has the same columns as the Sellavia data DDL.
            db.execSQL(CREATE_BRIVOTEC_DATA_STATUS_TABLE);



            /*************** CommissionLog *******************/
            // Now creating the new table
            String CREATE_COMMISSIONLOG_TABLE ="create table IF NOT EXISTS " + COMMISSIONLOG_TABLE_NAME +
                    " (" + COMMISSIONLOG_COLUMN_ID + " integer primary key autoincrement,"
                    + COMMISSIONLOG_COLUMN_NON_COMMISSIONSN + " text,"
                    + COMMISSIONLOG_COLUMN_COMMISSIONSN + " text,"
                    + COMMISSIONLOG_COLUMN_BOTTLER_CODE + " integer,"
                    + COMMISSIONLOG_COLUMN_CHANGED_ON + " text,"
                    + COMMISSIONLOG_COLUMN_ISSUCCESS + " integer,"
                    + COMMISSIONLOG_COLUMN_ISUPLOADED + " integer,"
                    + COMMISSIONLOG_COLUMN_USER_ID + " integer"
                    + ");";
            // isSuccess and isUploaded are created without DEFAULT, unlike the flags in the data
            // tables.
            db.execSQL(CREATE_COMMISSIONLOG_TABLE);

            /*************** WhiteListDevice *******************/
            // Now creating the new table
            String CREATE_WHITELIST_DEVICES_TABLE = "create table IF NOT EXISTS " + WHITELIST_DEVICES_TABLE_NAME +
                    " (" + WHITELIST_DEVICES_COLUMN_SMART_DEVICE_ID + " integer,"
                    + WHITELIST_DEVICES_COLUMN_SMART_DEVICE_TYPE_ID + " integer,"
                    + WHITELIST_DEVICES_COLUMN_SERIAL_NUMBER + " text,"
                    + WHITELIST_DEVICES_COLUMN_MAC_ADDRESS + " text, "
                    + WHITELIST_DEVICES_COLUMN_IBEACON_UUID + " text,"
                    + WHITELIST_DEVICES_COLUMN_IBEACON_MAJOR + " integer,"
                    + WHITELIST_DEVICES_COLUMN_IBEACON_MINOR + " integer,"
                    + WHITELIST_DEVICES_COLUMN_EDDYSTONE_UID + " text,"
                    + WHITELIST_DEVICES_COLUMN_EDDYSTONE_NAMESPACE + " text,"
                    + WHITELIST_DEVICES_COLUMN_EDDYSTONE_URL + " text,"
                    + WHITELIST_DEVICES_COLUMN_PRIMARY_SAS_TOKEN + " text,"
                    + WHITELIST_DEVICES_COLUMN_SECONDRY_SAS_TOKEN + " text,"
                    + WHITELIST_DEVICES_COLUMN_PASSWORD_FLAG + " integer,"
                    + WHITELIST_DEVICES_COLUMN_DEFAULT_PASSWORD + " text,"
                    + WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP1 + " text,"
                    + WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP2 + " text,"
                    + WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP3 + " text,"
                    + WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP4 + " text,"
                    + WHITELIST_DEVICES_COLUMN_PASSWORD_GROUP5 + " text,"
                    + WHITELIST_DEVICES_COLUMN_COOLERID + " text,"
                    + WHITELIST_DEVICES_COLUMN_LASTRECORDEVENTTIME + " text,"
                    + WHITELIST_DEVICES_COLUMN_ACCESSTOKEN+ " text"
                    + ");";

            // This is the last statement in the shared try. It runs only if every earlier create
            // succeeded.
            db.execSQL(CREATE_WHITELIST_DEVICES_TABLE);
        } catch (Exception e) {
            // The exception is logged and swallowed, so it never reaches whoever called onCreate.
            MyBugfender.Log.e("SQLiteHelper", e);
        }
    }

    /**
     * Nothing is dropped here. onCreate runs first, so any table missing from the old database is
     * created in its current form. Then addColumnIfMissing runs for each column that later schemas
     * added to existing tables. Every step checks before it changes anything, so running this on a
     * database that is already current, or running it twice, leaves the schema as it is.
     * oldVersion and newVersion only feed the log line.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (SDKInsigma.isDebug()) {
            MyBugfender.Log.e("SQLiteHelper", "onUpgrade: DB path => " + db.getPath(), 4);
        }

        // For a table that onCreate has just created, every backfill below finds its column
        // present and skips. The backfills only take effect on tables that existed before this
        // upgrade.
        onCreate(db);

        // addColumnIfMissing catches its own exceptions, so one failing column does not stop the
        // calls after it. This outer catch only sees errors raised outside those calls, such as
        // from the log line.
        try {
            MyBugfender.Log.w("SQLiteHelper", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data", 3);

            // LOG HISTORY
            addColumnIfMissing(db, LOGHISTORY_TABLE_NAME, LOGHISTORY_COLUMN_DEVICE_SUB_TYPE, "integer", "0");

            // WELLINGTON DEVICE
            addColumnIfMissing(db, WELLINGTON_DEVICE_DATA_TABLE_NAME, WELLINGTON_DEVICE_DATA_COLUMN_DEVICE_TYPE, "integer", "0");
            // The Wellington data type columns default to 0, so existing rows read 0 for
            // DeviceType and DeviceSubType after the column is added.
            addColumnIfMissing(db, WELLINGTON_DEVICE_DATA_TABLE_NAME, WELLINGTON_DEVICE_DATA_COLUMN_DEVICE_SUB_TYPE, "integer", "0");
            // A null default means no DEFAULT clause, so rows that existed before this text column
            // was added read NULL for it.
            addColumnIfMissing(db, WELLINGTON_DEVICE_DATA_TABLE_NAME, WELLINGTON_DEVICE_DATA_COLUMN_LAST_EVENTS_AND_STATS_TIMESTAMP, "text", null);

            // SELLAVIA DEVICE
            addColumnIfMissing(db, SELLAVIA_DEVICE_DATA_TABLE_NAME, SELLAVIA_DEVICE_DATA_COLUMN_DEVICE_TYPE, "integer", "0");
            // These mirror the three Wellington backfills above for the Sellavia data table, with
            // the same defaults.
            addColumnIfMissing(db, SELLAVIA_DEVICE_DATA_TABLE_NAME, SELLAVIA_DEVICE_DATA_COLUMN_DEVICE_SUB_TYPE, "integer", "0");
            addColumnIfMissing(db, SELLAVIA_DEVICE_DATA_TABLE_NAME, SELLAVIA_DEVICE_DATA_COLUMN_LAST_EVENTS_AND_STATS_TIMESTAMP, "text", null);

            // isUnEncrypted is backfilled on the Dordelix, Wellington, Sellavia and Brivotec data
            // tables, never on Nexo, which matches the onCreate DDL where Nexo lacks the column.
            addColumnIfMissing(db, DORDELIX_DEVICE_DATA_TABLE_NAME, DORDELIX_DEVICE_DATA_COLUMN_ISUNENCRYPTED, "integer", "0");
            addColumnIfMissing(db, WELLINGTON_DEVICE_DATA_TABLE_NAME, WELLINGTON_DEVICE_DATA_COLUMN_ISUNENCRYPTED, "integer", "0");
            addColumnIfMissing(db, SELLAVIA_DEVICE_DATA_TABLE_NAME, SELLAVIA_DEVICE_DATA_COLUMN_ISUNENCRYPTED, "integer", "0");
            addColumnIfMissing(db, BRIVOTEC_DEVICE_DATA_TABLE_NAME, BRIVOTEC_DEVICE_DATA_COLUMN_ISUNENCRYPTED, "integer", "0");

            // Location columns
            addColumnIfMissing(db, WELLINGTON_DEVICE_DATA_TABLE_NAME, WELLINGTON_DEVICE_DATA_COLUMN_LATITUDE, "real", "0");
            // The location backfills use real for latitude and longitude and double for accuracy,
            // all with default 0, which matches the onCreate DDL for these tables.
            addColumnIfMissing(db, WELLINGTON_DEVICE_DATA_TABLE_NAME, WELLINGTON_DEVICE_DATA_COLUMN_LONGITUDE, "real", "0");
            addColumnIfMissing(db, WELLINGTON_DEVICE_DATA_TABLE_NAME, WELLINGTON_DEVICE_DATA_COLUMN_ACCURACY, "double", "0");

            addColumnIfMissing(db, SELLAVIA_DEVICE_DATA_TABLE_NAME, SELLAVIA_DEVICE_DATA_COLUMN_LATITUDE, "real", "0");
            addColumnIfMissing(db, SELLAVIA_DEVICE_DATA_TABLE_NAME, SELLAVIA_DEVICE_DATA_COLUMN_LONGITUDE, "real", "0");
            addColumnIfMissing(db, SELLAVIA_DEVICE_DATA_TABLE_NAME, SELLAVIA_DEVICE_DATA_COLUMN_ACCURACY, "double", "0");

            // These are the Brivotec location columns. Together with the isUnEncrypted call above,
            // they are the only backfills for this table.
            addColumnIfMissing(db, BRIVOTEC_DEVICE_DATA_TABLE_NAME, BRIVOTEC_DEVICE_DATA_COLUMN_LATITUDE, "real", "0");
            addColumnIfMissing(db, BRIVOTEC_DEVICE_DATA_TABLE_NAME, BRIVOTEC_DEVICE_DATA_COLUMN_LONGITUDE, "real", "0");
            addColumnIfMissing(db, BRIVOTEC_DEVICE_DATA_TABLE_NAME, BRIVOTEC_DEVICE_DATA_COLUMN_ACCURACY, "double", "0");

            // These are the Dordelix location columns, the last data-table backfills before the
            // LogHistory group.
            addColumnIfMissing(db, DORDELIX_DEVICE_DATA_TABLE_NAME, DORDELIX_DEVICE_DATA_COLUMN_LATITUDE, "real", "0");
            addColumnIfMissing(db, DORDELIX_DEVICE_DATA_TABLE_NAME, DORDELIX_DEVICE_DATA_COLUMN_LONGITUDE, "real", "0");
            addColumnIfMissing(db, DORDELIX_DEVICE_DATA_TABLE_NAME, DORDELIX_DEVICE_DATA_COLUMN_ACCURACY, "double", "0");



            // LOG HISTORY
            addColumnIfMissing(db, LOGHISTORY_TABLE_NAME, LOGHISTORY_COLUMN_DATA_TYPE, "integer", "0");
            // The LogHistory location columns get default 0, so older log rows read 0 for them
            // rather than NULL.
            addColumnIfMissing(db, LOGHISTORY_TABLE_NAME, LOGHISTORY_COLUMN_DEVICE_LATITUDE, "real", "0");
            addColumnIfMissing(db, LOGHISTORY_TABLE_NAME, LOGHISTORY_COLUMN_DEVICE_LONGITUDE, "real", "0");
            addColumnIfMissing(db, LOGHISTORY_TABLE_NAME, LOGHISTORY_COLUMN_DEVICE_ACCURACY, "double", "0");
            addColumnIfMissing(db, LOGHISTORY_TABLE_NAME, LOGHISTORY_COLUMN_ISGHOSTCOOLER, "integer", "0");
            // The LogHistory text columns from CoolerId through OutletCode are added with a null
            // default, so they have no DEFAULT clause and older rows read NULL for them.
            addColumnIfMissing(db, LOGHISTORY_TABLE_NAME, LOGHISTORY_COLUMN_COOLERID, "text", null);
            addColumnIfMissing(db, LOGHISTORY_TABLE_NAME, LOGHISTORY_COLUMN_EQUIPMENTNUMBER, "text", null);
            addColumnIfMissing(db, LOGHISTORY_TABLE_NAME, LOGHISTORY_COLUMN_TECHNICALIDENTIFICATIONNUMBER, "text", null);
            addColumnIfMissing(db, LOGHISTORY_TABLE_NAME, LOGHISTORY_COLUMN_OUTLET, "text", null);
            addColumnIfMissing(db, LOGHISTORY_TABLE_NAME, LOGHISTORY_COLUMN_OUTLETCODE, "text", null);
            addColumnIfMissing(db, LOGHISTORY_TABLE_NAME, LOGHISTORY_COLUMN_OUTLET_LATITUDE, "real", "0");
            // This is the last LogHistory backfill. The order of the calls matches the column
            // order in the onCreate DDL, so upgraded and fresh tables end with the same sequence
            // of columns.
            addColumnIfMissing(db, LOGHISTORY_TABLE_NAME, LOGHISTORY_COLUMN_OUTLET_LONGITUDE, "real", "0");

        } catch (Exception e) {
            // Errors are logged and swallowed, so whatever backfills ran before the failure stay
            // applied.
            MyBugfender.Log.e("SQLiteHelper", e);
        }
    }


    // Adds the column to the table when PRAGMA table_info does not list it yet
    public static void addColumnIfMissing(SQLiteDatabase db, String tblName, String columnName, String dataType, String defaultValue) {
        try {
            String queryGetTableDetails = "PRAGMA " + "table_info(" + tblName + ");";
            Cursor cursor = db.rawQuery(queryGetTableDetails, null);
            if (cursor != null) {
                // A table that does not exist yields no table_info rows, so getCount returns 0 and
                // nothing is altered. This method never creates tables; the onCreate call in
                // onUpgrade is what creates them.
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        boolean isColumnFound = false;
                        // table_info returns one row per column, with the column's name in the
                        // "name" field. The loop visits every row and keeps going even after a
                        // match.
                        while (!cursor.isAfterLast()) {
                            int index = cursor.getColumnIndexOrThrow("name");
                            String columnNameFromCursor = cursor.getString(index);
                            if (!TextUtils.isEmpty(columnNameFromCursor)) {
                                // The comparison uses String.equals, so it is exact and
                                // case-sensitive. The column is counted as present only when a
                                // name in table_info matches columnName character for character.
                                if (columnNameFromCursor.equals(columnName)) {
                                    isColumnFound = true;
                                }
                            }
                            cursor.moveToNext();
                        }
                        if (SDKInsigma.isDebug()) {
                            MyBugfender.Log.e("SQLiteHelper", "alterTable: isColumnFound => " + isColumnFound, 4);
                        }
                        // The ALTER runs only when no row matched. A second call for the same
                        // column therefore finds it and does nothing, which makes the method safe
                        // to repeat.
                        if (isColumnFound == false) {
                            String alterQuery;
                            // TextUtils.isEmpty treats both null and an empty string as having no
                            // default, so either one leaves out the DEFAULT clause.
                            if (TextUtils.isEmpty(defaultValue)) {
                                // For example, the call with "LogHistory", "CoolerId", "text" and
                                // null builds ALTER TABLE LogHistory ADD COLUMN CoolerId 'text';
                                // and rows that already exist read NULL for CoolerId.
                                alterQuery = "ALTER TABLE " + tblName + " ADD COLUMN " + columnName + " '" + dataType + "'" + ";";
                            } else {
                                // For example, the call with "LogHistory", "DataType", "integer"
                                // and "0" builds ALTER TABLE LogHistory ADD COLUMN DataType
                                // 'integer' DEFAULT 0; and rows that already exist read 0.
                                // defaultValue is appended raw, so a text default would have to
                                // carry its own quotes.
                                alterQuery = "ALTER TABLE " + tblName + " ADD COLUMN " + columnName + " '" + dataType + "'" + " DEFAULT " + defaultValue + ";";
                            }
                            if (SDKInsigma.isDebug()) {
                                MyBugfender.Log.e("SQLiteHelper", "alterTable: alterQuery => " + alterQuery, 4);
                            }
                            // In SQLite, ADD COLUMN appends the new column after the existing ones
                            // and leaves existing rows in place.
                            db.execSQL(alterQuery);
                        }
                    }
                }
                // The cursor is closed on every normal path, including when the table is missing
                // or moveToFirst returns false.
                cursor.close();
            }
        } catch (Exception e) {
            // Any error is logged and swallowed, so the caller cannot tell from this method
            // whether the column now exists.
            MyBugfender.Log.e("SQLiteHelper", e);
        }
    }
}
