package db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * A named database that opens, creates and migrates itself through its {@link DatabaseCallback}.
 */
public interface DatabaseHandle {

    void setWriteAheadLoggingEnabled(boolean enabled);

    /** Opens the database if needed, running the callbacks, and returns it. */
    DatabaseConnection getConnection();

    String getDatabaseName();

    /**
     * Schema callbacks for one database version.
     */
    abstract class DatabaseCallback {
        /** The schema version the database is opened at. */
        public final int version;

        public DatabaseCallback(int version) {
            this.version = version;
        }

        public void onConfigure(DatabaseConnection connection) {
        }

        public abstract void onCreate(DatabaseConnection connection);

        public abstract void onUpgrade(DatabaseConnection connection, int oldVersion, int newVersion);

        /** Going down a version is not supported unless a subclass says how. */
        public void onDowngrade(DatabaseConnection connection, int oldVersion, int newVersion) {
            throw new SQLiteException("Can't downgrade database from version " + oldVersion + " to " + newVersion);
        }

        public void onOpen(DatabaseConnection connection) {
        }

        /** A corrupt database file is deleted, so the next open creates it anew. */
        public void onCorruption(DatabaseConnection connection) {
            String path = connection.getPath();
            if (path != null && !":memory:".equals(path)) {
                SQLiteDatabase.deleteDatabase(new File(path));
            }
        }
    }
}
