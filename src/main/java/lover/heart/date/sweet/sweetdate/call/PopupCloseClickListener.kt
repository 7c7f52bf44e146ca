/*
 * Dismisses the given popup on click; a null popup makes the click throw.
 */
package lover.heart.date.sweet.sweetdate.call

import android.view.View
import com.zyyoona7.popup.EasyPopup

internal class PopupCloseClickListener(private val popup: EasyPopup?) : View.OnClickListener {

    override fun onClick(v: View) {
        popup!!.dismiss()

    }

}
