/*
 * Click handler that opens the author detail screen for the given call item's girlInfo, through
 * PlayFragment.
 */
package lover.heart.date.sweet.sweetdate.play

import android.view.View
import lover.heart.date.sweet.sweetdate.model.VideoCallListItem

internal class ClickAuthorListener(private val item: VideoCallListItem, private val fragment: PlayFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.openAuthorDetail(item.girlInfo)
    }
}
