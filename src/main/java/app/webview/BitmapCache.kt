package app.webview

import android.graphics.Bitmap
import android.util.LruCache

/**
 * LRU cache for bitmaps keyed by string, sized in kilobytes.
 */
class BitmapCache(maxSize: Int) : LruCache<String, Bitmap>(maxSize) {
    /**
     * Sizes are in KB, so maxSize is too; a bitmap under 1024 bytes counts as 0.
     */
    override fun sizeOf(key: String, bitmap: Bitmap): Int =
        bitmap.byteCount / 1024  // size in KB

    /**
     * Only evictions recycle; removals or replacements leave the old bitmap alive.
     */
    override fun entryRemoved(evicted: Boolean, key: String, oldValue: Bitmap, newValue: Bitmap?) {
        // Free bitmaps as soon as they are evicted.
        if (evicted && !oldValue.isRecycled) {
            oldValue.recycle()
        }
    }
}
