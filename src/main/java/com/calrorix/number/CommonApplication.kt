/*
 * Holds the process Application, which init must set before any read or the lateinit throws, and
 * an optional AppApis registered for decoupled lookup under "appApis".
 */
package com.calrorix.number

import android.annotation.SuppressLint
import android.app.Application
import decoupling.Decoupling

@SuppressLint("StaticFieldLeak")
object CommonApplication {

    @get:JvmName("context")
    lateinit var context: Application

    fun getContext(): Application = context

    @Decoupling("appApis", coder = "coder", reviews = ["reviewer"])
    @JvmStatic
    var appApis: AppApis? = null

    @JvmStatic
    fun init(application: Application) {
        this.context = application
    }

}
