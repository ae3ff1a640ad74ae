/*
 * Stand-in for the open-helper base the app's database helpers extend (no SQLCipher artifact has
 * this class): opens NAME inside a given folder through the SQLiteDatabase stand-in, creating or
 * upgrading it to the helper's version. The password is not applied (see that stand-in).
 * Generic in the database class its helper takes: the zetetic one (the app's helper) or the
 * legacy net.sqlcipher one (the Dordelix SDK's helper), which extends it; it opens the latter.
 */
package net.sqlcipher.database;

import android.content.Context;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import java.io.File;

public abstract class SQCipherOpenHelper<D extends SQLiteDatabase> {
    private final String name;
    private final int version;
    private D database;

    protected SQCipherOpenHelper(Context context, String name, Object factory, int version) {
        this.name = name;
        this.version = version;
    }

    public abstract void onCreate(D db);

    public abstract void onUpgrade(D db, int oldVersion, int newVersion);

    @SuppressWarnings("unchecked")
    public synchronized D getWritableDatabase(String dirPath, String password) {
        if (database == null) {
            android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(new File(dirPath, name), null);
            database = (D) new net.sqlcipher.database.SQLiteDatabase(db);
            int current = db.getVersion();
            if (current == 0) {
                onCreate(database);
            } else if (current < version) {
                onUpgrade(database, current, version);
            }
            db.setVersion(version);
        }
        return database;
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
