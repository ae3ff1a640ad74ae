/*
 * Stand-in for the legacy SQLCipher statement class (android-database-sqlcipher): hands on to the
 * platform statement. Only the members the Dordelix SDK's helper calls.
 */
package net.sqlcipher.database;

public class SQLiteStatement {
    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

    public void execute() {
        statement.execute();
    }

    public void close() {
        statement.close();
    }
}
