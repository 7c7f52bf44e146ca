/*
 * Second choice page of the guide, asking what kind of relationship is sought. Layout and the
 * three options are registered by the base onCreate; this onCreate adds images and labels and
 * wires continue, which opens GuideThirdActivity and reports the click. Continue is enabled by
 * enableContinueButton once any option is picked.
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

class GuideSecondActivity : GuideAbstractActivity() {
    override fun addCheckImageViews() {
        val list = checkViews!!
        // Order matches the labels set in onCreate: option 1 Hookup, 2 short-term, 3 long-term.
        list.add(findViewById<CheckImageView>(R.id.checkImageView1)!!)
        list.add(findViewById<CheckImageView>(R.id.checkImageView2)!!)
        list.add(findViewById<CheckImageView>(R.id.checkImageView3)!!)
    }

    override fun getLayoutResId(): Int {
        return com.videochat.dateu.R.layout.activity_guide_second
    }

    override fun enableContinueButton() {
        val continueBtn = findViewById<Button>(R.id.tv_continue)
        continueBtn?.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Sets the layout and registers the options first, so the !! lookups below find their
        // views.
        super.onCreate(savedInstanceState)
        findViewById<CheckImageView>(R.id.checkImageView1)!!.setImage(com.videochat.dateu.R.drawable.guide_2_1)
        findViewById<CheckImageView>(R.id.checkImageView2)!!.setImage(com.videochat.dateu.R.drawable.guide_2_2)
        findViewById<CheckImageView>(R.id.checkImageView3)!!.setImage(com.videochat.dateu.R.drawable.guide_2_3)

        findViewById<CheckImageView>(R.id.checkImageView1)!!.setTvText("Hookup")
        findViewById<CheckImageView>(R.id.checkImageView2)!!.setTvText("Short-term relationship")
        findViewById<CheckImageView>(R.id.checkImageView3)!!.setTvText("Long-term ralationship")

        val button = findViewById<Button>(R.id.tv_continue)
        button?.setOnClickListener {
            val intent = Intent(this, GuideThirdActivity::class.java)
            // Started before the report, so a failed report still moves on to the next page.
            startActivity(intent)
            val json = JSONObject()
            try {
                json.put(PropertyKeys.clickElementKey, "BUTTON")
                // Same click name as on the other guide pages; page_url is what tells them apart.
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

    override fun getPageName(): String {
        // Reported by the base onResume as the page view and sent as page_url on clicks.
        return "Boot_page_3"
    }
}
