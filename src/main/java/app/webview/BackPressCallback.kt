package app.webview

import androidx.activity.OnBackPressedCallback
import com.momo.classeh.MainActivity

/**
 * Intercepts system back presses.
 *
 * Instead of letting the Activity finish, this callback forwards each press,
 * with a running count, to the web page through the bridge.
 */
class BackPressCallback(
    private val activity: MainActivity,
) : OnBackPressedCallback(true) {

    /**
     * The count is never reset here, so it keeps growing across presses until reset elsewhere.
     */
    override fun handleOnBackPressed() {
        // Increment via the activity-level counter var.
        val count = ++activity.backPressCount

        // Notify the web page through the bridge
        activity.bridgeController.emitEvent("v1.back_pressed", mapOf(
            "count" to count
        ))
    }
}
