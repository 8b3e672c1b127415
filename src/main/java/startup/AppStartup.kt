package startup

import android.content.Context
import com.oplus.number.engine.OplusNumberEngine
import number.engine.NumberEngine
import services.ServiceLocator

/**
 * Start-up hooks: init runs in attachBaseContext after CommonApplication.init, and
 * onApplicationCreate at the end of Application.onCreate.
 */
object AppStartup {

    @JvmStatic
    fun init(context: Context) {
        ServiceLocator.register(NumberEngine::class.java, OplusNumberEngine)
    }

    fun onApplicationCreate() {
    }
}
