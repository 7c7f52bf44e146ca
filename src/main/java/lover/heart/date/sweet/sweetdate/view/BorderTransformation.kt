/*
 * Draws a stroked rectangle in borderColor over a same-sized copy of the picture, inset so that
 * the whole stroke lies inside the bitmap. The requested output size is not used. The cache key,
 * equals and hashCode use the pixel width and the colour.
 */
package lover.heart.date.sweet.sweetdate.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Draws a border of borderWidth dp in borderColor along the edges of the image.
 */
class BorderTransformation(context: Context, borderWidth: Int, private val borderColor: Int) :
    BitmapTransformation() {

    /**
     * Converted from dp to pixels once: 2 dp at density 3 gives 6 px. Two instances with equal dp
     * on screens of different density therefore compare unequal.
     */
    private val borderPx = borderWidth * context.resources.displayMetrics.density

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val config = toTransform.config ?: Bitmap.Config.ARGB_8888
        val result = pool.get(toTransform.width, toTransform.height, config)
        val canvas = Canvas(result)
        canvas.drawBitmap(toTransform, 0f, 0f, null)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = borderColor
            strokeWidth = borderPx
        }
        // A stroke is centred on its path, so insetting by half its width keeps it inside the
        // bitmap. At 6 px the rect starts at 3 and the stroke covers pixels 0 to 6.
        val half = borderPx / 2
        canvas.drawRect(half, half, result.width - half, result.height - half, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray(Key.CHARSET))
        // Eight bytes: four for the float width, then four for the colour.
        messageDigest.update(ByteBuffer.allocate(8).putFloat(borderPx).putInt(borderColor).array())
    }

    override fun equals(other: Any?): Boolean =
        other is BorderTransformation && other.borderPx == borderPx && other.borderColor == borderColor

    override fun hashCode(): Int = ID.hashCode() * 31 + borderPx.hashCode() * 17 + borderColor

    companion object {
        private const val ID = "lover.heart.date.sweet.sweetdate.view.BorderTransformation"
    }
}
