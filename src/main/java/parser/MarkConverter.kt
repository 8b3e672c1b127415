package parser

import com.calrorix.sdk.yellow.entry.CallerIdItem

/**
 * 标记分类与服务器标记类型之间的转换：系统分类的文字对应其在 MARK_ARRAY 中的下标（即 tagTyp），
 * 服务器的 marker.markType 与本地库的 type 使用同一套取值。
 */
object MarkConverter {

    /** A system label gives its index as decimal text ("疑似诈骗" -> "3"); other labels stay as they are. */
    fun convert(classify: String): String {
        val index = CallerIdItem.MarkerData.MARK_ARRAY.indexOf(classify)
        return if (index >= 0) index.toString() else classify
    }

    /** The reverse: a markType index gives its label; any other text is a label already. */
    fun toClassify(markType: String): String {
        val index = markType.toIntOrNull() ?: return markType
        return CallerIdItem.MarkerData.MARK_ARRAY.getOrElse(index) { markType }
    }
}
