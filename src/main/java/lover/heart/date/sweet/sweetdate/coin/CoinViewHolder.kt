/*
 * Holds the icon, name and button text views of one coin offer row. They are looked up once per
 * row, so binding need not search the layout again.
 */
package lover.heart.date.sweet.sweetdate.coin

import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.videochat.dateu.R

class CoinViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val iconView: ImageView = view.findViewById<View>(R.id.icon) as ImageView
    val nameView : AppCompatTextView = view.findViewById<View>(R.id.name) as AppCompatTextView
    val buyView : AppCompatTextView = view.findViewById<View>(R.id.buy) as AppCompatTextView
}
