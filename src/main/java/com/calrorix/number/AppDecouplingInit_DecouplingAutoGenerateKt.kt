/*
 * Adds every generated provider entry to DecouplingRegistry's provider map; Map.putAll replaces
 * entries with the same key.
 */
package com.calrorix.number

import decoupling.DecouplingRegistry
import decouplinggenerated.GeneratedDecouplingProviders

/**
 * 自动生成解耦组件加载代码
 *
 * 请勿对改代码进行改动，避免出现不可预知的情况
 */
fun AppDecouplingInit.installDecouplingProvider() {
    DecouplingRegistry.getProviders().putAll(GeneratedDecouplingProviders.getProviders())
}
