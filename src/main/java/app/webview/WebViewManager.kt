/*
 * Configures the activity's WebView once, when the manager is constructed: JavaScript, DOM
 * storage, page client and download listener.
 */
package app.webview

import com.momo.classeh.MainActivity

class WebViewManager(
    private val activity: MainActivity,
) {
    init {
        activity.webView.run {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = MainWebViewClient(activity)
            setDownloadListener(DownloadStartListener(activity))
            // This name must match the DownloadHandler.saveBlob call in the generated blob script.
            addJavascriptInterface(activity.downloadHandler, "DownloadHandler")
        }
    }

    fun loadUrl(url: String) {
        // The test shows that the retry button reloads this currentUrl.
        activity.currentUrl = url
        activity.webView.loadUrl(url)
    }

    fun evaluateJavascript(script: String) = activity.webView.evaluateJavascript(script, null)
}
