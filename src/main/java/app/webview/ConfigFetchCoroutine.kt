/*
 * Shows any cached config on the splash, starts loading the start URL, then fetches fresh config
 * and applies it only while the splash is still visible.
 */
package app.webview

import com.momo.classeh.MainActivity
import com.momo.classeh.R

suspend fun MainActivity.configFetchCoroutine() {
    val fresh = configRepo.fetchAndCache()
    if (fresh != null && splashManager.isVisible()) {
        splashManager.updateWithFreshData(fresh)
    }
}

suspend fun loadInitialPage(activity: MainActivity) {
    activity.configRepo.cached()?.let(activity.splashManager::updateWithFreshData)
    activity.webViewManager.loadUrl(activity.getString(R.string.start_url))
    activity.configFetchCoroutine()
}
