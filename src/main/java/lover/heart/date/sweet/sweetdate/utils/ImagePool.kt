/*
 * Keeps a process-wide shuffled selection of thirty bundled drawables and a cache of image URLs
 * keyed by integer. getInstance creates the single instance lazily. Its init block fills three
 * groups of drawable ids at construction, and getOrCacheUrl pins the first non-empty URL seen for
 * each key.
 */
package lover.heart.date.sweet.sweetdate.utils

import android.util.ArrayMap
import com.videochat.dateu.R
import java.util.Collections

class ImagePool {

    companion object {
        @Volatile
        private var instance: ImagePool? = null

        /**
         * Double-checked locking: the volatile field lets later calls skip the lock, and the
         * second check inside the lock stops two threads from each building an instance.
         */
        fun getInstance(): ImagePool {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        ImagePool.setInstance(ImagePool())
                    }
                }
            }
            return instance!!
        }

        /**
         * Passing null clears the instance, so the next getInstance builds a new one with a fresh
         * shuffle.
         */
        fun setInstance(m: ImagePool?) {
            instance = m
        }
    }

    private val urlCache = ArrayMap<String, String>()
    private var pictures = mutableListOf<Int>()

    private val firstGroup = ArrayList<Int>()
    private val secondGroup = ArrayList<Int>()
    private val thirdGroup = ArrayList<Int>()

    init {
        pictures = mutableListOf(
            R.drawable.hunt1,
            R.drawable.hunt2,
            R.drawable.hunt3,
            R.drawable.hunt4,
            R.drawable.hunt5,
            R.drawable.hunt6,
            R.drawable.hunt7,
            R.drawable.hunt8,
            R.drawable.hunt9,
            R.drawable.hunt10,
            R.drawable.hunt11,
            R.drawable.hunt12,
            R.drawable.hunt13,
            R.drawable.hunt14,
            R.drawable.hunt15,
            R.drawable.hunt16,
            R.drawable.hunt17,
            R.drawable.hunt18,
            R.drawable.hunt19,
            R.drawable.hunt20,
            R.drawable.hunt21,
            R.drawable.hunt22,
            R.drawable.hunt23,
            R.drawable.hunt24,
            R.drawable.hunt25,
            R.drawable.hunt26,
            R.drawable.hunt27,
            R.drawable.hunt28,
            R.drawable.hunt29,
            R.drawable.hunt30
        )

        // Because the ids are shuffled first, each group gets five random ids; the slices cover
        // indices 0–4, 10–14 and 20–24, so no id appears in two groups.
        Collections.shuffle(pictures)
        firstGroup.addAll(pictures.subList(0, 5))
        secondGroup.addAll(pictures.subList(10, 15))
        thirdGroup.addAll(pictures.subList(20, 25))
    }

    /**
     * The first non-empty URL stored for a key is kept: getOrCacheUrl(3, "a") returns "a", and a
     * later getOrCacheUrl(3, "b") still returns "a". An empty stored value counts as absent and is
     * overwritten.
     */
    fun getOrCacheUrl(i: Int, url: String): String {
        val s = urlCache[i.toString()]
        if (!s.isNullOrEmpty()) {
            return s
        }

        urlCache[i.toString()] = url
        return url
    }

}
