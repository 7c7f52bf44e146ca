/*
 * Exercises the match tab inside HomePageActivity: scrolling avatar rows, a rising online counter,
 * and the start button's path through the camera permission and the daily match limit. Each test
 * resets CallTestKit's matches, builds the home page, idles and finds the MatchFragment's view.
 * Popups are read through CallTestKit.popupView and results through the next started activity. A
 * denial is handed straight to the RxPermissions fragment, while a grant is set on the application
 * shadow before the popup is tapped again.
 */
package lover.heart.date.sweet.sweetdate.hunt

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.call.CallActivity
import lover.heart.date.sweet.sweetdate.call.CallTestKit
import lover.heart.date.sweet.sweetdate.call.CallTestKit.idle
import lover.heart.date.sweet.sweetdate.home.HomePageActivity
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.SpUtils
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings
import lover.heart.date.sweet.sweetdate.view.AutoScrollRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class MatchFragmentTest {
    private fun openMatchTab(): Pair<HomePageActivity, View> {
        // The reset comes before the activity is built so the fragment starts from it.
        CallTestKit.resetMatches()
        val activity = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        idle()
        return activity to CallTestKit.find(activity.supportFragmentManager, MatchFragment::class.java)!!.requireView()
    }

    @Test
    fun rowsScrollTheCounterRunsAndStartAsksForTheCameraThenCalls() {
        val (activity, view) = openMatchTab()
        val line1 = view.findViewById<AutoScrollRecyclerView>(R.id.line1)!!
        listOf(R.id.line1, R.id.line2, R.id.line3).forEach {
            // Each row's adapter reports Int.MAX_VALUE items so it can scroll without reaching an
            // end.
            assertEquals(Int.MAX_VALUE, view.findViewById<AutoScrollRecyclerView>(it)!!.adapter!!.itemCount)
        }
        CallTestKit.waitFor("the avatars") { line1.getChildAt(0)?.findViewById<ImageView>(R.id.icon)?.drawable != null }
        // The first child's left edge is taken once its avatar has loaded; any later change shows
        // the row moved.
        val left = line1.getChildAt(0).left
        CallTestKit.waitFor("the rows to scroll") { line1.getChildAt(0).left != left }

        val counter = view.findViewById<TextView>(R.id.real_times)!!
        // After 4.1 s of looper time the counter reads at least 300, and after a further 10.1 s it
        // must be higher.
        idle(4_100)
        val first = counter.text.toString().toInt()
        assertTrue(first >= 300)
        idle(10_100)
        assertTrue(counter.text.toString().toInt() > first)

        view.findViewById<View>(R.id.change_btn)!!.performClick()
        idle()
        // The first tap only opens the popup; nothing starts yet.
        assertNull(shadowOf(activity).nextStartedActivity)
        // Denied: no call, the popup closes.
        CallTestKit.popupView(R.id.tip3)!!.performClick()
        // Takes the permission request off the queue so the null check below looks only for a
        // call.
        shadowOf(activity).nextStartedActivity // the system's permission dialog
        activity.supportFragmentManager.findFragmentByTag("RxPermissions")!!
            .onRequestPermissionsResult(42, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(CallTestKit.popupView(R.id.tip3))
        view.findViewById<View>(R.id.change_btn)!!.performClick()
        // Once granted, tapping the popup starts CallActivity without asking again.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        CallTestKit.popupView(R.id.tip3)!!.performClick()
        idle()
        assertEquals(CallActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun usedUpMatchesShowTheNoMatchPopupWhoseChatButtonOpensTheMessages() {
        val prefs = SpUtils.defaultInstance
        val (activity, view) = openMatchTab()
        prefs.putInt(AppSettings.matchCountKey, AppConfigManager.instance.matchFreeTimes, true)
        // The call screen's presenter spends the day's matches: it locks until tomorrow.
        Robolectric.buildActivity(CallActivity::class.java).setup()
        // The lock is a future time in matchConsumeTimeKey, and the count goes back to 0.
        assertTrue(prefs.getLong(AppSettings.matchConsumeTimeKey, 0L) > System.currentTimeMillis())
        assertEquals(0, prefs.getInt(AppSettings.matchCountKey, -1))

        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        view.findViewById<View>(R.id.change_btn)!!.performClick()
        idle()
        // With matches locked, start begins no call even with the camera granted; the no-match
        // popup's chat button then moves the pager to the messages tab at index 2.
        assertNull(shadowOf(activity).nextStartedActivity)
        CallTestKit.popupView(R.id.btn_chat)!!.performClick()
        idle()
        assertEquals(2, activity.findViewById<ViewPager>(R.id.home_pager)!!.currentItem)
    }
}
