/*
 * First choice page of the guide, offering three age ranges. The base onCreate sets the layout and
 * registers the three options, then this onCreate sets each option's image and label. Picking an
 * option calls enableContinueButton, and continue opens GuideSecondActivity and reports the click
 * under this page's name.
 */
package lover.heart.date.sweet.sweetdate.guide

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.utils.log.PropertyKeys
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import lover.heart.date.sweet.sweetdate.view.checkview.CheckImageView

import org.json.JSONObject

class GuideFirstActivity : GuideAbstractActivity() {

    override fun getPageName(): String {
        // Sent as page_url in click reports and used as the page-view name by the base onResume.
        return "Boot_page_2"
    }

    override fun addCheckImageViews() {
        val list = checkViews!!
        // The order added here is the order onCheckChanged walks, and !! makes a missing id fail
        // during onCreate.
        list.add(findViewById<CheckImageView>(R.id.checkImageView1)!!)
        list.add(findViewById<CheckImageView>(R.id.checkImageView2)!!)
        list.add(findViewById<CheckImageView>(R.id.checkImageView3)!!)
    }

    override fun getLayoutResId(): Int {
        return com.videochat.dateu.R.layout.activity_guide_first
    }

    override fun enableContinueButton() {
        val continueBtn = findViewById<Button>(R.id.tv_continue)
        // The ?. call does nothing when the layout has no tv_continue.
        continueBtn?.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come first: it sets the content view, without which the findViewById calls below
        // return null and !! throws.
        super.onCreate(savedInstanceState)
        findViewById<CheckImageView>(R.id.checkImageView1)!!.setImage(com.videochat.dateu.R.drawable.guide_1_1)
        findViewById<CheckImageView>(R.id.checkImageView2)!!.setImage(com.videochat.dateu.R.drawable.guide_1_2)
        findViewById<CheckImageView>(R.id.checkImageView3)!!.setImage(com.videochat.dateu.R.drawable.guide_1_3)

        findViewById<CheckImageView>(R.id.checkImageView1)!!.setTvText("18-30")
        findViewById<CheckImageView>(R.id.checkImageView2)!!.setTvText("30+")
        findViewById<CheckImageView>(R.id.checkImageView3)!!.setTvText("No age limit")

        val button = findViewById<Button>(R.id.tv_continue)
        button?.setOnClickListener {
            // Navigation starts before the report is built, so a reporting failure does not block
            // moving to the next page.
            val intent = Intent(this, GuideSecondActivity::class.java)
            startActivity(intent)
            val json = JSONObject()
            try {
                json.put(PropertyKeys.clickElementKey, "BUTTON")
                json.put(PropertyKeys.clickNameKey, "lets_start")
                json.put(PropertyKeys.clickActionKey, "REDIRECT")
                json.put("page_url", getPageName())
                val reporter = UiLogReporter.instance
                reporter.trackClick(json)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

}
