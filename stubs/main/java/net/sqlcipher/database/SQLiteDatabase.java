/*
 * Stand-in for the legacy SQLCipher database class (android-database-sqlcipher) that the Dordelix
 * SDK's helper uses: the zetetic stand-in (platform SQLite, passphrase not applied) plus the
 * legacy calls that helper makes. Only the members called.
 */
package net.sqlcipher.database;

public class SQLiteDatabase extends net.zetetic.database.sqlcipher.SQLiteDatabase {

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        super(db);
    }

    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(db.compileStatement(sql));
    }

    /** The platform database locks on its own; the legacy switch has nothing to change. */
    public void setLockingEnabled(boolean lockingEnabled) {
    }
}
