package parser

import com.calrorix.sdk.yellow.entry.CallerIdItem
import com.calrorix.sdk.yellow.entry.NumAllInfoItem
import org.json.JSONObject

/**
 * 将 HarassDetector 的查询结果解析为 NumAllInfoItem。
 *
 * Online shape {data: {name, logo, desc, marker: {markType, counter}, supplier, ...}, fromType};
 * dictionary shape {name | type, counter?, supplier?, fromType 3 | 4}; both tagged with source,
 * isSame, validFlag and timeOutFlag. A message other than "none", or validFlag 2, makes the item
 * invalid with that message as errorMsg.
 */
object NumInfoParser {

    fun parse(json: JSONObject, number: String?, origNumber: String?): NumAllInfoItem {
        val item = NumAllInfoItem(number = number, originNumber = origNumber)
        item.source = json.optInt("source")
        item.isSame = json.optBoolean("isSame")
        item.isNetworkTimeout = json.optBoolean("timeOutFlag")
        val message = text(json, "message")
        if (json.optInt("validFlag") == 2 || (message != null && message != "none")) {
            item.isValid = false
            item.errorMsg = message
        }
        val data = json.optJSONObject("data") ?: json
        item.name = text(data, "name")
        item.logo = text(data, "logo")
        item.desc = text(data, "desc")
        item.numberSupplierType = data.optInt("supplier", item.numberSupplierType)
        val marker = data.optJSONObject("marker")
        val markType = if (marker != null) text(marker, "markType") else text(data, "type")
        if (markType != null) {
            val markerData = CallerIdItem.MarkerData()
            markerData.setClassify(MarkConverter.toClassify(markType))
            markerData.setTagTyp(CallerIdItem.MarkerData.MARK_ARRAY.indexOf(markerData.getClassify()))
            markerData.setCounter((marker ?: data).optInt("counter"))
            markerData.setIsNoMark(CallerIdItem.MarkerData.NO_MARK == markerData.getClassify())
            item.callerIdItem = CallerIdItem().apply { setMarkerData(markerData) }
        }
        return item
    }

    /** The value as text, null when missing, JSON null, or the client's "none"/"null" placeholders. */
    private fun text(json: JSONObject, key: String): String? {
        if (!json.has(key) || json.isNull(key)) return null
        return json.optString(key).takeUnless { it.isEmpty() || it == "none" || it == "null" }
    }
}
