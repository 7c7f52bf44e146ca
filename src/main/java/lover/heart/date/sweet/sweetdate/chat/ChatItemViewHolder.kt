/*
 * Holds the views of one chat list row, looked up once when the holder is created so that binding
 * code can reuse them. Each cast fails when the holder is built if the layout lacks the id or has
 * a view of another type there.
 */
package lover.heart.date.sweet.sweetdate.chat

import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.videochat.dateu.R

class ChatItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val iconView = itemView.findViewById<View>(R.id.icon) as ImageView
    val statusView = itemView.findViewById<View>(R.id.status) as ImageView
    val nameView = itemView.findViewById<View>(R.id.name) as AppCompatTextView
    val msgView = itemView.findViewById<View>(R.id.msg) as AppCompatTextView
    val timeView = itemView.findViewById<View>(R.id.time) as AppCompatTextView
}
