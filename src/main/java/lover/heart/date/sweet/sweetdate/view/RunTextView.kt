package lover.heart.date.sweet.sweetdate.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view showing a number: animateTo counts from the number shown to the target over the
 * given time and tells the listener set last.
 */
class RunTextView : AppCompatTextView {
    private var animateListener: Animator.AnimatorListener? = null
    private var animator: ValueAnimator? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun setAnimateListener(listener: Animator.AnimatorListener) {
        animateListener = listener
    }

    fun animateTo(target: Int, durationMs: Long) {
        // A running count is dropped silently, so its listener does not fire for it.
        animator?.removeAllListeners()
        animator?.cancel()
        animator = ValueAnimator.ofInt(text.toString().toIntOrNull() ?: 0, target).apply {
            duration = durationMs
            addUpdateListener { text = it.animatedValue.toString() }
            animateListener?.let { addListener(it) }
            start()
        }
    }
}
