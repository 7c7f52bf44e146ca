package lover.heart.date.sweet.sweetdate.utils

import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Thin wrappers over Glide.get and Glide.with. getGlide gives the Glide singleton (memory
 * trimming); getRequests gives a request manager bound to that context or view. Views come from
 * findViewById, typed nullable; they must exist.
 */
object GlideUtil {
    fun getGlide(context: Context): Glide = Glide.get(context)

    fun getRequests(context: Context): RequestManager = Glide.with(context)

    fun getRequests(view: View?): RequestManager = Glide.with(view!!)
}
