package db;

/**
 * A compiled statement that is bound and then executed.
 */
public interface Statement extends StatementBinder {

    /** Returns the row id of the inserted row, or -1 on failure. */
    long executeInsert();

    /** Returns the number of rows changed. */
    int executeUpdateDelete();
}
