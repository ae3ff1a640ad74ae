/*
 * Lets the SQLiteModel base read and write the Preference row: GetColumnValues gives the id and
 * the JSON text, fetch reads both back into a given model, and create supplies that model.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Preference: row 1 holds every DPreferences value as one JSON text.
 */
public final class SqLitePreference extends SQLiteModel<SqLitePreference> {
    /**
     * The whole JSON text as one string; it is stored and read back unparsed here.
     */
    public String jsonText;

    public String getJsonText() {
        return jsonText;
    }

    public void setJsonText(String jsonText) {
        this.jsonText = jsonText;
    }

    @Override
    public String getKeyColumn() {
        return SQLiteHelper.PREFERENCE_COLUMN_ID;
    }

    @Override
    public String getTableName() {
        return SQLiteHelper.PREFERENCE_TABLE_NAME;
    }

    @Override
    public SqLitePreference create() {
        return new SqLitePreference();
    }

    @Override
    public ContentValues GetColumnValues() {
        ContentValues values = new ContentValues();
        // Id has no autoincrement: the row keeps the key it was given.
        values.put(SQLiteHelper.PREFERENCE_COLUMN_ID, getId());
        values.put(SQLiteHelper.PREFERENCE_COLUMN_JSONTEXT, jsonText);
        return values;
    }

    /**
     * Reads by column name, so the cursor must include both the Id and the JSON text columns.
     */
    @Override
    public void fetch(SqLitePreference model, Cursor cursor) {
        model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(SQLiteHelper.PREFERENCE_COLUMN_ID)));
        model.setJsonText(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelper.PREFERENCE_COLUMN_JSONTEXT)));
    }
}
