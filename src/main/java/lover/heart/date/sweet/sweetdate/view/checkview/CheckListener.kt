package lover.heart.date.sweet.sweetdate.view.checkview

import android.view.View

/**
 * Told when a CheckImageView is tapped and becomes checked.
 */
interface CheckListener {
    fun onCheckChanged(checkedView: View?)
}
