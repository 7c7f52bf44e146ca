package lover.heart.date.sweet.sweetdate.call

import android.os.Looper
import android.view.View
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.time.Duration
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.utils.SpUtils
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared steps of the match and call tests: waiting, popups, fragments, a girl. */
object CallTestKit {
    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Polls up to 10 s for HTTP answered on io threads, running the main looper (advanced by
     * stepMillis) between tries.
     */
    fun waitFor(what: String, stepMillis: Long = 0, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(50)
            idle(stepMillis)
        }
    }

    /**
     * SpUtils keeps its SharedPreferences across the tests of one JVM: each test starts from no
     * match used and no lock.
     */
    fun resetMatches() {
        SpUtils.defaultInstance.putInt(AppSettings.matchCountKey, 0, true)
        SpUtils.defaultInstance.putLong(AppSettings.matchConsumeTimeKey, 0L, true)
    }

    fun latestPopup(): PopupWindow? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    fun popupView(id: Int): View? = latestPopup()?.takeIf { it.isShowing }?.contentView?.findViewById(id)

    fun <T : Fragment> find(fm: FragmentManager, type: Class<T>): T? {
        for (f in fm.fragments) {
            if (type.isInstance(f)) return type.cast(f)
            find(f.childFragmentManager, type)?.let { return it }
        }
        return null
    }

    fun girl(id: Int, name: String) = Girl(id, "").apply { nickname = name; age = 24 }
}
