/*
 * Feeds an endless row of face images for one of three lines. The line index picks a block of ten
 * drawables by name, and positions wrap every ten. Drawable ids are looked up by name once per
 * slot and cached. The first bind waits for the icon to be laid out and stores its measured size
 * in the shared width and height fields. Every later bind then loads bitmaps at that size through
 * BitmapLoader.
 */
package lover.heart.date.sweet.sweetdate.hunt

import android.content.Context
import android.graphics.Bitmap
import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.utils.BitmapLoader

class MatchAdapter(context: Context?, private val lineIndex: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val idCache = ArrayMap<String, Int>()

    @DrawableRes
    private fun getDrawableId(position: Int) = when (lineIndex) {
        1 -> {
            App.instance.resources.getIdentifier("hunt${position + 1}", "drawable", App.instance.packageName)
        }
        2 -> {
            App.instance.resources.getIdentifier("hunt${position + 11}", "drawable", App.instance.packageName)
        }
        3 -> {
            App.instance.resources.getIdentifier("hunt${position + 21}", "drawable", App.instance.packageName)
        }
        else -> {
            App.instance.resources.getIdentifier("hunt${position}1", "drawable", App.instance.packageName)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = LayoutInflater
        .from(parent.context).inflate(R.layout.item_head, parent, false).let {
            MatchAdapterViewHolder(it)
        }

    /**
     * position % 10 folds the endless position onto ten slots; for example, position 23 shows slot
     * 3. The cache key is the slot number as a string.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (position % 10).let { index ->
            (holder as MatchAdapterViewHolder).let { hold ->
                // drawable ids are resolved once per index and cached
                (idCache[index.toString()] ?: getDrawableId(index).also { idCache[index.toString()] = it }).let { id ->
                    if (width == -1) {
                        // Size is unknown until the icon is measured, so the load is posted to run
                        // after layout, and width and height are recorded there.
                        hold.icon.post {
                            width = hold.icon.measuredWidth
                            height = hold.icon.measuredHeight
                            BitmapLoader.getInstance().loadResource(id, width, height, object : BitmapLoader.Callback {
                                override fun onLoaded(bitmap: Bitmap?) {
                                    hold.icon.setImageBitmap(bitmap)
                                }
                            })
                        }
                    } else {
                        BitmapLoader.getInstance().loadResource(id, width, height, object : BitmapLoader.Callback {
                            override fun onLoaded(bitmap: Bitmap?) {
                                hold.icon.setImageBitmap(bitmap)
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * Int.MAX_VALUE items let the row scroll practically without end; binding folds positions back
     * to ten slots.
     */
    override fun getItemCount(): Int = Int.MAX_VALUE

    /**
     * -1 means not yet measured; once set from the first bound icon, this size is used for every
     * later load.
     */
    var width: Int = -1
    var height: Int = -1

    class MatchAdapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * !! throws at creation if item_head has no icon view.
         */
        val icon: ImageView = itemView.findViewById(R.id.icon)!!
    }
}
