/*
 * A ViewPager whose swipe paging is off by default. While noScroll is true, it reports touch
 * events as unhandled and never intercepts them, so pages change only through setCurrentItem.
 */
package lover.heart.date.sweet.sweetdate.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoScrollViewPager : ViewPager {
    override fun scrollTo(x: Int, y: Int) {
        super.scrollTo(x, y)
    }
    fun setNoScroll(noScroll: Boolean) {
        this.noScroll = noScroll
    }
    override   fun setCurrentItem(item: Int) {
        super.setCurrentItem(item)
    }
    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        super.setCurrentItem(item, smoothScroll)
    }

    /**
     * Starts as true, so swiping stays disabled until setNoScroll(false) is called.
     */
    private var noScroll = true
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    }

    constructor(context: Context) : super(context) {


    }
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (noScroll) false else super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (noScroll) false else super.onInterceptTouchEvent(ev)
    }


}
