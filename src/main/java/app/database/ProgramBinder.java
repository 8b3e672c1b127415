/*
 * Passes each bind call and close straight to the wrapped Android SQLiteProgram and keeps no state
 * of its own. Indexes therefore follow SQLite's convention of starting at 1, and close releases
 * the wrapped program itself.
 */
package app.database;

import db.StatementBinder;

import android.database.sqlite.SQLiteProgram;

class ProgramBinder implements StatementBinder {
    private final SQLiteProgram program;

    ProgramBinder(SQLiteProgram program) {
        this.program = program;
    }


    @Override
    public void bindLong(int index, long value) {
        program.bindLong(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        program.bindBlob(index, value);
    }

    @Override
    public void close() {
        program.close();
    }

    @Override
    public void bindString(int index, String value) {
        program.bindString(index, value);
    }

    @Override
    public void bindNull(int index) {
        program.bindNull(index);
    }

    @Override
    public void bindDouble(int index, double value) {
        program.bindDouble(index, value);
    }
}
