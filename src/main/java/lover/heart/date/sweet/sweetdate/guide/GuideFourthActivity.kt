/*
 * Last guide page, with a yes/no choice. It follows the base flow: layout and two options
 * registered in super.onCreate, images and labels set here, and continue enabled once an option is
 * picked. Its continue button leaves the guide for HomeActivity in a new task and then calls
 * onGuideCompleted; the page reports itself as Boot_page_5.
 */
package lover.heart.date.sweet.sweetdate.guide

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.utils.log.PropertyKeys
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import lover.heart.date.sweet.sweetdate.view.checkview.CheckImageView

import org.json.JSONObject

class GuideFourthActivity : GuideAbstractActivity() {
    override fun addCheckImageViews() {
        val list = checkViews!!
        // Only two options here, so onCheckChanged unchecks at most one other view.
        list.add(findViewById<CheckImageView>(R.id.checkImageView1)!!)
        list.add(findViewById<CheckImageView>(R.id.checkImageView2)!!)
    }

    override fun getLayoutResId(): Int {
        return com.videochat.dateu.R.layout.activity_guide_fourth
    }

    override fun enableContinueButton() {
        val continueBtn = findViewById<Button>(R.id.tv_continue)
        continueBtn?.isEnabled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run before the lookups below, because it sets the layout they search.
        super.onCreate(savedInstanceState)
        findViewById<CheckImageView>(R.id.checkImageView1)!!.setImage(com.videochat.dateu.R.drawable.guide_4_1)
        findViewById<CheckImageView>(R.id.checkImageView2)!!.setImage(com.videochat.dateu.R.drawable.guide_4_2)

        findViewById<CheckImageView>(R.id.checkImageView1)!!.setTvText("YES")
        findViewById<CheckImageView>(R.id.checkImageView2)!!.setTvText("NO")

        val button = findViewById<Button>(R.id.tv_continue)
        // Starts HomeActivity in a cleared task (NEW_TASK with CLEAR_TASK), reports the click,
        // then calls onGuideCompleted even if reporting failed.
        button?.setOnClickListener {
            val intent = Intent(this, HomeActivity::class.java)
            // CLEAR_TASK takes effect only together with NEW_TASK; combined, they remove the guide
            // pages from the back stack below HomeActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
            val json = JSONObject()
            try {
                json.put(PropertyKeys.clickElementKey, "BUTTON")
                // Same click name as the other guide pages, so reports from this page are told
                // apart only by page_url.
                json.put(PropertyKeys.clickNameKey, "lets_start")
                json.put(PropertyKeys.clickActionKey, "REDIRECT")
                json.put("page_url", getPageName())
                val reporter = UiLogReporter.instance
                reporter.trackClick(json)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            onGuideCompleted()
        }

    }

    override fun getPageName(): String {
        return "Boot_page_5"
    }
}
