/*
 * Shows one short toast with the given text against App.instance when run.
 */
package lover.heart.date.sweet.sweetdate.utils

import android.widget.Toast
import lover.heart.date.sweet.sweetdate.App

internal class ToastRunnable(private val msg: String) : Runnable {
    override fun run() {
        Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show()
    }

}
