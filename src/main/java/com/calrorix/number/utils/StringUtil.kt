/*
 * Provides string helpers: masking the middle of a value for logs, an MD5 hex digest of a string's
 * UTF-8 bytes, and a comma-joined list of SQL-quoted literals. The public calcMd5 passes through
 * the charset overload and then the byte overload, which hex-encodes the digest via
 * convertToHexString.
 */
package com.calrorix.number.utils

import android.database.DatabaseUtils
import android.text.TextUtils
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object StringUtil {

    private const val TAG = "StringUtil"
    private const val FOUR = 4
    private const val SEVEN = 7
    private const val THREE = 3
    private const val TWO = 2
    private const val SIXTEEN = 16
    private const val TWO_HUNDRED_FIFTY_SIX = 256

    /**
     * Keeps a few leading and trailing characters around a fixed mask, so the true length is
     * hidden. Examples: "13812345678" gives "138****5678", "abcde" gives "a****e", "ab" gives
     * "a*", and null or a single character gives an empty string.
     */
    @JvmStatic
    fun logGarbleMiddle(normalStr: String?): String {
        return if (normalStr == null || normalStr.isEmpty() || normalStr.length < TWO) {
            "";
        } else {
            val strLen = normalStr.length
            val stringBuilder = StringBuilder();
            if (strLen > SEVEN) {
                stringBuilder.append(normalStr.substring(0, THREE)).append("****").append(normalStr.substring(strLen - FOUR)).toString();
            } else if (strLen > TWO) {
                stringBuilder.append(normalStr.substring(0, 1)).append("****").append(normalStr.substring(strLen - 1)).toString();
            } else {
                stringBuilder.append(normalStr.substring(0, 1)).append("*").toString();
            }
        }
    }

    /**
     * Returns an empty string instead of null for null or empty input.
     */
    @JvmStatic
    fun calcMd5(sourceStr: String?): String {
        val result: String? = calcMd5(sourceStr, Charsets.UTF_8.name());
        return result ?: ""
    }

    /**
     * Quotes each entry with DatabaseUtils.sqlEscapeString and joins them with commas, e.g.
     * ["123", "a'b"] gives '123','a''b'.
     */
    @JvmStatic
    fun getSqlEscapeString(phoneNumberArr: Array<String>): String {
        val escapedNumbers = arrayOfNulls<String>(phoneNumberArr.size)
        for (i in phoneNumberArr.indices) {
            escapedNumbers[i] = DatabaseUtils.sqlEscapeString(phoneNumberArr[i])
        }
        return TextUtils.join(",", escapedNumbers)
    }

    @JvmStatic
    private fun calcMd5(sourceStr: String?, charset: String?): String? {
        if (sourceStr == null || TextUtils.isEmpty(sourceStr)) {
            return null
        }
        return try {
            val sourceByte = sourceStr.toByteArray(Charset.forName(charset ?: Charsets.UTF_8.name()))
            calcMd5(sourceByte)
        } catch (e: UnsupportedEncodingException) {
            LogUtil.e(TAG, "e=$e")
            null
        }
    }

    /**
     * If MD5 is unavailable, the result falls back to the decimal hashCode of the bytes decoded as
     * UTF-8, so it is then not a hex digest.
     */
    @JvmStatic
    private fun calcMd5(sourceByte: ByteArray) = try {
        val messageDigest = MessageDigest.getInstance("MD5")
        messageDigest.update(sourceByte)
        val targetByte = messageDigest.digest()
        convertToHexString(targetByte)
    } catch (e: NoSuchAlgorithmException) {
        LogUtil.e(TAG, "e=$e")
        String(sourceByte, Charsets.UTF_8).hashCode().toString()
    }

    @JvmStatic
    private fun convertToHexString(md5ByteArr: ByteArray): String {
        val stringBuilder = StringBuilder();
        for (md5Byte in md5ByteArr) {
            // Bytes are signed, so adding 256 maps -1 to 255. Values under 16 get a leading zero
            // so that each byte becomes exactly two hex digits, e.g. 10 becomes "0a" and -1
            // becomes "ff".
            var tmpValue = md5Byte.toInt()
            if (tmpValue < 0) {
                tmpValue += TWO_HUNDRED_FIFTY_SIX
            }
            if (tmpValue < SIXTEEN) {
                stringBuilder.append("0")
            }
            stringBuilder.append(Integer.toHexString(tmpValue))
        }
        return stringBuilder.toString();
    }
}
