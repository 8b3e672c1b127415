/*
 * Adds insert and update/delete execution to the inherited binding methods; both layers drive the
 * same SQLiteStatement, so values bound through the binder apply to the next execute call.
 */
package app.database;

import db.Statement;

import android.database.sqlite.SQLiteStatement;

class StatementWrapper extends ProgramBinder implements Statement {
    private final SQLiteStatement statement;

    StatementWrapper(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public long executeInsert() {
        return statement.executeInsert();
    }

    @Override
    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }
}
