package lover.heart.date.sweet.sweetdate.utils

import android.app.Activity
import android.content.Context
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * Thin wrappers over Glide.get and Glide.with. getGlide(Context) gives the Glide singleton (memory
 * trimming); the View and Activity forms give a request manager bound to that view or activity.
 * Views come from findViewById, typed nullable; they must exist.
 */
object GlideUtil {
    fun getGlide(context: Context): Glide = Glide.get(context)

    fun getGlide(activity: Activity): RequestManager = Glide.with(activity)

    fun getGlide(view: View?): RequestManager = Glide.with(view!!)

    fun getRequests(context: Context): RequestManager = Glide.with(context)

    fun getContextRequests(context: Context): RequestManager = Glide.with(context)

    fun getRequests(view: View?): RequestManager = Glide.with(view!!)

    fun getViewRequests(view: View?): RequestManager = Glide.with(view!!)
}
