/*
 * Stand-in for the open-helper base the app's database helpers extend (no SQLCipher artifact has
 * this class): opens NAME inside a given folder through the SQLiteDatabase stand-in, creating or
 * upgrading it to the helper's version. The password is not applied (see that stand-in).
 */
package net.sqlcipher.database;

import android.content.Context;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import java.io.File;

public abstract class SQCipherOpenHelper {
    private final String name;
    private final int version;
    private SQLiteDatabase database;

    protected SQCipherOpenHelper(Context context, String name, Object factory, int version) {
        this.name = name;
        this.version = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase(String dirPath, String password) {
        if (database == null) {
            android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(new File(dirPath, name), null);
            database = new SQLiteDatabase(db);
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
