package lover.heart.date.sweet.sweetdate.view.checkview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes

/**
 * One option of a single-choice question: a picture above a label. A tap checks it, which draws a
 * coloured frame and bold label, and tells the listener; the listener unchecks the other options.
 * The picture and label views are built here, so a layout only places the view itself.
 */
class CheckImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val imageView = ImageView(context)
    private val textView = TextView(context)
    private val frame = GradientDrawable()
    private var listener: CheckListener? = null

    var isChecked = false
        private set

    /** The label text, as reported when the option is chosen. */
    val tvtextStr: String
        get() = textView.text.toString()

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val pad = (8 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        imageView.adjustViewBounds = true
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        textView.gravity = Gravity.CENTER
        textView.setTextColor(Color.DKGRAY)
        textView.setPadding(0, pad / 2, 0, 0)
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        frame.cornerRadius = pad.toFloat()
        background = frame
        isClickable = true
        setOnClickListener { check() }
        showState()
    }

    fun setImage(@DrawableRes resId: Int) {
        imageView.setImageResource(resId)
    }

    fun setTvText(text: String) {
        textView.text = text
    }

    fun setOnCheckChangedCallback(listener: CheckListener) {
        this.listener = listener
    }

    fun check() {
        isChecked = true
        showState()
        listener?.onCheckChanged(this)
    }

    fun uncheck() {
        isChecked = false
        showState()
    }

    private fun showState() {
        val stroke = (3 * resources.displayMetrics.density).toInt()
        frame.setStroke(stroke, if (isChecked) CHECKED_COLOR else Color.TRANSPARENT)
        frame.setColor(if (isChecked) CHECKED_FILL else Color.TRANSPARENT)
        textView.setTypeface(null, if (isChecked) android.graphics.Typeface.BOLD else android.graphics.Typeface.NORMAL)
        textView.setTextColor(if (isChecked) Color.BLACK else Color.DKGRAY)
        isSelected = isChecked
    }

    companion object {
        private val CHECKED_COLOR = Color.rgb(233, 30, 99)
        private val CHECKED_FILL = Color.argb(40, 233, 30, 99)
    }
}
