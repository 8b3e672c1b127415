package startup

import android.content.Context

/**
 * Start-up hooks: init runs in attachBaseContext after CommonApplication.init, and
 * onApplicationCreate at the end of Application.onCreate.
 */
object AppStartup {

    @JvmStatic
    fun init(context: Context) {
    }

    fun onApplicationCreate() {
    }
}
