/*
 * Holds the result of one mark-number query: its timing, source, error details and any mark found
 * for the number. fillData copies these fields from a NumAllInfoItem.
 */
package com.calrorix.number.statistics

import com.calrorix.sdk.yellow.entry.CallerIdItem
import com.calrorix.sdk.yellow.entry.NumAllInfoItem

/*
 * 标记号码的查询细节
 */
data class MarkNumberQueryDetail(@Transient var number: String? = null,
                                 var queryEnd: Boolean = false,
                                 var startTime: Long = 0,
                                 var sourceType: Int = 0,
                                 var errorCode: Int = 0,
                                 var errorMsg: String? = null,
                                 var endTime: Long = 0,
                                 var markType: Int = 0,
                                 var markCount: Int = 0,
                                 var isCustomMark: Boolean = false,
                                 var markClassify: String? = null,
                                 var accessNetwork: Boolean = false,
                                 var trackErrorInfo: String? = null,
                                 var numberSupplier: Int = 0) {

  fun fillData(numAllInfoItem: NumAllInfoItem) {
    // The mark fields change only when both the caller ID item and its marker data are non-null;
    // otherwise they keep their earlier values.
    numAllInfoItem?.callerIdItem?.markerData?.apply {
      markType = tagTyp
      markCount = counter
      // The label sends the value to this detail, because inside apply the marker data's own
      // isCustomMark would otherwise be the target.
      this@MarkNumberQueryDetail.isCustomMark = isCustomMark
      markClassify = classify
    }

    sourceType = numAllInfoItem.source
    errorCode = numAllInfoItem.errorCode
    errorMsg = numAllInfoItem.errorMsg
    numberSupplier = numAllInfoItem.numberSupplierType
    // queryEnd is only ever set to true here, so an invalid item never clears an earlier success.
    if (numAllInfoItem.isValid) {
      queryEnd = true
    }
  }

}
