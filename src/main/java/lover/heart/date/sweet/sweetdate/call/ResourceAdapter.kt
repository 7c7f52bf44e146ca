/*
 * Endless RecyclerView adapter that loads a girl's resource covers into ImageViewHolders with
 * Glide. It reports Integer.MAX_VALUE items and maps each position into the list by modulo, so
 * scrolling repeats the covers.
 */
package lover.heart.date.sweet.sweetdate.call

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.utils.GlideUtil

class ResourceAdapter(private val resources: List<Girl.ResourceListBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_author_scroll_girl, parent, false)
        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ImageViewHolder
        // With 3 resources, position 7 shows resources[1]. An empty list makes the modulo throw
        // ArithmeticException.
        val resource = resources[position % resources.size]
        // A null cover clears a recycled view, so it does not show its previous image.
        if (resource.cover == null) {
            GlideUtil.getRequests(holder.imageView).clear(holder.imageView)
        } else {
            try {
                GlideUtil.getRequests(holder.imageView).load(resource.cover).into(holder.imageView)
            } catch (e: Exception) {
                // image load failures are ignored
            }
        }
    }

    override fun getItemCount(): Int {
        return Integer.MAX_VALUE
    }

}
