/*
 * Clips a FrameLayout and its children to a rounded rectangle by giving it an outline provider
 * that reads cornerRadius, with clipToOutline turned on.
 */
package lover.heart.date.sweet.sweetdate.view

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout

/**
 * A FrameLayout whose children are clipped to rounded corners (the spin player slots).
 */
class CornerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Defaults to 8 dp (16 px at density 2). Setting it invalidates the outline so the provider
     * runs again with the new radius.
     */
    var cornerRadius: Float = 8 * context.resources.displayMetrics.density
        set(value) {
            field = value
            invalidateOutline()
        }

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
            }
        }
        clipToOutline = true
    }
}
