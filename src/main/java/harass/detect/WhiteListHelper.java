/*
 * Keeps a local SQLite table of phone numbers, each with the time it was added; a hit is logged as
 * exempting the number from lookup. getInstance hands out one shared helper. getDatabase opens the
 * writable connection on first use and reopens it if closed, and the query, insert and delete
 * methods all go through it. Entries match by exact string and age out only when removeExpired is
 * called.
 */
package harass.detect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WhiteListHelper extends SQLiteOpenHelper {
    private static final String DATABASE_CREATE = "CREATE TABLE whitelist(id INTEGER PRIMARY KEY AUTOINCREMENT,phoneNumber TEXT NOT NULL,timestamp INTEGER NOT NULL)";
    private static final String DATABASE_NAME = "WhiteList.db";
    private static final String TABLE_WHITELIST = "whitelist";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed helper
     * to other threads.
     */
    private static volatile WhiteListHelper instance;
    private SQLiteDatabase database;

    private WhiteListHelper(Context context) {
        super(context, "WhiteList.db", null, 1);
    }

    /**
     * Only the first call's context is kept; later calls return the existing helper whatever
     * context they pass.
     */
    public static WhiteListHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (WhiteListHelper.class) {
                if (instance == null) {
                    instance = new WhiteListHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Looks at the file on disk without opening the helper, so it creates nothing and stays false
     * until getDatabase has created the database.
     */
    public static boolean isWhiteListFilePresent(Context context) {
        boolean exists = context.getDatabasePath(DATABASE_NAME).exists();
        if (!exists) {
            PhoneLogger.logInfo("[Harass_Detec_WhiteListHelper]", "白名单文件不存在");
        }
        return exists;
    }

    /**
     * Matching is by exact string, so the same number with and without a prefix counts as two
     * entries. A query failure is logged and reported as not listed.
     */
    public boolean isInWhiteList(String number) {
        SQLiteDatabase db = getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_WHITELIST, new String[]{"id"}, "phoneNumber=?", new String[]{number}, null, null, null);
            if (cursor.getCount() > 0) {
                PhoneLogger.logInfo("[Harass_Detec_WhiteListHelper]", "输入号码已在白名单中,豁免查询.");
            }
            boolean inWhiteList = cursor.getCount() > 0;
            cursor.close();
            return inWhiteList;
        } catch (Exception e) {
            PhoneLogger.logError("[Harass_Detec_WhiteListHelper]", "查询白名单失败，e: " + e);
            if (cursor != null) {
                cursor.close();
            }
            return false;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * synchronized so that concurrent callers do not both open a connection; a connection found
     * closed is replaced with a new writable one.
     */
    public synchronized SQLiteDatabase getDatabase() {
        if (this.database == null || !this.database.isOpen()) {
            this.database = getWritableDatabase();
        }
        return this.database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS whitelist");

        onCreate(db);
    }

    /**
     * There is no unique constraint, so adding a listed number again inserts another row.
     * isInWhiteList only counts matches, so duplicates still read as listed, and each row expires
     * by its own timestamp. Failures are logged and swallowed.
     */
    public void addToWhiteList(String number) {
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            try {
                if (db.isOpen()) {
                    ContentValues values = new ContentValues();
                    values.put("phoneNumber", number);
                    values.put("timestamp", System.currentTimeMillis());
                    db.insert(TABLE_WHITELIST, null, values);
                }
            } catch (Exception e) {
                PhoneLogger.logError("[Harass_Detec_WhiteListHelper]", "插入白名单失败，e: " + e);
            }
        }
    }

    public void removeExpired() {
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            try {
                if (db.isOpen()) {
                    // 604800000 ms is seven days, so an entry added at time t is deleted by the
                    // first call made after t plus seven days.
                    db.delete(TABLE_WHITELIST, "timestamp < ?", new String[]{String.valueOf(System.currentTimeMillis() - 604800000)});
                }
            } catch (Exception e) {
                PhoneLogger.logError("[Harass_Detec_WhiteListHelper]", "删除过期白名单失败，e: " + e);
            }
        }
    }
}
