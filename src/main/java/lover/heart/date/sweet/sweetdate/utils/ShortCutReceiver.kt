/*
 * A broadcast receiver whose onReceive ignores the intent it gets.
 */
package lover.heart.date.sweet.sweetdate.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ShortCutReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "ShortCutReceiver"

    }

    override fun onReceive(context: Context, intent: Intent) {
    }
}
