/*
 * Caches a result string per phone number in a SQLite table, one row per number with the result, a
 * valid flag (1 fresh, 2 expired) and a write time in milliseconds. One process-wide instance from
 * getInstance hands out a single writable handle through the synchronized getDatabase, which every
 * read and write goes through. saveResult inserts unknown numbers and refreshes only rows already
 * flagged 2, while invalidateExpired flags rows older than ten hours as 2 and then trims the table
 * toward its 6000-row cap. getCachedResult and getValid read a row back, using sentinel values to
 * tell a miss apart from a failure.
 */
package harass.detect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 磁盘缓存辅助类，按电话号码缓存查询结果。
 */
public class DiskCacheHelper extends SQLiteOpenHelper {
    /**
     * Tag passed to every PhoneLogger call in this class.
     */
    private static final String loggerKey = "[Harass_Detec_DiskCacheHelper]";
    private final static String diskCacheDBName = "DiskCache.db";
    private final static String diskCacheTableName = "DiskCache";
    private static final String insertionPhoneNumber = "phoneNumber";
    private static final String insertionResult = "result";
    private static final String insertionValid = "valid";
    private static final String insertionTimestamp = "timestamp";
    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed helper.
     */
    private static volatile DiskCacheHelper instance;
    /**
     * Cached handle, reused until it is null or closed, at which point getDatabase opens it again.
     */
    private volatile SQLiteDatabase database;

    /**
     * 磁盘缓存生命周期10小时。
     */
    private final static long diskCacheExpireDuration = 10 * 60 * 60 * 1000;

    /**
     * 磁盘缓存表最多存储6000行。
     */
    private final static long maximumRows = 6000;

    private DiskCacheHelper(Context context) {
        // Schema version 1; raising it makes onUpgrade drop the table and every cached row.
        super(context, diskCacheDBName, null, 1);
    }

