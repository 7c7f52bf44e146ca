/*
 * Feeds a RecyclerView an endless strip of images: getItemCount reports Int.MAX_VALUE, and each
 * position maps onto the girls list by modulo. Entries of -1 show the image at imageUrl, and the
 * other entries are drawable resource ids, read shifted by a random offset that setImageUrl picks.
 */
package lover.heart.date.sweet.sweetdate.view

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.videochat.dateu.R

import java.util.ArrayList

import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.utils.GlideUtil

class SpinGirlAdapter(private val girls: ArrayList<Int>) :
    RecyclerView.Adapter<SpinGirlAdapter.GirlViewHolder>() {

    private var imageUrl = ""
    private var offset = 0
    private var itemCount = girls.size
    override fun onBindViewHolder(
        holder: GirlViewHolder,
        position: Int
    ) {
        // Example with 5 girls and itemCount 20: positions 0 to 14 return early and keep whatever
        // image the recycled holder had, and images load from position 15 on.
        if (position < itemCount - girls.size) {
            return
        }
        val objectIndex = position % girls.size
        if (girls[objectIndex] == -1) {
            GlideUtil.getRequests(holder.imageView)
                .load(Uri.parse(imageUrl))
                .into(holder.imageView)
        } else {
            // Example with 5 girls and offset 7: position 12 gives objectIndex 2 and index (2+7)%5
            // = 4; if girls[4] is -1, the index steps back 3 to 1.
            var index = (objectIndex + offset) % girls.size
            if (girls[index] == -1) {
                index -= 3
            }
            val drawId = girls[index]
            GlideUtil.getRequests(holder.imageView)
                .load(drawId)
                .into(holder.imageView)
        }
    }

    /**
     * Sets the limit that onBindViewHolder checks, not the count reported to the RecyclerView.
     */
    fun setItemCount(count: Int) {
        itemCount = count
    }

    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): GirlViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_spin_girl, parent, false)
        return GirlViewHolder(view)
    }

    fun setImageUrl(url: String?) {
        if (url != null) {
            imageUrl = url
            GlideUtil.getRequests(App.instance)
                .load(Uri.parse(imageUrl))
            // The new offset is 0 to 9, and it changes which drawable each position shows on the
            // next bind.
            offset = (Math.random() * 10).toInt()
        }
    }

    inner class GirlViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView

        init {
            imageView = itemView.findViewById<View>(R.id.thumb) as ImageView
        }
    }
}
