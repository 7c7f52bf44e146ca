/*
 * Entry page of the guide with two paths. start_guide opens GuideFirstActivity without a report,
 * while find_women skips the questions, opens HomeActivity and reports the click as Boot_page_1.
 * onResume reports the page view and passes this activity to onGuidePageResumed. It does not
 * extend GuideAbstractActivity, so its page name is written inline.
 */
package lover.heart.date.sweet.sweetdate.guide

import android.content.Intent
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.utils.log.PropertyKeys
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter

import org.json.JSONObject

class GuideStartActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.videochat.dateu.R.layout.activity_guide_start)
        // The ?. call leaves the guide path unwired if start_guide is missing, while find_women
        // below uses !! and throws instead.
        findViewById<TextView>(R.id.start_guide)?.setOnClickListener {
            startActivity(
                Intent(this@GuideStartActivity, GuideFirstActivity::class.java)
            )
        }
        // Unlike the fourth page's exit, no task flags are added to this intent.
        findViewById<TextView>(R.id.find_women)!!.setOnClickListener {
            startActivity(
                Intent(this@GuideStartActivity, HomeActivity::class.java)
            )
            val json = JSONObject()
            try {
                json.put(PropertyKeys.clickElementKey, "BUTTON")
                json.put(PropertyKeys.clickNameKey, "lets_start")
                json.put(PropertyKeys.clickActionKey, "REDIRECT")
                json.put("page_url", "Boot_page_1")
                val reporter = UiLogReporter.instance
                reporter.trackClick(json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Page view is reported after super.onResume, the reverse of the order used in
        // GuideAbstractActivity.
        UiLogReporter.instance.trackPageShow("Boot_page_1")
        onGuidePageResumed(this)
    }
}
