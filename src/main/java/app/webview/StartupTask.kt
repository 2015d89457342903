/*
 * Gets the FCM token and passes it, or null, to ensureNotificationBridge, so the bridge is set up
 * either way. An existing FirebaseApp is reused before the code tries initializing one.
 */
package app.webview

import android.util.Log
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.momo.classeh.MainActivity

/**
 * Fetches the FCM token and passes it on; passes null when Firebase is
 * unavailable or the token request throws.
 */
fun MainActivity.fetchFcmTokenThenInit() {
    val appContext = applicationContext
    val onTokenReady: (String?) -> Unit = { token -> ensureNotificationBridge(token) }
    // runCatching turns an initialization exception into null, which leads to the no-Firebase
    // path.
    val firebaseApp = runCatching { FirebaseApp.getApps(appContext).firstOrNull() ?: FirebaseApp.initializeApp(appContext) }.getOrNull()
    if (firebaseApp == null) {
        Log.w("MainActivity", "FirebaseApp is null, continuing without FCM")
        onTokenReady(null)
        return
    }
    try {
        // On success, onTokenReady runs from the completion listener, which may fire after this
        // function returns.
        FirebaseMessaging.getInstance().token
            .addOnCompleteListener { task ->
                val token = if (task.isSuccessful) task.result else null
                onTokenReady(token)
            }
    } catch (e: Throwable) {
        Log.w("MainActivity", "FCM token fetch threw exception", e)
        onTokenReady(null)
    }
}
