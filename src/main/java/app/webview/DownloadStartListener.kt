/*
 * Handles each WebView download request by showing a short toast and then sending it to one of
 * three paths on the activity's download handler: an in-page script for blob URLs, an APK
 * download, or a generic file download.
 */
package app.webview

import android.webkit.DownloadListener
import android.widget.Toast
import com.momo.classeh.MainActivity

class DownloadStartListener(
    private val activity: MainActivity,
) : DownloadListener {

    override fun onDownloadStart(
        url: String,
        userAgent: String?,
        contentDisposition: String?,
        mimetype: String?,
        contentLength: Long,
    ) {
        Toast.makeText(activity, "در حال شروع دانلود...", Toast.LENGTH_SHORT).show()
        // The branches are checked in order, so a blob URL takes the script path even if isApkUrl
        // would also match it.
        when {
            activity.downloadHandler.isBlobUrl(url) -> {
                // The script returned by generateBlobDownloadScript runs inside the current page.
                activity.webViewManager.evaluateJavascript(
                    activity.downloadHandler.generateBlobDownloadScript(url, contentDisposition, mimetype)
                )
            }
            activity.downloadHandler.isApkUrl(url, mimetype) -> {
                activity.downloadHandler.downloadApk(url, userAgent, contentDisposition, mimetype)
            }
            else -> {
                activity.downloadHandler.downloadFile(url, userAgent, contentDisposition, mimetype)
            }
        }
    }
}
