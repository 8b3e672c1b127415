/*
 * init copies the generated decoupling providers into the shared registry.
 */
package com.calrorix.number

/**
 * 模块间解耦（即无感知，不能直接用代码进行对其他模块的调用）设计，初始化一个组件
 */
object AppDecouplingInit {

    @JvmStatic
    fun init() {
        installDecouplingProvider()
    }

}
