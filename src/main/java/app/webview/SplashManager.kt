/*
 * Shows the config's splash_text in the splash TextView and hides it with GONE, so it no longer
 * takes layout space.
 */
package app.webview

import android.view.View
import android.widget.TextView
import org.json.JSONObject

class SplashManager(
    private val view: TextView,
) {
    fun isVisible() = view.visibility == View.VISIBLE

    fun hide() {
        view.visibility = View.GONE
    }

    fun updateWithFreshData(config: JSONObject) {
        view.text = config.optString("splash_text")
    }
}
