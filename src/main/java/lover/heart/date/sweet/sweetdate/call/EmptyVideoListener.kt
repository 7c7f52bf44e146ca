package lover.heart.date.sweet.sweetdate.call

import com.shuyu.gsyvideoplayer.f.d_2

/**
 * One stateless no-op instance shared by every user.
 */
internal object EmptyVideoListener : d_2 {
    override fun a(x: Int, y: Int, width: Int, height: Int) {
        //do nothing
    }

}
