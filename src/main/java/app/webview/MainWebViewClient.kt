/*
 * Links the WebView's page events to the activity's splash, error view and startup work. When a
 * page finishes, the splash and error view are hidden and a startup runnable is posted on the main
 * looper. When a page starts, the error view is cleared only if the device is online. Load and
 * HTTP errors on the main frame show a message, and navigations to URLs ending in .apk are sent to
 * the download handler.
 */
package app.webview

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.momo.classeh.MainActivity
import com.momo.classeh.R
import kotlin.jvm.internal.Ref

class MainWebViewClient(
    private val activity: MainActivity,
) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        activity.splashManager.hide()
        activity.hideErrorView()
        // Run the FCM token fetch from the main looper once the page is up.
        // The handler is passed to the runnable so it can repost itself on the main looper.
        Handler(Looper.getMainLooper()).run {
            // This is posted on every onPageFinished, so each finished load starts a new runnable
            // with its own fresh counter.
            post(PollingRunnable(
                state = Ref.IntRef(),
                checkFn = { activity.fetchFcmTokenThenInit() },
                handler = this,
            ))
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (activity.isOnline()) {
            activity.hideErrorView()
        }
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // The splash is hidden before the main-frame check, so a failed subresource still ends the
        // splash.
        activity.splashManager.hide()
        if (!request.isForMainFrame) return

        val msg = when {
            !activity.isOnline() -> activity.getString(R.string.error_no_internet)
            else -> activity.getString(R.string.error_page_load_failed)
        }
        activity.showError(msg)
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
        if (!request.isForMainFrame) return

        // The status code is a format argument, so a 404 fills the error_http_status placeholder
        // with 404.
        val msg = activity.getString(R.string.error_http_status, errorResponse.statusCode)
        activity.showError(msg)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: return false
        // Returning true stops the WebView's own navigation. Other URLs, and a null request,
        // return false and load normally.
        if (url.endsWith(".apk", ignoreCase = true)) {
            activity.downloadHandler.downloadApk(url)
            return true
        }
        return false
    }
}
