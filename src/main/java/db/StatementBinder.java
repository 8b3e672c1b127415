package db;

/**
 * Binds the arguments of a compiled statement. Indexes are 1-based.
 */
public interface StatementBinder {

    void bindLong(int index, long value);

    void bindBlob(int index, byte[] value);

    void bindString(int index, String value);

    void bindNull(int index);

    void bindDouble(int index, double value);

    void close();
}
