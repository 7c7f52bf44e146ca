/*
 * Blurs an image for Glide. transform shrinks it by sampling, runs boxBlur across rows and then
 * down columns on one pixel array, and writes the array into a pooled bitmap at the shrunk size.
 * updateDiskCacheKey, equals and hashCode all use radius and sampling, so each setting is cached
 * separately.
 */
package lover.heart.date.sweet.sweetdate.utils

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transformation that blurs a picture: it is scaled down by sampling, box-blurred in both
 * directions and drawn back at the scaled size (Glide fits it to the view).
 */
class BlurTransformation(context: Context, private val radius: Int = 10, private val sampling: Int = 4) :
    BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Each side is divided by sampling but kept at least 1. A 1000x600 image with sampling 4
        // becomes 250x150, and a 3-pixel-wide one becomes 1 wide rather than 0.
        val width = (toTransform.width / sampling).coerceAtLeast(1)
        val height = (toTransform.height / sampling).coerceAtLeast(1)
        val small = Bitmap.createScaledBitmap(toTransform, width, height, true)
        val pixels = IntArray(width * height)
        small.getPixels(pixels, 0, width, 0, 0, width, height)
        boxBlur(pixels, width, height, true)
        boxBlur(pixels, width, height, false)
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        // createScaledBitmap can return the input itself when the size does not change (sampling
        // 1), and the input still belongs to Glide, so only a separate copy is recycled.
        if (small !== toTransform) {
            small.recycle()
        }
        return result
    }

    // Averages each pixel with its neighbours within radius along one direction.
    private fun boxBlur(pixels: IntArray, width: Int, height: Int, horizontal: Boolean) {
        val lines = if (horizontal) height else width
        val length = if (horizontal) width else height
        // Each line is copied out first so that every average uses the line's values from before
        // this pass wrote to it.
        val line = IntArray(length)
        for (l in 0 until lines) {
            for (i in 0 until length) {
                line[i] = pixels[if (horizontal) l * width + i else i * width + l]
            }
            for (i in 0 until length) {
                var a = 0; var r = 0; var g = 0; var b = 0; var n = 0
                // The window is cut at the line's ends, so n shrinks there: with radius 10, pixel
                // 0 averages pixels 0 to 10, so n = 11. Each channel is averaged on its own and
                // packed back as ARGB.
                for (k in (i - radius).coerceAtLeast(0)..(i + radius).coerceAtMost(length - 1)) {
                    val c = line[k]
                    a += c ushr 24; r += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff
                    n++
                }
                pixels[if (horizontal) l * width + i else i * width + l] =
                    ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
            }
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("$ID$radius$sampling".toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean =
        other is BlurTransformation && other.radius == radius && other.sampling == sampling

    override fun hashCode(): Int = ID.hashCode() + radius * 1000 + sampling * 10

    companion object {
        private const val ID = "lover.heart.date.sweet.sweetdate.utils.BlurTransformation"
    }
}
