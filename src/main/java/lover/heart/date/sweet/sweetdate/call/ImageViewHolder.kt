/*
 * RecyclerView holder whose root view must itself be an ImageView, or the cast throws.
 */
package lover.heart.date.sweet.sweetdate.call

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val imageView: ImageView = view as ImageView
}
