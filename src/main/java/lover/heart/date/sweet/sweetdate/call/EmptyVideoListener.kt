/*
 * Stateless no-op GSYVideoProgressListener whose onProgress discards every progress update it
 * receives.
 */
package lover.heart.date.sweet.sweetdate.call

import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener

internal object EmptyVideoListener : GSYVideoProgressListener {
    override fun onProgress(x: Int, y: Int, width: Int, height: Int) {
        //do nothing
    }

}
