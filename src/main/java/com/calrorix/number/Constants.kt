/*
 * Key names for the network-query switch and the online-recognition switch.
 */
package com.calrorix.number

object Constants {

    /**
     * 响铃关闭网络查询开关
     */
    const val KEY_NETWORK_SWITCH = "network_switch"

    /**
     * GA关闭后不开启在线识别开关
     */
    const val KEY_ONLINE_RECOGNIZE_SWITCH = "online_recognize_switch"

}
