/*
 * Routes WebView downloads. Ordinary URLs are queued with the system DownloadManager, carrying the
 * page's cookies and user agent, and saved to the public Downloads folder. Blob URLs exist only
 * inside the page, so an injected script reads them and passes base64 back to saveBlob through the
 * JavaScript interface. APK links are detected by MIME type or path suffix.
 */
package app.webview

import android.app.DownloadManager
import android.net.Uri
import android.os.Environment.DIRECTORY_DOWNLOADS
import android.util.Base64
import android.webkit.*
import com.momo.classeh.MainActivity
import org.json.JSONObject.quote
import java.io.File

private const val APK_TYPE = "application/vnd.android.package-archive"

class DownloadHandler(
    private val activity: MainActivity,
) {
    fun isBlobUrl(url: String) = url.startsWith("blob:")

    fun isApkUrl(url: String, mimetype: String?) =
        mimetype == APK_TYPE || url.substringBefore('?').endsWith(".apk", ignoreCase = true)

    // Always the APK type, so that the installer opens it.
    fun downloadApk(url: String, userAgent: String? = null, contentDisposition: String? = null, mimetype: String? = null) =
        downloadFile(url, userAgent, contentDisposition, APK_TYPE)

    fun downloadFile(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?) {
        val request = DownloadManager.Request(Uri.parse(url))
            .setMimeType(mimetype)
            .addRequestHeader("User-Agent", userAgent)
            .addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
            .setDestinationInExternalPublicDir(DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype))
        activity.getSystemService(DownloadManager::class.java)?.enqueue(request)
    }

    /**
     * readAsDataURL yields data:type;base64,DATA, so splitting on the comma and taking index 1
     * leaves only the base64 text that saveBlob decodes.
     */
    fun generateBlobDownloadScript(url: String, contentDisposition: String?, mimetype: String?) =
        "fetch(${quote(url)}).then(r => r.blob()).then(b => { const f = new FileReader();" +
            " f.onload = () => DownloadHandler.saveBlob(${quote(URLUtil.guessFileName(url, contentDisposition, mimetype))}," +
            " f.result.split(',')[1]); f.readAsDataURL(b) })"

    /**
     * Writes to the app's own external Downloads directory, not the public one that downloadFile
     * targets.
     */
    @JavascriptInterface
    fun saveBlob(name: String, base64: String) =
        File(activity.getExternalFilesDir(DIRECTORY_DOWNLOADS), name).writeBytes(Base64.decode(base64, Base64.DEFAULT))
}
