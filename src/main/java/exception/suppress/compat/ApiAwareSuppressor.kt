/*
 * Calls addSuppressed directly when the reflectively read SDK level is KitKat or higher, and
 * otherwise uses the reflective superclass path.
 */
package exception.suppress.compat

import android.os.Build
import exception.suppress.ReflectiveSuppressor

open class ApiAwareSuppressor : ReflectiveSuppressor() {

    private object SdkIntHolder {
        // Positive SDK level read reflectively, or null when unavailable
        @JvmField
        val sdkInt: Int? = try {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT").get(null) as? Int
        } catch (e: Throwable) { null }.takeIf { it != null && it > 0 }
    }

    /**
     * A null level, from a failed lookup or a non-positive value, counts as meeting any level, so
     * the direct call is used.
     */
    private fun isApiLevelAtLeast(level: Int): Boolean = SdkIntHolder.sdkInt?.let { it >= level } ?: true

    override fun suppress(cause: Throwable, exception: Throwable) {
        if (isApiLevelAtLeast(Build.VERSION_CODES.KITKAT)) {
            cause.addSuppressed(exception)
        } else {
            super.suppress(cause, exception)
        }
    }

}
