/*
 * Gives entity classes a shared way to read and write one table of an SQLCipher database. A
 * subclass supplies the table name, the key column, create() for an empty object, fetch() to fill
 * it from a cursor row, and GetColumnValues() for writes; the List loaders run a query, then call
 * create() and fetch() for each row. save() first tries an update, by key or by
 * getOtherUpdateCondition() when rowId is 0, and inserts when no row changed, storing the new id
 * in rowId. Database methods on an instance are synchronized on that object, catch and log
 * Exceptions, and fall back to empty results, false or 0.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.bugfender.sdk.MyBugfender;

import java.util.ArrayList;
import java.util.List;

import net.zetetic.database.Logger;
import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base class for your SQLite Database -- all your SQLite entity classes should extend this class
 */
public abstract class SQLiteModel<T> {

    // ======================================================
    // PROPERTIES
    // ======================================================

    public static final String[] countProjection = {"count(*)"};

    /**
     * row ID
     */
    public long rowId = 0;

    // ======================================================
    // CONSTRUCTORS
    // ======================================================

    public SQLiteModel() {}

    // ======================================================
    // ABSTRACT METHODS
    // ======================================================

    /**
     * get the Key Column for the table
     */
    public abstract String getKeyColumn();

    /**
     * create an empty object (so we can use the built-in methods in the base class without hassle)
     */
    public abstract T create();

    /**
     * get the name of the table
     */
    public abstract String getTableName();

    /**
     * populate a objects properties from the database
     */
    public abstract void fetch(T object, Cursor cursor);

    /**
     * return all the column values (so we can add/update)
     */
    public abstract ContentValues GetColumnValues();

    // ======================================================
    // METHODS
    // ======================================================

    /**
     * Get the row ID
     */
    public long getId(){
        // 0 means no row is known, so save and delete fall back to getOtherUpdateCondition; -1 is
        // stored after a failed insert.
        return rowId;
    }

    /**
     * Set the row ID
     */
    public void setId(long rowId){
        // insert and save call this with the value from insertOrThrow, which is the new row's id,
        // or with -1 when the insert threw.
        this.rowId = rowId;
    }

    /**
     * allows implementations to supply an additional condition
     * for the [save] and [delete] methods
     */
    public String getOtherUpdateCondition() {
        // Returning null makes save always insert and delete remove nothing when rowId
        // is 0, so override this to match existing rows without a key.
        return null;
    }

    // ======================================================
    // LOAD METHODS
    // ======================================================

    /**
     * return a array list containing all the items in the table
     */
    public synchronized List<T> list(Context context) {
        // A limit of 0 adds no LIMIT clause, so every row of the table is returned.
        return list(context, 0);
    }

    /**
     * return a array list containing all the items in the table
     */
    public synchronized List<T> list(Context context, int limit) {

        // This list is returned on every path. Rows read before an exception stay in it, so a
        // failure partway through can yield a partial list rather than an empty one.
        List<T> items = new ArrayList<>();
        if (context != null) {

            try {
                // A null context, a null database or any exception leaves the list empty; errors
                // are logged, not rethrown.
                SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
                if (db != null) {
                    String tableName = getTableName();
                    // No selection is passed, so this empty argument array binds nothing.
                    String[] whereArgs = {};
                    // Limit 0 maps to null, which omits LIMIT. Any other value is sent as its
                    // decimal text, for example 5 becomes "5".
                    String strLimit = (limit == 0) ? null : Integer.toString(limit);
                    Cursor cursor = null;
                    try {
                        // A null column list selects every column, so fetch receives full rows.
                        cursor = db.query(tableName, null, null, whereArgs, null, null, null, strLimit);
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                // create() is called once per row, and fetch then fills that
                                // object from the cursor's current row.
                                T item = create();
                                fetch(item, cursor);
                                items.add(item);
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();
                    } catch (OutOfMemoryError outOfMemoryError) {
                        MyBugfender.Log.e("SQLiteModel", outOfMemoryError);
                    } catch (Exception exception) {
                        MyBugfender.Log.e("SQLiteModel", exception);
                    }
                }
            } catch (Exception exception) {
                MyBugfender.Log.e("SQLiteModel", exception);
            }
        }

        return items;
    }

