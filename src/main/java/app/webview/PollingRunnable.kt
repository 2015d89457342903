/*
 * Runs checkFn now and reposts itself every 2 seconds until the shared counter reaches 3; starting
 * from 0, that is three checks.
 */
package app.webview

import android.os.Handler
import kotlin.jvm.internal.Ref

class PollingRunnable(
    private val state: Ref.IntRef,
    private val checkFn: () -> Unit,
    private val handler: Handler,
) : Runnable {
    override fun run() {
        checkFn()
        if (++state.element < 3) handler.postDelayed(this, 2000)
    }
}
