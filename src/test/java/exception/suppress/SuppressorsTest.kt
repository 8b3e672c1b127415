package exception.suppress

import exception.suppress.compat.ApiAwareSuppressor
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Robolectric: ApiAwareSuppressor reads android.os.Build, whose static init fails on a plain JVM
// and would then break the Robolectric tests that share this JVM.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SuppressorsTest {

    @Test
    fun suppressorsAddTheExceptionToTheCause() {
        for (suppressor in listOf(ReflectiveSuppressor(), ApiAwareSuppressor())) {
            val cause = IllegalStateException("cause")
            val exception = RuntimeException("suppressed")
            suppressor.suppress(cause, exception)
            assertArrayEquals(arrayOf<Throwable>(exception), cause.suppressed)
        }
    }
}
