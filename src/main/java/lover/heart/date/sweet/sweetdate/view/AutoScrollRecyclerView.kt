/*
 * A RecyclerView that scrolls itself horizontally on a timer and ignores touch input;
 * startAutoScroll and stopAutoScroll own its single timer subscription.
 */
package lover.heart.date.sweet.sweetdate.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * @description: 自动循环滚动的列表
 */
class AutoScrollRecyclerView : RecyclerView {

    private var scrollDisposable: Disposable? = null
    var step: Int = 1
    var horizontal: Int = 1

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * 开始自动滚动
     */
    fun startAutoScroll() {
        // Any earlier timer is disposed first, so repeated starts never stack two scrolls.
        scrollDisposable?.apply {
            if (!this.isDisposed) {
                this.dispose()
            }
        }
        // The first tick comes after 500 ms and then every 13 ms, on the main thread. step and
        // horizontal are read on each tick, so with both at 1 the list moves about 77 px per
        // second, and horizontal -1 scrolls the other way.
        scrollDisposable = Observable.interval(500, 13, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { this@AutoScrollRecyclerView.scrollBy(step * horizontal, 0) }
    }

    /**
     * 停止自动滚动
     */
    fun stopAutoScroll() {
        scrollDisposable?.apply {
            if (!this.isDisposed) {
                this.dispose()
                scrollDisposable = null
            }
        }
    }


    /*屏蔽触屏事件*/
    override fun onTouchEvent(e: MotionEvent): Boolean {
        return true
    }

}
