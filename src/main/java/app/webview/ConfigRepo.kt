/*
 * Downloads the JSON config named by the config_url resource on the IO dispatcher and stores its
 * raw text in private preferences, so cached() can parse the last good copy later.
 */
package app.webview

import android.content.Context
import com.momo.classeh.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.URL

class ConfigRepo(
    private val context: Context,
) {
    private val prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE)

    fun cached() = prefs.getString("config", null)?.let(::JSONObject)

    suspend fun fetchAndCache(): JSONObject? = withContext(Dispatchers.IO) {
        // Any fetch or parse failure returns null and leaves the previous cache as it was, because
        // the text is stored only after JSONObject parses it.
        runCatching {
            val text = URL(context.getString(R.string.config_url)).readText()
            JSONObject(text).also { prefs.edit().putString("config", text).apply() }
        }.getOrNull()
    }
}
