/*
 * Holds the title text view of a section heading row, found once when the holder is made.
 */
package lover.heart.date.sweet.sweetdate.coin

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.videochat.dateu.R

class SelectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val titleView: AppCompatTextView = view.findViewById<View>(R.id.title) as AppCompatTextView
}
