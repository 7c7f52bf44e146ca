package lover.heart.date.sweet.sweetdate.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import androidx.annotation.DrawableRes
import lover.heart.date.sweet.sweetdate.App

/**
 * Decodes drawable resources off the main thread, downsampled to about the requested size, keeps
 * them in a memory cache and hands them back on the main thread.
 */
class BitmapLoader private constructor() {

    interface Callback {
        fun onLoaded(bitmap: Bitmap?)
    }

    private val cache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 16).toInt()) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    /**
     * A width or height of 0 or less (not measured yet) decodes at full size.
     */
    fun loadResource(@DrawableRes id: Int, width: Int, height: Int, callback: Callback) {
        val key = "$id-$width-$height"
        val cached = cache.get(key)
        if (cached != null) {
            callback.onLoaded(cached)
            return
        }
        ThreadUtils.runInBackground(Runnable {
            val bitmap = decode(id, width, height)
            if (bitmap != null) {
                cache.put(key, bitmap)
            }
            ThreadUtils.post(Runnable { callback.onLoaded(bitmap) })
        })
    }

    private fun decode(id: Int, width: Int, height: Int): Bitmap? {
        val resources = App.instance.resources
        val options = BitmapFactory.Options()
        if (width > 0 && height > 0) {
            options.inJustDecodeBounds = true
            BitmapFactory.decodeResource(resources, id, options)
            var sample = 1
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2
            }
            options.inSampleSize = sample
            options.inJustDecodeBounds = false
        }
        return BitmapFactory.decodeResource(resources, id, options)
    }

    companion object {
        private val INSTANCE = BitmapLoader()

        fun getInstance(): BitmapLoader = INSTANCE
    }
}
