/*
 * Retry handler: offline, it only shows a toast. Online, it hides the error view and reloads the
 * last known URL, or runs the full initial load when there is no URL.
 */
package app.webview

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.momo.classeh.MainActivity
import com.momo.classeh.R
import kotlinx.coroutines.launch

class RetryClickListener(
    private val activity: MainActivity,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (!activity.isOnline()) {
            Toast.makeText(activity, activity.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show()
            return
        }
        activity.hideErrorView()
        // currentUrl takes priority, and the WebView's url is used only when currentUrl is null. A
        // blank value counts as unknown.
        val url = activity.currentUrl ?: activity.webView.url
        if (url.isNullOrBlank()) {
            // No URL known yet: run the initial load instead.
            activity.lifecycleScope.launch {
                loadInitialPage(activity)
            }
        } else {
            activity.webViewManager.loadUrl(url)
        }
    }
}
