/*
 * Dispatches a DOM CustomEvent in the page, with the name quoted as a JavaScript string and the
 * payload map serialized as its JSON detail.
 */
package app.webview

import org.json.JSONObject

class BridgeController(
    private val webViewManager: WebViewManager,
) {
    fun emitEvent(name: String, payload: Map<String, Any?>) = webViewManager.evaluateJavascript(
        "window.dispatchEvent(new CustomEvent(${JSONObject.quote(name)}, {detail: ${JSONObject(payload)}}))"
    )
}
