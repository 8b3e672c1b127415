package data

/**
 * 用户本地记录：用户自己设置的标记和名称（来自 DiskCache），引擎优先于号码商结果显示。
 */
data class LocalInfo(val mark: String?, val name: String?)
