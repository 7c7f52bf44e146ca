/*
 * Drives the onboarding pages through Robolectric: each test builds a guide activity, clicks its
 * views and reads the intent it started from the activity's shadow to see where the flow goes. The
 * start page branches two ways, the first question page checks that its options act as a single
 * choice and that continue stays off until one is picked, and the last page must send the user
 * home while finishing every guide page built in the same test.
 */
package lover.heart.date.sweet.sweetdate.guide

import android.app.Activity
import android.view.View
import android.widget.Button
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.AppTestRunner
import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.view.checkview.CheckImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class GuideTest {
    /**
     * Takes the head off the activity's started-intent queue, so successive calls see starts in
     * click order; the double bang fails the test when nothing was started.
     */
    private fun next(activity: Activity) = shadowOf(activity).nextStartedActivity.component!!.className

    @Test
    fun startPageOpensTheQuestionsOrGoesStraightHome() {
        val start = Robolectric.buildActivity(GuideStartActivity::class.java).setup().get()
        start.findViewById<View>(R.id.start_guide)!!.performClick()
        assertEquals(GuideFirstActivity::class.java.name, next(start))
        // The same activity is clicked again; the first intent was already taken off the queue by
        // next, so this reads the second start.
        start.findViewById<View>(R.id.find_women)!!.performClick()
        assertEquals(HomeActivity::class.java.name, next(start))
    }

    @Test
    fun oneChoiceAmongTheOptionsEnablesContinue() {
        val page = Robolectric.buildActivity(GuideFirstActivity::class.java).setup().get()
        val goOn = page.findViewById<Button>(R.id.tv_continue)!!
        val first = page.findViewById<CheckImageView>(R.id.checkImageView1)!!
        val second = page.findViewById<CheckImageView>(R.id.checkImageView2)!!
        // Continue starts disabled and turns on with the first checked option.
        assertFalse(goOn.isEnabled)
        first.performClick()
        assertTrue(goOn.isEnabled)
        // Checking a second option unchecks the first, so the options behave as one choice group.
        second.performClick()
        assertTrue(second.isChecked)
        assertFalse(first.isChecked)
        goOn.performClick()
        assertEquals(GuideSecondActivity::class.java.name, next(page))
    }

    @Test
    fun lastPageGoesHomeAndClosesEveryGuidePage() {
        // The start and third pages are built only so the last page's continue can be seen
        // finishing them as well.
        val start = Robolectric.buildActivity(GuideStartActivity::class.java).setup().get()
        val third = Robolectric.buildActivity(GuideThirdActivity::class.java).setup().get()
        val last = Robolectric.buildActivity(GuideFourthActivity::class.java).setup().get()
        last.findViewById<CheckImageView>(R.id.checkImageView2)!!.performClick()
        last.findViewById<Button>(R.id.tv_continue)!!.performClick()
        assertEquals(HomeActivity::class.java.name, next(last))
        assertTrue(start.isFinishing && third.isFinishing && last.isFinishing)
    }
}
