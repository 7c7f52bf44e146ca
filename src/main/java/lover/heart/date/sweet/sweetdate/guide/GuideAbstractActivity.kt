/*
 * Base for guide pages that show a single-choice group of CheckImageView options. onCreate sets
 * the layout, lets the subclass fill checkViews, then registers this activity as each option's
 * listener, so addCheckImageViews can only find views in the layout already set. Picking an option
 * enables continue, unchecks the others and reports a click; onResume reports a page view.
 */
package lover.heart.date.sweet.sweetdate.guide

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import lover.heart.date.sweet.sweetdate.utils.log.PropertyKeys
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import lover.heart.date.sweet.sweetdate.view.checkview.CheckImageView
import lover.heart.date.sweet.sweetdate.view.checkview.CheckListener

import org.json.JSONObject

abstract class GuideAbstractActivity : AppCompatActivity(), CheckListener {

    /**
     * Only CheckImageView instances may go here, because setupCheckListeners and onCheckChanged
     * cast every element.
     */
    var checkViews: ArrayList<View>? = ArrayList()

    abstract fun enableContinueButton()
    abstract fun addCheckImageViews()
    abstract fun getPageName(): String
    abstract fun getLayoutResId(): Int

    private fun reportPageShow(pageName: String) {
        val logger = UiLogReporter.instance
        logger.trackPageShow(pageName)
    }

    fun setupCheckListeners() {
        for (checkView in checkViews!!) {
            (checkView as CheckImageView).setOnCheckChangedCallback(this)
        }
    }

    /**
     * Example: with three options and the second picked, options one and three get uncheck and
     * only the second sends a click report with its text and the page name.
     */
    override fun onCheckChanged(checkedView: View?) {
        val views = checkViews!!
        // Runs on every change, so the continue button stays enabled after the first pick.
        enableContinueButton()
        for (checkView in views) {
            if (checkView != checkedView) {
                (checkView as CheckImageView).uncheck()
            } else {
                val json = JSONObject()
                try {
                    json.put(PropertyKeys.clickElementKey, "BUTTON")
                    if(checkView is CheckImageView)
                        json.put(PropertyKeys.clickNameKey, (checkView).tvtextStr)
                    json.put(PropertyKeys.clickActionKey, "SELECTED")
                    json.put("page_url", getPageName())
                    val reporter = UiLogReporter.instance
                    reporter.trackClick(json)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        addCheckImageViews()
        setupCheckListeners()
    }

    override fun onResume() {
        // The page view is reported before super.onResume, and onGuidePageResumed receives this
        // activity afterwards.
        reportPageShow(getPageName())
        super.onResume()
        onGuidePageResumed(this)

    }
}
