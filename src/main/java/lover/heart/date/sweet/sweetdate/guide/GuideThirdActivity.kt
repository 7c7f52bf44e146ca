/*
 * Sets up one onboarding step that offers four body-type choices, each a CheckImageView with its
 * own picture and label. The four views go into the inherited checkViews list through
 * addCheckImageViews. The inherited code can turn on the continue button through
 * enableContinueButton. Tapping continue opens GuideFourthActivity and then reports a click event
 * for this page. All view lookups go through findCachedView, which keeps a lazily created map from
 * view id to view.
 */
package lover.heart.date.sweet.sweetdate.guide

import android.content.Intent
import android.os.Bundle
import android.view.View
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.utils.log.PropertyKeys
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import lover.heart.date.sweet.sweetdate.view.checkview.CheckImageView
import org.json.JSONObject

class GuideThirdActivity : GuideAbstractActivity() {
    override fun getLayoutResId(): Int =
        com.videochat.dateu.R.layout.activity_guide_third

    override fun getPageName(): String =
        "Boot_page_4"

    override fun addCheckImageViews() {
        // checkViews must already be non-null when this runs, or the !! throws a
        // NullPointerException.
        checkViews!!.add(findCachedView(R.id.checkImageView1) as CheckImageView)
        checkViews!!.add(findCachedView(R.id.checkImageView2) as CheckImageView)
        checkViews!!.add(findCachedView(R.id.checkImageView3) as CheckImageView)
        checkViews!!.add(findCachedView(R.id.checkImageView4) as CheckImageView)
    }

    override fun enableContinueButton() {
        val tvContinue = findCachedView(R.id.tv_continue)
        // If the layout has no tv_continue view, the lookup returns null and nothing is enabled.
        tvContinue?.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (findCachedView(R.id.checkImageView1) as CheckImageView).setImage(com.videochat.dateu.R.drawable.guide_3_1)
        (findCachedView(R.id.checkImageView2) as CheckImageView).setImage(com.videochat.dateu.R.drawable.guide_3_2)
        (findCachedView(R.id.checkImageView3) as CheckImageView).setImage(com.videochat.dateu.R.drawable.guide_3_3)
        (findCachedView(R.id.checkImageView4) as CheckImageView).setImage(com.videochat.dateu.R.drawable.guide_3_4)
        (findCachedView(R.id.checkImageView1) as CheckImageView).setTvText("Slim")
        (findCachedView(R.id.checkImageView2) as CheckImageView).setTvText("Average")
        (findCachedView(R.id.checkImageView3) as CheckImageView).setTvText("Fit")
        (findCachedView(R.id.checkImageView4) as CheckImageView).setTvText("Plumpish")
        findCachedView(R.id.tv_continue)?.setOnClickListener {
            // Navigation starts before the event is built, so an exception while building or
            // reporting the JSON is only printed and does not stop the move to the next page.
            startActivity(Intent(this@GuideThirdActivity, GuideFourthActivity::class.java))
            val jsonObject = JSONObject()
            try {
                jsonObject.put(PropertyKeys.clickElementKey, "BUTTON")
                jsonObject.put(PropertyKeys.clickNameKey, "lets_start")
                jsonObject.put(PropertyKeys.clickActionKey, "REDIRECT")
                // page_url carries the value of getPageName(), which is "Boot_page_4".
                jsonObject.put("page_url", getPageName())
                UiLogReporter.instance.trackClick(jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } }

    private var viewCache: HashMap<Int, View?>? = null

    // Looks up a view by id once and keeps it for later calls.
    fun findCachedView(resId: Int): View? {
        // The map is created on the first lookup, not at construction.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view: View? = viewCache?.get(resId)
        if (view == null) {
            view = findViewById(resId)
            // A null result is stored too, but the null check above treats it as a miss, so an id
            // that was not found is looked up again on each call.
            viewCache?.put(resId, view)
        }
        return view
    }

}