    /**
     * 单例实例初始化，线程安全。
     */
    public static DiskCacheHelper getInstance(Context context) {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (DiskCacheHelper.class) {
                if (instance == null) {
                    instance = new DiskCacheHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * @return 数据库文件是否已存在。
     */
    public static boolean databaseExists(Context context) {
        // Checks only the file on disk, so calling it does not create or open the database.
        return context.getDatabasePath(diskCacheDBName).exists();
    }

    /**
     * 更新过期的磁盘缓存记录，将 valid 字段置为2，随后清理超出行数上限的记录。
     */
    public void invalidateExpired() {
        SQLiteDatabase db = getDatabase();
        if (db == null || !db.isOpen()) {
            return;
        }
        try {
            String where = insertionTimestamp + " < ?";
            // The cutoff is now minus 36,000,000 ms; with now = 100,000,000 it is 64,000,000, and
            // rows written earlier get valid = 2, including rows already at 2, which are counted
            // in rows again.
            long expiredTime = System.currentTimeMillis() - diskCacheExpireDuration;
            String[] selectionArgs = {String.valueOf(expiredTime)};
            ContentValues values = new ContentValues();
            values.put(insertionValid, 2);
            int rows = db.update(diskCacheTableName, values, where, selectionArgs);
            PhoneLogger.logInfo(loggerKey, "已完成失效更新,共计清理:" + rows + "行");
        } catch (Exception e) {
            PhoneLogger.logError(loggerKey, "清理过期磁盘缓存失败. e: " + e);
            return;
        }
        // Reached only when the update did not throw, since the catch returns first.
        trimOldEntries();
    }

    /**
     * Removes at most one row per call, the one with the smallest timestamp, and only while the
     * count is above the cap; with 6003 rows one call leaves 6002. It uses the same getDatabase
     * handle and closes both cursors in finally, whatever happens.
     */
    private void trimOldEntries() {
        SQLiteDatabase db = getDatabase();
        Cursor countCursor = null;
        Cursor oldestCursor = null;
        try {
            countCursor = db.rawQuery("SELECT COUNT(*) FROM " + diskCacheTableName, null);
            // The comparison is strict, so a table holding exactly 6000 rows is left untouched.
            if (countCursor.moveToFirst() && countCursor.getInt(0) > maximumRows) {
                oldestCursor = db.rawQuery("SELECT id FROM " + diskCacheTableName + " ORDER BY " + insertionTimestamp +
                        " ASC LIMIT 1", null);
                if (oldestCursor.moveToFirst()) {
                    long oldestId = oldestCursor.getLong(oldestCursor.getColumnIndexOrThrow("id"));
                    PhoneLogger.logDebug(loggerKey, "数据库号码数量超过限制，即将删除ID为 " + oldestId + " 的数据");

                    String whereClause = "id = ?";
                    String[] whereArgs = {String.valueOf(oldestId)};
                    // Deleting by id rather than by timestamp removes a single row even when other
                    // rows share the same oldest timestamp.
                    int rowsAffected = db.delete(diskCacheTableName, whereClause, whereArgs);
                    PhoneLogger.logDebug(loggerKey, "已删除时间戳最小的数据，删除了 " + rowsAffected + " 行");
                }
            }
        } catch (Exception e) {
            PhoneLogger.logError(loggerKey, "清理过期磁盘缓存失败, e : " + e);
        } finally {
            if (oldestCursor != null) {
                oldestCursor.close();
            }
            if (countCursor != null) {
                countCursor.close();
            }
        }
    }

    /**
     * 查找电话号码的缓存结果；未找到返回"none"，查询失败返回"cacheException"。
     */
    public String getCachedResult(String phoneNumber) {
        SQLiteDatabase db = getDatabase();

        // Default that is returned when the query throws and the catch falls through.
        String finalResult = "cacheException";
        String cacheSuccess = "磁盘缓存命中,查询结果:";
        String cacheFail = "磁盘缓存查询失败. e : ";

        Cursor cursor = null;
        try {
            String selection = insertionPhoneNumber + "=?";
            String[] selectionArgs = new String[]{phoneNumber};
            // Only the first matching row is read; saveResult inserts only when no row for the
            // number exists, so normally there is one.
            cursor = db.query(diskCacheTableName, new String[]{insertionResult}, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(insertionResult);
                if (columnIndex >= 0) {
                    String columnValue = cursor.getString(columnIndex);
                    PhoneLogger.logInfoMasked(loggerKey, cacheSuccess + columnValue);
                    finalResult = columnValue;
                } else {
                    cursor.close();
                    return finalResult;
                }
            } else {
                cursor.close();
                // A miss gives "none", kept apart from the "cacheException" failure value; the
                // valid flag is not read here, so a row flagged 2 still returns its stored result.
                return "none";
            }
        } catch (Exception e) {
            PhoneLogger.logError(loggerKey, cacheFail + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return finalResult;
    }

    /**
     * Synchronized so that concurrent first calls do not each open a handle; a closed handle is
     * replaced by a fresh getWritableDatabase call.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (database != null && database.isOpen()) {
            return database;
        }
        database = getWritableDatabase();
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column gives trimOldEntries a single-row delete key, and every value column is
        // NOT NULL, so saving a null result fails in the insert and is logged by saveResult's
        // catch.
        String diskCacheInitSql = "CREATE TABLE " + diskCacheTableName + "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                insertionPhoneNumber + " TEXT NOT NULL," +
                insertionResult + " TEXT NOT NULL," +
                insertionValid + " INTEGER NOT NULL," +
                insertionTimestamp + " INTEGER NOT NULL)";
        db.execSQL(diskCacheInitSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + diskCacheTableName);
        onCreate(db);
    }

    /**
     * @return 指定电话号码的 valid 值：1表示有效，2表示已过期，0表示数据库中不存在，-1表示查询失败。
     */
    public int getValid(String phoneNumber) {
        // Default for the exception path; 1 and 2 come from the stored row and 0 means no row was
        // found.
        int finalResult = -1;
        SQLiteDatabase db = getDatabase();

        String fail = "查询磁盘缓存 valid 失败. e : ";

        Cursor cursor = null;
        try {
            String selection = insertionPhoneNumber + "=?";
            String[] selectionArgs = new String[]{phoneNumber};
            cursor = db.query(diskCacheTableName, new String[]{insertionValid}, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(insertionValid);
                if (columnIndex >= 0) {
                    finalResult = cursor.getInt(columnIndex);
                } else {
                    cursor.close();
                    return -1;
                }
            } else {
                cursor.close();
                return 0;
            }
        } catch (Exception e) {
            PhoneLogger.logError(loggerKey, fail + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return finalResult;
    }

    /**
     * 保存电话号码的查询结果。
     * 号码不存在时插入新记录；已存在且 valid 为2（已过期）时更新结果和时间戳，并将 valid 置为1。
     */
    public void saveResult(String phoneNumber, String result) {
        final String fail = "插入磁盘缓存失败";

        SQLiteDatabase db = getDatabase();
        if (db == null || !db.isOpen()) {
            return;
        }
        Cursor cursor = null;
        try {
            String[] phoneNumberArgs = new String[]{phoneNumber};

            // The stored valid flag decides between three outcomes: insert when there is no row,
            // refresh when it is 2, and no change when it is anything else.
            cursor = db.query(diskCacheTableName, new String[]{insertionValid},
                    insertionPhoneNumber + "=?", phoneNumberArgs, null, null, null);

            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(insertionValid);
                // A row still at 1 keeps its old result, so a newer result for that number is
                // ignored until invalidateExpired marks the row 2.
                if (columnIndex >= 0 && cursor.getInt(columnIndex) == 2) {
                    ContentValues values = new ContentValues();
                    values.put(insertionResult, result);
                    // A fresh timestamp restarts the ten-hour window that invalidateExpired
                    // measures against.
                    values.put(insertionTimestamp, System.currentTimeMillis());
                    values.put(insertionValid, 1);
                    db.update(diskCacheTableName, values, insertionPhoneNumber + "=?", phoneNumberArgs);
                }
            } else {
                ContentValues values = new ContentValues();
                values.put(insertionPhoneNumber, phoneNumber);
                values.put(insertionResult, result);
                values.put(insertionTimestamp, System.currentTimeMillis());
                values.put(insertionValid, 1);
                db.insert(diskCacheTableName, null, values);
            }
        } catch (Exception e) {
            PhoneLogger.logError(loggerKey, fail + ". e: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
