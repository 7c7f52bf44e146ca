/*
 * Drives the app from its launcher intent and records each screen. run follows the chain of
 * activities that each screen starts. On each one it taps the control that moves it on. It stops
 * at HomePageActivity, when nothing new is started, or once more than twelve shots exist. show
 * lets server answers and the looper settle, draws the decor view into a numbered PNG and prints
 * the visible texts. tour runs the chain twice, and the second pass starts from the state the
 * first one left.
 */
package lover.heart.date.sweet.sweetdate

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.videochat.dateu.R
import java.io.File
import java.time.Duration
import lover.heart.date.sweet.sweetdate.guide.GuideAbstractActivity
import lover.heart.date.sweet.sweetdate.guide.GuideStartActivity
import lover.heart.date.sweet.sweetdate.home.HomePageActivity
import lover.heart.date.sweet.sweetdate.landing.LandingActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: the README's "Start" command. Starts the app as a user would (launcher intent, splash,
 * guide on the first run, home with its tabs; then a later run straight home), prints each screen's
 * visible texts and writes a PNG of each under target/tour/. Excluded from the normal test run.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTour {
    private val looper get() = shadowOf(Looper.getMainLooper())
    private val dir = File("target/tour").apply { mkdirs() }
    private var shot = 0

    /** Lets the server answers arrive and the screen settle. */
    private fun settle() {
        // Interleaves about 1.5 s of real sleep, for answers on background threads, with 600 ms of
        // looper time in 20 ms steps, so that results posted back to the main thread get run.
        repeat(30) { Thread.sleep(50); looper.idleFor(Duration.ofMillis(20)) }
    }

    /**
     * Depth-first and in child order. A view that is not shown drops its whole subtree. Buttons
     * are TextViews, so their labels are listed too. Line breaks become spaces, so each text
     * prints on one line.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString().replace("\n", " "))
        else -> emptyList()
    }

    private fun show(activity: Activity, name: String) {
        settle()
        val root = activity.window.decorView
        // Names files by shot order and screen, such as 03-first-GuideAbstractActivity.png. shot
        // is never reset, so the later run continues the numbering.
        val file = File(dir, "%02d-%s.png".format(++shot, name))
        // Needs a laid-out decor view, because createBitmap rejects a width or height of zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $name ($file): ${texts(root)}")
    }

    private fun run(label: String) {
        val app = RuntimeEnvironment.getApplication()
        // The first activity comes from the launcher intent. Each later one comes from the intent
        // the previous screen started.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            val name = "$label-${type.simpleName}"
            // Each screen type has its own way on. The landing screen gets 6 s of looper time for
            // its timed hand-over. The guide start taps start_guide. A question page picks an
            // option and taps continue. Home visits its three tabs. Any other type is simply
            // passed through.
            when (activity) {
                is LandingActivity -> { show(activity, name); looper.idleFor(Duration.ofSeconds(6)) }
                is GuideStartActivity -> { show(activity, name); activity.findViewById<View>(R.id.start_guide)!!.performClick() }
                is GuideAbstractActivity -> {
                    // Checks the first option before the shot, so the picture shows a chosen
                    // answer and continue has one to go on with.
                    activity.findViewById<View>(R.id.checkImageView1)!!.performClick()
                    show(activity, name)
                    activity.findViewById<View>(R.id.tv_continue)!!.performClick()
                }
                is HomePageActivity -> {
                    show(activity, "$name-match")
                    activity.findViewById<View>(R.id.tab_spin)!!.performClick()
                    show(activity, "$name-spin")
                    activity.findViewById<View>(R.id.tab_msg)!!.performClick()
                    show(activity, "$name-messages")
                }
            }
            // nextStartedActivity is null when this screen started nothing, which also ends the
            // chain. The cap of 12 shots stops a chain that keeps starting screens.
            intent = if (activity is HomePageActivity || shot > 12) null else shadowOf(activity).nextStartedActivity
        }
    }

    @Test
    fun tour() {
        run("first")
        // Starts from the launcher again with the app state that the first run left behind, so the
        // screens it passes through can differ.
        run("later")
    }
}
