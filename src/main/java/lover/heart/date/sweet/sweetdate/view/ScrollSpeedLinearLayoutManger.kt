/*
 * Lays items out vertically and hands each smoothScrollToPosition call a new LinearSmoothScroller
 * whose per-pixel speed comes from millisPerInch. setScrollSpeedEnabled changes that speed, so it
 * shapes the smooth scrolls that come after it. initialize restores the vertical layout and the
 * normal speed.
 */
package lover.heart.date.sweet.sweetdate.view

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical LinearLayoutManager whose smooth scroll runs slower while the scroll speed is
 * enabled (a spinning reel) and at the usual speed otherwise.
 */
class ScrollSpeedLinearLayoutManger(context: Context?) : LinearLayoutManager(context) {

    /**
     * Starts at the normal speed, so scrolling works at the usual pace even before initialize is
     * called.
     */
    private var millisPerInch = normalMillisPerInch

    fun initialize() {
        orientation = VERTICAL
        setScrollSpeedEnabled(false)
    }

    fun setScrollSpeedEnabled(enabled: Boolean) {
        millisPerInch = if (enabled) spinMillisPerInch else normalMillisPerInch
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // Milliseconds per pixel. At densityDpi 400, the normal 25 gives 0.0625 ms per
                // pixel, and the spin value of 100 gives 0.25 ms, which is four times slower.
                return millisPerInch / displayMetrics.densityDpi
            }
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    companion object {
        private const val normalMillisPerInch = 25f
        private const val spinMillisPerInch = 100f
    }
}
