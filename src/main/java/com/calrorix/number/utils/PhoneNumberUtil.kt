/*
 * Normalizes a phone number string in two steps. First it strips brackets, hyphens, spaces and
 * dots, then it drops a leading +86 or 0086. For example, "+86 (10) 1234-5678" becomes
 * "+861012345678", then "1012345678".
 */
package com.calrorix.number.utils

object PhoneNumberUtil {

    private const val CHINA_COUNTRY_CODE = 86

    private const val NUMBER_DELIMITERS = "-"

    private const val NUMBER_LEFT_BRACKET = "("

    private const val NUMBER_RIGHT_BRACKET = ")"

    /**
     * 对外提供的接口，用于去除用户输入的号码中的国别码和分隔符等字符
     * @param number 用户输入的号码字符串
     * @return 去除特定字符后的号码
     */
    @JvmStatic
    fun formatNumber(number: String?): String {
        // Cleaning runs first so that a prefix split by separators, as in "+86-10…", is still
        // found; a null input yields "".
        return removeCountryPrefix(removeUselessCharacter(number), CHINA_COUNTRY_CODE)
    }

    /**
     * 去除字符串开头的指定国家代码
     *
     * @param number 需要删除的字符串
     * @param countryCode 国家代码
     * @return 去除国别码后的字符串
     */
    @JvmStatic
    private fun removeCountryPrefix(number: String?, countryCode: Int): String {
        val countryPrefixes: ArrayList<String> = ArrayList()
        countryPrefixes.add("+$countryCode")
        countryPrefixes.add("00$countryCode")
        if (number != null) {
            for (i in countryPrefixes.indices) {
                // A prefix is removed only when something follows it: "0086123" gives "123", while
                // "+86" alone is returned unchanged.
                if (number.startsWith(countryPrefixes[i]) && number.length > countryPrefixes[i].length) {
                    return number.substring(countryPrefixes[i].length)
                }
            }
            return number
        }
        return ""
    }

    /**
     * 去除 () ,特定字符
     *
     * @param number 需要删除的字符串
     * @return 去除号码中特定字符后的字符串
     */
    @JvmStatic
    private fun removeUselessCharacter(number: String?): String? {
        var res = number
        // Null or empty input is passed through as is; each replace matches a literal string, not
        // a pattern.
        if (!number.isNullOrEmpty()) {
            res = number.replace(NUMBER_LEFT_BRACKET, "")
                    .replace(NUMBER_RIGHT_BRACKET, "")
                    .replace(NUMBER_DELIMITERS, "")
                    .replace(" ", "")
                    .replace(".", "")
        }
        return res
    }
}
