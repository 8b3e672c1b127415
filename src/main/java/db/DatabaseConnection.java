package db;

/**
 * An open database as the callbacks of {@link DatabaseHandle.DatabaseCallback} receive it.
 */
public interface DatabaseConnection {

    /** The database file's path, or ":memory:" for an in-memory database. */
    String getPath();
}