    /**
     * return an array list containing all the items in the table, ordered and limited
     */
    public synchronized List<T> listOrderBy(Context context, int limit, String orderBy) {

        // Works like list(Context, int) but passes orderBy as the ORDER BY text, for example "name
        // DESC"; with null, SQLite's row order is unspecified.
        List<T> items = new ArrayList<>();
        if (context != null) {

            try {
                SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
                if (db != null) {
                    String tableName = getTableName();
                    String[] whereArgs = {};
                    String strLimit = (limit == 0) ? null : Integer.toString(limit);
                    Cursor cursor = null;
                    try {
                        String singleColumnOrderBy = orderBy;

                        cursor = db.query(tableName, null, null, whereArgs, null, null, singleColumnOrderBy, strLimit);
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                T item = create();
                                fetch(item, cursor);
                                items.add(item);
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();
                    } catch (OutOfMemoryError outOfMemoryError) {
                        MyBugfender.Log.e("SQLiteModel", outOfMemoryError);
                    } catch (Exception exception) {
                        MyBugfender.Log.e("SQLiteModel", exception);
                    }
                }
            } catch (Exception exception) {
                MyBugfender.Log.e("SQLiteModel", exception);
            }
        }

        return items;
    }

    /**
     * return a array list containing all the items in the table
     */
    public synchronized List<T> list(Context context, int limit, String whereClause, String[] whereParams) {

        // whereParams bind in order to the ? marks in whereClause. With a null clause every row
        // matches.
        List<T> items = new ArrayList<>();
        if (context != null) {

            try {
                SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
                if (db != null) {
                    String tableName = getTableName();
                    String strLimit = (limit == 0) ? null : Integer.toString(limit);
                    Cursor cursor = null;
                    try {
                        cursor = db.query(tableName, null, whereClause, whereParams, null, null, null, strLimit);
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                T item = create();
                                fetch(item, cursor);
                                items.add(item);
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();
                    } catch (Exception exception) {
                        // Only Exception is caught in this overload, so an OutOfMemoryError thrown
                        // while reading rows reaches the caller.
                        MyBugfender.Log.e("SQLiteModel", exception);
                    }
                }
            }  catch (Exception exception) {
                MyBugfender.Log.e("SQLiteModel", exception);
            }
        }

        return items;
    }

    /**
     * Loads every row that matches a raw where clause, with no bound arguments and no limit; a
     * null clause loads the whole table.
     */
    public synchronized List<T> load(Context context, String whereClause) {
        List<T> items = new ArrayList<>();
        if (context != null) {

            try {
                SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
                if (db != null) {
                    String tableName = getTableName();
                    String[] whereArgs = {};
                    Cursor cursor = null;
                    try {
                        cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null, null);
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                T item = create();
                                fetch(item, cursor);
                                items.add(item);
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();
                    } catch (OutOfMemoryError outOfMemoryError) {
                        MyBugfender.Log.e("SQLiteModel", outOfMemoryError);
                    } catch (Exception exception) {
                        MyBugfender.Log.e("SQLiteModel", exception);
                    }
                }
            } catch (Exception exception) {
                MyBugfender.Log.e("SQLiteModel", exception);
            }
        }

