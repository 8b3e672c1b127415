/*
 * Keeps the user's own marks and name corrections in a local SQLite database. Table info holds one
 * row per number with the value to show. Tables mark, remark and name each hold at most one upload
 * row per number, flagged pending. Each write method goes through store, which sets the shown
 * value and replaces the upload row in one transaction. The upload callbacks later set pending
 * back to 0, and PendingUploads reads the still-pending rows through the database property.
 */
package data

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.calrorix.number.CommonApplication

/**
 * 用户本地标记/纠错记录。
 *
 * Table `info` holds what the user set per number (shown at once); tables `mark`, `remark` and
 * `name` hold the uploads, one row per number, pending = 1 until the server took it. A null
 * number stores nothing.
 */
object DiskCache {

    /**
     * The helper is built on first access. The schema is at version 1 and onUpgrade is empty, so
     * raising the version would run no migration.
     */
    private val helper by lazy {
        object : SQLiteOpenHelper(CommonApplication.getContext(), "privacy.db", null, 1) {
            override fun onCreate(db: SQLiteDatabase) {
                // phone is the primary key in every table, which lets store replace a number's
                // upload row instead of adding a second one.
                db.execSQL("CREATE TABLE info (phone TEXT PRIMARY KEY, mark TEXT, name TEXT)")
                db.execSQL("CREATE TABLE mark (phone TEXT PRIMARY KEY, classify TEXT, mark_type INTEGER, " +
                        "classify_text INTEGER, data1 TEXT, pending INTEGER)")
                db.execSQL("CREATE TABLE remark (phone TEXT PRIMARY KEY, mark TEXT, remark TEXT, " +
                        "contact_info TEXT, supplier INTEGER, data1 TEXT, pending INTEGER)")
                db.execSQL("CREATE TABLE name (phone TEXT PRIMARY KEY, name TEXT, old_name TEXT, remark TEXT, " +
                        "contact_info TEXT, supplier INTEGER, data1 TEXT, pending INTEGER)")
            }

            override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            }
        }
    }

    /**
     * Each access asks the helper for the writable database; SQLiteOpenHelper keeps the opened
     * instance, so repeated calls reuse it.
     */
    internal val database: SQLiteDatabase
        get() = helper.writableDatabase

    fun getLocalInfo(number: String?): LocalInfo? {
        number ?: return null
        database.query("info", arrayOf("mark", "name"), "phone = ?", arrayOf(number), null, null, null).use {
            // A number with no info row gives null, not a LocalInfo with null fields.
            return if (it.moveToFirst()) LocalInfo(it.getString(0), it.getString(1)) else null
        }
    }

    fun localMarkNumber(number: String?, classify: String, markType: Int, classifyText: Int): Boolean {
        number ?: return false
        return store(number, "mark", classify, "mark", ContentValues().apply {
            put("classify", classify)
            put("mark_type", markType)
            put("classify_text", classifyText)
        })
    }

    fun localCorrectMark(
        number: String?, oldMark: String?, newMark: String?, contactInfo: String?, supplier: Int, region: String,
    ): Boolean {
        number ?: return false
        // The shown mark becomes the new mark, while the upload row keeps the old and new mark
        // side by side.
        return store(number, "mark", newMark, "remark", ContentValues().apply {
            put("mark", oldMark)
            put("remark", newMark)
            put("contact_info", contactInfo)
            put("supplier", supplier)
            put("data1", region)
        })
    }

    fun localCorrectName(
        number: String?, newName: String?, oldName: String?, remark: String?, contactInfo: String?,
        supplier: Int, region: String,
    ): Boolean {
        number ?: return false
        return store(number, "name", newName, "name", ContentValues().apply {
            put("name", newName)
            put("old_name", oldName)
            put("remark", remark)
            put("contact_info", contactInfo)
            put("supplier", supplier)
            put("data1", region)
        })
    }

    fun onNumberMarked(number: String?) = uploaded("mark", number)

    fun onMarkCorrected(number: String?) = uploaded("remark", number)

    fun onNameCorrected(number: String?) = uploaded("name", number)

    /** Sets the shown value (info.[column]) and the pending upload row in one transaction. */
    private fun store(number: String, column: String, shown: String?, table: String, upload: ContentValues): Boolean {
        val db = database
        db.beginTransaction()
        try {
            val info = ContentValues().apply { put(column, shown) }
            // Update first and insert only when no row matched, so a number seen before keeps its
            // other column; for example, setting a mark leaves an earlier name in place.
            if (db.update("info", info, "phone = ?", arrayOf(number)) == 0) {
                info.put("phone", number)
                db.insertOrThrow("info", null, info)
            }
            upload.put("phone", number)
            upload.put("pending", 1)
            // CONFLICT_REPLACE on the phone key drops any earlier pending row, so only the latest
            // change per number and table remains to upload.
            db.insertWithOnConflict(table, null, upload, SQLiteDatabase.CONFLICT_REPLACE)
            db.setTransactionSuccessful()
            return true
        } finally {
            // If insertOrThrow throws, setTransactionSuccessful is never reached and
            // endTransaction rolls back the info write as well.
            db.endTransaction()
        }
    }

    private fun uploaded(table: String, number: String?): Boolean {
        number ?: return false
        val values = ContentValues().apply { put("pending", 0) }
        // Returns false when the table has no row for the number; a row already at pending 0 still
        // matches and counts as updated.
        return database.update(table, values, "phone = ?", arrayOf(number)) > 0
    }
}
