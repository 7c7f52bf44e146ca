/*
 * Holds one item_video row's thumbnail, mask and action icon views, found once per holder. A
 * missing id throws at construction.
 */
package lover.heart.date.sweet.sweetdate.view.chat

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.videochat.dateu.R

class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val thumbView = view.findViewById<ImageView>(R.id.thumb)!!
    val maskView = view.findViewById<View>(R.id.mask)!!
    val actionIcon = view.findViewById<ImageView>(R.id.action)!!
}
