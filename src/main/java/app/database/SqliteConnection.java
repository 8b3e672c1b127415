package app.database;

import db.DatabaseConnection;

import android.database.sqlite.SQLiteDatabase;

/**
 * Wraps one SQLiteDatabase as a DatabaseConnection.
 */
class SqliteConnection implements DatabaseConnection {
    final SQLiteDatabase database;

    SqliteConnection(SQLiteDatabase database) {
        this.database = database;
    }

    /** True only for the very SQLiteDatabase instance this wraps. */
    boolean isWrapping(SQLiteDatabase sqLiteDatabase) {
        return database == sqLiteDatabase;
    }

    @Override
    public String getPath() {
        return database.getPath();
    }
}
