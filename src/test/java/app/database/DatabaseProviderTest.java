/*
 * Robolectric tests of DatabaseProvider's open sequence, using a callback that records each step.
 * A first open creates the schema, a higher version upgrades it, a lower version is refused, and a
 * file that is not a database is replaced. Each test closes the underlying SQLiteDatabase itself
 * before opening the same file again, and the callback's version decides whether onCreate or
 * onUpgrade runs.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import db.DatabaseConnection;
import db.DatabaseHandle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseProviderTest {

    /** Records each callback; creates or alters the table so the schema follows the version. */
    static class RecordingCallback extends DatabaseHandle.DatabaseCallback {
        /**
         * calls and connections grow in step, so index i of each belongs to the same callback.
         */
        final List<String> calls = new ArrayList<>();
        final List<DatabaseConnection> connections = new ArrayList<>();

        RecordingCallback(int version) {
            super(version);
        }

        private void record(String call, DatabaseConnection connection) {
            calls.add(call);
            connections.add(connection);
        }

        @Override
        public void onConfigure(DatabaseConnection connection) {
            record("configure", connection);
        }

        @Override
        public void onCreate(DatabaseConnection connection) {
            // Records the call first, then creates table t with one column; the upgrade later adds
            // column n, and the insert at version 2 needs both columns.
            record("create", connection);
            ((SqliteConnection) connection).database.execSQL("CREATE TABLE t (name TEXT)");
        }

        @Override
        public void onUpgrade(DatabaseConnection connection, int oldVersion, int newVersion) {
            record("upgrade " + oldVersion + "->" + newVersion, connection);
            ((SqliteConnection) connection).database.execSQL("ALTER TABLE t ADD COLUMN n INTEGER");
        }

        @Override
        public void onOpen(DatabaseConnection connection) {
            record("open", connection);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void createUpgradeReopenAndInsertThroughStatement() {
        RecordingCallback v1 = new RecordingCallback(1);
        DatabaseProvider first = new DatabaseProvider(context, "lib.db", v1);
        DatabaseConnection created = first.getConnection();
        // A new file runs configure, then create, then open, and every callback receives the same
        // connection that getConnection returns.
        assertEquals(List.of("configure", "create", "open"), v1.calls);
        for (DatabaseConnection c : v1.connections) {
            assertSame(created, c);
        }
        assertEquals("lib.db", first.getDatabaseName());
        ((SqliteConnection) created).database.close();

        // Opening the same file at version 2 must upgrade it from 1 to 2 before the connection is
        // handed out.
        RecordingCallback v2 = new RecordingCallback(2);
        SqliteConnection upgraded = (SqliteConnection) new DatabaseProvider(context, "lib.db", v2).getConnection();
        // the migration's open is skipped, then the reopen dispatches onOpen once on the new schema
        assertEquals(List.of("configure", "upgrade 1->2", "configure", "open"), v2.calls);
        // The fourth recorded call, onOpen after the reopen, receives the connection that
        // getConnection returned.
        assertSame(upgraded, v2.connections.get(3));

        // The insert names column n, which exists only after the upgrade, so compiling it fails if
        // onUpgrade did not run.
        StatementWrapper insert = new StatementWrapper(
                upgraded.database.compileStatement("INSERT INTO t (name, n) VALUES (?, ?)"));
        insert.bindString(1, "a");
        insert.bindLong(2, 7);
        // executeInsert returns the new row id, which is 1 for the first row of an empty table.
        assertEquals(1, insert.executeInsert());
        insert.close();
        upgraded.database.close();

        // A third open at the stored version 2 calls neither create nor upgrade, and the row
        // written earlier is still there.
        RecordingCallback again = new RecordingCallback(2);
        SqliteConnection reopened = (SqliteConnection) new DatabaseProvider(context, "lib.db", again).getConnection();
        assertEquals(List.of("configure", "open"), again.calls);
        try (Cursor cursor = reopened.database.rawQuery("SELECT name, n FROM t", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("a", cursor.getString(0));
            assertEquals(7, cursor.getLong(1));
        }
        reopened.database.close();
    }

    @Test(expected = SQLiteException.class)
    public void downgradeIsRefusedByDefault() {
        // Version 3 is stored first, so opening at 2 is a downgrade and getConnection throws
        // SQLiteException.
        new DatabaseProvider(context, "down.db", new RecordingCallback(3)).getConnection();
        new DatabaseProvider(context, "down.db", new RecordingCallback(2)).getConnection();
    }

    @Test
    public void corruptFileIsDeletedAndCreatedAgain() throws Exception {
        File file = context.getDatabasePath("bad.db");
        file.getParentFile().mkdirs();
        // 4096 zero bytes followed by text do not begin with the SQLite file header, so the file
        // cannot be read as a database.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
            out.write("this is not a database".getBytes());
        }
        RecordingCallback callback = new RecordingCallback(1);
        ((SqliteConnection) new DatabaseProvider(context, "bad.db", callback).getConnection()).database.close();
        // onCreate running shows that the file was discarded and a new empty database was built in
        // its place.
        assertTrue(callback.calls.contains("create"));
    }
}
