/*
 * Gathers a phone number's details, error state and optional caller-ID, message and contact items
 * in one mutable data class whose every field has a default, so an empty instance can be filled in
 * later.
 */
package com.calrorix.sdk.yellow.entry

/**
 * With no arguments, isFromTed and isValid start true, numberSupplierType starts at -1, and the
 * rest start null, false or 0; generated equals and hashCode compare all seventeen fields.
 */
data class NumAllInfoItem(
    var name: String? = null,
    var logo: String? = null,
    var isFromTed: Boolean = true,
    var extendData: String? = null,
    var source: Int = 0,
    var isSame: Boolean = false,
    var number: String? = null,
    var errorMsg: String? = null,
    var errorCode: Int = 0,
    var isNetworkTimeout: Boolean = false,
    var originNumber: String? = null,
    var desc: String? = null,
    var isValid: Boolean = true,
    var callerIdItem: CallerIdItem? = null,
    var messageMenuItem: MessageItem? = null,
    var contactMenuItem: ContactItem? = null,
    var numberSupplierType: Int = -1,
)
