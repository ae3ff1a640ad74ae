/* Stand-in for SQLCipher's native library: the app only loads it (System.loadLibrary("sqlcipher"));
 * its database calls go through the SQLiteDatabase stand-in in stubs/main/java/net/zetetic. */
int sqlcipher_stand_in;
