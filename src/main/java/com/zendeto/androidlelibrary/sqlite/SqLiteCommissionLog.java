/*
 * Maps one CommissionLog row to a Java object and back for the SQLiteModel base. GetColumnValues
 * turns the public fields into ContentValues for writing, and fetch copies a cursor row into a
 * given model, with create supplying the empty model to fill. getKeyColumn and getTableName tell
 * the base which table and key column the row belongs to.
 */
package com.zendeto.androidlelibrary.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * CommissionLog: one commissioning of a smart device, kept until it is uploaded.
 */
public final class SqLiteCommissionLog extends SQLiteModel<SqLiteCommissionLog> {
    public String nonCommissionSN;
    public String commissionSN;
    public int bottlerCode;
    public String changedOn;
    public int isSuccess;
    public int isUploaded;
    public int userId;

    public String getNonCommissionSN() {
        return nonCommissionSN;
    }

    public void setNonCommissionSN(String nonCommissionSN) {
        this.nonCommissionSN = nonCommissionSN;
    }

    public String getCommissionSN() {
        return commissionSN;
    }

    public void setCommissionSN(String commissionSN) {
        this.commissionSN = commissionSN;
    }

    public int getBottlerCode() {
        return bottlerCode;
    }

    public void setBottlerCode(int bottlerCode) {
        this.bottlerCode = bottlerCode;
    }

    public String getChangedOn() {
        return changedOn;
    }

    public void setChangedOn(String changedOn) {
        this.changedOn = changedOn;
    }

    public int getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(int isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * isUploaded and userId have setters only; their values leave the object through
     * GetColumnValues.
     */
    public void setIsUploaded(int isUploaded) {
        this.isUploaded = isUploaded;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * The row's identity column; fetch reads it into the model's id.
     */
    @Override
    public String getKeyColumn() {
        return SQLiteHelper.COMMISSIONLOG_COLUMN_ID;
    }

    @Override
    public String getTableName() {
        return SQLiteHelper.COMMISSIONLOG_TABLE_NAME;
    }

    /**
     * Returns a new empty object for fetch to fill; nothing is copied from this one.
     */
    @Override
    public SqLiteCommissionLog create() {
        return new SqLiteCommissionLog();
    }

    /**
     * The Id column is left out of these values, so writing them never sets or changes the row's
     * key; the key only comes back through fetch.
     */
    @Override
    public ContentValues GetColumnValues() {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.COMMISSIONLOG_COLUMN_NON_COMMISSIONSN, nonCommissionSN);
        values.put(SQLiteHelper.COMMISSIONLOG_COLUMN_COMMISSIONSN, commissionSN);
        values.put(SQLiteHelper.COMMISSIONLOG_COLUMN_BOTTLER_CODE, bottlerCode);
        values.put(SQLiteHelper.COMMISSIONLOG_COLUMN_CHANGED_ON, changedOn);
        values.put(SQLiteHelper.COMMISSIONLOG_COLUMN_ISSUCCESS, isSuccess);
        values.put(SQLiteHelper.COMMISSIONLOG_COLUMN_ISUPLOADED, isUploaded);
        values.put(SQLiteHelper.COMMISSIONLOG_COLUMN_USER_ID, userId);
        return values;
    }

    /**
     * Fills the model passed in rather than this object, so one instance can read many rows into
     * fresh ones from create. Each column is looked up by name with getColumnIndexOrThrow, so a
     * cursor lacking any of these columns throws IllegalArgumentException instead of reading a
     * wrong column.
     */
    @Override
    public void fetch(SqLiteCommissionLog model, Cursor cursor) {
        model.setId(cursor.getLong(cursor.getColumnIndexOrThrow(SQLiteHelper.COMMISSIONLOG_COLUMN_ID)));
        model.setNonCommissionSN(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelper.COMMISSIONLOG_COLUMN_NON_COMMISSIONSN)));
        model.setCommissionSN(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelper.COMMISSIONLOG_COLUMN_COMMISSIONSN)));
        model.setBottlerCode(cursor.getInt(cursor.getColumnIndexOrThrow(SQLiteHelper.COMMISSIONLOG_COLUMN_BOTTLER_CODE)));
        model.setChangedOn(cursor.getString(cursor.getColumnIndexOrThrow(SQLiteHelper.COMMISSIONLOG_COLUMN_CHANGED_ON)));
        model.setIsSuccess(cursor.getInt(cursor.getColumnIndexOrThrow(SQLiteHelper.COMMISSIONLOG_COLUMN_ISSUCCESS)));
        model.setIsUploaded(cursor.getInt(cursor.getColumnIndexOrThrow(SQLiteHelper.COMMISSIONLOG_COLUMN_ISUPLOADED)));
        model.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow(SQLiteHelper.COMMISSIONLOG_COLUMN_USER_ID)));
    }
}
