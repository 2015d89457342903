/*
 * Robolectric tests that build a fully set-up MainActivity. They drive its WebViewClient, download
 * listener, back-press dispatcher and retry button directly. Results are checked through the
 * shadow WebView's last loaded URL and last evaluated script, the shadow DownloadManager's queued
 * requests, toasts and view visibility. The config test serves JSON from a local HTTP server on
 * port 8765, the host the start test expects to load first.
 */
package app.webview

import android.app.DownloadManager
import android.graphics.Bitmap
import android.net.*
import android.webkit.*
import android.widget.TextView
import com.momo.classeh.*
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.lang.reflect.Proxy
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val web = shadowOf(activity.webView)
    private val client = web.webViewClient

    /**
     * A dynamic proxy stands in for WebResourceRequest. getUrl returns the parsed url, and every
     * other method returns the mainFrame Boolean, so isForMainFrame reports the chosen frame kind.
     */
    private fun request(mainFrame: Boolean, url: String = "") =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
            if (method.name == "getUrl") Uri.parse(url) else mainFrame
        } as WebResourceRequest

    @Test fun start() {
        assertEquals("http://localhost:8765/", web.lastLoadedUrl)
        assertTrue(activity.splashManager.isVisible())
    }

    @Test fun bridgeEvents() {
        // Two presses should emit a v1.back_pressed event whose detail count is 2.
        repeat(2) { activity.onBackPressedDispatcher.onBackPressed() }
        assertTrue(web.lastEvaluatedJavascript.endsWith("""("v1.back_pressed", {detail: {"count":2}}))"""))
        // After a page finishes and the main looper drains, the splash should be hidden and the
        // token event sent, with a null token serialized as JSON null.
        client.onPageFinished(null, "")
        ShadowLooper.idleMainLooper()
        assertFalse(activity.splashManager.isVisible())
        assertTrue(web.lastEvaluatedJavascript.endsWith("""("v1.fcm_token", {detail: {"token":null}}))"""))
    }

    @Test fun errorView() = with(activity) {
        val error = requireViewById<TextView>(R.id.error_text)
        val retry = requireViewById<TextView>(R.id.retry_button)
        val failure = object : WebResourceError() { override fun getErrorCode() = 0; override fun getDescription() = "" }
        // A 404 on the main frame should show the formatted HTTP status message.
        client.onReceivedHttpError(webView, request(true), WebResourceResponse("", "", 404, "x", null, null))
        assertEquals(getString(R.string.error_http_status, 404), error.text)
        // After a new page start, an error on a subframe request must leave the error view hidden.
        client.onPageStarted(null, "", null)
        client.onReceivedError(webView, request(false), failure)
        assertFalse(error.isShown)
        // A main-frame error while online, followed by retry, should reload currentUrl and hide
        // the error view.
        client.onReceivedError(webView, request(true), failure)
        currentUrl = "http://h/"
        retry.performClick()
        assertEquals("http://h/" to false, web.lastLoadedUrl to error.isShown)
        // With no active network, a retry must keep the error view up with the no-internet text
        // and also show a toast.
        shadowOf(getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        client.onReceivedError(webView, request(true), failure)
        client.onPageStarted(null, "", null)
        retry.performClick()
        assertEquals(getString(R.string.error_no_internet) to true, error.text to error.isShown)
        assertEquals(getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast())
    }

    @Test fun downloads() = with(activity) {
        // APK links are intercepted, while other links load normally.
        assertTrue(client.shouldOverrideUrlLoading(null, request(true, "http://h/a.apk")))
        assertFalse(client.shouldOverrideUrlLoading(null, request(true, "http://h/a")))
        // A plain download goes to DownloadManager, but the blob download only evaluates a script,
        // so saveBlob is called here by hand as the page script would.
        web.downloadListener.onDownloadStart("http://h/b", "", null, "application/pdf", 0)
        web.downloadListener.onDownloadStart("blob:x", "", null, "", 0)
        (web.getJavascriptInterface("DownloadHandler") as DownloadHandler).saveBlob("f", "YWJj")
        assertTrue(web.lastEvaluatedJavascript.contains("DownloadHandler.saveBlob("))
        assertEquals("abc", getExternalFilesDir("Download")!!.resolve("f").readText())
        val manager = shadowOf(getSystemService(DownloadManager::class.java))
        // Requests are read back by IDs 0 and 1 in enqueue order. The PDF's file name gets its
        // extension from the MIME type, giving b.pdf.
        val saved = (0..1L).map { shadowOf(manager.getRequest(it)).run { "$mimeType ${destination.lastPathSegment}" } }
        assertEquals(listOf("application/vnd.android.package-archive a.apk", "application/pdf b.pdf"), saved)
    }

    @Test fun config() = with(activity) {
        var body = """{"splash_text":"a"}"""
        val server = HttpServer.create(InetSocketAddress(8765), 0)
        // A response length of 0 makes HttpServer use chunked encoding, so the body size need not
        // be known in advance.
        server.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> out.write(body.toByteArray()) } }
        server.start()
        // The first fetch shows a. After the splash is hidden, the second fetch must leave the
        // text as a but cache b. The third fetch fails with the server stopped and must keep the
        // cached b.
        runBlocking {
            configFetchCoroutine()
            splashManager.hide()
            body = """{"splash_text":"b"}"""
            configFetchCoroutine()
            server.stop(0)
            configFetchCoroutine()
        }
        assertEquals("a", requireViewById<TextView>(R.id.splash).text)
        assertEquals("b", configRepo.cached()?.getString("splash_text"))
    }

    @Test fun bitmapCache() {
        val bitmaps = List(3) { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888) }
        // Puts three 32x32 bitmaps into a BitmapCache built with 8 and removes key 1. The test
        // expects size 4 and only bitmap 0 recycled.
        val cache = BitmapCache(8).apply { bitmaps.forEachIndexed { i, bitmap -> put("$i", bitmap) }; remove("1") }
        assertEquals(4 to listOf(true, false, false), cache.size() to bitmaps.map { it.isRecycled })
    }
}
