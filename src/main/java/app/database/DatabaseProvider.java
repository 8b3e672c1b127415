/*
 * Adapts Android's SQLiteOpenHelper to the db.DatabaseHandle interface. getConnection opens the
 * writable database and returns a SqliteConnection wrapper around it. The helper forwards
 * configure, create, upgrade, downgrade, open and corruption events to the DatabaseCallback with
 * that wrapper. A one-slot array, shared by the helper and its error handler, caches the wrapper
 * so one object is reused for the same SQLiteDatabase until close empties the slot. When opening
 * runs an upgrade or downgrade, onOpen is held back and the helper closes and reopens, so the
 * callback's onOpen runs only on a database already at the target version.
 */
package app.database;

import db.DatabaseConnection;
import db.DatabaseHandle;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseProvider implements DatabaseHandle {
    private final OpenHelper helper;

    DatabaseProvider(Context context, String name, DatabaseHandle.DatabaseCallback callback) {
        this.helper = createOpenHelper(context, name, callback);
    }

    @Override
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        helper.setWriteAheadLoggingEnabled(enabled);
    }

    @Override
    public DatabaseConnection getConnection() {
        return helper.openConnection();
    }

    @Override
    public String getDatabaseName() {
        return helper.getDatabaseName();
    }

    private OpenHelper createOpenHelper(Context context, String name, DatabaseHandle.DatabaseCallback callback) {
        // This is a one-slot array rather than a field because the error handler is built inside
        // the super(...) call, before the helper's fields exist, so it can only capture a value
        // passed in as an argument.
        final SqliteConnection[] connectionCache = new SqliteConnection[1];
        return new OpenHelper(context, name, connectionCache, callback);
    }

    static class OpenHelper extends SQLiteOpenHelper {
        final DatabaseHandle.DatabaseCallback callback;
        final SqliteConnection[] connectionCache;
        private boolean migrating;

        OpenHelper(Context context, String name, SqliteConnection[] connectionCache,
                   final DatabaseHandle.DatabaseCallback callback) {
            // SQLiteOpenHelper compares callback.version with the stored schema version to choose
            // between onCreate, onUpgrade and onDowngrade.
            super(context, name, null, callback.version, new DatabaseErrorHandler() {
                @Override
                public void onCorruption(SQLiteDatabase sqLiteDatabase) {
                    callback.onCorruption(wrapConnection(connectionCache, sqLiteDatabase));
                }
            });
            this.callback = callback;
            this.connectionCache = connectionCache;
        }

        static SqliteConnection wrapConnection(SqliteConnection[] connectionCache, SQLiteDatabase sqLiteDatabase) {
            SqliteConnection connection = connectionCache[0];
            // The cached wrapper is reused only while isWrapping accepts this database object;
            // after a reopen, a new SQLiteDatabase gets a new wrapper that replaces the old one in
            // the slot.
            if (connection == null || !connection.isWrapping(sqLiteDatabase)) {
                connectionCache[0] = new SqliteConnection(sqLiteDatabase);
            }
            return connectionCache[0];
        }

        SqliteConnection toConnection(SQLiteDatabase sqLiteDatabase) {
            return wrapConnection(connectionCache, sqLiteDatabase);
        }

        @Override
        public synchronized void close() {
            super.close();
            // Emptying the slot after close stops a later open from handing out the wrapper of the
            // closed database.
            connectionCache[0] = null;
        }

        synchronized DatabaseConnection openConnection() {
            // The flag is reset before each open; only onUpgrade and onDowngrade set it while
            // getWritableDatabase runs, so after onCreate alone the first open dispatches onOpen.
            migrating = false;
            SQLiteDatabase db = super.getWritableDatabase();
            if (migrating) {
                // a migration ran while opening; reopen so that onOpen is dispatched
                close();
                return openConnection();
            } else {
                return toConnection(db);
            }
        }

        @Override
        public void onConfigure(SQLiteDatabase sqLiteDatabase) {
            callback.onConfigure(toConnection(sqLiteDatabase));
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            callback.onCreate(toConnection(sqLiteDatabase));
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            migrating = true;
            callback.onDowngrade(toConnection(db), oldVersion, newVersion);
        }

        @Override
        public void onOpen(SQLiteDatabase sqLiteDatabase) {
            if (!migrating) { // skipping onOpen if onUpgrade or onDowngrade was called
                callback.onOpen(toConnection(sqLiteDatabase));
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            migrating = true;
            callback.onUpgrade(toConnection(sqLiteDatabase), oldVersion, newVersion);
        }
    }
}
