/*
 * Holds the single text view of a timestamp row, which must exist in the inflated layout.
 */
package lover.heart.date.sweet.sweetdate.view.chat

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.videochat.dateu.R

class TimelineViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val timeline = view.findViewById<AppCompatTextView>(R.id.timeline)!!
}
