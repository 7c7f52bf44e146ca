/*
 * A view that draws a bar whose width follows fraction. start runs an animator from 0 to 1 that
 * redraws on each step and calls the listener when it ends, and stop cancels it and clears the
 * bar. Only one animator is held at a time.
 */
package lover.heart.date.sweet.sweetdate.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.videochat.dateu.R

/**
 * A countdown bar: a line grows from the middle to both ends over the given time, then the
 * listener is told. stop() halts it without telling.
 */
class BothLineProgress : View {
    private val paint = Paint().apply { color = ContextCompat.getColor(context, R.color.colorPrimary) }
    private var fraction = 0f
    private var animator: ValueAnimator? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun start(durationMs: Long, listener: ProgressListener) {
        stop()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMs
            addUpdateListener {
                fraction = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Cancelling an animator also ends it, so this check lets only the current,
                    // uncancelled run call the listener. stop clears animator before cancelling
                    // for this reason.
                    if (animator === animation) {
                        animator = null
                        listener.onFinished()
                    }
                }
            })
            start()
        }
    }

    fun stop() {
        val running = animator
        animator = null
        running?.cancel()
        fraction = 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The bar is centred: with width 200 and fraction 0.5, half is 50 and the rect spans 50 to
        // 150.
        val half = width / 2f * fraction
        canvas.drawRect(width / 2f - half, 0f, width / 2f + half, height.toFloat(), paint)
    }

    interface ProgressListener {
        fun onFinished()
    }
}
