package app.webview

import android.os.Handler
import kotlin.jvm.internal.F_2

class PollingRunnable(
    private val state: F_2,
    private val checkFn: () -> Unit,
    private val handler: Handler,
) : Runnable {
    override fun run() {
        checkFn()
        if (++state.runs < 3) handler.postDelayed(this, 2000)
    }
}
