/*
 * Returns cursors over the upload rows still flagged pending in the tables DiskCache writes; the
 * caller must close each cursor.
 */
package data

import android.database.Cursor

/**
 * 待上传的标记和纠错记录（DiskCache 中 pending = 1 的行），供引擎重新上传。data1 为区域，可为 null。
 */
object PendingUploads {

    /**
     * Only phone, classify and region are read back; mark_type and classify_text stay local.
     */
    fun queryMarkCursor(): Cursor =
        DiskCache.database.rawQuery("SELECT phone, classify, data1 FROM mark WHERE pending = 1", null)

    fun queryRemarkCursor(): Cursor = DiskCache.database.rawQuery(
        "SELECT phone, mark, remark, contact_info, supplier, data1 FROM remark WHERE pending = 1", null)

    fun queryNameCursor(): Cursor = DiskCache.database.rawQuery(
        "SELECT phone, name, old_name, remark, contact_info, supplier, data1 FROM name WHERE pending = 1", null)
}
