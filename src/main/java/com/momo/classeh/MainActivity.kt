/*
 * Hosts the app's WebView. onCreate inflates the layout, wires the back-press and retry handlers,
 * then loads the first page in a lifecycle coroutine. Helpers are lazy properties, built on first
 * use. WebViewManager's constructor reads webView and downloadHandler, so the helpers reach each
 * other through this activity. The activity also shows and hides the error view and forwards a
 * push token to the page as a v1.fcm_token event.
 */
package com.momo.classeh

import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.webview.*
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    var backPressCount = 0
    var currentUrl: String? = null
    val webView by lazy { requireViewById<WebView>(R.id.web_view) }
    val splashManager by lazy { SplashManager(requireViewById(R.id.splash)) }
    val configRepo by lazy { ConfigRepo(this) }
    val downloadHandler by lazy { DownloadHandler(this) }
    val webViewManager by lazy { WebViewManager(this) }
    val bridgeController by lazy { BridgeController(webViewManager) }
    private val errorView by lazy { requireViewById<View>(R.id.error_view) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before any lazy view lookup, because requireViewById throws until the
        // content view is set.
        setContentView(R.layout.activity_main)
        onBackPressedDispatcher.addCallback(this, BackPressCallback(this))
        requireViewById<View>(R.id.retry_button).setOnClickListener(RetryClickListener(this))
        lifecycleScope.launch {
            loadInitialPage(this@MainActivity)
        }
    }

    fun isOnline() = getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true

    fun showError(msg: String) {
        requireViewById<TextView>(R.id.error_text).text = msg
        errorView.visibility = View.VISIBLE
    }

    fun hideErrorView() {
        errorView.visibility = View.GONE
    }

    fun ensureNotificationBridge(token: String?) =
        bridgeController.emitEvent("v1.fcm_token", mapOf("token" to token))
}