        return items;
    }

    /**
     * load a array list containing all the items in the table where the KEY = keyValue
     */
    public synchronized List<T> load(Context context, int keyValue) {

        List<T> items = new ArrayList<>();
        if (context != null) {

            try {
                SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
                if (db != null) {
                    String tableName = getTableName();
                    // The key is written into the clause as a number, for example key column "id"
                    // and keyValue 42 give "id = 42".
                    String whereClause = getKeyColumn() + " = " + keyValue;
                    String[] whereArgs = {};
                    Cursor cursor = null;
                    try {
                        cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null, null);
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                T item = create();
                                fetch(item, cursor);
                                items.add(item);
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();
                    } catch (OutOfMemoryError outOfMemoryError) {
                        MyBugfender.Log.e("SQLiteModel", outOfMemoryError);
                    } catch (Exception exception) {
                        MyBugfender.Log.e("SQLiteModel", exception);
                    }
                }
            } catch (Exception exception) {
                MyBugfender.Log.e("SQLiteModel", exception);
            }
        }

        return items;
    }

    /**
     * load the items matching a where clause with arguments
     */
    public synchronized List<T> load(Context context, String whereClause, String[] whereArgs) {

        // Like the list overload with a where clause, but with no limit. It also catches
        // OutOfMemoryError.
        List<T> items = new ArrayList<>();
        if (context != null) {

            try {

                SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
                if (db != null) {
                    String tableName = getTableName();
                    Cursor cursor = null;
                    try {
                        cursor = db.query(tableName, null, whereClause, whereArgs, null, null, null, null);
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                T item = create();
                                fetch(item, cursor);
                                items.add(item);
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();
                    } catch (OutOfMemoryError outOfMemoryError) {
                        MyBugfender.Log.e("SQLiteModel", outOfMemoryError);
                    } catch (Exception exception) {
                        MyBugfender.Log.e("SQLiteModel", exception);
                    }
                }
            } catch (Exception exception) {
                MyBugfender.Log.e("SQLiteModel", exception);
            }
        }

        return items;
    }

    /**
     * This is the most general loader: where clause, bound arguments, order and limit, with limit
     * 0 meaning no LIMIT and a null orderBy leaving the order unspecified.
     */
    public synchronized List<T> load(Context context, String whereClause, String[] whereArgs, int limit, String orderBy) {

        List<T> items = new ArrayList<>();
        if (context != null) {

            try {
                SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
                if (db != null) {
                    String tableName = getTableName();
                    String strLimit = (limit == 0) ? null : Integer.toString(limit);
                    Cursor cursor = null;
                    try {
                        cursor = db.query(tableName, null, whereClause, whereArgs, null, null, orderBy, strLimit);
                        if (cursor.moveToFirst()) {
                            while (!cursor.isAfterLast()) {
                                T item = create();
                                fetch(item, cursor);
                                items.add(item);
                                cursor.moveToNext();
                            }
                        }
                        cursor.close();
                    } catch (OutOfMemoryError outOfMemoryError) {
                        MyBugfender.Log.e("SQLiteModel", outOfMemoryError);
                    } catch (Exception exception) {
                        MyBugfender.Log.e("SQLiteModel", exception);
                    }
                }
            } catch (Exception exception) {
                MyBugfender.Log.e("SQLiteModel", exception);
            }
        }

        return items;
    }

    /**
     * load the rows of a raw sql query as a JSON array
     */
    public synchronized JSONArray list(Context context, String sql) {
        // Each row becomes one JSONObject keyed by column name, with every value read as text. The
        // array is empty on a null context, a null database or a failed query.
        JSONArray array = new JSONArray();
        if (context != null) {

            try {
                SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
                if (db != null) {
                    Cursor c = null;

                    try {
                        // No bind arguments are passed, so sql must be a complete statement with
                        // its values inline.
                        c = db.rawQuery(sql, null);
                        // The return value is not needed: on an empty result the cursor is already
                        // after the last row, so the loop body never runs.
                        c.moveToFirst();

                        while (!c.isAfterLast()) {

                            int totalColumn = c.getColumnCount();
                            JSONObject rowObject = new JSONObject();

                            for (int i = 0; i < totalColumn; i++) {
                                // When two columns share a name, for example from a join, put
                                // overwrites the key and the later column's value wins.
                                if (c.getColumnName(i) != null) {
                                    try {
                                        //Check if the column value is null
                                        if (c.getString(i) != null) {
                                            // getString turns numeric values into text, so 3 is
                                            // stored as "3", and SQL NULL becomes an empty string
                                            // below.
                                            rowObject.put(c.getColumnName(i), c.getString(i));
                                        } else {
                                            rowObject.put(c.getColumnName(i), "");
                                        }
                                    } catch (OutOfMemoryError outOfMemoryError) {
                                        // A column that fails to read is logged and skipped, so
                                        // the row is still added without that key.
                                        MyBugfender.Log.e("SQLiteModel", outOfMemoryError);
                                    } catch (Exception exception) {
                                        MyBugfender.Log.e("SQLiteModel", exception);
                                    }
                                }
                            }
                            // The row is appended even if every column failed, which gives an
                            // empty object in the array.
                            array.put(rowObject);
                            c.moveToNext();
                        }
                        c.close();
                    } catch (OutOfMemoryError outOfMemoryError) {
                        MyBugfender.Log.e("SQLiteModel", outOfMemoryError);
                    } catch (Exception exception) {
                        MyBugfender.Log.e("SQLiteModel", exception);
                    }
                }
            } catch (Exception exception) {
                MyBugfender.Log.e("SQLiteModel", exception);
            }
        }

        return array;
    }

    // ======================================================
    // SAVE METHODS
    // ======================================================

    public synchronized void insert(Context context) {

        // Always inserts and never tries an update first, unlike save.
        if (context != null) {
            try {
                ContentValues columnValues = GetColumnValues();
                String tableName = getTableName();
                String keyColumn = getKeyColumn();
                long rowId = getId();

                SQLiteDatabase db = SQLiteHelper.getWritableDatabaseInstance(context);
                if (db != null) {
                    try {
                        long id;
                        try {
                            // insertOrThrow raises SQLException where insert would return -1. It
                            // is caught here and -1 is stored, so callers can check getId()
                            // afterwards.
                            id = db.insertOrThrow(tableName, null, columnValues);
                        } catch (SQLException sqlException) {
                            Logger.e("SQLiteDatabase", "Error inserting", sqlException);
                            id = -1;
                        }
                        // The id is overwritten even on failure, so any earlier rowId is replaced
                        // by -1.
                        setId(id);
                    } catch (OutOfMemoryError outOfMemoryError) {
                        MyBugfender.Log.e("SQLiteModel", outOfMemoryError);
                    } catch (Exception exception) {
                        MyBugfender.Log.e("SQLiteModel", exception);
                    }
                }
            } catch (Exception exception) {
                MyBugfender.Log.e("SQLiteModel", exception);
            }
        }
    }

    /**
     * save the item to the database (add or update)
     */
    public synchronized void save(Context context) {

        if (context != null) {

            try {
                ContentValues columnValues = GetColumnValues();
                // This starts as true, so a row with rowId 0 and no other update condition goes
                // straight to insert.
                boolean doInsert = true;
                String tableName = getTableName();
                String keyColumn = getKeyColumn();
                long rowId = getId();
                SQLiteDatabase db = SQLiteHelper.getWritableDatabaseInstance(context);
                if (db != null) {
                    try {
                        // updateWithOnConflict returns how many rows changed, so 0 means no row
                        // has this key and an insert follows, after which setId replaces the old
                        // rowId with the insert's id.
                        if (rowId != 0) {
                            // does the item already exist in the database?
                            doInsert = db.updateWithOnConflict(tableName, columnValues, keyColumn + " = " + rowId, new String[]{}, SQLiteDatabase.CONFLICT_NONE) == 0;
                        } else {
                            // get any other update column i.e. not the key field
                            String otherUpdateColumn = getOtherUpdateCondition();
                            if (otherUpdateColumn != null) {
                                // The subclass condition is used as a raw where clause without
                                // arguments. If it matches several rows they are all updated, no
                                // insert runs and rowId stays 0.
                                doInsert = db.updateWithOnConflict(tableName, columnValues, otherUpdateColumn, new String[]{}, SQLiteDatabase.CONFLICT_NONE) == 0;
                            }
                        }

                        // After a successful update the id is not touched, so an object matched by
                        // the other condition keeps rowId 0.
                        if (doInsert) {
                            long id;
                            try {
                                id = db.insertOrThrow(tableName, null, columnValues);
                            } catch (SQLException sqlException) {
                                Logger.e("SQLiteDatabase", "Error inserting", sqlException);
                                id = -1;
                            }
                            setId(id);
                        }
                    } catch (OutOfMemoryError outOfMemoryError) {
                        MyBugfender.Log.e("SQLiteModel", outOfMemoryError);
                    } catch (Exception exception) {
                        MyBugfender.Log.e("SQLiteModel", exception);
                    }
                }
            } catch (Exception exception) {
                MyBugfender.Log.e("SQLiteModel", exception);
            }
        }
    }

    /**
     * Same add-or-update steps as save(Context), but on the database passed in instead of
     * SQLiteHelper's writable instance. The context is only checked for null, and a null db makes
     * the call do nothing.
     */
    public synchronized void save(Context context, SQLiteDatabase db) {

        if (context != null) {

            try {
                ContentValues columnValues = GetColumnValues();
                boolean doInsert = true;
                String tableName = getTableName();
                String keyColumn = getKeyColumn();
                long rowId = getId();
                if (db != null) {
                    try {
                        if (rowId != 0) {
                            // does the item already exist in the database?
                            doInsert = db.updateWithOnConflict(tableName, columnValues, keyColumn + " = " + rowId, new String[]{}, SQLiteDatabase.CONFLICT_NONE) == 0;
                        } else {
                            // get any other update column i.e. not the key field
                            String otherUpdateColumn = getOtherUpdateCondition();
                            if (otherUpdateColumn != null) {
                                doInsert = db.updateWithOnConflict(tableName, columnValues, otherUpdateColumn, new String[]{}, SQLiteDatabase.CONFLICT_NONE) == 0;
                            }
                        }

                        if (doInsert) {
                            // do insert
                            long id;
                            try {
                                id = db.insertOrThrow(tableName, null, columnValues);
                            } catch (SQLException sqlException) {
                                Logger.e("SQLiteDatabase", "Error inserting", sqlException);
                                id = -1;
                            }
                            setId(id);
                        }
                    } catch (OutOfMemoryError outOfMemoryError) {
                        MyBugfender.Log.e("SQLiteModel", outOfMemoryError);
                    } catch (Exception exception) {
                        MyBugfender.Log.e("SQLiteModel", exception);
                    }
                }
            } catch (Exception exception) {
                MyBugfender.Log.e("SQLiteModel", exception);
            }
        }
    }

    // ======================================================
    // DELETE METHODS
    // ======================================================

    public synchronized boolean delete(Context context) {

        boolean result = false;
        if (context != null) {

            // rowId is not cleared after a delete, so a later save with the same object tries the
            // update, finds no row and inserts again.
            String keyColumn = getKeyColumn();
            long rowId = getId();
            String where;
            // With rowId 0 and no override, where is null, so nothing is deleted.
            if (rowId != 0) {
                where = keyColumn + " = " + rowId;
            } else {
                where = getOtherUpdateCondition();
            }
            if (where != null) {
                result = delete(context, where);
            }
        }

        return result;
    }

    /**
     * where is a raw clause with no bound arguments; a null where removes every row of the table.
     */
    public synchronized boolean delete(Context context, String where) {

        boolean result = false;
        if (context != null) {
            try {
                String tableName = getTableName();

                SQLiteDatabase db = SQLiteHelper.getWritableDatabaseInstance(context);
                // Returning here skips both catches and reports false.
                if (db == null)
                    return false;

                try {
                    // The result is true only when at least one row was removed, so deleting a row
                    // that is already gone returns false.
                    result = db.delete(tableName, where, new String[]{}) > 0;
                } catch (OutOfMemoryError outOfMemoryError) {
                    MyBugfender.Log.e("SQLiteModel", outOfMemoryError);
                } catch (Exception exception) {
                    MyBugfender.Log.e("SQLiteModel", exception);
                }

            } catch (Exception exception) {
                MyBugfender.Log.e("SQLiteModel", exception);
            }
        }

        return result;
    }

    // ======================================================
    // COUNT METHODS
    // ======================================================

    public synchronized long count(Context context) {

        long count = 0;
        if (context != null) {

            try {
                SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
                if (db == null)
                    return 0;
                String tableName = getTableName();
                try {
                    // The table name is appended directly to the query; COUNT(*) yields a single
                    // row, even for an empty table.
                    String sqlQuery = "SELECT COUNT(*) FROM " + tableName;
                    Cursor cursor = db.rawQuery(sqlQuery, null);
                    // If the cursor is null or has no first row, count stays 0.
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            count = cursor.getLong(0);
                        }
                        cursor.close();
                    }

                } catch (OutOfMemoryError outOfMemoryError) {
                    MyBugfender.Log.e("SQLiteModel", outOfMemoryError);
                } catch (Exception exception) {
                    MyBugfender.Log.e("SQLiteModel", exception);
                }
            }catch (Exception exception) {
                MyBugfender.Log.e("SQLiteModel", exception);
            }

        }

        return count;
    }

    // count the items matching a where clause
    public synchronized long count(Context context, String where) {

        long count = 0;
        if (context != null) {

            try {
                SQLiteDatabase db = SQLiteHelper.getReadableDatabaseInstance(context);
                if (db == null)
                    return 0;

                String tableName = getTableName();


                try {

                    // A null where passes no selection and counts every row, giving the same
                    // result as count(Context).
                    if (where != null) {
                        count = queryNumEntries(db, tableName, where);
                    } else {
                        count = queryNumEntries(db, tableName, null);
                    }

                } catch (OutOfMemoryError outOfMemoryError) {
                    MyBugfender.Log.e("SQLiteModel", outOfMemoryError);
                } catch (Exception exception) {
                    MyBugfender.Log.e("SQLiteModel", exception);
                }
            } catch (Exception exception) {
                MyBugfender.Log.e("SQLiteModel", exception);
            }
        }

        return count;
    }

    /*
     * Query the number of entries in the table, optionally with a where clause.
     */
    public static long queryNumEntries(SQLiteDatabase db, String table, String selection) {
        // Static and not synchronized. It uses countProjection, so the query reads SELECT count(*)
        // FROM table with an optional WHERE selection, and it catches nothing, so query errors
        // reach the caller; count(Context, String) catches them.
        if (db != null) {
            Cursor cursor = db.query(table, countProjection, selection, null, null, null, null, null);
            try {
                // An aggregate query always returns one row, so for an empty table or a where
                // clause that matches nothing, getLong(0) reads 0.
                cursor.moveToFirst();
                long value = cursor.getLong(0);
                return value;
            } finally {
                // The finally block closes the cursor even when reading the value throws.
                cursor.close();
            }
        } else {
            return 0;
        }
    }

    /**
     * whereArgs bind in order to the ? marks in whereClause, for example "name = ?" with {"a"}.
     * The result is true when at least one row was deleted and false on a null context, a null
     * database or an error.
     */
    public synchronized boolean delete(Context context, String whereClause, String[] whereArgs) {

        boolean result = false;
        if (context != null) {
            try {
                String tableName = getTableName();
                SQLiteDatabase db = SQLiteHelper.getWritableDatabaseInstance(context);
                if (db == null)
                    return false;
                try {
                    result = db.delete(tableName, whereClause, whereArgs) > 0;
                } catch (OutOfMemoryError outOfMemoryError) {
                    MyBugfender.Log.e("SQLiteModel", outOfMemoryError);
                } catch (Exception exception) {
                    MyBugfender.Log.e("SQLiteModel", exception);
                }

            } catch (Exception exception) {
                MyBugfender.Log.e("SQLiteModel", exception);
            }
        }

        return result;

    }
}
