/*
 * Declares shared top-level constants for statistics reporting: integer event identifiers, and the
 * string keys that name values inside a reported event. Nothing here holds state or logic. Callers
 * pass these values to reporting code, so changing any literal changes what reports carry.
 */
package com.calrorix.number.statistics

/**
 * Integer event identifiers. The three in this group are consecutive and differ only in their last
 * digits.
 */
const val USER_BLACKLIST_APP_INTERCEPT_FAIL = 201083001
const val USER_INCALL_MARK_NUMBER_QUERY_STATISTICS = 201083002
const val USER_MARK_NUMBER_STATUS = 201083003

/**
 * 陌生号数据获取结果统计
 */
const val USER_NUMBER_RECOGNITION = 2010805

const val USER_NEGATIVE_MARK_NUMBER_QUERY_STATISTICS = 201083101

/**
 * Keys for entries inside an event. Renaming a constant leaves reports unchanged, but editing its
 * string changes the key that is written.
 */
const val KEY_TOTAL = "total"
const val KEY_MEM_HIT = "memHit"
const val KEY_LOCAL_HIT = "localHit"
const val KEY_NETWORK_HIT = "networkHit"
const val KEY_STATISTIC_NUMBER = "number"
const val KEY_BREENO_MARK_STATE = "markState"
const val KEY_SWITCH_ON = "switch_on"
const val KEY_MARK_NUMBER_BEFORE = "before_modify"
const val KEY_MARK_NUMBER_AFTER = "after_modify"
const val KEY_MARK_NUMBER_FROM = "tag_from"
const val KEY_MARK_LOCAL_FROM = "mark_from"
const val KEY_INTERNAL_HIT = "internalHit"
const val KEY_DATABASE_HIT = "databaseHit"
const val KEY_OTHER_HIT = "otherHit"
const val KEY_SAU_LAST_UPDATE_TIME = "sauUpdateTime"
const val KEY_TED_LAST_UPDATE_TIME = "tedLastUpdateTime"
const val KEY_CURRENT_TIME = "currentTime"
const val KEY_DEVICE_ID = "deviceId"
const val KEY_VERSION = "version"
/**
 * The blacklist and incallui groups repeat the plain hit categories (network, mem, internal,
 * database, other) under their own prefixed names, so each source is counted separately.
 */
const val KEY_BLACKLIST_NETWORK_HIT = "blacklistNetworkHit"
const val KEY_BLACKLIST_MEM_HIT = "blacklistMemHit"
const val KEY_BLACKLIST_INTERNAL_HIT = "blacklistInternalHit"
const val KEY_BLACKLIST_DATABASE_HIT = "blacklistDatabaseHit"
const val KEY_BLACKLIST_OTHER_HIT = "blacklistOtherHit"
const val KEY_NETWORK_TIMEOUT = "networkTimeoutHit"
const val KEY_BLACKLIST_APP_QUERY_DETAIL = "blacklistappQueryDetail"
const val KEY_INCALLUI_QUERY_DETAILS = "inCallUIQueryDetails"
const val KEY_INCALLUI_NETWORK_HIT = "incalluiNetworkHit"
const val KEY_INCALLUI_MEM_HIT = "incalluiMemHit"
const val KEY_INCALLUI_INTERNAL_HIT = "incalluiInternalHit"
const val KEY_INCALLUI_DATABASE_HIT = "incalluiDatabaseHit"
const val KEY_INCALLUI_OTHER_HIT = "incalluiOtherHit"
const val KEY_NETWORK_CAPABILITIES = "networkCapabilities"
