package lover.heart.date.sweet.sweetdate.call

import android.view.View
import com.zyyoona7.popup.b_2

/**
 * A null popup is accepted at construction but throws at click time.
 */
internal class PopupCloseClickListener(private val popup: b_2?) : View.OnClickListener {

    override fun onClick(v: View) {
        popup!!.b()

    }

}

internal class PopupCloseClickListenerOfCallActivity(private val popup: b_2?) : View.OnClickListener {

    override fun onClick(v: View) {
        popup!!.b()

    }

}
