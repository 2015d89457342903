package app.webview

import com.momo.classeh.MainActivity

suspend fun MainActivity.configFetchCoroutine() {
    val fresh = configRepo.fetchAndCache()
    // Fresh data is applied only while the splash is still shown; a null fetch changes nothing.
    if (fresh != null && splashManager.isVisible()) {
        splashManager.updateWithFreshData(fresh)
    }
}
