/*
 * Holds the icon, text, image and play views of a message row; a layout without any of these ids
 * throws when the holder is built.
 */
package lover.heart.date.sweet.sweetdate.view.chat

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.videochat.dateu.R

class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val icon = view.findViewById<ImageView>(R.id.icon)!!
    val msgText = view.findViewById<AppCompatTextView>(R.id.msg)!!
    val image = view.findViewById<ImageView>(R.id.img)!!
    val playIcon = view.findViewById<ImageView>(R.id.play)!!
}
