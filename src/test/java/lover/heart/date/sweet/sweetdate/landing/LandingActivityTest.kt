/*
 * Checks that the app's launch intent names LandingActivity, and that starting LandingActivity
 * from a copy of that intent inflates a layout containing the animation view.
 */
package lover.heart.date.sweet.sweetdate.landing

import android.content.Intent
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(AppTestRunner::class)
class LandingActivityTest {
    @Test
    fun launcherIntentStartsTheSplashWithItsLayout() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LandingActivity::class.java.name, launch.component!!.className)
        // Wrapping the launch intent in a new Intent leaves the original untouched, and setup()
        // runs the activity through create, start and resume.
        val activity = Robolectric.buildActivity(LandingActivity::class.java, Intent(launch)).setup().get()
        assertNotNull(activity.findViewById(R.id.animation_layout))
    }
}
